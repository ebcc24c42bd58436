/*
 * Launches the screen with each engine in turn and checks that only the chosen web view is current
 * and visible, that the other is gone, and that the chosen one loaded the configured home URL.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bootstrap.WebViewActivity;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsHomePageInTheChosenEngineOnly() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity activity = Screen.launch(x5, false);
            View shown = x5 ? activity.x5WebView : activity.systemWebView;
            View hidden = x5 ? activity.systemWebView : activity.x5WebView;
            assertEquals(shown, activity.currentView);
            assertEquals(View.VISIBLE, shown.getVisibility());
            assertEquals(View.GONE, hidden.getVisibility());
            assertEquals(AppConfig.homeUrl, x5 ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl());
        }
    }
}
