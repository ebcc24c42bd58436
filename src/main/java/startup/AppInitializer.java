package startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.R;

import util.ToastHelper;

/**
 * Process-wide registry that creates each discovered Initializer once, after its dependencies, and
 * caches the result.
 */
public final class AppInitializer {
    /**
     * Volatile is what makes the double-checked read below see a fully constructed instance.
     */
    public static volatile AppInitializer instance;
    public static final Object LOCK = new Object();
    public final Context context;
    public final HashSet<Class<?>> discovered;
    /**
     * These collections are unsynchronized and no method locks them. Discovery and initialization
     * must run on one thread at a time.
     */
    public final HashMap<Class<?>, Object> initialized;

    public AppInitializer(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet<>();
        this.initialized = new HashMap<>();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            // double-checked locking
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /*
     Se busca cuales son los proveedores
    */
    public final void discoverAndInitialize(Bundle metadata) {
        // Obtener el valor de la constante de strings.xml
        String constantValue = context.getString(R.string.startup_initializer);
        try {
            // El objetivo es buscar y registrar todos los componentes que requieran inicialización en el arranque
            HashSet<Class<?>> processing = new HashSet<>();
            // With null metadata nothing is discovered and nothing is initialized.
            if (metadata != null) {
                for (String key : metadata.keySet()) {
                    // Obtener el valor del campo value specified
                    String value = metadata.getString(key, null);
                    // Verificar coincidencia con el valor de la constante
                    if (constantValue.equals(value)) {
                        // The metadata key must be a fully qualified class name. A missing class
                        // aborts the whole discovery with StartupException.
                        Class<?> clazz = Class.forName(key);
                        // A matching class that does not implement Initializer is skipped without
                        // error.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            discovered.add(clazz);
                        }
                    }
                }
                // This iterates everything discovered so far, including earlier calls. Components
                // already created come back from the cache.
                for (Class<?> initializer : discovered) {
                    // Esto se hace para cada clase que requiera inicialización
                    // para este aspecto se usa la función doInitialize
                    doInitialize(initializer, processing);
                }
            }
        } catch (ClassNotFoundException exception) {
            throw new StartupException(exception);
        }
    }

    /*
     Se inicializa el componente después de sus dependencias; los ciclos se detectan con el conjunto
     de componentes en proceso y cada resultado se guarda para no crearlo de nuevo
    * */
    public final Object doInitialize(Class<?> component, HashSet<Class<?>> processing) {
        try {
            // Solo se traza si el tracing está habilitado
            boolean shouldLog = ToastHelper.isTracingEnabled();
            try {
                if (shouldLog) {
                    Trace.beginSection(component.getSimpleName());
                }
                // mensaje de error en caso de ciclo
                if (processing.contains(component)) {
                    String errorMsg = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                    throw new IllegalStateException(errorMsg);
                }
                Object res;
                try {
                    if (!initialized.containsKey(component)) {
                        // procesando
                        processing.add(component);
                        try {
                            // Solo el constructor predeterminado está permitido.
                            Initializer initializer = (Initializer) component.getDeclaredConstructor().newInstance();
                            // Inicializar primero las dependencias
                            List dependencies = initializer.dependencies();
                            if (!dependencies.isEmpty()) {
                                for (Class<?> dependency : (List<Class<?>>) dependencies) {
                                    // Dependencies already in the cache are skipped, so shared
                                    // dependencies are created once.
                                    if (!initialized.containsKey(dependency)) {
                                        doInitialize(dependency, processing);
                                    }
                                }
                            }
                            Object instance = initializer.create(context);
                            // liberar componente para evitar reprocesamiento
                            processing.remove(component);
                            // The result is cached even when create returns null, because later
                            // checks use containsKey rather than the value.
                            initialized.put(component, instance);
                        } catch (Throwable exception) {
                            throw new StartupException(exception);
                        }
                    }
                    // obtener el resultado registrado para la clase
                    res = initialized.get(component);
                } catch (Throwable th) {
                    throw th;
                }
                return res;
            } catch (Throwable th2) {
                throw th2;
            } finally {
                Trace.endSection();
            }
        } catch (Throwable undeclared) {
            // Rethrows the original throwable, checked or not, without wrapping it or declaring
            // it.
            throw rethrow(undeclared);
        }
    }

    /**
     * The cast to T is erased, so the throwable is thrown unchanged. This never returns, and the
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
