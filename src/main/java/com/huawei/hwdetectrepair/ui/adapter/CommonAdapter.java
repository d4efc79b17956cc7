package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items: a subclass makes a row view and binds an item to it.
 *
 * @param <T> item type
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private static final int INIT_SIZE = 10;

    protected final Context mContext;

    protected final LayoutInflater mInflater;

    protected List<T> mList = new ArrayList<>(INIT_SIZE);

    /**
     * Creates the adapter; a null inflater is taken from the context.
     *
     * @param context context
     * @param inflater inflater, or null
     */
    public CommonAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater != null ? inflater : LayoutInflater.from(context);
    }

    /**
     * Replaces the items and redraws the list; null clears it.
     *
     * @param list the items
     */
    public void setData(List<T> list) {
        // The given list is kept, not copied, so the caller's later changes show once the adapter
        // is notified.
        mList = list != null ? list : new ArrayList<>(INIT_SIZE);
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
        // The id is the position, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // A recycled view skips newView and may still show another item, so bindView must set
        // every field it uses.
        View view = convertView != null ? convertView : newView(position, parent, item);
        bindView(position, view, item);
        return view;
    }

    /**
     * This only builds the row; bindView fills it, for new and recycled rows alike.
     */
    protected abstract View newView(int position, ViewGroup parent, T item);

    protected abstract void bindView(int position, View convertView, T item);
}
