/*
 * Application subclass holding two process-wide static flags, both false until something sets
 * them.
 */
package app.bootstrap;

import android.app.Application;

public class MainApplication extends Application {
    // Set by the JS bridge and by the chrome client when a custom view is shown.
    public static boolean enabled;
    public static boolean sdkReady;
}
