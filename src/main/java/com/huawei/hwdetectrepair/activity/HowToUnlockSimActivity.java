/*
 * Shows the guide text passed in the launching intent's "PIN" extra in the shared text guide
 * layout, under a toolbar titled with the unlock SIM string; the home button finishes the screen.
 */
package com.huawei.hwdetectrepair.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * Shows how to unlock a locked SIM card, with the guide text passed under "PIN".
 */
public class HowToUnlockSimActivity extends BaseActivity {
    private static final String PIN = "PIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_guide);
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.initActionBar(getActionBar(), R.string.how_to_unlock_sim);
        TextView content = findViewById(R.id.content_text);
        // Without an intent the text view keeps the layout's own content; a missing extra passes
        // null to setText.
        if (getIntent() != null) {
            content.setText(getIntent().getStringExtra(PIN));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled, the home button only after closing the screen.
        return true;
    }
}
