/*
 * Receives a RequestBuilder download's callbacks on the main thread and drives the activity's
 * progress bar and buttons. progress shows the bar with a percentage; completed and error each
 * show a toast, then finish hides the bar, re-enables the first button and disables the second.
 */
package app.browser;

import android.view.View;

import java.io.File;

import app.bootstrap.WebViewActivity;
import app.browser.shell.R;
import app.dispatch.ActionClickListener;
import media.MediaScanner;
import util.ToastHelper;

// Shows an in-app download on the screen, and turns the buttons back when it ends.
public final class DownloadProgressListener {
    public final WebViewActivity activity;

    public DownloadProgressListener(ActionClickListener click) {
        // The click's payload must be a WebViewActivity; any other payload throws
        // ClassCastException here.
        this.activity = (WebViewActivity) click.payload;
    }

    public void progress(long done, long total) {
        activity.holder.progressBar.setVisibility(View.VISIBLE);
        // Integer percentage: 512 of 2048 bytes gives 25; an unknown total (the connection reports
        // -1) or zero shows 0.
        activity.holder.progressBar.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
    }

    public void completed(File file) {
        ToastHelper.show(activity, activity.getString(R.string.download_saved, file.getPath()));
        MediaScanner.scan(activity, file);
        finish();
    }

    public void error(Throwable error) {
        ToastHelper.show(activity, activity.getString(R.string.download_failed, error.getMessage()));
        finish();
    }

    private void finish() {
        activity.holder.progressBar.setVisibility(View.GONE);
        activity.firstButton.setEnabled(true);
        activity.secondButton.setEnabled(false);
    }
}
