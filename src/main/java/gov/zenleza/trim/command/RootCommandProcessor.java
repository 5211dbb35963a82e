package gov.zenleza.trim.command;

import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.DebugHelper;

// The execute method is synchronized, so only one thread can run a command
// through the processor at any one time.  The processor also holds the root
// object, which is marked as changed when a command reports a change.

public class RootCommandProcessor {
    private RootObject rootObject;
        
    public RootCommandProcessor(RootObject rootObject)
    {
        this.rootObject = rootObject;
    }

	/**
	 * Performs the command and marks the root object as changed if the
	 * command changed something.
     *
	 * @param cmd The command to execute.
	 */
    
    public synchronized CommandResult execute(Command cmd)
		throws Exception
    {
  		CommandResult result = null;
   
		// The method is synchronized, so commands through one processor never overlap.
		result = cmd.execute();

		DebugHelper.debugAssert ( result != null );
    	
    	// A command that reports no change leaves the flag as it was.
    	if ( result.isChanged() )
    	    rootObject.setChangedSinceSaved( true );

        return result;
	}

}
