/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.Range;
import com.objectspace.jgl.Sequence;
import java.util.Enumeration;

/** Sorting by a less-than predicate (a merge sort that asks only the predicate). */
public final class Sorting {
    private Sorting() {
    }

    /** Sorts sequence in place into ascending order under less. */
    public static void sort(Sequence sequence, BinaryPredicate less) {
        Object[] items = sorted(sequence, less);
        for (int i = 0; i < items.length; i++) sequence.put(i, items[i]);
    }

    /**
     * Returns a range that visits the elements of container in ascending order under less,
     * leaving container as it is.
     */
    public static Range iterSort(Container container, BinaryPredicate less) {
        Array array = new Array(sorted(container, less));
        return new Range(array.begin(), array.end());
    }

    private static Object[] sorted(Container container, BinaryPredicate less) {
        Object[] items = new Object[container.size()];
        int n = 0;
        for (Enumeration e = container.elements(); e.hasMoreElements();) items[n++] = e.nextElement();
        mergeSort(items, items.clone(), 0, items.length, less);
        return items;
    }

    /** Sorts items[from, to) using work (a copy of the same range) as scratch space. */
    private static void mergeSort(Object[] items, Object[] work, int from, int to, BinaryPredicate less) {
        if (to - from < 2) return;
        int middle = (from + to) >>> 1;
        mergeSort(work, items, from, middle, less);
        mergeSort(work, items, middle, to, less);
        for (int i = from, a = from, b = middle; i < to; i++) {
            if (b >= to || (a < middle && !less.execute(work[b], work[a]))) items[i] = work[a++];
            else items[i] = work[b++];
        }
    }
}
