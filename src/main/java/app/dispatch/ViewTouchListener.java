/*
 * Both kinds behave the same here: the stored object is treated as a View and, on a press or
 * release, asked for focus when it lacks it.
 */
package app.dispatch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the swipe web views (kind 2) and of the X5 view's inner view (kind 3): a touch
 * gives the web view focus. It never consumes the event.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object view;

    public ViewTouchListener(int kind, Object view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View touched, MotionEvent event) {
        int action = event.getAction();
        // The stored object must be a View, or every touch throws ClassCastException.
        View webView = (View) view;
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !webView.hasFocus()) {
            webView.requestFocus();
        }
        return false;
    }
}
