/*
 * A dialog button listener that settles one JsResult: confirm for kinds 1 and 3, cancel for any
 * other kind.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Answers a page's alert or confirm: kinds 1 and 3 confirm, 0 and 2 cancel.
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every kind outside 1 and 3 cancels, not only 0 and 2.
        if (kind == 1 || kind == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
