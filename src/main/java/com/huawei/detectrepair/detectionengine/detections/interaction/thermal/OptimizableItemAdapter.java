/*
 * Binds a list of OptimizableItem objects to RecyclerView rows, each showing the item's name and
 * either a checkbox, for items not yet optimized, or a closing text, for optimized ones. Toggling
 * a checkbox writes the new state back into the item and sends a THERMAL_SELECT message on
 * SimpleBus, so other code learns of the change through the bus. Each row layout holds a regular
 * and a scaled set of views; the holder picks one set and hides the other's detail layout.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.SimpleBus;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.List;

public class OptimizableItemAdapter extends GenericRecyclerAdapter<OptimizableItem, OptimizableItemAdapter.ViewHolder> {

    /**
     * construct function for ItemAdapter
     *
     * @param context context
     * @param list    item list
     */
    public OptimizableItemAdapter(Context context, List<OptimizableItem> list) {
        super(context, list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.optimization_project_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Null data or an out-of-range position binds nothing, leaving the recycled row's previous
        // contents.
        if (mList == null || position < 0 || position >= mList.size()) {
            return;
        }
        OptimizableItem optimizableItem = mList.get(position);
        holder.mName.setText(optimizableItem.getName());
        holder.mCheckbox.setVisibility(optimizableItem.isOptimized() ? View.GONE : View.VISIBLE);
        holder.mCloseText.setVisibility(optimizableItem.isOptimized() ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked; otherwise a recycled holder would fire
        // its previous item's listener, changing that item's selection and sending a spurious bus
        // message.
        holder.mCheckbox.setOnCheckedChangeListener(null);
        holder.mCheckbox.setChecked(optimizableItem.isSelect());
        holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                optimizableItem.setSelect(isChecked);
                SimpleBus.getInstance().send("THERMAL_SELECT");
            }
        });

        // The divider is hidden only on the last row.
        holder.mDivider.setVisibility(
            position != mList.size() - 1 ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        CheckBox mCheckbox;
        TextView mCloseText;
        View mDivider;

        ViewHolder(View itemView) {
            super(itemView);
            // When scaled, the regular detail layout is hidden and the scaled views are used;
            // otherwise the scaled detail layout is hidden and the regular views are used. Both
            // share one divider.
            boolean mIsScaled = ViewUtils.isScaled(itemView.getContext());
            itemView.findViewById(mIsScaled ? R.id.layout_detail : R.id.layout_detail_scale)
                .setVisibility(View.GONE);
            mName = itemView.findViewById(mIsScaled ? R.id.name_scale : R.id.name);
            mCheckbox = itemView.findViewById(mIsScaled ? R.id.checkbox_scale : R.id.checkbox);
            mCloseText = itemView.findViewById(mIsScaled ? R.id.close_text_scale : R.id.close_text);
            mDivider = itemView.findViewById(R.id.list_divider);
            ColumnUtil.setHwColumnListDividerLayout(mDivider, false);
        }
    }
}
