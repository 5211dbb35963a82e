/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

import java.util.Comparator;

/**
 * A priority queue whose top is the greatest element when the predicate is read as
 * less-than; kept in a java.util.PriorityQueue.
 */
public class PriorityQueue implements java.io.Serializable {
    /** Orders the greatest element (under the predicate) first. */
    private static class Greatest implements Comparator, java.io.Serializable {
        private BinaryPredicate less;

        Greatest(BinaryPredicate less) {
            this.less = less;
        }

        public int compare(Object a, Object b) {
            return less.execute(b, a) ? -1 : less.execute(a, b) ? 1 : 0;
        }
    }

    private java.util.PriorityQueue heap;

    public PriorityQueue(BinaryPredicate less) {
        heap = new java.util.PriorityQueue(11, new Greatest(less));
    }

    public void push(Object object) {
        heap.add(object);
    }

    /** Same as push; returns null. */
    public Object add(Object object) {
        push(object);
        return null;
    }

    /** Removes and returns the top element. */
    public Object pop() {
        if (heap.isEmpty()) throw new java.util.NoSuchElementException("PriorityQueue is empty");
        return heap.poll();
    }

    /** The top element. */
    public Object top() {
        if (heap.isEmpty()) throw new java.util.NoSuchElementException("PriorityQueue is empty");
        return heap.peek();
    }

    public int size() {
        return heap.size();
    }


    public void clear() {
        heap.clear();
    }
}
