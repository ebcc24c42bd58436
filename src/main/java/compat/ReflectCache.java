/*
 * Resolves two overloads of a method by reflection once, at class load, and makes each accessible.
 * Any failure, including a missing class or overload, yields null, so callers must check for null
 * before invoking.
 */
package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

// ActivityThread.performStopActivity, looked up once; null where the platform lacks that form.
public final class ReflectCache {
    public static Method threeArgMethod = find(IBinder.class, boolean.class, String.class);
    public static Method twoArgMethod = find(IBinder.class, boolean.class);

    private ReflectCache() {
    }

    private static Method find(Class<?>... parameters) {
        try {
            Method method = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("performStopActivity", parameters);
            method.setAccessible(true);
            return method;
        } catch (Throwable absent) {
            return null;
        }
    }
}
