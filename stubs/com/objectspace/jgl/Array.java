/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Enumeration;

/** A growable array of objects, kept in a java.util.ArrayList. */
public class Array implements Sequence {
    private ArrayList storage;

    public Array() {
        storage = new ArrayList();
    }

    /** An array of n nulls. */
    public Array(int n) {
        this(n, null);
    }

    /** An array of n copies of value. */
    public Array(int n, Object value) {
        storage = new ArrayList(n);
        for (int i = 0; i < n; i++) storage.add(value);
    }

    /** An array holding the elements of array, in order. */
    public Array(Object[] array) {
        storage = new ArrayList(java.util.Arrays.asList(array));
    }

    public Array(Array array) {
        storage = new ArrayList(array.storage);
    }

    public int size() {
        return storage.size();
    }

    public boolean isEmpty() {
        return storage.isEmpty();
    }

    public void clear() {
        storage.clear();
    }

    /** Appends object; always returns null. */
    public Object add(Object object) {
        storage.add(object);
        return null;
    }

    public Object at(int index) {
        return storage.get(index);
    }

    public void put(int index, Object object) {
        storage.set(index, object);
    }

    /** Inserts object before index; index == size() appends. */
    public void insert(int index, Object object) {
        storage.add(index, object);
    }

    /** Inserts the elements of [first, last) before index. */
    public void insert(int index, ForwardIterator first, ForwardIterator last) {
        ArrayList items = new ArrayList();
        for (; !first.equals(last); first.advance()) items.add(first.get());
        storage.addAll(index, items);
    }

    /** Removes every element equal to object and returns how many were removed. */
    public int remove(Object object) {
        int count = 0;
        for (int i = storage.size() - 1; i >= 0; i--) {
            if (equal(object, storage.get(i))) {
                storage.remove(i);
                count++;
            }
        }
        return count;
    }

    /** Removes the element at index and returns it. */
    public Object remove(int index) {
        return storage.remove(index);
    }

    /** Replaces each element equal to oldValue in the index range first..last (inclusive). */
    public int replace(int first, int last, Object oldValue, Object newValue) {
        int count = 0;
        for (int i = first; i <= last; i++) {
            if (equal(oldValue, storage.get(i))) {
                storage.set(i, newValue);
                count++;
            }
        }
        return count;
    }

    public int indexOf(Object object) {
        for (int i = 0; i < storage.size(); i++) {
            if (equal(object, storage.get(i))) return i;
        }
        return -1;
    }

    public boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True if object is an Array holding equal elements in the same order. */
    public boolean equals(Object object) {
        return object instanceof Array && storage.equals(((Array) object).storage);
    }

    public int hashCode() {
        return storage.hashCode();
    }

    /** Copies the first min(size(), array.length) elements into array. */
    public void copyTo(Object[] array) {
        int n = Math.min(storage.size(), array.length);
        for (int i = 0; i < n; i++) array[i] = storage.get(i);
    }

    /** Makes this array a shallow copy of array. */
    public void copy(Array array) {
        if (array != this) storage = new ArrayList(array.storage);
    }

    public ArrayIterator begin() {
        return new ArrayIterator(this, 0);
    }

    public ArrayIterator end() {
        return new ArrayIterator(this, storage.size());
    }

    public ForwardIterator start() {
        return begin();
    }

    public ForwardIterator finish() {
        return end();
    }

    public Enumeration elements() {
        return begin();
    }

    public Object clone() {
        return new Array(this);
    }

    public String toString() {
        return ArrayIterator.describe("Array", begin());
    }
}
