/*
 * Describes one communication detection target as a parcelable value: an item id, a slot index, a
 * subscription id derived from that slot, and a category string. A static catalog of twelve items
 * is built at class load. getDetectCategory chooses category names from the caller's flags and
 * platform checks, and getDetectItemByCategory maps those names to matching catalog entries. Items
 * cross process boundaries through writeToParcel and the Parcel constructor, which handle the four
 * fields in the same order.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class DetectItem implements Parcelable {
    private static final int INVALID_VALUE = -1;
    /**
     * Multipliers hashCode uses to weight the id, slot index and category hash.
     */
    private static final int EXPANDED_THOUSANDS_OF_TIMES = 1000;
    private static final int EXPANDED_TEN_THOUSANDS_OF_TIMES = 10000;
    private static final int MAXIMUM_EXPANSION = 100000;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final String TAG = "DetectItem";
    private static final String LOG_NAME_DETECT_ITEM = "DetectItem Id:";
    private static final String LOG_NAME_CATEGORY = " Category:";
    private static final String LOG_NAME_SUBID = " SubId:";
    public static final int DETECT_ITEM_RFIC_PDET = 0;
    public static final int DETECT_ITEM_RFIC_CURRENT = 1;
    public static final int DETECT_ITEM_USER_SETTINGS = 2;
    public static final int DETECT_ITEM_SIM = 3;
    public static final int DETECT_ITEM_PREF_NET_TYPE = 4;
    public static final int DETECT_ITEM_SERVICE_STATE = 5;
    public static final int DETECT_ITEM_CALL = 6;
    public static final int DETECT_ITEM_DATA = 7;
    public static final int DETECT_ITEM_VOLTE = 8;
    public static final int DETECT_ITEM_IMEINV = 9;
    public static final String DETECT_CATEGORY_RF = "rf";
    public static final String DETECT_CATEGORY_CALL = "call";
    public static final String DETECT_CATEGORY_SIM = "simcard";
    public static final String DETECT_CATEGORY_DATA = "data";
    public static final String DETECT_CATEGORY_SERVICE_STATE = "service_state";
    public static final String DETECT_CATEGORY_PREF_NETTYPE = "pref_nettype";
    public static final String DETECT_CATEGORY_USER_SETTINGS = "user_settings";
    public static final String DETECT_CATEGORY_IMEI_NV = "imei_nv";
    /**
     * Slot indexes used by the catalog; INVALID_VALUE marks items not tied to a slot.
     */
    public static final int SUB_ID_0 = 0;
    public static final int SUB_ID_1 = 1;
    public static final int INVALUED_SUB_ID = -1;
    private int mId;
    private int mSlotIndex;
    private int mSubId;
    private String mCategory;
    /**
     * The lookup methods return these same objects rather than copies, so setSubId or setSlotIndex
     * on a returned item changes the catalog entry for later callers.
     */
    private static List<DetectItem> sStaticDeteItemList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

    static {
        // init item list
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_RFIC_PDET, INVALID_VALUE,
            DETECT_CATEGORY_RF));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_USER_SETTINGS,
            INVALID_VALUE, DETECT_CATEGORY_USER_SETTINGS));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_SIM, SUB_ID_0,
            DETECT_CATEGORY_SIM));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_SIM, SUB_ID_1,
            DETECT_CATEGORY_SIM));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_PREF_NET_TYPE,
            INVALID_VALUE, DETECT_CATEGORY_PREF_NETTYPE));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_SERVICE_STATE,
            SUB_ID_0, DETECT_CATEGORY_SERVICE_STATE));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_SERVICE_STATE,
            SUB_ID_1, DETECT_CATEGORY_SERVICE_STATE));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_VOLTE, SUB_ID_0,
            DETECT_CATEGORY_CALL));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_CALL, INVALID_VALUE,
            DETECT_CATEGORY_CALL));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_VOLTE, SUB_ID_1,
            DETECT_CATEGORY_CALL));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_DATA, INVALID_VALUE,
            DETECT_CATEGORY_DATA));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_IMEINV, INVALID_VALUE,
            DETECT_CATEGORY_IMEI_NV));
    }

    /**
     * the returned subscriptionId value
     * @param slotId the slotId associated to the subscription
     * @return subId the subscriptionId value */
    public static int slotIdToSubId(int slotId) {
        // Negative slots, including INVALID_VALUE, skip the SubscriptionManagerEx lookup and map
        // to -1.
        if (slotId < 0) {
            return INVALID_VALUE;
        }
        int[] subId = SubscriptionManagerEx.getSubId(slotId);
        int subIdZero = 0;
        // Uses the first subscription id reported for the slot. When the lookup gives null, the
        // slot index itself is returned, so slot 1 becomes subId 1.
        if (!NullUtil.isNull(subId)) {
            return subId[subIdZero];
        }
        Log.w(TAG, "getSubId return null, we use the subId :" + slotId);
        return slotId;
    }

    /**
     * Private, so new items come only from the static catalog or from a Parcel. mSubId is derived
     * from the slot only here.
     */
    private DetectItem(int id, int slotIndex, String category) {
        mId = id;
        mSlotIndex = slotIndex;
        mCategory = category;
        mSubId = slotIdToSubId(mSlotIndex);
    }

    /*
     * build function of DetectItem，read from Parcel
     *
     * @param data DetectItem correlative result
     */
    DetectItem(Parcel data) {
        // Must read in the order writeToParcel writes: id, slot index, subscription id, category.
        mId = data.readInt();
        mSlotIndex = data.readInt();
        mSubId = data.readInt();
        mCategory = data.readString();
    }

    /**
     * get the detect item id.
     * @return the id */
    public int getId() {
        return mId;
    }

    /**
     * get the subscriptionId value
     * @return the subscriptionId value*/
    public int getSubId() {
        return mSubId;
    }

    /**
     * set the subscriptionId value
     * @param subId integer value*/
    public void setSubId(int subId) {
        mSubId = subId;
    }

    /**
     * get the slot index.
     * @return the slot index */
    public int getSlotIndex() {
        return mSlotIndex;
    }

    /**
     * set the slot index.
     * @param slotIndex integer value
      */
    public void setSlotIndex(int slotIndex) {
        // Leaves mSubId unchanged; slot and subscription are only derived together in the private
        // constructor.
        mSlotIndex = slotIndex;
    }

    /**
     * get the category
     * @return the category of this item
      */
    public String getCategory() {
        return mCategory;
    }

    /*
     * get detectItem list by category info
     *
     * @param category test category
     * @return return detectItem list by category
     */
    public static List<DetectItem> getDetectItemByCategory(String category) {
        // Linear scan using case-sensitive equals. An unknown or null category yields an empty
        // list, because every catalog entry has a non-null category.
        List<DetectItem> items = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        for (DetectItem item : sStaticDeteItemList) {
            if (item.mCategory.equals(category)) {
                items.add(item);
            }
        }
        return items;
    }

    /*
     * get detectItem list by categories info
     *
     * @param categories source of category list
     * @return detectItems list of detectItem
     */
    public static ArrayList<DetectItem> getDetectItemByCategory(List<String> categories) {
        ArrayList<DetectItem> detectItems = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        // Results follow the order of categories, then catalog order, and a category listed twice
        // adds its items twice. Example: simcard then call gives SIM slot 0, SIM slot 1, VOLTE
        // slot 0, CALL, VOLTE slot 1.
        for (String category : categories) {
            detectItems.addAll(getDetectItemByCategory(category));
        }
        return detectItems;
    }

    /*
     * get detect category list
     *
     * @return detectCategories list of detect category
     */
    public static List<String> getDetectCategory(boolean fwEnabled, boolean operatorEnabled,
        boolean endUserEnabled) {
        // simcard and service_state are always added and rf never is. user_settings and
        // pref_nettype need DetectUtil.isSupportHwCheck() plus operatorEnabled, data needs it plus
        // endUserEnabled, and call needs it plus fwEnabled. imei_nv needs only
        // DetectUtil.isHisiPlatform(). Example: all flags false and isHisiPlatform false gives
        // simcard and service_state.
        List<String> detectCategories = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        if (DetectUtil.isSupportHwCheck() && operatorEnabled) {
            detectCategories.add(DETECT_CATEGORY_USER_SETTINGS);
        }
        detectCategories.add(DETECT_CATEGORY_SIM);
        if (DetectUtil.isSupportHwCheck() && operatorEnabled) {
            detectCategories.add(DETECT_CATEGORY_PREF_NETTYPE);
        }
        detectCategories.add(DETECT_CATEGORY_SERVICE_STATE);
        if (DetectUtil.isSupportHwCheck() && endUserEnabled) {
            detectCategories.add(DETECT_CATEGORY_DATA);
        }
        if (DetectUtil.isSupportHwCheck() && fwEnabled) {
            detectCategories.add(DETECT_CATEGORY_CALL);
        }
        if (DetectUtil.isHisiPlatform()) {
            detectCategories.add(DETECT_CATEGORY_IMEI_NV);
        }
        return detectCategories;
    }
    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mSlotIndex);
        dest.writeInt(mSubId);
        dest.writeString(mCategory);
    }

    /**
     * Parcel uses this creator to rebuild items through the package-private constructor.
     */
    public static final Parcelable.Creator<DetectItem> CREATOR
        = new Parcelable.Creator<DetectItem>() {
        public DetectItem createFromParcel(Parcel in) {
            return new DetectItem(in);
        }
        public DetectItem[] newArray(int size) {
            return new DetectItem[size];
        }
    };

    @Override
    public int hashCode() {
        int result;
        // Items without a category all hash to -1. Otherwise id 3, slot 1 and category hash h give
        // 300000 + 10000 + 1000h, computed in int arithmetic that wraps on overflow.
        if (null == this.mCategory) {
            Log.d(TAG, "mCategory is null");
            return INVALID_VALUE;
        } else {
            result = mId * MAXIMUM_EXPANSION + mSlotIndex * EXPANDED_TEN_THOUSANDS_OF_TIMES
                + mCategory.hashCode() * EXPANDED_THOUSANDS_OF_TIMES;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof DetectItem) {
            DetectItem item = (DetectItem) obj;
            // Category and subscription id are not compared; only the id and slot index decide
            // equality.
            if (item.mId == this.mId && item.mSlotIndex == this.mSlotIndex) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        String subIdStr = "";
        // Shows SlotIndex when it is set. Only when the slot is INVALID_VALUE does SubId appear,
        // and only if it is set too; the imei_nv catalog entry, for example, prints as "DetectItem
        // Id:9 Category:imei_nv".
        String retString = LOG_NAME_DETECT_ITEM + mId + LOG_NAME_CATEGORY + mCategory;
        if (INVALID_VALUE != mSlotIndex) {
            retString += " SlotIndex:" + mSlotIndex;
        } else {
            retString += subIdStr;
            if (INVALID_VALUE != mSubId) {
                retString += LOG_NAME_SUBID + mSubId;
            }
        }
        return retString;
    }
}
