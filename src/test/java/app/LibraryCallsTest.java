/*
 * Drives the app's dispatch and startup helpers directly under Robolectric. It checks how each
 * DispatchTask kind acts on its target and argument, how click and focus listeners forward to menu
 * and search callbacks, and how AppInitializer discovers and orders initializers. Several tests
 * change shared static state, such as ReflectCache's methods or the recording lists below, so each
 * expected value depends on that state being set or restored around the call.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.startup.StartupException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import action.ActionRequest;
import app.action.ActionTask;
import app.bootstrap.WebViewActivity;
import app.dispatch.ActionClickListener;
import app.dispatch.DispatchTask;
import app.dispatch.MenuHolder;
import app.dispatch.PanelState;
import app.dispatch.PendingTarget;
import app.dispatch.TitleFocusListener;
import app.webview2.ListRegistry;
import compat.ActivityCallbacks;
import compat.ReflectCache;
import startup.AppInitializer;
import startup.Initializer;
import ticket.Ticket;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records menu selections and fails the test if one arrives with a feature id other than zero,
     * so MenuHolder's forwarding is checked for both the item and the panel id.
     */
    static final class MenuActivity extends Activity {
        final List<MenuItem> selected = new ArrayList<>();

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            assertEquals(0, featureId);
            selected.add(item);
            return true;
        }
    }

    @Test
    public void clicksRunTheTaskAndHandTheMenuItemOnlyToAnEnabledCallback() {
        int[] ran = {0};
        // A null target and a null clicked view are accepted; each onClick only runs the task
        // once.
        new ActionClickListener(null, (ActionTask) () -> ran[0]++, 0).onClick(null);
        assertEquals(1, ran[0]);

        View view = new View(context);
        MenuHolder holder = new MenuHolder(view, "Home");
        // Clicking before any window callback is set must do nothing and not throw; a callback
        // that is set but not enabled still receives nothing.
        view.performClick();
        MenuActivity callback = new MenuActivity();
        holder.windowCallback = callback;
        view.performClick();
        assertTrue(callback.selected.isEmpty());
        holder.callbackEnabled = true;
        view.performClick();
        view.performClick();
        assertEquals(2, callback.selected.size());
        // Both clicks deliver the same MenuItem instance, carrying the home id and the title
        // passed to the holder's constructor.
        assertSame(callback.selected.get(0), callback.selected.get(1));
        assertEquals(android.R.id.home, callback.selected.get(0).getItemId());
        assertEquals("Home", callback.selected.get(0).getTitle());
    }

    @Test
    public void searchViewFocusIsForwardedWithTheSearchViewAsSource() {
        SearchView search = new SearchView(context);
        TitleFocusListener listener = new TitleFocusListener(search, 0);
        // Forwarding while the SearchView has no listener must be a no-op.
        listener.onFocusChange(new View(context), true);
        Object[] heard = {null, null};
        search.mOnQueryTextFocusChangeListener = (source, hasFocus) -> {
            heard[0] = source;
            heard[1] = hasFocus;
        };
        listener.onFocusChange(new View(context), true);
        // The source passed on is the SearchView, not the view whose focus changed.
        assertSame(search, heard[0]);
        assertEquals(true, heard[1]);
    }

    @Test
    public void pendingPanelShowsOnlyFromAnAttachedAnchor() {
        WebViewActivity activity = Screen.launch(false, false);
        // Runs the same dispatch once with a fresh view that belongs to no window and once with
        // the launched screen's back button, which is attached.
        for (View anchor : new View[]{new View(activity), activity.backButton}) {
            PendingTarget target = new PendingTarget();
            ActionRequest request = new ActionRequest();
            List<ActionRequest> told = new ArrayList<>();
            request.callback = told::add;
            target.request = request;
            target.anchorView = anchor;
            target.pendingTask = () -> { };
            PanelState panel = new PanelState(anchor, new View(activity));
            // Kind 0 always hands the request to its callback and clears the pending task, but it
            // shows the panel and records it as active only when the anchor is attached.
            new DispatchTask(target, 0, panel).run();
            assertEquals(Collections.singletonList(request), told);
            assertNull(target.pendingTask);
            boolean attached = anchor == activity.backButton;
            assertEquals(attached, panel.isShowing());
            assertEquals(attached ? panel : null, target.activePanel);
        }
        PendingTarget target = new PendingTarget();
        target.anchorView = activity.backButton;
        PanelState unanchored = new PanelState(null, new View(activity));
        // A panel built with no anchor stays hidden even though the target's anchor is attached.
        new DispatchTask(target, 0, unanchored).run();
        assertFalse(unanchored.isShowing());
        assertNull(target.activePanel);
    }

    @Test
    public void lifecycleCallbacksRememberTheObjectAndAreUnregistered() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ActivityCallbacks callbacks = new ActivityCallbacks();
        application.registerActivityLifecycleCallbacks(callbacks);
        Object activity = new Object();
        // Kind 1 stores its target in the callbacks' current field; kind 2 removes the callbacks
        // from the application, checked through Application's private list of registered lifecycle
        // callbacks.
        new DispatchTask(activity, 1, callbacks).run();
        assertSame(activity, callbacks.current);
        new DispatchTask(callbacks, 2, application).run();
        Field registered = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        registered.setAccessible(true);
        assertFalse(((List<?>) registered.get(application)).contains(callbacks));
    }

    static final List<Object> calls = new ArrayList<>();

    public static void stopThree(Object token, boolean finishing, String reason) {
        calls.add(Arrays.asList(token, finishing, reason));
    }

    public static void stopTwo(Object token, boolean finishing) {
        calls.add(Arrays.asList(token, finishing));
    }

    public static void stopFailing(Object token, boolean finishing, String reason) throws Exception {
        throw new Exception("cannot stop");
    }

    @Test
    public void cachedStopMethodPrefersThreeArgumentsAndLogsFailures() throws Exception {
        // The real cache resolves the three-argument stop method by name; both fields are saved
        // and restored in finally because other tests rely on them.
        assertEquals("performStopActivity", ReflectCache.threeArgMethod.getName());
        Method three = ReflectCache.threeArgMethod;
        Method two = ReflectCache.twoArgMethod;
        try {
            ReflectCache.threeArgMethod = getClass().getMethod("stopThree", Object.class, boolean.class, String.class);
            ReflectCache.twoArgMethod = getClass().getMethod("stopTwo", Object.class, boolean.class);
            // With both methods present, kind 3 calls the three-argument one with finishing false
            // and an empty reason; when it is null, kind 3 falls back to the two-argument one.
            new DispatchTask("token", 3, null).run();
            ReflectCache.threeArgMethod = null;
            new DispatchTask("token", 3, null).run();
            assertEquals(Arrays.asList(Arrays.asList("token", false, ""), Arrays.asList("token", false)), calls);
            ReflectCache.threeArgMethod = getClass().getMethod("stopFailing", Object.class, boolean.class, String.class);
            new DispatchTask("token", 3, null).run();
            // A throwing stop method is logged, not rethrown; reflection wraps the thrown
            // exception, so its message is read from the logged throwable's cause.
            assertEquals("cannot stop", ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).throwable.getCause().getMessage());
        } finally {
            ReflectCache.threeArgMethod = three;
            ReflectCache.twoArgMethod = two;
        }
    }

    @Test
    public void registryDeliversItsListInOrderAndNeedsATarget() {
        ListRegistry registry = new ListRegistry(1);
        LinkedList<Object> items = new LinkedList<>(Arrays.asList("a", "b"));
        registry.lists.put("", items);
        List<Object> delivered = new ArrayList<>();
        // Kind 4 passes each item of the registry's list to the consumer in order and empties the
        // list; a null consumer throws IllegalArgumentException.
        new DispatchTask(registry, 4, (androidx.core.util.Consumer<Object>) delivered::add).run();
        assertEquals(Arrays.asList("a", "b"), delivered);
        assertTrue(items.isEmpty());
        assertThrows(IllegalArgumentException.class, () -> new DispatchTask(registry, 4, null).run());
    }

    @Test
    public void ticketsComeFromAPoolOfTenThenRunOut() {
        List<Ticket> tickets = new ArrayList<>();
        // The single-argument task hands out one ticket per run from a fixed pool: ten runs give
        // ten distinct tickets and the eleventh throws IllegalStateException.
        DispatchTask task = new DispatchTask(tickets::add);
        for (int i = 0; i < 10; i++) {
            task.run();
        }
        assertEquals(10, tickets.stream().distinct().count());
        assertThrows(IllegalStateException.class, task::run);
    }

    static final List<String> created = new ArrayList<>();

    /**
     * First depends on Second, so Second must be created before it; Loop below depends on itself
     * to form a cycle.
     */
    public static class First implements Initializer<String> {
        @Override
        public String create(Context context) {
            created.add("first");
            return "first";
        }

        @Override
        public List<Class<?>> dependencies() {
            return Collections.singletonList(Second.class);
        }
    }

    public static class Second implements Initializer<String> {
        @Override
        public String create(Context context) {
            created.add("second");
            return "second";
        }

        @Override
        public List<Class<?>> dependencies() {
            return Collections.emptyList();
        }
    }

    public static class Loop implements Initializer<String> {
        @Override
        public String create(Context context) {
            return "loop";
        }

        @Override
        public List<Class<?>> dependencies() {
            return Collections.singletonList(Loop.class);
        }
    }

    /**
     * Builds manifest-style metadata in which each named class maps to the startup_initializer
     * string; the extra entry with another value checks that entries without that value are
     * skipped.
     */
    private static Bundle metadata(Context context, String... classes) {
        Bundle metadata = new Bundle();
        metadata.putString("ignored.Name", "another value");
        for (String name : classes) {
            metadata.putString(name, context.getString(R.string.startup_initializer));
        }
        return metadata;
    }

    @Test
    public void initializersAreCreatedOnceAfterTheirDependencies() {
        created.clear();
        AppInitializer initializer = new AppInitializer(context);
        // Null metadata discovers nothing and creates nothing.
        initializer.discoverAndInitialize(null);
        assertTrue(initializer.initialized.isEmpty());
        // String is named but is not an Initializer, so it stays out of discovered; First pulls in
        // Second first, recording second and then first.
        initializer.discoverAndInitialize(metadata(context, First.class.getName(), String.class.getName()));
        // Discovering Second again does not create it a second time, since it is already in
        // initialized.
        initializer.discoverAndInitialize(metadata(context, Second.class.getName()));
        assertEquals(Arrays.asList("second", "first"), created);
        assertEquals("first", initializer.initialized.get(First.class));
        assertFalse(initializer.discovered.contains(String.class));

        StartupException cycle = assertThrows(StartupException.class, () -> new AppInitializer(context)
                .discoverAndInitialize(metadata(context, Loop.class.getName())));
        assertTrue(cycle.getCause() instanceof IllegalStateException);
        StartupException unknown = assertThrows(StartupException.class, () -> new AppInitializer(context)
                .discoverAndInitialize(metadata(context, "no.such.Initializer")));
        assertTrue(unknown.getCause() instanceof ClassNotFoundException);
    }
}
