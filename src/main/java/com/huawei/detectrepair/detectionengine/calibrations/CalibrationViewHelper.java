/*
 * Holds the views of a calibration screen and switches between two panels: a pre-start panel bound
 * by initView and a result panel inflated from a ViewStub the first time a success or fail result
 * is shown. initView must run first, because it stores the activity, root view and click listener
 * that the other methods rely on, and that one listener is attached to every pre-start and result
 * button. The show methods hide one panel and reveal the other. The text, image, visibility and
 * listener helpers skip null views or empty input and return whether they changed anything. Column
 * widths and button minimum widths are applied later through View.post, once the views are
 * attached.
 */
package com.huawei.detectrepair.detectionengine.calibrations;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewHelper
 *
 */
public class CalibrationViewHelper {
    private static final String TAG = "CalibrationViewHelper";
    private static final int LIST_SIZE_TWO = 2;
    /**
     * Factor used by updateTopViewHeight to take half of the screen height.
     */
    private static final double VALUE_HALF = 0.5;

    private View mRootView;

    private View mPreStartView;
    private View mTopIllustrationView;
    private ImageView mIllustrationIv;
    private TextView mHintTv;
    private TextView mNoticeTv;
    private HwButton mFirstPreBtn;
    private HwButton mSecondPreBtn;
    private HwColumnLinearLayout layoutDesc;



    private View mResultView;
    // result
    private View mResultTopView;
    private ImageView mResultIv;
    private TextView mResultTv;
    private HwColumnLinearLayout mDetailView;
    private TextView mFirstDetailTv;
    private TextView mSecondDetailTv;
    private HwButton mFirstResultBtn;
    private HwButton mSecondResultBtn;
    private HwColumnLinearLayout resultLayout;


    private Activity mActivity;

    private List<HwButton> mResultBtnList;
    private List<HwButton> mPreBtnList;
    private View.OnClickListener mOnClickListener;
    /**
     * Both are written only inside the runnable posted by initView, so they stay 0 until that
     * runnable has run.
     */
    private int mTopLayoutHeight;
    private int mTopLayoutTop;

    /**
     * Binds only the pre-start views; the result views stay null until initResultView inflates the
     * stub. Any id missing from the layout leaves its field null, which the helpers below
     * tolerate.
     */
    public void initView(Activity activity, View rootView, View.OnClickListener onClickListener) {
        mActivity = activity;
        mRootView = rootView;
        mOnClickListener = onClickListener;
        mPreStartView = rootView.findViewById(R.id.layout_pre_start);

        mTopIllustrationView = rootView.findViewById(R.id.layout_top);

        mIllustrationIv = (ImageView) rootView.findViewById(R.id.iv_illustration);

        mHintTv = (TextView) rootView.findViewById(R.id.tv_hint);
        mNoticeTv = (TextView) rootView.findViewById(R.id.tv_notice);

        mFirstPreBtn = (HwButton) rootView.findViewById(R.id.btn_pre_first);
        mSecondPreBtn = (HwButton) rootView.findViewById(R.id.btn_pre_second);
        layoutDesc = (HwColumnLinearLayout) rootView.findViewById(R.id.layout_desc);
        // Shared with ViewUtils.setButtonMinWidth in the posted runnable and handed out by
        // getPreBtnList.
        mPreBtnList = new ArrayList<HwButton>() {
            {
                add(mFirstPreBtn);
                add(mSecondPreBtn);
            }
        };
        setViewClickListener(mFirstPreBtn, mOnClickListener);
        setViewClickListener(mSecondPreBtn, mOnClickListener);

        if (mTopIllustrationView != null) {
            // Deferred with post so the column layout, layout params and screen location are read
            // after the view is attached; getLocationOnScreen before layout would report 0.
            mTopIllustrationView.post(() -> {
                setColumnModify();
                // This is the layout-params value, not a measured size, so it can be MATCH_PARENT
                // or WRAP_CONTENT (negative constants) unless a fixed height has been set.
                mTopLayoutHeight = mTopIllustrationView.getLayoutParams().height;
                int[] location = new int[2];
                mTopIllustrationView.getLocationOnScreen(location);
                // Index 1 is the y coordinate of the view's top edge on screen.
                mTopLayoutTop = location[1];
                ViewUtils.setButtonMinWidth(mPreBtnList);
            });
        }
    }

    private void setColumnModify(){
        ColumnUtil.getDisplayMetrics(mActivity);
        ColumnUtil.setHwColumnLinearLayout(mActivity,layoutDesc,true);
        ColumnUtil.setSingleButtonWidth(mFirstPreBtn);
        ColumnUtil.setSingleButtonWidth(mSecondPreBtn);
        Utils.setFrameWidthAndHeight(mTopIllustrationView);

    }

    /**
     * updateTopViewHeight
     *
     * @param topView topView
     */
    public void updateTopViewHeight(View topView) {
        if (topView == null) {
            return;
        }

        // Height is half the screen minus the action and status bars; e.g. a 2340 px screen with
        // 200 px of bars gives 2340 * 0.5 - 200 = 970, and the int cast drops any fraction.
        int actionBarHeight = ViewUtils.getActionAndStatusBarHeight(mActivity);
        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        layoutParams.height = (int) (Utils.getScreenHeight(mActivity) * VALUE_HALF - actionBarHeight);
        topView.setLayoutParams(layoutParams);
    }

    /**
     * only for calibrating
     */
    public void updateCalibratingTopView(int height, int topMargin) {
        // Both values must be positive; zero or negative input is ignored. The change applies only
        // when the parent gives LinearLayout params, and only topMargin is set, so the left, right
        // and bottom margins are kept.
        if (mTopIllustrationView != null && height > 0 && topMargin > 0) {
            ViewGroup.LayoutParams layoutParams = mTopIllustrationView.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.height = height;
                linearLayoutParams.topMargin = topMargin;
                mTopIllustrationView.setLayoutParams(linearLayoutParams);
            }
        }
    }

    public void updateCalibratingTopLayout(int height, int topMargin) {
        // Same rules as updateCalibratingTopView, except setMargins resets the left, right and
        // bottom margins to 0.
        if (height > 0 && topMargin > 0) {
            ViewGroup.LayoutParams layoutParams = mTopIllustrationView.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.height = height;
                linearLayoutParams.setMargins(0, topMargin, 0, 0);
                mTopIllustrationView.setLayoutParams(linearLayoutParams);
            }
        }
    }

    /**
     * PreStartLayout TopIllustration
     *
     * @param ResourceId ResourceId
     */
    public void setTopIllustration(int ResourceId) {
        // A resource id of 0 is ignored by setViewImage, so the previous image and visibility
        // remain.
        setViewImage(mIllustrationIv, ResourceId, View.VISIBLE);
    }

    public void setHintText(CharSequence text) {
        // Null or empty text leaves the hint unchanged, including its visibility.
        setViewText(mHintTv, text, View.VISIBLE);
    }

    /**
     * set calibrating hint text color
     */
    public void setCalibratingHintTextColor() {
        if (mHintTv != null) {
            mHintTv.setTextColor(mActivity.getResources().getColor(android.R.color.white, null));
        }
    }

    /**
     * setHintTextColor
     */
    public void setHintTextColor() {
        if (mHintTv != null) {
            mHintTv.setTextColor(mActivity.getResources().getColor(android.R.color.white, null));
        }
    }

    public void setNoticeText(String text) {
        setViewText(mNoticeTv, text, View.VISIBLE);
    }

    // --------- PreStart ---------
    public void showPreStartView() {
        // Before the result stub is inflated, mResultView is null and only the pre-start panel is
        // touched.
        setViewVisibility(mPreStartView, View.VISIBLE);
        setViewVisibility(mResultView, View.GONE);
    }

    public void hidePreStartView() {
        setViewVisibility(mPreStartView, View.GONE);
    }

    // --------- Result ---------
    // if has detail info, call following methods after show result
    public void showSuccessResult() {
        // The result fields stay null until initResultView inflates the stub, so it must come
        // first. On success the first result button is GONE and takes no space.
        initResultView();
        setViewVisibility(mFirstResultBtn, View.GONE);
        setResultSameView(R.drawable.detect_result_ic_normal,
            mActivity.getString(R.string.calibration_common_succ));
    }

    public void showSuccessResult(String detail1, String detail2) {
        // A detail line appears only if its text is non-empty, and the detail container is shown
        // when at least one line was set.
        showSuccessResult();

        if (setViewText(mFirstDetailTv, detail1, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
        if (setViewText(mSecondDetailTv, detail2, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
    }

    private void setResultSameView(int imageId, String resultText) {
        setViewImage(mResultIv, imageId, View.VISIBLE);
        setViewText(mResultTv, resultText, View.VISIBLE);
        // Hiding pre-start and showing the result means only one panel is visible at a time.
        setViewVisibility(mPreStartView, View.GONE);
        setViewVisibility(mResultView, View.VISIBLE);
    }

    /**
     * showFailResult
     */
    public void showFailResult() {
        initResultView();
        setViewVisibility(mFirstResultBtn, View.VISIBLE);
        setResultSameView(R.drawable.detect_result_ic_faulty,
            mActivity.getString(R.string.calibration_common_fail));
    }

    /**
     * show the fail result, the first result button is visible or only invisible
     *
     * @param showButton showButton
     */
    public void showFailResult(boolean showButton) {
        initResultView();
        if (showButton) {
            setViewVisibility(mFirstResultBtn, View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the layout does not shift as it would with
            // GONE.
            setViewVisibility(mFirstResultBtn, View.INVISIBLE);
        }
        setResultSameView(R.drawable.detect_result_ic_faulty,
            mActivity.getString(R.string.calibration_common_fail));
    }

    private void initResultView() {
        // Inflation runs once: after mResultView is found, later calls return here. If
        // layout_result is absent, the field stays null and the next call tries again.
        if (mResultView != null) {
            return;
        }
        if (mRootView == null) {
            return;
        }

        ViewStub stub = mRootView.findViewById(R.id.stub_result);
        if (stub != null) {
            // Making the stub visible inflates it and removes it from the hierarchy, so later
            // lookups of stub_result return null.
            stub.setVisibility(View.VISIBLE);
        }
        mResultView = mRootView.findViewById(R.id.layout_result);
        if (mResultView == null) {
            Log.w(TAG, "do not include layout_result");
            return;
        }
        // Looked up inside mResultView so it resolves to the result panel's layout_top rather than
        // the pre-start view with the same id.
        mResultTopView = mResultView.findViewById(R.id.layout_top);
        mResultIv = (ImageView) mResultView.findViewById(R.id.iv_result);
        mResultTv = (TextView) mResultView.findViewById(R.id.tv_result);
        mDetailView = (HwColumnLinearLayout) mResultView.findViewById(R.id.layout_detail);
        mFirstDetailTv = (TextView) mResultView.findViewById(R.id.tv_detail_first);
        mSecondDetailTv = (TextView) mResultView.findViewById(R.id.tv_detail_second);
        mFirstResultBtn = (HwButton) mResultView.findViewById(R.id.btn_result_first);
        mSecondResultBtn = (HwButton) mResultView.findViewById(R.id.btn_result_second);
        resultLayout = (HwColumnLinearLayout) mResultView.findViewById(R.id.result_layout);
        mResultBtnList = new ArrayList<HwButton>() {
            {
                add(mFirstResultBtn);
                add(mSecondResultBtn);
            }
        };
        setViewClickListener(mFirstResultBtn, mOnClickListener);
        setViewClickListener(mSecondResultBtn, mOnClickListener);
        mFirstResultBtn.setOnClickListener(mOnClickListener);
        mSecondResultBtn.setOnClickListener(mOnClickListener);
        if (mResultTopView != null) {
            // Deferred through post in the same way as initView, so the column widths are applied
            // after the result views are attached.
            mResultTopView.post(() -> {
                setResultColumnModify();
                ViewUtils.setButtonMinWidth(mResultBtnList);
            });
        }
    }

    private void setResultColumnModify(){
        ColumnUtil.getDisplayMetrics(mActivity);
        ColumnUtil.setHwColumnLinearLayout(mActivity,resultLayout,true);
        ColumnUtil.setHwColumnLinearLayout(mActivity,mDetailView,true);
        ColumnUtil.setSingleButtonWidth(mFirstResultBtn);
        ColumnUtil.setSingleButtonWidth(mSecondResultBtn);
        Utils.setFrameWidthAndHeight(mResultTopView);

    }

    /**
     * setViewText
     *
     * @param v          v
     * @param text       text
     * @param visibility visibility
     * @return success
     */
    public boolean setViewText(TextView v, CharSequence text, int visibility) {
        // TextUtils.isEmpty treats null and "" the same. Returning false leaves the view's
        // visibility untouched, and callers use the result to decide whether to show a container.
        if (v == null || TextUtils.isEmpty(text)) {
            return false;
        }
        v.setText(text);
        v.setVisibility(visibility);
        return true;
    }

    /**
     * set View Image
     *
     * @param v             imageView
     * @param drawableResId drawable resource id, 0 is ignored
     * @param visibility    visibility
     * @return success
     */
    public boolean setViewImage(ImageView v, int drawableResId, int visibility) {
        // 0 is never a valid Android resource id, so it works as the "no image" value.
        if (v == null || drawableResId == 0) {
            return false;
        }

        v.setImageResource(drawableResId);
        v.setVisibility(visibility);
        return true;
    }

    public boolean setViewVisibility(View v, int visibility) {
        if (v == null) {
            return false;
        }
        v.setVisibility(visibility);
        return true;
    }

    public boolean setViewClickListener(View v, View.OnClickListener listener) {
        // A null listener returns early and leaves any existing listener on the view.
        if (v == null || listener == null) {
            return false;
        }
        v.setOnClickListener(listener);
        return true;
    }

    /**
     * set detail texts when calibration successful
     */
    public void setResultDetail(String firstDetail, String secondDetail) {
        // Does nothing until a result has been shown, since the detail views are bound only by
        // initResultView.
        if (setViewText(mFirstDetailTv, firstDetail, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
        if (setViewText(mSecondDetailTv, secondDetail, View.VISIBLE)) {
            setViewVisibility(mDetailView, View.VISIBLE);
        }
    }

    public View getRootView() {
        return mRootView;
    }

    public HwButton getSecondPreBtn() {
        return mSecondPreBtn;
    }

    public HwButton getFirstResultBtn() {
        return mFirstResultBtn;
    }

    public HwButton getSecondResultBtn() {
        return mSecondResultBtn;
    }

    /**
     * Returns the live list, or null if initView has not run.
     */
    public List<HwButton> getPreBtnList() {
        return mPreBtnList;
    }

    /**
     * Returns 0 until the runnable posted in initView has executed.
     */
    public int getTopLayoutHeight() {
        return mTopLayoutHeight;
    }

    public int getTopLayoutTop() {
        return mTopLayoutTop;
    }

}
