/*
 * setUp starts the headless API with a temporary home and database; tearDown shuts it down and
 * deletes the home directory. The first test stores project P with two scenarios, lists them,
 * renames a scenario and then the project, and expects a rename that would make two members of one
 * name to throw. The second test checks that a scenario's own parameter is listed among its local
 * parameters.
 */
package gov.zenleza.mims.openapi;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/** The headless API on a stored project: started as the program starts, listing and renaming. */
public class MimsPhoenixTest extends TestCase {

  File home;

  protected void setUp() throws Exception {
    home = File.createTempFile("mimshome", "");
    home.delete();
    home.mkdir();
    System.setProperty("MIMS_HOME", home.getPath());
    System.setProperty("DB_LOCATION", new File(home, "db").getPath());
    System.setProperty("NOLOG", "true");
    Phoenix.startup();
  }

  protected void tearDown() throws Exception {
    Phoenix.shutdown(false);
    FileMethods.deleteTree(home);
  }

  public void testListAndRenameMembers() throws Exception {
    Project project = new Project("P");
    project.save();
    // The project is saved and released before addMembers, as in
    // MimsProjectStoreTest.createProject.
    MIMSProperties.getDatabase().releaseObject(project);
    List members = new ArrayList();
    members.add(new Scenario("S1"));
    members.add(new Scenario("S2"));
    Library.addMembers("P", project.getDBInfo().getBindName(), members, false);

    assertEquals(Arrays.asList(new String[] {"P"}), Arrays.asList(Phoenix.getProjectNames()));
    assertEquals(Arrays.asList(new String[] {"S1", "S2"}), Arrays.asList(Phoenix.getScenarios("P")));
    // No module was added, so the module list is an empty array.
    assertEquals(0, Phoenix.getMembers("P", Phoenix.MODULE).length);

    Phoenix.rename("P", Phoenix.SCENARIO, "S1", "S3");
    Phoenix.renameProject("P", "Q");
    // After both renames, the scenarios are looked up under the project's new name Q.
    assertEquals(Arrays.asList(new String[] {"S2", "S3"}), Arrays.asList(Phoenix.getScenarios("Q")));
    try {
      // S3 already exists, so renaming S2 to S3 must throw.
      Phoenix.rename("Q", Phoenix.SCENARIO, "S2", "S3");
      fail("two members of one name");
    } catch (Exception expected) {
    }
  }

  public void testLocalParametersOfScenario() throws Exception {
    Project project = new Project("P");
    project.save();
    MIMSProperties.getDatabase().releaseObject(project);
    Scenario scenario = new Scenario("S");
    scenario.addParameterReferences(Collections.singletonList(
        new ParameterReference(new IntegerType("Steps"), null)));
    Library.addMembers("P", project.getDBInfo().getBindName(),
        Collections.singletonList(scenario), false);

    // The key set must hold exactly "Steps", the one parameter added to S.
    assertEquals(Collections.singleton("Steps"),
        Phoenix.getScenarioParameters("P", "S", Phoenix.LOCAL, false).keySet());
  }
}
