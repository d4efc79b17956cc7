/*
 * Holds the views of one repair-switch list row. Each view is set through its setter and read back
 * through its getter by the code that fills the row. resetViewState returns the views it touches
 * to a fixed default look, so changes from an earlier fill-in do not carry over. It dereferences
 * most fields without checks, so those views must be set first; the row container, expand area and
 * divider are not touched by the reset.
 */
package com.huawei.remoterepair.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.remoterepair.R;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

/**
 * Plain holder with no logic beyond resetViewState. Whoever creates it supplies every view.
 */
public class SwitchViewHolder {
    private CheckBox mCheckBox;
    private TextView mItemState;
    private TextView mItemRepairResults;
    private TextView mTvDataName;
    private TextView mSuccessPart;
    private TextView mFailPart;
    private TextView mUnsupportedPart;
    private TextView mTvDataTime;
    private TextView mTvHint;
    private ImageView mImageArrow;
    private LinearLayout mPartSuccess;
    private LinearLayout mItemLeft;
    private LinearLayout mRepairMoreInfo;
    private RelativeLayout mCheckResponse;
    private LinearLayout mRepairPartSuccess;
    private LinearLayout mRepairListViewItem;
    private LinearLayout mRepairItemExpand;
    private LinearLayout mItemCheck;
    private FrameLayout mStateSuccess;
    private HwButton mMutualButton;
    private View mItemDivider;

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public void setCheckBox(CheckBox tvDataCheckBox) {
        mCheckBox = tvDataCheckBox;
    }

    public TextView getItemState() {
        return mItemState;
    }

    public void setItemState(TextView tvItemState) {
        mItemState = tvItemState;
    }

    public TextView getItemRepairResults() {
        return mItemRepairResults;
    }

    public void setItemRepairResults(TextView tvDataRepairResults) {
        mItemRepairResults = tvDataRepairResults;
    }

    public TextView getTvDataName() {
        return mTvDataName;
    }

    public void setTvDataName(TextView tvDataName) {
        mTvDataName = tvDataName;
    }

    public TextView getSuccessPart() {
        return mSuccessPart;
    }

    public void setSuccessPart(TextView tvSuccessPart) {
        mSuccessPart = tvSuccessPart;
    }

    public TextView getFailPart() {
        return mFailPart;
    }

    public void setFailPart(TextView tvFailPart) {
        mFailPart = tvFailPart;
    }

    public TextView getUnsupportedPart() {
        return mUnsupportedPart;
    }

    public void setUnsupportedPart(TextView tvUnsupportedPart) {
        mUnsupportedPart = tvUnsupportedPart;
    }

    public TextView getTvDataTime() {
        return mTvDataTime;
    }

    public void setTvDataTime(TextView tvDataTime) {
        mTvDataTime = tvDataTime;
    }

    public TextView getTvHint() {
        return mTvHint;
    }

    public void setTvHint(TextView tvHint) {
        mTvHint = tvHint;
    }

    public ImageView getImageArrow() {
        return mImageArrow;
    }

    public void setImageArrow(ImageView imageArrow) {
        mImageArrow = imageArrow;
    }

    public LinearLayout getPartSuccess() {
        return mPartSuccess;
    }

    public void setPartSuccess(LinearLayout partSuccess) {
        mPartSuccess = partSuccess;
    }

    public LinearLayout getItemLeft() {
        return mItemLeft;
    }

    public void setItemLeft(LinearLayout itemLeft) {
        mItemLeft = itemLeft;
    }

    public LinearLayout getRepairMoreInfo() {
        return mRepairMoreInfo;
    }

    public void setRepairMoreInfo(LinearLayout repairMoreInfo) {
        mRepairMoreInfo = repairMoreInfo;
    }

    public RelativeLayout getCheckResponse() {
        return mCheckResponse;
    }

    public void setCheckResponse(RelativeLayout checkResponse) {
        mCheckResponse = checkResponse;
    }

    public LinearLayout getRepairPartSuccess() {
        return mRepairPartSuccess;
    }

    public void setRepairPartSuccess(LinearLayout repairPartSuccess) {
        mRepairPartSuccess = repairPartSuccess;
    }

    public LinearLayout getRepairListViewItem() {
        return mRepairListViewItem;
    }

    public void setRepairListViewItem(LinearLayout repairListViewItem) {
        mRepairListViewItem = repairListViewItem;
    }

    public LinearLayout getRepairItemExpand() {
        return mRepairItemExpand;
    }

    public void setRepairItemExpand(LinearLayout repairItemExpand) {
        mRepairItemExpand = repairItemExpand;
    }

    public LinearLayout getItemCheck() {
        return mItemCheck;
    }

    public void setItemCheck(LinearLayout itemCheck) {
        mItemCheck = itemCheck;
    }

    public FrameLayout getStateSuccess() {
        return mStateSuccess;
    }

    public void setStateSuccess(FrameLayout stateSuccess) {
        mStateSuccess = stateSuccess;
    }

    public HwButton getMutualButton() {
        return mMutualButton;
    }

    public void setMutualButton(HwButton mutualButton) {
        mMutualButton = mutualButton;
    }

    public View getItemDivider() {
        return mItemDivider;
    }

    public void setItemDivider(View divider) {
        mItemDivider = divider;
    }

    /**
     * Only shows, hides, retexts, enables or clears the listener on the held views, and never
     * looks at the current item. The caller must apply item-specific state after this call, or it
     * will be overwritten.
     */
    public void resetViewState() {
        /* 初始化dataname */
        mTvDataName.setText(R.string.rr_repair_setting_gpsassit_switch);
        /* 初始化hint */
        mTvHint.setText("");
        // The hint is emptied as well as hidden, so showing it later without new text gives an
        // empty line rather than stale text.
        mTvHint.setVisibility(View.GONE);
        /* 初始化状态 */
        mItemState.setText("");

        // The success indicator starts hidden, while the success, fail and unsupported part labels
        // below start visible with their default texts.
        mStateSuccess.setVisibility(View.GONE);

        mSuccessPart.setText(R.string.rr_repair_result_succ);
        mSuccessPart.setVisibility(View.VISIBLE);

        // The check area and checkbox start visible, so a row that must hide its checkbox has to
        // hide it again after each reset.
        mItemCheck.setVisibility(View.VISIBLE);
        mFailPart.setText(R.string.rr_repair_result_fail);

        /* 初始化mutualButton */
        mMutualButton.setVisibility(View.GONE);

        /* 初始化checkbox */
        mCheckBox.setVisibility(View.VISIBLE);

        mFailPart.setVisibility(View.VISIBLE);

        mUnsupportedPart.setVisibility(View.VISIBLE);

        mPartSuccess.setVisibility(View.VISIBLE);

        // Re-enables the left area in case an earlier fill-in disabled it; enabled is not changed
        // on any other view here.
        mItemLeft.setEnabled(true);
        mImageArrow.setVisibility(View.VISIBLE);

        mRepairMoreInfo.setVisibility(View.VISIBLE);
        // Removes any click handler from an earlier fill-in, so the row does not respond until a
        // new listener is set.
        mCheckResponse.setOnClickListener(null);
        mRepairPartSuccess.setVisibility(View.VISIBLE);

        // Cleared and hidden together, so the results line only appears when code sets both text
        // and visibility.
        mItemRepairResults.setText("");
        mItemRepairResults.setVisibility(View.GONE);
        mMutualButton.setVisibility(View.GONE);
    }
}
