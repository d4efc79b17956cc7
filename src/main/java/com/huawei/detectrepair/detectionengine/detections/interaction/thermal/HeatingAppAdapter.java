/*
 * Binds a list of HeatingApp items to RecyclerView rows. Each row shows an icon, a name, a detail
 * line, a divider, and exactly one of three status widgets: a checkbox, a completed label or a
 * progress bar. One reference timestamp is taken when the adapter is built and used for the
 * relative-day text of every row. Checkbox taps write the selection back into the bound
 * HeatingApp, notify the ItemInterface, and broadcast "THERMAL_SELECT" on SimpleBus.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.SimpleBus;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;

/**
 * 异常耗电应用列表展示
 *
 */
public class HeatingAppAdapter extends GenericRecyclerAdapter<HeatingApp, HeatingAppAdapter.ViewHolder> {

    // 已优化
    private static final int OPTIMIZATION_COMPLETE = 0;

    // 优化中
    private static final int OPTIMIZATION_ONGOING = 2;

    /**
     * Epoch milliseconds taken once at construction. Every row formats its time against this
     * value, so "today" and "yesterday" labels keep the day the adapter was created, even if the
     * list stays on screen past midnight.
     */
    private final long mLocalDateTimeMilli;

    private final ItemInterface mItemInterface;

    /**
     * 默认构造函数
     *
     * @param context       context
     * @param appList       appList
     * @param itemInterface itemInterface
     */
    public HeatingAppAdapter(Context context, List<HeatingApp> appList, ItemInterface itemInterface) {
        super(context, appList);
        LocalDateTime localDateTime = LocalDateTime.now();
        ZoneOffset zoneOffset = OffsetDateTime.now().getOffset();
        // 获得数据的时间戳
        mLocalDateTimeMilli = localDateTime.toInstant(zoneOffset).toEpochMilli();
        this.mItemInterface = itemInterface;
    }

    /**
     * onCreateViewHolder
     *
     * @param parent   parent
     * @param viewType viewType
     * @return ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.heating_application_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skips binding when there is no list or the position lies outside it, so the mList.get
        // call below cannot throw.
        if (mList == null || position < 0 || position >= mList.size()) {
            return;
        }
        HeatingApp app = mList.get(position);
        ColumnUtil.setHwColumnLinearLayout(mContext, holder.textLayout, true);
        // This must run before divider.setVisibility further down. The ViewHolder constructor
        // never assigns divider; chooseDivider is what sets it for the current position.
        holder.chooseDivider();
        // 设置应用的Icon
        holder.image.setImageDrawable(CommonUtils.getAppIcon(mContext, app.getPkgName()).orElse(null));

        // 设置应用名称
        holder.name.setText(app.getDisplayName(mContext));

        // 设置应用的异常信息
        holder.date.setText(app.getDetail(mContext, mLocalDateTimeMilli));

        // 设置应用是否被选择
        holder.checkbox.setChecked(app.isSelect());
        // Status 0 shows the completed label and status 2 shows the progress bar. Any other status
        // value shows the checkbox.
        if (app.getStatus() == HeatingApp.COMPLETED) {
            // 设置应用优化完成
            showComplete(holder);
        } else if (app.getStatus() == OPTIMIZATION_ONGOING) {
            // 设置应用优化中
            showProgressBar(holder);
        } else {
            showCheckbox(holder);
        }
        // The last row hides its divider but keeps its space (INVISIBLE), so row heights stay the
        // same.
        holder.divider.setVisibility(position == mList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        // The listener is set again on every bind, so a recycled holder always updates the app
        // that is bound to it now. isChecked() already holds the state after the tap.
        holder.checkbox.setOnClickListener(view -> {
            app.setIsSelect(holder.checkbox.isChecked());
            mItemInterface.checkBoxClick(holder.checkbox.isChecked());
            SimpleBus.getInstance().send("THERMAL_SELECT");
        });
    }

    /**
     * Each show method makes exactly one of the three status widgets visible and sets the other
     * two to GONE.
     */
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

    /**
     * ViewHolder
     *
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView date;
        private CheckBox checkbox;
        private ProgressBar progressBar;
        private TextView completeText;
        private View divider;
        private LinearLayout textLayout;

        /**
         * 构造函数
         *
         * @param view view
         */
        ViewHolder(View view) {
            super(view);
            textLayout = view.findViewById(R.id.text_layout);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            date = view.findViewById(R.id.date);
            checkbox = view.findViewById(R.id.checkbox);
            progressBar = view.findViewById(R.id.progress_bar);
            completeText = view.findViewById(R.id.complete_text);
        }

        /**
         * Position 0 uses first_divider and every other position uses other_divider. The chosen
         * view is stored in divider for onBindViewHolder to show or hide. The other divider view
         * is not changed here.
         */
        void chooseDivider() {
            View firstDivider = itemView.findViewById(R.id.first_divider);
            View otherDivider = itemView.findViewById(R.id.other_divider);
            View currentDivider = getAdapterPosition() == 0 ? firstDivider : otherDivider;
            divider = currentDivider;

            ColumnUtil.setHwColumnListDividerLayout(currentDivider, false);
        }
    }
}
