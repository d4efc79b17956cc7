/*
 * Hosts the power-consumption detection flow as fragments in one container. onCreate sets the
 * detection flag, runs the "PowerThermal" fault tree, prepares the log directory and then shows
 * the first fragment, reads the job id and binds the support service. Through ActivityCallback,
 * fragments swap fragments, set the title, store and read the app consumption list, upload
 * feedback and report the result. The back key and the home button both go through fragmentBack,
 * which pops the fragment back stack and, once it is empty, reports the result with the job id.
 */
package com.huawei.hwdetectrepair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.detectrepair.detectionengine.detections.function.temperature.view.ActivityCallback;
import com.huawei.detectrepair.detectionengine.detections.interaction.common.DetectBaseHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.AppConsumption;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.FaultTreesThresholdParse;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.helper.ThermalDetectionHelper;
import com.huawei.hwdetectrepair.ui.fragment.ConsumptionDetectionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功耗检测activity
 */
public class ConsumptionDetectionActivity extends BaseFragmentActivity implements ActivityCallback {
    private static final int INIT_SIZE = 10;
    private static final String TAG = "ConsumptionDetectionAct";
    /**
     * saveApplicationBean replaces this reference outright, and getApplicationBean returns that
     * same reference, so fragments share one list.
     */
    private List<AppConsumption> mAppConsumptionList = new ArrayList<>(INIT_SIZE);
    /**
     * Null if the launching intent has no "jobId" extra; it is passed as is to
     * callBackSupportService.
     */
    private String mJobId;
    private FragmentManager mFragmentManager;
    private DetectBaseHelper mDetectBaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initMainPage, because it sets the detection flag to 0 before initToolBar
        // reads it.
        checkFaultTree();
        ParametersUtils.initLogFileDir(this);
        setContentView(R.layout.activity_consumption_detection);
        initMainPage();
    }

    private void initMainPage() {
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initTabWidget();
    }

    private void initTabWidget() {
        mFragmentManager = getSupportFragmentManager();
        initFragment(new ConsumptionDetectionFragment());
    }

    private void checkFaultTree() {
        Utils.setDetectionFlag(0);
        // Every fault is rejected by returning false; the only side effect is threshold parsing
        // from the tree, which happens only for fault id 805002037.
        Utils.invokeTree(this, "PowerThermal", new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String treeName, String faultId, String newSubTasks) {
                if ("805002037".equalsIgnoreCase(faultId)) {
                    FaultTreesThresholdParse treesThresholdParse = FaultTreesThresholdParse.getInstance();
                    treesThresholdParse.initConsumptionTypeKeys();
                    treesThresholdParse.parseFaultTreeThreshold(treeName);
                }
                return false;
            }

            @Override
            public boolean validateFault(String faultId) {
                return false;
            }
        });
    }

    @Override
    public void setActionTitle(String title) {
        if (!NullUtil.isNull(getActionBar())) {
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void changeFragment(Fragment fragment) {
        showFragment(fragment, false);
    }

    @Override
    public void activityFinish() {
        finish();
    }

    @Override
    public void callBackResult() {
        // mDetectBaseHelper is assigned in initData, so the callback does nothing before that has
        // run.
        if (!NullUtil.isNull(mDetectBaseHelper)) {
            try {
                // Sends -1 with the job id; a RemoteException is only logged.
                mDetectBaseHelper.callBackSupportService(-1, mJobId);
            } catch (RemoteException e) {
                Log.e(TAG, "onKeyDown RemoteException");
            }
        }
    }

    @Override
    public void commonUpload(String inputFeedback, String hiCheckResult) {
        ThermalDetectionHelper.uploadStatus("iscomment", inputFeedback, hiCheckResult);
    }

    @Override
    public void startOtherService() {
        ThermalDetectionHelper.startOtherService(this);
    }

    @Override
    public void saveApplicationBean(List<AppConsumption> appConsumption) {
        mAppConsumptionList = appConsumption;
    }

    @Override
    public List<AppConsumption> getApplicationBean() {
        return mAppConsumptionList;
    }

    /**
     * The first fragment fills the container without a back stack entry, so pressing back on it
     * reaches callBackResult rather than leaving an empty container.
     */
    private void initFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    private void showFragment(Fragment fragment, boolean isInit) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.normal_fragment, fragment);
        // Fragments opened later go on the back stack, so back returns to the previous one.
        if (!isInit) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void initData() {
        mDetectBaseHelper = new DetectBaseHelper(this);
        Intent serviceIntent = getIntent();
        if (serviceIntent != null) {
            mJobId = serviceIntent.getStringExtra("jobId");
        }
        // Binding comes after the job id is read, so a later callBackResult has both the helper
        // and the id.
        mDetectBaseHelper.bindSupportService();
    }

    /**
     * 设置ActionBar
     */
    private void initToolBar() {
        Toolbar hwToolbar = findViewById(R.id.hw_toolbar);
        setActionBar(hwToolbar);
        // The up and home buttons are shown unless the detection flag is 2; checkFaultTree set it
        // to 0 earlier in onCreate.
        if (!NullUtil.isNull(getActionBar()) && Utils.getDetectionFlag() != 2) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
        }
        ViewUtils.configHwToolbar(getActionBar(), hwToolbar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches super, so the activity does not close
        // through default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            fragmentBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For example, after two changeFragment calls the first two back presses each pop a fragment
     * and the third calls callBackResult; without a fragment manager the activity just finishes.
     */
    private void fragmentBack() {
        if (mFragmentManager != null) {
            if (mFragmentManager.getBackStackEntryCount() != 0) {
                mFragmentManager.popBackStack();
            } else {
                callBackResult();
            }
        } else {
            finish();
        }
    }
}
