/*
 * Feeds a ListView-style grid of speaker cells, showing at most four at a time, and pages to the
 * entries after the fourth when the second-layout flag is set. The constructor picks one of three
 * cell layouts from the list size. getView inflates that layout, caches its views in an ItemHolder
 * stored as the view tag, and maps each speaker's state code to an icon and a running or stopped
 * progress animation. getCount and getView both read the flag and the list, so one flag change
 * moves the count and the position offset together.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.speaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.mic.ItemHolder;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.util.List;
import java.util.Optional;

/**
 * list adapter
 *
 */
public class SpeakerListAdapter extends BaseAdapter {
    /**
     * This limit counts entries in the speaker list. It picks the cell size and whether extra top
     * padding is added.
     */
    private static final int SPEAKER_NUM_TWO = 2;
    /**
     * Page size: entries past the fourth appear only on the second layout, where each cell index
     * is shifted by this amount.
     */
    private static final int FOUR_SPEAKER_COUNT = 4;
    private Context mContext;
    /**
     * Kept as passed, not copied. The constructor reads its size only once, so the chosen cell
     * layout does not follow later size changes.
     */
    private List<SpeakerBean> mSpeakerNameList;
    private boolean mIsShowSecondLayout = false;
    private int mItemId;
    /**
     * Read once at construction, so a screen reader turned on later is not noticed by this
     * adapter.
     */
    private boolean mIsScreenReader = false;

    public SpeakerListAdapter(List<SpeakerBean> strList, Context context, RelativeLayout relativeLayout) {
        mContext = context;
        mSpeakerNameList = strList;
        // Three or more speakers get the small cell, exactly two get the middle cell, and one or
        // none get the full-size cell.
        if (mSpeakerNameList.size() > SPEAKER_NUM_TWO) {
            mItemId = R.layout.dt_item_circle_frame_small;
        } else if (mSpeakerNameList.size() == SPEAKER_NUM_TWO) {
            mItemId = R.layout.dt_item_circle_frame_middle;
        } else {
            mItemId = R.layout.dt_item_circle_frame;
        }
        mIsScreenReader = ScreenReaderUtil.getScreenReaderMode(context);
    }

    @Override
    public Object getItem(int i) {
        if (i < mSpeakerNameList.size()) {
            return mSpeakerNameList.get(i);
        } else {
            // An out-of-range index yields an empty Optional rather than null or an exception, so
            // callers must not assume a SpeakerBean comes back.
            return Optional.empty();
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the cell index, not the list index, so on the second layout cell 0 (speaker 4)
        // also has id 0.
        return i;
    }

    private void resizeConvertView(View convertView) {
        // Only lists of three or more get the extra top padding, which matches the small cell
        // chosen in the constructor.
        if (mSpeakerNameList.size() > SPEAKER_NUM_TWO) {
            View itemFrame = convertView.findViewById(R.id.item_frame);
            int paddingTop = Utils.getItemFramePadding(mContext);
            itemFrame.setPadding(0, paddingTop, 0, 0);
        }
    }

    private void stopAnimation(HwProgressIndicator finishLoopProgressBar) {
        finishLoopProgressBar.setWaitingAnimationEnabled(false);
    }

    private void startAnimation(HwProgressIndicator loopProgressBar) {
        loopProgressBar.setWaitingAnimationEnabled(true);
    }

    @Override
    public int getCount() {
        // Never more than four cells; with six speakers this returns 4, or 2 on the second layout.
        if (mSpeakerNameList.size() > FOUR_SPEAKER_COUNT && mIsShowSecondLayout) {
            return Math.min(mSpeakerNameList.size() - FOUR_SPEAKER_COUNT, FOUR_SPEAKER_COUNT);
        }
        return mSpeakerNameList.size() <= FOUR_SPEAKER_COUNT ? mSpeakerNameList.size() : FOUR_SPEAKER_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemHolder instance;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                                        .inflate(mItemId, viewGroup, false);
            resizeConvertView(convertView);
            instance = new ItemHolder();
            instance.setIndicateView((ImageView) convertView.findViewById(R.id.indicate_image));
            instance.setCircleImage((HwProgressIndicator) convertView.findViewById(R.id.progress_indicator));
            instance.setItemName((TextView) convertView.findViewById(R.id.tv_name));
            convertView.setTag(instance);
        } else {
            // A recycled view reuses the holder in its tag. A tag of another type gives null, and
            // the view is then returned without new content.
            instance = Utils.safeTypeConvert(convertView.getTag(), ItemHolder.class).orElse(null);
        }
        if (instance == null) {
            return convertView;
        }
        if (mIsScreenReader) {
            instance.getCircleImage().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        // Resets the animation first because a recycled cell may still be spinning for another
        // speaker. A state outside 0 to 3 hits the default branch and leaves it off.
        instance.getCircleImage().setWaitingAnimationEnabled(false);
        if (mSpeakerNameList.size() > FOUR_SPEAKER_COUNT && mIsShowSecondLayout) {
            // Turns the cell index into a list index. With six speakers on the second layout, cell
            // 1 shows list entry 5.
            position += FOUR_SPEAKER_COUNT;
        }
        instance.getItemName().setText(mSpeakerNameList.get(position).getSpeakerName());
        // states: 0 idle, 1 detecting, 2 normal, 3 error
        switch (mSpeakerNameList.get(position).getSpeakerState()) {
            case 2:
                instance.getIndicateView().setImageResource(R.drawable.dt_ic_noproplem);
                stopAnimation(instance.getCircleImage());
                break;
            case 3:
                instance.getIndicateView().setImageResource(R.drawable.dt_ic_caveat);
                stopAnimation(instance.getCircleImage());
                break;
            case 1:
                instance.getIndicateView().setImageResource(R.drawable.dt_ic_speaker);
                startAnimation(instance.getCircleImage());
                break;
            case 0:
                instance.getIndicateView().setImageResource(R.drawable.dt_ic_speaker);
                stopAnimation(instance.getCircleImage());
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Read on the next getCount and getView calls; the count still caps at four.
     */
    public void setIsShowSecondLayout(boolean isShowSecondLayout) {
        mIsShowSecondLayout = isShowSecondLayout;
    }
}
