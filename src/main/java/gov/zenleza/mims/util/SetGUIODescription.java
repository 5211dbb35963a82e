package gov.zenleza.mims.util;

import gov.zenleza.mims.command.Command;

/**
 *  Command to set a AbstractGUIObservable's description.
 */
public class SetGUIODescription extends Command implements Cloneable
{
    /** the observable */
    protected AbstractGUIObservable d_observable;

    /** old description */
    protected String d_oldDescription = null;

    /** new description */
    protected String d_newDescription;

    public SetGUIODescription(String name, AbstractGUIObservable observable,
                              String description)
    {
        super(name);
        d_observable = observable;
        d_newDescription = description;
    }


    /** executes the command */
    public void execute() throws Exception
    {
        // The old value is captured at each execute, so a redo captures it again from the current
        // state.
        d_oldDescription = d_observable.getDescription();
        d_observable.setDescription(d_newDescription);
        noteExecuted();
    }


    /** undoes this command */
    public void undo() throws Exception
    {
        d_observable.setDescription(d_oldDescription);
        noteUndone();
    }


    /** redoes the command */
    public void redo() throws Exception
    {
        // Redo reads the current description again as the value to restore on the next undo.
        this.execute();
    }


    /** true if the command can be undone */
    public boolean canUndo()
    {
        // False before the first execute, and also when the description that was replaced was
        // null.
        return d_oldDescription != null;
    }

}
