/*
 * RecyclerView version of the speaker grid. It shows at most four speaker cells at a time and
 * pages past the fourth when the second-layout flag is set. The constructor picks one cell layout
 * from the list size, and onCreateViewHolder inflates that layout for every holder.
 * onBindViewHolder applies the padding, shifts the position for the second page and maps the state
 * code to an icon and animation. getItemCount and onBindViewHolder share the flag and the list, so
 * they stay in step when the flag changes.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.speaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.util.List;

/**
 * speaker RecyclerView
 *
 */
public class SpeakerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This limit counts speakers. It chooses the cell size and whether extra padding is applied.
     */
    private static final int SPEAKER_NUM_TWO = 2;
    /**
     * Page size: on the second layout, binding adds this to the position, and the count returns
     * what is left after it, at most four.
     */
    private static final int FOUR_SPEAKER_COUNT = 4;
    private int mItemId;
    private boolean mIsScreenReader;
    private Context mContext;
    /**
     * Stored by reference, while its size picks the layout only once in the constructor. A list
     * that later grows past two keeps the earlier cell size.
     */
    private List<SpeakerBean> mSpeakerNameList;
    /**
     * Only read by this adapter, which sends no change notification. The RecyclerView redraws with
     * the new page only after the caller notifies it.
     */
    private boolean mIsShowSecondLayout = false;

    public SpeakerRecyclerAdapter(List<SpeakerBean> strList, Context context, RelativeLayout relativeLayout) {
        mIsScreenReader = false;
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder uses the same layout, so viewType is ignored.
        return new SpeakerViewHolder(LayoutInflater.from(mContext)
                                                   .inflate(mItemId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders of any other type are left unbound.
        if (viewHolder instanceof SpeakerViewHolder) {
            SpeakerViewHolder holder = (SpeakerViewHolder) viewHolder;
            if (mIsScreenReader) {
                holder.mProgressIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            // Padding is applied on every bind. setPadding sets absolute values, so rebinding the
            // same holder does not stack padding.
            resizeConvertView(holder.itemView);
            // Clears animation left over from a previous binding. A state code outside 0 to 3 hits
            // the default branch and keeps it off.
            holder.mProgressIndicator.setWaitingAnimationEnabled(false);
            if (mSpeakerNameList.size() > FOUR_SPEAKER_COUNT && mIsShowSecondLayout) {
                // With seven speakers on the second layout, position 2 becomes list index 6, the
                // last entry.
                position += FOUR_SPEAKER_COUNT;
            }
            holder.mItemName.setText(mSpeakerNameList.get(position).getSpeakerName());
            // states: 0 idle, 1 detecting, 2 normal, 3 error
            switch (mSpeakerNameList.get(position).getSpeakerState()) {
                case 2:
                    holder.mIndicateImage.setImageResource(R.drawable.dt_ic_noproplem);
                    stopAnimation(holder.mProgressIndicator);
                    break;
                case 3:
                    holder.mIndicateImage.setImageResource(R.drawable.dt_ic_caveat);
                    stopAnimation(holder.mProgressIndicator);
                    break;
                case 1:
                    holder.mIndicateImage.setImageResource(R.drawable.dt_ic_speaker);
                    startAnimation(holder.mProgressIndicator);
                    break;
                case 0:
                    holder.mIndicateImage.setImageResource(R.drawable.dt_ic_speaker);
                    stopAnimation(holder.mProgressIndicator);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes effect at the next getItemCount and bind; the count still returns at most four.
     */
    public void setIsShowSecondLayout(boolean isShowSecondLayout) {
        mIsShowSecondLayout = isShowSecondLayout;
    }

    private void resizeConvertView(View convertView) {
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
    public int getItemCount() {
        // With seven speakers this returns 4, or 3 when the second layout is shown.
        if (mSpeakerNameList.size() > FOUR_SPEAKER_COUNT && mIsShowSecondLayout) {
            return Math.min(mSpeakerNameList.size() - FOUR_SPEAKER_COUNT, FOUR_SPEAKER_COUNT);
        }
        // Lists of four or fewer are always shown whole, because the flag only matters once there
        // are more than four.
        return mSpeakerNameList.size() > FOUR_SPEAKER_COUNT ? FOUR_SPEAKER_COUNT : mSpeakerNameList.size();
    }

    /**
     * viewHolder
     *
     */
    private class SpeakerViewHolder extends RecyclerView.ViewHolder {
        private TextView mItemName;
        private ImageView mIndicateImage;
        private HwProgressIndicator mProgressIndicator;

        /**
         * Looks up the child views once per holder, so binding only sets their content.
         */
        private SpeakerViewHolder(View view) {
            super(view);
            mItemName = (TextView) view.findViewById(R.id.tv_name);
            mIndicateImage = (ImageView) view.findViewById(R.id.indicate_image);
            mProgressIndicator = (HwProgressIndicator) view.findViewById(R.id.progress_indicator);
        }
    }
}
