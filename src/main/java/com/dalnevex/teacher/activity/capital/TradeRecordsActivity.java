/*
 * Paged list of all of the user's trade records, built on GwxCommonXListActivity. The base class
 * supplies the frame and the XListView, and it asks for a request for each kind of load. Here the
 * first load, pull-to-refresh and load-more all build the same trade-list request with the page
 * and page size they are given. Every response is parsed by CapitalJsonUtil.parseTradeRecords into
 * a list of TradeRecord.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.util.ViewUtil;
import com.rentalor.view.Listview.XListView;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxCommonXListActivity;
import com.dalnevex.teacher.adapter.capital.TradeRecordAllAdapter;
import com.dalnevex.teacher.bean.capital.TradeRecord;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.CapitalJsonUtil;

import java.util.List;

/**
 *
 * 描述：交易记录
 */
public class TradeRecordsActivity extends GwxCommonXListActivity<TradeRecord> {

    @Override
    protected void initData() {

    }

    @Override
    protected void initTitleView() {
        addTitleMiddleTextViewWithBack(R.string.all_trade);
    }

    @Override
    protected void onInitContentViews(FrameLayout frame, XListView xListView, ImageView tipView) {
        frame.setBackgroundResource(R.color.app_bg_list);
        TradeRecordAllAdapter adapter = new TradeRecordAllAdapter();

        // The 8dp header and footer spacers keep the first and last rows away from the list edges.
        xListView.addHeaderView(ViewUtil.inflateSpaceViewBydp(8));
        xListView.addFooterView(ViewUtil.inflateSpaceViewBydp(8));

        xListView.setAdapter(adapter);
        // Both pull-to-refresh and load-more are turned on, so the base class may call either of
        // the two page hooks below.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
    }

    @Override
    protected int getEmptyDrawableResId() {
        return 0;
    }

    @Override
    protected HttpTask getInitRefreshHttpTask(int page, int pageLimit) {
        // All three hooks send the same request with the current OAuth token. Only the page and
        // page size differ from one call to the next.
        return CapitalHttpTaskFactory.getTradeAll(GwxApp.getUserCache().getOauthToken(), page, pageLimit);
    }

    @Override
    protected HttpTask getPullRefreshHttpTask(int page, int pageLimit) {
        return CapitalHttpTaskFactory.getTradeAll(GwxApp.getUserCache().getOauthToken(), page, pageLimit);
    }

    @Override
    protected HttpTask getMoreRefreshHttpTask(int page, int pageLimit) {
        return CapitalHttpTaskFactory.getTradeAll(GwxApp.getUserCache().getOauthToken(), page, pageLimit);
    }

    @Override
    protected GwxResponse<List<TradeRecord>> onHttpTaskResponseParse(int what, String jsonText) {
        return CapitalJsonUtil.parseTradeRecords(jsonText);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TradeRecordsActivity.class);

        activity.startActivity(intent);
    }

}
