/*
 * Collects the battery drop records of the last 180 days and returns them RSA-encrypted with the
 * public key of a server certificate passed in the task's extra JSON. The certificate is checked
 * for presence, then expiry, then validity, and any failure sets mState and returns at once with
 * an empty content array. When all three checks pass, mState keeps its default of 0 and each
 * record is encrypted into mRecords. getResult packs those records with the state and chip type.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.battery.BatteryCheckDdt;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SecurityUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.security.PublicKey;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;

/**
 * 查询电池跌落记录
 *
 */
public class BatteryDropRecordDetectionTask extends DetectionTask {
    private static final String TAG = "BatteryDropRecordDetectionTask";

    private static final int STATE_SUCCESS = 0;
    private static final int STATE_CERTIFICATION_VALIDATE_FAIL = 6;
    private static final int STATE_CERTIFICATION_EXPIRED = 7;
    private static final String CONTENT = "content";
    private static final String TYPE = "type";
    private static final String RSA_CIPHER_ALGORITHM_WITH_SHA1_MGF1 = "RSA/ECB/OAEPwithSHA-1andMGF1Padding";
    // 查询跌落记录天数
    private static final int QUERY_DAYS = 180;

    /**
     * Created once per task in the constructor, and each return path of performDetectionInner
     * sends it as the content extra; it is still empty when a certificate check fails.
     */
    private JSONArray mRecords;
    /**
     * Defaults to 0, which equals STATE_SUCCESS, so a run that passes every check needs no
     * assignment.
     */
    private int mState;

    public BatteryDropRecordDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mRecords = new JSONArray();
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.i(TAG, "start battery drop record detection");
        // 读取带入的服务器证书，验证服务器证书
        String serverCertInBase64 = mExtraInfoJson == null ? "" : mExtraInfoJson.optString(
            "serverCert");
        if (TextUtils.isEmpty(serverCertInBase64)) {
            mState = STATE_CERTIFICATION_VALIDATE_FAIL;
            return getResult();
        }
        // Expiry is tested before validation, so an expired certificate reports state 7 even if it
        // would also fail validation.
        if (SecurityUtils.isServerCertExpired(serverCertInBase64)) {
            mState = STATE_CERTIFICATION_EXPIRED;
            return getResult();
        }
        // The key is present only when validation succeeds, and it is the key every record below
        // is encrypted with.
        Optional<PublicKey> publicKeyOptional =
            SecurityUtils.validateServerCert(mContext, serverCertInBase64);
        if (!publicKeyOptional.isPresent()) {
            mState = STATE_CERTIFICATION_VALIDATE_FAIL;
            return getResult();
        }

        // 得到上报给服务器的跌落记录，首先得到跌落记录原文
        List<String> records = BatteryCheckDdt.getBatteryDropRecord(mContext, QUERY_DAYS);
        if (!records.isEmpty()) {
            Log.i(TAG, "has battery drop record");
            // 倒序排列记录
            Collections.reverse(records);
            // Collections.reverse works in place on the list returned by getBatteryDropRecord, so
            // the encrypted strings reach mRecords in the reversed order.
            for (String record : records) {
                // 然后获取的公钥加密
                mRecords.put(SecurityUtils.rsaEncrypt(record, RSA_CIPHER_ALGORITHM_WITH_SHA1_MGF1,
                    publicKeyOptional.get()));
            }
        }
        return getResult();
    }

    private ResultRecord getResult() {
        ResultRecord recordItem = new ResultRecord(getTaskId());
        // Only state 0 gives status 2; states 6 and 7 both give status 3.
        recordItem.setStatus(mState == STATE_SUCCESS ? 2 : 3);
        recordItem.addExtra("state", mState);
        recordItem.addExtra(TYPE, PlatformUtils.getChipType());
        recordItem.addExtra(CONTENT, mRecords);
        return recordItem;
    }
}
