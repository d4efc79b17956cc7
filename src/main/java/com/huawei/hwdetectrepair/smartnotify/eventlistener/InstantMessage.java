/*
 * Serializable data holder that carries one fault notification from a broadcast receiver to
 * SmartNotifyService as an intent extra. A receiver either calls getInstantMessage to copy the
 * fault code, extra info, device ID and a DetectionResult out of a broadcast, or builds one
 * through the constructor and setters. Fields not touched by a given path stay null, or false for
 * the transparent-message flag.
 */
package com.huawei.hwdetectrepair.smartnotify.eventlistener;

import android.content.Intent;
import android.os.BadParcelableException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.smartnotify.config.CarePolicy;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 类检测广播的实时数据类
 *
 */
public class InstantMessage implements Serializable {
    private static final String TAG = "InstantMessage";
    private static final int DEFAULT_VALUE = -1;
    /**
     * Declared explicitly so deserialization does not depend on the UID Java would otherwise
     * compute from the class structure.
     */
    private static final long serialVersionUID = 6982853412145698430L;

    // 故障码
    private String mFaultCode;

    // 额外信息
    private String mExtraInfo;

    // 设备ID
    private String mDeviceId;

    // 状态
    private String mStatus;

    // 检测结果
    private DetectionResult mDetectionResult;

    // 检测命令
    private DetectionCommand mDetectionCommand;

    // 自愈故障数组
    private String[] mAutoRemoveFaultIds;

    /**
     * Free-form state text; USBLiquidReceiver stores a JSON string here such as
     * {"usb_liquid_state":"1"}.
     */
    private String mStateInfo;

    private List<CarePolicy> mCarePolicyList;

    private NotifyDeviceInfo mNotifyDeviceInfo;

    private boolean mIsFromTransparentMessage = false;

    private String mUpdateConfig;

    /**
     * Leaves device ID, command, state info, care policies, device info and update config null;
     * they are filled only through the setters.
     */
    public InstantMessage(String faultCode, String extra, String status, String[] autoRemoveFaultIds,
            DetectionResult detectionResult) {
        mFaultCode = faultCode;
        mExtraInfo = extra;
        mStatus = status;
        this.mAutoRemoveFaultIds = autoRemoveFaultIds;
        this.mDetectionResult = detectionResult;
    }

    /**
     * Creates a message whose fields are all null, with the transparent-message flag false;
     * getInstantMessage returns this for a null intent.
     */
    public InstantMessage() {
        this(null, null, null, null, null);
    }

    public String getFaultCode() {
        return mFaultCode;
    }

    public void setFaultCode(String faultCode) {
        this.mFaultCode = faultCode;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extra) {
        this.mExtraInfo = extra;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    public void setDetectionResult(DetectionResult detectionResult) {
        this.mDetectionResult = detectionResult;
    }

    public DetectionCommand getDetectionCommand() {
        return mDetectionCommand;
    }

    public void setDetectionCommand(DetectionCommand detectionCommand) {
        this.mDetectionCommand = detectionCommand;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it are visible in this
     * message.
     */
    public String[] getAutoRemoveFaultIds() {
        return mAutoRemoveFaultIds;
    }

    public void setAutoRemoveFaultIds(String[] autoRemoveFaultIds) {
        this.mAutoRemoveFaultIds = autoRemoveFaultIds;
    }

    public String getStateInfo() {
        return mStateInfo;
    }

    public void setStateInfo(String mStateInfo) {
        this.mStateInfo = mStateInfo;
    }

    public List<CarePolicy> getCarePolicyList() {
        return mCarePolicyList;
    }

    public void setCarePolicyList(List<CarePolicy> mCarePolicyList) {
        this.mCarePolicyList = mCarePolicyList;
    }

    public NotifyDeviceInfo getNotifyDeviceInfo() {
        return mNotifyDeviceInfo;
    }

    public void setNotifyDeviceInfo(NotifyDeviceInfo mNotifyDeviceInfo) {
        this.mNotifyDeviceInfo = mNotifyDeviceInfo;
    }

    public boolean isFromTransparentMessage() {
        return mIsFromTransparentMessage;
    }

    public void setFromTransparentMessage(boolean isFromTransparentMessage) {
        this.mIsFromTransparentMessage = isFromTransparentMessage;
    }

    public String getUpdateConfig() {
        return mUpdateConfig;
    }

    public void setUpdateConfig(String mUpdateConfig) {
        this.mUpdateConfig = mUpdateConfig;
    }

    /**
     * Builds a message from the broadcast's extras. FAULT_CODE, EXTRA_INFO and DEVICE_ID become
     * the fault code, extra info and device ID. FAULT_DESCRIPTION, FAULT_SUGGESTION, REPAIR_ID and
     * REPLACE_TYPE feed the DetectionResult. Status is always "0", the auto-remove IDs are always
     * null, and the method never returns null.
     */
    public static InstantMessage getInstantMessage(Intent intent) {
        if (intent == null) {
            return new InstantMessage();
        }
        // If an exception below stops reading before the string extras, these empty strings end up
        // in the message; once they are reached, a missing extra gives null instead.
        String detectId = "";
        String detectResult = "";
        String deviceId = "";
        DetectionResult result = null;
        try {
            int type = intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE);
            // 需要语种透传的跑此逻辑
            boolean isNeedTrans = type == 0 ? true : false;

            result = new DetectionResult(
                    intent.getStringExtra("FAULT_DESCRIPTION"),
                    intent.getStringExtra("FAULT_SUGGESTION"),
                    intent.getStringArrayListExtra("REPAIR_ID"),
                    intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE));
            if (isNeedTrans) {
                result.setFaultDescriptionTransArray(intent
                        .getIntArrayExtra("FAULT_DESCRIPTION_EXTRA"));
                result.setRepairSuggestionTransArray(intent
                        .getIntArrayExtra("REPAIR_SUGGESTION_EXTRA"));
            }
            detectId = intent.getStringExtra("FAULT_CODE");
            detectResult = intent.getStringExtra("EXTRA_INFO");
            deviceId = intent.getStringExtra("DEVICE_ID");
        } catch (IndexOutOfBoundsException exception) {
            Log.e(TAG, "get array error");
        } catch (BadParcelableException e) {
            Log.i(TAG, "The BadParcelable is Illegal");
        }
        InstantMessage msg = new InstantMessage(detectId, detectResult,
                String.valueOf(0), null, result);
        msg.setDeviceId(deviceId);
        return msg;
    }
}
