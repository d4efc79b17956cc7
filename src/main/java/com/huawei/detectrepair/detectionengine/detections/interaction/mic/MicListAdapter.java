/*
 * Feeds a list of microphone entries to an AdapterView, drawing each as a circular progress
 * indicator with a status icon and a name. The constructor picks one item layout from the list
 * size and from whether the two-page mode applies, which needs more than two mics, device support
 * for automatic mic detection, and a mic number of four. In that mode getCount reports two rows,
 * and setIsShowSecondLayout shifts every row by two, so the same adapter shows mics 1–2 or 3–4.
 * getView reuses rows through an ItemHolder tag, fills in name and accessibility, then maps the
 * mic state to an icon and animation.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.mic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Processing of data adapters
 *
 */
public class MicListAdapter extends BaseAdapter {
    private static final int MIC_NUM_FOUR = 4;
    private static final int MIC_NUM_TWO = 2;
    /**
     * Kept by reference as passed; the constructor and most methods call size() on it, so it must
     * not be null.
     */
    private ArrayList<MicBean> mNeedTestList;
    private Context mContext;
    /**
     * Chooses the page in two-page mode: false starts rows at list index 0, true at index 2.
     */
    private boolean mIsShowSecondLayout = false;
    /**
     * Chosen once in the constructor, so later changes to the list size do not switch layouts.
     */
    private int mItemId;
    private int mMicNumber;

    public MicListAdapter(ArrayList<MicBean> needTestList, Context context, int micNumber) {
        mNeedTestList = needTestList;
        mContext = context;
        mMicNumber = micNumber;
        // Example: four mics with detection support and micNumber 4 get the middle layout; four
        // mics otherwise get the small one; exactly two get middle; zero or one get the full-size
        // frame.
        if (mNeedTestList.size() > MIC_NUM_TWO) {
            if (isNeedShowSecondLayout()) {
                mItemId = R.layout.dt_item_circle_frame_middle;
            } else {
                mItemId = R.layout.dt_item_circle_frame_small;
            }
        } else if (mNeedTestList.size() == MIC_NUM_TWO) {
            mItemId = R.layout.dt_item_circle_frame_middle;
        } else {
            mItemId = R.layout.dt_item_circle_frame;
        }
    }

    @Override
    public int getCount() {
        // Example: five mics in two-page mode report 2 rows; three mics without it report 3.
        return isNeedShowSecondLayout() ? MIC_NUM_TWO : mNeedTestList.size();
    }

    private boolean isNeedShowSecondLayout() {
        // Evaluated on every call, so the result follows whatever AudioUtils reports at that
        // moment.
        return mNeedTestList.size() > MIC_NUM_TWO && AudioUtils.isDeviceSupportAutoMicDetect()
                && mMicNumber == MIC_NUM_FOUR;
    }

    @Override
    public Object getItem(int position) {
        // Ignores the page offset, so position maps straight to the list index; past the end an
        // empty Optional is returned instead of null.
        if (position >= mNeedTestList.size()) {
            return Optional.empty();
        }
        return mNeedTestList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        View view = convertView;
        if (view != null) {
            // A recycled row whose tag is not an ItemHolder yields null and is returned unfilled
            // by the check below.
            itemHolder = Utils.safeTypeConvert(view.getTag(), ItemHolder.class).orElse(null);
        } else {
            view = LayoutInflater.from(mContext).inflate(mItemId, parent, false);
            // Top padding only for the small layout, matching the constructor's branch for more
            // than two mics without two-page mode.
            if (mNeedTestList.size() > MIC_NUM_TWO && !isNeedShowSecondLayout()) {
                view.findViewById(R.id.item_frame).setPadding(0, Utils.getItemFramePadding(mContext), 0, 0);
            }

            itemHolder = new ItemHolder();
            itemHolder.setIndicateView((ImageView) view.findViewById(R.id.indicate_image));
            itemHolder.setCircleImage((HwProgressIndicator) view.findViewById(R.id.progress_indicator));
            itemHolder.setItemName((TextView) view.findViewById(R.id.tv_name));
            view.setTag(itemHolder);
        }
        if (itemHolder == null) {
            return view;
        }

        // Resets any animation left from the mic this recycled row showed before; initMicImageInfo
        // turns it back on for states 1 and 4.
        itemHolder.getCircleImage().setWaitingAnimationEnabled(false);
        // The second layout shows the mics after the first two.
        int realPosition = mIsShowSecondLayout ? position + MIC_NUM_TWO : position;
        if (realPosition >= mNeedTestList.size()) {
            return view;
        }
        MicBean micBean = mNeedTestList.get(realPosition);
        if (micBean == null) {
            return view;
        }
        // One-based label from the shifted index, e.g. page two, row 0 is "3".
        String micName = String.valueOf(realPosition + 1);
        if (PlatformUtils.isTablet()) {
            itemHolder.getItemName().setText(mContext.getString(R.string.dt_mmi_manual_detect_mic_title, micName));
        } else {
            itemHolder.getItemName().setText(micBean.getMicName());
        }
        // With a screen reader on, the indicator and label are hidden so the whole row is
        // announced once by its name text.
        if (ScreenReaderUtil.getScreenReaderMode(mContext)) {
            itemHolder.getCircleImage().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            itemHolder.getItemName().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            view.setContentDescription(itemHolder.getItemName().getText());
        }
        initMicImageInfo(itemHolder, micBean);
        return view;
    }

    private void stopAnimation(HwProgressIndicator progressIndicator) {
        progressIndicator.setWaitingAnimationEnabled(false);
    }

    private void startAnimation(HwProgressIndicator progressIndicator) {
        progressIndicator.setWaitingAnimationEnabled(true);
    }

    /**
     * Only stores the flag; rows change after the owner makes the list redraw.
     */
    public void setIsShowSecondLayout(boolean isShowSecondLayout) {
        mIsShowSecondLayout = isShowSecondLayout;
    }

    private void initMicImageInfo(ItemHolder itemHolder, MicBean micBean) {
        // States 1 and 4 animate; 0, 2, 3 and 5 stop. Any other value keeps the recycled icon and
        // leaves the animation off.
        switch (micBean.getMicState()) {
            case 5:
                itemHolder.getIndicateView().setImageResource(R.drawable.dt_ic_pause);
                stopAnimation(itemHolder.getCircleImage());
                break;
            case 1:
                itemHolder.getIndicateView().setImageResource(R.drawable.dt_ic_pause);
                startAnimation(itemHolder.getCircleImage());
                break;
            case 2:
                itemHolder.getIndicateView().setImageResource(R.drawable.dt_ic_noproplem);
                stopAnimation(itemHolder.getCircleImage());
                break;
            case 3:
                itemHolder.getIndicateView().setImageResource(R.drawable.dt_ic_caveat);
                stopAnimation(itemHolder.getCircleImage());
                break;
            case 4:
                itemHolder.getIndicateView().setImageResource(R.drawable.dt_ic_microphone);
                startAnimation(itemHolder.getCircleImage());
                break;
            case 0:
                itemHolder.getIndicateView().setImageResource(R.drawable.dt_ic_microphone);
                stopAnimation(itemHolder.getCircleImage());
                break;
            default:
                break;
        }
    }
}
