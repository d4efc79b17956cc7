/*
 * Wraps an AlertDialog that holds a content text and two mutually exclusive options, shown as
 * checked text views, with the first option preselected. Tapping an option updates mSelectItem and
 * the check marks. The positive or negative button dismisses the dialog and then tells the
 * OnSelectListener whether the first option is chosen, passing true for the positive button and
 * false for the negative one.
 */
package com.huawei.hwdetectrepair.remotelog.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.huawei.hwdetectrepair.remotelog.R;

/**
 * 远程日志网络对话框
 *
 */
public class NetworkDialog implements View.OnClickListener {
    private static final String TAG = "NetworkDialog";
    private AlertDialog mNetworkDialog;
    private OnSelectListener mOnSelectListener;
    /**
     * Index of the chosen option, 0 or 1; it starts at 0 to match the first view being checked.
     */
    private int mSelectItem;

    private TextView mContentTextView;
    private CheckedTextView mCheckedTextView1;
    private CheckedTextView mCheckedTextView2;

    /**
     * 构造函数
     * @param context context
     */
    public NetworkDialog(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.rd_remote_single_dialog_layout_new, null,false);
        mContentTextView = view.findViewById(R.id.content);
        mCheckedTextView1 = view.findViewById(R.id.checked_text1);
        mCheckedTextView2 = view.findViewById(R.id.checked_text2);
        mCheckedTextView1.setOnClickListener(this);
        mCheckedTextView2.setOnClickListener(this);
        mCheckedTextView1.setChecked(true);
        mSelectItem = 0;
        // The dialog is built below, after these lambdas, but they run only on a button press, and
        // by then mNetworkDialog is set.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            mNetworkDialog.dismiss();
            if (mOnSelectListener != null) {
                mOnSelectListener.onSelect(mSelectItem == 0, true);
            }
        };
        DialogInterface.OnClickListener listener2 = (dialog, which) -> {
            mNetworkDialog.dismiss();
            if (mOnSelectListener != null) {
                mOnSelectListener.onSelect(mSelectItem == 0, false);
            }
        };
        mNetworkDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rl_hints)
                .setCancelable(false)
                .setView(view)
                .setPositiveButton(R.string.rl_common_yes_ok, listener)
                .setNegativeButton(R.string.rl_cancel, listener2)
                .create();
    }

    public void setContentText(String text) {
        mContentTextView.setText(text);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public boolean isShowing() {
        return mNetworkDialog.isShowing();
    }

    public void show() {
        mNetworkDialog.show();
    }

    public void dismiss() {
        mNetworkDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Keeps exactly one option checked; clicks from views with any other id are only logged.
        if (id == R.id.checked_text1) {
            mSelectItem = 0;
            mCheckedTextView1.setChecked(true);
            mCheckedTextView2.setChecked(false);
        } else if (id == R.id.checked_text2) {
            mSelectItem = 1;
            mCheckedTextView1.setChecked(false);
            mCheckedTextView2.setChecked(true);
        } else {
            Log.i(TAG, "other click");
        }
    }

    /**
     * 回调函数
     *
     */
    public interface OnSelectListener {
        /**
         * 选中时回调
         * @param index index
         * @param isDirectly isDirectly
         */
        void onSelect(boolean index, boolean isDirectly);
    }
}
