/*
 * Places a custom GUI module's process in a scenario and opens its execution editor. It then
 * searches every displayable BasicExecutionGUI frame for the "Show Custom GUI" button, and the
 * button must be enabled. Each matching frame is disposed after the search.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;

import junit.framework.TestCase;

/**
 * The execution editor of a Custom GUI External Module in a scenario offers Show Custom GUI.
 * Needs a display.
 */
public class MimsCustomGUIModuleTest extends TestCase {

  /**
   * Depth-first search of the component tree that returns the first JButton whose text matches
   * exactly, or null. A subtree holding a match is searched twice: once to test it and once to
   * return the button.
   */
  private static JButton find(Container c, String text) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component child = c.getComponent(i);
      if (child instanceof JButton && text.equals(((JButton) child).getText()))
        return (JButton) child;
      if (child instanceof Container && find((Container) child, text) != null)
        return find((Container) child, text);
    }
    return null;
  }

  public void testExecutionEditorOffersShowCustomGUI() throws Exception {
    Scenario scenario = new Scenario("scenario");
    BasicExtensibleMObject thing = new BasicExtensibleMObject("thing");
    scenario.addMObject(thing);
    Process process = new Process("custom", thing);
    process.setExecution(new CtrlFileCustomGUIModule("custom").getExecution());
    thing.addProcess(process);

    process.getExecution().edit(scenario, new EditingInfo(scenario, true, null, null, false, null));

    Frame[] frames = Frame.getFrames();
    JButton show = null;
    for (int i = 0; i < frames.length; i++) {
      // Frame.getFrames can also list frames that are no longer displayable, so only displayable
      // editor frames are searched.
      if (frames[i] instanceof BasicExecutionGUI && frames[i].isDisplayable()) {
        show = find(frames[i], "Show Custom GUI");
        // Each matching frame is disposed once it has been searched, so no window stays open after
        // the test.
        frames[i].dispose();
      }
    }
    assertNotNull(show);
    assertTrue(show.isEnabled());
  }
}
