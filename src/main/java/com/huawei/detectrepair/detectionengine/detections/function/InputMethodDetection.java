/*
 * Checks two input method settings: the secure keyboard switch and whether the default IME is a
 * stock one. Each problem found is recorded as a ResultItem in mResultList.
 * initInputMethodDetection sets the listener and clears earlier items. startInputMethodDetection
 * runs both checks and then reports completion through that listener. finishDetect later writes
 * the collected items, plus one summary item, to the result saver under the module "InputMethod".
 */
package com.huawei.detectrepair.detectionengine.detections.function;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入法检测
 *
 */
public class InputMethodDetection {
    private static final String TAG = "InputMethodDetection";

    private static final int INIT_SIZE = 4;

    private static final String LOCALE_CHINA = "CN";
    private static final String PROP_LOCALE_REGION = "ro.product.locale.region";
    private static final String DEFAULT_IME_CHINA = "com.baidu.input_huawei/.ImeService";
    private static final String DEFAULT_IME_OVERSEA = "com.touchtype.swiftkey/com.touchtype.KeyboardService";
    private static final String DEFAULT_IME_HM = "com.huawei.ohos.inputmethod/com.android.inputmethod.latin.LatinIME";

    private static final int SECURE_IME_OFF = 0;
    private static final int SECURE_IME_ON = 1;
    private static final String SECURE_DB_SWITHER = "secure_keyboard";

    private static final String EMPTY = "";
    private TaskListenerInterface mListener;
    /**
     * Faults collected by the checks; saveResult reads it, and whether it is empty decides which
     * summary item is saved.
     */
    private List<ResultItem> mResultList = new ArrayList<>(INIT_SIZE);
    private Context mContext;
    private int mDetectFlag;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param detectFlag 检测标识
     */
    public InputMethodDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * 初始化方法
     *
     * @param listener 回调函数
     */
    public void initInputMethodDetection(TaskListenerInterface listener) {
        mListener = listener;
        // Clearing here keeps a reused instance from saving faults left over from an earlier run.
        mResultList.clear();
    }

    /**
     * 启动检测
     */
    public void startInputMethodDetection() {
        // Both checks only add to mResultList. onDetectDone is called after them so that
        // completion is signalled only once both have run.
        checkSecureInputMethod();
        checkDefaultInputMethod();
        onDetectDone();
    }

    /**
     * 检测输入法密码键盘开关
     */
    private void checkSecureInputMethod() {
        // When the secure_keyboard setting is absent, the default 1 (on) is used, so only an
        // explicit 0 records a fault.
        int passwordInputLevel = Settings.Secure.getInt(mContext.getContentResolver(),
                SECURE_DB_SWITHER, SECURE_IME_ON);
        if (passwordInputLevel == SECURE_IME_OFF) {
            Log.i(TAG, "secure input method is off");
            ResultItem item = new ResultItem("847001055");
            item.setAdviceId("547001055");
            item.setLevel(3);
            item.addRepairItem(new RepairItem("REPAIR_SETTINGS_OPEN_SECURE_KEYBOARD"));
            mResultList.add(item);
        }
    }

    /**
     * 检测是否使用默认输入法
     */
    private void checkDefaultInputMethod() {
        // The expected IME depends on the locale region property. "CN" selects the China default;
        // any other value, including an empty or missing one, selects the overseas default.
        String detectIme = DEFAULT_IME_OVERSEA;
        String localRegion = SystemPropertiesEx.get(PROP_LOCALE_REGION, EMPTY);
        if (LOCALE_CHINA.equals(localRegion)) {
            detectIme = DEFAULT_IME_CHINA;
        }
        String defaultIme = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The HM IME is accepted in every region. equalsIgnoreCase returns false for a null
        // setting, so an unset default IME records a fault. For example, region "US" with the
        // China IME as the default also records one.
        if (detectIme.equalsIgnoreCase(defaultIme)
                || DEFAULT_IME_HM.equalsIgnoreCase(defaultIme)) {
            return;
        }
        Log.i(TAG, "input method is not default");
        ResultItem item = new ResultItem("847001056");
        item.setAdviceId("547001056");
        item.setLevel(3);
        item.addRepairItem(new RepairItem("REPAIR_MANUAL_SET_DEFAULT_INPUTMETHOD"));
        mResultList.add(item);
    }

    /**
     * 完成检测
     */
    private void onDetectDone() {
        // Reports success (true) to the listener whether or not faults were found; the faults
        // themselves are saved only by finishDetect.
        mListener.onTestComplete(true);
    }

    /**
     * finishDetect
     */
    public void finishDetect() {
        saveResult();
    }

    private void saveResult() {
        // Each collected fault is added to the saver under the module "InputMethod".
        for (ResultItem item : mResultList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultItem("InputMethod", item);
        }
        ResultItem item;
        // A summary item is always added: one fault/advice ID pair when no fault was found,
        // another when at least one was, both with the same level and the same two repair items.
        if (mResultList.isEmpty()) {
            item = new ResultItem("847001058");
            item.setAdviceId("547001058");
        } else {
            item = new ResultItem("847001059");
            item.setAdviceId("547001059");
        }
        item.setLevel(3);
        item.addRepairItem(new RepairItem("REPAIR_SETTINGS_INPUTMETHOD_CLERA_CACHE"));
        item.addRepairItem(new RepairItem("REPAIR_SETTINGS_INPUTMETHOD_CLERA_DATA"));
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem("InputMethod", item);
        // The test item result is updated with 0 regardless of the faults found.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("InputMethod", 0);
    }
}
