/*
 * Shows a detection result screen: it reads the result list and "detectClass" from the intent
 * extras, sets the action bar title, and adds NoFaultFragment when the list is missing or empty,
 * or FaultDisplayFragment otherwise, giving it the whole extras bundle. After recreation the
 * fragment already held under TAG is reused, and activity results are forwarded to it.
 */
package com.huawei.hwdetectrepair.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BundleSafetyGetUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.ui.fragment.FaultDisplayFragment;
import com.huawei.hwdetectrepair.ui.fragment.NoFaultFragment;
import com.huawei.hwdetectrepair.utils.TitleUtils;

import java.util.List;

/**
 * Show Detect Result
 */
public class DetectResultActivity extends BaseActivity {
    private static final String TAG = "DetectResultActivity";

    private static final String KEY_RESULT_LIST = "resultList";

    private Fragment mFragment;
    private String mDetectClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so any use of it during base creation already sees
        // false.
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.setHwToolbarMarginStart(this, toolbar);
        setRingBorder();

        Intent intent = getIntent();
        // Without an intent the toolbar is set up but no title or fragment is shown, and mFragment
        // stays null.
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        Bundle bundle = intent.getExtras();
        List<SelfDetectResult> resultList = BundleSafetyGetUtil.
                getFilterList(bundle, KEY_RESULT_LIST, SelfDetectResult.class);
        mDetectClass = BundleSafetyGetUtil.getString(bundle, "detectClass");
        setActionTitle();
        showFragment(resultList, bundle);
    }

    private void showFragment(List<SelfDetectResult> resultList, Bundle bundle) {
        // After recreation the fragment manager already holds the tagged fragment, so it is reused
        // instead of adding a second copy.
        Fragment restored = getFragmentManager().findFragmentByTag(TAG);
        if (restored != null) {
            mFragment = restored;
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (resultList == null || resultList.isEmpty()) {
            mFragment = new NoFaultFragment();
        } else {
            mFragment = new FaultDisplayFragment();
        }
        // The fragment gets the full extras bundle, not just the filtered list.
        mFragment.setArguments(bundle);
        transaction.add(R.id.result_fragment, mFragment, TAG);
        transaction.commit();
    }

    private void setActionTitle() {
        int titleId;
        // Uses the title resource for a custom detect class, or the default result title
        // otherwise.
        if (TitleUtils.isCustomTitle(mDetectClass)) {
            titleId = TitleUtils.getTitleResId(this, mDetectClass);
        } else {
            titleId = R.string.self_detect_title_result;
        }
        ViewUtils.initActionBar(getActionBar(), titleId);
        // In screen reader mode the activity title is set too, not only the action bar title.
        if (ScreenReaderUtil.getScreenReaderMode(this)) {
            setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Log.i(TAG, "unknown item.getItemId :" + item);
        }
        // Returns true for every item; items other than home are only logged.
        return true;
    }

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setViewPadding(findViewById(R.id.hw_toolbar));
        BorderUiUtils.setActionBarPadding(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when a fragment was created or restored in onCreate.
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
