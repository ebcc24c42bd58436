/*
 * A plain View that only forwards the inflation constructor, so layouts can declare it.
 */
package app.dispatch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomView extends View {
    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
