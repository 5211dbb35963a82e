/*
 * Checks that backing up a project before reimport renames it to the next free Backup#n name. An
 * in-memory install stands in for the program interface; it holds only a list of project names,
 * which renameProject edits in place.
 */
package gov.zenleza.trim.installer;

import gov.zenleza.mims.openapi.AbstractAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestCase;

/**
 * Before a project is imported again, the installer renames the existing copy to a numbered
 * backup, whatever other projects the install holds.
 */
public class InstallerBackupTest extends TestCase {

    /** Projects of an install, renamed in place. */
    static class Install implements AbstractAPI {
        List names = new ArrayList();
        public void startup() {}
        public void shutdown(boolean doExit) {}
        public String[] getProjectNames() { return (String[]) names.toArray(new String[0]); }
        public String importProject(String fileName) { return null; }
        /**
         * Replaces the name at its current position. A name not in the list gives indexOf -1, and
         * set then throws.
         */
        public void renameProject(String current, String renamed) { names.set(names.indexOf(current), renamed); }
        public String[] getScenarios(String projectName) { return new String[0]; }
        public boolean setScenarioParameters(String p, String s, HashMap m) { return false; }
    }

    public void testExistingProjectGetsNextBackupNumber() {
        String generic = "Ecological risk assessment with TRIM.FaTE (Generic)";
        Install install = new Install();
        install.names.add("Test");
        // Backup#1 is taken, so the backup must become Backup#2. Test is an unrelated project that
        // must not change the number.
        install.names.add("Backup#1 " + generic);
        install.names.add(generic);
        ImportProjects importer = new ImportProjects(new String[0], "", "", "", "", "", "", null, null, null, false, "");
        importer.backupProject(generic, install);
        assertTrue(install.names.toString(), install.names.contains("Backup#2 " + generic));
        // The old name must be gone, so the project was renamed, not copied.
        assertFalse(install.names.contains(generic));
    }
}
