package gov.zenleza.mims.util;

import gov.zenleza.mims.command.Command;

/**
 *  Command that sets an AbstractGUIObservable's name.
 */
public class SetGUIOName extends Command implements Cloneable
{
    /** the observable */
    protected AbstractGUIObservable d_observable;

    /** old name */
    protected String d_oldName = null;

    /** new name */
    protected String d_newName;

    public SetGUIOName(String name, AbstractGUIObservable observable,
                       String newName)
    {
        super(name);
        d_observable = observable;
        d_newName = newName;
    }


    /** executes the command */
    public void execute() throws Exception
    {
        // The old name is captured at each execute, so a redo reads it again before setting the
        // new one.
        d_oldName = d_observable.getName();
        d_observable.setName(d_newName);
        noteExecuted();
    }


    /** undoes this command */
    public void undo() throws Exception
    {
        d_observable.setName(d_oldName);
        noteUndone();
    }


    /** redoes the command */
    public void redo() throws Exception
    {
        // Redo reuses execute, which captures the current name again for the next undo.
        this.execute();
    }


    /** true if the command can be undone */
    public boolean canUndo()
    {
        // False before the first execute, and also when the replaced name was null.
        return d_oldName != null;
    }

}
