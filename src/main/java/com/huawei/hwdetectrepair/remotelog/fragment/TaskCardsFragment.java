/*
 * Shows transaction cards in a list, each titled with its transaction ID and holding one row per
 * feedback entry, with a tips area shown instead while there are no cards. The fragment owns a
 * single card list that the adapter holds by reference, so setCardItemList refills that list in
 * place and notifies the adapter rather than replacing it. The adapter is built in onAttach, so
 * that must run before onCreateView binds it to the ListView. setTopHeight only has an effect if
 * called before the view is created or before a configuration change. Tapping a feedback row opens
 * the history log screen with that entry's logs.
 */
package com.huawei.hwdetectrepair.remotelog.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.activity.HistoryLogListActivity;
import com.huawei.hwdetectrepair.remotelog.bean.FeedbackItem;
import com.huawei.hwdetectrepair.remotelog.bean.HistoryLogInfo;
import com.huawei.hwdetectrepair.remotelog.bean.TransactionIdItem;
import com.huawei.hwdetectrepair.remotelog.utils.LogViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This fragment is used to show task cards.
 *
 */
public class TaskCardsFragment extends Fragment {
    /**
     * Height of the empty-state tip image in dp; converted to pixels with Utils.dip2px before
     * positioning the image.
     */
    private static final int TIP_IMAGE_HEIGHT_DP = 120;
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    /**
     * Only the initial capacity of the card list; the list grows past it as needed.
     */
    private static final int DEFAULT_SIZE = 4;

    private TaskCardsAdapter mAdapter;
    /**
     * Shared by reference with the adapter and never reassigned, so the adapter always sees the
     * current contents.
     */
    private List<TransactionIdItem> mCardItemList = new ArrayList<>(DEFAULT_SIZE);

    private HwColumnLinearLayout mCllTips;
    private HwColumnLinearLayout mCllList;
    /**
     * Stays 0 until setTopHeight is called; while it is 0 or below, the tip image keeps its layout
     * position.
     */
    private int mTopHeight;
    private ImageView mImgTip;
    private Context mContext;

    /**
     * The method to ensure the fragment is attached to activity.
     *
     * @param context Fragment's context.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The adapter gets this same list instance, so cards set before attachment are already
        // visible to it.
        mAdapter = new TaskCardsAdapter(mContext, mCardItemList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cards_listview_layout, null);
        ListView lvCards = view.findViewById(R.id.lv_cards);
        lvCards.setAdapter(mAdapter);

        mCllTips = view.findViewById(R.id.cll_tips_area);
        mCllTips.setColumnType(0);
        mCllList = view.findViewById(R.id.cll_list_area);
        mCllList.setColumnType(0);
        mImgTip = view.findViewById(R.id.img_empty_tip);

        // Positioning needs both a positive top height and an Activity context; otherwise the
        // image is left where the layout puts it.
        if (mTopHeight > 0 && mContext instanceof Activity) {
            LogViewUtils.setTipImagePosition((Activity) mContext, mImgTip, Utils.dip2px(mContext, TIP_IMAGE_HEIGHT_DP),
                    mTopHeight);
        }
        // The tip and list areas are assigned above, so updateView can safely run here; cards set
        // before the view existed are reflected now.
        updateView();
        return view;
    }

    /**
     * Listens for changes in the system configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the positioning from onCreateView with the stored top height, because the
        // activity's dimensions can differ after a configuration change.
        if (mTopHeight > 0 && mContext instanceof Activity) {
            LogViewUtils.setTipImagePosition((Activity) mContext, mImgTip, Utils.dip2px(mContext, TIP_IMAGE_HEIGHT_DP),
                    mTopHeight);
        }
    }

    /**
     * Set the top height of the screen.
     *
     * @param topHeight The value of screen's top height.
     */
    public void setTopHeight(int topHeight) {
        mTopHeight = topHeight;
    }

    /**
     * Update the list of card items.
     *
     * @param cardItems The new value of the list.
     */
    public void setCardItemList(List<TransactionIdItem> cardItems) {
        // A null argument leaves the current cards untouched, while an empty list clears them and
        // brings back the tips area.
        if (cardItems == null) {
            return;
        }
        mCardItemList.clear();
        mCardItemList.addAll(cardItems);
        // Before onAttach the adapter is null; the items are still stored and are shown once the
        // adapter and view exist.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Before onCreateView these views are null and updateView would throw, so the toggle
            // is deferred to onCreateView.
            if (mCllTips != null && mCllList != null) {
                updateView();
            }
        }
    }

    private void updateView() {
        // Requires both column layouts to be non-null, which both callers ensure.
        if (mCardItemList.isEmpty()) {
            mCllTips.setVisibility(View.VISIBLE);
            mCllList.setVisibility(View.GONE);
        } else {
            mCllTips.setVisibility(View.GONE);
            mCllList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This adapter is used to manage the listview.
     *
     */
    private static class TaskCardsAdapter extends BaseAdapter {
        /**
         * Used to inflate rows and, when it is an Activity, to launch the history log screen.
         */
        private Context mContext;
        private List<TransactionIdItem> mCardItemList;

        /**
         * Keeps the caller's list instead of copying it, which is what lets the fragment update
         * cards in place.
         */
        TaskCardsAdapter(Context context, List<TransactionIdItem> cardItemList) {
            mContext = context;
            mCardItemList = cardItemList;
        }

        @Override
        public int getCount() {
            return mCardItemList.size();
        }

        @Override
        public Object getItem(int position) {
            if (NullUtil.isNull(mCardItemList) || position < 0 || position >= getCount()) {
                // An out-of-range position yields the boxed Integer 0, not null, so callers must
                // check the type before casting to TransactionIdItem.
                return 0;
            }
            return mCardItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its ID, so IDs are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = convertView;
            ViewHolder holder = null;
            // A null convertView means there is no recycled row: inflate one and cache its child
            // views in a ViewHolder stored as the tag.
            if (contentView == null) {
                contentView = LayoutInflater.from(mContext).inflate(R.layout.task_card_view, null);
                holder = new ViewHolder();
                holder.tvTitle = contentView.findViewById(R.id.tv_task_id);
                holder.llList = contentView.findViewById(R.id.ll_feedback_items);
                contentView.setTag(holder);
            } else {
                Object tag = contentView.getTag();
                if (tag instanceof ViewHolder) {
                    holder = (ViewHolder) tag;
                }
            }
            // A recycled view whose tag is not a ViewHolder is returned without binding any data.
            if (holder == null) {
                return contentView;
            }

            if (NullUtil.isNull(mCardItemList) || position < 0 || position >= mCardItemList.size()) {
                return contentView;
            }

            TransactionIdItem item = mCardItemList.get(position);
            holder.tvTitle.setText(item.getTransactionId());
            setListArea(item.getFeedbackItemList(), holder.llList);
            return contentView;
        }

        private void setListArea(List<FeedbackItem> feedbackItemList, LinearLayout layout) {
            // Recycled rows still hold the previous card's feedback views, so they are removed
            // before new ones are added.
            layout.removeAllViews();
            if (feedbackItemList == null || feedbackItemList.isEmpty()) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (FeedbackItem item : feedbackItemList) {
                View childView = inflater.inflate(R.layout.feedback_item_layout, null);
                TextView tvFeedbackTimes = childView.findViewById(R.id.tv_feedback_times);
                TextView tvTime = childView.findViewById(R.id.tv_time);
                // The feedback count both chooses the plural form and fills the format
                // placeholder, e.g. 1 and 3 can pick different wordings.
                tvFeedbackTimes.setText(mContext.getResources().getQuantityString(R.plurals.rl_feedback_times,
                        item.getFeedbackTimes(), item.getFeedbackTimes()));
                // The status time is taken as milliseconds since the epoch and shown as
                // year/month/day hours:minutes.
                tvTime.setText(DateUtil.date2String(new Date(item.getStatusTime()), DATE_PATTERN));
                layout.addView(childView);

                // Each lambda captures its own loop item, so every row opens the logs of the entry
                // it shows.
                childView.setOnClickListener(v -> dealWithClick(item));
            }
        }

        private void dealWithClick(FeedbackItem item) {
            // Starting an activity for a result needs an Activity, so clicks do nothing with any
            // other context.
            if (!(mContext instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) mContext;

            List<HistoryLogInfo> logInfoList = item.getLogInfoList();
            // Only a null log list is ignored; an empty list still opens the screen with an empty
            // extra.
            if (logInfoList == null) {
                return;
            }

            ArrayList<String> logs = new ArrayList<>(logInfoList.size());
            for (HistoryLogInfo logInfo : logInfoList) {
                // Each log is passed as its JSON string under the log_list key.
                logs.add(logInfo.getJsonString());
            }
            Intent intent = new Intent(activity, HistoryLogListActivity.class);
            intent.putStringArrayListExtra("log_list", logs);
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Caches the title and feedback container lookups for a row, stored as that row's view tag.
     */
    private static class ViewHolder {
        TextView tvTitle;
        LinearLayout llList;
    }
}
