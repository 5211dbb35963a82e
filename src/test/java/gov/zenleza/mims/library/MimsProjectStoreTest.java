/*
 * Drives projects kept in a SerialDB object store that lives in a temporary directory and is made
 * the program-wide database through MIMSProperties. createProject saves a project and adds a
 * scenario S and a module M to it, and contents lists the description followed by member names
 * category by category. Closing the store and calling open again on the same path checks that
 * members and removals persist, and Phoenix exports and imports projects as binary and XML files.
 * The last test writes files by hand holding a Vector2D, a class whose package matches none of the
 * prefixes MemberInputStream.isWritten accepts, and checks that both imports fail and leave no
 * project.
 */
package gov.zenleza.mims.library;

import fr.dyade.koala.xml.koml.KOMLSerializer;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.db.Serial.SerialDB;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.openapi.Phoenix;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.LabeledPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import junit.framework.TestCase;

import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

/** Projects and their members kept in the object store, exported and imported. */
public class MimsProjectStoreTest extends TestCase {

  private File dir;

  protected void setUp() throws Exception {
    dir = File.createTempFile("mimsdb", "");
    dir.delete();
    dir.mkdir();
    open();
  }

  protected void tearDown() throws Exception {
    // The store is closed before the directory holding it is deleted.
    MIMSProperties.getDatabase().close();
    FileMethods.deleteTree(dir);
  }

  private void open() throws Exception {
    MimsDatabase db = new SerialDB();
    // Each call opens a new SerialDB on the same path, so reopening reads what the previous store
    // wrote.
    db.open(new File(dir, "db").getPath());
    MIMSProperties.setDatabase(db);
  }

  /** A project "P" holding scenario "S" and module "M". */
  public static void createProject(String name) throws Exception {
    Project project = new Project(name);
    project.setDescription("about " + name);
    project.save();
    // The saved project is released from the store before members are added to it by its bind
    // name.
    MIMSProperties.getDatabase().releaseObject(project);
    List members = new ArrayList();
    members.add(new Scenario("S"));
    members.add(new LegacyModule("M"));
    Library.addMembers(name, project.getDBInfo().getBindName(), members, false);
  }

  /** Member names of a project, category by category, and its description. */
  public static String contents(String name) throws Exception {
    Project project = Project.loadProject(name);
    String text = project.getDescription();
    List categories = project.getCategories();
    for (int i = 0; i < categories.size(); i++) {
      String category = (String) categories.get(i);
      List names = Project.getMemberNames(name, project.getDBInfo().getBindName(), category, true);
      text += "|" + category + ":";
      // Each label ends with a comma, giving for example about P|Module:M,|Scenario:S, with
      // categories in the order the project returns them.
      for (int j = 0; j < names.size(); j++) text += ((LabeledPair) names.get(j)).getLabel() + ",";
    }
    Project.unloadProject(project, false);
    return text;
  }

  public void testMembersSurviveClosingTheStore() throws Exception {
    createProject("P");
    // Closing and reopening the store shows the members are read back from disk, not kept only in
    // memory.
    MIMSProperties.getDatabase().close();
    open();

    assertEquals("about P|Module:M,|Scenario:S,", contents("P"));
    Project project = Project.loadProject("P");
    Scenario scenario = project.loadScenario("S");
    assertEquals("S", scenario.getName());
    project.unloadScenario(scenario, false);
    Project.unloadProject(project, false);
  }

  public void testRemovedMemberIsGoneAfterClosingTheStore() throws Exception {
    createProject("P");
    Project project = Project.loadProject("P");
    List removals = new ArrayList();
    removals.add(new LabeledPair("M", "Module"));
    // Removals are given as label and category pairs.
    project.remove(removals);
    Project.unloadProject(project, false);
    MIMSProperties.getDatabase().close();
    open();

    assertEquals("about P|Scenario:S,", contents("P"));
  }

  public void testReadOnlyOpenKeepsWriteAccess() throws Exception {
    createProject("P");
    Project project = Project.loadProject("P");
    Project.getMemberNames("P", project.getDBInfo().getBindName(), "Scenario", true);
    // After the member lookup the project must still be savable.
    assertTrue(MIMSProperties.getDatabase().canSaveObject(project));
    Project.unloadProject(project, true);
  }

  public void testExportImportBinaryAndXml() throws Exception {
    createProject("P");
    File bin = new File(dir, "p.bin");
    File xml = new File(dir, "p.xml");
    Phoenix.exportProject("P", Phoenix.EXPORT_AS_BINARY, bin.getPath());
    Phoenix.exportProject("P", Phoenix.EXPORT_AS_XML, xml.getPath());

    // the name is taken, so the copy is renamed
    assertEquals("Copy of P", Phoenix.importProject(bin.getPath()));
    // The copy must list the same description and members as the original.
    assertEquals(contents("P"), contents("Copy of P"));
    Phoenix.deleteProject("Copy of P");

    // Once the binary copy is deleted, the XML import can take the same name again.
    assertEquals("Copy of P", Phoenix.importProject(xml.getPath()));
    assertEquals(contents("P"), contents("Copy of P"));
    // a second copy of the same name is refused
    try {
      Phoenix.importProject(xml.getPath());
      fail("imported twice");
    } catch (Exception expected) {
    }
  }

  /** Exported files may come from anyone: an object of a class the program never writes is refused. */
  public void testImportRefusesClassesTheProgramDoesNotWrite() throws Exception {
    File bin = new File(dir, "q.bin");
    File xml = new File(dir, "q.xml");
    // The binary file is gzip-compressed Java serialization; the XML file holds the same three
    // objects written through KOML.
    ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(bin)));
    KOMLSerializer serializer = new KOMLSerializer(new FileOutputStream(xml), false);
    // Vector2D sits between two objects the program does write.
    Object[] objects = {new Project("Q"), new Vector2D(1, 2), new Scenario("S")};
    for (int i = 0; i < objects.length; i++) {
      out.writeObject(objects[i]);
      serializer.addObject(objects[i]);
    }
    out.close();
    serializer.close();

    File[] files = {bin, xml};
    for (int i = 0; i < files.length; i++) {
      try {
        Phoenix.importProject(files[i].getPath());
        fail("imported " + files[i].getName());
      } catch (Exception expected) {
      }
    }
    // No project may be left behind, not even Q, whose object comes first in each file.
    assertEquals(0, Phoenix.getProjectNames().length);
  }
}
