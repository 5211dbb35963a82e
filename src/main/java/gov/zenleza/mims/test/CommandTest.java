/*
 * Tests the command undo/redo framework in three ways: a Command run directly, commands run
 * through a CommandProcessor that keeps an undo/redo history, and several commands grouped into a
 * CompositeCommand. The inner Command subclasses give observable effects. SimpleCommand sets the
 * shared static executed flag, and AppendCharacter edits a StringBuffer that its sibling commands
 * share. CantUndoCommand reports that it cannot be undone, and ExceptionCommand throws when
 * executed. setUp makes a fresh command and processor and clears the flag before each test, so no
 * test sees state left by another.
 */
package gov.zenleza.mims.test;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.StreamUserInteractor;

import java.util.ArrayList;

import junit.framework.TestCase;

public class CommandTest extends TestCase
{
    final String commandDescription = "test";
    SimpleCommand command;
    CommandProcessor commandProcessor;
    /**
     * Static so that instances of the inner command classes and the test methods read and write
     * one flag; because it outlives each test instance, setUp must reset it.
     */
    static boolean executed;

    public CommandTest(String name)
    {
	super(name);
    }

    protected void setUp()
    {
	command = new SimpleCommand(commandDescription);
	commandProcessor = new CommandProcessor();
	executed = false;
    }

    public void testCommand() throws Exception
    {
	command.execute();
	assertTrue (command.isDone());
	command.undo();
	assertTrue (!command.isDone());
	command.redo();
	assertTrue (command.isDone());
	assertEquals(commandDescription,
		     command.getDescription());
    }

    public void testCommandProcessor() throws Exception
    {
	assertEquals(CommandProcessor.CANNOT_UNDO,
		     commandProcessor.getUndoDescription());
	assertEquals(CommandProcessor.CANNOT_REDO,
		     commandProcessor.getRedoDescription());

	// Undo with an empty history must throw IllegalAccessException; if it returns normally, fail
	// ends the test.
	try
	{
	    commandProcessor.undo();
	    fail("undid before execute");
	}
	catch(IllegalAccessException iae){}

	assertTrue (!command.isDone());
	commandProcessor.execute(command);
	// The processor is expected to leave this object's done field false while the static flag
	// shows an execution ran, so the later checks rely on executed rather than isDone.
	assertTrue ("original command untouched", !command.isDone());
	assertTrue ("executed flag set", executed);
	assertEquals("undo description 1", commandProcessor.getUndoDescription(),
		     "Undo " + commandDescription);
	assertEquals("redo description 1", commandProcessor.getRedoDescription(), 
		       CommandProcessor.CANNOT_REDO);
	
	commandProcessor.undo();
	assertTrue (!executed);
	assertEquals(commandProcessor.getUndoDescription(),
		     CommandProcessor.CANNOT_UNDO);
	assertEquals(commandProcessor.getRedoDescription(),
		     "Redo " + commandDescription);

	commandProcessor.redo();
	assertTrue (executed);
	assertEquals(commandProcessor.getUndoDescription(),
		     "Undo " + commandDescription);
	assertEquals(commandProcessor.getRedoDescription(),
		     CommandProcessor.CANNOT_REDO);

	// After one execute, one undo and one redo, nothing is left to redo, so a second redo must
	// throw.
	try
	{
	    commandProcessor.redo();
	    fail("redid twice");
	}
	catch(IllegalAccessException iae){}

	commandProcessor.clearHistory();
	assertEquals(CommandProcessor.CANNOT_UNDO,
		     commandProcessor.getUndoDescription());
	assertEquals(CommandProcessor.CANNOT_REDO,
		     commandProcessor.getRedoDescription());

    }

    public void testCompositeCommand() throws Exception
    {
	StringBuffer buffer = new StringBuffer("abc");
	AppendCharacter appendA =
	    new AppendCharacter("add A", buffer, 'A');
	AppendCharacter appendB =
	    new AppendCharacter("add B", buffer, 'B');
	AppendCharacter appendC =
	    new AppendCharacter("add C", buffer, 'C');

	// With the buffer at "abc", execute gives "abcA" and undo drops the last character back to
	// "abc".
	commandProcessor.execute(appendA);
	assertEquals("add A", "abcA", buffer.toString());
	commandProcessor.undo();
	assertEquals("remove A", "abc", buffer.toString());

	Command[] commands 
	    = new Command[]{appendA, appendB, appendC};
	// Snapshot of "abc" taken after the undo, so the ArrayList variant below starts from the same
	// text.
	String buffer2 = buffer.toString();
	// All three appends share one buffer, and each undo deletes the last character, so undoing the
	// group turns "abcABC" back into "abc".
	CompositeCommand composite =
	    new CompositeCommand("Append Text", commands);

	commandProcessor.execute(composite);
	assertEquals("add three", "abcABC",
		     buffer.toString());
	commandProcessor.undo();
	assertEquals("remove three", "abc", buffer.toString());
	commandProcessor.redo();
	assertEquals("re-add three", "abcABC", buffer.toString());

	// Following tests the same thing with the composite command
	// constructor that takes an ArrayList

	StringBuffer buffer3 = new StringBuffer(buffer2);
	ArrayList list = new ArrayList();
	list.add(new AppendCharacter("add A", buffer3, 'A'));
	list.add(new AppendCharacter("add B", buffer3, 'B'));
	list.add(new AppendCharacter("add C", buffer3, 'C'));
	composite = new CompositeCommand("Append Text", list);
	commandProcessor.execute(composite);
	assertEquals("add three 2", "abcABC",
		     buffer3.toString());
	commandProcessor.undo();
	assertEquals("remove three 2", "abc", buffer3.toString());
	commandProcessor.redo();
	assertEquals("re-add three 2", "abcABC", buffer3.toString());

	// Test making a command that should not be undone.
	CantUndoCommand undoCommand = new CantUndoCommand("Can't be undone");
	// A command whose canUndo is false is expected to leave nothing available to undo.
	commandProcessor.execute(undoCommand);
	assertTrue("check if command can be undone",
		   !commandProcessor.isUndoAvailable());

	// Setting a new interactor to eliminate GUI components.
	DefaultUserInteractor.set(new StreamUserInteractor(System.in,
							   System.out,
							   System.err));
	// test making a command that throws an exception.
	ExceptionCommand excepCommand =
	    new ExceptionCommand("throws exception");
	// No assertion follows; the test passes as long as this call returns without rethrowing the
	// command's exception.
	commandProcessor.executeAndHandleException(excepCommand);
    }


    /**
     * Tracks its own done state and also the static executed flag, so the test can check both the
     * object it holds and whatever instance the processor ran.
     */
    class SimpleCommand extends Command
    {
	/* The value of done is true after the command is executed and false
	 * after it is undone.
	 */
	private boolean done = false;

	SimpleCommand(String description)
	{
	    super(description);
	}

	public void execute()
	{
	    done = true;
	    executed = true;
	    noteExecuted();
	}

	public void redo()
	{
	    execute();
	}

	public void undo()
	{
	    done = false;
	    executed = false;
	    noteUndone();
	}

	public boolean canUndo()
	{
	    return true;
	}

	/**
	 * Private, but the enclosing test class can still call it because this is an inner class.
	 */
	private boolean isDone()
	{
	    return done;
	}

	public String toString()
	{
	    return super.toString() + " done = " + done;
	}
    }

    class CantUndoCommand extends Command
    {
	CantUndoCommand(String description)
	{
	    super(description);
	}

	public void execute()
	{
	    noteExecuted();
	}

	public void redo()
	{
	    execute();
	}

	public void undo()
	{
	    noteUndone();
	}

	public boolean canUndo()
	{
	    return false;
	}
    }
    
    class ExceptionCommand extends Command
    {
	ExceptionCommand(String description)
	{
	    super(description);
	}

	public void execute() throws Exception
	{
	    if(1==1)
		throw new Exception("This exception should appear.");
	}

	public void redo() throws Exception
	{
	    execute();
	}

	public void undo()
	{
	    noteUndone();
	}

	public boolean canUndo()
	{
	    return false;
	}
    }
    
    class AppendCharacter extends Command
    {
	/**
	 * May be shared by several commands, which all append to and delete from the same end.
	 */
	StringBuffer buffer;
	char c;

	AppendCharacter(String description, StringBuffer buffer, char c)
	{
	    super(description);
	    this.buffer = buffer;
	    this.c = c;
	}

	public void execute() throws Exception
	{
	    buffer.append(c);
	    noteExecuted();
	}
	public void undo() throws Exception
	{
	    // Deletes the last character whatever it is, so undo restores the text only when commands
	    // are undone in the reverse order of execution. On an empty buffer, index -1 makes
	    // deleteCharAt throw StringIndexOutOfBoundsException.
	    buffer.deleteCharAt(buffer.length()-1);
	    noteUndone();
	}
	public boolean canUndo()
	{
	    return true;
	}        
         
	public void redo() throws Exception
	{
	    // Redo appends the same character again, which matches the earlier state only if undo
	    // removed exactly that character.
	    execute();

	}
    }
}
