/*
 * Shows a card list of check results as minor tips. Each row has a title and advice text built by
 * FaultDesFormatUtils, with a divider between rows. The nested Adapter binds rows through
 * ViewHolderItem; unlike the manual repair list, these rows have no buttons and no click handling.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.RecyclerCardView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.utils.FaultDesFormatUtils;

import java.util.List;

/**
 * MinorTipView
 *
 */
public class MinorTipView extends RecyclerCardView<MinorTipView.ViewHolderItem, CheckResultItem> {

    public MinorTipView(@NonNull Context context) {
        super(context);
    }

    public MinorTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MinorTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    protected RecyclerCardView.Adapter<ViewHolderItem, CheckResultItem> createAdapter() {
        return new Adapter();
    }

    @Override
    protected void handleConfigurationChanged(Configuration configuration) {
        // The non-empty payload sends each row down the partial bind, which only reapplies the
        // divider layout after a configuration change.
        mAdapter.notifyItemRangeChanged(0, mData.size(), "");
    }

    /**
     * Because this adapter is static, it uses the data list it inherits from
     * RecyclerCardView.Adapter and not one from the enclosing view.
     */
    private static class Adapter extends RecyclerCardView.Adapter<ViewHolderItem, CheckResultItem> {
        @Override
        public ViewHolderItem onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View minorTipView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.minor_tip_item, viewGroup, false);
            return new ViewHolderItem(minorTipView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderItem viewHolderItem, int position) {
            bindItem(viewHolderItem, position);
        }

        /**
         * Adapter bind data
         */
        public void onBindViewHolder(ViewHolderItem viewHolderItem, int position, final List<Object> payloads) {
            // Without payloads the superclass bind runs; any payload only reapplies the divider
            // layout and leaves the title and advice text as they were bound.
            if (NullUtil.isNull(payloads)) {
                super.onBindViewHolder(viewHolderItem, position, payloads);
            } else {
                viewHolderItem.setListDivider();
            }
        }

        private void bindItem(ViewHolderItem viewHolderItem, int position) {
            // Out-of-range positions are ignored, leaving the row as it was previously bound.
            if (position < 0 || position >= mData.size()) {
                return;
            }
            CheckResultItem checkResultItem = mData.get(position);
            // True for every position but the last, so with two items only position 0 shows a
            // divider.
            viewHolderItem.bind(checkResultItem, position < mData.size() - 1);
        }
    }

    /**
     * ViewHolderItem for MinorTipView
     *
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mContent;
        private View mListDivider;

        ViewHolderItem(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.minor_title);
            mContent = itemView.findViewById(R.id.minor_content);
            mListDivider = itemView.findViewById(R.id.list_divider);
            // The divider layout is applied once at creation and again on each payload bind.
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }

        /**
         * Sets both texts on every full bind, since a recycled holder keeps the previous item's
         * text. Unlike the manual repair rows, empty advice text is not hidden here.
         */
        void bind(CheckResultItem data, boolean isLastData) {
            mTitle.setText(FaultDesFormatUtils.formatFaultDes(data, this.itemView.getContext()));
            mContent.setText(FaultDesFormatUtils.formatAdvicesDes(data, this.itemView.getContext()));
            mListDivider.setVisibility(isLastData ? View.VISIBLE : View.GONE);
        }

        /**
         * Called from the payload branch of the adapter's onBindViewHolder.
         */
        private void setListDivider() {
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }
    }
}
