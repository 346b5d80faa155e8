/*
 * Shows one order's details to the teacher, loads that order by the id in the intent, and offers
 * actions that depend on the order's state. The order's GwxResponse is parsed by
 * onNetworkTaskResponse, and its OrderDetail is kept in mOrderDetail, which every view update and
 * action reads. Each action sends an HTTP request to the server. Its OrderStateUpdateListener,
 * when the server confirms, changes the state in mOrderDetail and redraws the status label and
 * toolbar. Cancelling a lesson in progress, and confirming a student's cancellation, first pass
 * through another activity and come back through onActivityResult. If any update succeeded, finish
 * returns the order id and new state to the caller.
 */
package com.dalnevex.teacher.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.SpannableUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxNetworkActivity;
import com.dalnevex.teacher.activity.course.CourseListAct;
import com.dalnevex.teacher.bean.order.Order;
import com.dalnevex.teacher.bean.order.OrderDetail;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.dialog.BaseDialog;
import com.dalnevex.teacher.httptask.OrderHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.OrderJsonUtil;
import com.dalnevex.teacher.umeng.UmengAgent;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.DialogUtil;

public class OrderDetailActivity extends GwxNetworkActivity<OrderDetail> implements UmengEvent {
    /**
     * Keys of the result extras set in finish. The value "orderId" is also the extra name that
     * startActivityForResult writes and getNetworkTask reads.
     */
    public static String RESULT_KEY_STRING_ID = "orderId";
    public static String RESULT_KEY_INTEGER_NEW_STATE = "newState";
    /**
     * Null until the detail load succeeds. Action handlers are only attached after that, and the
     * update listener changes its state in place rather than reloading.
     */
    private OrderDetail mOrderDetail;
    private TextView mTvOrderStateView;

    /**
     * Request codes for the two child screens, matched in onActivityResult. They are separate from
     * the what values below, which only pick the local update and toast in
     * OrderStateUpdateListener.
     */
    private final int REQUEST_CODE_ORDER_CANCEL_LESSONING = 1;
    private final int REQUEST_CODE_ORDER_CANCEL_CONFIRM = 2;

    private final int HTTP_TASK_WHAT_LESSON_START = 1;
    private final int HTTP_TASK_WHAT_LESSON_COMPLETED = 2;
    private final int HTTP_TASK_WHAT_CANCEL_WAIT_PAY = 3;
    private final int HTTP_TASK_WHAT_CANCEL_ALREADY_PAY = 4;
    private final int HTTP_TASK_WHAT_CANCEL_LESSONING = 5;
    private final int HTTP_TASK_WHAT_CANCEL_CONFIRM = 6;

    /**
     * Created lazily by showOrderUpdateLoadingDialog and set back to null when dismissed, so each
     * update builds a fresh dialog.
     */
    private Dialog mOrderUpdateLoadingDialog;

    /**
     * Set true by any confirmed state update. finish reports a result only when it is true.
     */
    private boolean mOrderStateUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_detail);

        // The order is fetched once the layout is set. The views are filled only later, in
        // onNetworkTaskSuccess.
        executeNetworkTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the user backing out of a cancel screen, send no
        // request.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ORDER_CANCEL_LESSONING:
                    onActivityResultForOrderCancelLessoning(data);
                    break;
                case REQUEST_CODE_ORDER_CANCEL_CONFIRM:
                    onActivityResultForOrderCancelConfirm();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // When nothing changed, or the load never finished, no result is set and the caller gets
        // the default cancelled result.
        if (mOrderDetail != null && mOrderStateUpdated) {
            Intent data = new Intent();
            data.putExtra(RESULT_KEY_STRING_ID, mOrderDetail.getId());
            data.putExtra(RESULT_KEY_INTEGER_NEW_STATE, mOrderDetail.getState());
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initTitleView() {
        addTitleMiddleTextViewWithBack(R.string.order_detail);
    }

    @Override
    protected void initContentView() {
        mTvOrderStateView = (TextView) findViewById(R.id.tvOrderState);
    }

    @Override
    protected HttpTask getNetworkTask() {
        // Reads the order id from the same "orderId" extra that startActivityForResult puts.
        return OrderHttpTaskFactory.getUserOrderDetail(GwxApp.getUserCache().getOauthToken(),getIntent().getStringExtra("orderId"));
    }

    @Override
    protected GwxResponse<OrderDetail> onNetworkTaskResponse(String jsonText) {
        return OrderJsonUtil.parseOrderDetail(jsonText);
    }

    @Override
    protected void onNetworkTaskSuccess(OrderDetail orderDetail) {
        mOrderDetail = orderDetail;
        // The content is drawn before the toolbar, and both read the same mOrderDetail.
        invalidateContentView();
        invalidateToolBarViews();
    }

    private void invalidateContentView(){
        AsyncImageView aivAvatar = (AsyncImageView) findViewById(R.id.aivAvatar);
        // The layout width in pixels is squared and passed as the second argument of
        // setAsyncScaleImage. For example, a width of 120 gives 14400.
        final int avaWidth = aivAvatar.getLayoutParams().width;
        aivAvatar.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {

            @Override
            public Bitmap onImageLocalBitmap(String imageUri, Bitmap bitmap) {
                // The round crop is applied only when a bitmap was loaded. A null bitmap passes
                // through as null.
                return bitmap == null ? null : ImageUtil.toRoundBitmap(bitmap);
            }

        });
        aivAvatar.setAsyncScaleImage(mOrderDetail.getStudentAvatar(),avaWidth * avaWidth,
                android.R.color.transparent);

        TextView tvStudentName = (TextView) findViewById(R.id.tvStudentName);
        tvStudentName.setText(mOrderDetail.getStudentName());

        TextView tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
        tvOrderNo.setText(getString(R.string.fmt_order_no, mOrderDetail.getOrderNo()));

        TextView tvCourseName = (TextView) findViewById(R.id.tvCourseName);
        tvCourseName.setText(getString(R.string.fmt_teach_course_name, mOrderDetail.getCourseName()));

        TextView tvPackageName = (TextView) findViewById(R.id.tvPackageName);
        tvPackageName.setText(mOrderDetail.getPackageName());

        TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setText(mOrderDetail.getAddress());

        TextView tvTeacherPrice = (TextView) findViewById(R.id.tvTeacherPrice);
        tvTeacherPrice.setText(getString(R.string.fmt_teacher_price,String.valueOf(mOrderDetail.getPrice())));

        TextView tvCostHour = (TextView) findViewById(R.id.tvCostHour);
        tvCostHour.setText(getString(R.string.fmt_lesson_hour,String.valueOf(mOrderDetail.getCostHour())));

        TextView tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        // Appends rather than sets: the amount as a styled span, then the currency suffix, both
        // added after whatever text the view already holds.
        tvTotalPrice.append(SpannableUtil.getSpannableText(String.valueOf(mOrderDetail.getAmount()), 28, 0xFFFF6000, true));
        tvTotalPrice.append(getString(R.string.yuan));
        // The status label is drawn here on load and redrawn on its own after each confirmed
        // update.
        invalidateOrderStateView();

        TextView tvTimeStamp = (TextView) findViewById(R.id.tvTimeStamp);
        tvTimeStamp.setText(getString(R.string.fmt_order_create_time, mOrderDetail.getTimeText()));

        TextView tvLastTime = (TextView) findViewById(R.id.tvLastTime);
        tvLastTime.setText(getString(R.string.fmt_last_detail_time,mOrderDetail.getLast_hour()));

        TextView tvCourseItem = (TextView) findViewById(R.id.tvCourseItem);

        // Comparing the literal against the field keeps a null flag from throwing. Any value other
        // than "1" hides the course link.
        if("1".equals(mOrderDetail.getIs_recommend())){
            ViewUtil.showView(tvCourseItem);
            tvCourseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseListAct.startActivity(OrderDetailActivity.this,mOrderDetail.getId());
                }
            });
        }else {
            ViewUtil.goneView(tvCourseItem);
        }

    }

    private void onActivityResultForOrderCancelLessoning(Intent data){
        if(data != null){
            // -1 is the default when the money extra is missing. In that case no request is sent,
            // just as when data is null.
            int refundMoney = data.getIntExtra(OrderCancelActiveActivity.RESULT_KEY_INT_MONEY, -1);
            if(refundMoney != -1){
                String reason = data.getStringExtra(OrderCancelActiveActivity.RESULT_KEY_STRING_REASON);

                User user = GwxApp.getUserCache();
                // The reason and refund amount entered by the teacher go with the request, which
                // asks for the wait-for-cancel state. On success the listener also marks the
                // cancellation as coming from the teacher.
                HttpTask ht = OrderHttpTaskFactory.getRefundMoneyActive(user.getOauthToken(), mOrderDetail.getId(), mOrderDetail.getOrderNo(),
                        reason, String.valueOf(refundMoney), Order.STATE_WAIT_CANCEL);
                ht.setListener(new OrderStateUpdateListener(HTTP_TASK_WHAT_CANCEL_LESSONING, Order.STATE_WAIT_CANCEL));
                ht.execute();
            }
        }
    }

    private void onActivityResultForOrderCancelConfirm(){
        User user = GwxApp.getUserCache();
        // No extras are read back. The request reuses the refund reason and money already held in
        // the order detail from the student's cancellation.
        HttpTask ht = OrderHttpTaskFactory.getRefundMoneyConfirm(user.getOauthToken(), mOrderDetail.getId(), mOrderDetail.getOrderNo(),
                mOrderDetail.getRefundReason(), mOrderDetail.getRefundMoney(), Order.STATE_ALREADY_CANCEL);
        ht.setListener(new OrderStateUpdateListener(HTTP_TASK_WHAT_CANCEL_CONFIRM, Order.STATE_ALREADY_CANCEL));
        ht.execute();
    }

    // Order states: 0 wait pay, 1 wait lesson, 2 lessoning, 3 completed, 4 waiting for cancel, 5 cancelled
    private void invalidateOrderStateView() {
        // Maps each known state to its label and colour. A completed order is further split on
        // whether it has a comment, and any unknown state clears the label.
        int orderState = mOrderDetail.getState();
        if (orderState == Order.STATE_WAIT_PAY) {
            mTvOrderStateView.setText(R.string.wait_pay);
            mTvOrderStateView.setTextColor(0xFFDE1E1E);
        } else if (orderState == Order.STATE_WAIT_LESSON) {
            mTvOrderStateView.setText(R.string.wait_lesson);
            mTvOrderStateView.setTextColor(0xFF4CD7FF);
        } else if (orderState == Order.STATE_LESSONING){
            mTvOrderStateView.setText(R.string.doing_lesson);
            mTvOrderStateView.setTextColor(0xFF4CD7FF);
        }else if (orderState == Order.STATE_ALREADY_COMPLETED) {
            mTvOrderStateView.setTextColor(0xFFAAAAAA);
            if(mOrderDetail.isComment()){
                mTvOrderStateView.setText(R.string.alreay_complted_commented);
            } else {
                mTvOrderStateView.setText(R.string.alreay_complted_uncomment);
            }
        }  else if (orderState == Order.STATE_WAIT_CANCEL) {
            mTvOrderStateView.setText(R.string.wait_cancel);
            mTvOrderStateView.setTextColor(0xFFAAAAAA);
        } else if (orderState == Order.STATE_ALREADY_CANCEL) {
            mTvOrderStateView.setText(R.string.alreay_cancel);
            mTvOrderStateView.setTextColor(0xFFAAAAAA);
        }else {
            mTvOrderStateView.setText("");
        }
    }

    private void invalidateToolBarViews(){
        // The toolbar holds up to two buttons. Each branch sets which ones show and their text,
        // background and click action, or hides the whole bar for states with no action.
        LinearLayout llToolBar = (LinearLayout) findViewById(R.id.llToolBarDiv);
        TextView tvActionRight = (TextView) findViewById(R.id.tvActionRight);
        TextView tvActionLeft = (TextView) findViewById(R.id.tvActionLeft);
        int orderState = mOrderDetail.getState();
        if (orderState == Order.STATE_WAIT_PAY) {
            tvActionLeft.setText(R.string.cancel_book);
            tvActionLeft.setBackgroundResource(R.drawable.selector_bg_white_black_border);
            tvActionLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showOrderUpdateTipDialog(HTTP_TASK_WHAT_CANCEL_WAIT_PAY, Order.STATE_ALREADY_CANCEL);
                }

            });
            showView(tvActionLeft);
            // Padding is set after the background because setting a background resource can
            // replace the view's padding with the drawable's own.
            tvActionLeft.setPadding(DensityUtil.dip2px(18), DensityUtil.dip2px(8), DensityUtil.dip2px(18),
                    DensityUtil.dip2px(8));

            goneView(tvActionRight);
            showView(llToolBar);
        } else if (orderState == Order.STATE_WAIT_LESSON) {
            tvActionLeft.setText(R.string.cancel_book);
            tvActionLeft.setBackgroundResource(R.drawable.selector_bg_white_black_border);
            // A paid order still waiting for its lesson is cancelled through a confirm dialog and
            // a refund request, not a plain state update.
            tvActionLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onOrderCancelAlreadyPay();
                }

            });
            showView(tvActionLeft);
            tvActionLeft.setPadding(DensityUtil.dip2px(18), DensityUtil.dip2px(8), DensityUtil.dip2px(18),
                    DensityUtil.dip2px(8));

            tvActionRight.setText(R.string.lesson_start);
            tvActionRight.setBackgroundResource(R.drawable.selector_bg_red);
            tvActionRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starting the lesson goes through the confirm dialog, then a plain state
                    // update to the lessoning state.
                    showOrderUpdateTipDialog(HTTP_TASK_WHAT_LESSON_START, Order.STATE_LESSONING);
                    UmengAgent.onEvent(OrderDetailActivity.this, UM_CLICKCONFIRMTEACHING);
                }

            });
            showView(tvActionRight);
            tvActionRight.setPadding(DensityUtil.dip2px(18), DensityUtil.dip2px(8), DensityUtil.dip2px(18),
                    DensityUtil.dip2px(8));

            showView(llToolBar);
        } else if (orderState == Order.STATE_LESSONING) {
            tvActionLeft.setText(R.string.cancel_lesson);
            tvActionLeft.setBackgroundResource(R.drawable.selector_bg_white_black_border);
            tvActionLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens a screen that collects a reason and refund amount, given the order
                    // amount to start from. Its result comes back through
                    // onActivityResultForOrderCancelLessoning.
                    OrderCancelActiveActivity.startActivityForResult(OrderDetailActivity.this, REQUEST_CODE_ORDER_CANCEL_LESSONING,
                            mOrderDetail.getAmount());
                    UmengAgent.onEvent(OrderDetailActivity.this, UM_CLICK_CANCELORDER);
                }

            });
            showView(tvActionLeft);
            tvActionLeft.setPadding(DensityUtil.dip2px(18), DensityUtil.dip2px(8), DensityUtil.dip2px(18),
                    DensityUtil.dip2px(8));

            goneView(tvActionRight);
            showView(llToolBar);
        } else if (orderState == Order.STATE_ALREADY_COMPLETED){
            goneView(llToolBar);
        } else if (orderState == Order.STATE_WAIT_CANCEL) {
            // Only a cancellation started by the student gets a confirm button. One started by the
            // teacher, as set after a lessoning cancel, leaves the toolbar hidden while it waits.
            if (mOrderDetail.getCancelType() == Order.CANCEL_TYPE_FROM_STUDENT) {
                tvActionRight.setText(R.string.confirm_cancel);
                tvActionRight.setBackgroundResource(R.drawable.selector_bg_red);
                tvActionRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The student's reason and refund are shown for review. A RESULT_OK answer
                        // leads to onActivityResultForOrderCancelConfirm.
                        OrderCancelReceiveActivity.startActivityForResult(OrderDetailActivity.this,
                                mOrderDetail.getStudentName(),
                                mOrderDetail.getRefundReason(),
                                mOrderDetail.getRefundMoney(),
                                REQUEST_CODE_ORDER_CANCEL_CONFIRM);
                    }
                });
                goneView(tvActionLeft);
                showView(llToolBar);
            } else {
                goneView(llToolBar);
            }
        }else if (orderState == Order.STATE_ALREADY_CANCEL){
            goneView(llToolBar);
        } else {
            goneView(llToolBar);
        }
    }

    /**
     * Each what value picks its own tip text, and any other value leaves the text empty. newState
     * goes unchanged to both the update request and the listener.
     */
    private void showOrderUpdateTipDialog(final int what, final int newState){
        // For example, HTTP_TASK_WHAT_LESSON_START with STATE_LESSONING shows the lesson-start tip
        // and, once confirmed, sends STATE_LESSONING.
        String tipText = "";
        switch (what){
            case HTTP_TASK_WHAT_LESSON_START:
                tipText = getString(R.string.order_confirm_lesson_start);
                break;
            case HTTP_TASK_WHAT_LESSON_COMPLETED:
                tipText = getString(R.string.order_confirm_lesson_completed);
                break;
            case HTTP_TASK_WHAT_CANCEL_WAIT_PAY:
                tipText = getString(R.string.order_confirm_cancel);
                break;
        }

        Dialog dialog = DialogUtil.getTipConfirmDialog(this, tipText,
                new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        // The update request goes out only from this confirm callback.
                        dialog.dismiss();
                        executeOrderUpdateHttpTask(what, newState);
                    }
                });
        dialog.show();
    }

    private void onOrderCancelAlreadyPay() {
        // Unlike showOrderUpdateTipDialog, confirming here sends a refund request that carries the
        // order's stored refund reason and money and asks for the cancelled state directly.
        Dialog dialog = DialogUtil.getTipConfirmDialog(this, getString(R.string.order_confirm_cancel),
                new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                        User user = GwxApp.getUserCache();
                        HttpTask ht = OrderHttpTaskFactory.getRefundMoneyActive(user.getOauthToken(), mOrderDetail.getId(), mOrderDetail.getOrderNo(),
                                mOrderDetail.getRefundReason(), mOrderDetail.getRefundMoney(), Order.STATE_ALREADY_CANCEL);
                        ht.setListener(new OrderStateUpdateListener(HTTP_TASK_WHAT_CANCEL_ALREADY_PAY, Order.STATE_ALREADY_CANCEL));
                        ht.execute();
                    }
                });
        dialog.show();
    }

    private void executeOrderUpdateHttpTask(int what, int newState){
        User user = GwxApp.getUserCache();
        // Sends only the order id and target state. The what value stays local to the listener.
        HttpTask ht = OrderHttpTaskFactory.getUserOrderUpdate(user.getOauthToken(), mOrderDetail.getId(), newState);
        ht.setListener(new OrderStateUpdateListener(what,newState));
        ht.execute();
    }

    /**
     * An inner class, so it updates the activity's mOrderDetail and views directly. One instance
     * is made per request, holding which action it was and the state to apply.
     */
    private class OrderStateUpdateListener extends HttpTaskTextListener {
        private int mWhat;
        private int mNewState;
        public OrderStateUpdateListener(int what,int newState) {
            mWhat = what;
            mNewState = newState;
        }

        @Override
        public void onTaskPre() {
            // The shared loading dialog is shown before the request runs and is dismissed on both
            // success and failure.
            showOrderUpdateLoadingDialog();
        }

        @Override
        public Object onTaskResponse(String text) {
            return OrderJsonUtil.parseOrderStateUpdate(text);
        }

        @Override
        public void onTaskSuccess(Object result) {
            // The parsed result is cast to a boolean response. The null check before unboxing
            // keeps a missing data field from throwing, and a false or unsuccessful response is
            // handled as a failure with code -1.
            GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
            if(resp.isSuccess() && resp.getData() != null && resp.getData()){
                dismissOrderUpdateLoadingDialog();

                switch (mWhat){
                    case HTTP_TASK_WHAT_LESSON_START:
                        // The new state is set only locally, after the server confirms, and the
                        // order is not reloaded.
                        mOrderDetail.setState(mNewState);
                        invalidateOrderStateView();
                        invalidateToolBarViews();
                        showToast(R.string.toast_lesson_start_success);
                        mOrderStateUpdated = true;
                        break;
                    case HTTP_TASK_WHAT_LESSON_COMPLETED:
                        mOrderDetail.setState(mNewState);
                        invalidateOrderStateView();
                        invalidateToolBarViews();
                        showToast(R.string.toast_lesson_completed_success);
                        mOrderStateUpdated = true;
                        break;
                    case HTTP_TASK_WHAT_CANCEL_WAIT_PAY:
                        mOrderDetail.setState(mNewState);
                        invalidateOrderStateView();
                        invalidateToolBarViews();
                        showToast(R.string.toast_lesson_cancel_success);
                        mOrderStateUpdated = true;
                        break;
                    case HTTP_TASK_WHAT_CANCEL_ALREADY_PAY:
                        mOrderDetail.setState(mNewState);
                        // Clearing the cancel type goes with moving straight to cancelled, a state
                        // for which the toolbar is hidden.
                        mOrderDetail.setCancelType(Order.CANCEL_TYPE_FROM_NONE);
                        invalidateOrderStateView();
                        invalidateToolBarViews();
                        showToast(R.string.toast_lesson_cancel_success);
                        mOrderStateUpdated = true;
                        break;
                    case HTTP_TASK_WHAT_CANCEL_LESSONING:
                        mOrderDetail.setState(mNewState);
                        // Marking the cancellation as coming from the teacher keeps the confirm
                        // button off this side while the state waits on the student.
                        mOrderDetail.setCancelType(Order.CANCEL_TYPE_FROM_TEACHER);
                        invalidateOrderStateView();
                        invalidateToolBarViews();
                        showToast(R.string.toast_lesson_cancel_success_wait_student);
                        mOrderStateUpdated = true;
                        break;
                    case HTTP_TASK_WHAT_CANCEL_CONFIRM:
                        mOrderDetail.setState(mNewState);
                        invalidateOrderStateView();
                        invalidateToolBarViews();
                        showToast(R.string.toast_lesson_cancel_success);
                        mOrderStateUpdated = true;
                        break;
                }
            } else {
                // Routes to the same failure path as a network error, so the dialog is dismissed
                // and the action's failure toast is shown.
                onTaskFailed(-1);
            }
        }

        @Override
        public void onTaskFailed(int failedCode) {
            dismissOrderUpdateLoadingDialog();

            // All cancel actions share one failure message. An unknown what falls back to a
            // generic update-failed toast.
            switch (mWhat){
                case HTTP_TASK_WHAT_LESSON_START:
                    showToast(R.string.toast_lesson_start_failed);
                    break;
                case HTTP_TASK_WHAT_LESSON_COMPLETED:
                    showToast(R.string.toast_lesson_completed_failed);
                    break;
                case HTTP_TASK_WHAT_CANCEL_WAIT_PAY:
                    showToast(R.string.toast_lesson_cancel_failed);
                    break;
                case HTTP_TASK_WHAT_CANCEL_ALREADY_PAY:
                    showToast(R.string.toast_lesson_cancel_failed);
                    break;
                case HTTP_TASK_WHAT_CANCEL_LESSONING:
                    showToast(R.string.toast_lesson_cancel_failed);
                    break;
                case HTTP_TASK_WHAT_CANCEL_CONFIRM:
                    showToast(R.string.toast_lesson_cancel_failed);
                    break;
                default:
                    showToast(R.string.toast_order_update_failed);
                    break;
            }
        }
    }

    private void showOrderUpdateLoadingDialog(){
        if (mOrderUpdateLoadingDialog == null){
            mOrderUpdateLoadingDialog = DialogUtil.getSystemProgressDialog(this, R.string.order_updating, false);
        }
        // Prevents a second show call when another update starts while the dialog is still up.
        if(!mOrderUpdateLoadingDialog.isShowing()){
            mOrderUpdateLoadingDialog.show();
        }
    }

    private void dismissOrderUpdateLoadingDialog(){
        if(mOrderUpdateLoadingDialog != null && mOrderUpdateLoadingDialog.isShowing()){
            mOrderUpdateLoadingDialog.dismiss();
            mOrderUpdateLoadingDialog = null;
        }
    }

    /**
     * Entry point for callers. It passes the order id and starts for a result, so the caller gets
     * the id and new state back from finish when an update succeeded.
     */
    public static void startActivityForResult(Activity activity, String orderId, int requestCode){
        Intent intent = new Intent();
        intent.setClass(activity, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        activity.startActivityForResult(intent, requestCode);
    }
}
