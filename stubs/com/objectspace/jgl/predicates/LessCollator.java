/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;
import java.text.Collator;

/** Less-than on the string forms of two objects, as a Collator orders them. */
public class LessCollator implements BinaryPredicate {
    private Collator collator;

    public LessCollator(Collator collator) {
        this.collator = collator;
    }

    public boolean execute(Object first, Object second) {
        return collator.compare(first.toString(), second.toString()) < 0;
    }
}
