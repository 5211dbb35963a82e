/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A test on two objects, e.g. a less-than or an equality. */
public interface BinaryPredicate extends java.io.Serializable {
    boolean execute(Object first, Object second);
}
