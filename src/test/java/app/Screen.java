/*
 * Resets every AppConfig field the screen reads before each launch, because those fields are
 * static and keep whatever an earlier test set. It then builds the activity through create, start
 * and resume, and drains the main looper so posted work such as the first load has run.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

import app.bootstrap.WebViewActivity;
import config.AppConfig;

// Launches the screen with the default settings but the engine and kind asked for.
final class Screen {
    private Screen() {
    }

    static WebViewActivity launch(boolean x5, boolean browserMode) {
        AppConfig.homeUrl = "https://example.com/";
        AppConfig.useX5 = x5;
        AppConfig.browserMode = browserMode;
        AppConfig.allowedUrls = "";
        AppConfig.themeColor = "";
        AppConfig.customScript = "";
        AppConfig.customViewDisabled = false;
        AppConfig.usePopupMenu = false;
        AppConfig.fullscreenOnHide = false;
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Advances the looper's clock, running messages posted with delays up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
