/*
 * show posts a DispatchTask with the text and context to the main looper. isTracingEnabled reports
 * whether system tracing is on.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;

import app.dispatch.DispatchTask;

public final class ToastHelper {
    private ToastHelper() {
    }

    // Shows the text in a toast on the main thread.
    public static void show(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(text, 13, context));
    }

    /**
     * Trace.isEnabled exists only from Android Q, so the version check comes first and gives false
     * on older systems without calling it.
     */
    public static boolean isTracingEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Trace.isEnabled();
    }
}
