/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A function of one object. */
public interface UnaryFunction extends java.io.Serializable {
    Object execute(Object object);
}
