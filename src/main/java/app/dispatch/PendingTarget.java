/*
 * A plain mutable record of a request, its anchor view, the panel showing from it and a task still
 * to run.
 */
package app.dispatch;

import android.view.View;

import action.ActionRequest;

// A panel waiting to be shown from its anchor view (DispatchTask case 0).
public final class PendingTarget {
    public ActionRequest request;
    public View anchorView;
    public PanelState activePanel;
    public Runnable pendingTask;
}
