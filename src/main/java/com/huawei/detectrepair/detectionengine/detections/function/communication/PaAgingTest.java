/*
 * Runs a power-amplifier aging test on a modem by turning numbered test states into AT command
 * strings and judging the modem's replies. initPa must run first. It loads PDET thresholds from a
 * threshold XML, fills the shared PA_ITEMS_MAP from the product's modem entry in default_pa.xml,
 * and parses counters from that map. testPa then looks a state up through a chain of switch
 * methods, each passing unknown states to the next, sends the split commands through
 * DDTNativeInterface, and returns 2, 1 or 0. All state is static, and some states change the modem
 * type used by every later call, so the order of testPa calls matters.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.DDTNativeInterface;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestParameters;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlParseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaAgingTest {
    private static final String TAG = "PAAgingTest";

    private static final String DEFAULT_STR = "default";

    private static final String KEY_MODEM_NUM = "modemNum";

    private static final String KEY_CHANNEL_TYPE = "channelType";

    private static final String PRODUCT_NAME_STR = "productname";

    private static final String OK_STR = "OK";

    private static final String PASS_STR = " :Pass";

    private static final String FAIL_STR = " :Fail";

    private static final String VIA = "via";

    private static final String XML_STR = ".xml";

    private static final String THRESHOLD_DEFAULT_XML_NAME = "threshold/threshold_default.xml";

    private static final String THRESHOLD_STR = "threshold_";

    private static final String FILE_NAME_THRESHOLD = "threshold/";

    private static final String ZERO_STR = "0";

    private static final String MODEM_STR = "modem";

    private static final String MODEM_STR_1 = "modem1";

    private static final String MODEM_STR_2 = "modem2";

    private static final String MODEM_STR_3 = "modem3";

    private static final String KEY_IS_INIT = "isInit";

    private static final String KEY_OPEN_MODEM_1 = "openModem1";

    private static final String KEY_OPEN_MODEM_2 = "openModem2";

    private static final String KEY_OPEN_MODEM_3 = "openModem3";

    private static final String KEY_STOP_AT_COMMAND = "stopATCommand";

    private static final String KEY_STOP_AT_COMMAND_CA_RECEIVE
            = "stopATCommandCAReceive";

    private static final String KEY_STOP_AT_COMMAND_RX = "stopATCommandRX";

    private static final String KEY_CHECK_PLL = "checkPLL";

    private static final String KEY_CHECK_PDET = "checkPDET";

    private static final String KEY_CLOSE_MODEM = "closeModem";

    private static final String KEY_CHECK_PA_MIPI0X2 = "checkPaMipi0x2";

    private static final String KEY_CHECK_PA_MIPI0X4 = "checkPaMipi0x4";

    private static final String KEY_CHECK_PA_MIPI0XC = "checkPaMipi0xc";

    private static final String KEY_CHECK_PA_MIPI0XD = "checkPaMipi0xd";

    private static final String KEY_CHECK_PA_MIPI0X10 = "checkPaMipi0x10";

    private static final String KEY_CHECK_PA_MIPI0X11 = "checkPaMipi0x11";

    private static final String KEY_CHECK_PA_MIPI0X14 = "checkPaMipi0x14";

    private static final String KEY_CHECK_PA_MIPI0X16 = "checkPaMipi0x16";

    private static final String KEY_RFIC_ESD_MAIN_GSM850 = "rficEsdMainGSM850";

    private static final String KEY_RFIC_ESD_MAIN_GSM900 = "rficEsdMainGSM900";

    private static final String KEY_RFIC_ESD_MAIN_GSM1800 = "rficEsdMainGSM1800";

    private static final String KEY_RFIC_ESD_MAIN_GSM1900 = "rficEsdMainGSM1900";

    private static final String KEY_RFIC_ESD_SUB_GSM850 = "rficEsdSubGSM850";

    private static final String KEY_RFIC_ESD_SUB_GSM900 = "rficEsdSubGSM900";

    private static final String KEY_RFIC_ESD_SUB_GSM1800 = "rficEsdSubGSM1800";

    private static final String KEY_RFIC_ESD_SUB_GSM1900 = "rficEsdSubGSM1900";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB1
            = "rficEsdMainLTEPRXB1";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB2
            = "rficEsdMainLTEPRXB2";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB3
            = "rficEsdMainLTEPRXB3";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB12
            = "rficEsdMainLTEPRXB12";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB20
            = "rficEsdMainLTEPRXB20";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB28
            = "rficEsdMainLTEPRXB28";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB39
            = "rficEsdMainLTEPRXB39";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB40
            = "rficEsdMainLTEPRXB40";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB41
            = "rficEsdMainLTEPRXB41";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB5
            = "rficEsdMainLTEPRXB5";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB7
            = "rficEsdMainLTEPRXB7";

    private static final String KEY_RFIC_ESD_MAIN_LTE_PRXB8
            = "rficEsdMainLTEPRXB8";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB12
            = "rficEsdMainLTEDRXB12";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB1
            = "rficEsdMainLTEDRXB1";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB2
            = "rficEsdMainLTEDRXB2";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB3
            = "rficEsdMainLTEDRXB3";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB5
            = "rficEsdMainLTEDRXB5";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB7
            = "rficEsdMainLTEDRXB7";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB8
            = "rficEsdMainLTEDRXB8";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB20
            = "rficEsdMainLTEDRXB20";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB28
            = "rficEsdMainLTEDRXB28";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB39
            = "rficEsdMainLTEDRXB39";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB40
            = "rficEsdMainLTEDRXB40";

    private static final String KEY_RFIC_ESD_MAIN_LTE_DRXB41
            = "rficEsdMainLTEDRXB41";

    private static final String KEY_RFIC_ESD_MAIN_WCDMA_PRXB2
            = "rficEsdMainWCDMAPRXB2";

    private static final String KEY_RFIC_ESD_MAIN_WCDMA_DRXB2
            = "rficEsdMainWCDMADRXB2";

    private static final String KEY_RFIC_ESD_MAIN_WCDMA_PRXB5
            = "rficEsdMainWCDMAPRXB5";

    private static final String KEY_RFIC_ESD_MAIN_WCDMA_DRXB5
            = "rficEsdMainWCDMADRXB5";

    private static final String KEY_RFIC_ESD_MAIN_WCDMA_PRXB8
            = "rficEsdMainWCDMAPRXB8";

    private static final String KEY_RFIC_ESD_MAIN_WCDMA_DRXB8
            = "rficEsdMainWCDMADRXB8";

    private static final String KEY_CHECK_ESD = "checkEsd";

    private static final String KEY_CDMA_COMMAND_INIT = "CDMACommandInit";

    private static final String KEY_START_AT_COMMAND_CDMABC0
            = "startATCommandCDMABC0";

    private static final String KEY_CURRENT_COMMAND_CDMA
            = "currentCommandCDMA";

    private static final String KEY_START_PDET_SUB_GSM900
            = "startPDETSubGSM900";

    private static final String KEY_START_PDET_SUB_GSM1800
            = "startPDETSubGSM1800";

    private static final String KEY_START_PA_MIPI = "startPaMipi";

    private static final String KEY_START_AT_COMMAND_SUB_RX
            = "startATCommandSubRX";

    /**
     * Offset where pdetStatusParse starts reading the numeric PDET level; everything before it in
     * the reply is skipped. A reply shorter than this makes substring throw, and checkPdetStatus
     * turns that into a fail.
     */
    private static final int PA_PDET_VALUE_INDEX = 12;

    private static final String PA_TEST_PASS_STR = ",sIsPATestPass is ";

    private static final String RESULT_STR = ",result is:";

    private static final String STATUS_STR = ",status=";

    private static final String PDET_STR = "PDET:";

    /**
     * paStatusCheckPll accepts any of these four exact replies as a pass, while checkPllStatus
     * records only the 0,0 reply as a failure in preferences.
     */
    private static final String FPLL_STATUS_00 = "^FPLLSTATUS: 0,0";

    private static final String FPLL_STATUS_01 = "^FPLLSTATUS: 0,1";

    private static final String FPLL_STATUS_10 = "^FPLLSTATUS: 1,0";

    private static final String FPLL_STATUS_11 = "^FPLLSTATUS: 1,1";

    /**
     * isBaLongModem accepts balong, balong1 and via but not balong2, while the result-recording
     * methods have a separate branch for each of the three balong names.
     */
    private static final String MODE_TYPE_BLONG = "balong";

    private static final String MODE_TYPE_BLONG1 = "balong1";

    private static final String MODE_TYPE_BLONG2 = "balong2";

    private static final String KEY_BALONG_MODEM_NUM = "balongModemNum";

    private static final String KEY_INIT_MODEM = "initModem";

    private static final String KEY_START_AT_COMMAND_GSM_900 = "startATCommandGSM900";

    private static final String KEY_START_AT_COMMAND_GSM_1800 = "startATCommandGSM1800";

    private static final String KEY_START_AT_COMMAND_TDD = "startATCommandTDD";

    private static final String KEY_START_AT_COMMAND_CA_SEND = "startATCommandCASend";

    private static final String KEY_START_AT_COMMAND_CA_REVEIVE = "startATCommandCAReceive";

    private static final String KEY_START_AT_COMMAND_WB1RX = "startATCommandWB1RX";

    private static final String KEY_START_AT_COMMAND_WCDMAB1 = "startATCommandWCDMAB1";

    private static final String KEY_START_AT_COMMAND_WCDMAB5 = "startATCommandWCDMAB5";

    private static final String KEY_CURRENT_COMMAND_SUB_GSM900 = "currentCommandSubGSM900";

    private static final String KEY_CURRENT_COMMAND_SUB_GSM1800 = "currentCommandSubGSM1800";

    private static final String KEY_CURRENT_COMMAND_MAIN_GSM900 = "currentCommandMainGSM900";

    private static final String KEY_CURRENT_COMMAND_MAIN_GSM1800 = "currentCommandMainGSM1800";

    private static final String KEY_CURRENT_COMMAND_MAIN_WCDMAB1 = "currentCommandMainWCDMAB1";

    private static final String KEY_CURRENT_COMMAND_MAIN_WCDMAB5 = "currentCommandMainWCDMAB5";

    private static final String KEY_CURRENT_COMMAND_MAIN_LTEB39 = "currentCommandMainLTEB39";

    private static final String KEY_CURRENT_COMMAND_MAIN_LTEB40 = "currentCommandMainLTEB40";

    private static final String KEY_CURRENT_COMMAND_MAIN_LTEB41 = "currentCommandMainLTEB41";

    private static final String KEY_TEST_PDET_FLAG = "testPDETFlag";

    public static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * Maps each tag name to the trimmed text of each element child of the selected modem entry.
     * loadDefaultPaConfiguration clears and refills it; initPa and every command lookup read it.
     * It is public and static, so all callers share one instance, and a LinkedHashMap keeps the
     * document order.
     */
    public static final LinkedHashMap<String, String> PA_ITEMS_MAP
            = new LinkedHashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

    private static final String FILE_NAME_DEFAULT_PA = "default_pa.xml";

    /**
     * Outcome of the last check or command; testPa turns it into 1 or 0. It is not reset when a
     * new state starts, so a state whose branch never assigns it returns the code left by an
     * earlier state.
     */
    private static boolean sIsPATestPass = false;

    /**
     * Last raw modem reply. testPa clears it before each state so that the PDET branch can tell a
     * missing reply apart from a real one.
     */
    private static String sResponse = "";

    /**
     * Type code handed to XmlParseHelper.parseThresholdXml together with the threshold stream.
     */
    private static final int XML_TYPE_THRESHOLD_CONFIG = 3;

    /**
     * Device path checked before the assets; when the file exists it is used instead of the
     * product's threshold asset.
     */
    private static final String TRESHOLD_CONFIG_FILE
            = "/etc/threshold_config.xml";

    /**
     * Minimum PDET levels. checkPdetStatus compares readings against them, and pdetStatusParse
     * returns them when the reply is not a number. loadThresholdXml refreshes these and the
     * maximums from TestParameters on every call.
     */
    private static int sPaWcdmaPdetMinThreshold = 0;

    /**
     * The maximum thresholds are only read and logged by initPa.
     */
    private static int sPaWcdmaPdetMaxThreshold = 0;

    private static int sPaCdmaPdetMinThreshold = 0;

    private static int sPaCdmaPdetMaxThreshold = 0;

    /**
     * These counters are set only in initPa from PA_ITEMS_MAP. A failed parse stops the sequence,
     * so later counters keep their earlier values.
     */
    private static int sModemNum = 1;

    private static int sBaLongModemNum  = 0;

    private static int sModemInitFlag = 0;

    /**
     * Exposed through getTestPdetFlag; it is 0 until initPa parses testPDETFlag, and it is also 0
     * when the PA asset could not be read.
     */
    private static int sTestPDETFlag = 0;

    private static int sChannelType = 0;

    /**
     * Modem name passed to every DDTNativeInterface call. States 0-4, 13, 14, 34, 43-45, 54 and 58
     * set it during the command lookup, and it stays set for later states. isBaLongModem checks it
     * before anything is sent.
     */
    private static String sModemType = MODE_TYPE_BLONG;

    /**
     * Not instantiable; every member is static.
     */
    private PaAgingTest() {
    }

    /**
     * Returns false only when loadThresholdXml does, and in that case the PA map is not loaded.
     * Otherwise it loads the PA configuration, parses the five counters and returns true even if
     * the parsing fails.
     */
    public static boolean initPa(Context context) {
        if (!loadThresholdXml(context)) {
            return false;
        }
        loadDefaultPaConfiguration(context);

        try {
            // Integer.parseInt throws on a missing key (null) or non-numeric text, and the catch
            // then skips every later assignment. For example, if channelType is absent, sModemNum
            // and sBaLongModemNum are updated but sChannelType, sModemInitFlag and sTestPDETFlag
            // keep their previous values.
            sModemNum = Integer.parseInt(PA_ITEMS_MAP.get(KEY_MODEM_NUM));

            sBaLongModemNum = Integer.parseInt(PA_ITEMS_MAP.get(KEY_BALONG_MODEM_NUM));

            sChannelType = Integer.parseInt(PA_ITEMS_MAP.get(KEY_CHANNEL_TYPE));

            sModemInitFlag = Integer.parseInt(PA_ITEMS_MAP.get(KEY_IS_INIT));

            sTestPDETFlag = Integer.parseInt(PA_ITEMS_MAP.get(KEY_TEST_PDET_FLAG));
        } catch (Exception e) {
            Log.i(TAG, "Exception");
        }
        Log.d(TAG, "sPaWcdmaPdetMinThreshold = " + sPaWcdmaPdetMinThreshold
                + ", sPaWcdmaPdetMaxThreshold = " + sPaWcdmaPdetMaxThreshold
                + ", sPaCdmaPdetMinThreshold = " + sPaCdmaPdetMinThreshold
                + ", sPaCdmaPdetMaxThreshold = " + sPaCdmaPdetMaxThreshold);
        return true;
    }

    /**
     * Plain read of the flag parsed in initPa; it is not recomputed here.
     */
    public static int getTestPdetFlag() {
        return sTestPDETFlag;
    }

    // CHECKSTYLE IGNORE JAVA NCSS FOR NEXT 1 LINES
    private static boolean loadThresholdXml(Context context) {
        // Opens the device file if present, otherwise the asset threshold_<short product name>.xml
        // under threshold/. It returns false only when the file is absent and that asset cannot be
        // opened. Any exception during parsing is only logged, so the method still returns true
        // and reads the thresholds.
        InputStream thresholdXmlInputStream = null;
        try {
            File file = new File(TRESHOLD_CONFIG_FILE);
            if (file.exists()) {
                thresholdXmlInputStream = new FileInputStream(file);
                Log.d(TAG, "threshold init xml name is:" + TRESHOLD_CONFIG_FILE);
            } else {
                try {
                    // Example: a short product name of abc gives the asset path
                    // threshold/threshold_abc.xml.
                    String thresholdParaFile = THRESHOLD_STR + Utils.getProductNameShort() + XML_STR;
                    thresholdXmlInputStream = context
                            .getResources()
                            .getAssets()
                            .open(FILE_NAME_THRESHOLD + thresholdParaFile);
                    Log.d(TAG, "assets threshold init xml name is: " + thresholdParaFile);
                } catch (Exception e) {
                    Log.e(TAG, "assets threshold init xml name is " + THRESHOLD_DEFAULT_XML_NAME);
                    return false;
                }
            }
            // The four thresholds are read from TestParameters after this call, so they reflect
            // whatever this parse stored under the threshold_ keys.
            XmlParseHelper.parseThresholdXml(thresholdXmlInputStream, XML_TYPE_THRESHOLD_CONFIG, context);
        } catch (Exception e) {
            Log.e(TAG, "get threshold config file exception");
        } finally {
            // The stream from either branch is closed here, including after a parse exception; a
            // close failure is only logged.
            if (thresholdXmlInputStream != null) {
                try {
                    thresholdXmlInputStream.close();
                } catch (IOException ioException) {
                    Log.e(TAG, "IOException");
                }
            }
        }

        // These reads run even after a parse exception, so the thresholds then take whatever
        // TestParameters returns for these keys.
        sPaWcdmaPdetMinThreshold = TestParameters.getItemValueInt("threshold_paWcdmaPdetMinValue");
        sPaWcdmaPdetMaxThreshold = TestParameters.getItemValueInt("threshold_paWcdmaPdetMaxValue");
        sPaCdmaPdetMinThreshold = TestParameters.getItemValueInt("threshold_paCdmaPdetMinValue");
        sPaCdmaPdetMaxThreshold = TestParameters.getItemValueInt("threshold_paCdmaPdetMaxValue");

        return true;
    }

    /**
     * Rebuilds PA_ITEMS_MAP from the default_pa.xml asset: it picks the modem entry for this
     * product, then copies that entry's element children. storeDetectResult in the finally block
     * supplies zero counters when the asset cannot be read.
     */
    private static void loadDefaultPaConfiguration(Context context) {
        boolean isFileNotFind = false;
        try {
            String productName = Utils.getProductNameToLower();
            // The map is cleared before the asset is opened, so a missing asset leaves only the
            // five zero entries written by storeDetectResult and no command keys.
            PA_ITEMS_MAP.clear();
            XmlParseHelper.initXmlParseByPath(context.getResources().getAssets().open(FILE_NAME_DEFAULT_PA), context);
            Document document = XmlParseHelper.getDocument();
            NodeList itemList = document.getElementsByTagName(MODEM_STR);
            // The chosen entry is the first modem element whose productname attribute matches;
            // getProductSerialNumber returns the list length when none does.
            int index = getProductSerialNumber(itemList, productName);
            NodeList items = itemList.item(index).getChildNodes();
            int length = items.getLength();
            for (int k = 0; k < length; k++) {
                Node item = items.item(k);
                // Only element children are copied, which skips whitespace text and comment nodes
                // between tags. A repeated tag name overwrites the earlier value.
                if (item instanceof Element) {
                    PA_ITEMS_MAP.put(item.getNodeName().trim(), item.getTextContent().trim());
                }
            }
        } catch (IOException ioException) {
            isFileNotFind = true;
            Log.e(TAG, "IOException");
        } finally {
            // Runs on success and on failure. Only an IOException sets isFileNotFind, so only that
            // case adds the zero counters that initPa then parses.
            storeDetectResult(isFileNotFind);
        }
    }

    /**
     * Scans the modem elements in document order and returns the index of the first one whose
     * productname contains default or lists a token found in productName. Example: productname
     * "abc;def" and product "xdefy" split into abc and def. Because "xdefy" contains "def", the
     * loop breaks at downMark 1, which is not 2, so that index is returned. The method returns the
     * list length when nothing matches.
     */
    private static int getProductSerialNumber(NodeList itemList, String productName) {
        int index;
        for (index = 0; index < itemList.getLength(); index++) {
            Node itemElementObject = itemList.item(index);
            if (itemElementObject == null) {
                continue;
            }
            if (itemElementObject instanceof Element) {
                Element item = (Element) itemElementObject;
                String productNames = item.getAttribute(PRODUCT_NAME_STR);
                // A default entry wins at its own position, so an earlier specific entry still
                // takes precedence over it.
                if (productNames.contains(DEFAULT_STR)) {
                    return index;
                }
                String[] ss = productNames.split(";");
                int downMark = 0;
                for (; downMark < ss.length; downMark++) {
                    // The match is a substring test, not equality: the token def also matches the
                    // product names undefined and defx.
                    if (productName.contains(ss[downMark])) {
                        break;
                    }
                }
                // downMark reaches ss.length only when no token matched. The length check rejects
                // an attribute that splits into no tokens at all, such as one made only of
                // semicolons.
                if (downMark != ss.length && ss.length > 0) {
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Writes "0" for the five counter keys that initPa parses, so that a missing asset still
     * yields numbers. It does nothing when the asset was read.
     */
    private static void storeDetectResult(boolean isFileNotFind) {
        if (isFileNotFind) {
            PA_ITEMS_MAP.put(KEY_MODEM_NUM, ZERO_STR);
            PA_ITEMS_MAP.put(KEY_BALONG_MODEM_NUM, ZERO_STR);
            PA_ITEMS_MAP.put(KEY_CHANNEL_TYPE, ZERO_STR);
            PA_ITEMS_MAP.put(KEY_IS_INIT, ZERO_STR);
            PA_ITEMS_MAP.put(KEY_TEST_PDET_FLAG, ZERO_STR);
        }
    }

    /**
     * Result codes: 2 when the state has no command or a PDET reply is empty, 1 when sIsPATestPass
     * is true, 0 otherwise. The check branches below set isStatusMatch so that setPaCommands sends
     * commands only for states none of them handles.
     */
    public static int testPa(Context context, int state) {
        int result = 2;
        Log.i(TAG, "pa test start: status=" + state);

        // This lookup may also change sModemType, so the type logged and used below is the one for
        // this state.
        String commandStr = getommandStr(state);

        Log.i(TAG, "PA commandStr is " + commandStr + ",mModemType is " + sModemType);
        // A null covers a config key missing from the map; an empty string covers a state with no
        // case in any lookup link.
        if ((commandStr == null) || "".equals(commandStr)) {
            return result;
        } else {
            // Commands are separated by semicolons. The check branches send only commands[0];
            // setPaCommands may send them all.
            String[] commands = commandStr.split(";");

            sResponse = "";
            boolean isStatusMatch = false;
            // PLL监控处理
            if ((state == 18)
                    || (state == 19)) {
                // States 18 and 19 are PLL checks. Marking the match stops setPaCommands from
                // sending the same commands again as plain settings.
                isStatusMatch = true;
                paStatusCheckPll(context, state, commands);
            }
            //PDET功率监控处理
            if (state == 21
                    || state == 22
                    || state == 23) {
                // States 21-23 read a PDET level. States 20 and 96 look up the same checkPDET
                // command but fall through to setPaCommands, where only the command
                // acknowledgement decides the result.
                isStatusMatch = true;
                if (isBaLongModem()) {
                    paStatusCheckPdet(state, commands);
                    // An empty or missing reply ends the state with 2, the same code as a missing
                    // command, rather than 0.
                    if (sResponse == null || "".equals(sResponse)) {
                        return result;
                    }
                }
            }

            //Pa Mipi命令状态检查
            if (state >= 46 && state <= 53) {
                // States 46-53 are MIPI register reads. For a balong-family modem the pass flag is
                // set true once the first command is sent, and the reply is not compared.
                isStatusMatch = true;
                paMipiCheck(commands);
            }

            //RFIC ESD状态检查
            if (state == 92
                    || state == 93
                    || state == 94) {
                // States 92-94 all send the checkEsd command and pass the same way as the MIPI
                // checks.
                isStatusMatch = true;
                paRficEsdCheck(state, commands);
            }

            // Sends the commands only when no check branch above matched the state.
            setPaCommands(isStatusMatch, state, commands);
            result = sIsPATestPass ? 1 : 0;
        }
        return result;
    }

    // Maps a test state to its command string from the PA configuration; unknown states fall through the chain.
    private static String getommandStr(int state) {
        String commandStr;
        switch (state) {
            // States 0 and 1 send the same initModem commands and differ only in the modem type
            // they select for the following states.
            case 0:
                sModemType = MODE_TYPE_BLONG1;
                commandStr = PA_ITEMS_MAP.get(KEY_INIT_MODEM);
                break;
            case 1:
                sModemType = MODE_TYPE_BLONG;
                commandStr = PA_ITEMS_MAP.get(KEY_INIT_MODEM);
                break;
            case 2:
                // States 2-4 take the modem type from the config entries modem1-3. The text in
                // default_pa.xml therefore decides whether isBaLongModem lets later commands
                // through.
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_1);
                commandStr = PA_ITEMS_MAP.get(KEY_OPEN_MODEM_1);
                break;
            case 3:
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_2);
                commandStr = PA_ITEMS_MAP.get(KEY_OPEN_MODEM_2);
                break;
            case 4:
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_3);
                commandStr = PA_ITEMS_MAP.get(KEY_OPEN_MODEM_3);
                break;
            default:
                commandStr = getPaStatusStartStr(state);
                break;
        }
        return commandStr;
    }

    /**
     * Second link of the lookup chain. Each link either returns its own mapping or passes the
     * state on, and the last link returns an empty string for states nobody claims. For example,
     * state 95 is answered here, while state 24 passes through two more links.
     */
    private static String getPaStatusStartStr(int state) {
        String commandStr;
        switch (state) {
            case 5:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_GSM_900);
                break;
            case 6:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_GSM_1800);
                break;
            case 7:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_TDD);
                break;
            case 8:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_CA_SEND);
                break;
            case 9:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_CA_REVEIVE);
                break;
            case 10:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_WB1RX);
                break;
            case 11:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_WCDMAB1);
                break;
            case 12:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_WCDMAB5);
                break;
            case 13:
                // States 13 and 14 select modem1 and modem3 before their CDMA commands, so a CDMA
                // run only reaches the intended modem if these states come first.
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_1);
                commandStr = PA_ITEMS_MAP.get(KEY_CDMA_COMMAND_INIT);
                break;
            case 14:
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_3);
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_CDMABC0);
                break;
            case 95:
                commandStr = PA_ITEMS_MAP.get(KEY_START_AT_COMMAND_SUB_RX);
                break;
            default:
                commandStr = getPaStatusStopStr(state);
                break;
        }
        return commandStr;
    }

    private static String getPaStatusStopStr(int state) {
        String commandStr;
        switch (state) {
            case 15:
                commandStr = PA_ITEMS_MAP.get(KEY_STOP_AT_COMMAND);
                break;
            case 16:
                commandStr = PA_ITEMS_MAP.get(KEY_STOP_AT_COMMAND_CA_RECEIVE);
                break;
            case 17:
                commandStr = PA_ITEMS_MAP.get(KEY_STOP_AT_COMMAND_RX);
                break;
            default:
                commandStr = getPaStatusCheckStr(state);
                break;
        }
        return commandStr;
    }

    /**
     * States 20-23 and 96 all resolve to checkPDET; testPa decides which of them are judged on the
     * PDET level.
     */
    private static String getPaStatusCheckStr(int state) {
        String commandStr;
        switch (state) {
            case 18:
            case 19:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PLL);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 96:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PDET);
                break;
            case 24:
                commandStr = PA_ITEMS_MAP.get(KEY_CLOSE_MODEM);
                break;
            default:
                commandStr = getPaCurrentStartMainStr(state);
                break;
        }
        return commandStr;
    }

    private static String getPaCurrentStartMainStr(int state) {
        String commandStr;
        switch (state) {
            case 25:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_MAIN_GSM900);
                break;
            case 26:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_MAIN_GSM1800);
                break;
            case 27:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_MAIN_WCDMAB1);
                break;
            case 28:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_MAIN_WCDMAB5);
                break;
            case 29:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_MAIN_LTEB39);
                break;
            case 30:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_MAIN_LTEB40);
                break;
            case 31:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_MAIN_LTEB41);
                break;
            default:
                commandStr = getPaPdetStartSubStr(state);
                break;
        }
        return commandStr;
    }

    /**
     * The cases are not in numeric order. States 35-42 have no case in any link and therefore end
     * as empty strings, which testPa reports as 2.
     */
    private static String getPaPdetStartSubStr(int state) {
        String commandStr;
        switch (state) {
            case 32:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_SUB_GSM900);
                break;
            case 33:
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_SUB_GSM1800);
                break;
            case 34:
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_3);
                commandStr = PA_ITEMS_MAP.get(KEY_CURRENT_COMMAND_CDMA);
                break;
            case 44:
                // States 43 and 44 select modem2 and state 45 selects modem1; the MIPI checks
                // 46-53 keep whichever type state 45 set.
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_2);
                commandStr = PA_ITEMS_MAP.get(KEY_START_PDET_SUB_GSM1800);
                break;
            case 43:
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_2);
                commandStr = PA_ITEMS_MAP.get(KEY_START_PDET_SUB_GSM900);
                break;
            case 45:
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_1);
                commandStr = PA_ITEMS_MAP.get(KEY_START_PA_MIPI);
                break;
            default:
                commandStr = getPaMipiCheckStr(state);
                break;
        }
        return commandStr;
    }

    private static String getPaMipiCheckStr(int state) {
        String commandStr;
        switch (state) {
            case 46:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PA_MIPI0X2);
                break;
            case 47:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PA_MIPI0X4);
                break;
            case 48:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PA_MIPI0XC);
                break;
            case 49:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PA_MIPI0XD);
                break;
            case 50:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PA_MIPI0X10);
                break;
            case 51:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PA_MIPI0X11);
                break;
            case 52:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PA_MIPI0X14);
                break;
            case 53:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_PA_MIPI0X16);
                break;
            default:
                commandStr = getPaRficEsdSubStr(state);
                break;
        }
        return commandStr;
    }

    private static String getPaRficEsdSubStr(int state) {
        String commandStr;
        switch (state) {
            case 54:
                // State 54 switches to modem2 and states 55-57 reuse it, so a sub-path ESD run
                // needs 54 first.
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_2);
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_SUB_GSM850);
                break;
            case 55:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_SUB_GSM900);
                break;
            case 56:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_SUB_GSM1800);
                break;
            case 57:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_SUB_GSM1900);
                break;
            default:
                commandStr = getPaRficEsdMainStr(state);
                break;
        }
        return commandStr;
    }

    private static String getPaRficEsdMainStr(int state) {
        String commandStr;
        switch (state) {
            case 58:
                // State 58 switches to modem1 and states 89-91 keep it. The numbers 59-88 in
                // between belong to the LTE and WCDMA links that follow.
                sModemType = PA_ITEMS_MAP.get(MODEM_STR_1);
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_GSM850);
                break;
            case 89:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_GSM900);
                break;
            case 90:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_GSM1800);
                break;
            case 91:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_GSM1900);
                break;
            default:
                commandStr = getPaRficMainLteStr(state);
                break;
        }
        return commandStr;
    }

    /**
     * Main-path LTE ESD states 59-67, each alternating between a PRX and a DRX key for one band.
     */
    private static String getPaRficMainLteStr(int state) {
        String commandStr;
        switch (state) {
            case 59:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB1);
                break;
            case 60:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB1);
                break;
            case 61:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB2);
                break;
            case 62:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB2);
                break;
            case 63:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB3);
                break;
            case 64:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB3);
                break;
            case 65:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB5);
                break;
            case 66:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB5);
                break;
            case 67:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB7);
                break;
            default:
                commandStr = getAnotherPaRficMainLteStr(state);
                break;
        }
        return commandStr;
    }

    /**
     * LTE ESD states 68-75; this link continues the same PRX and DRX pairing.
     */
    private static String getAnotherPaRficMainLteStr(int state) {
        String commandStr;
        switch (state) {
            case 68:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB7);
                break;
            case 69:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB8);
                break;
            case 70:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB8);
                break;
            case 71:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB12);
                break;
            case 72:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB12);
                break;
            case 73:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB20);
                break;
            case 74:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB20);
                break;
            case 75:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB28);
                break;
            default:
                commandStr = getOthersPaRficMainLteStr(state);
                break;
        }
        return commandStr;
    }

    /**
     * LTE ESD states 76-82; unmatched states move on to the final link.
     */
    private static String getOthersPaRficMainLteStr(int state) {
        String commandStr;
        switch (state) {
            case 76:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB28);
                break;
            case 77:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB39);
                break;
            case 78:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB39);
                break;
            case 79:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB40);
                break;
            case 80:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB40);
                break;
            case 81:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_PRXB41);
                break;
            case 82:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_LTE_DRXB41);
                break;
            default:
                commandStr = getPaRficMainWcdmaStr(state);
                break;
        }
        return commandStr;
    }

    private static String getPaRficMainWcdmaStr(int state) {
        // Last link. It starts from an empty string so that unmatched states return "", unlike the
        // earlier links, which return null only when a config key is missing.
        String commandStr = "";
        switch (state) {
            case 83:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_WCDMA_PRXB2);
                break;
            case 84:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_WCDMA_DRXB2);
                break;
            case 85:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_WCDMA_PRXB5);
                break;
            case 86:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_WCDMA_DRXB5);
                break;
            case 87:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_WCDMA_PRXB8);
                break;
            case 88:
                commandStr = PA_ITEMS_MAP.get(KEY_RFIC_ESD_MAIN_WCDMA_DRXB8);
                break;
            case 92:
            case 93:
            case 94:
                commandStr = PA_ITEMS_MAP.get(KEY_CHECK_ESD);
                break;
            default:
                break;
        }
        return commandStr;
    }

    /**
     * Acts only for balong-family modems: it sends the first command, records the result in
     * preferences, and then sets the pass flag.
     */
    private static void paStatusCheckPll(Context context, int state, String[] commands) {
        if (isBaLongModem()) {
            getResponseBySdkVersion(commands);
            checkPllStatus(context, state, sResponse);
            // The pass flag means the reply had one of the four recognised forms. For example,
            // "^FPLLSTATUS: 0,0" sets it true, even though checkPllStatus has just recorded that
            // reply as a failure.
            sIsPATestPass = FPLL_STATUS_10.equals(sResponse)
                    || FPLL_STATUS_01.equals(sResponse)
                    || FPLL_STATUS_00.equals(sResponse)
                    || FPLL_STATUS_11.equals(sResponse);
            Log.i(TAG, "PA test sResponse is " + sResponse
                    + ",sIsPATestPass is " + sIsPATestPass + ",status=" + state);
        }
    }

    /**
     * No modem-type check is done here because testPa calls this only after isBaLongModem. States
     * 21 and 22 use the WCDMA minimum; state 23 uses the CDMA minimum.
     */
    private static void paStatusCheckPdet(int state, String[] commands) {
        getResponseBySdkVersion(commands);
        if (state == 21
                || state == 22) {
            sIsPATestPass = checkPdetStatus(state, sResponse, sPaWcdmaPdetMinThreshold);
        } else {
            sIsPATestPass = checkPdetStatus(state, sResponse, sPaCdmaPdetMinThreshold);
        }
    }

    /**
     * Any reply counts as a pass; only sending the first command is required.
     */
    private static void paMipiCheck(String[] commands) {
        if (isBaLongModem()) {
            getResponseBySdkVersion(commands);
            sIsPATestPass = true;
        }
    }

    /**
     * Same rule as paMipiCheck, with the reply and state logged for the ESD check.
     */
    private static void paRficEsdCheck(int state, String[] commands) {
        if (isBaLongModem()) {
            getResponseBySdkVersion(commands);
            sIsPATestPass = true;
            Log.i(TAG, "PA PDET test sResponse is " + sResponse + ",sIsPATestPass is "
                    + sIsPATestPass + ",status=" + state);
        }
    }

    /**
     * For a balong-family modem on SDK below 24, every command goes to sendPACommand in one call.
     * From SDK 24, a single command passes only if the reply is exactly OK, and several commands
     * go to setByCommands. For other modem types nothing is sent and the pass flag keeps its
     * previous value.
     */
    private static void setPaCommands(boolean isStatusMatch, int state, String[] commands) {
        if (!isStatusMatch && isBaLongModem()) {
            if (CommonUtils.getSdkVersion() < 24) {
                sIsPATestPass = DDTNativeInterface.sendPACommand(sModemType, commands);
            } else {
                if (commands.length == 1) {
                    sResponse = DDTNativeInterface.setCommand(sModemType, commands[0]);
                    Log.i(TAG, commands[0] + " " + sResponse);
                    sIsPATestPass = OK_STR.equals(sResponse);
                } else {
                    sIsPATestPass = DDTNativeInterface.setByCommands(sModemType, commands);
                }
                Log.i(TAG, "PA test result is " + sIsPATestPass + ",status=" + state);
            }
        }
    }

    /**
     * Gate for every modem interaction in this class: only balong, balong1 and via are accepted.
     */
    private static boolean isBaLongModem() {
        return MODE_TYPE_BLONG.equals(sModemType)
                || MODE_TYPE_BLONG1.equals(sModemType)
                || VIA.equals(sModemType);
    }

    /**
     * Sends only commands[0]. From SDK 24 it uses setCommand; below that it uses queryByCommand
     * with an empty third argument. Either way the reply lands in the shared sResponse.
     */
    private static void getResponseBySdkVersion(String[] commands) {
        if (CommonUtils.getSdkVersion() >= 24) {
            sResponse = DDTNativeInterface.setCommand(sModemType, commands[0]);
        } else {
            sResponse = DDTNativeInterface.queryByCommand(sModemType, commands[0], "");
        }
    }

    /**
     * Both branches differ only in their log text: the 0,0 reply records a failure and any other
     * reply records a pass, using the same two preference item names.
     */
    public static void checkPllStatus(Context context, int state, String res) {
        if (state == 18) {
            Log.i(TAG, "PA CHECK_PLL_GSM900");
            if (FPLL_STATUS_00.equals(res)) {
                Log.i(TAG, "PA check PLL is fail,status=" + state);
                updateModemTypeSaveFailResults(context
                        , "pa_pll_check_modem0"
                        , "pa_pll_check_modem1");
            } else {
                Log.i(TAG, "PA check PLL is pass,status=" + state);
                updateModemTypeSavePassResults(context
                        , "pa_pll_check_modem0"
                        , "pa_pll_check_modem1");
            }
        } else {
            Log.i(TAG, "PA CHECK_PLL_GSM1800");
            if (FPLL_STATUS_00.equals(res)) {
                Log.i(TAG, "PA check PLL is fail,status=" + state);
                updateModemTypeSaveFailResults(context
                        , "pa_pll_check_modem0"
                        , "pa_pll_check_modem1");
            } else {
                Log.i(TAG, "PA check PLL is pass,status=" + state);
                updateModemTypeSavePassResults(context
                        , "pa_pll_check_modem0"
                        , "pa_pll_check_modem1");
            }
        }
    }

    /**
     * Picks the preference item by modem type: balong uses checkModem1, balong1 uses checkModem2,
     * and balong2 uses a fixed item name. It calls updateTimesOfTestItem, then copies that item's
     * ddt_test_times value into ddt_fail_times.
     */
    public static void updateModemTypeSaveFailResults(Context context, String checkModem1, String checkModem2) {
        if (MODE_TYPE_BLONG.equals(sModemType)) {
            Utils.updateTimesOfTestItem(context, checkModem1);
            Utils.setPreferenceValue(context, "ddt_fail_times", checkModem1,
                    Utils.getPreferenceValue(context, "ddt_test_times", checkModem1));
        }

        if (MODE_TYPE_BLONG1.equals(sModemType)) {
            Utils.updateTimesOfTestItem(context, checkModem2);
            Utils.setPreferenceValue(context, "ddt_fail_times", checkModem2,
                    Utils.getPreferenceValue(context, "ddt_test_times", checkModem2));
        }

        if (MODE_TYPE_BLONG2.equals(sModemType)) {
            Utils.updateTimesOfTestItem(context, "pa_pll_check_modem2");
            Utils.setPreferenceValue(context, "ddt_fail_times", "pa_pll_check_modem2",
                    Utils.getPreferenceValue(context, "ddt_test_times", "pa_pll_check_modem2"));
            // For balong2, " :Fail" is also appended to the stored extra string, so repeated
            // failures build a history such as " :Fail :Fail".
            String str = Utils.getPreferenceStringValue(context
                    , "ddt_extra_string"
                    , "pa_pll_check_modem2") + FAIL_STR;
            Utils.setPreferenceStringValue(context, "ddt_extra_string", "pa_pll_check_modem2", str);
        }
    }

    /**
     * Counterpart to the failure recorder. It updates the same items but leaves ddt_fail_times
     * untouched, and for balong2 it appends " :Pass" to the extra string.
     */
    public static void updateModemTypeSavePassResults(Context context, String checkModem1, String checkModem2) {
        if (MODE_TYPE_BLONG.equals(sModemType)) {
            Utils.updateTimesOfTestItem(context, checkModem1);
        }
        if (MODE_TYPE_BLONG1.equals(sModemType)) {
            Utils.updateTimesOfTestItem(context, checkModem2);
        }

        if (MODE_TYPE_BLONG2.equals(sModemType)) {
            Utils.updateTimesOfTestItem(context, "pa_pll_check_modem2");
            String str = Utils.getPreferenceStringValue(context
                    , "ddt_extra_string"
                    , "pa_pll_check_modem2") + PASS_STR;
            Utils.setPreferenceStringValue(context, "ddt_extra_string", "pa_pll_check_modem2", str);
        }
    }

    /**
     * Reads the integer after the fixed offset. Example: a reply with 12 leading characters
     * followed by 350 returns 350. If that tail is not a number, it returns the state's minimum
     * threshold instead. A null or shorter reply throws out of this method.
     */
    public static int pdetStatusParse(String res, int state) {
        String ret;
        int value = sPaWcdmaPdetMinThreshold;
        if (state == 21 || state == 22) {
            value = sPaWcdmaPdetMinThreshold;
        }
        if (state == 23) {
            value = sPaCdmaPdetMinThreshold;
        }
        try {
            ret = res.substring(PA_PDET_VALUE_INDEX);
            Log.d(TAG, "PDETStatusParse ret is: " + ret);
            value = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException occurred");
        }
        return value;
    }

    /**
     * Passes only for states 21-23 when the parsed level is at least value; every other state
     * returns false. Any exception, such as a short or null reply, is logged and also gives false.
     */
    public static boolean checkPdetStatus(int state, String res, int value) {
        boolean isRet = false;
        try {
            if (state == 21
                    || state == 22
                    || state == 23) {
                int result = pdetStatusParse(res, state);
                // Each parsed level, including a threshold fallback, is added as "PDET:<value>,"
                // to the CallTest extra string before the comparison.
                DetectResultSaverFactory.getDetectResultSaver(DdtResultSaver.SIDE_DETECTION_TYPE)
                        .addExtraStr("CallTest", PDET_STR + result + ",");
                // Example: with a minimum of 300, a reading of 300 passes and 299 fails.
                if (result >= value) {
                    isRet = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "PA check PDET is: " + res + ",status=" + state);
            Log.e(TAG, "ERROR CODE : PA_PDET_CHECK_TIMEOUT, Exception");
        }
        return isRet;
    }

    /**
     * State 24 looks up closeModem and, since it matches no check branch, sends those commands
     * through setPaCommands for the current modem type.
     */
    public static void closeModem(Context context) {
        testPa(context, 24);
    }
}
