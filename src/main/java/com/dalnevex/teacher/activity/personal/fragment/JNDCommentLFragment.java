/*
 * Shows the signed-in teacher's course packages in a list under two fixed header rows and lets the
 * teacher add or delete packages. onAttach starts a server fetch, and onViewCreated wires the
 * ListView to an adapter that reads the shared mListCoursePackage. A successful fetch refills that
 * list in place and tells the adapter to redraw. Clicking the second header opens course type
 * selection, and an OK result triggers a refetch. Long-clicking a package asks for confirmation,
 * sends a delete request, and on success removes the row locally; data index i is always shown at
 * list position i + 2.
 */
package com.dalnevex.teacher.activity.personal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ToastUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.course.CourseTypeSelectActivity;
import com.dalnevex.teacher.activity.personal.BackScrollManager;
import com.dalnevex.teacher.activity.personal.CarouselContainer;
import com.dalnevex.teacher.bean.course.CoursePackage;
import com.dalnevex.teacher.dialog.BaseDialog;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.jsonutil.CourseJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;
import com.dalnevex.teacher.util.GwxTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both item click and long-click listener in initListView.
 */
public class JNDCommentLFragment extends ListFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private ListView mListView = null;
    private CarouselListAdapter mCarouselListAdapter = null;
    private Activity mActivity;
    /**
     * Single backing list that the adapter reads without copying; fetches replace its contents and
     * deletes remove entries from it.
     */
    private List<CoursePackage> mListCoursePackage = null;
    /**
     * Header view that belongs to the host activity, not to this fragment; it is only handed to
     * the scroll manager.
     */
    private CarouselContainer mCarousel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looked up in the activity's layout, so a layout without carousel_header yields null
        // here.
        mCarousel = (CarouselContainer) activity.findViewById(R.id.carousel_header);
        mActivity = activity;
        // Created before doGetData so the success callback always has a list to fill; each attach
        // starts from an empty list.
        mListCoursePackage = new ArrayList<CoursePackage>();
        doGetData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps ListFragment's default view, which supplies the ListView that getListView returns.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getListView needs the created view, so list setup waits until here rather than onAttach.
        initListView();
    }

    private void initListView() {
        mListView = getListView();
        // Scroll events go to BackScrollManager together with the activity's carousel header.
        mListView.setOnScrollListener(new BackScrollManager(mCarousel, 1));
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setSelector(R.color.transparent);
        mListView.setDivider(null);

        mCarouselListAdapter = new CarouselListAdapter();
        setListAdapter(mCarouselListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 is the second header row; the request code 0 is not checked when the result
        // comes back.
        if (position == 1) {
            startActivityForResult(CourseTypeSelectActivity.getIntent(mActivity), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads the whole package list from the server.
        if (resultCode == Activity.RESULT_OK) {
            doGetData();
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // the two header rows do not consume long clicks
        if (position == 0 || position == 1) {
            return false;
        }
        // Data rows consume the long click and ask to delete their package; the header rows pass it on.
        showDeleteTipDialog(position - 2, mListCoursePackage.get(position - 2).getId());
        return true;
    }

    /**
     * Caches the child views of one item_course_package row; it is stored as the row's tag so
     * recycled rows skip the lookups.
     */
    class ViewHolder {
        private AsyncImageView mAivIcon;
        private TextView mTvUnitPrice, mTvPackageName, mTvLessonHour, mTvCourseTypeName, mTvTotalPrice;
        int mPosition;

        public ViewHolder(View convertView) {
            mAivIcon = (AsyncImageView) convertView.findViewById(R.id.aivPackageIcon);
            mTvUnitPrice = (TextView) convertView.findViewById(R.id.tvUnitPrice);
            mTvPackageName = (TextView) convertView.findViewById(R.id.tvPackageName);
            mTvLessonHour = (TextView) convertView.findViewById(R.id.tvLessonHour);
            mTvCourseTypeName = (TextView) convertView.findViewById(R.id.tvCourseTypeName);
            mTvTotalPrice = (TextView) convertView.findViewById(R.id.tvTotalPrice);
        }

        public void fillData(int position) {
            // Converts the list position to a data index, e.g. position 2 reads the first package.
            mPosition = position - 2;
            CoursePackage cp = mListCoursePackage.get(mPosition);
            // Binding happens only for non-null entries.
            if (cp != null) {
                mAivIcon.setAsyncCacheScaleImageByLps(cp.getIcon(), R.drawable.ic_course_type_def);
                mTvUnitPrice.setText(mTvUnitPrice.getResources().getString(R.string.fmt_unit_price,
                        cp.getUnitPrice()));
                mTvPackageName.setText(cp.getName());
                mTvLessonHour.setText(mTvLessonHour.getResources().getString(R.string.fmt_lesson_hour_package,
                        cp.getLessonHour()));
                mTvCourseTypeName.setText(cp.getCourseTypeName());
                // The numeric total is turned into a string before GwxTextUtil formats it with the
                // resources.
                mTvTotalPrice.setText(GwxTextUtil
                        .getTotalPriceByPackage(mTvTotalPrice.getResources(), String.valueOf(cp.getTotalPrice())));
            }
        }
    }

    /**
     * <p>
     * 包含两个静态头部布局的CarouselAdapter
     * 
     */
    class CarouselListAdapter extends BaseAdapter {
        /**
         * Three view types keep data rows in their own recycling pool, so a recycled convertView
         * in the data branch always carries a ViewHolder tag.
         */
        private static final int VIEW_TYPE_COUNT = 3;
        private static final int ITEM_VIEW_TYPE_HEADER_1 = 0;
        private static final int ITEM_VIEW_TYPE_HEADER_2 = 1;
        private static final int ITEM_VIEW_TYPE_DATA = 2;

        private final View mHeader_1;
        private final View mHeader_2;

        public CarouselListAdapter() {
            mHeader_1 = LayoutInflater.from(mActivity).inflate(R.layout.carousel_header, null);
            // The first header is laid out but invisible, so it only takes up the height of the
            // carousel_header layout at the top of the list.
            mHeader_1.setVisibility(View.INVISIBLE);
            mHeader_2 = LayoutInflater.from(mActivity).inflate(R.layout.act_course_setting_header, null);
        }

        @Override
        public int getCount() {
            // The two headers always count, so an empty package list still yields 2 rows.
            return mListCoursePackage.size() + 2;
        }

        @Override
        public long getItemId(int position) {
            // Ids: position 0 gives -1, position 1 gives 0, and a data row at position p gives p -
            // 1, so the first package has id 1.
            return position == 0 ? -1 : position - 1;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_VIEW_TYPE_HEADER_1 : position == 1 ? ITEM_VIEW_TYPE_HEADER_2
                    : ITEM_VIEW_TYPE_DATA;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public CoursePackage getItem(int position) {
            // Valid only for data positions; 0 or 1 would give a negative list index.
            return mListCoursePackage.get(position - 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == ITEM_VIEW_TYPE_HEADER_1) {
                // Header positions ignore convertView and always return the same prebuilt views.
                convertView = mHeader_1;
            } else if (getItemViewType(position) == ITEM_VIEW_TYPE_HEADER_2) {
                convertView = mHeader_2;
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    // Inflated against parent without attaching so the row keeps its layout
                    // parameters.
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_course_package, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.fillData(position);
            }
            return convertView;
        }

    }

    private void doGetData() {
        // The request is authorised with the OAuth token from the app's user cache.
        HttpTask ht = CourseHttpTaskFactory.getCoursePackages(GwxApp.getUserCache().getOauthToken());
        ht.setListener(new HttpTaskTextListener() {

            @Override
            public void onTaskFailed(int failedCode) {
                // A failed fetch leaves the current list untouched and shows nothing.
                super.onTaskFailed(failedCode);

            }

            @Override
            public void onTaskPre() {
                super.onTaskPre();
            }

            @Override
            public void onTaskSuccess(Object result) {
                GwxResponse<List<CoursePackage>> resp = (GwxResponse<List<CoursePackage>>) result;
                if (resp.isSuccess()) {
                    // Clearing and refilling in place, rather than assigning a new list, keeps the
                    // adapter and ViewHolders reading the same object.
                    mListCoursePackage.clear();
                    mListCoursePackage.addAll(resp.getData());
                    mCarouselListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public GwxResponse<List<CoursePackage>> onTaskResponse(String jsonText) {
                // The parsed response returned here arrives in onTaskSuccess as result, which is
                // why the cast there holds.
                return CourseJsonUtil.parseCoursePackages(jsonText);
            }

        });
        ht.execute();
    }

    /**
     * Confirming runs the delete before dismissing; cancelling sends nothing.
     */
    private void showDeleteTipDialog(final int position, final int packageId) {
        Dialog dialog = DialogUtil.getTipConfirmDialog(getActivity(), R.string.confirm_delete_course_package,
                new BaseDialog.OnClickListener() {

                    @Override
                    public void onClick(BaseDialog dialog) {
                        executePackageDeleteHttpTask(position, packageId);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void executePackageDeleteHttpTask(final int position, int packageId) {
        // When offline, a toast is shown and no request is made.
        if (DeviceUtil.isNetworkDisable()) {
            ToastUtil.showToast(R.string.toast_network_failed);
            return;
        }
        HttpTask ht = CourseHttpTaskFactory.getCoursePackageDelete(GwxApp.getUserCache().getOauthToken(), packageId);
        ht.setListener(new HttpTaskTextListener() {

            @Override
            public void onTaskPre() {
            }

            @Override
            public Object onTaskResponse(String text) {
                // Parses the reply into a response whose data is a Boolean.
                return HttpTaskJsonUtil.getGwxResponseBoolean(text);
            }

            @Override
            public void onTaskSuccess(Object result) {
                GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
                if (resp.isSuccess()) {
                    // Only a non-null true counts as deleted; false or null shows the failure
                    // toast.
                    if (resp.getData() != null && resp.getData().booleanValue()) {
                        // Removes by the index captured at long-click time, then the adapter
                        // redraws from the shortened list.
                        mListCoursePackage.remove(position);
                        mCarouselListAdapter.notifyDataSetChanged();
                        // Resets the list view's own scroll offset to the origin.
                        mListView.scrollTo(0, 0);
                        ToastUtil.showToast(R.string.toast_course_package_del_success);
                    } else {
                        ToastUtil.showToast(R.string.toast_course_package_del_failed);
                    }
                } else {
                    // An unsuccessful status is routed to onTaskFailed, so it shows the same
                    // failure toast as a network error.
                    onTaskFailed(resp.getStatus());
                }
            }

            @Override
            public void onTaskFailed(int failedCode) {
                ToastUtil.showToast(R.string.toast_course_package_del_failed);
            }

        });
        ht.execute();
    }
}
