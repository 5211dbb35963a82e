/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A map from keys to values. A key matches a stored key when both have the same
 * hashCode() and the comparator (equals() by default) holds for (stored key, key).
 * Without duplicates a key is held once; with duplicates add() puts a new pair after
 * the matching ones. Pairs stand in one linked list, those of equal hash side by side;
 * a java.util.HashMap leads from a hash to the first of them. Iterators hold an entry:
 * a removed entry keeps its link to the one that followed it. After being read back
 * the table is rebuilt from the keys' hash codes on first use.
 */
public class HashMap implements java.io.Serializable {
    /** A key/value pair in the list; the list's sentinel marks the end. */
    static final class Entry {
        Object key, value;
        int hash;
        Entry next, previous;
    }

    private BinaryPredicate comparator;
    private boolean allowDups;
    private transient java.util.HashMap table;
    private transient Entry head;
    private transient int length;
    /** Keys and values read back but not yet in the table. */
    private transient ArrayList pending;

    public HashMap() {
        this(null, false);
    }

    public HashMap(boolean allowDups) {
        this(null, allowDups);
    }

    public HashMap(BinaryPredicate comparator) {
        this(comparator, false);
    }

    public HashMap(BinaryPredicate comparator, boolean allowDups) {
        this.comparator = comparator;
        this.allowDups = allowDups;
        init();
    }

    private void init() {
        table = new java.util.HashMap();
        head = new Entry();
        head.next = head.previous = head;
        length = 0;
    }

    /** Rebuilds the table from pairs read back by readObject. */
    private void ready() {
        if (pending == null) return;
        ArrayList items = pending;
        pending = null;
        init();
        for (int i = 0; i < items.size(); i += 2) insert(items.get(i), items.get(i + 1));
    }

    private boolean matches(Entry entry, Object key, int hash) {
        return entry.hash == hash && (comparator == null ? entry.key.equals(key) : comparator.execute(entry.key, key));
    }

    /** The first entry matching key, or null. */
    Entry first(Object key) {
        ready();
        int hash = key.hashCode();
        for (Entry e = (Entry) table.get(new Integer(hash)); e != null && e != head && e.hash == hash; e = e.next) {
            if (matches(e, key, hash)) return e;
        }
        return null;
    }

    /** Adds a pair after the last pair of the same hash (or at the end). */
    private void insert(Object key, Object value) {
        ready();
        int hash = key.hashCode();
        Integer slot = new Integer(hash);
        Entry position = (Entry) table.get(slot);
        if (position == null) {
            position = head;
        } else {
            while (position != head && position.hash == hash) position = position.next;
        }
        Entry entry = new Entry();
        entry.key = key;
        entry.value = value;
        entry.hash = hash;
        entry.next = position;
        entry.previous = position.previous;
        position.previous.next = entry;
        position.previous = entry;
        if (!table.containsKey(slot)) table.put(slot, entry);
        length++;
    }

    private void unlink(Entry entry) {
        Integer slot = new Integer(entry.hash);
        if (table.get(slot) == entry) {
            if (entry.next != head && entry.next.hash == entry.hash) table.put(slot, entry.next);
            else table.remove(slot);
        }
        entry.previous.next = entry.next;
        entry.next.previous = entry.previous;
        length--;
    }

    /** The value of the first pair matching key, or null. */
    public Object get(Object key) {
        Entry e = first(key);
        return e == null ? null : e.value;
    }

    /**
     * Gives the first pair matching key the new key and value and returns its old value;
     * if none matches, adds the pair and returns null.
     */
    public Object put(Object key, Object value) {
        Entry e = first(key);
        if (e == null) {
            insert(key, value);
            return null;
        }
        Object old = e.value;
        e.key = key;
        e.value = value;
        return old;
    }

    /**
     * Adds the pair unless a pair matches key and duplicates are not allowed; then returns
     * that pair's value and changes nothing. Returns null when the pair was added.
     */
    public Object add(Object key, Object value) {
        if (!allowDups) {
            Entry e = first(key);
            if (e != null) return e.value;
        }
        insert(key, value);
        return null;
    }

    /** Removes every pair matching key and returns the value of the first, or null. */
    public Object remove(Object key) {
        Entry e = first(key);
        Object value = e == null ? null : e.value;
        erase(e, key);
        return value;
    }

    /** Removes the matching entries from e on; returns how many. */
    int erase(Entry e, Object key) {
        int count = 0;
        for (int hash = key.hashCode(); e != null && e != head && e.hash == hash; e = e.next) {
            if (matches(e, key, hash)) {
                unlink(e);
                count++;
            }
        }
        return count;
    }

    /** The number of pairs matching key. */
    int count(Object key) {
        int count = 0;
        Entry e = first(key);
        for (int hash = key.hashCode(); e != null && e != head && e.hash == hash; e = e.next) {
            if (matches(e, key, hash)) count++;
        }
        return count;
    }

    /** The number of pairs. */
    public int size() {
        ready();
        return length;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public void clear() {
        pending = null;
        init();
    }

    public HashMapIterator begin() {
        ready();
        return new HashMapIterator(this, head.next);
    }

    HashMapIterator end() {
        ready();
        return new HashMapIterator(this, head);
    }

    boolean isEnd(Entry entry) {
        return entry == head;
    }

    /** The values, in the same order as keys(). */
    public Enumeration elements() {
        return new HashMapIterator.Values(begin(), false);
    }

    /** The keys, in the same order as elements(). */
    public Enumeration keys() {
        return new HashMapIterator.Values(begin(), true);
    }

    /** A shallow copy with the same comparator and duplicates setting. */
    public Object clone() {
        ready();
        HashMap copy = new HashMap(comparator, allowDups);
        for (Entry e = head.next; e != head; e = e.next) copy.insert(e.key, e.value);
        return copy;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        ready();
        out.defaultWriteObject();
        out.writeInt(length);
        for (Entry e = head.next; e != head; e = e.next) {
            out.writeObject(e.key);
            out.writeObject(e.value);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The keys' hash codes may rest on fields not yet read back, so the table is
        // only built on first use.
        init();
        pending = new ArrayList();
        for (int n = in.readInt(); n > 0; n--) {
            pending.add(in.readObject());
            pending.add(in.readObject());
        }
    }
}
