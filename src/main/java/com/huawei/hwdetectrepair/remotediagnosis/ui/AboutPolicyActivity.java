/*
 * Shows the about-policy screen. The screen has a clickable link whose href is the privacy-policy
 * intent action; a tap launches that action, limited to this app's package. On each focus change
 * the header block is sized to half the screen height minus the action and status bars. On
 * configuration changes FoldScreenUtils reapplies margins to the registered layouts.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the about-policy page with a link to the privacy policy.
 *
 */
public class AboutPolicyActivity extends BaseActivity {
    private static final String TAG = "AboutPolicyActivity";

    private static final int LIST_SIZE = 1;

    private static final float VALUE_HALF = 0.5F;

    private static final String POLICY_PRE_FIX_START = "<a href=\"";

    private static final String POLICY_PRE_FIX_CONTENT = "\">";

    private static final String POLICY_PRE_FIX_END = "</a>";

    /**
     * Filled once in initView, after setContentView, and read by onConfigurationChanged.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rd_activity_policy_about);
        ViewUtils.initActionBar(getActionBar(), getTitle());
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus, so the height is recomputed each time.
        updateImageTextViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateViewListMargins(this, mMarginsUpdateGroupViewList);
    }

    private void updateImageTextViews() {
        RelativeLayout imageTextViews = findViewById(R.id.rd_remotePolicyAbout);
        if (imageTextViews == null) {
            return;
        }
        // The cast requires the view's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageTextViews.getLayoutParams();
        // For a screen height of 2340 and bars of 200, the height becomes 1170 - 200 = 970; the
        // cast truncates any fraction.
        layoutParams.height = (int) (Utils.getScreenHeight(this) * VALUE_HALF
                - ViewUtils.getActionAndStatusBarHeight(this));
        imageTextViews.setLayoutParams(layoutParams);
    }

    private void initView() {
        TextView link = (TextView) findViewById(R.id.rd_link);
        // The href holds an intent action string rather than a web URL; the click callback
        // receives it as url and uses it as the Intent action.
        String policyPrefix = POLICY_PRE_FIX_START + "com.huawei.hwdetectrepair.PRIVACY_POLICY"
                + POLICY_PRE_FIX_CONTENT;
        String policyText;
        // The link text varies with the region, but both branches point to the same action.
        if (!CountryUtils.isGlobal()) {
            policyText = getString(R.string.rd_policy_agreement_q);
        } else {
            policyText = getString(R.string.rd_policy_golbal_agreement);
        }
        link.setText(policyPrefix + policyText + POLICY_PRE_FIX_END);
        TextLinkMovementMethod.makeTextClickable(link, (v, url) -> {
            Intent privacyIntent = new Intent(url);
            // Restricting the package keeps the action from resolving to another app's activity.
            privacyIntent.setPackage(getPackageName());
            startSecurityActivity(privacyIntent);
        });
        mMarginsUpdateGroupViewList.add(findViewById(R.id.top_image_text_layout));
    }

    private void startSecurityActivity(Intent intent) {
        try {
            // A missing handler for the action is logged instead of crashing the screen.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }
}
