package com.huawei.hwdetectrepair.proxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the typed parameters that the forward proxies hand to the diagnosis engine.
 */
public class JsonUtils {
    private static final String KEY_NAME = "name";

    private static final String KEY_VALUE = "value";

    private static final String KEY_TYPE = "type";

    private JsonUtils() {
    }

    /**
     * One parameter as {"name": name, "value": value, "type": type}.
     *
     * @param name parameter name
     * @param value parameter value
     * @param type value type, e.g. "string" or "integer"
     * @return the parameter
     * @throws JSONException when the value cannot be put
     */
    public static JSONObject getParamJson(String name, Object value, String type) throws JSONException {
        JSONObject param = new JSONObject();
        param.put(KEY_NAME, name);
        param.put(KEY_VALUE, value);
        param.put(KEY_TYPE, type);
        return param;
    }
}
