/*
 * Loads device-specific jank thresholds once, from the XML asset threshold/perfThreshold.xml, and
 * exposes the chosen jank-frame count and start-app ratio. The private constructor parses the
 * asset into four tables. Three tables map a device key to a JankThreshold, and one maps a CPU
 * name to a CPU level name. It then looks up the current device in a fixed order: CPU name plus
 * RAM plus resolution, then CPU level plus RAM plus resolution, then RAM alone. The first match
 * fills the two fields. If loading or lookup fails, both getters return 0.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.jank;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HandleJankThreshold {
    private static final String TAG = "HandleJankThreshold";

    private static final String THRESHOLD = "threshold/";
    private static final String THRESHOLD_XML_NAME = "perfThreshold.xml";
    private static final int DEFAULT_MAP_SIZE = 16;

    private static final String XML_ATTR_JANKFRAME_THRESHOLD = "jankFrameThreshold";
    private static final String XML_ATTR_STARTAPP_THRESHOLD = "startAppThreshold";
    private static final String XML_ATTR_CPUNAME = "cpuName";
    private static final String XML_ATTR_RAMSIZE = "ramSize";
    private static final String XML_ATTR_RESOLUTION = "resolution";
    private static final String XML_ATTR_CPULEVEL = "cpuLevel";
    private static final String XML_ATTR_LEVELNAME = "levelName";

    private static final String XML_TAG_KEY_CPUNAME_RAM_RES = "keyCpuNameRamRes";
    private static final String XML_TAG_KEY_CPULEVEL_RAM_RES = "keyCpuLevelRamRes";
    private static final String XML_TAG_KEY_RAM = "keyRam";
    private static final String XML_TAG_CPUNAME = "cpuName";
    private static final String XML_TAG_CPULEVEL = "cpuLevel";
    private static final String STRING_EMPTY = "";

    /**
     * Holds the single instance, published through double-checked locking in getInstance. It is
     * volatile so that other threads see a fully constructed object.
     */
    private static volatile HandleJankThreshold sHandleJankThreshold = null;

    private Context mContext;

    /**
     * This and mThresholdStartAppRatio stay at their default 0 when the context is null, the XML
     * fails to load, or no table matches the device.
     */
    private int mThresholdJankFrame;
    private double mThresholdStartAppRatio;
    /**
     * Keyed by a DeviceInfo whose CPU field holds a CPU name. Lookup relies on DeviceInfo equality
     * matching the values parsed from the XML.
     */
    private Map<DeviceInfo, JankThreshold> mCpuNameRamResolutionTablesMap =
        new HashMap<>(DEFAULT_MAP_SIZE);
    /**
     * Same key shape as the CPU-name table, but the DeviceInfo CPU field holds a level name taken
     * from mCpuLevelTablesMap.
     */
    private Map<DeviceInfo, JankThreshold> mCpuLevelRamResolutionTablesMap =
        new HashMap<>(DEFAULT_MAP_SIZE);
    private Map<Integer, JankThreshold> mRamTablesMap =
        new HashMap<>(DEFAULT_MAP_SIZE);
    /**
     * Maps a CPU name to its level name, which getThreshold uses to move from the CPU-name table
     * to the CPU-level table.
     */
    private Map<String, String> mCpuLevelTablesMap =
        new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * All parsing and selection happen here, so thresholds are fixed for the life of the
     * singleton.
     */
    private HandleJankThreshold(Context context) {
        handleJankThreshold(context);
    }

    /**
     * get instance of HandleJankThreshold
     *
     * @param context context
     * @return HandleJankThreshold
     */
    public static HandleJankThreshold getInstance(Context context) {
        if (sHandleJankThreshold == null) {
            synchronized (HandleJankThreshold.class) {
                // Only the first caller's context is used. Later calls with another context, or
                // after a first call with null, return the same instance and its values unchanged.
                if (sHandleJankThreshold == null) {
                    sHandleJankThreshold = new HandleJankThreshold(context);
                }
            }
        }
        return sHandleJankThreshold;
    }

    private void handleJankThreshold(Context context) {
        // With a null context, mContext stays null and nothing is loaded, so both thresholds
        // remain 0.
        if (context == null) {
            return;
        }
        mContext = context;
        // An empty result means no usable table row, so the fields keep their defaults.
        JankThreshold jankThreshold = getThreshold().orElse(null);
        if (jankThreshold == null) {
            return;
        }

        mThresholdJankFrame = jankThreshold.getThresholdJankFrame();
        mThresholdStartAppRatio = jankThreshold.getThresholdStartAppRatio();
    }

    private boolean loadThresholdFromXml() {
        Document document = null;
        // The stream is closed by try-with-resources. A SAX, IO or parser-configuration error is
        // logged and leaves document null, which the check below turns into a false return.
        try (InputStream fileInputStream = mContext.getResources().getAssets()
            .open(THRESHOLD + THRESHOLD_XML_NAME)) {
            if (fileInputStream == null) {
                Log.e(TAG, "[loadThresholdFromXML] can not find performance "
                    + "threshold config file!");
                return false;
            }
            document = XmlInsertUtils.parse(fileInputStream);
        } catch (SAXException xml) {
            Log.e(TAG, "SAXException while load threshold from xml!");
        } catch (IOException io) {
            Log.e(TAG, "IOException while load threshold from xml!");
        } catch (ParserConfigurationException parse) {
            Log.e(TAG, "ParserConfigurationException while load threshold from xml!");
        }
        if (document == null) {
            Log.e(TAG, "[loadThresholdFromXML] parsing performance threshold config file "
                + "fail");
            return false;
        }

        // The four fills are independent, and this returns true even if every table ends up empty.
        // In that case getThreshold finds no match and falls through to its empty result.
        obtainCpuNameRamResolutionTableFromDocument(document);
        obtainCpuLevelRamResolutionTableFromDocument(document);
        obtainRamTableFromDocument(document);
        obtainCpuLevelTableFromDocument(document);
        return true;
    }

    /*
     * map with key-value, for example:
     * <keyCpuNameRamRes cpuName="cpuName" ramSize="ramSize"
     * resolution="resolution" jankFrameThreshold="jankFrameThreshold"
     * startAppThreshold="startAppThreshold"></keyCpuNameRamRes>
     * mCpuNameRamResolutionTablesMap key-DeviceInfo/value-JankThreshold
     */
    private void obtainCpuNameRamResolutionTableFromDocument(Document document) {
        // Each matching element is parsed into a map entry, and a later duplicate key overwrites
        // an earlier one. A missing or non-numeric numeric attribute makes a parse throw, and the
        // catch then stops the whole loop, so rows after a bad one are skipped while rows before
        // it are kept.
        NodeList cpuNameRamResolutionList = document.getElementsByTagName(XML_TAG_KEY_CPUNAME_RAM_RES);
        int len = cpuNameRamResolutionList.getLength();
        for (int i = 0; i < len; i++) {
            try {
                Element element = getItemFromList(cpuNameRamResolutionList, i);
                if (element == null) {
                    continue;
                }
                String cpuName = element.getAttribute(XML_ATTR_CPUNAME);
                int ramSize = Integer.parseInt(element.getAttribute(XML_ATTR_RAMSIZE));
                int resolution = Integer.parseInt(element.getAttribute(XML_ATTR_RESOLUTION));
                int jankFrame = Integer.parseInt(element.getAttribute(XML_ATTR_JANKFRAME_THRESHOLD));
                float appRatio = Float.parseFloat(element.getAttribute(
                    XML_ATTR_STARTAPP_THRESHOLD));
                // A row is kept only if it has a CPU name, positive RAM size and resolution, a
                // jank-frame count of at least 0, and a ratio in [0, 1). For example, a ratio of
                // 1.0 or -0.1 drops the row without ending the loop.
                boolean resultKey = !NullUtil.isNull(cpuName) && ramSize > 0 && resolution > 0;
                boolean resultValue = jankFrame >= 0 && (appRatio >= 0 && appRatio < 1);
                if (resultKey && resultValue) {
                    mCpuNameRamResolutionTablesMap.put(new DeviceInfo(cpuName, ramSize, resolution),
                        new JankThreshold(jankFrame, appRatio));
                }
            } catch (NumberFormatException number) {
                Log.e(TAG, "NumberFormatException while obtain cpu name ram resolution table!");
                // Breaking, rather than continuing, ends parsing of this table at the first
                // malformed row.
                break;
            }
        }
        if (mCpuNameRamResolutionTablesMap.isEmpty()) {
            Log.i(TAG, "[loadThresholdFromXML] no config for cpuName + ramSize + resolution "
                + "----> threshold");
        }
    }

    /*
     * map with key-value, for example:
     * <keyCpuLevelRamRes cpuLevel="cpuLevel" ramSize="ramSize"
     * resolution="resolution" jankFrameThreshold="jankFrameThreshold"
     * startAppThreshold="startAppThreshold"></keyCpuLevelRamRes>
     * mCpuLevelRamResolutionTablesMap key-DeviceInfo/value-JankThreshold
     */
    private void obtainCpuLevelRamResolutionTableFromDocument(Document document) {
        NodeList cpuLevelRamResolutionList = document.getElementsByTagName(
            XML_TAG_KEY_CPULEVEL_RAM_RES);
        int len = cpuLevelRamResolutionList.getLength();
        for (int i = 0; i < len; i++) {
            try {
                Element element = getItemFromList(cpuLevelRamResolutionList, i);
                if (element == null) {
                    continue;
                }
                String cpuLevel = element.getAttribute(XML_ATTR_CPULEVEL);
                int ramSize = Integer.parseInt(element.getAttribute(XML_ATTR_RAMSIZE));
                int resolution = Integer.parseInt(element.getAttribute(XML_ATTR_RESOLUTION));
                int jankFrame = Integer.parseInt(element.getAttribute(XML_ATTR_JANKFRAME_THRESHOLD));
                float appRatio = Float.parseFloat(element.getAttribute(
                    XML_ATTR_STARTAPP_THRESHOLD));
                // Same acceptance rule as the CPU-name table, applied to the cpuLevel attribute
                // instead of cpuName.
                boolean resultKey = !NullUtil.isNull(cpuLevel) && ramSize > 0 && resolution > 0;
                boolean resultValue = jankFrame >= 0 && (appRatio >= 0 && appRatio < 1);
                if (resultKey && resultValue) {
                    mCpuLevelRamResolutionTablesMap.put(new DeviceInfo(cpuLevel, ramSize, resolution),
                        new JankThreshold(jankFrame, appRatio));
                }
            } catch (NumberFormatException number) {
                Log.e(TAG, "NumberFormatException while obtain cpu level ram resolution table!");
                // As in the CPU-name table, one malformed row stops reading the rest of this
                // table.
                break;
            }
        }
        if (mCpuLevelRamResolutionTablesMap.isEmpty()) {
            Log.i(TAG, "[loadThresholdFromXML] no config for cpuLevel + ramSize + resolution "
                + "----> threshold");
        }
    }

    /*
     * map with key-value, for example:   <keyRam ramSize="ramsize"
     * jankFrameThreshold="jankFrameThreshold"
     * startAppThreshold="startAppThreshold"></keyRam> mRamTablesMap
     * key-ramSize/value-JankThreshold
     */
    private void obtainRamTableFromDocument(Document document) {
        NodeList ramList = document.getElementsByTagName(XML_TAG_KEY_RAM);
        int len = ramList.getLength();
        for (int i = 0; i < len; i++) {
            try {
                Element ramListChildElement = getItemFromList(ramList, i);
                if (ramListChildElement == null) {
                    continue;
                }
                int ramSize = Integer.parseInt(ramListChildElement.getAttribute(XML_ATTR_RAMSIZE));
                int jankFrame = Integer.parseInt(ramListChildElement.getAttribute(
                    XML_ATTR_JANKFRAME_THRESHOLD));
                float appRatio = Float.parseFloat(ramListChildElement.getAttribute(
                    XML_ATTR_STARTAPP_THRESHOLD));
                // This rule is stricter than the other two tables: a jank-frame count of 0 or a
                // ratio of exactly 0 rejects the row here, whereas those tables accept both.
                boolean resultValue = jankFrame > 0 && (appRatio > 0 && appRatio < 1);
                if (ramSize > 0 && resultValue) {
                    mRamTablesMap.put(ramSize, new JankThreshold(jankFrame, appRatio));
                }
            } catch (NumberFormatException number) {
                Log.e(TAG, "NumberFormatException while obtain ram table!");
                // A malformed row ends the loop, as in the other numeric tables.
                break;
            }
        }
        if (mRamTablesMap.isEmpty()) {
            Log.i(TAG, "no config for ramSize ----> threshold");
        }
    }

    /*
     * map with key-value, for example:    <cpuLevel levelName="levelName">
     * <cpuName>cpuName</cpuName></cpuLevel> mCpuLevelTablesMap
     * key-cpuName/value-levelName
     */
    private void obtainCpuLevelTableFromDocument(Document document) {
        // Reads only elements named cpuLevel. There are no numeric parses here, so there is no
        // catch and no early exit.
        NodeList cpuLevelList = document.getElementsByTagName(XML_TAG_CPULEVEL);
        int len = cpuLevelList.getLength();
        for (int i = 0; i < len; i++) {
            Element element = getItemFromList(cpuLevelList, i);
            if (element == null) {
                continue;
            }
            String levelName = element.getAttribute(XML_ATTR_LEVELNAME);
            if (!NullUtil.isNull(levelName)) {
                // Walks the direct children and takes only element nodes named cpuName, skipping
                // text and other elements. One level can therefore list several CPU names.
                for (Node j = element.getFirstChild(); j != null; j = j.getNextSibling()) {
                    if (j.getNodeType() == Element.ELEMENT_NODE
                        && XML_TAG_CPUNAME.equals(j.getNodeName())) {
                        String cpuName = j.getFirstChild().getNodeValue();
                        if (!NullUtil.isNull(cpuName)) {
                            // If the same CPU name appears under two levels, the later level in
                            // document order wins.
                            mCpuLevelTablesMap.put(cpuName, levelName);
                        }
                    }
                }
            }
        }
        if (mCpuLevelTablesMap.isEmpty()) {
            Log.i(TAG, "no config for cpuName ----> cpuLevel");
        }
    }

    /**
     * Returns null for any non-element node, so callers skip it with continue.
     */
    private Element getItemFromList(NodeList nodeList, int index) {
        Node item = nodeList.item(index);
        return (item instanceof Element) ? (Element) item : null;
    }

    /**
     * Requires a successful load and a positive device RAM size. Without either, no lookup is
     * tried at all. The two CPU-based tables are consulted only when both the resolution and the
     * CPU name are valid. Otherwise only the RAM table is checked.
     */
    private Optional<JankThreshold> getThreshold() {
        if (!loadThresholdFromXml()) {
            Log.e(TAG, "[getThreshold] loadThresholdFromXML fail");
            return Optional.empty();
        }

        int ramSize = JankUtil.getDeviceRamSize(mContext);
        if (ramSize <= 0) {
            Log.e(TAG, "[getThreshold] getDeviceRamSize fail");
            return Optional.empty();
        }

        String cpuName = JankUtil.getDeviceCpuName();
        int mResolution = JankUtil.getDeviceResolution(mContext);
        JankThreshold threshold = null;
        if (mResolution > 0 && !NullUtil.isNull(cpuName)) {
            DeviceInfo deviceInfo = new DeviceInfo(cpuName, ramSize, mResolution);
            if (mCpuNameRamResolutionTablesMap.containsKey(deviceInfo)) {
                threshold = mCpuNameRamResolutionTablesMap.get(deviceInfo);
            }

            if (threshold != null) {
                return Optional.ofNullable(threshold);
            }

            String cpuLevel = getCpuLevelByName(cpuName);
            if (!NullUtil.isNull(cpuLevel)) {
                // Reuses the same DeviceInfo, replacing only its CPU field. For example, if the
                // name maps to level "L", the key becomes ("L", same RAM, same resolution) for the
                // CPU-level table.
                deviceInfo.setCpuInfo(cpuLevel);
                if (mCpuLevelRamResolutionTablesMap.containsKey(deviceInfo)) {
                    threshold = mCpuLevelRamResolutionTablesMap.get(deviceInfo);
                }

                if (threshold != null) {
                    return Optional.ofNullable(threshold);
                }
            }
        }

        // Last fallback, keyed by RAM size alone. It is reached when the CPU-based lookups are
        // skipped or miss.
        if (mRamTablesMap.containsKey(ramSize)) {
            threshold = mRamTablesMap.get(ramSize);
        }
        if (threshold != null) {
            return Optional.ofNullable(threshold);
        }
        Log.e(TAG, "[getThreshold] fail to get Threshold.");
        return Optional.empty();
    }

    /**
     * Returns STRING_EMPTY rather than null when the name is absent or unmapped. The caller then
     * skips the CPU-level table.
     */
    private String getCpuLevelByName(String cpuName) {
        if (!NullUtil.isNull(cpuName) && mCpuLevelTablesMap.containsKey(cpuName)) {
            return mCpuLevelTablesMap.get(cpuName);
        }
        return STRING_EMPTY;
    }

    /**
     * Get ThresholdJankFrame value
     *
     * @return int ThresholdJankFrame value
     */
    public int getThresholdJankFrame() {
        // Returns 0 unless a threshold was selected during construction.
        return mThresholdJankFrame;
    }

    /**
     * Get ThresholdStartAppRatio value
     *
     * @return ThresholdStartAppRatio value
     */
    public double getThresholdStartAppRatio() {
        // Returns 0 unless a threshold was selected during construction. A selected value lies in
        // [0, 1).
        return mThresholdStartAppRatio;
    }
}
