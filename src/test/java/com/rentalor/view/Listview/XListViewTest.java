/*
 * Drives XListView in a Robolectric activity by laying it out at 480 by 800 pixels, feeding it
 * synthetic touch gestures and tapping its footer. Every listener call is logged as a string, so
 * each test checks the exact order of calls. Pull-to-refresh fires once per pull past the header
 * and stays quiet until stopRefresh. The load-more footer starts one automatic load when a layout
 * shows it on screen and ignores taps while that load runs. After a failure it shows the retry
 * text and waits for a tap. The footer text in each state is read off the footer view.
 */
package com.rentalor.view.Listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

    /** Records the callbacks; the load-more answers are set by the test. */
    static class Recorder implements XListView.IXListViewListener {
        /**
         * Each call adds one entry, so checking the list's size shows that no extra call happened.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * The answer both load-more callbacks return; false means the load could not start, and
         * the footer then shows the failed text.
         */
        boolean loadStarts = true;

        @Override
        public void onRefresh(boolean force) {
            calls.add("refresh:" + force);
        }

        @Override
        public boolean onAutoLoadMore() {
            calls.add("auto");
            return loadStarts;
        }

        @Override
        public boolean onManualLoadMore() {
            calls.add("manual");
            return loadStarts;
        }
    }

    private Activity activity;
    private XListView list;
    private Recorder rec;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is visible before the
        // list is put into it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        rec = new Recorder();
        list.setXListViewListener(rec);
    }

    /**
     * The adapter is set before the list goes on screen, and layout() then runs the measure and
     * layout pass that decides which rows, and whether the footer, are visible.
     */
    private void show(int rows) {
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < rows; i++) data.add("row " + i);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
        activity.setContentView(list);
        layout();
    }

    /**
     * The main looper is idled after layout so that anything the list posted during the pass runs
     * before the test's assertions.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list's own load-more footer is always the last adapter position, below any footer the
     * caller added; the test at the end checks this. A null convertView makes the adapter return
     * its view.
     */
    private View footer() {
        ListAdapter a = list.getAdapter();
        return a.getView(a.getCount() - 1, null, list);
    }

    /**
     * Searches depth-first and returns the text of the first TextView found, or null when the view
     * has none.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * A gesture that starts at y = 10 and moves down in ten equal steps before lifting. For
     * example, pull(400) moves 40 pixels per step and lifts at y = 410, while pull(40) moves only
     * 4 pixels per step.
     */
    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void pullPastTheHeaderRefreshesOnceUntilStopped() {
        show(3);
        // Forty pixels is not far enough past the header to start a refresh.
        pull(40); // too short: nothing
        assertTrue(rec.calls.isEmpty());

        pull(400);
        assertEquals("[refresh:false]", rec.calls.toString());
        pull(400); // still refreshing
        // A second pull, and a forced refresh, while the first refresh runs must not call
        // onRefresh again.
        list.ForceRefresh();
        assertEquals(1, rec.calls.size());

        list.stopRefresh();
        // Once stopped, a forced refresh calls the listener with force = true, unlike the pull,
        // which gave false.
        list.ForceRefresh();
        assertEquals("[refresh:false, refresh:true]", rec.calls.toString());

        list.stopRefresh();
        // With pull refresh turned off, even a long pull makes no call.
        list.setPullRefreshEnable(false);
        assertFalse(list.isPullRefreshEnable());
        pull(400);
        assertEquals(2, rec.calls.size());
    }

    @Test
    public void footerLoadsMoreAutomaticallyAndOnTap() {
        show(3);
        // Load-more is off by default, so showing the footer on screen starts nothing.
        assertFalse(list.isPullLoadEnable());
        assertTrue(rec.calls.isEmpty()); // off by default: no load when the footer shows

        list.setPullLoadEnable(true);
        // Turning load-more on only takes effect on the next layout, which finds the footer on
        // screen and starts one automatic load.
        layout();
        // the footer is on screen: one automatic load, none more while it runs
        assertEquals("[auto]", rec.calls.toString());
        layout();
        // Neither a new layout nor a tap starts a second load while the first one runs; the footer
        // shows the loading text.
        footer().performClick();
        assertEquals(1, rec.calls.size());
        assertEquals("正在加载...", text(footer()));

        // failed: tap to retry, and no automatic retry
        list.stopLoadMoreFailed();
        assertEquals("加载失败，点击重试", text(footer()));
        layout();
        assertEquals(1, rec.calls.size());
        footer().performClick();
        assertEquals("[auto, manual]", rec.calls.toString());

        // done, and the page was the last: the footer goes away and stays quiet
        list.setPullLoadEnable(false);
        list.stopLoadMore();
        layout();
        footer().performClick();
        assertEquals(2, rec.calls.size());
        assertEquals(0, visibleFooterContent());
    }

    /**
     * Returns 1 when the footer's first child, its visible content, is shown, else 0.
     */
    private int visibleFooterContent() {
        ViewGroup f = (ViewGroup) footer();
        return f.getChildAt(0).getVisibility() == View.VISIBLE ? 1 : 0;
    }

    @Test
    public void aLoadThatCannotStartShowsTheFailedFooter() {
        // The listener now refuses to start a load. Load-more is enabled before show(), so the
        // first layout already triggers the automatic attempt.
        rec.loadStarts = false;
        list.setPullLoadEnable(true);
        show(3);
        assertEquals("[auto]", rec.calls.toString());
        assertEquals("加载失败，点击重试", text(footer()));
        layout();
        assertEquals(1, rec.calls.size());

        // A tap that does start a load shows the loading text again, and stopLoadMore then leaves
        // the idle tap-to-load text.
        rec.loadStarts = true;
        footer().performClick();
        assertEquals("正在加载...", text(footer()));
        list.stopLoadMore();
        assertEquals("点击加载更多", text(footer()));
    }

    @Test
    public void footerStaysBelowTheCallersFooterAndFarRowsDoNotLoad() {
        TextView own = new TextView(activity);
        own.setText("own footer");
        list.addFooterView(own);
        list.setPullLoadEnable(true);
        // One hundred rows push both footers far below the 800-pixel screen, so no automatic load
        // runs.
        show(100); // footer far below the screen
        assertTrue(rec.calls.isEmpty());
        ListAdapter a = list.getAdapter();
        // The caller's footer sits second from the end, directly above the list's own footer.
        assertEquals("own footer", text(a.getView(a.getCount() - 2, null, list)));

        // The last data row is the third from the end because the two footers follow it. Selecting
        // it and laying out again brings the load footer on screen, which starts one automatic
        // load.
        list.setSelection(a.getCount() - 3); // the last row
        layout();
        assertEquals("[auto]", rec.calls.toString());
    }
}
