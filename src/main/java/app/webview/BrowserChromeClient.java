/*
 * Routes WebView chrome callbacks into UI state kept on a shared BrowserHolder. Load progress
 * drives the progress bar, the overlay and the content view, and page titles go to the hosting
 * WebViewActivity. Full-screen custom views are attached to and removed from the activity's decor
 * view. JavaScript alerts and confirms become ConfirmDialog popups whose buttons answer the
 * JsResult. The holder's context is cast to Activity or WebViewActivity in several callbacks, so
 * it must be that activity. onShowCustomView stores the view and its callback on the holder and
 * onHideCustomView reads them back, so hiding depends on an earlier successful show.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import dialog.ConfirmDialog;
import app.bootstrap.MainApplication;
import app.bootstrap.WebViewActivity;
import bus.EventDispatcher;
import config.AppConfig;
import app.dispatch.DispatchTask;
import events.StatEvent;

import app.browser.shell.R;

// Chrome client for the app's WebView
public final class BrowserChromeClient extends WebChromeClient {

    public static final int DEFAULT_MODE = 0;

    /**
     * Shared with the hosting screen: progress, overlay, content view, custom view, its callback,
     * loading view and context are all read and written by these callbacks.
     */
    public final BrowserHolder holder;

    public BrowserChromeClient(BrowserHolder holder){
        this.holder = holder;
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Once the bar already reads 95 or more, any report of at least 40 finishes it; e.g.
        // progress 96 and newProgress 70 call animateProgress(96, 100, 100).
        if (holder.progress >= 95 && newProgress >= 40)
            holder.animateProgress(holder.progress, 100, 100);
        // The overlay goes at 40 and the content view appears at 60, so a report of 50 hides the
        // overlay but leaves a hidden content view hidden until a later report reaches 60.
        if (newProgress >= 40 && holder.overlay.getVisibility() == View.VISIBLE)
            holder.overlay.setVisibility(View.GONE);
        if (newProgress >= 60 && holder.contentView.getVisibility() != View.VISIBLE)
            holder.contentView.setVisibility(View.VISIBLE);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title is forwarded only while the holder still references an activity.
        WebViewActivity activity = holder.activity;
        if (activity != null)
            activity.updateTitle(title);
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {

        // The stat event and both application flags are set before any check, so they change even
        // when the custom view is refused below.
        EventDispatcher.getInstance().post(new StatEvent(332341));

        MainApplication.enabled = true;
        MainApplication.sdkReady = true;

        if (holder.context instanceof WebViewActivity)
            ((WebViewActivity) holder.context).applyFullscreen(true);

        // With custom views turned off by config, the callback is told at once that the view is
        // hidden and nothing is attached; the popup and super call below still run.
        if (AppConfig.customViewDisabled){
            callback.onCustomViewHidden();
        }
        else {
            holder.contentView.setVisibility(View.GONE);

            // A second request while a view is already shown is refused through its own callback,
            // keeping the first view and callback on the holder; the early return also skips the
            // popup menu.
            if (holder.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view,callback);
                return;
            }

            // addView throws for a view that already has a parent, so it is detached first.
            if (view.getParent() != null)
                ((ViewGroup)view.getParent()).removeView(view);

            final ViewGroup.LayoutParams topLayoutParam = new LinearLayout.LayoutParams(
                                                     ViewGroup.LayoutParams.MATCH_PARENT,
                                                     ViewGroup.LayoutParams.MATCH_PARENT);

            // Saved so onHideCustomView can later remove this view and notify this callback.
            holder.customView = view;
            ((ViewGroup)((Activity)holder.context).getWindow().getDecorView())
                    .addView(holder.customView,topLayoutParam);

            holder.customViewCallback = callback;
        }

        // Show popup menu
        if (AppConfig.usePopupMenu) {
            // The context is cast without a check, and a PopupThread is started on the popup
            // window once it is shown.
            WebViewActivity activity = (WebViewActivity) holder.context;
            PopupWindow popupWindow = activity.popupWindow;
            popupWindow.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            new PopupThread(popupWindow).start();
        }

        super.onShowCustomView(view,callback);
    }

    @Override
    public final void onHideCustomView() {

        // Both returns mirror the show path: nothing was attached when custom views are disabled
        // or no view is stored, so orientation and visibility are left alone.
        if (AppConfig.customViewDisabled) return;

        if (holder.customView == null) return;

        final Activity activity = (Activity)holder.context;

        // A match between the configured orientation and a decoded constant selects landscape; any
        // other value selects portrait.
        activity.setRequestedOrientation(AppConfig.orientation.equals(decodeText("ZcO8xI/HnMeYxI1mYWxzZcecx5jEjceUZMSP")) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        holder.customView.setVisibility(View.GONE);
        ((ViewGroup)((Activity) holder.context).getWindow().getDecorView())
                .removeView(holder.customView);
        // Cleared before the callback runs, so the next show request is accepted again.
        holder.customView = null;
        holder.customViewCallback.onCustomViewHidden();
        holder.contentView.setVisibility(View.VISIBLE);
        // Full screen afterwards follows the fullscreenOnHide setting instead of being switched
        // off.
        if (holder.context instanceof WebViewActivity)
            ((WebViewActivity) holder.context).applyFullscreen(AppConfig.fullscreenOnHide);
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final View getVideoLoadingProgressView ()
    {
        // Inflated on the first request and reused from the holder afterwards.
        if (holder.loadingView == null) {
            holder.loadingView = LayoutInflater.from(holder.context)
                    .inflate(R.layout.video_loading, null);
        }
        return holder.loadingView;
    }

    /**
     * The callback is parked on the activity and a menu dialog is shown; returning true tells
     * WebView the app will answer the callback itself.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        ((WebViewActivity)holder.context).systemUploadCallback = filePathCallback;
        ((WebViewActivity)holder.context).showMenuDialog();
        return true;
    }

    @Override
    public final boolean onJsAlert(final WebView view, String url, final String message, final JsResult result) {

        try{
            Context context = holder.context;
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.title = context.getString(R.string.alert_title);
            dialog.message = message;
            dialog.positiveText = context.getString(R.string.dialog_positive);
            // Each button gets a JsResultListener with its own code; onJsConfirm builds the same
            // dialog with codes 3 and 2 instead of 1 and 0.
            dialog.positiveListener = new JsResultListener(result, 1);
            dialog.negativeText = context.getString(R.string.dialog_negative);
            dialog.negativeListener = new JsResultListener(result, 0);
            dialog.show();
        }
        catch (Exception e){
            // The alert is dropped when the dialog cannot be shown, and the page's script goes on
            result.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(final WebView view, String url, final String message, final JsResult result) {
        Context context = holder.context;
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.title = context.getString(R.string.confirm_title);
        dialog.message = message;
        dialog.positiveText = context.getString(R.string.dialog_positive);
        dialog.positiveListener = new JsResultListener(result, 3);
        dialog.negativeText = context.getString(R.string.dialog_negative);
        dialog.negativeListener = new JsResultListener(result, 2);
        dialog.show();
        return true;
    }

    /**
     * Handling is passed to a DispatchTask with code 10 on the UI thread; nothing here grants or
     * denies the request.
     */
    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        ((Activity) holder.context).runOnUiThread(new DispatchTask(this, 10, request));
    }

    // Decodes a Base64 payload and returns the part after the separator, or the input on failure
    public static String decodeText(String src){
        try{
            final byte[] srcData = Base64.decode(src, Base64.DEFAULT);
            // Without the separator in the decoded text the split yields one piece, and index 1
            // throws into the catch, which returns the raw input.
            src = new String(srcData).split("\u01dc\u01d8\u010d")[1];
        }catch(Exception ex){
            return src;
        }
        // Escaped quotes and newlines are turned back into real characters and escaped carriage
        // returns are dropped.
        src = src.replace("\\'","'");
        src = src.replace("\\n","\n");
        src = src.replace("\\r","");
        return src;
    }

    public static void trace(String key, String data){
    }

    public static String marker(){
        return "j7min80hy5dv4cwfo1vvh9ooce84aqhzae";
    }
}
