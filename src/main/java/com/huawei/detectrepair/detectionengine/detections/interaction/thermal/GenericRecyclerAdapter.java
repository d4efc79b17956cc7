package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * Generic RecyclerAdapter
 *
 * @param <T> 数据范型
 * @param <R> ViewHolder范型
 */
public abstract class GenericRecyclerAdapter<T, R extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<R> {
    /**
     * Held by reference. The adapter reads the caller's list directly, so changes to it only show
     * after a RecyclerView notify call.
     */
    protected Context mContext;
    protected List<T> mList;

    /**
     * 构造函数
     *
     * @param context Context
     * @param list List
     */
    public GenericRecyclerAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return NullUtil.isNull(mList) ? 0 : mList.size();
    }

    /**
     * 获取数据集合
     * @return mList
     */
    public List<T> getList() {
        return mList;
    }
}
