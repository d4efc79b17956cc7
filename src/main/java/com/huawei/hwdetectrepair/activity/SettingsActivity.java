/*
 * Lists four settings entries in a ListView and opens the page that matches the tapped row.
 * ENTRY_TITLES and ENTRY_PAGES are parallel arrays: the title at an index becomes the adapter's
 * row at that position, and a tap at that position starts the activity class at the same index.
 * The home button closes the screen.
 */
package com.huawei.hwdetectrepair.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toolbar;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.ui.AboutPolicyActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.HistoryLogActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.OpenSourceStatementActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.PrivacyPolicyActivity;

/**
 * The settings of the main screen: entries that open the about, privacy, open source and history
 * log pages.
 */
public class SettingsActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * The order here sets the row order; each title must keep the same index as its page in
     * ENTRY_PAGES.
     */
    private static final int[] ENTRY_TITLES = {
        R.string.main_settings_about, R.string.main_settings_privacy,
        R.string.main_settings_open_source, R.string.main_settings_history
    };

    /**
     * Needs at least as many entries as ENTRY_TITLES, since the click position indexes this array
     * directly; for example the fourth row, position 3, opens HistoryLogActivity.
     */
    private static final Class<?>[] ENTRY_PAGES = {
        AboutPolicyActivity.class, PrivacyPolicyActivity.class,
        OpenSourceStatementActivity.class, HistoryLogActivity.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.initActionBar(getActionBar(), R.string.main_settings_title);
        // The titles are resolved to strings here because ArrayAdapter shows each item's toString,
        // not a resource id.
        String[] titles = new String[ENTRY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(ENTRY_TITLES[i]);
        }
        ListView list = findViewById(R.id.settings_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            try {
                startActivity(new Intent(this, ENTRY_PAGES[position]));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
