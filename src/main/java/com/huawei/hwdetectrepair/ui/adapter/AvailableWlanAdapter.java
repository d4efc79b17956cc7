/*
 * Lists Wi-Fi scan results in a ListView, one recycled row per ScanResult with its SSID, a fixed
 * "encrypted" label and a lock icon. Each row except the last shows a divider, laid out through
 * ColumnUtil.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;

import java.util.List;

public class AvailableWlanAdapter extends BaseAdapter {

    private final Context mContext;

    private LayoutInflater mInflater;

    /**
     * Holds the caller's list reference, so count and rows follow whatever that list contains when
     * the adapter is queried.
     */
    private List<ScanResult> mContentLists;

    public AvailableWlanAdapter(Context context, List<ScanResult> data) {
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mContentLists = data;
    }

    @Override
    public int getCount() {
        return mContentLists.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < mContentLists.size()) {
            return mContentLists.get(position);
        }
        // Out-of-range positions fall back to the first entry, so a result is returned only while
        // the list is non-empty.
        return mContentLists.get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row stores its looked-up child views in a tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =
                    mInflater.inflate(R.layout.available_wlan_item_content, parent, false);
            holder.mWlanName = convertView.findViewById(R.id.wlan_name);
            holder.mConnectionState = convertView.findViewById(R.id.wlan_connect_state);
            holder.mImageView = convertView.findViewById(R.id.ic_wlan);
            holder.mDivider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            // A recycled view whose tag is not a ViewHolder gives null, and the row is then
            // returned without content.
            holder = convertView.getTag() instanceof ViewHolder
                    ? (ViewHolder) convertView.getTag()
                    : null;
        }

        if (position < 0 || mContentLists.size() <= position || holder == null) {
            return convertView;
        }

        holder.mWlanName.setText(mContentLists.get(position).SSID);
        // 加密
        holder.mConnectionState.setText(R.string.wlan_encrypted);
        holder.mImageView.setImageResource(R.drawable.ic_wifi_lock);
        // Example: with 4 networks, rows 0 to 2 show a divider and row 3 hides it.
        holder.mDivider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnListDividerLayout(holder.mDivider, false);
        return convertView;
    }

    /**
     * 用于存储中间参数值
     */
    private static class ViewHolder {
        private TextView mWlanName;
        private TextView mConnectionState;
        private ImageView mImageView;
        private View mDivider;
    }
}
