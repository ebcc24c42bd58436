/*
 * Owns a PopupWindow sized to its content and shows it below a fixed anchor. show sets
 * focusability and outside touch before each display, since PopupWindow applies them when shown; x
 * and y offset the popup from the anchor's bottom-left corner.
 */
package app.dispatch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

// A panel that drops from its anchor view.
public final class PanelState {
    public final View anchor;
    public final PopupWindow popup;

    public PanelState(View anchor, View content) {
        this.anchor = anchor;
        this.popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show(int x, int y, boolean focusable, boolean outsideTouchable) {
        popup.setFocusable(focusable);
        popup.setOutsideTouchable(outsideTouchable);
        popup.showAsDropDown(anchor, x, y);
    }
}
