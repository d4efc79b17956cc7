/*
 * Binds the lowest list level, one cause string per row, from the strings that
 * ThermalDetailTwoAdapter passes in. Each row layout holds two text views, and only one of them is
 * used, chosen by whether the text is scaled.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.List;

/**
 * 温度异常原因三级列表
 *
 */
public class ThermalDetailThreeAdapter extends GenericRecyclerAdapter<String, ThermalDetailThreeAdapter.ViewHolder> {

    public ThermalDetailThreeAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thermal_detail_recycler_list_three, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null list or out-of-range position returns without touching the row.
        if (mList == null || position < 0 || position >= mList.size()) {
            return;
        }

        holder.name.setText(mList.get(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // When ViewUtils.isScaled is true, the plain name view is hidden and name_scale
            // carries the text; otherwise name_scale is hidden and name is used.
            boolean isScale = ViewUtils.isScaled(itemView.getContext());
            itemView.findViewById(isScale ? R.id.name : R.id.name_scale).setVisibility(View.GONE);
            name = itemView.findViewById(isScale ? R.id.name_scale : R.id.name);
        }
    }
}
