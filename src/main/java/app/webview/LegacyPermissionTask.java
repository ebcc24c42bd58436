/*
 * X5 chrome client whose only override wraps each permission request in a DispatchTask of kind 11
 * and runs it on the UI thread of the holder's activity.
 */
package app.webview;

import android.app.Activity;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

import app.dispatch.DispatchTask;

// Chrome client of the X5 web view: it answers the page's permission requests.
public final class LegacyPermissionTask extends WebChromeClient {
    /**
     * Its context must be an Activity, as the cast in onPermissionRequest requires.
     */
    public final BrowserHolder holder;

    public LegacyPermissionTask(BrowserHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ((Activity) holder.context).runOnUiThread(new DispatchTask(this, 11, request));
    }
}
