/*
 * Round-trips values through the quoted comma separated form: replaceSpecialChars escapes each
 * value, readNextField reads the fields back in order, and removeQuotationMarks followed by
 * restoreSpecialChars must give back each value exactly.
 */
package gov.zenleza.mims.util;

import java.io.CharArrayReader;
import java.io.EOFException;

import junit.framework.TestCase;

/** The comma separated form parameter lists are saved in and read back from. */
public class MimsFileMethodsTest extends TestCase {

  public void testFieldsWithSeparatorsReadBackUnchanged() throws Exception {
    // The values hold commas, quotes, bars, braces, line breaks and text that already looks like
    // an escape, plus one empty value.
    String[] values = {"a, \"b\" | {c}\nd\r", "&comma; &amp;", ""};
    String line = "";
    for (int i = 0; i < values.length; i++) {
      line += (i > 0 ? "," : "") + "\"" + FileMethods.replaceSpecialChars(values[i]) + "\"";
    }
    CharArrayReader reader = new CharArrayReader(line.toCharArray());
    for (int i = 0; i < values.length; i++) {
      String field = FileMethods.readNextField(reader);
      assertEquals(values[i], FileMethods.restoreSpecialChars(FileMethods.removeQuotationMarks(field)));
    }
    // After the last field the reader must throw EOFException, not return another field.
    try {
      FileMethods.readNextField(reader);
      fail("read past the end");
    } catch (EOFException expected) {
    }
  }
}
