// Stand-in for the support library's SearchView: only the focus listener field that
// TitleFocusListener forwards to.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    /**
     * Builds only an empty LinearLayout, unlike the library's SearchView, which inflates its query
     * field and buttons.
     */
    public SearchView(Context context) {
        super(context);
    }
}
