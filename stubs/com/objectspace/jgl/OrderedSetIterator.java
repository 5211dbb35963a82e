/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A position (index) in an OrderedSet. */
public class OrderedSetIterator implements ForwardIterator {
    private OrderedSet set;
    private int index;

    OrderedSetIterator(OrderedSet set, int index) {
        this.set = set;
        this.index = index;
    }

    public boolean atEnd() {
        return index >= set.size();
    }

    public Object get() {
        return set.at(index);
    }

    /** The element offset places after the current one. */
    public Object get(int offset) {
        return set.at(index + offset);
    }

    public void advance() {
        index++;
    }

    /** The number of advances that bring this iterator to last. */
    public int distance(ForwardIterator last) {
        return ((OrderedSetIterator) last).index - index;
    }

    public boolean hasMoreElements() {
        return !atEnd();
    }

    public Object nextElement() {
        if (atEnd()) throw new java.util.NoSuchElementException();
        return set.at(index++);
    }

    public boolean equals(Object object) {
        return object instanceof OrderedSetIterator && ((OrderedSetIterator) object).set == set
            && ((OrderedSetIterator) object).index == index;
    }

    public int hashCode() {
        return System.identityHashCode(set) + index;
    }
}
