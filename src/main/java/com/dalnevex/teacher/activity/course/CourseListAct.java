/*
 * Shows the course plan of one order as an expandable list of knowledge groups. When a student id
 * is passed in, it also lets the teacher pick one knowledge item and start a class on it. The
 * inherited network task fetches the plan; the parsed detail fills the header icon and title, then
 * the adapter, and finally one group is expanded and scrolled to. The student id extra picks the
 * mode in two places, the request flag and the adapter state with its bottom start-class bar, and
 * both places use the same null-or-empty test.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxNetworkActivity;
import com.dalnevex.teacher.adapter.course.AdviserCourseDetailAdapter;
import com.dalnevex.teacher.bean.course.AdviserCourseDetail;
import com.dalnevex.teacher.bean.course.CourseQr;
import com.dalnevex.teacher.bean.course.KnowledgeGroup;
import com.dalnevex.teacher.bean.course.KnowledgeItem;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;

import java.util.List;

/**
 * 描述：课程计划界面
 */
public class CourseListAct extends GwxNetworkActivity<AdviserCourseDetail> {

    private ExpandableListView exList;
    private AdviserCourseDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exList = ViewUtil.getCleanExpandListView(this, R.id.elv);
        setContentViewWithFloatTitle(exList);
        executeNetworkTask();
    }

    @Override
    protected HttpTask getNetworkTask() {
        String studentId = getIntent().getStringExtra("studentId");
        // The same test appears in initContentView, so the request flag and the adapter mode
        // match: "0" goes with SHOW_MODE and "1" goes with SELECT_MODE.
        if ("".equals(studentId) || studentId == null) {
            //无studentId，仅查看课程计划
            return CourseHttpTaskFactory.getCourseInfo(GwxApp.getUserCache().getOauthToken(), getIntent().getStringExtra("id"),
                    "0");
        } else {
            //带studentId，可选课上课
            return CourseHttpTaskFactory.getCourseInfo(GwxApp.getUserCache().getOauthToken(), getIntent().getStringExtra("id"),
                    "1");
        }
    }

    /**
     * 描述：解析出课程的所有信息
     */
    @Override
    protected GwxResponse<AdviserCourseDetail> onNetworkTaskResponse(String jsonText) {
        LogMgr.d(jsonText);
        // getGwxResponseFromJson unwraps the response envelope and hands its data field to this
        // listener, which parses it with fastjson into one AdviserCourseDetail.
        return HttpTaskJsonUtil.getGwxResponseFromJson(jsonText, new HttpTaskJsonUtil.OnParseDataFieldJsonListener<AdviserCourseDetail>() {

            @Override
            public AdviserCourseDetail onParseDataFieldJson(String dataJsonText) throws Exception {
                return JSON.parseObject(dataJsonText, AdviserCourseDetail.class);
            }
        });
    }

    @Override
    protected void onNetworkTaskSuccess(AdviserCourseDetail result) {
        // The header views are filled first. A group is expanded only when invalidateContent
        // reports a non-empty knowledge list.
        invalidateHeaderViews(result);
        if (invalidateContent(result)) {
            expandGroup(result.getKnowledge());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initTitleView() {
        addTitleMiddleTextViewWithBack("课程计划");
    }

    @Override
    protected void initContentView() {
        adapter = new AdviserCourseDetailAdapter();
        String studentId = getIntent().getStringExtra("studentId");
        if ("".equals(studentId) || studentId == null) {
            //无studentId，仅查看课程计划
            adapter.setSelectState(AdviserCourseDetailAdapter.SHOW_MODE);
        } else {
            //带studentId，可选课上课
            FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) exList.getLayoutParams();
            // In select mode the list gets a 48dp bottom margin so its last rows are not hidden
            // under the bottom bar added next.
            listParams.bottomMargin = DensityUtil.dip2px(48);
            addBottomView();
            adapter.setSelectState(AdviserCourseDetailAdapter.SELECT_MODE);
        }
        initExList();
    }

    private void initExList() {
        exList.addHeaderView(getHeaderView());
        exList.setFooterDividersEnabled(true);
        // A 1px gray view after the last row acts as a closing divider.
        exList.addFooterView(ViewUtil.inflateVertSpaceViewBypx(1, R.color.app_bg_split_gray));
        exList.setAdapter(adapter);
    }

    private void addBottomView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View view = getLayoutInflater().inflate(R.layout.bottom_topic_detail, null);
        Button btnStartClass = (Button) view.findViewById(R.id.btnStartClass);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnStartClass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent until the adapter reports a selected item; otherwise a toast
                // asks the user to choose a course first.
                if (adapter.isSelectKnowledge()) {
                    final KnowledgeItem knowledge = adapter.getChild(adapter.getSelGroup(), adapter.getSelChild());
                    // The chosen knowledge item's id is sent along with the student id, osType and
                    // forword extras that were passed to this screen.
                    HttpTask task = CourseHttpTaskFactory.beginCourseClass(GwxApp.getUserCache().getOauthToken(), knowledge.getId(), getIntent().getStringExtra("studentId"), getIntent().getStringExtra("osType"), getIntent().getStringExtra("forword"));
                    task.setListener(new HttpTaskTextListener() {

                        @Override
                        public Object onTaskResponse(String text) {
                            return HttpTaskJsonUtil.getGwxResponseFromJson(text, new HttpTaskJsonUtil.OnParseDataFieldJsonListener<List<CourseQr>>() {

                                @Override
                                public List<CourseQr> onParseDataFieldJson(String dataJsonText) throws Exception {
                                    // The data field is parsed as a list of CourseQr, although
                                    // onTaskSuccess reads only the success flag.
                                    return JSON.parseArray(dataJsonText, CourseQr.class);
                                }
                            });
                        }

                        @Override
                        public void onTaskSuccess(Object obj) {
                            //服务器拒绝开课时留在本界面
                            if (!((GwxResponse<?>) obj).isSuccess()) {
                                return;
                            }
                            Intent intent = CourseListAct.this.getIntent();
                            // The class screen opens with the order id, the chosen knowledge id
                            // and the same student, osType and forword values. This list screen is
                            // then finished, so going back does not return to it.
                            CourseProgress.startActivity(CourseListAct.this, intent.getStringExtra("forword"), CourseListAct.this.getIntent().getStringExtra("id"),
                                    knowledge.getId(), intent.getStringExtra("studentId"), null, intent.getStringExtra("osType"));
                            CourseListAct.this.finish();
                        }

                        @Override
                        public boolean onTaskSaveCache(Object result) {
                            // Returns false from the listener's save-cache hook for this response.
                            return false;
                        }
                    });
                    task.execute();
                } else {
                    ToastUtil.showToast("请选择相关课程，再开始上课");
                }
            }
        });
        getExDecorView().addView(view, params);
    }

    private View getHeaderView() {
        return getLayoutInflater().inflate(R.layout.item_course_adviser_course_detail_header, null);
    }

    protected boolean invalidateContent(AdviserCourseDetail result) {
        adapter.setData(result.getKnowledge());
        adapter.notifyDataSetChanged();
        // The adapter is given whatever came back, but the method returns true only for a
        // non-empty list, and that return value decides whether expandGroup runs.
        return !CollectionUtil.isEmpty(result.getKnowledge());
    }

    private void expandGroup(List<KnowledgeGroup> knowledges) {
        if (!CollectionUtil.isEmpty(knowledges)) {
            String completedKnowledgeId = getIntent().getStringExtra("knowledgeId");
            // Without a knowledgeId extra, the first group is opened and the list stays at the
            // top.
            if (TextUtils.isEmpty(completedKnowledgeId)) {
                exList.expandGroup(0);
            } else {
                ExpandBean eb = getExpandGroupPos(completedKnowledgeId, knowledges);
                exList.expandGroup(eb.expandGroup);
                if (LogMgr.isDebug()) {
                    LogMgr.d("~~selectionPos = " + eb.selectionPos);
                }
                try {
                    // Position 0 is the header view added in initExList, so a value of 0 leaves
                    // the list where it is.
                    if (eb.selectionPos > 0) {
                        exList.setSelectionFromTop(eb.selectionPos, 0);
                    }
                } catch (Exception e) {
                    //有可能adapter没更新完，selectionPos就值改变了
                }
            }
        }
    }

    /**
     * Walks the groups in order, adding one row for each group passed, then adds the child index
     * inside the matching group. For a match at group 2, child 1, the count reaches 1, 2 and 3
     * over the three groups, then 3 + 1 = 4, with expandGroup set to 2. If no child matches,
     * expandGroup stays 0 and selectionPos ends equal to the number of groups.
     */
    private ExpandBean getExpandGroupPos(String completedKnowledgeId, List<KnowledgeGroup> knowledges) {
        ExpandBean eb = new ExpandBean();
        for (int i = 0; i < knowledges.size(); i++) {
            eb.selectionPos++;
            // getSubclass() must be non-null for every group reached, because its size is read
            // without a check.
            for (int j = 0; j < knowledges.get(i).getSubclass().size(); j++) {
                // equals is called on the knowledge id, which expandGroup has already found to be
                // non-empty.
                if (completedKnowledgeId.equals(knowledges.get(i).getSubclass().get(j).getId())) {
                    eb.expandGroup = i;
                    //只有目标分类展开，前面收起的分类各占一行，只数目标分类里的子项
                    eb.selectionPos += j;
                    return eb;
                }
            }
        }
        return eb;
    }

    private void invalidateHeaderViews(AdviserCourseDetail result) {
        AsyncImageView aivIcon = (AsyncImageView) findViewById(R.id.aivCourseIcon);
        aivIcon.setAsyncCacheScaleImageByLps("assets:///category/y_" + result.getSubject_id() + ".png", android.R.color.transparent);
        TextView tvCourseName = (TextView) findViewById(R.id.tvCourseName);
        tvCourseName.setText(result.getSubject());
    }

    public static void startActivity(Activity activity, String id) {
        // Passes a null knowledgeId, so the plan opens with the first group expanded.
        startActivity(activity, id, null);
    }

    public static void startActivity(Activity activity, String id, String knowledgeId) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseListAct.class);
        //这是orderId
        intent.putExtra("id", id);
        // knowledgeId is stored only when non-empty; expandGroup treats a missing extra the same
        // as an empty one.
        if (!TextUtils.isEmpty(knowledgeId))
            intent.putExtra("knowledgeId", knowledgeId);
        activity.startActivity(intent);
    }

    /**
     * @param studentId 如果是null代表是只是查看课程计划而已，不带选课功能的
     */
    public static void startActivity(Activity activity, String forword, String orderId, String knowledgeId, String studentId, String osType) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseListAct.class);
        intent.putExtra("id", orderId);
        intent.putExtra("forword", forword);
        // studentId is stored even when null, and a null or empty value makes the screen
        // view-only.
        intent.putExtra("studentId", studentId);
        intent.putExtra("osType", osType);
        if (!TextUtils.isEmpty(knowledgeId))
            intent.putExtra("knowledgeId", knowledgeId);
        activity.startActivity(intent);
    }

    /**
     * Holds the result of getExpandGroupPos: the index of the group to expand and the flat list
     * position to scroll to.
     */
    private static class ExpandBean {
        //要开启的大分类
        int expandGroup;
        //定位在listview的哪个位置
        int selectionPos;
    }

}
