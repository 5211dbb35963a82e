/*
 * Handles closing the description dialog from its window frame. It shares valueUpdated with the
 * EditScenarioDescriptionListener that created it, so the value it leaves there decides whether
 * that listener applies the edit; it then hides the window so the blocked dialog call returns.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditScenarioDescriptionCloseListener extends WindowAdapter {
  public void windowClosing(WindowEvent evt) {
    // The prompt appears only when neither button was pressed. Its answer replaces valueUpdated,
    // which the caller compares with YES.
    if (editListener.valueUpdated == -1) {
      editListener.valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", 
          "Save Changes to Description?", UserInteractor.YES_NO,
          UserInteractor.YES);
    }
    // Hiding ends the modal wait in actionPerformed, which disposes the dialog itself afterwards.
    evt.getWindow().setVisible(false);
  }

  private final EditScenarioDescriptionListener editListener;

  EditScenarioDescriptionCloseListener(EditScenarioDescriptionListener editListener) {
    this.editListener = editListener;
  }
}
