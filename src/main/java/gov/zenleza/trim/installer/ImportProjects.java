/*
 * Runs as a background thread that imports a chosen set of project files into the system through
 * an API class loaded at run time, then reports the outcome on the installer's status label.
 * Before each import, backupProject renames any existing project with the same title to a numbered
 * "Backup#" name. run sets the same directory and database settings on every scenario of each
 * imported project. The static finished flag is cleared at the start of run and set at its end, so
 * other code can poll isFinished to tell when the import is done.
 */
package gov.zenleza.trim.installer;

import gov.zenleza.mims.openapi.AbstractAPI;

import java.awt.Cursor;
import java.io.File;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ImportProjects extends Thread{
    /**
     * Install directories and database credentials taken from the constructor; run copies them
     * into scenparams for every imported scenario.
     */
    String trimhome;
    String apexhome;
    String hapemhome;
    String fatehome;
    String sqluser;
    String sqlpwd;
    String rhome;
    String[] projects;
    JLabel statusbar = new JLabel();
    JFrame mainframe = new JFrame();
    JButton install = new JButton();
    /**
     * Static, so it is shared by every instance: the constructor's assignment sets the value
     * isFinished returns until run clears it.
     */
    private static boolean finished = false;

    public ImportProjects(String[] proj,String trim,String apex,String hapem,String fate,String user,String pwd,JLabel status,JFrame frame,
                          JButton inst,boolean finished,String rbindir) {
        this.trimhome = trim;
        this.apexhome = apex;
        this.hapemhome = hapem;
        this.fatehome = fate;
        this.statusbar = status;
        this.mainframe = frame;
        this.projects = proj;
        this.install = inst;
        this.finished = finished;
        this.sqluser = user;
        this.sqlpwd = pwd;
        this.rhome = rbindir;
    }

    public void run() {
    
       ((TrimInstaller)mainframe).disableButtons();
        String phoenix = "gov.zenleza.mims.openapi.PhoenixTRIM";
        LibLoader lb = new LibLoader(trimhome, phoenix);
        Class c = lb.loadClass();

//set the finished semaphore
    finished = false;
    
     //set up the system properties
    System.setProperty("PROPERTIES",File.separator+"bat"+File.separator+"Properties.txt");
    System.setProperty("DB_TYPE","Serial");
    System.setProperty("DB_LOCATION", trimhome+File.separator+"db");
    System.setProperty("MIMS_MAPS",trimhome+File.separator+"maps");
    System.setProperty("MIMS_HOME",trimhome);
    System.setProperty("TRIMDATA",trimhome+File.separator+"data");
    System.setProperty("NOLOG","Y");

        HashMap hm = new HashMap();
        // Each key is a fixed path under trimhome/mims_proj built with "/". An entry in projects
        // must equal one of these strings exactly, or hm.get returns null, toString throws, and
        // the run is marked failed.
        String trimexpogenrisk = trimhome+"/"+"mims_proj"+"/"+"trim.expo.risk.generic.bin";
        String hapemrisk = trimhome+"/"+"mims_proj"+"/"+"hapemrisk.generic.bin";
        String trimexpogen = trimhome+"/"+"mims_proj"+"/"+"trim.expo.generic.bin";
        String hapemexpogen = trimhome+"/"+"mims_proj"+"/"+"hapemexpo.generic.bin";
        String ecorisk = trimhome+"/"+"mims_proj"+"/"+"ecorisk.generic.bin";
        hm.put(trimexpogenrisk,"Inhalation risk assessment using RfCs and UREs, with TRIM.Expo (Generic)");
        hm.put(hapemrisk,"Inhalation risk assessment using RfCs and UREs, with HAPEM (Generic)");
        hm.put(trimexpogen,"Inhalation exposure assessment with TRIM.Expo (Generic)");
        hm.put(hapemexpogen,"Inhalation exposure assessment with HAPEM (Generic)");
        hm.put(ecorisk,"Ecological risk assessment with TRIM.FaTE (Generic)");

        //map to hold parameters to be set for each scenario, using the setScenarioParameters method
        HashMap scenparams = new HashMap();
        scenparams.put("TRIM Directory",trimhome);
        scenparams.put("APEX Directory",apexhome);
        scenparams.put("HAPEM Directory",hapemhome);
        scenparams.put("FaTE Directory",fatehome);
        scenparams.put("R Bin Directory",rhome);
        scenparams.put("MySQL User Name",sqluser);
        scenparams.put("MySQL Password",sqlpwd);
        boolean failed = false;
       try {
           mainframe.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    // Any exception from creating the instance or starting the API is caught below
                    // and marks the run failed.
                    AbstractAPI api = (AbstractAPI)c.newInstance();
                    api.startup();
                    // For each project to be imported, create backup of existing project if necessary,
                    // and import the project in to TRIM system.
                    for(int i=0;i<projects.length;i++) {
                        // Empty entries are skipped, so unused slots in projects import nothing.
                        if(!projects[i].equals("")) {
                            // The existing project with this title is renamed before the import,
                            // so the new copy does not clash with it.
                            backupProject(hm.get(projects[i]).toString(),api);
                            String projname = api.importProject(projects[i]);
                            String[] scenarios = api.getScenarios(projname);
                            int size = scenarios.length;
                             //set the scenario parameters
                            for(int j=0;j<size;j++) {
                                            // The same scenparams map is applied to every scenario
                                            // the imported project contains.
                                            api.setScenarioParameters(projname, scenarios[j], scenparams);
                            }
                            statusbar.setText("Importing project: "+projects[i]);
                        }
                    }
                    // Shutdown only happens when every import succeeds; an exception jumps past it
                    // to the catch.
                    api.shutdown(false);
                }
                catch(Exception e) {
                    failed = true;
                    e.printStackTrace();
                }
            } finally {
                statusbar.setText("Importing project has completed.");
                mainframe.setCursor(Cursor.getDefaultCursor());
            }
            // Overwrites the finally message, and reports whether the import failed.
            if(failed) {
                statusbar.setText("Installation failed: not all projects were imported.");
            } else {
                statusbar.setText("Installation complete.");
            }
        // Set last, after the final status text, so pollers see completion only once the label is
        // updated.
        finished = true;
        }

  // Backs up an existing project by renaming it, using the numbering:
  //Backup#<versionnumber> <project name>
  public void backupProject(String name,AbstractAPI api){
    // Highest backup number already used for this title; it stays 0 when no "Backup#<n> <name>"
    // project exists.
    int max = 0;
    try {
    String newName = "";
    String[] oldNames = api.getProjectNames();
    for(int j=0;j<oldNames.length;j++) {
        int space = oldNames[j].indexOf(" ");
        // Not a "Backup#<n> <name>" name (e.g. "Test"): reading a number from it would throw and end the backup.
        if (space < 7) continue;
        String prefix = oldNames[j].substring(0,7);
        // For example, "Backup#2 Proj" gives space=8, prefix "Backup#", number "2" and projectName
        // "Proj".
        String backupNumber = oldNames[j].substring(7,space);
        String projectName = " ";
        // With nothing after the space, projectName stays " " and matches no project.
        if(space+1 < oldNames[j].length())
                projectName = oldNames[j].substring(space+1);
        if(prefix.equals("Backup#")) {
            if(projectName.equals(name)) {
                // A non-numeric number part, such as "Backup#x Proj", makes this throw. The catch
                // then ends the backup without renaming anything.
                int count = Integer.parseInt(backupNumber);
                if(max < count) {
                    max = count;
                }
            }
        }
    }
    // With no earlier backups, each name matching the title (ignoring case) becomes "Backup#1
    // <name>". For instance, "Proj" becomes "Backup#1 Proj".
    for(int i=0;i<oldNames.length;i++) {
        if(name.equalsIgnoreCase(oldNames[i])) {
            if(max < 1) {
                 newName = "Backup#"+1 +" "+oldNames[i];
                api.renameProject(oldNames[i],newName);
            }
        }
        // Once a backup exists, the title is renamed on the first pass with the next number,
        // whatever that entry is. With max=2, "Proj" becomes "Backup#3 Proj", and the loop stops.
        if(max >= 1) {
            newName = "Backup#"+(max+1) + " "+name;
            api.renameProject(name,newName);
            break;
        }
     }
    }
    catch(Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * Reads the shared static flag, so it reflects whichever instance wrote it last.
   */
  public static boolean isFinished() {
        return finished;
    }

}
