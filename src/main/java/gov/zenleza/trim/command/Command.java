package gov.zenleza.trim.command;

/**
 * Base class for an operation that can be performed in TRIM.  Any operation
 * to a dataset or other object should be undoable.  This is accomplished by
 * subclassing Command.  May only need one actual subclass, which encapsulates
 * a method of any object with any parameter and return types.  The return
 * object of execute is a CommandResult, which can create the reverse command.
 */
abstract public class Command
{
    /** 
     * Returns a CommandResult, which contains the new reverse command and the 
     * result (if any) of the execution.  Does nothing, since it must be
     * implemented by subclasses for the specific operation they perform.
     *
     * @return CommandResult encapsulating result of the execution
     */

     abstract public CommandResult execute() throws Exception;
}
