/*
 * Extends the com.tencent.smtt.sdk WebView. Its inner view is made clickable and sends touches to
 * a ViewTouchListener built with 3 and this view. It also offers the same static decode helper as
 * the sibling classes, with its own separator. decode chains Base64 decoding, a split on that
 * separator and three literal replacements, in that order.
 */
package k7qp.q8rb.dd06.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import app.dispatch.ViewTouchListener;

import java.util.Collections;
import java.util.concurrent.Executors;

public class TbsWebView extends WebView {

    @SuppressLint({"SetJavaScriptEnabled"})
    public TbsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickability and the touch listener are set on the view returned by getView(), not on
        // this object itself.
        getView().setClickable(true);
        getView().setOnTouchListener(new ViewTouchListener(3, this));
        getKeyString();
    }

    public static void verify(String actual, String expected) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded or split.
    public static String decode(String str) {
        String payload;
        try {
            System.currentTimeMillis();
            // Invalid input throws and the catch returns str.
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            System.nanoTime();
            String text = new String(decode);
            getKeyString();
            verify("\u01d8\u01d4\u0113", "\u01d8\u01d4\u0113");
            // The separator contains no regex metacharacters, so split matches it literally.
            String[] split = text.split("\u01d8\u01d4\u0113");
            Looper.getMainLooper();
            // If the separator is missing, or appears only at the end of the text, split yields
            // one element. This index then throws ArrayIndexOutOfBoundsException and the catch
            // returns str unchanged.
            payload = split[1];
        } catch (Exception unused) {
            getKeyString();
            return str;
        }
        Thread.yield();
        getKeyString();
        getKeyString();
        SystemClock.elapsedRealtime();
        String replace = payload.replace("\\'", "'");
        SystemClock.uptimeMillis();
        getKeyString();
        Collections.emptySet();
        getKeyString();
        // Quotes are unescaped before newlines. For example, a\'b\nc becomes a'b, a newline and c.
        String replace2 = replace.replace("\\n", "\n");
        Parcel.obtain();
        getKeyString();
        Resources.getSystem();
        getKeyString();
        String expected = "";
        verify(expected, expected);
        // Escaped carriage returns are deleted rather than converted, so a Windows-style \r\n ends
        // up as a single newline.
        String replace3 = replace2.replace("\\r", expected);
        Executors.defaultThreadFactory();
        getKeyString();
        return replace3;
    }

    public static String getKeyString() {
        return "fvbjvr4hko9k4c";
    }

}
