/*
 * Opens the named view's title-bar popup menu on a right click at the click point, unless the
 * scenario is locked.
 */
package gov.zenleza.mims.cse.scenario;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

class TitleBarPopupListener extends MouseInputAdapter {
  public void mouseClicked(MouseEvent evt) {
    // The modifiers must equal BUTTON3_MASK exactly, so a right click with Shift or Ctrl held
    // shows no menu.
    if ((evt.getModifiers() == InputEvent.BUTTON3_MASK) && !gui.scenario.getIsLocked()) {
      gui.getTitleBarPopup(viewName).show(tbar, evt.getX(), evt.getY());
    }
  }

  private final ScenarioGUI gui;
  private final String viewName;
  private final JComponent tbar;

  TitleBarPopupListener(ScenarioGUI gui, String viewName, JComponent tbar) {
    this.gui = gui;
    this.viewName = viewName;
    this.tbar = tbar;
  }
}
