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
 * Global Confirm client DialogNative consent adapter
 *
 */
public class DialogGlobalLogAdapter extends BaseAdapter {
    /**
     * A position equals length - 1 when it is last; with 4 contents, the divider is hidden at
     * position 3.
     */
    private static final int LAST_ITEM = 1;
    private static final int COUNT_ZERO = 0;
    private static final int GLOBAL_DIALOG_FIRST_PAGE = 3;
    private Context mContext;
    private String[] mTitles;
    private String[] mContents;
    private int mType;

    /**
     * Constructor parameters
     *
     * @param mContext Context environment
     * @param mTitles Title group
     * @param mContents Content group
     * @param type dialog type
     */
    public DialogGlobalLogAdapter(Context mContext, String[] mTitles, String[] mContents, int type) {
        this.mContext = mContext;
        this.mTitles = mTitles;
        this.mContents = mContents;
        this.mType = type;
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
        return mContents != null && position >= 0 && position < mContents.length ? mContents[position]
                : null;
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
            viewHolder.mTextViewSubTitle = convertView.findViewById(R.id.title_content);
            viewHolder.mTextViewContent = convertView.findViewById(R.id.content);
            viewHolder.mTextViewContentTitle = convertView.findViewById(R.id.content_title);
            viewHolder.mDivider = convertView.findViewById(R.id.divider);
            viewHolder.mLinearLayout = convertView.findViewById(R.id.linearLayout_content);
            convertView.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                viewHolder = (ViewHolder) tag;
            }
        }
        if (viewHolder != null) {
            // Views are recycled, so reset visibility before setting it for this position
            viewHolder.mTextViewSubTitle.setVisibility(View.GONE);
            viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
            // Position 0 is a header. Its title and content entries are never shown, and mType 3
            // selects the service-terms text.
            if (position == 0) {
                viewHolder.mLinearLayout.setVisibility(View.GONE);
                viewHolder.mDivider.setVisibility(View.GONE);
                viewHolder.mTextViewSubTitle.setVisibility(View.VISIBLE);
                String globalString;
                if (mType == GLOBAL_DIALOG_FIRST_PAGE) {
                    globalString = mContext.getString(R.string.rd_service_term_global_text_1);
                } else {
                    globalString = mContext.getString(R.string.rd_service_permission_global_new_1_new);
                }
                viewHolder.mTextViewSubTitle.setText(globalString);
            } else {
                if (mContents != null && position >= 0 && position < mContents.length) {
                    viewHolder.mTextViewContent.setText(mContents[position]);
                    // mTitles is indexed without a bounds check, so it must be at least as long as
                    // mContents.
                    viewHolder.mTextViewContentTitle.setText(mTitles[position]);
                    // Divider visibility is set both ways because recycled rows keep the previous
                    // state.
                    if (position == mContents.length - LAST_ITEM) {
                        viewHolder.mDivider.setVisibility(View.GONE);
                    } else {
                        viewHolder.mDivider.setVisibility(View.VISIBLE);
                    }
                }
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
