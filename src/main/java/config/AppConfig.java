/*
 * Mutable static settings read by the rest of the app, plus one helper that writes decoded Base64
 * data to a file. The fields hold fixed defaults until something assigns them; WebViewActivity
 * reads useX5, browserMode and homeUrl once in onCreate, so later changes do not affect a screen
 * already created.
 */
package config;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

// The app's settings.
public final class AppConfig {
    // The page the app opens with.
    public static String homeUrl = "https://example.com/";
    // true: the X5 web view; false: the system one.
    public static boolean useX5 = false;
    // true: a browser with an address bar, where every link stays in the app.
    public static boolean browserMode = false;
    // Comma-separated hosts whose pages (and their subdomains') stay in the app; "" keeps all of them.
    public static String allowedUrls = "";
    // The status bar colour; "" takes it from the page (X5).
    public static String themeColor = "";
    // JavaScript run when a page has finished; "" runs none.
    public static String customScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean appendExtraScript = false;
    // true: a page's fullscreen (video) view is refused.
    public static boolean customViewDisabled = false;
    // true: a hint drops from under the top bar while a fullscreen view shows.
    public static boolean usePopupMenu = false;
    // The orientation that a fullscreen view leaves the screen in.
    public static String orientation = "";
    public static boolean fullscreenOnHide = false;

    private AppConfig() {
    }

    // Writes the bytes of Base64 data to the named file.
    public static void download(String base64, String fileName) throws IOException {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
