/*
 * A text view whose message contains a link that opens an invitation activity in another package.
 * init() builds the text by passing an anchor tag's opening and closing parts into a string
 * resource, then registers a click handler through TextLinkMovementMethod. The handler ignores the
 * clicked URL and launches the activity chosen by userExperienceIntent(). Column layout is applied
 * again on attach and on every configuration change.
 */
package com.huawei.hwdetectrepair.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.remotediagnosis.ui.TextLinkMovementMethod;

public class UserExperienceView extends TextView {
    private static final String TAG = "UserExperienceView";

    private static final String PACKAGE_OLD = "com.android.settings";
    private static final String PACKAGE_NEW = "com.huawei.hiviewtunnel";

    private static final String ACTIVITY_OLD = PACKAGE_OLD
            + ".userexperience.InvitationActivity";
    private static final String ACTIVITY_NEW = "com.huawei.userexperience.ui.InvitationActivity";
    private static final String PREFIX_START = "<a href=\"";
    private static final String PREFIX_END = "\">";
    private static final String SUFFIX = "</a>";

    public UserExperienceView(Context context) {
        this(context, null);
    }

    public UserExperienceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserExperienceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setUserExperienceText();
        onHrefClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ColumnUtil.setHwColumnLinearLayout(this, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ColumnUtil.setHwColumnLinearLayout(this, true);
    }

    private void setUserExperienceText() {
        // The click handler below does not read the href, so this value does not decide which
        // screen opens.
        String hwLinkStringHref = PREFIX_START + "android.intent.action.DIAL" + PREFIX_END;
        // The opening tag and SUFFIX are passed as the first and second format arguments of the
        // resource string.
        String tipsString = getResources().getString(R.string.advice_500000000, hwLinkStringHref, SUFFIX);
        setText(tipsString);
    }

    private void onHrefClick() {
        TextLinkMovementMethod.makeTextClickable(this, (v, url) -> startSecurityActivity(
                userExperienceIntent()));
    }

    private Intent userExperienceIntent() {
        Intent intent = new Intent();
        // A version of 9.1 or higher targets ACTIVITY_NEW in PACKAGE_NEW, and older versions
        // target ACTIVITY_OLD in PACKAGE_OLD. Only the explicit component is set on the intent.
        if (CommonUtils.getEmuiVersion() >= 9.1) {
            intent.setClassName(PACKAGE_NEW, ACTIVITY_NEW);
        } else {
            intent.setClassName(PACKAGE_OLD, ACTIVITY_OLD);
        }
        return intent;
    }

    private void startSecurityActivity(Intent intent) {
        try {
            // If the target activity is not present, the exception is caught and logged, and the
            // click does nothing else.
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "start activity failed");
        }
    }
}
