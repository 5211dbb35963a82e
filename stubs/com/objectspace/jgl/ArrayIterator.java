/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/**
 * An index into a Sequence. Removing the current element moves the next one under the
 * iterator, so a following advance() passes over it.
 */
public class ArrayIterator implements ForwardIterator {
    private Sequence sequence;
    private int index;

    public ArrayIterator(Sequence sequence, int index) {
        this.sequence = sequence;
        this.index = index;
    }

    public boolean atEnd() {
        return index >= sequence.size();
    }

    public Object get() {
        return sequence.at(index);
    }

    public void advance() {
        index++;
    }

    public boolean hasMoreElements() {
        return !atEnd();
    }

    public Object nextElement() {
        if (atEnd()) throw new java.util.NoSuchElementException();
        return sequence.at(index++);
    }

    /** Equal when over the same sequence at the same index. */
    public boolean equals(Object object) {
        if (!(object instanceof ArrayIterator)) return false;
        ArrayIterator i = (ArrayIterator) object;
        return sequence == i.sequence && index == i.index;
    }

    public int hashCode() {
        return System.identityHashCode(sequence) + index;
    }

    /** Text of the form "Name( a, b )" for the elements from i to the end. */
    static String describe(String name, InputIterator i) {
        StringBuffer text = new StringBuffer(name).append("(");
        for (boolean first = true; !i.atEnd(); i.advance(), first = false) {
            text.append(first ? " " : ", ").append(i.get());
        }
        return text.append(" )").toString();
    }
}
