/*
 * Base screen for sensor detection steps: it shows an image, a title, a notice line, a progress
 * bar and up to three result buttons, and gives subclasses helpers to fill them in. initView must
 * run before any setter because it inflates the layout through the overridable setView and looks
 * up every view field the setters use. Each time the button texts or the configuration change, the
 * column layout is applied again through setColumnModify, and each image change resizes the top
 * frame. The activity registers itself as the listener for all three buttons, but its own onClick
 * does nothing, so only a subclass override reacts to taps.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The sensor style activity base class
 * 传感器样式base activity
 */
public abstract class SensorStyleBaseActivity extends CombineBaseActivity implements View.OnClickListener {
    private static final String TAG = "SensorStyleBaseActivity";
    private static final int IMAGE_HEIGHT_RATIO = 3;
    protected TextView mSensorNotice;
    protected TextView mSensorTitle;
    protected ImageView mSensorImage;
    protected HwButton mResultButton1;
    protected HwButton mResultButton2;
    protected HwButton mResultButton3;
    protected HwColumnLinearLayout mSensorButtonFrame;
    protected FrameLayout mImageFrame;
    protected ImageView mPositionArea;
    protected ProgressBar mProgressBar;
    /**
     * The three result buttons in order 1, 2, 3; null until initView, and read by the
     * minimum-width and fold-width helpers.
     */
    protected List<HwButton> mButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDetectDoing() {
    }

    @Override
    protected void initView() {
        // Must come first because every findViewById below searches the layout inflated here; a
        // subclass that overrides setView must supply a layout with the same ids, or the listener
        // calls below hit null views.
        setView();
        initAppbar();
        setRingBorder();
        setSensorImageView();
        mSensorTitle = findViewById(R.id.tv_sensor_title);
        mSensorNotice = findViewById(R.id.tv_sensor_notice);
        mPositionArea = findViewById(R.id.position_area);
        mProgressBar = findViewById(R.id.progress_bar);
        mSensorButtonFrame = findViewById(R.id.ll_sensor_button);
        mResultButton1 = findViewById(R.id.fourbt_button1);
        mResultButton2 = findViewById(R.id.fourbt_button2);
        mResultButton3 = findViewById(R.id.fourbt_button3);
        // Built before setColumnModify because ViewUtils.setButtonMinWidth reads this list.
        mButtons = new ArrayList<>(3);
        mButtons.add(mResultButton1);
        mButtons.add(mResultButton2);
        mButtons.add(mResultButton3);
        mResultButton1.setOnClickListener(this);
        mResultButton2.setOnClickListener(this);
        mResultButton3.setOnClickListener(this);
        setColumnModify();
    }

    /**
     * Refreshes the display metrics first, then applies the column layout to the wait and text
     * frames (flag true) and to the two button containers (flag false), then sizes each button
     * alone and finally the group's minimum width. It runs from initView, from both button-text
     * setters and on configuration change.
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.ll_wait_frame), true);
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.sensor_text_frame), true);
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.dt_sensor_btn_layout), false);
        ColumnUtil.setHwColumnLinearLayout(mContext, mSensorButtonFrame, false);
        ColumnUtil.setSingleButtonWidth(mResultButton1);
        ColumnUtil.setSingleButtonWidth(mResultButton2);
        ColumnUtil.setSingleButtonWidth(mResultButton3);
        ViewUtils.setButtonMinWidth(mButtons);
    }

    private void initAppbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
    }

    private void updateTopFrameViewHeight() {
        // Guard so a resize requested before the context exists only logs and does nothing.
        if (mContext == null) {
            Log.e(TAG, "context is null");
            return;
        }
        RelativeLayout topFrameView = findViewById(R.id.rl_top_frame);
        Utils.setFrameWidthAndHeight(topFrameView);
    }

    protected void setView() {
        setContentView(R.layout.dt_mmi_sensor_layout);
    }


    protected void setRingBorder() {
        // Fits the bottom layout to the ring area and pads the action bar so its content stays
        // centred.
        BorderUiUtils.setRingArea(findViewById(R.id.sensor_bottom_layout), this);
        // adjust actionbar center
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * Shows the button row and sets all three labels, then runs the column layout again so the
     * widths follow the new text. This does not restore visibility, so buttons hidden by
     * setSensorButtonThirdText stay hidden.
     */
    protected void setSensorButtonText(int resId1, int resId2, int resId3) {
        mSensorButtonFrame.setVisibility(View.VISIBLE);
        mResultButton1.setText(resId1);
        mResultButton2.setText(resId2);
        mResultButton3.setText(resId3);
        setColumnModify();
    }

    protected void setSensorButtonThirdText(int resId3) {
        mSensorButtonFrame.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the two hidden buttons take no space and the third sits
        // alone in the row.
        mResultButton1.setVisibility(View.GONE);
        mResultButton2.setVisibility(View.GONE);
        mResultButton3.setText(resId3);
        setColumnModify();
    }

    protected void setSensorContent(int sensorImageId, int sensorTextId, int sensorSubTextId) {
        mSensorImage.setImageResource(sensorImageId);
        // The image is set before the top frame is resized, so the resize works on the new
        // content.
        updateTopFrameViewHeight();
        mSensorTitle.setText(sensorTextId);
        mSensorNotice.setText(sensorSubTextId);
    }

    protected void setSensorContent(int sensorImageId, int sensorTextId) {
        mSensorImage.setImageResource(sensorImageId);
        updateTopFrameViewHeight();
        mSensorTitle.setText(sensorTextId);
        // Clears the notice so text from an earlier step does not linger under the new title.
        mSensorNotice.setText("");
    }

    /**
     * Changes only the image; the title and notice keep their current text.
     */
    protected void setSensorContent(int sensorImageId) {
        mSensorImage.setImageResource(sensorImageId);
        updateTopFrameViewHeight();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation or fold, the top frame is resized first, then the button row width is
        // updated, then the column layout is reapplied.
        updateTopFrameViewHeight();
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.ll_sensor_button), mButtons);
        setColumnModify();
    }

    protected void setSensorImageView() {
        mSensorImage = findViewById(R.id.iv_sensor_image);
        mImageFrame = findViewById(R.id.fl_sensorimage_frame);
    }

    void hideAppBar(boolean show) {
    }

    @Override
    protected int getDetectItemList() {
        // This screen reports a single detect item.
        return 1;
    }

    @Override
    protected abstract int getActionBarTitle();
}
