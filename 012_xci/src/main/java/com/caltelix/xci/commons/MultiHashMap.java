/*
 * Maps each key to an ArrayList of values, creating the list on the first add. The lists returned
 * by the add methods, and the entry and key sets, are the live backing objects. get and
 * getAllValues copy values into new lists.
 */
package com.caltelix.xci.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiHashMap<K, V> {

    private final HashMap<K, List<V>> map;

    public MultiHashMap() {
        map = new HashMap<>();
    }

    public MultiHashMap(final int size) {
        map = new HashMap<>(size);
    }

    /**
     * Returns the key's live list, so later adds for the same key show up in it.
     */
    public List<V> addValue(final K key, final V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            values.add(value);
            map.put(key, values);
        } else {
            values.add(value);
        }

        return values;
    }

    public List<V> addAllValues(final K key, final Collection<V> values) {
        List<V> allValues = map.get(key);
        if (allValues == null) {
            allValues = new ArrayList<>();
            allValues.addAll(values);
            map.put(key, allValues);
        } else {
            allValues.addAll(values);
        }
        return allValues;
    }

    public boolean containsKey(final K key) {
        return map.containsKey(key);
    }

    public Set<Map.Entry<K, List<V>>> entrySet() {
        return map.entrySet();
    }

    /**
     * Concatenates the lists of the given keys in argument order. A key passed twice contributes
     * its values twice, and a null array or only unknown keys give an empty list.
     */
    public List<V> get(final K... keys) {
        final List<V> result = new ArrayList<>();
        if (keys != null) {
            for (final K key : keys) {
                final List<V> values = map.get(key);
                if (values != null) {
                    result.addAll(values);
                }
            }
        }
        return result;
    }

    public List<V> getAllValues() {
        final List<V> result = new ArrayList<>();
        for (final List<V> values : map.values()) {
            result.addAll(values);
        }
        return result;
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    /**
     * Removes the first equal element from each key's list. Keys whose list becomes empty stay in
     * the map and still count in size.
     */
    public void removeValue(final V value) {
        for (final List<V> values : map.values()) {
            values.remove(value);
        }
    }

    public int size() {
        return map.size();
    }

}
