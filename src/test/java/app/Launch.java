/*
 * Boots the manifest's launcher activity with the engine and app kind taken from JVM system
 * properties, then prints the launched class, the engine it actually chose, the URL it loaded and
 * which controls are visible. The launcher is looked up through the package manager rather than
 * named, so the report follows whichever WebViewActivity subclass the manifest marks as launcher.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bootstrap.WebViewActivity;
import config.AppConfig;

/**
 * Starts the app in its host: Robolectric launches the manifest's launcher activity, and this
 * prints what the screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case, so leaving out -DuseX5 gives the system web view.
        AppConfig.useX5 = Boolean.getBoolean("useX5");
        AppConfig.browserMode = Boolean.getBoolean("browserMode");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // asSubclass throws ClassCastException if the launcher is not a WebViewActivity, whose
        // fields are read below.
        Class<? extends WebViewActivity> screen =
                Class.forName(launcher.activityInfo.name).asSubclass(WebViewActivity.class);
        WebViewActivity activity = Robolectric.buildActivity(screen, main).setup().get();
        // Drains tasks posted during setup, such as the first page load, before the screen is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        boolean x5 = activity.currentView == activity.x5WebView;
        System.out.println("Launched " + launcher.activityInfo.name);
        System.out.println("Engine: " + (x5 ? "X5 (TBS) web view" : "system web view"));
        System.out.println("Loaded: " + (x5 ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl()));
        System.out.println("Shown: " + shown(activity.backButton, "back") + shown(activity.forwardButton, "forward")
                + shown(activity.urlInput, "address bar") + shown(activity.firstButton, "download")
                + shown(activity.secondButton, "stop") + shown(activity.holder.overlay, "loading overlay"));
    }

    private static String shown(View view, String name) {
        return view.getVisibility() == View.VISIBLE ? name + (view.isEnabled() ? "" : " (disabled)") + "; " : "";
    }
}
