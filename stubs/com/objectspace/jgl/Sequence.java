/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A container whose elements are reached by index. */
public interface Sequence extends Container {
    Object at(int index);
    void put(int index, Object object);
}
