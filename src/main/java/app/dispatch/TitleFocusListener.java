/*
 * Reacts to focus changes in one of two ways, chosen by kind at construction. Kind 0 forwards the
 * event to a SearchView's query-text focus listener. Any other kind drives a WebViewActivity's URL
 * field: on focus it shows the current page's URL, and on blur it shows the page title, cut to 14
 * characters, and hides the soft keyboard. The shared target is cast to SearchView or
 * WebViewActivity by branch, so it must match the kind.
 */
package app.dispatch;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.bootstrap.StringDecoder;
import app.bootstrap.WebViewActivity;
import k7qp.q8rb.dd06.browser.TbsWebView;

public final class TitleFocusListener implements View.OnFocusChangeListener {
    // Selects which focus handling onFocusChange performs.
    public final int kind;
    /**
     * Cast to SearchView when kind is 0, and to WebViewActivity for every other value.
     */
    public final KeyEvent.Callback target;

    public TitleFocusListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
        trace();
    }

    public static void sink(String string, String tag) {
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0: {
                // The forwarded event names the search view as its source instead of the view that
                // changed focus.
                SearchView searchView = (SearchView) target;
                View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
                if (listener != null) {
                    listener.onFocusChange(searchView, hasFocus);
                }
                trace();
                return;
            }
            default: {
                WebViewActivity host = (WebViewActivity) target;
                ViewGroup current = host.currentView;
                // With no current view, the field is left as it is.
                if (current != null) {
                    if (hasFocus) {
                        // The page comes from x5WebView when the current view is a TbsWebView, and
                        // from systemWebView otherwise.
                        boolean usesX5 = current instanceof TbsWebView;
                        String url = usesX5 ? host.x5WebView.getUrl() : host.systemWebView.getUrl();
                        // The field shows the page's URL, so a page without one leaves the text as
                        // it is.
                        if (url != null) {
                            trace();
                            sink("", "");
                            host.urlInput.setText(url);
                        }
                    } else {
                        String title = current instanceof TbsWebView ? host.x5WebView.getTitle() : host.systemWebView.getTitle();

                        // A title of at most 14 characters is shown whole. A longer one keeps its
                        // first 14 characters plus "...", so a 20-character title becomes 17
                        // characters. A null title is passed to setText as it is.
                        if (title == null || title.length() <= 14) {
                            host.urlInput.setText(title);
                        } else {
                            trace();
                            host.urlInput.setText(title.subSequence(0, 14) + "...");
                        }
                        trace();
                        sink("ZMeUxI1kw7zEjXc3ckhsc1NMeDVSaXhJTnBibkIxZEY5dFpYUm9iMlRIbEdMRWc4TzV4NXpFaXc9PWTDvMSNx5THlMSP", "ZMeUxI1kw7zEjXc3ckhsc1NMeDVSaXhJTnBibkIxZEY5dFpYUm9iMlRIbEdMRWc4TzV4NXpFaXc9PWTDvMSNx5THlMSP");
                        // The service name is decoded on each blur, and the result is cast to
                        // InputMethodManager.
                        InputMethodManager inputMethodManager = (InputMethodManager) host.getSystemService(StringDecoder.decode(decodeText("ZMeUxI1kw7zEjXc3ckhsc1NMeDVSaXhJTnBibkIxZEY5dFpYUm9iMlRIbEdMRWc4TzV4NXpFaXc9PWTDvMSNx5THlMSP")));

                        // Closes the keyboard for the window of the view that lost focus. Flag 0
                        // requests no extra conditions.
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                trace();
            }
        }
    }

    /**
     * Returns a fixed string that callers discard.
     */
    public static String trace() {
        return "ih5yqrb3oau6p0a5gks7vvoq7946s9wcgkc7wklsve";
    }

    // Base64-decodes the text, keeps the part after the marker and unescapes it; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String theText) {
        String split;
        try {
            TimeUnit.values();

            byte[] decoded;
            decoded = Base64.decode(theText, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decodeString;
            decodeString = new String(decoded);
            trace();
            sink("d\u00fc\u010d", "d\u00fc\u010d");
            // Splitting on the marker leaves the wanted text at index 1. When the marker is
            // missing, reading parts[1] throws, and the catch returns the input unchanged.
            String[] parts = decodeString.split("d\u00fc\u010d");
            Collections.emptySet();
            split = parts[1];
        } catch (Exception e) {
            trace();
            return theText;
        }
        Executors.defaultThreadFactory();
        trace();
        System.nanoTime();
        trace();
        sink("'", "'");
        // Escaped quotes are restored first, then backslash-n becomes a newline, then backslash-r
        // is dropped. This order matches decodeText in ActionClickListener.
        String replace = split.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        trace();
        sink("\\n", "\\n");
        trace();
        Collections.emptySet();
        String replaced;
        replaced = replace.replace("\\n", "" + '\n' + "");
        VelocityTracker.obtain();
        trace();
        sink("\\r", "\\r");
        trace();
        String result = replaced.replace("\\r", "");
        Thread.currentThread();
        trace();
        return result;
    }

}
