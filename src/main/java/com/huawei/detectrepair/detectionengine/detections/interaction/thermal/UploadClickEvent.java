/*
 * Handles the two answers of a QuestionView feedback prompt. Each answer reports "solved" or
 * "unsolved" with a transaction id through ActivityCallback, and the unsolved answer also tries to
 * open a further-service page with an ACTION_VIEW intent.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.huawei.detectrepair.detectionengine.detections.function.temperature.view.ActivityCallback;
import com.huawei.detectrepair.detectionengine.view.QuestionView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;

public class UploadClickEvent implements QuestionView.ClickEvent {
    private static final String USERADVICE_SOLVED = "solved";
    private static final String USERADVICE_UNSOLVED = "unsolved";
    private final ActivityCallback mCallback;
    private final Context mContext;
    private final String mTransactId;

    public UploadClickEvent(ActivityCallback callback, Context context) {
        mCallback = callback;
        // The id is read once, at construction; an empty Optional stores null, which is passed on
        // as is.
        mTransactId = Utils.getDetectNumber(0).orElse(null);
        mContext = context;
    }

    @Override
    public void clickResolveItem() {
        // Without a callback, nothing is uploaded.
        if (mCallback != null) {
            mCallback.commonUpload(USERADVICE_SOLVED, mTransactId);
        }
    }

    @Override
    public void clickUnResolveItem() {
        if (mCallback != null) {
            mCallback.commonUpload(USERADVICE_UNSOLVED, mTransactId);
        }
        // The page launch is attempted even when there is no callback to upload to.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(ServicePackageUtil.getOtherServiceUri("", "0"));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("UploadClickEvent", "can not get more service activity");
        }
    }
}
