package com.huawei.uikit.hwsubheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the vendor UI kit's HwSubHeader, which no registry serves: a frame holding one
 * RecyclerView whose adapter tells header rows from item rows by their item type.
 */
public class HwSubHeader extends FrameLayout {
    private RecyclerView mRecyclerView;

    public HwSubHeader(Context context) {
        this(context, null);
    }

    public HwSubHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the list inside this header view.
     *
     * @return the RecyclerView
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Sets the layout manager of the list.
     *
     * @param layoutManager the layout manager
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Sets the adapter of the list.
     *
     * @param adapter the adapter
     */
    public void setAdapter(SubHeaderRecyclerAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Adapter whose rows are headers or items, as told by {@link #getItemType(int)}.
     */
    public abstract static class SubHeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Returns the type of the row at a position (header or item).
         *
         * @param position the row position
         * @return the row type, handed to onCreateViewHolder as its view type
         */
        public abstract int getItemType(int position);

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }

        /**
         * Returns a view to pin as the header of the row at a position, or null for none.
         *
         * @param position the row position
         * @param context the context
         * @return the header view, or null
         */
        public View getHeaderViewAsPos(int position, Context context) {
            return null;
        }
    }
}
