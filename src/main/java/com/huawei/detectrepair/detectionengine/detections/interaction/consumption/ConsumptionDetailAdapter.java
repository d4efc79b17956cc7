/*
 * Binds one expandable row per ConsumptionRecord, showing the app icon, name and use time, with a
 * nested RecyclerView of per-hour PowerConsumption entries that ConsumptionDetailTwoAdapter draws.
 * Which rows are expanded is kept in mOpenRecords rather than in the view holders. Every bind
 * resets a recycled holder from that set, and clicking the arrow toggles it.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.GenericRecyclerAdapter;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Consumption Detail Adapter
 */
public class ConsumptionDetailAdapter extends
        GenericRecyclerAdapter<ConsumptionRecord, ConsumptionDetailAdapter.ViewHolder> {
    /**
     * The set compares by identity, so expansion follows the exact record object, and two records
     * that compare equal still expand independently.
     */
    private final Set<ConsumptionRecord> mOpenRecords = Collections.newSetFromMap(new IdentityHashMap<>());

    public ConsumptionDetailAdapter(Context context, List<ConsumptionRecord> beanList) {
        super(context, beanList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.consumption_detail_recycler_list_one, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null list or an out-of-range position leaves the holder as it was.
        if (mList == null || position < 0 || position >= mList.size()) {
            return;
        }
        final ConsumptionRecord record = mList.get(position);
        Optional<Drawable> appIcon = CommonUtils.getAppIcon(mContext, record.getPkgName());
        // A missing icon clears the image instead of leaving the icon of a previously bound
        // record.
        holder.mIcon.setImageDrawable(appIcon.orElse(null));
        holder.mName.setText(record.getApkName());
        holder.mTime.setText(record.getUseTime());
        View.OnClickListener listener = v -> {
            // The column layout is reapplied through ColumnUtil before the row changes height.
            ColumnUtil.setHwColumnLinearLayout(mContext, holder.mRootLayout, false);
            boolean isRecordOpen = mOpenRecords.contains(record);
            // Closing hides the child list. Opening shows it only when the record has power
            // entries, so for an empty record only the arrow flips.
            if (isRecordOpen) {
                mOpenRecords.remove(record);
                holder.mArrowhead.setImageResource(R.drawable.ic_down);
                holder.mChildList.setVisibility(View.GONE);
            } else {
                mOpenRecords.add(record);
                holder.mArrowhead.setImageResource(R.drawable.ic_up);
            }
            if (!isRecordOpen && !NullUtil.isNull(record.getPowerConsumptionList())) {
                holder.mChildList.setVisibility(View.VISIBLE);
            }
        };
        holder.mArrowheadLayout.setOnClickListener(listener);
        // State is re-derived from mOpenRecords here because the holder may have shown a different
        // record before.
        boolean isBoundOpen = mOpenRecords.contains(record);
        holder.mArrowhead.setImageResource(isBoundOpen ? R.drawable.ic_up : R.drawable.ic_down);
        holder.mChildList.setVisibility(isBoundOpen && !NullUtil.isNull(record.getPowerConsumptionList())
                ? View.VISIBLE : View.GONE);
        // A new child adapter and layout manager are set on every bind, so the nested list always
        // shows this record's entries.
        ConsumptionDetailTwoAdapter adapter = new ConsumptionDetailTwoAdapter(mContext,
                record.getPowerConsumptionList());
        holder.mChildList.setLayoutManager(new LinearLayoutManager(mContext));
        holder.mChildList.setAdapter(adapter);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final HwColumnLinearLayout mRootLayout;

        private final ImageView mIcon;

        private final TextView mName;

        private final TextView mTime;

        private final ImageView mArrowhead;

        private final LinearLayout mArrowheadLayout;

        private final RecyclerView mChildList;

        ViewHolder(View v) {
            super(v);
            mRootLayout = (HwColumnLinearLayout) v.findViewById(R.id.root_layout);
            mIcon = (ImageView) v.findViewById(R.id.icon);
            mName = (TextView) v.findViewById(R.id.name);
            mTime = (TextView) v.findViewById(R.id.usetime);
            mArrowhead = (ImageView) v.findViewById(R.id.arrowhead);
            mArrowheadLayout = (LinearLayout) v.findViewById(R.id.arrowhead_layout);
            mChildList = (RecyclerView) v.findViewById(R.id.child_list);
        }
    }
}
