/*
 * Maps JSON to plain objects and back by reflection, using one naming rule on both sides: a key
 * such as user_name or userName fills the field mUserName, and mUserName is written back as
 * userName. fromJson builds the object through fromJsonInner, which recurses into nested beans
 * and, through handleJsonArray, into List fields; toList applies the same parsing to each array
 * element. toJson walks declared fields through toJsonObject and toJsonInner. mapToJSONObject and
 * simpleListToJson convert plain maps and lists. No state is shared beyond the constant
 * SIMPLE_CLASS.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json utils
 *
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    private static final String UNDERSCORE = "_";
    private static final String LETTER_M = "m";
    /**
     * Only the starting capacity of the empty list that toList returns for null input.
     */
    private static final int LIST_SIZE = 10;
    /**
     * Only these exact boxed types count as simple. Long, Double and Boolean values take the
     * object, map or list branches instead, except in toJson, which writes any boxed value as is,
     * and in fromJson's fields, which read each boxed type by its own getter.
     */
    private static final List<Class> SIMPLE_CLASS = Arrays.asList(
        String.class, Integer.class, Float.class
    );

    private JsonUtils() {
    }

    /**
     * json 转 bean
     *
     * @param str   json字符串
     * @param clazz 待转换的对象类型
     * @param <T>   类型
     * @return bean
     */
    public static <T> Optional<T> fromJson(JSONObject str, Class<T> clazz) {
        // Non-null objects are printed and reparsed by the String overload.
        if (str == null) {
            return Optional.empty();
        }

        String jsonString = str.toString();
        return fromJson(jsonString, clazz);
    }

    /**
     * json 转 bean
     *
     * @param str   json字符串
     * @param clazz 待转换的对象类型
     * @param <T>   类型
     * @return bean
     */
    public static <T> Optional<T> fromJson(String str, Class<T> clazz) {
        // An InstantiationException from a nested type without a usable no-arg constructor is not
        // caught per key inside fromJsonInner. It ends up here, so one such nested type empties
        // the whole result.
        try {
            return Optional.of(fromJsonInner(str, clazz));
        } catch (JSONException | InstantiationException
            | IllegalAccessException | IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    private static <T> T fromJsonInner(String json, Class<T> clazz)
        throws JSONException, InstantiationException, IllegalAccessException {
        // Raised as IllegalArgumentException so that fromJson's catch turns null text into an
        // empty Optional.
        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }

        JSONObject jsonObject = new JSONObject(json);

        // Needs an accessible no-argument constructor. Fields with no matching key keep the values
        // that constructor gives them.
        T ret = clazz.newInstance();

        Iterator<String> keys = jsonObject.keys();

        // Each key is handled on its own. A key with no matching field is skipped, and a JSON or
        // reflection error for one key is logged and leaves only that field unchanged.
        while (keys.hasNext()) {
            String key = keys.next();
            String fieldName = getFieldName(key);
            try {
                Field field = CompatUtils.getDeclaredField(clazz, fieldName).orElse(null);
                if (field == null) {
                    continue;
                }

                // Lets private fields be written.
                field.setAccessible(true);
                // The declared type is tested in this order: String, then any primitive, then each
                // boxed type by its own getter, then List. Anything else is treated as a nested
                // object.
                if (field.getType() == String.class) {
                    CompatUtils.setFieldValue(ret, field, jsonObject.getString(key));
                } else if (field.getType().isPrimitive()) {
                    // a primitive type, set directly, should add auto transfer by necessary
                    CompatUtils.setFieldValue(ret, field, jsonObject.get(key));
                } else if (field.getType() == Integer.class) {
                    CompatUtils.setFieldValue(ret, field, jsonObject.getInt(key));
                } else if (field.getType() == Long.class) {
                    CompatUtils.setFieldValue(ret, field, jsonObject.getLong(key));
                } else if (field.getType() == Float.class) {
                    // getDouble returns a double, so the cast narrows it before boxing; a boxed
                    // Double could not be stored in a Float field.
                    CompatUtils.setFieldValue(ret, field, (float) jsonObject.getDouble(key));
                } else if (field.getType() == Double.class) {
                    CompatUtils.setFieldValue(ret, field, jsonObject.getDouble(key));
                } else if (field.getType() == Boolean.class) {
                    CompatUtils.setFieldValue(ret, field, jsonObject.getBoolean(key));
                } else if (field.getType() == List.class) {
                    // Only a field declared exactly as List reaches here; an ArrayList-typed field
                    // falls to the nested-object branch.
                    handleJsonArray(jsonObject.getJSONArray(key), field, ret);
                } else {
                    // The value is printed back to text and parsed as a new object of the field's
                    // type. A value that is not a JSON object makes the JSONObject constructor
                    // throw, and the catch below logs that for this key only.
                    T subRet = fromJsonInner(jsonObject.get(key).toString(), (Class<T>) field.getType());
                    CompatUtils.setFieldValue(ret, field, subRet);
                }
            } catch (IllegalArgumentException | IllegalAccessException | JSONException e) {
                Log.e(TAG, "exception");
            }
        }

        return ret;
    }

    private static <T> void handleJsonArray(JSONArray array, Field field, T ret)
        throws IllegalAccessException, JSONException, InstantiationException {
        Type type = field.getGenericType();
        // A raw List field carries no element type, so it is left untouched.
        if (!(type instanceof ParameterizedType)) {
            return;
        }

        Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
        if (actualTypeArguments.length == 0) {
            return;
        }

        // Only a plain class argument, as in List<String> or List<Item>, is used. A wildcard or
        // nested generic such as List<Map<String, String>> leaves the field unset.
        Type genericClass = actualTypeArguments[0];
        if (genericClass instanceof Class) {
            handleJsonArrayInner(array, field, ret, (Class<?>) genericClass);
        }
    }

    private static <T> void handleJsonArrayInner(JSONArray array, Field field, T ret, Class<?> genericClass)
        throws JSONException, InstantiationException, IllegalAccessException {
        int length = array.length();
        List<Object> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            // For String, Integer or Float elements, each entry is stored as org.json returns it.
            // Any other element type is parsed as a nested object with fromJsonInner.
            boolean isSimpleType = SIMPLE_CLASS.contains(genericClass);
            if (isSimpleType) {
                list.add(array.opt(i));
            } else {
                list.add(fromJsonInner(array.opt(i).toString(), genericClass));
            }
        }

        // The list is filled in full and set in one write, replacing whatever the constructor put
        // in the field.
        CompatUtils.setFieldValue(ret, field, list);
    }

    /**
     * Splits the key on underscores, capitalises the first letter of each piece and prefixes m, so
     * "device_id" gives "mDeviceId". Empty pieces are skipped, so "_id" gives "mId".
     */
    private static String getFieldName(String key) {
        String[] keys = key.split(UNDERSCORE);
        StringBuilder fieldNameBuilder = new StringBuilder(LETTER_M);
        for (String s : keys) {
            char[] chars = s.toCharArray();
            if (chars.length == 0) {
                continue;
            }

            chars[0] = Character.toUpperCase(chars[0]);

            fieldNameBuilder.append(new String(chars));
        }
        return fieldNameBuilder.toString();
    }

    /**
     * json array 转 list
     *
     * @param json  json array字符串
     * @param clazz 转换类型
     * @param <T>   转换类型
     * @return list
     */
    public static <T> List<T> toList(String json, Class<T> clazz) throws JSONException {
        // Null text gives an empty list; malformed text still throws JSONException from the
        // JSONArray constructor.
        if (json == null) {
            return new ArrayList<>(LIST_SIZE);
        }

        JSONArray jsonArray = new JSONArray(json);
        List<T> ret = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // A simple or primitive element is kept only if it already is an instance of clazz,
            // with no conversion. Other element types go through fromJson, which drops entries it
            // cannot parse, so the result can be shorter than the array.
            if (clazz.isPrimitive() || SIMPLE_CLASS.contains(clazz)) {
                Object obj = jsonArray.get(i);
                if (clazz.isInstance(obj)) {
                    ret.add(clazz.cast(obj));
                }
            } else {
                Optional<T> item = fromJson(jsonArray.get(i).toString(), clazz);
                item.ifPresent(ret::add);
            }
        }

        return ret;
    }

    /**
     * map 转 JSONObject
     *
     * @param map Map
     * @return JSONObject
     */
    public static JSONObject mapToJSONObject(Map<String, Object> map) {
        // String, Integer and Float values are copied as they are; nested maps and lists are
        // converted recursively. Any other type, a Long for example, is logged and its key is left
        // out.
        JSONObject json = new JSONObject();

        for (Map.Entry<String, Object> each : map.entrySet()) {
            Object value = each.getValue();
            try {
                if (SIMPLE_CLASS.contains(value.getClass())) {
                    json.put(each.getKey(), value);
                } else if (value instanceof Map) {
                    json.put(each.getKey(), mapToJSONObject((Map<String, Object>) value));
                } else if (value instanceof List) {
                    json.put(each.getKey(), simpleListToJson((List<Object>) value));
                } else {
                    Log.w(TAG, "not valid type");
                }
            } catch (JSONException e) {
                // A failing put loses only this key; the rest of the map is still converted.
                Log.e(TAG, "mapToJson failed, key: " + each.getKey());
            }
        }

        return json;
    }

    /**
     * Mirrors mapToJSONObject for list elements, so maps and lists may nest in either order.
     * Unsupported elements are dropped with a warning, and the array gets shorter.
     */
    private static JSONArray simpleListToJson(List<Object> list) {
        JSONArray array = new JSONArray();
        for (Object each : list) {
            if (SIMPLE_CLASS.contains(each.getClass())) {
                array.put(each);
            } else if (each instanceof Map) {
                array.put(mapToJSONObject((Map<String, Object>) each));
            } else if (each instanceof List) {
                array.put(simpleListToJson((List<Object>) each));
            } else {
                Log.w(TAG, "not valid type");
            }
        }

        return array;
    }

    /**
     * to json
     *
     * @param object 对象
     * @param <T>    类型
     * @return json字符串
     */
    public static <T> String toJson(T object) {
        // Returns "" both for a null object and when reflection or JSON writing fails, so the two
        // cases look the same to a caller.
        try {
            T obj = object;
            Optional<JSONObject> jsonObject = toJsonObject(obj);
            return jsonObject.map(JSONObject::toString).orElse("");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccess");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        }

        return "";
    }

    private static <T> Optional<JSONObject> toJsonObject(T object) throws IllegalAccessException, JSONException {
        if (object == null) {
            return Optional.empty();
        }

        Class<?> clz = object.getClass();
        // getDeclaredFields lists this class's own fields, static ones included, but none from
        // superclasses, so inherited state is not written.
        Field[] fields = clz.getDeclaredFields();

        JSONObject jsonObject = new JSONObject();


        for (Field field : fields) {
            field.setAccessible(true);
            // For example, mDeviceId is written as deviceId, which getFieldName maps back to
            // mDeviceId when reading.
            String name = adjustName(field.getName());

            // The test uses the runtime value, so a collection held in a field typed Object is
            // still written as an array.
            if (field.get(object) instanceof Iterable) {
                toJsonInner(object, jsonObject, field, name);
            } else if (field.getType() == String.class
                || field.getType().isPrimitive()
                || SIMPLE_CLASS.contains(field.getType())
                || isBoxedValue(field.get(object))) {
                jsonObject.put(name, field.get(object));
            } else {
                // Any other value is walked as a nested bean; a null nested object gives an empty
                // result, and no entry is written for the key.
                Optional<JSONObject> subRet = toJsonObject(field.get(object));
                if (subRet.isPresent()) {
                    jsonObject.put(name, subRet.get());
                }
            }
        }

        return Optional.of(jsonObject);
    }

    private static <T> void toJsonInner(T object, JSONObject jsonObject, Field field, String name)
        throws IllegalAccessException, JSONException {
        // Null items are skipped. Strings, numbers, Booleans and Characters go in as values, and
        // any other item becomes a nested JSON object.
        Iterable<Object> iterable = (Iterable<Object>) field.get(object);
        Iterator<Object> iterator = iterable.iterator();
        JSONArray array = new JSONArray();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item == null) {
                continue;
            }

            if (item.getClass() == String.class || SIMPLE_CLASS.contains(item.getClass())
                || isBoxedValue(item)) {
                array.put(item);
            } else {
                Optional<JSONObject> jsonItem = toJsonObject(item);
                jsonItem.ifPresent(array::put);
            }
        }

        jsonObject.put(name, array);
    }

    /**
     * A number, Boolean or Character is written as a value, not walked as a bean.
     */
    private static boolean isBoxedValue(Object value) {
        return value instanceof Number || value instanceof Boolean || value instanceof Character;
    }

    /**
     * Drops one leading m, then lower-cases the next letter: mDeviceId gives deviceId, and Name
     * gives name. A name for which NullUtil.isNull is true gives "".
     */
    private static String adjustName(String fieldName) {
        if (NullUtil.isNull(fieldName)) {
            return "";
        }

        String name;
        if (fieldName.length() > 0 && fieldName.startsWith(LETTER_M)) {
            name = fieldName.substring(1);
        } else {
            name = fieldName;
        }

        char[] chars = name.toCharArray();

        if (chars.length > 0 && Character.isUpperCase(chars[0])) {
            chars[0] = Character.toLowerCase(chars[0]);
        }

        return new String(chars);
    }
}
