/*
 * Holds a scenario's run status code together with the absolute paths of its script, standard
 * output and standard error files. It is built either from an Execution or from a bare code, and
 * toString maps the code to text through Execution's status table.
 */
package gov.zenleza.mims.openapi;

import gov.zenleza.mims.cse.scenario.Execution;

public class RunStatus
{
    /**
     * These status codes are used as indexes into STATUS_AS_TEXT. PhoenixTest compares against
     * EXECUTING, QUEUED, INITIALIZING, PAUSED and PARAMETERS_SET.
     */
    static final int PARAMETERS_NOT_SET = 0;
    static final int PARAMETERS_SET = 1;
    static final int EXECUTING = 2;
    static final int COMPLETED = 3;
    static final int FAILED = 4;
    static final int QUEUED = 6;
    static final int PAUSED = 7;
    static final int INITIALIZING = 8;
    static final String[] STATUS_AS_TEXT = Execution.STATUS_AS_TEXT;

    private int status = PARAMETERS_NOT_SET;
    private String outputLogFileName = null;
    private String scriptFileName = null;
    private String errorLogFileName = null;


    public RunStatus(int status)
    {
        // A negative code is replaced by PARAMETERS_NOT_SET, so -1 becomes 0.
        this.status = (status >= 0) ? status : PARAMETERS_NOT_SET;
    }

    public RunStatus(Execution exec)
    {
        this.status = exec.getStatus();

        // Each path is filled only when the Execution has that file and otherwise stays null.
        if(exec.getScriptFile() != null)
        {
            this.scriptFileName = exec.getScriptFile().getAbsolutePath();
        }

        if(exec.getStandardOutputFile() != null)
        {
            this.outputLogFileName = exec.getStandardOutputFile().getAbsolutePath();
        }

        if(exec.getStandardErrorFile() != null)
        {
            this.errorLogFileName = exec.getStandardErrorFile().getAbsolutePath();
        }
    }

    public String toString()
    {
        // Neither setStatus nor the Execution constructor clamps the code, so a negative one can
        // still reach here and gets the fixed message instead.
        return (status >= 0) ? STATUS_AS_TEXT[status] : "No Status Defined";
    }

    public int getStatus(){return status;}
    public void setStatus(int status){this.status = status;}

    public String getOutputLogFileName(){return outputLogFileName;}
    public void setOutputLogFileName(String outputLogFileName)
    {
        this.outputLogFileName = outputLogFileName;
    }

    public String getErrorLogFileName(){return errorLogFileName;}
    public void setErrorLogFileName(String errorLogFileName)
    {
        this.errorLogFileName = errorLogFileName;
    }

    public String getScriptFileName(){return scriptFileName;}
    public void setScriptFileName(String scriptFileName)
    {
        this.scriptFileName = scriptFileName;
    }
}
