/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

import java.util.ArrayList;

/** A last-in first-out stack. */
public class Stack implements java.io.Serializable {
    private ArrayList items = new ArrayList();

    public void push(Object object) {
        items.add(object);
    }

    /** Removes and returns the object pushed last. */
    public Object pop() {
        if (items.isEmpty()) throw new java.util.EmptyStackException();
        return items.remove(items.size() - 1);
    }

    public int size() {
        return items.size();
    }
}
