/*
 * Shows a list of detection results in a RecyclerView, one row per DetectionRecord.
 * onCreateViewHolder picks a scaled or normal row layout from ViewUtils.isScaled. onBindViewHolder
 * hands the record at each position to ViewHolder.bind and hides the divider on the last row only.
 * bind turns the record into a title, an optional content line, a status shown as text or as an
 * icon, and a leading icon looked up by record name in the shared icon map. The error flag given
 * to the constructor sets the screen reader description of every row, not of each record.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.utils.ResourceUtils;

import java.util.List;
import java.util.Map;

/**
 * result detection list adapter
 *
 */
public class ResultDetectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by ResourceUtils.findStringRes when no string resource matches, and also the record
     * status of a skipped item.
     */
    private static final int INVALID_ID = -1;
    /**
     * Icon resource ids keyed by record name, read in bind; a name with no entry leaves the start
     * icon untouched.
     */
    private final Map<String, Integer> mIconMap;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DetectionRecord> mDatas;
    /**
     * Sets the screen reader description for all rows: faulty when true, normal when false.
     */
    private boolean mIsError;

    /**
     * constructor
     *
     * @param iconMap icon resources by item name
     * @param list    detection data list
     * @param context activity context
     * @param error   whether results are described as faulty
     */
    public ResultDetectionAdapter(Map<String, Integer> iconMap, List<DetectionRecord> list, Context context,
        boolean error) {
        mIconMap = iconMap;
        mDatas = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mIsError = error;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Scaled display settings get their own layout; both layouts must contain every id that
        // ViewHolder looks up.
        if (ViewUtils.isScaled(mContext)) {
            view = mInflater.inflate(R.layout.result_detection_item_content_scale, parent, false);
        } else {
            view = mInflater.inflate(R.layout.result_detection_item_content, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders built by onCreateViewHolder are bound; any other holder is ignored.
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        if (position >= 0 && position < mDatas.size()) {
            viewHolder.bind(mDatas.get(position));
            // The divider is set both ways on each bind because views are recycled, and a view
            // that was once last would otherwise keep GONE. With five records, only position 4
            // hides its divider.
            if (position == getItemCount() - 1) {
                viewHolder.mDiv.setVisibility(View.GONE);
            } else {
                viewHolder.mDiv.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIconStart;
        private ImageView mIconEnd;
        private TextView mTitleTv;
        private TextView mContentTv;
        private TextView mTvStatus;
        private View mDiv;

        private ViewHolder(View itemView) {
            super(itemView);
            mIconStart = itemView.findViewById(R.id.icon_start);
            mIconEnd = itemView.findViewById(R.id.icon_end);
            mTitleTv = itemView.findViewById(R.id.tv_item_title);
            mContentTv = itemView.findViewById(R.id.tv_item_content);
            mTvStatus = itemView.findViewById(R.id.tv_item_status);
            mDiv = itemView.findViewById(R.id.group_divider);
        }

        private void bind(DetectionRecord record) {
            if (record == null) {
                return;
            }
            String originTitle = record.getOriginTitle();
            // The origin title is first treated as a resource key; when no string matches
            // (INVALID_ID), the raw text is shown as it is.
            int titleId = ResourceUtils.findStringRes(originTitle);
            String title = titleId != INVALID_ID ? mContext.getString(titleId) : originTitle;
            int resultIcon = record.getStatus();
            mTitleTv.setText(title);
            String content = record.getContent();
            // Empty or null content hides the second line so the title stands alone; visibility is
            // reset both ways for recycled views.
            if (TextUtils.isEmpty(content)) {
                mContentTv.setVisibility(View.GONE);
            } else {
                mContentTv.setText(content);
                mContentTv.setVisibility(View.VISIBLE);
            }
            // status -1 means skipped, 5 means unauthorized; both show a text instead of an icon
            if (resultIcon == INVALID_ID || resultIcon == 5) {
                mTvStatus.setVisibility(View.VISIBLE);
                mIconEnd.setVisibility(View.GONE);
                mTvStatus.setText(resultIcon == INVALID_ID
                    ? mContext.getResources().getString(R.string.undetect_reason_skip)
                    : mContext.getResources().getString(R.string.undetect_reason_unauthorized));
            } else {
                mTvStatus.setVisibility(View.GONE);
                mIconEnd.setVisibility(View.VISIBLE);
                // Status 3 shows the bad icon; any other status besides -1 and 5 shows the good
                // icon.
                mIconEnd.setImageResource(
                    (resultIcon == 3) ? R.drawable.icon_bad_list_test
                        : R.drawable.icon_good_list_test);
                // The spoken description comes from the adapter-wide flag, not from this record's
                // status.
                ScreenReaderUtil.setContentDescription(mIconEnd,
                    mContext.getString(
                        mIsError ? R.string.dt_mmi_manual_finish_faulty : R.string.dt_mmi_manual_finish_normal));
            }
            String name = record.getName();
            // containsKey guards the lookup, so only names in the map change the start icon.
            if (mIconMap.containsKey(name)) {
                int imageRes = mIconMap.get(name);
                mIconStart.setImageResource(imageRes);
            }
            ColumnUtil.getDisplayMetrics(mContext);
            ColumnUtil.setHwColumnListDividerLayout(mDiv, false);
        }
    }
}
