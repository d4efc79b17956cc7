/*
 * Builds a charging-history bean from a JSON object. integrateBean always returns a new bean, and
 * fills the CHTP integer and the LIMCUR string only when the CAPFCC value is above zero. Otherwise
 * mChtp stays 0 and mLimcur stays null.
 */
package com.huawei.detectrepair.detectionengine.detections.function.charge;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONObject;

class ChargingHistoryBean {
    private static final String TAG = "ChargingHistoryBean";
    private static final String JSON_KEY_CHTP = "CHTP";
    private static final String JSON_KEY_LIMCUR = "LIMCUR";
    private static final String JSON_KEY_CAPFCC = "CAPFCC";
    private int mChtp;
    private String mLimcur;

    public int getChtp() {
        return mChtp;
    }

    public void setChtp(int chtp) {
        this.mChtp = chtp;
    }

    public String getLimcur() {
        return mLimcur;
    }

    public void setLimcur(String limcur) {
        this.mLimcur = limcur;
    }

    public static ChargingHistoryBean integrateBean(JSONObject chargingHistoryObj) {
        ChargingHistoryBean chargingHistoryBean = new ChargingHistoryBean();
        // A null object yields an empty bean rather than null, so callers always get a bean back.
        if (NullUtil.isNull(chargingHistoryObj)) {
            return chargingHistoryBean;
        }
        // optInt gives 0 when CAPFCC is missing or not numeric, so such input takes the early
        // return below. For example, CAPFCC 3000 lets the other fields be read, while 0 or -1 does
        // not.
        int capfcc = chargingHistoryObj.optInt(JSON_KEY_CAPFCC);
        // CAPFCC不大于0时不读取其余字段
        if (capfcc <= 0) {
            return chargingHistoryBean;
        }
        try {
            // 充电温度
            chargingHistoryBean.setChtp(chargingHistoryObj.optInt(JSON_KEY_CHTP));
            // 充电电流限制
            chargingHistoryBean.setLimcur(chargingHistoryObj.optString(JSON_KEY_LIMCUR));
        } catch (NumberFormatException e) {
            Log.e(TAG, "ChargingHistoryBean error");
        }
        return chargingHistoryBean;
    }
}
