/*
 * Checks that the context is non-null, then passes the collect, test and debug flags and a
 * collection URL through a chained builder from the stats package. refresh does the same as init
 * but ends the chain with the lazy-load flag, and isInit returns whatever bs.b() reports.
 */
package com.huawei.hms.utils;

import android.content.Context;

import com.huawei.hms.stats.bs;
import com.huawei.hms.stats.bt;

public class HMSBIInit {

    public void init(Context context, boolean isCollect, boolean isTest, boolean isDebug, String collectURL) {
        // A null context throws NullPointerException here, before any builder is created.
        checkNonNull(context, "context must not be null.");
        new bt.a(context)
                .d(isCollect)
                .b(isTest)
                .c(isDebug)
                .a(0,collectURL)
                .a();
    }

    public void refresh(Context context, boolean isCollect, boolean isTest, boolean isDebug, String collectURL, boolean isLazyLoad){
        checkNonNull(context, "context must not be null.");
        new bt.a(context)
            .d(isCollect)
            .b(isTest)
            .c(isDebug)
            .a(0,collectURL)
            .a(isLazyLoad);
    }

    public boolean isInit(){
        return bs.b();
    }

    /**
     * Returns its argument unchanged so it can be used inline; String.valueOf turns a null message
     * into the text "null".
     */
    public static <T> T checkNonNull(T t, String errorMessage) {
        if (t == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return t;
    }
}
