/*
 * Stores the target given at construction and turns every download start from the web view into a
 * DispatchTask.
 */
package dialog;

import android.webkit.DownloadListener;

import app.dispatch.DispatchTask;

// Download listener of the system web view: the URL is handled away from the UI thread.
public final class RequestHolder implements DownloadListener {
    public final Object target;

    public RequestHolder(Object target) {
        this.target = target;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Each download gets its own thread. Only this holder, the code 8 and the URL reach the
        // task; the other callback arguments are dropped.
        new Thread(new DispatchTask(this, 8, url)).start();
    }
}
