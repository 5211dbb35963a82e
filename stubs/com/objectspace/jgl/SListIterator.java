/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A position in an SList. */
public class SListIterator implements ForwardIterator {
    private DListIterator position;

    SListIterator(DListIterator position) {
        this.position = position;
    }

    public boolean atEnd() {
        return position.atEnd();
    }

    public Object get() {
        return position.get();
    }

    public void advance() {
        position.advance();
    }

    public boolean hasMoreElements() {
        return position.hasMoreElements();
    }

    public Object nextElement() {
        return position.nextElement();
    }

    public boolean equals(Object object) {
        return object instanceof SListIterator && position.equals(((SListIterator) object).position);
    }

    public int hashCode() {
        return position.hashCode();
    }
}
