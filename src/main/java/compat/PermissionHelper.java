/*
 * Thin static wrappers over the platform's permission check and request calls.
 */
package compat;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    // PackageManager.PERMISSION_GRANTED when the permission is granted.
    public static int checkPermission(Context context, String permission) {
        // Checks against this process's own pid and uid, so the answer concerns this app.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Below API 23 nothing is requested, since permissions were granted at install; the
        // request code is always 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 0);
        }
    }
}
