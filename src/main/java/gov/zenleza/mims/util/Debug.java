package gov.zenleza.mims.util;

import java.io.PrintStream;

/**
 *  Adds debugging methods to complement the Java Assert mechanism.
 *
 */
public class Debug {
    /**
     * System.out replacement.
     */
    public static PrintStream out = System.out;
    /**
     * System.err replacement.
     */
    public static PrintStream err = System.err;

    /**
     * Throws an <code>AssertionException</code> if the condition is false.
     */
    public static void assertTrue(boolean b, String message) {
        if (!b) {
            throw new AssertionException(message);
        }
    }

    /**
     * Indicates that one fact implies another. If this
     * method is called, then the first parameter indicates that some fact
     * is true and the second parameter asserts that another fact logically follows
     * from it. If, by some programming accident, the second fact does not
     * follow from the first (the implication is false) an <code>AssertionException</code> is thrown.
     * @param a boolean
     * @param b boolean
     * @param message String
     */
    public static void implies(boolean a, boolean b, String message) {
        // Fails only when a holds and b does not; a false premise always passes, e.g.
        // implies(false, false, m).
        if (a && !b) {
            throw new AssertionException(message);
        }
    }

    /**
     * Indicates that either of two facts must follow from another fact.
     * If something happens, that implies one of two things happen (i.e.
     * if its sunny, I will go either to the beach or to the mall).
     */
    public static void impliesElse(boolean a, boolean thenPart, boolean elsePart,
                                   String message) {
        // a decides which fact must hold: thenPart when a is true, elsePart when a is false. The
        // other fact is ignored, e.g. impliesElse(false, false, true, m) passes.
        if ((a && !thenPart) || (!a && !elsePart)) {
            throw new AssertionException(message);
        }
    }

    //test section
    private static void test() {
        assertTrue(true, "this should not appear");
    }

    public static void main(String[] args) {
        out.println("output to standard stream");
        err.println("output to error stream");
        test();
        assertTrue(true, "this should not be thrown");
        implies(true, true, "this should not be thrown");
        impliesElse(false, false, true, "this should not be thrown");
        // Throws on purpose, so this run ends with an AssertionException.
        assertTrue(false, "test assert");
    }
}
