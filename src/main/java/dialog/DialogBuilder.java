/*
 * Wraps a DialogParams that callers fill in directly or through setNegativeListener, and turns it
 * into an AlertDialog on create.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        params.negativeListener = listener;
    }

    /**
     * Creates the dialog but does not show it. The negative button always gets the platform's
     * cancel label, because params has no field for that text.
     */
    public AlertDialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(android.R.string.cancel, params.negativeListener)
                .create();
    }
}
