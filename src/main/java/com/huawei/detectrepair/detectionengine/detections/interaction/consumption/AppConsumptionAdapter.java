/*
 * Binds AppConsumption rows into RecyclerView items, using mList and mContext from
 * GenericRecyclerAdapter. Each row shows the app icon, label, usage time and consumption, plus a
 * checkbox, a progress bar or a complete text depending on the row's status. A checkbox click
 * writes the new selection into the model, tells the ItemInterface, and sends "CONSUMPTION_SELECT"
 * on SimpleBus. The item layout has two parallel view sets, normal and scaled; ViewHolder hides
 * one set and binds the other according to ViewUtils.isScaled.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.GenericRecyclerAdapter;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.ItemInterface;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.SimpleBus;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.List;

/**
 * App Consumption Adapter.
 */
public class AppConsumptionAdapter extends GenericRecyclerAdapter<AppConsumption, AppConsumptionAdapter.ViewHolder> {
    private static final int OPTIMIZATION_ONGOING = 2;
    private static final int OPTIMIZATION_COMPLETE = 0;
    /**
     * Receives the new checked state on every checkbox click.
     */
    private final ItemInterface mItemInterface;

    /**
     * App consumption adapter constructor.
     *
     * @param context the context whose view hierarchy the resource is inflated.
     * @param list    class type AppConsumption
     * @param itemInterface callback for checkbox clicks
     */
    public AppConsumptionAdapter(Context context, List<AppConsumption> list, ItemInterface itemInterface) {
        super(context, list);
        mItemInterface = itemInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context rather than mContext, and not attached, since
        // RecyclerView attaches it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_consumption_recycler_item,
            parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null list or an out-of-range position leaves the holder as it was.
        if (mList == null || position < 0 || position >= mList.size()) {
            return;
        }
        AppConsumption appConsumption = mList.get(position);
        // When no icon is found, a null drawable is set, clearing any image left in a recycled
        // holder.
        holder.image.setImageDrawable(CommonUtils.getAppIcon(mContext, appConsumption.getPkgName())
            .orElse(null));
        holder.name.setText(appConsumption.getDisplayName(mContext));
        holder.userTime.setText(appConsumption.getUseTime());
        holder.powerConsumption.setText(appConsumption.getConsumption());
        // The checked state is restored from the model on each bind because holders are recycled.
        // setChecked does not fire the click listener set below.
        holder.checkbox.setChecked(appConsumption.isIsSelect());
        int status = appConsumption.getStatus();
        // Example: status 0 shows the complete text, 2 shows the progress bar, and 1 or any other
        // value shows the checkbox.
        if (status == OPTIMIZATION_COMPLETE) {
            showComplete(holder);
        } else if (status == OPTIMIZATION_ONGOING) {
            showProgressBar(holder);
        } else {
            showCheckbox(holder);
        }
        // The last row hides its divider with INVISIBLE, which keeps its space in the layout;
        // every other row shows it.
        if (position == mList.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind and captures this row's model, so a recycled
        // holder never writes into an earlier row. The model is updated before the callback and
        // the bus event, so both see the new state.
        holder.checkbox.setOnClickListener(view -> {
            appConsumption.setIsSelect(holder.checkbox.isChecked());
            mItemInterface.checkBoxClick(holder.checkbox.isChecked());
            SimpleBus.getInstance().send("CONSUMPTION_SELECT");
        });
    }

    private void showCheckbox(ViewHolder holder) {
        holder.checkbox.setVisibility(View.VISIBLE);
        holder.completeText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

    private void showComplete(ViewHolder holder) {
        holder.checkbox.setVisibility(View.GONE);
        holder.completeText.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
    }

    private void showProgressBar(ViewHolder holder) {
        holder.checkbox.setVisibility(View.GONE);
        holder.completeText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView userTime;
        private final TextView powerConsumption;
        private final CheckBox checkbox;
        private final ProgressBar progressBar;
        private final TextView completeText;
        private final View divider;

        ViewHolder(View itemView) {
            super(itemView);
            // Chooses which of the two view sets is bound; the other set is hidden.
            boolean isScaled = ViewUtils.isScaled(itemView.getContext());
            // Example: when scaled, text_layout, image and divider_frame are hidden and the
            // *_scale views are bound. Otherwise scale_layout, image_scale and divider_frame_scale
            // are hidden.
            itemView.findViewById(
                isScaled ? R.id.text_layout : R.id.scale_layout
            ).setVisibility(View.GONE);
            itemView.findViewById(
                isScaled ? R.id.image : R.id.image_scale
            ).setVisibility(View.GONE);
            itemView.findViewById(
                isScaled ? R.id.divider_frame : R.id.divider_frame_scale
            ).setVisibility(View.GONE);
            image = itemView.findViewById(
                isScaled ? R.id.image_scale : R.id.image
            );
            name = itemView.findViewById(
                isScaled ? R.id.name_scale : R.id.name
            );
            userTime = itemView.findViewById(
                isScaled ? R.id.user_time_scale : R.id.user_time
            );
            powerConsumption = itemView.findViewById(
                isScaled ? R.id.power_consumption_scale : R.id.power_consumption
            );
            checkbox = itemView.findViewById(
                isScaled ? R.id.checkbox_scale : R.id.checkbox
            );
            progressBar = itemView.findViewById(
                isScaled ? R.id.progress_bar_scale : R.id.progress_bar
            );
            completeText = itemView.findViewById(
                isScaled ? R.id.complete_text_scale : R.id.complete_text
            );
            // In normal mode the divider is list_divider, not divider_frame; in scaled mode it is
            // the same divider_frame_scale left visible above.
            divider = itemView.findViewById(
                isScaled ? R.id.divider_frame_scale : R.id.list_divider
            );
            // The divider view picked above goes to ColumnUtil for its list-divider layout.
            ColumnUtil.setHwColumnListDividerLayout(divider, false);
        }
    }
}
