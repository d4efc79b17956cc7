/*
 * Shows detection results as a checkable list that ends in an "auto repair" button, and tracks
 * each row through not-optimized, optimizing and optimized states. The adapter makes one row per
 * CheckResultItem plus one extra button row at index mData.size(). setData reads configuration
 * files that uncheck some items, map fault ids to success texts and hide advice text. The view
 * therefore expects setTroubleshooting, setAllCheck and setOptimizedTvGreen before setData.
 * Checking a box re-enables the button through a payload update. A button click marks the selected
 * items as optimizing and passes them to ClickEvent. Callers then report each result through
 * refreshItem.
 */
package com.huawei.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.RecyclerCardView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.utils.FaultDesFormatUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AutoRepairView extends RecyclerCardView<RecyclerView.ViewHolder, CheckResultItem> {
    /**
     * Name passed to FileUtil.readCommaSeparatedFile in setData; each key is looked up by a fault
     * description id and each value is a string resource name.
     */
    private static final String SELF_DETECT_OPTIMIZE_DESCRIPTION = "SelfDetectOptimizeDescription";

    /**
     * Passed to the comma-separated reader and also used as the initial capacity of
     * mOptimizeDescriptions; a HashMap still grows past it.
     */
    private static final int FILE_LINE_COUNT = 11;

    private static final String TYPE_STRING = "string";

    /**
     * These three values are the row states that setViewVisibility switches on; a state matching
     * none of them leaves the row's visibilities as they were.
     */
    private static final String OPTIMIZED_SUCCESS = "optimized_success";

    private static final String OPTIMIZED_ING = "optimized_ing";

    private static final String OPTIMIZED_NO = "optimized_no";

    /**
     * Payload tokens for the button row; onBindViewHolder compares only the first payload in the
     * list.
     */
    private static final String ENABLED = "enabled";

    private static final String SIZE = "size";

    private static final String AUTO_REPAIR_NO_AUTO_SELECT = "auto_repair_no_auto_select";

    private static final String FAULT_ID_NOT_SHOW_ADVICE_IN_TROUBLESHOOTING =
            "fault_id_not_show_advice_in_troubleshooting";

    /**
     * clickRepair calls this without a null check, so it must be set before the button can be
     * clicked.
     */
    private ClickEvent mClickEvent;

    /**
     * Must be set before setData, because setData only loads mFaultIdWithNoDescription when this
     * is true.
     */
    private boolean mIsTroubleshooting;

    /**
     * Stays null unless setData ran in troubleshooting mode; handleContent checks for null before
     * using it.
     */
    private List<String> mFaultIdWithNoDescription;

    /**
     * Read when item holders are created, to choose the inflated stub layouts, and on every bind,
     * to decide whether success text is overwritten. Changing it later does not alter layouts
     * already inflated.
     */
    private boolean mIsOptimizedTvGreen;

    /**
     * Maps a fault description id to a string resource id, possibly 0. It is never cleared, so
     * entries build up across setData calls and a repeated key takes the newer value.
     */
    private final Map<String, Integer> mOptimizeDescriptions = new HashMap<>(FILE_LINE_COUNT);

    /**
     * When true, setData keeps every incoming check mark instead of clearing those listed in the
     * no-auto-select file.
     */
    private boolean mIsAllCheck;

    public interface ClickEvent {
        void clickAutoRepair(List<SelfDetectResult> selectedItems);
    }

    public AutoRepairView(Context context) {
        super(context);
    }

    public AutoRepairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRepairView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerCardView.Adapter<RecyclerView.ViewHolder, CheckResultItem> createAdapter() {
        return new Adapter();
    }

    @Override
    protected void handleConfigurationChanged(Configuration newConfig) {
        // The button row keeps its width only through this SIZE payload, because the item range
        // below stops before index mData.size().
        refreshButtonSize();

        // 刷新Item布局
        mAdapter.notifyItemRangeChanged(0, mData.size(), "");
    }

    public void setClickEvent(ClickEvent clickEvent) {
        this.mClickEvent = clickEvent;
    }

    @Override
    public void setData(List<CheckResultItem> data) {
        // Unless all-check mode is on, items whose fault description id appears in the
        // no-auto-select file start unchecked, and the button's enabled state follows from that.
        if (!NullUtil.isNull(data) && !mIsAllCheck) {
            List<String> noAutoSelectFaultId =
                    FileUtil.readFileAsListOfString(getContext(), AUTO_REPAIR_NO_AUTO_SELECT);
            data.stream()
                    .filter(item -> noAutoSelectFaultId.contains(item.getFaultDescriptionId()))
                    .forEach(item -> item.setChecked(false));
        }
        Map<String, String> descriptions =
                FileUtil.readCommaSeparatedFile(
                        getContext(), SELF_DETECT_OPTIMIZE_DESCRIPTION, FILE_LINE_COUNT);
        for (Map.Entry<String, String> description : descriptions.entrySet()) {
            // getIdentifier returns 0 for an unknown name; the 0 is kept, and
            // getOptimizeDescriptionId maps it to the default text.
            mOptimizeDescriptions.put(description.getKey(), getStringId(description.getValue()));
        }

        if (mIsTroubleshooting) {
            mFaultIdWithNoDescription =
                    FileUtil.readFileAsListOfString(
                            getContext(), FAULT_ID_NOT_SHOW_ADVICE_IN_TROUBLESHOOTING);
        }
        // The superclass call comes last, so the adapter binds rows that already carry the
        // adjusted check marks.
        super.setData(data);
    }

    public void setTroubleshooting(boolean troubleshooting) {
        mIsTroubleshooting = troubleshooting;
    }

    public void setAllCheck(boolean isAllCheck) {
        mIsAllCheck = isAllCheck;
    }

    /**
     * 控制优化文案布局的颜色，true：醒目绿，false：常规灰。
     */
    public void setOptimizedTvGreen(boolean optimizedTvGreen) {
        mIsOptimizedTvGreen = optimizedTvGreen;
    }

    /**
     * 获取自检项对应自定义string资源
     *
     * @param name 资源ID名
     * @return 资源ID
     */
    private int getStringId(String name) {
        // Resolves the name as a string resource in this app's package; the result is 0 when no
        // such resource exists.
        return getResources()
                .getIdentifier(name, TYPE_STRING, getContext().getPackageName());
    }

    /**
     * 获取自检项对应优化描述
     *
     * @param description 优化自描述ID
     * @return 资源ID
     */
    private int getOptimizeDescriptionId(String description) {
        Object value = mOptimizeDescriptions.get(description);
        // Example: an id missing from the file gives null, and a name that did not resolve gives
        // 0; both fall back to self_finish_optimized.
        if (value != null && (Integer) value != 0) {
            return (Integer) value;
        } else {
            return R.string.self_finish_optimized;
        }
    }

    /**
     * 刷新Item的状态
     *
     * @param repairId Item的Id
     * @param newState 新状态
     * @return Item当前值
     */
    public Optional<CheckResultItem> refreshItem(String repairId, String newState) {
        // Triggers a full rebind of all rows; the payload notification below on its own would only
        // refresh the divider of an item row.
        mAdapter.notifyDataSetChanged();
        for (int index = 0; index < mData.size(); index++) {
            CheckResultItem item = mData.get(index);
            List<String> repairIdList = item.getRepairId();

            // For the clear-cache repair id, unchecked or already-succeeded items are skipped, so
            // the search moves on to a later row with the same first repair id.
            if (NullUtil.isNull(repairId) || isCheckedAndIsClearCacheRepair(repairId, item)) {
                continue;
            }

            // Only each item's first repair id is compared, and only the first matching row is
            // updated before returning.
            if (repairId.equals(repairIdList.get(0))) {
                item.setState(newState);
                // A succeeded item is unchecked, so it drops out of getSelectedItemList and no
                // longer counts toward enabling the button.
                if (OPTIMIZED_SUCCESS.equals(newState)) {
                    item.setChecked(false);
                }
                mAdapter.notifyItemChanged(index, item);
                return Optional.of(item);
            }
        }

        return Optional.empty();
    }

    private boolean isCheckedAndIsClearCacheRepair(String repairId, CheckResultItem item) {
        // True only when repairId is the clear-cache id and the item has either already succeeded
        // or is unchecked.
        return ("REPAIR_SETTING_CLERA_CACHE_APPS".equals(repairId)
                && OPTIMIZED_SUCCESS.equals(item.getState()))
                || (!item.isChecked()
                        && "REPAIR_SETTING_CLERA_CACHE_APPS".equals(repairId));
    }

    /**
     * 刷新"自动修复"按钮的可用状态
     */
    public void refreshButtonEnabled() {
        // RecyclerView throws IllegalStateException if it is notified while computing layout. This
        // method runs from checkbox listeners that can fire during bind, so the update is skipped
        // then, and the next full bind of the button row sets the state through bindButton.
        if (!mRecyclerView.isComputingLayout()) {
            mAdapter.notifyItemChanged(mData.size(), ENABLED);
        }
    }

    /**
     * 刷新"自动修复"按钮的大小
     */
    private void refreshButtonSize() {
        mAdapter.notifyItemChanged(mData.size(), SIZE);
    }

    private boolean isHaveSelectedItem() {
        return !getSelectedItemList().isEmpty();
    }

    private List<SelfDetectResult> getSelectedItemList() {
        // Returns the same item objects held in mData, so state changes made through this list
        // show up in the rows.
        List<SelfDetectResult> selectedItemList = new ArrayList<>(mData.size());
        for (CheckResultItem itemData : mData) {
            if (itemData.isChecked()) {
                selectedItemList.add(itemData);
            }
        }

        return selectedItemList;
    }

    /**
     * 点击"自动修复"按钮
     */
    private void clickRepair() {
        List<SelfDetectResult> selectedItemList = getSelectedItemList();
        for (SelfDetectResult selectedItem : selectedItemList) {
            // 准备修复
            selectedItem.setState(OPTIMIZED_ING);
        }

        // The listener gets the selected items as objects shared with this view; it reports
        // progress back through refreshItem by repair id.
        mClickEvent.clickAutoRepair(selectedItemList);

        // 刷新Item布局
        mAdapter.notifyItemRangeChanged(0, mData.size(), "");
        mAdapter.notifyDataSetChanged();
    }

    private class Adapter extends RecyclerCardView.Adapter<RecyclerView.ViewHolder, CheckResultItem> {
        // 创建一个视图，并将其封装在ViewHolder实例中。
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is itself the layout resource id, as getItemViewType returns, so it
            // can be inflated directly.
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // Each ViewStub can be inflated only once, so the success-text variants, green or gray
            // according to mIsOptimizedTvGreen, are fixed here for the holder's whole lifetime.
            if (viewType == R.layout.optimize_view_item) {
                ViewStub stub = view.findViewById(R.id.stub);
                stub.setLayoutResource(
                        mIsOptimizedTvGreen
                                ? R.layout.optimized_tv_green
                                : R.layout.optimized_tv_gray);
                stub.inflate();

                ViewStub successScaleStub = view.findViewById(R.id.stub_success_scale);
                successScaleStub.setLayoutResource(
                        mIsOptimizedTvGreen
                                ? R.layout.optimized_tv_green_scale
                                : R.layout.optimized_tv_gray_scale);
                successScaleStub.inflate();
                ViewStub progressScaleStub = view.findViewById(R.id.stub_progress_scale);
                progressScaleStub.setLayoutResource(R.layout.optimize_progress);
                progressScaleStub.inflate();

                return new ViewHolderItem(view);
            } else {
                return new ViewHolderButton(view);
            }
        }

        // 更新Holder的内容以反映指定位置的项目
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Full bind: positions below mData.size() are item rows, and the single position after
            // them is the button.
            if (getItemViewType(position) == R.layout.optimize_view_item) {
                bindItem(holder, position);
            } else {
                bindButton(holder);
            }
        }

        // 带有负荷的局部更新
        @Override
        public void onBindViewHolder(
                RecyclerView.ViewHolder holder,
                int position,
                List<Object> payloads) {
            // Without payloads, as NullUtil judges them, this falls back to the superclass bind.
            if (NullUtil.isNull(payloads)) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }

            // Partial updates never rebind item content: the button row reacts to the ENABLED or
            // SIZE token, and an item row with any payload only recalculates its divider layout.
            if (holder instanceof ViewHolderButton) {
                ViewHolderButton viewHolderButton = (ViewHolderButton) holder;
                if (ENABLED.equals(payloads.get(0))) {
                    viewHolderButton.refreshButtonEnabled(isHaveSelectedItem());
                }
                if (SIZE.equals(payloads.get(0))) {
                    viewHolderButton.refreshButtonSize();
                }
            } else if (holder instanceof ViewHolderItem) {
                ((ViewHolderItem) holder).setListDivider();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        // 返回表示项目的视图类型的整数。
        @Override
        public int getItemViewType(int position) {
            // Example: with 3 items, positions 0 to 2 are rows and position 3 is the button.
            if (position < mData.size()) {
                // item布局
                return R.layout.optimize_view_item;
            } else {
                // 修复按钮
                return R.layout.optimize_view_button;
            }
        }

        // 返回数据集中的项目总数。
        @Override
        public int getItemCount() {
            // One extra position beyond the data for the trailing button row, so the count is 1
            // even for an empty list.
            return super.getItemCount() + 1;
        }

        /**
         * 绑定Item的数据信息
         *
         * @param holder ViewHolder
         * @param position Item的位置
         */
        private void bindItem(RecyclerView.ViewHolder holder, int position) {
            // Guards against the button position or a holder of the wrong type reaching the item
            // binding.
            if ((position < 0 || position >= mData.size()) || !(holder instanceof ViewHolderItem)) {
                return;
            }

            // The divider is shown on every row except the last item, whose neighbor is the
            // button.
            CheckResultItem item = mData.get(position);
            ((ViewHolderItem) holder).bind(item, position < mData.size() - 1);
        }

        private void bindButton(RecyclerView.ViewHolder holder) {
            // Enabled when at least one item is checked.
            if (holder instanceof ViewHolderButton) {
                ((ViewHolderButton) holder).refreshButtonEnabled(isHaveSelectedItem());
            }
        }
    }

    /**
     * Row holder with two layouts: a compact frame holding checkbox, progress and success text,
     * and separate scaled layouts with their own checkbox and state views.
     */
    private class ViewHolderItem extends RecyclerView.ViewHolder {
        // 禁用或检测项目的显示文本。
        private TextView mTitle;
        // 诊断项目的显示详细信息。
        private TextView mContent;
        // 是否勾选上
        private CheckBox mCheckBox;
        // 检测项处理中的进度圈，正常显示
        private View mProgress;
        // 优化中布局，默认隐藏
        private LinearLayout mOptimizingLayout;
        // 优化完成布局，默认隐藏
        private LinearLayout mOptimizedLayout;
        // 检测项已处理的显示文本
        private TextView mSuccessTv;
        // 放大或横屏下的成功显示
        private TextView mSuccessTvScale;
        // 控件容器，放小时使用
        private FrameLayout mFrameLayout;
        // 勾选框，放大时使用
        private CheckBox mCheckBoxScale;
        // 分割线
        private View mListDivider;
        // Item数据信息
        private CheckResultItem mData;

        ViewHolderItem(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            // Links the title to the compact checkbox as its accessibility label.
            mTitle.setLabelFor(R.id.checkbox);
            mContent = itemView.findViewById(R.id.content);
            mCheckBox = itemView.findViewById(R.id.checkbox);
            mCheckBoxScale = itemView.findViewById(R.id.checkbox_scale);
            mProgress = itemView.findViewById(R.id.progress);
            mSuccessTv = itemView.findViewById(R.id.success_tv);
            mSuccessTvScale = itemView.findViewById(R.id.success_tv_scale);
            mFrameLayout = itemView.findViewById(R.id.frameLayout);
            mOptimizingLayout = itemView.findViewById(R.id.optimizing_layout);
            mOptimizedLayout = itemView.findViewById(R.id.optimized_layout);

            // Both checkboxes write into the bound item and recheck the button, so whichever one
            // is visible keeps the model and the button in step.
            mCheckBox.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> {
                        mData.setChecked(isChecked);
                        refreshButtonEnabled();
                    });

            mCheckBoxScale.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> {
                        mData.setChecked(isChecked);
                        refreshButtonEnabled();
                    });

            mListDivider = itemView.findViewById(R.id.list_divider);
            // The divider layout is set once here and again on every payload update through
            // setListDivider, which lets it follow configuration changes.
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }

        /**
         * 设置Item的数据信息
         *
         * @param data Item的数据信息
         * @param showDivider 是否显示底部线
         */
        void bind(CheckResultItem data, boolean showDivider) {
            // mData must be assigned before setChecked below, because setChecked fires the
            // listeners, which write into mData; in the other order a recycled holder would copy
            // the new check mark onto the previous item.
            mData = data;

            mTitle.setText(FaultDesFormatUtils.formatFaultDes(mData, itemView.getContext()));
            handleContent(data);
            mCheckBox.setChecked(mData.isChecked());
            mCheckBoxScale.setChecked(mData.isChecked());
            // In green mode the success text comes from the inflated layout; only gray mode shows
            // the per-fault description.
            if (!mIsOptimizedTvGreen) {
                int descriptionId = getOptimizeDescriptionId(data.getFaultDescriptionId());
                mSuccessTv.setText(descriptionId);
                mSuccessTvScale.setText(descriptionId);
            }
            // Visibility is chosen from the state string; with an unrecognised state the previous
            // row's visibilities remain on this recycled holder.
            setViewVisibility(itemView.getContext(), mData.getState());

            // Set on each bind because holders are recycled between the last row and the others.
            mListDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }

        private void setListDivider() {
            ColumnUtil.setHwColumnListDividerLayout(mListDivider, false);
        }

        /**
         * When ViewUtils.isScaled reports true, the compact frame is hidden and the scaled layouts
         * or the scaled checkbox show the state. Otherwise the frame shows one of checkbox,
         * progress or success text.
         */
        private void setViewVisibility(Context context, String state) {
            switch (state) {
                case OPTIMIZED_ING:
                    if (ViewUtils.isScaled(context)) {
                        mFrameLayout.setVisibility(View.GONE);
                        mOptimizingLayout.setVisibility(View.VISIBLE);
                    } else {
                        mFrameLayout.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.VISIBLE);
                        mOptimizingLayout.setVisibility(View.GONE);
                    }

                    mCheckBox.setVisibility(View.GONE);
                    mCheckBoxScale.setVisibility(View.GONE);
                    mSuccessTv.setVisibility(View.GONE);
                    mOptimizedLayout.setVisibility(View.GONE);
                    break;
                case OPTIMIZED_SUCCESS:
                    if (ViewUtils.isScaled(context)) {
                        mFrameLayout.setVisibility(View.GONE);
                        mOptimizedLayout.setVisibility(View.VISIBLE);
                    } else {
                        mFrameLayout.setVisibility(View.VISIBLE);
                        mSuccessTv.setVisibility(View.VISIBLE);
                        mOptimizedLayout.setVisibility(View.GONE);
                    }

                    mCheckBox.setVisibility(View.GONE);
                    mCheckBoxScale.setVisibility(View.GONE);
                    mProgress.setVisibility(View.GONE);
                    mOptimizingLayout.setVisibility(View.GONE);
                    break;
                // This is the only state in which a checkbox is visible, so items can be selected
                // only before repair starts.
                case OPTIMIZED_NO:
                    if (ViewUtils.isScaled(context)) {
                        mFrameLayout.setVisibility(View.GONE);
                        mCheckBoxScale.setVisibility(View.VISIBLE);
                    } else {
                        mFrameLayout.setVisibility(View.VISIBLE);
                        mCheckBox.setVisibility(View.VISIBLE);
                        mCheckBoxScale.setVisibility(View.GONE);
                    }

                    mProgress.setVisibility(View.GONE);
                    mOptimizingLayout.setVisibility(View.GONE);
                    mSuccessTv.setVisibility(View.GONE);
                    mOptimizedLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Advice text is hidden when it formats to empty, or in troubleshooting mode for fault ids
         * listed in the loaded file.
         */
        private void handleContent(CheckResultItem data) {
            String advicesDes;
            if (mIsTroubleshooting
                    && mFaultIdWithNoDescription != null
                    && mFaultIdWithNoDescription.contains(data.getFaultDescriptionId())) {
                advicesDes = null;
            } else {
                advicesDes = FaultDesFormatUtils.formatAdvicesDes(data, itemView.getContext());
            }

            if (TextUtils.isEmpty(advicesDes)) {
                mContent.setVisibility(GONE);
            } else {
                mContent.setText(advicesDes);
                mContent.setVisibility(VISIBLE);
            }
        }
    }

    private class ViewHolderButton extends RecyclerView.ViewHolder {
        // "自动修复"按钮
        HwButton mButton;

        ViewHolderButton(View itemView) {
            super(itemView);

            mButton = itemView.findViewById(R.id.auto_repair_button);
            mButton.setOnClickListener(
                    v -> {
                        // Disabled at once so a second tap cannot start the repair again before
                        // the rows rebind.
                        v.setEnabled(false);
                        clickRepair();
                    });

            // Sets the width at creation; later changes arrive through the SIZE payload.
            refreshButtonSize();
        }

        private void refreshButtonSize() {
            ColumnUtil.setSingleButtonWidth(mButton, true);
        }

        /**
         * 设置按钮是否可以点击
         *
         * @param enabled 可以点击
         */
        void refreshButtonEnabled(boolean enabled) {
            // The argument comes from isHaveSelectedItem, so the button is usable only while at
            // least one item is checked.
            mButton.setEnabled(enabled);
        }
    }
}
