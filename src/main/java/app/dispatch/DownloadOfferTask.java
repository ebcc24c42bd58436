/*
 * Runnable that recovers the activity from a DispatchTask's first argument and makes the first
 * button start that task's download.
 */
package app.dispatch;

import app.bootstrap.WebViewActivity;
import app.browser.PermissionTask;
import dialog.RequestHolder;

/**
 * Offers a download that a page started on the screen's first button: kind 10 for the system web
 * view's DispatchTask (case 8), 11 for the X5 one's (case 9).
 */
public final class DownloadOfferTask implements Runnable {
    public final int kind;
    public final Object task;

    public DownloadOfferTask(int kind, Object task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        DispatchTask dispatch = (DispatchTask) task;
        // Any kind other than 10 takes the PermissionTask branch, so a mismatched kind and task
        // fails with ClassCastException.
        WebViewActivity activity = kind == 10
                ? (WebViewActivity) ((RequestHolder) dispatch.first).target
                : ((PermissionTask) dispatch.first).view;
        // The listener, kind 2, carries dispatch.second; enabling follows, since onCreate leaves
        // the button disabled.
        activity.firstButton.setOnClickListener(new ActionClickListener(activity, dispatch.second, 2));
        activity.firstButton.setEnabled(true);
    }
}
