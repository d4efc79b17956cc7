/*
 * Shows a card list of check results that the user must act on by hand. Each row has a title,
 * optional advice text, and either a repair button or a success icon. The inner Adapter fills in
 * package names for some items and binds each row through ViewHolderItem. Button taps go to
 * clickButton, which routes by the item's click-more code to one of three callbacks on the
 * ClickEvent that callers register with setClickEvent. The troubleshooting flag from
 * setTroubleshooting changes button labels and hides advice for one item, so it should be set
 * before rows are bound.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.RecyclerCardView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.utils.FaultDesFormatUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.List;
import java.util.Map;

/**
 * 需手动操作项界面管理器
 *
 */
public class ManualRepairView extends RecyclerCardView<ManualRepairView.ViewHolderItem, CheckResultItem> {
    /**
     * Subtracted from the list size to find the final row's position, as in bindItem.
     */
    private static final int MIN_SIZE = 1;
    /**
     * Click-more codes read from CheckResultItem.getClickMore; both clickButton and
     * handleButtonText branch on them.
     */
    private static final String VIEW_SUGGESTION = "3";
    private static final String GO_TO_CALL = "2";
    private static final String QUICK_SETTING = "1";

    private ClickEvent mClickEvent;
    /**
     * Maps a fault description ID to the string resource used as the button label for
     * quick-setting items in troubleshooting mode; IDs not in the map fall back to the generic
     * setting label.
     */
    private Map<String, Integer> mCustomRepairButtonTextMap = new ArrayMap<>();
    private boolean mIsTroubleshooting;

    /**
     * Each constructor fills the same eight entries, so a view inflated from a layout gets the
     * same labels as one built in code.
     */
    public ManualRepairView(Context context) {
        super(context);
        mCustomRepairButtonTextMap.put("802001007", R.string.self_immediate_clear);
        mCustomRepairButtonTextMap.put("849002003", R.string.bt_repair_enable);
        mCustomRepairButtonTextMap.put("849002029", R.string.bt_repair_delete);
        mCustomRepairButtonTextMap.put("847001054", R.string.bt_repair_disposal);
        mCustomRepairButtonTextMap.put("847001086", R.string.bt_repair_disposal);
        mCustomRepairButtonTextMap.put("847001088", R.string.bt_repair_update);
        mCustomRepairButtonTextMap.put("849002001", R.string.bt_repair_switch);
        mCustomRepairButtonTextMap.put("849002009", R.string.bt_repair_delete);
    }

    public ManualRepairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCustomRepairButtonTextMap.put("802001007", R.string.self_immediate_clear);
        mCustomRepairButtonTextMap.put("849002003", R.string.bt_repair_enable);
        mCustomRepairButtonTextMap.put("849002029", R.string.bt_repair_delete);
        mCustomRepairButtonTextMap.put("847001054", R.string.bt_repair_disposal);
        mCustomRepairButtonTextMap.put("847001086", R.string.bt_repair_disposal);
        mCustomRepairButtonTextMap.put("847001088", R.string.bt_repair_update);
        mCustomRepairButtonTextMap.put("849002001", R.string.bt_repair_switch);
        mCustomRepairButtonTextMap.put("849002009", R.string.bt_repair_delete);
    }

    public ManualRepairView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCustomRepairButtonTextMap.put("802001007", R.string.self_immediate_clear);
        mCustomRepairButtonTextMap.put("849002003", R.string.bt_repair_enable);
        mCustomRepairButtonTextMap.put("849002029", R.string.bt_repair_delete);
        mCustomRepairButtonTextMap.put("847001054", R.string.bt_repair_disposal);
        mCustomRepairButtonTextMap.put("847001086", R.string.bt_repair_disposal);
        mCustomRepairButtonTextMap.put("847001088", R.string.bt_repair_update);
        mCustomRepairButtonTextMap.put("849002001", R.string.bt_repair_switch);
        mCustomRepairButtonTextMap.put("849002009", R.string.bt_repair_delete);
    }

    @Override
    protected RecyclerCardView.Adapter<ViewHolderItem, CheckResultItem> createAdapter() {
        return new Adapter();
    }

    @Override
    protected void handleConfigurationChanged(Configuration configuration) {
        // The non-empty payload sends each row down the partial bind path, which only reapplies
        // the divider layout and does not rebind text or buttons.
        mAdapter.notifyItemRangeChanged(0, mData.size(), "");
    }

    /**
     * ClickEvent set interface
     *
     * @param clickEvent clickEvent
     */
    public void setClickEvent(ClickEvent clickEvent) {
        mClickEvent = clickEvent;
    }

    /**
     * setIsTroubleshooting
     *
     * @param isTroubleshooting boolean
     */
    public void setTroubleshooting(boolean isTroubleshooting) {
        mIsTroubleshooting = isTroubleshooting;
    }

    /**
     * Marks the first item with either of the two listed IDs as optimized_success and redraws only
     * that row, so bind swaps its buttons for the success icon. Returns true only when such an
     * item was found, and false for an empty list.
     */
    public boolean isUpdateDefaultAppUi() {
        boolean isUpdate = false;
        for (int i = 0; i < mData.size(); i++) {
            CheckResultItem tempData = mData.get(i);
            String tempId = tempData.getFaultDescriptionId();
            if ("849003003".equals(tempId) || "849001004".equals(tempId)) {
                tempData.setState("optimized_success");
                isUpdate = true;
                mAdapter.notifyItemChanged(i);
                // Stops at the first match, so a second item with either ID stays unchanged.
                break;
            }
        }
        return isUpdate;
    }

    /**
     * Routes a tap by the item's click-more code: "1" goes to clickManualSetting, "2" to
     * clickManualDial and "3" to clickManualView; any other code makes no call.
     */
    private void clickButton(CheckResultItem data) {
        String clickMore = data.getClickMore();
        switch (clickMore) {
            case QUICK_SETTING:
                mClickEvent.clickManualSetting(data);
                break;
            case GO_TO_CALL:
                mClickEvent.clickManualDial(data);
                break;
            case VIEW_SUGGESTION:
                mClickEvent.clickManualView(data);
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks the host registers through setClickEvent; each one receives the tapped row's item
     * as a SelfDetectResult.
     */
    public interface ClickEvent {
        void clickManualSetting(SelfDetectResult selfDetectResult);

        void clickManualDial(SelfDetectResult selfDetectResult);

        void clickManualView(SelfDetectResult selfDetectResult);
    }

    /**
     * Adapter of ManualRepairView's Recyclerview
     *
     */
    private class Adapter extends RecyclerCardView.Adapter<ViewHolderItem, CheckResultItem> {
        /**
         * Inflates one row layout; the returned holder registers its click listeners once and is
         * then reused for many positions.
         */
        @Override
        public ViewHolderItem onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View manualRepairView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manual_repair_view_item, viewGroup, false);
            return new ViewHolderItem(manualRepairView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderItem viewHolderItem, int position) {
            bindItem(viewHolderItem, position);
        }

        /**
         * Adapter bind data
         */
        public void onBindViewHolder(ViewHolderItem viewHolderItem, int position, final List<Object> payloads) {
            // When NullUtil reports no payloads, this falls back to the superclass bind; any
            // payload, such as the one from handleConfigurationChanged, only reapplies the divider
            // layout.
            if (NullUtil.isNull(payloads)) {
                super.onBindViewHolder(viewHolderItem, position, payloads);
            } else {
                viewHolderItem.setListDivider();
            }
        }

        private void bindItem(ViewHolderItem viewHolderItem, int position) {
            // Positions outside the list leave the recycled row as it was bound before.
            if (position < 0 || position >= mData.size()) {
                return;
            }
            CheckResultItem checkResultItem = mData.get(position);
            List<String> details = checkResultItem.getFaultExtraData();
            // Sets the package name on the data item itself before binding, so the change stays on
            // the item after this row is recycled.
            setPkgName(checkResultItem, details);
            // The flag is true for every position except the last. For a list of 3, positions 0
            // and 1 pass true and position 2 passes false, so a divider shows under every row but
            // the final one.
            viewHolderItem.bind(checkResultItem, position < mData.size() - MIN_SIZE);
        }

        /**
         * Needs at least two extra-data entries; for the two listed fault IDs the second entry
         * becomes the package name, while other IDs or shorter lists leave the item unchanged.
         */
        private void setPkgName(CheckResultItem checkResultItem, List<String> details) {
            if (NullUtil.isNull(details) || details.size() <= 1) {
                return;
            }
            String testCaseId = checkResultItem.getFaultDescriptionId();
            switch (testCaseId) {
                case "847001054":
                case "847001088":
                    checkResultItem.setPkgName(details.get(1));
                    break;
                default:
            }
        }
    }

    /**
     * ViewHolderItem for ManualRepairView
     *
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mContent;
        private HwButton mRepairButton;
        private HwButton mRepairScaleButton;
        private View mListDivider;
        private ImageView mSuccessIv;
        /**
         * Item from the current binding; the click listeners set in the constructor read it at tap
         * time, so after recycling a tap reports the row's present item.
         */
        private CheckResultItem mData;

        ViewHolderItem(View itemView) {
            super(itemView);
            // Margins are adjusted once per inflated row, not on each bind.
            ViewUtils.updateLayoutMargins(itemView.getContext(), itemView.findViewById(R.id.manual_repair_view));
            mTitle = itemView.findViewById(R.id.title);
            mContent = itemView.findViewById(R.id.content);
            mRepairButton = itemView.findViewById(R.id.manual_repair_button);
            mRepairScaleButton = itemView.findViewById(R.id.manual_repair_button_scale);
            mSuccessIv = itemView.findViewById(R.id.success_iv);
            mListDivider = itemView.findViewById(R.id.list_divider);
            // Both buttons share one handler because bind shows only one of them at a time, chosen
            // by the scaled state.
            mRepairButton.setOnClickListener(v -> clickButton(mData));
            mRepairScaleButton.setOnClickListener(v -> clickButton(mData));
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }

        void bind(CheckResultItem data, boolean isLastData) {
            mData = data;
            mTitle.setText(FaultDesFormatUtils.formatFaultDes(data, this.itemView.getContext()));
            handleContent(data);
            handleButtonText(data);
            // A row in optimized_success state hides both buttons and shows the success icon;
            // otherwise exactly one button shows, the scaled variant when ViewUtils.isScaled is
            // true.
            if ("optimized_success".equals(data.getState())) {
                mRepairButton.setVisibility(View.GONE);
                mRepairScaleButton.setVisibility(View.GONE);
                mSuccessIv.setVisibility(View.VISIBLE);
            } else {
                mRepairButton.setVisibility(ViewUtils.isScaled(ManualRepairView.this.getContext()) ? View.GONE : View.VISIBLE);
                mRepairScaleButton.setVisibility(ViewUtils.isScaled(ManualRepairView.this.getContext()) ? View.VISIBLE : View.GONE);
                mSuccessIv.setVisibility(View.GONE);
            }

            // Set on every bind because a recycled holder may have shown a different position.
            mListDivider.setVisibility(isLastData ? View.VISIBLE : View.GONE);
        }

        /**
         * Used by the payload bind path to refresh the divider layout without touching text or
         * buttons.
         */
        private void setListDivider() {
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }

        private void handleContent(CheckResultItem data) {
            String content = FaultDesFormatUtils.formatAdvicesDes(data, this.itemView.getContext());
            // Advice text is hidden when it is empty, and in troubleshooting mode it is also
            // hidden for the item with ID 802001007.
            if (TextUtils.isEmpty(content)
                    || (mIsTroubleshooting && "802001007".equals(data.getFaultDescriptionId()))) {
                mContent.setVisibility(View.GONE);
            } else {
                mContent.setText(content);
                mContent.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Quick-setting items get a custom label only when troubleshooting is on and the ID has an
         * entry in the map. Dial items get the dial label, and any other code gets the view label.
         */
        private void handleButtonText(CheckResultItem data) {
            String clickMore = data.getClickMore();
            if (QUICK_SETTING.equals(clickMore)) {
                String detectId = data.getFaultDescriptionId();
                // Emptiness and map membership are checked first, so get is called only for a
                // present key and a null Integer is never unboxed.
                if (!mIsTroubleshooting || TextUtils.isEmpty(detectId) || !mCustomRepairButtonTextMap.containsKey(detectId)) {
                    setButtonText(R.string.self_invalidated_setting);
                } else {
                    setButtonText(mCustomRepairButtonTextMap.get(detectId));
                }
            } else if (GO_TO_CALL.equals(clickMore)) {
                setButtonText(R.string.self_to_dial);
            } else {
                setButtonText(R.string.self_view);
            }
        }

        /**
         * Both buttons get the same label, so switching between the scaled and normal layouts
         * shows the same text.
         */
        private void setButtonText(int id) {
            mRepairButton.setText(id);
            mRepairScaleButton.setText(id);
        }
    }
}
