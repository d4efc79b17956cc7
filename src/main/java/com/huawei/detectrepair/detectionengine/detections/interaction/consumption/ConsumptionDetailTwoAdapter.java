/*
 * Binds a list of ConsumptionRecord.PowerConsumption entries to RecyclerView rows, using the list
 * and context held by GenericRecyclerAdapter. Each row shows the entry's time and consumption
 * text, plus a nested vertical list of its record strings drawn by ThermalDetailThreeAdapter. The
 * view holder chooses between two sets of view IDs, depending on whether ViewUtils reports the
 * display as scaled.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.GenericRecyclerAdapter;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.ThermalDetailThreeAdapter;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.List;

public class ConsumptionDetailTwoAdapter
        extends GenericRecyclerAdapter<ConsumptionRecord.PowerConsumption, ConsumptionDetailTwoAdapter.ViewHolder> {
    public ConsumptionDetailTwoAdapter(Context context, List<ConsumptionRecord.PowerConsumption> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent so it gets the parent's layout params, but it is not
        // attached, because RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.consumption_detail_recycler_list_two, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null list or a position outside 0..size-1 binds nothing, so the holder's views are
        // left as they were.
        if (mList != null && position >= 0 && position < mList.size()) {
            ConsumptionRecord.PowerConsumption data = mList.get(position);
            holder.mContainer.setVisibility(View.VISIBLE);
            holder.mTime.setText(data.getTime());
            holder.mConsumptionUse.setText(data.getPowerConsumption());
            // Each bind builds a new nested adapter and layout manager over the entry's record
            // list, so a recycled row never shows the previous entry's records.
            ThermalDetailThreeAdapter adapter = new ThermalDetailThreeAdapter(mContext,
                    data.getPowerConsumptionRecordList());
            holder.mReasonList.setLayoutManager(new LinearLayoutManager(mContext));
            holder.mReasonList.setAdapter(adapter);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTime;
        private final TextView mConsumptionUse;
        private final RecyclerView mReasonList;
        private final ViewGroup mContainer;

        ViewHolder(View itemView) {
            super(itemView);
            // When scaled, the time, value and container views come from the "_scale" IDs; the
            // reason list and divider use the same ID in both cases.
            boolean isScaled = ViewUtils.isScaled(itemView.getContext());
            mConsumptionUse =
                    itemView.findViewById(isScaled ? R.id.power_value_scale : R.id.power_value);
            mTime = itemView.findViewById(isScaled ? R.id.time_scale : R.id.time);
            mContainer = itemView.findViewById(isScaled ?
                    R.id.consumption_time_container_scale : R.id.consumption_time_container);
            mReasonList = itemView.findViewById(R.id.reason_list);
            View divider = itemView.findViewById(R.id.child_divider);
            // The divider is adjusted once, when the holder is created, not on each bind.
            ColumnUtil.setHwColumnListDividerLayout(divider, false);
        }
    }
}
