/*
 * Robolectric tests of WebViewActivity's address bar and of the swipe web views on both engines.
 * Typing and Enter loads a normalised URL. Focus swaps the field between the page URL and a
 * shortened title. Touches request focus without being consumed. Only drags that start past an
 * edge strip take the gesture from the parent. Horizontal scroll limits follow offset, range and
 * extent. Screen.launch picks the engine by its first argument, and the probe views override focus
 * and scroll metrics so the tests can set them directly.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bootstrap.WebViewActivity;
import app.webview2.BrowserUtils;
import k7qp.q8rb.dd06.webview.SwipeTbsWebView;
import k7qp.q8rb.dd06.webview.SwipeWebView;

@RunWith(RobolectricTestRunner.class)
public class AddressBarTest {
    /**
     * Reads the URL from whichever engine is current, so one assertion serves both engines.
     */
    private static String url(WebViewActivity activity) {
        return activity.currentView == activity.x5WebView ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl();
    }

    /**
     * Sets the text, then sends only an Enter key-down; that alone is expected to load the
     * address, and no key-up is sent.
     */
    private static void enter(WebViewActivity activity, String text) {
        activity.urlInput.setText(text);
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void enterLoadsTheTypedAddressInTheCurrentEngine() {
        // Runs the same steps on the system engine and then on the other engine, launching a fresh
        // activity each time.
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity activity = Screen.launch(x5, true);
            assertEquals(View.VISIBLE, activity.urlInput.getVisibility());
            enter(activity, "   ");
            assertEquals("https://example.com/", url(activity));
            enter(activity, "  example.org/page ");
            assertEquals("http://example.org/page", url(activity));
            enter(activity, "https://example.net/");
            assertEquals("https://example.net/", url(activity));
        }
    }

    @Test
    public void focusShowsThePageUrlAndLosingItWritesTheShortenedTitle() {
        WebViewActivity activity = Screen.launch(false, true);
        View.OnFocusChangeListener listener = activity.urlInput.getOnFocusChangeListener();
        activity.urlInput.setText("typed");
        // Gaining focus replaces whatever was typed with the current page URL.
        listener.onFocusChange(activity.urlInput, true);
        assertEquals("https://example.com/", activity.urlInput.getText().toString());

        // Swaps in a recording view so the test controls the title. Both systemWebView and
        // currentView must point at it.
        LinkTest.RecordingWebView view = new LinkTest.RecordingWebView(activity);
        activity.systemWebView = view;
        activity.currentView = view;
        view.title = "A title of twenty ch";
        // The input method service is asked for by a hidden name, so it is not found.
        assertThrows(NullPointerException.class, () -> listener.onFocusChange(activity.urlInput, false));
        assertEquals("A title of twe...", activity.urlInput.getText().toString());
        // A title of exactly 14 characters fits and is shown whole.
        view.title = "Fourteen chars";
        assertThrows(NullPointerException.class, () -> listener.onFocusChange(activity.urlInput, false));
        assertEquals("Fourteen chars", activity.urlInput.getText().toString());
    }

    @Test
    public void touchAsksFocusForTheWebViewWithoutConsumingTheEvent() {
        Context context = RuntimeEnvironment.getApplication();
        ProbeWebView system = new ProbeWebView(context);
        ProbeTbsWebView x5 = new ProbeTbsWebView(context);
        // The focus count rises once on down, not at all on move, and again on up, giving running
        // totals 1, 1, 2. onTouch returns false each time, so the web view still handles the
        // event.
        int[] expected = {1, 1, 2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], 10, 10, 0);
            assertFalse(shadowOf(system).getOnTouchListener().onTouch(system, event));
            // The other engine's touch listener sits on its inner view, so the test reads it
            // through getView().
            assertFalse(shadowOf(x5.getView()).getOnTouchListener().onTouch(x5.getView(), event));
            assertEquals(expected[i], system.focusRequests);
            assertEquals(expected[i], x5.focusRequests);
        }
    }

    /**
     * Records the child's last disallow-intercept request; null means the child made none.
     */
    static final class RecordingParent extends FrameLayout {
        Boolean disallowed;

        RecordingParent(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed = disallow;
        }
    }

    /**
     * Attaches the view to a recording parent and sends a down at x, then a move 80 pixels to the
     * right at the same height. It then detaches the view and returns what the view asked of the
     * parent.
     */
    private static Boolean dragFrom(View view, float x) {
        RecordingParent parent = new RecordingParent(view.getContext());
        parent.addView(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + 80, 50, 0));
        parent.removeView(view);
        return parent.disallowed;
    }

    @Test
    public void onlyADragFromTheLeftEdgeStripGoesToTheParent() {
        Context context = RuntimeEnvironment.getApplication();
        // screenWidth is static, so this 1000 stays set for later tests. A drag from x=150 leaves
        // interception to the parent (false), while one from x=250 takes the gesture (true); the
        // strip edge lies between the two.
        BrowserUtils.screenWidth = 1000;
        for (View view : new View[]{new SwipeWebView(context, null), new SwipeTbsWebView(context, null)}) {
            assertEquals(false, dragFrom(view, 150));
            assertEquals(true, dragFrom(view, 250));
        }
    }

    /**
     * Counts focus requests without taking focus. It replaces the horizontal scroll metrics with a
     * settable offset and range and a fixed extent of 400.
     */
    static final class ProbeWebView extends SwipeWebView {
        int offset;
        int range;
        int focusRequests;

        ProbeWebView(Context context) {
            super(context, null);
        }

        @Override
        public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            focusRequests++;
            return false;
        }

        @Override
        protected int computeHorizontalScrollOffset() {
            return offset;
        }

        @Override
        protected int computeHorizontalScrollRange() {
            return range;
        }

        @Override
        protected int computeHorizontalScrollExtent() {
            return 400;
        }
    }

    /**
     * The same probe for the other engine's view, whose metric overrides are declared public here.
     */
    static final class ProbeTbsWebView extends SwipeTbsWebView {
        int offset;
        int range;
        int focusRequests;

        ProbeTbsWebView(Context context) {
            super(context, null);
        }

        @Override
        public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            focusRequests++;
            return false;
        }

        @Override
        public int computeHorizontalScrollOffset() {
            return offset;
        }

        @Override
        public int computeHorizontalScrollRange() {
            return range;
        }

        @Override
        public int computeHorizontalScrollExtent() {
            return 400;
        }
    }

    @Test
    public void horizontalScrollStopsAtBothEndsAndWithNoRange() {
        Context context = RuntimeEnvironment.getApplication();
        ProbeWebView system = new ProbeWebView(context);
        ProbeTbsWebView x5 = new ProbeTbsWebView(context);
        // Scrollable length is range minus extent. Left needs an offset above 0. Right needs an
        // offset below that length minus 1, which is 599 for range 1000, so 598 scrolls and 599
        // does not. A range of 400 leaves length 0, so neither direction scrolls.
        int[][] cases = {
            // range, offset, can scroll left, can scroll right
            {1000, 0, 0, 1}, {1000, 300, 1, 1}, {1000, 598, 1, 1}, {1000, 599, 1, 0}, {400, 0, 0, 0},
        };
        for (int[] c : cases) {
            system.range = c[0];
            system.offset = c[1];
            x5.range = c[0];
            x5.offset = c[1];
            // Both engines are checked against the same row, so they must agree.
            assertEquals(c[2] == 1, system.canScrollHorizontally(-1));
            assertEquals(c[3] == 1, system.canScrollHorizontally(1));
            assertEquals(c[2] == 1, x5.canScrollHorizontally(-1));
            assertEquals(c[3] == 1, x5.canScrollHorizontally(1));
        }
    }
}
