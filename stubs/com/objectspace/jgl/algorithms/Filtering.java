/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.UnaryPredicate;
import java.util.Enumeration;

/** Selecting elements by a predicate. */
public final class Filtering {
    private Filtering() {
    }

    /** A new container like container (same class and order) of the elements that pass. */
    public static Container select(Container container, UnaryPredicate predicate) {
        return filter(container, predicate, true);
    }

    /** A new container like container (same class and order) of the elements that fail. */
    public static Container reject(Container container, UnaryPredicate predicate) {
        return filter(container, predicate, false);
    }

    private static Container filter(Container container, UnaryPredicate predicate, boolean keep) {
        Container result = (Container) container.clone();
        result.clear();
        for (Enumeration e = container.elements(); e.hasMoreElements();) {
            Object item = e.nextElement();
            if (predicate.execute(item) == keep) result.add(item);
        }
        return result;
    }
}
