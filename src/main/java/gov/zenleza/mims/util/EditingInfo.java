/*
 * Holds the editing context for a database object: whether it lies in a project, its container's
 * name and bind name, a command processor, and an editing permission fixed once at construction.
 * Working out that permission asks the session database whether the object can be saved, so
 * building an instance may query the database.
 */
package gov.zenleza.mims.util;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.db.DatabaseException;
import gov.zenleza.mims.db.DatabaseObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

public class EditingInfo {
    protected final boolean isInProject;
    protected final String containerName;
    protected final String containerBindName;
    protected final boolean allowEditing;
    protected final CommandProcessor processor;

    public EditingInfo(DatabaseObject contained, 
                       boolean isInProject,
                       String containerName,
                       String containerBindName,
                       boolean desiredEditingPermission,
                       CommandProcessor processor) { //may be null.
        this.isInProject = isInProject;
        this.containerName = containerName;
        this.containerBindName = containerBindName;
        // A null processor is replaced by a new one, so getCommandProcessor never returns null.
        this.processor = (processor == null ? new CommandProcessor() : processor);
        // The && chain stops early, so a null bind name or a false desired permission yields false
        // without calling canSave or touching the database.
        this.allowEditing = (containerBindName != null &&
            desiredEditingPermission && canSave(contained));
    }
    
    public boolean isInProject() {
        return isInProject;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getContainerBindName() {
        return containerBindName;
    }
    
    public boolean allowEditing() { 
        return allowEditing;
    }
    
    public CommandProcessor getCommandProcessor() {
        return processor;
    }
    
    public static boolean canSave(DatabaseObject object) {
        boolean val = false;
        // On DatabaseException the user is told at ERROR level and val stays false, so a failed
        // check counts as not savable.
        try {
            val = MIMSProperties.getDatabase().canSaveObject(object);
        } catch (DatabaseException e) {
            DefaultUserInteractor.get().notifyOfException(
                "Cannot determine if " + object.getName() +
                " can be saved.", e, UserInteractor.ERROR);
        }
        return val;
    }

}
