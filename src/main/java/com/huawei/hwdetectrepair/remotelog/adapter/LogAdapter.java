/*
 * Shows one list row per File in the current array: its name, an icon picked from the name suffix
 * or directory status, and either a checkbox or an arrow depending on a mode flag. Selection is
 * held as a map keyed by row position. Callers fill it with setCheckPosition and read it with
 * getSelectMap, and getView checks each row against it. Each newly inflated row also adds its item
 * layout to a list that callers fetch to adjust margins. setCurrentFile swaps the file array but
 * leaves stored selection positions as they are.
 */
package com.huawei.hwdetectrepair.remotelog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwdetectrepair.remotelog.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Log adapter
 *
 */

public class LogAdapter extends BaseAdapter {
    /**
     * Only the initial capacity of the margin list; it grows past ten as rows are inflated.
     */
    private static final int LIST_SIZE = 10;
    /**
     * Matched with a plain endsWith, so any name ending in these letters gets the compressed icon,
     * such as "a.tgz" as well as "a.gz".
     */
    private static final String FILE_ZIP = "gz";
    private static final int INIT_NUM = 16;
    private Context mContext;

    private File[] mCurrentFiles;

    /**
     * When true, rows show the checkbox and hide the arrow. When false, the arrow is shown and the
     * checkbox hidden.
     */
    private boolean mIsShowArrow = false;

    /**
     * Keys are row positions, and every value stored here is true, so the presence of a key alone
     * marks a row as selected.
     */
    private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>(INIT_NUM);

    /**
     * Gains one entry per inflated row and is never cleared, so it holds every row layout created
     * over the adapter's life.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    /**
     * constructor
     *
     * @param context context
     * @param arrays  log file
     */
    public LogAdapter(Context context, File[] arrays) {
        mContext = context;
        mCurrentFiles = arrays;
    }

    /**
     * Writes the same flag as setIsShowArrow.
     */
    public void setShowArrow(boolean show) {
        mIsShowArrow = show;
    }

    public void setCheckPosition(int position) {
        mSelectMap.put(position, true);
    }

    public void clearCheckPosition() {
        if (mSelectMap != null && mSelectMap.size() > 0) {
            mSelectMap.clear();
        }
    }

    public boolean isSelectAll() {
        // Compares counts only. With 5 files, any 5 distinct stored positions give true, whatever
        // their values.
        return mCurrentFiles.length == mSelectMap.size();
    }

    public Map<Integer, Boolean> getSelectMap() {
        return mSelectMap;
    }

    public boolean getIsShowArrow() {
        return mIsShowArrow;
    }

    public void setIsShowArrow(boolean isShowArrow) {
        mIsShowArrow = isShowArrow;
    }

    public void setCurrentFile(File[] currentFiles) {
        mCurrentFiles = currentFiles;
    }

    public File[] getCurrentFile() {
        return mCurrentFiles;
    }

    @Override
    public int getCount() {
        return mCurrentFiles.length;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns an empty Optional rather than a File, so callers must
        // check the type before casting.
        if ((position < 0) || (position >= mCurrentFiles.length)) {
            return Optional.empty();
        }
        return mCurrentFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the XML layout params of the row root are not resolved
            // against the list.
            convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.upload_data_list_item_new, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.tv_data_name);
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
            viewHolder.ivIcon = convertView.findViewById(R.id.iv_log_icon);
            viewHolder.ivArrow = convertView.findViewById(R.id.iv_arrow);
            viewHolder.mDivider = convertView.findViewById(R.id.list_divider);
            // Registered only on inflation, so recycled rows are not added a second time.
            mMarginsUpdateGroupViewList.add(convertView.findViewById(R.id.data_list_item_layout));
            convertView.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                viewHolder = (ViewHolder) tag;
            }
        }

        // A recycled view whose tag is not a ViewHolder is returned without being bound.
        if (viewHolder == null) {
            return convertView;
        }

        if (mIsShowArrow) {
            viewHolder.ivArrow.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivArrow.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // Both branches are needed because a recycled row keeps the checked state of whatever row
        // it showed before.
        if (mSelectMap.containsKey(position)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        if ((position >= 0) && (position < mCurrentFiles.length)) {
            viewHolder.textView.setText(mCurrentFiles[position].getName());
            // Icon precedence runs from the "gz" suffix, to directory, to text file, so a
            // directory named "logs.gz" gets the compressed icon.
            if (mCurrentFiles[position].getName()
                .endsWith(FILE_ZIP)) {
                viewHolder.ivIcon.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.feedback_compress_file));
            } else if (mCurrentFiles[position].isDirectory()) {
                viewHolder.ivIcon.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.feedback_file_dir));
            } else {
                viewHolder.ivIcon.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.feedback_file_txt));
            }
        }

        // The divider is hidden only on the last row. With 3 files, rows 0 and 1 show it and row 2
        // does not.
        if (position != getCount() - 1) {
            viewHolder.mDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mDivider.setVisibility(View.GONE);
        }
        return convertView;
    }

    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        return mMarginsUpdateGroupViewList;
    }

    /**
     * Caches the child views in the row tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView textView;

        CheckBox checkBox;

        ImageView ivIcon;

        ImageView ivArrow;

        View mDivider;

    }
}
