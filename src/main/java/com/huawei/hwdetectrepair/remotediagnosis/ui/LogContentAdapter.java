/*
 * Backs the log list with one text row per line, reusing row views through a ViewHolder kept in
 * each view's tag. Each newly inflated row's container is collected so the activity can reapply
 * start and end padding after a configuration change.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.remotediagnosis.R;

import java.util.ArrayList;
import java.util.List;

public class LogContentAdapter extends BaseAdapter {
    private static final int LIST_SIZE = 10;

    /**
     * A value in dp, converted to pixels with Utils.dip2px each time a row is bound.
     */
    private static final int PADDING = 24;

    private Context mContext;

    /**
     * Held as passed in; the adapter only reads it.
     */
    private ArrayList<String> mLogContentLists;

    /**
     * 适配修改的view列表
     */
    private List<View> mPaddingUpdateViewList = new ArrayList<View>(LIST_SIZE);

    public LogContentAdapter(Context context, ArrayList<String> logContentLists) {
        this.mContext = context;
        this.mLogContentLists = logContentLists;
    }

    @Override
    public int getCount() {
        return mLogContentLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mLogContentLists.size()) {
            return null;
        }
        return mLogContentLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the ListView attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_text_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_data_text);
            mPaddingUpdateViewList.add(convertView.findViewById(R.id.data_text_layout));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position >= 0 && position < mLogContentLists.size()) {
            viewHolder.textView.setText(mLogContentLists.get(position));
        }
        // Only the first row gets 24dp above it and only the last row gets 24dp below. With a
        // single line, position 0 is also the last, but only the first branch runs, so that row
        // gets top padding only.
        if (position == 0) {
            viewHolder.textView.setPadding(0, Utils.dip2px(mContext, PADDING), 0, 0);
        } else if (position == mLogContentLists.size() - 1) {
            viewHolder.textView.setPadding(0, 0, 0, Utils.dip2px(mContext, PADDING));
        } else {
            // Middle rows are reset because a recycled view may still carry the padding it had as
            // a first or last row.
            viewHolder.textView.setPadding(0, 0, 0, 0);
        }
        ColumnUtil.getDisplayMetrics(mContext);
        // The column layout is reapplied on every bind, so recycled rows also pick up the current
        // screen metrics.
        ColumnUtil.setHwColumnLinearLayout(mContext, convertView.findViewById(R.id.data_text_layout), true);
        return convertView;
    }

    public static class ViewHolder {
        TextView textView;
    }

    /**
     * 获取适配修改的view列表
     *
     * @return mPaddingUpdateViewList
     */
    public List<View> getPaddingUpdateViewList() {
        return mPaddingUpdateViewList;
    }
}
