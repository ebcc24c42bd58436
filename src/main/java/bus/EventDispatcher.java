/*
 * A lazily created singleton routes events by id: post wraps each event in a DispatchTask for the
 * registry and runs it on the main looper, while dispatcher looks up the listener registered for
 * the event's id in registry.listeners.
 */
package bus;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchTask;
import events.Dispatcher;
import events.Event;
import events.ObserverRegistry;

// The app's event bus: a posted event reaches the listener for its id on the main thread.
public final class EventDispatcher {
    private static EventDispatcher instance;

    public final ObserverRegistry registry = new ObserverRegistry(this);
    public final Dispatcher dispatcher = event -> {
        Dispatcher listener = registry.listeners.get(event.id);
        // Events whose id has no listener are dropped without notice.
        if (listener != null) {
            listener.dispatch(event);
        }
    };

    /**
     * synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void post(Event event) {
        // A new main-looper Handler for each post; the events still run in posting order on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new DispatchTask(registry, 5, event));
    }
}
