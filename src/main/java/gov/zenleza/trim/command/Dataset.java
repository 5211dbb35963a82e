package gov.zenleza.trim.command;

/**
 * Class Dataset
 * Exists here as a placeholder so the Test Program can test the Atomic
 * Command::execute method
 */

public class Dataset
{
	/**
	 * Path printed by the instance methods; the static ones cannot see it.
	 */
	String path;

    // static so that the static methods can use it
    static String aStaticVariable = "some static value";

	public Dataset(String path)
	{
		this.path = path;
	}

	//Dynamic Function with 2 String arguments
	public CommandResult FDynamic2Args(String a1, String a2)
	{
		System.out.println("\nExecuting FDynamic2Args "+a1+ " "+a2);
		System.out.println("  Path: "+path);
        // Each method returns a null reverse with changed set to true, so these demo commands
        // always count as a change and cannot be undone.
        Command reverse = null;
        String result = "FDynamic2Args result";
        return new CommandResult( reverse, result, true );
	}

	//Dynamic Function with 0 arguments
	public CommandResult FDynamic0Args()
	{
		System.out.println("\nExecuting FDynamic0Args ");
		System.out.println("  Path: "+path);
        Command reverse = null;
        String result = "FDynamic0Args result";
        return new CommandResult( reverse, result, true );
	}

	//Static Function with 2 String arguments
	public static CommandResult FStatic2Args(String a1, String a2)
	{
		// AtomicCommand holds a Dataset instance as target here; Method.invoke ignores it for a
		// static method.
		System.out.println("\nExecuting FStatic2Args "+a1+ " "+a2);
		System.out.println( "  aStaticVariable: " + aStaticVariable );
        Command reverse = null;
        String result = "FStatic2Args result";
        return new CommandResult( reverse, result, true );
	}

	//Static Function with 0 arguments
	public static CommandResult FStatic0Args()
	{
		System.out.println("\nExecuting FStatic0Args ");
		System.out.println( "  aStaticVariable: " + aStaticVariable );
        Command reverse = null;
        String result = "FStatic0Args result";
        return new CommandResult( reverse, result, true );
	}
}
