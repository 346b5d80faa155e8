/*
 * Lists the teacher's orders in a pull-to-refresh list and lets the teacher move an order through
 * its lesson states. The base list fragment pages requests built here and hands the parsed results
 * to the adapter. The adapter's item clicks go to onOrderAdapterItemViewClick. The content row
 * opens details, the action button either confirms a start or complete change or handles a student
 * cancellation, and the course button opens the course list. Each state change runs its own
 * HttpTask with an OrderStateUpdateListener, which shows a shared loading dialog and on success
 * changes the Order in place and redraws the list.
 */
package com.dalnevex.teacher.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentalor.adapter.OnItemViewClickListener;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.ViewUtil;
import com.rentalor.view.Listview.XListView;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxCommonXListFragment;
import com.dalnevex.teacher.activity.course.CourseListAct;
import com.dalnevex.teacher.activity.order.OrderCancelReceiveActivity;
import com.dalnevex.teacher.activity.order.OrderDetailActivity;
import com.dalnevex.teacher.adapter.order.OrderAdapter;
import com.dalnevex.teacher.bean.order.Order;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.dialog.BaseDialog;
import com.dalnevex.teacher.httptask.OrderHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.OrderJsonUtil;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.DialogUtil;

import java.util.List;

/**
 * 课程管理 fragment
 */
public class OrderMgrFragment extends GwxCommonXListFragment<List<Order>> implements UmengEvent {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they share numbers
	 * with the HTTP ids below but are never compared with them.
	 */
	private final int REQUEST_CODE_ORDER_DETAIL = 1;
	private final int REQUEST_CODE_ORDER_CANCEL_RECEIVE = 2;
	
	/**
	 * Ids telling OrderStateUpdateListener which change it waits on, which picks both the state
	 * set on success and the toast text.
	 */
	private final int HTTP_TASK_WHAT_LESSON_START = 1;
	private final int HTTP_TASK_WHAT_LESSON_COMPLETED = 2;
	private final int HTTP_TASK_WHAT_LESSON_CONFIRM_CANCEL = 3;
	
	private OrderAdapter mOrderAdapter;
	/**
	 * Order awaiting the cancel-receive screen's answer: set when that screen opens, used when it
	 * returns OK, cleared when it returns anything else.
	 */
	private Order mCancelOrder;
	/**
	 * Created lazily and set back to null after a dismissal, so an update that follows a dismissal
	 * builds a new dialog.
	 */
	private Dialog mOrderUpdateLoadingDialog;
	
	@Override
	protected void initData() {
		mOrderAdapter = new OrderAdapter();
		mOrderAdapter.setOnItemViewClickListener(new OnItemViewClickListener() {
			@Override
			public void onItemViewClick(int position, View itemView) {
				onOrderAdapterItemViewClick(position, itemView);
			}
		});
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextView(R.string.order_mgr);
	}

	@Override
	protected void onInitContentViews(FrameLayout decorView, XListView xListView, ImageView ivTipEmpty) {
		decorView.setBackgroundResource(R.color.app_bg_list);
		// 8 dp spacers above and below the rows; load-more is turned off, so pages come only from
		// the initial load and pull-to-refresh.
		xListView.addHeaderView(ViewUtil.inflateSpaceViewBydp(8));
		xListView.addFooterView(ViewUtil.inflateSpaceViewBydp(8));
		xListView.setAdapter(mOrderAdapter);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
	}
	
	@Override
	protected int getEmptyDrawableResId() {
		return R.drawable.ic_tip_null_order_list;
	}

	@Override
	protected HttpTask getInitRefreshHttpTask(int page, int pageLimit) {
		// The initial, pull and more requests are built the same way, with only page and pageLimit
		// varying.
		return OrderHttpTaskFactory.getUserOrderList(
			GwxApp.getUserCache().getOauthToken(), 
			page, pageLimit);
	}

	@Override
	protected HttpTask getPullRefreshHttpTask(int page, int pageLimit) {
		return OrderHttpTaskFactory.getUserOrderList(
			GwxApp.getUserCache().getOauthToken(), 
			page, pageLimit);
	}

	@Override
	protected HttpTask getMoreRefreshHttpTask(int page, int pageLimit) {
		return OrderHttpTaskFactory.getUserOrderList(
			GwxApp.getUserCache().getOauthToken(), 
			page, pageLimit);
	}

	@Override
	protected GwxResponse<List<Order>> onHttpTaskResponseParse(int what, String jsonText) {
		// One parser serves every list request; the what id is not consulted.
		return OrderJsonUtil.parseUserOrderList(jsonText);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_ORDER_DETAIL:
			if (resultCode == Activity.RESULT_OK) {
				onOrderDetailActivityResult(data);
			}
			break;
			
		case REQUEST_CODE_ORDER_CANCEL_RECEIVE:
			if (resultCode == Activity.RESULT_OK) {
				onActivityResultForOrderCancelReceive();
			}
			else {
				// A cancel-receive screen that returns without OK forgets the order, so no refund
				// confirmation is sent for it.
				mCancelOrder = null;
			}
			break;
		}
	}
	
	private void onOrderDetailActivityResult(Intent data) {
		if (data != null) {
			String orderId = data.getStringExtra(OrderDetailActivity.RESULT_KEY_STRING_ID);
			// -1 is the default when the extra is absent; a result lacking either the id or the
			// state leaves the list unchanged.
			int orderNewState = data.getIntExtra(OrderDetailActivity.RESULT_KEY_INTEGER_NEW_STATE, -1);
			if (orderId != null && orderNewState != -1) {
				List<Order> orders = mOrderAdapter.getData();
				if (!CollectionUtil.isEmpty(orders)) {
					Order order;
					int i = 0;
					// The do-while is reached only after isEmpty ruled out an empty list; every
					// order with a matching id gets the new state, and the list is redrawn for
					// each match.
					do {
						order = orders.get(i);
						if (orderId.equals(order.getId())) {
							order.setState(orderNewState);
							mOrderAdapter.notifyDataSetChanged();
						}
					}
					while (++i < orders.size());
				}
			}
		}
	}
	
	private void onActivityResultForOrderCancelReceive() {
		if (mCancelOrder != null) {
			User user = GwxApp.getUserCache();
			// Confirms the refund with the stored order's id, number, reason and amount and asks
			// for the already-cancelled state; the listener sets that same state on the order when
			// the reply succeeds.
			HttpTask ht = OrderHttpTaskFactory.getRefundMoneyConfirm(
				user.getOauthToken(), mCancelOrder.getId(), 
				mCancelOrder.getOrderNo(), mCancelOrder.getRefundReason(), 
				mCancelOrder.getRefundMoney(), Order.STATE_ALREADY_CANCEL);
			ht.setListener(new OrderStateUpdateListener(
				HTTP_TASK_WHAT_LESSON_CONFIRM_CANCEL, mCancelOrder));
			ht.execute();
		}
	}

	private void onOrderAdapterItemViewClick(int position, View itemView) {
		Order order = mOrderAdapter.getItem(position);
		// A null item clears the pending cancel order and opens nothing.
		if (order == null) {
			mCancelOrder = null;
		}
		else if (itemView.getId() == R.id.rlContentDiv) {
			OrderDetailActivity.startActivityForResult(
				getActivity(), order.getId(), REQUEST_CODE_ORDER_DETAIL);
		}
		else if (itemView.getId() == R.id.tvAction) {
			if (order.getState() == Order.STATE_WAIT_LESSON) {
				// State 1 sends 2 and state 2 sends 3 as the new state, the same values the
				// listener sets on success.
				showOrderUpdateTipDialog(order, HTTP_TASK_WHAT_LESSON_START, Order.STATE_LESSONING);
			}
			else if (order.getState() == Order.STATE_LESSONING) {
				showOrderUpdateTipDialog(order, HTTP_TASK_WHAT_LESSON_COMPLETED, Order.STATE_ALREADY_COMPLETED);
			}
			else if (order.getState() == Order.STATE_WAIT_CANCEL
					 && order.getCancelType() == Order.CANCEL_TYPE_FROM_STUDENT) {
				// The order is kept here because onActivityResult gets only the result code and
				// needs it to build the refund request. Other cancel types and other states leave
				// the action button without effect.
				mCancelOrder = order;
				OrderCancelReceiveActivity.startActivityForResult(getActivity(), 
					order.getStudentName(), order.getRefundReason(), 
					order.getRefundMoney(), REQUEST_CODE_ORDER_CANCEL_RECEIVE);
			}
		}
		else if (itemView.getId() == R.id.tvCourseItem) {
			CourseListAct.startActivity(getActivity(), order.getId());
		}
	}
	
	private void executeOrderUpdateHttpTask(Order order, int what, int newState) {
		User user = GwxApp.getUserCache();
		HttpTask ht = OrderHttpTaskFactory.getUserOrderUpdate(
			user.getOauthToken(), order.getId(), newState);
		ht.setListener(new OrderStateUpdateListener(what, order));
		ht.execute();
	}
	
	private void showOrderUpdateTipDialog(final Order order, 
			final int what, final int newState) {
		// Prompt text is picked by what; both callers pass one of the two lesson ids.
		String tipText = "";
		if (what == HTTP_TASK_WHAT_LESSON_START) {
			tipText = getString(R.string.order_confirm_lesson_start);
		}
		else if (what == HTTP_TASK_WHAT_LESSON_COMPLETED) {
			tipText = getString(R.string.order_confirm_lesson_completed);
		}
		Dialog dialog = DialogUtil.getTipConfirmDialog(getActivity(), tipText, 
			new BaseDialog.OnClickListener() {
			@Override
			public void onClick(BaseDialog dialog) {
				dialog.dismiss();
				// The update request is sent only after the user confirms; order, what and
				// newState are final so this listener can capture them.
				executeOrderUpdateHttpTask(order, what, newState);
			}
		});
		dialog.show();
	}
	
	private void showOrderUpdateLoadingDialog() {
		if (mOrderUpdateLoadingDialog == null) {
			mOrderUpdateLoadingDialog = DialogUtil.getSystemProgressDialog(
				getActivity(), R.string.order_updating, false);
		}
		
		// Both listeners share this one dialog, so a second update starting during the first does
		// not show it twice.
		if (!mOrderUpdateLoadingDialog.isShowing()) {
			mOrderUpdateLoadingDialog.show();
		}
	}
	
	private void dismissOrderUpdateLoadingDialog() {
		if (mOrderUpdateLoadingDialog != null 
			&& mOrderUpdateLoadingDialog.isShowing())
		{
			mOrderUpdateLoadingDialog.dismiss();
			// The field is cleared only when the dialog was showing; if it was not, the same
			// instance stays for the next show.
			mOrderUpdateLoadingDialog = null;
		}
	}
	
	/**
	 * Links one HttpTask to the order it changes and its what id; it changes the Order object
	 * passed in, which the list shows after notifyDataSetChanged when that object is one of the
	 * adapter's items.
	 */
	private class OrderStateUpdateListener extends HttpTaskTextListener {
		
		private Order mOrder;
		private int mWhat;
		
		public OrderStateUpdateListener(int what, Order order) {
			mOrder = order;
			mWhat = what;
		}

		@Override
		public void onTaskPre() {
			showOrderUpdateLoadingDialog();
		}

		@Override
		public Object onTaskResponse(String taskResult) {
			return OrderJsonUtil.parseOrderStateUpdate(taskResult);
		}

		@Override
		public void onTaskSuccess(Object result) {
			@SuppressWarnings("unchecked")
			GwxResponse<Boolean> resp = (GwxResponse<Boolean>)result;
			// Success needs a successful response whose data is true; false or missing data is
			// sent to onTaskFailed(-1), which dismisses the dialog and shows the failure toast.
			if (resp.isSuccess() 
				&& resp.getData() != null && resp.getData())
			{
				dismissOrderUpdateLoadingDialog();
				// Each case sets the state locally to what the request asked for, keeping the list
				// in step without reloading it.
				switch (mWhat) {
				case HTTP_TASK_WHAT_LESSON_START:
					mOrder.setState(Order.STATE_LESSONING);
					mOrderAdapter.notifyDataSetChanged();
					showToast(R.string.toast_lesson_start_success);
					break;
				case HTTP_TASK_WHAT_LESSON_COMPLETED:
					mOrder.setState(Order.STATE_ALREADY_COMPLETED);
					mOrderAdapter.notifyDataSetChanged();
					showToast(R.string.toast_lesson_completed_success);
					break;
				case HTTP_TASK_WHAT_LESSON_CONFIRM_CANCEL:
					mOrder.setState(Order.STATE_ALREADY_CANCEL);
					mOrderAdapter.notifyDataSetChanged();
					showToast(R.string.toast_lesson_cancel_success);
					break;
				}
			}
			else {
				onTaskFailed(-1);
			}
		}

		@Override
		public void onTaskFailed(int failedCode) {
			// The dialog is dismissed on every failure, including the -1 path from onTaskSuccess;
			// an unknown what id shows no toast.
			dismissOrderUpdateLoadingDialog();
			switch (mWhat) {
			case HTTP_TASK_WHAT_LESSON_START:
				showToast(R.string.toast_lesson_start_failed);
				break;
			case HTTP_TASK_WHAT_LESSON_COMPLETED:
				showToast(R.string.toast_lesson_completed_failed);
				break;
			case HTTP_TASK_WHAT_LESSON_CONFIRM_CANCEL:
				showToast(R.string.toast_lesson_cancel_failed);
				break;
			}
		}
	}
}
