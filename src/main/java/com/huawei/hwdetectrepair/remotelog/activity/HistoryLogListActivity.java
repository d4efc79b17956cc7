package com.huawei.hwdetectrepair.remotelog.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.HistoryLogInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the log files of one remote log task: name, size, state and time of each, as the task
 * card passed them (extra "log_list", one HistoryLogInfo JSON text each).
 */
public class HistoryLogListActivity extends BaseActivity {
    private static final String TAG = "HistoryLogListActivity";

    private static final String KEY_LOG_LIST = "log_list";

    private static final String SEPARATOR = "  ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rl_activity_history_log_list);
        setActionBar(findViewById(R.id.hw_toolbar));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        List<HistoryLogInfo> logs = new ArrayList<>();
        // A missing extra leaves the list empty. A text that does not parse is skipped, not shown.
        ArrayList<String> logTexts = getIntent().getStringArrayListExtra(KEY_LOG_LIST);
        if (logTexts != null) {
            for (String text : logTexts) {
                HistoryLogInfo.getInstance(text).ifPresent(logs::add);
            }
        }
        ListView listView = findViewById(R.id.lv_history_logs);
        listView.setAdapter(new LogInfoAdapter(this, logs));
        // The empty view shows when no log parsed.
        listView.setEmptyView(findViewById(R.id.tv_no_history_log));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, going back to the task card.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the name, and below it the size, state and time, of each log file.
     */
    private static class LogInfoAdapter extends ArrayAdapter<HistoryLogInfo> {
        LogInfoAdapter(Context context, List<HistoryLogInfo> logs) {
            // The row comes from simple_list_item_2; super.getView fills text1 with the item's
            // toString, and getView then replaces both lines.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, logs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            HistoryLogInfo info = getItem(position);
            if (info != null) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(info.getFileName());
                String[] states = getContext().getResources().getStringArray(R.array.rl_history_log_status);
                int status = info.getStatus();
                // The status indexes the state names. Out of range it shows as the bare number;
                // for example, status 7 with 4 names shows "7".
                String state = status >= 0 && status < states.length ? states[status] : String.valueOf(status);
                // The status time is in milliseconds and is shown in the user's own date and time
                // formats.
                String time = DateFormat.getDateFormat(getContext()).format(new Date(info.getStatusTime()))
                    + " " + DateFormat.getTimeFormat(getContext()).format(new Date(info.getStatusTime()));
                ((TextView) view.findViewById(android.R.id.text2)).setText(info.getFileSize() + SEPARATOR + state
                    + SEPARATOR + time);
            }
            return view;
        }
    }
}
