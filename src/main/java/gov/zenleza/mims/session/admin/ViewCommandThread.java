/*
 * Runs one file-view command as an external process on its own thread and reports a failed run to
 * the user without disturbing the caller.
 */
package gov.zenleza.mims.session.admin;

import gov.zenleza.mims.cse.scenario.LocalExecutor;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.io.ByteArrayOutputStream;

/**
 *  Class that launches an appropriate external program (if any) for viewing a file.
 */
class ViewCommandThread extends Thread {
    private final String cmdString;
    private final String classPath;

    /**
     * Constructor which tell the thread how to view a file.
     * @param cmdString  String giving the command and any arguments
     * @param classPath java.class.path (ie CLASSPATH) optional
     */
    ViewCommandThread(String cmdString, String classPath) {
        this.cmdString = cmdString;
        this.classPath = classPath;
    }

    /** Executes the command to view the data file. */
    public void run() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        String[] env = null;

        // Commands starting with "jav" get an environment holding only CLASSPATH set to the given
        // class path; others pass a null environment.
        if (cmdString.startsWith("jav")) {
            env = new String[1];
            env[0] = "CLASSPATH=" + classPath;
        }
        try {
            int rval = LocalExecutor.executeCommand(cmdString, env, out, err, null);
            // A non-zero exit is reported only when the command wrote to stderr, whose text is
            // then printed to standard output.
            if (rval != 0) {
                if (err.toString().length() > 0) {
                    String errTitle = "Error: " + rval;
                    String errMessage = "Error Executing View Command: [" + cmdString + "].";
                    int errType = 2;

                    DefaultUserInteractor.get().notify(errTitle, errMessage, errType);

                    System.out.println(err.toString());
                }
            }
        }
        catch (Exception ex) {
            // Launch errors are reported to the user and printed, never rethrown.
            DefaultUserInteractor.get().notifyOfException("Viewer Error:", ex, UserInteractor.ERROR);
            ex.printStackTrace();
        }

    } // end run method


}
