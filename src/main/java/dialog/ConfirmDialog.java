/*
 * Holds the text and listeners of a two-button dialog in public fields that callers fill in
 * directly, then builds and shows a new AlertDialog from them each time show is called.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// A dialog that can only be left through its two buttons.
public final class ConfirmDialog {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * The fields are read only at this call, so a change made after one show affects only the next
     * dialog.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .show();
    }
}
