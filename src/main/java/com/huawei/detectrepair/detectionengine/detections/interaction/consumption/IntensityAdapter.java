/*
 * Shows label/value string pairs in a RecyclerView, one row per pair. Rows are inflated from
 * intensity_list_item. Each ViewHolder binds either the scaled or the normal text views, depending
 * on ViewUtils.isScaled, and hides one container. onBindViewHolder fills each pair into those
 * views and hides the divider on the last row.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.GenericRecyclerAdapter;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.List;

/**
 * Adapter for the intensity information
 *
 */
public class IntensityAdapter extends GenericRecyclerAdapter<Pair<String, String>, IntensityAdapter.ViewHolder> {

    /**
     * Constructor
     *
     * @param context Context
     * @param source  Source data reference
     */
    public IntensityAdapter(Context context, List<Pair<String, String>> source) {
        // The methods below read the inherited mList and mContext.
        super(context, source);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.intensity_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The pair's first value fills the type column and its second value fills the value
        // column.
        holder.type.setText(mList.get(position).first);
        holder.value.setText(mList.get(position).second);
        // Only the final row hides its divider, so no line follows the end of the list.
        int visibility = (position == mList.size() - 1) ? View.GONE : View.VISIBLE;
        holder.divider.setVisibility(visibility);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView type;
        private final TextView value;
        private final View divider;

        ViewHolder(final View view) {
            super(view);
            // Chooses the _scale view ids when the display is scaled; the holder keeps whichever
            // pair was chosen.
            final boolean isScaled = ViewUtils.isScaled(view.getContext());
            type = view.findViewById(isScaled ? R.id.intensity_type_scale : R.id.intensity_type);
            value = view.findViewById(isScaled ? R.id.intensity_value_scale : R.id.intensity_value);
            divider = view.findViewById(R.id.list_divider);
            ColumnUtil.setHwColumnListDividerLayout(view.getContext(), divider, false);
            // The container id is the opposite of the text views' choice: the scaled layout hides
            // container, and the normal layout hides container_scale.
            View container = view.findViewById(isScaled ? R.id.container : R.id.container_scale);
            container.setVisibility(View.GONE);
        }
    }
}
