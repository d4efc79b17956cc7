/*
 * Provides shared helpers for result fragments. On attach, it reads the transaction ID and the
 * "from" value from the arguments and keeps the attaching Activity. It offers three actions: open
 * another service, restart one detection item, and upload a status entry. The arguments must be
 * set before attach; with a null bundle, mTransactionId, mFrom and realActivity all keep their
 * defaults.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.activity.IntelligentDetectionActivity;
import com.huawei.hwdetectrepair.commonlibrary.IdGenerator;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.config.CommitResultEntity;
import com.huawei.hwdetectrepair.config.CommitResultTask;

public class FinishBaseFragment extends Fragment {
    private static final String TRANSACTION_ID = "transactionid";

    private static final String REPAIR_ZERO = "0";

    private static final String JOB_ID = "jobId";

    private static final String TAG = "FinishBaseFragment";

    private Activity realActivity;
    int mFrom;
    protected String mTransactionId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments key is "transactionid", written without an underscore.
            mTransactionId = bundle.getString(TRANSACTION_ID);
            mFrom = bundle.getInt("from");
            if (context instanceof Activity) {
                realActivity = (Activity) context;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 打开其他服务页面
     */
    protected void startOtherService() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The URI comes from ServicePackageUtil with an empty first argument and REPAIR_ZERO; if
        // no activity can handle it, the failure is only logged.
        Uri uri = ServicePackageUtil.getOtherServiceUri("", REPAIR_ZERO);
        intent.setData(uri);
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "can not get more service activity");
        }
    }

    /**
     * 重新发起某项检测
     *
     * @param detectItemTag 重新检测的检测项
     */
    protected void restartDetection(String detectItemTag) {
        if (TextUtils.isEmpty(detectItemTag)) {
            Log.e(TAG, "restart error");
            return;
        }
        // A single manual item is not restarted here: the host returns result code 14 with the
        // item tag, and finishes.
        if (DetectHelper.isSingleManualSelfDetect(detectItemTag)) {
            Intent intent = new Intent();
            intent.putExtra("detectClass", detectItemTag);
            getActivity().setResult(14, intent);
            getActivity().finish();
            return;

        }
        Intent retryIntent = new Intent(getActivity(), IntelligentDetectionActivity.class);
        // Each retry gets a fresh random UUID as its job ID.
        retryIntent.putExtra(JOB_ID, IdGenerator.getSecureRandomUUID());
        retryIntent.putExtra("detectClass", detectItemTag);
        try {
            getActivity().startActivity(retryIntent);
            getActivity().finish();
        } catch (ActivityNotFoundException exception) {

            Log.e(TAG, "ActivityNotFoundException");

        }

    }

    /**
     * @param tag 检测按钮状态标志
     * @param Useradvice 意见建议编写内容
     */
    protected void upLoadStatus(String tag, String Useradvice) {
        // Unlike DetectionFragment's upload, no detection dates or result file are set, and the
        // advice is always copied, even when it is null.
        CommitResultEntity entity = new CommitResultEntity();
        entity.setTag(tag);
        entity.setTransId(mTransactionId);
        entity.setOperate("1");
        entity.setType("1");
        entity.setUseradvice(Useradvice);
        CommitResultTask task = new CommitResultTask(BaseApplication.getAppContext());
        task.commitResultUpload(entity);
    }

    /**
     * 获取所依附的Activity
     *
     * @return 依附的Activity对象
     */
    public Activity getRealActivity() {
        // Null if the arguments were null at attach or the context was not an Activity.
        return realActivity;
    }

}
