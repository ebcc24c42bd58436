package k7qp.q8rb.dd06.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.webview2.BrowserUtils;

import app.dispatch.ViewTouchListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.bootstrap.WebViewActivity;

/**
 * WebView that keeps horizontal drags for itself unless the gesture began in the left strip whose
 * width is BrowserUtils.screenWidth / 5.
 */
public class SwipeWebView extends WebView {
    public float downX;
    public View.OnTouchListener onTouchListener;

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnTouchListener(new ViewTouchListener(2, this));
        getKeyString();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        // At the right end this reports false one pixel early. Example: range 1000 - 400 = 600, so
        // scrolling right is allowed only while offset < 599.
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // A zero range means the content fits the view, so neither direction can scroll.
        if (range == 0) {
            return false;
        }
        return direction < 0 ? offset > 0 : offset < range - 1;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        getKeyString();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        boolean requestDisallow = true;
        // The parent is blocked on every event before the switch. Only ACTION_MOVE can hand
        // interception back to it.
        requestDisallowInterceptTouchEvent(true);
        if (this.onTouchListener != null) {
            // The listener's return value is ignored, so it sees every event but cannot consume
            // one.
            this.onTouchListener.onTouch(this, event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                // This is a raw screen coordinate, compared on each move with screenWidth / 5.
                // Example: screenWidth 1080 gives a 216 px edge strip.
                this.downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Touches that started near the left edge let the parent intercept
                if (this.downX < BrowserUtils.screenWidth / 5.0f) {
                    requestDisallow = false;
                }
                requestDisallowInterceptTouchEvent(requestDisallow);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        getKeyString();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        this.onTouchListener = listener;
        getKeyString();
    }

    public void setParent(int parentType) {
        getKeyString();
    }

    public void setWebViewPage(WebViewActivity webViewPage) {
        getKeyString();
    }

    public static String getKeyString() {
        return "j1b5ivdnicuvhb4e9kwgnwqd";
    }

    public static void verify(String actual, String expected) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded or split.
    public static String decode(String str) {
        String payload;
        try {
            Calendar.getInstance();
            // Malformed input throws IllegalArgumentException, which the catch below turns into
            // returning str.
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            // This decodes with the platform default charset, UTF-8 on Android.
            String text = new String(decode);
            getKeyString();
            verify("ac\u0115", "ac\u0115");
            // Index 1 is the text between the first and second separator, not everything after the
            // first. With no separator, the index throws and str is returned.
            payload = text.split("ac\u0115")[1];
        } catch (Exception e) {
            getKeyString();
            return str;
        }
        Looper.getMainLooper();
        getKeyString();
        verify("\\'", "\\'");
        getKeyString();
        Resources.getSystem();
        String replace = payload.replace("\\'", "'");
        getKeyString();
        Locale.getDefault();
        getKeyString();
        Thread.yield();
        // The replacements run in order. \' becomes ', a literal \n becomes a newline, and a
        // literal \r is dropped. Example: a\nb\r becomes "a", a newline, then "b".
        String replace2 = replace.replace("\\n", "\n");
        getKeyString();
        Collections.emptySet();
        getKeyString();
        verify("", "");
        String replace3 = replace2.replace("\\r", "");
        System.currentTimeMillis();
        getKeyString();
        return replace3;
    }
}
