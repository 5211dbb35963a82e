/*
 * Groups commands so that they execute, undo and redo as one. Execute runs the parts in order,
 * undo runs them in reverse, and redo runs execute again. Cloning copies each part so that a
 * processor's copy is independent.
 */
package gov.zenleza.mims.command;

import java.util.Collection;

public class CompositeCommand extends Command implements Cloneable {
  protected Command[] commands = null;

  public CompositeCommand(String pDescription, Command[] commands) {
    super(pDescription);
    this.commands = commands;
  }
  public CompositeCommand(String pDescription, Collection commands) {
    this(pDescription,(Command[])commands.toArray(new Command[0]));
  }
  
  public synchronized void execute() throws Exception {
    // If a part throws, the earlier parts stay executed and noteExecuted is skipped, so the
    // composite does not report EXECUTED.
    for (int i=0; i<commands.length; i++) commands[i].execute();
    noteExecuted();
  }

  public synchronized void undo() throws Exception {
    // Reverse order undoes later parts before the earlier parts they may depend on.
    for (int i=commands.length-1; i>=0; i--) commands[i].undo();
    noteUndone();
  }
  
  public synchronized void redo() throws Exception {
    execute();
  }

  public synchronized Object clone() throws CloneNotSupportedException {
    CompositeCommand command = (CompositeCommand)super.clone();
    // give the copy its own array so the original's commands are not replaced
    command.commands = new Command[commands.length];
    for (int i=commands.length-1; i>=0; i--) {
      command.commands[i] = (Command)commands[i].clone();
    }
    return command;
  }

  public boolean canUndo() {
    // One part that cannot undo makes the whole group non-undoable. An empty array returns true.
    for (int i=commands.length-1; i>=0; i--) {
      if (!commands[i].canUndo()) return false;
    }
    return true;
  }
}
