/*
 * Copies a map's entries into a list, sorts them with a key or value comparator, and puts them
 * into a new LinkedHashMap so that iteration follows the sorted order. Both public methods share
 * sort(), passing the reversed comparator for descending order.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts a map into a LinkedHashMap by key or by value.
 */
public class SortHashMap {
    private SortHashMap() {
    }

    /**
     * Sorted by value, ascending when isAscending, else descending.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(Map<K, V> map,
            boolean isAscending) {
        // Example: {a=3, b=1} sorted by value ascending iterates b then a; descending iterates a
        // then b.
        Comparator<Map.Entry<K, V>> comparator = Map.Entry.comparingByValue();
        return sort(map, isAscending ? comparator : comparator.reversed());
    }

    /**
     * Sorted by key, ascending when isAscending, else descending.
     */
    public static <K extends Comparable<? super K>, V> Map<K, V> sortMapByKey(Map<K, V> map,
            boolean isAscending) {
        Comparator<Map.Entry<K, V>> comparator = Map.Entry.comparingByKey();
        return sort(map, isAscending ? comparator : comparator.reversed());
    }

    private static <K, V> Map<K, V> sort(Map<K, V> map, Comparator<Map.Entry<K, V>> comparator) {
        // A null map gives an empty map rather than null.
        Map<K, V> result = new LinkedHashMap<>();
        if (map == null) {
            return result;
        }
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        entries.sort(comparator);
        for (Map.Entry<K, V> entry : entries) {
            // Keys come from one map and are therefore distinct, so each put appends a new entry
            // in sorted position.
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
