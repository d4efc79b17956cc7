package com.huawei.hwdetectrepair.commonlibrary.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * collection utilities
 *
 */
public class CollectionUtils {
    /**
     * This is the initial capacity only; the collections still grow past it.
     */
    private static final int INITIAL_CAPACITY = 10;

    private CollectionUtils() {
    }

    /**
     * to get ArrayList object status
     *
     * @param <T> generic value
     * @return ArrayList
     */
    public static <T> List<T> list() {
        // Each call returns a new, mutable, empty collection; none is shared between callers.
        return new ArrayList<T>(INITIAL_CAPACITY);
    }

    /**
     * to get HashMap object status
     *
     * @param <K> generic value
     * @param <V> generic value
     * @return HashMap
     */
    public static <K, V> Map<K, V> map() {
        return new HashMap<K, V>(INITIAL_CAPACITY);
    }

    /**
     * to get HashSet object status
     *
     * @param <T> generic value
     * @return HashSet
     */
    public static <T> Set<T> set() {
        return new HashSet<T>(INITIAL_CAPACITY);
    }

}
