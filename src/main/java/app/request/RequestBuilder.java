/*
 * Each builder downloads once: start registers it in the shared registry under ClassRegistry.lock
 * and runs download on a new thread, which removes it again in finally whatever the outcome.
 * Callers set path, pathIsDirectory, fileName, progressCallbacks, messenger.minInterval and
 * listener before start, since the thread reads them without synchronisation. Progress reports are
 * capped both in number and in frequency, and then either completed or error is posted to the
 * listener.
 */
package app.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import app.browser.DownloadProgressListener;

/**
 * Downloads one URL (http, https or file) into a file on a background thread, telling its listener
 * on the main thread.
 */
public final class RequestBuilder {
    public final String url;
    public String path;
    public boolean pathIsDirectory;
    public String fileName;
    /**
     * The most progress reports to post; 0 turns them off.
     */
    public int progressCallbacks;
    public final DeliveryHandler handler = new DeliveryHandler();
    public DownloadProgressListener listener;
    public boolean queued;
    /**
     * volatile so a stop set on the UI thread is seen by the download thread at its next check.
     */
    private volatile boolean stopped;

    public static final class DeliveryHandler {
        public final Handler main = new Handler(Looper.getMainLooper());
        public final Messenger messenger = new Messenger();
    }

    public static final class Messenger {
        // The least time between two progress reports, in ms.
        public long minInterval;
    }

    public RequestBuilder(String url) {
        this.url = url;
    }

    public void start() {
        synchronized (ClassRegistry.lock) {
            RegistryHolder.instance.running.add(this);
        }
        new Thread(this::download).start();
    }

    // Ends a running download at its next read; the listener is told of the error.
    public void stop() {
        stopped = true;
    }

    private void download() {
        try {
            File target = pathIsDirectory
                    ? new File(path, fileName != null ? fileName : Uri.parse(url).getLastPathSegment())
                    : new File(path);
            // Creates missing parent folders; the result is ignored, so a failure shows up as the
            // FileOutputStream error.
            target.getAbsoluteFile().getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            // -1 when the server sends no length, which the listener shows as 0%.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Starting one interval in the past lets the first chunk report at once.
                long lastReport = -handler.messenger.minInterval;
                int reports = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    // The flag is checked after each read, so a stop ends the download at the next
                    // chunk; the IOException reaches the listener's error, and the partly written
                    // file stays on disk.
                    if (stopped) {
                        throw new IOException("stopped");
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    long now = SystemClock.uptimeMillis();
                    // With progressCallbacks 3 and minInterval 500, at most three reports are
                    // posted, at least 500 ms apart; later chunks are written without reporting.
                    if (reports < progressCallbacks && now - lastReport >= handler.messenger.minInterval) {
                        reports++;
                        lastReport = now;
                        // A final copy of the running count, because the posted lambda must
                        // capture an effectively final value as it is now.
                        long sofar = done;
                        handler.main.post(() -> listener.progress(sofar, total));
                    }
                }
            }
            // Posted only after try-with-resources has closed both streams, so the file is
            // complete when the listener sees it.
            handler.main.post(() -> listener.completed(target));
        } catch (Exception error) {
            // Any failure lands here, including a bad URL, a missing file name or a stop.
            handler.main.post(() -> listener.error(error));
        } finally {
            synchronized (ClassRegistry.lock) {
                // Runs on every outcome, so a finished, failed or stopped download always leaves
                // the running list.
                RegistryHolder.instance.running.remove(this);
            }
        }
    }
}
