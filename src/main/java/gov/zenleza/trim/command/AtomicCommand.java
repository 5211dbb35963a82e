package gov.zenleza.trim.command;

import gov.zenleza.trim.util.DebugHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class AtomicCommand
 *
 */
public class AtomicCommand extends Command
{
    //the target of the function call
    protected Object targetObject_;
    /**
     * When the target was given as a Class, targetObject_ is null and the named method must be
     * static.
     */
    protected Class targetClass_;
    protected String methodName_;

    protected Object[] args_;

    /**
     * Returns the first public method, inherited ones included, with the given name and arity
     * whose parameter types accept each non-null argument's runtime class, or null if none does.
     * getMethods has no fixed order, so when two overloads both accept the arguments either may be
     * picked. A primitive parameter never accepts a non-null argument here, since int.class is not
     * assignable from Integer.
     */
    public static Method findMethod( Class target, String methodName,
            Object[] args )
    {
        Method[] candidates = target.getMethods();

        for (int i = 0; i < candidates.length;  i++)
        {
            Method method = candidates[i];
            if (!method.getName().equals(methodName))
                continue;
            Class[] params = method.getParameterTypes();
            if (params.length == args.length)
            {
                // we will assume that this is the method.
                // if any of the arguments does not match, we know this is not our method.
                boolean doesMatch = true;
                for (int paramIndex = 0; paramIndex < params.length;
                    paramIndex++)
                {
                    Object arg = args[paramIndex];
                    // A null argument passes this check even for a primitive parameter, where
                    // Method.invoke then throws IllegalArgumentException.
                    if (arg == null)
                        // a null argument matches any parameter type.
                        continue;
                    else if (!params[paramIndex].isAssignableFrom(arg.getClass
                            ()))
                    {
                        doesMatch = false;
                        break;
                    }
                }
                if (doesMatch)
                    return method;
            }
        }
        return null;
    }

    /**
     * Demo that runs instance and static methods of Dataset through AtomicCommand.
     */
    public static void main( String[] args ) throws Exception, IOException,
            ClassNotFoundException, FileNotFoundException
    {

		DebugHelper.setDebugLevel( "detailed" );

		// Set up the targets of the function calls
		Dataset d1 = new Dataset("/path/to/dataset1");
		Dataset d2 = new Dataset("/path/to/dataset2");
		Dataset d3 = new Dataset("/path/to/dataset3");
		Dataset d4 = new Dataset("/path/to/dataset4");

		//Create a DynamicFunction with 2 arguments
		Object[] FD2Args = new Object[2];	//matching object array to hold the args
		FD2Args[0] = "fd2a1";				//load up the args
		FD2Args[1] = "fd2a2";
		String commandName = "FDynamic2Args";

		// Test creating command with null argument.
		AtomicCommand c0 = new AtomicCommand(d1, commandName, (Object) null);
		System.out.println("Test of command with null argument: " + c0);

		AtomicCommand c1 = new AtomicCommand(d1, commandName, 2, FD2Args);
		Object c1Return = c1.invokeCommand();
		System.out.println("\nc1Return = " + c1Return);

        //Create a DynamicFunction with 0 arguments
		Object[] FD0Args = new Object[0];	//matching object array to hold the args
		//No args to load up
		commandName = "FDynamic0Args";
		AtomicCommand c2 = new AtomicCommand(d2, commandName, 0, FD0Args);
		Object c2Return = c2.invokeCommand();
		System.out.println("\nc2Return = " + c2Return);

        //Create a StaticFunction with 2 arguments
		Object[] FS2Args = new Object[2];	//matching object array to hold the args
		FS2Args[0] = "fs2a1";				//load up the args
		FS2Args[1] = "fs2a2";
		commandName = "FStatic2Args";
		AtomicCommand c3 = new AtomicCommand(d3, commandName, 2, FS2Args);
		Object c3Return = c3.invokeCommand();
		System.out.println("\nc3Return = " + c3Return);

        //Create a StaticFunction with 0 arguments
		Object[] FS0Args = new Object[0];	//matching object array to hold the args
		//No args to load up
		commandName = "FStatic0Args";
		AtomicCommand c4 = new AtomicCommand(d4, commandName, 0, FS0Args);
		Object c4Return = c4.invokeCommand();
		System.out.println("\nc4Return = " + c4Return);
    }

	/**
	 * Method execute
	 */
	public CommandResult execute() throws Exception
	{
        CommandResult commandResult = null;
		Method m;
		m = findMethod( targetClass_, methodName_, args_ );
        // A missing method logs the command and throws NoSuchMethodException to the caller.
        if (m == null)
        {
            DebugHelper.printDebugMsg( DebugHelper.DBG_NONE,
                    "Command.java: " +
                                       "Could not find method for command.\n\n" +
                                       this );
            throw new NoSuchMethodException("Could not find method for command.\n\n" + this);

        }

		// The method must return a CommandResult or the cast throws ClassCastException. For a
		// static method Method.invoke ignores targetObject_, so null is accepted there.
		try {
			// the invoked method returns the CommandResult.
			commandResult = (CommandResult) m.invoke( targetObject_, args_ );
		}
		catch (InvocationTargetException e)
		{
			// Rethrow the method's own exception so callers see it rather than the reflection
			// wrapper. A Throwable that is neither Exception nor Error is only printed, and null
			// is returned.
			Throwable realExc = e.getTargetException();
			if (realExc instanceof Exception)
			{
				Exception exc = (Exception) realExc;
				throw exc;
			}
			else if (realExc instanceof Error)
			{
				Error err = (Error) realExc;
				throw err;
			}
			else
			{
				System.err.println("In Command.execute, received unexpected exception:");
				System.err.println(realExc.getMessage());
				realExc.printStackTrace();
			}
		}

        return commandResult;
	}

    /**
     * A Class target means a static call; any other object is the instance to call on. A null
     * target throws at getClass. args is kept as passed, not copied.
     */
    protected void create( Object target, String methodName, Object[] args )
    {
        if (target instanceof Class)
        {
            targetClass_ = (Class) target;
            targetObject_ = null;
        }
        else
        {
            targetClass_ = target.getClass();
            targetObject_ = target;
        }
        methodName_ = methodName;
        args_ = args;
    }
    
    /**
     * The arity of the method to call comes from args.length alone.
     */
    public AtomicCommand( Object target, String methodName, int argCt,
            Object[] args )
	{
		super();
        create( target, methodName, args );
    }

    /**
     * Constructs method with zero parameters
     *
     * @param target
     * @param methodName
     */
     
    public AtomicCommand( Object target, String methodName ) 
    {
        // An empty array matches only methods with no parameters.
        Object[] args = {};
        create( target, methodName, args );
    }
    
    /**
     * Constructs method with one parameter
     *
     * @param target
     * @param methodName
     * @param arg1
     */
     
    public AtomicCommand( Object target, String methodName, Object arg1 ) 
    {
        Object[] args = {arg1};
        create( target, methodName, args );
    }
    
    /**
     * Constructs method with two parameters
     *
     * @param target
     * @param methodName
     * @param arg1
     * @param arg2
     */
     
    public AtomicCommand( Object target, String methodName, Object arg1, 
        Object arg2 ) 
    {
        Object[] args = {arg1, arg2};
        create( target, methodName, args );
    }

    /**
     * Constructs method with three parameters
     *
     * @param target
     * @param methodName
     * @param arg1
     * @param arg2
     * @param arg3
     */
     
    public AtomicCommand( Object target, String methodName, Object arg1, 
            Object arg2, Object arg3 ) 
    {
        Object[] args = {arg1, arg2, arg3};
        create( target, methodName, args );
    }

    /**
     * Constructs method with four parameters
     *
     * @param target
     * @param methodName
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg4
     */
     
    public AtomicCommand( Object target, String methodName, Object arg1, 
            Object arg2, Object arg3, Object arg4 ) 
    {
        Object[] args = {arg1, arg2, arg3, arg4};
        create( target, methodName, args );
    }

    /**
     * Constructs method with five parameters
     *
     * @param target
     * @param methodName
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg4
     * @param arg5
     */
     
    public AtomicCommand( Object target, String methodName, Object arg1, 
            Object arg2, Object arg3, Object arg4, Object arg5 ) 
    {
        Object[] args = {arg1, arg2, arg3, arg4, arg5};
        create( target, methodName, args );
    }

    /**
     * Constructs method with six parameters
     *
     * @param target
     * @param methodName
     * @param arg1
     * @param arg2
     * @param arg3
     * @param arg4
     * @param arg5
     * @param arg6
     */
     
    public AtomicCommand( Object target, String methodName, Object arg1, 
            Object arg2, Object arg3, Object arg4, Object arg5, Object arg6 ) 
    {
        Object[] args = {arg1, arg2, arg3, arg4, arg5, arg6};
        create( target, methodName, args );
    }


	/**
	* execute the method wrapped by the command and return the result.- may cause invocation exception
	*/
	Object invokeCommand() throws Exception
	{
		String msg;
		msg = "\nInvoking command " + methodName_ + " ...";
		CommandResult commandResult = execute();
		msg = "\nCommand " + methodName_ + " returns null object.";
		// The caller gets only the result value; the reverse command and the changed flag are
		// dropped.
		DebugHelper.debugAssert( commandResult != null, msg );
		return commandResult.returnValue_;
	}

	public String toString()
	{
        StringBuffer result = new StringBuffer( 
            "Class: " + targetClass_.getName() +
            "\nMethod: " + methodName_ );
        // A null argument is listed with type null.
        Class[] argTypes = new Class[args_.length];
        for (int i=0; i < args_.length; i++)
            argTypes[i] = args_[i] == null ? null : args_[i].getClass();
        if (argTypes.length > 0)
        {
            result.append("\nArgument types:");
            for (int i=0; i < argTypes.length; i++)
                result.append("\n   " + argTypes[i]);
        }
        return result.toString();
	}

}
