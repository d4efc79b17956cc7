/*
 * Binds a list of optimizable items into RecyclerView rows, each showing a name, an optional usage
 * line, and either a selection checkbox or a status text. onCreateViewHolder inflates the row
 * layout, and ViewHolder picks between two parallel sets of views depending on whether the display
 * is scaled. onBindViewHolder then fills whichever set was chosen from the item at that position.
 * The checkbox writes straight back into the shared item objects and posts a "CONSUMPTION_SELECT"
 * event on SimpleBus, so listeners elsewhere can read the new selection from the same list.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.GenericRecyclerAdapter;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.OptimizableItem;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.SimpleBus;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.List;

/**
 *  Optimization apps list adapter
 */
public class OptimizationProjectAdapter extends
        GenericRecyclerAdapter<OptimizableItem, OptimizationProjectAdapter.ViewHolder> {
    /**
     * Row minimum heights in dp, converted to pixels at bind time with dip2px; rows that show a
     * usage line get the taller 64 instead of 48.
     */
    private static final int USETIME_MIN_HEIGHT = 64;
    private static final int NO_USETIME_MIN_HEIGHT = 48;

    /**
     * The constructor of RecyclerAdapter
     *
     * @param context which app's context
     * @param list to initialize mList
     */
    public OptimizationProjectAdapter(Context context, List<OptimizableItem> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.optimization_apps_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null list or a position outside the inherited list leaves the recycled holder showing
        // whatever it showed before.
        if (mList == null || position < 0 || position >= mList.size()) {
            return;
        } else {
            // use time
            OptimizableItem item = mList.get(position);
            // Items with usage show the name view plus the usage view, and the others show only
            // nameWithoutTime. The views not in use are always set GONE, so a recycled row never
            // keeps parts of the other layout.
            if (item.isUseTime()) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(item.getName());
                holder.useTime.setText(item.getUsage());
                holder.useTime.setVisibility(View.VISIBLE);
                holder.nameWithoutTime.setVisibility(View.GONE);
                holder.rootLayout.setMinimumHeight(Utils.dip2px(mContext, USETIME_MIN_HEIGHT));
            } else {
                holder.nameWithoutTime.setVisibility(View.VISIBLE);
                holder.nameWithoutTime.setText(item.getName());
                holder.name.setVisibility(View.GONE);
                holder.useTime.setVisibility(View.GONE);
                holder.rootLayout.setMinimumHeight(Utils.dip2px(mContext, NO_USETIME_MIN_HEIGHT));
            }

            // enableToOptimize: true = open optimize ; false = close optimize
            if (item.isOptimized()) {
                showComplete(holder);
                String currentStatus = mContext.getString(item.isEnableToOptimize()
                        ? R.string.self_open_optimized : R.string.close);
                holder.closeText.setText(currentStatus);
            } else {
                // The old listener is removed before the checkbox takes this item's selection, so
                // the previously bound item is not changed.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked(item.isSelect());
                showCheckbox(holder);
            }

            // list divider
            holder.divider.setVisibility(position
                    == mList.size() - 1 ? View.GONE : View.VISIBLE);

            // Attached after setChecked, so binding itself never fires it; each later toggle
            // updates the captured item and announces the change on the bus.
            holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.setSelect(isChecked);
                SimpleBus.getInstance().send("CONSUMPTION_SELECT");
            });
        }
    }

    private void showCheckbox(ViewHolder holder) {
        holder.checkbox.setVisibility(View.VISIBLE);
        holder.closeText.setVisibility(View.GONE);
    }

    private void showComplete(ViewHolder holder) {
        holder.checkbox.setVisibility(View.GONE);
        holder.closeText.setVisibility(View.VISIBLE);
    }

    /**
     * The view holder
     *
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        TextView closeText;
        TextView name;
        TextView useTime;
        ViewGroup rootLayout;
        TextView nameWithoutTime;
        View divider;

        ViewHolder(View itemView) {
            super(itemView);

            // Only one of the two layouts stays visible. In scaled mode layout_detail is hidden
            // and the *_scale ids are used; otherwise scale_layout is hidden and the plain ids are
            // used. rootLayout and the divider are shared by both.
            boolean isScaleMode = ViewUtils.isScaled(itemView.getContext());
            itemView.findViewById(
                    isScaleMode ? R.id.layout_detail : R.id.scale_layout)
                    .setVisibility(View.GONE);
            name = (TextView) itemView.findViewById(
                    isScaleMode ? R.id.name_scale : R.id.name);
            useTime = (TextView) itemView.findViewById(
                    isScaleMode ? R.id.use_time_scale : R.id.use_time);
            checkbox = (CheckBox) itemView.findViewById(
                    isScaleMode ? R.id.checkbox_scale : R.id.checkbox);
            closeText = (TextView) itemView.findViewById(
                    isScaleMode ? R.id.close_text_scale : R.id.close_text);
            nameWithoutTime = (TextView) itemView.findViewById(
                    isScaleMode ? R.id.name_without_time_scale : R.id.name_without_time);
            rootLayout = itemView.findViewById(R.id.root_layout);

            // set list divider
            divider = itemView.findViewById(R.id.list_divider);
            ColumnUtil.setHwColumnListDividerLayout(divider, false);
        }
    }
}
