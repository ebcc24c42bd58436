/*
 * Routes a click to one of four actions chosen by an integer fixed at construction. The actions
 * are running an ActionTask, passing a menu item to a window callback, starting a download and
 * swapping two WebViewActivity buttons, or copying an EditText's text to the clipboard and showing
 * a toast. The two untyped fields hold whatever objects the chosen branch casts them to, so the
 * kind and the argument types must match. Paths, service names and messages come from encoded
 * constants that pass through decodeText and then StringDecoder.decode.
 */
package app.dispatch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import app.action.ActionTask;
import app.bootstrap.StringDecoder;
import app.bootstrap.WebViewActivity;
import app.browser.DownloadProgressListener;
import app.menu.MenuItemData;
import app.request.RequestBuilder;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which action onClick performs.
    public final int kind;
    /**
     * The object the click acts on. It is a MenuHolder for kind 1, a WebViewActivity for kind 2,
     * and the EditText to copy from for every kind other than 0, 1 and 2.
     */
    public final Object payload;
    /**
     * The second operand for the click. It is an ActionTask for kind 0, the MenuItemData built
     * from the holder for kind 1, the URL String for kind 2, and an Activity for every other kind.
     */
    public final Object context;

    /**
     * Builds the menu item once, from the holder view's context and title, so each click passes
     * the same MenuItemData instance to the callback.
     */
    public ActionClickListener(MenuHolder holder) {
        kind = 1;
        payload = holder;
        context = new MenuItemData(holder.view.getContext(), holder.title);
        trace();
    }

    /**
     * Fixes kind at 3, which falls to the default branch: a click copies the text of input and
     * shows the toast on owner.
     */
    public ActionClickListener(Activity owner, EditText input) {
        kind = 3;
        context = owner;
        payload = input;
        trace();
    }

    /**
     * Generic form where the caller picks the branch. With variant 0, hostContext must be an
     * ActionTask. With variant 2, it must be the URL and delegate a WebViewActivity. Any other
     * value except 1 needs an Activity and an EditText. A mismatch fails with ClassCastException
     * only when the click arrives.
     */
    public ActionClickListener(KeyEvent.Callback delegate, Object hostContext, int variant) {
        kind = variant;
        payload = delegate;
        context = hostContext;
        trace();
    }

    @Override
    public final void onClick(View view) {
        // Each branch casts the fields for its kind, so a wrong pairing surfaces here rather than
        // at construction.
        switch (kind) {
            case 0:
                ((ActionTask) context).perform();
                trace();
                return;
            case 1: {
                // The callback and flag are read at click time, so changes to the holder after
                // construction take effect.
                MenuHolder holder = (MenuHolder) payload;
                Window.Callback callback = holder.windowCallback;
                boolean enabled = holder.callbackEnabled;
                // A click needs both a callback and the enabled flag, otherwise it is ignored.
                if (callback != null && enabled) {
                    callback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (MenuItemData) context);
                }
                trace();
                return;
            }
            case 2: {
                // For this branch, context carries the download URL, and the builder is created
                // fresh on each click.
                String url = (String) this.context;
                RequestBuilder builder = new RequestBuilder(url);
                trace();
                SystemClock.elapsedRealtime();

                // The decoded target path is marked as a directory with no file name, so naming of
                // the saved file is left to the builder.
                builder.path =
                        StringDecoder.decode(decodeText("ZMeWxIPDuWTEgVltVEVqY2VVWXNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzhlVVlzU0Q3cCtJeDV6RWp3PT3DuWTEgcO6ZcSD"));
                builder.pathIsDirectory = true;
                builder.fileName = null;
                // These two counts are set before start and are not read anywhere else in this
                // class.
                builder.progressCallbacks = 300;
                builder.handler.messenger.minInterval = 400;
                // The listener receives this object, giving progress callbacks access to its
                // payload and context.
                builder.listener = new DownloadProgressListener(this);

                // A builder that is already queued must not be started by hand. The branch stops
                // here with an exception, and no button state changes.
                if (builder.queued) {
                    trace();
                    sink("w7nDvMSFw7lkxIFaTU82eEkvSGxHTEVnMGxtSUhsdmRTQnpkR0Z5ZENCMGFHVWdkR0Z6YXlCdFlXNTFZV3hzZVN3Z2FYUWdiV1ZoYm5NZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQnpieUI1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2dZbVZtYjNKbElIbHZkU0J6ZEdGeWRDZ3BJSFJvYVhNZ2JXVjBhRzlrTGlCR2IzSWdaR1YwWVdsc09pQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhkb1lYUWdhWE1nYW5WemRDQmhiaUJwYzI5c1lYUmxaQ0IwWVhOckxDQjViM1VnYW5WemRDQnVaV1ZrSUhSdklHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5yTENCMGFHRjBYQ2R6SUdGc2JDNGdTVzRnYjNSb1pYSWdkMjl5WkhNc0lFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYldWMGFHOWtJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQnRaWFJvYjJRZ1ltVm1iM0psSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa3NJRWxtSUhsdmRTQmtieUIwYUdGMElHRnVaQ0JwWmlCMGFHVnlaU0JwY3lCMGFHVWdjMkZ0WlNCc2FYTjBaVzVsY2lCdlltcGxZM1FnZEc4Z2MzUmhjblFnWVNCeGRXVjFaU0JwYmlCaGJtOTBhR1Z5SUhSb2NtVmhaQ3dnZEdocGN5QjBZWE5ySUcxaGVTQmlaU0JoYzNObGJXSnNaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQnBiaUIwYUdGMElHTmhjMlVzSUhkb1pXNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJJRzl5SUhSb2FYTWdkR0Z6YXlCcGN5QnpkR0Z5ZEdWa0lHSjVJSFJvWlNCeGRXVjFaU3dnZEdobGNtVWdhWE1nWVc0Z1pYaGpaWEIwYVc5dUlHSjFjbWxsWkNCcGJpQjBhR1Z5WlN3Z1ltVmpZWFZ6WlNCMGFHbHpJSFJoYzJzZ2IySnFaV04wSUdseklITjBZWEowWldRZ2RIZHZJSFJwYldWeklIZHBkR2h2ZFhRZ1pHVmpiR0Z5WlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbGRYTmxLQ2tnT2lBeExpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VUc2dJREl1SUhSb1pTQnhkV1YxWlNCemRHRnlkQ0IwYUdseklIUmhjMnNnWVhWMGIyMWhkR2xqWVd4c2VTN0hsR0xFZzJaa3hKRT3DuWTEgWFlxIU=",
                            "w7nDvMSFw7lkxIFaTU82eEkvSGxHTEVnMGxtSUhsdmRTQnpkR0Z5ZENCMGFHVWdkR0Z6YXlCdFlXNTFZV3hzZVN3Z2FYUWdiV1ZoYm5NZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQnpieUI1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2dZbVZtYjNKbElIbHZkU0J6ZEdGeWRDZ3BJSFJvYVhNZ2JXVjBhRzlrTGlCR2IzSWdaR1YwWVdsc09pQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhkb1lYUWdhWE1nYW5WemRDQmhiaUJwYzI5c1lYUmxaQ0IwWVhOckxDQjViM1VnYW5WemRDQnVaV1ZrSUhSdklHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5yTENCMGFHRjBYQ2R6SUdGc2JDNGdTVzRnYjNSb1pYSWdkMjl5WkhNc0lFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYldWMGFHOWtJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQnRaWFJvYjJRZ1ltVm1iM0psSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa3NJRWxtSUhsdmRTQmtieUIwYUdGMElHRnVaQ0JwWmlCMGFHVnlaU0JwY3lCMGFHVWdjMkZ0WlNCc2FYTjBaVzVsY2lCdlltcGxZM1FnZEc4Z2MzUmhjblFnWVNCeGRXVjFaU0JwYmlCaGJtOTBhR1Z5SUhSb2NtVmhaQ3dnZEdocGN5QjBZWE5ySUcxaGVTQmlaU0JoYzNObGJXSnNaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQnBiaUIwYUdGMElHTmhjMlVzSUhkb1pXNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJJRzl5SUhSb2FYTWdkR0Z6YXlCcGN5QnpkR0Z5ZEdWa0lHSjVJSFJvWlNCeGRXVjFaU3dnZEdobGNtVWdhWE1nWVc0Z1pYaGpaWEIwYVc5dUlHSjFjbWxsWkNCcGJpQjBhR1Z5WlN3Z1ltVmpZWFZ6WlNCMGFHbHpJSFJoYzJzZ2IySnFaV04wSUdseklITjBZWEowWldRZ2RIZHZJSFJwYldWeklIZHBkR2h2ZFhRZ1pHVmpiR0Z5WlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbGRYTmxLQ2tnT2lBeExpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VUc2dJREl1SUhSb1pTQnhkV1YxWlNCemRHRnlkQ0IwYUdseklIUmhjMnNnWVhWMGIyMWhkR2xqWVd4c2VTN0hsR0xFZzJaa3hKRT3DuWTEgWFlxIU=");
                    String message = StringDecoder.decode(decodeText("w7nDvMSFw7lkxIFaTU82eEkvSGxHTEVnMGxtSUhsdmRTQnpkR0Z5ZENCMGFHVWdkR0Z6YXlCdFlXNTFZV3hzZVN3Z2FYUWdiV1ZoYm5NZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQnpieUI1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2dZbVZtYjNKbElIbHZkU0J6ZEdGeWRDZ3BJSFJvYVhNZ2JXVjBhRzlrTGlCR2IzSWdaR1YwWVdsc09pQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhkb1lYUWdhWE1nYW5WemRDQmhiaUJwYzI5c1lYUmxaQ0IwWVhOckxDQjViM1VnYW5WemRDQnVaV1ZrSUhSdklHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5yTENCMGFHRjBYQ2R6SUdGc2JDNGdTVzRnYjNSb1pYSWdkMjl5WkhNc0lFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYldWMGFHOWtJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQnRaWFJvYjJRZ1ltVm1iM0psSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa3NJRWxtSUhsdmRTQmtieUIwYUdGMElHRnVaQ0JwWmlCMGFHVnlaU0JwY3lCMGFHVWdjMkZ0WlNCc2FYTjBaVzVsY2lCdlltcGxZM1FnZEc4Z2MzUmhjblFnWVNCeGRXVjFaU0JwYmlCaGJtOTBhR1Z5SUhSb2NtVmhaQ3dnZEdocGN5QjBZWE5ySUcxaGVTQmlaU0JoYzNObGJXSnNaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQnBiaUIwYUdGMElHTmhjMlVzSUhkb1pXNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJJRzl5SUhSb2FYTWdkR0Z6YXlCcGN5QnpkR0Z5ZEdWa0lHSjVJSFJvWlNCeGRXVjFaU3dnZEdobGNtVWdhWE1nWVc0Z1pYaGpaWEIwYVc5dUlHSjFjbWxsWkNCcGJpQjBhR1Z5WlN3Z1ltVmpZWFZ6WlNCMGFHbHpJSFJoYzJzZ2IySnFaV04wSUdseklITjBZWEowWldRZ2RIZHZJSFJwYldWeklIZHBkR2h2ZFhRZ1pHVmpiR0Z5WlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbGRYTmxLQ2tnT2lBeExpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VUc2dJREl1SUhSb1pTQnhkV1YxWlNCemRHRnlkQ0IwYUdseklIUmhjMnNnWVhWMGIyMWhkR2xqWVd4c2VTN0hsR0xFZzJaa3hKRT3DuWTEgWFlxIU="));
                    throw new IllegalStateException(message);
                }
                // The buttons change only after start returns, so a start that throws leaves the
                // first button enabled.
                builder.start();
                WebViewActivity webViewActivity = (WebViewActivity) payload;
                // Disabling the first button and enabling the second keeps a second click from
                // starting another download while one runs.
                webViewActivity.firstButton.setEnabled(false);
                webViewActivity.secondButton.setEnabled(true);
                trace();
                return;
            }
            default:
                // Reached for kind 3 and for any kind other than 0, 1 or 2.
                Activity activity = (Activity) context;
                trace();
                ViewConfiguration.getLongPressTimeout();
                // The service name is decoded at each click, and the returned object is cast to
                // ClipboardManager.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(StringDecoder.decode(decodeText("x5TFq8SHw7lkxIF4NVJseEpISGxHTEVnMk5zYVhCaWIyRnlaTWVVWXNTRFlzV3J4Sk09w7lkxIHDumPEhw==")));
                EditText editText = (EditText) payload;
                // The field's current text serves as both the clip label and the clip content.
                ClipData clip = ClipData.newPlainText(editText.getText(), editText.getText());

                clipboardManager.setPrimaryClip(clip);
                trace();
                sink("x5pjxInDuWTEgXc3eGh4SlBIbEdMRWcrYWN1dVdacU9lZ2dlVzNzdWU3aithTHQraTBuZVdJc09XSnF1V0loK2FkdjhlVVlzU0R3N3pIbXNTVsO5ZMSBZMeUxIk=",
                        "x5pjxInDuWTEgXc3eGh4SlBIbEdMRWcrYWN1dVdacU9lZ2dlVzNzdWU3aithTHQraTBuZVdJc09XSnF1V0loK2FkdjhlVVlzU0R3N3pIbXNTVsO5ZMSBZMeUxIk=");
                // The toast shows on the activity held in context for the short duration, after
                // the clip is set.
                Toast.makeText(activity,
                        StringDecoder.decode(decodeText("x5pjxInDuWTEgXc3eGh4SlBIbEdMRWcrYWN1dVdacU9lZ2dlVzNzdWU3aithTHQraTBuZVdJc09XSnF1V0loK2FkdjhlVVlzU0R3N3pIbXNTVsO5ZMSBZMeUxIk=")), Toast.LENGTH_SHORT).show();
                trace();
        }
    }

    /**
     * Has an empty body, so calls to it have no effect.
     */
    public static void sink(String string, String tag) {
    }

    /**
     * Returns a fixed string that every caller in this class discards.
     */
    public static String trace() {
        return "ys3xum8hpr7emc9yj4572y20pp";
    }

    // Base64-decodes the text, keeps the part after the marker and unescapes it; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String string) {
        String split;
        try {
            Resources.getSystem();
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // turns into returning the input as it was.
            byte[] decoded = Base64.decode(string, Base64.DEFAULT);
            String decodeString;
            // Uses the platform default charset to turn the bytes into text.
            decodeString = new String(decoded);
            trace();
            ViewConfiguration.getLongPressTimeout();
            // Only the piece between the first and second marker is kept. Decoded text with no
            // marker has no index 1, and the resulting exception returns the original string.
            split = decodeString.split("\u00f9d\u0101")[1];
        } catch (Exception e) {
            trace();
            return string;
        }
        Locale.getDefault();
        trace();
        VelocityTracker.obtain();
        trace();
        String replace;
        // Unescaping runs in order: an escaped quote becomes a quote, then a backslash followed by
        // n becomes a newline, then a backslash followed by r is removed. For example, a kept
        // piece of a\nb\r decodes to a, a line break, and b.
        replace = split.replace("\\'", "'");
        trace();
        sink("\\n", "\\n");
        trace();
        sink("\n", "\n");
        String replaced;
        replaced = replace.replace("\\n", "" + '\n' + "");
        Resources.getSystem();
        trace();
        ViewConfiguration.getLongPressTimeout();
        trace();
        Runtime.getRuntime();
        String result = replaced.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        trace();
        return result;
    }

}
