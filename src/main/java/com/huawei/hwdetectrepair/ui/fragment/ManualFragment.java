/*
 * Shows the manual (interactive) detection items as a list of rows, each with an icon, a title and
 * a status text, and starts an item's interaction detection when its row is tapped. The item
 * records arrive through onItemsLoadComplete and result updates arrive through
 * updateDetectionResult. Both are passed through mHandler, so filtering into mRecordList and the
 * adapter refresh run on the thread that created the fragment. The adapter reads mRecordList for
 * rows and mItemMap for icons. When the fragment is destroyed, the results are saved on a pool
 * thread, then uploaded if the network is connected or cached if it is not.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.DetectionManager;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.trustlist.SelfDetectFilter;
import com.huawei.hwdetectrepair.ui.presenter.DmPresenter;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 人工检测fragment
 *
 */
public class ManualFragment extends DetectionFragment {
    private static final String TAG = "ManualFragment";

    /**
     * Handler message whose obj is the loaded record list, which is filtered into mRecordList.
     */
    private static final int MSG_LOAD_CONFIG_COMPLETE = 1;

    /**
     * Handler message that asks the adapter to redraw after records are added or a result changes.
     */
    private static final int MSG_NOTIFY_CHANGE = 2;

    /**
     * Initial capacity for the record list, the icon map and the padding view list; they grow past
     * it when needed.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Divides the screen width to get the minimum width of the status text, for example 1080 / 3 =
     * 360 px.
     */
    private static final int DIVIDER_OF_WINDOW_THREE = 3;

    /**
     * Divides the screen width to get the maximum width of the title, for example 1080 / 2 = 540
     * px.
     */
    private static final int DIVIDER_OF_WINDOW_TWO = 2;

    /**
     * Built when the fragment is constructed, so it uses that thread's looper; callbacks from
     * other threads are handled there.
     */
    private Handler mHandler = new MyHandler();

    private ExpandableListView mListView;

    private HwAdvancedCardView mManualListLayout;

    private Context mContext;

    private MyListViewAdapter mListAdapter;

    /**
     * The rows shown, in the order they were loaded; onLoadComplete adds to it and findRecord
     * searches it by name.
     */
    private List<DetectionRecord> mRecordList = new ArrayList<>(LIST_SIZE);

    /**
     * Icon per record name; a row whose name has no entry is given no icon here, so a reused row
     * view keeps its previous icon.
     */
    private Map<String, ManualDetectionItem> mItemMap = new HashMap<>(LIST_SIZE);

    private int mSubTitleMaxWidth;

    private int mSubTitleMinWidth;

    // 保存检测结果的线程名称
    private static final String SAVE_DETECT_RESULT_THREAD_NAME = "saveDetectResult";

    // 根据build.characteristics判断当前设备是否为平板
    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";

    /**
     * Fallback value when the characteristics property is absent; it never equals the tablet
     * value, so the device counts as not a tablet.
     */
    private static final String DEFAULT = "default";

    // 平板设备类型值
    private static final String TABLE = "tablet";

    // 检测项默认对应字段
    private static final String FLASH_LIGHT_NAME = "flash_light";

    // 听筒是否可用的系统属性
    private static final String EARPIECE_AVAILABLE = "ro.huawei.earpiece_available";

    /**
     * Record name of the earpiece item, which can be hidden on tablets that report no earpiece.
     */
    private static final String EARPIECE_NAME = "telephone_receiver";

    private static final String NFC = "nfc";

    private static final String FINGER_PRINT = "finger_print";

    private static final String PROXIMITY_MMI = "proximity_mmi";

    private static final String LIGHT_MMI = "light_mmi";

    private static final String KEYBOARD = "keyboard";

    private static final String LCD_DISPLAY = "lcd_display";

    private static final String INDICATOR_LED = "indicator_led";

    /**
     * Re-read from the package manager on every load; the default true hides nothing before the
     * first load.
     */
    private boolean mIsSupportFlashLight = true;

    /**
     * Re-read from the earpiece system property on every load, which itself defaults to true.
     */
    private boolean mIsSupportEarpiece = true;

    // 是否支持平板判断
    private boolean mIsTablet = false;

    // 人工检测要展示的检测项，含有icon
    private static class ManualDetectionItem {
        // 检测项对应icon
        int mDrawableRes;

        /**
         * 构造方法
         *
         * @param drawableRes drawableRes
         */
        ManualDetectionItem(int drawableRes, int strRes) {
            mDrawableRes = drawableRes;
        }
    }

    /**
     * Child views of one row, stored as the row view's tag so a reused row skips the findViewById
     * lookups.
     */
    private static class GroupHolder {
        // group里面的ImageView控件
        ImageView mItemIcon;

        // group里面的TextView控件
        TextView mItemTitle;

        // group里面的TextView控件
        TextView mItemStatus;

        // group里面的分割线
        View mView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 为展示的检测项设定基本数据
        initMap();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.manual_detect_fragment, container, false);
        // The hosting activity, later used for row inflation, column metrics and the network check
        // during the save.
        mContext = getActivity();
        return view;
    }

    // 初始化数据
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            setStartTime(args.getString("start_time"));
        }
        int screenWidth = Utils.getScreenWidth(getContext());
        // Status minimum and title maximum are both derived from the screen width read once here
        // and are not recomputed on configuration change.
        mSubTitleMinWidth = screenWidth / DIVIDER_OF_WINDOW_THREE;
        mSubTitleMaxWidth = screenWidth / DIVIDER_OF_WINDOW_TWO;

        mListView = view.findViewById(R.id.manual_detect_list);
        mManualListLayout = view.findViewById(R.id.card_layout);
        // Hides the default expand arrow and list dividers; each row draws its own divider view
        // instead.
        mListView.setGroupIndicator(null);
        mListView.setDivider(null);
        mListAdapter = new MyListViewAdapter();
        mListView.setAdapter(mListAdapter);
        // Returning true consumes the click, so a group is never expanded; returning false for the
        // indicator view leaves it to the default handling.
        mListView.setOnGroupClickListener(((parent, v, groupPosition, id) -> {
            if (v.getId() == R.id.manual_group_indicator) {
                Log.i(TAG, "indicator clicked, not start activity");
                return false;
            }

            // Guards against a click for a position that is not in the list at the time of the
            // click.
            if (groupPosition >= 0 && groupPosition < mRecordList.size()) {
                DetectionRecord record = mRecordList.get(groupPosition);
                String name = record.getName();
                if (name != null) {
                    DetectionManager.getInstance().startInteractionDetection(name, getActivity(), 0);
                } else {
                    Log.e(TAG, "no action found by record : " + record.toString());
                }
            }
            return true;
        }));
        // Needs mManualListLayout, so it runs after the card is found above.
        setColumnModify();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can arrive before onViewCreated; mListAdapter is set in the same
        // method as the card, so a non-null adapter shows the card exists too.
        if (mListAdapter != null) {
            setColumnModify();
        }
    }

    private void setColumnModify() {
        // Refreshes the display metrics first so the column layout applied next uses the current
        // screen size.
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mManualListLayout, false);
    }

    /**
     * <Initialize the list icon>
     */
    private void initMap() {
        // Clearing makes the map hold exactly the entries added below each time the view is
        // created.
        mItemMap.clear();
        ManualDetectionItem loudSpeaker = new ManualDetectionItem(R.drawable.ic_speaker_gray, 1933532178);
        ManualDetectionItem telephoneReceiver = new ManualDetectionItem(R.drawable.ic_receiver_gray, -1091392566);
        ManualDetectionItem microPhone = new ManualDetectionItem(R.drawable.ic_microphone_gray, -930628557);
        ManualDetectionItem fingerTouch = new ManualDetectionItem(R.drawable.ic_click_gray, -188951831);
        ManualDetectionItem flashLight = new ManualDetectionItem(R.drawable.ic_flash_light_gray, 1610077191);
        ManualDetectionItem vibrator = new ManualDetectionItem(R.drawable.ic_vibration_gray, 1105738265);
        ManualDetectionItem frontCamera = new ManualDetectionItem(R.drawable.ic_frontcamera_gray, 1641107963);
        ManualDetectionItem rearCamera = new ManualDetectionItem(R.drawable.ic_rearcamera_gray, 1861158432);
        ManualDetectionItem gps = new ManualDetectionItem(R.drawable.ic_gps_gray, 1861158432);
        ManualDetectionItem batteryCover = new ManualDetectionItem(
            R.drawable.icon_list_battery_cover, -885266683);
        // Keys must equal DetectionRecord.getName() for a row to get an icon; records with other
        // names show no mapped icon.
        mItemMap.put("loud_speaker", loudSpeaker);
        mItemMap.put(EARPIECE_NAME, telephoneReceiver);
        mItemMap.put("micro_phone", microPhone);
        mItemMap.put("finger_touch", fingerTouch);
        mItemMap.put(FLASH_LIGHT_NAME, flashLight);
        mItemMap.put("vibrator", vibrator);
        mItemMap.put("front_camera", frontCamera);
        mItemMap.put("rear_camera", rearCamera);
        mItemMap.put("gps_mmi", gps);
        mItemMap.put("battery_cover", batteryCover);

        ManualDetectionItem fingerPrint = new ManualDetectionItem(R.drawable.ic_speaker_gray, -192567721);
        mItemMap.put(FINGER_PRINT, fingerPrint);
        ManualDetectionItem psSensor = new ManualDetectionItem(R.drawable.ic_speaker_gray, 1647120137);
        mItemMap.put(PROXIMITY_MMI, psSensor);
        ManualDetectionItem lightMmi = new ManualDetectionItem(R.drawable.ic_speaker_gray, 686002208);
        mItemMap.put(LIGHT_MMI, lightMmi);
        ManualDetectionItem keyboard = new ManualDetectionItem(R.drawable.ic_speaker_gray, 503739367);
        mItemMap.put(KEYBOARD, keyboard);
        ManualDetectionItem lcdDisplay = new ManualDetectionItem(R.drawable.ic_speaker_gray, 600982608);
        mItemMap.put(LCD_DISPLAY, lcdDisplay);
        ManualDetectionItem nfc = new ManualDetectionItem(R.drawable.ic_speaker_gray, 108971);
        mItemMap.put(NFC, nfc);
        ManualDetectionItem indicatorLed = new ManualDetectionItem(R.drawable.ic_speaker_gray, -327094309);
        mItemMap.put(INDICATOR_LED, indicatorLed);
    }

    /**
     * Adapter with groups only: each record in mRecordList is one group with zero children.
     */
    private class MyListViewAdapter extends BaseExpandableListAdapter {
        private static final int CHILD_COUNT = 0;

        private List<View> mPaddingUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

        @Override
        public int getGroupCount() {
            // Follows mRecordList directly; the list view only sees changes after
            // notifyDataSetChanged, which MSG_NOTIFY_CHANGE triggers.
            return mRecordList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return CHILD_COUNT;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null for out-of-range positions instead of throwing.
            return (groupPosition < 0 || groupPosition >= mRecordList.size()) ? null : mRecordList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return (groupPosition < 0 || groupPosition >= mRecordList.size()) ? null : mRecordList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The position serves as the id; ids are declared unstable because a position can hold
            // a different record after a reload.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // The scaled or normal layout is chosen only when a row is first inflated; a
                // reused view keeps the layout it was built with.
                if (ViewUtils.isScaled(mContext)) {
                    convertView = inflater.inflate(R.layout.manual_item_group_layout_scale, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.manual_item_group_layout, parent, false);
                }
                holder = new GroupHolder();
                holder.mItemIcon = convertView.findViewById(R.id.manual_item_icon);
                holder.mItemTitle = convertView.findViewById(R.id.manual_item_title);
                holder.mItemStatus = convertView.findViewById(R.id.manual_item_status);
                holder.mView = convertView.findViewById(R.id.group_divider);
                convertView.setTag(holder);
                // The row's container is collected and the row gets its border padding once, at
                // inflation time.
                mPaddingUpdateGroupViewList.add(convertView.findViewById(R.id.manual_detect_layout));
                BorderUiUtils.setViewPadding(convertView);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // Hides the divider on the last row; both branches set it because a recycled view may
            // have come from another position.
            if (groupPosition == mRecordList.size() - 1) {
                holder.mView.setVisibility(View.GONE);
            } else {
                holder.mView.setVisibility(View.VISIBLE);
            }
            // 设置TextView 的可显示控制大小
            holder.mItemTitle.setMaxWidth(mSubTitleMaxWidth);
            holder.mItemStatus.setMinWidth(mSubTitleMinWidth);
            // Not bounds-checked; the list view asks only for positions below getGroupCount.
            DetectionRecord item = mRecordList.get(groupPosition);
            String name = item.getName();
            if (mItemMap.containsKey(name)) {
                int drawableId = mItemMap.get(name).mDrawableRes;
                holder.mItemIcon.setImageResource(drawableId);
            }
            // 检测项标题
            holder.mItemTitle.setText(item.getTitle());
            // Status text is refreshed on every bind, so an updated record shows its new state
            // after the next redraw.
            updateDetectionStatus(holder.mItemStatus, item.getStatus());
            return convertView;
        }

        /**
         * Each known status code picks a string and text style: 0 no, 2 normal, 3 abnormal, 4
         * uncomplete. Any other code, for example 1, clears the text and hides the view.
         */
        private void updateDetectionStatus(TextView textView, int status) {
            switch(status) {
                case 0:
                    textView.setTextAppearance(getContext(), R.style.self_text_secondary);
                    textView.setText(R.string.manual_initial_no);
                    textView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    textView.setText(R.string.manual_initial_normal);
                    textView.setTextAppearance(getContext(), R.style.self_text_secondary_nomal);
                    textView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    textView.setTextAppearance(getContext(), R.style.self_text_secondary);
                    textView.setText(R.string.manual_initial_uncomplete);
                    textView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    textView.setText(R.string.manual_initial_abnormal);
                    textView.setTextAppearance(getContext(), R.style.self_text_secondary_erro);
                    textView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Text is cleared as well as hidden, so a recycled view carries no stale
                    // status.
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // Not called for display, because getChildrenCount returns zero for every group.
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    // 注册 presenter
    @Override
    public void attachPresenter(DmPresenter manager) {
        super.attachPresenter(manager);
        // mPresenter is set by the superclass call; this fragment then registers itself with the
        // presenter as its detection UI.
        if (mPresenter != null) {
            mPresenter.attachDetectUi(this);
        }
    }

    @Override
    public void updateDetectionResult(String itemName, ResultRecord result) {
        Log.i(TAG, "fragmentId : " + getId() + " fragmentTag : " + getTag());
        Optional<DetectionRecord> updateItem = findRecord(itemName);
        DetectionRecord updateRecord = updateItem.isPresent() ? updateItem.get() : null;
        // Results whose name is not in mRecordList, for example filtered items or items not yet
        // loaded, are logged and dropped.
        if (updateRecord == null) {
            Log.e(TAG, "unknown record matches id : " + itemName);
            return;
        }
        // The record is changed in place; the redraw is posted through the handler instead of
        // calling the adapter from the caller's thread.
        updateRecord.updateRecord(result);
        mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
    }

    @Override
    public void onDetectionFinish(List<SelfDetectResult> list) {
    }

    public void startDetections() {
    }

    /**
     * check all detect items and set the results to each item
     *
     * @param result result list of detect
     */
    @Override
    public void onItemsLoadComplete(List<DetectionRecord> result) {
        // Hands the list to the handler so that filtering and changes to mRecordList happen on the
        // handler's thread.
        Message msg = mHandler.obtainMessage(MSG_LOAD_CONFIG_COMPLETE, result);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onUploadDetectionResult() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving runs on a pool thread after the fragment's own teardown.
        ThreadPoolManager.getInstance().execute(this::saveDetectResult);
    }

    private void saveDetectResult() {
        // Asks the factory for saver type 0; if that is not a SelfResultSaver, the Optional is
        // empty, the saver becomes null and nothing is saved.
        SelfResultSaver resultSaver = Utils.safeTypeConvert(
                DetectResultSaverFactory.getDetectResultSaver(0),
                SelfResultSaver.class)
                .orElse(null);
        if (NullUtil.isNull(resultSaver)) {
            return;
        }
        // Connected: writes the result XML with the stored duration, sets the end time and
        // uploads. Offline: caches the data bundle with the same file path.
        if (Utils.isNetworkConnected(mContext)) {
            long testDuration = Utils.getPreferenceLongValue(BaseApplication.getAppContext(),
                    "current_preferences", "ddt_test_duration");
            // Pairs the stored test duration with a second value of zero.
            Pair<Long, Long> totalTime = new Pair<>(testDuration, 0L);
            resultSaver.saveResultXmlFile(ParametersUtils.getLogFileDir() +
                    Constants.SEPARATOR + "self_test_result.xml", totalTime,
                    BaseApplication.getAppContext(), DetectResultSaver.DetectionType.SELF_DETECTION_TYPE,
                    name -> SelfDetectFilter.getInstance(BaseApplication.getAppContext())
                    .isInWhitelist(name));
            setEndTime(DateUtil.getCurrentDateString());
            uploadDetectResult("notiscomment", null);
        } else {
            Bundle bundle = getDataBundle();
            // The cached bundle always records a total time of zero.
            bundle.putLong("totalTime", 0);
            resultSaver.saveResultCache(bundle, ParametersUtils.getLogFileDir() +
                    Constants.SEPARATOR + "self_test_result.xml",
                    Utils.getPreferenceLongValue(mContext, "current_preferences",
                            "ddt_test_duration"),mContext,
                    name -> SelfDetectFilter.getInstance(mContext)
                    .isInWhitelist(name));
        }
    }

    private Optional<DetectionRecord> findRecord(String recordId) {
        for (DetectionRecord record : mRecordList) {
            // Linear scan that returns the first record whose name equals the given id.
            if (record.getName().equals(recordId)) {
                return Optional.ofNullable(record);
            }
        }
        return Optional.empty();
    }

    private void onLoadComplete(final List<DetectionRecord> recordList) {
        // Stops if the fragment is no longer attached, since getActivity() is used below.
        if (!isAdded() || isRemoving() || isDetached()) {
            return;
        }
        mIsSupportFlashLight = getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        mIsSupportEarpiece = CommonUtils.getSystemPropertyBoolean(EARPIECE_AVAILABLE, true);
        String buildCha = CommonUtils.getSystemPropertyString(RO_BUILD_CHARACTERISTICS, DEFAULT);
        // Tablet is detected only when the characteristics property equals the tablet value
        // exactly.
        mIsTablet = TABLE.equals(buildCha);
        // Keeps manual items not already in mRecordList, so a repeated load adds no duplicates by
        // equals, and not hidden on tablet. Example: a tablet without flash drops flash_light,
        // while a phone without flash keeps it.
        recordList
            .stream()
            .filter(record -> record.isManualDetectionItem()
                && !mRecordList.contains(record)
                && !isHideInTablet(record))
            .forEach(mRecordList::add);

        mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE);
    }

    private boolean isHideInTablet(DetectionRecord record) {
        // Hiding needs both a tablet and a missing capability; on phones every manual item is
        // kept.
        return mIsTablet && (isHideFlashLight(record) || isHideEarpiece(record));
    }

    private boolean isHideFlashLight(DetectionRecord record) {
        return record != null && FLASH_LIGHT_NAME.equals(record.getName()) && !mIsSupportFlashLight;
    }

    private boolean isHideEarpiece(DetectionRecord record) {
        return record != null && EARPIECE_NAME.equals(record.getName()) && !mIsSupportEarpiece;
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            List<DetectionRecord> recordList = null;
            switch (msg.what) {
                // 接收到onItemsLoadComplete发出的信号加载检测项，初始化list
                case MSG_LOAD_CONFIG_COMPLETE:
                    // obj is the list that onItemsLoadComplete put into the message.
                    recordList = (List<DetectionRecord>) msg.obj;
                    ManualFragment.this.onLoadComplete(recordList);
                    break;

                // 成功加载检测项或检测结果后更新ui
                case MSG_NOTIFY_CHANGE:
                    // Redraws rows from the current mRecordList for both new records and updated
                    // results.
                    mListAdapter.notifyDataSetChanged();
                    break;
                default:
                    Log.i(TAG, "unknown message received : " + msg.what);
                    break;
            }
        }
    }
}
