package gov.zenleza.trim.command;

/*
 	Class CommandResult
 	Use it to return the results of executing a command. It is usually the return
 	type of Command::execute
 */

public class CommandResult
{
	Command reverse_;
	Object returnValue_;
	
	//TODO this is a horrid hack
	//need to redo the structure of this to properly allow for 
	//returning values for the commands without returning too many 
	//things.
	private boolean changed = false;
 
	/**
	 * reverse may be null, meaning the command cannot be undone. changed makes
	 * RootCommandProcessor mark the root object as modified.
	 */
	public CommandResult(Command reverse, Object result, boolean changed)
	{
		super();
		reverse_ = reverse;
		returnValue_ = result;
		
		this.changed = changed;
	}
	
	public String toString()
	{
		return  "Reverse command: " + reverse_ + "\n\n" + "Result: "
            + returnValue_;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public Command getReverse()
	{
		return reverse_;
	}

	public Object getResult()
	{
		return returnValue_;
	}

}
