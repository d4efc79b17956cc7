/*
 * Shows a list of strings as rows inside a card-style RecyclerView. The view hands its parent
 * class an Adapter. The adapter inflates one row layout per item and passes each string to a
 * ViewHolderItem, which writes it into a text view and shows a divider under every row except the
 * last.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;

/**
 * Round corner item rv layout.
 *
 */
public class RoundCornerRecyclerView extends RecyclerCardView<RoundCornerRecyclerView.ViewHolderItem, String> {
    /**
     * Constructors
     */
    public RoundCornerRecyclerView(Context context) {
        super(context);

    }

    /**
     * Constructors
     */
    public RoundCornerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Adapter createAdapter() {
        // Supplies the parent class with this list's adapter; each call builds a new instance.
        return new Adapter();
    }

    static class Adapter extends RecyclerCardView.Adapter<ViewHolderItem, String> {

        @Override
        public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.round_corner_recycler_item, parent, false);
            return new ViewHolderItem(view);
        }

        @Override
        public void onBindViewHolder(ViewHolderItem holder, int position) {
            // Positions outside the data list are skipped and leave the holder unbound. The second
            // argument is false only for the last item: with three strings, rows 0 and 1 show a
            // divider and row 2 does not.
            if (position >= 0 && position < mData.size()) {
                holder.bind(mData.get(position), position != mData.size() - 1);
            }
        }
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView mName;
        private View mDivider;

        ViewHolderItem(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mDivider = itemView.findViewById(R.id.divider);
            // The divider layout is set once, when the holder is created, not on every bind.
            ColumnUtil.setHwColumnListDividerLayout(mDivider, false);
        }

        void bind(String value, boolean showDivider) {
            mName.setText(value);
            // GONE rather than INVISIBLE, so the last row keeps no space for its divider.
            mDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
    }
}
