/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A set kept in ascending order by a less-than predicate, in a sorted java.util.ArrayList.
 * Two elements are equivalent when neither is less than the other; without duplicates
 * the set holds one of each, with duplicates equivalents stand in the order they were added.
 */
public class OrderedSet implements Container {
    /** The order of new OrderedSet(): by hashCode(). */
    private static class LessHash implements BinaryPredicate {
        public boolean execute(Object first, Object second) {
            return first.hashCode() < second.hashCode();
        }
    }

    private BinaryPredicate less;
    private boolean allowDups;
    private ArrayList items = new ArrayList();

    public OrderedSet() {
        this(new LessHash(), false);
    }

    public OrderedSet(BinaryPredicate less) {
        this(less, false);
    }

    public OrderedSet(BinaryPredicate less, boolean allowDups) {
        this.less = less;
        this.allowDups = allowDups;
    }

    /** The index of the first element not less than object. */
    private int lowerBound(Object object) {
        int low = 0, high = items.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (less.execute(items.get(middle), object)) low = middle + 1;
            else high = middle;
        }
        return low;
    }

    /** The index of the first element greater than object. */
    private int upperBound(Object object) {
        int low = 0, high = items.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (less.execute(object, items.get(middle))) high = middle;
            else low = middle + 1;
        }
        return low;
    }

    /** The index of the first element equivalent to object, or -1. */
    private int indexOf(Object object) {
        int i = lowerBound(object);
        return i < items.size() && !less.execute(object, items.get(i)) ? i : -1;
    }

    /**
     * Adds object unless an equivalent is held and duplicates are not allowed; then returns
     * the equivalent. Returns null when object was added.
     */
    public Object add(Object object) {
        if (!allowDups) {
            int i = indexOf(object);
            if (i >= 0) return items.get(i);
        }
        items.add(upperBound(object), object);
        return null;
    }

    /** Puts object in place of the first equivalent and returns it, or adds object and returns null. */
    public Object put(Object object) {
        int i = indexOf(object);
        if (i < 0) {
            items.add(upperBound(object), object);
            return null;
        }
        return items.set(i, object);
    }

    /** Removes every element equivalent to object and returns how many were removed. */
    public int remove(Object object) {
        int first = lowerBound(object), last = upperBound(object);
        items.subList(first, last).clear();
        return last - first;
    }

    /** An iterator at the first element equivalent to object, or at the end. */
    public OrderedSetIterator find(Object object) {
        int i = indexOf(object);
        return new OrderedSetIterator(this, i < 0 ? items.size() : i);
    }

    Object at(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    public OrderedSetIterator begin() {
        return new OrderedSetIterator(this, 0);
    }

    public ForwardIterator start() {
        return begin();
    }

    public ForwardIterator finish() {
        return new OrderedSetIterator(this, items.size());
    }

    /** Enumerates the elements held now; removing some meanwhile does not disturb it. */
    public Enumeration elements() {
        return java.util.Collections.enumeration(new ArrayList(items));
    }

    /** Makes this set a copy of set, with its order, its duplicates setting and its elements. */
    public void copy(OrderedSet set) {
        if (set == this) return;
        less = set.less;
        allowDups = set.allowDups;
        items = new ArrayList(set.items);
    }

    public Object clone() {
        OrderedSet copy = new OrderedSet(less, allowDups);
        copy.copy(this);
        return copy;
    }

    /** A new set, ordered as this one, of the elements of this set and those of set it lacks. */
    public OrderedSet union(OrderedSet set) {
        OrderedSet result = (OrderedSet) clone();
        for (int i = 0; i < set.items.size(); i++) result.add(set.items.get(i));
        return result;
    }

    /** A new set, ordered as this one, of the elements of this set that set holds an equivalent of. */
    public OrderedSet intersection(OrderedSet set) {
        OrderedSet result = new OrderedSet(less, allowDups);
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (set.contains(object, less)) result.items.add(object);
        }
        return result;
    }

    /** True if this set holds an element equivalent to object under the predicate order. */
    private boolean contains(Object object, BinaryPredicate order) {
        if (order == less) return indexOf(object) >= 0;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (!order.execute(item, object) && !order.execute(object, item)) return true;
        }
        return false;
    }

}
