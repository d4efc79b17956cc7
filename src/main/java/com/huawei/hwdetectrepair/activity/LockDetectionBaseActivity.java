package com.huawei.hwdetectrepair.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toolbar;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * Base of the screens of the lock screen detection: they show over the lock screen and keep it on.
 */
public class LockDetectionBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on during detection and the window shows above the lock screen without
        // unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Sets the layout's toolbar as the action bar, with a back arrow and the activity's title.
     */
    protected void initActionBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        // A layout without hw_toolbar keeps the window's own action bar.
        if (toolbar != null) {
            setActionBar(toolbar);
            ViewUtils.setHwToolbarMarginStart(this, toolbar);
        }
        // The title is the activity's own, from the manifest label or setTitle.
        ViewUtils.initActionBar(getActionBar(), getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Unlike the sibling screens, items other than home reach the superclass.
        return super.onOptionsItemSelected(item);
    }
}
