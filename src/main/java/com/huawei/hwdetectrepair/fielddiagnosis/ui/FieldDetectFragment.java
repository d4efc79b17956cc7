/*
 * Shows the field detection items in a list and tracks their progress, while a presenter attached
 * through attachPresenter does the detecting. Once the view exists, the presenter loads the items,
 * and onItemsLoadComplete stores them with the first item marked current. Detection then starts
 * from the UI handler: at once in a final test, or after the LTA-complete message otherwise. The
 * presenter reports each result back, and the fragment updates the matching record under
 * mRecordLock, then posts a message so the list refresh and scrolling happen on the handler's
 * thread. An MMI or back-stage finish starts one extra "dmd" detection, and the call after that
 * posts the DMD-complete message.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.fielddiagnosis.R;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.adapter.FieldDetectionAdapter;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.presenter.FieldDetectPresenterImpl;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Fragment of Fragment for detection.
 */
public class FieldDetectFragment extends ListFragment implements FieldDetectViewInterface {
    private static final String TAG = FieldDetectFragment.class.getSimpleName();
    private static final int LIST_SIZE = 10;
    /**
     * Only the starting capacity of the two detection lists; they grow past 35 if needed.
     */
    private static final int DETECTION_LIST_SIZE = 35;
    private static final int START_INDEX = 0;
    private static final String LTA_DONE = "LTA_DONE";
    /**
     * Highest position in mDetectionList reported so far; it never decreases, and an unknown name
     * (indexOf gives -1) leaves it unchanged.
     */
    private int mIndex;
    private ListView mListView;
    private FieldDetectionAdapter mListViewAdapter;
    private HwColumnLinearLayout mListColumnLayout;
    private ProgressBar mProgressBar;
    /**
     * Guards mRecordList and mFinishedRecords inside findRecord and updateDetectionRecord.
     */
    private final Object mRecordLock = new Object();
    /**
     * True between starting the "dmd" detection and the next finish callback, which turns it back
     * off.
     */
    private boolean mIsDmdCheck = false;
    private List<FieldDetectionItem> mRecordList = new ArrayList<>(LIST_SIZE);
    /**
     * Records that already received a result, so a late result for an earlier item cannot mark a
     * finished item as current again.
     */
    private final Set<FieldDetectionItem> mFinishedRecords = new HashSet<>();
    private List<FieldDetectionItem> mDetectionItemList;
    /**
     * Names in the same order as mDetectionItemList. Both are null until formatDetectionList runs,
     * and updateDetectionResult relies on this one being built.
     */
    private List<String> mDetectionList;
    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed the
     * fragment.
     */
    private Handler mHandler = new MyUiHandler();
    private FieldDetectPresenterImpl mDetectPresenter;
    private static final int MSG_ITEM_LOAD_COMPLETE = 1;
    private static final int MSG_ITEM_TEST_DETECTIONS = 2;
    private static final int MSG_LAT_DETECTIONS_COMPLETE = 3;
    private static final int MSG_DMD_DETECT_COMPLETE = 4;
    private static final int MSG_ITEM_DETECT_COMPLETE = 5;

    /**
     * Links fragment and presenter both ways; it must run before onViewCreated, otherwise
     * loadDetectItems is skipped.
     */
    public void attachPresenter(FieldDetectPresenterImpl presenter) {
        mDetectPresenter = presenter;
        mDetectPresenter.attachDetectUi(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no data; the list is filled later through onRefresh.
        mListViewAdapter = new FieldDetectionAdapter(getActivity(), null);
        setListAdapter(mListViewAdapter);
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.field_detect_listfragment, container, false);
        mListView = v.findViewById(android.R.id.list);
        HwScrollbarView scrollBarView = v.findViewById(R.id.list_scrollbar);
        HwScrollbarHelper.bindListView(mListView, scrollBarView, false);
        mListColumnLayout = v.findViewById(R.id.column_layout_list);
        setColumn();
        return v;
    }

    /**
     * Recomputes display metrics before applying the column layout, so the list width follows the
     * current screen; it is called again on configuration change.
     */
    private void setColumn() {
        ColumnUtil.getDisplayMetrics(getActivity());
        ColumnUtil.setHwColumnTextViewLayout(getActivity(), mListColumnLayout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = view.findViewById(R.id.progressBar);
        if (mDetectPresenter != null) {
            mDetectPresenter.loadDetectItems();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setColumn();
    }

    /**
     * A null result skips the status update but still reports progress to the PC. For example, a
     * name at index 4 of a 10-item list with mIndex 2 sets mIndex to 4 and sends "name-4-10"; a
     * later name at index 3 sends "other-4-10".
     */
    @Override
    public void updateDetectionResult(String detectName, ResultRecord result) {
        if (result != null) {
            updateDetectItem(detectName, result.getStatus());
        }
        int index = mDetectionList.indexOf(detectName);
        if (mIndex < index) {
            mIndex = index;
        }
        safeDetectTransaction2Pc(1, detectName + "-" + mIndex + "-" + mDetectionList.size());
    }

    /**
     * Both arguments are ignored; the message alone starts building the detection list and running
     * detections.
     */
    @Override
    public void updateLatDection(String detectName, int status) {
        Message msg = mHandler.obtainMessage(MSG_LAT_DETECTIONS_COMPLETE);
        mHandler.sendMessage(msg);
    }

    /**
     * A refresh is posted only when a record with that name exists; the message carries its
     * position.
     */
    @Override
    public void updateDetectItem(String detectName, int result) {
        int index = updateDetectionRecord(detectName, result);
        if (index != -1) {
            // send message to update the result
            Message msg = mHandler.obtainMessage(MSG_ITEM_TEST_DETECTIONS, index);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Replaces the whole record list and forgets earlier finishes. Outside a final test, log
     * collection starts here and detections wait for MSG_LAT_DETECTIONS_COMPLETE.
     */
    @Override
    public void onItemsLoadComplete(List<FieldDetectionItem> items) {
        mRecordList.clear();
        mFinishedRecords.clear();
        mRecordList.addAll(items);
        updateNextDetectionRecord(START_INDEX);
        if (!DetectHelper.isFinalTest()) {
            ltaDetectStart();
        }
        // send message to dismiss progress indicator
        Message msg = mHandler.obtainMessage(MSG_ITEM_LOAD_COMPLETE);
        mHandler.sendMessage(msg);
    }

    /**
     * In a final test, or on the call after "dmd" was started, this posts DMD completion and
     * clears the flag. Otherwise it starts the "dmd" detection and waits for the next call.
     */
    public void onMmiDetectionFinished() {
        if (mIsDmdCheck || DetectHelper.isFinalTest()) {
            Log.i(TAG, "DMD check end");
            mIsDmdCheck = false;
            Message msg = mHandler.obtainMessage(MSG_DMD_DETECT_COMPLETE);
            mHandler.sendMessage(msg);
            return;
        }
        mIsDmdCheck = true;
        Log.i(TAG, "DMD check begin");
        mDetectPresenter.startDetection("dmd");
    }

    private void showProgressBar(boolean showProgressBar) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the result on the named record and marks the record after it with status 1, so the next
     * item shows as current, unless that record has already finished. Returns the record's
     * position, or -1 if no record has that name.
     */
    private int updateDetectionRecord(String detectName, int result) {
        FieldDetectionItem item = findRecord(detectName).orElse(null);
        if (item == null) {
            return -1;
        }
        int index;
        synchronized (mRecordLock) {
            // The position is read under the lock so the next item computed from it is looked up
            // in the same list. For example, a result for item 2 of 5 sets item 2 and marks item 3
            // as current unless item 3 already finished; a result for the last item marks nothing.
            index = mRecordList.indexOf(item);
            item.setDetectStatus(result);
            mFinishedRecords.add(item);
            int nextIndex = index + 1;
            if (nextIndex < mRecordList.size() && !mFinishedRecords.contains(mRecordList.get(nextIndex))) {
                updateNextDetectionRecord(nextIndex);
            }
        }
        return index;
    }

    @Override
    public void onItemDetectComplete() {
        // ask the ui thread to start the next detection engines
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_ITEM_DETECT_COMPLETE);
        }
    }

    /**
     * Out-of-range positions, including any position in an empty list, are ignored; status 1 is
     * the "current" marker.
     */
    private void updateNextDetectionRecord(int index) {
        if (index < 0 || index >= mRecordList.size()) {
            return;
        }
        FieldDetectionItem item = mRecordList.get(index);
        item.setDetectStatus(1);
    }

    /**
     * Returns the first record whose name equals the argument; a null argument matches nothing.
     */
    private Optional<FieldDetectionItem> findRecord(String item) {
        synchronized (mRecordLock) {
            for (FieldDetectionItem record : mRecordList) {
                if (record.getDetectName().equals(item)) {
                    return Optional.ofNullable(record);
                }
            }
        }
        Log.i(TAG, "find Detection item is null!");
        return Optional.empty();
    }

    /**
     * Builds fresh lists on each call, so earlier snapshots are dropped; both keep the record
     * order.
     */
    private void formatDetectionList(List<FieldDetectionItem> it) {
        mDetectionItemList = new ArrayList<>(DETECTION_LIST_SIZE);
        mDetectionList = new ArrayList<>(DETECTION_LIST_SIZE);
        mDetectionItemList.addAll(it);
        for (FieldDetectionItem item : it) {
            mDetectionList.add(item.getDetectName());
        }
    }

    /**
     * A back-stage finish follows the same two-step DMD logic as an MMI finish.
     */
    @Override
    public void onBackStageDetectionFinished() {
        onMmiDetectionFinished();
    }

    public void startDetect() {
        mDetectPresenter.startDetections(mDetectionItemList);
    }

    public void startNextDetect() {
        mDetectPresenter.startAllDetectEngine();
    }

    /**
     * Returns 0 until formatDetectionList has run.
     */
    public int getDetectionSize() {
        if (mDetectionItemList != null) {
            return mDetectionItemList.size();
        } else {
            Log.e(TAG, "mDetectionItemList is null");
            return 0;
        }
    }

    private void ltaDetectStart() {
        if (mDetectPresenter != null) {
            mDetectPresenter.collectLog();
        }
    }

    /**
     * Forwarded only while hosted by FieldDetectActivity; when detached, getActivity is null and
     * the message is dropped.
     */
    @Override
    public void safeDetectTransaction2Pc(int command, String content) {
        Activity activity = getActivity();
        if (activity instanceof FieldDetectActivity) {
            ((FieldDetectActivity) activity).transaction2Pc(command, content);
        }
    }

    private class MyUiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ITEM_LOAD_COMPLETE:
                    showProgressBar(false);
                    // Shows the loaded list. A final test skips log collection, so detection
                    // starts here.
                    mListViewAdapter.onRefresh(mRecordList);
                    if (DetectHelper.isFinalTest()) {
                        formatDetectionList(mRecordList);
                        startDetect();
                    }
                    break;
                case MSG_ITEM_TEST_DETECTIONS:
                    int index = (Integer) msg.obj;
                    // Scrolls one past the finished item, to the item just marked as current.
                    mListView.smoothScrollToPosition(index + 1);
                    mListViewAdapter.onRefresh(mRecordList);
                    break;
                case MSG_ITEM_DETECT_COMPLETE:
                    mDetectPresenter.startAllDetectEngine();
                    break;
                case MSG_LAT_DETECTIONS_COMPLETE:
                    // LTA_DONE is sent to the PC only when Hiview logging is not supported.
                    if (!CommonUtils.isSupportHiviewLog()) {
                        safeDetectTransaction2Pc(1, LTA_DONE);
                    }
                    mListViewAdapter.onRefresh(mRecordList);
                    formatDetectionList(mRecordList);
                    startDetect();
                    break;
                case MSG_DMD_DETECT_COMPLETE:
                    Activity activity = getActivity();
                    if (activity instanceof FieldDetectActivity) {
                        ((FieldDetectActivity) activity).setDetectResult();
                    }
                    // The log database is deleted only when this is a final test and every item
                    // passed.
                    if (DetectHelper.isFinalTest() && DetectHelper.isFinalTestAllPass()) {
                        Log.i(TAG, "Final test is pass,delete log.db");
                        Utils.deleteLogDB();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
