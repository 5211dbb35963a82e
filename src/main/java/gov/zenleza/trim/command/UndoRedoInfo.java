package gov.zenleza.trim.command;

  /**
    This class is used for keeping track of the extent to which commands are undoable or
  redoable. An instance of this class is returned by the calls
  UndoCommandProcessor.getUndoInfo and UndoCommandProcessor.getRedoInfo.
  */

public class UndoRedoInfo {
  /**
    Constructor. */
  public UndoRedoInfo(String title, boolean isAvailable) {
    // The title is display text such as "Undo " plus the description, or "Can't undo" when
    // isAvailable is false.
    title_ = title;
    isAvailable_ = isAvailable;
  }

  /**
    Returns the title of the undo or redo command. */
  public String getTitle() {
    return title_;
  }

  /**
    Returns whether the command is undoable or redoable. */
  public boolean getIsAvailable() {
    return isAvailable_;
  }

  protected String title_;
  protected boolean isAvailable_;
}
