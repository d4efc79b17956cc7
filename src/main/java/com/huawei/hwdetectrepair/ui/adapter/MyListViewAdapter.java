/*
 * Backs a list of detection items, keeping for each item a numeric status and a completion flag,
 * and telling the hosting activity when every item has finished. onLoadComplete must run first. It
 * reads the device's sensors and mobile support, filters the incoming records into the full, auto
 * and non-auto lists, and seeds a status and a state entry for each one. It then builds the
 * displayed list without the items whose result is shown on a grouped row. updateRecord feeds
 * results in from outside, and getView draws each displayed row from the status maps, merging
 * grouped statuses for the gprs, RootStatus and charging rows. When all state entries are
 * complete, a MSG_ALL_DETECTION_COMPLETE message goes to the activity's handler.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.net.ConnectivityManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.proxy.activity.ActivityProxy;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.ui.fragment.QuickDetectionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class MyListViewAdapter extends BaseAdapter {
    private static final String TAG = "MyListViewAdapter";
    private static final String NETWORK_CONNECTION_NAME = "network_connection";
    private static final String PROXIMITY = "proximity";
    private static final String TABLET = "tablet";
    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";
    private static final String DEFAULT = "default";
    private static final int MSG_ALL_DETECTION_COMPLETE = 4;
    private static final int MAP_SIZE = 10;
    private static final int LIST_SIZE = 10;
    private static final int ERROR_INDEX = -1;
    private static final float LEFT_TEXT_MAX_WIDTH_MULTIPLIER = 0.66f;
    private static final String TAG_DETECTION_RESULT = "result";
    private static final String[] FILTER_COMMUNICATION_ITEMS = {"sim", "networkSignal", "call", "gprs"};
    /**
     * Guards the three record lists and the displayed list. Only some accessors take it, so the
     * status and state maps are not covered.
     */
    private final Object mRecordLock = new Object();
    /**
     * Item name to display status. getStatus and setDetectionStatus read these codes: 0 unset, 1
     * running, 2 normal, 3 faulty, and -1, 4 or 5 to show the status text.
     */
    private Map<String, Integer> mStatusMaps = new HashMap<>(MAP_SIZE);
    private Context mContext;
    /**
     * These device flags are only meaningful after onLoadComplete sets them. Until then they keep
     * the defaults below.
     */
    private boolean mIsSimNetworkExist = true;
    private boolean mIsProximitySensorExist = true;
    private boolean mIsLightSensorExist = true;
    private boolean mIsTablet = false;
    /**
     * Every accepted record, hidden ones included. It is split by isAutoDetectionItem into
     * mAutoList and mNotAutoList.
     */
    private List<DetectionRecord> mRecordList = new ArrayList<>(MAP_SIZE);
    private List<DetectionRecord> mAutoList = new ArrayList<>(MAP_SIZE);
    private List<DetectionRecord> mNotAutoList = new ArrayList<>(MAP_SIZE);
    /**
     * The rows actually displayed: mRecordList minus every name isRemove accepts. getCount and
     * getView index into this list, not mRecordList.
     */
    private List<DetectionRecord> mOldList = new ArrayList<>(MAP_SIZE);
    private List<String> filterCommunicationItemList = new ArrayList<>(MAP_SIZE);
    /**
     * Item name to completion flag. An entry exists for every record in mRecordList, so
     * detectFinish also waits on hidden items.
     */
    private Map<String, DetectionState> mStateMap = new HashMap<>(MAP_SIZE);
    /**
     * Gains the row layout of each newly inflated view. Recycled views are not added again.
     */
    private List<View> mItemViewList = new ArrayList<>(MAP_SIZE);
    /**
     * Filled while rendering: any row drawn with status 3 puts its record here under its name.
     */
    private Map<String, DetectionRecord> mCollectErrorRecords = new HashMap<>(MAP_SIZE);
    private ActivityProxy mActivityProxy;
    /**
     * Row index that gets the highlight colour and visible progress bar while its item has status
     * 1.
     */
    private int mHighLightRow;
    /**
     * Displayed row count taken once in onLoadComplete. removeFirst does not change it.
     */
    private int mCount;
    private Handler mHandler;
    private boolean mIsScreenMode = false;

    /**
     * Tells screen readers that list items are not clickable.
     */
    private View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClickable(false);
            info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    };

    public MyListViewAdapter(Context context, ActivityProxy activityProxy) {
        mContext = context;
        mIsScreenMode = ScreenReaderUtil.getScreenReaderMode(context);
        mActivityProxy = activityProxy;
    }

    public List<DetectionRecord> getRecordList() {
        return mRecordList;
    }

    /**
     * Drops the first displayed row only. mRecordList and the state maps are left as they are.
     * ArrayList.remove throws when mOldList is empty.
     */
    public void removeFirst() {
        mOldList.remove(0);
        notifyDataSetChanged();
    }

    public List<View> getItemViewList() {
        return mItemViewList;
    }

    /**
     * Names come from a snapshot of every accepted record, hidden ones included, taken under the
     * record lock.
     */
    public List<String> genericTaskList() {
        List<String> list = new ArrayList<>(LIST_SIZE);
        synchronized (mRecordLock) {
            list.addAll(mRecordList.stream().map(DetectionRecord::getName).collect(Collectors.toList()));
        }
        return list;
    }

    public List<String> genericAutoTaskList() {
        List<String> list = new ArrayList<>(LIST_SIZE);
        synchronized (mRecordLock) {
            list.addAll(mAutoList.stream().map(DetectionRecord::getName).collect(Collectors.toList()));
        }
        return list;
    }

    /**
     * The LinkedHashMap keeps list order. A repeated name keeps its first position but takes the
     * later title.
     */
    public LinkedHashMap<String, String> genericNotAutoTaskList() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>(LIST_SIZE);
        synchronized (mRecordLock) {
            for (DetectionRecord record : mNotAutoList) {
                map.put(record.getName(), record.getTitle());
            }
        }
        return map;
    }

    /**
     * The device checks must run before filtering, because addItem and isHideInTablet read these
     * flags. Records already in mRecordList are skipped, so a repeated load does not add
     * duplicates.
     */
    public void onLoadComplete(List<DetectionRecord> list) {
        mIsProximitySensorExist = isProximitySensorExist();
        mIsSimNetworkExist = !isWifiOnly();
        mIsLightSensorExist = isLightSensorExist();
        mIsTablet = TABLET.equals(SystemPropertiesEx.get(RO_BUILD_CHARACTERISTICS, DEFAULT));
        filterCommunicationItemList = Arrays.asList(FILTER_COMMUNICATION_ITEMS);

        synchronized (mRecordLock) {
            list.stream().filter(record -> !mRecordList.contains(record) && !isHideInTablet(record))
                .forEach(this::addItem);

            // Each pass resets status to 0 and replaces the state object for every record,
            // including records added by earlier loads.
            for (DetectionRecord each : mRecordList) {
                DetectionState state = new DetectionState();
                mStateMap.put(each.getName(), state);
                mStatusMaps.put(each.getName(), 0);
            }
        }
        // Derives the displayed list only after mRecordList is complete, then fixes mCount to its
        // size.
        copyList();
        mCount = mOldList != null ? mOldList.size() : 0;
        notifyDataSetChanged();
    }

    /**
     * With no mobile network support, the sim, networkSignal, call and gprs records are dropped
     * entirely. They then get no state entry and never block completion.
     */
    private void addItem(DetectionRecord record) {
        if (!mIsSimNetworkExist && filterCommunicationItemList.contains(record.getName())) {
            return;
        }
        if (record.isAutoDetectionItem()) {
            mAutoList.add(record);
        } else {
            mNotAutoList.add(record);
        }
        mRecordList.add(record);
    }

    /**
     * Builds a fresh list rather than editing the old one. For example, records [sim, gprs, wifi]
     * give the rows [gprs, wifi].
     */
    private void copyList() {
        synchronized (mRecordLock) {
            mOldList = new ArrayList<>(MAP_SIZE);
            mOldList.addAll(mRecordList);
            for (DetectionRecord record : mRecordList) {
                if (isRemove(record.getName())) {
                    mOldList.remove(record);
                }
            }
        }
    }

    /**
     * Hides a record only on devices whose ro.build.characteristics is "tablet". Even then only
     * the proximity, network_connection and light items are hidden, and only when the matching
     * hardware or mobile support is absent.
     */
    private boolean isHideInTablet(DetectionRecord record) {
        boolean result = isHideProximitySensor(record) || isHideNetworkConnection(record) || isHideLightSensor(record);
        return mIsTablet && result;
    }

    private boolean isLightSensorExist() {
        return isSensorExist(Sensor.TYPE_LIGHT);
    }

    private boolean isHideLightSensor(DetectionRecord record) {
        if (null == record) {
            return false;
        }
        return "light".equals(record.getName()) && !mIsLightSensorExist;
    }

    /**
     * Returns false when the sensor service is not a SensorManager, as well as when no default
     * sensor of that type exists.
     */
    private boolean isSensorExist(int type) {
        boolean isExist = false;
        Object sensorService = mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorService instanceof SensorManager) {
            SensorManager sensorManager = (SensorManager) sensorService;
            isExist = sensorManager.getDefaultSensor(type) != null;
        }
        return isExist;
    }

    private boolean isProximitySensorExist() {
        return isSensorExist(Sensor.TYPE_PROXIMITY);
    }

    private boolean isHideProximitySensor(DetectionRecord record) {
        if (null == record) {
            return false;
        }
        return PROXIMITY.equals(record.getName()) && !mIsProximitySensorExist;
    }

    /**
     * True only when a ConnectivityManager is available and reports TYPE_MOBILE as unsupported.
     * With no manager the device counts as having mobile support.
     */
    private boolean isWifiOnly() {
        ConnectivityManager connectivityManager = null;
        Object manager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) manager;
        }
        if ((connectivityManager != null)) {
            return !ConnectivityManagerEx.isNetworkSupported(ConnectivityManager.TYPE_MOBILE, connectivityManager);
        }
        return false;
    }

    private boolean isHideNetworkConnection(DetectionRecord record) {
        if (null == record) {
            return false;
        }
        return NETWORK_CONNECTION_NAME.equals(record.getName()) && !mIsSimNetworkExist;
    }

    /**
     * updateRecord
     *
     * @param id     task id
     * @param record detection result
     */
    public void updateRecord(String id, ResultRecord record) {
        // The status is stored before the record lookup, so even an id not in mRecordList gets a
        // mStatusMaps entry.
        updateState(id, record.getStatus());

        int index = updateDetectionRecord(id, record);
        // Results for hidden members return here without a refresh, but still check for
        // completion.
        if (isRemove(id)) {
            detectFinish();
            return;
        }

        // ERROR_INDEX means the id matched no record, so there is nothing new to redraw.
        boolean needRefreshView = index != ERROR_INDEX;
        if (needRefreshView) {
            notifyDataSetChanged();
        }
        detectFinish();
    }

    /**
     * allMatch on an empty state map is true, so with no records completion is reported at once.
     * The result flag is true only when every record in mRecordList, hidden ones included, has
     * status 2.
     */
    private void detectFinish() {
        boolean complete = mStateMap.values()
            .stream()
            .allMatch(state -> state.mIsDetectionComplete);
        if (complete) {
            Bundle data = new Bundle();
            data.putBoolean(TAG_DETECTION_RESULT, mRecordList.stream()
                .allMatch(record -> 2 == record.getStatus()));
            if (mActivityProxy != null) {
                // The handler is fetched fresh from the proxy's reference on every completion, and
                // the code needs it to be non-null here.
                mHandler = mActivityProxy.getHandler().get();
                Message message = mHandler.obtainMessage(MSG_ALL_DETECTION_COMPLETE);
                message.setData(data);
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    public int getCount() {
        return mOldList.size();
    }

    /**
     * Positions at or beyond the displayed size give an empty Optional instead of throwing.
     */
    @Override
    public Optional<DetectionRecord> getItem(int position) {
        if (position < mOldList.size()) {
            return Optional.ofNullable(mOldList.get(position));
        }
        return Optional.empty();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View convertViewTemp;
        // Standard holder pattern: child views are looked up once per inflated view and cached in
        // the tag. Recycled views reuse the cached holder.
        if (convertView == null) {
            convertViewTemp = LayoutInflater.from(mContext)
                .inflate(R.layout.new_detect_item_group_layout, parent, false);
            holder = new ViewHolder();
            holder.mItemIcon = convertViewTemp.findViewById(R.id.manual_item_icon);
            holder.mItemTitle = convertViewTemp.findViewById(R.id.manual_item_title);
            ViewUtils.updateTextScale(mContext, holder.mItemTitle);
            holder.mJumpText = convertViewTemp.findViewById(R.id.manual_item_status);
            holder.mJumpTextScale = convertViewTemp.findViewById(R.id.manual_item_status_scale);
            ViewUtils.updateTextScale(mContext, holder.mJumpTextScale);
            holder.mProcessBar = convertViewTemp.findViewById(R.id.detect_progress_small_Inverse);
            holder.mIndicator = convertViewTemp.findViewById(R.id.manual_group_indicator);
            convertViewTemp.setTag(holder);
            holder.mItemLin = convertViewTemp.findViewById(R.id.manual_detect_layout);
            holder.mDivider = convertViewTemp.findViewById(R.id.group_divider);
            mItemViewList.add(holder.mItemLin);
        } else {
            convertViewTemp = convertView;
            // A recycled view whose tag is not a ViewHolder leaves holder null. The row is then
            // returned without being bound.
            if (convertViewTemp.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertViewTemp.getTag();
            }
        }

        if (position >= 0 && position < mOldList.size()) {
            DetectionRecord record = mOldList.get(position);
            if (holder != null) {
                holder.mItemTitle.setText(record.getTitle());

                ColumnUtil.getDisplayMetrics(mContext);
                ColumnUtil.setHwColumnListDividerLayout(holder.mDivider, false);
                setIndicateImage(holder.mItemIcon, record.getName());
                // Returns the status text that adapterScreenMode appends to the spoken
                // description.
                String status = setDetectionStatus(holder, position, record, parent);
                adapterScreenMode(convertViewTemp, holder, status);
            }
        }
        return convertViewTemp;
    }

    /**
     * Sets the item's content description for screen readers.
     *
     * @param convertView item view
     * @param holder      item view holder
     * @param status      status text appended when a status view is visible
     */
    private void adapterScreenMode(View convertView, ViewHolder holder, String status) {
        // Does nothing unless a screen reader was active when the adapter was built. The mode is
        // read once, in the constructor.
        if (!mIsScreenMode) {
            return;
        }
        convertView.setAccessibilityDelegate(accessibilityDelegate);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(holder.mItemTitle.getText());
        // The status is appended once if any of the four status views is visible. For example, a
        // running highlighted row reads as its title plus the in-progress string.
        if (holder.mProcessBar.getVisibility() == View.VISIBLE) {
            stringBuilder.append(status);
        } else if (holder.mIndicator.getVisibility() == View.VISIBLE) {
            stringBuilder.append(status);
        } else if (holder.mJumpText.getVisibility() == View.VISIBLE) {
            stringBuilder.append(status);
        } else if (holder.mJumpTextScale.getVisibility() == View.VISIBLE) {
            stringBuilder.append(status);
        }
        convertView.findViewById(R.id.detect_item_layout).setContentDescription(stringBuilder.toString());
    }

    /**
     * Marks every record running with status 1, including hidden ones. It does not touch the
     * completion flags.
     */
    public void setItemStatus() {
        mRecordList.forEach(record -> {
            mStatusMaps.put(record.getName(), 1);
            record.startDetection();
        });
        notifyDataSetChanged();
    }

    /**
     * Clears the completion flags but leaves the statuses in mStatusMaps as they are.
     */
    public void resetState() {
        mStateMap.forEach((key, value) -> value.reset());
    }

    public void updateState(String name, int value) {
        mStatusMaps.put(name, value);
        // When the fragment asks for filtering, a sim result sets the other three communication
        // items to -1. They then show their status text, and the grouped gprs row can no longer be
        // normal.
        if ("sim".equals(name) && QuickDetectionFragment.isNeedFilterList()) {
            mStatusMaps.put("networkSignal", ERROR_INDEX);
            mStatusMaps.put("call", ERROR_INDEX);
            mStatusMaps.put("gprs", ERROR_INDEX);
        }
    }

    /**
     * Returns the first record whose name equals id.
     */
    private Optional<DetectionRecord> findRecord(String id) {
        synchronized (mRecordLock) {
            for (DetectionRecord record : mRecordList) {
                if (record.getName().equals(id)) {
                    return Optional.ofNullable(record);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The returned index is the position in mRecordList, not in the displayed list. A result for
     * an id with no state entry is still written to the record, but it cannot affect completion.
     */
    private int updateDetectionRecord(String id, ResultRecord result) {
        DetectionRecord record = findRecord(id).orElse(null);
        if (record == null) {
            return ERROR_INDEX;
        }
        synchronized (mRecordLock) {
            int index = mRecordList.indexOf(record);
            record.updateRecord(result);
            Log.i(TAG, "updateDetectionRecord : " + id);
            if (mStateMap.containsKey(id)) {
                mStateMap.get(id).mIsDetectionComplete = true;
            } else {
                Log.i(TAG, "received unknown task for id : " + id);
            }
            return index;
        }
    }

    /**
     * Resets every indicator first because views are recycled. Only the case that applies then
     * turns its views back on. Statuses 0 and any unlisted code return an empty string and leave
     * the row blank.
     */
    private String setDetectionStatus(ViewHolder holder, int postion, DetectionRecord record, ViewGroup parent) {
        int status = getStatus(record.getName());
        hideBackground(holder);
        switch (status) {
            case 1:
                detectDetecting(postion, holder);
                return mContext.getString(R.string.self_result_ing);
            case 2:
                holder.mIndicator.setImageResource(R.drawable.detect_result_ic_normal);
                holder.mIndicator.setVisibility(View.VISIBLE);
                holder.mProcessBar.setVisibility(View.GONE);
                return mContext.getString(R.string.dt_mmi_manual_finish_normal);
            case 3:
                holder.mIndicator.setImageResource(R.drawable.icon_bad_list_test);
                holder.mIndicator.setVisibility(View.VISIBLE);
                holder.mProcessBar.setVisibility(View.GONE);
                mCollectErrorRecords.put(record.getName(), record);
                return mContext.getString(R.string.dt_mmi_manual_finish_faulty);
            case -1:
            case 4:
            case 5:
                break;
            default:
                return "";
        }
        // Exactly one of the two status text views is shown, chosen by whether the text is scaled.
        if (ViewUtils.isScaled(mContext)) {
            holder.mJumpText.setVisibility(View.GONE);
            holder.mJumpTextScale.setVisibility(View.VISIBLE);
        } else {
            holder.mJumpText.setVisibility(View.VISIBLE);
            holder.mJumpTextScale.setVisibility(View.GONE);
        }
        String status_name = holder.mJumpText.getText().toString();
        holder.mProcessBar.setVisibility(View.GONE);
        // Caps the title at 66% of the list width so the status text fits beside it. For example,
        // a 1000 px wide parent gives 660 px.
        int maxWidth = (int) (parent.getMeasuredWidth() * LEFT_TEXT_MAX_WIDTH_MULTIPLIER);
        holder.mItemTitle.setMaxWidth(maxWidth);
        return status_name;
    }

    /**
     * Clamps only from above. With mCount 5, a request for row 7 highlights row 4. With mCount 0
     * any non-negative request becomes -1.
     */
    public void setHighLightRow(int currentRowIndex) {
        int listRowCount = mCount;
        mHighLightRow = currentRowIndex;
        if (currentRowIndex >= listRowCount) {
            mHighLightRow = listRowCount - 1;
        }
        notifyDataSetChanged();
    }

    public int getHighLightRow() {
        return mHighLightRow;
    }

    /**
     * Only the highlighted running row gets the colour and a spinning progress bar. Other running
     * rows keep the bar's space but hide it.
     */
    private void detectDetecting(int postion, ViewHolder holder) {
        if (mHighLightRow == postion) {
            int color = mContext.getResources().getColor(R.color.blue_detection, mContext.getTheme());
            holder.mItemLin.setBackgroundColor(color);
            holder.mProcessBar.setVisibility(View.VISIBLE);
        } else {
            holder.mItemLin.setBackgroundColor(Color.TRANSPARENT);
            holder.mProcessBar.setVisibility(View.INVISIBLE);
        }
    }

    private void hideBackground(ViewHolder holder) {
        holder.mIndicator.setVisibility(View.GONE);
        holder.mProcessBar.setVisibility(View.INVISIBLE);
        holder.mItemLin.setBackgroundColor(Color.TRANSPARENT);
        holder.mJumpText.setVisibility(View.GONE);
        holder.mJumpTextScale.setVisibility(View.GONE);
    }

    // Grouped items report the combined status of their group.
    private int getStatus(String type) {
        if (mStatusMaps.get(type) == null) {
            return 0;
        }
        switch (type) {
            case "gprs":
                return getNetWorkStatus(type);
            case "RootStatus":
                return getPerformance(type);
            case "charging":
                return getBatteryStatus(type);
            default:
                return mStatusMaps.get(type);
        }
    }

    /**
     * The RootStatus row shows 2 only when performance, LogDiagnostic and RootStatus are all 2,
     * and 3 when any of them is 3. Otherwise it shows RootStatus's own code. The three keys must
     * already have status entries.
     */
    private int getPerformance(String id) {
        boolean isNormal = mStatusMaps.get("performance") == 2
            && mStatusMaps.get("LogDiagnostic") == 2
            && mStatusMaps.get("RootStatus") == 2;
        boolean isAbnormal = mStatusMaps.get("performance") == 3
            || mStatusMaps.get("LogDiagnostic") == 3
            || mStatusMaps.get("RootStatus") == 3;
        if (isNormal) {
            return 2;
        }
        return isAbnormal ? 3 : mStatusMaps.get(id);
    }

    /**
     * Same rule over sim, networkSignal, call and gprs. For example, sim 2 and networkSignal 3
     * give 3. All four at 2 give 2. sim 2 with the rest at 1 gives gprs's own value, 1.
     */
    private int getNetWorkStatus(String id) {
        boolean isNormal = mStatusMaps.get("sim") == 2
            && mStatusMaps.get("networkSignal") == 2
            && mStatusMaps.get("call") == 2
            && mStatusMaps.get("gprs") == 2;
        boolean isAbnormal = mStatusMaps.get("sim") == 3
            || mStatusMaps.get("networkSignal") == 3
            || mStatusMaps.get("call") == 3
            || mStatusMaps.get("gprs") == 3;
        if (isNormal) {
            return 2;
        }
        return isAbnormal ? 3 : mStatusMaps.get(id);
    }

    /**
     * Same rule over consumption, temperature, battery and charging. The charging row stands for
     * all four.
     */
    private int getBatteryStatus(String id) {
        boolean isNormal = mStatusMaps.get("consumption") == 2
            && mStatusMaps.get("temperature") == 2
            && mStatusMaps.get("battery") == 2
            && mStatusMaps.get("charging") == 2;
        boolean isAbnormal = mStatusMaps.get("consumption") == 3
            || mStatusMaps.get("temperature") == 3
            || mStatusMaps.get("battery") == 3
            || mStatusMaps.get("charging") == 3;
        if (isNormal) {
            return 2;
        }
        return isAbnormal ? 3 : mStatusMaps.get(id);
    }

    /**
     * Whether the item is hidden from the list because its status is shown by a grouped item.
     *
     * @param id task id
     * @return true if the item is not shown on its own
     */
    public boolean isRemove(String id) {
        // The listed ids are exactly the members whose status is folded into the gprs, RootStatus
        // or charging rows.
        if (id == null) {
            return false;
        }
        switch (id) {
            case "sim":
            case "networkSignal":
            case "call":
            case "performance":
            case "consumption":
            case "temperature":
            case "battery":
            case "LogDiagnostic":
                return true;
            default:
                return false;
        }
    }

    public int getDetectionCount() {
        return mCount;
    }

    /**
     * getLastAutoTaskId
     *
     * @return String last auto task id
     */
    public String getLastAutoTaskId() {
        // Returns an empty string unless NullUtil.isNull rejects the list. Otherwise it gives the
        // name of the last record added to the auto list.
        String id = "";
        if (!NullUtil.isNull(mAutoList)) {
            id = mAutoList.get(mAutoList.size() - 1).getName();
        }
        return id;
    }

    /**
     * The icon lookup falls through four switches in turn. A name that matches none of them leaves
     * the image view as it was.
     */
    private void setIndicateImage(ImageView imageView, String name) {
        if (name == null) {
            return;
        }
        switch (name) {
            case "gprs":
                imageView.setImageResource(R.drawable.icon_list_call);
                break;
            case "RootStatus":
                imageView.setImageResource(R.drawable.icon_list_system);
                break;
            default:
                setImageSecond(imageView, name);
                break;
        }
    }

    private void setImageSecond(ImageView imageView, String name) {
        switch (name) {
            case "battery_cover":
                imageView.setImageResource(R.drawable.icon_list_battery_cover);
                break;
            case "wifi":
                imageView.setImageResource(R.drawable.icon_list_wifi);
                break;
            case "charging":
                imageView.setImageResource(R.drawable.icon_list_charge);
                break;
            case "bluetooth":
                imageView.setImageResource(R.drawable.icon_list_bluetooth);
                break;
            default:
                setImageThree(imageView, name);
                break;
        }
    }

    private void setImageThree(ImageView imageView, String name) {
        switch (name) {
            case "proximity":
                imageView.setImageResource(R.drawable.icon_list_distance);
                break;
            case "gravity":
                imageView.setImageResource(R.drawable.icon_list_gravity);
                break;
            case "light":
                imageView.setImageResource(R.drawable.icon_list_light);
                break;
            case "flash_light":
                imageView.setImageResource(R.drawable.icon_list_flash);
                break;
            default:
                setImageFour(imageView, name);
                break;
        }
    }

    private void setImageFour(ImageView imageView, String name) {
        switch (name) {
            case "finger_print":
                imageView.setImageResource(R.drawable.icon_list_fingerprint);
                break;
            case "finger_touch":
                imageView.setImageResource(R.drawable.icon_list_fingertouch_quick);
                break;
            case "vibrator":
                imageView.setImageResource(R.drawable.icon_list_vibrator);
                break;
            case "telephone_receiver":
                imageView.setImageResource(R.drawable.ic_receiver_gray);
                break;
            case "micro_phone":
                imageView.setImageResource(R.drawable.ic_microphone_gray);
                break;
            case "loud_speaker":
                imageView.setImageResource(R.drawable.ic_speaker_gray);
                break;
            case "volume":
                imageView.setImageResource(R.drawable.ic_icon_list_volume);
                break;
            case "front_camera":
                imageView.setImageResource(R.drawable.ic_frontcamera_gray);
                break;
            case "rear_camera":
                imageView.setImageResource(R.drawable.ic_rearcamera_gray);
                break;
            case "flash_light":
                imageView.setImageResource(R.drawable.ic_flash_light_gray);
                break;
            case "charging_mmi":
                imageView.setImageResource(R.drawable.icon_list_charging);
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView mItemIcon;
        ImageView mIndicator;
        LinearLayout mItemLin;
        TextView mItemTitle;
        TextView mJumpText;
        TextView mJumpTextScale;
        ProgressBar mProcessBar;
        View mDivider;
    }

    /**
     * manaul item state
     */
    private static class DetectionState {
        boolean mIsDetectionComplete = false;

        public void reset() {
            mIsDetectionComplete = false;
        }
    }
}
