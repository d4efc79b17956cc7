/*
 * Shows a card list of major check results, each row with a title, advice text, an optional
 * warning icon and an optional action button. Each item's getClickMore code drives both the row's
 * look and its button's action: codes 1 and 2 show the warning icon, codes 1, 2 and 3 pick the
 * button label, and an empty code or 0 hides the button. On click the same code routes to one of
 * the three ClickEvent callbacks. A holder remembers the item it last bound, so its single click
 * listener reports that item.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.RecyclerCardView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.utils.FaultDesFormatUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.List;

/**
 * major 信息展示card
 *
 */
public class MajorTipView extends RecyclerCardView<MajorTipView.ViewHolderItem, CheckResultItem> {
    /**
     * Codes compared against each item's getClickMore value; 1 to 3 choose an action, 0 means no
     * button.
     */
    private static final String QUICK_SETTING = "1";
    private static final String GO_TO_CALL = "2";
    private static final String VIEW_SUGGESTION = "3";
    private static final String NO_CLICK_BUTTON = "0";
    private ClickEvent mClickEvent;

    public MajorTipView(Context context) {
        super(context);
    }

    public MajorTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MajorTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerCardView.Adapter<ViewHolderItem, CheckResultItem> createAdapter() {
        return new Adapter();
    }

    @Override
    protected void handleConfigurationChanged(Configuration newConfig) {
        // A payload sends each row down the partial path, which only re-lays out its divider and
        // keeps the bound text.
        mAdapter.notifyItemRangeChanged(0, mData.size(), "");
    }

    public void setClickEvent(ClickEvent clickEvent) {
        this.mClickEvent = clickEvent;
    }

    private void clickButton(CheckResultItem data) {
        // A null code ends here; codes other than 1 to 3 fall to default and do nothing.
        String majorTitle = data.getClickMore();
        if (majorTitle == null) {
            return;
        }
        switch (majorTitle) {
            case QUICK_SETTING:
                // Calls the listener without a null check, so setClickEvent must be called before
                // a button with code 1 to 3 can be clicked.
                mClickEvent.clickMajorSetting(data);
                break;
            case GO_TO_CALL:
                mClickEvent.clickMajorDial(data);
                break;
            case VIEW_SUGGESTION:
                mClickEvent.clickMajorView(data);
                break;
            default:
                break;
        }
    }

    public interface ClickEvent {
        /**
         * Callbacks take SelfDetectResult; CheckResultItem values are passed in, so
         * CheckResultItem must be assignable to it.
         */
        void clickMajorSetting(SelfDetectResult data);
        void clickMajorDial(SelfDetectResult data);
        void clickMajorView(SelfDetectResult data);
    }

    private class Adapter extends RecyclerCardView.Adapter<ViewHolderItem, CheckResultItem> {
        @Override
        public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.major_tip_item, parent, false);
            return new ViewHolderItem(view);
        }

        @Override
        public void onBindViewHolder(ViewHolderItem holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public void onBindViewHolder(ViewHolderItem holder, int position, List<Object> payloads) {
            if (NullUtil.isNull(payloads)) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setListDivider();
            }
        }

        private void bindItem(ViewHolderItem itemHolder, int position) {
            if (position >= 0 && position < mData.size()) {
                CheckResultItem data = mData.get(position);
                // The divider shows under every row but the last: with 2 items, position 0 shows
                // it and position 1 hides it.
                itemHolder.bind(data, position < mData.size() - 1);
            }
        }

    }

    /**
     * Inner class so the button listener can reach this view's clickButton; package-visible
     * because it is the view's holder type parameter.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        private ImageView mWarnImage;
        private TextView mTitle;
        private TextView mContent;
        private HwButton mButton;

        private View mListDivider;

        private CheckResultItem mData;

        ViewHolderItem(View view) {
            super(view);
            mWarnImage = view.findViewById(R.id.warn_image);
            mTitle = view.findViewById(R.id.major_title);
            mContent = view.findViewById(R.id.major_content);
            mButton = view.findViewById(R.id.manual_repair_button);
            mListDivider = view.findViewById(R.id.list_divider);
            // The listener is set once per holder and reads mData at click time, so after reuse it
            // reports the item most recently bound, not the one first bound.
            mButton.setOnClickListener(clickListener -> clickButton(mData));
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }

        void bind(CheckResultItem data, boolean isShowDivider) {
            // Stored first so the click listener sees this item.
            mData = data;
            String clickButtonType = data.getClickMore();
            // Warning icon only for codes 1 and 2; code 3 and all others hide it.
            if (QUICK_SETTING.equals(clickButtonType) || GO_TO_CALL.equals(clickButtonType)) {
                mWarnImage.setVisibility(View.VISIBLE);
            } else {
                mWarnImage.setVisibility(View.GONE);
            }
            mTitle.setText(FaultDesFormatUtils.formatFaultDes(data, itemView.getContext()));
            mContent.setText(FaultDesFormatUtils.formatAdvicesDes(data, itemView.getContext()));
            // Null, empty or 0 hides the button; any other code shows it, and a code outside 1 to
            // 3 leaves its text as it was.
            if (TextUtils.isEmpty(clickButtonType) || NO_CLICK_BUTTON.equals(clickButtonType)) {
                mButton.setVisibility(View.GONE);
            } else {
                mButton.setVisibility(View.VISIBLE);
                switch (clickButtonType) {
                    case QUICK_SETTING:
                        mButton.setText(R.string.self_invalidated_setting);
                        break;
                    case GO_TO_CALL:
                        mButton.setText(R.string.self_to_dial);
                        break;
                    case VIEW_SUGGESTION:
                        mButton.setText(R.string.self_view);
                        break;
                    default:
                        break;
                }
            }
            mListDivider.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
        }

        /**
         * Re-applies the column divider layout without touching the bound text, for payload binds
         * after a configuration change.
         */
        private void setListDivider() {
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }
    }

}
