/*
 * Shows the signed-in user's received comments as a paged, pull-to-refresh list on the shared
 * list-screen base class. The base class drives paging and asks this class for a request per case.
 * All three cases send the same comments request with the cached user's token, and the text that
 * comes back is parsed into a list of ReceiveComment.
 */
package com.dalnevex.teacher.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.view.Listview.XListView;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxCommonXListActivity;
import com.dalnevex.teacher.adapter.user.ReceiveCommentsAdapter;
import com.dalnevex.teacher.bean.user.ReceiveComment;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;

import java.util.List;

public class ReceiveCommentsActivity extends GwxCommonXListActivity<ReceiveComment> {

    /**
     * Cached signed-in user; its token is read by every request builder below.
     */
    private User mUser;

    @Override
    protected void initData() {
        mUser = GwxApp.getUserCache();
    }

    @Override
    protected void initTitleView() {
        addTitleMiddleTextViewWithBack(R.string.receive_comments);
    }

    @Override
    protected void onInitContentViews(FrameLayout parent, XListView listView, ImageView emptyImageView) {
        // Pull-to-refresh and load-more are both turned on, so the base class may ask for either
        // the pull or the more request.
        listView.setAdapter(new ReceiveCommentsAdapter());
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
    }

    @Override
    protected HttpTask getInitRefreshHttpTask(int page, int pageLimit) {
        // First load, pull refresh and load more differ only in the page number the base class
        // passes in.
        return UserHttpTaskFactory.getReceiveComments(mUser.getOauthToken(), page, pageLimit);
    }

    @Override
    protected HttpTask getPullRefreshHttpTask(int page, int pageLimit) {
        return UserHttpTaskFactory.getReceiveComments(mUser.getOauthToken(), page, pageLimit);
    }

    @Override
    protected HttpTask getMoreRefreshHttpTask(int page, int pageLimit) {
        return UserHttpTaskFactory.getReceiveComments(mUser.getOauthToken(), page, pageLimit);
    }

    @Override
    protected GwxResponse<List<ReceiveComment>> onHttpTaskResponseParse(int what, String text) {
        // The what code is ignored because every request here returns the same comment-list shape.
        return UserJsonUtil.parseUserReceiveComment(text);
    }

    @Override
    protected int getEmptyDrawableResId() {
        // Drawable shown by the base class when the list comes back empty.
        return R.drawable.ic_tip_null_receive_comments;
    }

    /**
     * Plain launch with no extras and no custom transition.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ReceiveCommentsActivity.class);
        activity.startActivity(intent);
    }
}
