/*
 * Pairs a factory for the component with the classes that must be created before it.
 */
package startup;

import android.content.Context;

import java.util.List;

// A component that AppInitializer creates once at start, after the ones it depends on.
public interface Initializer<T> {
    T create(Context context);

    List<Class<?>> dependencies();
}
