/*
 * One listener type serves both dialog buttons. The kind given at construction decides the action;
 * the button pressed does not.
 */
package listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.dispatch.DispatchTask;

// Buttons of the "file saved" dialog: 1 opens the file, 0 dismisses the dialog.
public final class ClickListener implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int kind;

    public ClickListener(DispatchTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 1 casts the task's second value to a Context and its first to a File, so the task
        // must carry them in that order. Any other kind dismisses the dialog.
        if (kind == 1) {
            ((Context) task.second).startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.fromFile((File) task.first)));
        } else {
            dialog.dismiss();
        }
    }
}
