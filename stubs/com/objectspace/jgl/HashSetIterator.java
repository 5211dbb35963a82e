/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A position in a HashSet. */
public class HashSetIterator implements ForwardIterator {
    private HashMapIterator position;

    HashSetIterator(HashMapIterator position) {
        this.position = position;
    }

    public boolean atEnd() {
        return position.atEnd();
    }

    public Object get() {
        return position.key();
    }

    public void advance() {
        position.advance();
    }

    public boolean hasMoreElements() {
        return !atEnd();
    }

    public Object nextElement() {
        if (atEnd()) throw new java.util.NoSuchElementException();
        Object value = get();
        advance();
        return value;
    }

    public boolean equals(Object object) {
        return object instanceof HashSetIterator && position.equals(((HashSetIterator) object).position);
    }

    public int hashCode() {
        return position.hashCode();
    }
}
