/*
 * Lists the teacher's course packages, fetched with the stored OAuth token. A header starts course
 * type selection, and a long press deletes a package. The base list fragment drives loading
 * through the get...HttpTask hooks and parses replies in onHttpTaskResponseParse. Deletion runs as
 * a confirm dialog, a network check, a delete request under a dim loading dialog, and then a local
 * adapter removal, so the row disappears without a reload.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentalor.adapter.OnItemViewLongClickListener;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ViewUtil;
import com.rentalor.view.Listview.XListView;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxCommonXListFragment;
import com.dalnevex.teacher.activity.personal.CarouselContainer;
import com.dalnevex.teacher.adapter.course.CoursePackageAdapter;
import com.dalnevex.teacher.bean.course.CoursePackage;
import com.dalnevex.teacher.dialog.BaseDialog;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.jsonutil.CourseJsonUtil;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.DialogUtil;

import java.util.List;

public class CourseSettingFragment extends
		GwxCommonXListFragment<List<CoursePackage>> implements UmengEvent {
	/**
	 * Looked up in the host activity's views on attach; findViewById gives null if that activity
	 * has no carousel_header view.
	 */
	private CarouselContainer mCarousel;
	private CoursePackageAdapter mAdapter;

	/**
	 * Created on first use and reused for every later delete request.
	 */
	private Dialog mLoadingDialog;

	@Override
	protected boolean isAutoExecuteHttpTaskOnCreate() {
		// Requires arguments to have been set before creation, as CourseSettingFragmentActivity
		// does; a missing autoLoad key counts as true.
		return getArguments().getBoolean("autoLoad", true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCarousel = (CarouselContainer) activity
				.findViewById(R.id.carousel_header);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the code the header click passes to CourseTypeSelectActivity, which
		// returns OK after a package is created.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			executeInitRefreshHttpTask(true);
		}

	}

	/**
	 * Public hook for the host to force a full reload of the package list.
	 */
	public void executeTask() {
		this.executeInitRefreshHttpTask(true);
	}

	@Override
	protected void initData() {
		mAdapter = new CoursePackageAdapter();
		mAdapter.setOnItemViewLongClickListener(new OnItemViewLongClickListener() {

			@Override
			public void onItemViewLongClick(int position, View v) {

				onPackageItemViewLongClick(position);
			}
		});
	}

	@Override
	protected void initTitleView() {
		getTitleView().setVisibility(View.GONE);
	}

	@Override
	protected void onInitContentViews(FrameLayout frameLayout,
			XListView xListView, ImageView ivTip) {
		frameLayout.setBackgroundResource(R.color.app_bg_gray);
		xListView.addHeaderView(getHeaderView());
		xListView.addFooterView(ViewUtil.inflateSpaceViewBydp(9));
		xListView.setAdapter(mAdapter);
		// With pull-to-refresh and load-more both off, the user cannot refresh or page by gesture;
		// reloads come from executeTask or a returning OK result.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
	}

	private View getHeaderView() {
		View view = ViewUtil.inflateLayout(R.layout.act_course_setting_header);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started from the host activity with request code 1, matching the check in
				// onActivityResult.
				CourseTypeSelectActivity.startActivityForResult(
						getActivity(), 1);
				onUmengEvent("clickAddCourse");
			}
		});

		return view;
	}

	@Override
	protected int getEmptyDrawableResId() {
		return 0;
	}

	@Override
	protected HttpTask getInitRefreshHttpTask(int what, int pageLimit) {

		// what and pageLimit are ignored by all three loaders; each builds the same full-list
		// request, which fits the disabled paging.
		return CourseHttpTaskFactory.getCoursePackages(GwxApp.getUserCache()
				.getOauthToken());
	}

	@Override
	protected HttpTask getPullRefreshHttpTask(int what, int pageLimit) {

		return CourseHttpTaskFactory.getCoursePackages(GwxApp.getUserCache()
				.getOauthToken());
	}

	@Override
	protected HttpTask getMoreRefreshHttpTask(int what, int pageLimit) {

		return CourseHttpTaskFactory.getCoursePackages(GwxApp.getUserCache()
				.getOauthToken());
	}

	@Override
	protected GwxResponse<List<CoursePackage>> onHttpTaskResponseParse(
			int what, String jsonText) {

		return CourseJsonUtil.parseCoursePackages(jsonText);
	}

	private void onPackageItemViewLongClick(int position) {

		// A null item leaves the long press with no effect.
		final CoursePackage cp = mAdapter.getItem(position);
		if (cp != null) {
			showDeleteTipDialog(position, cp.getId());
		}
	}

	private void showDeleteTipDialog(final int position, final int packageId) {
		final Dialog dialog = DialogUtil.getTipConfirmDialog(getActivity(),
				R.string.confirm_delete_course_package,
				new BaseDialog.OnClickListener() {

					@Override
					public void onClick(BaseDialog dialog) {
						// The delete starts before the dialog is dismissed, using the position and
						// id captured when the dialog was built.
						executePackageDeleteHttpTask(position, packageId);
						dialog.dismiss();
					}

				});
		dialog.show();
	}

	private void executePackageDeleteHttpTask(final int position,
			final int packageId) {

		// With no network the request is never built and only a toast appears, so the loading
		// dialog is not shown.
		if (DeviceUtil.isNetworkDisable()) {
			showToast(R.string.toast_network_failed);
		} else {

			HttpTask ht = CourseHttpTaskFactory.getCoursePackageDelete(
					GwxApp.getUserCache().getOauthToken(), packageId);
			ht.setListener(new HttpTaskTextListener() {

				@Override
				public void onTaskPre() {

					showLoadingDimDialog();
				}

				@Override
				public Object onTaskResponse(String text) {
					return HttpTaskJsonUtil.getGwxResponseBoolean(text);
				}

				@Override
				public void onTaskSuccess(Object result) {

					GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
					// A failed status goes to onTaskFailed, so both failure paths dismiss the
					// loading dialog and show the same toast.
					if (resp.isSuccess()) {
						dismissLoadingDimDialog();
						// A success status alone is not enough: the data flag must also be true.
						// The row removed is the one at the position captured at long-press time,
						// which assumes the adapter's order has not changed since then.
						if (resp.getData() != null
								&& resp.getData().booleanValue()) {
							mAdapter.remove(position);
							mAdapter.notifyDataSetChanged();
							showToast(R.string.toast_course_package_del_success);
						} else {
							showToast(R.string.toast_course_package_del_failed);
						}
					} else {
						onTaskFailed(resp.getStatus());
					}
				}

				@Override
				public void onTaskFailed(int failedCode) {
					dismissLoadingDimDialog();
					showToast(R.string.toast_course_package_del_failed);
				}

			});
			ht.execute();
		}
	}

	private void showLoadingDimDialog() {

		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.getLoadingDimDialog(getActivity(),
					false);
		}
		// This guard stops repeated calls from showing the same dialog twice.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	private void dismissLoadingDimDialog() {

		// Does nothing if the dialog was never created or is already hidden.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
}
