/*
 * Builds the delimited strings that feed a power consumption chart, from hourly per-app screen
 * energy and from per-setting records. getItemSubChildXlabel makes the axis labels, one
 * "(n,app/energy unit)" per app. addItemSubChildItem adds one bar-chart item for each component of
 * each app, using the same numbering so that each bar points back to its label. getSettingInfoData
 * flattens setting records for one package into "name,duration,energy;;" groups. An app name comes
 * from its package name when it can be resolved; otherwise the package name itself is used.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ComponentUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopComponentInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.SettingInfoCheckRecord;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChart;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 耗电大盘组件类，存放后台类功能
 *
 */
public class ConsComponentHelper {
    /**
     * SEMICOLON separates app labels in the x-axis string, and DOUBLE_SEMICOLON ends each
     * setting-record group.
     */
    private static final String SEMICOLON = ";";
    private static final String DOUBLE_SEMICOLON = ";;";

    private static final String STRING_EMPTY = "";
    /**
     * Fixed third field that concatenateDataStr writes into each bar data string.
     */
    private static final int DEFAULT_VALUE = 0;

    private static final String COMMA = ",";
    private static final String TRUE_STR = "true";

    private static final String CLOSE_PARENTHESES = ")";
    private static final String OPEN_PARENTHESES = "(";
    private static final String DIAGONAL = "/";
    private static final String AND_CHARACTER = "&";

    // 打印的tag
    private static final String TAG = "ConsComponentHelper";

    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private ConsComponentHelper() {

    }

    /**
     * 拼接各应用的横坐标标签
     * 格式： (序号,应用名/XXmAh);(序号,应用名/XXmAh)
     *
     * @param programTableInfos programTableInfos
     *
     * @return String
     */
    public static String getItemSubChildXlabel(Context context, Map<String, HourlyTopScreenApp> programTableInfos) {
        // Entries whose app info or component list is null are skipped before count is raised, so
        // numbers run consecutively over the kept entries only. For example, two kept apps with
        // totals 120 and 80 give (1,A/120U);(2,B/80U), where U is the csmp_mah string.
        StringBuilder itemSubChildXlabel = new StringBuilder();
        if (!NullUtil.isNull(programTableInfos)) {
            int count = 0;
            for (String key : programTableInfos.keySet()) {
                HourlyTopScreenApp programTableInfo = programTableInfos.get(key);

                if (NullUtil.isNull(programTableInfo) || NullUtil.isNull(programTableInfo.getHourlyTopComponentInfos())) {
                    continue;
                }

                count++;

				// 根据包名获取应用名
                String packageName = Utils.getProgramNameByPackageName(context, key);
				// Falls back to the raw package key when no app name is found.
				if (NullUtil.isNull(packageName)) {
					packageName = key;
				}

                // 依次拼接：格式 (序号,应用名/XXmAh)，以分号分隔
				if (itemSubChildXlabel.length() > 0) {
					// The separator goes before every label except the first, so the result has no
					// leading or trailing semicolon.
					itemSubChildXlabel.append(SEMICOLON);
				}
                itemSubChildXlabel
                    .append(OPEN_PARENTHESES).append(count).append(COMMA).append(packageName)
                    .append(DIAGONAL).append(programTableInfo.getTotalScreenEnergy())
                    .append(context.getString(R.string.csmp_mah))
                    .append(CLOSE_PARENTHESES);
            }
        }
        return itemSubChildXlabel.toString();
    }

    /**
     * 添加activity子项，可能存在名称相同的activity的情况，采用分配编号的形式区分
     *
     * @param dc dc
     * @param programTableInfos programTableInfos
     */
    public static void addItemSubChildItem(DdtChartOther dc, Context context, Map<String, HourlyTopScreenApp> programTableInfos) {
        if (NullUtil.isNull(dc) || NullUtil.isNull(context) || NullUtil.isNull(programTableInfos)) {
            return;
        }
        // count follows the same skip rules as getItemSubChildXlabel, so item number n belongs to
        // the n-th label when both walk the map in the same order. Every component of one app
        // shares that app's number.
        int count = 0;

        for (String key : programTableInfos.keySet()) {

            // 根据包名获取应用名
            String packageName = Utils.getProgramNameByPackageName(context, key);
            if (NullUtil.isNull(packageName)) {
                packageName = key;
            }

            HourlyTopScreenApp programTableInfo = programTableInfos.get(key);

            if (NullUtil.isNull(programTableInfo)) {
                continue;
            }

            List<HourlyTopComponentInfo> componentTableInfos = programTableInfo.getHourlyTopComponentInfos();
            if (NullUtil.isNull(componentTableInfos)) {
                continue;
            }

			count++;

            for (HourlyTopComponentInfo componentTableInfo : componentTableInfos) {

                // The legend is the component's display name, so bars for the same component type
                // in different apps share a legend.
                String legend = ComponentUtils.getComponentName(context, componentTableInfo.getComponentType());
                String data = concatenateDataStr(context, count, packageName, programTableInfo.getTotalScreenEnergy(), componentTableInfo);

                DdtChartOther.ChartItem item = new DdtChartOther.ChartItem();
                // type is the lower-cased BAR_CHART name, and tips is always the string true.
                item.setData("tips", TRUE_STR)
                    .setData("legend", legend)
                    .setData("type", lowerCase(DdtChart.ChartType.BAR_CHART.toString()))
                    .setData("data", data);
                dc.addItemDataList(item);
            }
        }
    }

    // 拼接数据：格式 (序号,应用名/XXmAh,0,(组件名&耗电量&描述))
    private static String concatenateDataStr(
        Context context, int count, String packageName, int totalScreenEnergy, HourlyTopComponentInfo componentTableInfo) {
        if (NullUtil.isNull(componentTableInfo)) {
            return STRING_EMPTY;
        }

        StringBuilder data = new StringBuilder();

        // For example, count 2, name A, total 80 and one component give (2,A/80U,0,(Cam&30&desc)).
        // The inner group comes from concatenateComponentInfo, and U is the csmp_mah string.
        data.append(OPEN_PARENTHESES).append(count).append(COMMA).append(packageName)
            .append(DIAGONAL).append(totalScreenEnergy).append(context.getString(R.string.csmp_mah)).append(COMMA)
            .append(DEFAULT_VALUE).append(COMMA);

        // 添加数据内容
        data.append(concatenateComponentInfo(context, componentTableInfo));

        data.append(CLOSE_PARENTHESES);
        return data.toString();
    }

    // 拼接组件部分：格式 (组件名&耗电量&描述)
    private static String concatenateComponentInfo(Context context, HourlyTopComponentInfo info) {
        if (NullUtil.isNull(info)) {
            return STRING_EMPTY;
        }

        int energy = info.getEnergy();
        // 获取组件名称
        String name = ComponentUtils.getComponentName(context, info.getComponentType());
        String desc = info.getDesc();
        StringBuilder componentStr = new StringBuilder();
        // desc is appended as returned, so a null desc is written as the text null by
        // StringBuilder.
        componentStr.append(OPEN_PARENTHESES).append(name).append(AND_CHARACTER).append(energy)
            .append(AND_CHARACTER).append(desc)
            .append(CLOSE_PARENTHESES);

        return componentStr.toString();
    }

    private static String lowerCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return STRING_EMPTY;
        }
        // Locale.ENGLISH keeps the lower-casing the same under every device locale, which avoids
        // cases such as the Turkish dotless i.
        return text.toLowerCase(Locale.ENGLISH);
    }

    /**
     * 系统设置项数据结构定义：项目名称，时长，耗电，以逗号分隔，各项之间以双分号分割
     *
     * @param context context
     * @param packageName packageName
     * @param records records
     * @return 拼接后的字符串
     */
    public static String getSettingInfoData(Context context, String packageName, List<SettingInfoCheckRecord> records) {
		if (NullUtil.isNull(context) || NullUtil.isNull(packageName) || NullUtil.isNull(records)) {
			return STRING_EMPTY;
		}
		// Each kept record adds name,duration,energy;; so a non-empty result always ends with ;;.
		// Records with resId 0, or with no duration for packageName, add nothing. For example, one
		// record with duration 120 and no energy entry gives "Name,120,;;".
		StringBuilder data = new StringBuilder();
		for (SettingInfoCheckRecord record : records) {
			if (record.getResId() == 0) {
				Log.e(TAG, "string resId is not obtained.");
				continue;
			}
			String duration = getDurationStr(record, packageName);
			// 没有时长数据则跳过
			if (NullUtil.isNull(duration)) {
				continue;
			}
			String settingItemName = context.getString(record.getResId());
			data.append(settingItemName).append(COMMA);
			data.append(duration).append(COMMA);
			data.append(getEnergyStr(record, packageName)).append(DOUBLE_SEMICOLON);
		}
		return data.toString();
	}

	/**
	 * Returns the package's duration as text through string concatenation. When the map is null or
	 * lacks the package it returns an empty string, which getSettingInfoData treats as having no
	 * duration.
	 */
	private static String getDurationStr(SettingInfoCheckRecord record, String packageName) {
		Map durations = record.getDurations();
		if (!NullUtil.isNull(durations) && durations.containsKey(packageName)) {
			return durations.get(packageName) + "";
		} else {
			return STRING_EMPTY;
		}
	}

	/**
	 * Same lookup for energy, but an empty result still lets the record through and leaves the
	 * energy field blank.
	 */
	private static String getEnergyStr(SettingInfoCheckRecord record, String packageName) {
		Map energys = record.getEnergys();
		if (!NullUtil.isNull(energys) && energys.containsKey(packageName)) {
			return energys.get(packageName) + "";
		} else {
			return STRING_EMPTY;
		}
	}
}
