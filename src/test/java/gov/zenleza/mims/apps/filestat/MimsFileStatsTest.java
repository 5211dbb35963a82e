package gov.zenleza.mims.apps.filestat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import junit.framework.TestCase;

/** FileStats counts the lines, lines of code and methods of a Java file. */
public class MimsFileStatsTest extends TestCase {

  public void testCountsSmallJavaFile() throws Exception {
    File file = File.createTempFile("Tiny", ".java");
    file.deleteOnExit();
    FileWriter w = new FileWriter(file);
    w.write("public class Tiny {\n  private int a = 1;\n\n  // note\n"
        + "  public int get() {\n    return a;\n  }\n}\n");
    w.close();

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(bytes));
    try {
      FileStats.main(new String[] {file.getPath()});
    } finally {
      System.setOut(out);
    }
    // blank and comment-only lines are not counted: 6 lines, 4 of code, 1 method
    assertTrue(bytes.toString(), bytes.toString().matches(
        "(?s).*\nTiny +JAVA +6 +4 +1\n.*"));
  }

  /** A method counts the lines from its declaration to its close brace. */
  public void testMethodCountsItsLines() {
    StringBuffer text = new StringBuffer("  public int get() {\n    return a;\n  }\n");
    JAVAMethod method = new JAVAMethod(text, 0, text.indexOf("{"), text.lastIndexOf("}"));
    assertEquals(3, method.getTotalLines());
    assertEquals(1, method.getLinesOfCode());
    assertEquals(0, method.getLinesOfComments());
  }
}
