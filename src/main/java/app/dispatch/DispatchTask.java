/*
 * A single Runnable carries one of thirteen numbered behaviours, picked by the integer kind, plus
 * two untyped operands whose meaning depends on that kind. run() casts first and second to the
 * types its case expects, so a caller must pair each kind with matching objects or run() fails
 * with a ClassCastException. The cases show a pending panel, swap or unregister activity lifecycle
 * callbacks, make a reflective call, deliver a registered list to a consumer, dispatch an event,
 * hand over a ticket, and load or handle a URL. Others turn web permission requests into runtime
 * permission prompts, or announce a saved file with a confirmation dialog; any other kind shows a
 * long toast.
 */
package app.dispatch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.core.util.Consumer;

import app.R;
import app.bootstrap.StringDecoder;
import app.bootstrap.WebViewActivity;
import app.browser.PermissionTask;
import app.webview.BrowserChromeClient;
import app.webview.LegacyPermissionTask;
import app.webview2.ListRegistry;

import listener.ClickListener;
import dialog.DialogBuilder;
import dialog.DialogParams;
import dialog.RequestHolder;
import action.ActionCallback;
import action.ActionRequest;
import compat.ActivityCallbacks;
import compat.PermissionHelper;
import compat.ReflectCache;
import events.Dispatcher;
import events.Event;
import events.ObserverRegistry;
import util.ToastHelper;
import ticket.Ticket;
import ticket.TicketConsumer;

/**
 * The three fields are final and set once by a constructor, so a task can be posted to a handler
 * or passed to listeners and read later without changing.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run(); values 0 to 12 have dedicated cases and any other value falls
     * through to the toast default.
     */
    public final int kind;
    /**
     * Holds the object the case acts on, such as a target, registry, client, file or toast text,
     * depending on kind.
     */
    public final Object first;
    /**
     * Holds the companion operand, such as a panel, application, event, URL, permission request or
     * Context, depending on kind.
     */
    public final Object second;

    /**
     * Takes its arguments in the order first, kind, second.
     */
    public DispatchTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        empty();
    }

    /**
     * Sets the same fields as the other constructor but takes them in the order second, first,
     * kind, so swapping the two objects at a call site changes which casts succeed in run().
     */
    public DispatchTask(Object second, Object first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        empty();
    }

    /**
     * Fixes kind to 6, stores the consumer as first and a new ListRegistry built with 10 as
     * second, so case 6 asks this fresh registry for its ticket.
     */
    public DispatchTask(TicketConsumer consumer) {
        this.kind = 6;
        this.first = consumer;
        this.second = new ListRegistry(10);
        empty();
    }

    public static String empty() {
        return "";
    }

    // Base64-decodes the input and unescapes the payload; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encoded) {
        // Any failure while decoding or splitting lands in the catch and returns the input as
        // given; this includes input that is not valid Base64 and a split with fewer than two
        // parts.
        String body;
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptyList();
            String raw = new String(decoded);
            empty();
            System.currentTimeMillis();
            String[] parts = raw.split("");
            Collections.emptyList();
            // Only the second element of the split is kept as the body.
            body = parts[1];
        } catch (Exception ignored) {
            empty();
            return encoded;
        }

        empty();
        Collections.emptyList();
        empty();
        ignore("'", "'");

        // Turns escaped single quotes back into plain quotes.
        body = body.replace("\\'", "'");

        empty();
        ignore("", "");
        empty();
        VelocityTracker.obtain();

        body = body.replace("", "\n");

        Locale.getDefault();
        empty();
        ignore("", "");
        empty();

        body = body.replace("", "");

        SystemClock.elapsedRealtime();
        empty();
        return body;
    }

    public static void ignore(String prefix, String suffix) {}

    @Override
    public final void run() {
        // Each kind selects the task this runnable performs.
        switch (this.kind) {
            // Notifies the request's callback first, then works with the panel only while the
            // anchor view is attached to a window, which is when its window token is non-null.
            case 0: {
                PendingTarget target = (PendingTarget) this.first;
                ActionRequest request = target.request;
                if (request != null) {
                    ActionCallback callback = request.callback;
                    if (callback != null) {
                        callback.onChanged(request);
                    }
                }
                View anchorView = target.anchorView;
                if (anchorView != null && anchorView.getWindowToken() != null) {
                    PanelState panel = (PanelState) this.second;
                    boolean shown;
                    // A hidden panel is shown at offset 0,0 only when it has an anchor; an already
                    // visible panel counts as shown without calling show again.
                    if (!panel.isShowing()) {
                        if (panel.anchor != null) {
                            panel.show(0, 0, false, false);
                            shown = true;
                        } else {
                            shown = false;
                        }
                    } else {
                        shown = true;
                    }
                    // activePanel is recorded only when the panel ended up visible, whether it
                    // already was or was just shown.
                    if (shown) {
                        target.activePanel = panel;
                    }
                }
                // pendingTask is cleared on every path, so the target drops its reference to this
                // task even when the view was detached and nothing was shown.
                target.pendingTask = null;
                empty();
                break;
            }
            case 1:
                ((ActivityCallbacks) this.second).current = this.first;
                empty();
                break;
            case 2: {
                Application app = (Application) this.second;
                ActivityCallbacks callbacks = (ActivityCallbacks) this.first;
                Resources.getSystem();
                // Unregisters the callbacks from the application; it has an effect only when the
                // same callbacks object was registered on this Application.
                app.unregisterActivityLifecycleCallbacks(callbacks);
                empty();
                break;
            }
            case 3: {
                // Invokes the cached reflective method, preferring the three-argument form.
                Object target = this.first;
                Object receiver = this.second;
                try {
                    // The three-argument method receives target, false and a decoded string. The
                    // two-argument method receives only target and false, and is used only when
                    // the three-argument method is not cached.
                    Method threeArgMethod = ReflectCache.threeArgMethod;
                    if (threeArgMethod != null) {
                        Object[] args = new Object[3];
                        args[0] = target;
                        args[1] = Boolean.FALSE;
                        empty();
                        ignore("", "");
                        args[2] = StringDecoder.decode(decodeText(""));
                        SystemClock.elapsedRealtime();
                        threeArgMethod.invoke(receiver, args);
                    } else {
                        Method twoArgMethod = ReflectCache.twoArgMethod;
                        Object[] args = {target, Boolean.FALSE};
                        VelocityTracker.obtain();
                        twoArgMethod.invoke(receiver, args);
                    }
                } catch (RuntimeException error) {
                    // Only a plain RuntimeException, not a subclass, whose message starts with a
                    // decoded prefix is rethrown. Subclasses are swallowed here without a log; for
                    // example, a NullPointerException raised because the two-argument method is
                    // also null is dropped.
                    if (error.getClass() == RuntimeException.class && error.getMessage() != null) {
                        String message = error.getMessage();
                        empty();
                        if (message.startsWith(StringDecoder.decode(decodeText("")))) {
                            throw error;
                        }
                    }
                } catch (Throwable error) {
                    empty();
                    Runtime.getRuntime();
                    String tag = StringDecoder.decode(decodeText(""));
                    empty();
                    ignore("", "");
                    Log.e(tag, StringDecoder.decode(decodeText("")), error);
                }
                empty();
                break;
            }
            case 4: {
                // A null consumer skips the lookup and ends in an IllegalArgumentException below.
                // Otherwise the list stored under a decoded key is looked up and delivered.
                ListRegistry registry = (ListRegistry) this.first;
                Consumer target = (Consumer) this.second;
                if (target != null) {
                    empty();
                    ignore("", "");
                    String key = StringDecoder.decode(decodeText(""));
                    LinkedList list = registry.lists.get(key);
                    // A miss is retried once while holding the interned key string as the lock, so
                    // the second read happens after any other block synchronized on that same
                    // interned string has finished.
                    if (list == null) {
                        synchronized (key.intern()) {
                            list = registry.lists.get(key);
                        }
                    }
                    // When no list exists under the key even after the retry, nothing is delivered
                    // and the task ends quietly.
                    if (list != null) {
                        ListRegistry.deliver(list, target);
                    }
                    empty();
                    break;
                }
                empty();
                SystemClock.elapsedRealtime();
                String message = StringDecoder.decode(decodeText(""));
                throw new IllegalArgumentException(message);
            }
            case 5: {
                ObserverRegistry registry = (ObserverRegistry) this.first;
                // The event is dispatched before its id is removed from listeners.
                Dispatcher dispatcher = registry.host.dispatcher;
                Event event = (Event) this.second;
                dispatcher.dispatch(event);
                // The boxed id is passed, so if listeners is a List this removes the element equal
                // to the id rather than the element at that index.
                registry.listeners.remove(Integer.valueOf(event.id));
                empty();
                break;
            }
            case 6: {
                Ticket ticket = ((ListRegistry) this.second).getTicket();
                // A registry with no ticket fails with IllegalStateException before the consumer
                // is called, so the consumer never receives null.
                if (ticket == null) {
                    empty();
                    ignore("", "");
                    String message = StringDecoder.decode(decodeText(""));
                    throw new IllegalStateException(message);
                }
                ((TicketConsumer) this.first).accept(ticket);
                empty();
                break;
            }
            case 7:
                ((WebViewActivity) this.first).loadUrl((String) this.second);
                empty();
                break;
            case 8: {
                RequestHolder holder = (RequestHolder) this.first;
                WebViewActivity view = (WebViewActivity) holder.target;
                // When handleUrl reports the URL as unhandled, a DownloadOfferTask of kind 10
                // wrapping this task is posted to the UI handler, so the follow-up runs on that
                // handler's queue after this method returns.
                if (!view.handleUrl(view.activity, (String) this.second)) {
                    view.uiHandler.post(new DownloadOfferTask(10, this));
                }
                empty();
                break;
            }
            case 9: {
                PermissionTask task = (PermissionTask) this.first;
                WebViewActivity view = task.view;
                // Same flow as case 8, but the view comes from the PermissionTask and the posted
                // follow-up uses kind 11.
                if (!view.handleUrl(view.activity, (String) this.second)) {
                    task.view.uiHandler.post(new DownloadOfferTask(11, this));
                }
                empty();
                break;
            }
            case 10: {
                // Maps the requested resources to a runtime permission and asks for it before granting.
                BrowserChromeClient client = (BrowserChromeClient) this.first;
                PermissionRequest request = (PermissionRequest) this.second;
                String[] resources = request.getResources();
                int flags = BrowserChromeClient.DEFAULT_MODE;
                int length = resources.length;
                empty();
                ignore("", "");
                String permission = "";
                // Each resource is matched against decoded markers, and every match overwrites
                // permission. With several matching resources, only the last permission assigned
                // is requested.
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    empty();
                    if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                        empty();
                        Executors.defaultThreadFactory();
                        if (resource.contains(StringDecoder.decode(decodeText("")))) {
                            empty();
                            ignore("", "");
                            permission = StringDecoder.decode(decodeText(""));
                        }
                    } else {
                        empty();
                        ignore("", "");
                        permission = StringDecoder.decode(decodeText(""));
                    }
                    empty();
                    System.currentTimeMillis();
                    // This second pair of checks runs for every resource, independent of the first
                    // pair. If either marker is present, its permission replaces any chosen above;
                    // otherwise the loop moves to the next resource.
                    if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                        empty();
                        Calendar.getInstance();
                        if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                            continue;
                        }
                    }
                    empty();
                    permission = StringDecoder.decode(decodeText(""));
                }
                // An empty permission means no resource matched, so no runtime check or prompt
                // happens.
                if (!"".equals(permission)) {
                    Context context = client.holder.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        boolean granted;
                        // Before API 23 runtime permissions do not exist and are granted at
                        // install time, so this path counts as granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (PermissionHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // The cast assumes the holder's context is an Activity. The prompt
                                // is started and this path counts as not yet granted, because the
                                // user's answer arrives later through the activity; a toast is
                                // shown in the meantime.
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = false;
                            } else {
                                granted = true;
                            }
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            empty();
                            SystemClock.uptimeMillis();
                            ToastHelper.show(context, StringDecoder.decode(decodeText("")));
                        }
                    }
                }
                // The web request is granted every resource it asked for whatever the runtime
                // check found; that outcome only decides whether a prompt and toast appear.
                request.grant(request.getResources());
                empty();
                break;
            }
            case 11: {
                // Follows the same steps as case 10 for the other PermissionRequest type, taking
                // the context from the LegacyPermissionTask's holder.
                LegacyPermissionTask task = (LegacyPermissionTask) this.first;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second;
                String[] resources = request.getResources();
                int length = resources.length;
                empty();
                String permission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    empty();
                    TimeUnit.values();
                    if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                        empty();
                        ignore("", "");
                        if (resource.contains(StringDecoder.decode(decodeText("")))) {
                            empty();
                            ignore("", "");
                            permission = StringDecoder.decode(decodeText(""));
                        }
                    } else {
                        empty();
                        ignore("", "");
                        permission = StringDecoder.decode(decodeText(""));
                    }
                    empty();
                    ignore("", "");
                    if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                        empty();
                        ignore("", "");
                        if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                            continue;
                        }
                    }
                    empty();
                    Thread.currentThread();
                    permission = StringDecoder.decode(decodeText(""));
                }
                // As in case 10, an empty permission skips the check, and a missing permission
                // leads to a prompt and a toast.
                if (!"".equals(permission)) {
                    Context context = task.holder.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        boolean granted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (PermissionHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = false;
                            } else {
                                granted = true;
                            }
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            empty();
                            Parcel.obtain();
                            ToastHelper.show(context, StringDecoder.decode(decodeText("")));
                        }
                    }
                }
                // As in case 10, all requested resources are granted regardless of the runtime
                // permission result.
                request.grant(request.getResources());
                empty();
                break;
            }
            case 12: {
                Context context = (Context) this.second;
                File file = (File) this.first;
                Uri uri = Uri.parse(file.getAbsolutePath());
                empty();
                ignore("", "");
                String action = StringDecoder.decode(decodeText(""));
                // Broadcasts an intent whose action is a decoded string and whose data is the
                // file's URI, before the dialog is built.
                context.sendBroadcast(new Intent(action, uri));
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.file_dialog_title);
                // The format receives the File itself, so its toString, which is the path it was
                // created with, fills the placeholder.
                params.message = String.format(context.getString(R.string.file_dialog_message), file);
                // Both buttons call back into a ClickListener that holds this task; 1 marks the
                // positive button and 0 the negative one.
                ClickListener positiveListener = new ClickListener(this, 1);
                params.positiveText = params.context.getText(R.string.file_dialog_positive);
                params.positiveListener = positiveListener;
                builder.setNegativeListener(new ClickListener(this, 0));
                Dialog dialog = builder.create();
                // The dialog cannot be cancelled by back press or an outside touch, so only its
                // buttons close it.
                dialog.setCancelable(false);
                dialog.show();
                empty();
                break;
            }
            default:
                // Any unmatched kind treats first as the message text and second as the Context;
                // if first is not a String, the cast fails before the toast is shown.
                Toast.makeText((Context) this.second, (String) this.first, Toast.LENGTH_LONG).show();
                empty();
                break;
        }
    }
}
