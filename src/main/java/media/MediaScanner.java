/*
 * Posts a DispatchTask carrying the file and context to the main looper. scan therefore returns
 * before the work runs and may be called from any thread.
 */
package media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import app.dispatch.DispatchTask;

public final class MediaScanner {
    private MediaScanner() {
    }

    // Announces a saved file to the media scanner and shows the "file saved" dialog.
    public static void scan(Context context, File file) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(file, 12, context));
    }
}
