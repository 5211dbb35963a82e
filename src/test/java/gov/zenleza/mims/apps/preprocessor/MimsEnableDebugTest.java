/*
 * Writes a Java file with two DEBUG comment blocks tagged io and net into a fresh directory. It
 * runs EnableDebug.main with only the io tag and an output directory, then reads the copy written
 * there.
 */
package gov.zenleza.mims.apps.preprocessor;

import gov.zenleza.mims.util.FileMethods;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/** EnableDebug copies files with the blocks of the chosen tags uncommented. */
public class MimsEnableDebugTest extends TestCase {

  public void testUncommentsTaggedBlockOnly() throws Exception {
    // createTempFile gives an unused name; deleting that file and making a directory under the
    // same name gives a fresh directory.
    File dir = File.createTempFile("enabledebug", "");
    dir.delete();
    dir.mkdir();
    File in = new File(dir, "A.java");
    FileWriter w = new FileWriter(in);
    w.write("class A {\n  void f(int v) {\n    /**DEBUG io\n    System.out.println(v);\n    */\n"
        + "    /**DEBUG net\n    System.out.println(-v);\n    */\n  }\n}\n");
    w.close();
    File outDir = new File(dir, "out");

    EnableDebug.main(new String[] {"-debug", "io", "-output", outDir.getPath(), in.getPath()});

    String out = FileMethods.readFile(new File(outDir, "A.java").getPath());
    // The output was already read into a string, so the tree is removed before the asserts and is
    // gone even if one fails.
    FileMethods.deleteTree(dir);
    // the io block is now code, the net block is still a comment
    assertTrue(out, out.indexOf("//begin_debug     /**DEBUG io\n    System.out.println(v);\n//end_debug") >= 0);
    assertTrue(out, out.indexOf("    /**DEBUG net\n    System.out.println(-v);\n    */") >= 0);
  }
}
