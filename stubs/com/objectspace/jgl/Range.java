/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A pair of iterators marking the half-open range [begin, end). */
public class Range {
    public ForwardIterator begin;
    public ForwardIterator end;

    public Range(ForwardIterator begin, ForwardIterator end) {
        this.begin = begin;
        this.end = end;
    }
}
