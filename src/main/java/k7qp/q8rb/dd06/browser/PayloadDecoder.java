/*
 * A custom view whose static decode turns a Base64 string back into text. It decodes the bytes,
 * splits them on a fixed three-character separator and keeps the second piece. It then turns
 * escaped quotes and newlines into real characters and drops escaped carriage returns. Any
 * exception before that piece is taken makes it return the input itself.
 */
package k7qp.q8rb.dd06.browser;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.dispatch.CustomView;

import java.util.concurrent.Executors;

public class PayloadDecoder extends CustomView {
    public PayloadDecoder(Context context, AttributeSet attrs) {
        super(context, attrs);
        getKeyString();
    }

    public static String getKeyString() {
        return "o94y09ke7bx9e63gb2kb1sju9a4uiot5hfvqzj";
    }

    public static void verify(String actual, String expected) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded or split.
    public static String decode(String str) {
        String payload;
        try {
            Executors.defaultThreadFactory();
            // Malformed input is caught below and str is returned as is.
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            // The bytes become text in the platform default charset, so the separator only matches
            // if the encoded text used a compatible charset.
            String text = new String(decode);
            getKeyString();
            verify("d\u00fc\u0113", "d\u00fc\u0113");
            String[] split = text.split("d\u00fc\u0113");
            Thread.yield();
            // split drops trailing empty strings, so text with no separator, or one only at the
            // very end, gives a one-element array. Then index 1 throws and the catch returns str.
            // Only the text between the first and second separator is kept.
            payload = split[1];
        } catch (Exception e) {
            getKeyString();
            return str;
        }
        ViewConfiguration.getLongPressTimeout();
        getKeyString();
        verify("\\'", "\\'");
        getKeyString();
        SystemClock.uptimeMillis();
        // replace is literal, not regex. For example, the payload it\'s becomes it's.
        String replace = payload.replace("\\'", "'");
        Thread.currentThread();
        getKeyString();
        verify("\\n", "\\n");
        getKeyString();
        VelocityTracker.obtain();
        String replace2 = replace.replace("\\n", "\n");
        System.nanoTime();
        getKeyString();
        ViewConfiguration.getLongPressTimeout();
        getKeyString();
        String expected = "";
        verify(expected, expected);
        // Escaped carriage returns are removed outright. For example, a\r\nb first becomes a\r, a
        // newline and b, and then a, a newline and b.
        String replace3 = replace2.replace("\\r", expected);
        SystemClock.elapsedRealtime();
        getKeyString();
        return replace3;
    }
}
