/*
 * Runs FindSerializable.main on the directory that holds this test's compiled classes, restricted
 * to this package, and captures what it prints to standard output. It then checks which of the
 * nested Serializable classes the report lists as lacking a serialVersionUID.
 */
package gov.zenleza.trim.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;

import junit.framework.TestCase;

/**
 * FindSerializable started as from the command line on the folder of this test's classes.
 */
public class UtilFindSerializableTest extends TestCase
{
    static class NoUid implements Serializable {}

    static class WithUid implements Serializable
    {
        static final long serialVersionUID = 1L;
    }

    /**
     * The test expects this class in the report even though its superclass declares
     * serialVersionUID, so a field inherited from WithUid does not count for it.
     */
    static class SubclassNoUid extends WithUid {}

    public void testReportsSerializableClassesWithoutUid() throws Exception
    {
        File dir = new File(getClass().getResource("UtilFindSerializableTest.class").toURI()).getParentFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The buffer stream flushes automatically, and the finally block puts the real System.out
        // back even if main throws, so later tests still print normally.
        System.setOut(new PrintStream(bytes, true));
        try
        {
            FindSerializable.main(new String[] {dir.getAbsolutePath(), "gov.zenleza.trim.util"});
        }
        finally
        {
            System.setOut(out);
        }
        String list = bytes.toString();
        // Keeps only the part from the heading onward; if the heading is missing, indexOf gives -1
        // and substring throws, which fails the test.
        list = list.substring(list.indexOf("do not define serialVersionUID"));

        // The check is > 0 rather than >= 0 because the heading sits at index 0 and the listed
        // names follow it, indented by two spaces.
        assertTrue(list, list.indexOf("  gov.zenleza.trim.util.UtilFindSerializableTest$NoUid") > 0);
        assertTrue(list, list.indexOf("  gov.zenleza.trim.util.UtilFindSerializableTest$SubclassNoUid") > 0);
        assertTrue(list, list.indexOf("WithUid") < 0);
        // The outer test class itself is not Serializable, so its bare name must never end a line
        // of the report.
        assertTrue(list, list.indexOf("UtilFindSerializableTest\n") < 0);
    }
}
