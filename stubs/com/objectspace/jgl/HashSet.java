/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

import java.util.Enumeration;

/**
 * A set of objects matched as HashMap matches keys (same hashCode(), then the comparator).
 * It is kept in a HashMap whose keys and values are the elements.
 */
public class HashSet implements java.io.Serializable {
    private HashMap map;

    public HashSet() {
        map = new HashMap();
    }

    public HashSet(boolean allowDups) {
        map = new HashMap(allowDups);
    }

    public HashSet(BinaryPredicate comparator, boolean allowDups) {
        map = new HashMap(comparator, allowDups);
    }

    /**
     * Adds object unless a match is held and duplicates are not allowed; then returns
     * that match. Returns null when object was added.
     */
    public Object add(Object object) {
        return map.add(object, object);
    }

    /** Puts object in place of the first match and returns the match, or adds it and returns null. */
    public Object put(Object object) {
        return map.put(object, object);
    }

    /** The first element matching object, or null. */
    public Object get(Object object) {
        return map.get(object);
    }

    /** An iterator at the first element matching object, or end(). */
    public HashSetIterator find(Object object) {
        HashMap.Entry e = map.first(object);
        return e == null ? end() : new HashSetIterator(new HashMapIterator(map, e));
    }

    /** The number of elements matching object. */
    public int count(Object object) {
        return map.count(object);
    }

    /** Removes every element matching object and returns how many were removed. */
    public int remove(Object object) {
        return map.erase(map.first(object), object);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public Enumeration elements() {
        return map.elements();
    }

    public HashSetIterator begin() {
        return new HashSetIterator(map.begin());
    }

    public HashSetIterator end() {
        return new HashSetIterator(map.end());
    }
}
