package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hwdetectrepair.remotediagnosis.R;

/**
 * Native confirm client DialogNativeAdapter.
 *
 */
public class DialogNativeAdapter extends BaseAdapter {
    private static final int COUNT_ZERO = 0;
    private static final int LAST_ITEM = 1;
    private Context mContext;
    private String[] mTitles;
    private String[] mContents;

    /**
     * Constructor parameters
     *
     * @param mContext Context environment
     * @param mTitles Title group
     * @param mContents Content group
     */
    public DialogNativeAdapter(Context mContext, String[] mTitles, String[] mContents) {
        this.mContext = mContext;
        this.mTitles = mTitles;
        this.mContents = mContents;
    }

    /**
     * return number of content
     *
     * @return content number
     */
    @Override
    public int getCount() {
        return mContents == null ? COUNT_ZERO : mContents.length;
    }

    /**
     * The current project item content is retrieved according to the subscript
     *
     * @param position subscript
     * @return the current position
     */
    @Override
    public Object getItem(int position) {
        return mContents != null && position >= 0 && position < mContents.length ? mContents[position] : null;
    }

    /**
     * get the current item id
     *
     * @param position subscript
     * @return item id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Load the content of the current item
     *
     * @param position the current position
     * @param convertView Loading layout
     * @param parent the current parent
     * @return the current control
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Component displays access
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The layout file converts to a view object
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.rd_privacy_dialog_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextViewContent = convertView.findViewById(R.id.content);
            viewHolder.mTextViewContentTitle = convertView.findViewById(R.id.content_title);
            viewHolder.mDivider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                viewHolder = (ViewHolder) tag;
            }
        }
        if (viewHolder != null) {
            // No header row here. Every position, including 0, indexes both arrays without a
            // bounds check, so mTitles must be at least as long as mContents.
            viewHolder.mTextViewContentTitle.setText(mTitles[position]);
            viewHolder.mTextViewContent.setText(mContents[position]);
            // Set both ways because recycled rows keep the previous visibility. Only the last row
            // hides its divider.
            if (position == mContents.length - LAST_ITEM) {
                viewHolder.mDivider.setVisibility(View.GONE);
            } else {
                viewHolder.mDivider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        private TextView mTextViewSubTitle;
        private TextView mTextViewContent;
        private TextView mTextViewContentTitle;
        private View mDivider;
        private LinearLayout mLinearLayout;
    }
}
