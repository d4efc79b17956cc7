/*
 * Adds fragment hosting on top of DetectBaseActivity. When the feature exists, it inflates a
 * container layout and attaches a CommonStyleBaseFragment, reusing one already in the container or
 * asking the subclass for a new one. The fragment receives the detect flag, an initial state and a
 * show-result switch, and reports back through onDetectFragmentResult. Remote launches (flag 1)
 * return progress and the result to the caller as intent data. Other launches turn the result
 * status into an action for setResultForBack.
 */
package com.huawei.diagnosis.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.diagnosis.pluginsdk.DetectResultListener;
import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.diagnosis.pluginsdk.R;
import com.huawei.diagnosis.ui.fragment.CommonStyleBaseFragment;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于Fragment的检测界面基类
 */
public abstract class DetectFragmentActivity extends DetectBaseActivity
        implements DetectResultListener {
    private static final String TAG = "DetectFragmentActivity";

    private static final int DEFAULT_MAP_SIZE = 3;

    /**
     * Result code used while interaction items remain. The last item returns RESULT_OK instead.
     */
    private static final int PLUGIN_ACTIVITY_RESULT_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the feature, the base onCreate has already reported it. The result is marked
        // with 1 test and -1 failures, and no layout is set.
        if (hasFeature()) {
            setContentView(R.layout.dt_base_activity2);
            addFragment();
        } else {
            mDetectionResult.setTestTimes(1);
            mDetectionResult.setFailTimes(-1);
        }
    }

    private void addFragment() {
        // 复用已添加的Fragment，否则由子类创建
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        CommonStyleBaseFragment detectFragment;
        if (fragment instanceof CommonStyleBaseFragment) {
            detectFragment = (CommonStyleBaseFragment) fragment;
        } else {
            detectFragment = getFragment();
        }

        // These setters run for both reused and new fragments.
        detectFragment.setDetectResultListener(this);
        detectFragment.setDetectFlag(mDetectFlag);
        // DDT测试或快检时初始状态为1，否则为0
        if (isTestFromDdt() || isQuickIntelligentDetection()) {
            detectFragment.setInitState(1);
        } else {
            detectFragment.setInitState(0);
        }
        // 远程和侧边栏检测时隐藏结果
        detectFragment.setIsShowResult(!isRemoteOrSideDetect());

        // add the fragment
        if (!detectFragment.isAdded()) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, detectFragment)
                    .commit();
        }
    }

    @Override
    public void onDetectFragmentResult(String itemName, DetectionResult result,
                                       String path) {
        Log.i(TAG, "mDetectFlag:" + mDetectFlag);
        mDetectionResult = result;
        if (mDetectFlag == 1) {
            sendProgressToServer();
        } else {
            // The status string must parse as an int. A non-numeric status throws
            // NumberFormatException.
            setResultForBack(Integer.parseInt(result.getStatus()));
        }
    }

    /**
     * 将检测结果和进度返回给远程诊断；若还有后续检测项，则以map返回进度信息
     */
    private void sendProgressToServer() {
        // Progress uses the incoming zero-based index. When the one-based index equals the item
        // count, RESULT_OK returns the transaction, progress and result. Otherwise, code 2 returns
        // a map whose finishFlag is the one-based index. For example, an incoming 1 with 3 items
        // gives 2, which is not the last item.
        String progress = Utils.getDetectionProgress(
                mInterItemsListIndex - 1,
                mDetectionTotalLength);
        Log.i(TAG, "onSendProgressFinish, index:" + mInterItemsListIndex + ", size:"
                + mInterItems.size());
        if (mInterItemsListIndex == mInterItems.size()) {
            Intent intent = new Intent();
            intent.putExtra("transaction", mTransactionId);
            intent.putExtra("progress", progress);
            intent.putExtra("detection_result", mDetectionResult);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Map<String, Object> map = new HashMap<>(DEFAULT_MAP_SIZE);
            map.put("totalLength", mDetectionTotalLength);
            map.put("finishFlag", mInterItemsListIndex);
            map.put("transaction", mTransactionId);
            map.put("progress", progress);
            Intent intent = new Intent();
            intent.putExtra("map", (HashMap<String, Object>) map);
            // 附带检测结果
            intent.putExtra("detection_result", mDetectionResult);
            setResult(PLUGIN_ACTIVITY_RESULT_CODE, intent);
            finish();
        }
    }

    @Override
    protected void doForceFailed() {
    }

    /**
     * 子类实现的对应的result所对应的fragment
     */
    protected abstract CommonStyleBaseFragment getFragment();
}
