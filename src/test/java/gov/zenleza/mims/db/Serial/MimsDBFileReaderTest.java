/*
 * Builds project P in an old serial store, then runs DBFileReader as a separate JVM with
 * DB_LOCATION naming the new store and DB_OLD the old one. It then opens the new store and
 * compares P's member listing before and after the copy.
 */
package gov.zenleza.mims.db.Serial;

import gov.zenleza.mims.library.MimsProjectStoreTest;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;

import junit.framework.TestCase;

/** DBFileReader copies the projects of an old store, with their members, into a new one. */
public class MimsDBFileReaderTest extends TestCase {

  public void testCopiesStore() throws Exception {
    File dir = File.createTempFile("mimscopy", "");
    dir.delete();
    dir.mkdir();
    File oldDir = new File(dir, "old");
    File newDir = new File(dir, "new");
    SerialDB db = new SerialDB();
    db.open(oldDir.getPath());
    MIMSProperties.setDatabase(db);
    MimsProjectStoreTest.createProject("P");
    // the copy keeps the members, not the description
    String before = MimsProjectStoreTest.contents("P");
    // contents gives the description followed by "|category:names," groups, so "about
    // P|Module:M,|Scenario:S," is cut to "|Module:M,|Scenario:S,".
    before = before.substring(before.indexOf('|'));
    // The old store is closed before the child JVM reads it.
    db.close();

    // the tool ends the program, so it runs as a program of its own
    Process p = new ProcessBuilder(new String[] {
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"),
        "-DDB_LOCATION=" + newDir, "-DDB_OLD=" + oldDir, DBFileReader.class.getName()})
        .redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
    // The child must exit with code 0. Its combined output goes to out.txt in dir.
    assertEquals(0, p.waitFor());

    db = new SerialDB();
    db.open(newDir.getPath());
    MIMSProperties.setDatabase(db);
    try {
      String after = MimsProjectStoreTest.contents("P");
      assertEquals(before, after.substring(after.indexOf('|')));
    } finally {
      // Closing and deleting in finally clean up even when the comparison fails.
      db.close();
      FileMethods.deleteTree(dir);
    }
  }
}
