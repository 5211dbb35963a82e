package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ScenarioGUI$28 extends WindowAdapter {
  public void windowClosing(WindowEvent evt) {
    // The prompt appears only when neither button was pressed. Its answer replaces valueUpdated,
    // which the caller compares with YES.
    if (this$1.valueUpdated == -1) {
      this$1.valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", 
          "Save Changes to property values?", UserInteractor.YES_NO,
          UserInteractor.YES);
    }
    evt.getWindow().setVisible(false);
  }

  private final ScenarioGUI$27 this$1;

  ScenarioGUI$28(ScenarioGUI$27 p0) {
    this.this$1 = p0;
  }
}
