/*
 * A one-shot thread that sleeps, then posts dismiss to the main thread, where the PopupWindow must
 * be touched.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

// Dismisses the popup three seconds after it was shown.
public final class PopupThread extends Thread {
    public final PopupWindow popupWindow;

    public PopupThread(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // An interrupt during the wait cancels the dismissal entirely.
            return;
        }
        new Handler(Looper.getMainLooper()).post(popupWindow::dismiss);
    }
}
