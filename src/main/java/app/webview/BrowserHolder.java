/*
 * Gathers views that the web clients update, looked up once from the activity's inflated layout,
 * so it must be built after setContentView. progress mirrors the bar's value while animateProgress
 * runs; customView, customViewCallback and loadingView start null and are filled when a fullscreen
 * view is shown.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import app.bootstrap.WebViewActivity;
import app.browser.shell.R;

/**
 * The screen's parts that the web clients drive: the progress bar, the content, the overlay and a
 * custom (fullscreen) view.
 */
public final class BrowserHolder {
    public final Context context;
    public final WebViewActivity activity;
    /**
     * Last value set by animateProgress; it starts at 0.
     */
    public int progress;
    public final ProgressBar progressBar;
    public final View contentView;
    public final View overlay;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;

    public BrowserHolder(WebViewActivity activity) {
        this.context = activity;
        this.activity = activity;
        this.progressBar = activity.findViewById(R.id.progress_bar);
        this.contentView = activity.findViewById(R.id.content_view);
        this.overlay = activity.findViewById(R.id.overlay);
    }

    // Moves progress and the bar from one value to another.
    public void animateProgress(int from, int to, int durationMs) {
        // Each call starts its own animator, and nothing here cancels an earlier one.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> {
            // progress is set together with the bar, so readers see the animated value; e.g. 30 to
            // 80 over 300 ms passes through the values between.
            progress = (Integer) animation.getAnimatedValue();
            progressBar.setProgress(progress);
        });
        animator.start();
    }
}
