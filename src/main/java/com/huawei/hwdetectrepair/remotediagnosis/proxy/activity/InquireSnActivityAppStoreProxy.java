/*
 * Waits for a remote serial-number diagnosis task and, once its data is available, confirms it
 * with the server and opens the wireless test screen. onCreate starts a background HandlerThread
 * whose TaskHandler runs parsing, polling and detection steps off the UI thread. initDetect either
 * takes a cached task JSON from shared preferences, clears it and posts it for parsing, or, when
 * none is cached, shows the no-network view or starts MyThread to poll the task manager. The task
 * manager's listener sets mIsBreak and reruns initDetect when a task is received. On a foldable
 * device that is not in full-screen state, detection waits behind a dialog until a configuration
 * change.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.InquireSnTaskManager;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.ui.InputVerifyAppActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.WirelessTestActivity;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application displays the activity that retrieves the serial number transaction.
 */
public class InquireSnActivityAppStoreProxy extends InputVerifyAppActivity implements View.OnClickListener {
    /**
     * Message codes handled by TaskHandler.handleMessage; only MSG_RESULT_PARSE carries a payload,
     * the task JSON string in msg.obj.
     */
    private static final int MSG_START_QUIRE = 1;
    private static final int MSG_RESULT_PARSE = 0;
    private static final int DETECT_CASE = 2;
    private static final int REJECT_DETECT_CASE = -1;
    /**
     * RECEIVE_STATUS is compared with the status from the task manager listener; REJECT_STATUS is
     * the status sent to the server when a diagnosis is rejected.
     */
    private static final int RECEIVE_STATUS = 1;
    private static final int REJECT_STATUS = -1;
    /**
     * Values of the task's detectscene field: both lead to tryUpdateApp and WirelessTestActivity,
     * and the final-test value also sets the test and detection flags.
     */
    private static final String DETECT_SCENE_FINAL_TEST = "3";
    private static final String DETECT_WIRELESS_TYPE = "2";
    /**
     * Used as the bundle key under which the task timeout is passed to WirelessTestActivity.
     */
    private static final String DETECT_TIME_OUT = "TIMEOUT";
    /**
     * Polling rounds in handlerTask; with its 5000 ms sleep, about 15 seconds pass before the
     * no-task view appears.
     */
    private static final int REQUEST_TASK_MAX_NUM = 3;
    private static final String USE_EMUI_UI = "use_emui_ui";
    private static final String NET_SETTING_PACKAGE_NAME = "com.android.settings";
    /**
     * HALF_HEIGHT and TOP_PERCENT place the hint image in setNotTaskHintView.
     */
    private static final int SINGLE_BUTTON_SIZE = 1;
    private static final int HALF_HEIGHT = 2;
    private static final double TOP_PERCENT = 0.4;
    private static final String TAG = "InquireSnActivity";

    private List<HwButton> mOneButtons;
    private TextView mProgressText;
    private ImageView mNoTaskImage;
    private TextView mNoTaskText;
    private ProgressBar mWaitProgressBar;
    private HwButton mThirdButton;
    private LinearLayout mBottomAreaSecond;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Set by the task manager listener and read by the polling loop; true stops further polling
     * and suppresses the no-task view.
     */
    private boolean mIsBreak;
    private int mType;
    private int mTimeOut;
    private String mDetectScene;
    private String mTransactionId;
    private String[] mFieldDiagnosisStringArray;
    /**
     * Set by tryUpdateApp; when true, parseJson stops before reading field_diagnose, so no
     * diagnosis starts.
     */
    private boolean mIsNeedUpdateApp = false;
    private InquireSnTaskManager mSnManager;

    /**
     * Enter the network configuration interface.
     *
     * @param context Context.
     */
    public static void openSetNetworkPage(Context context) {
        // The intent is limited to the settings package; a missing activity or a denied launch is
        // only logged.
        Intent intent = new Intent();
        intent.setPackage(NET_SETTING_PACKAGE_NAME);
        try {
            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
            intent.putExtra(USE_EMUI_UI, true);
            context.startActivity(intent);
        } catch (SecurityException securityException) {
            Log.e(TAG, "SecurityException when start Settings activity for network");
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "NetworkSettings activity not found");
        }
    }

    @Override
    protected boolean isNeedServerDetectStatus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler thread is created before checkFoldScreen, because initDetect posts messages
        // to mHandler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_inquire_sn);
        initializeThread();
        initTaskManager();
        mNoTaskImage = findViewById(R.id.no_task_image);
        mProgressText = findViewById(R.id.progress_text);
        mNoTaskText = findViewById(R.id.no_task_text);
        mWaitProgressBar = findViewById(R.id.waiting_task_progress);
        mThirdButton = findViewById(R.id.button3);
        mBottomAreaSecond = findViewById(R.id.relative2);
        setActionBar(findViewById(R.id.hw_toolbar));
        // The hint views stay hidden until initDetect or the polling result picks a view.
        hindAllView();
        setNotTaskHintView(mNoTaskImage);
        ViewUtils.initActionBar(getActionBar(), getTitle());
        checkFoldScreen();
    }

    /**
     * Non-foldable or full-screen devices start at once; otherwise the dialog is shown and
     * mIsShowFoldTipDialog lets onConfigurationChanged add the device result later.
     */
    private void checkFoldScreen() {
        if (!FoldStateUtil.isScreenFoldable()) {
            initDetect();
            addDeviceSnResult();
        } else {
            if (FoldStateUtil.isFullScreenState()) {
                initDetect();
                addDeviceSnResult();
                return;
            }
            if (mFoldDialog == null) {
                initFoldDialog();
            }
            String showTip = getResources()
                .getString(com.huawei.detectrepair.detectionengine.R.string.dt_mmi_double_check_full_screen_tip);
            mFoldDialog.setMessage(showTip);
            if (!mFoldDialog.isShowing()) {
                mFoldDialog.show();
            }
            mIsShowFoldTipDialog = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initDetect runs on every configuration change; addDeviceSnResult only runs on a foldable
        // device after the fold dialog was shown.
        initDetect();
        if (FoldScreenUtils.isFoldable() && mIsShowFoldTipDialog) {
            addDeviceSnResult();
        }
    }

    private void initializeThread() {
        // The null checks make repeated calls reuse one thread and handler; the handler is bound
        // to the thread's looper, so handleMessage runs off the UI thread.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
        }
        if (mHandler == null) {
            mHandler = new TaskHandler(mHandlerThread.getLooper());
        }
    }

    private void initDetect() {
        // The cached task is stored under a key equal to the file name; clearing it before posting
        // keeps the same task from being parsed twice.
        SharedPreferences preferences = getSharedPreferences("sn_task_preferences", Context.MODE_PRIVATE);
        String data = preferences.getString("sn_task_preferences", null);
        if (data == null) {
            Log.e(TAG, "preferences data is null");
            if (!Utils.isNetworkConnected(this)) {
                showNetworkingDialog();
            } else {
                (new MyThread()).start();
            }
        } else {
            preferences.edit().clear().apply();
            Message message = mHandler.obtainMessage(MSG_RESULT_PARSE, data);
            mHandler.sendMessage(message);
        }
    }

    private void handlerTask() {
        // Each round posts MSG_START_QUIRE and sleeps 5000 ms; mIsBreak is checked only at the
        // start of a round, and an interrupted sleep is logged and the loop continues.
        for (int i = 0; i < REQUEST_TASK_MAX_NUM; i++) {
            if (mIsBreak) {
                break;
            }
            try {
                mHandler.sendEmptyMessage(MSG_START_QUIRE);
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException");
            }
        }
        // If no task was received after all rounds, the no-task view is shown on the UI thread.
        if (!mIsBreak) {
            runOnUiThread(() -> showNoTask());
        }
    }

    private void startQuireTask() {
        if (mSnManager == null) {
            return;
        }
        mSnManager.startQuire(60000);
        // A received status stops polling and rereads preferences through initDetect; any other
        // status clears mIsBreak.
        mSnManager.setOnInquireSnTaskListener(status -> {
            if (status == RECEIVE_STATUS) {
                mIsBreak = true;
                initDetect();
            } else {
                mIsBreak = false;
            }
        });
    }

    private void showNetworkingDialog() {
        runOnUiThread(() -> setNoNetworkView());
    }

    /**
     * Requires transactionid, type, timeout, detectscene and field_diagnose; a missing or mistyped
     * key throws JSONException, which is logged, and no diagnosis starts.
     */
    private void parseJson(String imeiInfo) {
        try {
            JSONObject retJsonValue = new JSONObject(imeiInfo);
            mTransactionId = retJsonValue.getString("transactionid");
            mType = retJsonValue.getInt("type");
            mTimeOut = retJsonValue.getInt("timeout");
            mDetectScene = retJsonValue.getString("detectscene");
            if (DETECT_SCENE_FINAL_TEST.equals(mDetectScene)) {
                // Final scenario
                DetectHelper.setTestFlag(1);
                Utils.setDetectionFlag(2);
            }
            if (DETECT_SCENE_FINAL_TEST.equals(mDetectScene) || DETECT_WIRELESS_TYPE.equals(mDetectScene)) {
                tryUpdateApp(retJsonValue);
            }
            if (mIsNeedUpdateApp) {
                return;
            }
            String fieldDiagnosisString = retJsonValue.getString("field_diagnose");
            // field_diagnose holds a JSON array encoded as a string; null entries stay null, so
            // "[\"a\",null]" yields {"a", null}.
            JSONArray jsonArray = new JSONArray(fieldDiagnosisString);
            mFieldDiagnosisStringArray = new String[jsonArray.length()];
            for (int i = 0; i < mFieldDiagnosisStringArray.length; i++) {
                if (!jsonArray.isNull(i)) {
                    mFieldDiagnosisStringArray[i] = jsonArray.getString(i);
                }
            }
            // Posts DETECT_CASE only for supported task types.
            receiveRemoteDiagnosis();
        } catch (JSONException jsonException) {
            Log.e(TAG, "can not create json ");
        }
    }

    /**
     * An update is required only when appNewVer is present, lock detection is off and the
     * installed version is lower; the dialog's button then finishes the activity.
     */
    private void tryUpdateApp(JSONObject json) throws JSONException {
        mIsNeedUpdateApp = false;
        if (json.has("appNewVer")) {
            appNewVer = json.getString("appNewVer");
            if (!LockDetection.getIsLockDetection()
                && CompareVersionUtil.isAppVersionLower(getApplicationContext(), appNewVer)) {
                // appNewVer is an inherited field; it is reset when the update prompt is shown.
                appNewVer = "";
                mIsNeedUpdateApp = true;
                new AlertDialog.Builder(this)
                    .setMessage(R.string.app_update_prompt_info)
                    .setPositiveButton(R.string.diagnosis_i_know, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).create().show();
            }
        }
    }

    private void startDetectActivity() {
        try {
            // The scene is checked again here; other scenes are only logged and the activity stays
            // open.
            if (DETECT_WIRELESS_TYPE.equals(mDetectScene) || DETECT_SCENE_FINAL_TEST.equals(mDetectScene)) {
                Bundle bundle = new Bundle();
                bundle.putString("transactionid", mTransactionId);
                bundle.putInt(DETECT_TIME_OUT, mTimeOut);
                bundle.putStringArray("field_diagnose", mFieldDiagnosisStringArray);
                // The start time records when the test screen was launched; this activity finishes
                // right after starting it.
                bundle.putLong("ddt_test_start_time", System.currentTimeMillis());
                Intent intent = new Intent(this, WirelessTestActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else {
                Log.i(TAG, "detect Scene error");
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    private void initTaskManager() {
        mSnManager = InquireSnTaskManager.getInstance(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the home button, finishes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void initDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(R.string.sn_waiting_task_fail)
            .setNegativeButton(R.string.diagnosis_i_know, (dialog, which) -> finish()).create();
        // The dialog is shown only while the activity is active and not finishing.
        if (mIsActive && !isFinishing()) {
            alertDialog.show();
        }
    }

    private void setNotTaskHintView(ImageView imageView) {
        // topMargin = screen height × 0.4 − half the measured image height − bar heights; for
        // example, with a 2000 px screen, a 200 px image and 150 px bars, 800 − 100 − 150 = 550.
        int screenHeight = Utils.getScreenHeight(this);
        int actionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(this);
        imageView.measure(0, 0);
        double topPosition = screenHeight * TOP_PERCENT
            - imageView.getMeasuredHeight() / HALF_HEIGHT - actionAndStatusBarHeight;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The margin is applied only when the parent uses margin layout params.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) topPosition;
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the background thread and handler, then unbinds the task manager's remote
        // service.
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
        mSnManager.unBindRemoteService();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A click on the image is a retry: the progress UI is restored, then the same
        // offline-or-poll choice as initDetect is made.
        if (id == R.id.no_task_image) {
            mProgressText.setVisibility(View.VISIBLE);
            mWaitProgressBar.setVisibility(View.VISIBLE);
            mNoTaskImage.setVisibility(View.GONE);
            mNoTaskText.setVisibility(View.GONE);
            mThirdButton.setVisibility(View.GONE);
            if (!Utils.isNetworkConnected(this)) {
                showNetworkingDialog();
            } else {
                (new MyThread()).start();
            }
        } else if (id == R.id.button3) {
            openSetNetworkPage(this);
        } else {
            Log.e(TAG, "onClick view error");
        }
    }

    private void startDetect() {
        // Reports the transaction to the server; only a response containing "Succ" launches the
        // test screen, otherwise the activity stays on the waiting view.
        setFaultCheckSecretStatus(mTransactionId, DETECT_WIRELESS_TYPE, 1, 1, result -> {
            if (result != null && result.contains("Succ")) {
                startDetectActivity();
            } else {
                Log.i(TAG, "commit result fail");
            }
        });
    }

    @Override
    protected void receiveRemoteDiagnosis() {
        // Only types 1 and 9 proceed; any other type leaves the activity waiting.
        if (mType == 1 || mType == 9) {
            // Go to the wireless detection service.
            mHandler.sendEmptyMessage(DETECT_CASE);
        }
    }

    @Override
    protected void rejectRemoteDiagnosis() {
        if (mType == 1 || mType == 9) {
            // Handled by TaskHandler, which reports the rejection and finishes.
            mHandler.sendEmptyMessage(REJECT_DETECT_CASE);
        }
    }

    /**
     * Displays the no network view.
     */
    protected void setNoNetworkView() {
        // Wires both click targets: the image enabled as a retry and the button opening network
        // settings.
        mProgressText.setVisibility(View.GONE);
        mWaitProgressBar.setVisibility(View.GONE);
        mNoTaskImage.setVisibility(View.VISIBLE);
        mNoTaskText.setVisibility(View.VISIBLE);
        mThirdButton.setVisibility(View.VISIBLE);
        mBottomAreaSecond.setVisibility(View.VISIBLE);
        mNoTaskImage.setImageResource(R.drawable.ic_wait_wifi_auto_upload);
        mNoTaskText.setText(R.string.rd_internet_no_connection);
        setButtonText(R.string.rd_set_network);
        mThirdButton.setOnClickListener(this);
        mNoTaskImage.setOnClickListener(this);
        mNoTaskImage.setEnabled(true);
    }

    /**
     * Displays the no task view.
     */
    protected void showNoTask() {
        mProgressText.setVisibility(View.GONE);
        mWaitProgressBar.setVisibility(View.GONE);
        mNoTaskImage.setVisibility(View.VISIBLE);
        mNoTaskText.setVisibility(View.VISIBLE);
        mThirdButton.setVisibility(View.GONE);
        // The image is disabled here, so tapping it no longer retries.
        mNoTaskImage.setImageResource(R.drawable.norecord);
        mNoTaskText.setText(R.string.no_task_hint);
        mNoTaskImage.setEnabled(false);
    }

    /**
     * Sets the button Text resource.
     *
     * @param resourceId Resource Id.
     */
    protected void setButtonText(int resourceId) {
        mThirdButton.setText(resourceId);
        // The list is rebuilt on each call and holds only the third button, for minimum-width
        // sizing.
        mOneButtons = new ArrayList<>(SINGLE_BUTTON_SIZE);
        mOneButtons.add(mThirdButton);
        ColumnUtil.setHwColumnLinearLayout(getApplicationContext(),
            findViewById(R.id.remote_buttons_layout), false);
        ColumnUtil.setSingleButtonWidth(mThirdButton);
        ViewUtils.setButtonMinWidth(mOneButtons);
    }

    /**
     * The main view is invisible.
     */
    protected void hindAllView() {
        // The progress text and bar are left visible, so the waiting state shows at startup.
        mNoTaskImage.setVisibility(View.GONE);
        mNoTaskText.setVisibility(View.GONE);
        mThirdButton.setVisibility(View.GONE);
        mBottomAreaSecond.setVisibility(View.GONE);
    }

    private class TaskHandler extends Handler {
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the background looper; handled cases post to the UI thread themselves or
            // through the called methods.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESULT_PARSE:
                    if (msg.obj instanceof String) {
                        String json = (String) msg.obj;
                        parseJson(json);
                    }
                    break;
                case MSG_START_QUIRE:
                    startQuireTask();
                    break;
                case DETECT_CASE:
                    startDetect();
                    break;
                case REJECT_DETECT_CASE:
                    // Sends the reject status with no callback and finishes without waiting for a
                    // reply.
                    setFaultCheckSecretStatus(mTransactionId, DETECT_WIRELESS_TYPE,
                        1, REJECT_STATUS, null);
                    finish();
                    break;
                default:
                    Log.e(TAG, "The message is out of range,do not support the message");
            }
        }
    }

    /**
     * Runs the blocking polling loop so its sleeps stay off the UI thread.
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            handlerTask();
        }
    }
}
