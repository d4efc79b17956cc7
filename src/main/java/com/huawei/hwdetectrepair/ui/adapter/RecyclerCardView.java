/*
 * Abstract card view that inflates a layout holding a RecyclerView, gives it a vertical linear
 * layout, and installs the adapter that a subclass supplies through createAdapter. setData hands
 * the same list to the card and its adapter and then refreshes the list. Data that NullUtil.isNull
 * rejects hides the card instead. Configuration changes reach the subclass hook
 * handleConfigurationChanged only after data has been set.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

import java.util.List;

/**
 * card view hosting a list in a recycler view
 */
public abstract class RecyclerCardView<VH extends RecyclerView.ViewHolder, T> extends HwAdvancedCardView {
    RecyclerView mRecyclerView;

    List<T> mData;
    Adapter<VH, T> mAdapter;

    public RecyclerCardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public RecyclerCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecyclerCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is attached to this card, which is what lets findViewById below locate
        // recycler_view.
        inflate(getContext(), R.layout.recycler_card_view, this);
        setCardBackgroundColor(getResources().getColor(R.color.emui_card_panel_bg, null));
        setClickAnimationEnable(false);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setNestedScrollingEnabled(false);

        // createAdapter runs from the superclass constructor, so fields that a subclass assigns in
        // its own constructor or initializers are still unset when it is called.
        mAdapter = createAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mData == null) {
            return;
        }
        handleConfigurationChanged(newConfig);
    }

    /**
     * The default does nothing; subclasses override it to adjust their layout for the new
     * configuration.
     */
    void handleConfigurationChanged(Configuration newConfig) {
    }

    public void setData(List<T> data) {
        // On rejected data, only the visibility changes, so any earlier list stays in mData and in
        // the adapter.
        if (NullUtil.isNull(data)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.mData = data;
        // The card and the adapter share one list reference, so a later change to that list shows
        // up in both.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    abstract Adapter<VH, T> createAdapter();

    abstract static class Adapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
        List<T> mData;

        void setData(List<T> data) {
            this.mData = data;
        }

        @Override
        public int getItemCount() {
            // Before the first setData the adapter reports zero items, so the list starts empty.
            return mData == null ? 0 : mData.size();
        }
    }
}
