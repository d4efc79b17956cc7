/*
 * Builds and shows the result page of a SIM card check as one RecyclerView with six row kinds. The
 * constructor rewrites the caller's record list in place into display order: a head row, an error
 * title, the original fault records, then advice or repair rows chosen by the first record's fault
 * id, and a feedback row last. getItemViewType maps each row's title to an ItemType value, and
 * onCreateViewHolder inflates the matching layout and keeps every inflated view so
 * updateAdapterView can resize them after a screen change. The feedback holder stores its views in
 * adapter fields that the feedback bind and the thank-you step use later. Both feedback answers
 * are uploaded under the transaction id of the first record.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.config.CommitResultEntity;
import com.huawei.hwdetectrepair.config.CommitResultTask;
import com.huawei.hwdetectrepair.records.SimDetectRecord;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * sim detect end page, problem detection item view adapter
 *
 */
public class SimDetectResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * item view type enum
     *
     */
    public enum ItemType {
        /**
         * head
         */
        RECYCLE_HEAD(0),
        /**
         * error or advice item
         */
        RECYCLE_TITLE(1),
        /**
         * item list
         */
        RECYCLE_ITEM(2),
        /**
         * advice info
         */
        RECYCLE_ADVICE(3),
        /**
         * repair
         */
        RECYCLE_REPAIR(4),
        /**
         * bottom customer feedback
         */
        RECYCLE_CUSTOMER_FEEDBACK(5),;

        /**
         * Numeric view type shared by getItemViewType and onCreateViewHolder; the values 0 to 5
         * must stay distinct from INVALID_ID.
         */
        private final int itemValue;

        ItemType(int value) {
            this.itemValue = value;
        }

        public int getItemValue() {
            return this.itemValue;
        }
    }

    /**
     * Fractions formatted as localized percentages for the three advice rows; the
     * TITLE_TYPE_PROPORTION strings only tag those rows and are not displayed.
     */
    private static final float PERCENTAGE_75 = 0.75F;

    private static final float PERCENTAGE_8 = 0.08F;

    private static final float PERCENTAGE_2 = 0.02F;

    private static final String TAG = "SimDetectResultAdapter";

    /**
     * fault code for which advice items are shown.
     */
    private static final String SIM_CARD_CHR_ERR_FAULT_CODE = "804001003";

    /**
     * fault code: sim card tray loose.
     */
    private static final String SIM_CARD_TRAY_LOOSE_FAULT_CODE = "804001007";

    /**
     * Initial capacity of the lists below; they still grow past it.
     */
    private static final int LIST_SIZE = 16;

    /**
     * Sentinel titles mark the synthetic rows built in adjustmentData. getItemViewType switches on
     * them, so an original record whose title equals one of them would be drawn as that row kind.
     */
    private static final String HEAD_TYPE = "head";

    private static final String TITLE_TYPE_ERROR = "title_error";

    private static final String TITLE_TYPE_ADVICE = "title_advice";

    private static final String TITLE_TYPE_CUSTOMER_FEEDBACK = "title_customer_feedback";

    private static final String TITLE_TYPE_PROPORTION1 = "75%";

    private static final String TITLE_TYPE_PROPORTION2 = "8%";

    private static final String TITLE_TYPE_PROPORTION3 = "2%";

    private static final String TITLE_TYPE_CUSTOMER_REPAIR = "customer_repair";

    /**
     * Passed as the second argument to ServicePackageUtil.getOtherServiceUri when the user reports
     * the problem as not solved.
     */
    private static final String REPAIR_ZERO = "0";

    /**
     * Returned by getItemViewType for a position past the end of the list.
     */
    private static final int INVALID_ID = -1;

    /**
     * This field and the five below are set by the ViewHolderCustomerFeedback constructor, not
     * here. They point at the views of the feedback holder created last and stay null until one
     * exists, which thanks checks.
     */
    private TextView mTextViewAskUser;

    private View mBottomLayout;

    private View mUserExperience;

    private View mDividerView;

    private View mUsefulLayout;

    private View mUselessLayout;

    private Context mContext;

    /**
     * Taken from the first input record in adjustmentData and sent with each feedback upload;
     * stays null when the input was empty.
     */
    private String mTransactionId;

    private List<SimDetectRecord> mDataList;

    /**
     * Holds only the caller's original records. Its size is the fault count in the head and tells
     * which row is the last error row.
     */
    private List<SimDetectRecord> mErrorItemList = new ArrayList<>(LIST_SIZE);

    /**
     * Views whose padding updateAdapterView refreshes through FoldScreenUtils.
     */
    private List<View> mPaddingUpdateViewList = new ArrayList<>(LIST_SIZE);

    /**
     * Every view inflated in onCreateViewHolder, so that updateAdapterView can reset their widths
     * after a screen change.
     */
    private List<View> mItemViewList = new ArrayList<>(LIST_SIZE);

    public SimDetectResultAdapter(Context context, ArrayList<SimDetectRecord> datas) {
        // mContext must be set before adjustmentData runs, because adding the advice rows reads
        // string resources through it.
        mContext = context;
        mDataList = adjustmentData(datas);
    }

    private String getTransactionId() {
        return mTransactionId;
    }

    private void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    /**
     * Store the transaction id and build the display list: head, error title, error items,
     * advice or repair items and the customer feedback item
     *
     * @param datas sim card data
     * @return adjust data
     */
    private ArrayList<SimDetectRecord> adjustmentData(ArrayList<SimDetectRecord> datas) {
        // Null or empty input yields a fresh empty list, leaving the caller's list unchanged and
        // the transaction id null.
        if (datas != null && datas.size() > 0) {
            setTransactionId(datas.get(0).getTransactionId());
            // The originals are copied out before the clear because the same list object is
            // refilled and returned, so the caller's list ends up holding the display rows.
            mErrorItemList.addAll(datas);
            datas.clear();
            datas.add(new SimDetectRecord(HEAD_TYPE));
            datas.add(new SimDetectRecord(TITLE_TYPE_ERROR));
            // With n records, the originals sit at positions 2 through n + 1; displayItemView
            // relies on this offset.
            datas.addAll(mErrorItemList);

            // Only the first record's fault id decides the extra rows. Since one id can equal at
            // most one of the two codes, at most one of the advice and repair blocks runs.
            if (SIM_CARD_CHR_ERR_FAULT_CODE.equals(mErrorItemList.get(0).getFaultId())) {
                Log.d(TAG, "add advice items to the page");
                datas.add(new SimDetectRecord(TITLE_TYPE_ADVICE));
                datas.addAll(addAdviceItem());
            }

            if (SIM_CARD_TRAY_LOOSE_FAULT_CODE.equals(mErrorItemList.get(0).getFaultId())) {
                Log.d(TAG, "add repair items to the page");
                datas.add(new SimDetectRecord(TITLE_TYPE_CUSTOMER_REPAIR));
            }

            // With three records and the advice code, the result is the head, the error title,
            // three records, the advice title, three advice rows and the feedback row: ten rows.
            datas.add(new SimDetectRecord(TITLE_TYPE_CUSTOMER_FEEDBACK));
            return datas;
        } else {
            Log.d(TAG, "Data collection is empty");
            return new ArrayList<>(LIST_SIZE);
        }
    }

    /**
     * Builds the three advice rows in a fixed order, 75, 8 and then 2 percent, each tagged by its
     * proportion title and carrying its advice text as content.
     */
    private List<SimDetectRecord> addAdviceItem() {
        SimDetectRecord simDetectRecord75 = new SimDetectRecord(TITLE_TYPE_PROPORTION1);
        simDetectRecord75.setContent(mContext.getResources().getString(R.string.replace_new_sim_card));
        SimDetectRecord simDetectRecord8 = new SimDetectRecord(TITLE_TYPE_PROPORTION2);
        simDetectRecord8.setContent(mContext.getResources().getString(R.string.wipe_sim_card));
        SimDetectRecord simDetectRecord2 = new SimDetectRecord(TITLE_TYPE_PROPORTION3);
        simDetectRecord2.setContent(mContext.getResources().getString(R.string.reinsert_sim_card));
        List<SimDetectRecord> adviceItems = new ArrayList<>(LIST_SIZE);
        adviceItems.add(simDetectRecord75);
        adviceItems.add(simDetectRecord8);
        adviceItems.add(simDetectRecord2);
        return adviceItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        Log.d(TAG, "create view holder");
        // Each branch records the inflated view in mItemViewList so that later width updates reach
        // it.
        if (viewType == ItemType.RECYCLE_HEAD.getItemValue()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.sim_detect_result_head, parent, false);
            mItemViewList.add(view);
            return new ViewHolderHead(view);
        } else if (viewType == ItemType.RECYCLE_TITLE.getItemValue()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.sim_detect_result_title, parent, false);
            mItemViewList.add(view);
            return new ViewHolderTitle(view);
        } else if (viewType == ItemType.RECYCLE_ITEM.getItemValue()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.sim_detect_result_content, parent, false);
            mItemViewList.add(view);
            return new ViewHolderItem(view);
        } else if (viewType == ItemType.RECYCLE_ADVICE.getItemValue()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.sim_detect_result_advice, parent, false);
            mItemViewList.add(view);
            return new ViewHolderAdvice(view);
        } else if (viewType == ItemType.RECYCLE_REPAIR.getItemValue()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.sim_detect_result_repair, parent, false);
            mItemViewList.add(view);
            return new ViewHolderRepair(view);
        } else if (viewType == ItemType.RECYCLE_CUSTOMER_FEEDBACK.getItemValue()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.result_item_bottom, parent, false);
            mItemViewList.add(view);
            return new ViewHolderCustomerFeedback(view);
        } else {
            Log.d(TAG, "No matching viewType");
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "bind view holder");
        // Guards against negative positions; the display methods that read mDataList check the
        // upper bound again themselves.
        if (position < 0 || mDataList.size() < position) {
            return;
        }

        // Dispatch goes by holder class, which matches the type getItemViewType chose for this
        // position.
        if (holder instanceof ViewHolderHead) {
            displayHeadView((ViewHolderHead) holder);
        } else if (holder instanceof ViewHolderTitle) {
            displayTitleView((ViewHolderTitle) holder, position);
        } else if (holder instanceof ViewHolderItem) {
            displayItemView((ViewHolderItem) holder, position);
        } else if (holder instanceof ViewHolderAdvice) {
            displayAdviceView((ViewHolderAdvice) holder, position);
        } else if (holder instanceof ViewHolderRepair) {
            displayRepairView((ViewHolderRepair) holder, position);
        } else if (holder instanceof ViewHolderCustomerFeedback) {
            displayCustomerFeedbackView((ViewHolderCustomerFeedback) holder, position);
        } else {
            Log.d(TAG, "No type matching holder instance");
        }
    }

    private void displayHeadView(ViewHolderHead holder) throws Resources.NotFoundException {
        // The count is the number of original records, so three records select the plural form for
        // 3 and insert 3.
        holder.imageView.setImageResource(R.drawable.icon_bad_result_test);
        holder.textView.setText(String.format(Locale.ENGLISH, mContext.getResources()
            .getQuantityString(R.plurals.self_finish_fault, mErrorItemList.size(), mErrorItemList.size())));
    }

    private void displayTitleView(ViewHolderTitle holder, int position) throws Resources.NotFoundException {
        if (position >= mDataList.size()) {
            return;
        }
        String title = mDataList.get(position).getTitle();
        String errorContent = mContext.getResources().getString(R.string.manual_initial_abnormal);
        String adviceContent = mContext.getResources().getString(R.string.manual_initial_advice);
        // Only the error title gets the abnormal heading; any other title row, which is the advice
        // title, gets the advice heading, upper-cased in the default locale.
        holder.textView.setText((TextUtils.equals(title, TITLE_TYPE_ERROR) ? errorContent : adviceContent)
            .toUpperCase(Locale.getDefault()));
    }

    private void displayItemView(ViewHolderItem holder, int position) {
        if (position >= mDataList.size()) {
            return;
        }
        String content = mDataList.get(position).getContent();
        holder.textViewTitle.setText(content);
        holder.imageViewEnd.setVisibility(View.VISIBLE);
        // Every error row shows the bad icon, since this view type holds only the original fault
        // records.
        holder.imageViewEnd.setImageResource(R.drawable.icon_bad_list_test);
        // The last error row, after the head and the error title, hides its divider and shows the
        // bottom view. With three records, this is the row at position 4.
        if (position - 1 >= mErrorItemList.size()) {
            holder.bottomLine.getBackground().mutate().setAlpha(0);
            holder.bottomView.setVisibility(View.VISIBLE);
        }
    }

    private void displayAdviceView(ViewHolderAdvice holder, int position) {
        if (position > mDataList.size()) {
            return;
        }
        // The percent format follows the default locale, so 0.75F becomes 75% in English but may
        // place the sign or digits differently in other locales.
        NumberFormat percentInstance = NumberFormat.getPercentInstance(Locale.getDefault());
        SimDetectRecord record = mDataList.get(position);
        String dataProportion = record.getTitle();
        String adviceProportion;
        // Any title other than the 75% and 8% tags falls through to the 2% value.
        if (TITLE_TYPE_PROPORTION1.equals(dataProportion)) {
            adviceProportion = percentInstance.format(PERCENTAGE_75);
        } else if (TITLE_TYPE_PROPORTION2.equals(dataProportion)) {
            adviceProportion = percentInstance.format(PERCENTAGE_8);
        } else {
            adviceProportion = percentInstance.format(PERCENTAGE_2);
        }
        String userAdvice = record.getContent();
        // Every advice row shows the same customer label above its advice text.
        String user = mContext.getResources().getString(R.string.manual_initial_customer);
        holder.textViewProportion.setText(adviceProportion);
        holder.textViewUser.setText(user);
        holder.textViewAdvice.setText(userAdvice);
    }

    private void displayRepairView(ViewHolderRepair holder, int position) {
        if (position > mDataList.size()) {
            return;
        }

        // The button opens the hardware service page; if no app handles it, gotoMoreServiceAct
        // only logs the failure.
        holder.repairButton.setOnClickListener((View v) -> {
            gotoMoreServiceAct();
        });
    }

    private void displayCustomerFeedbackView(ViewHolderCustomerFeedback holder, int position) {
        if (position > mDataList.size()) {
            return;
        }
        // These fields belong to the feedback holder created last. The divider and the experience
        // section are hidden, leaving only the question and the two answers.
        mDividerView.setVisibility(View.GONE);
        mUserExperience.setVisibility(View.GONE);
        holder.textViewEndNo.setText(mContext.getString(R.string.self_end_no).toUpperCase(Locale.ROOT));
        holder.textViewEndYes.setText(mContext.getString(R.string.self_end_yes).toUpperCase(Locale.ROOT));
        // Not solved: uploads the unsolved answer, then opens the other-service page.
        mUselessLayout.setOnClickListener((View v) -> {
            upLoadStatus("iscomment", "unsolved");
            startOtherService();
        });

        // Solved: thanks swaps the prompt text, hides the answer buttons and uploads the solved
        // answer.
        mUsefulLayout.setOnClickListener((View v) -> thanks());
    }

    private void gotoMoreServiceAct() {
        try {
            // Catching ActivityNotFoundException keeps a missing viewer from crashing the page;
            // the tap then only logs.
            Intent intent = new Intent(Intent.ACTION_VIEW, ServicePackageUtil.getHardWareMoreUri());
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity_error");
        }
    }

    private void startOtherService() {
        Intent more = new Intent();
        more.setAction(Intent.ACTION_VIEW);
        Uri uri = ServicePackageUtil.getOtherServiceUri("", REPAIR_ZERO);
        more.setData(uri);
        // Launched the same way as in gotoMoreServiceAct, so a missing handler is only logged.
        try {
            mContext.startActivity(more);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get more service activity");
        }
    }

    private void thanks() {
        // Both views come from the feedback holder; before one is created nothing happens and no
        // upload is sent.
        if (mBottomLayout != null && mTextViewAskUser != null) {
            mTextViewAskUser.setText(mContext.getResources().getString(R.string.self_finish_thunks));
            // INVISIBLE rather than GONE keeps the row's height, so the list does not shift after
            // the tap.
            mBottomLayout.setVisibility(View.INVISIBLE);
            upLoadStatus("iscomment", "solved");
        }
    }

    /**
     * Each call builds a new entity with the given tag and answer, the stored transaction id, and
     * fixed operate and type values of 1, and hands it to a new CommitResultTask built on the
     * application context.
     */
    private void upLoadStatus(String tag, String status) {
        CommitResultEntity commitResultEntity = new CommitResultEntity();
        commitResultEntity.setTag(tag);
        commitResultEntity.setTransId(getTransactionId());
        commitResultEntity.setOperate("1");
        commitResultEntity.setType("1");
        commitResultEntity.setUseradvice(status);
        CommitResultTask commitResultTask = new CommitResultTask(BaseApplication.getAppContext());
        commitResultTask.commitResultUpload(commitResultEntity);
    }

    @Override
    public int getItemCount() {
        // adjustmentData never returns null, but a null list would still count as empty here.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end return INVALID_ID, which matches none of the branches in
        // onCreateViewHolder.
        if (position >= mDataList.size()) {
            return INVALID_ID;
        }
        String titleType = mDataList.get(position).getTitle();
        switch (titleType) {
            case HEAD_TYPE:
                return ItemType.RECYCLE_HEAD.getItemValue();
            case TITLE_TYPE_ERROR:
            case TITLE_TYPE_ADVICE:
                return ItemType.RECYCLE_TITLE.getItemValue();
            case TITLE_TYPE_CUSTOMER_FEEDBACK:
                return ItemType.RECYCLE_CUSTOMER_FEEDBACK.getItemValue();
            case TITLE_TYPE_PROPORTION1:
            case TITLE_TYPE_PROPORTION2:
            case TITLE_TYPE_PROPORTION3:
                return ItemType.RECYCLE_ADVICE.getItemValue();
            case TITLE_TYPE_CUSTOMER_REPAIR:
                return ItemType.RECYCLE_REPAIR.getItemValue();
            default:
                // Any title not covered by the cases above, which means each original fault
                // record, becomes a plain item row.
                return ItemType.RECYCLE_ITEM.getItemValue();
        }
    }

    /**
     * when screen changes, update the width of the item views and the padding of the view list
     */
    public void updateAdapterView() {
        // Resets every recorded view to the current screen width, then refreshes padding through
        // FoldScreenUtils; call it after the screen size changes.
        if (mItemViewList != null && mItemViewList.size() > 0) {
            for (View view : mItemViewList) {
                updateItemViewWidth(view);
            }
        }
        FoldScreenUtils.updateViewListPadding(mContext, mPaddingUpdateViewList);
    }

    private void updateItemViewWidth(View contentView) {
        if (contentView != null) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // The width is forced to the value returned by Utils.getScreenWidth for the current
            // context.
            layoutParams.width = Utils.getScreenWidth(mContext);
            contentView.setLayoutParams(layoutParams);
        }
    }

    private class ViewHolderHead extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final ImageView imageView;

        private ViewHolderHead(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.id_icon);
            textView = itemView.findViewById(R.id.count_problem);
        }
    }

    private class ViewHolderTitle extends RecyclerView.ViewHolder {
        private final TextView textView;

        private ViewHolderTitle(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_title);
        }
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder {
        private final TextView textViewTitle;
        private final ImageView imageViewEnd;
        private final View bottomLine;
        private final View bottomView;

        private ViewHolderItem(View itemView) {
            super(itemView);
            imageViewEnd = itemView.findViewById(R.id.icon_end);
            textViewTitle = itemView.findViewById(R.id.tv_item_title);
            bottomLine = itemView.findViewById(R.id.group_divider);
            bottomView = itemView.findViewById(R.id.bottom_view);
        }
    }

    private class ViewHolderAdvice extends RecyclerView.ViewHolder {
        private final TextView textViewProportion;
        private final TextView textViewUser;
        private final TextView textViewAdvice;

        private ViewHolderAdvice(View itemView) {
            super(itemView);
            textViewProportion = itemView.findViewById(R.id.advice_proportion);
            textViewUser = itemView.findViewById(R.id.user);
            textViewAdvice = itemView.findViewById(R.id.text_advice);
        }
    }

    /**
     * Static because it reads no adapter field; the click handler is attached later in
     * displayRepairView.
     */
    private static class ViewHolderRepair extends RecyclerView.ViewHolder {
        private final HwButton repairButton;

        private ViewHolderRepair(View itemView) {
            super(itemView);
            repairButton = itemView.findViewById(R.id.sim_button);
        }
    }

    private class ViewHolderCustomerFeedback extends RecyclerView.ViewHolder {
        private final TextView textViewEndNo;
        private final TextView textViewEndYes;

        /**
         * Besides its own text views, the constructor writes the adapter's feedback fields, so a
         * feedback holder created later replaces the views those fields point to.
         */
        private ViewHolderCustomerFeedback(View itemView) {
            super(itemView);
            mUserExperience = itemView.findViewById(R.id.ly_user_experience);
            mDividerView = itemView.findViewById(R.id.divider_view);
            textViewEndNo = itemView.findViewById(R.id.tv_end_no);
            textViewEndYes = itemView.findViewById(R.id.tv_end_yes);
            mUsefulLayout = itemView.findViewById(R.id.resolvelayout);
            mUselessLayout = itemView.findViewById(R.id.unresolvelayout);
            mTextViewAskUser = itemView.findViewById(R.id.bottom_feedback);
            mBottomLayout = itemView.findViewById(R.id.bottom_end);
            // Border padding is applied once, when the view is created, not on each bind.
            BorderUiUtils.setViewPadding(itemView);
        }
    }
}
