package com.huawei.gson;

import com.google.gson.GsonBuilder;
import com.huawei.gson.annotations.SerializedName;

/**
 * Stand-in for the vendor's repackaged Gson: hands on to Gson (com.google.code.gson), with field
 * names taken from this package's SerializedName.
 */
public class Gson {
    private final com.google.gson.Gson mGson = new GsonBuilder()
        .setFieldNamingStrategy(field -> {
            SerializedName name = field.getAnnotation(SerializedName.class);
            return name == null ? field.getName() : name.value();
        })
        .create();

    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return mGson.fromJson(json, classOfT);
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
