/*
 * JUnit 3 tests for DaveUtils.sortedUnion, each expecting the ascending union of two Integer
 * vectors with duplicates dropped. The four cases cover identical inputs, disjoint inputs in
 * order, disjoint inputs given in reverse order, and interleaved inputs. suite gathers the test
 * methods by reflection, while main separately checks Collections.binarySearch on strings.
 */
package gov.zenleza.trim.dave;

import java.util.Collections;
import java.util.TreeSet;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit test class
 */
public class TestDaveUtils extends TestCase {

  public TestDaveUtils(String name) {
    super(name);
  }

  public void testSortedUnion1(){
     //checks for common element;
     Vector exp = new Vector();
     // Identical inputs: each value appears once in the result, so the union equals either input.
     exp.add(new Integer(1));
     exp.add(new Integer(2));
     exp.add(new Integer(3));

     Vector a = new Vector();
     a.add(new Integer(1));
     a.add(new Integer(2));
     a.add(new Integer(3));

     Vector b = new Vector();
     b.add(new Integer(1));
     b.add(new Integer(2));
     b.add(new Integer(3));

     Vector result = DaveUtils.sortedUnion(a,b);
     assertEquals(exp, result);
  }

   public void testSortedUnion2(){
     // check for unique elements with no common elements
     Vector exp = new Vector();
     exp.add(new Integer(1));
     exp.add(new Integer(2));
     exp.add(new Integer(3));
     exp.add(new Integer(4));
     exp.add(new Integer(5));
     exp.add(new Integer(6));

     Vector a = new Vector();
     a.add(new Integer(1));
     a.add(new Integer(2));
     a.add(new Integer(3));

     Vector b = new Vector();
     b.add(new Integer(4));
     b.add(new Integer(5));
     b.add(new Integer(6));

     Vector result = DaveUtils.sortedUnion(a,b);
     assertEquals(exp, result);
  }

  public void testSortedUnion3(){
     // check for unique numbers with addition of elements into Vectors in different order
     Vector exp = new Vector();
     exp.add(new Integer(1));
     exp.add(new Integer(2));
     exp.add(new Integer(3));
     exp.add(new Integer(4));
     exp.add(new Integer(5));
     exp.add(new Integer(6));

     Vector a = new Vector();
     // Here a holds the larger values, so the result must be sorted rather than a plain
     // concatenation of a then b.
     a.add(new Integer(4));
     a.add(new Integer(5));
     a.add(new Integer(6));

     Vector b = new Vector();
     b.add(new Integer(1));
     b.add(new Integer(2));
     b.add(new Integer(3));

     Vector result = DaveUtils.sortedUnion(a,b);
     assertEquals(exp, result);
  }

  public void testSortedUnion4(){
     // check for interleaved elements with no common elements
     Vector exp = new Vector();
     exp.add(new Integer(1));
     exp.add(new Integer(2));
     exp.add(new Integer(3));
     exp.add(new Integer(4));
     exp.add(new Integer(6));

     Vector a = new Vector();
     a.add(new Integer(1));
     a.add(new Integer(3));

     Vector b = new Vector();
     b.add(new Integer(2));
     b.add(new Integer(4));
     b.add(new Integer(6));

     // Here a = [1, 3] and b = [2, 4, 6] must merge to [1, 2, 3, 4, 6].
     Vector result = DaveUtils.sortedUnion(a,b);
     assertEquals(exp, result);
  }

    public static Test suite() {
            // TestSuite collects every public test method of this class.
            return new TestSuite( TestDaveUtils.class);
  }

    public static void main(String[] args) {
        // TreeSet orders strings lexicographically, giving 1, 12, 13, 2, 24, 3, 35, 36; the Vector
        // copies that order, which binarySearch needs.
        TreeSet b = new TreeSet();
        b.add("1");
        b.add("2");
        b.add("3");
        b.add("12");
        b.add("13");
        b.add("24");
        b.add("35");
        b.add("36");
        Vector v = new Vector(b);
        // "2" sits at index 3 in that order, so the printed index is 3; an absent key would give a
        // negative insertion point instead.
        int index=Collections.binarySearch(v, "2");
        System.out.println(new StringBuffer("binarysearch result, index=").append(index).toString());
    }
}
