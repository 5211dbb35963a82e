/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl.adapters;

import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Sequence;
import java.util.Enumeration;

/** A fixed-size Sequence over a Java array, which it uses without copying. */
public class ObjectArray implements Sequence {
    private Object[] array;

    public ObjectArray(Object[] array) {
        this.array = array;
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    public Object at(int index) {
        return array[index];
    }

    public void put(int index, Object object) {
        array[index] = object;
    }

    public ForwardIterator start() {
        return new ArrayIterator(this, 0);
    }

    public ForwardIterator finish() {
        return new ArrayIterator(this, array.length);
    }

    public Enumeration elements() {
        return new ArrayIterator(this, 0);
    }

    public Object clone() {
        return new ObjectArray(array.clone());
    }

    /** The array's size is fixed. */
    public Object add(Object object) {
        throw new UnsupportedOperationException("ObjectArray has a fixed size");
    }

    /** The array's size is fixed. */
    public void clear() {
        throw new UnsupportedOperationException("ObjectArray has a fixed size");
    }
}
