/*
 * A TbsWebView subclass that decides, for each touch gesture, whether its parent may intercept it.
 * Every event first blocks parent interception. ACTION_DOWN stores the raw screen x in downX. Each
 * ACTION_MOVE lets the parent intercept again only when that down point lay left of
 * BrowserUtils.screenWidth / 5. An optional listener set through setOnTouchListenerWebview sees
 * every event before that switch. canScrollHorizontally reports scroll room from offset, range and
 * extent, and decode2 repeats the parent's Base64-and-unescape helper with a different separator.
 */
package k7qp.q8rb.dd06.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.webview2.BrowserUtils;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.bootstrap.WebViewActivity;
import k7qp.q8rb.dd06.browser.TbsWebView;

public class SwipeTbsWebView extends TbsWebView {
    /**
     * Raw screen x of the latest ACTION_DOWN, read on each ACTION_MOVE. It starts at 0, so a move
     * with no earlier down counts as an edge touch whenever screenWidth is positive.
     */
    public float downX;
    /**
     * Called with every event when set. Its return value is ignored, so it can observe events but
     * cannot consume them.
     */
    public View.OnTouchListener touchListener;

    public SwipeTbsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getKeyString2();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        // This is the scrollable distance. For example, a scroll range of 1000 with an extent of
        // 400 gives 600.
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        // With range 600, a negative direction is true once offset > 0. Any other direction, zero
        // included, is true only while offset < 599, so offset 599 already reports no room to the
        // right.
        return direction < 0 ? offset > 0 : offset < range - 1;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        getKeyString2();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean requestDisallow = true;
        // Interception is blocked by default for every action. ACTION_MOVE is the only case
        // that can lift it.
        requestDisallowInterceptTouchEvent(true);
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, motionEvent);
        }
        // Actions other than down and move, such as UP or CANCEL, keep only the blocking call made
        // above.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                motionEvent.getRawY();
                // The down position is kept in screen coordinates so later moves can compare it
                // with screenWidth / 5.
                this.downX = motionEvent.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Touches that started near the left edge let the parent intercept
                if (this.downX < BrowserUtils.screenWidth / 5.0f) {
                    requestDisallow = false;
                }
                // The decision is sent again on every move. With screenWidth 1080 the float
                // threshold is 216.0, so a down at x 150 lets the parent intercept, while a down
                // at x 500 keeps it blocked.
                requestDisallowInterceptTouchEvent(requestDisallow);
                break;
        }
        // The event still always reaches the superclass after the parent flag is set, and its
        // result is returned as is.
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        getKeyString2();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    public void setOnTouchListenerWebview(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
        getKeyString2();
    }

    public void setParent(int parentType) {
        getKeyString2();
    }

    public void setWebViewPage(WebViewActivity webViewPage) {
        getKeyString2();
    }

    public static String getKeyString2() {
        return "bxbqm9i01l5t7n0g2hrljk4cd";
    }

    public static void verify2(String actual, String expected) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded or split.
    public static String decode2(String str) {
        String payload;
        try {
            Collections.emptySet();
            // Bad input throws and the catch returns str unchanged.
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            Collections.emptyList();
            String text = new String(decode);
            getKeyString2();
            Collections.emptySet();
            // Text encoded for another decoder's separator won't split here, unless the decoded
            // text also contains this one. It then throws below and comes back unchanged.
            String[] split = text.split("d\u01d4\u0101");
            Executors.defaultThreadFactory();
            // A missing separator, or one only at the end, leaves a single element, so this index
            // throws and str is returned.
            payload = split[1];
        } catch (Exception e) {
            getKeyString2();
            return str;
        }
        getKeyString2();
        verify2("\\'", "\\'");
        getKeyString2();
        Looper.getMainLooper();
        String replace = payload.replace("\\'", "'");
        Collections.emptyList();
        getKeyString2();
        Executors.defaultThreadFactory();
        getKeyString2();
        String expected = "\n";
        verify2(expected, expected);
        // Quotes are handled before newlines. For example, x\'y\nz becomes x'y, a newline and z.
        String replace2 = replace.replace("\\n", expected);
        SystemClock.uptimeMillis();
        getKeyString2();
        getKeyString2();
        String expected1 = "";
        verify2(expected1, expected1);
        // Escaped carriage returns are dropped. For example, a\r\nb ends as a, a newline and b.
        String replace3 = replace2.replace("\\r", expected1);
        ViewConfiguration.getPressedStateDuration();
        getKeyString2();
        return replace3;
    }
}
