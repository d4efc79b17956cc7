/*
 * Hosts a CommonStyleBaseFragment in R.id.container, but only when hasFeature returns true;
 * otherwise no layout is set at all. The fragment already in the container is reused, else
 * getFragment supplies one. It then receives this activity as result listener, the flag, an
 * initial state and whether to show results, and reports back through onDetectFragmentResult.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toolbar;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectResultListener;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * base activity hosting a detection fragment
 */
public abstract class DetectFragmentActivity extends DetectBaseActivity implements DetectResultListener {

    @Override
    protected void doForceFailed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasFeature()) {
            setContentView(R.layout.dt_base_activity);
            initToolBar();
            addFragment();
        }
    }

    private void initToolBar() {
        setActionBar((Toolbar) findViewById(R.id.hw_toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(Utils.getDetectionFlag() != 2);
    }

    private void addFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        CommonStyleBaseFragment commonFragment;
        // Reusing the attached fragment and the isAdded check below keep a recreated activity from
        // adding a second copy.
        if (fragment instanceof CommonStyleBaseFragment) {
            commonFragment = (CommonStyleBaseFragment) fragment;
        } else {
            commonFragment = getFragment();
        }
        commonFragment.setDetectResultListener(this);
        commonFragment.setDetectFlag(mDetectFlag);
        // Parsed as (!ddt && !quick) || !selfAuto, so state 1 is used only for DDT or quick runs
        // of a self-auto module; for example, a DDT run of a single-manual-self-detect module gets
        // 0.
        if (!isTestFromDdt() && !isQuickIntelligentDetection() || !isSelfAutoDetection()) {
            commonFragment.setInitState(0);
        } else {
            commonFragment.setInitState(1);
        }
        // Results are hidden in the fragment for remote or side runs.
        commonFragment.setIsShowResult(!isRemoteOrSideDetect());
        if (!commonFragment.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.container, commonFragment).commit();
        }
    }

    protected abstract CommonStyleBaseFragment getFragment();

    private boolean isSelfAutoDetection() {
        String moduleName = getModuleName();
        // An empty module name counts as self-auto.
        return TextUtils.isEmpty(moduleName) || !DetectHelper.isSingleManualSelfDetect(moduleName);
    }

    @Override
    public void onDetectFragmentResult(String moduleName, ResultRecord resultRecord, String id) {
        // Flag 1 saves the XML result and ignores resultRecord; other flags pass its status to
        // setResultForBack.
        if (mDetectFlag == 1) {
            saveXmlResult();
        } else {
            setResultForBack(resultRecord.getStatus());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK or -3 from a started activity ends this one with that code, as in
        // CombineBaseActivity.
        if (resultCode == RESULT_OK || resultCode == -3) {
            setResult(resultCode);
            finish();
        }
    }
}
