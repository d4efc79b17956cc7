package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Display the related open source licenses
 *
 */
public class OpenSourceStatementActivity extends BaseActivity {
    /**
     * The TAG for logs
     */
    private static final String TAG = "OpenSourceStatementActivity";
    /**
     * Notice file read from the root of the app assets.
     */
    private static final String FILE_NAME = "OpenSourceSoftwareNotice.html";
    private static final int NUM_NEGATIVE_ONE = -1;
    /**
     * Empty string.
     */
    private static final String EMPTY_STRING = "";

    private HwColumnLinearLayout mViewPage;

    /**
     * The main method of creating activities
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_source_statement_layout);
        getExtraInformation();
        initActionBar();
        ViewUtils.initActionBar(getActionBar(), getTitle());
        HwTextView content = findViewById(R.id.open_source_content);
        mViewPage = findViewById(R.id.open_source_layout);
        // Must run after mViewPage is assigned, because the column layout is applied to that view.
        setColumnModify();
        // readFile returns an empty string when the asset cannot be read, so the page then shows
        // empty text.
        content.setText(Html.fromHtml(readFile(), Html.FROM_HTML_MODE_COMPACT));
    }

    /**
     * Get entry parameters
     */
    private void getExtraInformation() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            setTitle(R.string.open_source_licenses);
        }
    }

    /**
     * Use the toolbar as the action bar
     */
    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
    }

    /**
     * The return key callback.
     *
     * @param item The MenuItem item.
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Apply the column layout to the page
     */
    private void setColumnModify() {
        // Display metrics are refreshed before the column layout is applied, so the layout uses
        // the current screen size.
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, mViewPage, true);
    }

    /**
     * Read the open source notice from the assets
     *
     * @return the notice text, or an empty string on failure
     */
    private String readFile() {
        try (InputStream in = getAssets().open(FILE_NAME)) {
            StringBuilder sb = new StringBuilder();
            int c = 0;
            // read() returns -1 at end of stream. Each byte becomes one char, so no charset
            // decoding is applied.
            while ((c = in.read()) != NUM_NEGATIVE_ONE) {
                sb.append((char) c);
            }

            return sb.toString();
        } catch (IOException ex) {
            Log.e(TAG, "IOException occurred while readFile");
        }

        return EMPTY_STRING;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size can change with the configuration, so the column layout is reapplied.
        setColumnModify();
    }
}
