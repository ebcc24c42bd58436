/*
 * Serves as the WebView callback handler for two hosts, chosen by mode: mode 0 treats target as a
 * WebViewActivity, while the other branches cast it to a BrowserHolder. In mode 0, finished pages
 * schedule a delayed message, refresh navigation buttons and run configured scripts, and link
 * clicks are checked against a comma-separated host allow list, with disallowed or non-web links
 * sent outside the app. In the holder branches, the progress bar and content view are toggled
 * around each load. URLs with a scheme are handed to other apps through an Intent, falling back to
 * in-WebView loading if that fails.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebViewActivity;
import config.AppConfig;
import app.webview.BrowserHolder;

public final class PageWebClient extends WebViewClient {
   /**
    * The mode and target pair must match: a WebViewActivity for 0 or a BrowserHolder otherwise, or
    * the first callback that casts target throws ClassCastException.
    */
   public final int mode;
   public final Object   target;

   public PageWebClient(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public void onLoadResource(WebView view, String url) {
      switch (mode) {
         case 1: {
            super.onLoadResource(view, url);
            return;
         }
         default: {
            super.onLoadResource(view, url);
            return;
         }
      }
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      switch (mode) {
         case 0: {
            super.onPageFinished(view, url);
            WebViewActivity a = (WebViewActivity) target;

            // Message 0 reaches delayHandler 5000 ms after each finished page, so a page that
            // finishes twice schedules it twice.
            a.delayHandler.sendEmptyMessageDelayed(0, 5000L);
            // Build.VERSION.SDK is a string, so it is parsed before comparing against API 16.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
               a.updateNavButtons();
            }

            // Up to three evaluations follow in order: the custom script when non-empty, the
            // default script unless skipped, then a combined script whose middle piece is included
            // only when appendExtraScript is set.
            if (!"".equals(AppConfig.customScript)) {
               a.systemWebView.evaluateJavascript(AppConfig.customScript, null);
            }

            if (!AppConfig.skipDefaultScript) {
               a.systemWebView.evaluateJavascript(StringDecoder.decode(PageWebClient.decode("")), null);
            }

            a.systemWebView.evaluateJavascript(StringDecoder.decode(decode("")) + (AppConfig.appendExtraScript ? StringDecoder.decode(decode("")) : "") + StringDecoder.decode(decode("")), null);
            return;
         }
         default: {
            BrowserHolder h = (BrowserHolder) target;
            // The page title, not the URL, is what the activity displays once loading ends.
            h.progressBar.setVisibility(View.GONE);
            h.contentView.setVisibility(View.VISIBLE);
            if (h.activity != null) {
               h.activity.showUrl(view.getTitle());
            }

            super.onPageFinished(view, url);
            return;
         }
      }
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      switch (mode) {
         case 1: {
            // Mode 1 reports the new URL at load start and skips the superclass call.
            WebViewActivity a = ((BrowserHolder) target).activity;
            if (a != null) {
               a.showUrl(url);
            }

            return;
         }
         default: {
            super.onPageStarted(view, url, favicon);
            return;
         }
      }
   }

   @Override
   public void onReceivedError(WebView view, int error, String description, String failingUrl) {
      switch (mode) {
         case 1: {
            super.onReceivedError(view, error, description, failingUrl);
            return;
         }
         default: {
            super.onReceivedError(view, error, description, failingUrl);
            return;
         }
      }
   }

   @Override
   public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      switch (mode) {
         case 1: {
            // Mode 1 refuses every certificate error, so such pages never load; other modes defer
            // to WebViewClient.
            handler.cancel();
            return;
         }
         default: {
            super.onReceivedSslError(view, handler, error);
            return;
         }
      }
   }

   @Override
   public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      switch (mode) {
         case 1: {
            // Returning null lets the WebView fetch the resource itself.
            return null;
         }
         default: {
            return super.shouldInterceptRequest(view, url);
         }
      }
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      switch (mode) {
         case 1: {
            // Mode 1 funnels the request-based overload into the String overload, where mode 1
            // takes the holder branch.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
         }
         default: {
            return super.shouldOverrideUrlLoading(view, request);
         }
      }
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      switch (mode) {
         case 0: {
            WebViewActivity w = (WebViewActivity) target;
            // Only URLs that isHttpLike accepts are checked against the allow list; all others go
            // to openExternalUri and are consumed.
            if (WebViewActivity.isHttpLike(w, url.toLowerCase())) {
               boolean isInWhitelist;
               if (AppConfig.allowedUrls.equals("")) {
                  // an empty list lets every URL load in the WebView
                  isInWhitelist = true;
               } else {
                  String[] entries = AppConfig.allowedUrls.split(",");
                  int count = entries.length;
                  // A host matches an entry exactly or as a subdomain: entry "example.com" admits
                  // "example.com" and "m.example.com" but not "badexample.com". Entries are
                  // lowercased but not trimmed, and a null host matches nothing.
                  String host = Uri.parse(url.toLowerCase()).getHost();

                  int index = 0;

                  while (true) {
                     if (index >= count) {
                        isInWhitelist = false;
                        break;
                     }

                     String element = entries[index].toLowerCase();
                     if (host == null || !host.equals(element) && !host.endsWith("." + element)) {
                        ++index;
                        continue;
                     }

                     isInWhitelist = true;
                     break;
                  }
               }

               // Hosts outside the list open in the external browser and true stops the WebView
               // from loading them.
               if (!isInWhitelist) {
                  WebViewActivity.launchBrowser(w.activity, url);
                  return true;
               } else {
                  return false;
               }
            } else {
               WebViewActivity.openExternalUri(w, url);
               return true;
            }
         }
         default: {
            Uri uri = null;
            boolean startsWithScheme = false;
            boolean external;
            try {
               // Any exception while classifying the URL marks it as not external, so it loads in
               // the WebView; "ftp" URLs and URLs without a scheme are never treated as external.
               external = !url.startsWith(StringDecoder.decode(decode(""))) && !url.startsWith(StringDecoder.decode(decode(""))) && !url.startsWith("ftp");
               if (external) {
                  uri = Uri.parse(url);
                  external = !TextUtils.isEmpty(uri.getScheme());
                  if (external) {
                     startsWithScheme = url.startsWith(StringDecoder.decode(decode("")));
                  }
               }
            } catch (Exception e) {
               external = false;
            }

            if (external) {
               String schemePrefix = StringDecoder.decode(decode(""));
               try {
                  if (!startsWithScheme && !url.startsWith(StringDecoder.decode(decode(""))) && !url.startsWith("")
                        && !url.startsWith(StringDecoder.decode(decode(""))) && !url.startsWith(StringDecoder.decode(decode("")))
                        && !url.startsWith(StringDecoder.decode(decode(""))) && !url.startsWith(StringDecoder.decode(decode("")))
                        && !url.startsWith(StringDecoder.decode(decode(""))) && !url.startsWith(schemePrefix)
                        && !url.startsWith(StringDecoder.decode(decode("")))) {
                     return true;
                  }

                  url.startsWith(schemePrefix);
                  // Any exception while starting the Intent, such as when no app can handle it,
                  // skips the return and falls through to the in-WebView load below.
                  String action = StringDecoder.decode(decode(""));
                  Intent i = new Intent(action, uri);
                  ((BrowserHolder) target).context.startActivity(i);
                  return true;
               } catch (Exception e) {
                  // fall back to loading the URL in the WebView
               }
            }

            // Before the WebView loads, progress is reset to 0, the bar is shown and animated from
            // 0 toward 95; returning false lets the load proceed.
            BrowserHolder h = (BrowserHolder) target;
            h.progress = 0;
            h.progressBar.setProgress(0);
            h.progressBar.setVisibility(View.VISIBLE);
            h.animateProgress(0, 95, 400);
            return false;
         }
      }
   }

   // Unwraps a Base64 encoded string; returns the input unchanged if it cannot be unwrapped.
   public static String decode(String in) {
      try {
         return new String(Base64.decode(in, Base64.DEFAULT)).split("")[1].replace("\\'", "'").replace("", "\n").replace("", "");
      } catch (Exception e) {
         return in;
      }
   }

   public static String blank(){
    return "";
  }

  public static void log(String log, String log2){
  }

}
