/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A singly walked list, kept in a DList. */
public class SList implements java.io.Serializable {
    private DList list = new DList();

    /** Appends object; always returns null. */
    public Object add(Object object) {
        return list.add(object);
    }

    /** Removes every element equal to object and returns how many were removed. */
    public int remove(Object object) {
        return list.remove(object);
    }


    public SListIterator begin() {
        return new SListIterator(list.begin());
    }
}
