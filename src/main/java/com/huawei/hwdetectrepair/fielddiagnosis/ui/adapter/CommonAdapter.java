package com.huawei.hwdetectrepair.fielddiagnosis.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: keeps the items, builds a row with newView and fills it with bindView.
 *
 * @param <T> item type
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList = new ArrayList<>();

    public CommonAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
    }

    protected Resources getResources() {
        return mContext.getResources();
    }

    /**
     * Replaces the items and redraws the list.
     *
     * @param list new items, null for none
     */
    public void swapData(List<T> list) {
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView == null ? newView(position, parent, item) : convertView;
        bindView(position, view, item);
        return view;
    }

    protected abstract View newView(int position, ViewGroup parent, T item);

    protected abstract void bindView(int position, View view, T item);
}
