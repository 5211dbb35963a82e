/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

/** Two objects held together; equal when both parts are equal. */
public class Pair implements java.io.Serializable {
    public Object first;
    public Object second;

    public Pair() {
    }

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Pair)) return false;
        Pair p = (Pair) object;
        return Array.equal(first, p.first) && Array.equal(second, p.second);
    }

    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    public String toString() {
        return "Pair( " + first + ", " + second + " )";
    }
}
