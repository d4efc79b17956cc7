/*
 * Adapts detection records to list rows that show a title plus either a progress bar or a finished
 * image. newView inflates a row and caches its child views in a holder stored as the view's tag,
 * and bindView reads that holder back to fill the title, hide the divider on the first row and
 * apply the record's status. One adapter-wide flag decides whether running records show the
 * progress bar at all.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.records.DetectionRecord;

/**
 * Detection list adapter
 *
 */
public class DetectionAdapter extends CommonAdapter<DetectionRecord> {
    /**
     * Starts true, so running records show the progress bar until setIsProgressBarStatus(false) is
     * called.
     */
    private boolean mIsProgressStatus = true;
    public DetectionAdapter(Context context, LayoutInflater inflater) {
        super(context, inflater);
    }

    @Override
    protected View newView(int position, ViewGroup parent, DetectionRecord item) {
        final View convertView = mInflater.inflate(R.layout.detection_item_layout, parent, false);
        final DetectionItemHolder holder = new DetectionItemHolder();
        holder.mTitle = convertView.findViewById(R.id.self_detect_item_title);
        holder.mIndicator = convertView.findViewById(R.id.self_detect_item_progress_Inverse);
        holder.mFinishImg = convertView.findViewById(R.id.self_detect_img_finish);
        holder.mDivider = convertView.findViewById(R.id.group_divider);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(int position, View convertView, DetectionRecord item) {
        if(position < 0 || position > mList.size()){
            return;
        }
        // The tag is used only if it is a DetectionItemHolder; otherwise the row is left unbound.
        DetectionItemHolder holder = Utils.safeTypeConvert(convertView.getTag(), DetectionItemHolder.class).orElse(null);
        if (NullUtil.isNull(holder)) {
            return;
        }
        // Only the first row hides its divider.
        holder.mDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        ColumnUtil.setHwColumnListDividerLayout(holder.mDivider, false);
        holder.mTitle.setText(mList.get(position).getDisplayTitle());
        final int status = mList.get(position).getStatus();
        setStatus(holder.mIndicator, holder.mTitle, status, holder.mFinishImg);
    }

    private void setStatus(ProgressBar progressBar, TextView title, int status, ImageView imageViewFinish) {
        // Status 1 counts as running: finish image hidden, bar shown only when the flag is on; any
        // other status shows the finish image and hides the bar.
        if (status == 1) {
            imageViewFinish.setVisibility(View.GONE);
            if (!mIsProgressStatus) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            imageViewFinish.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setIsProgressBarStatus(boolean isProgressStatus) {
        mIsProgressStatus = isProgressStatus;
        // Rebinds every row so the new flag reaches rows already on screen.
        notifyDataSetChanged();
    }

    private static class DetectionItemHolder {
        ProgressBar mIndicator;
        TextView mTitle;
        ImageView mFinishImg;
        View mDivider;
    }
}
