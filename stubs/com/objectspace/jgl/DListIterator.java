/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** A position (node) in a DList; see DList for how it behaves when its element is removed. */
public class DListIterator implements ForwardIterator {
    private DList list;
    DList.Node node;

    DListIterator(DList list, DList.Node node) {
        this.list = list;
        this.node = node;
    }

    public boolean atEnd() {
        return list.isEnd(node);
    }

    public Object get() {
        return node.value;
    }

    public void advance() {
        node = node.next;
    }

    public boolean hasMoreElements() {
        return !atEnd();
    }

    /** Returns the current element and advances. */
    public Object nextElement() {
        if (atEnd()) throw new java.util.NoSuchElementException();
        Object value = node.value;
        node = node.next;
        return value;
    }

    /** Equal when at the same node of the same list. */
    public boolean equals(Object object) {
        return object instanceof DListIterator && ((DListIterator) object).node == node
            && ((DListIterator) object).list == list;
    }

    public int hashCode() {
        return System.identityHashCode(node);
    }
}
