/*
 * Base screen for calibration items. On attach it keeps the host only if it is a
 * CalibrationActivity. It builds its view from the subclass's getInitView and sets up the shared
 * calibration widgets with itself as the click listener. finishTestItem hands control back to the
 * activity to start the next item.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationViewHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

public abstract class CalibrationBaseFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Simple name of the runtime subclass, so log lines show which calibration screen wrote them.
     */
    private final String mCurrTag = getClass().getSimpleName();

    /**
     * Stays null when the host is not a CalibrationActivity, and finishTestItem then does nothing.
     */
    protected CalibrationActivity mActivity;

    protected CalibrationViewHelper mCalibrationViewHelper = new CalibrationViewHelper();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activitytemp = getActivity();
        if (activitytemp instanceof CalibrationActivity) {
            mActivity = (CalibrationActivity) activitytemp;
        } else {
            Log.e(mCurrTag, "get calibration activity error");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass supplies the layout. A null view skips the shared setup in initView and is
        // still returned as is.
        View mContentView = getInitView(inflater);
        initView(mContentView);
        return mContentView;
    }

    protected abstract View getInitView(LayoutInflater inflater);

    protected void initView(View view) {
        if (view == null) {
            return;
        }
        //初始化校准界面的共同View
        mCalibrationViewHelper.initView(mActivity, view , this);
    }

    /**
     * 当前校准项结束
     */
    protected void finishTestItem(String nextItemTag) {
        if (NullUtil.isNull(mActivity)) {
            return;
        }
        // The next item is chosen by the caller's tag, and the activity decides how to start it.
        mActivity.startCalibrateItem(nextItemTag);
    }
}
