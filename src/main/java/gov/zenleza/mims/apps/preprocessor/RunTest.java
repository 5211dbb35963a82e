package gov.zenleza.mims.apps.preprocessor;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * The launcher for a testing framework.
 */
class RunTest {

   /**
    * The program entry point. Executes the tests from a TestSuite with the supplied name
    * (class name). Uses a text-based test runner.
    */
   public static void main(String[] args) throws ClassNotFoundException {
      // args[0] must be a fully qualified test class name. With no argument, this throws
      // ArrayIndexOutOfBoundsException.
      TestRunner.run(new TestSuite(Class.forName(args[0])));
      System.exit(0);
   }
}
