/*
 * Routes link clicks and page lifecycle events from the web view for two kinds of screens, chosen
 * by the kind field and reached through the shared owner field. Kind 0 serves a WebViewActivity.
 * The other branches, taken for kind 1 and in some callbacks for any nonzero kind, cast owner to
 * BrowserHolder. For kind 0, web links stay in the view only when their host is configured, and
 * finished pages get theme color sampling, navigation button updates and injected scripts. For the
 * holder, clicks are first offered to another app through an Intent, otherwise loaded in place
 * behind a progress bar that is hidden once the page finishes.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Collections;
import java.util.Locale;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebViewActivity;
import app.webview.BrowserHolder;

import util.PixelUtils;
import config.AppConfig;

public final class BrowserWebViewClient extends WebViewClient {
    /**
     * Selects the branch in every callback: 0 takes the activity paths, and each other value falls
     * to the case 1 or default branches.
     */
    public final int kind;
    /**
     * Must be a WebViewActivity when kind is 0 and a BrowserHolder otherwise, since each branch
     * casts it without checking; a mismatch throws ClassCastException on the first callback that
     * casts.
     */
    public final Object owner;

    public BrowserWebViewClient(int kind, Object owner) {
        super();
        this.kind = kind;
        this.owner = owner;
        emptyString();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.kind) {
            case 0: {
                // Only lowercase http-like URLs are checked against the host list; anything else
                // is passed to openExternalUri and reported as handled.
                if (WebViewActivity.isHttpLike((WebViewActivity)this.owner, url.toLowerCase())) {
                    String allowedUrls = AppConfig.allowedUrls;
                    emptyString();
                    System.nanoTime();
                    // An empty list lets every http-like URL load in the view.
                    if (!allowedUrls.equals("")) {
                        emptyString();
                        BrowserWebViewClient.log(",", ",");
                        // Entries are split on commas but not trimmed, so an entry written as "
                        // example.org" never matches a host.
                        String[] allowedHosts = allowedUrls.split(",");
                        boolean matched = false;
                        // A URL without a host leaves host null, so no entry matches and the URL
                        // is sent to the external browser.
                        String host = Uri.parse(url.toLowerCase()).getHost();
                        for (String pattern : allowedHosts) {
                            // An entry matches its exact host or any subdomain: with
                            // "example.org", the host "sub.example.org" matches through
                            // ".example.org", but "notexample.org" does not because the dot is
                            // required.
                            if (host != null && (host.equals(pattern.toLowerCase()) || host.endsWith("." + pattern.toLowerCase()))) {
                                matched = true;
                                break;
                            }
                        }
                        // URLs whose host is none of the configured hosts or their subdomains leave the app
                        if (!matched) {
                            WebViewActivity.launchBrowser(((WebViewActivity)this.owner).activity, url);
                            return true;
                        }
                    }
                    return false;
                } else {
                    WebViewActivity.openExternalUri((WebViewActivity)this.owner, url);
                }
                return true;
            }
            default: {
                // Every break out of this block ends at the in-page load below, which shows
                // progress and returns false so the view loads the URL itself.
                loadInPage: {
                    Uri uri;
                    boolean matchesFirstPrefix;
                    try {
                        emptyString();
                        // URLs starting with these decoded prefixes skip the Intent path and load
                        // in the view.
                        if (url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))) {
                            break loadInPage;
                        }
                        emptyString();
                        VelocityTracker.obtain();
                        if (url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))) {
                            break loadInPage;
                        }
                        emptyString();
                        BrowserWebViewClient.log("ftp", "ftp");
                        // FTP URLs also load in the view.
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(url);
                        // A URL with no scheme cannot be handed to another app, so it loads in the
                        // view.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        emptyString();
                        Thread.currentThread();
                        matchesFirstPrefix = url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")));
                    } catch (Exception e) {
                        // Any failure while testing or parsing falls back to the in-page load; uri
                        // is only used after this try completes normally.
                        break loadInPage;
                    }
                    emptyString();
                    BrowserWebViewClient.log("", "");
                    String extraPrefix = StringDecoder.decode(BrowserWebViewClient.decodeBase64(""));
                    try {
                        // The nested prefix tests decide whether a URL reaches the Intent launch
                        // below or returns true from the innermost test without being loaded.
                        if (!matchesFirstPrefix) {
                            emptyString();
                            if (!url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))) {
                                emptyString();
                                BrowserWebViewClient.log("", "");
                                if (!url.startsWith("")) {
                                    emptyString();
                                    BrowserWebViewClient.log("", "");
                                    if (!url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))) {
                                        emptyString();
                                        BrowserWebViewClient.log("", "");
                                        if (!url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))) {
                                            emptyString();
                                            Parcel.obtain();
                                            if (!url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))) {
                                                emptyString();
                                                BrowserWebViewClient.log("", "");
                                                if (!url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))) {
                                                    emptyString();
                                                    BrowserWebViewClient.log("", "");
                                                    if (!url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))
                                                            && !url.startsWith(extraPrefix)) {
                                                        emptyString();
                                                        BrowserWebViewClient.log("", "");
                                                        if (!url.startsWith(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(extraPrefix);
                        emptyString();
                        BrowserWebViewClient.log("", "");
                        // Builds an Intent from the decoded action and the parsed uri and starts
                        // it from the holder's context; returning true keeps the view from loading
                        // the URL.
                        String action = StringDecoder.decode(BrowserWebViewClient.decodeBase64(""));
                        ((BrowserHolder)this.owner).context.startActivity(new Intent(action, uri));
                        return true;
                    } catch (Exception e) {
                        // the page is loaded in the view instead
                    }
                }
                // Resets the holder's progress and shows the bar before loading, then animates it
                // from 0 toward 95 using the holder's animateProgress with 400 as its last
                // argument.
                BrowserHolder holder = (BrowserHolder)this.owner;
                holder.progress = 0;
                ProgressBar progressBar = holder.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                holder.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.kind) {
            case 1: {
                // For kind 1 the request form reuses the string form with the request URL, so it
                // takes that method's default branch, since only kind 0 has its own case there.
                return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            default: {
                // Any other kind, including 0, leaves this overload to the superclass.
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (this.kind) {
            case 1: {
                // Both branches only defer to the superclass, so kind makes no difference here.
                super.onLoadResource(view, url);
                emptyString();
                return;
            }
            default: {
                super.onLoadResource(view, url);
                emptyString();
                return;
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (this.kind) {
            case 1: {
                emptyString();
                // Returning null supplies no response, so the engine fetches the resource itself.
                return null;
            }
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                emptyString();
                return response;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (this.kind) {
            case 1: {
                // The holder may have no activity attached; the URL is shown only when one exists.
                WebViewActivity activity = ((BrowserHolder)this.owner).activity;
                if (activity != null) {
                    activity.showUrl(url);
                }
                emptyString();
                return;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                emptyString();
                return;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (this.kind) {
            case 0: {
                super.onPageFinished(view, url);
                emptyString();
                String extraScript = "";
                // Without a configured color, take it from the rendered page
                if ("".equals(AppConfig.themeColor)) {
                    // getDrawingCache can return null, in which case no color is applied; when
                    // present, the sampled point at (100, 3) requires a bitmap at least 101 pixels
                    // wide and 4 tall, or getPixel throws.
                    Bitmap bmp = view.getDrawingCache();
                    if (bmp != null) {
                        int pageColor = bmp.getPixel(100, 3);
                        PixelUtils.applyThemeColor((WebViewActivity)this.owner, pageColor);
                    }
                }
                ((WebViewActivity)this.owner).delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing
                // with JELLY_BEAN (16); older devices skip the navigation button update.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((WebViewActivity)this.owner).updateNavButtons();
                }
                // A configured custom script runs first, before the default and composed scripts
                // below.
                if (!"".equals(AppConfig.customScript)) {
                    ((WebViewActivity)this.owner).x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                // The default script runs unless the config flag turns it off.
                if (!AppConfig.skipDefaultScript) {
                    WebView webView = ((WebViewActivity)this.owner).x5WebView;
                    emptyString();
                    Runtime.getRuntime();
                    webView.evaluateJavascript(StringDecoder.decode(BrowserWebViewClient.decodeBase64("")), null);
                }
                WebView x5WebView = ((WebViewActivity)this.owner).x5WebView;
                emptyString();
                BrowserWebViewClient.log("", "");
                // Builds one script from a decoded base, an optional decoded extra and a decoded
                // tail, and evaluates it in a single call; when appendExtraScript is false the
                // extra stays empty and appending it adds nothing.
                String js = StringDecoder.decode(BrowserWebViewClient.decodeBase64(""));
                StringBuilder jsBuilder = new StringBuilder(js);
                if (AppConfig.appendExtraScript) {
                    emptyString();
                    BrowserWebViewClient.log("", "");
                    extraScript = StringDecoder.decode(BrowserWebViewClient.decodeBase64(""));
                }
                jsBuilder.append(extraScript);
                emptyString();
                BrowserWebViewClient.log("", "");
                String js2 = jsBuilder.append(StringDecoder.decode(BrowserWebViewClient.decodeBase64(""))).toString();
                // The null callback discards whatever value the script returns.
                x5WebView.evaluateJavascript(js2, null);
                emptyString();
                return;
            }
            default: {
                ((BrowserHolder)this.owner).progressBar.setVisibility(View.GONE);
                ((BrowserHolder)this.owner).contentView.setVisibility(View.VISIBLE);
                // Hides the progress bar and reveals the content once loading ends, then shows the
                // page title rather than the URL on the attached activity, if any.
                WebViewActivity activity = ((BrowserHolder)this.owner).activity;
                if (activity != null) {
                    activity.showUrl(view.getTitle());
                }
                super.onPageFinished(view, url);
                emptyString();
                return;
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (this.kind) {
            case 1: {
                // Both branches only pass the error to the superclass.
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
                return;
            }
            default: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
                return;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (this.kind) {
            case 1: {
                // For kind 1 every certificate error cancels the load, whatever the error is.
                handler.cancel();
                emptyString();
                return;
            }
            default: {
                // Other kinds leave the decision to the superclass.
                super.onReceivedSslError(view, handler, error);
                emptyString();
                return;
            }
        }
    }

    /**
     * Decodes an obfuscated Base64 string; returns the input unchanged if it cannot be decoded.
     */
    public static String decodeBase64(String encoded) {
        // Holds the piece of the decoded text kept for the replace steps; it is set only when
        // decoding and splitting succeed.
        String part;
        try {
            SystemClock.uptimeMillis();
            // Base64.DEFAULT accepts standard Base64, and malformed input throws
            // IllegalArgumentException, which the catch turns into returning the input.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Thread.yield();
            // Bytes become text using the platform default charset.
            String result = new String(bytes);
            emptyString();
            SystemClock.elapsedRealtime();
            String[] parts = result.split("");
            VelocityTracker.obtain();
            // Keeps only the second piece of the split, and an IndexOutOfBoundsException when
            // there are fewer than two pieces is caught like any decoding failure.
            part = parts[1];
        } catch (Exception e) {
            emptyString();
            // On any failure the caller gets its own argument back unchanged.
            return encoded;
        }
        Collections.emptySet();
        emptyString();
        SystemClock.elapsedRealtime();
        emptyString();
        Locale.getDefault();
        // Turns escaped apostrophes back into plain ones before the remaining replace steps
        // rewrite the text.
        String unescaped = part.replace("\\'", "'");
        Locale.getDefault();
        emptyString();
        BrowserWebViewClient.log("", "");
        emptyString();
        VelocityTracker.obtain();
        String withNewlines = unescaped.replace("", "\n");
        SystemClock.elapsedRealtime();
        emptyString();
        BrowserWebViewClient.log("", "");
        emptyString();
        BrowserWebViewClient.log("", "");
        String decodedString = withNewlines.replace("", "");
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        return decodedString;
    }

    // No-op.
    public static void log(String prefix, String suffix) {
    }

    /**
     * Returns the same empty literal on each call and has no side effects.
     */
    public static String emptyString() {
        return "";
    }
}
