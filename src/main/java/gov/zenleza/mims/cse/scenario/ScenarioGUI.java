package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.parameter.parameterControl.ParameterInputPanel;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.genericiterator.AbstractIterator;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.mobject.BasicMObject;
import gov.zenleza.mims.mobject.DIASFrameworkObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectGUI;
import gov.zenleza.mims.mobject.ParameterSource;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.module.BaseModule;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.AbstractGUIObservable;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ModalEditor;
import gov.zenleza.mims.util.SetGUIODescription;
import gov.zenleza.mims.util.SetGUIOName;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * <code>ScenarioGUI</code> is the GUI frame needed for
 * interacting with a <code>Scenario</code>.
 */
public class ScenarioGUI extends GUIObserverFrame
implements WindowListener {
  public static final int LEFTRIGHT_SPLIT = 1;
  public static final int TOPBOTTOM_SPLIT = 2;

  // Top-level components
  Scenario scenario;
  /**
   * Taken from the scenario in the constructor; the undoable menu actions run their commands
   * through it, and it is handed to each EditingInfo built for editing a selected object.
   */
  CommandProcessor cmdProc;

  // Views
  private Vector views = new Vector();

  // Split panes
  private JSplitPane topBottomSplit;
  /**
   * topLeftRightSplit holds views 0 and 1, bottomLeftRightSplit holds views 2 and 3, and
   * topBottomSplit stacks the two. All three stay null until mainView runs, which is why
   * setSplitPaneView tests topBottomSplit before touching any pane.
   */
  private JSplitPane topLeftRightSplit;
  private JSplitPane bottomLeftRightSplit;

  // Menus
  private JMenuBar mbar = new JMenuBar();
  /**
   * Created on the first Edit Parameter Values action and reused afterwards, so later actions show
   * the same dialog instance again instead of building a new one.
   */
  private ScenarioParameterDialog scenarioParameterDialog;
  /**
   * Supplies the project name and bind name for library lookups, the editing permission and
   * project membership read by addViews, and is passed on to the static update helpers, which use
   * its command processor.
   */
  protected EditingInfo editingInfo;
  // Icons
  private ImageIcon defaultIcon = null;

  /**
   * Status icons are loaded from class-path resources when the frame is created; getExecIcon maps
   * execution status codes onto them, and lockIcon and unlockIcon mirror the scenario's lock state
   * on the lock button.
   */
  private ImageIcon noexecutableIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/scenario/icons/no_executable.jpg"));
  private ImageIcon notReadyIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/scenario/icons/not_ready.jpg"));
  private ImageIcon readyIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/scenario/icons/ready.jpg"));
  private ImageIcon runningIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/scenario/icons/running.jpg"));
  private ImageIcon completedIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/scenario/icons/completed.jpg"));
  private ImageIcon failedIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/scenario/icons/failed.jpg"));
  private ImageIcon lockIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/scenario/icons/lock.jpg"));
  private ImageIcon unlockIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/scenario/icons/unlock.jpg"));
  /**
   * The reset, start and stop icons for the control panel come from a separate toolbar graphics
   * resource path.
   */
  private ImageIcon resetIcon=new ImageIcon(this.getClass().getResource("/toolbarButtonGraphics/general/Undo16.gif"));
  private ImageIcon startIcon=new ImageIcon(this.getClass().getResource("/toolbarButtonGraphics/media/Play16.gif"));
  private ImageIcon stopIcon=new ImageIcon(this.getClass().getResource("/toolbarButtonGraphics/general/Stop16.gif"));

  // Other components
  private JButton lockButton;
  /**
   * These buttons are null until buildMenu calls getControlPanel, and setButtonState dereferences
   * all three, so button state can only be refreshed after the menu bar exists.
   */
  private JButton resetButton;
  private JButton startButton;
  private JButton stopButton;

  /**
   * Construct an instance of ScenarioGUI.
   * @param scenario
   * @param editingInfo
   */
  public ScenarioGUI(Scenario scenario, EditingInfo editingInfo) {
    // The frame registers itself as its own window listener so windowClosing runs when the user
    // closes the window.
    super(scenario);
    this.cmdProc = scenario.getCommandProcessor();
    addWindowListener(this);
    this.scenario = scenario;
    this.editingInfo = editingInfo;
    getContentPane().setLayout(new BorderLayout());
    // A size saved by an earlier handleCloseRequest wins; otherwise the frame is sized from the
    // screen.
    if (scenario.getGUISize() != null) {
      setSize(scenario.getGUISize());
    }
    else {
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // make 4/5 times the size
      int height = (int) (d.getHeight() / 1.25);
      int width = (int) (d.getWidth() / 1.25);
      int offsetHeight = (int) ( ( d.getHeight() - height) / 2);
      int offsetWidth = (int) ( ( d.getWidth() - width) / 2);
      setSize(width, height);
    }
    if(MIMSProperties.getLogoImage() != null) this.setIconImage(MIMSProperties.getLogoImage());

    // The order matters: addViews fills the views vector that buildMenu walks for the Print and
    // View menus, and mainView needs both the views and the frame size set above to place the
    // dividers.
    addViews();
    buildMenu();

    // mainView creates the split panes and converts the saved divider weights into pixel positions
    // using the frame's current width and height.
    getContentPane().add(mainView(), BorderLayout.CENTER);
    // reset all of the dependencies just to make sure
    verifyAllDependents(scenario);

    setForeground(Color.black);
    // The frame is shown only after views, menus and split panes are all in place.
    setVisible(true);
  }

  /**
   * Add the Views to this GUI.
   */
  public void addViews() {
    // Four candidate views are built in a fixed default order: tree, graph, parameter table, then
    // a tabbed panel for the custom input panels; the component names set by these views are the
    // keys used for saved order, View menu labels and getView lookups.
    ArrayList viewList = new ArrayList();
    viewList.add(new TreeView(this));
    viewList.add(new GraphView(this));
    // The parameter panel is editable only when the scenario itself can be edited and the editing
    // context allows editing; its fifth argument receives the negation of isInProject.
    viewList.add(new ScenarioParameterPanel(scenario,
      scenario.getCommandProcessor(),
      scenario.getScenarioParameterTableModel(),
      scenario.canEdit() && editingInfo.allowEditing(),
      !editingInfo.isInProject(),
      this.editingInfo.getContainerName(),
      this.editingInfo.getContainerBindName()
    ));
    viewList.add(new TabbedViewPanel("Input Panels"));

    // Saved order and titles are rebuilt from the component names whenever either array is missing
    // or its length differs from the number of candidates; for example a saved order of three
    // names against four views resets every title to its view's name.
    if(scenario.viewOrder == null || scenario.viewTitle == null || scenario.viewOrder.length != viewList.size()){
      scenario.viewOrder = new String[viewList.size()];
      scenario.viewTitle = new String[viewList.size()];
      // initialize the arrays with defaults
      for(int i=0; i<viewList.size(); i++){
        scenario.viewOrder[i] = ((JComponent) viewList.get(i)).getName();
        scenario.viewTitle[i] = scenario.viewOrder[i];
      }
    }

    // then match this to the real views
    for(int i=0; i<scenario.viewOrder.length; i++){
      for(Iterator ii=viewList.iterator(); ii.hasNext();){
        JComponent vw = (JComponent) ii.next();
        if(vw.getName().equals(scenario.viewOrder[i])){
          // A zero minimum size lets JSplitPane move a divider all the way to the edge, since
          // split panes respect their children's minimum sizes.
          vw.setMinimumSize(new Dimension(0, 0));
          ((ViewPanel) vw).setTitle(scenario.viewTitle[i]);
          views.add(vw);
          break;
        }
      }
    }
    // At this point the split panes are still null, so updateTabbedPanel only fills the tabs and
    // reinserts the tabbed panel into the vector.
    updateTabbedPanel();
    // Saved visibility flags are applied by position; flags beyond the number of views are skipped
    // by the bounds check.
    if(scenario.activeViews != null){
      for(int i=0; i<scenario.activeViews.length; i++){
        if(i < views.size()) ((JComponent) views.get(i)).setVisible(scenario.activeViews[i]);
      }
    }
    // Saved menu-bar flags are applied by position too, and only to views that report having a
    // menu bar.
    if(scenario.activeMenus != null){
      for(int i=0; i<scenario.activeMenus.length; i++){
        if(i < views.size()){
          if(((ViewPanel) views.get(i)).hasMenuBar()){
            ((ViewPanel) views.get(i)).setMenuBarVisible(scenario.activeMenus[i]);
          }
        }
      }
    }
    // The three weights are divider positions as fractions of frame height (index 0) and of frame
    // width (indexes 1 and 2); a missing or wrong-length array falls back to an even 0.5 split for
    // every divider.
    if(scenario.splitPaneWeights == null || scenario.splitPaneWeights.length != 3){
      scenario.splitPaneWeights = new float[] {0.5f, 0.5f, 0.5f};
    }
  }

  /**
   * Rebuilds the tabs of the first TabbedViewPanel in views from the scenario's current
   * input-panel list, one scrollable tab per panel titled with the panel's name, and then
   * reinstalls that panel at its own index through setSplitPaneView. It is called after every add,
   * edit, remove or reorder of input panels, so the tabs always reflect the list order.
   */
  private void updateTabbedPanel(){
    TabbedViewPanel tabbedPanel = null;
    int tabbedPanelIndex = 0;
    for(Iterator i=views.iterator(); i.hasNext();){
      ViewPanel vw = (ViewPanel) i.next();
      if(vw instanceof TabbedViewPanel){
        tabbedPanel = (TabbedViewPanel) vw;
        break;
      }
      // The counter advances only past non-matching views, so when the loop breaks it holds the
      // tabbed panel's index in views.
      tabbedPanelIndex++;
    }
    // With no tabbed view present there is nothing to rebuild.
    if(tabbedPanel == null) return;
    // reset the input panels
    tabbedPanel.getTabbedPane().removeAll();
    for(Iterator i=this.scenario.getInputPanels().iterator(); i.hasNext();){
      ParameterInputPanel panel = (ParameterInputPanel) i.next();
      // the component
      Component c = panel.createComponent(cmdProc, this.scenario);
      JScrollPane jsp = new JScrollPane(c);
      // Each scroll pane starts at half the frame's current size, for example 600 x 400 for a 1200
      // x 800 frame.
      Dimension d = new Dimension(this.getWidth()/2, this.getHeight()/2);
      jsp.setSize(d);
      tabbedPanel.getTabbedPane().add(jsp, panel.name);
    }
    // Reinstalling at the same index keeps the panel's preferred size, since setSplitPaneView
    // copies it from the component currently at that index, which is the panel itself.
    this.setSplitPaneView(tabbedPanelIndex, tabbedPanel);
  }

  /**
   * Stores v at position index of views, giving it the preferred size of the component it
   * replaces, and once the split panes exist also places it on the matching side: 0 top-left, 1
   * top-right, 2 bottom-left, 3 bottom-right. Any other index changes only the vector.
   */
  private void setSplitPaneView(int index, JComponent v){
    v.setPreferredSize(((JComponent) views.get(index)).getPreferredSize());
    v.setMinimumSize(new Dimension(0, 0));
    views.set(index, v);
    // Divider positions are captured before the component change and restored afterwards, because
    // replacing a side or calling resetToPreferredSizes moves the dividers.
    if (topBottomSplit != null) { // only once the split panes have been created
      int topBottomDividerLocation = topBottomSplit.getDividerLocation();
      int topLeftRightDividerLocation = topLeftRightSplit.getDividerLocation();
      int bottomLeftRightDividerLocation = bottomLeftRightSplit.getDividerLocation();
      switch (index) {
      case 0:
        topLeftRightSplit.setLeftComponent(v);
        break;
      case 1:
        topLeftRightSplit.setRightComponent(v);
        // just reset it to be safe
        topLeftRightSplit.resetToPreferredSizes();
        break;
      case 2:
        bottomLeftRightSplit.setLeftComponent(v);
        bottomLeftRightSplit.resetToPreferredSizes(); // just reset it to be safe
        break;
      case 3:
        bottomLeftRightSplit.setRightComponent(v);
        bottomLeftRightSplit.resetToPreferredSizes(); // just reset it to be safe
        break;
      }
      // Restoring all three positions keeps the layout the user had, whichever pane was touched.
      topBottomSplit.setDividerLocation(topBottomDividerLocation);
      topLeftRightSplit.setDividerLocation(topLeftRightDividerLocation);
      bottomLeftRightSplit.setDividerLocation(bottomLeftRightDividerLocation);
    }

  }

  /**
   * Build the menu system.
   * <ul>
   * <li>File Menu
   * <li>Scenario Menu
   * <li>View Menu
   * <li>Help Menu
   * <li>Execution control panel and lock button
   * </ul>
   */
  public void buildMenu() {
    ScenarioGUI inner = this;
    // The File menu is assembled first and added to the menu bar before the Scenario, View and
    // Help menus, which fixes their order left to right.
    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic('F');
    // help menu
    JMenu helpMenu = HelpMenu.createStandardMenu("TOC", "Scenario_Window");

    //
    // File menu
    // New scenario
    JMenuItem fileNew = new JMenuItem("New " + scenario.getReadableClassName(false)+"...");
    // The item's label uses the scenario's readable class name, so it reads New followed by that
    // name.
    fileMenu.add(fileNew);
    fileNew.addActionListener(newScenarioListener());
    // Open scenario
    JMenuItem fileOpen = new JMenuItem("Open Scenario...");
    fileMenu.add(fileOpen);
    fileOpen.addActionListener(openScenarioListener());

    // duplicate scenario
    JMenuItem fileDup = new JMenuItem("Duplicate Scenario...");
    fileMenu.add(fileDup);
    fileDup.addActionListener(duplicateScenarioListener());

    // Save scenario
    JMenuItem fileSave = new JMenuItem("Save");
    fileMenu.add(fileSave);
    // Ctrl+S is registered with onKeyRelease set to true, so the save fires when the key is
    // released.
    fileSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                                  InputEvent.CTRL_MASK,
                                                  true));
    fileSave.setMnemonic('S');
    fileSave.addActionListener(saveScenarioListener());

    // dynamically create the print menu based on the current views
    JMenu printMenu = new JMenu("Print...");
    // The Print submenu gets one entry per view in the order at build time; each entry is tied to
    // its panel object rather than to a position, so later swaps do not change what it prints.
    for(int i=0; i<views.size(); i++){
      printMenu.add(getPrintMenuItem((ViewPanel) views.get(i)));
    }
    fileMenu.add(printMenu);
    // The log viewer entry appears only when a standard log is configured.
    if (MIMSProperties.getStandardLog() != null) fileMenu.add(Menus.viewLogMenu());
    // Close scenario
    JMenuItem fileClose = new JMenuItem("Close");
    fileMenu.add(fileClose);
    // Close hands off to tryClosing instead of disposing directly.
    fileClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tryClosing();
      }
    });

    fileMenu.add(Menus.displayProjectGUI());
    fileMenu.add(Menus.editAdminInfoMenu());

    fileMenu.add(Menus.createFileExit());
    // The menu bar receives the menus first and then plain panels, the control panel and the lock
    // panel, which sit to the right of the menus.
    mbar.add(fileMenu);
    mbar.add(getScenarioMenu());
    mbar.add(getViewMenu());
    mbar.add(helpMenu);
   mbar.add(getControlPanel());
    // The lock button is icon-only with an empty border, and its icon is set from the current lock
    // state when the menu is built.
    lockButton = new JButton();
    lockButton.setOpaque(false);
    lockButton.setBorderPainted(true);
    lockButton.setFocusPainted(false);
    lockButton.setContentAreaFilled(false);
    lockButton.setBorder(new EmptyBorder(0, 0, 0, 0));
    lockButton.setIcon( scenario.getIsLocked() ?  lockIcon: unlockIcon);
    // add the lock button
    lockButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Toggling reads the state back after setLock so the icon shows what the scenario actually
        // holds; the Lock item in the Scenario menu repeats the same two steps.
        scenario.setLock(!scenario.getIsLocked());
        lockButton.setIcon( scenario.getIsLocked() ? lockIcon: unlockIcon);
      }
    });
    // A right-aligned flow panel pushes the lock icon to the right edge of the menu bar.
    JPanel lockPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    lockPanel.add(lockButton);
    mbar.add(lockPanel);
    setJMenuBar(mbar);
  }



  /**
   * Build and return the main view, a split pane holding all of the views.
   */
  private JComponent mainView() {
    // Each view's title bar gets a popup listener; getTitleBarPopup is called on every trigger, so
    // the popup always reflects the view's current position, visibility and menu-bar state.
    for(int i=0; i<views.size(); i++){
      ViewPanel vp = (ViewPanel) views.get(i);
      // set title bar
      String name = ( (JComponent) vp).getName();
      JComponent titleBar = vp.getTitleBar();
      // Both press and release are checked because Swing reports the popup trigger on press on
      // some platforms and on release on others.
      titleBar.addMouseListener(new MouseAdapter() {
        public void mouseReleased(MouseEvent evt) {
          if (evt.isPopupTrigger()) {
            getTitleBarPopup(name).show( (JComponent) evt.getSource(),
                                        evt.getX(), evt.getY());
          }
        }
        public void mousePressed(MouseEvent evt) {
          if (evt.isPopupTrigger()) {
            getTitleBarPopup(name).show( (JComponent) evt.getSource(),
                                        evt.getX(), evt.getY());
          }
        }
      });

    }


    // The panes are built straight from positions 0 to 3 of views, so all four slots must be
    // filled before this runs.
    topLeftRightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                            (JComponent) views.elementAt(0),
                            (JComponent)views.elementAt(1));
    topLeftRightSplit.setOneTouchExpandable(true);
    bottomLeftRightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                               (JComponent)views.elementAt(2),
                               (JComponent)views.elementAt(3));
    bottomLeftRightSplit.setOneTouchExpandable(true);
    topBottomSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                            topLeftRightSplit,
                            bottomLeftRightSplit);
    topBottomSplit.setOneTouchExpandable(true);

    // Hidden or empty views are folded away before the saved divider positions are applied.
    refreshSplitPanes();

    // Weights become pixels against the frame size, for example a weight of 0.3 on an
    // 800-pixel-high frame puts the vertical divider at 240.
    topBottomSplit.setDividerLocation( (int) (scenario.splitPaneWeights[0] * this.getHeight()));
    topLeftRightSplit.setDividerLocation( (int) (scenario.splitPaneWeights[1] * this.getWidth()));
    bottomLeftRightSplit.setDividerLocation( (int) (scenario.splitPaneWeights[2] * this.getWidth()));
    // Hidden views get a default preferred size from weights 1 and 0, for example 600 x 400 for a
    // 1200 x 800 frame with even weights, so they reappear at that size when shown again.
    Dimension defaultSize = new Dimension( (int) (scenario.splitPaneWeights[1]*this.getWidth()), (int) (scenario.splitPaneWeights[0]*this.getHeight()));
    for(int i=0; i<this.views.size(); i++){
      JComponent view = (JComponent) views.get(i);
      // Visible views keep their current size as their preferred size, which later
      // resetToPreferredSizes calls then honour.
      if(view.isVisible()){
        view.setPreferredSize(view.getSize());
      }else{
        view.setPreferredSize(defaultSize);
      }
    }
    return topBottomSplit;
  }

  /**
   * Show, hide and size the split panes according to which views are visible.
   */
  private void refreshSplitPanes() {
    // One visibility flag per split-pane position, 0 to 3.
    boolean v[] = new boolean[4];
    for(int i=0; i<views.size(); i++){
      v[i] = ((JComponent) views.get(i)).isVisible();
      // special case for the tabbed panel: hide it when it has no tabs
      if(v[i] && views.get(i) instanceof TabbedViewPanel){
        if(((TabbedViewPanel) views.get(i)).getTabbedPaneCount() == 0){
          ((JComponent) views.get(i)).setVisible(false);
          v[i] = false;
        }
      }
    }
    // hide the top or bottom pane if both of its views are hidden
    topLeftRightSplit.setVisible(v[0] || v[1]);
    // A hidden side pane is also disabled so its divider cannot be dragged.
    topLeftRightSplit.setEnabled(topLeftRightSplit.isVisible());
    bottomLeftRightSplit.setVisible(v[2] || v[3]);
    bottomLeftRightSplit.setEnabled(bottomLeftRightSplit.isVisible());
    // just do this to reset
    topBottomSplit.setDividerLocation( (int) (0.5 * this.getHeight()));
    // Dividers are first set to the midpoint and then reset to preferred sizes, so the layout
    // follows the views' preferred sizes rather than stale divider positions.
    topLeftRightSplit.setDividerLocation( (int) (0.5 * this.getWidth()));
    bottomLeftRightSplit.setDividerLocation( (int) (0.5 * this.getWidth()));
    topBottomSplit.resetToPreferredSizes();
    topLeftRightSplit.resetToPreferredSizes();
    bottomLeftRightSplit.resetToPreferredSizes();
    // A divider is 8 pixels wide only when both of its sides are visible and 0 otherwise; for
    // flags {true, false, true, true} the top divider is 0, the bottom 8, and the vertical one 8
    // because both side panes remain visible.
    topLeftRightSplit.setDividerSize(v[0] && v[1]  ? 8 : 0);
    bottomLeftRightSplit.setDividerSize(v[2] && v[3]? 8 : 0);
    topBottomSplit.setDividerSize(topLeftRightSplit.isVisible() && bottomLeftRightSplit.isVisible()? 8 : 0);
  }


    /**
     * Builds the reset, start and stop buttons inside a lowered grey panel and wraps it in a
     * second centred panel with a blank spacer label; their enabled state is kept current by
     * setButtonState.
     */
    private JPanel getControlPanel() {
      JPanel jp = new JPanel(new FlowLayout(FlowLayout.CENTER));
      jp.setBorder(new BevelBorder(BevelBorder.LOWERED));
      jp.setBackground(Color.lightGray);
      // reset button
      resetButton=new JButton(resetIcon);
      // The reset, start and stop actions each re-check isExecuting, so clicking them in the wrong
      // state does nothing even if a button is still enabled.
      resetButton.setToolTipText("Reset to prior execution state");
      resetButton.setOpaque(false);
      resetButton.setContentAreaFilled(false);
      resetButton.setBorderPainted(true);
      resetButton.setFocusPainted(false);
      resetButton.setBorder(new EmptyBorder(0, 0, 0, 0));

      resetButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Reset applies only when idle: executions go back to not run, the terminated flag is
          // cleared and all evaluators are released, the same steps as Reset All in the Scenario
          // menu.
          if(!scenario.isExecuting()){
            scenario.resetToNotRun();
            scenario.terminated = false;
            ParameterEvaluator.releaseAll();
          }
        }
      });
      jp.add(resetButton);

      jp.add(new JLabel(" "));

      // start
      startButton = new JButton(startIcon);
      // Start clears the terminated flag and releases evaluators before executing all of the
      // scenario's executions, the same steps as Execute Ready Modules.
      startButton.setToolTipText("Start Execution");
      startButton.setOpaque(false);
      startButton.setContentAreaFilled(false);
      startButton.setBorderPainted(true);
      startButton.setFocusPainted(false);
      startButton.setBorder(new EmptyBorder(0, 0, 0, 0));

      startButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          if (!scenario.isExecuting()) {
            scenario.terminated = false;
          ParameterEvaluator.releaseAll();
          scenario.execute(scenario.getExecutions());
        }
      }
    });
      jp.add(startButton);

      jp.add(new JLabel(" "));

      // stop
      stopButton = new JButton(stopIcon);
      stopButton.setToolTipText("Terminate Execution");
      // Stop starts disabled and is enabled by setButtonState only while the scenario is
      // executing.
      stopButton.setEnabled(false);
      stopButton.setOpaque(false);
      stopButton.setContentAreaFilled(false);
      stopButton.setBorderPainted(true);
      stopButton.setFocusPainted(false);
      stopButton.setBorder(new EmptyBorder(0, 0, 0, 0));

      stopButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Stop halts execution, marks the scenario as terminated and releases evaluators.
          if (scenario.isExecuting()) {
            scenario.stopExecution();
            scenario.terminated = true;
            ParameterEvaluator.releaseAll();
            // The title is recomputed from the new execution state, so the Executing suffix
            // follows isExecuting.
            setTitle();
          }
        }
      });
      jp.add(stopButton);

      // The spacer label offsets the control buttons within the menu bar.
      JPanel jpEF = new JPanel(new FlowLayout(FlowLayout.CENTER));
      jpEF.add(new JLabel("          "));
      jpEF.add(jp);
      return jpEF;
    }

    /**
     * Start and reset are enabled only while idle and stop only while executing, for example an
     * executing scenario gives start false, stop true, reset false.
     */
    private void setButtonState() {
    boolean exe = scenario.isExecuting();
      startButton.setEnabled(!exe);
      stopButton.setEnabled(exe);
      resetButton.setEnabled(!exe);
      // Tabbed input panels are editable only while the scenario is idle.
      for(Iterator i=views.iterator(); i.hasNext();){
        ViewPanel vp = (ViewPanel) i.next();
        if(vp instanceof TabbedViewPanel){
          ((TabbedViewPanel) vp).setEditing(!exe);
        }
      }
    }

  /**
   * Get the popup menu for a view's title bar
   *
   *
   * @param name String Name of the view associated
   *               with the title bar
   * @return JPopupMenu
   */
  final JPopupMenu getTitleBarPopup(String name) {
    // The view is looked up by component name each time the popup is built, so entries act on
    // wherever that view sits now.
    JPopupMenu popup = new JPopupMenu();
    final JComponent currentView = getView(name);
    final ViewPanel vpanel = (ViewPanel) currentView;
    JMenuItem changeTitleMenu = new JMenuItem("Change title");
    changeTitleMenu.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e) {
        // A null result from the prompt, such as a cancelled dialog, leaves the title unchanged.
        String old = vpanel.getTitle();
        String title = DefaultUserInteractor.get().
          getString("Change View Title", "Title:", old);
        if (title != null) {
          vpanel.setTitle(title);
        }
      }
    });
    popup.add(changeTitleMenu);
    // Hiding is reversible through the view's checkbox in the View menu; refreshSplitPanes then
    // folds away any pane left empty.
    JMenuItem hide = new JMenuItem("Hide view");
    hide.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        currentView.setVisible(false);
        refreshSplitPanes();
      }
    });

    popup.add(hide);

    // The toggle appears only for views with a menu bar, and its label reflects the state at the
    // moment the popup is built.
    if(vpanel.hasMenuBar()){

      JMenuItem toggleMenuMenu = new JMenuItem(vpanel.isMenuBarVisible() ? "Hide menu" : "Show menu");
      toggleMenuMenu.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            (vpanel).setMenuBarVisible(!(vpanel).isMenuBarVisible());
            }
          });

      popup.add(toggleMenuMenu);
    }


    // Position of this view in views, captured for the swap actions below.
    int i = views.indexOf(currentView);
    JMenu swapMenu = new JMenu("Swap view");


    // One swap entry per other view, labelled with its title and disabled when that view is
    // hidden.
    for (int j = 0; j < views.size(); j++) {
      ViewPanel vp = (ViewPanel) views.get(j);
      if (vp != currentView) {
        final int index2 = j;
        final int index1 = i;
        JMenuItem swapTo = new JMenuItem(vp.getTitle());
        swapTo.setEnabled(((Component) vp).isVisible());
        swapMenu.add(swapTo);
        swapTo.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
            JComponent c1 = (JComponent) views.get(index1);
            JComponent c2 = (JComponent) views.get(index2);
            // A blank placeholder first takes index2, inheriting c2's preferred size; c2 then
            // moves to index1 with c1's size, and c1 moves to index2 with the placeholder's, which
            // is c2's old size. Preferred sizes therefore stay with positions: swapping a graph at
            // 1 with a table at 2 leaves slot 1 as sized before.
            setSplitPaneView(index2, new JPanel());
            setSplitPaneView(index1, c2);
            setSplitPaneView(index2, c1);
            // Visibility of the panes is recomputed because the swap may move a hidden view into a
            // different pane.
            refreshSplitPanes();
          }
        });
      }
    }
    popup.add(swapMenu);
    return popup;
  }

  /**
   * Return a reference to the Scenario
   * @return Scenario
   */
  public Scenario getScenario() {
    return scenario;
  }

  /**
   * Return a reference to the CommandProcessor
   * @return CommandProcessor
   */
  public CommandProcessor getCommandProcessor() {
    return cmdProc;
  }

  /**
   * Set offset location.
   */
  public void setOffsetLocation() {
    // A location saved by handleCloseRequest takes precedence over the superclass's default offset
    // placement.
    if (scenario.getGUILocation() != null) {
      setLocation(scenario.getGUILocation());
    }
    else {
      super.setOffsetLocation();
    }
  }

  /**
   * Hide the window when it is closing.
   * @param e WindowEvent
   */
  public void windowClosing(WindowEvent e) {
    // Closing through the window only hides the frame; saving layout and disposing happen in
    // handleCloseRequest.
    this.setVisible(false);
  }
  /**
   * Windows listener not used
   * @param e WindowEvent
   */
  public void windowClosed(WindowEvent e) {}
  /**
   * Windows listener not used
   * @param e WindowEvent
   */
  public void windowOpened(WindowEvent e) {}
  /**
   * Windows listener not used
   * @param e WindowEvent
   */
  public void windowIconified(WindowEvent e) {}
  /**
   * Windows listener not used
   * @param e WindowEvent
   */
  public void windowDeiconified(WindowEvent e) {}
  /**
   * Windows listener not used
   * @param e WindowEvent
   */
  public void windowActivated(WindowEvent e) {}
  /**
   * Windows listener not used
   * @param e WindowEvent
   */
  public void windowDeactivated(WindowEvent e) {}


  /**
   * Store the window and view layout in the scenario, save the scenario
   * to the database if it is stored there, and dispose of this frame.
   */
  public void handleCloseRequest() {
    // Location and size are stored so the next frame for this scenario reopens at the same place
    // and size.
    scenario.setGUILocation(getLocationOnScreen());
    scenario.setGUISize(getSize());
    // Visibility and menu flags are reallocated to the current number of views, while viewOrder
    // and viewTitle are overwritten in place and so must be at least that long, which addViews
    // arranges.
    scenario.activeViews = new boolean[views.size()];
    scenario.activeMenus = new boolean[views.size()];
    for(int i=0; i<scenario.activeViews.length; i++){
      // Order is saved from the current positions, so swaps made in this session persist.
      scenario.viewOrder[i] = ((JComponent) views.get(i)).getName();
      scenario.activeViews[i] = ((JComponent) views.get(i)).isVisible();
      scenario.viewTitle[i] = ((ViewPanel) views.get(i)).getTitle();

      // set default
      scenario.activeMenus[i] = false;
      // Only graph and tree views store expansion state and menu-bar visibility; other views keep
      // the default false.
      if(views.get(i) instanceof GraphView){
         scenario.graphExpandedFlags = ((GraphView) views.get(i)).getExpandedFlags();
         scenario.activeMenus[i] = ((GraphView) views.get(i)).isMenuBarVisible();
      }
      if(views.get(i) instanceof TreeView){
         scenario.treeExpandedFlags = ((TreeView) views.get(i)).getExpandedFlags();
         scenario.activeMenus[i] = ((TreeView) views.get(i)).isMenuBarVisible();
      }

    }
    // The cast turns the divider location into a float before dividing, so a divider at 240 on an
    // 800-pixel frame stores 0.3 instead of integer division's 0.
    scenario.splitPaneWeights[0] = (float) topBottomSplit.getDividerLocation()/this.getHeight();
    scenario.splitPaneWeights[1] = (float) topLeftRightSplit.getDividerLocation()/this.getWidth();
    scenario.splitPaneWeights[2] = (float) bottomLeftRightSplit.getDividerLocation()/this.getWidth();

    // Dependents are pruned and evaluators cleared before any save, so the stored scenario carries
    // neither.
    verifyAllDependents(scenario);
    scenario.clearAllEvaluators();
    try {
      // A save is attempted only for scenarios held in the database that also have a project bind
      // name, and only when the database accepts the object.
      if (scenario.getDBInfo().isInDB() && this.editingInfo.getContainerBindName()!=null){
        MimsDatabase db = MIMSProperties.getDatabase();
        if (db.canSaveObject(scenario)) {
          db.saveObject(scenario);
        }
        // The object is released after the save check whether or not it was saved.
        db.releaseObject(scenario);
      }
      // Dispose sits inside the try, so a save or release failure reports an error and leaves the
      // frame open.
      this.dispose();
    }
    catch (Exception ex) {
      DefaultUserInteractor.get().
        notifyOfException("Failure While Closing", ex,
                          UserInteractor.ERROR);
    }
  }

  /**
   * Set the title to be the class, and name of the scenario.
   */
  public void setTitle() {
    // The suffix appears only while the scenario reports it is executing.
    setTitle(scenario.getClassAndName()+(scenario.isExecuting()?" (Executing)":""));
  }


  /**
   * Prompt user for and create (if valid name) a new Scenario.
   * Add the new scenario to the Project.
   *
   * @return ActionListener for listening for user's decision.
   */
  private ActionListener newScenarioListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The readable class name is read once and reused in the prompt title, message and error
        // text.
        String mclass = scenario.getReadableClassName(false);
        try {
          // The prompt creates the new scenario and adds it to the current project in one call; a
          // null result ends the action without opening anything.
          Scenario mobj = (Scenario) LibraryGUI.promptForNameCreateAndAdd("New " + mclass,
                                       "Enter name for new " + mclass.toLowerCase(),
                                       editingInfo.getContainerName(),
                                       editingInfo.getContainerBindName(),
                                       Scenario.class);
          if (mobj != null) {
            ScenarioGUI newsgui = new ScenarioGUI(mobj,
                                                  new EditingInfo(mobj,
                                                                  true, editingInfo.getContainerName(),
                                                                  editingInfo.getContainerBindName(),
                                                                  true, mobj.getCommandProcessor()));
              // The new frame is placed 15 pixels right of and below this one so it does not sit
              // exactly on top.
              newsgui.setLocation(getX() + 15, getY() + 15);
              newsgui.setVisible(true);
            }
          }
          catch (Exception ex) {
            DefaultUserInteractor.get().
              notifyOfException("Error creating " + mclass.toLowerCase(), ex,
                              UserInteractor.ERROR);
          }
        }
      }
    ;
  }

  /**
   * Integrate the instructions to open a Scenario from the Library.
   * @return ActionListener for listening for user's instructions.
   */
  private ActionListener openScenarioListener() {
    final ScenarioGUI sgui = this;
    return new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // The chooser is limited to the current project: one owner pair of container name and
          // bind name.
          List owners = new ArrayList(1);
          owners.add(new LabeledPair(editingInfo.getContainerName(),
                                     editingInfo.getContainerBindName()));
          String category = scenario.getLibraryCategory();
          List names = Library.getMemberNames(owners, category, false);
          // The chooser allows several selections, and each chosen scenario opens in its own
          // frame.
          List lps = ComparableChooser.choose(sgui, "Open Scenarios",
              "Choose one or more Scenarios to open.", names, true);
          for (Iterator i = lps.iterator(); i.hasNext(); ) {
            LabeledPair lp = (LabeledPair) i.next();
            Scenario mobj = (Scenario)
                Library.getMember(editingInfo.getContainerBindName(),
                                  category, lp.getLabel(),
                                  1);
            // Each new frame gets an EditingInfo for the same project and the opened scenario's
            // own command processor.
            new ScenarioGUI(mobj,
                            new EditingInfo(mobj, true,
                                            editingInfo.getContainerName(),
                                            editingInfo.getContainerBindName(),
                                            true, mobj.getCommandProcessor()));
          }
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().
              notifyOfException("Failure While Opening " +
                                scenario.getReadableClassName(true), ex,
                                UserInteractor.ERROR);
        }
      }
    };
  }
   /**
   * Prompt user for and create (if valid name) a duplicate copy of the
   * Scenario and add it to the Library.
   */
  private ActionListener duplicateScenarioListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        String mclass = scenario.getReadableClassName(false);
        try {
          // A database-held scenario is saved first; any failure of that save is swallowed and
          // duplication continues.
          if (scenario.getDBInfo().isInDB()) {
            MIMSProperties.getDatabase().saveObject(scenario);
          }
        }
        catch (Exception ex) {
        }
        String name = DefaultUserInteractor.get().getString(
            "Duplicate " + mclass, "Enter name for duplicate copy",
            "copy of " + scenario.getName());
        // A cancelled or blank name ends the action before anything is cloned.
        if (name == null || name.trim().length() == 0) {
          return;
        }
        try {
          // The clone is renamed, added to the project library, then fetched back by the new name
          // so the new frame edits the stored member.
          Scenario sc_lib = (Scenario) scenario.cloneForLibrary();
          sc_lib.setNameFromLibrary(name);
          List mlist = new ArrayList();
          mlist.add(sc_lib);
          Library.addMembers(editingInfo.getContainerName(),
                             editingInfo.getContainerBindName(),
                             mlist, false);
          Scenario mobj = (Scenario)
              Library.getMember(editingInfo.getContainerBindName(),
                                sc_lib.getLibraryCategory(),
                                name,
                                1);
          ScenarioGUI newsgui = new ScenarioGUI(mobj,
              new EditingInfo(mobj,
                              true, editingInfo.getContainerName(),
                              editingInfo.getContainerBindName(),
                              true, mobj.getCommandProcessor()));
              mobj.setGUILocation(new Point(getX() + 15, getY() + 15));
              newsgui.setVisible(true);
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().
            notifyOfException("Error creating " + mclass.toLowerCase(), ex,
                              UserInteractor.ERROR);
        }

            }
          };
        }

  /**
   * Integrate the instructions to save the Scenario in the Library.
   * @return ActionListener for listening for user's instructions.
   */
  public ActionListener saveScenarioListener() {
    final ScenarioGUI sgui = this;
    return new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // Only scenarios held in the database are saved; for others the action does nothing.
          if (scenario.getDBInfo().isInDB()) {
            MIMSProperties.getDatabase().saveObject(scenario);
          }
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().
            notifyOfException("Failure While Saving " +
            scenario.getReadableClassName(true), ex,
                              UserInteractor.ERROR);
        }
      }
    };
  }


  /**
   * update
   *
   * @param o Observable
   * @param updateCode int
   * @param arg Object
   */
  public void update(GUIObservable o, int updateCode, Object arg) {
    // Notification codes are handled as follows; any code not listed falls to the default and is
    // ignored.
    switch (updateCode) {
      // This code disposes the frame.
      case -5:
        dispose();
        break;
      // This code only writes a message to the debug stream.
      case -4:
        Debug.err.println("ScenarioGUI received notification of delete");
        break;
      // This code and an execution-state change both refresh the buttons and the title.
      case -1:
      case Scenario.EXECUTION_STATE_CHANGED:
        setButtonState();
        setTitle();
        break;
      // Parameter reference changes only flag that a screen update is needed.
      case Scenario.PARAMETERREFERENCES_ADDED:
      case Scenario.PARAMETERREFERENCES_REMOVED:
        VisualStateUpdater.noteUpdateRequired(); // note need screen update
        break;
      // A scenario state change refreshes the buttons and flags a screen update but leaves the
      // title alone.
      case Scenario.SCENARIO_STATE_CHANGED:
        setButtonState();
        VisualStateUpdater.noteUpdateRequired(); // note need screen update
        break;
      default:
        break;
    }
  }

  /**
   * Return the name of the project containing this scenario.
   * @return String containing name of project (can be null for anonymous.)
   */
  String getProjectName() {
    return editingInfo.getContainerName();
  }

  /**
   * Return the library name of the project containing this scenario.
   * @return String containing bind name of project (can be null for anonymous.)
   */
  String getProjectBindName() {
    return editingInfo.getContainerBindName();
  }

  /**
   * Get View Menu to enable toggling in the GUI
   * @return JMenu View menu
   */
  private JMenu getViewMenu() {
    // set view menu
    JMenu view = new JMenu("View");
    view.setMnemonic('V');
    // One checkbox per view is added first, so menu component i is the checkbox for view i;
    // menuSelected below relies on this when it casts the first entries.
    for (int i = 0; i < views.size(); i++) {
      view.add(getViewCheckBox(i, ( (JComponent) views.get(i)).isVisible()));
    }
    view.addSeparator();
    view.add(getCustomPanelMenu());
    view.addSeparator();
    view.add(this.getResizeMenu());
    view.addSeparator();
    view.add(this.getShowEvalItem());


    // Checkbox states are refreshed every time the menu opens, because popups can hide views
    // without going through these items.
    view.addMenuListener(new MenuListener() {

       public void menuSelected(MenuEvent e) {
         for (int i = 0; i < views.size(); i++) {
           JCheckBoxMenuItem jcb =
               ( (JCheckBoxMenuItem) view.getMenuComponent(i));
           // The checkbox text is the view's component name, which is how getView finds the
           // matching component.
           JComponent comp = getView(jcb.getText());
           jcb.setSelected(comp.isVisible());
           // The tabbed panel's checkbox is disabled while it has no tabs, matching
           // refreshSplitPanes, which hides an empty tabbed panel.
           if(comp instanceof TabbedViewPanel){
             jcb.setEnabled(((TabbedViewPanel) comp).getTabbedPaneCount() > 0);
           }
        }
       }

       public void menuDeselected(MenuEvent e) {
       }

       public void menuCanceled(MenuEvent e) {
       }
       });

  return view;
}


  /**
   * Return the list of JComponents
   *
   * @return List - list of JComponents
   */
  public List getViews() {
    // A null vector is replaced by an empty one, so callers never receive null.
    if (views == null) {
      views = new Vector();
    }
    return views;
  }

  /**
   * Looks a view up by component name, not by its editable title, walking views in order and
   * returning the first match.
   */
  public JComponent getView(String title) {
    for (Iterator i = views.iterator(); i.hasNext(); ) {
    JComponent c = (JComponent) i.next();
    if (c.getName().equals(title)) return c;
    }
    // A missing name prints a message and returns null, so callers must expect null for names not
    // present.
    System.out.println(title+" not found");
    return null;
  }

  /**
   * Return the JMenuBar
   *
   * @return JMenuBar
   */


  public JMenuBar getMBar() {
    return mbar;
  }

  /**
   * Return the lock button
   *
   * @return JButton
   */

  public JButton getLockButton(){
        return lockButton;
  }

  /**
   * Return the lock icon
   *
   * @return ImageIcon
   */
  public ImageIcon getLockIcon() {
    return lockIcon;
  }

  /**
   * Return the unlock icon
   *
   * @return ImageIcon
   */

  public ImageIcon getUnlockIcon() {
    return unlockIcon;
  }

  /**
   * Build the JMenuItem to enable
   * the display of a view
   *
   * @param i int
   * @param active boolean
   * @return JCheckBoxMenuItem
   */
  protected JCheckBoxMenuItem getViewCheckBox(int i, boolean active) {
    // The checkbox label is the component name, which lets the listener find the view again
    // through getView.
    JComponent comp = (JComponent) views.get(i);
    JCheckBoxMenuItem cb = new JCheckBoxMenuItem(comp.getName(), active);
    cb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JCheckBoxMenuItem jcb = (JCheckBoxMenuItem) e.getSource();
        // Visibility follows the checkbox state and the split panes are refreshed so empty panes
        // fold away.
        getView(jcb.getText()).setVisible(jcb.getState());
        refreshSplitPanes();
      }
    });
    return cb;
  }


  /**
   * Build the Scenario menu
   *
   *
   * @return JMenu
   */
  private JMenu getScenarioMenu() {
    JMenu scenarioMenu = new JMenu("Scenario");



    // Scenario menu
    JMenuItem editParametersItem = new JMenuItem("Edit Parameter Values");
    scenarioMenu.add(editParametersItem);
    // Opening the parameter dialog first hides whichever view currently sits at index 2 and
    // refreshes the panes.
    editParametersItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        ((JComponent) views.get(2)).setVisible(false);
        refreshSplitPanes();
        // The dialog is created once with the scenario's edit right and reused afterwards;
        // revalidate refreshes its layout before it is shown.
        if(scenarioParameterDialog == null){
          scenarioParameterDialog = new ScenarioParameterDialog(
                  scenario,
                  ScenarioGUI.this,
                  scenario.canEdit());
        }
        scenarioParameterDialog.revalidate();
        scenarioParameterDialog.setVisible(true);
      }
    });


    // The mnemonic is the first letter of the menu title, S.
    scenarioMenu.setMnemonic("Scenario".charAt(0));
    scenarioMenu.add(getEditScenarioAsModuleMenuItem());
    scenarioMenu.add(getEditScenarioDescriptionMenuItem());
    JMenuItem lock = new JMenuItem("Lock");
    scenarioMenu.add(lock);
    lock.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The same toggle as the lock button, updating that button's icon so both stay in step.
        scenario.setLock(!scenario.getIsLocked());
        lockButton.setIcon( scenario.getIsLocked() ? lockIcon :
                           unlockIcon);
      }
    });
    scenarioMenu.addSeparator();
    JMenuItem runALL = new JMenuItem("Execute Ready Modules");
    // Ctrl+E fires on key release; the listener itself checks isExecuting, so the shortcut does
    // nothing while running.
    runALL.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
                                                 InputEvent.CTRL_MASK,
                                                 true));
    scenarioMenu.add(runALL);
    runALL.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Same steps as the start button: clear terminated, release evaluators, execute all
        // executions.
        if (!scenario.isExecuting()) {
          scenario.terminated = false;
          ParameterEvaluator.releaseAll();
          scenario.execute(scenario.getExecutions());
        }
      }
    });
    JMenuItem stopAll = new JMenuItem("Stop All");
    // Ctrl+K fires on key release and only has an effect while executing.
    stopAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K,
        InputEvent.CTRL_MASK,
        true));
    stopAll.setMnemonic('S');
    scenarioMenu.add(stopAll);
    stopAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (scenario.isExecuting()) {
          scenario.stopExecution();
          scenario.terminated = true;
          ParameterEvaluator.releaseAll();
          setTitle();
        }
      }
    });
    JMenuItem resetAll = new JMenuItem("Reset All");
    // Ctrl+R fires on key release and only has an effect while idle.
    resetAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
        InputEvent.CTRL_MASK,
        true));
    resetAll.setMnemonic('r');
    scenarioMenu.add(resetAll);
    resetAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Same steps as the reset button.
        if (!scenario.isExecuting()) {
          scenario.resetToNotRun();
          scenario.terminated = false;
          ParameterEvaluator.releaseAll();
        }
      }
    });

    JMenuItem viewLog = new JMenuItem("View Execution Log");
    scenarioMenu.add(viewLog);
    // The item is enabled on menu opening only when the scenario has an execution log file.
    viewLog.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        FileMethods.displayFile(scenario.getExecutionLogFile());
      }
    });
    scenarioMenu.addSeparator();
    JMenuItem runSel = new JMenuItem("Execute Selected");
    runSel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
    });
    JMenuItem stopSel = new JMenuItem("Stop Selected");
    stopSel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
    });
    JMenuItem resetSel = new JMenuItem("Reset Selected");
    scenarioMenu.add(resetSel);
    resetSel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Views are searched in order and only the first one with a selected object is reset; the
        // method returns after it.
        for (Iterator i = views.iterator(); i.hasNext(); ) {
          ViewPanel view = (ViewPanel) i.next();
          MObject mo = view.getSelectedMObject();
          if (mo == null) {
            continue;
          }
          // When resetStatus returns true the command history is cleared, so earlier undo steps
          // are no longer available.
          if (mo.resetStatus()) {
            getCommandProcessor().clearHistory();
          }
          return;
        }
      }
    });
    // Enablement is recomputed each time the menu opens, from execution state, log presence,
    // selection and lock state.
    scenarioMenu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent evt) {
        boolean hasSelection = scenario.selectedMObject != null;
        boolean executing = scenario.isExecuting();
        // Run is enabled only when idle and stop only while executing, for example while running
        // Execute Ready Modules is greyed and Stop All is active.
        runALL.setEnabled(!executing);
        stopAll.setEnabled(executing);
        resetAll.setEnabled(!executing);
        viewLog.setEnabled(scenario.hasExecutionLogFile());
        boolean vSelection = false;
        for (Iterator i = views.iterator(); i.hasNext(); ) {
          ViewPanel view = (ViewPanel) i.next();
          if (view.getSelectedMObject() != null) {
            vSelection = true;
            break;
          }
        }
        runSel.setEnabled(false);
        stopSel.setEnabled(false);
        // Reset Selected needs a selection in some view and an idle scenario.
        resetSel.setEnabled(vSelection && !executing);
        lock.setText((scenario.getIsLocked()) ? "Unlock Scenario" : "Lock Scenario");
        // Edit Parameter Values is enabled only while the view named Parameter Table is hidden.
        JComponent scenarioParameterTable = getView("Parameter Table");
        editParametersItem.setEnabled(!scenarioParameterTable.isVisible());

      }

      // On closing, run, stop and reset are re-enabled so their Ctrl shortcuts keep working, since
      // Swing ignores accelerators of disabled items; the listeners guard the execution state
      // themselves.
      public void menuDeselected(MenuEvent evt) {
        runALL.setEnabled(true);
        stopAll.setEnabled(true);
        resetAll.setEnabled(true);
      }

      public void menuCanceled(MenuEvent evt) {
      }
    });
    return scenarioMenu;
  }

  /**
   * Edit the Scenario as Module Properties.
   * @return JMenuItem
   */
  protected JMenuItem getEditScenarioAsModuleMenuItem() {
    // The action is delegated to EditScenarioAsModuleListener with this frame.
    JMenuItem edit = new JMenuItem("Allow use as Module");
    edit.addActionListener(new EditScenarioAsModuleListener(ScenarioGUI.this));
   return edit;
  }




  /**
   * Edit the Scenario description.
   * @return JMenuItem
   */
  protected JMenuItem getEditScenarioDescriptionMenuItem() {
    // The label uses the scenario's library category and the action is delegated to
    // EditScenarioDescriptionListener.
    JMenuItem edit = new JMenuItem(
      "Edit " + scenario.getLibraryCategory() + " Description");
    edit.addActionListener(new EditScenarioDescriptionListener(ScenarioGUI.this));
    return edit;
  }
  /**
   * Builds the item that adds a library domain object to the scenario as an undoable command,
   * placed where the mouse last was in the graph view.
   */
  protected JMenuItem getAddDomainObjectMenuItem() {
    JMenuItem addMObject = new JMenuItem(
      "Add Domain Object");
    addMObject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // The chooser is scoped to this frame's project name and bind name.
          List lo_list =
            LibraryGUI.chooseAndGetMembers("Domain Object",
                                           true, false, true,
                                           2, false,
                                           ScenarioGUI.this.getProjectName(),
                                           ScenarioGUI.this.getProjectBindName(),
                                           null);
          // Only the first chosen object is added; an empty choice adds nothing.
          if (lo_list.size() > 0) {
            MObject mo = (MObject) lo_list.get(0);
            // The object is positioned from getMousePositionGraphView, which falls back to a fixed
            // point when there is no graph view.
            mo.setLocation(getMousePositionGraphView());
            Scenario.AddMObjectCmd cmd = new Scenario.AddMObjectCmd(
              "Add Domain Object " + mo.getName(), scenario, mo);
            // Adding through AddMObjectCmd on the command processor makes the addition undoable.
            cmdProc.executeAndHandleException(cmd);
          }
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().
            notifyOfException("Failure Adding Domain Object", ex,
                              UserInteractor.ERROR);

        }

      }
    });
    return addMObject;
  }

  /**
   * Same flow as adding a domain object, but the chooser is restricted to DIASFrameworkObject
   * members; the error title is shared with the domain object item.
   */
  protected JMenuItem getAddFrameworkObjectMenuItem() {
    JMenuItem addDObject = new JMenuItem(
      "Add Framework Object");
    addDObject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          List lo_list =
              LibraryGUI.chooseAndGetMembers(DIASFrameworkObject.class,
                                             true, false, true,
                                             2, false,
                                             getProjectName(),
                                             getProjectBindName(),
                                             null);
          // Only the first chosen member is added, and an empty choice does nothing.
          if (lo_list.size() > 0) {
            DIASFrameworkObject mo = (DIASFrameworkObject) lo_list.get(0);
            mo.setLocation(getMousePositionGraphView());
            Scenario.AddMObjectCmd cmd = new Scenario.AddMObjectCmd(
              "Add Framework Object " + mo.getName(), scenario, mo);
            cmdProc.executeAndHandleException(cmd);
          }
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().
              notifyOfException("Failure Adding Domain Object", ex,
                                UserInteractor.ERROR);
        }
      }
    });
    return addDObject;
  }

  protected JMenuItem getRemoveObjectMenuItem() {
    JMenuItem rmMObject = new JMenuItem("Delete Object");
    // The Delete key is bound as the accelerator, and the action re-checks execution state and
    // selection itself.
    rmMObject.setAccelerator(KeyStroke.getKeyStroke("DELETE"));
    rmMObject.setMnemonic('D');
    rmMObject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        MObject mobj = scenario.selectedMObject;
        // Nothing is deleted while executing or without a selection. A dialog result of CANCEL abandons
        // the delete; any other result runs the removal through the command processor.
        if (scenario.isExecuting() || mobj == null) {
          return;
        }
        else {
          if (DefaultUserInteractor.get().selectOption(
              "Confirm Delete Object",
              "Deleting Object cannot be undone.  Proceed?",
              UserInteractor.OK_CANCEL,
              UserInteractor.CANCEL) == UserInteractor.CANCEL) {
            return;
          }
          else {
            Scenario.RemoveMObjectCmd cmd = new Scenario.RemoveMObjectCmd(
              "Delete Object " + mobj.getName(), scenario, mobj);
            cmdProc.executeAndHandleException(cmd);
          }
        }
      }
    });
    return rmMObject;
  }

  /**
   * Builds the item that opens the selected object's own editor for this scenario.
   */
  protected JMenuItem getEditObjectMenuItem() {
    JMenuItem editMObject = new JMenuItem("Edit Object");
    editMObject.setMnemonic('E');
    editMObject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The editor receives an EditingInfo for this scenario, the project names, the scenario's
        // edit right and this frame's command processor.
        if (scenario.selectedMObject != null) {
          scenario.selectedMObject.editFromScenario(scenario,
              new EditingInfo(scenario,
                              true, editingInfo.getContainerName(),
                              editingInfo.getContainerBindName(),
                              scenario.canEdit(),
                              cmdProc));
        }
      }
    });
    return editMObject;
  }




  /**
   * Builds the item that renames the selected object after prompting with its current name.
   */
  protected JMenuItem getRenameObjectMenuItem() {
    JMenuItem renameMObject = new JMenuItem("Rename Object");
    renameMObject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (scenario.selectedMObject != null) {
          MObject mobj = scenario.selectedMObject;
          String name = DefaultUserInteractor.get().
            getString("Rename Object", "Name:", mobj.getName());
          // A cancelled prompt returns null and leaves the name unchanged.
          if (name != null) {
            cmdProc.executeAndHandleException(new SetGUIOName(
              "Set Object's Name", (AbstractGUIObservable) mobj, name));
            // The name is set through an undoable SetGUIOName command and then also applied
            // directly with setNameFromLibrary.
            mobj.setNameFromLibrary(name);
          }
        }
      }
    });
    return renameMObject;
  }

  /**
   * Delegates to the static updateMObject with this frame's editing context.
   */
  protected JMenuItem getUpdateObjectMenuItem() {
    JMenuItem updateDObject = new JMenuItem("Update Object");
    updateDObject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (scenario.selectedMObject != null) {
          MObject mobj = scenario.selectedMObject;
          ScenarioGUI.updateMObject(scenario, mobj, editingInfo);
        }
      }
    });
    return updateDObject;
  }

  /**
   * Builds the item that copies the selected object into the project library under a chosen name.
   */
  protected JMenuItem getCopyMObjectToProjectMenuItem() {
    JMenuItem copyMObject = new JMenuItem("Copy Object to Project");
    copyMObject.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (scenario.selectedMObject != null) {
          MObject mobj = scenario.selectedMObject;
          String name = DefaultUserInteractor.get().
            getString("Set Name of Object", "Name:", mobj.getName());
          if (name != null) {
            try {
              List mlist = new ArrayList();
              // A library clone is renamed, leaving the object in the scenario unchanged.
              BasicMObject mo_lib = (BasicMObject)mobj.cloneForLibrary();
              mo_lib.setName(name);
              mlist.add(mo_lib);
              Library.addMembers(ScenarioGUI.this.getProjectName(),
                                 ScenarioGUI.this.getProjectBindName(),
                                 mlist, false);
            }
            catch (Exception ex) {
              // Failures are reported with a generic message and the stack trace is printed.
              DefaultUserInteractor.get().
                notify("Failure", "Can't create copy of Object to Project",
                       UserInteractor.ERROR);
              ex.printStackTrace();
            }
          }
        }
      }
    });
    return copyMObject;
  }

  /**
   * Builds the item that edits the selected object's description in a modal editor.
   */
  protected JMenuItem getEditObjectDescMenuItem() {
    JMenuItem editDesc = new JMenuItem("Edit Object Description");
    editDesc.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (scenario.selectedMObject != null) {
          MObject mobj = scenario.selectedMObject;
          // The editor is given a new Frame as its owner; a null result means no change.
          String desc = ModalEditor.edit(new Frame(),
                         "Description of " + mobj.getName() + ":",
                         mobj.getDescription());
          if (desc != null) {
            // The description command runs between ignoreUpdates and propogateUpdates on the
            // object.
            mobj.ignoreUpdates();
            cmdProc.executeAndHandleException(new SetGUIODescription(
                "Set Domain Object's Description", (AbstractGUIObservable)mobj,desc));
            mobj.propogateUpdates();
          }
        }
      }
    });
    return editDesc;
  }

  /**
   * Builds the item that adds a new named Process to the selected object.
   */
  protected JMenuItem getAddProcessMenuItem() {
    JMenuItem addProcess = new JMenuItem("Add Process");
    addProcess.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        MObject mobj = scenario.selectedMObject;
        if (mobj != null) {
          String name = DefaultUserInteractor.get().
            getString("New Process",
                      "Enter non-empty name for new Process",
                      "");
          // A cancelled or empty name adds nothing.
          if (name != null && name.length() > 0) {
            // Names must be unique within the object: a name already used by one of its processes
            // is reported and not added.
            if (mobj.getProcess(name) == null) {
              Process process = new Process(name, mobj);
              MObject.AddProcessCmd cmd =
                  new MObject.AddProcessCmd(mobj, process);
              cmdProc.executeAndHandleException(cmd);
            }
            else {
              // The error names the object's class, its name and the duplicate process name.
              DefaultUserInteractor.get().
                  notify("Error",
                         mobj.getReadableClassName(false) + ": [" + mobj.getName() +
                         "] already has a " + "Process" +
                         " [" + name + "] defined.", UserInteractor.ERROR);
            }

          }
        }
      }
    });
    return addProcess;
  }

  /**
   * Builds the item that removes the selected object's selected process.
   */
  protected JMenuItem getRemoveProcessMenuItem() {
    JMenuItem removeProcess = new JMenuItem("Remove Process");
    removeProcess.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        MObject mobj = scenario.selectedMObject;
        if (mobj != null) {
          Process process = mobj.getSelectedProcess();
          // The single removal is wrapped in a CompositeCommand titled Remove Process.
          Command[] cmds = new Command[1];
          if (process != null) {
            cmds[0] = new MObject.RemoveProcessCmd(mobj, process.getName());
            cmdProc.executeAndHandleException(new CompositeCommand(
                "Remove Process", cmds));
          }

        }
      }
    });
    return removeProcess;
  }

  /**
   * Builds the item that moves the selected process up one place; the object menu enables it only
   * when the process is not first.
   */
  protected JMenuItem getReorderProcessMenuItem() {
    JMenuItem reorderProcess = new JMenuItem("Move Process up in list");
    reorderProcess.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        BasicMObject mobj = (BasicMObject) scenario.selectedMObject;
        if (mobj != null) {
          Process process = mobj.getSelectedProcess();
          BasicMObject.ReorderProcessCmd cmd = new BasicMObject.
              ReorderProcessCmd(mobj, process);
          cmdProc.executeAndHandleException(cmd);
        }
      }
    });
    return reorderProcess;
  }

  /**
   * The selected object is captured when the item is built, so the checkbox acts on the object
   * selected at popup time.
   */
  protected JMenuItem getHideProcessNamesMenuItem() {
    boolean hide = false;
    // With no selection the checkbox starts unchecked and clicking it has no effect.
    final MObject mobj = scenario.selectedMObject;
    if (mobj != null) {
      hide = mobj.hideProcessNames();
    }
    JMenuItem hideProcessNameItem = new JCheckBoxMenuItem("Hide Process Names", hide);
    hideProcessNameItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JCheckBoxMenuItem jcb = (JCheckBoxMenuItem) ae.getSource();
        if (mobj != null) {
          // The flag is applied to the object and the frame is repainted to show or hide the
          // names.
          mobj.hideProcessNames(jcb.getState());
          repaint();
        }
      }
    });
 return hideProcessNameItem;
 }


  /**
   * Builds the item that lets the user pick a module instance for the selected process.
   */
  protected JMenuItem getSetExecutionMenuItem() {
    JMenuItem setExecution = new JMenuItem("Set Module Instance");
    setExecution.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The selected object and process are read at click time.
        final Process process = scenario.selectedMObject.getSelectedProcess();
        repaint();
        MObjectGUI.promptUserSetExecution(process,
                                editingInfo,
                                ScenarioGUI.this);
      }
    });

    return setExecution;
  }

  /**
   * Builds the item that updates the module instance of the selected process.
   */
  protected JMenuItem getUpdateExecutionMenuItem() {
    JMenuItem updateExecution = new JMenuItem("Update Module Instance");
    updateExecution.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        Process process = scenario.selectedMObject.getSelectedProcess();
        repaint();
        MObjectGUI.updateModule(process,
          editingInfo);
      }
    });
    return updateExecution;
  }


  /**
   * The item calls expandAll on the view it was built for.
   */
  protected JMenuItem getExpandAllMenuItem(ViewPanel tView){
    final ViewPanel vPanel = tView;
    JMenuItem expandAll = new JMenuItem("Expand All");
    expandAll.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        vPanel.expandAll();

      }

    });
    return expandAll;
  }

   /**
    * The item calls collapseAll on the view it was built for.
    */
   protected JMenuItem getCollapseAllMenuItem( ViewPanel tView){
     final ViewPanel vPanel = tView;
     JMenuItem collapseAll = new JMenuItem("Collapse All");
     collapseAll.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e){
        vPanel.collapseAll();
       }
     });
     return collapseAll;
  }

  /**
   * The item is labelled with the view's component name and prints that view.
   */
  protected JMenuItem getPrintMenuItem( ViewPanel tView){
     final ViewPanel vPanel = tView;
     JMenuItem printMenuItem = new JMenuItem(((JComponent) vPanel).getName());
     printMenuItem.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e){
        vPanel.printView();
       }
     });
     return printMenuItem;
  }

  /**
   * Builds the item that clears the module instance of the selected process.
   */
  protected JMenuItem getRemoveExecutionMenuItem() {
    JMenuItem removeExecution = new JMenuItem("Clear Module Instance");
    removeExecution.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        MObject mobj = scenario.selectedMObject;
        if (mobj != null) {
          Process process = mobj.getSelectedProcess();
          if (process != null) {
            Execution exec = process.getExecution();
            Command[] cmds = new Command[1];
            if (exec != null) {
              // Clearing sets the execution to null through SetExecutionCmd inside a composite
              // command; nothing runs when the process has no execution.
              cmds[0] = new Process.SetExecutionCmd(process, null);
              cmdProc.executeAndHandleException(
                new CompositeCommand("Remove Module Instance", cmds));
            }
          }
        }
      }
    });

    return removeExecution;
  }


  /**
   * Shows the run script of the selected process's execution; each missing link in the selection,
   * process, execution and file chain ends the action silently.
   */
  protected JMenuItem getViewRunScriptMenuItem() {
    JMenuItem viewRunScript = new JMenuItem("View Run Script");
    viewRunScript.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        MObject mobj = scenario.selectedMObject;
        if (mobj != null) {
          Process process = mobj.getSelectedProcess();
          if (process != null) {
            Execution exec = process.getExecution();
            if (exec != null) {
              File f = exec.getScriptFile();
              if (f != null) {
                FileMethods.displayFile(f.getAbsolutePath());
              }
            }
          }
        }
      }
    });
    return viewRunScript;
  }

  /**
   * The execution and its monitor flag are read when the item is built, so the checkbox reflects
   * the state at popup time.
   */
  protected JMenuItem getMonitorSwitchMenuItem() {
    Execution exec = null;
    boolean monitor = false;
    MObject mobj = scenario.selectedMObject;
    if (mobj != null) {
      Process process = mobj.getSelectedProcess();
      if (process != null && process.getExecution() != null) {
        exec = process.getExecution();
        monitor = exec.getMonitorOutput();
      }
    }
    final Execution execution = exec;
    JMenuItem monitorSwitch = new JCheckBoxMenuItem("Monitor Output", monitor);
    // The checkbox is disabled when the selected process has no execution.
    monitorSwitch.setEnabled(exec != null);
    monitorSwitch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JCheckBoxMenuItem jcb = (JCheckBoxMenuItem) ae.getSource();
        if (execution != null) {
          execution.setMonitorOutput(jcb.getState());
        }

      }
    });
    return monitorSwitch;
  }

  /**
   * Shows the execution's standard output file; any missing step does nothing.
   */
  protected JMenuItem getViewOutputLogMenuItem() {
    JMenuItem viewLog = new JMenuItem("View Output Log");
    viewLog.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        MObject mobj = scenario.selectedMObject;
        if (mobj != null) {
          Process process = mobj.getSelectedProcess();
          if (process != null) {
            Execution exec = process.getExecution();
            if (exec != null) {
              File f = exec.getStandardOutputFile();
              if (f != null) {
                FileMethods.displayFile(f.getAbsolutePath());
              }
            }
          }
        }
      }
    });
    return viewLog;
  }

  /**
   * Shows the execution's standard error file; any missing step does nothing.
   */
  protected JMenuItem getViewErrorLogMenuItem() {
    JMenuItem viewLog = new JMenuItem("View Error Log");
    viewLog.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        MObject mobj = scenario.selectedMObject;
        if (mobj != null) {
          Process process = mobj.getSelectedProcess();
          if (process != null) {
            Execution exec = process.getExecution();
            if (exec != null) {
              File f = exec.getStandardErrorFile();
              if (f != null) {
                FileMethods.displayFile(f.getAbsolutePath());
              }
            }
          }
        }
      }
    });
    return viewLog;
  }



  /**
   * Shows the runtime exception stored on the selected process's execution, if one exists.
   */
  protected JMenuItem getViewExceptionMenuItem() {
    JMenuItem viewExceptionMenuItem = new JMenuItem("View Error Message");
    viewExceptionMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        MObject mobj = scenario.selectedMObject;
        if (mobj != null) {
          Process process = mobj.getSelectedProcess();
          if (process != null) {
            Execution exec = process.getExecution();
            if (exec != null) {
              Exception rex = exec.getRuntimeException();
              if (rex != null) {
               DefaultUserInteractor.get().
                      notifyOfException("Runtime Exception", rex, UserInteractor.ERROR);

              }
            }
          }
        }
      }
    });
    return viewExceptionMenuItem;
  }

  /**
   * Builds the item that lets the user choose and remove parameter sources from the selected
   * object, repainting the given view before and after.
   */
  protected JMenuItem getRemoveParameterSourceMenuItem(JComponent c) {
    final JComponent view = c;
    JMenuItem removeParameterSource = new JMenuItem("Remove Parameter Value Source");
    removeParameterSource.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
         if (scenario.selectedMObject != null) {
           view.repaint();
           List psources = scenario.selectedMObject.getParameterSources();
           // Without any parameter sources the action ends after the repaint.
           if (psources.size() > 0) {
             List lps = new ArrayList(psources.size()); // for labeled pairs
             for (int j = 0; j < psources.size(); j++) {
               ParameterSource s = (ParameterSource) psources.get(j);
               // Each source is listed under the name of the object it comes from, with the source
               // as the pair's value.
               LabeledPair lp = new LabeledPair(s.getSource().getName(), s);
               lps.add(lp);
             }
             // The chooser is used in single-selection mode here.
             Vector retvec = ComparableChooser.choose(ScenarioGUI.this,
                                                      "Data Sources",
                                                      "Choose data sources to remove", lps, false);
             // An empty selection returns without issuing any command.
             if (retvec.size() > 0) {
               MObject mo = scenario.selectedMObject;
               // One RemoveParameterSourceCmd per chosen source is grouped into one
               // CompositeCommand, so a single undo restores them all.
               Command[] cmds = new Command[retvec.size()];
               for (int i = 0; i < retvec.size(); i++) {
                 LabeledPair pair = (LabeledPair) retvec.get(i);
                 ParameterSource ps = (ParameterSource) pair.getValue();
                 cmds[i] = new MObject.RemoveParameterSourceCmd(
                   "Remove ParameterSource", mo, ps);
               }
               cmdProc.executeAndHandleException(
                 new CompositeCommand("Remove ParameterSource", cmds));
               view.repaint();

             }
             else { // no lines chosen
               return;
             }
           }
         }
       }
    });
    return removeParameterSource;
  }



  /* GUI component and Menu */

  /**
   * Get Edit Menu
   * @return JMenu Edit menu
   */
  protected JMenu getEditMenu() {
    // Builds the Edit menu: undo and redo bound to the scenario's command processor, then add,
    // edit and delete object items.
    JMenu editMenu = new JMenu("Edit");
    editMenu.setMnemonic('E');
    // Undo and redo come first and act on the scenario's own command processor.
    Menus.createEditUndoRedo(editMenu, scenario.commandProcessor);
    final JMenuItem addDomainObject = getAddDomainObjectMenuItem();
    final JMenuItem addFrameworkObject = getAddFrameworkObjectMenuItem();
    final JMenuItem editObject = getEditObjectMenuItem();
    final JMenuItem removeObject = getRemoveObjectMenuItem();
    editMenu.add(addDomainObject);
    editMenu.add(addFrameworkObject);

    editMenu.add(editObject);
    editMenu.add(removeObject);
    editMenu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent evt) {
        // Changes to the object set need an unlocked scenario that can be edited.
        boolean enablePE = !scenario.getIsLocked() && scenario.canEdit();
        // Editing an object only requires a selection, even when the scenario is locked.
        editObject.setEnabled(scenario.selectedMObject != null);
        removeObject.setEnabled(enablePE && scenario.selectedMObject != null);
        addDomainObject.setEnabled(enablePE);
        addFrameworkObject.setEnabled(enablePE);

      }
      public void menuDeselected(MenuEvent evt) {
      }
      public void menuCanceled(MenuEvent evt) {
      }
    });

    return editMenu;
  }

  /**
   * Builds the Object menu for a view; expand and collapse act on that view, and the other items
   * act on the scenario's selected object and process.
   */
  protected JMenu getObjectMenu(ViewPanel tView){
    JMenu objectMenu = new JMenu("Object");
    objectMenu.setMnemonic("Object".charAt(0));
    final JMenuItem collapseAll = getCollapseAllMenuItem( tView);
    final JMenuItem expandAll = getExpandAllMenuItem( tView);
    final JMenuItem renameObject = getRenameObjectMenuItem();
    final JMenuItem updateObject = getUpdateObjectMenuItem();
    final JMenuItem copyDomainObjectToProject = getCopyMObjectToProjectMenuItem();
    final JMenuItem editObjectDesc = getEditObjectDescMenuItem();
    final JMenuItem addProcess = getAddProcessMenuItem();
    final JMenuItem removeProcess = getRemoveProcessMenuItem();
    final JMenuItem reorderProcess = getReorderProcessMenuItem();
    final JMenuItem setExecution = getSetExecutionMenuItem();
    final JMenuItem updateExecution = getUpdateExecutionMenuItem();
    final JMenuItem removeExecution = getRemoveExecutionMenuItem();
    objectMenu.add(expandAll);
    objectMenu.add(collapseAll);
    objectMenu.addSeparator();
    objectMenu.add(renameObject);
    objectMenu.add(updateObject);
    objectMenu.add(copyDomainObjectToProject);
    objectMenu.add(editObjectDesc);
    objectMenu.addSeparator();
    objectMenu.add(addProcess);
    objectMenu.add(removeProcess);
    objectMenu.add(reorderProcess);


    objectMenu.addSeparator();
    objectMenu.add(setExecution);
    objectMenu.add(updateExecution);
    objectMenu.add(removeExecution);

    // Enablement is recomputed from the current selection and lock state each time the menu opens.
    objectMenu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent evt) {
        boolean hasDomainObjects = scenario.getMObjects().size() > 0;
        boolean hasSelection = scenario.selectedMObject != null;
        boolean hasProcess = false;
        boolean hasExecution = false;
        boolean canReorder = false;

        boolean enableThis = !scenario.getIsLocked() && scenario.canEdit();

        // Process and execution flags are derived step by step, so each is false whenever the
        // level above is missing.
        if (hasSelection) {
          hasProcess = scenario.selectedMObject.getSelectedProcess() != null;
        }
        if (hasProcess) {
          hasExecution = scenario.selectedMObject.getSelectedProcess().getExecution() != null;
        }
        BasicMObject mobj = (BasicMObject) scenario.selectedMObject;
        if (mobj != null) {
          Process proc = mobj.getSelectedProcess();
          if (proc != null) {
            // Reordering needs the selected process to have an order index above 0, for example
            // the second process at index 1 can move up while the first cannot.
            canReorder = mobj.getOrderIndex(proc) > 0;
          }
        }
        // For framework objects, editing is further limited by userCanChangeModules.
        if(enableThis && mobj!=null && mobj instanceof DIASFrameworkObject){
           enableThis = ((DIASFrameworkObject)mobj).userCanChangeModules();
        }
        // Expand and collapse need at least one object in the scenario.
        collapseAll.setEnabled(hasDomainObjects);
        expandAll.setEnabled(hasDomainObjects);
        renameObject.setEnabled(hasSelection && enableThis);
        updateObject.setEnabled(hasSelection && enableThis);
        copyDomainObjectToProject.setEnabled(hasSelection);
        editObjectDesc.setEnabled(hasSelection && enableThis);
        // Process and module instance items additionally require the scenario's edit right, a
        // selected process or execution, and the lock and framework checks above.
        addProcess.setEnabled(scenario.canEdit() && hasSelection && enableThis);
        removeProcess.setEnabled(scenario.canEdit() && hasProcess && enableThis);
        reorderProcess.setEnabled(canReorder && enableThis);
        setExecution.setEnabled(scenario.canEdit() && hasProcess && enableThis);
        updateExecution.setEnabled(scenario.canEdit() && hasExecution && enableThis);
        removeExecution.setEnabled(scenario.canEdit() && hasExecution && enableThis);
      }
      public void menuDeselected(MenuEvent evt) {
      }
      public void menuCanceled(MenuEvent evt) {

      }
    });

    return objectMenu;

  }


  /**
   * Get the popup for the ScenarioGraphPanel
   *
   *
   * @return JPopupMenu
   */
  protected JPopupMenu getViewPopup() {
    // Both add items require an unlocked, editable scenario; the popup ends with the node-size
    // submenu.
    boolean enablePE = !scenario.getIsLocked() && scenario.canEdit();
    JPopupMenu popup = new JPopupMenu();
    JMenuItem addDomainObjectMenuItem = getAddDomainObjectMenuItem();
    addDomainObjectMenuItem.setEnabled(enablePE);
    popup.add(addDomainObjectMenuItem);
    JMenuItem addFrameworkObjectMenuItem = getAddFrameworkObjectMenuItem();
    addFrameworkObjectMenuItem.setEnabled(enablePE);
    popup.add(addFrameworkObjectMenuItem);
    popup.addSeparator();
    popup.add(this.getResizeMenu());

    return popup;
  }

  /**
   * Get the editing info.
   * @return EditingInfo
   */
  public EditingInfo getEditingInfo() {
    return editingInfo;
  }

    /**
   * Add custom panel menu
   */
  protected JMenu getCustomPanelMenu() {
    // Builds the Custom Panel menu; each submenu lists the scenario's input panels afresh when it
    // opens, and every change ends with updateTabbedPanel so the tabs match the list.
    final ScenarioGUI qthis = this;
    JMenu cpMenu = new JMenu("Custom Panel");
    // add panel
    JMenuItem addPanel = new JMenuItem("Add Panel");
    addPanel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // A null result from createInputPanel adds nothing.
        ParameterInputPanel panel = ParameterInputPanel.createInputPanel();
        if(panel != null){
          scenario.getInputPanels().add(panel);
          qthis.updateTabbedPanel();
        }
      }
    });
    cpMenu.add(addPanel);
    // edit panel
    final JMenu editPanelMenu = new JMenu("Edit Panel");
    editPanelMenu.addMenuListener(new MenuListener(){
      public void menuSelected(MenuEvent e){
        // The submenu is cleared and rebuilt on each opening so it lists the current panels.
        editPanelMenu.removeAll();
        for(Iterator i=scenario.getInputPanels().iterator(); i.hasNext();){
          ParameterInputPanel panel = (ParameterInputPanel) i.next();
          JMenuItem jmi = new JMenuItem(panel.name);
          // The item's component name is the panel name, which the listener uses to look the panel
          // up again at click time.
          jmi.setName(panel.name);
          jmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              String name = ((JMenuItem) e.getSource()).getName();
              // A name that no longer resolves to a panel does nothing.
              ParameterInputPanel panel = scenario.getInputPanel(name);
              if(panel != null){
                panel.editInputPanel(qthis, qthis.scenario, true);
                qthis.updateTabbedPanel();
              }

            }
          });
          editPanelMenu.add(jmi);
        }
      }
      public void menuDeselected(MenuEvent e){
      }
      public void menuCanceled(MenuEvent e){
      }
    });
    cpMenu.add(editPanelMenu);
    // remove panel
    final JMenu rmPanelMenu = new JMenu("Remove Panel");
    rmPanelMenu.addMenuListener(new MenuListener(){
      public void menuSelected(MenuEvent e){
        // The removal submenu is rebuilt on each opening in the same way.
        rmPanelMenu.removeAll();
        for(Iterator i=scenario.getInputPanels().iterator(); i.hasNext();){
          ParameterInputPanel panel = (ParameterInputPanel) i.next();
          JMenuItem jmi = new JMenuItem(panel.name);
          jmi.setName(panel.name);
          jmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The panel is found by the name stored on the clicked item.
              String name = ((JMenuItem) e.getSource()).getName();
              // ask for confirmation before deleting
              int option =  DefaultUserInteractor.get().selectOption(
                          "Confirm Delete",
                          "Delete Input Panel ["+name+"]?",
                          UserInteractor.OK_CANCEL,
                          UserInteractor.CANCEL);
              // Only a YES (OK) result removes the panel; any other answer keeps it.
              if(option == UserInteractor.YES){
                // The panel is looked up again before removal, so a name that no longer resolves
                // removes nothing.
                ParameterInputPanel panel = scenario.getInputPanel(name);
                if(panel != null){
                  scenario.getInputPanels().remove(panel);
                  qthis.updateTabbedPanel();
                }
              }
            }
          });
          rmPanelMenu.add(jmi);
        }
      }
      public void menuDeselected(MenuEvent e){
      }
      public void menuCanceled(MenuEvent e){
      }
    });
    cpMenu.add(rmPanelMenu);
    // reorder panel
    final JMenu reorderPanelMenu = new JMenu("Reorder Panel");
    reorderPanelMenu.addMenuListener(new MenuListener(){
      public void menuSelected(MenuEvent e){
        reorderPanelMenu.removeAll();
        // The live input-panel list is reordered in place; the submenu is rebuilt on each opening,
        // so each captured index matches the current order.
        final List panels = scenario.getInputPanels();
        for(int i=0; i<panels.size(); i++){
          final int index = i;
          ParameterInputPanel panel = (ParameterInputPanel) panels.get(i);
          JMenu jmenu = new JMenu(panel.name);
          // move up
          JMenuItem jmiMoveUp = new JMenuItem("move up");
          // Move up is enabled only when the panel is not first.
          jmiMoveUp.setEnabled(i > 0);
          jmiMoveUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Removing at index and reinserting at index minus 1 swaps neighbours, for example
              // [A, B, C] with B moved up becomes [B, A, C].
              Object tmp = panels.get(index);
              panels.remove(index);
              panels.add(index-1, tmp);
              qthis.updateTabbedPanel();
            }
          });
          jmenu.add(jmiMoveUp);
          // move down
          JMenuItem jmiMoveDown = new JMenuItem("move down");
          // Move down is enabled only when the panel is not last; reinserting at index plus 1
          // after removal turns [A, B, C] with B moved down into [A, C, B].
          jmiMoveDown.setEnabled(i < panels.size()-1);
          jmiMoveDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              Object tmp = panels.get(index);
              panels.remove(index);
              panels.add(index+1, tmp);
              qthis.updateTabbedPanel();
            }
          });
          jmenu.add(jmiMoveDown);
          reorderPanelMenu.add(jmenu);
        }
      }
      public void menuDeselected(MenuEvent e){
      }
      public void menuCanceled(MenuEvent e){
      }
    });
    cpMenu.add(reorderPanelMenu);
    // add listener
    cpMenu.addMenuListener(new MenuListener(){
      public void menuSelected(MenuEvent e){
        // Adding, editing and removing panels are disabled while the scenario is locked, and
        // editing and removing also need at least one panel.
        addPanel.setEnabled(!scenario.isLocked);
        editPanelMenu.setEnabled(!scenario.isLocked && !scenario.getInputPanels().isEmpty());
        rmPanelMenu.setEnabled(!scenario.isLocked && !scenario.getInputPanels().isEmpty());
      }
      public void menuDeselected(MenuEvent e){
      }
      public void menuCanceled(MenuEvent e){
      }
    });
    return cpMenu;
  }

   /**
   * Get the resize popup to allow resizing of the domain objects
   *
   *
   * @return JMenu Popup to allow resizing
   */
  protected JMenu getResizeMenu(){
    // Builds a submenu of four node text sizes; choosing one changes the global default text size
    // and refreshes every view.
    JMenu popup=new JMenu("Set Node View Size");
    // Sizes in points pair with the names by position, 16 for Extra-Large down to 10 for Small.
    final int[] sizes={16, 14, 12, 10};
    String[] sizeNames={"Extra-Large","Large","Medium","Small"};
    for(int i=0;i<sizes.length;i++){
      popup.add(getResizeMenuItem(sizeNames[i],sizes[i]) );
    }
    popup.addMenuListener(new MenuListener(){

      // Items line up with the sizes array, and the size equal to the current default is disabled
      // each time the menu opens.
      public void menuSelected(MenuEvent e){
        for(int i=0;i<sizes.length;i++){
          JMenuItem child = (JMenuItem )popup.getMenuComponent(i);
          child.setEnabled(sizes[i] != MIMSProperties.getDefaultTextSize());
        }
      }

      public void menuDeselected(MenuEvent e){

      }

      public void menuCanceled(MenuEvent e){

      }

    });
    return popup;
  }
  /**
   * Resizing menu items used for popup, to allow resizing of the domain objects
   *
   *
   * @param label Size Name to be displayed
   * @param size Size of text in points
   * @return JMenuItem
   */
  protected JMenuItem getResizeMenuItem(String label,int size){
    // The size is captured per item so each listener applies its own value.
    final int tSize=size;
    JMenuItem mi=new JMenuItem(label);
    mi.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent exp){
        // The size is a global property, so it applies beyond this frame.
        MIMSProperties.setDefaultTextSize(tSize);
        // reset the size
        for(int i=0;i<views.size();i++){
          // Each view's refresh redraws it with the new size.
          ViewPanel tView=(ViewPanel)views.get(i);
          tView.refresh();
        }
      }
    });
    return mi;
  }

  /**
   * The checkbox starts from the scenario's show-evaluated flag and writes the new state straight
   * back to it.
   */
  protected JCheckBoxMenuItem getShowEvalItem(){
    JCheckBoxMenuItem showEvald = new JCheckBoxMenuItem("Show Evaluated", scenario.getShowEvaluated());
    showEvald.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JCheckBoxMenuItem jcb = (JCheckBoxMenuItem) ae.getSource();
        scenario.setShowEvaluated(jcb.getState());
      }
    });
    return showEvald;
  }

   /* GUI component and Menus for graph */
   /**
   * Get JPopupMenu for MObject
   *
   * @param pan JPanel
   * @return JPopupMenu
   */
  protected JPopupMenu getMObjectPopup(JPanel pan) {
    // Builds the popup for the selected object in a view; edit items need an unlocked, editable
    // scenario, and extra items depend on the object's log and on the kind of panel.
    JPopupMenu popup = new JPopupMenu();
    // The lock and edit-right check computed once here governs delete, rename, update and add
    // process.
    boolean enablePE = !scenario.getIsLocked() && scenario.canEdit();
    JMenuItem removeObjectMenuItem = getRemoveObjectMenuItem();
    removeObjectMenuItem.setEnabled(enablePE);
    popup.add(removeObjectMenuItem);
    JMenuItem renameObjectMenuItem = getRenameObjectMenuItem();
    renameObjectMenuItem.setEnabled(enablePE);
    popup.add(renameObjectMenuItem);
    JMenuItem updateObjectMenuItem = getUpdateObjectMenuItem();
    updateObjectMenuItem.setEnabled(enablePE);
    popup.add(updateObjectMenuItem);
    popup.add(getCopyMObjectToProjectMenuItem());
    popup.add(getEditObjectMenuItem());
    JMenuItem addProcessMenuItem = getAddProcessMenuItem();
    addProcessMenuItem.setEnabled(enablePE);
    popup.add(addProcessMenuItem);
    popup.addSeparator();
    // The popup works from the scenario's current selection, cast to BasicMObject.
    BasicMObject bmo = (BasicMObject) scenario.selectedMObject;
    // For framework objects, Add Process further depends on userCanChangeModules.
    if(enablePE && bmo!=null && bmo instanceof DIASFrameworkObject){
      addProcessMenuItem.setEnabled(((DIASFrameworkObject)bmo).userCanChangeModules());
    }
    if (bmo.hasLog()) {
      final File logFile = bmo.getLogFile();
      // The log item appears only when the log file exists and is not empty.
      if (logFile!=null && logFile.exists() && logFile.length()>0) {
        JMenuItem logSwitchMenuItem = new JMenuItem("View Log");
        logSwitchMenuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            FileMethods.displayFile(logFile.getAbsolutePath());
          }
        });
        popup.add(logSwitchMenuItem);
        popup.addSeparator();
      }
    }
    // adding a parameter source is only offered in the graph view
    if(pan instanceof GraphPanel){
      final GraphPanel view = (GraphPanel) pan;
      JMenuItem setSourceItem = new JMenuItem("Add ParameterSource");
      // Choosing the item calls setHotLink on the graph panel.
      setSourceItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          view.setHotLink();
      }
      });
      popup.add(setSourceItem);
    }


    // Removing parameter sources is offered for every panel type and repaints the panel that built
    // the popup.
    popup.add(getRemoveParameterSourceMenuItem(pan));
    popup.addSeparator();
    // The hide-names checkbox reads the selected object when the popup is built.
    popup.add(this.getHideProcessNamesMenuItem());
    popup.addSeparator();

    // add reset
    JMenuItem resetItem = new JMenuItem("Reset");
    // Reset is disabled while executing.
    resetItem.setEnabled(!scenario.isExecuting());
    resetItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {

        // As with Reset Selected, only the first view with a selection is reset, and a true result
        // from resetStatus clears the undo history.
        for (Iterator i = views.iterator(); i.hasNext(); ) {
          ViewPanel view = (ViewPanel) i.next();
          MObject mo = view.getSelectedMObject();
          if (mo == null) {
            continue;
          }
          if (mo.resetStatus()) {
            getCommandProcessor().clearHistory();
          }
          return;
        }

      }
    });
    popup.add(resetItem);

    return popup;
  }

  /**
   * Get a shared JPopupMenu for all Process objects that is
   * customized for the local selected Process
   *
   * @return JPopupMenu a shared popup menu that's dynamically customized for the current Process
   */
  protected JPopupMenu getProcessPopup() {
    // Builds the popup for the selected object's selected process; enablement depends on whether
    // an execution exists, its status and files, lock and edit rights, and any extra items the
    // module supplies.
    JPopupMenu popup = new JPopupMenu();
    JMenuItem removeProcess = getRemoveProcessMenuItem();
    JMenuItem reorderProcess = getReorderProcessMenuItem();
    JMenuItem setExecution = getSetExecutionMenuItem();
    JMenuItem updateExecution = getUpdateExecutionMenuItem();
    JMenuItem removeExecution = getRemoveExecutionMenuItem();
    JMenuItem monitorSwitch = getMonitorSwitchMenuItem();

    JMenuItem viewRunScript = getViewRunScriptMenuItem();
    JMenuItem viewStandardOutput = getViewOutputLogMenuItem();
    JMenuItem viewStandardError = getViewErrorLogMenuItem();
    JMenuItem viewException = getViewExceptionMenuItem();


    popup.add(removeProcess);

    popup.add(reorderProcess);
    popup.addSeparator();
    popup.add(setExecution);
    popup.add(updateExecution);
    popup.add(removeExecution);
    popup.addSeparator();
    popup.add(monitorSwitch);
    popup.addSeparator();
    popup.add(viewRunScript);
    popup.add(viewStandardOutput);
    popup.add(viewStandardError);
    popup.add(viewException);

    // The execution of the currently selected process is read once and used for every check below.
    Execution exec = scenario.selectedMObject.getSelectedProcess().getExecution();
    boolean haveExecution = exec != null;
    boolean haveOutput = false;
    boolean haveError = false;
    boolean haveScript = false;
    boolean haveException = false;
    boolean canReorder = false;
    boolean enablePE = !scenario.getIsLocked() && scenario.canEdit();
    if(haveExecution){
      // File and exception items are considered only for completed, failed or executing statuses.
      int index = exec.getStatus();
      // completed, failed or executing
      if(index == Execution.COMPLETED || index == Execution.FAILED || index == Execution.EXECUTING){
        // Each file item needs the file to be set, to exist and to be non-empty, for example an
        // empty error file keeps View Error Log disabled.
        haveOutput = exec.getStandardOutputFile() != null && exec.getStandardOutputFile().exists() && exec.getStandardOutputFile().length() > 0;
        haveError = exec.getStandardErrorFile() != null && exec.getStandardErrorFile().exists() && exec.getStandardErrorFile().length() > 0;
        haveScript = exec.getScriptFile() != null && exec.getScriptFile().exists() && exec.getScriptFile().length() > 0;
        // The exception item needs a failed status and a stored runtime exception.
        haveException = exec.getStatus() == Execution.FAILED && exec.getRuntimeException()!=null;
      }
    }
    BasicMObject mobj = (BasicMObject) scenario.selectedMObject;
    if (mobj != null) {
      Process proc = mobj.getSelectedProcess();
      if (proc != null) {
        canReorder = mobj.getOrderIndex(proc) > 0;
      }
    }
    // Framework objects further limit process and module changes through userCanChangeModules.
    if(enablePE && mobj!=null && mobj instanceof DIASFrameworkObject){
      enablePE = ((DIASFrameworkObject)mobj).userCanChangeModules();
    }
    removeProcess.setEnabled(enablePE);
    setExecution.setEnabled(enablePE);
    updateExecution.setEnabled(haveExecution && enablePE);
    removeExecution.setEnabled(haveExecution && enablePE);
    viewRunScript.setEnabled(haveScript);
    viewStandardOutput.setEnabled(haveOutput);
    viewStandardError.setEnabled(haveError);
    viewException.setEnabled(haveException);
    reorderProcess.setEnabled(canReorder);
    // Extra module items and the Reset entry are added only when the process has an execution.
    if(haveExecution){
      // Module-supplied entries are added by type; menu items are tested first because they are
      // also JComponents, and anything else is skipped.
      List lmi = exec.getModule().getAdditionalMenuItems(exec);
      if(lmi != null && lmi.size() > 0){
        popup.addSeparator();
        for(Iterator i=lmi.iterator(); i.hasNext();){
          Object o = i.next();
          if(o instanceof JMenuItem){
            popup.add((JMenuItem) o);
          }else if(o instanceof JPopupMenu){
            popup.add((JPopupMenu) o);
          }else if(o instanceof JComponent){
            popup.add((JComponent) o);
          }
        }
      }
      // add reset
      popup.addSeparator();
      // Reset is disabled while executing and resets only this execution's status.
      JMenuItem resetItem = new JMenuItem("Reset");
      resetItem.setEnabled(!scenario.isExecuting());
      resetItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // The execution captured when the popup was built is the one reset.
          exec.resetStatus();
        }
      });
      popup.add(resetItem);
    }


    return popup;
  }

  /**
   * Get the icon corresponding to an MObject or to the Process execution status
   *
   * @param obj Object
   * @return Icon
   */
  protected Icon getExecIcon(Object obj) {
    // Objects show their own image scaled to 20 x 20, or no icon when they have none.
    if(obj instanceof MObject){
      MObject mobj = (MObject) obj;
      Image img = mobj.getIcon();
      if(img != null) return new ImageIcon(img.getScaledInstance(20, 20, Image.SCALE_DEFAULT));
      return null;
    }else if(obj instanceof Process){
      Process proc = (Process) obj;
      // A process with no execution uses status -1, which maps to the no-executable icon.
      int status = -1;
      Execution exec = proc.getExecution();
      if(exec != null) status = exec.getStatus();
      return getExecIcon(status);
    }
    return null;
  }
  /**
   * Maps a status code to its icon; defaultIcon is never assigned, so -2 and any unmatched status
   * return null.
   */
  protected Icon getExecIcon(int status) {
    switch (status) {
      case -2:
        return defaultIcon;
      case -1:
        return noexecutableIcon;
      case Execution.PARAMETERS_NOT_SET:
        return notReadyIcon;
      case Execution.PARAMETERS_SET:
        return readyIcon;
      case Execution.EXECUTING:
        return runningIcon;
      case Execution.COMPLETED:
        return completedIcon;
      case Execution.FAILED:
        return failedIcon;
      default:
        return defaultIcon;
    }
  }

  /**
   * Returns the position reported by the first GraphView in views.
   */
  protected Point getMousePositionGraphView() {
    for (int i = 0; i < views.size(); i++) {
      if (views.get(i) instanceof GraphView) {
        return ( (GraphView) views.get(i)).getXYPosition();
      }
    }
    // Without any graph view new objects are placed at the fixed point (200, 200).
    return new Point(200, 200);
  }

  /**
   * dispose of this frame
   */
  public void dispose(){
    // The frame is disposed first and then each view is disposed in turn.
    super.dispose();
    for(int i=0; i<views.size(); i++){
      ((ViewPanel) views.get(i)).dispose();
    }
  }

   /**
   * Runs checkIfReady() on every Execution of every open ScenarioGUI.
   */
  public static void checkReadyToRunForAllExecutions(){
    // Walks every open frame in the shared registry and calls checkIfReady on each execution of
    // each ScenarioGUI found.
    for(Iterator i=gov.zenleza.mims.util.Frame.openFrames.iterator(); i.hasNext();){
      Object o = i.next();
      if(o instanceof ScenarioGUI){
        for(Iterator j=((ScenarioGUI) o).scenario.getExecutions().iterator(); j.hasNext();){
          Execution e = (Execution) j.next();
          e.checkIfReady();
        }
      }
    }
  }


  /**
   * Frames are compared by scenario identity, not equality; the first match is returned, and null
   * when no open frame shows the scenario.
   */
  public static ScenarioGUI getScenarioGUI(Scenario scenario){
    for(Object o: gov.zenleza.mims.util.Frame.openFrames){
      if(o instanceof ScenarioGUI){
        ScenarioGUI sgui = (ScenarioGUI) o;
        if(scenario == sgui.scenario) return sgui;
      }
    }
    return null;
  }

   /**
   * Replace an MObject in the scenario with an updated copy from the library,
   * carrying over its module instances, parameter values and connections.
   */
  public static void updateMObject(Scenario scenario, MObject mobj, EditingInfo editingInfo) {
    // The library copy and database are prepared before anything in the scenario changes, so the
    // early returns below leave the scenario untouched.
    MObject modified_mobj_lib = null;
    MimsDatabase db = MIMSProperties.getDatabase();
    try {
      // The library member is found by the object's original name, not its current scenario name.
      MObject mobj_lib = (MObject)
          Library.getMember(editingInfo.getContainerBindName(),
                            mobj.getLibraryCategory(),
                            mobj.getOriginalName(),
                            2);
      // A clone is taken and the fetched member is released at once, so all later changes go to
      // the clone.
      modified_mobj_lib = (MObject) mobj_lib.cloneForLibrary();
      db.releaseObject(mobj_lib);
      // A null clone ends the update with an error.
      if (modified_mobj_lib == null) {
        DefaultUserInteractor.get().
          notify("Update Error",
                 "Domain Object [" + mobj.getName() +
                 "] cannot be Updated",
            UserInteractor.ERROR);
        return;
      }
      // The library copy must have the same type as the object it replaces.
      if (!mobj.getType().equals(modified_mobj_lib.getType())) {
        DefaultUserInteractor.get().
            notify("Update Error",
                   "Domain Object [" + mobj.getName() +
                   "] is does not have correct type.",
                   UserInteractor.ERROR);
        return;
      }
      // For each library process that has a same-named process with an execution in the scenario
      // object, that execution's settings are carried over.
      List procs = modified_mobj_lib.getProcesses();
      for (int j = 0; j < procs.size(); j++) {
        Process process = (Process) procs.get(j);
        Execution exec = process.getExecution();
        Process scenario_process = mobj.getProcess(process.getName());
        if (scenario_process != null) {
          Execution scenario_exec = scenario_process.getExecution();
          if (scenario_exec != null) {
            // A library process without an execution is given one from the scenario execution's
            // module, so the copy target exists.
            if (exec == null) { // set to the same type
              process.setExecution(scenario_exec.getModule().getExecution());
              exec = process.getExecution();
            }
            // updateModuleInstance copies local values and connections from the old execution to
            // the new one.
            ScenarioGUI.updateModuleInstance(scenario_exec, exec, editingInfo);
          }
        }
      }
      // handle module parameters
      List o_refs = ParameterSet.getAllParameterReferences(modified_mobj_lib);
      List refs = ParameterSet.getAllParameterReferences(mobj);
      // Each non-set parameter of the library copy is matched to the first old reference with an
      // equal type, equal type name and equal annotations.
      for (int i = 0; i < o_refs.size(); i++) {
        ParameterReference o_ref = (ParameterReference) o_refs.get(i);
        ParameterType o_ptype = o_ref.getParameterType();
        // Set-type parameters are skipped.
        if (o_ptype instanceof ParameterSetType) {
          continue;
        }
        for (int j = 0; j < refs.size(); j++) {
          ParameterReference ref = (ParameterReference) refs.get(j);
          if (ref.getParameterType().equals(o_ptype) &&
              ref.getParameterType().getName().equals(o_ptype.getName()) &&
              ParameterReference.annotationsEqual(ref.getAnnotation(), o_ref.getAnnotation())) {
            // A local value on the old reference is copied to the new one.
            if (ref.isParameterLocal() && ref.getParameterValue()!=null) {
              o_ref.setLocalParameterValue(ref.getParameterValue(), true);
            }
            // An incoming connection is re-created on the new reference with the same provider and
            // provider reference.
            if (ref.getParameterProvider()!=null) {
              ParameterReference.SetReferenceCmd cmd =
                  new ParameterReference.SetReferenceCmd(
                      modified_mobj_lib,
                      o_ref,
                      ref.getParameterProvider(),
                      ref.getProvidersReference(),
                      1);
              try {
                editingInfo.getCommandProcessor().execute(cmd);
              }
              catch (Exception ex) {
                System.out.println("Error resetting connections for " +
                                   o_ref.getParameterType().getName());
                ex.printStackTrace();
              }
            }
            // Every dependent of the old reference is detached and then pointed at the new
            // reference on the library copy.
            if (ref.getDependents().size()>0) {
              for (Iterator k=ref.getDependents().iterator(); k.hasNext(); ) {
               ParameterSpecifierAndReference psar = (ParameterSpecifierAndReference)k.next();
               // just clear it without propagation
               psar.getParameterReference().clearProvider();
               // Each dependent is re-linked through a SetReferenceCmd naming the copy as
               // provider.
               ParameterReference.SetReferenceCmd cmd =
                 new ParameterReference.SetReferenceCmd(
                     psar.getHierarchicalParameterSpecifier(),
                     psar.getParameterReference(),
                     modified_mobj_lib,
                     o_ref,
                     1);
              try {
                editingInfo.getCommandProcessor().execute(cmd);
              }
              catch (Exception ex) {
                System.out.println("Error resetting connections for " +
                                   o_ref.getParameterType().getName());
                ex.printStackTrace();
              }
             }
            }
            // Only the first match is used for each new reference.
            break; // on to next...
          }
        }
      }

      // now replace in place
      int index = scenario.getMObjects().indexOf(mobj);
      // The copy takes the old object's position in the list, its location and its current name,
      // so it appears where the old one was.
      modified_mobj_lib.setLocation(mobj.getLocation());
      scenario.removeMObject(mobj);
      // Inserting at the saved index keeps the object order unchanged.
      scenario.insertMObject(modified_mobj_lib, index);
      modified_mobj_lib.setNameFromLibrary(mobj.getName());

      // now simply clear the commands
      editingInfo.getCommandProcessor().clearHistory();

    }


    catch (Exception ex) {
      // Any exception along the way is reported as the object not being found, and the stack trace
      // is printed.
      DefaultUserInteractor.get().
          notify("Update Error",
                 "Domain Object [" + mobj.getName() +
                 "] not found for Update",
                 UserInteractor.ERROR);
      ex.printStackTrace();
    }
  }

  /**
   * Copies parameter values and connections from an existing execution onto another one.
   */
  public static void updateModuleInstance(Execution scenario_exec, Execution exec,
      EditingInfo editingInfo) {

    Module scenario_module = scenario_exec.getModule();
    Module module = exec.getModule();
    // For base modules both must share the object type and process name; otherwise an error is
    // shown and nothing is copied.
    if (module instanceof BaseModule) {
      BaseModule bm = (BaseModule) module;
      BaseModule scenario_bm = (BaseModule) scenario_module;
      // The empty branch is the accepted case and falls through to the copying below.
      if (bm.getMObjectType().equals(scenario_bm.getMObjectType()) &&
          bm.getProcessName().equals(scenario_bm.getProcessName())) {
      }
      else {
        DefaultUserInteractor.get().
            notify("Update Error",
                   "Module [" + module.getName() +
                   "] is not valid for Process or Component",
                   UserInteractor.ERROR);
        return;
      }
    }
    // handle module parameters
    List ma_refs = ParameterSet.getAllParameterReferences(exec);
    List sma_refs = ParameterSet.getAllParameterReferences(scenario_exec);
    for (int i = 0; i < ma_refs.size(); i++) {
      ParameterReference ma_ref = (ParameterReference) ma_refs.get(i);
      ParameterType ma_ptype = ma_ref.getParameterType();
      if (ma_ptype instanceof ParameterSetType) {
        continue;
      }
      for (int j = 0; j < sma_refs.size(); j++) {
        ParameterReference sma_ref = (ParameterReference) sma_refs.get(j);
        if (sma_ref.getParameterType().equals(ma_ptype) &&
            sma_ref.getParameterType().getName().equals(ma_ptype.getName()) &&
            ParameterReference.annotationsEqual(sma_ref.getAnnotation(), ma_ref.getAnnotation())) {
           if (sma_ref.isParameterLocal() && sma_ref.getParameterValue()!=null) {
            // A failure setting a local value prints the trace and ends the whole method, so later
            // parameters are not copied.
            try {
            ma_ref.setLocalParameterValue(sma_ref.getParameterValue(), true);
            }
            catch (Exception e) {
              e.printStackTrace();
              return;
            }
          }
          // Connections and dependents are re-pointed at exec, each command run on its own so one
          // failure only prints a message.
          if (sma_ref.getParameterProvider()!=null) {
            ParameterReference.SetReferenceCmd cmd =
                new ParameterReference.SetReferenceCmd(exec,
                                                       ma_ref,
                                                       sma_ref.getParameterProvider(),
                                                       sma_ref.getProvidersReference(),
                                                       1);
            try {
              editingInfo.getCommandProcessor().execute(cmd);
            }
            catch (Exception ex) {
              System.out.println("Error resetting connections for " +
                                 ma_ref.getParameterType().getName());
              ex.printStackTrace();
            }
          }
          if (sma_ref.getDependents().size()>0) {
            for (Iterator k=sma_ref.getDependents().iterator(); k.hasNext(); ) {
             ParameterSpecifierAndReference psar = (ParameterSpecifierAndReference)k.next();
             // just clear it without propagation
             psar.getParameterReference().clearProvider();
             ParameterReference.SetReferenceCmd cmd =
               new ParameterReference.SetReferenceCmd(
                   psar.getHierarchicalParameterSpecifier(),
                   psar.getParameterReference(),
                   exec,
                   ma_ref,
                   1);
            try {
              editingInfo.getCommandProcessor().execute(cmd);
            }
            catch (Exception ex) {
              System.out.println("Error resetting connections for " +
                                 ma_ref.getParameterType().getName());
              ex.printStackTrace();
            }
           }
          }
          // Only the first matching reference is used for each target reference.
          break; // on to next...
        }
      }
    }
  }

  /**
   * This iterates through the tree of all ParameterSpecifiers
   * and ensures that any dependent ParameterProviders are also in this tree.
   * Any that are not in the tree are removed.
   */
  public static void verifyAllDependents(Scenario scenario){
    // The tree is the scenario itself, its objects and its executions.
    ArrayList pspecs = new ArrayList();
    pspecs.add(scenario);
    pspecs.addAll(scenario.getMObjects());
    pspecs.addAll(scenario.getExecutions());
    // Every parameter reference of every member of the tree is checked.
    for(Iterator i=pspecs.iterator(); i.hasNext(); ){
      ParameterSpecifier pspec = (ParameterSpecifier) i.next();
      for(Iterator j=ParameterSet.getAllParameterReferences(pspec).iterator(); j.hasNext(); ){
        ParameterReference pref = (ParameterReference) j.next();
        // Dependents whose parameter specifier lies outside the tree are removed.
        if(pref.getDependents() != null){
          for(Iterator k=pref.getDependents().iterator(); k.hasNext(); ){
            ParameterSpecifierAndReference psar = (ParameterSpecifierAndReference) k.next();
            if(!pspecs.contains(psar.getHierarchicalParameterSpecifier())){
               pref.removeDependent(psar.getParameterReference());
            }
          }
        }
        // A reference whose provider lies outside the tree has its provider cleared.
        if(pref.isParameterAReference() && !pspecs.contains(pref.getParameterProvider())){
          pref.clearProvider();
        }
      }
      // Members that iterate over a nested scenario are checked recursively against that
      // scenario's own tree.
      if(pspec instanceof AbstractIterator){
        AbstractIterator ai = (AbstractIterator) pspec;
        if(ai.getIterand() instanceof Scenario)verifyAllDependents((Scenario) ai.getIterand());
      }
    }
  }
}
