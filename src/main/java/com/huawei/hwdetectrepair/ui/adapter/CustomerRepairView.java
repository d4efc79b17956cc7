/*
 * Shows a card list of check results, one row per item with a fault title and advice line,
 * followed by one extra row holding an advice text and a single button. The adapter tells the two
 * row kinds apart by position: positions below the data size are item rows and the position just
 * past them is the button row. The view type it returns is the layout resource itself, which
 * onCreateViewHolder inflates directly. Two flags set from outside, the customer-advice switch and
 * an optional advice string, decide which texts appear, and a button click hands the whole data
 * list to the registered ClickEvent.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.RecyclerCardView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.utils.FaultDesFormatUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.List;

/**
 * 客户服务view
 *
 */
public class CustomerRepairView extends RecyclerCardView<RecyclerView.ViewHolder, CheckResultItem> {
    /**
     * Receives the button row click; while it is null, clicks are ignored.
     */
    private ClickEvent mClickEvent;
    // 判断是否为稳定性客户建议
    private boolean mIsCustomerAdvice = false;

    // 优先于默认建议文字展示的建议
    private String mAdvicesStr;

    public CustomerRepairView(Context context) {
        super(context);
    }

    public CustomerRepairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerRepairView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerCardView.Adapter<RecyclerView.ViewHolder, CheckResultItem> createAdapter() {
        return new Adapter();
    }

    @Override
    protected void handleConfigurationChanged(Configuration newConfig) {
        // Targets the extra button row, whose position equals the data size, with a payload, so it
        // takes the partial-bind path and only recomputes its button width.
        mAdapter.notifyItemChanged(mData.size(), "");
        // Item rows 0 to size-1 also get a payload, so they only re-lay out their divider instead
        // of rebinding their text.
        mAdapter.notifyItemRangeChanged(0, mData.size(), "");
    }

    public void setClickEvent(ClickEvent clickEvent) {
        this.mClickEvent = clickEvent;
    }

    private void clickButton() {
        if (mClickEvent != null) {
            // Passes the whole data list, as the button row belongs to no single item.
            mClickEvent.clickCustomerRepair(mData);
        }
    }

    /**
     * 设置是客户建议还是公司建议
     * 
     * @param isCustomAdvice 是否是客户建议
     */
    public void setIsCustomerAdvice(boolean isCustomAdvice) {
        mIsCustomerAdvice = isCustomAdvice;
    }

    /**
     * 设置建议文字，非空时替代默认建议
     * 
     * @param advicesStr advicesStr
     */
    public void setAdviceString(String advicesStr) {
        mAdvicesStr = advicesStr;
    }

    public interface ClickEvent {
        void clickCustomerRepair(List<CheckResultItem> data);
    }

    private class Adapter extends RecyclerCardView.Adapter<RecyclerView.ViewHolder, CheckResultItem> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is a layout id from getItemViewType, so it is inflated as is; any id other
            // than the item layout yields a button holder.
            final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            if(viewType == R.layout.customer_repair_item){
                return new ViewHolderItem(view);
            }else{
                return new ViewHolderButton(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == R.layout.customer_repair_item) {
                bindItem(holder, position);
            } else {
                bindButton(holder);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; a payload, as sent by
            // handleConfigurationChanged, only refreshes the column layout and keeps the bound
            // text.
            if (NullUtil.isNull(payloads)) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if(holder instanceof ViewHolderItem){
                    ((ViewHolderItem)holder).setListDivider();
                }else if(holder instanceof ViewHolderButton){
                    ((ViewHolderButton)holder).refreshButton();
                }else{
                    super.onBindViewHolder(holder, position, payloads);
                }
            }

        }

        @Override
        public int getItemViewType(int position) {
            if (position < mData.size()) {
                return R.layout.customer_repair_item;
            } else {
                return R.layout.customer_repair_button;
            }
        }

        @Override
        public int getItemCount() {
            // One more row than the base count for the trailing button; with 3 results there are 4
            // rows, positions 0 to 2 being items and 3 the button.
            return super.getItemCount() + 1;
        }

        private void bindItem(RecyclerView.ViewHolder itemHolder, int position) {
            // Skips positions outside the data and holders of the other row kind.
            if (position >= 0 && position < mData.size() && itemHolder instanceof ViewHolderItem) {
                CheckResultItem data = mData.get(position);
                ((ViewHolderItem)itemHolder).bind(data, position < mData.size() - 1, mIsCustomerAdvice);
            }
        }

        private void bindButton(RecyclerView.ViewHolder buttonHolder) {
            if (buttonHolder instanceof ViewHolderButton) {
                ((ViewHolderButton)buttonHolder).refreshButton();
            }
        }
    }
    /**
     * Inner rather than static because it reads the outer advice fields and calls clickButton.
     */
    private class ViewHolderButton extends RecyclerView.ViewHolder {
        private TextView mAdvicesTextView;
        private HwButton mButton;
        ViewHolderButton(View view) {
            super(view);
            mButton = view.findViewById(R.id.customer_button);
            mAdvicesTextView = view.findViewById(R.id.common_detect_advice);
            mButton.setOnClickListener(clickListener-> clickButton());
            refreshButton();
            // Advice text is set only here, when the holder is created, so setAdviceString and
            // setIsCustomerAdvice must be called before the button row is first created to affect
            // it; later binds only refresh the button width.
            refreshAdviceTextView(view.getContext());
        }

        private void refreshButton(){
            ColumnUtil.setSingleButtonWidth(mButton, true);
        }


        /**
         * 刷新建议文字展示
         *
         * @param context 上下文对象
         */
        private void refreshAdviceTextView(Context context) {
            if (mAdvicesTextView == null || context == null) {
                return;
            }
            // A non-empty custom string takes precedence over both default advice strings.
            if(!NullUtil.isNull(mAdvicesStr)){
                mAdvicesTextView.setText(mAdvicesStr);
                return;
            }
            mAdvicesTextView.setText(mIsCustomerAdvice ? R.string.self_fix_customer_advices
                : R.string.self_fix_common_advices);
        }
    }

    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mContent;

        private View mListDivider;
        ViewHolderItem(View view) {
            super(view);
            mTitle = view.findViewById(R.id.customer_title);
            mContent = view.findViewById(R.id.customer_content);
            mListDivider = view.findViewById(R.id.list_divider);
            // Applies the column-based divider layout once at creation; setListDivider repeats it
            // when a payload bind follows a configuration change.
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);

        }

        void bind(CheckResultItem data, boolean isShowDivider, boolean isCustomer) {
            mTitle.setText(FaultDesFormatUtils.formatFaultDes(data, itemView.getContext()));
            String detectStr;
            // The customer flag selects the stability customer advice formatter instead of the
            // general advice formatter.
            if (isCustomer) {
                detectStr = FaultDesFormatUtils.formatStabilityCustomerAdvice(data, itemView.getContext());
            } else {
                detectStr = FaultDesFormatUtils.formatAdvicesDes(data, itemView.getContext());
            }
            // Empty advice sets the content line to GONE, removing it from the layout rather than
            // leaving a blank line.
            if (NullUtil.isNull(detectStr)) {
                mContent.setVisibility(View.GONE);
            } else {
                mContent.setVisibility(View.VISIBLE);
                mContent.setText(detectStr);
            }
            mListDivider.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
        }

        private void setListDivider() {
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }
    }
}
