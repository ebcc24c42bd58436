/*
 * Robolectric tests of the chrome client installed on the activity's web views. Page progress
 * drives the overlay, the content and the bar. JavaScript alert and confirm become non-cancelable
 * dialogs. A custom view goes fullscreen on the decor view with a popup and an event. The file
 * chooser answers with a picked file or null. Permission requests are granted in full on both
 * engines. Screen.idle runs work queued on the main thread.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.bootstrap.MainApplication;
import app.bootstrap.WebViewActivity;
import bus.EventDispatcher;
import config.AppConfig;
import events.Event;

@RunWith(RobolectricTestRunner.class)
public class ChromeTest {
    /**
     * The system engine's client is read back from the shadow, since the test only sees what the
     * activity installed.
     */
    private static WebChromeClient chrome(WebViewActivity activity) {
        return shadowOf(activity.systemWebView).getWebChromeClient();
    }

    @Test
    public void progressHidesOverlayThenShowsContentThenRunsTheBarToTheEnd() {
        WebViewActivity activity = Screen.launch(false, false);
        WebChromeClient chrome = chrome(activity);
        // Content is hidden first so the test can see when progress makes it visible again.
        activity.holder.contentView.setVisibility(View.GONE);
        // At 39 the overlay stays up. At 40 it goes, but the content stays hidden until a report
        // of 60.
        chrome.onProgressChanged(activity.systemWebView, 39);
        assertEquals(View.VISIBLE, activity.holder.overlay.getVisibility());
        chrome.onProgressChanged(activity.systemWebView, 40);
        assertEquals(View.GONE, activity.holder.overlay.getVisibility());
        assertEquals(View.GONE, activity.holder.contentView.getVisibility());
        chrome.onProgressChanged(activity.systemWebView, 60);
        assertEquals(View.VISIBLE, activity.holder.contentView.getVisibility());
        assertEquals(0, activity.holder.progress);
        // Starting from 95, a report of 70 and 100 ms of idling leave the bar at 100. The bar runs
        // to the end rather than to the reported value.
        activity.holder.progress = 95;
        chrome.onProgressChanged(activity.systemWebView, 70);
        Screen.idleFor(100);
        assertEquals(100, activity.holder.progress);

        // The page title becomes the activity title.
        chrome.onReceivedTitle(activity.systemWebView, "Page title");
        assertEquals("Page title", activity.getTitle().toString());
    }

    /**
     * Captures the confirmed flag that the JsResult passes back when it is confirmed or cancelled.
     */
    static final class Result implements JsResult.ResultReceiver {
        Boolean confirmed;

        @Override
        public void onJsResultComplete(JsResult result) {
            confirmed = result.getResult();
        }
    }

    /**
     * Clicks a button of the newest dialog, then idles so that anything the listener posts to the
     * main thread runs.
     */
    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Screen.idle();
    }

    @Test
    public void alertOkConfirmsAndConfirmCancelCancels() {
        WebViewActivity activity = Screen.launch(false, false);
        Result alert = new Result();
        // A true return means the client handles the alert itself with its own dialog.
        assertTrue(chrome(activity).onJsAlert(activity.systemWebView, "https://a.test/", "Hello", new JsResult(alert)));
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        // The positive button confirms the result, so the receiver gets TRUE.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Boolean.TRUE, alert.confirmed);

        JsResult confirm = new JsResult(new Result());
        chrome(activity).onJsConfirm(activity.systemWebView, "https://a.test/", "Sure?", confirm);
        // The negative button cancels the confirm rather than confirming it.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    /**
     * Counts how often the web view is told its custom view was hidden.
     */
    static final class Callback implements WebChromeClient.CustomViewCallback {
        int hidden;

        @Override
        public void onCustomViewHidden() {
            hidden++;
        }
    }

    @Test
    public void customViewGoesFullscreenWithPopupAndHidingRestoresTheContent() throws Exception {
        WebViewActivity activity = Screen.launch(false, false);
        // With the popup flag on, showing a custom view also opens the activity's popup window.
        AppConfig.usePopupMenu = true;
        Event[] heard = {null};
        // Registers a listener for id 332341. After it fires it must be gone from the map, which
        // the containsKey check below relies on.
        EventDispatcher.getInstance().registry.listeners.put(332341, event -> heard[0] = event);
        WebChromeClient chrome = chrome(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        Callback callback = new Callback();
        // Start time for measuring how long the popup stays open.
        long shown = System.nanoTime();
        // Showing the custom view attaches it to the decor view, hides the content, sets the
        // fullscreen flag and opens the popup. The event arrives only after idling.
        chrome.onShowCustomView(video, callback);
        assertSame(decor, video.getParent());
        assertEquals(View.GONE, activity.holder.contentView.getVisibility());
        assertTrue(MainApplication.enabled && MainApplication.sdkReady);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.popupWindow.isShowing());
        Screen.idle();
        assertEquals(332341, heard[0].id);
        assertFalse(EventDispatcher.getInstance().registry.listeners.containsKey(332341));

        // A second custom view while one is showing is refused at once: its callback fires and the
        // first view stays in the holder.
        Callback second = new Callback();
        chrome.onShowCustomView(new View(activity), second);
        assertEquals(1, second.hidden);
        assertSame(video, activity.holder.customView);

        // Polls every 50 ms, idling each time, for up to 10 seconds until the popup closes on its
        // own. It must have stayed open for at least 3 seconds.
        while (activity.popupWindow.isShowing() && System.nanoTime() - shown < 10_000_000_000L) {
            Thread.sleep(50);
            Screen.idle();
        }
        assertTrue(System.nanoTime() - shown >= 3_000_000_000L);
        assertFalse(activity.popupWindow.isShowing());

        // Hiding detaches the view and clears the holder. It calls the first callback once, shows
        // the content again, returns to portrait and clears the fullscreen flag.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertNull(activity.holder.customView);
        assertEquals(1, callback.hidden);
        assertEquals(View.VISIBLE, activity.holder.contentView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With customViewDisabled set, a show request is refused through its callback and the view
        // is never attached.
        AppConfig.customViewDisabled = true;
        AppConfig.usePopupMenu = false; // a popup left showing would be dismissed in a later test
        Callback refused = new Callback();
        View other = new View(activity);
        chrome.onShowCustomView(other, refused);
        assertEquals(1, refused.hidden);
        assertNull(other.getParent());

        // The loading view is created once and returned again on later calls.
        View loading = chrome.getVideoLoadingProgressView();
        assertSame(loading, chrome.getVideoLoadingProgressView());
    }

    @Test
    public void fileChooserAnswersTheChosenFileOrNothing() {
        WebViewActivity activity = Screen.launch(false, false);
        // A one-element array lets the lambda store the answer it receives.
        Uri[][] answer = {null};
        Uri chosen = Uri.parse("content://files/1");
        // The client shows its own dialog first, even with null params, and returns true. The
        // positive button then starts a GET_CONTENT activity for result.
        assertTrue(chrome(activity).onShowFileChooser(activity.systemWebView, uris -> answer[0] = uris, null));
        click(DialogInterface.BUTTON_POSITIVE);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // RESULT_OK with a data URI delivers exactly that one URI and clears the stored upload
        // callback.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(chosen));
        assertArrayEquals(new Uri[]{chosen}, answer[0]);
        assertNull(activity.systemUploadCallback);

        // The negative button still calls the callback, with null, so the page gets an answer.
        boolean[] called = {false};
        chrome(activity).onShowFileChooser(activity.systemWebView, uris -> {
            called[0] = true;
            answer[0] = uris;
        }, null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(called[0]);
        assertNull(answer[0]);
    }

    @Test
    public void permissionRequestsAreGrantedOnBothEngines() {
        // Both requests share one resource list, and each grant must hand back exactly those
        // resources.
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        String[][] granted = {null, null};
        WebViewActivity activity = Screen.launch(false, false);
        chrome(activity).onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("https://a.test/");
            }

            @Override
            public String[] getResources() {
                return resources;
            }

            @Override
            public void grant(String[] grantedResources) {
                granted[0] = grantedResources;
            }

            @Override
            public void deny() {
            }
        });
        // The other engine has its own PermissionRequest interface and client, reached through
        // x5WebView rather than the shadow.
        WebViewActivity x5 = Screen.launch(true, false);
        x5.x5WebView.getWebChromeClient().onPermissionRequest(
                new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
                    @Override
                    public Uri getOrigin() {
                        return Uri.parse("https://a.test/");
                    }

                    @Override
                    public String[] getResources() {
                        return resources;
                    }

                    @Override
                    public void grant(String[] grantedResources) {
                        granted[1] = grantedResources;
                    }

                    @Override
                    public void deny() {
                    }
                });
        assertArrayEquals(resources, granted[0]);
        assertArrayEquals(resources, granted[1]);
    }
}
