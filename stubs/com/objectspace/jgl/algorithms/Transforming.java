/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.UnaryFunction;
import java.util.Enumeration;

/** Mapping the elements of a container through a function. */
public final class Transforming {
    private Transforming() {
    }

    /** A new container of the same class holding function(x) for each element x, in order. */
    public static Container collect(Container container, UnaryFunction function) {
        Container result = (Container) container.clone();
        result.clear();
        for (Enumeration e = container.elements(); e.hasMoreElements();) result.add(function.execute(e.nextElement()));
        return result;
    }
}
