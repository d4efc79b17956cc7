/*
 * Builds an XML result tree of communication-detection tables, with this node as the root. A
 * caller creates it with a node name and a Context, passes record lists through the setters, and
 * then calls add methods. Each add method reads one stored list and appends one child table node,
 * with one item child per record. The matching setter must run before its add method, because the
 * add methods read the fields directly. Each add call appends a new child, so calling one twice
 * gives two tables.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrCallCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrPacketCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrSignalCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.StatusItem;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.List;

/**
 * xml node that builds the detection result tables
 *
 */
public class XmlNodeUtil extends XmlNode {
    /**
     * Log tag, taken from the class's simple name, for the per-record log lines.
     */
    private static final String TAG = XmlNodeUtil.class.getSimpleName();
    private static final String TAG_TITLE = "title";
    private static final String TAG_COL_DATA = "colData";
    private static final String TAG_ROW_DATA = "rowData";
    /**
     * Every item in the four dated record tables gets this attribute, and its value is always the
     * empty string.
     */
    private static final String ATTRIBUTE_REV = "rev";
    private static final String TAG_ITEM = "item";
    private static final String ATTRIBUTE_TAG = "tag";
    private static final String ATTRIBUTE_STATUS = "status";
    private static final String ATTRIBUTE_TIME = "time";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_NOTICE = "notice";
    private static final String ATTRIBUTE_COL_TITLE = "colTitle";
    private static final String ATTRIBUTE_DETECT_ITEM = "detectItem";
    private static final String ATTRIBUTE_ABNORMAL = "abnormalValue";
    private static final String ATTRIBUTE_TOTAL = "totalValue";
    private static final String ATTRIBUTE_REGION = "regionInfo";
    private static final String ATTRIBUTE_ORGIN = "orgin";
    private static final String ATTRIBUTE_PLMN = "plmn";
    private static final String ATTRIBUTE_START_DATE = "startDate";
    private static final String ATTRIBUTE_END_DATE = "endDate";
    private static final String ATTRIBUTE_PLATFORM = "platform";
    private static final String TAG_ROW_DATA_DATE = "rowDataDate";
    private static final String TAG_ROW_DATA_TOP_CELL = "rowDataTopCell";
    private static final String TAG_ROW_DATA_BY_DAY = "rowDataByDay";
    private static final String TAG_ROW_DATA_ABNORMAL_CELL = "rowDataAbnormalCell";
    /**
     * Attribute keys for the two SIM columns of the SIM-related table. SIM1 is filled from
     * SUB_ID_0 and SIM2 from SUB_ID_1.
     */
    private static final String ATTRIBUTE_SIM1 = "SIM1";
    private static final String ATTRIBUTE_SIM2 = "SIM2";
    private static final String SYMBOL_SEMICOLON = ";";
    /**
     * Sub IDs count from zero and go to StatusItem.getSimStatusResult. The slot IDs below count
     * from one and appear only in the column titles, so sub 0 pairs with slot 1 and sub 1 with
     * slot 2.
     */
    private static final int SUB_ID_0 = 0;
    private static final int SUB_ID_1 = 1;
    private static final int SLOT_ID_1 = 1;
    private static final int SLOT_ID_2 = 2;
    /**
     * Both the SIM-less and the SIM-related table read this list. setRecords must run before
     * either of them.
     */
    private List<StatusItem> mRecrods;
    /**
     * Source of every localized string in the column titles and the table title.
     */
    private Context mContext;
    /**
     * The next five lists each feed exactly one add method, and each must be set before that
     * method is called.
     */
    private List<ChrCallCheck.CallStatisticInfo> mCallRecrods;
    private List<ChrCallCheck.DataStatisticInfo> mDataRecrods;
    private List<ChrPacketCheck.PacketDateCheck> mPacketDateRecords;
    private List<ChrPacketCheck.PacketAbnormalCheck> mPacketAbnormalRecords;
    private List<ChrSignalCheck.SignalDateCheck> mSignalDateRecrods;

    /**
     * XmlNodeUtil
     *
     * @param name name
     * @param context context
     */
    public XmlNodeUtil(String name, Context context) {
        // The name given here becomes this root node's element name. Every table is then added
        // beneath it.
        super(name);
        mContext = context;
    }

    /**
     * Set Records
     *
     * @param records Recrods
     */
    public void setRecords(List<StatusItem> records) {
        // The list is stored by reference, so changes the caller makes before the add call show up
        // in the table.
        mRecrods = records;
    }

    /**
     * Set CallInfoRecords
     *
     * @param records CallInfoRecords
     */
    public void setCallInfoRecords(List<ChrCallCheck.CallStatisticInfo> records) {
        mCallRecrods = records;
    }

    /**
     * Set DataInfoRecords
     *
     * @param records DataInfoRecords
     */
    public void setDataInfoRecords(List<ChrCallCheck.DataStatisticInfo> records) {
        mDataRecrods = records;
    }

    /**
     * Set PacketAbnormalRecords
     *
     * @param records PacketAbnormalRecords
     */
    public void setPacketAbnormalRecords(List<ChrPacketCheck.PacketAbnormalCheck> records) {
        mPacketAbnormalRecords = records;
    }

    /**
     * Set PacketDateRecords
     *
     * @param records PacketDateRecords
     */
    public void setPacketDateRecords(List<ChrPacketCheck.PacketDateCheck> records) {
        mPacketDateRecords = records;
    }

    /**
     * Set Signal Date Records
     *
     * @param records records
     */
    public void setSignalDateRecords(List<ChrSignalCheck.SignalDateCheck> records) {
        mSignalDateRecrods = records;
    }

    /**
     * Puts the title on this root node as an attribute instead of adding a child. A second call
     * writes the same attribute again.
     */
    public void addTableTitle() {
        addAttribute(TAG_TITLE, getText(R.string.devices_status_showing));
    }

    /**
     * Joins three localized headers with semicolons, for example "name;status;notice". They match
     * the name, status and notice attributes of each SIM-less item.
     */
    private String getSimLessTableTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append(getText(R.string.status_name))
                .append(SYMBOL_SEMICOLON)
                .append(getText(R.string.current_status))
                .append(SYMBOL_SEMICOLON)
                .append(getText(R.string.table_notice));
        return builder.toString();
    }

    /**
     * Gives four semicolon-separated headers. The sim_index_status format string is filled once
     * with 1 and once with 2, so the SIM columns read as slot 1 and slot 2.
     */
    private String getSimRelateTableTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append(getText(R.string.status_name))
                .append(SYMBOL_SEMICOLON)
                .append(mContext.getString(R.string.sim_index_status, SLOT_ID_1))
                .append(SYMBOL_SEMICOLON)
                .append(mContext.getString(R.string.sim_index_status, SLOT_ID_2))
                .append(SYMBOL_SEMICOLON)
                .append(getText(R.string.table_notice));
        return builder.toString();
    }

    /**
     * addSimlessTable
     */
    public void addSimlessTable() {
        // All items go into one colData node whose colTitle lists the column headers. That node is
        // then wrapped in rowData.
        XmlNode dataNode = new XmlNode(TAG_COL_DATA);
        dataNode.addAttribute(ATTRIBUTE_COL_TITLE, getSimLessTableTitle());
        int size = mRecrods.size();
        for (int i = 0; i < size; i++) {
            StatusItem record = mRecrods.get(i);
            // Skips any record whose name, result or notice is null and logs it. The table can
            // therefore hold fewer items than mRecrods has entries.
            if (record.getStatusNameString() == null
                    || record.getStatusResult() == null
                    || record.getStatusNotice() == null) {
                Log.i(TAG, "record null");
                continue;
            }
            XmlNode itemNode = new XmlNode(TAG_ITEM);
            itemNode.addAttribute(ATTRIBUTE_NAME, record.getStatusNameString());
            itemNode.addAttribute(ATTRIBUTE_STATUS, record.getStatusResult());
            itemNode.addAttribute(ATTRIBUTE_NOTICE, record.getStatusNotice());
            // The tag attribute is always written empty.
            itemNode.addAttribute(ATTRIBUTE_TAG, "");
            Log.i(TAG, itemNode.toString());
            dataNode.addChild(itemNode);
        }
        // The wrapper is added even when no record passed the null check, which leaves an empty
        // colData.
        XmlNode rowNode = new XmlNode(TAG_ROW_DATA);
        rowNode.addChild(dataNode);
        addChild(rowNode);
    }

    /**
     * addSimRelateTable
     */
    public void addSimRelateTable() {
        // Unlike the SIM-less table, this loop has no null filter. Every record yields an item,
        // whatever its getters return.
        XmlNode dataNode = new XmlNode(TAG_COL_DATA);
        dataNode.addAttribute(ATTRIBUTE_COL_TITLE, getSimRelateTableTitle());
        int recordSize = mRecrods.size();
        for (int i = 0; i < recordSize; i++) {
            StatusItem record = mRecrods.get(i);
            XmlNode itemNode = new XmlNode(TAG_ITEM);
            itemNode.addAttribute(ATTRIBUTE_NAME, record.getStatusNameString());
            // SIM1 and SIM2 take each record's per-SIM result, with sub IDs 0 and 1 respectively.
            itemNode.addAttribute(ATTRIBUTE_SIM1, record.getSimStatusResult(SUB_ID_0));
            itemNode.addAttribute(ATTRIBUTE_SIM2, record.getSimStatusResult(SUB_ID_1));
            itemNode.addAttribute(ATTRIBUTE_NOTICE, record.getStatusNotice());
            itemNode.addAttribute(ATTRIBUTE_TAG, "");
            dataNode.addChild(itemNode);
            Log.i(TAG, record.toString());
        }
        XmlNode rowNode = new XmlNode(TAG_ROW_DATA);
        rowNode.addChild(dataNode);
        addChild(rowNode);
    }

    /**
     * add Call Statistic Table
     *
     * @param startDate startDate
     * @param endDate endDate
     */
    public void addCallStatisticTable(String startDate, String endDate) {
        // Uses the rowDataAbnormalCell tag, which the packet abnormal table also uses. Items sit
        // directly under the row node, with no colData wrapper.
        XmlNode rowNode = new XmlNode(TAG_ROW_DATA_ABNORMAL_CELL);
        rowNode.addAttribute(ATTRIBUTE_START_DATE, startDate);
        rowNode.addAttribute(ATTRIBUTE_END_DATE, endDate);
        // Each dated table also records the chip type that PlatformUtils reports at the moment of
        // the call.
        rowNode.addAttribute(ATTRIBUTE_PLATFORM, PlatformUtils.getChipType());
        // setCallInfoRecords must run before this. Each call-statistic record becomes one item
        // with its detect item, abnormal and total counts, region and orgin.
        int recordSize = mCallRecrods.size();
        for (int i = 0; i < recordSize; i++) {
            ChrCallCheck.CallStatisticInfo record = mCallRecrods.get(i);
            XmlNode itemNode = new XmlNode(TAG_ITEM);
            itemNode.addAttribute(ATTRIBUTE_DETECT_ITEM, record.getDetectItem());
            itemNode.addAttribute(ATTRIBUTE_ABNORMAL, record.getAbnormalNum());
            itemNode.addAttribute(ATTRIBUTE_TOTAL, record.getTotalNum());
            itemNode.addAttribute(ATTRIBUTE_REGION, record.getRegionInfo());
            itemNode.addAttribute(ATTRIBUTE_ORGIN, record.getOrgin());
            itemNode.addAttribute(ATTRIBUTE_REV, "");
            rowNode.addChild(itemNode);
        }
        addChild(rowNode);
    }

    /**
     * add Data Statistic Table
     *
     * @param startDate startDate
     * @param endDate endDate
     */
    public void addDataStatisticTable(String startDate, String endDate) {
        // Uses the rowDataTopCell tag, which only this table uses. Apart from that tag and its
        // source list, it has the same layout as the call statistic table.
        XmlNode rowNode = new XmlNode(TAG_ROW_DATA_TOP_CELL);
        rowNode.addAttribute(ATTRIBUTE_START_DATE, startDate);
        rowNode.addAttribute(ATTRIBUTE_END_DATE, endDate);
        rowNode.addAttribute(ATTRIBUTE_PLATFORM, PlatformUtils.getChipType());
        int recordSize = mDataRecrods.size();
        for (int i = 0; i < recordSize; i++) {
            ChrCallCheck.DataStatisticInfo record = mDataRecrods.get(i);
            XmlNode itemNode = new XmlNode(TAG_ITEM);
            itemNode.addAttribute(ATTRIBUTE_DETECT_ITEM, record.getDetectItem());
            itemNode.addAttribute(ATTRIBUTE_ABNORMAL, record.getAbnormalNum());
            itemNode.addAttribute(ATTRIBUTE_TOTAL, record.getTotalNum());
            itemNode.addAttribute(ATTRIBUTE_REGION, record.getRegionInfo());
            itemNode.addAttribute(ATTRIBUTE_ORGIN, record.getOrgin());
            itemNode.addAttribute(ATTRIBUTE_REV, "");
            rowNode.addChild(itemNode);
        }
        addChild(rowNode);
    }

    /**
     * add Packet Abnormal Table
     *
     * @param startDate startDate
     * @param endDate endDate
     */
    public void addPacketAbnormalTable(String startDate, String endDate) {
        XmlNode rowNode = new XmlNode(TAG_ROW_DATA_ABNORMAL_CELL);
        rowNode.addAttribute(ATTRIBUTE_START_DATE, startDate);
        rowNode.addAttribute(ATTRIBUTE_END_DATE, endDate);
        rowNode.addAttribute(ATTRIBUTE_PLATFORM, PlatformUtils.getChipType());

        // With an empty list, the row node is still added and carries only the dates and platform.
        // The loop below would add nothing in that case anyway.
        if (!mPacketAbnormalRecords.isEmpty()) {
            for (int i = 0; i < mPacketAbnormalRecords.size(); i++) {
                ChrPacketCheck.PacketAbnormalCheck record = mPacketAbnormalRecords.get(i);
                XmlNode itemNode = new XmlNode(TAG_ITEM);
                itemNode.addAttribute(ATTRIBUTE_DETECT_ITEM, record.getDetectItem());
                itemNode.addAttribute(ATTRIBUTE_ABNORMAL, record.getAbnormalNum());
                // The total column here comes from getTotalValue, whereas the call and data tables
                // use getTotalNum.
                itemNode.addAttribute(ATTRIBUTE_TOTAL, record.getTotalValue());
                itemNode.addAttribute(ATTRIBUTE_REGION, record.getRegionInfo());
                itemNode.addAttribute(ATTRIBUTE_ORGIN, record.getOrgin());
                itemNode.addAttribute(ATTRIBUTE_REV, "");
                rowNode.addChild(itemNode);
            }
        }
        addChild(rowNode);
    }

    /**
     * add Packet Date Table
     *
     * @param startDate startDate
     * @param endDate endDate
     */
    public void addPacketDateTable(String startDate, String endDate) {
        // Shares the rowDataDate tag with the signal date table. On top of the common columns,
        // each item carries plmn and time.
        XmlNode rowNode = new XmlNode(TAG_ROW_DATA_DATE);
        rowNode.addAttribute(ATTRIBUTE_START_DATE, startDate);
        rowNode.addAttribute(ATTRIBUTE_END_DATE, endDate);
        rowNode.addAttribute(ATTRIBUTE_PLATFORM, PlatformUtils.getChipType());
        // As in the abnormal table, an empty list still adds a row node that has no items.
        if (!mPacketDateRecords.isEmpty()) {
            for (int i = 0; i < mPacketDateRecords.size(); i++) {
                ChrPacketCheck.PacketDateCheck record = mPacketDateRecords.get(i);
                XmlNode itemNode = new XmlNode(TAG_ITEM);
                itemNode.addAttribute(ATTRIBUTE_TOTAL, record.getTotalValue());
                itemNode.addAttribute(ATTRIBUTE_ORGIN, record.getOrgin());
                itemNode.addAttribute(ATTRIBUTE_REV, "");
                itemNode.addAttribute(ATTRIBUTE_PLMN, record.getPlmn());
                itemNode.addAttribute(ATTRIBUTE_DETECT_ITEM, record.getDetectItem());
                itemNode.addAttribute(ATTRIBUTE_ABNORMAL, record.getAbnormalValue());
                itemNode.addAttribute(ATTRIBUTE_TIME, record.getTime());
                rowNode.addChild(itemNode);
            }
        }
        addChild(rowNode);
    }

    /**
     * add Signal Date Table
     *
     * @param startDate startDate
     * @param endDate endDate
     */
    public void addSignalDateTable(String startDate, String endDate) {
        // Writes the same attribute set as the packet date table, under the same rowDataDate tag.
        // The only difference is that it reads mSignalDateRecrods, which setSignalDateRecords must
        // set first.
        XmlNode rowNode = new XmlNode(TAG_ROW_DATA_DATE);
        rowNode.addAttribute(ATTRIBUTE_START_DATE, startDate);
        rowNode.addAttribute(ATTRIBUTE_END_DATE, endDate);
        rowNode.addAttribute(ATTRIBUTE_PLATFORM, PlatformUtils.getChipType());
        int recordSize = mSignalDateRecrods.size();
        for (int i = 0; i < recordSize; i++) {
            ChrSignalCheck.SignalDateCheck record = mSignalDateRecrods.get(i);
            XmlNode itemNode = new XmlNode(TAG_ITEM);
            itemNode.addAttribute(ATTRIBUTE_DETECT_ITEM, record.getDetectItem());
            itemNode.addAttribute(ATTRIBUTE_ABNORMAL, record.getAbnormalValue());
            itemNode.addAttribute(ATTRIBUTE_TOTAL, record.getTotalValue());
            itemNode.addAttribute(ATTRIBUTE_ORGIN, record.getOrgin());
            itemNode.addAttribute(ATTRIBUTE_REV, "");
            itemNode.addAttribute(ATTRIBUTE_PLMN, record.getPlmn());
            itemNode.addAttribute(ATTRIBUTE_TIME, record.getTime());
            rowNode.addChild(itemNode);
        }
        addChild(rowNode);
    }

    /**
     * Reads a string resource without format arguments through the stored Context. The SIM column
     * titles call getString directly because they need a slot number.
     */
    private String getText(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Leaves the node unchanged: no tips attribute or child is written.
     */
    public void setTips() {
        // no need tips
    }
}
