/*
 * Builds the editing window for one BasicExecution, and the constructor shows it before returning.
 * initialize fills the tabs from the panels the execution's module supplies and takes the Edit and
 * Parameter menus from the BasicExecutionPanel among them. The window observes both the execution
 * and its scenario, so a rename retitles it and scenario notification -5 closes it. Closing saves
 * the selected tab index in the execution, may drop its status to PARAMETERS_NOT_SET, detaches
 * from the execution, clears its evaluators and disposes the frame.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.PPanel;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.cse.parameter.parameterControl.ParameterControlBox;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ModalEditor;
import gov.zenleza.mims.util.SetGUIODescription;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The GUI for viewing and entering Module data.
 */

public class BasicExecutionGUI extends GUIObserverFrame {
  protected BasicExecution execution;
  protected EditingInfo editingInfo;
  protected Scenario scenario;
  protected MimsDatabase db = MIMSProperties.getDatabase();
  protected CommandProcessor processor;

  protected int gap = 3;
  /**
   * Set to the last BasicExecutionPanel among the module's panels; initialize builds the Edit and
   * Parameter menus from it, so the module must supply one.
   */
  protected BasicExecutionPanel refPanel;
  protected JMenu parameterMenu;

  public JTabbedPane tabbedPane;
  /**
   * The tab shown before the current one, kept so that leaving a ParameterControlBox writes its
   * control values back to the parameters.
   */
  protected Component previousTab;

  protected BasicExecutionGUI(BasicExecution execution, Scenario scenario,
                              EditingInfo editingInfo) {
    super(execution);
    this.execution = execution;
    this.scenario = scenario;
    this.editingInfo = editingInfo;

    if (MIMSProperties.getLogoImage() != null) setIconImage(MIMSProperties.getLogoImage());
    // initialize ends by making the window visible, so the frame is on screen before the
    // constructor returns.
    initialize();
  }

  protected void initialize() {
    this.processor = editingInfo.getCommandProcessor();
    // Observing the scenario lets update() close this window when the scenario sends notification
    // -5.
    if (this.scenario != null) scenario.addObserver(this);
    execution.addObserver(this);

    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    tabbedPane = new JTabbedPane();
    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ce) {
        JTabbedPane pane = (JTabbedPane)ce.getSource();
        Component comp = pane.getSelectedComponent();
        if(parameterMenu != null && comp instanceof PPanel) {
          parameterMenu.setEnabled(true);
        }

        // Order matters: the old tab's controls are flushed to the parameters before the new tab's
        // controls are refreshed from them, so the new tab sees the latest edits.
        if (previousTab != null && previousTab instanceof ParameterControlBox)
          ((ParameterControlBox) previousTab).updateParameters();
        if (comp instanceof ParameterControlBox)
          ((ParameterControlBox) comp).updateControls();

        previousTab = comp;
      }
    });
    content.add(tabbedPane, BorderLayout.CENTER);

    // canEdit() is evaluated once here, so the panels keep the editability that held when the
    // window opened.
    Component[] guis = execution.getModule().getEditPanelsForExecution(this, execution, processor, canEdit(), editingInfo);
    int numPanels = guis.length;

    for (int i = 0; i < numPanels; i++){
      // Each tab is titled with its component's name, which the default-tab lookup below matches
      // against.
      tabbedPane.add(guis[i].getName(), guis[i]);
      if (guis[i] instanceof BasicExecutionPanel)
        refPanel = (BasicExecutionPanel)guis[i];
    }


    // ensure menus added in order shown
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);

    // FILE menu
    JMenu fileMenu = new JMenu("File");
    menuBar.add(fileMenu);
    fileMenu.setMnemonic('F');
    fileMenu.add(Menus.createFileOpenProject());
    JMenuItem closeWindow = new JMenuItem("Close " + execution.getReadableClassName(false));
    fileMenu.add(closeWindow);
    closeWindow.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tryClosing(); }
    });
    fileMenu.add(Menus.displayProjectGUI());
    fileMenu.add(Menus.createFileExit());

    // EDIT menu
    JMenu editMenu = refPanel.getEditMenu();
    // The panel's button state is recomputed each time the Edit menu opens, so menu items reflect
    // the current selection.
    editMenu.addMenuListener(new MenuListener() {
      public void	menuSelected(MenuEvent e) {
        refPanel.setButtonState();
      }
      public void	menuDeselected(MenuEvent e) { }
      public void	menuCanceled(MenuEvent e) { }
    });

    editMenu.addSeparator();
    editMenu.add(getEditExecutionDescMenuItem() );
    menuBar.add(editMenu);

    // Parameter Menu
    parameterMenu = refPanel.getParameterMenu();
    menuBar.add(parameterMenu);

    // HELP menu
    menuBar.add(HelpMenu.createStandardMenu("TOC", "Module_Instance_Window") );

    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

    // alter this formula to change starting size of GUI
    int y = (int) (size.getHeight() / 1.5);
    int x = (int) (size.getWidth()  / 1.2);

    this.pack();
    // The width comes from pack() and the height is two thirds of the screen height; on a
    // 1080-pixel-high screen that gives 1080 / 1.5 = 720.
    this.setSize(this.getWidth(), y);

    // A configured default tab name wins, matched case-insensitively; if no title matches, the
    // selection is left as it is. Otherwise the index saved by handleCloseRequest is restored.
    if (MIMSProperties.getDefaultModuleTab() != null) {
      for(int i = 0; i < tabbedPane.getTabCount(); i++) {
        if(tabbedPane.getTitleAt(i).equalsIgnoreCase(MIMSProperties.getDefaultModuleTab())) {
          tabbedPane.setSelectedIndex(i);
          break;
        }
      }
    }
    else
      tabbedPane.setSelectedIndex(execution.activePane);

    this.setVisible(true);
    this.toFront();
  }

  /**
   * Creates the parameter panel for an execution; derived classes may override.
   */
  public BasicExecutionPanel getParameterPanel(BasicExecution execution,
                                               CommandProcessor processor, boolean editable, EditingInfo info) {
    // createDataModel replaces the execution's current data model, so the returned panel is bound
    // to a freshly built model.
    return new BasicExecutionPanel(execution, processor, execution.createDataModel(editable, processor),
                                   editable, editingInfo.isInProject(), editingInfo.getContainerName(),
                                   editingInfo.getContainerBindName());

  }

  protected JMenuItem getEditExecutionDescMenuItem() {
    JMenuItem descItem = new JMenuItem("Edit Description");
    descItem.addActionListener( new ActionListener() {
                                  public void actionPerformed(ActionEvent ae) {
                                    String desc = ModalEditor.edit(
                                      new Frame(), "Description of " + execution.getName() + ":",
                                      execution.getDescription()
                                    );
                                    // A null result from the editor leaves the description
                                    // untouched.
                                    if (desc != null) {
                                      // The description change runs through the command processor
                                      // with the execution's updates suspended, and they are
                                      // propagated again once the command has run.
                                      execution.ignoreUpdates();
                                      processor.executeAndHandleException(
                                        new SetGUIODescription("Set " + execution.getReadableClassName(false) + " Description",
                                                               execution, desc)
                                      );
                                      execution.propogateUpdates();
                                    }
                                  }
                                });
    return descItem;
  }

  /**
   * The steps run in order: save the tab index, reset the status if the table changed, flush the
   * current control box, detach, clear evaluators, then dispose.
   */
  protected void handleCloseRequest() { // can be called by scenarioFrame closing or User clicking caption "X"
    // remember the selected pane for next run
    execution.activePane = tabbedPane.getSelectedIndex();

    if (refPanel.hasTableChanged()) {
       // If the status was COMPLETED, this change makes setStatus run the pre-execution duties
       // while the scenario is not executing; checkIfReady then raises the status to
       // PARAMETERS_SET unless some module parameter reference still requires action.
       execution.setStatus(Execution.PARAMETERS_NOT_SET);
       execution.checkIfReady();
    }
    if (previousTab != null && previousTab instanceof ParameterControlBox)
          ( (ParameterControlBox) previousTab).updateParameters();
    execution.removeObserver(this);
    execution.clearAllEvaluators();
    dispose();
  }

  /**
   * Only notifications from this window's execution or its scenario are acted on; any others are
   * ignored.
   */
  public void update(GUIObservable changedObject, int updateType, Object arg) {

    if (changedObject == execution) {
      switch (updateType) {
        case GUIObservable.OBJECT_DELETED:
          Debug.err.println("BasicExecutionyGUI received notification of delete");
          break;
        case Execution.PARAMETERREFERENCES_UPDATED: // update Dependency Parameter Panel
          refPanel.revalidate();
          VisualStateUpdater.noteUpdateRequired();
          break;

        case GUIObservable.NAME_CHANGED:
          // There is no break here, but this is the last case, so nothing falls through.
          setTitle();
      }
    }
     else if (changedObject == scenario) {
      switch (updateType) {
        // Scenario notification -5 closes this window through the same path as the user closing
        // it.
        case -5:
          handleCloseRequest();
      }
    }
  } // update()

  public void setTitle() {
    // The parent is the execution's MObject, so the title reads as the execution name followed by
    // "in" and that object's name.
    String name = execution.getName() + " in " + execution.getParent().getName();
    this.setTitle(name);
  }

  /**
   * Not editable if the parent scenario isn't editable
   * or the editing info says we can't.
   */
  public boolean canEdit() {
    boolean can = editingInfo.allowEditing();
    // Editing needs both the editing info's permission and, when there is a scenario, the
    // scenario's own permission.
    if (scenario != null) can = can && scenario.canEdit();
    return can;
  }
}
