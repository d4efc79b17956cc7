/*
 * Shows the outcome of a remote-log task across devices as up to three lists: succeeded, failed
 * and waiting. setDeviceList copies the success devices into one backing list and splits the
 * result devices by status into the failed and waiting lists. Three Adapter instances hold those
 * same list objects, so clearing, refilling and notifying them redraws the rows. setLogTask
 * records the current task in a static field that the adapters also read, relabels the headers and
 * buttons, and shows or hides the tips and the waiting area. Button clicks hand the matching list
 * to an OnButtonClickListener as a collect or upload request.
 */
package com.huawei.hwdetectrepair.remotelog.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.views.ListViewForScrollView;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.params.TaskRecord.LogTask;
import com.huawei.hwdetectrepair.remotelog.utils.DeviceInfoUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程日志页面控件
 *
 */
public class LogTaskListView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "LogTaskListView";
    private static final int DEFAULT_SIZE = 4;
    /**
     * Status codes read from DeviceInfo.getDeviceStatus(): 0 means no error text, 1 puts a device
     * in the waiting list, and -4 and -101 make the error message in its row visible.
     */
    private static final int DEVICE_STATUS_OFFLINE = -101;
    private static final int DEVICE_STATUS_REPEAT_OPEN = -4;
    private static final int DEVICE_STATUS_WAIT_WIFI = 1;
    /**
     * Used as both the plural quantity and the format argument of the open-log timeout tip.
     */
    private static final int HOUR = 6;
    /**
     * Returned by getMsgByStatus for any status without its own message.
     */
    private static final String UNKNOW_STATUS = "";

    private Context mContext;
    /**
     * These lists are handed to the adapters by reference in the constructor, so they are only
     * cleared and refilled, never reassigned; replacing a field would leave its adapter showing
     * the old list.
     */
    private List<DeviceInfo> mSuccList = new ArrayList<>(DEFAULT_SIZE);
    private List<DeviceInfo> mFailList = new ArrayList<>(DEFAULT_SIZE);
    private List<DeviceInfo> mWaitList = new ArrayList<>(DEFAULT_SIZE);
    private List<DeviceInfo> mFilterWaitList = new ArrayList<>(DEFAULT_SIZE);
    /**
     * Static so the static Adapter class can read it when choosing row messages; it is shared by
     * every instance of this view and holds the task last passed to setLogTask.
     */
    private static LogTask sLogTask;
    private OnButtonClickListener mClickListener;

    private Adapter mSuccAdapter;
    private Adapter mFailAdapter;
    private Adapter mWaitAdapter;
    private TextView mTvFail;
    private TextView mTvSucc;
    private LinearLayout mLlWait;
    private LinearLayout mLlFail;
    private TextView mTvTipsTime;
    private TextView mTvTipsSecond;
    private TextView mTvTipsWaitWlan;
    private HwButton mBtSucc;
    private HwButton mBtFail;
    private HwColumnLinearLayout mCllBtSucc;
    private HwColumnLinearLayout mCllBtFail;

    /**
     * 构造参数
     * @param context context
     * @param attrs attrs
     */
    public LogTaskListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflates the layout into this view itself, so the findViewById calls below search the
        // inflated children.
        inflate(context, R.layout.log_task_listview,this);
        HwColumnLinearLayout columnLinearLayout = (HwColumnLinearLayout) findViewById(R.id.cll_list_area);
        columnLinearLayout.setColumnType(3);
        mLlWait = findViewById(R.id.ll_wait);
        mLlFail = findViewById(R.id.ll_fail);
        mTvFail = findViewById(R.id.tv_fail);
        mTvSucc = findViewById(R.id.tv_succ);
        mTvTipsTime = findViewById(R.id.tv_tips_time);
        mTvTipsSecond = findViewById(R.id.tv_tips_second);
        mTvTipsWaitWlan = findViewById(R.id.tv_wait_wlan);
        mCllBtSucc = findViewById(R.id.cll_bt_succ);
        mCllBtSucc.setColumnType(1);
        mCllBtFail = findViewById(R.id.cll_bt_fail);
        mCllBtFail.setColumnType(1);

        mBtSucc = findViewById(R.id.bt_succ);
        mBtFail = findViewById(R.id.bt_fail);
        mBtSucc.setOnClickListener(this);
        mBtFail.setOnClickListener(this);
        // The flags set each adapter's icon: success rows get the OK icon and failed rows the fail
        // icon, while the wait adapter replaces both with the wait icon and hides the error text.
        mSuccAdapter = new Adapter(mSuccList, true, false);
        mFailAdapter = new Adapter(mFailList, false, false);

        ListViewForScrollView succLv = findViewById(R.id.lv_succ);
        ListViewForScrollView failLv = findViewById(R.id.lv_fail);
        succLv.setAdapter(mSuccAdapter);
        failLv.setAdapter(mFailAdapter);
        // The lists are disabled so their rows don't react to touches; they only display devices.
        succLv.setEnabled(false);
        failLv.setEnabled(false);

        ListViewForScrollView waitLv = findViewById(R.id.lv_wait_list);
        mWaitAdapter = new Adapter(mWaitList, false, true);
        waitLv.setAdapter(mWaitAdapter);
        waitLv.setEnabled(false);
        // Runs last because it touches the text views, button containers and tip views found
        // above; the view therefore starts in the OPEN state with the tips shown.
        setLogTask(LogTask.OPEN);
    }

    /**
     * 设置成功失败列表
     * @param succList succList
     * @param resultList resultList
     */
    public void setDeviceList(List<DeviceInfo> succList, List<DeviceInfo> resultList) {
        // An empty or null success list hides the success title and button container, but the else
        // branch makes only the title visible again and leaves the container as it was.
        mSuccList.clear();
        if (succList == null || succList.isEmpty()) {
            mTvSucc.setVisibility(GONE);
            mCllBtSucc.setVisibility(GONE);
        } else {
            mTvSucc.setVisibility(VISIBLE);
            mSuccList.addAll(succList);
        }
        mSuccAdapter.notifyDataSetChanged();
        // The failed and waiting lists are rebuilt together from resultList, so each call replaces
        // what an earlier call put in them. This does not rerun showWaitList: the waiting and
        // failed areas keep the visibility set at the last setLogTask(UPLOAD), so call this before
        // setLogTask for them to match the new lists.
        mFailList.clear();
        mWaitList.clear();
        filterFailListByStatus(resultList);
        mFailAdapter.notifyDataSetChanged();
        mWaitAdapter.notifyDataSetChanged();
    }

    /**
     * Only status 1 goes to the waiting list; every other status, including 0, -4 and -101, goes
     * to the failed list. For example statuses [1, 0, -101] give one waiting and two failed
     * devices, each list keeping the order of resultList.
     */
    private void filterFailListByStatus(List<DeviceInfo> resultList) {
        for (DeviceInfo deviceInfo : resultList) {
            if (deviceInfo.getDeviceStatus() == DEVICE_STATUS_WAIT_WIFI) {
                mWaitList.add(deviceInfo);
                continue;
            }
            mFailList.add(deviceInfo);
        }
        Log.d(TAG,"mWaitList size:" + mWaitList.size());
        Log.d(TAG,"mFailList size:" + mFailList.size());
    }

    /**
     * 设置日志采集类型
     * @param logTask logTask
     */
    public void setLogTask(LogTask logTask) {
        // Both resets run first so every task starts from the same state: tips hidden, waiting
        // area hidden, and the failed title and area visible again even if an earlier UPLOAD hid
        // them.
        sLogTask = logTask;
        // 收起提示文字和等待列表
        showTips(false);
        showWaitList(false);
        // Every branch hides the success button container; only COLLECT and UPLOAD show the
        // failed-side button, each with its own retry label, and only UPLOAD shows the waiting
        // list.
        switch (logTask) {
            case OPEN:
                mTvFail.setText(mContext.getText(R.string.rl_open_failed));
                mTvSucc.setText(mContext.getText(R.string.rl_open_successed));
                mCllBtFail.setVisibility(GONE);
                mCllBtSucc.setVisibility(GONE);
                // 显示提示文字
                showTips(true);
                break;
            case COLLECT:
                mTvFail.setText(mContext.getText(R.string.rl_collect_failed));
                mTvSucc.setText(mContext.getText(R.string.rl_collect_successed));
                mBtFail.setText(R.string.rl_collect_again);
                mCllBtFail.setVisibility(VISIBLE);
                mCllBtSucc.setVisibility(GONE);
                break;
            case UPLOAD:
                mTvFail.setText(mContext.getText(R.string.rl_feedback_failed));
                mTvSucc.setText(mContext.getText(R.string.rl_feedback_successed));
                mBtFail.setText(R.string.rl_feedback_again);
                mCllBtFail.setVisibility(VISIBLE);
                mCllBtSucc.setVisibility(GONE);
                showWaitList(true);
                break;
            default:
                break;
        }
    }

    /**
     * 处理按钮点击事件
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored.
        if (mClickListener == null) {
            return;
        }
        // The success button always requests collection of the success list. The only other view
        // wired to this listener is the failed button, whose request depends on the task: COLLECT
        // asks to collect the failed list, any other task asks to upload it.
        if (v.getId() == R.id.bt_succ) {
            mClickListener.collectLog(mSuccAdapter.getDeviceInfoList());
            return;
        }
        if (sLogTask == LogTask.COLLECT) {
            mClickListener.collectLog(mFailAdapter.getDeviceInfoList());
        } else {
            mClickListener.uploadLog(mFailAdapter.getDeviceInfoList());
        }
    }

    private void showTips(Boolean isShow) {
        if (isShow) {
            mTvTipsTime.setVisibility(VISIBLE);
            mTvTipsSecond.setVisibility(VISIBLE);
            // HOUR fills both the plural quantity and the placeholder, so the plural form chosen
            // is the one for 6.
            String text = mContext.getResources().getQuantityString(R.plurals.rd_open_log_switch_time_out,
                    HOUR, HOUR);
            mTvTipsTime.setText(text);
            mTvTipsSecond.setText(mContext.getString(R.string.rl_click_after_problem));
        } else {
            mTvTipsTime.setVisibility(GONE);
            mTvTipsSecond.setVisibility(GONE);
        }
    }

    private void showWaitList(boolean isShow) {
        Log.d(TAG, "showWaitList: " + isShow);
        // Shows the waiting tip and area only when some device waits, and hides the failed title
        // and area when no device failed; for example 2 waiting and 0 failed leaves only the
        // waiting area in view. Only the false branch turns the failed area back on.
        if (isShow) {
            if (mWaitList.size() > 0) {
                mTvTipsWaitWlan.setVisibility(VISIBLE);
                mLlWait.setVisibility(VISIBLE);
            }
            if (mFailList.size() <= 0) {
                mTvFail.setVisibility(GONE);
                mLlFail.setVisibility(GONE);
            }
        } else {
            mTvTipsWaitWlan.setVisibility(GONE);
            mLlWait.setVisibility(GONE);
            mLlFail.setVisibility(VISIBLE);
            mTvFail.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置按钮点击事件
     * @param listener OnButtonClickListener
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * 获取成功按钮
     * @return HwButton
     */
    public HwButton getSuccessButton() {
        return mBtSucc;
    }

    /**
     * 获取失败按钮
     * @return HwButton
     */
    public HwButton getFailButton() {
        return mBtFail;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Notifies the success and failed adapters so their rows are rebuilt after a configuration
        // change such as rotation.
        mFailAdapter.notifyDataSetChanged();
        mSuccAdapter.notifyDataSetChanged();
    }

    /**
     * Serves one of the three device lists, keeping the list reference it was built with and
     * reading the view's static task for row messages.
     */
    private static class Adapter extends BaseAdapter {
        private List<DeviceInfo> mDeviceInfoList;
        private boolean mIsSucc;
        private boolean mIsWait;

        Adapter(List<DeviceInfo> list, boolean isSucc, boolean isWait) {
            mDeviceInfoList = list;
            mIsSucc = isSucc;
            mIsWait = isWait;
        }

        List<DeviceInfo> getDeviceInfoList() {
            return mDeviceInfoList;
        }

        @Override
        public int getCount() {
            return mDeviceInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            // A null list or an out-of-range position returns the boxed value 0 rather than a
            // DeviceInfo, so callers must check the type.
            if (NullUtil.isNull(mDeviceInfoList) || position < 0 || position >= getCount()) {
                return 0;
            }
            return mDeviceInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one, otherwise inflates a new row carrying a
            // ViewHolder tag; a row without that tag is returned unfilled.
            convertView = getItemView(convertView, parent);
            Object tag = convertView.getTag();
            ViewHolder holder = null;
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
            if (holder == null) {
                return convertView;
            }
            if (!NullUtil.isNull(mDeviceInfoList)) {
                DeviceInfo deviceInfo = mDeviceInfoList.get(position);
                holder.imgDevice.setImageResource(DeviceInfoUtils.getDeviceDrawable(deviceInfo.getDeviceType()));
                holder.tvDevice.setText(deviceInfo.getDeviceName());
                Log.d(TAG,"show tvDeviceError status:" + deviceInfo.getDeviceStatus()
                        + " LogTask:" + sLogTask);
                // Status 0 hides the error line. Any other status sets its text from
                // getMsgByStatus, but only -4 and -101 make it visible; other codes keep the
                // visibility the row already had.
                if (deviceInfo.getDeviceStatus() == 0) {
                    holder.tvDeviceError.setVisibility(GONE);
                } else {
                    holder.tvDeviceError.setText(getMsgByStatus(deviceInfo.getDeviceStatus()));
                    if (deviceInfo.getDeviceStatus() == DEVICE_STATUS_REPEAT_OPEN
                            || deviceInfo.getDeviceStatus() == DEVICE_STATUS_OFFLINE) {
                        holder.tvDeviceError.setVisibility(VISIBLE);
                    }
                }
                // Hides the divider under the last row only; with 3 devices, position 2 has none.
                holder.divider.setVisibility(position == mDeviceInfoList.size() - 1 ? GONE : VISIBLE);
                ColumnUtil.getDisplayMetrics(convertView.getContext());
                ColumnUtil.setHwColumnListDividerLayout(holder.divider, false);
            }
            // The success adapter gets the OK icon and the others the fail icon; the wait adapter
            // then overrides this with the wait icon and hides the error line whatever the status.
            int icon = R.drawable.ic_status_ok;
            if (!mIsSucc) {
                icon = R.drawable.ic_status_fail;
            }
            holder.imgIcon.setImageResource(icon);
            if (mIsWait) {
                holder.tvDeviceError.setVisibility(GONE);
                holder.imgIcon.setImageResource(R.drawable.ic_status_wait);
            }
            return convertView;
        }

        /**
         * -101 always maps to the disconnect text. -4 maps to the repeat-open text only while the
         * task is OPEN; otherwise it falls through to the empty default, as any other code does.
         */
        private String getMsgByStatus(int status) {
            switch(status) {
                case DEVICE_STATUS_OFFLINE:
                    return BaseApplication.getAppResources().getString(R.string.rl_disconect);
                case DEVICE_STATUS_REPEAT_OPEN:
                    if (sLogTask == LogTask.OPEN) {
                        return BaseApplication.getAppResources().getString(R.string.rl_repeat_open);
                    }
                default:
                    return UNKNOW_STATUS;
            }
        }

        private View getItemView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent; the ViewHolder is stored as the tag so a recycled row
                // skips these lookups.
                convertView = inflate(parent.getContext(), R.layout.log_task_item, null);
                ViewHolder holder = new ViewHolder();
                holder.imgDevice = convertView.findViewById(R.id.img_this_device);
                holder.tvDevice = convertView.findViewById(R.id.tv_device);
                holder.tvDeviceError = convertView.findViewById(R.id.tv_device_error_msg);
                holder.imgIcon = convertView.findViewById(R.id.img_icon);
                holder.divider = convertView.findViewById(R.id.divider_line);
                convertView.setTag(holder);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView imgDevice;
        TextView tvDevice;
        View divider;
        TextView tvDeviceError;
        ImageView imgIcon;
    }

    /**
     * 回调函数
     *
     */
    public interface OnButtonClickListener {
        /**
         * 采集日志
         * @param list DeviceInfo
         */
        void collectLog(List<DeviceInfo> list);

        /**
         * 上传日志
         * @param list DeviceInfo
         */
        void uploadLog(List<DeviceInfo> list);
    }
}
