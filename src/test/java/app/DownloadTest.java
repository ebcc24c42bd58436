/*
 * Robolectric tests of saving downloads. The JS bridge and the download listener write data URLs
 * to files. Other URLs are offered on firstButton and fetched when it is pressed, and secondButton
 * stops a running fetch. Bad names or a missing storage permission write nothing. Saved files land
 * under the working folder, so each test records what it wrote and the After method deletes those
 * files along with any parent folders left empty. Background work is awaited by polling while
 * idling the main looper.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.bootstrap.WebViewActivity;
import app.browser.shell.R;
import app.request.RegistryHolder;
import app.webview.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The content every saved file is compared against, byte for byte.
     */
    private static final byte[] HELLO = "hello".getBytes(StandardCharsets.UTF_8);
    /**
     * A base64 data URL whose saved payload the tests expect to equal HELLO.
     */
    private static final String DATA_URL = "data:text/plain;base64,aGVsbG8=";
    /**
     * Files written by the current test, queued for removal afterwards.
     */
    private final List<File> written = new ArrayList<>();

    @After
    public void removeWrittenFiles() {
        // Deletes each file, then its parents one by one up to but never including the working
        // folder. It stops at the first folder that cannot be deleted, such as one that still
        // holds other files.
        File top = new File("").getAbsoluteFile();
        for (File file : written) {
            for (File f = file.getAbsoluteFile(); f != null && !f.equals(top); f = f.getParentFile()) {
                if (!f.delete()) {
                    break;
                }
            }
        }
    }

    private static WebViewActivity launchWithStorage(boolean x5) {
        WebViewActivity activity = Screen.launch(x5, false);
        // Storage permission is granted on the application shadow; a test that needs refusal
        // denies it again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    // The file that the last media-scan broadcast named, relative to the working folder.
    private File scanned(WebViewActivity activity) {
        // Takes the newest broadcast as the media scan and reads the saved file's path from its
        // data URI.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        File file = new File(broadcasts.get(broadcasts.size() - 1).getData().getPath());
        written.add(file);
        // Returns the path relative to the working folder, which is how the app's toast and dialog
        // name the file.
        return new File(new File("").getAbsoluteFile().toURI().relativize(file.toURI()).getPath());
    }

    @Test
    public void bridgeSavesADataUrlAndTheDialogOpensTheFile() throws Exception {
        WebViewActivity activity = launchWithStorage(false);
        // Fetches the bridge object registered under JS_NAME, the same object page scripts would
        // call.
        JsBridge bridge = (JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface(WebViewActivity.JS_NAME);
        bridge.down(DATA_URL, "a.txt");
        // Saving and the follow-up toast and dialog run on the main thread, so idling lets them
        // finish.
        Screen.idle();
        File saved = scanned(activity);
        assertArrayEquals(HELLO, Files.readAllBytes(saved.toPath()));
        assertEquals(activity.getString(R.string.download_saved, saved.getPath()), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.file_dialog_message, saved.getPath()),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clears earlier started activities so the next one read is the viewer opened from the
        // dialog.
        shadowOf(activity).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewer is asked to open the saved file's absolute path.
        assertEquals(saved.getAbsolutePath(), open.getData().getPath());
    }

    @Test
    public void badFileNamesOrNoPermissionWriteNothing() {
        WebViewActivity activity = launchWithStorage(false);
        JsBridge bridge = (JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface(WebViewActivity.JS_NAME);
        // A name with a folder part and a name without an extension are each refused with exactly
        // one toast and no file.
        for (String name : new String[]{"dir/b.txt", "noextension"}) {
            int toasts = ShadowToast.shownToastCount();
            bridge.down(DATA_URL, name);
            Screen.idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertFalse(new File(name).exists());
        }
        // With the permission denied, nothing is written and no media scan is broadcast.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.down(DATA_URL, "c.txt");
        Screen.idle();
        assertFalse(new File("c.txt").exists());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    /**
     * Polls up to 500 times with 10 ms pauses, about five seconds, idling between checks. It fails
     * if the condition never holds.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Screen.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void listenerSavesDataUrlsAndOffersOtherUrlsOnTheDownloadButton() throws Exception {
        // A temporary local file offered through a file URL; the download should copy it under the
        // same name.
        File source = File.createTempFile("offered", ".bin");
        source.deleteOnExit();
        Files.write(source.toPath(), HELLO);
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity activity = launchWithStorage(x5);
            // The other engine's listener is installed on its inner WebView, so the test reads it
            // through getView().
            WebView inner = x5 ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
            DownloadListener listener = shadowOf(inner).getDownloadListener();

            // A data URL is saved as download.png on a background thread, and the download button
            // stays disabled.
            listener.onDownloadStart("data:image/png;base64,aGVsbG8=", "agent", "", "image/png", 5);
            waitFor(() -> new File("download.png").exists());
            written.add(new File("download.png"));
            assertArrayEquals(HELLO, Files.readAllBytes(new File("download.png").toPath()));
            assertFalse(activity.firstButton.isEnabled());

            // A non-data URL enables firstButton instead. Pressing it starts the fetch, which
            // disables it and enables secondButton until the fetch ends and the two swap back.
            listener.onDownloadStart(source.toURI().toString(), "agent", "", "text/plain", 5);
            waitFor(activity.firstButton::isEnabled);
            activity.firstButton.performClick();
            assertFalse(activity.firstButton.isEnabled());
            assertTrue(activity.secondButton.isEnabled());
            waitFor(activity.firstButton::isEnabled);
            assertFalse(activity.secondButton.isEnabled());
            // The copy keeps the source's name and content and is announced by a media scan and a
            // toast.
            File downloaded = scanned(activity);
            assertEquals(source.getName(), downloaded.getName());
            assertArrayEquals(HELLO, Files.readAllBytes(downloaded.toPath()));
            assertEquals(activity.getString(R.string.download_saved, downloaded.getPath()),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void stopEndsARunningDownload() throws Exception {
        // Port 0 lets the system pick a free port. The handler trickles 500 blocks of 256 bytes
        // with 20 ms pauses, about ten seconds, so the download is still running when it is
        // stopped.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A unique name, so the partial file can be found and removed afterwards.
        String name = "slow-" + System.nanoTime() + ".bin";
        server.createContext("/" + name, exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 500; i++) {
                    out.write(new byte[256]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception stopped) {
                // the app closed the connection
            }
        });
        server.start();
        try {
            WebViewActivity activity = launchWithStorage(false);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
            shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart(url, "agent", "", "", 0);
            waitFor(activity.firstButton::isEnabled);
            activity.firstButton.performClick();
            // Waits until the progress bar is on screen at 0 before pressing stop.
            waitFor(() -> activity.holder.progressBar.getProgress() == 0 && activity.holder.progressBar.isShown());
            activity.secondButton.performClick();
            // Stopping must empty the registry's running set; the idle afterwards lets the button
            // and toast updates run.
            waitFor(() -> RegistryHolder.instance.running.isEmpty());
            Screen.idle();
            assertTrue(activity.firstButton.isEnabled());
            assertFalse(activity.secondButton.isEnabled());
            // A stopped download reports failure with the reason stopped and sends no media scan.
            assertEquals(activity.getString(R.string.download_failed, "stopped"), ShadowToast.getTextOfLatestToast());
            assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        } finally {
            server.stop(0);
            // Searches up to four levels below the working folder for the partial file, wherever
            // the app put it, and queues it for removal.
            try (java.util.stream.Stream<java.nio.file.Path> found =
                         Files.find(new File("").getAbsoluteFile().toPath(), 4, (path, attributes) -> path.endsWith(name))) {
                found.forEach(path -> written.add(path.toFile()));
            }
        }
    }
}
