/*
 * Drives a remote repair session on screen. It reads the transaction id, the field list and an
 * optional JSON extra from the launch intent, hosts a RemoteRepairFragment that lists repair
 * items, binds ConnectionService for server calls and runs the chosen items through
 * RepairTaskManager. When RepairListener.onFinished fires, the result XML is saved and then either
 * committed through the bound connector or cached, and the outcome is posted to
 * RemoteRepairHandler, which switches the screen to a finished state with a sorted result list.
 * mIsRepairFinish, mIsVerticalView and mIsOptimized together decide what the two bottom buttons
 * do. The back key, the home arrow and the exit dialog all go through cancelClick, and usage
 * events are reported through one of two id tables chosen by the system version.
 */
package com.huawei.remoterepair.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import com.huawei.android.app.HiEvent;
import com.huawei.android.app.HiView;
import com.huawei.bd.Reporter;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.common.WebExitManager;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.RepairTaskManager;
import com.huawei.remoterepair.repair.manual.ManualRepair;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;
import com.huawei.remoterepair.upload.RepairResultSaver;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote repair activity
 */
public class RemoteRepairActivity extends BaseActivity implements RemoteRepairFragment.CallBack {
    /**
     * Capacity of mVerticalButtons, which holds exactly the cancel and agree buttons.
     */
    private static final int BUTTON_LIST_SIZE = 2;

    /**
     * Key shared by both event-id maps; the exit dialog reports it when the user leaves before the
     * repair has finished.
     */
    private static final String CANCEL_EVENT = "cancle";

    private static final int DEFAULT_LIST_SIZE = 16;

    private static final int DEFAULT_VALUE = -1;

    private static final String EMPTY_STRING = "";

    private static final int EMUI_11 = 11;

    private static final String EXIT_EVENT = "exit";

    private static final float FONT_SCALE_1 = 1.0F;

    private static final float FONT_SCALE_2 = 1.15F;

    private static final float FONT_SCALE_3 = 1.25F;

    /**
     * Base button text size in sp, multiplied by the adjusted font scale in
     * onConfigurationChanged; at an adjusted scale of 1.15 it becomes 17.25sp.
     */
    private static final int FONT_SCALE_DEFAULT = 15;

    /**
     * Substring of a repair id that makes showRepairFinishView rebuild the layout and the fragment
     * before it shows results.
     */
    private static final String FONT_SIZE_ID = "REPAIR_SETTING_TEXT_SIZE_SWITCH";

    /**
     * Bundle key under which onSaveInstanceState keeps mIsRepairFinish for onRestoreInstanceState.
     */
    private static final String IS_REPAIR_FINISH = "IS_REPAIR_FINISH";

    /**
     * Status sent by commitCancelRepair when the user confirms the exit dialog.
     */
    private static final String KEY_STATUS = "-1";

    private static final String MORE_EVENT = "more";

    /**
     * Poll index at which commitResultByJudgeNetConnected stops waiting if the network never
     * dropped; index 3 is the fourth poll, about two seconds in.
     */
    private static final int NETWORK_KEEP_CONNECTED_CNT = 3;

    private static final int REMOTE_REPAIR_FAIL_MSG = 2;

    /**
     * RemoteRepairHandler treats this code and REMOTE_REPAIR_FAIL_MSG alike and shows the finished
     * view for either.
     */
    private static final int REMOTE_REPAIR_SUCCESS_MSG = 1;

    private static final String REPAIR_EVENT = "repair";

    private static final String REPAIR_ID_NAME = "repairId";

    private static final String TAG = "RemoteRepairActivity";

    /**
     * Upper bound of network polls; with THREAD_SLEEP_TIME at 500 ms, the wait lasts at most 15
     * seconds.
     */
    private static final int THREAD_SLEEP_MAX_CNT = 30;

    private static final int THREAD_SLEEP_TIME = 500;

    private static final String TRANSACTION_ID_NAME = "transactionId";

    /**
     * Binder from ConnectionService. It is null until onServiceConnected and again after
     * onServiceDisconnected, and every server commit goes through it.
     */
    private ConnectionService.ServerConnector mConnector;

    /**
     * Receiver returned by registerClearFrequencyBroadCast, or null; onDestroy unregisters it.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * ManualRepair that last asked for an activity result; onActivityResult forwards every result
     * to it.
     */
    private ManualRepair mCurrentRemoteRepairForResult;

    private HwButton mAgreeButton;

    private HwButton mCancelButton;

    private HwColumnLinearLayout mLinearBtn;

    /**
     * True once a finished view is shown. It turns the agree button into the more-service link and
     * decides whether the exit dialog reports exit or cancel.
     */
    private boolean mIsRepairFinish = false;

    private AlertDialog mExitDialog;

    private AlertDialog mWebExitDialog;

    /**
     * Set by the fragment through sendOptimizedState. It makes startClick repair every listed item
     * without asking, and it selects the unsupport finish view.
     */
    private boolean mIsOptimized = false;

    /**
     * Set once the server accepts the result; after that, commitResult sends nothing more.
     */
    private boolean mIsUserQuite = false;

    /**
     * Read from the intent extra "transactionid" and used for the commit parameters, while cancel
     * and event reports use the fragment's own id.
     */
    private String mTransactionId;

    /**
     * Must be present in the intent, or initDetectData stops before it reads the JSON extra.
     */
    private String[] mRemoteFields;

    // The flag determine the button layout, horizontal layout is false, vertical layout is true
    private boolean mIsVerticalView = false;

    // The result xml path which after repair process finished
    private String mRemoteRepairResultPath = null;

    /**
     * Date strings from DateUtil taken at the start and end of the repair, passed on to the commit
     * parameters.
     */
    private String mStartTime;

    private String mEndTime;

    // Repair start time, used for the repair duration
    private long mRepairStartTime;

    // Detect type read from the intent extra, -1 when not given
    private int mDetectType = -1;

    /**
     * Optional values from the JSON extra, passed on in initCommitParams; they stay null when the
     * extra is absent or detect_type is missing.
     */
    private String mFaultCode;

    private String mHandleType;

    /**
     * Items chosen in startClick. createJson and reportHiviewEventOverEmui11 read their repair
     * ids, so this list must be set before a repair event is reported.
     */
    private List<RemoteRepairData> mSelectedList;

    private RemoteRepairFragment mRemoteRepairFragment;

    /**
     * Static handler that holds the activity only weakly, so queued finish messages do not keep a
     * destroyed activity alive.
     */
    private Handler mHandler = new RemoteRepairHandler(this);

    /**
     * Cancel and agree buttons, in that order, handed to the width helpers.
     */
    private List<HwButton> mVerticalButtons;

    /**
     * Event ids for older systems, used with the JSON reporter; its four keys match those in
     * EVENT_MAP_OVER_EMUI11.
     */
    private static final Map<String, Integer> EVENT_MAP_BELLOW_EMUI11 = new HashMap<String, Integer>() {
        {
            put(CANCEL_EVENT, 1001);
            put(REPAIR_EVENT, 1002);
            put(EXIT_EVENT, 1003);
            put("more", 1004);
        }
    };

    /**
     * Event ids used with HiEvent when Utils.isOverEmuiVersion(EMUI_11) holds; 990021002 is the
     * only id whose report also carries the selected repair ids.
     */
    private static final Map<String, Integer> EVENT_MAP_OVER_EMUI11 = new HashMap<String, Integer>() {
        {
            put(CANCEL_EVENT, 990021000);
            put(REPAIR_EVENT, 990021002);
            put(EXIT_EVENT, 990021001);
            put("more", 990021003);
        }
    };

    /**
     * Shared by both exit dialog buttons, but only the positive button acts. Confirming commits a
     * cancel with status -1 when online and bound, reports exit or cancel depending on whether the
     * repair already finished, then deletes the result file and ends the task.
     */
    private DialogInterface.OnClickListener mDialogClickListener = (dialog, which) -> {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            commitCancelRepair(KEY_STATUS);
            if (mIsRepairFinish) {
                reportHiviewEvent(EXIT_EVENT);
            } else {
                reportHiviewEvent(CANCEL_EVENT);
            }
            deleteFileAndFinish();
        }
    };

    /**
     * Whichever of the connection and the optimized flag arrives second triggers the automatic
     * agree click: here if mIsOptimized is already set, or in onOptimizedStateChange if the
     * connector is already present.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "connect service");
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
            }
            if (mIsOptimized) {
                mAgreeButton.performClick();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "disconnect service");
            mConnector = null;
        }
    };

    /**
     * Order matters here. The result map is cleared before any repair, and intent data is read
     * before the fragment and views exist. The service is bound only after initView, so the
     * connection callback finds mAgreeButton set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParametersUtils.initLogFileDir(this);
        setContentView(R.layout.re_activity_remoterepair);
        RepairResultSaver.getInstance().clearResultMap();
        initActionBar();
        mIsRepairFinish = false;
        initDetectData();
        initFragment();
        initView();
        initService();
        // The helper returns an Optional that may hold a receiver; keeping that receiver lets
        // onDestroy unregister it.
        Optional<?> optionalObj = CommonUtils.registerClearFrequencyBroadCast(this);
        mBroadcastReceiver = (BroadcastReceiver) optionalObj.orElse(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(RemoteRepairActivity.IS_REPAIR_FINISH, mIsRepairFinish);
        super.onSaveInstanceState(outState);
    }

    /**
     * If a repair had already finished before recreation and any listed item's id contains
     * REPAIR_MANUAL_SWITCH_TO_OWNER_USER, the recreated activity closes instead of showing the
     * list again. With the saved flag false, every item is skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        boolean isRepairFinish = savedInstanceState.getBoolean(RemoteRepairActivity.IS_REPAIR_FINISH);
        List<RemoteRepairData> repairFieldList = mRemoteRepairFragment.getRepairFieldList();
        if (repairFieldList.isEmpty()) {
            return;
        }
        for (RemoteRepairData repairField : repairFieldList) {
            String repairId = repairField.getRepairId();
            if (TextUtils.isEmpty(repairId) || !isRepairFinish) {
                continue;
            }
            if (repairId.contains("REPAIR_MANUAL_SWITCH_TO_OWNER_USER")) {
                RemoteRepairActivity.this.finish();
            }
        }
    }

    /**
     * Each missing piece ends parsing early and leaves the detect fields at their defaults. A
     * parcel or argument error in the first block leaves extra null, so the JSON block is skipped
     * as well.
     */
    private void initDetectData() {
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "intent is null, return.");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.e(TAG, "intent data is null, return.");
            return;
        }
        String extra = null;
        try {
            mTransactionId = bundle.getString("transactionid", "");
            if (NullUtil.isNull(mTransactionId)) {
                Log.e(TAG, "transaction id is empty, return.");
                return;
            }
            mRemoteFields = bundle.getStringArray("field_diagnose");
            if (mRemoteFields == null) {
                Log.e(TAG, "remote fields is null, return.");
                return;
            }
            extra = bundle.getString("extra", "");
        } catch (BadParcelableException bpex) {
            Log.e(TAG, "the BadParcelable is illeagle");
        } catch (IllegalArgumentException iaex) {
            Log.e(TAG, "Illegal input data");
        } catch (IndexOutOfBoundsException iobex) {
            Log.e(TAG, "IndexOutOfBoundsException");
        }
        try {
            if (!TextUtils.isEmpty(extra)) {
                JSONObject jsonObject = new JSONObject(extra);
                // getInt runs before the optString calls, so a missing detect_type throws first,
                // leaving mDetectType at -1 and faultCode and handleType unread.
                mDetectType = jsonObject.getInt("detect_type");
                mFaultCode = jsonObject.optString("faultCode");
                mHandleType = jsonObject.optString("handleType");
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "initDetectData, JSONException");
        }
    }

    /**
     * Without the toolbar, no action bar is set up; with it, the up arrow arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        if (toolbar == null) {
            return;
        }
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home takes the same cancel path as the back key; every item, home or not, is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            cancelClick();
        }
        return true;
    }

    /**
     * Binding failures are only logged, which leaves mConnector null and means the automatic agree
     * click never fires.
     */
    private void initService() {
        Log.i(TAG, "initService");
        try {
            Intent serviceIntent = new Intent(this, ConnectionService.class);
            bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * On a fresh activity the fragment field is null, so a new fragment is created; replace
     * removes any fragment the container already holds.
     */
    private void initFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mRemoteRepairFragment == null) {
            mRemoteRepairFragment = new RemoteRepairFragment();
        }
        transaction.replace(R.id.remote_repair_fragment, mRemoteRepairFragment);
        transaction.commit();
    }

    /**
     * Buttons are looked up again each time the layout is inflated. updateButtonColumn runs both
     * before and after adaptButtons, so the column widths follow whatever orientation mLinearBtn
     * has once adaptButtons returns.
     */
    private void initView() {
        mCancelButton = findViewById(R.id.id_cancel);
        mAgreeButton = findViewById(R.id.id_start);
        mLinearBtn = findViewById(R.id.id_btn_lar);
        mVerticalButtons = new ArrayList<>(BUTTON_LIST_SIZE);
        mVerticalButtons.add(mCancelButton);
        mVerticalButtons.add(mAgreeButton);
        updateButtonColumn();
        ViewUtils.adaptButtons(this, mLinearBtn, mCancelButton, mAgreeButton);
        updateButtonColumn();
        // In vertical orientation the labels swap, so cancel shows fix and agree shows cancel fix;
        // mIsVerticalView makes the click handlers swap their actions to match.
        if (mLinearBtn.getOrientation() == LinearLayout.VERTICAL) {
            mCancelButton.setText(R.string.rr_common_fix);
            mAgreeButton.setText(R.string.rr_common_cancel_fix);
            mIsVerticalView = true;
        }
    }

    /**
     * Vertical rows give each button a single-column width and then apply setButtonMinWidth to
     * both; horizontal rows set widths for the two buttons side by side.
     */
    private void updateButtonColumn() {
        if (mLinearBtn.getOrientation() == LinearLayout.VERTICAL) {
            setVerticalColumnModify();
            ViewUtils.setButtonMinWidth(mVerticalButtons);
        } else {
            setHorizontalColumnModify();
        }
    }

    /**
     * Scales the button text from a 15sp base. Scale 1.15 maps to 1.0 and 1.25 maps to 1.15, so
     * 1.25 gives 15 × 1.15 = 17.25sp and 1.15 gives 15sp, while other scales pass through
     * unchanged (1.3 gives 19.5sp). The 1.15 check must come first, or 1.25 would be stepped down
     * twice to 1.0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float size = newConfig.fontScale;
        float fontSize2 = 1.15f;
        float fontSize3 = 1.25f;
        if (Math.abs(fontSize2 - size) == 0) {
            size = 1f;
        }
        if (Math.abs(size - fontSize3) == 0) {
            size = fontSize2;
        }
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SCALE_DEFAULT * size);
        mAgreeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SCALE_DEFAULT * size);
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.id_btn_lar), mVerticalButtons);
        updateButtonColumn();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        // Only a fragment detect type of 3 rebuilds the activity through recreate; any other new
        // intent is just logged.
        int detectType = mRemoteRepairFragment.getDetectType();
        if (detectType == 3) {
            recreate();
        }
    }

    /**
     * Dismisses a showing exit dialog so its window does not outlive the activity, then
     * unregisters the receiver. It unbinds only while a connector is held, so a service that
     * already disconnected is not unbound here.
     */
    @Override
    public void onDestroy() {
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException iaex) {
                Log.e(TAG, "unregisterReceiver exception");
            }
        }
        super.onDestroy();
        Log.i(TAG, "RemoteRepairActivity onDestory");
        if (mSelectedList != null) {
            mSelectedList.clear();
        }
        if (mConnector != null) {
            try {
                unbindService(mServiceConn);
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "service unregistered");
            }
            mServiceConn = null;
        }
        if(mRemoteRepairFragment != null){
            mRemoteRepairFragment = null;
        }
        if (mHandler != null) {
            // Pending finish messages are dropped so no finished view is drawn after destruction,
            // and the shared result map is cleared, as in onCreate.
            mHandler.removeCallbacksAndMessages(null);
        }
        RepairResultSaver.getInstance().clearResultMap();
    }

    /**
     * Takes one of two paths. When an item id contains FONT_SIZE_ID, the layout is inflated anew
     * with a fresh fragment and new buttons, and a sorted copy of the old list is shown there.
     * Otherwise the current fragment shows its own list, sorted by repairResultSequence. Both
     * paths then turn the buttons into cancel and more-service and lay them out vertically.
     */
    private void showRepairFinishView() {
        List<RemoteRepairData> displayList = new ArrayList<>();
        if (mRemoteRepairFragment != null) {
            if (mRemoteRepairFragment.getDisplayList().stream()
                    .anyMatch(o -> o.getRepairId().contains(FONT_SIZE_ID))) {
                // The copy is taken before setContentView, which discards the views the old
                // fragment showed.
                displayList.addAll(mRemoteRepairFragment.getDisplayList());
                setContentView(R.layout.re_activity_remoterepair);
                initActionBar();
                FragmentManager managerTemp = getFragmentManager();
                FragmentTransaction transactionTemp = managerTemp.beginTransaction();
                RemoteRepairFragment fragmentTemp = new RemoteRepairFragment();
                transactionTemp.replace(R.id.remote_repair_fragment, fragmentTemp);
                // commitNow rather than commit, so the new fragment is attached before
                // showRepairList is called on it below.
                transactionTemp.commitNow();
                initView();
                // Cleared after initView, which may have set it for a vertical layout, so that
                // cancel acts as cancel in the finished state.
                mIsVerticalView = false;
                if (displayList.isEmpty() || !(displayList instanceof ArrayList)) {
                    Log.e(TAG, "displayList is empty");
                } else {
                    Optional<ArrayList<RemoteRepairData>> optionalData = repairResultSequence(displayList);
                    fragmentTemp.showRepairList(optionalData.orElse(null));
                }
            } else {
                List<RemoteRepairData> displayListTemp = mRemoteRepairFragment.getDisplayList();
                if (displayListTemp instanceof ArrayList) {
                    Optional<ArrayList<RemoteRepairData>> optionalData = repairResultSequence(displayListTemp);
                    mRemoteRepairFragment.showRepairList(optionalData.orElse(null));
                }
            }
        } else {
            Log.e(TAG, "Fragment is null");
        }
        mIsRepairFinish = true;
        mCancelButton.setText(R.string.rr_common_cancel);
        mAgreeButton.setText(R.string.rr_more_service_support);
        mAgreeButton.setBackground(null);
        mLinearBtn.setVisibility(View.VISIBLE);
        ViewUtils.drawVerticalButtons(this, mLinearBtn, mCancelButton, mAgreeButton);
        setVerticalColumnModify();
    }

    /**
     * Sets widths for the two buttons side by side in mLinearBtn and lays out the item divider.
     */
    private void setHorizontalColumnModify() {
        ColumnUtil.getDisplayMetrics(getApplicationContext());
        ColumnUtil.setDoubleButtonWidth(getApplicationContext(),
                mLinearBtn, mCancelButton, mAgreeButton);
        ColumnUtil.setHwColumnListDividerLayout(getApplicationContext(),
                findViewById(R.id.repair_item_divider), false);
    }

    private void setVerticalColumnModify() {
        ColumnUtil.getDisplayMetrics(getApplicationContext());
        ColumnUtil.setHwColumnLinearLayout(getApplicationContext(), mLinearBtn, false);
        ColumnUtil.setHwColumnListDividerLayout(getApplicationContext(),
                findViewById(R.id.repair_item_divider), false);
        ColumnUtil.setSingleButtonWidth(mCancelButton);
        ColumnUtil.setSingleButtonWidth(mAgreeButton);
    }

    /**
     * Sets the same finished button state as the end of showRepairFinishView but leaves the list
     * as it was, without sorting; the handler uses it when mIsOptimized is set.
     */
    private void showRepairFinishUnsupportView() {
        mIsRepairFinish = true;
        mCancelButton.setText(R.string.rr_common_cancel);
        mAgreeButton.setText(R.string.rr_more_service_support);
        mAgreeButton.setBackground(null);
        mLinearBtn.setVisibility(View.VISIBLE);
        ViewUtils.drawVerticalButtons(this, mLinearBtn, mCancelButton, mAgreeButton);
        setVerticalColumnModify();
    }

    /**
     * Start repair
     *
     * @param remoteRepairDataList to repair
     */
    public void startRepair(List<RemoteRepairData> remoteRepairDataList) {
        // From here on, cancelBtnClick always cancels and startBtnClick always starts, matching
        // the labels the finished view later sets.
        mIsVerticalView = false;
        // Wall-clock start in ms, used for the duration computed in onFinished, plus a date string
        // for the commit.
        mRepairStartTime = System.currentTimeMillis();
        mStartTime = DateUtil.getCurrentDateString();
        RepairTaskManager.getInstance().startRepair(remoteRepairDataList, new RepairListener());
    }

    /**
     * Receives progress from RepairTaskManager for the list passed to startRepair.
     */
    private class RepairListener implements RepairTaskManager.InterfaceRepairListener {
        // When a repair item completes
        @Override
        public void onRepairComplete(RemoteRepairData data) {
            // Only an item that succeeded (result string "true"), in a detect type 3 session and
            // with item type 10, sends the clear frequency broadcast.
            if (String.valueOf(true).equals(data.getRepairResultStr()) && (mDetectType == 3)) {
                if (data.getType() == 10) {
                    Context context = RemoteRepairActivity.this.getApplicationContext();
                    CommonUtils.sendClearFrequencyBroadcast("804004001", context);
                }
            }
        }

        // When repair task finish
        @Override
        public void onFinished() {
            mRemoteRepairResultPath = ParametersUtils.getRemoteRepairResultPath();
            mEndTime = DateUtil.getCurrentDateString();
            // Whole seconds, truncated: 12,700 ms elapsed gives 12.
            long totalTimeTemp = ((System.currentTimeMillis() - mRepairStartTime) / 1000L);
            RepairResultSaver.getInstance().setDetectType(mDetectType);
            // Writes the result XML with the stored ddt_test_duration preference and the elapsed
            // seconds, after setting the detect type the saver uses.
            RepairResultSaver.getInstance().saveResultXmlFile(RemoteRepairActivity.this.getApplicationContext(),
                    mRemoteRepairResultPath, Utils.getPreferenceLongValue(RemoteRepairActivity.this.getApplicationContext(),
                            "current_preferences", "ddt_test_duration"), totalTimeTemp, DetectResultSaver.DetectionType.REMOTE_REPAIR_TYPE);
            // For detect type 3, the current network state decides at once: online commits, while
            // offline caches the parameters with the total time and posts the fail message so the
            // finished view still appears. Other types first wait for the network.
            if (mDetectType == 3) {
                // online
                if (Utils.isNetworkConnected(RemoteRepairActivity.this.getApplicationContext())) {
                    commitResult();
                } else { // offline
                    CommitDetectResultParams params = initCommitParams();
                    params.setTotalTime(totalTimeTemp);
                    RepairResultSaver.getInstance().saveResultCache(params,
                            mRemoteRepairResultPath, Utils.getPreferenceLongValue(RemoteRepairActivity.this.getApplicationContext(), "current_preferences", "ddt_test_duration"),
                            RemoteRepairActivity.this.getApplicationContext(), DetectResultSaver.DetectionType.REMOTE_REPAIR_TYPE);
                    mHandler.sendEmptyMessage(REMOTE_REPAIR_FAIL_MSG);
                }
            } else {
                commitResultByJudgeNetConnected();
            }
        }
    }

    @Override
    public void sendOptimizedState(boolean optimized) {
        mIsOptimized = optimized;
        onOptimizedStateChange();
    }

    @Override
    public void onOptimizedStateChange() {
        if (mIsOptimized && (mConnector != null)) {
            mAgreeButton.performClick();
        }
    }

    @Override
    public void manualRepairForResult(ManualRepair manualRepair) {
        mCurrentRemoteRepairForResult = manualRepair;
    }

    /**
     * Does nothing once a commit has succeeded. Detect type 3 sends the full commit parameters;
     * other types send the transaction id, the compressed log file and the result path with type
     * 3. When offline, it posts the fail message so the finished view still shows.
     */
    private void commitResult() {
        if (mIsUserQuite) {
            Log.i(TAG, "repair interrupted by user.");
        } else {
            if (Utils.isNetworkConnected(getApplicationContext())) {
                if (mDetectType == 3) {
                    CommitDetectResultParams params = initCommitParams();
                    mConnector.commitDetectResult(params, new RepairServerCallback());
                } else {
                    mConnector.commitCheckResult(mTransactionId, LogCollectionService.getRemoteCompressFile(),
                            mRemoteRepairResultPath, 3, new RepairServerCallback());
                }
            } else {
                mHandler.sendEmptyMessage(REMOTE_REPAIR_FAIL_MSG);
                Log.i(TAG, "commitResult: NetworkConnected is false");
            }
        }
    }

    /**
     * Polls the network every 500 ms for up to 30 rounds, then commits; isConnected stays true
     * until a poll finds no network. Always online stops at i = 3, about 2 seconds in. Online,
     * then offline at i = 1, then online again at i = 5 stops at i = 5. Never online runs all 30
     * rounds, about 15 seconds, after which commitResult posts the fail message. An interrupted
     * sleep is logged and the loop goes on.
     */
    private void commitResultByJudgeNetConnected() {
        boolean isNetConnected = false;
        boolean isConnected = true;
        for (int i = 0; i < THREAD_SLEEP_MAX_CNT; i++) {
            try {
                Thread.sleep(THREAD_SLEEP_TIME);
            } catch (InterruptedException interruptExp) {
                Log.e(TAG, "InterruptedException");
            }
            isNetConnected = Utils.isNetworkConnected(getApplicationContext());
            if ((!isConnected) && isNetConnected) {
                Log.i(TAG, "network not connected");
                break;
            } else if (isConnected && !isNetConnected) {
                Log.i(TAG, "network connected");
                isConnected = false;
            }
            if (isConnected && (i == NETWORK_KEEP_CONNECTED_CNT)) {
                Log.i(TAG, "network connected 3 times");
                break;
            }
        }
        commitResult();
    }

    /**
     * Any response containing "Succ" counts as success and blocks further commits through
     * mIsUserQuite. A web-exit response shows the exit dialog instead of the finished view, and
     * anything else counts as failure.
     */
    protected class RepairServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String content) {
            Log.i(TAG, "commit repair Result callback");
            if ((content != null) && content.contains("Succ")) {
                mIsUserQuite = true;
                mHandler.sendEmptyMessage(REMOTE_REPAIR_SUCCESS_MSG);
            } else if (WebExitManager.isWebExit(content)) {
                showWebExitDialog();
            } else {
                mHandler.sendEmptyMessage(REMOTE_REPAIR_FAIL_MSG);
            }
        }
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * activity; messages are ignored once the activity has been collected.
     */
    private static class RemoteRepairHandler extends Handler {
        WeakReference<RemoteRepairActivity> mActivity;

        RemoteRepairHandler(RemoteRepairActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteRepairActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Success and failure render the same finished view; the unsupport variant is used
            // when the session is optimized.
            switch (msg.what) {
                case REMOTE_REPAIR_SUCCESS_MSG:
                case REMOTE_REPAIR_FAIL_MSG:
                    if (activity.mIsOptimized) {
                        activity.showRepairFinishUnsupportView();
                    } else {
                        activity.showRepairFinishView();
                    }
                    // Applied after either finished view, so both buttons get the minimum width in
                    // their new layout.
                    ViewUtils.setButtonMinWidth(activity.mVerticalButtons);
                    break;
                default:
            }
        }
    }

    private void showWebExitDialog() {
        // Wrapped in runOnUiThread so the dialog is built on the UI thread whatever thread
        // delivers the server response; its button both closes the dialog and finishes the
        // activity.
        runOnUiThread(() -> {
            mWebExitDialog = WebExitManager.showWebExitDialog(RemoteRepairActivity.this, mWebExitDialog,
                    (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
        });
    }

    /**
     * Builds the payload for the older reporter: the fragment's transaction id, plus, for the
     * repair event only, a JSON array of the selected repair ids, e.g. {transactionId: T,
     * repairId: [A, B]}. On a JSON error it logs and returns the partly filled object.
     */
    private JSONObject createJson(String type) {
        String transactionId = mRemoteRepairFragment.getTransactionId();
        JSONObject jsonObject = new JSONObject();
        try {
            if (type.equals(REPAIR_EVENT)) {
                jsonObject.put(TRANSACTION_ID_NAME, transactionId);
                JSONArray jsonArray = new JSONArray();
                for (RemoteRepairData data : mSelectedList) {
                    jsonArray.put(data.getRepairId());
                }
                jsonObject.put(REPAIR_ID_NAME, jsonArray);
            } else {
                jsonObject.put(TRANSACTION_ID_NAME, transactionId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json exception!");
        }
        return jsonObject;
    }

    /**
     * HiEvent counterpart of createJson; only the repair event id attaches the selected repair ids
     * as a string array.
     */
    private void reportHiviewEventOverEmui11(int eventId) {
        String transactionId = mRemoteRepairFragment.getTransactionId();
        HiEvent hiEvent = new HiEvent(eventId);
        hiEvent.putString(TRANSACTION_ID_NAME, transactionId);
        if (eventId == 990021002) {
            hiEvent.putStringArray(REPAIR_ID_NAME, mSelectedList.stream()
                    .map(RemoteRepairData::getRepairId).toArray(String[]::new));
        }
        HiView.report(hiEvent);
    }

    private int getEventIdByEventName(String eventName) {
        // Callers pass only the four names present in both maps.
        if (Utils.isOverEmuiVersion(EMUI_11)) {
            return EVENT_MAP_OVER_EMUI11.get(eventName);
        }
        return EVENT_MAP_BELLOW_EMUI11.get(eventName);
    }

    private void reportHiviewEvent(String type) {
        // The same version check picks both the id table and the reporting path, so the id always
        // comes from the table that matches the reporter used.
        int eventId = getEventIdByEventName(type);
        if (Utils.isOverEmuiVersion(EMUI_11)) {
            reportHiviewEventOverEmui11(eventId);
        } else {
            reporter(getApplicationContext(), eventId, createJson(type));
        }
    }

    /**
     * cancel btn click
     *
     * @param view onclick view
     */
    public void cancelBtnClick(View view) {
        if (mRemoteRepairFragment == null) {
            return;
        }
        // In the vertical layout this button is labelled fix, so it starts the repair instead of
        // cancelling.
        if (mIsVerticalView) {
            startClick();
        } else {
            cancelClick();
        }
    }

    /**
     * start btn click
     *
     * @param view onclick view
     */
    public void startBtnClick(View view) {
        if (mRemoteRepairFragment == null) {
            return;
        }
        // Mirror of cancelBtnClick: the vertical layout turns this button into cancel.
        if (mIsVerticalView) {
            cancelClick();
        } else {
            startClick();
        }
    }

    /**
     * After finish, opens the more-service page and reports "more". Before finish, optimized mode
     * takes the whole field list and starts silently; otherwise a selection is required, a toast
     * shows when nothing is picked, and the buttons hide behind the repair dialog. noChecked runs
     * before the empty check in both cases.
     */
    private void startClick() {
        if (mIsRepairFinish) {
            try {
                Intent intent = Constants.formMoreServiceIntent();
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "activity not found");
            }
            reportHiviewEvent("more");
        } else {
            if (mIsOptimized) {
                mSelectedList = mRemoteRepairFragment.getRepairFieldList();
                mRemoteRepairFragment.noChecked();
                if (mSelectedList == null || mSelectedList.isEmpty()) {
                    return;
                }
            } else {
                mSelectedList = mRemoteRepairFragment.getSelectedList();
                mRemoteRepairFragment.noChecked();
                if (mSelectedList == null || mSelectedList.isEmpty()) {
                    Toast toast = Toast.makeText(this, R.string.rr_select_repair_item, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                mLinearBtn.setVisibility(View.GONE);
                mRemoteRepairFragment.showRepairDialog();
                mRemoteRepairFragment.setIsFirstStart(true);
            }
            // The repair event is reported after startRepair, once mSelectedList is set for the
            // repair id payload.
            startRepair(mSelectedList);
            reportHiviewEvent("repair");
        }
    }

    private void cancelClick() {
        // Leaves without asking only after a finish in which every item was repaired; in every
        // other case the confirm dialog decides.
        if (mIsRepairFinish && isAllRepaired()) {
            deleteFileAndFinish();
        } else {
            showExitDialog();
        }
    }

    /**
     * Reports an event
     *
     * @param context context
     * @param eventId event id
     * @param jsonObject json object
     * @return report result
     */
    public boolean reporter(Context context, int eventId, JSONObject jsonObject) {
        return Reporter.j(context, eventId, jsonObject);
    }

    private void commitCancelRepair(String status) {
        // Skipped silently when offline or unbound, and no callback is passed.
        if (Utils.isNetworkConnected(getApplicationContext()) && mConnector != null) {
            mConnector.commitCancelResult(mRemoteRepairFragment.getTransactionId(), status, null);
        }
    }

    private void deleteFileAndFinish() {
        // Reached from every exit path. The result path is null if no repair finished, and
        // finishAndRemoveTask also drops the task from recents.
        MutualSettingUtil.setPowerSavingDisabled(getApplicationContext());
        Utils.deleteXmlFile(mRemoteRepairResultPath);
        Log.i(TAG, "repair deleteXmlFile");
        finishAndRemoveTask();
    }

    private void showExitDialog() {
        // Builds a new dialog each time; mExitDialog keeps the latest one so onDestroy can dismiss
        // it.
        mExitDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.rd_diagnostic_exit_optimize)
                .setPositiveButton(R.string.rd_common_yes_new, mDialogClickListener)
                .setNegativeButton(R.string.dt_mmi_alert_dialog_cancel, mDialogClickListener)
                .create();
        mExitDialog.show();
    }

    private boolean isAllRepaired() {
        // With no fragment, everything counts as repaired, so cancel exits directly after a
        // finish.
        if (null != mRemoteRepairFragment) {
            return mRemoteRepairFragment.isAllRepaired();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to cancelClick; the method returns false for every key and does not call
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelClick();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Terms status is off while paused and back on in onResume, so it holds true only while
        // this screen is in the foreground.
        PhoneInfoUtils.setTermsStatus(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PhoneInfoUtils.setTermsStatus(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the last ManualRepair registered, and
        // super is not called.
        if (mCurrentRemoteRepairForResult != null) {
            mCurrentRemoteRepairForResult.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sorts the repair results by their result flag
     *
     * @param repairList repairList
     * @return sorted repairList
     */
    private Optional<ArrayList<RemoteRepairData>> repairResultSequence(List<RemoteRepairData> repairList) {
        // Sorts ascending by flag, so manual items come first, then successes, partial,
        // unsupported and others. Collections.sort is stable, so equal flags keep list order:
        // [unsupport A, succ B, manual C, succ D] becomes [C, B, D, A].
        if (NullUtil.isNull(repairList)) {
            return Optional.empty();
        }
        ArrayList<RemoteRepairData> arraySort = repairResultSetFlg(repairList);
        Collections.sort(arraySort, new Comparator<RemoteRepairData>() {
            @Override
            public int compare(RemoteRepairData left, RemoteRepairData right) {
                if (left.getRepairResultFlag() > right.getRepairResultFlag()) {
                    return 1;
                } else if (left.getRepairResultFlag() < right.getRepairResultFlag()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return Optional.ofNullable(arraySort);
    }

    /**
     * Sets the result flag of each item from its result string
     *
     * @param repairList parameter
     * @return the non-null items with their flags set
     */
    private ArrayList<RemoteRepairData> repairResultSetFlg(List<RemoteRepairData> repairList) {
        // Builds a new list that drops null items and writes the flag onto each item itself:
        // "succ" or "true" gives 1, "manual" 0, "partial" 2, "unsupport" 3, and any other string
        // or null 4.
        ArrayList<RemoteRepairData> arrayRepairsult = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (NullUtil.isNull(repairList)) {
            return arrayRepairsult;
        }
        for (RemoteRepairData remoteRepairData : repairList) {
            if (remoteRepairData == null) {
                continue;
            }
            String repairResult = remoteRepairData.getRepairResultStr();
            if ("succ".equals(repairResult)
                    || String.valueOf(true).equals(repairResult)) {
                remoteRepairData.setRepairResultFlag(1);
            } else if ("manual".equals(repairResult)) {
                remoteRepairData.setRepairResultFlag(0);
            } else if ("partial".equals(repairResult)) {
                remoteRepairData.setRepairResultFlag(2);
            } else if ("unsupport".equals(repairResult)) {
                remoteRepairData.setRepairResultFlag(3);
            } else {
                remoteRepairData.setRepairResultFlag(4);
            }
            arrayRepairsult.add(remoteRepairData);
        }
        return arrayRepairsult;
    }

    /**
     * File name and the type and operate codes are fixed; the start and end times come from
     * startRepair and onFinished, and the upload path is the result XML saved there.
     */
    private CommitDetectResultParams initCommitParams() {
        CommitDetectResultParams params = new CommitDetectResultParams(mTransactionId);
        params.setStartTime(mStartTime);
        params.setCloseTime(mEndTime);
        params.setFileName("remote_repair_result.xml");
        params.setUploadFilePath(mRemoteRepairResultPath);
        params.setType("2");
        params.setDetectType(mDetectType);
        params.setOperate("2");
        params.setFaultCode(mFaultCode);
        params.setHandleType(mHandleType);
        return params;
    }
}
