package gov.zenleza.trim.command;

import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.DebugHelper;

/**
   This class is used to execute undo-able commands. The processor only stores information on the
   last undoable command. */

public class UndoCommandProcessor {
  /**
    Executes a given command and makes it undoable. A newly executed undoable command
    erases the previous undoable command as there is only one undoable command at any one time. */
  public synchronized Object execute(Command cmd, String description, RootObject lastRoot)
      throws Exception
  {
    // Only Error is reported and rethrown here. Checked and runtime exceptions reach the caller
    // unreported, and executeNoException reports those.
    try {
      CommandResult result;
      // With a root, the command runs through that root's own processor instead of directly. undo
      // and redo later replay through the same root.
      if(lastRoot == null){
        result = cmd.execute();
      } else{
        result = lastRoot.getRootCommandProcessor().execute(cmd);
      }
      DebugHelper.debugAssert(result != null);
      // A non-null description replaces the previous undo state. A null description clears both
      // commands, so undo and redo both report unavailable until the next described command.
      if (description != null) {
        forward_ = cmd;
        description_ = description;
        // This is null when the command returned no reverse, and then getUndoInfo reports nothing
        // to undo.
        reverse_ = result.reverse_;
        didUndo = false;
        this.lastRoot = lastRoot;
      } else {
        reverse_ = null;
        forward_ = null;
        this.lastRoot = null;
      }
      return result.returnValue_;
    } catch (Error err) {
      // severity 2: error
      DefaultCommandSource.get().notifyOfException("Error", err, CommandSource.ERROR);
      throw err;
    }
  }

  /**
    Executes a given command. Undoable if descriptionForUndo is non-null and reversable. */
  public synchronized Object executeNoException(Command cmd, String descriptionForUndo
      , CommandSource source, RootObject lastRoot)
  {
    try {
      return execute(cmd, descriptionForUndo, lastRoot);
    } catch (Exception exc) {
      // A null message is replaced by an empty one, so the notice never reads "null".
      String message = exc.getMessage();
      if(message == null){
        message = "";
      }
      source.notify("Execution Error", exc.getClass().getName() + ": \n" +
          message, CommandSource.ERROR);
      DebugHelper.printStackTrace(exc);
      // A failure returns null, which callers cannot tell apart from a command whose return value
      // is null.
      return null;
    }
  }

  /**
    Reverses the last command. */
  public synchronized void undo(CommandSource source) {
    // Precondition: a reversible command has run and has not already been undone.
    DebugHelper.debugAssert(reverse_ != null && !didUndo && description_ != null);

    CommandResult result = null;
    try {
      if(lastRoot == null){
        result = reverse_.execute();
      } else{
        result = lastRoot.getRootCommandProcessor().execute(reverse_);
      }
      // A null result returns before didUndo changes, so undo stays offered and redo stays
      // unavailable.
      if(result == null ) return;
      // The reverse of the reverse becomes the redo command.
      forward_ = result.reverse_;
    } catch (Exception e) {
      source.notify("Execution Error", e.getMessage(), CommandSource.ERROR);
      e.printStackTrace();
      return;
    }
    // This is reached only after a successful reverse, switching the state to redo.
    didUndo = true;
  }

  /**
    Re-executes the last command. */
  public synchronized void redo(CommandSource source) {
    DebugHelper.debugAssert(forward_ != null && didUndo && description_ != null);

    CommandResult result = null;
    try {
      if(lastRoot == null){
        result = forward_.execute();
      } else{
        result = lastRoot.getRootCommandProcessor().execute(forward_);
      }
       // As in undo, a null result leaves didUndo and the commands unchanged.
       if(result == null)
         return;
      reverse_ = result.reverse_;
    } catch (Exception e) {
      source.notify("Execution Error", e.getMessage(), CommandSource.ERROR);
      e.printStackTrace();
      return;
    }
    // This is reached only after a successful redo, switching the state back to undo.
    didUndo = false;
  }


  /**
    Returns information on whether the last command can be reversed and if so what
    the command's name is. */
  public synchronized UndoRedoInfo getUndoInfo() {
    // Undo and redo alternate. didUndo false offers undo, didUndo true offers redo, and never both
    // at once.
    if (reverse_ != null && !didUndo)
      return new UndoRedoInfo("Undo " + description_, true);
    else
      return new UndoRedoInfo("Can't undo", false);
  }

  /**
    Returns information on whether the last command can be re-executed and if so what
    the command's name is. */
  public synchronized UndoRedoInfo getRedoInfo() {
    if (forward_ != null && didUndo)
      return new UndoRedoInfo("Redo " + description_, true);
    else
      return new UndoRedoInfo("Can't redo", false);
  }

  /**
    The last executed command. */
  protected Command forward_;

  /**
    The reversing command. */
  protected Command reverse_;

  /**
    A decription of how the command modifies a given object. */
  protected String description_;

  /**
    Reflects whether the reverse or forward command was last executed. */
  boolean didUndo;
  
  /**
   * If the command modifies only children properties of a root object
   * the specific command processor associated with that root object 
   * should be used instead of the Trim-wide command processor. 
   */
  protected RootObject lastRoot;
}
