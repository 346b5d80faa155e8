/*
 * Hosts the two main tabs after a login check. onCreate sends users with no OAuth token to the
 * login screen and stops. Otherwise it restores the selected tab, adds or recovers the order and
 * mine fragments once, and colors the tab bar. Tab clicks swap visibility in one transaction. A
 * new Intent carrying ACTION_ORDER_CHANGED reaches the existing instance through the clear-top and
 * single-top flags and replaces the order fragment. A logout callback from MineFragment reloads
 * the user cache and returns to login. mCurrentTab alone decides which fragment shows and how the
 * bar looks.
 */
package com.dalnevex.teacher.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.rentalor.util.TextUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxFragmentActivity;
import com.dalnevex.teacher.activity.course.CourseQRAct;
import com.dalnevex.teacher.activity.user.LoginActivity;
import com.dalnevex.teacher.umeng.UmengEvent;

/**
 * 主界面（启动页）。未登录时转到登录页；已登录时底部标签在“订单”（OrderMgrFragment）和
 * “我的”（MineFragment）之间用 show/hide 切换，中间是“扫码上课”入口（CourseQRAct）。
 */
public class MainActivity extends GwxFragmentActivity implements View.OnClickListener, UmengEvent,
		MineFragment.OnUserLoginOutListener {

	/** 下完课后订单列表已变化：回到订单标签并刷新列表 */
	public static final int ACTION_ORDER_CHANGED = 3;

	/**
	 * Carries an action code; 0, which the one-argument startActivity uses, means no action.
	 */
	private static final String EXTRA_ACTION = "action";
	private static final String STATE_CURRENT_TAB = "currentTab";

	private static final int TAB_ORDER = 0;
	private static final int TAB_MINE = 1;

	private static final String TAG_ORDER = "tab_order";
	private static final String TAG_MINE = "tab_mine";

	private static final int COLOR_TAB_SELECTED = Color.parseColor("#FFE8454B");
	private static final int COLOR_TAB_NORMAL = Color.parseColor("#FF999999");

	private TextView mTvTabOrder;
	private TextView mTvTabMine;

	private OrderMgrFragment mOrderMgrFragment;
	private MineFragment mMineFragment;
	/**
	 * Saved in onSaveInstanceState and read back in onCreate, so a recreated screen keeps its tab.
	 */
	private int mCurrentTab = TAB_ORDER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isUserLogin()) {
			LoginActivity.startActivity(this);
			finish();
			return;
		}
		if (savedInstanceState != null) {
			// Read before initFragments, which uses it to decide which fragment to hide.
			mCurrentTab = savedInstanceState.getInt(STATE_CURRENT_TAB, TAB_ORDER);
		}
		setContentView(R.layout.act_main);
		initFragments();
		// Relies on the tab text views found in initContentView having been set by this point.
		updateTabViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new extras.
		setIntent(intent);
		// Null when this instance finished in onCreate because no user was logged in, so there is
		// nothing to reload.
		if (mOrderMgrFragment == null) {
			return;
		}
		if (intent.getIntExtra(EXTRA_ACTION, 0) == ACTION_ORDER_CHANGED) {
			reloadOrderMgrFragment();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CURRENT_TAB, mCurrentTab);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initTitleView() {
		// 两个 Fragment 各有自己的标题栏
		getTitleView().setVisibility(View.GONE);
	}

	@Override
	protected void initContentView() {
		mTvTabOrder = (TextView) findViewById(R.id.tvTabOrder);
		mTvTabMine = (TextView) findViewById(R.id.tvTabMine);
		mTvTabOrder.setOnClickListener(this);
		mTvTabMine.setOnClickListener(this);
		findViewById(R.id.tvTabCourseQR).setOnClickListener(this);
	}

	private boolean isUserLogin() {
		return !TextUtil.isEmpty(GwxApp.getUserCache().getOauthToken());
	}

	/**
	 * 两个 Fragment 只添加一次（界面重建时取回已恢复的实例及其显示状态），之后只做 show/hide。
	 * 首次添加时在同一事务中隐藏非当前标签，避免在 Fragment 视图创建之前触发 onHiddenChanged(false)。
	 */
	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		mOrderMgrFragment = (OrderMgrFragment) fm.findFragmentByTag(TAG_ORDER);
		mMineFragment = (MineFragment) fm.findFragmentByTag(TAG_MINE);
		// After recreation both fragments come back by tag with their hidden state, so no
		// transaction is made.
		if (mOrderMgrFragment == null || mMineFragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			if (mOrderMgrFragment == null) {
				mOrderMgrFragment = new OrderMgrFragment();
				ft.add(R.id.flMainContent, mOrderMgrFragment, TAG_ORDER);
			}
			if (mMineFragment == null) {
				mMineFragment = new MineFragment();
				ft.add(R.id.flMainContent, mMineFragment, TAG_MINE);
			}
			// Example: a restored tab of TAB_MINE hides the order fragment; the default TAB_ORDER
			// hides the mine fragment.
			ft.hide(mCurrentTab == TAB_MINE ? mOrderMgrFragment : mMineFragment);
			ft.commit();
		}
		// Set on every call, including for a recovered fragment, so that logout reaches this
		// activity instance.
		mMineFragment.setOnUserLoginOutListener(this);
	}

	/**
	 * 用新的 OrderMgrFragment 替换旧的（新实例创建后会重新加载订单列表），并切到订单标签。
	 */
	private void reloadOrderMgrFragment() {
		// 先同步移除旧实例，新实例再占用它空出的位置：getSupportFragmentManager().getFragments()
		// 中不会留下 null
		getSupportFragmentManager().beginTransaction().remove(mOrderMgrFragment).commitNow();
		OrderMgrFragment fragment = new OrderMgrFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.flMainContent, fragment, TAG_ORDER);
		// If the mine tab was showing it is hidden so the new order fragment appears; on the order
		// tab the mine fragment is already hidden.
		if (mCurrentTab != TAB_ORDER) {
			ft.hide(mMineFragment);
		}
		ft.commit();
		mOrderMgrFragment = fragment;
		mCurrentTab = TAB_ORDER;
		updateTabViews();
	}

	private void switchTab(int tab) {
		mCurrentTab = tab;
		Fragment show = tab == TAB_MINE ? mMineFragment : mOrderMgrFragment;
		Fragment hide = tab == TAB_MINE ? mOrderMgrFragment : mMineFragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hide and show go in one transaction so both change together.
		ft.hide(hide);
		ft.show(show);
		ft.commit();
		updateTabViews();
	}

	private void updateTabViews() {
		mTvTabOrder.setSelected(mCurrentTab == TAB_ORDER);
		mTvTabMine.setSelected(mCurrentTab == TAB_MINE);
		mTvTabOrder.setTextColor(mCurrentTab == TAB_ORDER ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
		mTvTabMine.setTextColor(mCurrentTab == TAB_MINE ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTabOrder:
			// Tapping the tab that is already current does nothing and sends no event.
			if (mCurrentTab != TAB_ORDER) {
				switchTab(TAB_ORDER);
				onUmengEvent(UM_CLICKINDEX);
			}
			break;

		case R.id.tvTabMine:
			if (mCurrentTab != TAB_MINE) {
				switchTab(TAB_MINE);
				onUmengEvent(UM_CLICKPERSONAL);
			}
			break;

		case R.id.tvTabCourseQR:
			CourseQRAct.startActivity(this);
			break;
		}
	}

	/**
	 * MineFragment 已清除登录信息：刷新用户缓存，回到登录页并关闭主界面。
	 */
	@Override
	public void onUserLoginOut() {
		GwxApp.resetUserCacheFromPrefs();
		LoginActivity.startActivity(this);
		finish();
	}

	public static void startActivity(Activity activity) {
		activity.startActivity(getIntent(activity, 0));
	}

	/**
	 * @param action ACTION_ORDER_CHANGED（3）：回到订单标签并刷新订单列表
	 */
	public static void startActivity(Activity activity, int action) {
		activity.startActivity(getIntent(activity, action));
	}

	private static Intent getIntent(Activity activity, int action) {
		Intent intent = new Intent(activity, MainActivity.class);
		// 已有主界面时回到它（关闭其上的界面），不再叠加一个新的
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_ACTION, action);
		return intent;
	}
}
