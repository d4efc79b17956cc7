/*
 * Binds an array of files to list rows, showing each name with an icon chosen by its ending or its
 * directory status. In selection mode each row also shows a checkbox driven by a map of selected
 * positions. Callers switch the mode, add or clear selected positions and replace the file array.
 * The adapter also collects each inflated row layout so callers can update its margins.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.remotediagnosis.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地文件内容适配器
 *
 */
public class LogAdapter extends BaseAdapter {
    /**
     * Matches names ending in gz, which get the compressed-file icon.
     */
    private static final String FILE_ZIP = "gz";

    private static final int INIT_NUM = 16;

    private static final int LIST_SIZE = 10;

    private Context mContext;

    private File[] mCurrentFiles;

    private boolean mIsShowArrow = false;

    /**
     * Keys are row positions and only true is ever stored, so the presence of a key alone means
     * the row is selected.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<>(INIT_NUM);

    /**
     * Gains one layout per inflated row and none are removed, so it grows with the number of row
     * views created.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    LogAdapter(Context context, File[] currentFiles) {
        mContext = context;
        mCurrentFiles = currentFiles;
    }

    /**
     * Writes the same flag as setIsShowArrow.
     */
    public void setShowArrow(boolean isShowArrow) {
        this.mIsShowArrow = isShowArrow;
    }

    public void setCheckPosition(int position) {
        selectMap.put(position, true);
    }

    public void clearCheckPosition() {
        if (selectMap != null && selectMap.size() > 0) {
            selectMap.clear();
        }
    }

    /**
     * Compares counts only: the result is true when the number of selected positions equals the
     * file count, for example three files with positions 0, 1 and 2 selected.
     */
    public boolean isSelectAll() {
        return mCurrentFiles.length == selectMap.size();
    }

    public Map<Integer, Boolean> getSelectMap() {
        return selectMap;
    }

    public boolean getIsShowArrow() {
        return mIsShowArrow;
    }

    public void setIsShowArrow(boolean isShowArrow) {
        this.mIsShowArrow = isShowArrow;
    }

    public void setCurrentFile(File[] currentFiles) {
        this.mCurrentFiles = currentFiles;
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
        // Out-of-range positions return null instead of throwing.
        if ((position < 0) || (position >= mCurrentFiles.length)) {
            return null;
        }
        return mCurrentFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new view is inflated and its children cached in a ViewHolder only
        // when no convertView is supplied.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_data_list_item, null);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.tv_data_name);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            holder.ivIcon = convertView.findViewById(R.id.iv_log_icon);
            holder.ivArrow = convertView.findViewById(R.id.iv_arrow);
            holder.mDivider = convertView.findViewById(R.id.list_divider);
            mMarginsUpdateGroupViewList.add(convertView.findViewById(R.id.data_list_item_layout));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When the flag is true, the checkbox is shown and the arrow hidden; when it is false, the
        // reverse.
        if (mIsShowArrow) {
            holder.ivArrow.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }

        // The check state is set or cleared on every bind, because a recycled row may still carry
        // the checked state of another position.
        if (selectMap.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        if ((position >= 0) && (position < mCurrentFiles.length)) {
            holder.textView.setText(mCurrentFiles[position].getName());
            // The name ending is tested before directory status, so a directory whose name ends in
            // gz still gets the compressed icon.
            if (mCurrentFiles[position].getName().endsWith(FILE_ZIP)) {
                holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.feedback_compress_file));
            } else {
                if (mCurrentFiles[position].isDirectory()) {
                    holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.feedback_file_dir));
                } else {
                    holder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.feedback_file_txt));
                }
            }
        }
        // Hides the divider only on the last row.
        holder.mDivider.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnListDividerLayout(holder.mDivider, true);
        return convertView;
    }

    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        return mMarginsUpdateGroupViewList;
    }

    /**
     * 列表项控件缓存
     *
     */
    public static class ViewHolder {
        ImageView ivIcon;

        View mDivider;

        TextView textView;

        CheckBox checkBox;

        ImageView ivArrow;
    }
}
