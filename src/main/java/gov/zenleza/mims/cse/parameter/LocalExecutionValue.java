/*
 * Represents the choice to run a scenario locally as a parameter value kept in the parameter
 * library. createExecutor turns that choice into a LocalExecutor for the given scenario. Editing
 * offers nothing to change: edit only shows a note and returns the same object. editMember shows
 * that note and then, for a value already stored in the database, saves it when editing is allowed
 * and releases it in either case.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.LocalExecutor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Frame;
import java.awt.Window;

public class LocalExecutionValue extends LibraryMemberParameterValue 
                                 implements ExecutionMethodValue {

    static final long serialVersionUID = 1L;
    public final static String READABLE_CLASS_NAME = "Local Execution";
    public final static String READABLE_CLASS_NAME_PLURAL = "Local Executions";

    public LocalExecutionValue(String name) {
        super(name);
    }
        

    public ExecutionMethodValue edit(Window parent, 
                                     boolean allowChanges) {
        String msg = "This parameter value has no editable components or cannot be edited.";
        DefaultUserInteractor.get().notify("Message", msg, UserInteractor.NOTE);
        return this;
    }

    public Executor createExecutor(Scenario scenario) throws Exception {
        return new LocalExecutor(scenario);
    }

    public String getMethodName() {
        // Both the method name and the library category reuse the singular readable name, "Local
        // Execution".
        return getReadableClassName(false);
    }

    public String getReadableClassName(boolean plural) {
        return (plural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME);
    }

    public String getLibraryCategory() {
        return getReadableClassName(false);
    }

    public void editMember(EditingInfo info) {
        // Casting null to Frame makes the call match edit(Window, boolean), so the note opens with
        // no parent window.
        edit((Frame) null, info.allowEditing());
        MimsDatabase database = MIMSProperties.getDatabase();
        //try to save this value to the parameter library
        try {
            // Only values already in the database are saved or released; the release happens even
            // when editing is not allowed.
            if (getDBInfo().isInDB()) {
                if (info.allowEditing()) {
                    database.saveObject(this);
                }
                database.releaseObject(this);
            }
        }
        catch ( Exception e) {
            // A failed save or release is reported to the user as an error instead of being thrown
            // to the caller.
            DefaultUserInteractor.get().notifyOfException("Failure Saving " + getLibraryCategory(), 
            				e, UserInteractor.ERROR);
        }
    }
}
