/*
 * Ties a mutable map from event id to listener to its EventDispatcher. The tests register
 * listeners by putting them straight into the map.
 */
package events;

import java.util.HashMap;
import java.util.Map;

import bus.EventDispatcher;

// The bus's listeners, one for each event id; each hears one event and is then forgotten.
public final class ObserverRegistry {
    public final EventDispatcher host;
    public final Map<Integer, Dispatcher> listeners = new HashMap<>();

    public ObserverRegistry(EventDispatcher host) {
        this.host = host;
    }
}
