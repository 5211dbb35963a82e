package gov.zenleza.mims.cse.scenario;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

class ScenarioGUI$3 extends MouseInputAdapter {
  public void mouseClicked(MouseEvent evt) {
    if ((evt.getModifiers() == InputEvent.BUTTON3_MASK) && !gui.scenario.getIsLocked()) {
      gui.getTitleBarPopup(viewName).show(tbar, evt.getX(), evt.getY());
    }
  }

  private final ScenarioGUI gui;
  private final String viewName;
  private final JComponent tbar;

  ScenarioGUI$3(ScenarioGUI p0, String viewName, JComponent tbar) {
    this.gui = p0;
    this.viewName = viewName;
    this.tbar = tbar;
  }
}
