/*
 * Robolectric tests that send real touch gestures through dispatchTouchEvent to an
 * ExtensionScrollView inside an activity, then check header height, image height and scroll
 * offset. The layout is a 400 px header holding a 300 px image above 2000 px of filler. The checks
 * show that upward drags shrink the header before the content scrolls, and that downward drags
 * grow it back up to its laid-out height. The image keeps three quarters of the header's height.
 */
package com.zenviza.extensionscrollview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExtensionScrollViewTest {
    private Activity activity;
    private ExtensionScrollView scrollView;
    private LinearLayout header;
    private ImageView image;

    @Before
    public void layOut() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        scrollView = new ExtensionScrollView(activity, Robolectric.buildAttributeSet().build());
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(activity);
        image = new ImageView(activity);
        header.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        content.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        // The tall filler makes the content taller than the screen so the view can scroll.
        content.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2000));
        scrollView.addView(content);
        activity.setContentView(scrollView);
        // Runs the pending layout so the header really is 400 px before a test calls
        // setHeaderView.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses at the first Y and moves through the others, letting a layout pass run after each event. */
    private void drag(float... ys) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // All events share one down time so they form a single gesture.
            MotionEvent ev = MotionEvent.obtain(down, down + i * 10L,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0);
            scrollView.dispatchTouchEvent(ev);
            ev.recycle();
            idle();
        }
    }

    private boolean loggedHeightError() {
        return ShadowLog.getLogsForTag("ExtensionScrollView").stream()
                .anyMatch(item -> item.type == Log.ERROR && item.msg.equals("高度参数错误"));
    }

    @Test
    public void scrollsLikeAScrollViewWithoutHeader() {
        drag(400, 300, 200);
        assertTrue(scrollView.getScrollY() > 0);
        assertEquals(400, header.getHeight());
    }

    @Test
    public void setHeaderViewLogsErrorOnlyBeforeLayout() {
        scrollView.setHeaderView(header, image);
        assertFalse(loggedHeightError());

        // A view that was never laid out has zero height, which is what makes this call log the
        // error.
        new ExtensionScrollView(activity).setHeaderView(new LinearLayout(activity), new ImageView(activity));
        assertTrue(loggedHeightError());
    }

    @Test
    public void dragUpShrinksHeaderAndImageThenScrollsAtZero() {
        scrollView.setHeaderView(header, image);
        drag(300, 280);
        // The 20 px move takes the header from 400 to 380 and the image to 380 × 3/4 = 285, while
        // the scroll stays at 0.
        assertEquals(380, header.getHeight());
        assertEquals(285, image.getHeight());
        assertEquals(0, scrollView.getScrollY());

        // A clickable header can take the down event itself, so this checks that shrinking still
        // works when the drag starts over a child that handles touches.
        header.setClickable(true);
        drag(300, 280, 270);
        assertEquals(350, header.getHeight());

        // 400 px is more than the 350 px left, so the header stops at 0 and the extra movement
        // does not become scrolling.
        drag(400, 0);
        assertEquals(0, header.getHeight());
        assertEquals(0, image.getHeight());
        assertEquals(0, scrollView.getScrollY());

        drag(300, 250, 200);
        assertEquals(0, header.getHeight());
        assertTrue(scrollView.getScrollY() > 0);
    }

    @Test
    public void dragDownGrowsHeaderBackClampedAtMax() {
        scrollView.setHeaderView(header, image);
        drag(300, 200);
        drag(300, 340);
        assertEquals(340, header.getHeight());
        assertEquals(255, image.getHeight());

        // A 200 px pull would reach 540, but the header stops at 400.
        drag(300, 500);
        assertEquals(400, header.getHeight());
        assertEquals(300, image.getHeight());
    }

    @Test
    public void scrolledDownDragLeavesHeaderAloneUntilBackAtTop() {
        scrollView.setHeaderView(header, image);
        drag(300, 200);
        // Once the content is scrolled away from the top, drags scroll it and leave the 300 px
        // header alone.
        scrollView.scrollTo(0, 100);
        drag(300, 250, 200);
        assertEquals(300, header.getHeight());
        assertTrue(scrollView.getScrollY() > 100);

        // The 400 px move down brings the content back to the top without growing the header; only
        // the final 10 px move grows it, from 300 to 310.
        drag(300, 200, 600, 610);
        assertEquals(310, header.getHeight());
    }
}
