/*
 * Turns recent contact deletion records into chart data. A singleton hands serial writers and a
 * rank creator to the AbstractDataProcessor base, and supplies titles, labels and axis texts for
 * the month view and the per-day view. For each hour bucket, the rank creator counts deleted
 * records by the package that deleted them. It folds two groups into fixed keys: deletions by the
 * hidisk or contacts sync package, and records with actions 1 to 3. It then sorts the counts and
 * turns the nonzero ones into RankInfo rows. The strings come from the Context given on the first
 * getInstance call.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.AbstractDataProcessor;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankCreator;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankInfo;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SomeDaysData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.TimingRecord;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.DaySerialWriter;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.HourDataSerialWriter;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.RankInfoSerialWriter;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SomeDaysDataSerialWriter;
import com.huawei.detectrepair.detectionengine.detections.function.contact.model.HwDetectContact;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人数据处理类
 */
public class ContactDataProcessor extends AbstractDataProcessor {
    /**
     * Deletions by this package or by HUAWEI_HIDISK_PACKAGE are counted under DELETE_BY_HW_ACCOUNT
     * instead of under their own package name.
     */
    private static final String HUAWEI_CONTACTS_SYNC_PACKAGE = "com.huawei.contacts.sync";

    private static final String HUAWEI_HIDISK_PACKAGE = "com.huawei.hidisk";

    /**
     * 数据类型_柱状图
     */
    private static final String DATA_TYPE = "bar_chart";

    /**
     * Synthetic keys stored beside real package names in the count map; fillRankList recognises
     * them by equality and gives them fixed display names.
     */
    private static final String DELETE_BY_HW_CONTACT_APP = "deleteByHwContactApp";

    private static final String DELETE_BY_HW_ACCOUNT = "deleteByHwAccount";
    /**
     * 创建哈希表时的初始容量
     */
    private static final int INIT_CAPACITY = 5;

    /**
     * Passed as the second format argument of R.string.ct_deleted for per-package rows.
     */
    private static final int CONTACT_DELETE_COUNT = -1;

    private static final int DELETE_CONTACT_COUNT = 1;

    /**
     * 最小删除联系人个数
     */
    private static final int MIN_DELETE_CONTACT_COUNT = 0;

    /**
     * Added to the current list size so rank indexes start at 1: the first row added gets 1, the
     * second gets 2.
     */
    private static final int RANK_INDEX_COUNT = 1;

    private static final int STAND_LINE_COUNT = 0;

    private static final int CONTACT_ACTION_1 = 1;

    private static final int CONTACT_ACTION_3 = 3;

    private static final String TAG;

    /**
     * Created once by getInstance; the Context of that first call is kept for all later string
     * lookups.
     */
    private static ContactDataProcessor sInstance;

    static {
        TAG = "com.huawei.detectrepair.detectionengine.detections.function.contact.ContactDataProcessor";
    }

    private Context mContext;

    /**
     * Builds the rank list for one HourData. The account check runs before the action check, so a
     * record from the hidisk package with action 2 counts only as an account deletion. Records
     * that are not HwDetectContact are ignored.
     */
    private RankCreator mCreator = new RankCreator() {
        @Override
        public void create(HourData hourData) {
            List<TimingRecord> timingRecords = hourData.getRecordList();
            Map<String, Integer> packageNamesCount = new HashMap<String, Integer>(INIT_CAPACITY);
            int deleteByHwAccountCount = 0;
            int deleteByHwContactAppCount = 0;
            // 统计每个包名删除联系人的数量
            for (TimingRecord record : timingRecords) {
                if (record instanceof HwDetectContact) {
                    HwDetectContact contact = (HwDetectContact) record;
                    if (isDeleteByHwAccount(contact)) {
                        deleteByHwAccountCount++;
                        continue;
                    }
                    if (isDeleteByHwContactApp(contact)) {
                        deleteByHwContactAppCount++;
                        continue;
                    }
                    // Per-package tally: three records deleted by package "a" and one by "b" give
                    // a->3 and b->1.
                    Integer count = packageNamesCount.get(contact.getmDeletePackage());
                    if (count == null) {
                        packageNamesCount.put(contact.getmDeletePackage(), DELETE_CONTACT_COUNT);
                    } else {
                        Integer c = count + DELETE_CONTACT_COUNT;
                        packageNamesCount.put(contact.getmDeletePackage(), c);
                    }
                }
            }
            // Both synthetic keys are always put, even with a zero count; fillRankList drops zero
            // entries, so they appear only when something was counted.
            packageNamesCount.put(DELETE_BY_HW_ACCOUNT, deleteByHwAccountCount);
            packageNamesCount.put(DELETE_BY_HW_CONTACT_APP, deleteByHwContactAppCount);
            List<Map.Entry<String, Integer>> infoList =
                new ArrayList<Map.Entry<String, Integer>>(packageNamesCount.entrySet());
            // Sorts by count ascending, so with {b:1, a:3} b is added first and gets rank index 1.
            // The sort is stable, so equal counts keep the HashMap's iteration order.
            Collections.sort(infoList, (o1, o2) -> o1.getValue().compareTo(o2.getValue()));
            // Rows are appended to the list held by hourData itself, not to a new list.
            List<RankInfo> rankInfos = hourData.getRankList();
            Context context = hourData.getContext();
            fillRankList(infoList, rankInfos, context);
        }
    };

    private ContactDataProcessor(Context context) {
        mContext = context;
    }

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return 联系人数据处理类
     */
    public static synchronized ContactDataProcessor getInstance(Context context) {
        // The synchronized method guards lazy creation, so init runs only once even with
        // concurrent first calls.
        if (sInstance == null) {
            sInstance = new ContactDataProcessor(context);
            sInstance.init();
        }
        return sInstance;
    }

    public void init() {
        // mCreator is an instance field initialised before the constructor body, so it is non-null
        // when passed here.
        super.init(new SomeDaysDataSerialWriter(), new DaySerialWriter(), new HourDataSerialWriter(), mCreator);
    }

    @Override
    protected void configSomeDaysData(SomeDaysData someDaysData) {
        // The month view uses the last-month string for both title and label; both views use the
        // "bar_chart" type.
        someDaysData.setTitle(mContext.getString(R.string.contact_title_last_month));
        someDaysData.setLabel(mContext.getString(R.string.contact_title_last_month));
        someDaysData.setStandLine(STAND_LINE_COUNT);
        someDaysData.setRoundFlag(true);
        someDaysData.setSubTitle(mContext.getString(R.string.show_detail));
        someDaysData.setHorizontalTitle(mContext.getString(R.string.date));
        someDaysData.setVerticalTitle(mContext.getString(R.string.contact_delete_count));
        someDaysData.setTips(true);
        someDaysData.setLegend(mContext.getString(R.string.contact_delete_count));
        someDaysData.setType(DATA_TYPE);
        someDaysData.setHorizontalLabel(getHorizontalLable(someDaysData));
    }

    @Override
    protected void configDayData(DayData rankInfo) {
        rankInfo.setTitle(mContext.getString(R.string.contact_by_hour));
        // The day view's axis labels, label and subtitle come from base-class helpers fed with the
        // DayData and its context.
        rankInfo.setHorizontalLabel(getDayHorizontalLable(rankInfo.getContext()));
        rankInfo.setLabel(getLabel(rankInfo));
        rankInfo.setRoundFlag(false);
        rankInfo.setStandLine(STAND_LINE_COUNT);
        rankInfo.setSubTitle(getSubTitle(rankInfo));
        rankInfo.setHorizontalTitle(mContext.getString(R.string.time));
        rankInfo.setVerticalTitle(mContext.getString(R.string.contact_delete_count));
        rankInfo.setTips(true);
        rankInfo.setLegend(mContext.getString(R.string.contact_delete_count));
        rankInfo.setType(DATA_TYPE);
    }

    /**
     * Converts the sorted (key, count) entries into RankInfo rows appended to rankInfos with
     * consecutive indexes, skipping zero counts. Synthetic keys get fixed names; any other key is
     * treated as a package name and shown with its app label.
     */
    private void fillRankList(List<Map.Entry<String, Integer>> packagesTimes, List<RankInfo> rankInfos,
        Context context) {
        for (Map.Entry<String, Integer> packagesTime : packagesTimes) {
            if (packagesTime.getValue() == MIN_DELETE_CONTACT_COUNT) {
                continue;
            }
            if (packagesTime.getKey().equals(DELETE_BY_HW_ACCOUNT)) {
                RankInfo rankInfo = new RankInfo(context);
                rankInfo.setWriter(new RankInfoSerialWriter());
                rankInfo.setCount(packagesTime.getValue());
                rankInfo.setTitle(mContext.getString(R.string.ct_deleted_information));
                rankInfo.setName(mContext.getString(R.string.ct_exit_hw_delete));
                rankInfo.setRankIndex(rankInfos.size() + RANK_INDEX_COUNT);
                rankInfos.add(rankInfo);
                continue;
            }
            if (packagesTime.getKey().equals(DELETE_BY_HW_CONTACT_APP)) {
                RankInfo rankInfo = new RankInfo(context);
                rankInfo.setWriter(new RankInfoSerialWriter());
                rankInfo.setCount(packagesTime.getValue());
                rankInfo.setTitle(mContext.getString(R.string.ct_deleted_information));
                rankInfo.setName(mContext.getString(R.string.ct_deleted_by_address));
                rankInfo.setRankIndex(rankInfos.size() + RANK_INDEX_COUNT);
                rankInfos.add(rankInfo);
                continue;
            }
            RankInfo rankInfo = new RankInfo(context);
            rankInfo.setWriter(new RankInfoSerialWriter());
            rankInfo.setCount(packagesTime.getValue());
            rankInfo.setTitle(mContext.getString(R.string.ct_deleted_information));
            // A package without a resolvable label gives "". Such an entry is skipped without
            // using up a rank index, so later rows keep consecutive numbers.
            String appName = getAppName(context, packagesTime.getKey());
            if (appName != null && !"".equals(appName)) {
                // The name string comes from the singleton's mContext, while the RankInfo itself
                // is built with the hour data's context.
                rankInfo.setName(mContext.getString(R.string.ct_deleted, appName, CONTACT_DELETE_COUNT));
                rankInfo.setRankIndex(rankInfos.size() + RANK_INDEX_COUNT);
                rankInfos.add(rankInfo);
            }
        }
    }

    /**
     * Looks up the installed app's label and returns "" when the package is not found, which
     * fillRankList treats as having no name.
     */
    private String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                ApplicationInfo applicationInfo = info.applicationInfo;
                return applicationInfo.loadLabel(pm).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        return "";
    }

    private boolean isDeleteByHwAccount(HwDetectContact contact) {
        if (HUAWEI_HIDISK_PACKAGE.equals(contact.getmDeletePackage())) {
            return true;
        }
        return HUAWEI_CONTACTS_SYNC_PACKAGE.equals(contact.getmDeletePackage());
    }

    /**
     * Actions 1, 2 and 3 count as deletions through the contacts app; any other action falls
     * through to per-package counting.
     */
    private boolean isDeleteByHwContactApp(HwDetectContact contact) {
        return contact.getmAction() >= CONTACT_ACTION_1 && contact.getmAction() <= CONTACT_ACTION_3;
    }
}
