/*
 * Abstract card that shows a list in an embedded RecyclerView with a vertical LinearLayoutManager.
 * Subclasses supply the Adapter through createAdapter, which runs inside the constructor, before
 * any subclass field initializer has run. setData hands a list to both the card and the adapter,
 * refreshes it and shows the card, while a null or empty list only hides the card. Configuration
 * changes reach the handleConfigurationChanged hook only after data has been set once.
 */
package com.huawei.detectrepair.detectionengine.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

import java.util.List;

/**
 * 展示检测结果的基类
 *
 */
public abstract class RecyclerCardView<VH extends RecyclerView.ViewHolder, T> extends HwAdvancedCardView {
    /**
     * 卡片的RecyclerView
     */
    protected RecyclerView mRecyclerView;

    /**
     * 数据绑定器
     */
    protected Adapter<VH, T> mAdapter;

    /**
     * 卡片展示的数据
     */
    protected List<T> mData;

    public RecyclerCardView(Context context) {
        super(context);
        initView();
    }

    public RecyclerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecyclerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.recycler_card_view, this);
        setCardBackgroundColor(
                getResources().getColor(R.color.emui_card_panel_bg, null));
        setClickAnimationEnable(false);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeps the list from running its own nested scrolling inside a scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        // Called during super construction, so an override must not rely on instance fields of the
        // subclass.
        mAdapter = createAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mData stays null until the first non-empty setData, so subclasses never handle a change
        // without data.
        if (mData != null) {
            handleConfigurationChanged(newConfig);
        }
    }

    /**
     * A no-op by default; subclasses override it to react to changes such as orientation.
     */
    protected void handleConfigurationChanged(Configuration newConfig) {}

    /**
     * 设置卡片的数据
     *
     * @param list 要展示的数据集合
     */
    public void setData(List<T> list) {
        // A null or empty list hides the card but keeps the old data and adapter.
        if (NullUtil.isNull(list)) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        mData = list;
        mAdapter.setData(list);
        // Refreshes the whole list, since the adapter's setData does not notify by itself.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取当前的数据
     *
     * @return 当前的数据
     */
    public List<T> getData() {
        // Returns null before any non-empty list has been set.
        return mData;
    }

    protected abstract Adapter<VH, T> createAdapter();

    public abstract static class Adapter<VH extends RecyclerView.ViewHolder, T>
            extends RecyclerView.Adapter<VH> {
        /**
         * 适配数据
         */
        protected List<T> mData;

        /**
         * Only stores the reference; the caller must notify the adapter, as setData does.
         */
        void setData(List<T> data) {
            mData = data;
        }

        @Override
        public int getItemCount() {
            // Reports 0 items until setData has supplied a list.
            return mData == null ? 0 : mData.size();
        }
    }
}
