/*
 * Runs a manual wired headset check in two stages: the headset must be plugged in, then its hook
 * or play/pause key must be pressed. If no headset is present at init, a HEADSET_PLUG receiver is
 * registered, and a plug broadcast posts a message to UiHandler that switches the screen to the
 * hook-key prompt. The start button sets the hook stage, which startDetect also turns into that
 * prompt. Button clicks and key presses write an outcome code into mDetectResult and set a state,
 * and saveDdtResultSaver maps that code to a stored result and fault advice. With side detection
 * flag 4, hasFeature can skip the item for products listed as not supported in the "Audio" fault
 * tree config.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headset Manual Subitem.
 */
public class HeadsetActivity extends CommonStyleBaseActivity {
    private static final String TAG = HeadsetActivity.class.getSimpleName();
    /**
     * DETECT_STAGE_WAIT_HEADSET_PLUG also serves as the message code handled by UiHandler.
     */
    private static final int DETECT_STAGE_WAIT_HEADSET_PLUG = 2;
    private static final int DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS = 3;

    private static final String HEADSET_PLUG_ACTION = "android.intent.action.HEADSET_PLUG";

    /**
     * Key in the fault tree config whose comma-separated value lists products that skip the test.
     */
    private static final String NOT_SUPPORT = "not_support_products";

    /**
     * Stays 0 until the hook stage is entered. onKeyDown accepts keys, and startDetect shows the
     * hook prompt, only in DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS.
     */
    private int mDetectStage = 0;

    private ImageView mHeadsetView;
    private RelativeLayout mHeadsetLayout;

    /**
     * Filled by mFaultTreeRuleValidator. It stays null if the validator never sees the matching
     * fault, and supportHeadsetTest then treats the product as supported.
     */
    private String [] mNotProduct;

    /**
     * 1 means no outcome yet, 0 is a key-press pass, and the *_SAVE_RESULT constants are the other
     * outcomes. Value 1 falls to the default branch of saveDdtResultSaver and stores nothing.
     */
    private int mDetectResult = 1;
    private static final int NO_HOOK_DETECT_SAVE_RESULT = 10;
    private static final int NO_RESPONE_DETECT_SAVE_RESULT = 11;
    private static final int IDENTIFY_DETECT_SAVE_RESULT = 12;
    private static final int INSERT_FAIL_DETECT_SAVE_RESULT = 13;
    /**
     * Headset presence read once at init. The receiver ignores plug broadcasts when this was
     * already true.
     */
    private boolean isHeadsetInsertion;
    private BroadcastReceiver mBroadcastReceiver;
    private Handler uiHandler;

    private static final String AUDIO_CONFIGURE_TREE_TAG = "Audio";
    private static final String PLATFORM_KIRIN_710 = "kirin710";

    @Override
    protected void initDdtResultSaver() {
        // The handler and receiver are created only when no headset is plugged at init, so both
        // stay null otherwise. Registration requires senders to hold the named permission.
        isHeadsetInsertion = AudioUtils.getWiredHeadSet(mContext);
        if (!isHeadsetInsertion) {
            uiHandler = new UiHandler(this);
            mBroadcastReceiver = new HeadSetPlugBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(HEADSET_PLUG_ACTION);
            registerReceiver(mBroadcastReceiver, filter, "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
        }
    }

    @Override
    protected boolean hasFeature() {
        // Only side detection flag 4 is checked here. The kirin710 platform passes directly;
        // otherwise the config lookup decides, and a listed product records INSERT_FAIL with state
        // -1. Other flags always pass.
        if (Utils.getSideDetectionFlag() == 4) {
            if (TextUtils.equals(CommonUtils.getSystemPropertyString("ro.hardware", ""), PLATFORM_KIRIN_710)) {
                return true;
            }
            if (true == fillAllHeadSetItem(mContext)) {
                return true;
            }
            mDetectResult = INSERT_FAIL_DETECT_SAVE_RESULT;
            setState(-1);
            return false;
        }
        return true;
    }

    /**
     * get subsystem title's name.
     * @return subsystem title name
     */
    @Override
    protected int getAppbarPatternTextId() {
        return R.string.dt_mmi_headset_headset_title;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Enters the hook stage. A plugged headset gets state 1; otherwise the identify failure is
        // recorded with state 3.
        if (id == R.id.twobt_button6) {
            mDetectStage = DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS;
            boolean isPlugged = AudioUtils.getWiredHeadSet(mContext);
            if (isPlugged) {
                setState(1);
            } else {
                mDetectResult = IDENTIFY_DETECT_SAVE_RESULT;
                setState(3);
            }
        } else if (id == R.id.twobt_button7) {
            // With flag 4 this records INSERT_FAIL. Other flags leave mDetectResult unchanged, so
            // nothing is saved unless an outcome was set earlier.
            if (Utils.getSideDetectionFlag() == 4) {
                mDetectResult = INSERT_FAIL_DETECT_SAVE_RESULT;
            }
            setState(-1);
        } else if (id == R.id.twobt_button8) {
            // NO_HOOK is stored as result 0 with its advice, while NO_RESPONE below is stored as
            // result 1 with its advice.
            mDetectResult = NO_HOOK_DETECT_SAVE_RESULT;
            setState(2);
        } else if (id == R.id.twobt_button9) {
            mDetectResult = NO_RESPONE_DETECT_SAVE_RESULT;
            setState(3);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        // Every outcome writes a result, and each one except code 0 also adds one fault advice.
        // Codes 0 and NO_HOOK both store result 0.
        switch (mDetectResult) {
            case 0:
                detectResultSaver.updateResultOfTestItem(getModuleName(), 0);
                break;
            case NO_HOOK_DETECT_SAVE_RESULT:
                detectResultSaver.updateResultOfTestItem(getModuleName(), 0);
                detectResultSaver.addFaultAdvice(getModuleName(), "816005008", "516005008", 0);
                break;
            case NO_RESPONE_DETECT_SAVE_RESULT:
                detectResultSaver.updateResultOfTestItem(getModuleName(), 1);
                detectResultSaver.addFaultAdvice(getModuleName(), "816005003", "516005003", 1);
                break;
            case IDENTIFY_DETECT_SAVE_RESULT:
                detectResultSaver.updateResultOfTestItem(getModuleName(), 1);
                detectResultSaver.addFaultAdvice(getModuleName(), "816005001", "516005001", 1);
                break;
            case INSERT_FAIL_DETECT_SAVE_RESULT:
                detectResultSaver.updateResultOfTestItem(getModuleName(), -1);
                detectResultSaver.addFaultAdvice(getModuleName(), "816005007", "516005007", 3);
                break;
            default:
                Log.e(TAG, "error tag");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses count only in the hook stage, before any outcome is recorded. Either the
        // hook or the play/pause key code passes and consumes the event.
        if (mDetectStage == DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS && mDetectResult == 1) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                mDetectResult = 0;
                setState(2);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the view asking the user to press the headset hook key.
     */
    private void showHeadSetAlreadyPlugedConfirmView() {
        // Sets the stage itself, so reaching this view through the plug broadcast also enables the
        // key check in onKeyDown.
        mDetectStage = DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS;
        mHeadsetView.setImageResource(R.drawable.dt_mmi_headset_hook);
        setText(R.string.dt_mmi_headset_hook_tip, Gravity.NO_GRAVITY);
        // Only the third and fourth horizontal buttons get labels, one for a headset without a
        // hook and one for no response.
        setHorizontalButton(0, 0, R.string.dt_mmi_headset_without_hook, R.string.dt_mmi_headset_no_response, 0);
    }

    @Override
    protected void changeToReadyViewImp() {
        showHeadSetDetectionReadyView();
    }

    private void showHeadSetDetectionReadyView() {
        mTitleTextView.setGravity(Gravity.CENTER);

        mTouchNotice.setVisibility(View.GONE);

        // The result detail view may be absent from the layout, hence the null check. It is hidden
        // only if it is currently visible.
        View resultDetailTextView = findViewById(R.id.result_detail_text);
        final int visible = View.VISIBLE;
        if (resultDetailTextView != null && resultDetailTextView.getVisibility() == visible) {
            resultDetailTextView.setVisibility(View.GONE);
        }

        mHeadsetLayout = findViewById(R.id.rl_img_frame);
        // The frame spans the full width and wraps its height, with the image centred
        // horizontally.
        mHeadsetLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeadsetLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeadsetView = findViewById(R.id.img_frame);
        mHeadsetView.setImageResource(R.drawable.dt_mmi_ic_headset_main);

        // Flag 4 shows the start tip, using a tablet variant on tablets; other flags show a
        // different tip.
        if (Utils.getSideDetectionFlag() == 4) {
            setText(PlatformUtils.isTablet() ? R.string.dt_mmi_headset_start_tip_device
                    : R.string.dt_mmi_headset_start_tip, Gravity.NO_GRAVITY);
        } else {
            setText(R.string.dt_mmi_headset_wifi_tip, Gravity.NO_GRAVITY);
        }

        mHeadsetView.setVisibility(View.VISIBLE);
        // Shows only the first two buttons, start and ignore, and hides the circle frame.
        setHorizontalButton(R.string.start_check, R.string.ignore_check, 0, 0, 0);
        setBottomArea(1);
        mCircleFrame.setVisibility(View.GONE);
    }

    @Override
    protected void setResultButtonContent() {
        // The headset buttons are set per state in the changeTo*ViewImp methods.
    }

    @Override
    protected void changeToDetectingViewImp() {
        // do nothing
    }

    @Override
    protected void changeToDetectSuccImp() {
        mTouchNotice.setVisibility(View.GONE);
    }

    @Override
    protected void changeToDetectFailImp() {
        // do nothing
    }

    @Override
    protected void startDetect() {
        // Does nothing unless onClick has already set the hook stage.
        if (mDetectStage == DETECT_STAGE_WAIT_HEADSET_HOOK_KEY_PRESS) {
            showHeadSetAlreadyPlugedConfirmView();
        }
    }

    @Override
    protected void stopDetect() {
        // do nothing
    }

    @Override
    String getModuleName() {
        return "earphone";
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_headset_headset_title;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the base class tears down the activity.
        unRegisterReceiver();
        super.onDestroy();
    }

    private void unRegisterReceiver() {
        // mBroadcastReceiver is non-null only if it was registered at init. An
        // IllegalArgumentException from unregistering is logged and ignored.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unregisterReceiver exception");
            }
        }
    }

    /**
     * Never reports a fault. Its only effect is to capture the not-supported product list when the
     * fault id or advice id matches, and malformed JSON leaves mNotProduct unchanged.
     */
    private final InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String faultCofig, String faultId, String advId) {
            if ("816005007".equals(faultId) || "516005007".equals(advId)) {
                try {
                    JSONObject obj = new JSONObject(faultCofig);
                    String notSupportProduct = obj.optString(NOT_SUPPORT);
                    // Split on commas without trimming the entries.
                    mNotProduct = notSupportProduct.split(",");
                } catch (JSONException e) {
                    Log.e(TAG, "e:JSONException");
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean validateFault(String faultCofig) {
            return false;
        }
    };

    /**
     * The validator is attached only for this parse and then detached. The answer comes from
     * whatever mNotProduct holds afterwards.
     */
    private boolean fillAllHeadSetItem(Context context) {
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(context);
        faultTreeInstance.parseFaultTreeConfig(AUDIO_CONFIGURE_TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        faultTreeInstance.setInterfaceRuleValidator(mFaultTreeRuleValidator);
        faultTreeInstance.getNormalDetectionResult(AUDIO_CONFIGURE_TREE_TAG);
        faultTreeInstance.setInterfaceRuleValidator(null);
        return supportHeadsetTest();
    }

    private boolean supportHeadsetTest() {
        if (mNotProduct == null) {
            Log.e(TAG, "supportProduct is null");
            return true;
        }

        // The product name is lowercased and trimmed, while each entry is only lowercased, so a
        // match must be exact apart from case. For example, entry "AB1" matches product "ab1".
        String productShort = Utils.getProductNameShort().toLowerCase(Locale.ENGLISH).trim();
        for (String notproduct : mNotProduct) {
            if (TextUtils.equals(productShort, notproduct.toLowerCase(Locale.ENGLISH))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the activity weakly so a queued message does not keep a destroyed activity alive.
     * Messages that arrive after the activity is gone are dropped.
     */
    private final static class UiHandler extends Handler {
        private WeakReference<HeadsetActivity> reference;

        UiHandler(HeadsetActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final HeadsetActivity activity = reference.get();
            if (activity == null) {
                Log.e(TAG, "activity is null");
                return;
            }
            switch (message.what) {
                // Only the plug message is handled. It switches to the hook-key prompt on the
                // thread whose looper the handler was created with.
                case DETECT_STAGE_WAIT_HEADSET_PLUG:
                    activity.showHeadSetAlreadyPlugedConfirmView();
                    break;
                default:
                    break;
            }
        }
    }

    private class HeadSetPlugBroadCastReceiver extends BroadcastReceiver {
        private static final String HEADSET_STATE_EXTRA = "state";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the state extra are ignored. The default of 0 never triggers the
            // switch.
            if (intent == null || !intent.hasExtra(HEADSET_STATE_EXTRA)) {
                Log.w(TAG,"intent is null");
                return;
            }
            int state = intent.getIntExtra(HEADSET_STATE_EXTRA, 0);
            // isHeadsetInsertion is set only at init. A broadcast with state 1 posts the switch
            // only while mDetectResult still holds its initial value, before any outcome is
            // recorded. The view change is routed through uiHandler.
            if (state == 1 && !isHeadsetInsertion && mDetectResult == 1) {
                uiHandler.sendEmptyMessage(DETECT_STAGE_WAIT_HEADSET_PLUG);
            }
        }
    }

}
