/*
 * Static utility whose decode returns its argument as given, and a null argument comes straight
 * back.
 */
package app.bootstrap;

/**
 * The app's hidden strings stay hidden: this passes its text through unchanged, so a job that
 * needs a hidden string goes only as far as it can without it.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        return text;
    }
}
