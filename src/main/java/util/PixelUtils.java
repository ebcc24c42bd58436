/*
 * A static window helper for WebViewActivity. The colour is an ARGB int passed to the window
 * unchanged.
 */
package util;

import app.bootstrap.WebViewActivity;

public final class PixelUtils {
    private PixelUtils() {
    }

    // Gives the status bar the page's colour.
    public static void applyThemeColor(WebViewActivity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
