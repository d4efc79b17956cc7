/*
 * Parses JSON configuration strings for multi-camera checks into lists that callers read back
 * through getters. startFaultTreeParse turns an array of product entries into MultipleCameraBean
 * objects and splits them into two lists by their isEquals flag. startSingleStreamParse expands
 * comma-separated product and mask id pairs into MaskCameraBean entries. startPhysicalCameraParse
 * finds the entries that match the device product name and keeps the front or rear physical camera
 * names from them. The fault-tree lists are rebuilt on every call, the single-stream list only
 * grows, and the physical name list keeps its contents until a matching entry with names replaces
 * them.
 */
package com.huawei.detectrepair.detectionengine.detections.function.camera;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleCameraBeanParser {
    private static final String TAG = "MultipleCameraBeanParser";
    private static final String KEY_FRONT_CAMERA = "frontCamera";
    private static final String KEY_REAR_CAMERA = "rearCamera";
    private static final String KEY_NAME = "name";
    private static final String KEY_MASKID = "maskId";
    private static final String KEY_PRODUCT = "product";
    private static final String TAG_REAR_MASK = "rearMask";
    private static final String TAG_WHOLE_NAME = "isWholeProduct";
    private static final String TAG_IS_EQUALS = "isEquals";
    private static final String TAG_SPLIT = ",";
    private static final String TAG_FRONT_CAMERA_TYPE = "frontCameraType";
    private static final String TAG_REAR_CAMERA_TYPE = "rearCameraType";
    private static final int INIT_SIZE = 10;

    // multi-camera list
    private List<MultipleCameraBean> mCameraBeanList;

    /**
     * Holds the entries whose isEquals flag is true; both fault-tree lists are null until
     * startFaultTreeParse first runs.
     */
    private List<MultipleCameraBean> mCameraEqualsBeanList;

    // product and maskId list
    private List<MaskCameraBean> mSingleStreamConfig = new ArrayList<>();

    // physical camera list(rear or front)
    private List<String> mPhysicalCameraName = new ArrayList<>();

    public void startFaultTreeParse(String json) {
        // The lists are created before the empty check, so empty input leaves empty lists rather
        // than null ones.
        mCameraBeanList = new ArrayList<>(INIT_SIZE);
        mCameraEqualsBeanList = new ArrayList<>(INIT_SIZE);
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "json empty");
            return;
        }

        try {
            JSONArray jsonArr = new JSONArray(json);
            int length = jsonArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = jsonArr.getJSONObject(i);
                // An entry without isEquals keeps the boolean default false and lands in
                // mCameraBeanList.
                MultipleCameraBean item = parseJsonContent(obj);
                // distinguish the list according to whether the product name matches
                if (item.isEqualsProductName()) {
                    mCameraEqualsBeanList.add(item);
                } else {
                    mCameraBeanList.add(item);
                }
            }
        } catch (JSONException e) {
            // Entries parsed before the failing one stay in the lists; the rest of the array is
            // dropped.
            Log.e(TAG, "getJSONObject error");
        }
    }

    /**
     * 解析单流配置
     *
     * @param json 单流配置字符串
     */
    public void startSingleStreamParse(String json) {
        JSONArray jsonArr = null;
        JSONObject rootObj = null;
        String name = "";
        String maskId = "";
        // Entries are appended to mSingleStreamConfig, which is never cleared, so parsing the same
        // string twice adds every pair twice; pairs added before a JSONException remain.
        try {
            jsonArr = new JSONArray(json);
            for (int i = 0; i < jsonArr.length(); i++) {
                rootObj = jsonArr.getJSONObject(i);
                if (rootObj.has(KEY_PRODUCT)) {
                    name = rootObj.getString(KEY_PRODUCT);
                } else {
                    // A missing key becomes an empty string, which split turns into one empty
                    // element, so the other field still yields entries paired with an empty value.
                    name = "";
                }
                if (rootObj.has(KEY_MASKID)) {
                    maskId = rootObj.getString(KEY_MASKID);
                } else {
                    maskId = "";
                }
                // parse single stream config item
                parseSingleStreamConfig(name, maskId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "SingleStreamParse JSONException ERROR");
        }
    }

    private void parseSingleStreamConfig(String name, String maskId) {
        // Each product is paired with each mask id: product "A,B" with maskId "1,2" gives four
        // entries, A-1, A-2, B-1 and B-2. split drops trailing empty parts, so "A,B," counts as
        // two products.
        List<String> productName = Arrays.asList(name.split(TAG_SPLIT));
        List<String> maskList = Arrays.asList(maskId.split(TAG_SPLIT));
        // add several products and Maskid
        for (int i = 0; i < productName.size(); i++) {
            String tempName = productName.get(i);
            for (int j = 0; j < maskList.size(); j++) {
                String tempMaskId = maskList.get(j);
                MaskCameraBean bean = new MaskCameraBean();
                bean.setName(tempName);
                bean.setMaskId(tempMaskId);
                mSingleStreamConfig.add(bean);
            }
        }
    }

    private MultipleCameraBean parseJsonContent(JSONObject rootObj) throws JSONException {
        MultipleCameraBean multipleCameraBean = new MultipleCameraBean();
        // Without a product key the product list stays null, while the rear and front lists below
        // are always set, possibly empty.
        if (rootObj.has(KEY_PRODUCT)) {
            List<String> productName = Arrays.asList(rootObj.getString(KEY_PRODUCT).split(TAG_SPLIT));
            multipleCameraBean.setProductList(productName);
        }

        if (rootObj.has(TAG_IS_EQUALS)) {
            multipleCameraBean.setEqualsProductName(rootObj.getBoolean(TAG_IS_EQUALS));
        }

        parseRearCameraList(rootObj, multipleCameraBean);
        parseFrontCameraList(rootObj, multipleCameraBean);
        return multipleCameraBean;
    }

    private void parseRearCameraList(JSONObject rootObj, MultipleCameraBean multipleCameraBean)
        throws JSONException {
        List<MaskCameraBean> tempList = new ArrayList<>(INIT_SIZE);
        if (rootObj.has(KEY_REAR_CAMERA)) {
            String rearCamera = rootObj.getString(KEY_REAR_CAMERA);
            JSONArray jsonRear = new JSONArray(rearCamera);
            int rearLength = jsonRear.length();
            for (int index = 0; index < rearLength; index++) {
                JSONObject jsonObject = jsonRear.getJSONObject(index);
                MaskCameraBean item = getMaskCameraBean(jsonObject);
                // Entries missing a name or a mask id, or having either empty, are skipped.
                if (!TextUtils.isEmpty(item.getName()) && !TextUtils.isEmpty(item.getMaskId())) {
                    tempList.add(item);
                }
            }
        }
        // rearMask entries are appended after the rearCamera entries in the same list, so the rear
        // list holds both kinds in that order.
        if (rootObj.has(TAG_REAR_MASK)) {
            String rearMask = rootObj.getString(TAG_REAR_MASK);
            JSONArray rearMaskList = new JSONArray(rearMask);
            int rearMaskLength = rearMaskList.length();
            for (int maskIndex = 0; maskIndex < rearMaskLength; maskIndex++) {
                JSONObject jsonObject = rearMaskList.getJSONObject(maskIndex);
                MaskCameraBean maskCameraBean = getMaskCameraBean(jsonObject);
                if (!TextUtils.isEmpty(maskCameraBean.getName()) && !TextUtils.isEmpty(maskCameraBean.getMaskId())) {
                    tempList.add(maskCameraBean);
                }
            }
        }
        multipleCameraBean.setRearCameraList(tempList);
    }

    private void parseFrontCameraList(JSONObject rootObj, MultipleCameraBean multipleCameraBean)
        throws JSONException {
        // Unlike the rear list, the front list is filled from a single key.
        List<MaskCameraBean> tempList = new ArrayList<>(INIT_SIZE);
        if (rootObj.has(KEY_FRONT_CAMERA)) {
            String frontCamera = rootObj.getString(KEY_FRONT_CAMERA);
            JSONArray frontCameraLists = new JSONArray(frontCamera);
            int frontLength = frontCameraLists.length();
            for (int index = 0; index < frontLength; index++) {
                JSONObject jsonObject = frontCameraLists.getJSONObject(index);
                MaskCameraBean maskCamera = getMaskCameraBean(jsonObject);
                if (!TextUtils.isEmpty(maskCamera.getName()) && !TextUtils.isEmpty(maskCamera.getMaskId())) {
                    tempList.add(maskCamera);
                }
            }
        }
        multipleCameraBean.setFrontCameraList(tempList);
    }

    /**
     * Absent keys leave the name or mask id unassigned; the list parsers then drop such beans
     * through their TextUtils.isEmpty checks.
     */
    private MaskCameraBean getMaskCameraBean(JSONObject jsonObject) throws JSONException {
        MaskCameraBean cameraBean = new MaskCameraBean();
        if (jsonObject.has(KEY_NAME)) {
            cameraBean.setName(jsonObject.getString(KEY_NAME));
        }
        if (jsonObject.has(KEY_MASKID)) {
            cameraBean.setMaskId(jsonObject.getString(KEY_MASKID));
        }
        return cameraBean;
    }

    /**
     * The getters return the live lists, so changes made by callers alter the parser's state.
     */
    public List<MultipleCameraBean> getmCameraBeanList() {
        return mCameraBeanList;
    }

    public List<MaskCameraBean> getSingleStreamConfig() {
        return mSingleStreamConfig;
    }

    public List<MultipleCameraBean> getmCameraEqualsBeanList() {
        return mCameraEqualsBeanList;
    }

    /**
     * The physical name list is not cleared here; when no entry matches, names from an earlier
     * call remain.
     */
    public void startPhysicalCameraParse(String json, boolean isFrontCamera) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            parsePhysicalArray(jsonArray, isFrontCamera);
        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR");
        }
    }

    private void parsePhysicalArray(JSONArray jsonArray, boolean isFrontCamera) throws JSONException {
        // isWholeProduct is re-read for each entry and defaults to false when the key is absent.
        boolean isWholeProduct = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject rootObj = jsonArray.getJSONObject(i);
            if (rootObj.has(TAG_WHOLE_NAME)) {
                isWholeProduct = rootObj.getBoolean(TAG_WHOLE_NAME);
            } else {
                isWholeProduct = false;
            }
            // Every matching entry overwrites the name list, so among prefix matches the last one
            // wins, while an exact match on an entry with isWholeProduct stops the loop. For
            // device ABC-1 and entries {product "ABC", rearCameraType "a,b"} then {product
            // "ABC-1", isWholeProduct true, rearCameraType "c"}, the names become [a,b], then [c],
            // and the loop ends.
            if (parsePhysicalCameraProduct(rootObj, isWholeProduct)) {
                // parse physical camera names from frontCameraType or rearCameraType
                parsePhysicalCameraName(rootObj, isFrontCamera);
                if (isWholeProduct) {
                    break;
                }
            }
        }
    }

    /**
     * analysis physical camera，judge whether it is a supported product:
     * the product name equals (when isWholeProduct is true) or starts with a configured product name
     *
     * @param rootObj the object to parse
     * @param isWholeProduct true or false
     * @return true：support false:not support
     * @throws JSONException If an error occurs during data resolution
     */
    private boolean parsePhysicalCameraProduct(JSONObject rootObj, boolean isWholeProduct) throws JSONException {
        // Only the device name is upper-cased, so configured product names must already be upper
        // case to match.
        String roProductName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
        if (NullUtil.isNull(roProductName)) {
            return false;
        }
        // product check
        if (!rootObj.has(KEY_PRODUCT)) {
            return false;
        }
        Object obj = rootObj.get(KEY_PRODUCT);
        // A product value that is not a string, such as an array, counts as no match.
        if (!(obj instanceof String)) {
            return false;
        }
        String productName = (String) obj;
        String[] nameList = productName.split(TAG_SPLIT);
        // A configured name matches when it is a prefix of the device name, equality included;
        // with isWholeProduct true it must equal the device name. Without that flag an
        // empty part, as in "A,,B", prefixes every name and matches any device.
        for (String supportProductName : nameList) {
            if (isWholeProduct && roProductName.equals(supportProductName)) {
                // isWholeProduct is true and the names are equal
                return true;
            }
            if (!isWholeProduct && roProductName.startsWith(supportProductName)) {
                // the configured product is a prefix of roProductName
                return true;
            }
        }
        return false;
    }

    /**
     * resolve physicalcamera names from frontcameratype or rearcameratype
     *
     * @param rootObj the object to parse
     * @param isFrontCamera true is frontcameratype; else is rearcameratype
     * @throws JSONException If an error occurs during data resolution
     */
    private void parsePhysicalCameraName(JSONObject rootObj, boolean isFrontCamera) throws JSONException {
        String physicalKeyName = isFrontCamera ? TAG_FRONT_CAMERA_TYPE : TAG_REAR_CAMERA_TYPE;
        // A matching entry without the chosen key, or with a non-string value, leaves the previous
        // names untouched because the method returns before clearing.
        if (!rootObj.has(physicalKeyName)) {
            return;
        }
        Object obj = rootObj.get(physicalKeyName);
        if (!(obj instanceof String)) {
            return;
        }
        // 多个physical camera id（物理相机ID）型号
        String physicalName = (String) obj;
        String[] nameList = physicalName.split(TAG_SPLIT);
        // Clearing first makes the list hold only this entry's names; split keeps empty middle
        // parts, so "a,,b" yields three names including an empty one.
        mPhysicalCameraName.clear();
        mPhysicalCameraName.addAll(Arrays.asList(nameList));
    }

    public List<String> getPhysicalCameraName() {
        return mPhysicalCameraName;
    }
}
