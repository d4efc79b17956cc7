/*
 * Decodes a display module serial number, delivered as a "|"-separated list of hexadecimal byte
 * strings whose first two items are skipped, into a readable string, and reports whether decoding
 * worked. parseTpLcdSn loads the rule map once, checks the product name against configured prefix
 * lists and counts the meaningful items with getNoDummyLength. It then picks a decoder by product
 * list, by supplier byte or by item count: plain ASCII, Samsung, LG, BOE, or fixed layouts that
 * mix ASCII text with numeric date and time fields, some looked up in a JSON rule file.
 * getRealTpLcdSn can insert one item into a 20-item SN first, and getTpLcdSnStatus maps the raw
 * and decoded SN to "true", "false" or "". All methods share the cached rule map field.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ChargingSupportType;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TPLCD module serial number parsing
 */
public class TpLcdSnParser {
    /**
     * Used by parseLg on the board SN: characters 6–7 are a decimal year and character 8 a hex
     * month; the module SN is accepted only when the year is above 19 or the month is at least 11.
     */
    private static final int BOARD_SN_MONTH_THRESHOLD = 11;
    private static final int BOARD_SN_YEAR_END_IDX = 8;
    private static final int BOARD_SN_YEAR_START_IDX = 6;
    private static final int BOARD_SN_YEAR_THRESHOLD = 19;
    /**
     * Item positions of the year code, month and day in a BOE SN, counted on the split array
     * including the two skipped items.
     */
    private static final int BOE_SN_DAY_IDX = 13;
    private static final int BOE_SN_MONTH_IDX = 12;
    private static final int BOE_SN_YEAR_IDX = 11;
    /**
     * Item positions for the 17- and 22-item layouts: vendor letter at 10, year code at 11, month
     * at 12 and day at 13; the 17-item layout also has hour, minute and second at 14–16 and a
     * two-item millisecond value at 17–18.
     */
    private static final int DAY_INDEX_IN_SN = 13;
    private static final int DEFAULT_HASH_MAP_SIZE = 16;
    private static final int FORMATTED_TP_LCD_SN_LENGTH = 27;
    private static final int HOUR_INDEX_IN_SN = 14;
    private static final int LG_SN_MIN_LENGTH = 27;
    private static final int MINUTE_INDEX_IN_SN = 15;
    private static final int MONTH_INDEX_IN_SN = 12;
    private static final int PART_NUMBER_INDEX_2 = 2;
    /**
     * Inclusive bounds of printable ASCII; a decoded value outside 32–126 either ends decoding or
     * is skipped, depending on the parser.
     */
    private static final int READABLE_ASCII_MAX = 126;
    private static final int READABLE_ASCII_MIN = 32;
    private static final int SECOND_INDEX_IN_SN = 16;
    private static final int SECOND_MS_END_INDEX_IN_SN = 18;
    private static final int SECOND_MS_START_INDEX_IN_SN = 17;
    /**
     * Meaningful item counts that parseTpLcdSn decodes as plain ASCII without any product rule.
     */
    private static final int STANDARD_SN_LENGTH_21 = 21;
    private static final int STANDARD_SN_LENGTH_47 = 47;
    private static final int STANDARD_SN_LENGTH_TRIAL = 23;
    /**
     * whichSupplier needs at least 7 items before it can check for Samsung and 11 before it reads
     * the vendor letter at item 10; getNoDummyLength also never reports a count between 1 and 10.
     */
    private static final int TPLCD_LG_BOE_MIN_LENGTH = 11;
    private static final int TPLCD_SAMSUNG_MIN_LENGTH = 7;
    /**
     * Items 0 and 1 are never decoded; every parser starts at item 2.
     */
    private static final int TPLCD_SN_VALID_START_IDX = 2;
    private static final int VENDOR_INDEX_IN_SN = 10;
    private static final int YEAR_INDEX_IN_SN = 11;
    private static final String RESULT_FALSE = "false";
    private static final String RESULT_TRUE = "true";
    private static final String SPLIT_SN_RAW_CONTENT = "|";
    /**
     * String.split takes a regular expression, and a bare "|" would be an empty alternation, so
     * the separator is escaped here.
     */
    private static final String REGEX_SPLIT_SN_RAW_CONTENT = "\\|";
    private static final String SUPPLIER_FLAG_BOE = "B";
    private static final String SUPPLIER_FLAG_LG = "L";
    private static final String SUPPLIER_FLAG_SAMSUNG = "G";
    private static final String SUPPLIER_FLAG_SHARP = "S";
    private static final String SUPPLIER_FLAG_VICINO = "V";
    /**
     * Samsung marker: item 6 is exactly two word characters and the first is 0 or 9.
     */
    private static final String SUPPLIER_CODE_SAMSUNG = "^[09]\\w$";
    private static final String TAG = "TpLcdSnParser";
    /**
     * Keys in the rule map; the product lists are comma-separated name prefixes, and
     * new_parse_product holds a JSON array.
     */
    private static final String UN_SUPPORT_PRODUCT_CONFIG_KEY = "un_support_product";
    private static final String OLD_PARSE_PRODUCT_CONFIG_KEY = "old_parse_product";
    private static final String NEW_PARSE_PRODUCT_CONFIG_KEY = "new_parse_product";
    private static final String FAULT_TREE_CONFIGURE_PRODUCT = "product";
    private static final String FAULT_TREE_CONFIGURE_BIT = "bit";
    private static final String SN_PARSE_KEY_CONFIGURE_DATE = "date";
    private static final String SN_PARSE_KEY_CONFIGURE_YEAR = "year";
    private static final String SN_PARSE_KEY_CONFIGURE_DAY = "day";
    /**
     * Item values that getRealTpLcdSn matches at items 2–4, and the values it inserts after item
     * 1.
     */
    private static final String SPECIAL_SN_IN_BIT_CONTENT_32 = "32";
    private static final String SPECIAL_SN_IN_BIT_CONTENT_30 = "30";
    private static final String SPECIAL_SN_IN_BIT_CONTENT_39 = "39";
    private static final String SPECIAL_SN_IN_BIT_CONTENT_33 = "33";
    private static final String WRITE_OEM_INFO_PRODUCT = "write_oem_info_product";
    private static final String CONFIG_PRODUCT_SPLIT = ",";
    private static final String TPLCD_SN_RULE_JSON_FILE_NAME = "tplcd_sn_date_rule.json";
    /**
     * A Samsung year/day byte keeps the year offset above bit 5 and the day in the low five bits
     * (0–31).
     */
    private static final int SAMSUNG_SN_YEAR_SHIFT = 5;
    private static final int SAMSUNG_SN_DAY_MASK = 0x1f;
    private static final int SAMSUNG_SN_HOUR_IDX = 8;
    private static final int HEX_TO_BIN_LENGTH = 4;
    private static final int SAMSUNG_SN_STOP_IDX = 12;
    /**
     * The low nibble of the Samsung vendor/month item is the month.
     */
    private static final int MON_MASK_IN_VENDOR_DATA = 0x0f;
    private static final int FILLING_NUMBER_INDEX = 1;
    private static final int SPECIAL_SN_LENGTH_11 = 11;
    private static final int SPECIAL_SN_LENGTH_16 = 16;
    private static final int SPECIAL_SN_LENGTH_17 = 17;
    private static final int SPECIAL_SN_LENGTH_20 = 20;
    private static final int SPECIAL_SN_LENGTH_22 = 22;
    private static final int HEXADECIMAL = 16;
    private static final int BITS_PER_BYTE = 8;
    private static final int BINARY_DIGIT = 2;
    /**
     * An item equal to "0" ends the item count, and the same character pads numbers in
     * prependZero.
     */
    private static final String DUMMY_PLACEHOLDER = "0";
    /**
     * Eight zeros used as the padding prefix for formatSingleBit, and returned by
     * hexString2binaryString for a null input.
     */
    private static final String DUMMY_PLACEHOLDER_BINARY = "00000000";
    private static final int TPLCD_SN_MAX_LENGTH = 128;
    /**
     * An item equal to "1" ends the item count, but only once 16 items have been counted.
     */
    private static final String LA_SPECIAL_END_BIT = "1";
    private static final String FILL_A_DIGIT_PRODUCT = "to_fill_a_digit_product";
    private static final String RAW_SN_NG_RULES = "raw_sn_ng_rules";
    private static final int PART_NUMBER_INDEX_3 = 3;
    private static final int PART_NUMBER_INDEX_4 = 4;
    private static final int PART_NUMBER_INDEX_5 = 5;
    /**
     * Item positions in the Samsung layout: vendor code plus month at 6, year plus day at 7, hour,
     * minute and second at 8–10, milliseconds split over 11–12.
     */
    private static final int SAMSUNG_SN_VENDOR_CODE_MONTH_IDX = 6;
    private static final int SAMSUNG_SN_YEAR_DAY_IDX = 7;
    private static final int SAMSUNG_SN_MINUTE_INDEX = 9;
    private static final int SAMSUNG_SN_SECOND_INDEX = 10;
    private static final int SAMSUNG_SN_SECOND_MS_START_INDEX = 11;
    private static final int SAMSUNG_SN_SECOND_MS_END_INDEX = 12;
    /**
     * Widths for left padding: four digits for milliseconds, two for every other number.
     */
    private static final int PREPEND_LENGTH_FOUR = 4;
    private static final int PREPEND_LENGTH_TWO = 2;
    private static final int SN_YEAR_BASE = 2018;
    /**
     * Widths kept by formatSingleBit for one date or time field and for the millisecond field.
     */
    private static final int SN_SINGLE_ITEM_FULL_LENGTH = 2;
    private static final int SN_SECOND_MS_ITEM_FULL_LENGTH = 4;

    /*
     * Records the mapping between the factory code and the factory
     */
    private enum FactoryCode {
        /**
         * Each code is the single ASCII letter found at item 10 (for example hex "42" gives "B");
         * it is also written into the output in front of the month.
         */
        FACTORY_BOE(SUPPLIER_FLAG_BOE),
        FACTORY_LG(SUPPLIER_FLAG_LG),
        FACTORY_SAMSUNG(SUPPLIER_FLAG_SAMSUNG),
        FACTORY_SHARP(SUPPLIER_FLAG_SHARP),
        FACTORY_VICINO(SUPPLIER_FLAG_VICINO),
        /**
         * DECODE_FAIL has an empty code, so when it is written into the output nothing is
         * appended.
         */
        DECODE_FAIL("");

        private String mFactoryCode;

        FactoryCode(String factoryCode) {
            mFactoryCode = factoryCode;
        }

        private String getCode() {
            return mFactoryCode;
        }
    }

    /**
     * Rule map keyed by the *_CONFIG_KEY and related constants; it is filled once by
     * parseFaultTreeConfig and read by every public entry point.
     */
    private HashMap<String, String> mTpLcdParseRuleConfigure = new HashMap<>(DEFAULT_HASH_MAP_SIZE);

    /**
     * Splits the list on commas and matches by prefix, so with data "ABC,XYZ" the product
     * "ABC-L29" is contained. Empty data or an empty product gives false.
     */
    private boolean isContainsProduct(String data, String product) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(product)) {
            return false;
        }
        String[] products = data.split(CONFIG_PRODUCT_SPLIT);
        for (String config : products) {
            if (product.startsWith(config)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the rule map only while it is empty, so later calls reuse the first non-empty result
     * instead of fetching it again.
     */
    private void parseFaultTreeConfig() {
        if (!mTpLcdParseRuleConfigure.isEmpty()) {
            Log.i(TAG, "mTpLcdParseRuleConfigure already get data");
            return;
        }
        mTpLcdParseRuleConfigure = ChargingSupportType.getInstance().getTpLcdParseRuleConfigure();
        Log.i(TAG, "mTpLcdParseRuleConfigure size:" + mTpLcdParseRuleConfigure.size());
    }

    /**
     * A null SN counts as hitting a rule. A missing rule list or malformed JSON counts as no hit,
     * and each array entry is taken as a regular expression.
     */
    private boolean hitAnyNgRules(String sn) {
        if (NullUtil.isNull(sn)) {
            return true;
        }
        try {
            String jsonArrayStr = mTpLcdParseRuleConfigure.get(RAW_SN_NG_RULES);
            if (TextUtils.isEmpty(jsonArrayStr)) {
                Log.w(TAG, "rules config empty");
                return false;
            }
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                String regexStr = jsonArray.get(i).toString();
                // Pattern.matches requires the whole SN to match, not just a substring.
                boolean ngFound = Pattern.matches(regexStr, sn);
                if (ngFound) {
                    Log.i(TAG, "match rule: " + regexStr);
                    return true;
                }
            }
        } catch (JSONException exp) {
        }
        return false;
    }

    /**
     * getTpLcdSnStatus
     *
     * @param context     Context
     * @param rawSn       String
     * @param formattedSn String
     * @return status of the tplcd serial number
     */
    public String getTpLcdSnStatus(Context context, String rawSn, String formattedSn) {
        // Products in the unsupported list are judged only by the NG rules on the raw SN; others
        // are judged by whether a decoded SN exists.
        parseFaultTreeConfig();
        String roProductName = Utils.getRoProductName().toUpperCase(Locale.ENGLISH);
        String unSupportProducts = mTpLcdParseRuleConfigure.get(UN_SUPPORT_PRODUCT_CONFIG_KEY);
        if (isContainsProduct(unSupportProducts, roProductName)) {
            return !hitAnyNgRules(rawSn) ? RESULT_TRUE : RESULT_FALSE;
        }
        // No raw SN means there is nothing to judge, and that is reported as "" rather than
        // "false".
        if (NullUtil.isNull(rawSn)) {
            return "";
        }
        return !NullUtil.isNull(formattedSn) ? RESULT_TRUE : RESULT_FALSE;
    }

    /**
     * getRealTpLcdSn
     * <br>An SN of length 20 is filled up by one item so that it can be parsed.
     *
     * @param rawTpLcdSn raw TpLcdSn
     * @return string after processing
     */
    public String getRealTpLcdSn(String rawTpLcdSn) {
        // Returns the input unchanged unless the product qualifies and the SN counts exactly 20
        // items with one of two known leading patterns.
        if (NullUtil.isNull(rawTpLcdSn)) {
            return "";
        }
        parseFaultTreeConfig();
        // The whole configured value acts as one prefix here, with no comma splitting as in
        // isContainsProduct.
        String toFillADigitProducts = mTpLcdParseRuleConfigure.get(FILL_A_DIGIT_PRODUCT);
        if (NullUtil.isNull(toFillADigitProducts)) {
            Log.i(TAG, "configProduct is null");
            return rawTpLcdSn;
        }
        String productName = Utils.getRoProductName().toUpperCase(Locale.ENGLISH);
        if (!productName.startsWith(toFillADigitProducts)) {
            return rawTpLcdSn;
        }
        String[] sn = rawTpLcdSn.split(REGEX_SPLIT_SN_RAW_CONTENT);
        // A count of 20 means at least 22 items exist, so the reads of items 2–4 below stay in
        // bounds.
        if (getNoDummyLength(sn) != SPECIAL_SN_LENGTH_20) {
            Log.i(TAG, "targetSnLength is not 20 bits");
            return rawTpLcdSn;
        }
        if (SPECIAL_SN_IN_BIT_CONTENT_33.equals(sn[PART_NUMBER_INDEX_2].trim())
                && SPECIAL_SN_IN_BIT_CONTENT_30.equals(sn[PART_NUMBER_INDEX_3].trim())
                && SPECIAL_SN_IN_BIT_CONTENT_32.equals(sn[PART_NUMBER_INDEX_4].trim())
        ) {
            // Items 33, 30, 32 at positions 2–4 get a "32" inserted after item 1, which adds one
            // counted item so that the SN can reach 21, a standard length.
            return getHandlingTpLcdSn(sn, SPECIAL_SN_IN_BIT_CONTENT_32);
        } else if (SPECIAL_SN_IN_BIT_CONTENT_39.equals(sn[PART_NUMBER_INDEX_2].trim())
                && SPECIAL_SN_IN_BIT_CONTENT_30.equals(sn[PART_NUMBER_INDEX_3].trim())
        ) {
            // Items 39, 30 at positions 2–3 get a "39" inserted after item 1.
            return getHandlingTpLcdSn(sn, SPECIAL_SN_IN_BIT_CONTENT_39);
        } else {
            Log.i(TAG, "sn is 20 bits, unhandled");
        }
        return rawTpLcdSn;
    }

    /**
     * Processing TPLCD serial number
     *
     * @param sn  External tplcd serial number
     * @param key Add string
     * @return Formatted serial number
     */
    private String getHandlingTpLcdSn(String[] sn, String key) {
        // Rebuilds the SN with "|" after every item and puts the key as an extra item after item
        // 1, so ["a","b","33"] becomes "a|b|32|33|". The trailing "|" does no harm because
        // String.split drops trailing empty items.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < sn.length; i++) {
            String tempStr = sn[i];
            if (i == FILLING_NUMBER_INDEX) {
                result.append(tempStr + SPLIT_SN_RAW_CONTENT + key + SPLIT_SN_RAW_CONTENT);
            } else {
                result.append(tempStr + SPLIT_SN_RAW_CONTENT);
            }
        }
        return result.toString();
    }

    /**
     * parseTpLcdSn
     *
     * @param context  Context
     * @param rawSnStr external tplcd serial number
     * @return Formatted serial number
     */
    public String parseTpLcdSn(Context context, String rawSnStr) {
        // Returns "" for a missing context or SN, or for an unsupported product; otherwise the
        // decoder is chosen in this order: old-parse product list, standard length, then the
        // new_parse_product rules.
        if (NullUtil.isNull(context) || NullUtil.isNull(rawSnStr)) {
            return "";
        }
        parseFaultTreeConfig();
        String parsedTpLcdSn = "";
        String productName = Utils.getRoProductName().toUpperCase(Locale.ENGLISH);
        String noSupportParseSnProduct = mTpLcdParseRuleConfigure.get(UN_SUPPORT_PRODUCT_CONFIG_KEY);
        if (isContainsProduct(noSupportParseSnProduct, productName)) {
            Log.i(TAG, "no support parse sn");
            return "";
        }

        // Counting stops at the first "0" item, so padding after the real data does not change
        // which decoder is picked.
        String[] sn = rawSnStr.split(REGEX_SPLIT_SN_RAW_CONTENT);
        int nonDummyLength = getNoDummyLength(sn);
        String oldParseProduct = mTpLcdParseRuleConfigure.get(OLD_PARSE_PRODUCT_CONFIG_KEY);
        // Products on the old list are decoded by supplier whatever their item count.
        if (isContainsProduct(oldParseProduct, productName)) {
            parsedTpLcdSn = parseOldProductSn(context, sn, nonDummyLength);
        } else if (nonDummyLength == STANDARD_SN_LENGTH_21
                || nonDummyLength == STANDARD_SN_LENGTH_TRIAL
                || nonDummyLength == STANDARD_SN_LENGTH_47
        ) {
            parsedTpLcdSn = parseStandardTpLcdSn(sn);
        } else {
            Log.i(TAG, "special product,sn length" + nonDummyLength);
            // A NumberFormatException from the fixed-layout parsers is logged and leaves the
            // result empty.
            try {
                String newParseProduct = mTpLcdParseRuleConfigure.get(NEW_PARSE_PRODUCT_CONFIG_KEY);
                parsedTpLcdSn = parseNoStandardSn(context, productName, newParseProduct, sn, nonDummyLength);
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "parse special sn error");
            }
        }
        // In final test the display OEM info is written for listed products after parsing,
        // whatever the parse result was.
        if (DetectHelper.isFinalTest()) {
            String writeOemProducts = mTpLcdParseRuleConfigure.get(WRITE_OEM_INFO_PRODUCT);
            writeDisplayOemInfo(writeOemProducts, productName);
        }
        return parsedTpLcdSn;
    }

    /**
     * Calls MmiTestManager only when the product name matches a prefix in the configured list.
     */
    private void writeDisplayOemInfo(String writeOemProducts, String productName){
        if (isContainsProduct(writeOemProducts, productName)) {
            MmiTestManager.writeDisplayOemInfo();
        }
    }

    /**
     * Reads the rule file and returns its "date" object; a missing file, empty content or
     * malformed JSON gives an empty Optional.
     */
    private Optional<JSONObject> getConfigJson(Context context) {
        String rawJsonStr = FileUtil.getConfigContent(context, TPLCD_SN_RULE_JSON_FILE_NAME).orElse(null);
        if (TextUtils.isEmpty(rawJsonStr)) {
            Log.e(TAG, "fileContent is null");
            return Optional.empty();
        }
        JSONObject jsonObject;
        try {
            JSONObject jObject = new JSONObject(rawJsonStr);
            jsonObject = jObject.getJSONObject(SN_PARSE_KEY_CONFIGURE_DATE);
        } catch (JSONException exp) {
            Log.e(TAG, "JSONException occurred");
            return Optional.empty();
        }
        return Optional.of(jsonObject);
    }

    /**
     * Looks up the year code in date.year; a missing "year" object gives "", and optString gives
     * "" for an unknown code.
     */
    private String getYearByCode(JSONObject jsonDate, String key) {
        if (NullUtil.isNull(jsonDate)) {
            return "";
        }
        JSONObject yearObj;
        try {
            yearObj = jsonDate.getJSONObject(SN_PARSE_KEY_CONFIGURE_YEAR);
        } catch (JSONException e) {
            return "";
        }
        return yearObj.optString(key);
    }

    /**
     * The item is the hex value of an ASCII hex digit, which is decoded twice: "41" becomes 'A',
     * then 10, then "10"; "39" becomes '9', then "09". A non-digit character such as 'K' gives "".
     */
    private String getMonthByCode(String code) {
        int monthNum;
        try {
            int month = Integer.parseInt(code, HEXADECIMAL);
            char ch = (char) (month);
            monthNum = Integer.parseInt(String.valueOf(ch), HEXADECIMAL);
        } catch (NumberFormatException nfe) {
            return "";
        }
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY, String.valueOf(monthNum), SN_SINGLE_ITEM_FULL_LENGTH);
    }

    /**
     * Looks up the upper-cased code in date.day and pads the result to two characters; an unknown
     * code gives "" because formatSingleBit rejects empty content.
     */
    private String getDayByCode(JSONObject jsonDate, String key) {
        if (NullUtil.isNull(jsonDate)) {
            return "";
        }
        JSONObject dayObj;
        try {
            dayObj = jsonDate.getJSONObject(SN_PARSE_KEY_CONFIGURE_DAY);
        } catch (JSONException e) {
            return "";
        }
        String dayHour = dayObj.optString(key.toUpperCase(Locale.ENGLISH));
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY, dayHour, SN_SINGLE_ITEM_FULL_LENGTH);
    }

    /**
     * Counts items from index 2 up to a "0" item, or up to a "1" item once 16 are counted. Counts
     * below 11 are raised to 11, so "x|y|41|42|0" gives 11; only an array of two or fewer items
     * gives 0.
     */
    private int getNoDummyLength(String[] sn) {
        if (NullUtil.isNull(sn) || sn.length <= TPLCD_SN_VALID_START_IDX) {
            return 0;
        }
        int snValidLength = 0;
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            String tempStr = sn[i].trim();
            if (tempStr.equals(DUMMY_PLACEHOLDER)
                    || TextUtils.equals(LA_SPECIAL_END_BIT, tempStr) && snValidLength >= SPECIAL_SN_LENGTH_16
            ) {
                break;
            }
            snValidLength++;
        }
        // Raising short counts to 11 sends them to the 11-item rules in parseNoStandardSn.
        return snValidLength < TPLCD_LG_BOE_MIN_LENGTH ? TPLCD_LG_BOE_MIN_LENGTH : snValidLength;
    }

    /**
     * Samsung, LG and BOE get their own decoders and Vicino uses plain ASCII; Sharp and
     * DECODE_FAIL fall to the default and give "".
     */
    private String parseOldProductSn(Context context, String[] sn, int nonDummyLength) {
        FactoryCode factoryCode = whichSupplier(sn, nonDummyLength);
        Log.i(TAG, "it's " + factoryCode);
        String parsedTpLcdSn = "";
        switch (factoryCode) {
            case FACTORY_SAMSUNG:
                try {
                    parsedTpLcdSn = parseSamsung(sn);
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, "parse Samsung tplcd sn failed");
                }
                break;
            case FACTORY_LG:
                parsedTpLcdSn = parseLg(sn);
                break;
            case FACTORY_BOE:
                parsedTpLcdSn = parseBoe(context, sn);
                break;
            case FACTORY_VICINO:
                parsedTpLcdSn = parseStandardTpLcdSn(sn);
                break;
            default:
                break;
        }
        return parsedTpLcdSn;
    }

    /**
     * Scans the JSON array from its last entry to its first, so later entries win. The first entry
     * whose "bit" equals the item count and whose "product" list matches the product name picks
     * the fixed-layout parser; a malformed entry ends the scan.
     */
    private String parseNoStandardSn(Context context, String productName, String newProducts,
                                     String[] sn, int nonDummyLength) {
        // A missing rule file gives null here; the 17- and 22-item parsers then return "", while
        // the 11- and 16-item parsers do not need it.
        JSONObject jsonDate = getConfigJson(context).orElse(null);
        if (TextUtils.isEmpty(newProducts) || NullUtil.isNull(sn) || sn.length <= TPLCD_SN_VALID_START_IDX) {
            return "";
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(newProducts);
        } catch (JSONException exp) {
            return "";
        }
        for (int i = jsonArray.length(); i > 0; i--) {
            JSONObject object;
            try {
                object = new JSONObject(jsonArray.get(i - 1).toString());
            } catch (JSONException exp) {
                break;
            }
            int bits = object.optInt(FAULT_TREE_CONFIGURE_BIT);
            String products = object.optString(FAULT_TREE_CONFIGURE_PRODUCT);
            // optInt gives 0 for a missing "bit", and 0 never equals a count from getNoDummyLength
            // here because the array has more than two items.
            if (bits == nonDummyLength && isContainsProduct(products, productName)) {
                return parseSpecificLengthSn(jsonDate, nonDummyLength, sn);
            }
        }
        return "";
    }

    /**
     * Only 11, 16, 17 and 22 items have a layout; any other count gives "".
     */
    private String parseSpecificLengthSn(JSONObject jsonDate, int nonDummyLength, String[] sn) {
        String snDetail = "";
        switch (nonDummyLength) {
            case SPECIAL_SN_LENGTH_11:
                snDetail = parseNonStandard11BitSn(sn, nonDummyLength);
                break;
            case SPECIAL_SN_LENGTH_22:
                snDetail = parseNonStandard22BitSn(jsonDate, sn, nonDummyLength);
                break;
            case SPECIAL_SN_LENGTH_16:
                snDetail = parseNonStandard16BitSn(sn, nonDummyLength);
                break;
            case SPECIAL_SN_LENGTH_17:
                snDetail = parseNonStandard17BitSn(jsonDate, sn, nonDummyLength);
                break;
            default:
                Log.i(TAG, "no rule to special parse sn");
                break;
        }
        return snDetail;
    }

    /**
     * Puts the padding prefix in front and keeps the last formatFullBits characters, so
     * ("00000000", "9", 2) gives "09" and ("00000000", "123", 2) gives "23". Empty content or an
     * empty prefix gives "".
     */
    private static String formatSingleBit(String fullBitPrefix, String contentValue, int formatFullBits) {
        if (TextUtils.isEmpty(contentValue) || TextUtils.isEmpty(fullBitPrefix)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(fullBitPrefix.trim());
        stringBuilder.append(contentValue.trim());
        // With the eight-zero prefix and widths of 2 or 4 this only triggers for a shorter prefix.
        if (formatFullBits > stringBuilder.length()) {
            return "";
        }
        return stringBuilder.substring(stringBuilder.length() - formatFullBits);
    }

    /**
     * Joins two hex bytes into one 16-bit value printed as four decimal digits: "3" and "E8" give
     * "03E8", which is 1000, giving "1000". Values above 9999 keep only their last four digits.
     */
    private String formatSecondMsItem(String sn16, String sn17) {
        String secondMsBin = formatSingleBit(DUMMY_PLACEHOLDER_BINARY, sn16, SN_SINGLE_ITEM_FULL_LENGTH)
                + formatSingleBit(DUMMY_PLACEHOLDER_BINARY, sn17, SN_SINGLE_ITEM_FULL_LENGTH);
        String secondMsBinStr = hexString2binaryString(secondMsBin);
        int secondMsValue = 0;
        try {
            secondMsValue = Integer.parseInt(secondMsBinStr, BINARY_DIGIT);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "int parse exception");
        }
        String secondMs = String.valueOf(secondMsValue);
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY, secondMs, SN_SECOND_MS_ITEM_FULL_LENGTH);
    }

    /**
     * Keeps the low nibble as the month: "0C" gives "12" and "9B" gives "11". A non-hex item is
     * treated as 0, giving "00".
     */
    private String getMonthInVendor(String str) {
        int monthHex = 0;
        try {
            monthHex = Integer.parseInt(str, HEXADECIMAL);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, " int parse exception");
        }
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY, String.valueOf(monthHex & MON_MASK_IN_VENDOR_DATA),
                SN_SINGLE_ITEM_FULL_LENGTH);
    }

    /**
     * Splits one hex byte into a year and a day: "6F" is 111, 111 >> 5 is 3, giving year 2021, and
     * 111 & 31 is 15, giving "202115".
     */
    private String getYearAndDay(String str) {
        int dayHour = 0;
        String sn08 = null;
        String day = null;
        try {
            int sn08Year = Integer.parseInt(str, HEXADECIMAL);
            sn08 = String.valueOf((sn08Year >> SAMSUNG_SN_YEAR_SHIFT) + SN_YEAR_BASE);
            dayHour = sn08Year & SAMSUNG_SN_DAY_MASK;
            day = String.valueOf(dayHour);
            day = formatSingleBit(DUMMY_PLACEHOLDER_BINARY, day, SN_SINGLE_ITEM_FULL_LENGTH);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "int parse exception.");
        }
        return sn08 + day;
    }

    /**
     * Converts a hex byte to a two-digit decimal by going through binary: "17" gives 23, giving
     * "23".
     */
    private String formatTimeInAscii(String strDateTime) {
        int dayHour = 0;
        String binTime = hexString2binaryString(strDateTime);
        try {
            dayHour = Integer.parseInt(binTime, BINARY_DIGIT);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "int parse exception");
        }
        return formatSingleBit(DUMMY_PLACEHOLDER_BINARY, String.valueOf(dayHour), SN_SINGLE_ITEM_FULL_LENGTH);
    }

    /**
     * Layout: items 2–5 are copied as hex text padded to two characters; item 6 gives the supplier
     * letter and month, item 7 the year and day, items 8–10 the time and items 11–12 the
     * milliseconds. Every other item is decoded as one ASCII character.
     */
    private String parseNonStandard11BitSn(String[] sn, int nonDummyLength) {
        StringBuilder detailSbr = new StringBuilder(FORMATTED_TP_LCD_SN_LENGTH);

        String sn16 = "";
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            String tempStr = sn[i].trim();
            switch (i) {
                case PART_NUMBER_INDEX_2:
                case PART_NUMBER_INDEX_3:
                case PART_NUMBER_INDEX_4:
                case PART_NUMBER_INDEX_5:
                    detailSbr.append(formatSingleBit(DUMMY_PLACEHOLDER_BINARY, tempStr,
                            SN_SINGLE_ITEM_FULL_LENGTH));
                    break;
                case SAMSUNG_SN_VENDOR_CODE_MONTH_IDX:
                    // The vendor/month item is written only when it has exactly two characters;
                    // otherwise both the supplier letter and the month are left out.
                    if (sn[i].trim().length() == SN_SINGLE_ITEM_FULL_LENGTH) {
                        detailSbr.append(whichSupplier(sn, nonDummyLength).getCode());
                        detailSbr.append(getMonthInVendor(tempStr));
                    }
                    break;
                case SAMSUNG_SN_YEAR_DAY_IDX:
                    detailSbr.append(getYearAndDay(tempStr));
                    break;
                case SAMSUNG_SN_HOUR_IDX:
                case SAMSUNG_SN_MINUTE_INDEX:
                case SAMSUNG_SN_SECOND_INDEX:
                    detailSbr.append(formatTimeInAscii(tempStr));
                    break;
                case SAMSUNG_SN_SECOND_MS_START_INDEX:
                    // Item 11 is only held here and is written together with item 12 in the next
                    // case.
                    sn16 = tempStr;
                    break;
                case SAMSUNG_SN_SECOND_MS_END_INDEX:
                    detailSbr.append(formatSecondMsItem(sn16, tempStr));
                    break;
                default:
                    try {
                        // The break for an unreadable value leaves only the switch, so that item
                        // is skipped and decoding goes on with the next one.
                        int hexCode = Integer.parseInt(tempStr, HEXADECIMAL);
                        if (isUnReadableAscii(hexCode)) {
                            // Reserved mapping ASCII code
                            break;
                        }
                        detailSbr.append(hexStringToCharString(tempStr));
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, " int parse exception.");
                    }
            }
        }
        return detailSbr.toString();
    }

    /**
     * Same as the 11-item layout without the time fields: items 2–5 are copied as hex, items 6–7
     * give the supplier, month, year and day, and every item from 8 on is decoded as ASCII,
     * skipping unreadable values.
     */
    private String parseNonStandard16BitSn(String[] sn, int nonDummyLength) {
        StringBuilder detailSbr = new StringBuilder(FORMATTED_TP_LCD_SN_LENGTH);
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            String tempStr = sn[i].trim();
            switch (i) {
                case PART_NUMBER_INDEX_2:
                case PART_NUMBER_INDEX_3:
                case PART_NUMBER_INDEX_4:
                case PART_NUMBER_INDEX_5:
                    detailSbr.append(formatSingleBit(DUMMY_PLACEHOLDER_BINARY, tempStr,
                            SN_SINGLE_ITEM_FULL_LENGTH));
                    break;
                case SAMSUNG_SN_VENDOR_CODE_MONTH_IDX:
                    if (tempStr.length() == SN_SINGLE_ITEM_FULL_LENGTH) {
                        detailSbr.append(whichSupplier(sn, nonDummyLength).getCode());
                        detailSbr.append(getMonthInVendor(tempStr));
                    }
                    break;
                case SAMSUNG_SN_YEAR_DAY_IDX:
                    detailSbr.append(getYearAndDay(tempStr));
                    break;
                default:
                    try {
                        int hexCode = Integer.parseInt(tempStr, HEXADECIMAL);
                        if (isUnReadableAscii(hexCode)) {
                            // Reserved mapping ASCII code
                            break;
                        }
                        detailSbr.append(hexStringToCharString(tempStr));
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, " int parse exception.");
                    }
            }
        }
        return detailSbr.toString();
    }

    /**
     * Items 2–9 and any from 19 on are decoded as ASCII, skipping unreadable ones. The output then
     * has the vendor letter, month, year (looked up by code), day (looked up by code), hour,
     * minute, second and a four-digit millisecond value.
     */
    private String parseNonStandard17BitSn(JSONObject jsonDate, String[] sn, int nonDummyLength) {
        StringBuilder detailSbr = new StringBuilder(FORMATTED_TP_LCD_SN_LENGTH);
        // Year and day codes cannot be resolved without the rule file, so the result is empty.
        if (NullUtil.isNull(jsonDate)) {
            return detailSbr.toString();
        }
        String monthStr = "";
        String yearStr = "";
        String sn16 = "";
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            String tempStr = sn[i].trim();
            switch (i) {
                case VENDOR_INDEX_IN_SN:
                    detailSbr.append(whichSupplier(sn, nonDummyLength).getCode());
                    break;
                case YEAR_INDEX_IN_SN:
                    yearStr = getYearByCode(jsonDate, tempStr);
                    break;
                case MONTH_INDEX_IN_SN:
                    monthStr = getMonthByCode(tempStr);
                    // The month is written before the year, and the year comes from the item 11
                    // already read.
                    detailSbr.append(monthStr).append(yearStr);
                    break;
                case DAY_INDEX_IN_SN:
                    detailSbr.append(getDayByCode(jsonDate, tempStr));
                    break;
                case HOUR_INDEX_IN_SN:
                case MINUTE_INDEX_IN_SN:
                case SECOND_INDEX_IN_SN:
                    detailSbr.append(formatTimeInAscii(tempStr));
                    break;
                case SECOND_MS_START_INDEX_IN_SN:
                    sn16 = tempStr;
                    break;
                case SECOND_MS_END_INDEX_IN_SN:
                    detailSbr.append(formatSecondMsItem(sn16, tempStr));
                    break;
                default:
                    detailSbr = hexStringToCharStringSafe(detailSbr, tempStr);
            }
        }
        return detailSbr.toString();
    }

    /**
     * Appends one ASCII character for a hex item, leaving the builder unchanged for unreadable or
     * non-hex values, and returns the same builder.
     */
    private StringBuilder hexStringToCharStringSafe(StringBuilder detailSbr, String tempStr) {
        try {
            int hexCode = Integer.parseInt(tempStr, HEXADECIMAL);
            if (isUnReadableAscii(hexCode)) {
                // Reserved mapping ASCII code
                return detailSbr;
            }
            detailSbr.append(hexStringToCharString(tempStr));
        } catch (NumberFormatException nfe) {
            Log.e(TAG, " int parse exception.");
        }
        return detailSbr;
    }

    /**
     * Like the 17-item layout up to the day at item 13; every other item, including 14 onward, is
     * decoded as ASCII, skipping unreadable values.
     */
    private String parseNonStandard22BitSn(JSONObject jsonDate, String[] sn, int nonDummyLength) {
        StringBuilder detailSbr = new StringBuilder(FORMATTED_TP_LCD_SN_LENGTH);
        if (NullUtil.isNull(jsonDate)) {
            return detailSbr.toString();
        }
        String monthStr = "";
        String yearStr = "";
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            String tempStr = sn[i].trim();
            switch (i) {
                case VENDOR_INDEX_IN_SN:
                    detailSbr.append(whichSupplier(sn, nonDummyLength).getCode());
                    break;
                case YEAR_INDEX_IN_SN:
                    yearStr = getYearByCode(jsonDate, tempStr);
                    break;
                case MONTH_INDEX_IN_SN:
                    monthStr = getMonthByCode(tempStr);
                    detailSbr.append(monthStr).append(yearStr);
                    break;
                case DAY_INDEX_IN_SN:
                    detailSbr.append(getDayByCode(jsonDate, tempStr));
                    break;
                default:
                    try {
                        int hexCode = Integer.parseInt(tempStr, HEXADECIMAL);
                        if (isUnReadableAscii(hexCode)) {
                            // Reserved mapping ASCII code
                            break;
                        }
                        detailSbr.append(hexStringToCharString(tempStr));
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, " int parse exception.");
                    }
            }
        }
        return detailSbr.toString();
    }

    /**
     * parse standard TPLCD
     *
     * @param sn TPLCD string in hexadecimal
     * @return Parsed string
     */
    private String parseStandardTpLcdSn(String[] sn) {
        // Unlike the fixed layouts, the first empty, non-hex or unreadable item ends decoding, so
        // "41|42|00" from item 2 on gives "AB".
        Log.i(TAG, "parse standard tp lcd sn");
        int size = (sn == null ? 0 : sn.length);
        if (size <= TPLCD_SN_VALID_START_IDX) {
            return "";
        }
        StringBuilder detail = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        for (int i = TPLCD_SN_VALID_START_IDX; i < size; i++) {
            String tempStr = sn[i]; // Skip the first two items
            if (TextUtils.isEmpty(tempStr)) {
                // An empty item ends the serial number
                break;
            }
            int tempInt;
            try {
                tempInt = Integer.parseInt(tempStr.trim(), HEXADECIMAL);
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "nfe in parse sn");
                break;
            }
            if (isUnReadableAscii(tempInt)) {
                // Reserved mapping ASCII code
                Log.i(TAG, "parse interrupt cause by " + tempInt + " in " + i);
                break;
            }
            detail.append((char) tempInt);
        }
        return detail.toString();
    }

    /**
     * Returns FactoryCode.DECODE_FAIL when there are fewer than 7 items, or when there are fewer
     * than 11 items and the SN is not Samsung.
     */
    private FactoryCode whichSupplier(String[] sn, int snValidLength) {
        if (NullUtil.isNull(sn) || sn.length < TPLCD_SAMSUNG_MIN_LENGTH) {
            return FactoryCode.DECODE_FAIL;
        }
        // Item 6 tells whether the serial number comes from Samsung
        if (snValidLength <= SPECIAL_SN_LENGTH_16 && sn[SAMSUNG_SN_VENDOR_CODE_MONTH_IDX].matches(SUPPLIER_CODE_SAMSUNG)) {
            return FactoryCode.FACTORY_SAMSUNG;
            // Other suppliers need at least 11 items
        } else if (sn.length < TPLCD_LG_BOE_MIN_LENGTH) {
            return FactoryCode.DECODE_FAIL;
        }
        // The vendor byte is decoded to one character and compared without regard to case, so hex
        // "6C" ('l') still selects LG; no match gives DECODE_FAIL.
        String tear = hexStringToCharString(sn[VENDOR_INDEX_IN_SN]);
        for (FactoryCode factoryCode : FactoryCode.values()) {
            if (factoryCode.getCode().equalsIgnoreCase(tear)) {
                return factoryCode;
            }
        }
        return FactoryCode.DECODE_FAIL;
    }

    /**
     * Turns one hex value into one character, for example "48" gives "H"; a non-hex string gives
     * "".
     */
    private String hexStringToCharString(String str) {
        int ascii;
        try {
            ascii = Integer.parseInt(str, HEXADECIMAL);
        } catch (NumberFormatException nfe) {
            return "";
        }
        char ch = (char) (ascii);
        return String.valueOf(ch);
    }

    /**
     * Pads the string with leading zeros up to the target length.
     *
     * @param str    string of sn[]
     * @param length Target string length
     * @return String after padding
     */
    private static String prependZero(String str, int length) {
        // Strings already at or above the target length come back unchanged: ("7", 2) gives "07"
        // and ("123", 2) gives "123".
        StringBuilder stringBuilder = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        int strLen = str.length();
        int needLen = length - strLen;
        for (int i = 0; i < needLen; i++) {
            stringBuilder.append(DUMMY_PLACEHOLDER);
        }
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    /**
     * The value is too small and the substitution is processed.
     *
     * @param sn  String
     * @param tmp Intermediate result ,
     * @return Intermediate result connected by substitution "00.00.0000.0000"
     */
    private static String parseSamsungExtend(String[] sn, String tmp) {
        // Appends hour, minute and second from items 8–10 as two-digit decimals, then items 11 and
        // 12 as one four-digit number. A non-hex item or a missing item 12 skips that field
        // without stopping.
        StringBuilder sbr = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        sbr.append(tmp);
        // Get the hour, minute, second and ms
        for (int i = SAMSUNG_SN_HOUR_IDX; i < SAMSUNG_SN_SECOND_MS_END_INDEX; i++) {
            try {
                int itemValue = Integer.parseInt(sn[i].trim(), HEXADECIMAL);
                if (i == SAMSUNG_SN_SECOND_MS_START_INDEX) {
                    // Item 11 is the high byte and item 12 the low byte: 3 and 0xE8 give 3 * 256 +
                    // 232 = 1000.
                    String secondMs = String.valueOf((itemValue << BITS_PER_BYTE)
                            + Integer.parseInt(sn[SAMSUNG_SN_STOP_IDX].trim(), HEXADECIMAL));
                    sbr.append(prependZero(secondMs, PREPEND_LENGTH_FOUR));
                } else {
                    sbr.append(prependZero(String.valueOf(itemValue), PREPEND_LENGTH_TWO));
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                Log.e(TAG, " int parse exception.");
            }
        }
        return sbr.toString();
    }

    /**
     * parse Samsung TPLCD serial number
     * It is applied to binary conversion from byte stream to hexadecimal character stream in decoding the tp lcd
     * serial number of the complete machine
     *
     * @param sn TPLCD string in hexadecimal
     * @return Parsed string
     */
    private String parseSamsung(String[] sn) {
        // Items 2–5 are copied as hex text padded to two characters. Item 6 becomes "G" plus a
        // month and item 7 becomes a year plus a day; later items are decoded as ASCII until an
        // unreadable value ends the loop.
        StringBuilder detail = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            if (i < SAMSUNG_SN_VENDOR_CODE_MONTH_IDX) {
                detail.append(prependZero(sn[i].trim(), PREPEND_LENGTH_TWO));
            } else if (i == SAMSUNG_SN_VENDOR_CODE_MONTH_IDX) {
                try { // Vendor code and month
                    detail.append(FactoryCode.FACTORY_SAMSUNG.getCode());
                    // The month is the hex digit after the first character: "0C" gives "G12".
                    int unTmp = Integer.parseInt(sn[i].trim().substring(1), HEXADECIMAL);
                    detail.append(prependZero(String.valueOf(unTmp), PREPEND_LENGTH_TWO));
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, " int parse exception.");
                }
            } else if (i == SAMSUNG_SN_YEAR_DAY_IDX) {
                try {
                    int tempInt = Integer.parseInt(sn[i].trim(), HEXADECIMAL);
                    // The year is appended as a full number, for example 0x6F gives 2021 followed
                    // by day "15".
                    detail.append((tempInt >> SAMSUNG_SN_YEAR_SHIFT) + SN_YEAR_BASE);
                    detail.append(prependZero(String.valueOf(tempInt & SAMSUNG_SN_DAY_MASK),
                            PREPEND_LENGTH_TWO));
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, " int parse exception.");
                }
            } else {
                try {
                    int tempInt = Integer.parseInt(sn[i].trim(), HEXADECIMAL);
                    // An hour byte below 32 means the time is stored as numbers, not text, so
                    // decoding switches to parseSamsungExtend, and any items after 12 are ignored.
                    if (i == SAMSUNG_SN_HOUR_IDX && tempInt < READABLE_ASCII_MIN) {
                        return parseSamsungExtend(sn, detail.toString());
                    }
                    if (isUnReadableAscii(tempInt)) {
                        // Reserved mapping ASCII code
                        break;
                    }
                    detail.append((char) tempInt);
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, " int parse exception.");
                }
            }
        }
        return detail.toString();
    }

    /**
     * LG TPLCD serial number parsing
     * is used for binary conversion from byte stream to hexadecimal character stream in decoding the tp lcd serial
     * number of the finished product.
     *
     * @param sn TPLCD string in hexadecimal
     * @return Parsed string
     */
    private static String parseLg(String[] sn) {
        // Decodes ASCII until an unreadable value, and returns "" if any item is not hex or if
        // fewer than 27 characters result.
        StringBuilder detail = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            try {
                int insert = Integer.parseInt(sn[i].trim(), HEXADECIMAL);
                // Unreadable values end the loop here rather than being skipped.
                if (insert > READABLE_ASCII_MAX || insert < READABLE_ASCII_MIN) {
                    break;
                }
                detail.append((char) (insert));
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "parse LG tplcd sn failed, " + sn[i].trim());
                return "";
            }
        }
        // An LG serial number shorter than the minimum is incomplete
        if (detail.length() < LG_SN_MIN_LENGTH) {
            Log.e(TAG, "there are not enough numbers in the file because of the driver program.");
            return "";
        }
        // Only trust the module serial number when the board serial number's year and month are recent enough
        boolean valid = false;
        // The board SN decides whether the decoded module SN is used at all; without it the result
        // is "".
        String boardSn = DevicesInfoUtils.getIsbnOrSn(0);
        if (NullUtil.isNull(boardSn)) {
            Log.e(TAG, "board sn is null, unable to parse lg tplcd module sn");
            return "";
        }
        try {
            // For a board SN such as "abcdef19B", the year is 19 and the month B is 11, so it
            // passes; "abcdef19A" fails. A board SN that is too short or not numeric there also
            // fails.
            int year = Integer.parseInt(boardSn.substring(BOARD_SN_YEAR_START_IDX, BOARD_SN_YEAR_END_IDX));
            String monthStr = boardSn.substring(BOARD_SN_YEAR_END_IDX, BOARD_SN_YEAR_END_IDX + 1);
            int month = Integer.parseInt(monthStr, HEXADECIMAL);
            if (year > BOARD_SN_YEAR_THRESHOLD || month >= BOARD_SN_MONTH_THRESHOLD) {
                valid = true;
            }
        } catch (IndexOutOfBoundsException | NumberFormatException exp) {
            Log.e(TAG, "parse board sn failed");
        }
        if (!valid) {
            Log.e(TAG, "the serial number of TPLCD module is not collected accurately in the factory.");
            return "";
        }
        return detail.toString();
    }

    /**
     * Needs the rule file for year and day codes. It decodes items as ASCII until an unreadable
     * value and returns "" for any non-hex item, including a month character that is not a hex
     * digit.
     */
    private String parseBoe(Context context, String[] sn) {
        StringBuilder detail = new StringBuilder(TPLCD_SN_MAX_LENGTH);
        JSONObject jsonDate = getConfigJson(context).orElse(null);
        if (NullUtil.isNull(jsonDate)) {
            return detail.toString();
        }
        String monthStr = "";
        String yearStr = "";
        for (int i = TPLCD_SN_VALID_START_IDX; i < sn.length; i++) {
            try {
                int insert = Integer.parseInt(sn[i].trim(), HEXADECIMAL);
                if (insert > READABLE_ASCII_MAX || insert < READABLE_ASCII_MIN) {
                    break;
                }
                switch (i) {
                    case BOE_SN_YEAR_IDX:
                        // The untrimmed item is the lookup key for the year code.
                        yearStr = getYearByCode(jsonDate, sn[i]);
                        break;
                    case BOE_SN_MONTH_IDX:
                        // The item is an ASCII hex digit: "43" is 'C', which gives month 12,
                        // written as "12".
                        insert = Integer.parseInt(String.valueOf((char) insert), HEXADECIMAL);
                        monthStr = prependZero(String.valueOf(insert), PREPEND_LENGTH_TWO);
                        break;
                    case BOE_SN_DAY_IDX:
                        // The day item itself is not written as a character; month, year and day
                        // are written together in place of items 11–13.
                        detail.append(monthStr).append(yearStr).append(getDayByCode(jsonDate, sn[i]));
                        break;
                    default:
                        detail.append((char) insert);
                        break;
                }
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "parse BOE tplcd sn failed, " + sn[i].trim());
                return "";
            }
        }
        return detail.toString();
    }

    /**
     * hexString2binaryString
     *
     * @param hexString Hexadecimal string
     * @return Binary string
     */
    public static String hexString2binaryString(String hexString) {
        // Each hex digit becomes four bits, so "A3" gives "10100011". The first non-hex character
        // ends conversion and keeps the bits so far, so "3G" gives "0011".
        if (NullUtil.isNull(hexString)) {
            return DUMMY_PLACEHOLDER_BINARY;
        }
        int len = hexString.length();
        StringBuilder bindSbr = new StringBuilder(len * HEX_TO_BIN_LENGTH);
        for (int i = 0; i < len; i++) {
            int tempInt;
            try {
                String tmp = hexString.substring(i, i + 1);
                tempInt = Integer.parseInt(tmp, HEXADECIMAL);
            } catch (NumberFormatException numberFormat) {
                break;
            }
            String tmp = DUMMY_PLACEHOLDER_BINARY + Integer.toBinaryString(tempInt);
            // Padding with zeros and keeping the last four characters turns "101" for digit 5 into
            // "0101".
            tmp = tmp.substring(tmp.length() - HEX_TO_BIN_LENGTH);
            bindSbr.append(tmp);
        }
        return bindSbr.toString();
    }

    /**
     * Both bounds count as readable, so 32 (space) and 126 ('~') pass while control codes and
     * values from 127 up do not.
     */
    private boolean isUnReadableAscii(int ascii) {
        // Reserved mapping ASCII code
        return (ascii < READABLE_ASCII_MIN) || (ascii > READABLE_ASCII_MAX);
    }
}
