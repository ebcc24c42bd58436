/*
 * Checks how the system and X5 web view clients handle links, page events and SSL errors in the
 * app kind and the browser kind. Each test launches a fresh screen through Screen and then calls
 * the installed client directly instead of loading real pages. The recording web views capture
 * injected scripts and report a fixed title. Outgoing links show up as ACTION_VIEW intents queued
 * on the activity's shadow.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.bootstrap.WebViewActivity;
import app.browser.BrowserWebViewClient;
import app.browser.PageWebClient;
import config.AppConfig;
import k7qp.q8rb.dd06.webview.SwipeTbsWebView;
import k7qp.q8rb.dd06.webview.SwipeWebView;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * Picks the client of whichever engine the screen is showing; the system view's client is
     * reachable only through its Robolectric shadow.
     */
    private static boolean override(WebViewActivity activity, String url) {
        if (activity.currentView == activity.x5WebView) {
            return activity.x5WebView.getWebViewClient().shouldOverrideUrlLoading(activity.x5WebView, url);
        }
        return shadowOf(activity.systemWebView).getWebViewClient().shouldOverrideUrlLoading(activity.systemWebView, url);
    }

    private static String started(WebViewActivity activity) {
        // Takes and removes the next queued intent, so each call sees the one started by the
        // latest override.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void appKindKeepsAllowedLinksAndSendsOthersOut() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity activity = Screen.launch(x5, false);
            // Allowed hosts are a comma-separated list; the asserts below show that matching
            // ignores case and accepts a www subdomain, while a host named only in the query does
            // not count.
            AppConfig.allowedUrls = "nothing.test,Example.com";
            assertFalse(override(activity, "https://www.EXAMPLE.com/page"));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(override(activity, "https://other.org/page"));
            assertEquals("https://other.org/page", started(activity));
            assertTrue(override(activity, "https://other.org/go?to=example.com"));
            assertEquals("https://other.org/go?to=example.com", started(activity));
            // Non-web schemes such as mailto are also sent out while a list is set.
            assertTrue(override(activity, "mailto:someone@example.com"));
            assertEquals("mailto:someone@example.com", started(activity));
            // An empty list keeps every link in the web view and starts nothing.
            AppConfig.allowedUrls = "";
            assertFalse(override(activity, "https://other.org/page"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void otherSchemeWithNoAppToastsInsteadOfCrashing() {
        WebViewActivity activity = Screen.launch(false, false);
        // Makes startActivity throw when no activity resolves the intent, so the client has to
        // catch it; the toast is visible only after the main looper runs.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(override(activity, "unknown-scheme:thing"));
        Screen.idle();
        assertEquals(activity.getString(app.browser.shell.R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stands in for the page view: scripts are recorded instead of run and the title is fixed, so
     * the assertions need no real page.
     */
    static final class RecordingWebView extends SwipeWebView {
        final List<String> scripts = new ArrayList<>();
        String title = "Recorded page";

        RecordingWebView(Context context) {
            super(context, null);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    /**
     * Same recording behaviour for the X5 view, whose evaluateJavascript takes the X5 SDK's
     * ValueCallback.
     */
    static final class RecordingTbsWebView extends SwipeTbsWebView {
        final List<String> scripts = new ArrayList<>();
        String title = "Recorded page";

        RecordingTbsWebView(Context context) {
            super(context, null);
        }

        @Override
        public void evaluateJavascript(String script, com.tencent.smtt.sdk.ValueCallback<String> callback) {
            scripts.add(script);
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    @Test
    public void appKindPageFinishedRunsScriptUpdatesButtonsAndHidesOverlayLater() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity activity = Screen.launch(x5, false);
            AppConfig.customScript = "document.body.style.color='red'";
            List<String> scripts;
            if (x5) {
                com.tencent.smtt.sdk.WebViewClient client = activity.x5WebView.getWebViewClient();
                RecordingTbsWebView view = new RecordingTbsWebView(activity);
                // The X5 view wraps a system WebView; marking that view as able to go back lets
                // the test see the back button enabled after the page finishes.
                shadowOf((android.webkit.WebView) view.getView()).setCanGoBack(true);
                activity.x5WebView = view;
                activity.currentView = view;
                scripts = view.scripts;
                // The client is fetched before the view is swapped and is then called with the
                // recording view, which is also made current so the buttons read its history.
                client.onPageFinished(view, "https://example.com/");
            } else {
                android.webkit.WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
                RecordingWebView view = new RecordingWebView(activity);
                shadowOf(view).setCanGoBack(true);
                activity.systemWebView = view;
                activity.currentView = view;
                scripts = view.scripts;
                client.onPageFinished(view, "https://example.com/");
            }
            assertTrue(scripts.contains(AppConfig.customScript));
            assertTrue(activity.backButton.isEnabled());
            assertFalse(activity.forwardButton.isEnabled());
            // The overlay is hidden by a delayed message rather than at once, so it is still
            // visible now and gone after the clock advances 5000 ms.
            assertTrue(activity.delayHandler.hasMessages(0));
            assertEquals(View.VISIBLE, activity.holder.overlay.getVisibility());
            Screen.idleFor(5000);
            assertEquals(View.GONE, activity.holder.overlay.getVisibility());
        }
    }

    @Test
    public void browserKindKeepsEveryLinkWithProgressAndShowsAddressAndTitle() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity activity = Screen.launch(x5, true);
            if (x5) {
                com.tencent.smtt.sdk.WebViewClient client = activity.x5WebView.getWebViewClient();
                RecordingTbsWebView view = new RecordingTbsWebView(activity);
                client.onPageStarted(view, "https://started.test/", null);
                assertEquals("https://started.test/", activity.urlInput.getText().toString());
                // In the browser kind even a market link stays in the web view.
                assertFalse(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
                // SSL errors are cancelled, not proceeded, in both engines.
                assertSslErrorCancelled(handler -> client.onReceivedSslError(view, handler, null));
            } else {
                android.webkit.WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
                RecordingWebView view = new RecordingWebView(activity);
                client.onPageStarted(view, "https://started.test/", null);
                assertEquals("https://started.test/", activity.urlInput.getText().toString());
                assertFalse(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
                SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
                client.onReceivedSslError(view, handler, null);
                assertTrue(shadowOf(handler).wasCancelCalled());
            }
            assertEquals(View.VISIBLE, activity.holder.progressBar.getVisibility());
            Screen.idleFor(400);
            // After 400 ms of simulated time the progress has been stepped up to 95 while the page
            // is still loading.
            assertEquals(95, activity.holder.progress);
            assertEquals(95, activity.holder.progressBar.getProgress());
            // Hiding the content first shows that onPageFinished makes it visible again, as well
            // as hiding the progress bar and putting the page title in the address bar.
            activity.holder.contentView.setVisibility(View.GONE);
            if (x5) {
                activity.x5WebView.getWebViewClient().onPageFinished(new RecordingTbsWebView(activity), "https://a.test/");
            } else {
                shadowOf(activity.systemWebView).getWebViewClient().onPageFinished(new RecordingWebView(activity), "https://a.test/");
            }
            assertEquals(View.GONE, activity.holder.progressBar.getVisibility());
            assertEquals(View.VISIBLE, activity.holder.contentView.getVisibility());
            assertEquals("Recorded page", activity.urlInput.getText().toString());
        }
    }

    /**
     * Hands a minimal X5 SslErrorHandler to the call and asserts that cancel was invoked on it.
     */
    private static void assertSslErrorCancelled(java.util.function.Consumer<com.tencent.smtt.export.external.interfaces.SslErrorHandler> call) {
        boolean[] cancelled = {false};
        call.accept(new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
            @Override
            public void proceed() {
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        });
        assertTrue(cancelled[0]);
    }
}
