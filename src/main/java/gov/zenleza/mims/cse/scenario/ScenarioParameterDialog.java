/*
 * Shows a scenario's parameter values in a panel inside a frame, with File, Edit, Parameter and
 * Help menus. The frame observes its scenario: a change ID of -5 disposes it, and adding or
 * removing parameter references marks a visual update as required. Closing first sends a
 * focus-lost event to the focused component, then disposes the frame.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.PPanel;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.Menus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Dialog for parameter values of Scenario object.
 */
public class ScenarioParameterDialog extends GUIObserverFrame {
  protected Scenario scenario;
  protected PPanel ppanel;
  protected CommandProcessor processor;

  ScenarioParameterDialog(Scenario scenario, ScenarioGUI gui, boolean directories) {
    super("Parameter Values of " + scenario.getClassAndName(), scenario);
    this.scenario = scenario;
    this.processor = gui.getCommandProcessor();
    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());
    // The table is editable only when both the scenario and the GUI's editing info allow it; the
    // next flag is true when the GUI is not in a project.
    ppanel = new ScenarioParameterPanel(scenario, scenario.getCommandProcessor(),
          scenario.getScenarioParameterTableModel(), scenario.canEdit() && gui.editingInfo.allowEditing(),
          !gui.editingInfo.isInProject(), gui.editingInfo.getContainerName(),
          gui.editingInfo.getContainerBindName());
    // Must run after the panel is created, because the Edit and Parameter menus come from the
    // panel.
    buildMenu();
    cp.add(ppanel, BorderLayout.CENTER);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Sizes the frame to two-thirds of the screen, e.g. 1920x1080 gives 1280x720; the following
    // pack then resizes it to the preferred size.
    setSize((int)(screenSize.getWidth() / 1.5), (int)(screenSize.getHeight() / 1.5));
    pack();
    setVisible(true);
    toFront();
  }

  protected void buildMenu() {
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);
    JMenu menu = new JMenu("File");
    menuBar.add(menu);
    menu.setMnemonic('F');
    menu.add(Menus.createFileOpenProject());
    JMenuItem imi = new JMenuItem("Close Parameter Values Table");
    menu.add(imi);
    imi.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
              tryClosing();
          }
      });
    menu.add(Menus.displayProjectGUI());
    menu.add(Menus.createFileExit());
    menuBar.add(ppanel.getEditMenu());
    menuBar.add(ppanel.getParameterMenu());
    menuBar.add(HelpMenu.createStandardMenu("TOC", "Scenario_Parameters_Window"));
  }

  protected void handleCloseRequest() {
    // Lets the focused component handle losing focus before the frame is disposed.
    if(getFocusOwner() != null) {
      final Object last = getFocusOwner();
      ((Component)last).dispatchEvent(new FocusEvent((Component)last, FocusEvent.FOCUS_LOST));
    }
    dispose();
  }
  
  public void update(GUIObservable obs, int changeID, Object param) {
    // Notifications from any other observable are ignored.
    if(obs == scenario) {
      switch (changeID) {
      case -5:
        dispose();
        break;
      case Scenario.PARAMETERREFERENCES_ADDED:
      case Scenario.PARAMETERREFERENCES_REMOVED:
        VisualStateUpdater.noteUpdateRequired();
        break;
      default:
        break;
      }
    }
  }
  public void revalidate() {
    ppanel.revalidate();
  }
}
