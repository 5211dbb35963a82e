/*
 * Starts the program with a temporary home and database and opens the domain object window on an
 * object with one process. It then adds a second process, sends the notice for a module instance
 * being set on it, and checks where the window lists it. finally hides the window, shuts the
 * program down and deletes the home directory.
 */
package gov.zenleza.mims.mobject;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.openapi.Phoenix;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;

import junit.framework.TestCase;

/**
 * The domain object window keeps its process list in the order the user added the processes, and
 * setting a module instance on any of them updates that list.
 */
public class MObjectProcessOrderTest extends TestCase {

    public void testModuleSetOnProcessAddedAfterALaterName() throws Exception {
        File home = File.createTempFile("mimshome", "");
        home.delete();
        home.mkdir();
        // Points the home directory and database at the temporary tree before Phoenix.startup, as
        // MimsPhoenixTest also does.
        System.setProperty("MIMS_HOME", home.getPath());
        System.setProperty("DB_LOCATION", new File(home, "db").getPath());
        System.setProperty("NOLOG", "true");
        Phoenix.startup();
        BasicMObject obj = new BasicMObject("RiskDomain");
        obj.addProcess(new Process("InhMetrics", obj));
        BasicMObjectGUI gui = new BasicMObjectGUI(obj, null,
            new EditingInfo(obj, true, "p", "p", true, new CommandProcessor()));
        try {
            // HapemSetup sorts before InhMetrics by name but is added later, so the position
            // checked below shows insertion order rather than name order.
            obj.addProcess(new Process("HapemSetup", obj));
            // the notice Process.setExecution sends when a module instance is set
            obj.noteExecutionChanged(obj.getProcess("HapemSetup"));
            // Position 1 is the second row, after InhMetrics.
            assertEquals(1, gui.findProcessPosition("HapemSetup"));
        } finally {
            gui.setVisible(false);  // disposing the last mims window ends the program
            Phoenix.shutdown(false);
            FileMethods.deleteTree(home);
        }
    }
}
