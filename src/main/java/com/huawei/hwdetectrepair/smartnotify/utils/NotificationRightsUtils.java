/*
 * Decides whether notifications may be shown by reading switch values exposed through content
 * providers, and by checking whether a notification is marketing. Each public check passes a URI
 * template to ServicePackageUtil.getCompleteUri, validates the result, and reads one named column
 * from the first cursor row via getSwitchState. That yields "0" on failures, the column value when
 * found, or the sentinel "null" when no rows come back. The checks treat the sentinel differently:
 * the activity push switch counts it as open, the smart remind switch falls back to the activity
 * push switch, and the others count it as closed.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.smartnotify.local.data.NotificationEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知工具类
 *
 */
public class NotificationRightsUtils {
    private static final String TAG = "NotificationRightsUtils";

    private static final int FIRST_INDEX = 0;
    /**
     * Value getColumnIndex returns when the column is absent.
     */
    private static final int ERROR_INDEX = -1;

    /**
     * The %s in each template is left for ServicePackageUtil.getCompleteUri; this class never
     * formats the templates itself.
     */
    private static final String OOBE_PRIVACY_STATE = "content://%s/oobeprivacestate";
    // App隐私状态
    private static final String PROVIDER_PRIVACY_STATE = "content://%s/privicestate";
    // 查询App活动推送状态
    private static final String PROVIDER_RECEIVE_ACTION_NOTIFICATIONS_STATE =
            "content://%s/receivenotifications";
    // 取App智能提醒状态
    private static final String PROVIDER_RECEIVE_SMART_REMIND_STATE =
            "content://%s/smartremind";
    // 查询App个性化推荐状态
    private static final String PROVIDER_RECEIVE_PERSONAL_RECOMMEND_STATE =
            "content://%s/personalrecommend";

    private static final String OOBE_AGREE_COLUMN_NAME = "oobe_agreed_state";
    private static final String AGREE_PRIVACY_FLAG = "AgreePrivice";
    private static final String RECOMMEND_STATE_FLAG = "RecommendState";
    private static final String SMART_PUSH_FLAG = "SmartPushFlag";
    private static final String SMART_REMIND_FLAG = "RemindState";

    private static final String SALE_TYPE = "sale_type";
    /**
     * Only this exact sale_type value marks a notification as marketing.
     */
    private static final String MARKETING_NOTIFICATION = "1";

    /**
     * Switch values as read from the provider; "null" is a sentinel string meaning no row came
     * back, not a Java null.
     */
    private static final String STATE_SWITCH_OFF = "0";
    private static final String STATE_SWITCH_ON = "1";
    // 文件包中未查询到该开关键值或无该键值
    private static final String STATE_SWITCH_NULL = "null";

    private NotificationRightsUtils() {
    }

    /**
     * 解析推送json消息类型，判断是否为营销类通知
     * 云侧返回例如 {"sale_type": "1"}这里只需按照key="sale_type"; 来解析获取值即可
     *
     * @param eventList List<NotificationEntity>
     * @return bool
     */
    private static boolean isMarketingNotification(List<NotificationEntity> eventList) {
        // Only the first entity is inspected; the rest of the list never affects the result.
        if (eventList != null && !eventList.isEmpty()) {
            try {
                if (eventList.get(FIRST_INDEX) == null) {
                    return false;
                }

                // An empty user-defined string, malformed JSON or a missing sale_type all lead to
                // false; optString returns an empty string for an absent key.
                String userDefinedMsg = eventList.get(FIRST_INDEX).getDetectionCommand().getUserDefined();
                if (!TextUtils.isEmpty(userDefinedMsg)) {
                    // {"sale_type":"1"} gives true; {"sale_type":1} also gives true because
                    // optString turns the number into "1".
                    return MARKETING_NOTIFICATION.equals(new JSONObject(userDefinedMsg).optString(SALE_TYPE));
                }
            } catch (JSONException e) {
                Log.e(TAG, "analysis UserDefined JSON Error");
            }
        }
        return false;
    }

    /**
     * OOBE的隐私同意状态
     *
     * @param context 上下文
     * @return boolean 判断是否已同意
     */
    public static boolean isOobeAgree(Context context) {
        // Both the sentinel and "0" count as not agreed.
        return STATE_SWITCH_ON.equals(getSwitchState(context, OOBE_PRIVACY_STATE,
                OOBE_AGREE_COLUMN_NAME));
    }

    /**
     * App隐私同意状态
     *
     * @param context 上下文
     * @return boolean 判断开关是否打开
     */
    public static boolean isMyHwAppAgreePrivacy(Context context) {
        String switchKey;
        switchKey = PROVIDER_PRIVACY_STATE;
        return STATE_SWITCH_ON.equals(getSwitchState(context, switchKey,
                AGREE_PRIVACY_FLAG));
    }

    /**
     * 智能提醒和活动推送开关状态
     *
     * @param context 上下文
     * @return boolean 判断开关是否打开
     */
    public static boolean isMyHwAppSmartNotifyOpen(Context context) {
        String switchKey = PROVIDER_RECEIVE_SMART_REMIND_STATE;
        String switchValue = getSwitchState(context, switchKey, SMART_REMIND_FLAG);
        // Any real value, including "0", decides here; only the sentinel falls back to the
        // activity push switch.
        if (!STATE_SWITCH_NULL.equals(switchValue)) {
            return STATE_SWITCH_ON.equals(switchValue);
        } else {
            return isMyHwAppActivityNotifyOpen(context);
        }

    }

    /**
     * 活动推送开关状态
     *
     * @param context 上下文
     * @return boolean 判断开关是否打开
     */
    public static boolean isMyHwAppActivityNotifyOpen(Context context) {
        String switchKey = PROVIDER_RECEIVE_ACTION_NOTIFICATIONS_STATE;
        String switchValue = getSwitchState(context, switchKey, SMART_PUSH_FLAG);
        if (STATE_SWITCH_NULL.equals(switchValue)) {
            // No row from the provider counts as open, so an unknown switch state allows pushes.
            return true;
        } else {
            return STATE_SWITCH_ON.equals(switchValue);
        }
    }

    /**
     * 个性化推荐开关状态
     *
     * @param context 上下文
     * @return boolean 判断开关是否打开
     */
    public static boolean isMyHwAppPersonalizedRecommendationOpen(Context context) {
        String switchKey = PROVIDER_RECEIVE_PERSONAL_RECOMMEND_STATE;
        return STATE_SWITCH_ON.equals(getSwitchState(context, switchKey, RECOMMEND_STATE_FLAG));
    }

    /**
     * 通过ContentProvider接口读取对应的开关状态
     *
     * @param context   上下文
     * @param switchKey 对应开关
     * @param flagValue 对应开关键值
     * @return String 对应开关的状态
     */
    private static String getSwitchState(Context context, String switchKey, String flagValue) {
        // A null context, an invalid URI, a missing column, a failed first move or an SQLException
        // all give "0"; only a null or empty cursor leaves the sentinel.
        if (context == null) {
            Log.e(TAG, "context = null");
            return STATE_SWITCH_OFF;
        }

        Uri uri = ServicePackageUtil.getCompleteUri(switchKey);

        // Validation runs before any query, so an unresolvable provider never reaches DbHelper.
        if (!ProviderUtil.isUriValid(context, uri)) {
            Log.e(TAG, "uri is Invalid");
            return STATE_SWITCH_OFF;
        }

        String switchState = STATE_SWITCH_NULL;
        DbHelper dbHelper = new DbHelper(context);

        // try-with-resources closes the cursor on every path and skips close when the cursor is
        // null.
        try (Cursor reqCursor = dbHelper.query(uri, null, null, null, null)) {
            if (reqCursor != null && reqCursor.getCount() > 0) {
                // Only the first row is read.
                if (reqCursor.moveToNext()) {
                    int index = reqCursor.getColumnIndex(flagValue);
                    if (index == ERROR_INDEX) {
                        switchState = STATE_SWITCH_OFF;
                    } else {
                        // getString can return null for an SQL NULL; every caller compares with
                        // "1".equals, so that reads as off.
                        switchState = reqCursor.getString(index);
                    }

                } else {
                    switchState = STATE_SWITCH_OFF;
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "sql exception");
            return STATE_SWITCH_OFF;
        }

        return switchState;
    }

    /**
     * TOC营销通知开关,判断是否需要过滤营销信息
     *
     * @param eventList List
     * @param context   Context
     * @return boolean 判断是否为营销类通知且营销推送开关关闭(true-是营销类通知且开关关闭, false-其他情况)
     */
    public static boolean shouldBlockMarketingNotification(Context context,
                                                           List<NotificationEntity>
                                                                   eventList) {
        // Short-circuits, so the provider is queried only when the first entity is marketing; true
        // then means the activity push switch is off, and a missing row still counts as on.
        return isMarketingNotification(eventList) && !isMyHwAppActivityNotifyOpen(context);
    }
}
