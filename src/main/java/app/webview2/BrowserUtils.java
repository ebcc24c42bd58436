/*
 * Static holder for the screen width; it stays 0 until assigned.
 */
package app.webview2;

public final class BrowserUtils {
    // The screen width in px, set by WebViewActivity; the swipe views' edge strip is a fifth of it.
    public static int screenWidth;

    private BrowserUtils() {
    }
}
