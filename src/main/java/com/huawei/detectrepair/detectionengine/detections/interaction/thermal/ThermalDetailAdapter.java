/*
 * Binds the top level of a three-level expandable list. Each row shows one HeatingApp's icon, name
 * and arrow, and hosts a nested list that ThermalDetailTwoAdapter builds from the app's thermal
 * records; that adapter in turn nests ThermalDetailThreeAdapter for cause strings. Expansion state
 * lives on the HeatingApp itself through isOpen and setOpen, so each bind restores the arrow and
 * the child visibility from the model rather than from whatever the recycled view last showed.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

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
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;
import java.util.Optional;

public class ThermalDetailAdapter extends GenericRecyclerAdapter<HeatingApp, ThermalDetailAdapter.ViewHolder> {
    public ThermalDetailAdapter(Context context, List<HeatingApp> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thermal_detail_recycler_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null mList or an out-of-range position skips binding entirely, leaving the holder as
        // it was.
        if (!(mList == null || position < 0 || position >= mList.size())) {
            HeatingApp app = mList.get(position);
            Optional<Drawable> opt = CommonUtils.getAppIcon(mContext, app.getPkgName());
            // An empty Optional sets a null drawable, which clears any icon left over from the
            // row's previous use.
            holder.mIcon.setImageDrawable(opt.orElse(null));
            holder.mName.setText(app.getDisplayName(mContext));
            holder.mArrowhead.setImageResource(app.isOpen() ? R.drawable.ic_up : R.drawable.ic_down);
            // The child list shows only when the app is open and has records, so an open app with
            // no records has its arrow up and nothing below it.
            holder.mChildList.setVisibility(app.isOpen() && !NullUtil.isNull(app.getThermalRecord())
                    ? View.VISIBLE : View.GONE);
            // A new listener is made on each bind and captures this holder and this app, so a
            // click on a recycled row toggles the app currently bound there.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    // Column layout is applied to the row's root on each click, before the
                    // expanded or collapsed state changes the row's height.
                    ColumnUtil.setHwColumnLinearLayout(mContext, holder.mRootLayout, false);
                    if (app.isOpen()) {
                        app.setOpen(false);
                        holder.mArrowhead.setImageResource(R.drawable.ic_down);
                        holder.mChildList.setVisibility(View.GONE);
                    } else {
                        app.setOpen(true);
                        holder.mArrowhead.setImageResource(R.drawable.ic_up);
                    }
                    // Opening reveals the child list only if records exist, the same rule the bind
                    // step uses.
                    if (app.isOpen() && !NullUtil.isNull(app.getThermalRecord())) {
                        holder.mChildList.setVisibility(View.VISIBLE);
                    }
                }
            };
            holder.mArrowheadLayout.setOnClickListener(clickListener);
            // A new nested adapter and layout manager are set on every bind, so the child list
            // always matches the records of the app at this position.
            ThermalDetailTwoAdapter twoAdapter = new ThermalDetailTwoAdapter(mContext, app.getThermalRecord());
            holder.mChildList.setLayoutManager(new LinearLayoutManager(mContext));
            holder.mChildList.setAdapter(twoAdapter);
        }
    }

    /**
     * Caches the row's views, looked up once per inflated item, for reuse across binds.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mRootLayout;
        private ImageView mIcon;
        private TextView mName;
        private ImageView mArrowhead;
        private LinearLayout mArrowheadLayout;
        private RecyclerView mChildList;

        ViewHolder(View itemView) {
            super(itemView);
            mRootLayout = itemView.findViewById(R.id.root_layout);
            mIcon = itemView.findViewById(R.id.icon);
            mName = itemView.findViewById(R.id.name);
            mArrowhead = itemView.findViewById(R.id.arrowhead);
            mArrowheadLayout = itemView.findViewById(R.id.arrowhead_layout);
            mChildList = itemView.findViewById(R.id.child_list);
        }
    }
}
