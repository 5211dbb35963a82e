/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A position in a container that can be read and moved forward. */
public interface InputIterator extends java.util.Enumeration {
    boolean atEnd();
    Object get();
    void advance();
}
