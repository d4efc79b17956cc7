/*
 * Renders remote-repair result rows, each backed by a RemoteRepairData item in mFailedLists, and
 * handles the taps that select rows, expand them or start manual repairs. getView inflates or
 * recycles a row and binds a SwitchViewHolder. handleViewContent then fills in texts and hints and
 * picks one of three layouts: a finished-result layout when mIsRepaired is set, a feedback-only
 * layout when mShowFlag is 0, and a selectable layout otherwise. Click listeners change the shared
 * items (checked, expanded, result string) and most then call notifyDataSetChanged, so the list
 * rebinds from that data. Packages repaired through multi-level buttons are recorded in
 * mMutualLevelRepairedMaps, which all rows share and which outlives rebinds.
 */
package com.huawei.remoterepair.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.manual.AppDetailManualRepair;
import com.huawei.remoterepair.repair.manual.ManualRepair;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;
import com.huawei.remoterepair.repairutil.SimCardUtil;
import com.huawei.remoterepair.ui.RemoteRepairFragment;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * repair item adapter
 */
public class RepairItemAdapter extends BaseAdapter {
    private static final String TAG = RepairItemAdapter.class.getSimpleName();

    /**
     * Fetched again through getInstances on every bind, then used to turn the item's repair id
     * into the field name that setSmartHintText switches on.
     */
    private ParseRepairTask mParseRepairTask;

    /**
     * The PROP_VALUE_* and SWITCH_ON constants are keys of the subtitle maps built in
     * packageSubText, and they are compared against RemoteRepairData.getState().
     */
    private static final int PROP_VALUE_OFF = 0;

    private static final int PROP_VALUE_ON = 1;

    private static final int PROP_VALUE_NEVER = 2;

    /**
     * Delay in milliseconds (1 * 1000 = 1000) before a row tapped for manual repair is redrawn as
     * repaired. setMutualViewHolder drops it to 0 for type 56 items.
     */
    private static final int SLEEP_TIME = 1 * 1000;

    /**
     * Has the same value, 1, as SWITCH_ON, so a state of 1 selects the "on" subtitles in
     * packageSubText and the smart hints alike.
     */
    private static final int PROP_VALUE_SOMETIMES = 1;

    private static final int SWITCH_ON = 1;

    /**
     * Initial capacity only; these lists and maps grow as needed.
     */
    private static final int LIST_SIZE = 10;

    private static final int DEFAULT_LIST_SIZE = 40;

    private static final int DEFAULT_MAP_SIZE = 64;

    private static final String EMPTY_STRING = "";

    /**
     * Joins display names in getResultStr, so two names come out as "A/B".
     */
    private static final String SEPARATOR = "/";

    /**
     * Sits between a localized label and the joined names, for example "label: A/B".
     */
    private static final String COLON = ": ";

    /**
     * Extra key and intent action used by startToAppDetail to open an app's page in the market
     * app.
     */
    private static final String APP_DETAIL_KEY = "APP_PACKAGENAME";

    private static final String APP_MARKET_ACTION = "com.huawei.appmarket.intent.action.AppDetail";

    /**
     * Built once per adapter instance. The outer key is the string resource of an item's data
     * name, and the inner map goes from item state to a subtitle string resource.
     */
    private Map<Integer, Map<Integer, Integer>> mPackSubTextMap = packageSubText();

    private Activity mActivity;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * When true, every row shows its finished result, and its row view and left area are disabled.
     */
    private boolean mIsRepaired;

    /**
     * The constructor never sets this, so it stays 0 until setFailedLists runs. Until then, rows
     * not yet repaired get the feedback-only layout from complyUnsupportRepair.
     */
    private int mShowFlag;

    /**
     * May be null; it is checked before manualRepairForResult is called.
     */
    private RemoteRepairFragment.CallBack mCallBack;

    /**
     * Gets one column layout each time getView inflates a new row, never when a row is recycled.
     * Nothing here clears it, and getMarginsUpdateGroupViewList hands it out.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    /**
     * Source of every row. The constructor fills it with a copy of the caller's list;
     * setFailedLists replaces it with the caller's own list.
     */
    private List<RemoteRepairData> mFailedLists = new ArrayList<>(LIST_SIZE);

    // repair succ map, the map key is package name ,the value is repair result. ,Count the number of items that have been repaired
    private Map<String,Boolean> mMutualLevelRepairedMaps = new HashMap<>(LIST_SIZE);

    /**
     * ArrayList.clone makes a shallow copy. Later adds or removes on the caller's list do not
     * reach the adapter, but the RemoteRepairData objects are shared, so flag changes made here
     * are visible to the caller. A null list leaves the empty default in place. The activity must
     * not be null, since its application context is read at once.
     */
    public RepairItemAdapter(boolean isRepair, Activity activity, ArrayList<RemoteRepairData> failedList,
            RemoteRepairFragment.CallBack callBack) {
        if (failedList != null) {
            Object object = failedList.clone();
            if (object instanceof ArrayList) {
                mFailedLists = (ArrayList<RemoteRepairData>) object;
            }
        }
        mActivity = activity;
        // The application context is used for resources, the ViewUtils checks and starting
        // activities. The activity itself is kept for inflating rows and for ManualRepair.repair
        // in setMutualViewHolder.
        mContext = mActivity.getApplicationContext();
        mCallBack = callBack;
        mIsRepaired = isRepair;
        mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * Stores the given list itself rather than a copy, so later edits by the caller appear on the
     * next rebind. It also sets the layout mode and triggers a full rebind.
     */
    public void setFailedLists(List<RemoteRepairData> failedList, int showFlag, boolean isRepair) {
        mFailedLists = failedList;
        mIsRepaired = isRepair;
        mShowFlag = showFlag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When NullUtil treats the list as null, the adapter reports no rows, so getView is not
        // asked for any.
        if (NullUtil.isNull(mFailedLists)) {
            return 0;
        }
        return mFailedLists.size();
    }

    @Override
    public RemoteRepairData getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= mFailedLists.size()) {
            return null;
        }
        return mFailedLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are never selectable through the list's own item clicks. All interaction goes through
     * the listeners that the bind methods put on child views.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * An empty or null list counts as fully repaired, because the loop finds no item to refute it.
     * Otherwise the result is true only when every item's isRepairedDone is true.
     */
    public boolean isAllRepaired() {
        if (NullUtil.isNull(mFailedLists)) {
            return true;
        }
        for (RemoteRepairData data : mFailedLists) {
            if (!data.isRepairedDone()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binding order matters: base texts and the checkbox come first, then the subtitle from
     * setHintText, then secondary text, then the smart hint, which can overwrite the earlier hint.
     * After that the expanded state and the divider are set, and last one of the three mode
     * methods adjusts visibility on top of all this.
     */
    private void handleViewContent(final int position, View view, ViewGroup parent, SwitchViewHolder holder) {
        RemoteRepairData data = mFailedLists.get(position);
        int dataName = data.getDataName();
        holder.getTvDataName().setText(dataName);
        setCheckBox(data.getIsChecked(), holder);

        holder.getItemState().setText(data.getStateText());
        // The scaled layout shows either its own checkbox or the state text, never both. An empty
        // state text hides the state widgets and reveals checkbox_scale.
        if (ViewUtils.isScaled(mContext)) {
            if (NullUtil.isNull(data.getStateText())) {
                holder.getCheckResponse().setVisibility(View.GONE);
                holder.getStateSuccess().setVisibility(View.GONE);
                View checkBox = holder.getItemLeft().findViewById(R.id.checkbox_scale);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                View checkBox = holder.getItemLeft().findViewById(R.id.checkbox_scale);
                checkBox.setVisibility(View.GONE);
            }
        }

        setHintText(data, data.getState(), holder);

        mParseRepairTask = ParseRepairTask.getInstances();
        String autoSyncData = mParseRepairTask.getFieldName(data.getRepairId());
        String secondaryText = data.getSecondaryText();
        // getSecondaryText must not return null here, since isEmpty is called on it. A display
        // action of 0 always hides the secondary line.
        if (secondaryText.isEmpty() || data.getDisplayAction() == 0) {
            holder.getTvDataTime().setVisibility(View.GONE);
        } else {
            holder.getTvDataTime().setVisibility(View.VISIBLE);
            holder.getTvDataTime().setText(secondaryText);
            // The secondary line replaces the hint. A following setSmartHintText call can make the
            // hint visible again when the display action is 1.
            holder.getTvHint().setVisibility(View.GONE);
        }

        setSmartHintText(autoSyncData, position, holder);
        // Update the CurrentView drop-down box and drop-down arrow flag
        if (data.getExpand()) {
            holder.getPartSuccess().setVisibility(View.VISIBLE);
            holder.getImageArrow().setImageResource(R.drawable.ic_up);
        } else {
            holder.getPartSuccess().setVisibility(View.GONE);
            holder.getImageArrow().setImageResource(R.drawable.ic_down);
        }

        // Only the last row drops its divider. For 3 rows, position 2 hides it and positions 0 and
        // 1 show it.
        if (position == mFailedLists.size() - 1) {
            holder.getItemDivider().setVisibility(View.GONE);
        } else {
            holder.getItemDivider().setVisibility(View.VISIBLE);
        }

        // mIsRepaired takes priority over mShowFlag. In result mode the whole row view is disabled
        // as well.
        if (mIsRepaired) {
            complyIsRepaired(position, holder, parent);
            view.setEnabled(false);
        } else if (mShowFlag == 0) {
            // Rows drawn in feedback-only mode are marked optimized on the data item during
            // binding.
            data.setOptimized(true);
            complyUnsupportRepair(holder);
        } else {
            complyNormalRepair(position, holder, parent);
        }
    }

    /**
     * Does nothing unless a screen reader is on. When one is, the inner item and expand containers
     * are excluded from accessibility and the outer repair_listview is made focusable, so focus
     * lands on that outer layout.
     */
    private void adapterScreenMode(View repairListItem, SwitchViewHolder holder) {

        boolean isScreenReaderMode = ScreenReaderUtil.getScreenReaderMode(repairListItem.getContext());
        if (!isScreenReaderMode) {
            return;
        }
        holder.getRepairItemExpand().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        holder.getRepairListViewItem().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        View repairListLayout = repairListItem.findViewById(R.id.repair_listview);
        repairListLayout.setFocusable(true);
    }

    /**
     * New rows are inflated from the scaled or the normal layout, depending on ViewUtils.isScaled,
     * and get a fresh holder stored as the tag. Recycled rows reuse the holder from their tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SwitchViewHolder holder;
        if (convertView == null) {
            if (ViewUtils.isScaled(mContext)) {
                convertView = mInflater.inflate(R.layout.re_listview_item_checkbox_scale, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.re_listview_item_checkbox, parent, false);
            }
            holder = new SwitchViewHolder();
            initViewHolder(holder, convertView);
            convertView.setTag(holder);
            // Recorded only when a row is inflated, so the list's size equals the number of rows
            // ever inflated, not the number of items.
            mMarginsUpdateGroupViewList.add((ViewGroup) convertView.findViewById(R.id.repair_listview));
        } else {
            Object viewHolder = convertView.getTag();
            // A recycled view whose tag is not a SwitchViewHolder is returned as it is, without
            // binding.
            if (!(viewHolder instanceof SwitchViewHolder)) {
                return convertView;
            }
            holder = (SwitchViewHolder) viewHolder;
            // resetViewState is invoked before a recycled row is rebound for another position.
            holder.resetViewState();
        }

        // Column metrics and the column layout are applied again on every bind, for new and
        // recycled rows alike.
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnTextViewLayout(mContext,
                (HwColumnLinearLayout) convertView.findViewById(R.id.repair_listview));

        // set divider layout
        View dividerLayout = convertView.findViewById(R.id.repair_item_divider);
        ColumnUtil.setHwColumnListDividerLayout(dividerLayout,false);

        // Checked after the column setup, so an out-of-range position still returns a laid-out but
        // unbound row.
        if (position < 0 || position >= mFailedLists.size()) {
            return convertView;
        }
        handleViewContent(position, convertView, parent, holder);
        adapterScreenMode(convertView, holder);
        return convertView;
    }

    /**
     * Looks up each child once per inflated row, so the ids must exist in both layout variants.
     * The scaled-only views (checkbox_scale, view_content, layout_title) are not cached and are
     * looked up when needed.
     */
    private void initViewHolder(SwitchViewHolder holder, View view) {
        holder.setTvDataName((TextView) view.findViewById(R.id.tv_data_name));
        holder.setCheckBox((CheckBox) view.findViewById(R.id.checkbox));
        holder.setItemState((TextView) view.findViewById(R.id.item_state));
        holder.setStateSuccess((FrameLayout) view.findViewById(R.id.iv_state_success));
        holder.setItemDivider(view.findViewById(R.id.repair_item_divider));
        holder.setSuccessPart((TextView) view.findViewById(R.id.success_part));
        holder.setTvHint((TextView) view.findViewById(R.id.tv_hint));
        holder.setFailPart((TextView) view.findViewById(R.id.faile_part));
        holder.setUnsupportedPart((TextView) view.findViewById(R.id.unsoppter_part));
        holder.setPartSuccess((LinearLayout) view.findViewById(R.id.repair_partial_item));
        holder.setTvDataTime((TextView) view.findViewById(R.id.tv_data_prompt));
        holder.setItemLeft((LinearLayout) view.findViewById(R.id.item_data_left));
        holder.setImageArrow((ImageView) view.findViewById(R.id.im_arrow));
        holder.setRepairMoreInfo((LinearLayout) view.findViewById(R.id.repair_more_info_ll));
        holder.setCheckResponse((RelativeLayout) view.findViewById(R.id.check_response));
        holder.setRepairPartSuccess((LinearLayout) view.findViewById(R.id.tv_repair_partial_item));
        holder.setRepairListViewItem((LinearLayout) view.findViewById(R.id.repair_listview_item));
        holder.setRepairItemExpand((LinearLayout) view.findViewById(R.id.item_expand));
        holder.setItemRepairResults((TextView) view.findViewById(R.id.item_repair_result));
        holder.setItemCheck((LinearLayout) view.findViewById(R.id.repair_item_check));
        holder.setMutualButton((HwButton) view.findViewById(R.id.bt_state_mutual));
    }

    /**
     * Starts from the baseline set by initSwitchViewHolder, then dispatches on the item's result
     * string. Associated items that are not "manual" get the package breakdown from
     * setRepairPackage. Every other item is matched in this order: "true", "false", "manual" with
     * multi-level repair, plain "manual", "fail", "unsupport" with extra "unauthorized", plain
     * "unsupport", and finally anything else, which hides both result views.
     */
    private void complyIsRepaired(int position, SwitchViewHolder holder, ViewGroup parent) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        initSwitchViewHolder(holder);
        boolean isAssociatedItem = "associatedItem".equals(mFailedLists.get(position).getAssociatedItem());
        boolean isManualResult = "manual".equals(mFailedLists.get(position).getRepairResultStr());
        // For example, an associated item whose result is "succ" goes to setRepairPackage and
        // shows its success list. An associated item whose result is "manual" falls through to the
        // manual branches below.
        if (isAssociatedItem && !isManualResult) {
            holder.getPartSuccess().setVisibility(View.VISIBLE);
            setRepairPackage(mFailedLists.get(position), holder, position);
        } else {
            holder.getRepairPartSuccess().setVisibility(View.GONE);
            // Multi-level repair does not hide the drop-down arrow
            if (!MutualSettingUtil.isMutualLevelRepair(mFailedLists.get(position))) {
                holder.getPartSuccess().setVisibility(View.GONE);
            }
            // String.valueOf(true) is "true". notifyRepairResultUi and setMutualLevelRepairResult
            // write this string, so a row finished by a manual tap shows the success icon on later
            // binds.
            if (String.valueOf(true).equals(mFailedLists.get(position).getRepairResultStr())) {
                holder.getStateSuccess().setVisibility(View.VISIBLE);
                holder.getItemRepairResults().setVisibility(View.GONE);
            } else if (String.valueOf(false).equals(mFailedLists.get(position).getRepairResultStr())) {
                holder.getItemRepairResults().setText(R.string.rr_remote_repair_fail);
                setView(holder);
            } else if (isManualResult && MutualSettingUtil.isMutualLevelRepair(mFailedLists.get(position))) {
                setMultilevelRepairDisplay(position, holder, parent);
            } else if(isManualResult) {
                holder.getStateSuccess().setVisibility(View.GONE);
                holder.getItemRepairResults().setVisibility(View.GONE);
                holder.getMutualButton().setVisibility(View.VISIBLE);
                setMutualDisplay(position, holder);
                setMutualViewHolder(position, holder);
            } else if ("fail".equals(mFailedLists.get(position).getRepairResultStr())) {
                holder.getItemRepairResults().setText(R.string.rr_remote_repair_fail);
                setView(holder);
            } else if ("unsupport".equals(mFailedLists.get(position).getRepairResultStr()) &&
                "unauthorized".equals(mFailedLists.get(position).getExtra())) {
                // Tested before the plain "unsupport" branch, so an unauthorized item gets its own
                // reason text.
                holder.getItemRepairResults().setText(R.string.unrepair_reason_unauthorized);
                setView(holder);
            } else if("unsupport".equals(mFailedLists.get(position).getRepairResultStr())) {
                holder.getItemRepairResults().setText(R.string.rr_repair_result_unsupport);
                setView(holder);
            } else {
                holder.getStateSuccess().setVisibility(View.GONE);
                holder.getItemRepairResults().setVisibility(View.GONE);
            }
        }
        // Disables the left area on result rows, so its click handlers in the selectable layout do
        // not apply.
        holder.getItemLeft().setEnabled(false);
    }

    /**
     * The item-level button and icons are hidden. complyPackageNamesMultilevelRepair then lists
     * one button per package, and the expand listener keeps the arrow working in result mode.
     */
    private void setMultilevelRepairDisplay(int position, SwitchViewHolder holder, ViewGroup parent) {
        holder.getStateSuccess().setVisibility(View.GONE);
        holder.getItemRepairResults().setVisibility(View.GONE);
        holder.getMutualButton().setVisibility(View.GONE);
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        Map<String,Boolean> newAssociatedItems = mFailedLists.get(position).getNewAssociatedItems();
        complyPackageNamesMultilevelRepair(position, holder, parent, newAssociatedItems);
        setRepairItemExpandListener(position, holder);
    }

    /**
     * Inflates one row per package entry. A row is added only when it has a display name and its
     * map value is true. The arrow and the content area are shown as soon as the map has any
     * entry, even when no row ends up added.
     */
    private void complyPackageNamesMultilevelRepair(int position, SwitchViewHolder holder, ViewGroup parent, Map<String,Boolean> packageNamesMap) {
        holder.getRepairMoreInfo().setVisibility(View.VISIBLE);
        holder.getRepairMoreInfo().removeAllViews();
        for (Map.Entry<String,Boolean> packageName : packageNamesMap.entrySet()) {
            View llItem = LayoutInflater.from(mActivity).inflate(R.layout.re_mutual_item_ll, parent, false);
            holder.getImageArrow().setVisibility(View.VISIBLE);
            setViewShow(holder, View.VISIBLE);
            TextView tvTitle = llItem.findViewById(R.id.tv_list_item);
            HwButton mutual = llItem.findViewById(R.id.bt_state_mutual);
            HwButton mutualScale = llItem.findViewById(R.id.bt_state_mutual_scale);
            FrameLayout stateLayout = llItem.findViewById(R.id.iv_state_success);
            String display = getItemShowAppName(packageName, position);
            HwButton mutualButton = mutual;
            // The scaled layout puts its button in a separate view. Both buttons are hidden first,
            // and only the one matching the current mode can be revealed.
            if (ViewUtils.isScaled(mContext)) {
                mutualButton = mutualScale;
            }
            mutual.setVisibility(View.GONE);
            mutualScale.setVisibility(View.GONE);
            if (!NullUtil.isNull(display) && packageName.getValue()) {
                tvTitle.setText(display);
                holder.getRepairMoreInfo().addView(llItem);
                mutualButton.setVisibility(View.VISIBLE);
            }
            // Called for every entry, including rows that were not added, so those also get a
            // click listener or a done state.
            setCheckedStatusMultilevelRepair(position, mutualButton, stateLayout, packageName);
        }
    }

    /**
     * Packages already in the shared map show the done icon instead of the button. Otherwise a tap
     * runs the manual repair, swaps the button for the icon, records the package and recomputes
     * the row's result. Because the map is keyed by package name alone, a package repaired in one
     * row also shows as done in every other row that lists it.
     */
    private void setCheckedStatusMultilevelRepair(int position, HwButton mutualButton, FrameLayout stateLayout, Map.Entry<String, Boolean> packageName) {
        if (mMutualLevelRepairedMaps.containsKey(packageName.getKey()) && mMutualLevelRepairedMaps.get(packageName.getKey())) {
            mutualButton.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
        } else {
            mutualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs before the package is recorded, so the repair is started even though
                    // the UI is updated at once, without waiting for any result.
                    manualRepair(position, packageName);
                    mutualButton.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.VISIBLE);
                    mMutualLevelRepairedMaps.put(packageName.getKey(), true);
                    setMutualLevelRepairResult(position);
                }
            });
        }
    }

    // Once every package of the item is repaired, mark the item's repair result as true
    private void setMutualLevelRepairResult(int position) {
        // Only the packages of this row that are shown with a button are counted. The row's result
        // becomes "true" once each of them is recorded in the shared map of repaired packages.
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        // Example: entries A=true, which has a name, and B=false. Only A counts, so the row
        // becomes "true" right after A is tapped, and B is never required.
        for (Map.Entry<String, Boolean> entry : mFailedLists.get(position).getNewAssociatedItems().entrySet()) {
            // Uses the same name lookup and value test as complyPackageNamesMultilevelRepair, so
            // the counted packages are exactly those that were shown with a button.
            boolean isShown = !NullUtil.isNull(getItemShowAppName(entry, position)) && entry.getValue();
            if (isShown && !mMutualLevelRepairedMaps.containsKey(entry.getKey())) {
                return;
            }
        }
        mFailedLists.get(position).setRepairResultStr(String.valueOf(true));
    }

    /**
     * Acts only when the item's ManualRepair is an AppDetailManualRepair. That repair is pointed
     * at the tapped package and then run with the application context. Any other ManualRepair
     * type, an invalid position or a null key makes this a no-op.
     */
    private void manualRepair(int position, Map.Entry<String, Boolean> packageName) {
        if (position < 0 || position >= mFailedLists.size() || NullUtil.isNull(packageName) || NullUtil.isNull(packageName.getKey())) {
            return;
        }
        RemoteRepairData data = mFailedLists.get(position);
        ManualRepair manualRepair = data.getManualRepair();
        if (manualRepair instanceof AppDetailManualRepair) {
            ((AppDetailManualRepair)manualRepair).setJumpPackName(packageName.getKey());
            data.getManualRepair().repair(mContext);
        }
    }

    /**
     * Resolves a package to a display label. Installed names are returned as they are. A lookup
     * result starting with "unsupport" counts as not installed, and then the item's own name for
     * uninstalled apps is used, but only when MutualSettingUtil.isShowNoInstallAppRepair allows
     * it. An empty result tells callers to hide the entry.
     */
    private String getItemShowAppName(Map.Entry<String,Boolean> packageName, int position) {
        if (NullUtil.isNull(packageName)) {
            return EMPTY_STRING;
        }
        String display = AppInstalledSingle.getInstance().getApplicationName(mContext, packageName.getKey());
        String unsupport = "unsupport";
        // getApplicationName must return non-null here, since startsWith is called on it directly.
        if (!display.startsWith(unsupport)) {
            return display;
        }
        if (position < 0 || position >= mFailedLists.size()) {
            return EMPTY_STRING;
        }

        RemoteRepairData data = mFailedLists.get(position);
        if (MutualSettingUtil.isShowNoInstallAppRepair(data)) {
            String name = data.getNoInstalledAppNames().get(packageName.getKey());
            return NullUtil.isNull(name) ? EMPTY_STRING : name;
        }
        return EMPTY_STRING;
    }

    /**
     * On a tap, items of type 56 first enable power saving and use no delay. Type 67 then opens
     * the market detail page. Otherwise the item's ManualRepair runs if it has one, and if not, an
     * activity is started from the item's data property. Whichever path runs, the row is redrawn
     * as repaired after the delay.
     */
    private void setMutualViewHolder(int position, SwitchViewHolder viewHolder) {
        viewHolder.getMutualButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < 0 || position >= mFailedLists.size()) {
                    return;
                }
                RemoteRepairData data = mFailedLists.get(position);
                String repairData = data.getDataProp();
                int delayedMillis = SLEEP_TIME;
                // Power savings need to be switched on automatically
                if (data.getType() == 56) {
                    MutualSettingUtil.setPowerSavingEnabled(mContext);
                    delayedMillis = 0;
                }
                // If the application is not installed, the application details are displayed
                if (data.getType() == 67) {
                    startToAppDetail();
                } else if (data.getManualRepair() != null) {
                    // Resolves to the one-argument manualRepair declared in this listener, not to
                    // the adapter's two-argument method with the same name.
                    manualRepair(data.getManualRepair());
                } else {
                    startToActivity(repairData);
                }
                // Refresh the repair result after a delay
                viewHolder.getStateSuccess().postDelayed(() -> notifyRepairResultUi(position,viewHolder),delayedMillis);
            }

            // Runs the repair with the activity, then tells the fragment's callback, when there is
            // one, so it can track the result.
            private void manualRepair(ManualRepair manualRepair) {
                manualRepair.repair(mActivity);
                if (mCallBack != null) {
                    mCallBack.manualRepairForResult(manualRepair);
                }
            }
        });
    }

    /**
     * Shows the success icon, hides the button and sets the row's result to "true".
     * complyIsRepaired then keeps showing success on later binds.
     */
    private void notifyRepairResultUi(int position, SwitchViewHolder viewHolder) {
        if (viewHolder.getStateSuccess() != null && viewHolder.getMutualButton() != null) {
            viewHolder.getStateSuccess().setVisibility(View.VISIBLE);
            viewHolder.getMutualButton().setVisibility(View.GONE);
            if (position >= 0 && position < mFailedLists.size()) {
                mFailedLists.get(position).setRepairResultStr(String.valueOf(true));
            }
        }
    }

    /**
     * Baseline for result mode: the checkbox, arrow, scaled content, state text, check area and
     * extra info are hidden, and the result text is shown. The branches of complyIsRepaired then
     * reveal only what they need.
     */
    private void initSwitchViewHolder(SwitchViewHolder holder) {
        holder.getCheckBox().setVisibility(View.GONE);
        holder.getImageArrow().setVisibility(View.GONE);
        setViewShow(holder, View.GONE);
        holder.getItemState().setVisibility(View.GONE);
        setCheckBoxShow(holder,View.GONE);
        holder.getRepairMoreInfo().setVisibility(View.GONE);
        holder.getItemRepairResults().setVisibility(View.VISIBLE);
        setLayoutFormat(holder);
    }

    /**
     * Feedback-only layout: the arrow, the check area and all three partial-result lines are
     * hidden, and the hint is replaced by a fixed feedback string.
     */
    private void complyUnsupportRepair(SwitchViewHolder holder) {
        holder.getImageArrow().setVisibility(View.GONE);
        setViewShow(holder, View.GONE);
        holder.getTvHint().setText(R.string.rr_repair_result_feedback);
        holder.getTvHint().setVisibility(View.VISIBLE);
        setCheckBoxShow(holder,View.GONE);
        holder.getUnsupportedPart().setVisibility(View.GONE);
        holder.getFailPart().setVisibility(View.GONE);
        holder.getSuccessPart().setVisibility(View.GONE);
    }

    /**
     * On scaled layouts the separate checkbox_scale view gets the same visibility as the check
     * area.
     */
    private void setCheckBoxShow(SwitchViewHolder holder, int visibility) {
        holder.getItemCheck().setVisibility(visibility);
        if (ViewUtils.isScaled(mContext)) {
            View checkLayout = holder.getItemLeft().findViewById(R.id.checkbox_scale);
            checkLayout.setVisibility(visibility);
        }
    }

    /**
     * Only scaled layouts have a view_content area inside the expand container. In normal layouts
     * this call does nothing.
     */
    private void setViewShow(SwitchViewHolder holder, int visibility) {
        if (ViewUtils.isScaled(mContext)) {
            View viewContent = holder.getRepairItemExpand().findViewById(R.id.view_content);
            viewContent.setVisibility(visibility);
        }
    }

    /**
     * Selectable layout: the associated SIM and package entries are built, the result views are
     * hidden, and check_response gets the toggle listener. Scaled layouts also put it on the
     * title. Each call creates a new listener that captures this position and map.
     */
    private void complyNormalRepair(int position, SwitchViewHolder holder, ViewGroup parent) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        Map<String,Boolean> newAssociatedItems = mFailedLists.get(position).getNewAssociatedItems();
        complyAssociatedItems(position, holder, parent, newAssociatedItems);
        holder.getItemRepairResults().setVisibility(View.GONE);
        holder.getRepairPartSuccess().setVisibility(View.GONE);
        holder.getCheckResponse().setOnClickListener(getCheckBoxClick(position, holder, newAssociatedItems));
        if (ViewUtils.isScaled(mContext)) {
            View checkBox = holder.getItemLeft().findViewById(R.id.layout_title);
            checkBox.setOnClickListener(getCheckBoxClick(position, holder, newAssociatedItems));
        }
        setRepairItemExpandListener(position, holder);
    }

    /**
     * Wraps setCheckViewHolder so that both the check area and the scaled title share the same
     * toggle behavior for a row.
     */
    private View.OnClickListener getCheckBoxClick(int position, SwitchViewHolder holder, Map<String, Boolean> packageNamesMap) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheckViewHolder(position, holder, packageNamesMap);
            }
        };
    }

    /**
     * Flips the item's expand flag and rebinds. handleViewContent then opens or closes the partial
     * area and swaps the arrow icon.
     */
    private void setRepairItemExpandListener(int position, SwitchViewHolder holder) {
        holder.getRepairItemExpand().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < 0 || position >= mFailedLists.size()) {
                    return;
                }
                if (mFailedLists.get(position).getExpand()) {
                    mFailedLists.get(position).setExpand(false);
                } else {
                    mFailedLists.get(position).setExpand(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Inverts the item's checked flag and pushes the new value to every package entry. It then
     * calls the item's check listener, if any, with the whole list, and rebinds.
     */
    private void setCheckViewHolder(int position, SwitchViewHolder holder, Map<String, Boolean> packageNamesMap) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        RemoteRepairData data = mFailedLists.get(position);

        // change CheckBox State
        boolean isChecked = !data.getIsChecked();
        data.setIsChecked(isChecked);
        setCheckBox(mFailedLists.get(position).getIsChecked(), holder);
        // Map.Entry.setValue writes through to the map. With the row going from unchecked to
        // checked, {A=false, B=true} becomes {A=true, B=true}.
        if (!NullUtil.isNull(mFailedLists.get(position).getNewAssociatedItems())) {
            for (Map.Entry<String,Boolean> packageName:packageNamesMap.entrySet()) {
                packageName.setValue(mFailedLists.get(position).getIsChecked());
            }
        }
        if(data.getCheckListener()!=null) {
            // Gets the full list rather than just this item, so the listener can adjust other rows
            // before the rebind below.
            data.getCheckListener().onChecked(mContext,mFailedLists,isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * SIM entries are translated into display strings only when the list mentions SIM1 or SIM2;
     * otherwise that list stays empty. The extra info area collapses, hiding the arrow, only when
     * there are no SIM strings and no package map at all.
     */
    private void complyAssociatedItems(int position, SwitchViewHolder holder, ViewGroup parent, Map<String,Boolean> packageNamesMap) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        List<String> associatedItems = mFailedLists.get(position).getAssociatedItems();
        // Empty default, so a list without SIM entries adds no text rows.
        List<String> itemAssociatedItems = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (isListContains(associatedItems)) {
            itemAssociatedItems = SimCardUtil.getSimGlobalString(mContext, associatedItems);
        }
        if (NullUtil.isNull(itemAssociatedItems) && NullUtil.isNull(packageNamesMap)) {
            holder.getRepairMoreInfo().setVisibility(View.GONE);
            holder.getImageArrow().setVisibility(View.GONE);
            setViewShow(holder, View.GONE);
        } else {
            holder.getRepairMoreInfo().setVisibility(View.VISIBLE);
            holder.getRepairMoreInfo().removeAllViews();
            if (!NullUtil.isNull(itemAssociatedItems)) {
                // Each SIM string becomes one plain text row. Adding any row also shows the arrow
                // and the scaled content area.
                for (String item : itemAssociatedItems) {
                    View llItem = LayoutInflater.from(mActivity).inflate(
                            R.layout.re_item_ll, parent, false);
                    holder.getImageArrow().setVisibility(View.VISIBLE);
                    setViewShow(holder, View.VISIBLE);
                    TextView tvTitle = llItem.findViewById(R.id.tv_list_item);
                    tvTitle.setText(item);
                    holder.getRepairMoreInfo().addView(llItem);
                }
            }
            if (!NullUtil.isNull(packageNamesMap)) {
                complyPackageNames(position, holder, parent, packageNamesMap);
            }
        }
    }

    /**
     * Adds a checkbox row for each package that has a display name and records it in
     * installedApps. Rows without a name get a click listener but are never added.
     */
    private void complyPackageNames(int position, SwitchViewHolder holder, ViewGroup parent, Map<String, Boolean> packageNamesMap) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        // Created anew on each bind and shared by the listeners made in this loop. Those listeners
        // run after the loop ends, so each sees every shown package.
        Map<String , Boolean> installedApps = new HashMap<>(DEFAULT_MAP_SIZE);
        for (Map.Entry<String, Boolean> packageName:packageNamesMap.entrySet()) {
            View llItem = LayoutInflater.from(mActivity).inflate(R.layout.re_item_ll, parent, false);
            holder.getImageArrow().setVisibility(View.VISIBLE);
            setViewShow(holder, View.VISIBLE);
            TextView tvTitle = llItem.findViewById(R.id.tv_list_item);
            CheckBox tvCheckBox = llItem.findViewById(R.id.tv_checkbox);

            String display = getItemShowAppName(packageName, position);
            if (!NullUtil.isNull(display)) {
                installedApps.put(packageName.getKey(), packageName.getValue());
                tvTitle.setText(display);
                tvCheckBox.setChecked(packageName.getValue());
                holder.getRepairMoreInfo().addView(llItem);
                tvCheckBox.setVisibility(View.VISIBLE);
            }
            // Receives the same entry object the loop iterates, so toggles change this row's
            // package map directly.
            setCheckedStatus(position, llItem, packageName, installedApps, packageNamesMap);
        }
    }

    /**
     * A tap inverts the package's flag, updates installedApps when the package is shown, and marks
     * the row checked when any shown package is still checked. Example: installedApps {A=true,
     * B=false}; tapping A gives {A=false, B=false}, so the row becomes unchecked.
     */
    private void setCheckedStatus(int position, View llItem, Map.Entry<String, Boolean> packageName, Map<String, Boolean> installedApps, Map<String, Boolean> packageNamesMap) {
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < 0 || position >= mFailedLists.size()) {
                    return;
                }
                packageName.setValue(!packageName.getValue());
                // update itemKey and itemValue in the whole associatedItems
                packageNamesMap.put(packageName.getKey(), packageName.getValue());

                // when one app is not installed, the itemKey would be a special key and not in installedApps
                if (installedApps.containsKey(packageName.getKey())) {
                    installedApps.put(packageName.getKey(), packageName.getValue());
                }

                // Only shown packages decide the row's checked flag. Hidden entries in
                // packageNamesMap are ignored here.
                if (installedApps.containsValue(true)) {
                    mFailedLists.get(position).setIsChecked(true);
                } else {
                    mFailedLists.get(position).setIsChecked(false);
                }
                notifyDataSetChanged();
            }
        });
    }

    // Jump to a component on the system
    private void startToActivity(String action) {
        // The action string is used as the target class name, and its package comes from
        // MutualSettingUtil.getPackageName. Nothing starts unless checkApplication accepts the
        // action. Failures are logged and not rethrown.
        try {
            if (MutualSettingUtil.checkApplication(mContext, action)) {
                Intent intent = new Intent();
                // Needed because the activity is started from the application context, not from an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String packageName = MutualSettingUtil.getPackageName(action);
                ComponentName componentName = new ComponentName(packageName, action);
                intent.setComponent(componentName);
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Activity illegal state exception");
        }
    }

    // Open the application details page in the app market
    private void startToAppDetail() {
        // Opens the market detail page for a fixed package name. The intent is limited to the
        // market package, and a missing handler is only logged.
        try {
            Intent intent = new Intent();
            intent.setAction(APP_MARKET_ACTION);
            intent.putExtra(APP_DETAIL_KEY, "com.tencent.mm");
            intent.setPackage("com.huawei.appmarket");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Activity illegal state exception");
        }
    }

    /**
     * In result mode, shows the partial area without an arrow and dispatches on the result string:
     * "succ", "fail" and "unsupport" each fill one line, and any other value shows the mixed
     * breakdown.
     */
    private void setRepairPackage(RemoteRepairData repairData, SwitchViewHolder holder, int position) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        holder.getPartSuccess().setVisibility(View.VISIBLE);
        holder.getImageArrow().setVisibility(View.GONE);
        setViewShow(holder, View.GONE);
        holder.getRepairPartSuccess().setVisibility(View.VISIBLE);
        if ("succ".equals(repairData.getRepairResultStr())) {
            complySuccessItem(position, holder);
        } else if ("fail".equals(repairData.getRepairResultStr())) {
            complyFailedItem(position, holder);
        } else if ("unsupport".equals(repairData.getRepairResultStr())) {
            complyUnsupportItem(position, holder);
        } else {
            complyAssociatedItemPackageName(position, holder);
        }
    }

    /**
     * Shows the success icon and only the success line, with no bottom margin. The text is set
     * only when the success package list is non-empty.
     */
    private void complySuccessItem(int position, SwitchViewHolder holder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        holder.getStateSuccess().setVisibility(View.VISIBLE);
        holder.getItemRepairResults().setVisibility(View.GONE);
        holder.getSuccessPart().setVisibility(View.VISIBLE);
        holder.getFailPart().setVisibility(View.GONE);
        holder.getUnsupportedPart().setVisibility(View.GONE);
        String[] succPackage = mFailedLists.get(position).getSuccPackage();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getSuccessPart().getLayoutParams();
        // dip2px of 0 is 0, so the success line gets no bottom spacing.
        layoutParams.bottomMargin = Utils.dip2px(mContext, 0);
        if (succPackage != null && succPackage.length > 0) {
            String resultStr = getResultStr(succPackage);
            // content display style
            holder.getSuccessPart().setLayoutParams(layoutParams);
            holder.getSuccessPart().setText(spliceSuccText(resultStr));
        }
    }

    /**
     * Shows the fail header and only the fail line. The text is built from the fail package list
     * only when that list is non-empty.
     */
    private void complyFailedItem(int position, SwitchViewHolder holder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        holder.getItemRepairResults().setText(R.string.rr_remote_repair_fail);
        setView(holder);
        holder.getSuccessPart().setVisibility(View.GONE);
        holder.getFailPart().setVisibility(View.VISIBLE);
        holder.getUnsupportedPart().setVisibility(View.GONE);
        String[] failPackage = mFailedLists.get(position).getFailPackage();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getFailPart()
            .getLayoutParams();
        layoutParams.bottomMargin = Utils.dip2px(mContext, 0);
        if (failPackage != null && failPackage.length > 0) {
            String resultStr = getResultStr(failPackage);
            // content display style
            holder.getFailPart().setLayoutParams(layoutParams);
            holder.getFailPart().setText(spliceFailText(resultStr));
        }
    }

    /**
     * Shows the unsupported header and only the unsupported line. Unlike the other two, it leaves
     * the layout margins alone.
     */
    private void complyUnsupportItem(int position, SwitchViewHolder holder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        holder.getItemRepairResults().setText(R.string.rr_repair_result_unsupport);
        setView(holder);
        holder.getSuccessPart().setVisibility(View.GONE);
        holder.getFailPart().setVisibility(View.GONE);
        holder.getUnsupportedPart().setVisibility(View.VISIBLE);
        String[] unsupportPackage = mFailedLists.get(position)
            .getUnsupportPackage();
        if (unsupportPackage != null && unsupportPackage.length > 0) {
            String resultStr = getResultStr(unsupportPackage);
            holder.getUnsupportedPart().setText(spliceUnsupportText(resultStr));
        }
    }

    /**
     * Partial header first, then one line per non-empty package group. complyViewHolder may then
     * replace the header depending on which groups produced names.
     */
    private void complyAssociatedItemPackageName(int position, SwitchViewHolder holder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        holder.getItemRepairResults().setText(R.string.rr_repair_result_partial);
        setView(holder);
        String succResult = "";
        String failResult = "";
        String notChange = "";
        String[] succPackage = mFailedLists.get(position).getSuccPackage();
        String[] failPackage = mFailedLists.get(position).getFailPackage();
        String[] unsupportPackage = mFailedLists.get(position)
            .getUnsupportPackage();
        if (succPackage != null && succPackage.length > 0) {
            succResult = getResultStr(succPackage);
            holder.getSuccessPart().setText(spliceSuccText(succResult));
            holder.getSuccessPart().setVisibility(View.VISIBLE);
        } else {
            holder.getSuccessPart().setVisibility(View.GONE);
        }

        if (failPackage != null && failPackage.length > 0) {
            failResult = getResultStr(failPackage);
            holder.getFailPart().setText(spliceFailText(failResult));
            holder.getFailPart().setVisibility(View.VISIBLE);
        } else {
            holder.getFailPart().setVisibility(View.GONE);
        }

        if (unsupportPackage != null && unsupportPackage.length > 0) {
            notChange = getResultStr(unsupportPackage);
            // getResultStr can return an empty string when every name starts with "unsupport". The
            // line is then hidden, even though the array was non-empty.
            if (!TextUtils.isEmpty(notChange)) {
                holder.getUnsupportedPart()
                    .setText(spliceUnsupportText(notChange));
                holder.getUnsupportedPart().setVisibility(View.VISIBLE);
            } else {
                holder.getUnsupportedPart().setVisibility(View.GONE);
            }
        } else {
            holder.getUnsupportedPart().setVisibility(View.GONE);
        }
        complyViewHolder(holder, succResult, failResult, notChange);
    }

    /**
     * Example: fail "A" and success "" show the fail header. Success "A" with empty fail and
     * unsupported names shows the success icon. Success "A" with fail "B" keeps the partial
     * header.
     */
    private void complyViewHolder(SwitchViewHolder holder, String succResult, String failResult, String notChange) {
        // There are only failures

        if (failResult.length() > 0 && succResult.length() == 0) {
            holder.getItemRepairResults().setText(R.string.rr_remote_repair_fail);
            holder.getItemRepairResults().setVisibility(View.VISIBLE);
            holder.getStateSuccess().setVisibility(View.GONE);
        }
        // There are only successes
        else if (failResult.length() == 0 && notChange.length() == 0 && succResult.length() > 0) {
            holder.getItemRepairResults().setVisibility(View.GONE);
            holder.getStateSuccess().setVisibility(View.VISIBLE);
        }
        // Unsupported or partially successful
        else {
            // Mixed or unsupported-only results keep the partial header set by the caller; this
            // only logs.
            Log.e(TAG, "no change");
        }
    }

    /**
     * Builds "localized success label" + ": " + names.
     */
    private String spliceSuccText(String succResult) {
        return mContext.getString(R.string.rr_repair_result_succ) + COLON + succResult;
    }

    private String spliceUnsupportText(String noChange) {
        return mContext.getString(R.string.rr_repair_result_unsupport) + COLON + noChange;
    }

    private String spliceFailText(String failResult) {
        return mContext.getString(R.string.rr_repair_result_fail) + COLON + failResult;
    }

    /**
     * Names come from SimCardUtil when the codes include SIM1 or SIM2, and from installed app
     * names otherwise. Names starting with "unsupport" are dropped, and the rest are joined with
     * "/" before the trailing separator is cut. Example: ["Mail", "Maps"] gives "Mail/Maps/" and
     * then "Mail/Maps".
     */
    private String getResultStr(String[] resultStr) {
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        List<String> resultStrList = Arrays.asList(resultStr);
        String subResultStr = EMPTY_STRING;
        List<String> resultStrListAll;
        if (isListContains(resultStrList)) {
            resultStrListAll = SimCardUtil.getSimGlobalString(mContext, resultStrList);
        } else {
            resultStrListAll = appInstalledSingle.getApplicationNames(mContext, resultStrList);
        }

        String unsupport = "unsupport";
        for (String result:resultStrListAll) {
            if (!result.startsWith(unsupport)) {
                subResultStr = subResultStr +result+SEPARATOR;
            }
        }
        int lastSeparatorIndex = subResultStr.lastIndexOf(SEPARATOR);
        if (lastSeparatorIndex > 0) {
            subResultStr = subResultStr.substring(0, lastSeparatorIndex);
        }
        return subResultStr;
    }

    /**
     * True only when the list is non-null per NullUtil and contains "SIM1" or "SIM2". Other
     * SIM-like strings do not count.
     */
    private boolean isListContains(List<String> resultStrList) {
        boolean lacksSim = NullUtil.isNull(resultStrList) || !resultStrList.contains("SIM1") && !resultStrList.contains("SIM2");
        return !lacksSim;
    }

    /**
     * Shows the text result and hides the success icon. Callers set the text first.
     */
    private void setView(SwitchViewHolder holder) {
        holder.getItemRepairResults().setVisibility(View.VISIBLE);
        holder.getStateSuccess().setVisibility(View.GONE);
    }

    /**
     * Applies the holder's secondary-line layout params again unchanged. Setting layout params
     * also requests a new layout.
     */
    private void setLayoutFormat(SwitchViewHolder holder) {
        LinearLayout.LayoutParams tvDataTimeLayoutParams = (LinearLayout.LayoutParams) holder.getTvDataTime()
            .getLayoutParams();
        holder.getTvDataTime().setLayoutParams(tvDataTimeLayoutParams);
    }

    /**
     * On scaled layouts the checkbox_scale view is synced too, but only when it is actually a
     * CheckBox.
     */
    private void setCheckBox(Boolean checked, SwitchViewHolder holder) {
        holder.getCheckBox().setChecked(checked);
        if (ViewUtils.isScaled(mContext)) {
            View view = holder.getItemLeft().findViewById(R.id.checkbox_scale);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(checked);
            }
        }
    }

    /**
     * Example: an item whose data name is rr_repair_setting_datacon_switch and whose state is 1
     * gets rr_repair_setting_datacon_on_subtitle; any other state gets no subtitle from this
     * table.
     */
    private Map<Integer, Map<Integer, Integer>> packageSubText() {
        Map<Integer, Map<Integer, Integer>> packMap = new HashMap<>(DEFAULT_MAP_SIZE);

        // handle set data connection
        Map<Integer, Integer> initDataConnect = new HashMap<>(DEFAULT_MAP_SIZE);
        initDataConnect.put(PROP_VALUE_SOMETIMES, R.string.rr_repair_setting_datacon_on_subtitle);
        packMap.put(R.string.rr_repair_setting_datacon_switch, initDataConnect);

        // handle network roaming
        Map<Integer, Integer> initDataRoaming = new HashMap<>(DEFAULT_MAP_SIZE);
        initDataRoaming.put(PROP_VALUE_SOMETIMES, R.string.rr_repair_setting_dataroaming_on_subtitle);
        packMap.put(R.string.rr_repair_setting_dataroaming_switch, initDataRoaming);

        // handle power saving mode
        Map<Integer, Integer> initPowerSaving = new HashMap<>(DEFAULT_MAP_SIZE);
        initPowerSaving.put(PROP_VALUE_SOMETIMES, R.string.rr_repair_setting_battsave_on_subtitle);
        // The power saving entry is keyed by one of two title resources, chosen by
        // CommonUtils.isPowerSavingMode when the adapter is built, so only items using that title
        // match.
        if (CommonUtils.isPowerSavingMode()) {
            packMap.put(R.string.rr_repair_setting_battsave_switch, initPowerSaving);
        } else {
            packMap.put(R.string.rr_repair_setting_battsave_switch_version11, initPowerSaving);
        }

        // handle keep wlan on when sleep
        Map<Integer, Integer> keepWlanOnValues = new HashMap<>(DEFAULT_MAP_SIZE);
        keepWlanOnValues.put(PROP_VALUE_NEVER, R.string.rr_repair_keep_wlan_on_during_sleep_off_subtitle);
        keepWlanOnValues.put(PROP_VALUE_SOMETIMES, R.string.rr_repair_keep_wlan_on_during_sleep_off_subtitle);
        packMap.put(R.string.rr_repair_setting_keep_wlan_on_during_sleep_o, keepWlanOnValues);
        packMap.put(R.string.rr_repair_setting_keep_wlan_on_during_sleep, keepWlanOnValues);

        Map<Integer, Integer> launcherAutoValues = new HashMap<>(DEFAULT_MAP_SIZE);
        launcherAutoValues.put(PROP_VALUE_OFF, R.string.rr_repair_keep_wlan_on_during_sleep_off_subtitle);
        // Replaces the map stored under this same key just above. For this title, only state
        // PROP_VALUE_OFF yields a subtitle, while the _o title keeps the two-state map.
        packMap.put(R.string.rr_repair_keep_wlan_on_during_sleep, launcherAutoValues);

        Map<Integer, Integer> launcherAutoValues2 = new HashMap<>(DEFAULT_MAP_SIZE);
        launcherAutoValues2.put(PROP_VALUE_OFF, R.string.rr_repair_launch_auto_off_subtitle);
        packMap.put(R.string.rr_repair_launch_auto, launcherAutoValues2);

        Map<Integer, Integer> lowResolutionValues = new HashMap<>(DEFAULT_MAP_SIZE);
        lowResolutionValues.put(PROP_VALUE_SOMETIMES, R.string.rr_repair_low_resolution_on_subtitle);
        packMap.put(R.string.rr_repair_low_resolution_switch, lowResolutionValues);

        Map<Integer, Integer> autoSyncDataValues = new HashMap<>(DEFAULT_MAP_SIZE);
        autoSyncDataValues.put(PROP_VALUE_SOMETIMES, R.string.rr_repair_auto_sync_data_on_subtitle);
        autoSyncDataValues.put(PROP_VALUE_OFF, R.string.rr_repair_auto_sync_data_off_subtitle);
        packMap.put(R.string.rr_repair_auto_sync_data, autoSyncDataValues);

        Map<Integer, Integer> appBannersValues = new HashMap<>(DEFAULT_MAP_SIZE);
        appBannersValues.put(SWITCH_ON, R.string.rr_repair_banners_subtitle_smart);
        packMap.put(R.string.rr_repair_app_banners, appBannersValues);

        Map<Integer, Integer> drawOverOtherValues = new HashMap<>(DEFAULT_MAP_SIZE);
        drawOverOtherValues.put(SWITCH_ON, R.string.rr_repair_draw_over_other_subtitle_smart);
        packMap.put(R.string.rr_repair_app_draw_over_other, drawOverOtherValues);
        return packMap;
    }

    /**
     * The adapter's table applies first, and only to items whose data name is a key. Items not in
     * it keep their current hint text. setHintTextOther then lets the item's own map take over
     * when that map has entries.
     */
    private void setHintText(RemoteRepairData data, int state,
        SwitchViewHolder holder) {
        int attributeName = data.getDataName();
        if (!NullUtil.isNull(mPackSubTextMap)) {
            if (mPackSubTextMap.containsKey(attributeName)) {
                setSubText(mPackSubTextMap.get(attributeName), state, holder);
            }
        } else {
            holder.getTvHint().setText(null);
        }
        setHintTextOther(data, state, holder);
    }

    private void setHintTextOther(RemoteRepairData data, int state,
        SwitchViewHolder holder) {
        // getSubTextMaps must not return null, since size() is called on it directly.
        Map<Integer, Integer> textMaps = data.getSubTextMaps();
        if (textMaps.size() > 0) {
            setSubText(textMaps, state, holder);
        }
    }

    /**
     * When the state is missing, the text is cleared but the visibility is left as it was, so an
     * earlier VISIBLE setting stays in effect.
     */
    private void setSubText(Map<Integer, Integer> textMap, int state,
                            SwitchViewHolder holder) {
        if (textMap.containsKey(state)) {
            holder.getTvHint().setText(textMap.get(state));
            holder.getTvHint().setVisibility(View.VISIBLE);
        } else {
            holder.getTvHint().setText(null);
        }
    }

    /**
     * Applies only to items whose display action is 1 and overrides the hint set earlier.
     * autoSyncData must not be null, because switching on a null String throws
     * NullPointerException. Field names not listed leave the hint untouched.
     */
    private void setSmartHintText(String autoSyncData, int position, SwitchViewHolder holder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        if (mFailedLists.get(position).getDisplayAction() != 1) {
            return;
        }
        String switchData = autoSyncData;
        switch (switchData) {
            case "REPAIR_SETTING_DATACON_SWITCH":
                int dataConn = mFailedLists.get(position).getState();
                // State 1 gives the "on" smart text. Any other state falls back to the always-on
                // text, as the roaming case does.
                if (dataConn == SWITCH_ON) {
                    holder.getTvHint().setText(R.string.rr_repair_setting_datacon_on_subtitle_smart);
                } else {
                    holder.getTvHint().setText(R.string.rr_repair_setting_data_always_on_subtitle_smart);
                }
                holder.getTvHint().setVisibility(View.VISIBLE);
                break;
            case "REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH":
                setAutoSyncDataSmartHintText(position, holder);
                break;
            case "REPAIR_SETTING_SLEEPTIME_SWITCH":
                if (CommonUtils.isPowerSavingMode()){
                    holder.getTvHint().setText(R.string.rr_repair_setting_sleeptime_subtitle_smart);
                } else {
                    holder.getTvHint().setText(R.string.rr_repair_setting_sleeptime_subtitle_smart_version11);
                }
                holder.getTvHint().setVisibility(View.VISIBLE);
                break;
            case "REPAIR_SETTING_DATA_ROAMING_SWITCH":
                int dataRoam = mFailedLists.get(position).getState();
                if (dataRoam == SWITCH_ON) {
                    holder.getTvHint().setText(R.string.rr_repair_setting_dataroaming_on_subtitle_smart);
                } else {
                    holder.getTvHint().setText(R.string.rr_repair_setting_data_always_on_subtitle_smart);
                }
                holder.getTvHint().setVisibility(View.VISIBLE);
                break;
            case "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH":
                holder.getTvHint().setText(R.string.rr_repair_setting_data_always_on_subtitle_smart);
                holder.getTvHint().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Picks one of four texts: on or off by state, and within each, the text variant chosen by
     * CommonUtils.isPowerSavingMode. The off branch reuses the sleep-time strings.
     */
    private void setAutoSyncDataSmartHintText(int position,SwitchViewHolder holder) {
        if (position < 0 || position >= mFailedLists.size()) {
            return;
        }
        int autoSyncData = mFailedLists.get(position).getState();
        if (autoSyncData == SWITCH_ON) {
            if (CommonUtils.isPowerSavingMode()) {
                holder.getTvHint().setText(R.string.rr_repair_auto_sync_data_on_subtitle_smart);
            } else {
                holder.getTvHint().setText(R.string.rr_repair_auto_sync_data_on_subtitle_smart_version11);
            }
        } else {
            if (CommonUtils.isPowerSavingMode()) {
                holder.getTvHint().setText(R.string.rr_repair_setting_sleeptime_subtitle_smart);
            } else {
                holder.getTvHint().setText(R.string.rr_repair_setting_sleeptime_subtitle_smart_version11);
            }
        }
        holder.getTvHint().setVisibility(View.VISIBLE);
    }

    /**
     * Returns the live list rather than a copy, so callers see rows inflated later.
     */
    public List<ViewGroup> getMarginsUpdateGroupViewList() {
        return mMarginsUpdateGroupViewList;
    }

    /**
     * Sets only the button label: types 57, 59 and 61 get the "set" text, types 54, 60, 67 and 109
     * get the "update" text, and every other type gets the default mutual text.
     */
    private void setMutualDisplay(int position,SwitchViewHolder holder) {
        if (position < 0 ||position >= mFailedLists.size()) {
            return;
        }
        int type = mFailedLists.get(position).getType();
        switch (type) {
            case 57:
            case 59:
            case 61:
                holder.getMutualButton().setText(R.string.rr_repair_result_mutual_set);
                break;
            case 54:
            case 60:
            case 67:
            case 109:
                holder.getMutualButton().setText(R.string.rr_repair_result_mutual_update);
                break;
            default:
                holder.getMutualButton().setText(R.string.rr_repair_result_mutual);
                break;
        }
    }
}
