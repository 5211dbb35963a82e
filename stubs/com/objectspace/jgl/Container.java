/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

import java.util.Enumeration;

/** A collection of objects: what every list and set of this package shares. */
public interface Container extends Cloneable, java.io.Serializable {
    int size();
    boolean isEmpty();
    void clear();
    Enumeration elements();
    ForwardIterator start();
    ForwardIterator finish();
    Object add(Object object);
    Object clone();
}
