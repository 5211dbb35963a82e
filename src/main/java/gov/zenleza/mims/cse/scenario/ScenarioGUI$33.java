package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ScenarioGUI$33 extends WindowAdapter {
  public void windowClosing(WindowEvent evt) {
    // The prompt appears only when neither button was pressed. Its answer replaces valueUpdated,
    // which the caller compares with YES.
    if (this$1.valueUpdated == -1) {
      this$1.valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", 
          "Save Changes to Description?", UserInteractor.YES_NO,
          UserInteractor.YES);
    }
    evt.getWindow().setVisible(false);
  }

  private final ScenarioGUI$32 this$1;

  ScenarioGUI$33(ScenarioGUI$32 p0) {
    this.this$1 = p0;
  }
}
