/*
 * X5 download listener that ignores everything but the URL and hands it, with itself as first
 * argument, to a DispatchTask of kind 9 on a new thread.
 */
package app.browser;

import com.tencent.smtt.sdk.DownloadListener;

import app.bootstrap.WebViewActivity;
import app.dispatch.DispatchTask;

// Download listener of the X5 web view: the URL is handled away from the UI thread.
public final class PermissionTask implements DownloadListener {
    /**
     * DownloadOfferTask reads this field back from the DispatchTask's first argument to reach the
     * activity.
     */
    public final WebViewActivity view;

    public PermissionTask(WebViewActivity view) {
        this.view = view;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        new Thread(new DispatchTask(this, 9, url)).start();
    }
}
