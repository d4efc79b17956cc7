/*
 * Shows a list of strings, one text row each, reusing recycled rows through a holder stored in the
 * view tag. Each newly inflated row adds its column layout to a list that callers retrieve to
 * adjust padding.
 */
package com.huawei.hwdetectrepair.remotelog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * LogContent Adapter
 *
 */
public class LogContentAdapter extends BaseAdapter {
    /**
     * Only the initial capacity of the padding list.
     */
    private static final int LIST_SIZE = 10;
    private Context mContext;

    private ArrayList<String> mLogContentLists;

    /**
     * One entry per inflated row and never cleared, so it covers every row view created so far.
     */
    private List<View> mPaddingUpdateViewList = new ArrayList<>(LIST_SIZE);

    /**
     * constructor
     *
     * @param context context
     * @param list    log content
     */
    public LogContentAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        mLogContentLists = list;
    }

    @Override
    public int getCount() {
        return mLogContentLists.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position yields an empty string instead of throwing.
        if ((position < 0) || (position >= mLogContentLists.size())) {
            return "";
        }
        return mLogContentLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_text_item_new, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.tv_data_text);
            HwColumnLinearLayout hwColumnLinearLayout = convertView.findViewById(
                    R.id.cll_text_layout);
            // Added only on inflation, so recycled rows are not listed twice.
            mPaddingUpdateViewList.add(hwColumnLinearLayout);
            convertView.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                viewHolder = (ViewHolder) tag;
            }
        }
        // A recycled view without a ViewHolder tag is returned with its old text.
        if (viewHolder == null) {
            return convertView;
        }
        // Guards the list lookup so a stale position leaves the row unchanged instead of throwing.
        if ((position >= 0) && (position < mLogContentLists.size())) {
            viewHolder.textView.setText(mLogContentLists.get(position));
        }
        return convertView;
    }

    public List<View> getPaddingUpdateViewList() {
        return mPaddingUpdateViewList;
    }

    public static class ViewHolder {
        TextView textView;
    }
}
