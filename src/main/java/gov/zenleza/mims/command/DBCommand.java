package gov.zenleza.mims.command;

import gov.zenleza.mims.db.DatabaseObject;
import gov.zenleza.mims.session.MIMSProperties;

/**
 * Wraps a command and saves the affected object to the database after the
 * wrapped command is executed or undone.
 */

public class DBCommand extends Command implements Cloneable  {
  DatabaseObject obj;
  Command command;


  public DBCommand(Command pCommand, DatabaseObject pObject) {
    super(pCommand.getDescription());
    command = pCommand;
    obj= pObject;
  }

   public synchronized void execute() throws Exception {
    // obj is saved only after the wrapped command succeeds. If the save throws, the command has
    // run but is not marked executed.
    command.execute();
    MIMSProperties.getDatabase().saveObject(obj);
    noteExecuted();
  }

   public synchronized void undo() throws Exception {
    command.undo();
    MIMSProperties.getDatabase().saveObject(obj);
    noteUndone();
  }

   public synchronized void redo() throws Exception {
    // Redo reruns the wrapped command's execute, not its redo, and saves again.
    execute();
  } 

   public boolean canUndo() {
    return command.canUndo();
  }
}
