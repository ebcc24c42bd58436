/*
 * Pairs a view with a title and installs an ActionClickListener on the view during construction,
 * so the click is live as soon as the holder exists; windowCallback and callbackEnabled start
 * unset.
 */
package app.dispatch;

import android.view.View;
import android.view.Window;

// A view that acts as a one-item menu: its click hands the item to the window callback.
public final class MenuHolder {
    public final View view;
    public final CharSequence title;
    public Window.Callback windowCallback;
    public boolean callbackEnabled;

    public MenuHolder(View view, CharSequence title) {
        this.view = view;
        this.title = title;
        view.setOnClickListener(new ActionClickListener(this));
    }
}
