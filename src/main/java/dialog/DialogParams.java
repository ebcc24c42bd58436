/*
 * A plain holder of dialog text and button listeners. Only the context is fixed at construction,
 * and every other field stays null until it is set.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

// What a DialogBuilder puts into its dialog.
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
