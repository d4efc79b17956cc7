/*
 * Runs the automatic self-detection screen. It lists the detection items, starts a run, shows each
 * item's progress and result, and then offers a try-again button and a more-service button. The
 * presenter reports loaded items through onItemsLoadComplete, and the handler hands them to the
 * nested adapter, which filters them and starts detection. Each per-task result updates its record
 * at once under the adapter's lock and posts a row refresh. When every task's completion flag is
 * set, the handler stamps the end time, rebuilds the faulty-item map and updates the buttons. That
 * map later feeds the repair link built from fault ids.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.net.ConnectivityManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.huawei.hwdetectrepair.ui.presenter.DmPresenter;
import com.huawei.hwdetectrepair.utils.SelfDetectionTestItem;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The UI part of automatic detection.<br/>
 *
 */
public class AutomaticFragment extends DetectionFragment {
    private static final String TAG = "AutomaticFragment";

    /**
     * Message codes handled by MyUiHandler. Posting them runs the work on the looper of the thread
     * that created the fragment, whatever thread the caller is on.
     */
    private static final int MSG_ITEM_LOAD_COMPLETE = 1;

    private static final int MSG_START_DETECTIONS = 2;

    private static final int MSG_NOTIFY_DATA_CHANGED = 3;

    private static final int MSG_ALL_DETECTION_COMPLETE = 4;

    /**
     * Returned by updateDetectionRecord when no record has the task's name, so no row refresh is
     * posted.
     */
    private static final int ERROR_INDEX = -1;

    /**
     * Initial capacities only; the collections grow past them as needed.
     */
    private static final int MAP_SIZE = 10;

    private static final int LIST_SIZE = 10;

    private static final int STRING_BUILDER_SIZE = 16;

    /**
     * Bundle key under which updateRecord passes the all-normal flag to the handler's completion
     * case.
     */
    private static final String TAG_DETECTION_RESULT = "result";

    /**
     * System property read in onLoadComplete. The device counts as a tablet only when its value
     * equals TABLET, and DEFAULT is used when the property is unset.
     */
    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";

    private static final String TABLET = "tablet";

    private static final String DEFAULT = "default";

    /**
     * Item names matched both by modifyModuleName and by the hide checks in the adapter.
     */
    private static final String LIGHT = "light";

    private static final String PROXIMITY = "proximity";

    public static final String WIFI = "wifi";

    /**
     * Record names of the network-connection and NFC items, which are hidden when mobile network
     * or NFC support is missing.
     */
    private static final String NETWORK_CONNECTION_NAME = "network_connection";

    private static final String NFC_NAME = "nfc_detection";

    private static final String GRAVITY = "gravity";

    private RecyclerView mRecycleView;

    private AutomaticFragmentAdapter mRecycleViewAdapter;

    private View mContentView;

    private HwButton mDetectionButton;

    private HwButton mMoreServiceButton;

    /**
     * Receives the transaction id when the more-service button is pressed; may be null, which is
     * checked before use.
     */
    private OnAutomaticListener mAutomaticListener;

    /**
     * Created with no explicit looper, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new MyUiHandler();

    /**
     * Stays null until setDetectionButtonEnable first fills it with the two bottom buttons.
     */
    private List<HwButton> mVerticalButtons;

    /**
     * Taken from the detectClass argument. When empty or null, the more-service button opens the
     * general service page; otherwise it starts a repair for the collected faulty items.
     */
    private String mDetectClass = "";

    /**
     * Records of the items that failed detection, keyed by item name.
     */
    private Map<String, DetectionRecord> mCollectErrorRecords = new HashMap<>(MAP_SIZE);

    /**
     * Device capability flags refreshed by each onLoadComplete and read by the hide checks. Until
     * then they assume the hardware is present and the device is not a tablet.
     */
    private boolean mIsSimNetworkExist = true;

    private boolean mIsProximitySensorExist = true;

    private boolean mIsLightSensorExist = true;

    private boolean mIsNfcExist = true;

    private boolean mIsTablet = false;

    /**
     * Spoken status of the most recently bound row whose status set it. The screen-reader branch
     * of onBindViewHolder applies it to the status icon.
     */
    private String mBarrier = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the log directory, saves system states and initialises the hardware item list
        // before any view or detection exists.
        super.onCreate(savedInstanceState);
        ParametersUtils.getInstance().initLogFileDir(getContext());
        Utils.saveSystemStates(getContext());
        SelfDetectionTestItem.initHardwareItems();
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are optional; without them mDetectClass stays empty and the more-service
        // button uses the general service path.
        Bundle arg = getArguments();
        if (arg != null) {
            mDetectClass = arg.getString("detectClass");
        }
        mContentView = view;
        mRecycleView = mContentView.findViewById(R.id.auto_detect_list);
        mRecycleViewAdapter = new AutomaticFragmentAdapter(getActivity());
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycleView.setAdapter(mRecycleViewAdapter);
        // Both buttons are looked up in the hosting activity, not in the fragment view, so the
        // activity layout must provide them.
        mDetectionButton = getActivity().findViewById(R.id.intelligent_detection_button);
        mDetectionButton.setOnClickListener(clickView -> startDetections());
        mMoreServiceButton = getActivity().findViewById(R.id.more_service_button);
        // Hands the transaction id to the listener and uploads a solved comment before leaving for
        // the service page or the repair link.
        mMoreServiceButton.setOnClickListener(clickView -> {
            if (mAutomaticListener != null) {
                mAutomaticListener.setThankTransactionId(getTransactionId());
            }
            uploadDetectResult("iscomment", "solved");
            if (TextUtils.isEmpty(mDetectClass)) {
                try {
                    getActivity().startActivity(Constants.formMoreServiceIntent());
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "activity not found");
                }
            } else {
                // Uses the faulty records gathered from the last completed run and from bound
                // rows.
                startRepair(mCollectErrorRecords);
            }
        });
        // Looks up views through getActivity, so this needs the fragment to be attached.
        setRingBorder();
        super.onViewCreated(view, savedInstanceState);
        setColumnModify();
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    @Override
    public void attachPresenter(DmPresenter presenter) {
        super.attachPresenter(presenter);
        // Registers this fragment for detection callbacks only when the base class kept a non-null
        // presenter.
        if (mPresenter != null) {
            mPresenter.attachDetectUi(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auto_detect_fragment, container, false);
    }

    /**
     * Applies column-grid sizing to the bottom button bar, the list container and each button.
     * Runs on view creation and on every configuration change, and does nothing before the content
     * view exists.
     */
    private void setColumnModify() {
        if (mContentView == null) {
            return;
        }

        ColumnUtil.getDisplayMetrics(getContext());
        View bottomButtons = mContentView.findViewById(R.id.bottom_buttons);
        ColumnUtil.setHwColumnLinearLayout(getContext(), bottomButtons, false);
        View layoutColumnList = mContentView.findViewById(R.id.layout_column_list);
        ColumnUtil.setHwColumnLinearLayout(getContext(), layoutColumnList, false);
        ColumnUtil.setSingleButtonWidth((TextView) mContentView
            .findViewById(R.id.intelligent_detection_button));
        ColumnUtil.setSingleButtonWidth((TextView) mContentView
            .findViewById(R.id.more_service_button));
    }

    /**
     * Marks the result list and the button bar as ring areas, both found in the activity layout.
     */
    private void setRingBorder() {
        Activity activity = getActivity();
        View detectList = activity.findViewById(R.id.detection_result);
        BorderUiUtils.setRingArea(detectList, activity);
        View detectBotButtons= activity.findViewById(R.id.bottom_buttons);
        BorderUiUtils.setRingArea(detectBotButtons, activity);
    }

    /**
     * Records the start time, then posts the start instead of calling it. When reached from
     * onLoadComplete, the start therefore runs after that method has refreshed the list.
     */
    private void startDetections() {
        Log.i(TAG, "fragmentId : " + this.getId()
            + " fragmentTag : " + this.getTag());
        setStartTime(DateUtil.getCurrentDateString());
        mHandler.sendEmptyMessage(MSG_START_DETECTIONS);
    }

    @Override
    public void updateDetectionResult(String taskId, ResultRecord resultRecord) {
        if (mRecycleViewAdapter != null) {
            mRecycleViewAdapter.updateRecord(taskId, resultRecord);
        }
    }

    @Override
    public void onItemsLoadComplete(List<DetectionRecord> items) {
        // The list travels as the message object and is cast back in the handler before going to
        // the adapter.
        Message message = mHandler.obtainMessage(MSG_ITEM_LOAD_COMPLETE, items);
        mHandler.sendMessage(message);
    }

    @Override
    public void onDetectionFinish(List<SelfDetectResult> selfDetectResults) {
        //Do nothings.
    }

    @Override
    public void onUploadDetectionResult() {
        //Do nothings.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies fold-screen padding to the views in the adapter's two padding lists. It then
        // resizes the bottom buttons and reruns column sizing for the new configuration.
        if (mRecycleViewAdapter != null) {
            FoldScreenUtils.updateViewListPadding(getActivity(),
                mRecycleViewAdapter.mPaddingUpdateGroupViewList);
            FoldScreenUtils.updateViewListPadding(getActivity(),
                mRecycleViewAdapter.mPaddingUpdateChildViewList);
        }
        FoldScreenUtils.updateButtonListViewWidth(getActivity()
            .findViewById(R.id.bottom_buttons), mVerticalButtons);
        setColumnModify();
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    /**
     * Listener of the device automatic detection.<br/>
     *
     */
    public interface OnAutomaticListener {
        /**
         * Set the transaction Id.
         *
         * @param transactionId The id wants to be set to.
         */
        void setThankTransactionId(String transactionId);
    }

    /**
     * Per-task completion flag stored in mStateMap under the item name. updateDetectionRecord sets
     * it and resetState clears it before each run.
     */
    private static class DetectionState {
        boolean mIsDetectionComplete = false;

        /**
         * Reset the detection fetches still in detecting.
         */
        public void reset() {
            mIsDetectionComplete = false;
        }
    }

    /**
     * Setting the automatic detection event callback.
     *
     * @param listener OnAutomaticListener
     */
    public void setOnDetectionFinishListener(OnAutomaticListener listener) {
        mAutomaticListener = listener;
    }

    /**
     * Make the adapter to know the detection start, and reset the display state,
     * e.g. the icon that uses for indicating the status.
     */
    private void startDetectionsInner() {
        if (mRecycleViewAdapter == null) {
            return;
        }
        // Without a presenter nothing starts, and the buttons keep their current state.
        if (mPresenter != null) {
            // Both buttons stay disabled until the completion message re-enables them through
            // setDetectionButtonEnable.
            setDetectionButtonDisable(mMoreServiceButton);
            setDetectionButtonDisable(mDetectionButton);
            // Flags are cleared first so that the first result of a new run is not counted as
            // finishing the run because of flags left over from the previous one.
            mRecycleViewAdapter.resetState();
            mRecycleViewAdapter.setItemStatus();
            // Task ids are the record names in list order; results come back keyed by the same
            // names.
            List<String> taskList = mRecycleViewAdapter.genericTaskList();
            mPresenter.startDetections(taskList);
        }
    }

    private void updateButtonByResult(Bundle bundle) {
        boolean result = false;
        // A missing bundle counts as a failed run, so the more-service button will be shown.
        if (bundle == null) {
            Log.e(TAG, "no bundle found, set result to false");
        } else {
            result = bundle.getBoolean(TAG_DETECTION_RESULT, false);
        }
        updateButtonByResult(result);
    }

    private void updateButtonByResult(boolean isAllRight) {
        if (mDetectionButton == null || mMoreServiceButton == null) {
            return;
        }
        // After any run the main button reads as try-again. The more-service button appears only
        // when some record was not normal; otherwise it is hidden.
        mDetectionButton.setText(R.string.tryagain1);
        if (!isAllRight) {
            mMoreServiceButton.setVisibility(View.VISIBLE);
            mDetectionButton.setVisibility(View.VISIBLE);
        } else {
            mMoreServiceButton.setVisibility(View.GONE);
        }
        setDetectionButtonEnable();
    }

    private void setDetectionButtonDisable(View clickedWidget) {
        if (clickedWidget == null) {
            Log.e(TAG, "target button is null");
            return;
        }
        clickedWidget.setEnabled(false);
    }

    private void setDetectionButtonEnable() {
        // Skipped while the fragment is being removed or is detached, since the completion message
        // can arrive after that.
        if (isRemoving() || isDetached()) {
            return;
        }
        if (mMoreServiceButton == null || mDetectionButton == null || !isAdded()) {
            Log.e(TAG, "target button or context is null");
            return;
        }
        mDetectionButton.setEnabled(true);
        mMoreServiceButton.setEnabled(true);
        // Rebuilt on every completion with the detection button first, then given a shared minimum
        // width.
        mVerticalButtons = new ArrayList<>(LIST_SIZE);
        mVerticalButtons.add(mDetectionButton);
        mVerticalButtons.add(mMoreServiceButton);
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    /**
     * Gathers the fault ids of every faulty item name, in map iteration order, and opens the
     * repair link built from them. An empty map gives an empty code string in the link.
     */
    private void startRepair(Map<String, DetectionRecord> detectionValues) {
        ArrayList<String> faultIdList = new ArrayList<>(LIST_SIZE);
        for (String key : detectionValues.keySet()) {
            queryFaultsId(key, faultIdList);
        }
        startRepair(generateFaultsUri(faultIdList));
    }

    /**
     * Starts repair operation with Uri
     *
     * @param faultsUri Uri to start service repair
     */
    private void startRepair(Uri faultsUri) {
        // Opens the uri with ACTION_VIEW; if no activity can handle it, the error is only logged.
        try {
            Intent intentDetect = new Intent();
            intentDetect.setAction(Intent.ACTION_VIEW);
            intentDetect.setData(faultsUri);
            startActivity(intentDetect);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "startActivity error");
        }
    }

    /**
     * Joins the ids with commas, for example ["A1", "B2", "C3"] becomes "A1,B2,C3", and an empty
     * list gives an empty string.
     */
    private String generateCode(List<String> codeList) {
        StringBuilder sb = new StringBuilder(STRING_BUILDER_SIZE);
        for (String one : codeList) {
            if (codeList.indexOf(one) == 0) {
                sb.append(one);
            } else {
                sb.append(",").append(one);
            }
        }
        return sb.toString();
    }

    private Uri generateFaultsUri(List<String> faultIdList) {
        // Combines the joined fault codes with this run's transaction id into the service repair
        // uri.
        return ServicePackageUtil.getServiceRepairUri(generateCode(faultIdList), getTransactionId());
    }

    /**
     * Modify module name
     *
     * @param onceName the name of one module
     * @return the modified name, or an empty string for an unknown module
     */
    private String modifyModuleName(String onceName) {
        // Translates item names to the module names the result saver uses, for example "bluetooth"
        // becomes "bt". "micro_phone" maps to itself only because unmatched names fall to the
        // default and come back empty.
        String moduleName = "";
        switch (onceName) {
            case "bluetooth":
                moduleName = "bt";
                break;
            case "finger_touch":
                moduleName = "tp";
                break;
            case LIGHT:
                moduleName = "light_sensor";
                break;
            case GRAVITY:
                moduleName = "gravity_sensor";
                break;
            case PROXIMITY:
                moduleName = "proximity_sensor";
                break;
            case "loud_speaker":
                moduleName = "speaker";
                break;
            case "telephone_receiver":
                moduleName = "receiver";
                break;
            case "micro_phone":
                moduleName = "micro_phone";
                break;
            case "flash_light":
                moduleName = "flashlight";
                break;
            default:
                break;
        }

        return moduleName;
    }

    /**
     * Appends the saver's fault ids for one item to the list; a null or empty result adds nothing.
     * An unmapped name is still queried with an empty type.
     */
    private void queryFaultsId(String key, ArrayList<String> list) {
        String type = modifyModuleName(key);
        Log.i(TAG, "changManualModuleName:" + type);
        List<String> faultIdList = DetectResultSaverFactory.getDetectResultSaver(0).getFaultIds(type);
        if (faultIdList != null && !faultIdList.isEmpty()) {
            list.addAll(faultIdList);
        }
    }

    /**
     * Owns the visible detection records and the per-task completion states. Records enter through
     * onLoadComplete and results through updateRecord. Each row shows a title, a status icon or
     * spinner, and a detail section that can be expanded.
     */
    private class AutomaticFragmentAdapter extends
        RecyclerView.Adapter<AutomaticFragmentAdapter.AutoViewHolder> {
        private Context mContext;

        private final Object mRecordLock = new Object();

        private List<DetectionRecord> mRecordList = new ArrayList<>(LIST_SIZE);

        private Map<String, DetectionState> mStateMap = new HashMap<>(MAP_SIZE);

        private List<View> mPaddingUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

        private List<View> mPaddingUpdateChildViewList = new ArrayList<>(LIST_SIZE);

        private boolean mIsScreenMode;

        AutomaticFragmentAdapter(Context context) {
            mContext = context;
            // Read once here, so rows keep this screen-reader mode for the whole life of the
            // adapter.
            mIsScreenMode = ScreenReaderUtil.getScreenReaderMode(mContext);
        }

        /**
         * Builds a new list of record names while holding the lock, so the presenter can iterate
         * it without the lock.
         */
        List<String> genericTaskList() {
            List<String> itemNames = new ArrayList<>(LIST_SIZE);
            synchronized (mRecordLock) {
                itemNames.addAll(mRecordList.stream().map(DetectionRecord::getName)
                        .collect(Collectors.toList()));
                return itemNames;
            }
        }

        void onLoadComplete(List<DetectionRecord> records) {
            // Capability flags are refreshed before the filter below, because the hide checks read
            // them.
            mIsProximitySensorExist = isProximitySensorExist();
            mIsSimNetworkExist = !isWifiOnly();
            mIsLightSensorExist = isLightSensorExist();
            Activity activity = getActivity();
            if (activity != null) {
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    mIsNfcExist = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC);
                }
            }
            mIsTablet = TABLET.equals(SystemPropertiesEx.get(RO_BUILD_CHARACTERISTICS, DEFAULT));
            synchronized (mRecordLock) {
                // Keeps only auto-detection items that are not already in the list, by
                // DetectionRecord equality, and not hidden. A repeated load therefore appends new
                // items without duplicating earlier ones.
                records.stream().filter(record -> record.isAutoDetectionItem()
                                && !mRecordList.contains(record) && !isHideInTablet(record)
                                && !isHideNfc(record))
                        // '!' means keeps the item not filter
                        .forEach(record -> mRecordList.add(record));
                // Puts a fresh state for every record, including ones kept from an earlier load,
                // so all completion flags start cleared.
                for (DetectionRecord once : mRecordList) {
                    DetectionState detectionState = new DetectionState();
                    mStateMap.put(once.getName(), detectionState);
                }
            }
            // Detection starts automatically after loading. The start is posted, so the refresh on
            // the next line happens first.
            startDetections();
            mRecycleViewAdapter.notifyDataSetChanged();
        }

        /**
         * Proximity, network-connection and light items are hidden only on tablets that lack the
         * matching capability. A phone without a light sensor still lists the light item.
         */
        private boolean isHideInTablet(DetectionRecord onceRecord) {
            boolean isHideSensor = isHideProximitySensor(onceRecord) || isHideNetworkConnection(onceRecord)
                || isHideLightSensor(onceRecord);
            return mIsTablet && isHideSensor;
        }

        /**
         * NFC hiding does not depend on the tablet flag; the item goes whenever the package
         * manager reports no NFC feature.
         */
        private boolean isHideNfc(DetectionRecord onceRecord) {
            return onceRecord != null && NFC_NAME.equals(onceRecord.getName()) && !mIsNfcExist;
        }

        private boolean isLightSensorExist() {
            // Uses the adapter's context, while the proximity and network checks use the
            // fragment's. A missing sensor manager counts as no light sensor.
            SensorManager sensorManager = Utils.safeTypeConvert(
                mContext.getSystemService(Context.SENSOR_SERVICE), SensorManager.class).orElse(null);
            if (NullUtil.isNull(sensorManager)) {
                return false;
            }
            return !NullUtil.isNull(sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT));
        }

        private boolean isHideLightSensor(DetectionRecord onceRecord) {
            return onceRecord != null && LIGHT.equals(onceRecord.getName()) && !mIsLightSensorExist;
        }

        private boolean isProximitySensorExist() {
            // Without a context the sensor counts as absent, which hides the proximity item on a
            // tablet.
            if (getContext() == null) {
                Log.e(TAG, "ERROR CODE : CONTEXT_NULL");
                return false;
            }
            SensorManager sensorManager = Utils.safeTypeConvert(getContext()
                .getSystemService(Context.SENSOR_SERVICE), SensorManager.class).orElse(null);
            if (NullUtil.isNull(sensorManager)) {
                return false;
            }
            return !NullUtil.isNull(sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));
        }

        private boolean isHideProximitySensor(DetectionRecord onceRecord) {
            return onceRecord != null && PROXIMITY.equals(onceRecord.getName()) && !mIsProximitySensorExist;
        }

        private boolean isWifiOnly() {
            // Counts as wifi-only only when the connectivity service reports mobile networks as
            // unsupported. A null context or missing service gives false, which keeps the network
            // item.
            if (getContext() == null) {
                Log.e(TAG, "ERROR CODE : CONTEXT_NULL");
                return false;
            }
            ConnectivityManager connectivityManager = Utils.safeTypeConvert(getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE), ConnectivityManager.class).orElse(null);
            return connectivityManager != null && !ConnectivityManagerEx
                .isNetworkSupported(ConnectivityManager.TYPE_MOBILE, connectivityManager);
        }

        private boolean isHideNetworkConnection(DetectionRecord onceRecord) {
            return onceRecord != null && NETWORK_CONNECTION_NAME.equals(onceRecord.getName()) && !mIsSimNetworkExist;
        }

        /**
         * Applies the result, posts a redraw when the task matched a row, and then checks whether
         * the whole run has finished.
         */
        void updateRecord(String taskId, ResultRecord resultRecord) {
            int index = updateDetectionRecord(taskId, resultRecord);
            if (index != ERROR_INDEX) {
                Message updateDetectionRecordMessage = mHandler
                    .obtainMessage(MSG_NOTIFY_DATA_CHANGED, index, 0);
                mHandler.sendMessage(updateDetectionRecordMessage);
            }
            // Runs even for an unknown task id. With an empty state map, allMatch is true and the
            // completion message is posted straight away.
            if (mStateMap.values().stream().allMatch(eachState
                    -> eachState.mIsDetectionComplete)) {
                Bundle bundle = new Bundle();
                // Status 2 means the item was detected as normal.
                boolean isAllRight = mRecordList.stream().allMatch(
                        eachRecord -> eachRecord.getStatus() == 2);
                bundle.putBoolean(TAG_DETECTION_RESULT, isAllRight);
                Message message = mHandler.obtainMessage(MSG_ALL_DETECTION_COMPLETE);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }

        @Override
        public AutoViewHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
            // Every row is inflated from the same group layout and padded by BorderUiUtils before
            // being wrapped in a holder.
            View groupView = LayoutInflater.from(mContext)
                .inflate(R.layout.auto_item_group_layout, viewGroup, false);
            BorderUiUtils.setViewPadding(groupView);
            return new AutoViewHolder(groupView);
        }

        @Override
        public void onBindViewHolder(AutoViewHolder holder, int index) {
            // Positions outside the record list are ignored and leave the row as it was.
            if (index < 0 || index >= mRecordList.size()) {
                return;
            }
            DetectionRecord record = mRecordList.get(index);
            holder.mGroupTitle.setText(record.getTitle());
            // The position is stored on the header layout as an Integer tag.
            holder.mGroupLayout.setTag(Integer.valueOf(index));
            setDetectionStatus(holder.mGroupStatus, holder.mGroupProcessBar, record);
            if (holder.mIsExpand) {
                holder.mGroupIndicator.setImageResource(R.drawable.ic_up);
            } else {
                holder.mGroupIndicator.setImageResource(R.drawable.ic_down);
            }

            // Handles the item if the item contains child.
            if (record.getAutoItemSize() != 0) {
                // The child title comes from getItem(1), and the advice and notice come from the
                // formatted failure and remark resources. An empty value hides its view.
                String failedText = getFailedString(record, mContext);
                String remarkText = getRemarkString(record, mContext);
                setNotEmptyText(holder.mChildTitle, record.getItem(1));
                setNotEmptyText(holder.mChildAdvice, failedText);
                setNotEmptyText(holder.mChildNotice, remarkText);
            } else {
                // Status 5 means the item is not authorized.
                if (record.getStatus() == 5) {
                    setNotEmptyText(holder.mChildTitle, getResources()
                        .getString(R.string.undetect_reason_unauthorized));
                } else {
                    setNotEmptyText(holder.mChildTitle, record.getOriginValue(mContext));
                }
                // Null hides advice and notice, so a recycled row cannot keep text left from
                // another record.
                setNotEmptyText(holder.mChildAdvice, null);
                setNotEmptyText(holder.mChildNotice, null);
            }

            // Handles the group layout whether to be expanded or not.
            if (mIsScreenMode) {
                // With a screen reader on, the row is always expanded. The header is dropped from
                // accessibility and made unclickable, the card takes focus, and the status icon
                // announces mBarrier.
                holder.expandItem();
                holder.mGroupLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.mGroupLayout.setOnClickListener(null);
                holder.mCardView.setFocusable(true);
                holder.mGroupStatus.setContentDescription(mBarrier);
            } else {
                // Without a screen reader, every bind collapses the row, so an expanded row closes
                // again after any data refresh.
                holder.closeItem();
                holder.mGroupLayout.setOnClickListener(view -> {
                    if (holder.mIsExpand) {
                        holder.closeItem();
                    } else {
                        holder.expandItem();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mRecordList.size();
        }

        public void setItemStatus() {
            // Calls startDetection on every record, then redraws all rows so they show their new
            // status.
            mRecordList.forEach(DetectionRecord::startDetection);
            notifyDataSetChanged();
        }

        public void resetState() {
            // Clears every completion flag in place without replacing the states.
            mStateMap.forEach((key, value) -> value.reset());
        }

        /**
         * Linear search by name under the lock; the first record whose name matches wins.
         */
        private Optional<DetectionRecord> findRecord(String key) {
            synchronized (mRecordLock) {
                for (DetectionRecord record : mRecordList) {
                    if (record.getName().equals(key)) {
                        return Optional.ofNullable(record);
                    }
                }
                return Optional.empty();
            }
        }

        /**
         * Holds one row's header views and its collapsible detail section; mIsExpand records which
         * of the two states is shown.
         */
        private class AutoViewHolder extends RecyclerView.ViewHolder {
            private View mCardView;

            private LinearLayout mGroupLayout;

            private TextView mGroupTitle;

            private ImageView mGroupStatus;

            private ImageView mGroupIndicator;

            private ProgressBar mGroupProcessBar;

            private LinearLayout mChildLayout;

            private TextView mChildTitle;

            private TextView mChildAdvice;

            private TextView mChildNotice;

            private boolean mIsExpand = false;

            AutoViewHolder(View view) {
                super(view);
                mCardView = view.findViewById(R.id.list_card_view);
                mGroupLayout = view.findViewById(R.id.auto_group_layout);
                mGroupTitle = view.findViewById(R.id.auto_item_title);
                mGroupStatus = view.findViewById(R.id.detect_status);
                mGroupIndicator = view.findViewById(R.id.group_indicator);
                mGroupProcessBar = view.findViewById(R.id.detect_progress_small_Inverse);
                mChildLayout = view.findViewById(R.id.auto_child_layout);
                mChildTitle = view.findViewById(R.id.auto_item_child_text);
                mChildAdvice = view.findViewById(R.id.auto_item_advice);
                mChildNotice = view.findViewById(R.id.auto_item_notice);
                // The detail section starts transparent; expandItem and closeItem switch its alpha
                // together with its visibility.
                mChildLayout.setAlpha(0.0f);
            }

            private void closeItem() {
                mGroupIndicator.setImageResource(R.drawable.ic_down);
                mChildLayout.setVisibility(View.GONE);
                mChildLayout.setAlpha(0.0f);
                mIsExpand = false;
            }

            private void expandItem() {
                mGroupIndicator.setImageResource(R.drawable.ic_up);
                mChildLayout.setVisibility(View.VISIBLE);
                mChildLayout.setAlpha(1.0f);
                mIsExpand = true;
            }
        }

        /**
         * Returns the record's list position after applying the result, or ERROR_INDEX when no
         * record has that name. A name with no entry in mStateMap still updates its record but
         * cannot count toward completion.
         */
        private int updateDetectionRecord(String key, ResultRecord result) {
            DetectionRecord record = findRecord(key).orElse(null);
            if (record == null) {
                return ERROR_INDEX;
            } else {
                synchronized (mRecordLock) {
                    int index = mRecordList.indexOf(record);
                    record.updateRecord(result);
                    if (mStateMap.containsKey(key)) {
                        mStateMap.get(key).mIsDetectionComplete = true;
                    } else {
                        Log.i(TAG, "received unknown task for id : " + key);
                    }
                    return index;
                }
            }
        }

        /**
         * Chooses spinner or icon from the record status and stores the matching spoken text in
         * mBarrier. Status 5 and any other status leave mBarrier unchanged.
         */
        private void setDetectionStatus(ImageView tvStatus, ProgressBar imgProgress, DetectionRecord record) {
            if (tvStatus == null) {
                Log.e(TAG, "imageView is null");
                return;
            }
            // Status: 1 detecting, 2 normal, 3 faulty, 5 not authorized.
            switch (record.getStatus()) {
                case 3:
                    imgProgress.setVisibility(View.GONE);
                    tvStatus.setImageResource(R.drawable.detect_result_ic_faulty);
                    tvStatus.setVisibility(View.VISIBLE);
                    // Faulty items are collected while their rows are bound, and the map is rebuilt
                    // from all records when a run completes. startRepair later reads this map when
                    // the more-service button is pressed. Entries are keyed by name, so rebinding a
                    // row overwrites its entry.
                    mCollectErrorRecords.put(record.getName(), record);
                    mBarrier = getString(R.string.dt_mmi_manual_finish_faulty);
                    break;
                case 2:
                    imgProgress.setVisibility(View.GONE);
                    tvStatus.setImageResource(R.drawable.detect_result_ic_normal);
                    mBarrier = getString(R.string.dt_mmi_manual_finish_normal);
                    tvStatus.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    handleDetecting(tvStatus, imgProgress);
                    mBarrier = getString(R.string.self_result_ing);
                    break;
                case 5:
                    imgProgress.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setImageResource(R.drawable.ic_public_help);
                    break;
                // An unrecognised status hides both the icon and the spinner.
                default:
                    imgProgress.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.GONE);
                    break;
            }
        }

        private void handleDetecting(ImageView tvStatus, ProgressBar imgProgress) {
            tvStatus.setVisibility(View.GONE);
            imgProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Null or empty input hides the view and leaves its old text in place but invisible.
         */
        private void setNotEmptyText(TextView textView, String value) {
            if (value != null && !value.isEmpty()) {
                textView.setText(value);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs loading, starting, redraws and completion on the handler's looper, in the order the
     * messages were posted.
     */
    private class MyUiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ITEM_LOAD_COMPLETE:
                    // The unchecked cast depends on onItemsLoadComplete being the only place that
                    // sends this code with a list.
                    @SuppressWarnings("unchecked")
                    List<DetectionRecord> records = (List<DetectionRecord>) msg.obj;
                    mRecycleViewAdapter.onLoadComplete(records);
                    break;
                case MSG_START_DETECTIONS:
                    startDetectionsInner();
                    break;
                case MSG_NOTIFY_DATA_CHANGED:
                    mRecycleViewAdapter.notifyDataSetChanged();
                    break;
                case MSG_ALL_DETECTION_COMPLETE:
                    // The faulty map is cleared and refilled from every record with status 3, so
                    // after completion it reflects only the finished run.
                    setEndTime(DateUtil.getCurrentDateString());
                    mCollectErrorRecords.clear();
                    // Takes the same lock the adapter uses for its record list while scanning it.
                    synchronized (mRecycleViewAdapter.mRecordLock) {
                        mRecycleViewAdapter.mRecordList.stream().filter(record -> record.getStatus() == 3)
                            .forEach(record -> mCollectErrorRecords.put(record.getName(), record));
                    }
                    Bundle bundle = msg.getData();
                    updateButtonByResult(bundle);
                    break;
                default:
                    Log.i(TAG, "unrecognized message for keycode : "
                        + msg.what);
                    break;
            }
        }
    }

    /**
     * Looks up the string resource in auto item 2. When auto item 4 is 2, 3 or 4, its placeholders
     * are filled with the numbers 1 up to that count; for example, size 3 formats with 1, 2 and 3.
     * Any other size returns the text unformatted. Locale.ENGLISH keeps the numbers in ASCII
     * digits.
     */
    private String getFailedString(DetectionRecord record, Context context) {
        final int oneArg = 1;
        final int twoArgs = 2;
        final int threeArgs = 3;
        final int fourArgs = 4;

        String failedText = context.getString(record.getAutoItem(2));
        int size = record.getAutoItem(4);
        if (size == twoArgs) {
            failedText = String.format(Locale.ENGLISH, failedText, oneArg, twoArgs);
        } else if (size == threeArgs) {
            failedText = String.format(Locale.ENGLISH, failedText, oneArg, twoArgs, threeArgs);
        } else if (size == fourArgs) {
            failedText = String.format(Locale.ENGLISH, failedText, oneArg,
                twoArgs, threeArgs, fourArgs);
        } else {
            Log.i(TAG, "no format pamas");
        }
        return failedText;
    }

    private String getRemarkString(DetectionRecord record, Context context) {
        // Auto item 3 holds the string resource id of the remark, which is returned without
        // formatting.
        return context.getString(record.getAutoItem(3));
    }
}
