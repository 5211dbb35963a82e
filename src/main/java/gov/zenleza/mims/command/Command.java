/*
 * Base for undoable commands. Subclasses run execute, undo and redo and must call noteExecuted or
 * noteUndone so that getLastAction, which starts at NOT_EXECUTED, reports the last step.
 */
package gov.zenleza.mims.command;

public abstract class Command implements Cloneable {
	private int lastAction; 	  //cannot be final
  protected String description;

  protected Command(String description) {
    lastAction = NOT_EXECUTED;
    this.description = description;
  }
  /**
   * CommandProcessor compares getLastAction with EXECUTED and UNDONE to decide what to offer.
   */
  protected static int NOT_EXECUTED = 0;
  protected static int EXECUTED     = 1;
  protected static int UNDONE       = 2;

  public abstract void execute() throws Exception;
  public void noteExecuted() {lastAction = EXECUTED;}

  public abstract void undo() throws Exception;
  public abstract boolean canUndo();
  public void noteUndone() {lastAction = UNDONE;}

  public abstract void redo() throws Exception;

  public final int getLastAction() {return lastAction;}

  public String getDescription() {return description;}

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
