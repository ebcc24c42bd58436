/*
 * Hosts a single screen that shows one of two web views, chosen once by AppConfig.useX5, and wires
 * that view's page client, chrome client, JavaScript bridge and download listener. The chosen view
 * is stored in currentView, and every navigation method (back, forward, loadUrl, updateNavButtons)
 * branches on it, so the hidden view is never driven. Other classes reach the screen through its
 * public fields and helpers: download code toggles firstButton and secondButton, and file-chooser
 * answers go through systemUploadCallback, which is cleared here once answered. The home URL is
 * handed to a DispatchTask posted to the main looper, so that step runs after onCreate has
 * finished wiring everything.
 */
package app.bootstrap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.browser.BrowserWebViewClient;
import app.browser.EnterKeyListener;
import app.browser.PageWebClient;
import app.browser.PermissionTask;
import app.browser.shell.R;
import app.dispatch.DispatchTask;
import app.dispatch.TitleFocusListener;
import app.request.RegistryHolder;
import app.webview.BrowserChromeClient;
import app.webview.BrowserHolder;
import app.webview.DownloadTask;
import app.webview.JsBridge;
import app.webview.LegacyPermissionTask;
import app.webview2.BrowserUtils;
import compat.PermissionHelper;
import config.AppConfig;
import dialog.RequestHolder;
import k7qp.q8rb.dd06.webview.SwipeTbsWebView;
import k7qp.q8rb.dd06.webview.SwipeWebView;
import util.ToastHelper;

/**
 * The app's one screen: the configured site in the X5 or the system web view.
 */
public class WebViewActivity extends Activity {
    // The name under which the page reaches JsBridge.
    public static final String JS_NAME = "android";
    /**
     * Request code that ties the chooser started in showMenuDialog to its result in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int FILE_REQUEST = 1;

    public WebViewActivity activity;
    public Handler uiHandler;
    public Handler delayHandler;
    public BrowserHolder holder;
    public SwipeTbsWebView x5WebView;
    public SwipeWebView systemWebView;
    /**
     * Whichever web view onCreate picked; navigation compares it to x5WebView by reference, so any
     * other value routes to systemWebView.
     */
    public ViewGroup currentView;
    public EditText urlInput;
    public Button firstButton;
    public Button secondButton;
    public Button backButton;
    public Button forwardButton;
    public PopupWindow popupWindow;
    /**
     * Pending answer to the system view's file chooser; answerUpload calls it at most once and
     * then clears it.
     */
    public ValueCallback<Uri[]> systemUploadCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        BrowserUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        uiHandler = new Handler(Looper.getMainLooper());
        // The holder looks up the progress bar, content and overlay views, so it must be built
        // after setContentView has inflated the layout.
        holder = new BrowserHolder(this);
        // Returning true marks every message handled, but only what == 0 has an effect: it hides
        // the holder's overlay.
        delayHandler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 0) {
                holder.overlay.setVisibility(View.GONE);
            }
            return true;
        });
        x5WebView = findViewById(R.id.x5_web_view);
        systemWebView = findViewById(R.id.system_web_view);
        urlInput = findViewById(R.id.url_input);
        firstButton = findViewById(R.id.first_button);
        secondButton = findViewById(R.id.second_button);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);

        // Kind 1 in browser mode, 0 otherwise; with kind 0 the web client gets this activity as
        // its target, with kind 1 the holder.
        int kind = AppConfig.browserMode ? 1 : 0;
        Object target = kind == 0 ? this : holder;
        // One bridge serves whichever view is chosen, and both branches register it under JS_NAME,
        // so pages see the same object name either way.
        JsBridge bridge = new JsBridge(holder);
        // Only the chosen view is configured; the other is hidden and gets no settings, clients,
        // bridge or download listener.
        if (AppConfig.useX5) {
            currentView = x5WebView;
            systemWebView.setVisibility(View.GONE);
            x5WebView.getSettings().setJavaScriptEnabled(true);
            x5WebView.getSettings().setDomStorageEnabled(true);
            x5WebView.setWebViewClient(new BrowserWebViewClient(kind, target));
            x5WebView.setWebChromeClient(new LegacyPermissionTask(holder));
            x5WebView.addJavascriptInterface(bridge, JS_NAME);
            x5WebView.setDownloadListener(new PermissionTask(this));
        } else {
            currentView = systemWebView;
            x5WebView.setVisibility(View.GONE);
            systemWebView.getSettings().setJavaScriptEnabled(true);
            systemWebView.getSettings().setDomStorageEnabled(true);
            systemWebView.setWebViewClient(new PageWebClient(kind, target));
            systemWebView.setWebChromeClient(new BrowserChromeClient(holder));
            systemWebView.addJavascriptInterface(bridge, JS_NAME);
            systemWebView.setDownloadListener(new RequestHolder(this));
        }

        // Without browser mode there is no address bar: the input is hidden and gets no key or
        // focus listeners.
        if (AppConfig.browserMode) {
            urlInput.setOnKeyListener(new EnterKeyListener(this));
            urlInput.setOnFocusChangeListener(new TitleFocusListener(this, 1));
        } else {
            urlInput.setVisibility(View.GONE);
        }
        // Both buttons act on whichever view currentView points to at click time.
        backButton.setOnClickListener(v -> {
            if (currentView == x5WebView) {
                x5WebView.goBack();
            } else {
                systemWebView.goBack();
            }
        });
        forwardButton.setOnClickListener(v -> {
            if (currentView == x5WebView) {
                x5WebView.goForward();
            } else {
                systemWebView.goForward();
            }
        });
        // Called once here, before any page has loaded, so both buttons start with an empty
        // history; this class does not call it again after navigation.
        updateNavButtons();
        // Nothing is offered for download until a page starts one.
        firstButton.setEnabled(false);
        secondButton.setEnabled(false);
        // The second button stops every download in the shared registry at once, not just the
        // latest one.
        secondButton.setOnClickListener(v -> RegistryHolder.instance.stopAll());
        // The popup is inflated once with a null parent and sized to its content; it is built here
        // but not shown.
        popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Posting instead of running inline lets the DispatchTask for the home URL run after
        // onCreate has returned.
        uiHandler.post(new DispatchTask(this, 7, AppConfig.homeUrl));
    }

    public static boolean isHttpLike(WebViewActivity activity, String lowerUrl) {
        return lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://");
    }

    // The page leaves the app for the browser.
    public static void launchBrowser(Activity activity, String url) {
        // Throws ActivityNotFoundException when no app can view the URI; openExternalUri is the
        // variant that catches it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * When nothing can open the URL, the no_app string is shown as a toast instead of the
     * exception escaping.
     */
    public static void openExternalUri(WebViewActivity activity, String url) {
        try {
            launchBrowser(activity, url);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show(activity, activity.getString(R.string.no_app));
        }
    }

    // A data: URL is saved on the UI thread; anything else is left to the caller.
    public boolean handleUrl(Activity activity, String url) {
        if (!url.startsWith("data:")) {
            return false;
        }
        // The MIME type is the text between "data:" and the first ';' or ','; e.g.
        // "data:image/png;base64,..." gives "image/png".
        String type = url.substring(5).split("[;,]", 2)[0];
        // An unknown or empty type gives null here and so the name "download.bin"; "image/png"
        // gives "download.png".
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        String fileName = "download." + (extension != null ? extension : "bin");
        // The file name, the whole data URL and kind 1 go to a DownloadTask run on the given
        // activity's UI thread; true tells the caller the URL was taken over.
        activity.runOnUiThread(new DownloadTask(activity, fileName, url, 1));
        return true;
    }

    public void loadUrl(String url) {
        url = url.trim();
        if (url.isEmpty()) {
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        if (currentView == x5WebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    public void showUrl(String url) {
        urlInput.setText(url);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    /**
     * Reads the history of the active view only, so the buttons reflect the moment of the call and
     * go stale until it is called again.
     */
    public void updateNavButtons() {
        boolean x5 = currentView == x5WebView;
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    /**
     * Adds or clears only FLAG_FULLSCREEN on this activity's window; other window flags are left
     * as they are.
     */
    public void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // Lets the page's file chooser pick a file, or answers it with nothing.
    public void showMenuDialog() {
        // Choosing opens a GET_CONTENT picker for any openable type under FILE_REQUEST; the
        // negative button or a cancel answers the page with null at once.
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_file)
                .setPositiveButton(R.string.choose_file, (dialog, which) -> startActivityForResult(
                        new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"),
                        FILE_REQUEST))
                .setNegativeButton(R.string.dialog_negative, (dialog, which) -> answerUpload(null))
                .setOnCancelListener(dialog -> answerUpload(null))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_REQUEST) {
            // Only a successful result carrying a data URI counts; a cancelled picker or empty
            // intent answers null, so a pending chooser is released in both cases.
            boolean chosen = resultCode == RESULT_OK && data != null && data.getData() != null;
            answerUpload(chosen ? new Uri[]{data.getData()} : null);
        }
    }

    /**
     * Clearing the field after the call means a callback is answered only once, even if both the
     * dialog and the result report; with none pending this does nothing.
     */
    private void answerUpload(Uri[] uris) {
        if (systemUploadCallback != null) {
            systemUploadCallback.onReceiveValue(uris);
            systemUploadCallback = null;
        }
    }

    /**
     * Asks only about WRITE_EXTERNAL_STORAGE for this process; true when it is granted.
     */
    public boolean checkStoragePermission() {
        return PermissionHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
