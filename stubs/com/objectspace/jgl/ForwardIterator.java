/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** An input iterator; two iterators are equal when they stand at the same position. */
public interface ForwardIterator extends InputIterator {
}
