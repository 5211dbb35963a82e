/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.Sequence;

/** Reversing the order of a sequence. */
public final class Reversing {
    private Reversing() {
    }

    /** Reverses container (a Sequence) in place. */
    public static void reverse(Container container) {
        Sequence sequence = (Sequence) container;
        for (int i = 0, j = sequence.size() - 1; i < j; i++, j--) {
            Object item = sequence.at(i);
            sequence.put(i, sequence.at(j));
            sequence.put(j, item);
        }
    }
}
