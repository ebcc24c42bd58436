/*
 * A list of active RequestBuilders guarded by one static lock; stopAll flags each to stop while
 * holding that lock, so no builder is added or removed during the loop.
 */
package app.request;

import java.util.ArrayList;
import java.util.List;

// The downloads that are running.
public final class ClassRegistry {
    public static final Object lock = new Object();
    public final List<RequestBuilder> running = new ArrayList<>();

    public void stopAll() {
        synchronized (lock) {
            for (RequestBuilder builder : running) {
                builder.stop();
            }
        }
    }
}
