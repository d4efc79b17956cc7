/*
 * Binds the middle level of the thermal detail list. Each row shows one ThermalRecord's time text
 * and, beneath it, a nested list of that record's cause strings, which it hands to
 * ThermalDetailThreeAdapter.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.List;

/**
 * 温度异常二级列表
 *
 */
public class ThermalDetailTwoAdapter
        extends GenericRecyclerAdapter<HeatingApp.ThermalRecord, ThermalDetailTwoAdapter.ViewHolder> {

    /**
     * The current local wall-clock time, converted to epoch milliseconds with the zone offset in
     * effect now. It is captured once when the adapter is built, so every row formats its time
     * against the same reference instant.
     */
    private final long mLocalDateTimeMilli = LocalDateTime.now()
            .toInstant(OffsetDateTime.now()
                    .getOffset())
            .toEpochMilli();

    public ThermalDetailTwoAdapter(Context context, List<HeatingApp.ThermalRecord> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thermal_detail_recycler_list_two, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null list or out-of-range position returns without binding.
        if (mList == null || position < 0 || position >= mList.size()) {
            return;
        }
        HeatingApp.ThermalRecord record = mList.get(position);
        // The record turns its own time into text, given the context and the shared reference
        // instant.
        holder.mName.setText(record.getTime(mContext, mLocalDateTimeMilli));
        // A new nested adapter and layout manager replace the previous ones on each bind, so the
        // reason list always belongs to the record at this position.
        ThermalDetailThreeAdapter adapter = new ThermalDetailThreeAdapter(mContext, record.getThermalCauses(mContext));
        holder.mReasonList.setLayoutManager(new LinearLayoutManager(mContext));
        holder.mReasonList.setAdapter(adapter);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mName;
        private RecyclerView mReasonList;
        private View mChildDivider;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mReasonList = itemView.findViewById(R.id.reason_list);
            mChildDivider = itemView.findViewById(R.id.child_divider);
            // The divider's layout is set once when the holder is created, not on each bind.
            ColumnUtil.setHwColumnListDividerLayout(mChildDivider, false);
        }
    }
}
