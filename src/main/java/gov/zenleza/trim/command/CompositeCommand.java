package gov.zenleza.trim.command;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.algorithms.Reversing;

import java.util.Enumeration;

/**
 * Class CompositeCommand
 */
public class CompositeCommand extends Command
{
	/***************  Fields  *****************/

	private Array commands_ = null;
    
    /***************  Constructor  *****************/

    /**
     * Construct a CompositeCommand from list of individual commands.
     * If one of the commands throws an exception, the current composite command
     * fails.
     * 
     * @param commands The component commands to perform.
     */
    
    public CompositeCommand(Array commands) 
    {
        super();
        commands_ = commands;
    }

    /***************  Methods  *****************/

	/**
	 * Method execute - Perform each of the component commands.
     *
     * @return A CommandResult containing the reverse commands, the results
     *   and a boolean indicating if there were any modifications.
	 */

    public CommandResult execute() throws Exception
    {
        
        // Execute each C.C. of the set of commands
        // If one has no reverse operation, then no reverse
        Array reverseCommands = new Array();
        boolean changed = false;
        boolean allHaveReverse = true;

        // Commands run in list order. An exception from one stops the loop and leaves the earlier
        // ones applied, with no undo built.
        Enumeration iterator = commands_.elements();
        Array resultArray = new Array();
        CommandResult commandResult;
        while (iterator.hasMoreElements())
        {
            Command command = (Command) iterator.nextElement();
            commandResult = command.execute();
            // Every component must return a non-null CommandResult; resultArray keeps one result
            // per command in run order.
            resultArray.add( commandResult.getResult());
            Command reverseCommand = null;
            if (commandResult != null)
            {
                reverseCommand = commandResult.getReverse();
            }
            if (reverseCommand == null)
            {
                allHaveReverse = false;
            }

            // Once one command lacks a reverse, later reverses are not collected and the whole
            // composite gets none.
            if (allHaveReverse)
                // if even one does not have a reverse, never mind.
                reverseCommands.add(reverseCommand);

            // if the command does nothing, it won't change anything, so it
            // doesn't matter whether changed is set to true in that case.
            changed = changed || commandResult.isChanged();
        }

        if (allHaveReverse)
        {
            // Undo must run the last command first: for A, B, C the reverse composite runs C', B',
            // A'.
            Reversing.reverse(reverseCommands);
            CompositeCommand compositeCommand
                = new CompositeCommand(reverseCommands);
            commandResult = new CommandResult(compositeCommand, resultArray, 
                changed);
            return commandResult;
        }
        else
        {
            // Can't undo this composite command
            commandResult = new CommandResult(null, resultArray, changed);
            return commandResult;
        }
    }


    /**
     * Reverses commands_ in place, runs it, then restores the order. An exception from execute
     * skips the restore and leaves the list reversed.
     */
    public CommandResult executeInReverse() throws Exception
    {
        Reversing.reverse(commands_);
        CommandResult result = execute();
        Reversing.reverse(commands_);
        return result;
    }
}
