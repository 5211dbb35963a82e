/*
 * Runs commands and keeps the last one for a single level of undo and redo. execute runs a clone
 * and remembers it. The availability checks read that copy's lastAction, which the command's own
 * noteExecuted and noteUndone calls set. The HandleException variants report failures through
 * DefaultUserInteractor instead of throwing.
 */
package gov.zenleza.mims.command;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Debug;

public class CommandProcessor {
  public static String CANNOT_UNDO = "Cannot undo";
  public static String CANNOT_REDO = "Cannot redo";
  private static String UNDO_PREFIX = "Undo ";
  private static String REDO_PREFIX = "Redo ";

  protected Command lastCommand = null;

  public void execute(Command command) throws Exception {
    // Running a clone leaves the caller's command free to be reused. If the copy's execute throws,
    // lastCommand keeps the previous command.
    Command copy = (Command)(command.clone());
    copy.execute();
    lastCommand = copy;
  }
  
  public void executeAndHandleException(Command command){
  	try	{execute(command);} catch(Exception e){ 
  		String ERROR_TITLE = "Error";
			  DefaultUserInteractor.get().notifyOfException(ERROR_TITLE, e, UserInteractor.ERROR);
  		}
  }

  /**
   * Undo needs the state EXECUTED, so after undo and redo it is offered again only if redo calls
   * noteExecuted, as CompositeCommand's redo does through execute.
   */
  public boolean isUndoAvailable() {
    return (lastCommand != null) &&
           (lastCommand.getLastAction() == Command.EXECUTED) &&
           lastCommand.canUndo();
  }
  public String getUndoDescription() {
    if (isUndoAvailable()) return UNDO_PREFIX + lastCommand.getDescription();
    else return CANNOT_UNDO;
  }
  /**
   * Redo ignores canUndo and depends only on the last step having been an undo.
   */
  public boolean isRedoAvailable() {
    return (lastCommand != null) &&
           (lastCommand.getLastAction() == Command.UNDONE);
  }
  public String getRedoDescription() {
    if (isRedoAvailable()) return REDO_PREFIX + lastCommand.getDescription();
    else return CANNOT_REDO;
  }
  public void undo() throws IllegalAccessException,Exception {
    if (!isUndoAvailable()) throw new IllegalAccessException("Undo was not available.");
    lastCommand.undo();              
  }

  public void undoAndHandleExceptions(){
  	 Debug.assertTrue(isUndoAvailable(), "Undo was not available.");
  	 try	{
  	 	lastCommand.undo();              
  	 	} catch(Exception e){ 
  	 		String ERROR_TITLE = "Error";
			    DefaultUserInteractor.get().notifyOfException(ERROR_TITLE, e, UserInteractor.ERROR);
  		}
  }
 

  public void redo() throws IllegalAccessException ,Exception {
    if (!isRedoAvailable()) throw new IllegalAccessException("Redo was not available.");
    lastCommand.redo();              
  }

  public void redoAndHandleExceptions(){
   	 Debug.assertTrue(isRedoAvailable(), "Redo was not available.");
  	 try	{
  	 	lastCommand.redo();              
  	 } catch(Exception e){ 
  	 			String ERROR_TITLE = "Error";
			    DefaultUserInteractor.get().notifyOfException(ERROR_TITLE, e, UserInteractor.ERROR);
  		}
  }

  /**
   * Clears the history for this CommandProcessor.  Future undo and redos will not be available.
   */
  public void clearHistory(){
    // With lastCommand null, both availability checks return false.
    lastCommand = null;
  }
}
