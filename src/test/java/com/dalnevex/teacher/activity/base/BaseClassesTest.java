/*
 * Robolectric tests for the shared base screens. Two cache-backed list subclasses, one activity
 * and one fragment, record the page their first refresh is asked for, and the tests expect the
 * start page once the cache load is done. A plain host and a network host each carry
 * ResultFragment instances. These check that activity results reach the fragment that asked for
 * them, and still reach the fragments that remain after one is removed. hosts() builds both hosts,
 * so every result test runs once per base class.
 */
package com.dalnevex.teacher.activity.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.http.task.HttpTask;
import com.rentalor.view.Listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

	/** Lists whose first page is 1, loading a cache that holds nothing yet, then refreshing. */
	public static class CacheListActivity extends GwxCommonXListActivity<String> {
		/**
		 * Starts at -1 so the tests can tell "hook not called yet" from any real page;
		 * getInitRefreshHttpTask overwrites it with its page argument.
		 */
		int initPage = -1;

		@Override protected void initData() {}
		@Override protected void initTitleView() {}
		@Override protected void onInitContentViews(FrameLayout fl, XListView xlv, ImageView iv) {
			xlv.setAdapter(new Adapter());
			xlv.setPullLoadEnable(true);
		}
		@Override protected boolean isLoadCache() { return true; }
		@Override protected boolean isAutoRefreshOnCacheLoaded() { return true; }
		/**
		 * Cache loading and auto refresh are both switched on, so the first-page refresh is
		 * reached only through the cache path that the test exercises.
		 */
		@Override protected HttpTask getCacheRefreshHttpTask() { return new HttpTask("http://127.0.0.1/list").setReadCache(true); }
		@Override protected int getPageStartIndex() { return 1; }
		/**
		 * Records the requested page and returns null; only the recorded page is asserted, so no
		 * response is ever parsed here.
		 */
		@Override protected HttpTask getInitRefreshHttpTask(int page, int limit) { initPage = page; return null; }
		@Override protected HttpTask getPullRefreshHttpTask(int page, int limit) { return null; }
		@Override protected HttpTask getMoreRefreshHttpTask(int page, int limit) { return null; }
		@Override protected int getEmptyDrawableResId() { return 0; }
		@Override protected GwxResponse<List<String>> onHttpTaskResponseParse(int what, String text) {
			return HttpTaskJsonUtil.getGwxResponseFromJson(text, null);
		}
	}

	/**
	 * Mirrors CacheListActivity on the fragment base, so both bases are held to the same
	 * start-page rule.
	 */
	public static class CacheListFragment extends GwxCommonXListFragment<List<String>> {
		int initPage = -1;

		@Override protected void initData() {}
		@Override protected void initTitleView() {}
		@Override protected void onInitContentViews(FrameLayout fl, XListView xlv, ImageView iv) {
			xlv.setAdapter(new Adapter());
			xlv.setPullLoadEnable(true);
		}
		@Override protected boolean isLoadCache() { return true; }
		@Override protected boolean isAutoRefreshOnCacheLoaded() { return true; }
		@Override protected HttpTask getCacheRefreshHttpTask() { return new HttpTask("http://127.0.0.1/list").setReadCache(true); }
		@Override protected int getPageStartIndex() { return 1; }
		@Override protected HttpTask getInitRefreshHttpTask(int page, int limit) { initPage = page; return null; }
		@Override protected HttpTask getPullRefreshHttpTask(int page, int limit) { return null; }
		@Override protected HttpTask getMoreRefreshHttpTask(int page, int limit) { return null; }
		@Override protected int getEmptyDrawableResId() { return 0; }
		@Override protected GwxResponse<List<String>> onHttpTaskResponseParse(int what, String text) {
			return HttpTaskJsonUtil.getGwxResponseFromJson(text, null);
		}
	}

	/**
	 * Gives the XListView an adapter to hold; getViewHolder returns null, so it supplies no row
	 * views of its own.
	 */
	static class Adapter extends ExAdapter<String> {
		@Override protected ExViewHolder getViewHolder(int position) { return null; }
	}

	/**
	 * Every hook is empty, so the base activity is built with no content; it serves as a fragment
	 * host and as the target of the result intents.
	 */
	public static class Host extends GwxFragmentActivity {
		@Override protected void initData() {}
		@Override protected void initTitleView() {}
		@Override protected void initContentView() {}
	}

	/**
	 * The network hooks return null, so no task or parsed response is supplied; it only lets the
	 * result tests run against the network base as well.
	 */
	public static class NetworkHost extends GwxNetworkFragmentActivity<String> {
		@Override protected void initData() {}
		@Override protected void initTitleView() {}
		@Override protected void initContentView() {}
		@Override protected HttpTask getNetworkTask() { return null; }
		@Override protected GwxResponse<String> onNetworkTaskResponse(String response) { return null; }
	}

	/**
	 * Holds the request code of the last result delivered to this fragment; -1 means none arrived.
	 */
	public static class ResultFragment extends Fragment {
		int code = -1;

		/**
		 * Stores only the request code; the result code and data are ignored by these tests.
		 */
		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { code = requestCode; }
	}

	/**
	 * commitNow attaches the fragment synchronously, so it is part of the host before the caller
	 * starts an activity from it; the same instance comes back typed as F.
	 */
	private static <F extends Fragment> F add(FragmentActivity host, F f) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return f;
	}

	/**
	 * Both hosts are fully set up through setup(), so their fragment managers are ready for add().
	 */
	private static FragmentActivity[] hosts() {
		return new FragmentActivity[] { Robolectric.buildActivity(Host.class).setup().get(),
				Robolectric.buildActivity(NetworkHost.class).setup().get() };
	}

	@Test
	public void failedCacheLoadRefreshesActivityListFromStartPage() throws Exception {
		CacheListActivity a = Robolectric.buildActivity(CacheListActivity.class).setup().get();
		// The refresh follows the cache load, so the test polls until the hook has run instead of
		// asserting right after setup.
		TestBackend.waitFor(() -> a.initPage != -1);
		assertEquals(1, a.initPage);
	}

	@Test
	public void failedCacheLoadRefreshesFragmentListFromStartPage() throws Exception {
		CacheListFragment f = add(Robolectric.buildActivity(Host.class).setup().get(), new CacheListFragment());
		TestBackend.waitFor(() -> f.initPage != -1);
		assertEquals(1, f.initPage);
	}

	@Test
	public void fragmentGetsItsOwnRequestCodeBack() {
		for (FragmentActivity host : hosts()) {
			ResultFragment f = add(host, new ResultFragment());
			Intent intent = new Intent(host, Host.class);
			// The request starts from the fragment with code 7; the result is then delivered to
			// the host activity, and the assertion checks that the fragment sees 7 unchanged.
			f.startActivityForResult(intent, 7);
			shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null);
			assertEquals(7, f.code);
		}
	}

	@Test
	public void resultReachesFragmentsAfterOneWasRemoved() {
		for (FragmentActivity host : hosts()) {
			ResultFragment gone = add(host, new ResultFragment());
			ResultFragment f = add(host, new ResultFragment());
			// The first fragment is removed before the host, not a fragment, starts the request
			// with code 3; the test expects the remaining fragment to receive that result anyway.
			host.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
			Intent intent = new Intent(host, Host.class);
			host.startActivityForResult(intent, 3);
			shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null);
			assertEquals(3, f.code);
		}
	}
}
