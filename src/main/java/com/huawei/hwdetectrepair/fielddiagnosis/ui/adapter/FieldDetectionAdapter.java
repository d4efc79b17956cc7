/*
 * Shows each field detection item as a list row with a title, a status icon or spinner, and a
 * divider. CommonAdapter calls newView to inflate a row and cache its child views in a holder
 * stored as the view tag. bindView then reads the item at the row's position from mList and fills
 * those cached views. The item's status decides which of the icon and spinner is visible, and
 * whether the title is drawn gray or in the theme's primary text color; onRefresh hands a new list
 * to setData.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.fielddiagnosis.R;
import com.huawei.hwdetectrepair.ui.adapter.CommonAdapter;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

public class FieldDetectionAdapter extends CommonAdapter<FieldDetectionItem> {
    private static final String TAG = "FieldDetectionAdapter";
    /**
     * Theme primary text color for rows that are not grayed out; it stays 0 when the theme
     * drawable is not a ColorDrawable.
     */
    private int mTextColor;

    /**
     * Caches a row's child views so binding does not search the layout again; newView attaches one
     * holder to each inflated row as its tag.
     */
    private static class DetectionItemHolder {
        TextView mTitle;
        ImageView mStatus;
        ProgressBar mProcessBar;
        View mView;
    }

    public FieldDetectionAdapter(Context context, LayoutInflater inflater) {
        super(context, inflater);
        Drawable textPrimary = mContext.getResources().getDrawable(R.drawable.attr_text_color_primary,
                context.getTheme());
        if (textPrimary instanceof ColorDrawable) {
            mTextColor = ((ColorDrawable) textPrimary).getColor();
        }
    }

    public void onRefresh(List<FieldDetectionItem> list) {
        setData(list);
    }

    @Override
    protected View newView(int position, ViewGroup parent, FieldDetectionItem item) {
        View view = mInflater.inflate(R.layout.field_detect_item_layout, parent, false);
        DetectionItemHolder holder = new DetectionItemHolder();
        holder.mStatus = (ImageView) view.findViewById(R.id.field_detect_status);
        holder.mTitle = (TextView) view.findViewById(R.id.field_detect_item_title);
        holder.mProcessBar = (ProgressBar) view.findViewById(R.id.progress_small_Inverse);
        holder.mView = view.findViewById(R.id.field_list_divider);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(int position, View view, FieldDetectionItem item) {
        // A view whose tag is not a holder is left exactly as it was.
        Object tag = view.getTag();
        if (tag instanceof DetectionItemHolder) {
            DetectionItemHolder holder = (DetectionItemHolder) tag;
            holder.mTitle.setText(mList.get(position).getTitleName());
            int status = mList.get(position).getDetectStatus();
            setDetectionStatus(holder.mStatus, holder.mProcessBar, status);
            // Unavailable, unauthorized and ungranted items are grayed out. Idle items keep the
            // normal color even though setDetectionStatus hides their icon as well.
            if (status == FieldDetectionItem.STAT_DETECT_NA
                    || status == FieldDetectionItem.STAT_UNAUTHORIZED
                    || status == FieldDetectionItem.STAT_UNGRANTED) {
                holder.mTitle.setTextColor(Color.GRAY);
            } else {
                holder.mTitle.setTextColor(mTextColor);
            }
            // Hides the divider under the last row only; with 3 items, position 2 gets GONE and
            // positions 0 and 1 stay VISIBLE.
            holder.mView.setVisibility(position == (getCount() - 1) ? View.GONE : View.VISIBLE);
            ColumnUtil.getDisplayMetrics(mContext);
            ColumnUtil.setHwColumnListDividerLayout(holder.mView, false);
        }
    }

    private void handleDetecting(ImageView imageView, ProgressBar progressBar) {
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void setDetectionStatus(ImageView imageView, ProgressBar progressBar, int status) {
        // A missing image view logs an error and leaves both views as they were.
        if (imageView == null) {
            Log.e(TAG, "imageView is null");
            return;
        }
        // A status matching none of these branches leaves the icon, spinner and image as the
        // recycled row last had them.
        if (status == FieldDetectionItem.STAT_IDLE
                || status == FieldDetectionItem.STAT_DETECT_NA
                || status == FieldDetectionItem.STAT_UNAUTHORIZED
                || status == FieldDetectionItem.STAT_UNGRANTED) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if (status == FieldDetectionItem.STAT_DETECTING) {
            handleDetecting(imageView, progressBar);
        } else if (status == FieldDetectionItem.STAT_SUCCEED) {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.field_check_finish);
        } else if (status == FieldDetectionItem.STAT_FAILED) {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.field_status_failed);
        }
    }
}
