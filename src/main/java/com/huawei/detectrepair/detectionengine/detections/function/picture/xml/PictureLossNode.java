/*
 * Builds the XML node for the picture-loss history report. adapt() fills this node with a
 * localized title and a tips section holding three loss categories; A also has three detail lines.
 * It then adds a table with at most 500 records, each row giving the time, category, file type and
 * app. Every text comes from string resources through mContext, and the rows are read from
 * mRecrods, so both must be set before adapt() runs.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture.xml;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostRecord;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * detection result Xml Node
 */
public class PictureLossNode extends XmlNode {
    private static final String TAG = "PictureLossNode";
    // xml tag label
    private static final String TAG_TIPS = "tips";
    private static final String TAG_ROW_DATA = "rowData";

    private static final String TAG_COL_DATA = "colData";
    private static final String TAG_ITEM = "item";
    private static final String TAG_TIP_ITEM = "tipItem";
    private static final String TAG_TIP_ITEM_DETAIL = "tipItemDetail";

    // xml tag attrs
    private static final String ATTRIBUTE_TITLE =  "title";
    private static final String ATTRIBUTE_DESCRIBE =  "descripe";
    private static final String ATTRIBUTE_DETAIL =  "detail";

    private static final String ATTRIBUTE_COL_TITLE =  "colTitle";
    private static final String ATTRIBUTE_TIME = "time";
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ATTRIBUTE_FILE_TYPE = "fileType";
    private static final String ATTRIBUTE_APPLY = "apply";

    // table data limited size
    private static final int MAX_ITEM_SIZE = 500;

    /**
     * Used only to resolve string resources in getText.
     */
    private Context mContext;
    /**
     * Read by index in adaptRowData; when the list exceeds the limit, only its tail is shown.
     */
    private List<PictureLostRecord> mRecrods;

    /**
     * construction method
     * @param id String: the special identify
     * @param context Context:  detection context
     * @param records List<PictureLostRecord> lost records
     */
    public PictureLossNode(String id, Context context, List<PictureLostRecord> records) {
        super(id);
        this.mContext = context;
        this.mRecrods = records;
    }

    /**
     * complete xml template info
     */
    @Override
    public void adapt() {
        // ------------ tip info----------------
        addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_history));

        // Category A is the only tip with detail children; the three are added in resource order
        // 1, 2, 3.
        XmlNode xmlNodeA = new XmlNode(TAG_TIP_ITEM);
        xmlNodeA.addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_type_a));
        xmlNodeA.addAttribute(ATTRIBUTE_DESCRIBE, getText(R.string.pic_lost_type_a_describe));
        XmlNode detailA = new XmlNode(TAG_TIP_ITEM_DETAIL);
        detailA.addAttribute(ATTRIBUTE_DETAIL, getText(R.string.pic_lost_type_a_detail_1));
        xmlNodeA.addChild(detailA);
        detailA = new XmlNode(TAG_TIP_ITEM_DETAIL);
        detailA.addAttribute(ATTRIBUTE_DETAIL, getText(R.string.pic_lost_type_a_detail_2));
        xmlNodeA.addChild(detailA);
        detailA = new XmlNode(TAG_TIP_ITEM_DETAIL);
        detailA.addAttribute(ATTRIBUTE_DETAIL, getText(R.string.pic_lost_type_a_detail_3));
        xmlNodeA.addChild(detailA);

        // The tips node is created after A is complete; the addChild order makes the tips appear
        // as A, B, C.
        XmlNode tipsNode = new XmlNode(TAG_TIPS);
        tipsNode.addChild(xmlNodeA);

        XmlNode xmlNodeB = new XmlNode(TAG_TIP_ITEM);
        xmlNodeB.addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_type_b));
        xmlNodeB.addAttribute(ATTRIBUTE_DESCRIBE, getText(R.string.pic_lost_type_b_describe));
        tipsNode.addChild(xmlNodeB);

        XmlNode xmlNodeC = new XmlNode(TAG_TIP_ITEM);
        xmlNodeC.addAttribute(ATTRIBUTE_TITLE, getText(R.string.pic_lost_type_c));
        xmlNodeC.addAttribute(ATTRIBUTE_DESCRIBE, getText(R.string.pic_lost_type_c_describe));
        tipsNode.addChild(xmlNodeC);
        addChild(tipsNode);

        // -----table data-----
        adaptRowData();
    }

    /**
     * table data adaption
     */
    private void adaptRowData() {
        // One colData node holds every item row and is then wrapped in a single rowData node.
        XmlNode colDataNode = new XmlNode(TAG_COL_DATA);
        String tableHeader = getText(R.string.pic_lost_table_header);
        colDataNode.addAttribute(ATTRIBUTE_COL_TITLE, tableHeader);

        PictureLostRecord record;
        int listSize = mRecrods.size();
        // 500: limited box data size
        int offset = 0;
        // Example: with 620 records, offset = 120 and rows 120 to 619 are written, which is the
        // final 500. With 500 or fewer records, offset stays 0 and all are written.
        if ((listSize - MAX_ITEM_SIZE) > 0) {
            offset = listSize - MAX_ITEM_SIZE;
        }

        for (int i = offset; i < listSize; ++i) {
            record = mRecrods.get(i);
            XmlNode xmlNode = new XmlNode(TAG_ITEM);
            xmlNode.addAttribute(ATTRIBUTE_TIME, getTimeStr(record));
            xmlNode.addAttribute(ATTRIBUTE_TYPE, getType(record));
            xmlNode.addAttribute(ATTRIBUTE_FILE_TYPE, getFileType(record));
            xmlNode.addAttribute(ATTRIBUTE_APPLY, getApply(record));
            colDataNode.addChild(xmlNode);
        }

        XmlNode rowDataNode = new XmlNode(TAG_ROW_DATA);
        rowDataNode.addChild(colDataNode);
        addChild(rowDataNode);
    }

    /**
     * get the type
     *
     * @param record PictureLostRecord: lost record
     * @return String
     */
    private String getType(PictureLostRecord record) {
        // Gallery, photo and file-manager packages map to category A, the literal "rm" maps to C,
        // and every other value, null included, maps to B.
        String pkg = record.getFullPackageName();

        if ("com.huawei.photos".equals(pkg)
                || "com.android.gallery3d".equals(pkg)
                || "com.huawei.hidisk".equals(pkg)
                || "com.huawei.filemanager".equals(pkg)) {
            return getText(R.string.pic_lost_type_a_short);
        } else if ("rm".equals(pkg)) {
            return getText(R.string.pic_lost_type_c_short);
        } else {
            return getText(R.string.pic_lost_type_b_short);
        }
    }

    /**
     * get the display of the app field
     *
     * @param record PictureLostRecord: lost record
     * @return String
     */
    private String getApply(PictureLostRecord record) {
        // A record whose package is "rm" shows "rm" in the app column instead of an app name.
        String pkg = record.getFullPackageName();

        // files deleted by rm show "rm" as the app label
        if ("rm".equals(pkg)) {
            return "rm";
        }
        return record.getAppName();
    }

    /**
     * get the display of the time field
     *
     * @param record PictureLostRecord
     * @return String
     */
    private String getTimeStr(PictureLostRecord record) {
        // ms
        long deleteTime = record.getDeleteTime() * 1000L;
        // The delete time is stored in seconds and scaled to milliseconds, e.g. 1700000000 becomes
        // 1700000000000. The formatter uses the default time zone and locale, and a new one is
        // built for each row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        date.setTime(deleteTime);
        return sdf.format(date);
    }

    /**
     * get display the video type field
     *
     * @param record PictureLostRecord
     * @return String
     */
    private String getFileType(PictureLostRecord record) {
        // Any value other than 1 or 2 leaves the file type cell empty.
        int type = record.getFileType();

        // 1: picture, 2: video
        switch (type) {
            case 1:
                return getText(R.string.pic_lost_file_type_pic);
            case 2:
                return getText(R.string.pic_lost_file_type_video);
            default:
                return "";
        }
    }

    /**
     * get text of the special id
     *
     * @param textId int: text id
     * @return String
     */
    private String getText(int textId) {
        // Requires mContext to be non-null; every label in the node passes through here.
        return mContext.getString(textId);
    }
}
