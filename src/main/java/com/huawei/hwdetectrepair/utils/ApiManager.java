package com.huawei.hwdetectrepair.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.privilegeapi.R;

/**
 * Checks whether an API is listed in the api list resource.
 *
 */
public class ApiManager {
    private static final int SPLITTER_LENGTH = 2;
    private static final String TAG = "ApiManager";
    private static final String SPLITTER = "::";

    /**
     * index of className is 0
     */
    private static final int INDEX_CLASS = 0;

    /**
     * index of methodName is 1
     */
    private static final int INDEX_METHOD = 1;

    private String[] mApis;
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile ApiManager mApiManager;

    /**
     * ApiManager constructor
     *
     * @param context context
     */
    private ApiManager(Context context) {
        // Entries are expected in the form "ClassName::methodName". Only the first caller's
        // context is ever used to load them.
        mApis = context.getResources().getStringArray(R.array.apiList);
    }

    /**
     * getInstance
     *
     * @param context context
     * @return ApiManager
     */
    public static ApiManager getInstance(Context context) {
        if (mApiManager == null) {
            synchronized (ApiManager.class) {
                if (mApiManager == null) {
                    mApiManager = new ApiManager(context);
                }
            }
        }
        return mApiManager;
    }

    /**
     * check whether the className exists
     * to check whether the systemApi exists
     *
     * @param className className
     * @param apiName   apiName
     * @return has class
     */
    public boolean hasApi(String className, String apiName) {
        if (NullUtil.isNull(className, apiName)) {
            Log.i(TAG, "className or apiName is null");
            return false;
        }
        if (NullUtil.isNull(mApis)) {
            Log.i(TAG, "apiList is null");
            return false;
        }
        for (String api : mApis) {
            // "Foo::bar" splits into ["Foo", "bar"]. An entry with no "::" or with two of them
            // gives a length other than 2.
            String[] splitClassName = api.split(SPLITTER);
            // One malformed entry ends the whole search with false, even when a later entry would
            // match. An empty array skips the loop and also returns false.
            if (splitClassName.length != SPLITTER_LENGTH) {
                Log.i(TAG, api + " is incorrectly formatted.");
                return false;
            }
            if (className.equals(splitClassName[INDEX_CLASS])
                    && apiName.equals(splitClassName[INDEX_METHOD])) {
                return true;
            }
        }
        Log.i(TAG, "className or apiName don't exist");
        return false;
    }
}
