/*
 * Runs two legacy modules, one after the other, on localhost through the SSH execution method.
 * Each must complete with its echoed output and leave its script in the remote directory. setUp
 * opens a serial database in a temporary directory and makes it the program's database, because
 * the computer list is saved there. tearDown closes that database. The test registers localhost,
 * configures an SSH value with the current user and a remote directory inside the temporary tree,
 * and installs it as the scenario's execution method.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.SSHExecutionMethodValue;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.db.Serial.SerialDB;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.module.CtrlFileLegacyModule;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.AdminInfo;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.session.admin.ComputerList;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import junit.framework.TestCase;

/**
 * Module scripts run on a computer of the Administration Information over ssh: the SSH executor
 * makes the remote directory, copies the script there with scp and runs it with ssh, and the
 * script's output comes back into the scenario's directory. Needs an sshd on localhost that lets
 * this user in with a key and without a prompt (.ci/run sets one up).
 */
public class MimsSSHExecutionTest extends TestCase {

  private File dir;

  protected void setUp() throws Exception {
    dir = File.createTempFile("mimsssh", "");
    dir.delete();
    dir.mkdirs();
    // The database must be set before addComputer, because addComputer saves through
    // MIMSProperties.getDatabase().
    MimsDatabase db = new SerialDB();
    db.open(new File(dir, "db").getPath());
    MIMSProperties.setDatabase(db);
  }

  protected void tearDown() throws Exception {
    MIMSProperties.getDatabase().close();
    FileMethods.deleteTree(dir);
  }

  public void testScriptsRunOnTheComputerOverSsh() throws Exception {
    // The computer must be in the stored list and must also be named to setComputers, so
    // "localhost" appears in both places.
    addComputer("localhost");
    // remote lies inside dir, so tearDown also removes whatever ssh and scp created there. Because
    // the host is localhost, the test can then check that directory directly.
    File remote = new File(dir, "remote");
    SSHExecutionMethodValue ssh = new SSHExecutionMethodValue("ssh");
    ssh.setUserID(System.getProperty("user.name"));
    ssh.setDefaultDirectory(remote.getAbsolutePath());
    ssh.setComputers(new String[] {"localhost"});

    Scenario scenario = new Scenario("scenario");
    scenario.setParameterFromString(Scenario.DEFAULT_DIRECTORY_NAME, dir.getAbsolutePath());
    // Replaces the scenario's execution method with the SSH value configured above.
    ParameterReference.find(Scenario.EXECUTION_METHOD, null, scenario.getParameterReferences(), true)
      .setParameterValue(ssh, true);
    BasicExtensibleMObject thing = new BasicExtensibleMObject("thing");
    scenario.addMObject(thing);
    // The first module hands the executor a list of extra input files, the second none (null).
    Module[] modules = {
      new CtrlFileLegacyModule("hello", "thing", new ArrayList(), "hello", "", "echo Hello world",
        new TreeMap()),
      new LegacyModule("bye", "thing", new ArrayList(), "bye", "", "echo Bye")};
    String[] outputs = {"Hello world", "Bye"};
    for (int i = 0; i < modules.length; i++) {
      Process process = new Process(modules[i].getName(), thing);
      process.setExecution(modules[i].getExecution());
      thing.addProcess(process);
      Execution execution = process.getExecution();

      // Each module runs alone through a singleton list, and the loop waits for it to finish, so
      // the two runs never overlap.
      scenario.execute(Collections.singletonList(execution));
      while (scenario.isExecuting())
        Thread.sleep(20);

      String log = FileMethods.readFile(scenario.getExecutionLogFile());
      // The execution log is the assertion message, so a failed run shows its cause.
      assertEquals(log, 3, execution.getStatus());
      assertEquals(outputs[i],
        FileMethods.readFile(execution.getStandardOutputFile().getPath()).trim());
      // The local script file's name must exist under the remote directory, which shows the script
      // was copied there.
      assertTrue(new File(remote, execution.getScriptFile().getName()).exists());
    }
  }

  /** Adds a computer to the stored list, as Insert Row and OK in the Administration Information dialog do. */
  private static void addComputer(String name) throws Exception {
    AdminInfo info = AdminInfo.getAdminInfo();
    // Reflection reaches the private computerList of AdminInfo and the computers list inside it.
    // The new Computer is appended to that list, and the AdminInfo is then saved so the database
    // holds it.
    Field computerList = AdminInfo.class.getDeclaredField("computerList");
    Field computers = ComputerList.class.getDeclaredField("computers");
    computerList.setAccessible(true);
    computers.setAccessible(true);
    ((List) computers.get(computerList.get(info))).add(new Computer(name));
    MIMSProperties.getDatabase().saveObject(info);
  }
}
