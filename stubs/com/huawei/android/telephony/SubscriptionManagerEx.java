package com.huawei.android.telephony;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vendor framework's SubscriptionManagerEx: hands on to the framework's
 * SubscriptionManager.
 */
public class SubscriptionManagerEx {
    private SubscriptionManagerEx() {
    }

    public static int[] getSubId(int slotIndex) {
        return SubscriptionManager.getSubId(slotIndex);
    }

    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }

    public static List<SubscriptionInfo> getAllSubscriptionInfoList(Context context) {
        SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
        return manager == null ? Collections.emptyList() : manager.getAllSubscriptionInfoList();
    }
}
