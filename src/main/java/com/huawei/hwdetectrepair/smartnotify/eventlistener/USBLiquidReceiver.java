/*
 * Turns liquid-detection broadcasts into fault notifications for SmartNotifyService. onReceive
 * reads the message type from MSG_USBLIQUID_TYPE and the stored liquid state, then dealBroadcast
 * dispatches on the type. Occurrence messages ("1" for USB, "3" for standby) build a new fault,
 * and repair messages ("0", "2") build a repair notice, each through getInstantMessage and
 * invokeSmartNotifyService. The stored state decides which fault a repair clears, whether the
 * other kind's fault is removed on occurrence, and whether a repair is ignored.
 */
package com.huawei.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyConfigUpdate;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * USB进液，待机进液消息接收
 *
 */
public class USBLiquidReceiver extends BroadcastReceiver {
    private static final String TAG = "USBLiquidReceiver";

    private static final int DEFAULT_VALUE = -1;

    // The parameter is the child repair broadcast of the standby liquid.
    private static final String MSG_STANDBY_LIQUID_REPAIR = "2";

    // The parameter is the child repair broadcast of the usbliquid.
    private static final String MSG_USBLIQUID_REPAIR = "0";

    // The Parameter is usbliquid occurrence broadcast.
    private static final String MSG_USBLIQUID_OCCUR = "1";

    // The Parameter is standby liquid occurrence broadcast.
    private static final String MSG_STANDBY_LIQUID_OCCUR = "3";

    private static final String MSG_USBLIQUID_TYPE = "MSG_USBLIQUID_TYPE";

    private static final String USBLIQUID_ACTION = "huawei.intent.action.USB_LIQUID";
    private static final String NOTIFY_ACTION = "huawei.intent.action.SMART_NOTIFY_FAULT";

    private static final String USB_LIQUID_SUGGEST_ID = "520001047";

    private static final String USB_STANDBY_LIQUID_SUGGEST_ID = "520001048";

    /**
     * Each of these arrays holds exactly one fault ID; the code uses element 0 as a fault code and
     * the whole array as an auto-remove list.
     */
    private static final String[] AUTO_REMOVE_USBLIQUID_ARRAY = new String[]{
            "820001047"
    };

    private static final String[] AUTO_REMOVE_STANDBY_LIQUID_ARRAY = new String[]{
            "820001048"
    };

    /**
     * Stored state as returned by NotifyConfigUpdate.getUsbLiquidState. It is set in onReceive
     * before dealBroadcast runs and is read by isIgnore and by each deal method, so it must be
     * refreshed before dispatch.
     */
    private String mUsbLiquidState;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            // USBLiquid ,standbyLiquid broadcast start
            String action = intent.getAction();
            if (action != null && action.equals(USBLIQUID_ACTION)) {
                String usbLiquidMsg = intent.getStringExtra(MSG_USBLIQUID_TYPE);
                Log.d(TAG, "received liquid broadcast, USB liquidMsg:" + usbLiquidMsg);
                // A null or empty message type ends processing before the stored state is read.
                if (TextUtils.isEmpty(usbLiquidMsg)) {
                    return;
                }
                mUsbLiquidState = NotifyConfigUpdate.getUsbLiquidState(context);
                dealBroadcast(context, intent, usbLiquidMsg);
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException rn) {
            Log.e(TAG, "intent data error");
        }
    }

    private void dealBroadcast(Context context, Intent intent, String usbLiquidMsg) {
        switch (usbLiquidMsg) {
            // USB liquidMsg happened.
            case MSG_USBLIQUID_OCCUR:
                dealUsbLiquid(context, intent, usbLiquidMsg);
                break;
            // USB liquidMsg repaired.
            case MSG_USBLIQUID_REPAIR:
                // A USB repair while the stored state is "3" clears the standby fault, using fault
                // code 820001048 with suggestion 520001048; any other state clears the USB fault.
                if (MSG_STANDBY_LIQUID_OCCUR.equals(mUsbLiquidState)) {
                    dealRepair(context, intent, AUTO_REMOVE_STANDBY_LIQUID_ARRAY[0],
                            USB_STANDBY_LIQUID_SUGGEST_ID, usbLiquidMsg);
                } else {
                    dealRepair(context, intent, AUTO_REMOVE_USBLIQUID_ARRAY[0], USB_LIQUID_SUGGEST_ID,
                            usbLiquidMsg);
                }
                break;
            // Standby liquid happened.
            case MSG_STANDBY_LIQUID_OCCUR:
                dealStandbyLiquid(context, intent, usbLiquidMsg);
                break;
            // Standby liquid repaired.
            case MSG_STANDBY_LIQUID_REPAIR:
                // Mirrors the USB repair case: a standby repair while the stored state is "1"
                // clears the USB fault 820001047 instead.
                if (MSG_USBLIQUID_OCCUR.equals(mUsbLiquidState)) {
                    dealRepair(context, intent, AUTO_REMOVE_USBLIQUID_ARRAY[0], USB_LIQUID_SUGGEST_ID,
                            usbLiquidMsg);
                } else {
                    dealRepair(context, intent, AUTO_REMOVE_STANDBY_LIQUID_ARRAY[0],
                            USB_STANDBY_LIQUID_SUGGEST_ID, usbLiquidMsg);
                }
                break;
            default:
                Log.e(TAG, "braodcast msg error");
                break;
        }
    }

    private void dealRepair(Context context, Intent intent, String faultCode,
            String suggestID, String stateMsg) {
        // Stops before any message is built when isIgnore reports the stored state as already
        // repaired.
        if (isIgnore()) {
            return;
        }
        // Passes null as the auto-remove list, so the repaired fault is identified only by the
        // fault code inside the DetectionResult.
        InstantMessage message = getInstantMessage(intent, faultCode, suggestID, null, stateMsg);
        invokeSmartNotifyService(context, message, true);
    }

    /**
     * Returns true when the stored state is "0" or "2", the two repair values, so a repair
     * broadcast arriving while the stored state is already "0" sends nothing. A null state is not
     * ignored.
     */
    private boolean isIgnore() {
        if (MSG_STANDBY_LIQUID_REPAIR.equals(mUsbLiquidState)
                || MSG_USBLIQUID_REPAIR.equals(mUsbLiquidState)) {
            Log.e(TAG, "ignore broadcast");
            return true;
        }
        return false;
    }

    private void dealUsbLiquid(Context context, Intent intent, String stateMsg)
            throws BadParcelableException {
        // If the stored state is "3", the new USB fault message also carries the standby fault ID
        // 820001048 in its auto-remove list; otherwise that list is null.
        boolean isStandbyLiquid = (MSG_STANDBY_LIQUID_OCCUR.equals(mUsbLiquidState));
        InstantMessage message;
        // 判断此时待机进液状态是否产生
        if (isStandbyLiquid) {
            // 待机进液已产生时，自动移除待机进液故障
            message = getInstantMessage(intent, AUTO_REMOVE_USBLIQUID_ARRAY[0],
                    USB_LIQUID_SUGGEST_ID, AUTO_REMOVE_STANDBY_LIQUID_ARRAY,
                    stateMsg);
        } else {
            message = getInstantMessage(intent, AUTO_REMOVE_USBLIQUID_ARRAY[0],
                    USB_LIQUID_SUGGEST_ID, null, stateMsg);
        }

        invokeSmartNotifyService(context, message, false);
    }

    private void dealStandbyLiquid(Context context, Intent intent, String stateMsg)
            throws BadParcelableException {
        // Same pattern as dealUsbLiquid: a stored state of "1" adds 820001047 to the standby
        // fault's auto-remove list.
        boolean isUsbLiquid = (MSG_USBLIQUID_OCCUR.equals(mUsbLiquidState));
        InstantMessage message;
        // 判断此时usbliquid状态是否产生
        if (isUsbLiquid) {
            // usbliquid已产生时，自动移除usbliquid故障
            message = getInstantMessage(intent, AUTO_REMOVE_STANDBY_LIQUID_ARRAY[0],
                    USB_STANDBY_LIQUID_SUGGEST_ID, AUTO_REMOVE_USBLIQUID_ARRAY,
                    stateMsg);
        } else {
            message = getInstantMessage(intent, AUTO_REMOVE_STANDBY_LIQUID_ARRAY[0],
                    USB_STANDBY_LIQUID_SUGGEST_ID, null, stateMsg);
        }

        invokeSmartNotifyService(context, message, false);
    }

    /**
     * Builds the message from constants rather than broadcast strings. The fault code and
     * suggestion ID go into the DetectionResult's first two arguments, REPLACE_TYPE is copied, and
     * the message's own fault code and extra info stay null. State info is JSON; for example, a
     * stateMsg of "1" gives {"usb_liquid_state":"1"}.
     */
    private InstantMessage getInstantMessage(Intent intent, String faultCode,
            String suggestId, String[] fixedIds, String stateMsg) {
        JSONObject stateInfo = new JSONObject();
        int type = intent.getIntExtra("REPLACE_TYPE", DEFAULT_VALUE);
        // 需要语种透传的跑此逻辑
        boolean isNeedTrans = type == 0 ? true : false;
        DetectionResult result = new DetectionResult(faultCode,
                suggestId, null,
                intent.getIntExtra("REPLACE_TYPE",
                        DEFAULT_VALUE));

        // If reading the translation arrays throws, the state key is never put, and state info
        // becomes the empty object {}.
        try {
            if (isNeedTrans) {
                result.setFaultDescriptionTransArray(intent
                        .getIntArrayExtra("FAULT_DESCRIPTION_EXTRA"));
                result.setRepairSuggestionTransArray(intent
                        .getIntArrayExtra("REPAIR_SUGGESTION_EXTRA"));
            }
            stateInfo.put("usb_liquid_state", stateMsg);
        } catch (IndexOutOfBoundsException exception) {
            Log.e(TAG, "get array error");
        } catch (JSONException exception) {
            Log.e(TAG, "JSONException Error");
        }
        InstantMessage msg = new InstantMessage(null,
                null, String.valueOf(0), fixedIds, result);
        msg.setStateInfo(stateInfo.toString());
        return msg;
    }

    private void invokeSmartNotifyService(Context context, InstantMessage message,
            boolean isRepairType) {
        try {
            Intent intent = new Intent(context, SmartNotifyService.class);
            // Repairs are sent as broadcast type 3 and occurrences as type 0, under the
            // SMART_NOTIFY_FAULT action name, the same action and types InstantMessageReceiver
            // uses.
            if (isRepairType) {
                intent.putExtra("FLAG_BROADCAST_TYPE", 3);
            } else {
                intent.putExtra("FLAG_BROADCAST_TYPE", 0);
            }
            intent.putExtra("FLAG_BRAODCAST_MSG", NOTIFY_ACTION);
            intent.putExtra("FLAG_BROADCAST_NOTITY_DATA", message);
            context.startService(intent);
        } catch (ActivityNotFoundException nf) {
            Log.e(TAG, "service not found");
        }
    }
}
