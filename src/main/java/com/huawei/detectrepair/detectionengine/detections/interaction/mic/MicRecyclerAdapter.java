/*
 * Feeds the mic test screen's RecyclerView from a list of MicBean objects, one row per mic. The
 * constructor picks a single row layout from the list size and the two-layer check,
 * onCreateViewHolder inflates it, and onBindViewHolder fills the name, accessibility description,
 * status icon and progress animation from each bean's state. When the two-layer case applies, the
 * adapter shows only two rows, and setIsShowSecondLayout shifts binding so those rows come from
 * list entries 2 and 3 instead of 0 and 1.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.mic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.util.ArrayList;

/**
 * 录制音频界面Adapter
 */
public class MicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 字体缩放时的显示字体大小
    private static final float DEFAULT_TEXT_SIZE = 15.0f;
    // 两个麦克风
    private static final int MIC_NUM_TWO = 2;
    // 四个麦克风
    private static final int MIC_NUM_FOUR = 4;
    /**
     * Kept by reference; each bind reads the bean's current name and state.
     */
    private ArrayList<MicBean> mNeedTestList;
    private Context mContext;
    // 第二层布局
    private boolean mIsShowSecondLayout = false;
    // 根据测试项数量选择的item视图
    private int mItemId;
    // mic数量
    private int mMicNumber;

    public MicRecyclerAdapter(ArrayList<MicBean> list, Context context, int micNumber) {
        mNeedTestList = list;
        mContext = context;
        mMicNumber = micNumber;

        // Example: a list of four with mMicNumber 4 on a device that supports automatic detection
        // uses the middle frame, as does a list of exactly two. Larger lists that fail that check
        // use the small frame, and lists of one or none use the full frame.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the one layout chosen in the constructor, so there is a single view type.
        View view = LayoutInflater.from(mContext).inflate(mItemId, parent, false);
        return new MicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MicViewHolder myVh = null;
        if (holder instanceof MicViewHolder) {
            myVh = (MicViewHolder) holder;
        }
        if (myVh == null) {
            return;
        }
        // A recycled view may still be animating from an earlier row, so the animation is switched
        // off before the bean's state sets it again.
        myVh.mProgressIndicator.setWaitingAnimationEnabled(false);
        if (mIsShowSecondLayout) {
            // In the two-layer case getItemCount is 2, so adapter positions 0 and 1 become list
            // indices 2 and 3.
            position += 2;
        }
        if (NullUtil.isNull(mNeedTestList)) {
            return;
        }
        // Positions outside the list are skipped after the animation has been stopped.
        if (position >= 0 && position < mNeedTestList.size()) {
            MicBean micName = mNeedTestList.get(position);
            if (micName == null) {
                return;
            }
            // 字体缩放时更新字体大小
            if (ViewUtils.isScaled(mContext)) {
                ViewUtils.updateTextScale(mContext, myVh.mItemName, DEFAULT_TEXT_SIZE);
            }
            // Only the small frame gets the extra top padding; the middle and full frames keep
            // their own.
            if (mNeedTestList.size() > 2 && !isNeedShowSecondLayout()) {
                View item = myVh.itemView.findViewById(R.id.item_frame);
                item.setPadding(0, Utils.getItemFramePadding(mContext), 0, 0);
            }
            myVh.mItemName.setText(micName.getMicName());

            // 无障碍模式下，progressIndicator和名称不单独朗读，由整个item描述
            if (ScreenReaderUtil.getScreenReaderMode(mContext)) {
                myVh.mProgressIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                myVh.mItemName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // The row's description copies the name set just above, so this must follow
                // setText.
                myVh.itemView.setContentDescription(myVh.mItemName.getText());
            }
            initMicImageInfo(myVh, micName);
        }
    }

    private void stopAnimation(HwProgressIndicator indicator) {
        indicator.setWaitingAnimationEnabled(false);
    }

    private void startAnimation(HwProgressIndicator indicator) {
        indicator.setWaitingAnimationEnabled(true);
    }

    /**
     * Takes effect only when rows are bound again.
     */
    public void setIsShowSecondLayout(boolean isShowSecondLayout) {
        mIsShowSecondLayout = isShowSecondLayout;
    }

    /**
     * States 4 and 1 run the progress animation and states 0, 2, 3 and 5 stop it, each with its
     * own icon. Any other state leaves the icon unchanged and the animation off, as
     * onBindViewHolder already stopped it.
     */
    private void initMicImageInfo(MicViewHolder myVh, MicBean micBean) {
        switch (micBean.getMicState()) {
            case 2:
                myVh.mIndicateImage.setImageResource(R.drawable.dt_ic_noproplem);
                stopAnimation(myVh.mProgressIndicator);
                break;
            case 3:
                myVh.mIndicateImage.setImageResource(R.drawable.dt_ic_caveat);
                stopAnimation(myVh.mProgressIndicator);
                break;
            case 4:
                myVh.mIndicateImage.setImageResource(R.drawable.dt_ic_microphone);
                startAnimation(myVh.mProgressIndicator);
                break;
            case 5:
                myVh.mIndicateImage.setImageResource(R.drawable.dt_ic_pause);
                stopAnimation(myVh.mProgressIndicator);
                break;
            case 0:
                myVh.mIndicateImage.setImageResource(R.drawable.dt_ic_microphone);
                stopAnimation(myVh.mProgressIndicator);
                break;
            case 1:
                myVh.mIndicateImage.setImageResource(R.drawable.dt_ic_pause);
                startAnimation(myVh.mProgressIndicator);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Two rows in the two-layer case, otherwise one per bean.
        return isNeedShowSecondLayout() ? 2 : mNeedTestList.size();
    }

    /**
     * 大于2个麦、设备支持自动检测且共有4个麦时双层显示
     *
     * @return 判断是否需要双层显示
     */
    private boolean isNeedShowSecondLayout() {
        // Example: a list of four with mMicNumber 4 and device support gives true; the same list
        // with mMicNumber 2 gives false.
        return mNeedTestList.size() > MIC_NUM_TWO
                && AudioUtils.isDeviceSupportAutoMicDetect()
                && mMicNumber == MIC_NUM_FOUR;
    }

    // 用于显示图片的容器
    private class MicViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row, so binding does not repeat findViewById.
         */
        private ImageView mIndicateImage;
        private TextView mItemName;
        private HwProgressIndicator mProgressIndicator;

        private MicViewHolder(View itemView) {
            super(itemView);
            mItemName = (TextView) itemView.findViewById(R.id.tv_name);
            mIndicateImage = (ImageView) itemView.findViewById(R.id.indicate_image);
            mProgressIndicator = (HwProgressIndicator) itemView.findViewById(R.id.progress_indicator);
        }
    }
}
