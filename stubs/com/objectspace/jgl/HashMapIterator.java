/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A position (entry) in a HashMap; get() gives a new Pair of its key and value. */
public class HashMapIterator implements ForwardIterator {
    private HashMap map;
    HashMap.Entry entry;

    HashMapIterator(HashMap map, HashMap.Entry entry) {
        this.map = map;
        this.entry = entry;
    }

    public boolean atEnd() {
        return map.isEnd(entry);
    }

    public Object key() {
        return entry.key;
    }

    public Object value() {
        return entry.value;
    }

    /** A new Pair of the current key and value. */
    public Object get() {
        return new Pair(entry.key, entry.value);
    }

    public void advance() {
        entry = entry.next;
    }

    public boolean hasMoreElements() {
        return !atEnd();
    }

    public Object nextElement() {
        if (atEnd()) throw new java.util.NoSuchElementException();
        Object pair = get();
        advance();
        return pair;
    }

    public boolean equals(Object object) {
        return object instanceof HashMapIterator && ((HashMapIterator) object).entry == entry
            && ((HashMapIterator) object).map == map;
    }

    public int hashCode() {
        return System.identityHashCode(entry);
    }

    /** Enumerates the keys or the values of a map. */
    static class Values implements java.util.Enumeration {
        private HashMapIterator position;
        private boolean keys;

        Values(HashMapIterator position, boolean keys) {
            this.position = position;
            this.keys = keys;
        }

        public boolean hasMoreElements() {
            return !position.atEnd();
        }

        public Object nextElement() {
            if (position.atEnd()) throw new java.util.NoSuchElementException();
            Object value = keys ? position.key() : position.value();
            position.advance();
            return value;
        }
    }
}
