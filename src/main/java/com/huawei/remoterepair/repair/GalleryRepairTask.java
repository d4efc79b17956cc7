/*
 * Handles two repair types chosen by mData.getType(), each writing the requested state into a
 * setting. Type 123 writes the touch_disable_mode system setting, and type 122 writes the
 * enable_magazinelock_feature global setting. Results are "true"/"false", an unsupport result, or
 * an empty string for any other type.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * GalleryRepairTask For Repair Magazine Unlock
 */
public class GalleryRepairTask extends RepairTask {

    public GalleryRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        String result = "";
        switch (mData.getType()) {
            case 123:
                // Tablets get the bare string "unsupport" rather than the JSON form used
                // elsewhere.
                if (PlatformUtils.isTablet()) {
                    result = "unsupport";
                } else {
                    result = String.valueOf(openNoTouch());
                }
                break;
            case 122:
                result = closeMagazine();
                break;
            default:
                break;
        }
        return result;
    }

    private boolean openNoTouch() {
        return Settings.System.putInt(mContext.getContentResolver(),
            "touch_disable_mode", mData.getState());
    }

    private String closeMagazine() {
        if (CompareVersionUtil.isLowerVersion("9.0.0")) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport", "199207000");
        }
        if (PictureDetectionUtil.isSupportMgCopyright()) {
            return String.valueOf(Settings.Global.putInt(mContext.getContentResolver(),
                "enable_magazinelock_feature", mData.getState()));
        } else {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport", "199201000");
        }
    }
}
