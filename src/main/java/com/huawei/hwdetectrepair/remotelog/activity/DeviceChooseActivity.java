/*
 * Lets the user choose which connected devices, besides this one, go into a remote log feedback
 * task. initData maps the "typeList" extra to int device types, parses the JSON device list from
 * LogCollectManager into groups keyed by type, and adds one group per requested type to
 * mDeviceList, preselecting the first device of each group. It then shows either the device panel
 * or the no-device panel. DeviceAdapter holds the same mDeviceList reference, so selection flags
 * set on its DeviceInfo objects are what startFeedback reads when it builds the device list for
 * FeedbackLogActivityNew. Leaving through home or back reports the closed task to the log server.
 */
package com.huawei.hwdetectrepair.remotelog.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.views.ListViewForScrollView;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.manager.LogCollectManager;
import com.huawei.hwdetectrepair.remotelog.manager.WebConnectManager;
import com.huawei.hwdetectrepair.remotelog.ui.DeviceCardView;
import com.huawei.hwdetectrepair.remotelog.ui.TwoButtonsView;
import com.huawei.hwdetectrepair.remotelog.utils.DeviceInfoUtils;
import com.huawei.hwdetectrepair.remotelog.utils.LogViewUtils;
import com.huawei.hwdetectrepair.remotelog.view.impl.FeedbackLogActivityNew;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;
import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备选择界面
 */
public class DeviceChooseActivity extends Activity {
    private static final String TAG = "DeviceChooseActivity";

    /**
     * 提示图片距离actionbar的高度，单位dp
     */
    private final static int TIP_IMAGE_HEIGHT_DP = 120;
    /**
     * Read from the "transactionid" extra only when the intent carries "typeList"; while it stays
     * null or empty, notifyExitTask sends nothing.
     */
    private String mTransactionId;
    private LogCollectManager mLogCollectManager;
    /**
     * One inner list per requested device type, in typeList order, each holding at least one
     * device. DeviceAdapter is given this same reference, so groups added later in initData are
     * what its getCount reports.
     */
    private List<List<DeviceInfo>> mDeviceList = new ArrayList<>(DEFAULT_SIZE);
    private Intent mIntent;
    private HwToolbar mHwToolbar;
    /**
     * Measured once in initView and reused on every configuration change to place the tip image
     * below the toolbar.
     */
    private int mToolbarHeight;
    private ImageView mImageTip;
    private TwoButtonsView mTwoButtonsView;
    private HwColumnLinearLayout mCrlNoDevice;
    private HwColumnRelativeLayout mCrlDevices;
    private WebConnectManager mWebConnectManager;

    private static final String KEY_DEVICE_TYPE = "DeviceType";
    private static final String KEY_DEVICE_NAME = "DeviceName";
    private static final String KEY_UUID = "uuid";
    private static final int DEFAULT_SIZE = 4;
    /**
     * Sized for the two entries notifyExitTask puts into its request map.
     */
    private static final int INITIAL_CAPACITY_TWO = 2;
    private static final String MORE_SERVICE_ACTION = "com.huawei.phoneservice.MORE_SERVICE";
    private static final String PUSH_CONNECT_PKG = "com.huawei.phoneservice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_choose);
        // initView must run first, because initData calls showNoDevice or showDevices, which use
        // the panels that initView looks up.
        initView();
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 横竖屏切换时，重新计算mTwoButtonsView的大小
        if (mTwoButtonsView != null) {
            mTwoButtonsView.calculateSize();
        }

        // 重设提示图片的位置
        LogViewUtils.setTipImagePosition(this, mImageTip, Utils.dip2px(this, TIP_IMAGE_HEIGHT_DP), mToolbarHeight);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item triggers the exit notice and finish. Every item returns true, so all
        // of them count as handled.
        if (item.getItemId() == android.R.id.home) {
            notifyExitTask();
            finish();
        }
        return true;
    }

    private void initView() {
        initActionBar();
        setRingBorder();
        // 获取mHwToolbar的高度
        mHwToolbar.measure(0, 0);
        // The preceding measure(0, 0) uses unspecified measure specs, so this is the toolbar's
        // wanted height before any layout has happened.
        mToolbarHeight = mHwToolbar.getMeasuredHeight();
        // 设置提示图片位置
        mImageTip = findViewById(R.id.img_no_device);
        LogViewUtils.setTipImagePosition(this, mImageTip, Utils.dip2px(this, TIP_IMAGE_HEIGHT_DP), mToolbarHeight);
        mTwoButtonsView = findViewById(R.id.two_buttons_view);
        mTwoButtonsView.setButtonsText(getString(R.string.rl_exit), getString(R.string.rl_more_service));
        // 去掉mSecondButton的背景
        mTwoButtonsView.setSecondBackgroundNull();
        // 设置两个按钮的点击监听器
        mTwoButtonsView.setClickListener(view -> finish(), view -> startMoreService());
        mCrlNoDevice = findViewById(R.id.crl_no_device);
        mCrlDevices = findViewById(R.id.crl_devices);
        mCrlNoDevice.setColumnType(0);
        mCrlDevices.setColumnType(3);
        ImageView mImgThisDevice = findViewById(R.id.img_this_device);
        mImgThisDevice.setImageResource(DeviceInfoUtils.getSelfDrawable());
        HwColumnLinearLayout mClOkCancel = findViewById(R.id.cll_button);
        mClOkCancel.setColumnType(1);
        HwButton mOkButton = findViewById(R.id.bt_ok);
        mOkButton.setOnClickListener(view -> startFeedback());
        ListViewForScrollView lvDevices = findViewById(R.id.lv_devices);
        // The adapter keeps a reference to mDeviceList rather than a snapshot of it, which is why
        // it can be created before initData fills the list.
        DeviceAdapter deviceAdapter = new DeviceAdapter(DeviceChooseActivity.this, mDeviceList);
        lvDevices.setAdapter(deviceAdapter);
        lvDevices.setEnabled(false);
    }

    private void initData() {
        Log.i(TAG, "initData");
        mWebConnectManager = new WebConnectManager(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            // A null intent leaves mIntent null, and the check below then shows the no-device
            // panel.
            mIntent = intent;
        }
        if (mIntent != null && mIntent.hasExtra("typeList")) {
            mTransactionId = mIntent.getStringExtra("transactionid");
            ArrayList<String> typeList = mIntent.getStringArrayListExtra("typeList");
            if (typeList != null && !typeList.isEmpty()) {
                // Unknown type strings are dropped. If typeList held one known and one unknown
                // type, this list has one entry.
                List<Integer> intTypeList = getIntTypeList(typeList);
                if (intTypeList.isEmpty()) {
                    Log.i(TAG, "int type list is empty");
                    showNoDevice();
                } else {
                    mLogCollectManager = new LogCollectManager();
                    // mLogCollectManager is created just before this call because
                    // getConnectedDevices reads from it.
                    Map<Integer, List<DeviceInfo>> deviceMap = getConnectedDevices();
                    if (deviceMap.isEmpty()) {
                        Log.i(TAG, "devices map is empty");
                        showNoDevice();
                    } else {
                        // Groups are added in intTypeList order, and requested types with no
                        // connected device are skipped. A type repeated in typeList adds the same
                        // group object twice. get(0) cannot fail, because getConnectedDevices only
                        // stores a list after adding a device to it.
                        for (Integer intType : intTypeList) {
                            if (deviceMap.containsKey(intType)) {
                                List<DeviceInfo> deviceInfos = deviceMap.get(intType);
                                // 默认选中每个设备类型中的第一个设备
                                deviceInfos.get(0).setSelected(true);
                                mDeviceList.add(deviceInfos);
                            }
                        }
                        if (mDeviceList.isEmpty()) {
                            showNoDevice();
                        } else {
                            showDevices();
                        }
                    }
                }
            } else {
                Log.i(TAG, "string type list is empty");
                showNoDevice();
            }
        } else {
            Log.w(TAG, "mIntent is null or has no key typeList");
            showNoDevice();
        }
    }

    /**
     * DeviceInfoUtils returns -1 for a string it does not recognise, and those entries are left
     * out.
     */
    private List<Integer> getIntTypeList(List<String> typeList) {
        List<Integer> intTypeList = new ArrayList<>(DEFAULT_SIZE);
        for (String stringType : typeList) {
            int intType = DeviceInfoUtils.getDeviceIntType(stringType);
            if (intType != -1) {
                intTypeList.add(intType);
            }
        }
        return intTypeList;
    }

    /**
     * Parses a JSON array of objects with uuid, DeviceName and DeviceType keys and groups them by
     * type. Elements that are not objects, and objects with an empty uuid, are skipped. A missing
     * key or a bad type value throws JSONException, which stops parsing; the map keeps the devices
     * parsed before that point. Example: two objects with uuids u1 and u2 that share DeviceType 5
     * give {5: [u1, u2]}.
     */
    private Map<Integer, List<DeviceInfo>> getConnectedDevices() {
        Log.i(TAG, "get connected devices");
        int totalCount = 0;
        String devices = mLogCollectManager.getConnectedDevice();
        if (TextUtils.isEmpty(devices)) {
            Log.w(TAG, "devices is null");
            return Collections.emptyMap();
        }
        Map<Integer, List<DeviceInfo>> deviceMap = new HashMap<>(DEFAULT_SIZE);
        try {
            JSONArray deviceJsonArray = new JSONArray(devices);
            for (int i = 0; i < deviceJsonArray.length(); i++) {
                Object object = deviceJsonArray.get(i);
                if (object instanceof JSONObject) {
                    JSONObject deviceJsonObject = (JSONObject) object;
                    String uuid = deviceJsonObject.getString(KEY_UUID);
                    if (TextUtils.isEmpty(uuid)) {
                        continue;
                    }
                    String deviceName = deviceJsonObject.getString(KEY_DEVICE_NAME);
                    int deviceType = deviceJsonObject.getInt(KEY_DEVICE_TYPE);
                    DeviceInfo deviceInfo = new DeviceInfo(deviceType, deviceName, uuid);
                    // Creates a new list the first time a type is seen. For a type seen before,
                    // the put below stores the same list again.
                    List<DeviceInfo> deviceInfoList = deviceMap.getOrDefault(deviceType, new ArrayList<>());
                    deviceInfoList.add(deviceInfo);
                    totalCount++;
                    deviceMap.put(deviceType, deviceInfoList);
                }
            }
        } catch (JSONException je) {
            Log.e(TAG, "parse device json error");
        }
        Log.i(TAG, "devices number is: " + totalCount);
        return deviceMap;
    }

    /**
     * The two panels are mutually exclusive; showDevices below is its mirror.
     */
    private void showNoDevice() {
        mCrlDevices.setVisibility(View.GONE);
        mCrlNoDevice.setVisibility(View.VISIBLE);
    }

    private void showDevices() {
        mCrlNoDevice.setVisibility(View.GONE);
        mCrlDevices.setVisibility(View.VISIBLE);
    }

    /**
     * This device always comes first, with uuid "0", followed by each selected device across all
     * groups in group order. With two groups, each having only its preselected first device
     * selected, the list holds three entries.
     */
    private void startFeedback() {
        List<DeviceInfo> deviceInfos = new ArrayList<>(DEFAULT_SIZE);
        deviceInfos.add(new DeviceInfo(DeviceInfoUtils.getSelfIntType(), DeviceInfoUtils.getSelfMarketName(), "0"));
        for (List<DeviceInfo> deviceList : mDeviceList) {
            for (DeviceInfo deviceInfo : deviceList) {
                if (deviceInfo.isSelected()) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        Intent intent = new Intent(DeviceChooseActivity.this, FeedbackLogActivityNew.class);
        intent.putExtra("taskFlag", 2);
        // Defaults to true when the starting intent has no "OPEN" extra.
        intent.putExtra("OPEN", mIntent.getBooleanExtra("OPEN", true));
        intent.putExtra("transactionid", mIntent.getStringExtra("transactionid"));
        intent.putExtra("JSON", mIntent.getStringExtra("JSON"));
        // The cast holds because deviceInfos was created as an ArrayList above.
        intent.putParcelableArrayListExtra("uuidList", (ArrayList<DeviceInfo>) deviceInfos);
        startActivity(intent);
        // Finishing removes this screen, so going back from the feedback screen does not return
        // here.
        finish();
    }

    private void startMoreService() {
        // If no activity in that package handles the action, startActivity throws
        // ActivityNotFoundException, which is only logged and leaves this screen open.
        try {
            Intent startMoreService = new Intent();
            startMoreService.setAction(MORE_SERVICE_ACTION);
            startMoreService.setPackage(PUSH_CONNECT_PKG);
            startActivity(startMoreService);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "more service not found");
        }
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.hw_toolbar);
        // The toolbar must be set as the action bar before getActionBar is called, or getActionBar
        // would not return it.
        setActionBar(mHwToolbar);
        LogViewUtils.initActionBar(getActionBar(), getTitle());
        LogViewUtils.initStatusBar(this);
    }

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setViewPadding(mHwToolbar);
    }

    @Override
    public void onBackPressed() {
        // The notice is sent before super.onBackPressed, which finishes the activity.
        notifyExitTask();
        super.onBackPressed();
    }

    /**
     * Sends the close request only when the web connection reports connected and a transaction id
     * is known. It posts the transaction id with reason "-3" and passes null as the third
     * argument.
     */
    private void notifyExitTask() {
        if (mWebConnectManager != null && mWebConnectManager.isConnected()) {
            if (TextUtils.isEmpty(mTransactionId)) {
                return;
            }
            Map<String, String> map = new HashMap<>(INITIAL_CAPACITY_TWO);
            map.put("transactionid", mTransactionId);
            map.put("reason", "-3");
            mWebConnectManager.connectLogServer("/faultcheck/closeOpenSwitchTask", map, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the WebConnectManager task when the screen goes away; the null check covers
        // destruction before initData created it.
        if (mWebConnectManager != null) {
            mWebConnectManager.finishTask();
        }
        super.onDestroy();
    }

    /**
     * Shows one row per device type group, and each row's DeviceCardView gets the whole group. It
     * never copies the list, so it always reflects the activity's current mDeviceList.
     */
    private static class DeviceAdapter extends BaseAdapter {
        private Context mContext;
        private List<List<DeviceInfo>> mDeviceList;

        DeviceAdapter(Context context, List<List<DeviceInfo>> deviceList) {
            mContext = context;
            mDeviceList = deviceList;
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            if (!NullUtil.isNull(mDeviceList) && position >= 0 && position < getCount()) {
                return mDeviceList.get(position);
            }
            // Returns Integer 0 instead of a group when the position is out of range or the list
            // is null.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused through its ViewHolder tag. If the tag is not a ViewHolder,
            // the view is returned without binding any data.
            ViewHolder viewHolder = null;
            View view;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.device_card_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceCardView = view.findViewById(R.id.device_card_view);
                view.setTag(viewHolder);
            } else {
                Object object = convertView.getTag();
                if (object instanceof ViewHolder) {
                    viewHolder = (ViewHolder) object;
                }
                view = convertView;
            }
            if (viewHolder == null) {
                return view;
            }
            if (!NullUtil.isNull(mDeviceList)) {
                List<DeviceInfo> deviceInfos = mDeviceList.get(position);
                viewHolder.deviceCardView.setDeviceList(deviceInfos);
            }
            return view;
        }
    }

    /**
     * Caches the card view of a row so that a recycled row needs no new findViewById.
     */
    private static class ViewHolder {
        DeviceCardView deviceCardView;
    }
}
