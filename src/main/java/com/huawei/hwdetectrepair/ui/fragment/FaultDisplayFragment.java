/*
 * Shows the outcome of a self-detection run as sectioned lists of faults and runs the repair
 * actions the user picks from them. When the view is created it reads the stored self-detection
 * results, or restores the saved list. It splits and filters the AppCrash entries, counts
 * unresolved faults for the header, and sorts the entries by handle type into the customer-repair,
 * major-tip, auto-repair, manual-repair and minor-tip views. One ClickEventImpl takes every button
 * press, checking task permissions for fault items first, then opens an activity, runs a
 * ManualRepair class found by name, or passes repair items to RepairTaskManager. Repair progress
 * comes back as messages to FaultDisplayHandler, which updates item states, mFaultCount and the
 * host activity.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.QuestionView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.activity.FixAdvicesActivity;
import com.huawei.hwdetectrepair.activity.IntelligentDetectResultActivity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.AbilitySetHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BundleSafetyGetUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.CollectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.ui.FaultHeaderView;
import com.huawei.hwdetectrepair.ui.UserExperienceView;
import com.huawei.hwdetectrepair.ui.adapter.AutoRepairView;
import com.huawei.hwdetectrepair.ui.adapter.CheckResultItem;
import com.huawei.hwdetectrepair.ui.adapter.CustomerRepairView;
import com.huawei.hwdetectrepair.ui.adapter.MajorTipView;
import com.huawei.hwdetectrepair.ui.adapter.ManualRepairView;
import com.huawei.hwdetectrepair.ui.adapter.MinorTipView;
import com.huawei.hwdetectrepair.ui.presenter.QuickPresenter;
import com.huawei.hwdetectrepair.utils.FaultDesFormatUtils;
import com.huawei.hwdetectrepair.utils.FixAdvicesUtils;
import com.huawei.hwdetectrepair.utils.IntentUtils;
import com.huawei.hwdetectrepair.utils.JsonUtil;
import com.huawei.hwdetectrepair.utils.TitleUtils;
import com.huawei.hwdetectrepair.utils.UserExperienceUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.parsetask.RepairDiagnosisData;
import com.huawei.remoterepair.repair.RepairTaskManager;
import com.huawei.remoterepair.repair.manual.ManualRepair;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * 故障列表页面
 *
 */
public class FaultDisplayFragment extends FinishBaseFragment {
    private static final String TAG = "FaultDisplayFragment";

    // int for list maximum size
    private static final int LIST_SIZE = 10;

    /** 不在此列表中的检测类型，自动修复项显示绿色样式 */
    private static final String[] DETECT_CLASS = {"system", "SMSDetection", "ContactDetection", "finger_touch"};

    /** 需要显示故障提示的检测类型 */
    private static final String[] ARRAY = {"AppCrash", "GalleryDelete", "PictureLost"};

    /** 只有结果中包含ERROR_ARRAY中的故障id才显示提示的检测类型 */
    private static final String[] DETECT_CLASS_TIPS = {"GalleryDelete", "PictureLost"};

    /** 触发故障提示显示的故障id */
    private static final String[] ERROR_ARRAY = {"849002009"};

    /** int for string build size */
    private static final int STRING_BUILDER_SIZE = 16;

    private static final int LIST_MIN_SIZE = 1;

    /**
     * Extra key set to true on the intent that opens the other-service page when there is nothing
     * to send to customer repair.
     */
    private static final String ALL_CHECK = "ALL_CHECK";

    /** 故障处理类型 */
    private static final String AUTO_REPAIR = "AutoRepair";

    /**
     * Like the other handle-type constants, this value is compared against
     * CheckResultItem.getHandleType() in classifyData to choose the section an item goes into.
     */
    private static final String CUSTOMER_REPAIR = "CustomerRepair";

    private static final String MAJOR_TIP = "MajorTip";

    private static final String MANUAL_REPAIR = "ManualRepair";

    private static final String MINOR_TIP = "MinorTip";

    /** 手动修复权限管理类型 */
    private static final String MANUAL_SETTING = "ManualSetting";
    private static final String MANUAL_DIAL = "ManualDial";
    private static final String MANUAL_VIEW = "ManualView";

    /** 主要修复权限管理类型 */
    private static final String MAJOR_SETTING = "MajorSetting";
    private static final String MAJOR_DIAL = "MajorDial";
    private static final String MAJOR_VIEW = "MajorView";

    private static final String JOB_ID = "jobId";

    /** 维修页面显示标记 */
    private static final String REPAIR_ABILITY_PAGE = "maintainPage";

    /** 维修页面json数据支持的方式base */
    private static final String ABILITY_SUPPORT_VALUE = "base";

    /** result list */
    private static final String RESULT_LIST_FLAG = "resultList";

    /** record list */
    private static final String RECORD_LIST_FLAG = "recordList";

    /**
     * Separates the two parts inside one AppCrash extra piece, and joins fault ids in
     * generateFaultsId.
     */
    private static final String COMMA = ",";

    /**
     * Splits the first AppCrash extra string into the pieces that each become their own item.
     */
    private static final String SEMICOLON = ";";

    /**
     * Argument key for mIsStartFromSupportService, which changes the title and which page customer
     * repair and the "unresolved" button open.
     */
    private static final String IS_START_FORM_SUPPORT_SERVICE = "isStartFromSupportService";

    /** 包含故障象限、按钮信息,Model层 */
    private List<CheckResultItem> mItemList;

    /**
     * Section views that classifyData fills and that all share one ClickEventImpl set up in
     * initView.
     */
    private AutoRepairView mAutoRepairView;
    private CustomerRepairView mCustomerRepairView;
    private ManualRepairView mManualRepairView;
    private QuestionView mQuestionView;
    private MinorTipView mMinorTipView;
    private MajorTipView mMajorTipView;
    private UserExperienceView mUserExperienceView;

    /** flag for night mode status change */
    private boolean mIsNightMode;

    /**
     * Created on the first view-suggestion click and reused after that.
     */
    private FixAdvicesUtils mFixAdvices;

    private FaultHeaderView mFaultHeaderView;

    /**
     * Visible only when the auto-repair, manual-repair or minor-tip section has at least one item.
     */
    private HwColumnLinearLayout mLabelTwoLayout;

    /** 根据跳转来源判断是否显示头部 */
    private boolean mIsShowHeader;

    /**
     * Number of items whose state is not "optimized_success". It is lowered by one for each
     * successful auto repair and for each default-app update reported through onActivityResult,
     * and each change is pushed to the header.
     */
    private int mFaultCount;

    /** 启动fragment的Context对象 */
    private Context mContext;

    /**
     * Spacer shown only when both the customer-repair and the major-tip sections have data.
     */
    private Space mSpace;

    /** 检测类型 */
    private String mDetectClass = "";

    /** 故障提示 */
    private TextView mFaultTipsView;

    /**
     * Read from the arguments in initCreateData; stays false when the argument is absent.
     */
    private boolean mIsStartFromSupportService;

    /** 处理修复过程的消息 */
    private Handler handler = new FaultDisplayHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for starting activities, toasts and utility calls made from callbacks that fire
        // after attachment.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The last argument is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.result_check_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an ArrayList is stored, since putSerializable needs a Serializable list;
        // initCreateData reads it back under RESULT_LIST_FLAG.
        if (mItemList instanceof ArrayList) {
            outState.putSerializable(RESULT_LIST_FLAG, (ArrayList<CheckResultItem>) mItemList);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applied before the argument check, so the action bar padding is set even when the
        // fragment returns early below.
        setRingBorder();
        Bundle bundle = getArguments();
        // With neither arguments nor saved state there is nothing to show, so the section views
        // stay unbound and no data is loaded.
        if (bundle == null && savedInstanceState == null) {
            Log.e(TAG, "bundle and savedInstanceState is null");
            return;
        }

        mFaultHeaderView = view.findViewById(R.id.header_view);
        mCustomerRepairView = view.findViewById(R.id.customer_repair_view);
        mSpace = view.findViewById(R.id.space);
        mMajorTipView = view.findViewById(R.id.major_tip_view);
        mLabelTwoLayout = view.findViewById(R.id.layout_label2);
        mAutoRepairView = view.findViewById(R.id.auto_repair_view);
        mManualRepairView = view.findViewById(R.id.manual_repair_view);
        mMinorTipView = view.findViewById(R.id.minor_tip_view);
        mUserExperienceView = view.findViewById(R.id.user_experience_view);
        mQuestionView = view.findViewById(R.id.question_view);
        mFaultTipsView = view.findViewById(R.id.tv_fault_tips);
        // Runs after the views are found because it refreshes mFaultHeaderView and mQuestionView;
        // it runs again on every configuration change.
        setColumnModify();
        // initCreateData must come before initTitle, because the title depends on
        // mIsStartFromSupportService and mDetectClass, which it sets.
        initCreateData(bundle, savedInstanceState);
        initTitle();
    }

    private void initTitle() {
        Activity currentActivity = getActivity();
        if (currentActivity == null) {
            return;
        }
        // From the support service the title is the custom title for mDetectClass when TitleUtils
        // has one, otherwise self_detect_title_result; in every other case it is self_solution.
        int titleID = mIsStartFromSupportService ? (TitleUtils.isCustomTitle(mDetectClass)
            ? TitleUtils.getTitleResId(getActivity(), mDetectClass) : R.string.self_detect_title_result)
            : R.string.self_solution;

        ViewUtils.initActionBar(getActivity().getActionBar(), titleID);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setColumnModify();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1 and 2 that end with RESULT_OK can change the header count; every
        // other result is ignored.
        if ((requestCode != 1 && requestCode != 2)
            || resultCode != Activity.RESULT_OK) {
            return;
        }

        // 设置为默认应用后更新headerView 修复成功的错误个数
        if (mManualRepairView.isUpdateDefaultAppUi()) {
            // The decrement is kept in mFaultCount as well, so a later auto-repair success keeps
            // counting down from the lowered value.
            mFaultHeaderView.setCount(--mFaultCount);
        }
    }

    private void initCreateData(Bundle bundle, Bundle savedInstanceState) {
        // A record list in the arguments means the page was opened from a stored record, and the
        // fault header is then hidden.
        List<CheckResultItem> recordItemList = BundleSafetyGetUtil.getList(bundle, RECORD_LIST_FLAG);
        mIsShowHeader = NullUtil.isNull(recordItemList);
        mIsStartFromSupportService = BundleSafetyGetUtil.getBoolean(bundle, IS_START_FORM_SUPPORT_SERVICE, false);
        // An empty string counts as "no detection class" later: it sets all-check mode on the
        // auto-repair view and leaves the restart button off.
        mDetectClass = BundleSafetyGetUtil.getString(bundle, "detectClass");

        // Uses the saver at index 0 only if it really is a SelfResultSaver; otherwise the method
        // stops, and no section gets data or click handlers.
        SelfResultSaver detectResultSaver = Utils.safeTypeConvert(DetectResultSaverFactory
            .getDetectResultSaver(0), SelfResultSaver.class).orElse(null);
        if (NullUtil.isNull(detectResultSaver)) {
            return;
        }
        List<SelfDetectResult> selfDetectionResultList = detectResultSaver.getSelfDetectionResult();

        // Results are run through QuickPresenter.formatResult first; if none are left, the
        // sections stay empty and initView is never reached.
        List<SelfDetectResult> selfDetectionResult = QuickPresenter.formatResult(selfDetectionResultList);
        if (selfDetectionResult.size() > 0) {
            // A fresh start builds items from the results, while a recreated fragment takes the
            // list saved in onSaveInstanceState, keeping item states such as "optimized_success".
            if (savedInstanceState == null) {
                mItemList = packagingData(selfDetectionResult);
            } else {
                mItemList = BundleSafetyGetUtil.getFilterList(savedInstanceState, RESULT_LIST_FLAG,
                    CheckResultItem.class);
            }

            // AppCrash items are split and filtered before counting, so mFaultCount and the
            // sections see the final set of items.
            organizeAppCrashList(mItemList);

            // The count has to be ready before initView, which writes it into the header;
            // classifyData needs the click handlers set by initView already in place.
            initFaultCount(mItemList);
            initView();
            classifyData(mItemList);
            // Checked after classifyData, since that is where the customer-repair and major-tip
            // views get their data.
            if (!NullUtil.isNull(mCustomerRepairView.getData()) && !NullUtil.isNull(mMajorTipView.getData())) {
                mSpace.setVisibility(View.VISIBLE);
            }

            // Pen detection always gets its own customer advice text. For other classes, the
            // customer-advice flag is set only for LogDiagnostic opened from the support service
            // with customer-repair data present.
            if (DetectHelper.isPenDetection(mDetectClass)) {
                mCustomerRepairView.setAdviceString(getString(R.string.self_pen_customer_advices));
            } else {
                mCustomerRepairView.setIsCustomerAdvice(!NullUtil.isNull(mCustomerRepairView.getData())
                    && mIsStartFromSupportService
                    && mDetectClass.equals("LogDiagnostic"));
            }
        }
    }

    /**
     * 整理应用闪退误删相关的故障项：按extra拆分为多个故障项，并对特定故障id进行去重
     *
     * @param list 筛选前的数据
     */
    private void organizeAppCrashList(List<CheckResultItem> list) {
        if (list == null) {
            return;
        }
        // Split copies are gathered apart from the list and appended only after iteration ends, so
        // the list is never changed except through the iterator while it is being walked.
        List<CheckResultItem> appCrashTempList = new ArrayList<>();
        Iterator<CheckResultItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            CheckResultItem item = iterator.next();
            if ("AppCrash".equals(item.getName())) {
                getAppCrashResultsFromExtra(appCrashTempList, item);
                iterator.remove();
            }
        }
        // The split copies go to the end of the list, after all items that are not AppCrash items.
        list.addAll(appCrashTempList);

        // Items with these two fault ids are then reduced to one per first extra value by
        // fillterList.
        List<String> extraList = new ArrayList<>();
        extraList.add("847001087");
        extraList.add("847001091");

        // 进行筛选
        fillterList(list, extraList);
    }

    /**
     * 从故障项的extra值中获取对应用闪退误删故障内容
     *
     * @param tmpList 临时存放故障项的list对象
     * @param item 当前故障项对象
     */
    private void getAppCrashResultsFromExtra(List<CheckResultItem> tmpList, CheckResultItem item) {
        // An AppCrash item with no extra data, or a null first extra, has already been removed by
        // the caller and produces no copies, so it leaves the list for good.
        List<String> list = item.getFaultExtraData();
        if (NullUtil.isNull(list)) {
            return;
        }
        // Only the first extra string is read; any further elements are ignored.
        String extra = list.get(0);
        if (NullUtil.isNull(extra)) {
            return;
        }
        // For example, "a,1;b,2" gives the pieces "a,1" and "b,2", and each piece becomes its own
        // cloned item.
        String[] extras = extra.split(SEMICOLON);
        addAppCrashTempExtra(extras, tmpList, item);
    }

    /**
     * 将取得的故障封装在应用闪退误删后，保存各自的extra值后加入到待展示的故障中
     *
     * @param extras 打碎的故障内容
     * @param tmpList 临时存放的故障
     * @param item 先复制的故障对象
     */
    private void addAppCrashTempExtra(String[] extras, List<CheckResultItem> tmpList, CheckResultItem item) {
        for (int i = 0; i < extras.length; i++) {
            // Each piece gets its own clone of the original item, so the copies share its name,
            // handle type and fault id but can hold different extra data.
            Object obj = item.clone();
            CheckResultItem copy = null;
            if (obj instanceof CheckResultItem) {
                copy = (CheckResultItem) obj;
            }
            // If clone does not give back a CheckResultItem, the method returns, and pieces after
            // that one produce no copies.
            if (NullUtil.isNull(copy)) {
                return;
            }
            List<String> extralist = new ArrayList<>();
            String[] splitExtra = extras[i].split(COMMA);
            // "a,1" becomes the extra list ["a", "1"]. A piece with no comma, such as "a", keeps
            // whatever extra data the clone already holds, and anything after a second comma is
            // dropped.
            if (splitExtra.length > 1) {
                extralist.add(splitExtra[0]);
                extralist.add(splitExtra[1]);
                copy.setFaultExtraData(extralist);
            }
            // A copy is added even when its piece had no comma.
            tmpList.add(copy);
        }
    }

    /**
     * 对特定id集合中的数据，进行特殊处理
     *
     * @param items 信息列表
     * @param extraList 特定id集合
     */
    private void fillterList(List<CheckResultItem> items, List<String> extraList) {
        // With no ids to match there is nothing to filter, and the list is left unchanged.
        if (NullUtil.isNull(extraList)) {
            return;
        }
        // Every item whose fault id is in extraList is first taken out of the list, so the loop
        // below rebuilds that group without duplicates.
        List<CheckResultItem> activeitems = new ArrayList<>();
        Iterator<CheckResultItem> iterator = items.iterator();

        // 进行特定故障项收集
        while (iterator.hasNext()) {
            // The fault id is compared by equals against the id strings, so a null id never
            // matches.
            CheckResultItem item = iterator.next();
            if (extraList.contains(item.getFaultDescriptionId())) {
                activeitems.add(item);
                iterator.remove();
            }
        }

        // 这些故障内容如果还不在列表中，需要添加进去
        for (CheckResultItem item : activeitems) {
            // Items are put back in order, and each check sees the ones already put back. Two
            // items with id 847001087 and first extra "x": the first is added back, the second
            // finds it and is dropped. Put-back items move to the end of the list.
            if (!isContains(items, item, extraList)) {
                items.add(item);
            }
        }
    }

    /**
     * 判断当前items中是否已经包含了对应的数据
     *
     * @param items 信息列表
     * @param compareItem 当前需要被对比的数据
     * @param extraList 特定id集合
     * @return boolean:true，包含;false，不包含
     */
    private boolean isContains(List<CheckResultItem> items, CheckResultItem compareItem, List<String> extraList) {

        // An item without extra data is always reported as not contained, so all such items are
        // put back.
        List<String> extrasList = compareItem.getFaultExtraData();
        if (NullUtil.isNull(extrasList)) {
            return false;
        }

        // Only the first extra element is compared; the other elements are never looked at.
        String extras = extrasList.get(0);
        for (CheckResultItem item : items) {
            List<String> extralist = item.getFaultExtraData();
            // A match needs both the same first extra and a fault id from extraList, so an item
            // outside that id group with the same first extra does not count.
            if (!NullUtil.isNull(extralist) && extralist.get(0).equals(extras)
                && extraList.contains(item.getFaultDescriptionId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将故障项分类填充到ui组件的data中
     *
     * @param items 要放入对应data的所有item
     */
    private void classifyData(List<CheckResultItem> items) {
        // Each item goes into at most one section, chosen by its handle type; items whose type
        // matches none of the five constants are shown nowhere.
        if (items == null) {
            return;
        }
        List<CheckResultItem> customRepairItems = CollectionUtils.list();
        List<CheckResultItem> majorFixItems = CollectionUtils.list();
        List<CheckResultItem> optimizeItems = CollectionUtils.list();
        List<CheckResultItem> manuaFixItems = CollectionUtils.list();
        List<CheckResultItem> suggestItems = CollectionUtils.list();
        for (CheckResultItem item : items) {
            switch (item.getHandleType()) {
                case CUSTOMER_REPAIR:
                    customRepairItems.add(item);
                    break;
                case MAJOR_TIP:
                    majorFixItems.add(item);
                    break;
                case AUTO_REPAIR:
                    optimizeItems.add(item);
                    break;
                case MANUAL_REPAIR:
                    manuaFixItems.add(item);
                    break;
                case MINOR_TIP:
                    suggestItems.add(item);
                    break;
                default:
                    break;
            }
        }
        // Customer-repair and major-tip items do not count here, so a result holding only those
        // hides label two and the fault tips.
        boolean isShow = !optimizeItems.isEmpty() || !manuaFixItems.isEmpty() || !suggestItems.isEmpty();
        mLabelTwoLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        initFaultTipsViewVisible(isShow);
        // Every section is given a list, possibly empty, so each view replaces whatever data it
        // held before.
        mCustomerRepairView.setData(customRepairItems);
        mMajorTipView.setData(majorFixItems);
        mAutoRepairView.setData(optimizeItems);
        mManualRepairView.setData(manuaFixItems);
        mMinorTipView.setData(suggestItems);
    }

    /**
     * 根据检测类型决定是否显示故障提示
     *
     * @param isShow 是否有结果
     */
    private void initFaultTipsViewVisible(boolean isShow) {
        // This only ever makes the tips visible, and only for detection classes in ARRAY when
        // label two is shown; in every other case the tips keep the visibility they already had.
        if (isShow && Arrays.asList(ARRAY).contains(mDetectClass)) {
            // AppCrash shows the tips as soon as there is something under label two, while the two
            // classes in DETECT_CLASS_TIPS also need a matching fault id in the items.
            if (Arrays.asList(DETECT_CLASS_TIPS).contains(mDetectClass)) {
                // 结果中包含指定故障id才显示
                setFaultTipsVisible();
            } else {
                mFaultTipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 判断如果结果中有故障id集合的项则显示MessageTips
     *
     */
    private void setFaultTipsVisible() {
        // Reads mItemList, so it relies on initCreateData having set that list before classifyData
        // runs.
        for (CheckResultItem item : mItemList) {
            if (Arrays.asList(ERROR_ARRAY).contains(item.getFaultDescriptionId())) {
                mFaultTipsView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void initView() {
        // 设置fault header view是否显示
        mFaultHeaderView.setVisibility(mIsShowHeader ? View.VISIBLE : View.GONE);
        // The count is set even when the header is hidden, so the later setCount calls act on the
        // same value.
        mFaultHeaderView.setCount(mFaultCount);

        // The restart button appears only when mFrom is 1 and DetectHelper says this detection
        // class needs restarting.
        boolean isShowButton = mFrom == 1
            && DetectHelper.isNeedRestartDetect(mDetectClass);
        mFaultHeaderView.setShowRestartButton(isShowButton);

        if (isShowButton) {
            // The lambda reads mDetectClass when it is clicked, not when it is set up.
            mFaultHeaderView.setRestartClickListener(v -> restartDetection(mDetectClass));
        }

        // One instance handles the clicks of all five views, so every action goes through the same
        // permission and dispatch logic.
        ClickEventImpl clickEventImpl = new ClickEventImpl();
        // 需要设置的clickevent：客服小助手、主要修复项、自动修复中的去优化和恢复、手动修复、轻度建议
        mCustomerRepairView.setClickEvent(clickEventImpl);
        mMajorTipView.setClickEvent(clickEventImpl);
        mAutoRepairView.setClickEvent(clickEventImpl);
        // Exactly one of all-check and troubleshooting is set, depending on whether mDetectClass
        // counts as null for NullUtil.
        mAutoRepairView.setAllCheck(NullUtil.isNull(mDetectClass));
        mAutoRepairView.setTroubleshooting(!NullUtil.isNull(mDetectClass));
        // 检测类型不在DETECT_CLASS中就显示绿色样式
        mAutoRepairView.setOptimizedTvGreen(!Arrays.asList(DETECT_CLASS).contains(mDetectClass));
        // The manual-repair view gets the troubleshooting flag but no all-check flag.
        mManualRepairView.setClickEvent(clickEventImpl);
        mManualRepairView.setTroubleshooting(!NullUtil.isNull(mDetectClass));

        // UserExperienceUtils is obtained through getInstance, so this page's items replace the
        // detect faults it held before; the view is shown only when its detection result is true.
        UserExperienceUtils userExperienceUtils = UserExperienceUtils.getInstance(mContext);
        userExperienceUtils.setDetectFaults(mItemList);
        userExperienceUtils.startDetection();
        mUserExperienceView.setVisibility(userExperienceUtils.getDetectResult()
            ? View.VISIBLE : View.GONE);

        // The question view's resolve and unresolve buttons reach clickYesButton and clickNoButton
        // through the same handler.
        mQuestionView.setClickEvent(clickEventImpl);

    }

    private void initFaultCount(List<CheckResultItem> items) {
        // Every item whose state is not exactly "optimized_success" adds one, including items
        // whose state is null.
        for (CheckResultItem item : items) {
            if (!"optimized_success".equals(item.getState())) {
                mFaultCount++;
            }
        }
    }

    private void setColumnModify() {
        // The layout is computed from the current display metrics, which is why this also runs
        // from onConfigurationChanged.
        ColumnUtil.getDisplayMetrics(getContext());
        // Uses getView(), so it can only run once onCreateView has returned a view.
        ColumnUtil.setHwColumnLinearLayout(getContext(), getView().findViewById(R.id.scrollView), false);
        mFaultHeaderView.refreshView();
        mQuestionView.refreshButton();
    }

    private void setRingBorder() {
        BorderUiUtils.setActionBarPadding(getActivity());
    }

    /**
     * 根据修复结果刷新自动修复项，只有true和succ表示修复成功，false和fail时提示失败
     *
     * @param data 修复返回的数据
     */
    private void updateAutoRepairUi(RemoteRepairData data) {
        // repairId names the item to refresh; without it the method returns before touching the
        // count or any item.
        String resultStr = data.getRepairResultStr();
        String repairResultId = data.getRepairId();
        String status;
        Optional<CheckResultItem> optional;
        if (repairResultId == null) {
            return;
        }
        // Only "true" and "succ" count as success and lower the header count; every other result
        // string marks the item "optimized_no".
        if (String.valueOf(true).equals(resultStr) || "succ".equals(resultStr)) {
            mFaultHeaderView.setCount(--mFaultCount);
            status = "optimized_success";
        } else {
            status = "optimized_no";
        }

        // The item's new state is set whatever the result; refreshItem returns the item it
        // updated, if any.
        optional = mAutoRepairView.refreshItem(repairResultId, status);
        // A toast is shown only for "false" or "fail", so a result such as "timeout" marks the
        // item not optimized without telling the user.
        if (String.valueOf(false).equals(resultStr) || "fail".equals(resultStr)) {
            optional.ifPresent(this::showAutoRepairFailToast);
        }
    }

    /**
     * 自动修复失败显示toast
     *
     * @param item 自动修复项
     */
    private void showAutoRepairFailToast(CheckResultItem item) {
        // The toast reads as the formatted fault description in square brackets followed by the
        // failure text.
        String faultDes = FaultDesFormatUtils.formatFaultDes(item, mContext);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append(faultDes);
        stringBuilder.append("]");
        stringBuilder.append(mContext.getResources().getString(R.string.self_result_optimize_failure));
        Toast.makeText(mContext, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
    }

    private void updateAutoFinished() {
        // Called when the whole repair run has finished, not after each item.
        mAutoRepairView.refreshButtonEnabled();
    }

    private boolean isShouldRecreate() {
        // True only when night mode was on as the repair started and is off now; a switch from day
        // to night does not trigger a recreate.
        return mIsNightMode && !JankUtil.isCurrentNightMode(getContext());
    }

    /**
     * 不支持维修页面能力时的客户维修跳转
     *
     * @param list 客户维修的list
     */
    private void customerRepairOld(List<CheckResultItem> list) {
        // Only a page with the header, not opened from the support service, sends the fault ids
        // and transaction id to the service repair URI; every other case opens the more-service
        // page.
        if (mIsShowHeader) {
            if (mIsStartFromSupportService) {
                gotoMoreServiceAct();
            } else {
                Uri uri = generateFaultsUri(list);
                startCustomerRepair(uri);
            }
        } else {
            gotoMoreServiceAct();
        }
    }

    /**
     * 根据能力集，CustomerRepair跳转维修页面或者旧的跳转逻辑
     *
     * @param customerRepairList 客户维修的list
     */
    private void customerRepair(List<CheckResultItem> customerRepairList) {
        // The ability map is read fresh on each click rather than kept between clicks.
        AbilitySetHelper helper = new AbilitySetHelper(mContext);
        Map<String, String> capabilities = helper.getAbilityMap();
        String state = capabilities.get(REPAIR_ABILITY_PAGE);
        // Only the exact value "base" for the maintainPage ability selects the new repair page; a
        // missing key or any other value falls back to customerRepairOld.
        if (ABILITY_SUPPORT_VALUE.equals(state)) {
            jumpToServiceRepairPage(customerRepairList);
        } else {
            customerRepairOld(customerRepairList);
        }
    }

    private void clickYesButton() {
        // The status is uploaded before finishing, so it is sent even when the activity closes.
        upLoadStatus("iscomment", "solved");
        // When mFrom is 2, either answer closes the host activity.
        if (mFrom == 2) {
            getActivity().finish();
        }
    }

    private void clickNoButton() {
        // When mFrom is 2, the "unresolved" answer only closes the activity and none of the
        // service pages below open.
        upLoadStatus("iscomment", "unsolved");
        if (mFrom == 2) {
            getActivity().finish();
            return;
        }

        // A page with the header, not opened from the support service, goes to the other-service
        // page; every other case goes through jumpToHardOrSoftActivity.
        if (mIsShowHeader) {
            if (mIsStartFromSupportService) {
                jumpToHardOrSoftActivity();
            } else {
                startOtherService();
            }
        } else {
            jumpToHardOrSoftActivity();
        }
    }

    private void doDialHotLine() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The intent is bound to the service package, so only that package can handle the hotline
        // URI.
        intent.setPackage(ServicePackageUtil.getPackageName());
        intent.setData(ServicePackageUtil.getHotLineUri());

        // If no activity in that package handles the hotline URI, the failure is only logged and
        // the user sees nothing.
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get hot line activity");
        }
    }

    private boolean isNeedRepair() {
        // Repair is needed whenever the customer-repair section holds at least one item.
        return !NullUtil.isNull(mCustomerRepairView.getData());
    }

    private void gotoMoreServiceAct() {
        try {
            // The topic code always comes from the customer-repair view's current data, not from
            // any list the caller holds.
            String faultIds = generateFaultsId(mCustomerRepairView.getData());
            Intent intent = new Intent(Intent.ACTION_VIEW, ServicePackageUtil.getHardWareMoreUri());
            intent.putExtra("TOPIC_CODE", faultIds);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity_error");
        }
    }

    /**
     * 客户修复跳转维修页面
     *
     * @param list 故障数据
     */
    private void jumpToServiceRepairPage(List<CheckResultItem> list) {
        try {
            // The fault ids are joined with commas and put into the repair page URI.
            String faultIds = generateFaultsId(list);
            Intent intent = new Intent(Intent.ACTION_VIEW, ServicePackageUtil.getRepairPageUri(faultIds));
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "jump to service repair page exception!");
        }
    }

    private void jumpToHardOrSoftActivity() {
        try {
            // With customer-repair items the more-service page opens; otherwise the other-service
            // page opens with ALL_CHECK set to true.
            if (isNeedRepair()) {
                gotoMoreServiceAct();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, ServicePackageUtil.getOtherServiceUri());
                intent.putExtra(ALL_CHECK, true);
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }

    private Uri generateFaultsUri(List<CheckResultItem> list) {
        // The URI also carries the inherited mTransactionId.
        String faultsIds = generateFaultsId(list);
        return ServicePackageUtil.getServiceRepairUri(faultsIds, mTransactionId);
    }

    private String generateFaultsId(List<CheckResultItem> list) {
        // Ids are joined in list order, for example ["a", "b", "c"] gives "a,b,c". An empty list
        // gives "", and a null id is appended as the text "null".
        StringBuilder sb = new StringBuilder(STRING_BUILDER_SIZE);
        int index = 0;
        for (CheckResultItem item : list) {
            String id = item.getFaultDescriptionId();
            // index only tells the first element apart, so it gets no leading comma.
            if (index++ == 0) {
                sb.append(id);
            } else {
                sb.append(COMMA).append(id);
            }
        }
        return sb.toString();
    }

    private void beforeRepair(List<SelfDetectResult> resultList) {
        // Runs after the permission step, so the list no longer holds items whose permission
        // request was denied.
        Log.i(TAG, "before repair.");
        if (resultList == null) {
            return;
        }

        // Each repair id becomes its own RepairDiagnosisData, so one result with two repair ids
        // gives two entries.
        List<RepairDiagnosisData> repairList = new ArrayList<>(LIST_SIZE);
        for (SelfDetectResult resultInfo : resultList) {
            List<String> repairIds = resultInfo.getRepairId();
            // Results without repair ids add nothing. startAutoRepair is still called, even if the
            // list ends up empty.
            if (repairIds == null || repairIds.size() == 0) {
                continue;
            }
            String packageName = "";
            // The "package" value from the handleAction JSON is used first; if it is empty or
            // missing, the fault-specific extras are used instead.
            if (resultInfo.getHandleAction() != null) {
                Map<String, String> handleActionMap = JsonUtil.parseJson(resultInfo.getHandleAction());
                packageName = handleActionMap.get("package");
            }
            if (TextUtils.isEmpty(packageName)) {
                packageName = getPackageNameForSelfDetectResult(resultInfo);
            }
            // Every entry built from one result carries that result's fault id and a one-element
            // list holding the same package name, which may be empty.
            for (String id : repairIds) {
                RepairDiagnosisData repairData = new RepairDiagnosisData(id);
                List<String> associatedListAppids = new ArrayList<>(LIST_SIZE);
                associatedListAppids.add(packageName);
                repairData.setFaultId(resultInfo.getFaultDescriptionId());
                repairData.setAssociatedItems(associatedListAppids);
                repairList.add(repairData);
            }
        }
        // Everything is sent to the repair manager in one call, and results come back to the
        // handler below.
        startAutoRepair(repairList);
    }

    private String getPackageNameForSelfDetectResult(SelfDetectResult resultInfo) {
        List<String> extraList = resultInfo.getFaultExtraData();
        String faultId = resultInfo.getFaultDescriptionId();
        String packageName = "";
        // With no extras or no fault id there is no fallback, and the empty string is returned.
        if (NullUtil.isNull(extraList) || TextUtils.isEmpty(faultId)) {
            return packageName;
        }

        // Only these five fault ids take their package name from the extras; every other id
        // returns "".
        switch (faultId) {
            case "847001025":
            case "847001054":
            case "847001087":
            case "847001088":
            case "847001091":
                // Index 1 is read. For an item split by addAppCrashTempExtra, that is the text
                // after the first comma of its piece.
                if (extraList.size() > 1) {
                    packageName = extraList.get(1);
                }
                break;
            default:
                break;
        }
        return packageName;
    }

    private void startCustomerRepair(Uri uri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }

    private void startAutoRepair(List<RepairDiagnosisData> list) {
        // Night mode is recorded here so that isShouldRecreate can compare it with the mode in
        // force when the run finishes.
        mIsNightMode = JankUtil.isCurrentNightMode(getContext());
        for (RepairDiagnosisData data : list) {
            Log.i(TAG, "repair id:" + data.getRemoteField());
        }
        // The handler receives the per-item and run-finished messages; the ids are only logged
        // before the call.
        RepairTaskManager.getInstance().startDiagnosisRepair(list, mTransactionId, 0, handler);
    }

    private List<CheckResultItem> packagingData(List<SelfDetectResult> selfDetectionResult) {
        // Returns an empty list rather than null when there are no results.
        List<CheckResultItem> checkList = new ArrayList<>(LIST_SIZE);
        if (NullUtil.isNull(selfDetectionResult)) {
            return checkList;
        }
        for (SelfDetectResult result : selfDetectionResult) {
            CheckResultItem item = new CheckResultItem();
            item.setName(result.getName());
            item.setHandleType(result.getHandleType());
            item.setAdviseDes(result.getAdviseDes());
            item.setFaultDes(result.getFaultDes());
            item.setFaultDescriptionId(result.getFaultDescriptionId());
            item.setRepairId(result.getRepairId());
            item.setFaultExtraData(result.getFaultExtraData());
            item.setAdviceExtraData(result.getAdviceExtraData());
            item.setSuggestionId(result.getSuggestionId());
            item.setClickMore(result.getClickMore());
            item.setHandleAction(result.getHandleAction());
            // Every new item starts as "optimized_no", so all of them count toward mFaultCount at
            // first.
            item.setState("optimized_no");
            checkList.add(item);
        }
        // De-duplication uses the formatted, localised texts, so it has to run after all fields
        // are copied.
        checkList = removeDuplicateItems(checkList);
        return checkList;
    }

    private List<CheckResultItem> removeDuplicateItems(List<CheckResultItem> items) {
        // The two seen-lists are kept apart, not as pairs. With (F1,A1), (F2,A2), (F1,A2), the
        // third item is dropped because F1 and A2 were each seen before. The first occurrence of
        // each item is kept.
        List<String> faultsDes = new ArrayList<>(LIST_SIZE);
        List<String> adviceDes = new ArrayList<>(LIST_SIZE);
        List<CheckResultItem> result = new ArrayList<>(LIST_SIZE);

        for (CheckResultItem item : items) {
            String faultDes = FaultDesFormatUtils.formatFaultDes(item, mContext);
            String adviceDes1 = FaultDesFormatUtils.formatAdvicesDes(item, mContext);

            // An item is skipped only when its fault text and its advice text have both appeared
            // before.
            if (faultsDes.contains(faultDes) && adviceDes.contains(adviceDes1)) {
                continue;
            }
            faultsDes.add(faultDes);
            adviceDes.add(adviceDes1);
            result.add(item);
        }
        return result;
    }

    private void clickSetting(SelfDetectResult selfDetectResult) {
        // A null result is only logged, and nothing opens.
        if (selfDetectResult == null) {
            Log.e(TAG, "it is not support!");
            return;
        }
        Log.i(TAG, "clickSettingItem selfDetectResult:" + selfDetectResult.toString());
        // An explicit package and activity in handleAction win; only when that does not start an
        // activity is handleAction used as a class name for ManualRepair.
        if (!isJumpToActivity(selfDetectResult)) {
            // The two-argument repair is chosen when the result names a package, so the repair
            // class receives it.
            if (!TextUtils.isEmpty((selfDetectResult.getPkgName()))) {
                manualRepair(selfDetectResult.getHandleAction(), selfDetectResult.getPkgName());
            } else {
                manualRepair(selfDetectResult.getHandleAction());
            }
        }
    }

    /**
     * 手动修复，反射调用
     *
     * @param handleActionName 待执行的类名
     * @param pkgName 包名
     */
    private void manualRepair(String handleActionName, String pkgName) {
        // A null name, a class that cannot be found, or a class that is not a ManualRepair all end
        // the call without doing anything.
        if (handleActionName == null) {
            return;
        }
        // The class is looked up by its name string through CompatUtils, which returns an empty
        // Optional when it cannot be found.
        Class<?> clazz = CompatUtils.getClass(handleActionName).orElse(null);
        if (clazz == null) {
            return;
        }

        try {
            // Needs an accessible no-argument constructor; the access and instantiation errors are
            // only logged.
            Object obj = clazz.newInstance();
            if (obj instanceof ManualRepair) {
                ManualRepair repair = (ManualRepair) obj;
                repair.repair(mContext, pkgName);
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            Log.e(TAG, "error");
        }
    }

    /**
     * 手动修复，反射调用 ,无pkgName
     *
     * @param handleActionName 待执行的类名
     */
    private void manualRepair(String handleActionName) {
        // Does the same as the two-argument version, but calls repair without a package name.
        if (handleActionName == null) {
            return;
        }
        Class<?> clazz = CompatUtils.getClass(handleActionName).orElse(null);
        if (clazz == null) {
            return;
        }

        try {
            Object obj = clazz.newInstance();
            if (obj instanceof ManualRepair) {
                ManualRepair repair = (ManualRepair) obj;
                repair.repair(mContext);
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            Log.e(TAG, "error");
        }
    }

    /**
     * 页面跳转
     *
     * @param selfDetectResult  一条结果信息
     * @return boolean true： 跳转； false：不跳转
     */
    private boolean isJumpToActivity(SelfDetectResult selfDetectResult) {
        // Returns true only when an activity was actually started. Callers take false as "try the
        // fallback".
        if (selfDetectResult == null) {
            return false;
        }
        String handleAction = selfDetectResult.getHandleAction();
        // handleAction is read as JSON; both "package" and "activity" must be non-empty before an
        // explicit intent is built.
        if (handleAction != null) {
            Map<String, String> handleActionMap = JsonUtil.parseJson(handleAction);
            String packageName = handleActionMap.get("package");
            String activityName = handleActionMap.get("activity");
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(packageName, activityName);
                    // Extras for this fault id are added to the intent by IntentUtils before it is
                    // started.
                    IntentUtils.getIntentExtr(selfDetectResult.getFaultDescriptionId(), intent);
                    startActivity(intent);
                    // Reached only if startActivity did not throw; a missing activity is logged
                    // and falls through to return false.
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "clickSetting, Activity not found");
                }
            }
        }
        return false;
    }

    private void clickSuggestion(SelfDetectResult selfDetectResult) {
        // The explicit activity from handleAction is tried first; only when none starts is the
        // fix-advice page opened.
        if (isJumpToActivity(selfDetectResult)) {
            return;
        }
        // Checked after isJumpToActivity, which already returns false on null, so a null result
        // reaches this log line.
        if (selfDetectResult == null) {
            Log.e(TAG, "result is null!");
            return;
        }
        Log.i(TAG, "clickViewSuggestion selfDetectResult:" + selfDetectResult.toString());
        if (selfDetectResult.getFaultDescriptionId() == null) {
            Log.e(TAG, "fault id is null!");
            return;
        }

        // One FixAdvicesUtils is created on first use and kept for later clicks.
        if (mFixAdvices == null) {
            mFixAdvices = new FixAdvicesUtils();
        }
        mFixAdvices.startFixAdvicesActivity(mContext,
            FixAdvicesActivity.class, selfDetectResult.getFaultDescriptionId());
    }

    /**
     * 点击事件实现类
     */
    private class ClickEventImpl implements CustomerRepairView.ClickEvent,
        MajorTipView.ClickEvent, AutoRepairView.ClickEvent, ManualRepairView.ClickEvent,
        QuestionView.ClickEvent {
        @Override
        public void clickCustomerRepair(List<CheckResultItem> customerRepairList) {
            // Customer repair starts only once permissions are settled, with items whose request
            // was denied removed.
            requestPermissionsThen(customerRepairList, FaultDisplayFragment.this::customerRepair);
        }

        @Override
        public void clickMajorSetting(SelfDetectResult selfDetectResult) {
            getPermissionGranted(selfDetectResult, MAJOR_SETTING);
        }

        @Override
        public void clickMajorDial(SelfDetectResult selfDetectResult) {
            getPermissionGranted(selfDetectResult, MAJOR_DIAL);
        }

        @Override
        public void clickMajorView(SelfDetectResult selfDetectResult) {
            getPermissionGranted(selfDetectResult, MAJOR_VIEW);
        }

        @Override
        public void clickAutoRepair(final List<SelfDetectResult> resultList) {
            // Logs the size before permissions are checked, so the number can be larger than the
            // count actually repaired.
            Log.i(TAG, "clickOptimizeItem resultList size" + resultList.size());
            // beforeRepair receives the same list object, after any denied items have been removed
            // from it.
            requestPermissionsThen(resultList, FaultDisplayFragment.this::beforeRepair);
        }

        /**
         * Asks for the permissions that the items' faults still lack, and hands the list on once
         * every request has been answered; an item whose request is denied is removed first. Only
         * the latest request's listener is told, so the denied item is found by the task name it
         * reports.
         */
        private <T extends SelfDetectResult> void requestPermissionsThen(List<T> items, Consumer<List<T>> next) {
            // Only items whose fault-id task permissions are not yet granted are asked about;
            // items already granted stay in the list untouched.
            final List<T> pendingItems = new ArrayList<>();
            // 请求故障项所需权限
            for (T item : items) {
                // String.valueOf turns a null fault id into "null", so such an item is checked and
                // requested under that name.
                String faultId = String.valueOf(item.getFaultDescriptionId());
                if (!PermissionUtils.getInstance(mContext).isTaskPermissionsGranted(faultId)) {
                    pendingItems.add(item);
                }
            }
            // With nothing to ask, next runs at once, on the caller's thread, with the unchanged
            // list.
            if (pendingItems.isEmpty()) {
                next.accept(items);
                return;
            }
            // A one-element array lets the callbacks share and lower the counter. With three
            // pending items, next runs on the third answer, whatever order the answers come in.
            final int[] remaining = {pendingItems.size()};
            for (final T item : pendingItems) {
                // One request is started per pending item, each with its own callback.
                PermissionActivity.request(mContext, String.valueOf(item.getFaultDescriptionId()),
                    (permission, granted) -> {
                        // A denial removes, from the caller's list itself, every item whose
                        // fault-id string equals the permission name in the callback.
                        if (!granted) {
                            items.removeIf(
                                entry -> String.valueOf(entry.getFaultDescriptionId()).equals(permission));
                        }
                        // next runs only after as many answers as there were pending items; if
                        // some answer never arrives, the list is never handed on.
                        if (--remaining[0] == 0) {
                            next.accept(items);
                        }
                    });
            }
        }

        @Override
        public void clickManualSetting(SelfDetectResult selfDetectResult) {
            getPermissionGranted(selfDetectResult, MANUAL_SETTING);
        }

        @Override
        public void clickManualDial(SelfDetectResult selfDetectResult) {
            getPermissionGranted(selfDetectResult, MANUAL_DIAL);
        }

        @Override
        public void clickManualView(SelfDetectResult selfDetectResult) {
            getPermissionGranted(selfDetectResult, MANUAL_VIEW);
        }

        @Override
        public void clickResolveItem() {
            clickYesButton();
        }

        @Override
        public void clickUnResolveItem() {
            clickNoButton();
        }

        /**
         * Unlike requestPermissionsThen, this handles a single item; if the request is denied,
         * nothing happens and no message is shown.
         */
        private void getPermissionGranted(final SelfDetectResult selfDetectResult,
            final String type) {
            // The permission is checked by fault id, as in requestPermissionsThen.
            String faultId = String.valueOf(selfDetectResult.getFaultDescriptionId());
            boolean granted = PermissionUtils.getInstance(mContext).isTaskPermissionsGranted(faultId);
            // Granted permissions run the action at once. Otherwise the action runs from the
            // request callback, and only if the request is granted.
            if (!granted) {
                PermissionActivity.request(mContext, faultId, (permission, granted1) -> {
                    if (granted1) {
                        doFunction(selfDetectResult, type);
                    }
                });
            } else {
                doFunction(selfDetectResult, type);
            }
        }

        private void doFunction(SelfDetectResult selfDetectResult, String type) {
            // Each major action and its manual action share one branch, so the section an item
            // sits in does not change what the click does.
            switch (type) {
                case MAJOR_SETTING:
                case MANUAL_SETTING:
                    clickSetting(selfDetectResult);
                    break;

                case MAJOR_DIAL:
                case MANUAL_DIAL:
                    doDialHotLine();
                    break;

                case MAJOR_VIEW:
                case MANUAL_VIEW:
                    clickSuggestion(selfDetectResult);
                    break;

                default:
                    Log.i(TAG, "no type");
                    break;
            }
        }

    }

    /**
     * Receives the repair progress messages sent to the handler passed in startAutoRepair, and
     * forwards them to the fragment.
     */
    private static class FaultDisplayHandler extends Handler {
        /**
         * The fragment is held through a weak reference, so queued messages do not keep it
         * reachable. Once it has been collected, messages are dropped.
         */
        WeakReference<FaultDisplayFragment> mFragment;

        FaultDisplayHandler(FaultDisplayFragment activity) {
            this.mFragment = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A fragment that is gone means there is nothing to update, so the message is ignored.
            FaultDisplayFragment activity = mFragment.get();
            if (activity == null) {
                return;
            }

            // Only two message codes are acted on; any other code is just logged.
            switch (msg.what) {
                // RepairRemoteParams.REPAIRCOMPLETE
                case 17:
                    Log.i(TAG, "RepairRemoteParams.REPAIRCOMPLETE:");
                    RemoteRepairData data = null;

                    // Messages whose obj is not a RemoteRepairData are dropped without changing
                    // any item.
                    if (msg.obj instanceof RemoteRepairData) {
                        data = (RemoteRepairData) msg.obj;
                    }
                    if (data == null) {
                        return;
                    }
                    Log.i(TAG, "RemoteRepairData info :" + data.getRepairId());
                    Log.i(TAG, "RemoteRepairData info :" + data.getRepairResultStr());
                    // Updates one item's state and, on success, the header count.
                    activity.updateAutoRepairUi(data);
                    Log.i(TAG, data.getRepairResultStr());
                    break;

                // RepairRemoteParams.FINISHED
                case 34:
                    Log.i(TAG, "RepairRemoteParams.FINISHED");

                    // Re-enables the auto-repair buttons before the host activity is updated or
                    // recreated.
                    activity.updateAutoFinished();

                    // Update Intelligent Result Activity results
                    Activity currentActivity = activity.getActivity();
                    // Only an IntelligentDetectResultActivity host gets the auto-repair section's
                    // current data.
                    if(currentActivity instanceof  IntelligentDetectResultActivity){
                        ((IntelligentDetectResultActivity) currentActivity)
                                .updateResult(activity.mAutoRepairView.getData());
                    }
                    // Recreation happens only when night mode was on at repair start and is off
                    // now, so the UI is rebuilt for the day theme.
                    if (activity.isShouldRecreate()) {
                        // When getActivity() is null, the activity from the inherited
                        // getRealActivity() is recreated instead.
                        Optional optional = Optional.ofNullable(currentActivity);
                        if (optional.isPresent()) {
                            currentActivity.recreate();
                        } else {
                            activity.getRealActivity().recreate();
                        }
                    }
                    break;
                default:
                    Log.i(TAG, "msg.what:" + msg.what);
                    break;
            }
        }
    }
}
