/*
 * Lists nearby Wi-Fi networks whose SSID exactly matches one of two fixed service names, lets the
 * user turn Wi-Fi on or off with a switch, and opens WlanConnectionActivity for the network the
 * user taps. onCreate builds the views, then checkPermission gates scanWlan, which registers a
 * scan-result receiver, starts a scan and syncs the switch with the Wi-Fi state. Each scan
 * broadcast that arrives while mIsWlanOpen is true runs notifyDataChanged, which appends new
 * matches to two parallel lists and refreshes the adapter. mIsWlanOpen is the switch state shared
 * by onClick and the receiver, and the receiver is unregistered in onDestroy.
 */
package com.huawei.hwdetectrepair.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.ui.adapter.AvailableWlanAdapter;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描Wlan
 */
public class AvailableWlanActivity extends LockDetectionBaseActivity implements View.OnClickListener {
    private static final String TAG = "AvailableWlanctivity";

    private static final String TASK_LOCK_DETECTION = "LockDetection";

    /**
     * notifyDataChanged keeps only results whose SSID equals this or HUAWEI_DASH_SERVICE_SSID,
     * compared exactly and case-sensitively with equals.
     */
    private static final String HUAWEI_SERVICE_SSID = "HuaweiService";

    private static final String HUAWEI_DASH_SERVICE_SSID = "Huawei-Service";
    private static final int INIT_AVAILABLE_WLAN_LIST_SIZE = 2;

    private static final int INIT_LIST_SIZE = 10;

    private WifiManager mWifiMgr;

    /**
     * Rows shown in the list; it is handed to the adapter in buildListView and is afterwards only
     * changed in place through add and clear.
     */
    private List<ScanResult> mContentLists = new ArrayList<>(INIT_AVAILABLE_WLAN_LIST_SIZE);

    /**
     * SSIDs already present in mContentLists, added and cleared together with it, so each SSID
     * appears at most once and the list never holds more than two entries.
     */
    private List<String> mContentIdList = new ArrayList<>(INIT_AVAILABLE_WLAN_LIST_SIZE);

    /**
     * True once scanWlan finds Wi-Fi enabled or the user turns the switch on; while it is false
     * the receiver drops every scan broadcast.
     */
    private boolean mIsWlanOpen = false;

    private BroadcastReceiver mBroadcastReceiver;
    private HwSwitch mSwitchBtn;

    private ListView mListView;

    private AvailableWlanAdapter mAdapter;

    private View mWlanSwitch;

    private View mListHeader;

    private View mWlanListBg;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_wlan);
        // Null when the service cannot be converted to a WifiManager; every later use checks for
        // null first.
        mWifiMgr = Utils.safeTypeConvert(getSystemService(Context.WIFI_SERVICE), WifiManager.class).orElse(null);

        // Must run before the listener calls below, because it looks up mListView and mSwitchBtn.
        initView();
        LockDetection.removeNetWork(this);
        mListView.setOnItemClickListener(new ClickListener());

        mSwitchBtn.setOnClickListener(this);
        checkPermission();
        initActionBar();
    }

    /**
     * 获取权限
     */
    private void checkPermission() {
        // Scans at once if the task's permissions are already held; otherwise it asks for them,
        // scans only if they are granted and closes the activity if they are refused.
        if (PermissionUtils.getInstance(this).isTaskPermissionsGranted(TASK_LOCK_DETECTION)) {
            scanWlan();
        } else {
            PermissionActivity.request(this, TASK_LOCK_DETECTION, (permission, granted) -> {
                if (granted) {
                    scanWlan();
                } else {
                    finish();
                }
            });
        }
    }

    private void scanWlan() {
        // The body changes views, so it is posted to the UI thread.
        runOnUiThread(() -> {
            // The receiver is registered whatever the Wi-Fi state, so results that arrive after
            // the user turns Wi-Fi on through the switch still reach notifyDataChanged.
            getWlanList();
            if (mWifiMgr != null) {
                if (mWifiMgr.isWifiEnabled()) {
                    // 开屏状态是否已经开启Wlan
                    mIsWlanOpen = true;
                    LockDetection.setIsWlanEnabled(true);
                    mListView.setVisibility(View.VISIBLE);
                    mSwitchBtn.setChecked(true);
                    // This starts a second scan, because getWlanList has already called startScan.
                    mWifiMgr.startScan();
                } else {
                    LockDetection.setIsWlanEnabled(false);
                    mSwitchBtn.setChecked(false);
                    mListView.setVisibility(View.GONE);
                    mSwitchBtn.setOnClickListener(this);
                }
            } else {
                LockDetection.setIsWlanEnabled(false);
                mSwitchBtn.setChecked(false);
                mListView.setVisibility(View.GONE);
                mSwitchBtn.setOnClickListener(this);
            }
        });
    }


    private void initView() {
        mWlanSwitch = findViewById(R.id.wlan_switch);
        mListHeader = findViewById(R.id.wlan_list_header);
        mSwitchBtn = findViewById(R.id.switch_btn);
        mWlanListBg = findViewById(R.id.wlan_list_bg);
        mListView = findViewById(R.id.available_wlan_list);
        buildListView();
        mProgressBar = findViewById(R.id.progress_bar_base);
        setColumns();
    }

    private void setColumns() {
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(mWlanSwitch, false);
        ColumnUtil.setHwColumnLinearLayout(mListHeader, false);
        ColumnUtil.setHwColumnLinearLayout(mWlanListBg, false);
    }


    private void buildListView() {
        mAdapter = new AvailableWlanAdapter(this, mContentLists);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 监听广播，获取附近Wlan列表
     */
    private void getWlanList() {
        if (mWifiMgr != null) {
            mWifiMgr.startScan();
        }

        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new AvailableWlanBroadcastReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        // The permission string means only senders that hold it can deliver to this receiver, and
        // with a null scheduler onReceive runs on the main thread, where notifyDataChanged can
        // touch views.
        registerReceiver(mBroadcastReceiver, filter,
                "com.huawei.hwdetectrepair.ACTIVITY_ACCESS", null);
    }

    private void notifyDataChanged() {
        // With no WifiManager the list is empty, so the loop adds nothing and only the progress
        // bar is hidden.
        List<ScanResult> scanResults = mWifiMgr != null ? mWifiMgr.getScanResults() : new ArrayList<>(INIT_LIST_SIZE);
        // For example, a scan that returns the first service SSID twice plus one unrelated SSID
        // adds one row, and a later scan with the same SSID adds none, because mContentIdList
        // already contains it.
        for (ScanResult result : scanResults) {
            if ((HUAWEI_SERVICE_SSID.equals(result.SSID)
                    || HUAWEI_DASH_SERVICE_SSID.equals(result.SSID))
                    && !mContentIdList.contains(result.SSID)) {
                Log.i(TAG, "get network");
                mContentIdList.add(result.SSID);
                mContentLists.add(result);
            }
        }
        // The background is shown and the adapter refreshed only when there is at least one match,
        // but the progress bar is hidden in every case.
        if (!NullUtil.isNull(mContentLists)) {
            mWlanListBg.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.switch_btn) {
            // Turning off hides the list and empties both lists. Turning on shows the list and the
            // progress; the list fills when the next scan broadcast reaches notifyDataChanged.
            if (mIsWlanOpen) {
                Log.i(TAG, "close wlan switch");
                mIsWlanOpen = false;
                mSwitchBtn.setChecked(false);
                if (mWifiMgr != null) {
                    mWifiMgr.setWifiEnabled(false);
                }
                mWlanListBg.setVisibility(View.GONE);
                // Both lists are cleared together so they stay parallel and the same SSIDs can be
                // added again after the switch is turned back on.
                mContentLists.clear();
                mContentIdList.clear();
            } else {
                mIsWlanOpen = true;
                Log.i(TAG, "open wlan switch");
                mSwitchBtn.setChecked(true);
                if (mWifiMgr != null) {
                    mWifiMgr.setWifiEnabled(true);
                }
                mListView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LockDetection.removeNetWork(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver exists only if scanWlan ran; when permission is refused the activity
        // finishes without one, so it must not be unregistered then.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setColumns();
    }

    private class AvailableWlanBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i(TAG, "onReceive");
                String action = intent.getAction();
                if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    Log.e(TAG, "action error");
                    return;
                } else if (!mIsWlanOpen) {
                    return;
                }
                notifyDataChanged();
            } catch (BadParcelableException exception) {
                Log.e(TAG, "The BadParcelable is illeagle");
            }
        }
    }

    private class ClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position must index into mContentLists; any other position does nothing and the
            // activity stays open.
            if (position >= 0 && mContentLists.size() > position) {
                Intent intent = new Intent(AvailableWlanActivity.this, WlanConnectionActivity.class);
                // ScanResult is Parcelable and is sent under the "wlan_name" key. The activity
                // finishes afterwards even if startActivity fails.
                intent.putExtra("wlan_name", (Parcelable) mContentLists.get(position));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "can not get Available Wlan Activity");
                }
                finish();
            }
        }
    }
}
