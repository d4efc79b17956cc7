package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's app-services configuration: reads the JSON file that the app ships in
 * its assets and answers a value by its path ("client/app_id"); null when the file or the value is
 * not there.
 */
public class AGConnectServicesConfig {
    private static final String TAG = "AGConnectServicesConfig";

    private static final String CONFIG_FILE = "agconnect-services.json";

    private static final String PATH_SEPARATOR = "/";

    private final JSONObject mConfig;

    private AGConnectServicesConfig(JSONObject config) {
        mConfig = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return new AGConnectServicesConfig(new JSONObject(out.toString(StandardCharsets.UTF_8.name())));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "no " + CONFIG_FILE);
            return new AGConnectServicesConfig(new JSONObject());
        }
    }

    public String getString(String path) {
        JSONObject node = mConfig;
        String[] keys = path.split(PATH_SEPARATOR);
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        return node.optString(keys[keys.length - 1], null);
    }
}
