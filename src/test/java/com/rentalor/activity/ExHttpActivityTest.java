/*
 * Tests the ExHttpActivity base class through WrapAct, a subclass that adds an extra FrameLayout
 * in both setContentView overloads and logs every template callback into events. The first test
 * checks that content ends up once under the title bar and that the callbacks run in the order
 * data, title, content. It then checks that the float-title variant puts content first with no
 * BELOW rule, and that the back button finishes the activity. The second test checks HTTP tasks
 * keyed by an int, their pre and aborted callbacks, and their cleanup when the activity is
 * destroyed.
 */
package com.rentalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExHttpActivityTest {

	/** 像 GwxNetworkActivity 一样在两个 View 重载里各包一层 */
	public static class WrapAct extends ExHttpActivity {
		/**
		 * Ordered log of callback calls; tests compare its toString against the expected sequence.
		 */
		final List<String> events = new ArrayList<String>();
		View content;
		TextView title;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// content must be set before setContentView, because the template's initData, run from
			// there, reads content's grandparent.
			content = new View(this);
			setContentView(content);
		}

		@Override
		public void setContentView(View view) {
			// This extra layer sits between content and the base's decor; the tests assert the
			// base adds nothing else, so content's grandparent is the decor.
			FrameLayout wrap = new FrameLayout(this);
			wrap.addView(view);
			super.setContentView(wrap);
		}

		@Override
		protected void setContentViewWithFloatTitle(View view) {
			FrameLayout wrap = new FrameLayout(this);
			wrap.addView(view);
			super.setContentViewWithFloatTitle(wrap);
		}

		@Override
		protected void initData() {
			// Logs true only if the base had already attached the wrapper directly to its decor
			// before calling initData.
			events.add("data:" + (content.getParent().getParent() == getExDecorView()));
		}

		@Override
		protected void initTitleView() {
			events.add("title");
			title = addTitleMiddleTextViewWithBack("标题");
		}

		@Override
		protected void initContentView() {
			events.add("content");
		}

		@Override
		public void onHttpTaskPre(int what) {
			events.add("pre:" + what);
		}

		@Override
		public void onHttpTaskAborted(int what) {
			events.add("aborted:" + what);
		}
	}

	@Test
	public void contentIsWrappedOnceBelowTheTitleThenTemplateRuns() {
		WrapAct act = Robolectric.buildActivity(WrapAct.class).setup().get();
		assertEquals("[data:true, title, content]", act.events.toString());
		RelativeLayout decor = act.getExDecorView();
		View wrap = (View) act.content.getParent();
		assertSame(decor, wrap.getParent());
		assertEquals(act.getTitleView().getId(),
				((RelativeLayout.LayoutParams) wrap.getLayoutParams()).getRule(RelativeLayout.BELOW));
		assertEquals("标题", act.title.getText().toString());

		act.events.clear();
		act.content = new View(act);
		act.setContentViewWithFloatTitle(act.content);
		assertEquals("[data:true, title, content]", act.events.toString());
		View floatWrap = (View) act.content.getParent();
		// getRule returns 0 when no BELOW rule is set, so the floating content is not laid out
		// under the title.
		assertEquals(0, ((RelativeLayout.LayoutParams) floatWrap.getLayoutParams()).getRule(RelativeLayout.BELOW));
		// Being child 0 makes the content draw first, so the title draws over it.
		assertSame(floatWrap, decor.getChildAt(0));

		// 返回按钮 finish
		ViewGroup left = (ViewGroup) ((RelativeLayout) act.getTitleView()).getChildAt(0);
		left.getChildAt(0).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void httpTasksAreKeyedByWhatAndAborted() throws Exception {
		// 接受连接但从不回复的服务器
		ServerSocket silent = new ServerSocket(0);
		try {
			ActivityController<WrapAct> c = Robolectric.buildActivity(WrapAct.class).setup();
			WrapAct act = c.get();
			act.events.clear();
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/x";
			// A null task with key 3 logs no pre event, never counts as running, and aborting it
			// logs nothing.
			act.executeHttpTask(3, null);
			act.abortHttpTask(3);
			act.executeHttpTask(7, new HttpTask(url));
			assertTrue(act.isHttpTaskRunning(7));
			assertFalse(act.isHttpTaskRunning(3));
			act.abortHttpTask(7);
			assertFalse(act.isHttpTaskRunning(7));
			act.executeHttpTask(8, new HttpTask(url));
			// Destroying the activity stops task 8 without an aborted callback; the log shows only
			// pre:8 for it.
			c.pause().stop().destroy();
			assertFalse(act.isHttpTaskRunning(8));
			assertEquals("[pre:7, aborted:7, pre:8]", act.events.toString());
		} finally {
			silent.close();
		}
	}
}
