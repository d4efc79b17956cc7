/*
 * Reads a fault string id from the launching intent, looks up its advice text resource through
 * FaultMap.getAdviceRes, and shows that text in the shared text guide layout under a toolbar
 * titled with the fix advices string; the home button closes the screen.
 */
package com.huawei.hwdetectrepair.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.utils.FaultMap;

/**
 * Shows the fix advice of the fault whose string id is passed under "STRING_ID".
 */
public class FixAdvicesActivity extends BaseActivity {
    private static final String TAG = "FixAdvicesActivity";

    private static final String STRING_ID = "STRING_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_guide);
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.initActionBar(getActionBar(), R.string.self_fix_advices);
        // A missing intent or extra gives a null id, which skips the lookup and becomes -1, so the
        // guard below logs it and returns.
        String stringId = getIntent() == null ? null : getIntent().getStringExtra(STRING_ID);
        int adviceRes = stringId == null ? -1 : FaultMap.getAdviceRes(stringId);
        // An id without an advice leaves the page empty.
        if (adviceRes <= 0) {
            Log.e(TAG, "no advice for " + stringId);
            return;
        }
        TextView content = findViewById(R.id.content_text);
        // setText with an int takes it as a string resource id, and the guard above lets only
        // positive ids reach this call.
        content.setText(adviceRes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled, so no menu item is passed on to the superclass.
        return true;
    }
}
