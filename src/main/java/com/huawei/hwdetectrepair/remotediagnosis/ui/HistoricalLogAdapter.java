/*
 * Builds a RecyclerView list of historical log files, grouped into a pending section followed by a
 * success section, with a header row leading each section. The constructor splits the input by
 * state into one flat list, and each entry's type (1 for header, 0 for log) drives which layout
 * onCreateViewHolder inflates and whether onBindViewHolder calls bindHeaderView or bindItemView.
 * Log rows show the file name plus a localized date and a size rebuilt into bytes by getLocalSize
 * and toByteString. Each bind appends the card or header label to a list that callers read through
 * the two getters, and setMyClickEvent has to be called before a pending row's feedback button is
 * tapped.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.huawei.uikit.hwsubheader.widget.HwSubHeader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the historical log list, grouped under pending and success headers
 *
 */
public class HistoricalLogAdapter extends HwSubHeader.SubHeaderRecyclerAdapter {
    /**
     * tag info
     */
    private static final String TAG = "HistoricalLogAdapter";
    /**
     * List size
     */
    private static final int LIST_SIZE = 10;

    /**
     * Byte base used on SDK 27 and below
     */
    private static final int BYTE_NUM_VERSION_LOW = 1024;

    /**
     * Byte base used above SDK 27
     */
    private static final int BYTE_NUM_VERSION_HIGH = 1000;

    /**
     * Divisor applied to the size after the decimal point is removed
     */
    private static final int BYTE_SWITCH_RATIO = 100;

    /**
     * Item type returned for an invalid position
     */
    private static final int ITEM_TYPE_ERROR = -1;

    /**
     * State string matched against getState() for success entries; it is also the state of the
     * success header entry.
     */
    private static final String FEEDBACK_SUCCESS = "success";

    private static final String FEEDBACK_FAIL = "fail";

    /**
     * State string for entries that still await feedback; these are listed first and get a
     * feedback button.
     */
    private static final String FEEDBACK_PENDING = "pending";

    /**
     * Date format types
     */
    private static final String DATA_FORMAT_TYPE = "yy/MM/dd HH:mm";

    private static final String STRING_DOT = ".";

    /**
     * Separates the formatted date from the formatted size in a row's second line.
     */
    private static final String STRING_SPACE = " ";

    /**
     * Offset from the dot to the end of the numeric part of the size
     */
    private static final int NUM_END_INDEX = 3;

    /**
     * Flat display list that positions index into: pending header and pending logs, then success
     * header and success logs.
     */
    private List<HistoricalLogInfo> mHistoricalLogInfoLists;
    private Context mContext;
    /**
     * Item card views collected on every item bind, in bind order, and returned as is by
     * getMarginsUpdateGroupViewList.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);
    /**
     * Header label views collected on every header bind and returned by
     * getMarginsUpdateHeaderViewList.
     */
    private List<View> mMarginsUpdateHeaderViewList = new ArrayList<>(LIST_SIZE);
    /**
     * Callback for the feedback button. The click handler calls it without a null check, so it is
     * set through setMyClickEvent before use.
     */
    private MyClickEvent mMyClickEvent;

    /**
     * Entries whose state is neither pending nor success are left out. A section is added only if
     * it holds more than its header. For example, 2 pending, 0 success and 3 other entries give
     * [pending header, p1, p2], so the list has 3 rows and no success header.
     */
    HistoricalLogAdapter(Context context, List<HistoricalLogInfo> historicalLogInfos) {
        mContext = context;
        // Header entries use type 1, which getItemType reports and onCreateViewHolder turns into a
        // HeaderViewHolder.
        HistoricalLogInfo successHeader = new HistoricalLogInfo(1, FEEDBACK_SUCCESS);
        HistoricalLogInfo pendingHeader = new HistoricalLogInfo(1, FEEDBACK_PENDING);
        List<HistoricalLogInfo> feedBackSuc = new ArrayList<>(LIST_SIZE);
        List<HistoricalLogInfo> feedBackPending = new ArrayList<>(LIST_SIZE);
        feedBackSuc.add(successHeader);
        feedBackPending.add(pendingHeader);
        for (HistoricalLogInfo logInfo : historicalLogInfos) {
            if (HistoricalLogAdapter.FEEDBACK_PENDING.equals(logInfo.getState())) {
                feedBackPending.add(logInfo);
            }
            if (HistoricalLogAdapter.FEEDBACK_SUCCESS.equals(logInfo.getState())) {
                feedBackSuc.add(logInfo);
            }
        }
        mHistoricalLogInfoLists = new ArrayList<>(LIST_SIZE);
        // A size of 1 means only the header is present, so an empty section shows no header.
        if (feedBackPending.size() > 1) {
            mHistoricalLogInfoLists.addAll(feedBackPending);
        }
        if (feedBackSuc.size() > 1) {
            mHistoricalLogInfoLists.addAll(feedBackSuc);
        }
    }

    /**
     * Reports each entry's own type. An out-of-range position yields -1, for which
     * onCreateViewHolder creates no holder.
     */
    @Override
    public int getItemType(int position) {
        if (position >= 0 && position < mHistoricalLogInfoLists.size()) {
            return mHistoricalLogInfoLists.get(position).getType();
        } else {
            return ITEM_TYPE_ERROR;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder ,viewType = " + viewType);
        // view type 1 is a header, 0 is a log item
        if (viewType == 1) {
            // Inflated without a parent, so the layout's root layout params are not applied
            // against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.his_subheader_header, null, false);
            Log.i(TAG, "onCreateViewHolder header");
            return new HeaderViewHolder(view);
        } else if (viewType == 0) {
            Log.i(TAG, "onCreateViewHolder item");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.historical_log_list_item, null, false);
            return new ItemViewHolder(view);
        }
        // Reached for any type other than 0 or 1, such as the -1 from getItemType.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        Log.i(TAG, "onBindViewHolder ，the position = " + pos);
        // Binds only positions inside the current list. Other positions leave the holder as it
        // was.
        if (pos >= 0 && pos <= mHistoricalLogInfoLists.size() - 1) {
            HistoricalLogInfo logInfo = mHistoricalLogInfoLists.get(pos);
            if (holder instanceof HeaderViewHolder) {
                Log.i(TAG, "onBindViewHolder for header");
                bindHeaderView((HeaderViewHolder) holder, logInfo);
            }
            if (holder instanceof ItemViewHolder) {
                Log.i(TAG, "onBindViewHolder for item");
                bindItemView((ItemViewHolder) holder, logInfo, pos);
            }
        }
    }

    /**
     * Sets the header label from its section state. Any other state leaves the label empty, yet it
     * is still made visible.
     */
    private void bindHeaderView(HeaderViewHolder headerViewHolder, HistoricalLogInfo logInfo) {
        String stat = "";
        switch (logInfo.getState()) {
            case FEEDBACK_PENDING:
                stat = mContext.getResources().getString(R.string.rd_state_feedback_log_pending);
                break;
            case FEEDBACK_SUCCESS:
                stat = mContext.getResources().getString(R.string.rd_state_feedback_log_succeed);
                break;
            default:
                break;
        }
        headerViewHolder.mLogStat.setText(stat);
        headerViewHolder.mLogStat.setVisibility(View.VISIBLE);
        headerViewHolder.itemView.setVisibility(View.VISIBLE);
        // Appended on every bind, so a recycled header can be added again.
        mMarginsUpdateHeaderViewList.add(headerViewHolder.mLogStat);
    }

    /**
     * Uses the following entry to decide the spacing under a pending row. The last row has no
     * following entry.
     */
    private void bindItemView(ItemViewHolder itemViewHolder, HistoricalLogInfo logInfo, int pos) {
        HistoricalLogInfo nextInfo = null;
        if (pos < mHistoricalLogInfoLists.size() - 1) {
            nextInfo = mHistoricalLogInfoLists.get(pos + 1);
        }
        mMarginsUpdateGroupViewList.add((ViewGroup) itemViewHolder.itemView.findViewById(R.id.item_card));
        itemViewHolder.mLogName.setText(logInfo.getFileName());
        StringBuilder date = new StringBuilder().append(getLocalDate(logInfo.getDate())).append(STRING_SPACE).
                append(getLocalSize(logInfo.getSize()));
        itemViewHolder.mLogDateSize.setText(date);
        if (FEEDBACK_PENDING.equals(logInfo.getState())) {
            itemViewHolder.mTextArea.setVisibility(View.GONE);
            itemViewHolder.mButtonArea.setVisibility(View.VISIBLE);
            itemViewHolder.mFeedbackBn.setVisibility(View.VISIBLE);
            // The position is captured at bind time and checked again against the list size when
            // clicked, and the entry found there is passed to the callback.
            itemViewHolder.mFeedbackBn.setOnClickListener(view -> {
                if (pos >= 0 && pos <= mHistoricalLogInfoLists.size() - 1) {
                    mMyClickEvent.onFeedBackPressed(mHistoricalLogInfoLists.get(pos));
                }
            });
            // The spacer keeps its space when the next row is another pending log or this is the
            // last row. It collapses when the next row is the success header.
            if (nextInfo == null || FEEDBACK_PENDING.equals(nextInfo.getState())) {
                itemViewHolder.mSpaceArea.setVisibility(View.INVISIBLE);
            } else {
                itemViewHolder.mSpaceArea.setVisibility(View.GONE);
            }
        } else {
            // Success rows hide the button area, keep the spacer's space and show the text area
            // instead.
            itemViewHolder.mButtonArea.setVisibility(View.GONE);
            itemViewHolder.mSpaceArea.setVisibility(View.INVISIBLE);
            itemViewHolder.mTextArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mHistoricalLogInfoLists.size();
    }

    /**
     * Get the local regional time and date formatted output
     *
     * @param date Current date
     * @return Current regional time date
     */
    private String getLocalDate(String date) {
        String tagDate = "";
        if (!TextUtils.isEmpty(date)) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
            SimpleDateFormat sdf;
            try {
                sdf = new java.text.SimpleDateFormat(DATA_FORMAT_TYPE);
                tagDate = dateFormat.format(sdf.parse(date));
                Log.i(TAG, "tagDate : " + tagDate);
            } catch (ParseException e) {
                Log.e(TAG, "parse error !");
            }
        }
        return tagDate;
    }

    /**
     * Formatted size
     *
     * @param size size text with two decimals followed by its unit
     * @return formatted file size, or the input when it has no such decimals
     */
    private String getLocalSize(String size) {
        String prefixSize = "";
        String suffixSize = "";
        long resultSize = 0;
        String sizeString = "";
        if (!TextUtils.isEmpty(size)) {
            if (size.contains(STRING_DOT) && size.length() >= size.indexOf(STRING_DOT) + NUM_END_INDEX) {
                prefixSize = size.substring(0, size.indexOf('.') + NUM_END_INDEX);
                suffixSize = size.substring(size.indexOf('.') + NUM_END_INDEX);
            } else {
                return size;
            }
        }
        // Empty input skips the split, so the blank prefix fails to parse and the size stays 0.
        // Any non-numeric prefix likewise leaves 0 to be formatted.
        try {
            resultSize = toByteString(Long.valueOf(prefixSize.replace(STRING_DOT, "")), suffixSize);
        } catch (NumberFormatException e) {
            Log.i(TAG, "log size format exception, the string cannot be parsed as a long");
        }
        sizeString = Formatter.formatFileSize(mContext, resultSize);
        Log.i(TAG, "num : " + size + " size : " + prefixSize + " unit : " + suffixSize + " sizeString : " + sizeString);
        return sizeString;
    }

    /**
     * Scales the dot-free number by the unit's first letter (G, M or K, otherwise bytes) and
     * divides by 100 to restore the two removed decimals. Dividing last keeps the decimals from
     * being truncated before scaling.
     */
    private long toByteString(Long prefix, String suffix) {
        int baseByte = 0;
        // Multiplies by 1024 on SDK 27 and below and by 1000 above it. The arithmetic is in long
        // because prefix unboxes to long.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            baseByte = BYTE_NUM_VERSION_LOW;
        } else {
            baseByte = BYTE_NUM_VERSION_HIGH;
        }
        Log.i(TAG, "baseByte : " + baseByte);
        long resultSize = 0;
        if (suffix.startsWith("G")) {
            resultSize = prefix * baseByte * baseByte * baseByte;
        } else if (suffix.startsWith("M")) {
            resultSize = prefix * baseByte * baseByte;
        } else if (suffix.startsWith("K")) {
            resultSize = prefix * baseByte;
        } else {
            resultSize = prefix;
        }
        Log.i(TAG, "resultSize : " + resultSize);
        return resultSize / BYTE_SWITCH_RATIO;
    }

    /**
     * Uses the position itself as the stable id, so an id follows the row slot, not the log entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Supplies no header view by position. Headers here are ordinary rows of type 1.
     */
    @Override
    public View getHeaderViewAsPos(int position, Context context) {
        return null;
    }

    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        return mMarginsUpdateGroupViewList;
    }

    public List<View> getMarginsUpdateHeaderViewList() {
        return mMarginsUpdateHeaderViewList;
    }

    /**
     * Registers the receiver of feedback presses from pending rows. It replaces any earlier
     * callback.
     */
    void setMyClickEvent(MyClickEvent event) {
        mMyClickEvent = event;
    }

    /**
     * The header view holder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Label that bindHeaderView fills with the section's state text.
         */
        private TextView mLogStat;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            this.mLogStat = (TextView) headerView.findViewById(R.id.log_state);
        }
    }

    /**
     * The type of view holder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row views looked up once when the holder is created. bindItemView toggles the button,
         * spacer and text areas per state.
         */
        private LinearLayout mCardView;
        private TextView mLogName;
        private TextView mLogDateSize;
        private LinearLayout mButtonArea;
        private TextView mFeedbackBn;
        private LinearLayout mSpaceArea;
        private View mTextArea;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.mCardView = (LinearLayout) itemView.findViewById(R.id.item_card);
            this.mLogName = (TextView) itemView.findViewById(R.id.log_file_name);
            this.mLogDateSize = (TextView) itemView.findViewById(R.id.dateAndsize);
            this.mButtonArea = (LinearLayout) itemView.findViewById(R.id.bt_area);
            this.mFeedbackBn = (TextView) itemView.findViewById(R.id.feedback_click);
            this.mSpaceArea = (LinearLayout) itemView.findViewById(R.id.space_area);
            this.mTextArea = itemView.findViewById(R.id.text_area);
        }
    }

    /**
     * Implemented by the list's host to act on a pending log whose feedback button was pressed.
     */
    public interface MyClickEvent {
        /**
         * Log feedback button pressed
         *
         * @param logInfo Log info
         */
        void onFeedBackPressed(HistoricalLogInfo logInfo);
    }
}
