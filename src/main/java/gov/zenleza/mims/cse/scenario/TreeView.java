/*
 * Shows a scenario as a Swing tree, keeps it in step with the scenario, and turns mouse clicks on
 * it into selection, editing and popup actions. The root holds a "parameters" branch (inputs,
 * outputs, locals) and one node per loaded object; each object node holds its own "parameters"
 * node and its process nodes, and each process with an execution holds "inputs" and "outputs". The
 * view observes the scenario, every shown object and every shown execution, and `update` rebuilds
 * or reselects nodes when they report events. Tree selection goes back to the scenario through
 * `selectNodesInPath`, and the scenario's selection events come back through `setActive`.
 * `nodeMap` links model objects to their tree nodes so an event can find the node to refresh.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.CombinedFileNameAndFileType;
import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.ExecutionMethodValue;
import gov.zenleza.mims.cse.parameter.IsFile;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.SSHExecutionMethodValue;
import gov.zenleza.mims.cse.parameter.TextRepresentable;
import gov.zenleza.mims.cse.parameter.TypedFileType;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.AdminInfo;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.python.core.PyException;

/**
 * Acts as both a view panel inside the owning scenario window and an observer of the scenario, its
 * objects and their executions.
 */
public class TreeView extends JPanel implements ViewPanel, GUIObserver {

   /**
    * Owning window; it supplies the menus, popups, icons and editing context used throughout the
    * view.
    */
   ScenarioGUI frame;
   /**
    * Scenario taken from the owner at construction. It is observed, and its object list sets the
    * order of top-level nodes.
    */
   Scenario scenario;
   private JMenuBar mBar;
   /**
    * Tree component, created by `buildTree`. It is also the `Printable` handed to the printer job.
    */
   PrintableTree tree;
   /**
    * Model behind the tree. Structural changes go through `insertNodeInto`, `removeNodeFromParent`
    * or `reload` so the tree redraws.
    */
   private DefaultTreeModel treeModel;
   /**
    * Maps each shown MObject to its MObjectTreeNode and each shown Process to its node. Refresh,
    * remove, expand and selection code look nodes up here, so an object missing from the map is
    * silently skipped or treated as unselected.
    */
   private HashMap nodeMap;
   /**
    * Node of the object the scenario last reported as selected, or null; `getSelectedMObject`
    * reads it.
    */
   private MObjectTreeNode activeNode;
   private JLabel titleBarLabel;
   private JComponent titleBar;

   /**
    * Construction order matters: the owner must be set before `addTitleBar` asks it for menus, and
    * `nodeMap` must exist before `buildTree` fills it. The tree must exist before the listeners
    * are attached to it.
    */
   public TreeView(ScenarioGUI owner) {
      frame = owner;
      this.setName("Tree View");
      // Kept so the anonymous mouse listener can pass this panel to the owner's object popup.
      final TreeView thisPanel = this;
      this.setLayout(new BorderLayout());
      scenario = frame.getScenario();
      // Registers for scenario events such as object insertion, removal, selection and parameter
      // changes; `dispose` does not remove this registration.
      scenario.addObserver(this);
      this.addTitleBar(this.getName());
      nodeMap = new HashMap();
      activeNode = null;
      // Builds the model, the tree and its scroll pane, and registers this view on every object
      // and every shown execution.
      this.buildTree();
      tree.addTreeSelectionListener(this.getTreeListener());
      // Click handling: a click on a parameter node selects it, and a right click also shows the
      // parameter's value popup. Any other click first updates the selection, then a right click
      // with no object selected opens the scenario popup. A double click on an object edits it, or
      // edits its selected process's execution. A right click on an object opens the object or
      // process popup.
      tree.addMouseListener( new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               TreePath clickTreePath = tree.getClosestPathForLocation(e.getX(), e.getY());

               // The closest path is used, so a click beside a row still acts on the nearest row.
               if (clickTreePath.getLastPathComponent() instanceof ParameterTreeNode) {
                  ParameterTreeNode activeNode = (ParameterTreeNode) clickTreePath.getLastPathComponent();
                  ParameterReference paramRef = (ParameterReference) activeNode.getUserObject();
                  // click with the right button on a parameter to view parameter value 
                  if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                     // Converts the click point from tree coordinates to this panel's coordinates,
                     // because `showParameter` shows its popup on the panel, not on the tree.
                     int x = e.getX() + tree.getX();
                     int y = e.getY() + tree.getY();
                     showParameter(paramRef, x, y);
                  }
                  // Parameter clicks still update selection so the enclosing object and process
                  // become selected, then return before any editing or menu handling.
                  selectNodesInPath(clickTreePath);
                  return;
               }

               // Selection is updated before the scenario is read, so `selectedMObject` and the
               // selected process below reflect the node just clicked.
               selectNodesInPath(clickTreePath);
               MObject currentMObject = scenario.selectedMObject;

               // A double or right mouse click indicates a request for a menu.
               if (currentMObject == null) {
                  // a right click when no mobject is selected indicates a request to add 
                  // or run commands on the scenario
                  if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                     // The popup is added to the tree before it is shown so that it has the tree
                     // as its parent component.
                     JPopupMenu viewPopup = frame.getViewPopup();
                     tree.add(viewPopup);
                     viewPopup.show(tree, e.getX(), e.getY());
                  }
                  return;
               }

               // Null when the object node itself was clicked, or when the clicked path has no
               // process right below the object, because `selectNodesInPath` cleared the process
               // selection.
               gov.zenleza.mims.mobject.Process clickedProcess = currentMObject.getSelectedProcess();
               // a double click edits the selected object or the execution of its process
               if (e.getClickCount() == 2) {
                  // The object's own scenario supplies the command processor for the editing
                  // context; container names come from the owner's editing info.
                  Scenario mobjectScenario = currentMObject.getScenario(true);
                  if (clickedProcess == null) {
                     currentMObject.editFromScenario(
                        scenario,
                        new EditingInfo(mobjectScenario, true,
                        frame.editingInfo.getContainerName(),
                        frame.editingInfo.getContainerBindName(),
                        true,
                        mobjectScenario.getCommandProcessor()));
                     // edit execution from Scenario
                  } else {
                     // A process without an execution ignores the double click.
                     Execution execution = clickedProcess.getExecution();
                     if (execution != null) {
                        execution.edit(
                           scenario,
                           new EditingInfo(mobjectScenario, true,
                           frame.editingInfo.getContainerName(),
                           frame.editingInfo.getContainerBindName(),
                           true,
                           mobjectScenario.getCommandProcessor()));
                     }
                  }
                  return;
               }

               // a right click activates a menu
               if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                  // The popup depends on whether a process row or the object row was clicked; the
                  // `BUTTON3_MASK` equality test means a right click with no modifier keys held.
                  if (clickedProcess == null) {
                     JPopupMenu mObjectPopup = frame.getMObjectPopup(thisPanel);
                     tree.add(mObjectPopup);
                     mObjectPopup.show(tree, e.getX(), e.getY());
                  } else {
                     JPopupMenu processPopup = frame.getProcessPopup();
                     tree.add(processPopup);
                     processPopup.show(tree, e.getX(), e.getY());
                  }
                  return;
               }
            }
         });
      this.setVisible(true);
   }

   /**
    * Trims the three leading spaces that `setTitle` and `addTitleBar` put in front of the text.
    */
   public String getTitle() {
      return titleBarLabel.getText().trim();
   }

   public JComponent getTitleBar() {
      return titleBar;
   }

   /**
    * The leading spaces indent the title inside the colored bar.
    */
   public void setTitle(String s) {
      titleBarLabel.setText("   " + s);
   }

   public JTree getTree() {
      return tree;
   }

   /**
    * @return true if this panel has a menu bar that describes functionality
    *         for a scenario or the objects loaded into that scenario.
    **/
   public boolean hasMenuBar() {
      return true;
   }

   /** methods for invoking a Menubar on this panel */
   public boolean isMenuBarVisible() {
      return mBar.isVisible();
   }

   public void setMenuBarVisible(boolean b) {
      mBar.setVisible(b);
   }

   /**
    * Stacks a colored title strip above a menu bar made of the owner's edit and object menus and a
    * standard help menu, and puts both in the panel's north area. `mBar` is created here, so the
    * menu bar visibility methods depend on this having run.
    */
   private void addTitleBar(String title) {
      JPanel panel = new JPanel(new BorderLayout());
      JPanel titlePanel = new JPanel(new BorderLayout());
      this.titleBar = titlePanel;
      titlePanel.setBackground(MIMSProperties.getBarColor());
      titleBarLabel = new JLabel("   " + title);
      titleBarLabel.setForeground(Color.white);
      titlePanel.add(titleBarLabel, BorderLayout.NORTH);
      panel.add(titlePanel, BorderLayout.NORTH);

      mBar = new JMenuBar();
      JMenu editMenu = frame.getEditMenu();
      JMenu objectMenu = frame.getObjectMenu(this);
      JMenu helpMenu =
         HelpMenu.createStandardMenu("TOC", "Scenario_Window");
      mBar.add(editMenu);
      mBar.add(objectMenu);
      mBar.add(helpMenu);
      panel.add(mBar, BorderLayout.SOUTH);
      this.add(panel, BorderLayout.NORTH);
   }

   /**
    * Creates a new model whose root is labeled with the scenario name, adds a node for each loaded
    * object, applies any saved expansion flags, and then puts the scenario parameter branch in
    * front of the object nodes.
    */
   public void buildTree() {
      DefaultMutableTreeNode scenarioNode =
         new DefaultMutableTreeNode(scenario.getName());
      treeModel = new DefaultTreeModel(scenarioNode);
      tree = new PrintableTree(this, treeModel);
      tree.setBackground(MIMSProperties.getBackground());

      // Expansion flags are matched to objects by list position. A flags array shorter than the
      // list leaves the remaining objects at the tree's default state.
      List mobjects = scenario.getMObjects();
      for (int i = 0; i < mobjects.size(); i++) {
         MObject mobject = (MObject) mobjects.get(i);
         this.addMObjectNode(mobject);
         if (scenario.treeExpandedFlags != null
            && i < scenario.treeExpandedFlags.length) {
            expandNode(mobject, scenario.treeExpandedFlags[i]);
         }
      }

      // Runs after the objects are added because it inserts at index 0, which makes "parameters"
      // the root's first child, the position `refreshParameterLeafs` relies on.
      buildParameterLeafs(scenarioNode);

      // A single renderer instance draws every row, so it resets its per-row state on each call.
      tree.setCellRenderer(new TreeRenderer(this));
      // Temporarily switches to the Windows look and feel only to give the tree that UI, then
      // switches back to Metal. If either switch throws, the exception is swallowed and the tree
      // keeps whatever UI it already has.
      try {
         UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
         tree.updateUI();
         UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      } catch (Exception e) {}
      // The scroll pane takes the center area, below the title bar and menu bar.
      JScrollPane scrollPane = new JScrollPane(tree);
      scrollPane.setSize(this.getWidth(), this.getHeight() - 40);
      this.add(scrollPane, BorderLayout.CENTER);
   }

   /**
    * Builds the root's "parameters" branch with three children filtered by kind: 1 gives inputs, 2
    * gives outputs and 3 gives locals.
    */
   public void buildParameterLeafs(DefaultMutableTreeNode scenarioNode) {
      DefaultMutableTreeNode parametersNode = new DefaultMutableTreeNode("parameters");
      //this is to make sure it's going to be the first leaf of the scenario
      treeModel.insertNodeInto(parametersNode, scenarioNode, 0);
      DefaultMutableTreeNode inputsNode = new DefaultMutableTreeNode("inputs");
      treeModel.insertNodeInto(inputsNode, parametersNode, 0);
      buildParameterNodes(inputsNode, scenario, 1);
      DefaultMutableTreeNode outputsNode = new DefaultMutableTreeNode("outputs");
      treeModel.insertNodeInto(outputsNode, parametersNode, 1);
      buildParameterNodes(outputsNode, scenario, 2);
      DefaultMutableTreeNode localsNode = new DefaultMutableTreeNode("locals");
      treeModel.insertNodeInto(localsNode, parametersNode, 2);
      buildParameterNodes(localsNode, scenario, 3);
      treeModel.reload(parametersNode);
   }

   /**
    * Rebuilds the contents of the scenario's inputs, outputs and locals nodes while keeping the
    * branch nodes themselves. It does nothing unless the root's first child is the "parameters"
    * node that `buildParameterLeafs` created.
    */
   public void refreshParameterLeafs(DefaultMutableTreeNode scenarioNode) {
      // Expects the root to have at least one child, which holds once `buildParameterLeafs` has
      // run.
      DefaultMutableTreeNode parametersNode = (DefaultMutableTreeNode) scenarioNode.getChildAt(0);
      if (parametersNode.getUserObject().equals("parameters")) {
         for (int i = 0; i < parametersNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) parametersNode.getChildAt(i);
            if (node.getUserObject().equals("inputs")) {
               node.removeAllChildren();
               buildParameterNodes(node, scenario, 1);
            } else if (node.getUserObject().equals("outputs")) {
               node.removeAllChildren();
               buildParameterNodes(node, scenario, 2);
            } else if (node.getUserObject().equals("locals")) {
               node.removeAllChildren();
               buildParameterNodes(node, scenario, 3);
            }
         }
         treeModel.reload(parametersNode);
      }
   }

   /**
    * Full refresh for a scenario state change: the scenario parameters first, then each object
    * node found in `nodeMap`.
    */
   private void rebuildTree() {
      refreshParameterLeafs((DefaultMutableTreeNode) treeModel.getRoot());
      for (MObject m : (List<MObject>) this.scenario.getMObjects()) {
         this.refreshMObjectNode(m);
      }
   }

   public Dimension getPreferredSize() {
      return new Dimension(200, 400);
   }

   /**
    * Refresh the tree, remark an object may have been edited using an
    * linked window and the user may have changed the object name.
    */
   public void refresh() {
      // Only re-reads node text and structure from the existing nodes; it does not rebuild any of
      // them.
      treeModel.reload((TreeNode) treeModel.getRoot());
   }

   /**
    * Observes the object, then inserts its node at the object's position in the scenario list and
    * fills it with process nodes and a parameter node. An object that is not in the scenario list
    * is still observed but gets no node.
    */
   private void addMObjectNode(MObject mobject) {
      // Register TreeView as a listener for any object events
      mobject.addObserver(this);

      //add node using the order in which they were loaded
      int index = scenario.getMObjects().indexOf(mobject);
      if (index >= 0) {
         DefaultMutableTreeNode scenarioNode =
            (DefaultMutableTreeNode) treeModel.getRoot();
         MObjectTreeNode node = new MObjectTreeNode(this, mobject);
         treeModel.insertNodeInto(node, scenarioNode, index);

         // Registered before the children are built so later events and expansion requests can
         // find this node.
         nodeMap.put(mobject, node);
         buildProcessNodes(node, mobject);
         addParameterLeaf(node, mobject);
      }
   }

   /**
    * Builds the object's own "parameters" node with every parameter reference, using kind 0,
    * unfiltered, as the node's first child.
    */
   private void addParameterLeaf(MObjectTreeNode node, MObject mobject) {
      DefaultMutableTreeNode parametersNode = new DefaultMutableTreeNode("parameters");
      treeModel.insertNodeInto(parametersNode, node, 0);
      buildParameterNodes(parametersNode, mobject, 0);
   }

   /**
    * Stops observing the object and its executions, drops its process entries and its own entry
    * from `nodeMap`, and removes its node from the model.
    */
   public void removeMObjectNode(MObject mobject) {
      // stop listening to mobject for changes
      mobject.removeObserver(this);

      // Iterates a copy so the object's own process list is not touched while the loop runs.
      List mobjectProcesses = new ArrayList(mobject.getRawProcesses());
      for (int j = 0; j < mobjectProcesses.size(); j++) {
         gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process) mobjectProcesses.get(j);
         Execution execution = process.getExecution();
         if (execution != null) {
            execution.removeObserver(this);
         }
         nodeMap.remove(process);
      }

      // Objects that never got a node, because they were not in the scenario list, only have their
      // observers removed.
      MutableTreeNode node = (MutableTreeNode) nodeMap.get(mobject);
      if (node != null) {
         DefaultMutableTreeNode scenarioNode =
            (DefaultMutableTreeNode) treeModel.getRoot();
         treeModel.removeNodeFromParent(node);
         treeModel.reload(scenarioNode);
         nodeMap.remove(mobject);
      }
   }

   /**
    * Rebuilds an object's node after the object reports a change. It detaches from the executions
    * of the old process nodes, clears the children, rebuilds the processes, and puts a fresh
    * "parameters" node at index 0, which becomes the first child once the processes are in place.
    */
   public void refreshMObjectNode(MObject mObject) {
      DefaultMutableTreeNode mNode = (DefaultMutableTreeNode) nodeMap.get(mObject);
      if (mNode != null) {
         // Walks the current children before clearing them so that every old execution stops
         // notifying this view and no stale process entry stays in `nodeMap`.
         for (int i = 0; i < mNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) mNode.getChildAt(i);
            Object userObject = node.getUserObject();
            if (userObject instanceof gov.zenleza.mims.mobject.Process) {
               gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process) userObject;
               // stop listening......
               Execution execution = process.getExecution();
               if (execution != null) {
                  execution.removeObserver(this);
               }
               nodeMap.remove(process);
            }// end of if
         }// end of for
         // reload mNode
         mNode.removeAllChildren();
         // Rebuilding registers this view again on the current executions, which may differ from
         // the old ones if processes or executions changed.
         this.buildProcessNodes(mNode, mObject);
         DefaultMutableTreeNode parametersNode = new DefaultMutableTreeNode("parameters");
         treeModel.insertNodeInto(parametersNode, mNode, 0);
         this.buildParameterNodes(parametersNode, mObject, 0);
         // Resets the user object, which the renderer uses for the row text, to the current
         // object.
         mNode.setUserObject(mObject);
         treeModel.reload(mNode);
      }
   }

   /**
    * Appends one node per process in list order. A process is left out only when the scenario is
    * locked and the process has no execution. Each execution gets this view as an observer and
    * gets "inputs" and "outputs" children filtered by parameter kind.
    */
   private void buildProcessNodes(
      DefaultMutableTreeNode mobjectNode,
      MObject mobject) {
      List mobjectProcesses = new ArrayList(mobject.getRawProcesses());
      for (int j = 0; j < mobjectProcesses.size(); j++) {
         gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process) mobjectProcesses.get(j);
         Execution execution = process.getExecution();
         // don't show a Process if it doesn't have an execution and the scenario is locked        
         if (!scenario.getIsLocked() || execution != null) {
            // Shown processes are registered in `nodeMap` so a refresh can detach their executions
            // later.
            DefaultMutableTreeNode processNode =
               new DefaultMutableTreeNode(process);
            treeModel.insertNodeInto(processNode, mobjectNode, mobjectNode.getChildCount());
            nodeMap.put(process, processNode);
            if (execution != null) {
               execution.addObserver(this);
               DefaultMutableTreeNode inputsNode = new DefaultMutableTreeNode("inputs");
               treeModel.insertNodeInto(inputsNode, processNode, 0);
               buildParameterNodes(inputsNode, execution, 1);

               DefaultMutableTreeNode outputNode = new DefaultMutableTreeNode("outputs");
               treeModel.insertNodeInto(outputNode, processNode, 1);
               buildParameterNodes(outputNode, execution, 2);
            }
         }
      }
   }

   // type: 0 = all parameters, 1 = inputs, 2 = outputs, 3 = locals
   private void buildParameterNodes(DefaultMutableTreeNode mobjectNode, ParameterSpecifier parameterSpecifier, int type) {
      // Kind 0 adds every reference. Kinds 1, 2 and 3 add only module parameter references that
      // are inputs, outputs, or neither, in that order of checks. For example, a module reference
      // that is an input appears under kind 1 and kind 0 but never under 2 or 3, and a plain
      // reference appears only under kind 0. `j` counts the nodes added so far, so they keep the
      // reference list's order.
      int j = 0;
      for (int i = 0; i < parameterSpecifier.getParameterReferences().size(); i++) {
         ParameterReference ref = (ParameterReference) parameterSpecifier.getParameterReferences().get(i);
         // A reference that is not a module parameter reference keeps this value, so it is shown
         // only when kind is 0.
         boolean add = (type == 0);
         if (!add && ref instanceof ModuleParameterReference) {
            if (((ModuleParameterReference) ref).isInput()) {
               add = (type == 1);
            } else if (((ModuleParameterReference) ref).isOutput()) {
               add = (type == 2);
            } else {
               add = (type == 3);
            }
         }

         if (add) {
            ParameterTreeNode node = new ParameterTreeNode(this, ref);
            // Nodes are inserted through the model so that expanded trees show them at once.
            treeModel.insertNodeInto(node, mobjectNode, j);
            j++;
            ParameterValue value = ref.getParameterValue(); //this could be null. but that's fine. 
            // A parameter set with a value becomes a subtree listing all its members, built
            // recursively with kind 0. A set whose value is null shows as a plain leaf.
            if (ref.getParameterType() instanceof ParameterSetType && value != null) {
               ParameterSpecifier parameterSet = ((ParameterSetType.Value) value).getValue();
               this.buildParameterNodes(node, parameterSet, 0);
            }
         }
      }
   }

   /**
    * Records the active object node and moves the tree selection to it. If the object has a
    * selected process that matches one of the node's process children, the process row is selected
    * instead. A null node only clears `activeNode` and leaves the tree selection as it is.
    */
   private void setActive(MObjectTreeNode node) {
      activeNode = node;
      TreePath activePath;
      if (node != null) {
         activePath = new TreePath(treeModel.getPathToRoot(node));

         // Try to select the TreePath which represents the selected Process for
         // the active node in the tree. 				
         gov.zenleza.mims.mobject.Process selectedProcess =
            node.getMObject().getSelectedProcess();
         // Children are compared by identity with the selected process, so only a process node
         // built from the same instance matches.
         if (selectedProcess != null) {
            // Iterate through the child nodes of the active node and find
            // tree node to which it corresponds to.
            for (int i = 0; i < node.getChildCount(); i++) {
               DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
               Object userObject = childNode.getUserObject();
               if (userObject instanceof gov.zenleza.mims.mobject.Process) {
                  gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process) userObject;
                  if (process == selectedProcess) {
                     activePath =
                        new TreePath(treeModel.getPathToRoot(childNode));
                     // found a process corresponding to selected Process.got what we wanted. Scram.
                     tree.setSelectionPath(activePath);
                     return;
                  }
               }
            }// end of for	

         }

         // Reached when there is no selected process or no child matches it.
         tree.setSelectionPath(activePath);
         return;

      }
      activePath = new TreePath(treeModel.getRoot());
   }

   /**
    * Tree selection changes, whether from the mouse, the keyboard or `setActive`, are passed on to
    * the scenario model.
    */
   private TreeSelectionListener getTreeListener() {
      return new TreeSelectionListener() {

         public void valueChanged(TreeSelectionEvent e) {
            selectNodesInPath(e.getPath());
         }
      };
   }

   /**
    * Walks the path from the root and acts on the first object node found. It selects that object,
    * then selects the process if the next path element is a process node, otherwise it clears the
    * process selection. For example, root → object → process → inputs → parameter selects both the
    * object and the process. A path with no object node, such as the root or a scenario parameter,
    * clears the scenario's object selection.
    */
   final void selectNodesInPath(TreePath path) {
      for (int i = 0; i < path.getPathCount(); i++) {
         if (path.getPathComponent(i) instanceof MObjectTreeNode) {
            MObject currentActiveMObject = ((MObjectTreeNode) path.getPathComponent(i)).getMObject();
            scenario.selectMObject(currentActiveMObject);
            // Only the element right after the object is checked, so deeper nodes such as a
            // process's inputs still resolve to that process.
            if (i < path.getPathCount() - 1) {
               Object userObject =
                  ((DefaultMutableTreeNode) path.getPathComponent(i + 1)).getUserObject();
               if (userObject instanceof gov.zenleza.mims.mobject.Process) {
                  gov.zenleza.mims.mobject.Process currentActiveProcess =
                     (gov.zenleza.mims.mobject.Process) userObject;
                  currentActiveMObject.selectProcess(
                     currentActiveProcess);
                  return;
               }
            }
            // user explicitly selected an MObject without selecting a process.
            currentActiveMObject.selectProcess(null);

            return;
         }
      }
      // user explicitly selected a non-MObject root tree node. 
      scenario.selectMObject(null);
   }

   /**
    * MObject.PROCESS_SELECTED carries the object as the subject, while Scenario.MOBJECT_SELECTED
    * carries it as the event data. An object with no node in the map is treated like null.
    */
   public void update(GUIObservable subject, int eventID, Object eventData) {
      // Object events rebuild the subject's node, execution status changes only repaint, selection
      // events move the highlighted node, insert and remove events add or drop whole object nodes,
      // scenario parameter changes rebuild the root's parameter branch, and a scenario state
      // change rebuilds everything.
      switch (eventID) {
         // These events all cast the subject to MObject, so they expect the sender to be an
         // object; if the object has no node, the refresh does nothing.
         case GUIObservable.NAME_CHANGED:
         case MObject.EXECUTION_CHANGED:
         case MObject.PROCESS_ADDED:
         case MObject.PROCESS_REMOVED:
         case MObject.MOBJECTPARAMETERS_ADDED:
         case MObject.MOBJECTPARAMETERS_REMOVED:
         case MObject.OBJECT_CHANGED:
            // the subject object changed, rebuild its node
            refreshMObjectNode((MObject) subject);
            break;
         // Status only changes how rows are drawn (icons), so the structure is kept and only a
         // repaint is needed.
         case Execution.STATUS_CHANGED:
            tree.repaint();
            break;
         // The object comes from the subject here, but from the event data for MOBJECT_SELECTED
         // below.
         case MObject.PROCESS_SELECTED:
            MObject mobject = (MObject) subject;
            if (mobject != null) {
               setActive((MObjectTreeNode) nodeMap.get(mobject));
            } else {
               setActive(null);
            }
            break;
         // Insertion and removal carry the affected object as event data, because the subject is
         // the scenario.
         case Scenario.MOBJECT_INSERTED:
            addMObjectNode((MObject) eventData);
            break;
         case Scenario.MOBJECT_REMOVED:
            removeMObjectNode((MObject) eventData);
            break;
         case Scenario.MOBJECT_SELECTED:
            mobject = (MObject) eventData;
            if (mobject != null) {
               setActive((MObjectTreeNode) nodeMap.get(mobject));
            } else {
               setActive(null);
            }
            break;
         // Both events rebuild only the scenario's own inputs, outputs and locals; object nodes
         // are untouched.
         case Scenario.PARAMETERREFERENCES_ADDED:
         case Scenario.PARAMETERREFERENCES_REMOVED:
            this.refreshParameterLeafs((DefaultMutableTreeNode) treeModel.getRoot());
            break;
         // Rebuilds the parameters and every object node without recreating the model, so objects
         // already present keep their nodes; the repaint updates the row drawing.
         case Scenario.SCENARIO_STATE_CHANGED:
            this.rebuildTree();
            this.tree.repaint();
            break;
         default:
            break;
      }
   }

   /**
    * Draws each row in the configured background and font with an execution icon from the owner. A
    * process row whose execution's module has an icon shows "process:       execution" with the
    * module icon drawn into the gap. Parameter rows whose reference requires action are drawn in
    * red.
    */
   private static class TreeRenderer extends DefaultTreeCellRenderer {
      Image moduleImage;
      private final TreeView treeView;

      /**
       * The image starts as null so `paintComponent` draws nothing extra until a row with a module
       * icon is rendered.
       */
      private TreeRenderer(TreeView treeView) {
         this.treeView = treeView;
         moduleImage = null;
      }

      /**
       * Called once per row before it is painted. Because one instance is reused for every row,
       * `moduleImage` is set or cleared on every call so a row never paints the previous row's
       * module image.
       */
      public Component getTreeCellRendererComponent
         (JTree tree,
         Object value,
         boolean sel,
         boolean isExpanded,
         boolean isLeaf,
         int row,
         boolean hasFocus) {

         super.getTreeCellRendererComponent(tree, value, sel,
            isExpanded, isLeaf, row, hasFocus);
         // The selection colour set by the default renderer is kept; only the background and the
         // non-selected background are overridden.
         this.setBackground(MIMSProperties.getBackground());
         this.setBackgroundNonSelectionColor(MIMSProperties.getBackground());
         this.setFont(new Font("Dialog", Font.PLAIN,
            MIMSProperties.getDefaultTextSize()));
         Object node = ((DefaultMutableTreeNode) value).getUserObject();
         // The icon is chosen by the owner from the node's user object, which may be a string
         // label, an object, a process or a parameter reference.
         setIcon(treeView.frame.getExecIcon(node));
         // All three conditions must hold; otherwise the row keeps the default text from the user
         // object's `toString` and no image is painted.
         if (node instanceof gov.zenleza.mims.mobject.Process
            && ((gov.zenleza.mims.mobject.Process) node).getExecution() != null
            && ((gov.zenleza.mims.mobject.Process) node).getExecution().getModule().getIcon() != null) {
            setText(((gov.zenleza.mims.mobject.Process) node).getName()
               + ":       "
               + ((gov.zenleza.mims.mobject.Process) node).getExecution().getName());
            moduleImage = ((gov.zenleza.mims.mobject.Process) node).getExecution().getModule().getIcon();
         } else {
            moduleImage = null;
         }

         // Only parameter rows set the foreground here; other rows keep whatever the default
         // renderer set for selection state.
         if (value instanceof ParameterTreeNode) {

            if (((ParameterReference) ((ParameterTreeNode) value).getUserObject()).isActionRequired()) {
               this.setForeground(Color.red);
            } else {
               this.setForeground(Color.black);
            }

         }

         return this;
      }

      /**
       * Paints the normal label, then draws the module image into the spaces after the colon.
       */
      public void paintComponent(Graphics gc) {
         super.paintComponent(gc);
         // need to draw image here. 
         if (moduleImage != null) {
            // get string width to find starting point of image
            int h = this.getHeight();
            // Example: for the text "run:       job", `indexOf` finds the colon at 3 and the
            // substring is "run: ", so the image starts just after the icon, the icon gap and the
            // width of "run: ".
            String fullString = this.getText();
            String partialString =
               fullString.substring(0, fullString.indexOf(":      ") + 2);
            int x = this.getIcon().getIconWidth() + this.getIconTextGap()
               + gc.getFontMetrics().stringWidth(partialString);
            // The image is scaled to a square as tall as the row and is drawn over the padding
            // spaces, using the label background to fill any transparent parts.
            gc.drawImage(moduleImage, x, 0, h, h, this.getBackground(), null);
         }
      }
   }

   /**
    * Expands the node of each object in scenario order. It looks each node up in `nodeMap`, so it
    * expects every listed object to have one.
    */
   public void expandAll() {
      List mobjects = scenario.getMObjects();
      for (int i = 0; i < mobjects.size(); i++) {
         MObject mobject = (MObject) mobjects.get(i);
         DefaultMutableTreeNode node =
            (DefaultMutableTreeNode) nodeMap.get(mobject);
         tree.expandPath(new TreePath(treeModel.getPathToRoot(node)));
      }
   }

   /**
    * Applies one saved expansion flag; used while building the tree, after the object's node is
    * put in `nodeMap`.
    */
   private void expandNode(MObject mobject, boolean expand) {
      DefaultMutableTreeNode node =
         (DefaultMutableTreeNode) nodeMap.get(mobject);
      if (expand) {
         tree.expandPath(new TreePath(treeModel.getPathToRoot(node)));
      } else {
         tree.collapsePath(new TreePath(treeModel.getPathToRoot(node)));
      }
   }

   /**
    * Returns false for an object that has no node, as well as for a collapsed one.
    */
   public boolean isExpanded(MObject mobject) {
      boolean expanded = false;
      DefaultMutableTreeNode node =
         (DefaultMutableTreeNode) nodeMap.get(mobject);
      if (node != null) {
         expanded = tree.isExpanded(new TreePath(treeModel.getPathToRoot(node)));
      }
      return expanded;
   }

   /**
    * Produces one flag per scenario object in list order, the same index order `buildTree` reads
    * from `treeExpandedFlags`.
    */
   public boolean[] getExpandedFlags() {
      List mobjects = scenario.getMObjects();
      boolean[] expandedFlags = new boolean[mobjects.size()];
      for (int i = 0; i < expandedFlags.length; i++) {
         expandedFlags[i] = isExpanded((MObject) mobjects.get(i));
      }
      return expandedFlags;
   }

   /**
    * Mirror of `expandAll`, with the same expectation that every listed object has a node.
    */
   public void collapseAll() {
      List mobjects = scenario.getMObjects();
      for (int i = 0; i < mobjects.size(); i++) {
         MObject mobject = (MObject) mobjects.get(i);
         DefaultMutableTreeNode node
            = (DefaultMutableTreeNode) nodeMap.get(mobject);
         tree.collapsePath(new TreePath(treeModel.getPathToRoot(node)));
      }
   }

   /**
    * Reflects the last selection event handled by `setActive`, not the tree's current selection
    * path.
    */
   public MObject getSelectedMObject() {
      if (activeNode != null) {
         return activeNode.getMObject();
      } else {
         return null;
      }
   }

   /**
    * Detaches this view from every scenario object and every scenario execution, so they stop
    * calling `update`.
    */
   public void dispose() {
      List mobjects = this.scenario.getMObjects();
      for (int i = 0; i < mobjects.size(); ++i) {
         ((MObject) mobjects.get(i)).removeObserver(this);
      }
      // Executions are taken from the scenario's own list rather than from the tree nodes.
      List executions = this.scenario.getExecutions();
      for (int i = 0; i < executions.size(); ++i) {
         ((Execution) executions.get(i)).removeObserver(this);
      }
   }

   /**
    * Prints the tree through the standard printer dialog; cancelling the dialog prints nothing,
    * and a print failure is reported to the user as an error.
    */
   public void printView() {
      // Double buffering is turned off so the tree paints straight onto the printer graphics.
      RepaintManager.currentManager(tree).setDoubleBufferingEnabled(false);
      PrinterJob printJob = PrinterJob.getPrinterJob();
      printJob.setPrintable(tree);
      boolean doPrint = printJob.printDialog();
      if (doPrint) {
         try {
            printJob.print();
         } catch (Exception e) {
            DefaultUserInteractor.get().notify("Printer Exception", e.getMessage(), UserInteractor.ERROR);
         }
      }
   }

   /**
    * Adds single-page printing to JTree: a title line with the scenario name, then the whole tree
    * scaled to fit the printable area.
    */
   protected static class PrintableTree extends JTree
      implements Printable {

      private final TreeView treeView;

      PrintableTree(TreeView treeView, TreeModel model) {
         super(model);
         this.treeView = treeView;
      }

      public int print(Graphics g, PageFormat pageFormat, int pageIndex)
         throws PrinterException {
         // Only page index 0 exists, so the whole tree must fit on one page.
         if (pageIndex >= 1) {
            return Printable.NO_SUCH_PAGE;
         }
         Graphics2D g2 = (Graphics2D) g;
         g2.setColor(Color.black);
         // Shift Graphic to line up with beginning of print-imageable region
         g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
         // One text line of height is reserved for the title, and the tree is drawn below it.
         int yPos = g2.getFontMetrics().getHeight();

         g2.drawString("Tree View of Scenario: " + this.treeView.frame.getScenario().getName(), 0, g2.getFontMetrics().getAscent());
         g2.translate(0.0, yPos);
         double scaleHeight = (pageFormat.getImageableHeight() - yPos) / this.getHeight();
         double scaleWidth = pageFormat.getImageableWidth() / this.getWidth();
         double scale2 = Math.min(scaleHeight, scaleWidth);
         g2.scale(scale2, scale2);
         this.paint(g2);
         // Undoes the scaling on the shared graphics after painting.
         g2.scale(1 / scale2, 1 / scale2);
         return (Printable.PAGE_EXISTS);
      }
   }

   /**
    * Tree node for a loaded object. Its user object is the MObject itself, and the initial name
    * label is replaced straight away.
    */
   public static class MObjectTreeNode extends DefaultMutableTreeNode {

      private final TreeView treeView;

      public MObjectTreeNode(TreeView treeView, MObject mobject) {
         super(mobject.getName());
         this.treeView = treeView;
         setUserObject(mobject);
      }

      public MObject getMObject() {
         return (MObject) getUserObject();
      }
   }

   /**
    * Tree node for one parameter reference, which it holds as its user object; mouse handling and
    * the renderer use this node type to recognise parameter rows.
    */
   public static class ParameterTreeNode extends DefaultMutableTreeNode {

      private final TreeView treeView;

      public ParameterTreeNode(TreeView treeView, ParameterReference parameterRef) {
         super(parameterRef.getParameterType().getName());
         this.treeView = treeView;
         setUserObject(parameterRef);
      }

      public ParameterReference getParameterReference() {
         return (ParameterReference) getUserObject();
      }
   }

/**
 * Builds and shows a popup at (x, y) in this panel. The first item is the parameter's evaluated
 * value, or an error text if evaluation fails. Series values and text-representable lists get
 * viewer items. File parameters, except directories, get a viewer item when the file is found
 * locally or on one of the scenario's remote computers.
 */
protected void showParameter(ParameterReference localRef, int x, int y) {
      ParameterType type = localRef.getParameterType();
      ParameterValue value = localRef.getParameterValue();
      ParameterSpecifier spec = localRef.getParameterSpecifier();
      String parameterName = type.getName();
      String dir = ""; // default directory for parameter
      JMenuItem menuItem = null;
      String rawParamVal;
      String message=null;
      String fileType = null; // This will be used later if we need to use the file
      String localPath = null; // local path including scenario default directory for file
      Computer computer = null; // computer file is located on if also on remote machine
      String remotePath = null; // full remote path for file 
      SSHExecutor sshexec = null; // executor for remote machine 
      int menux = x;
      int menuy = y;
      ParameterEvaluator eval = null;
      // get the text representation of parameter value for display in the label
      try {
         // The value is evaluated by the parameter's name through its specifier's evaluator, so
         // the popup shows the computed value rather than the stored expression.
         eval = spec.getParameterEvaluator();
         rawParamVal = eval.eval(parameterName).toString();
         message = parameterName + " = " + rawParamVal;
      } catch (PyException pe) {
         rawParamVal = null;
         if (eval != null) {
            message = eval.getErrorMessage();
         } else {
            message = "Evaluator Error";
         }

      } catch (Exception ex) {
         // Other exceptions put their own message before the evaluator's error text.
         rawParamVal = null;
         message = ex.getMessage() + ", "
            + ((eval != null) ? eval.getErrorMessage() : "Evaluator Error");
      }
      // The message item has no action; it only displays the text.
      JPopupMenu popup = new JPopupMenu();
      JMenuItem mItem = new JMenuItem(message);
      popup.add(mItem);

      // if series value let's add a button to pop up interface

      if (value != null && value instanceof DoubleSeriesValue) {
         // The series viewer item is offered only when a value is present and is a
         // DoubleSeriesValue.
         menuItem = new JMenuItem("View Series of Values");
         menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               DoubleSeriesGenericType.viewSeriesParameter(localRef);
            }
         });
         popup.add(menuItem);
      }

      // if List value let's add a button to pop up interface
      if (value
         != null && type instanceof ListParameterType
         && ((ListParameterType) type).getMemberType() instanceof TextRepresentable) {
         // The list viewer is offered only when the list's member type can be shown as text.
         menuItem = new JMenuItem("View List of Values");
         menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               ListParameterType.viewList(localRef);
            }
         });
         popup.add(menuItem);
      }

      //if type is file, let's add a button to look at it
      if (rawParamVal != null && type instanceof IsFile && !(type instanceof DirectoryType)) {
         // When a type matches both checks, the combined type's answer, which depends on the
         // value, wins because it is checked second.
         if (type instanceof TypedFileType) {
            fileType = ((TypedFileType) type).getType();
         }
         if (type instanceof CombinedFileNameAndFileType) {
            fileType = ((CombinedFileNameAndFileType) type).getFileType(value);
         }
            // check if the file exist locally
           localPath = rawParamVal; //assume that it is absolute path to local file
         // The scenario's "Default Directory" is used only when it evaluates to a non-blank string
         // other than "null"; any failure leaves `dir` empty.
         try {
            String dirval = spec.getParameterEvaluator().eval("Default Directory").toString();
            if (dirval !=null && !dirval.equals("null") && dirval.trim().length() > 0) {
               dir = dirval;
            }
         } catch (Exception e) {
         }

         // assume relative path if it doesn't begin with / or \ or drive
         if (!localPath.startsWith(File.separator)
            && (localPath.length() < 2 || localPath.charAt(1) != ':')) {
            // Example: "out/data.txt" with default directory "/home/run" becomes
            // "/home/run/out/data.txt". A value starting with the separator, or one like "C:\x"
            // with a colon as its second character, is kept as an absolute path.
            localPath = dir + File.separator + localPath;
         }

         // if I can't view it locally then it is null
         if (!(new File(localPath)).exists() || !(new File(localPath)).isFile()) {
            // A missing path, or one naming a directory, falls through to the remote search.
            localPath = null;
            // see if the file resides on any of the remote computers associated with this 
            // scenario
            try {
               // The remote search runs only for SSH execution methods; any failure while creating
               // the executor or probing computers ends the search quietly.
               ExecutionMethodValue method = scenario.getExecutionMethod();
               if (method instanceof SSHExecutionMethodValue) {
                  sshexec = (SSHExecutor) method.createExecutor(scenario);
                  String[] remoteNames = ((SSHExecutionMethodValue) method).getComputers();
                  // Stops at the first computer that reports the file, and probes with the raw
                  // value, not the locally resolved path.
                  for (int i = 0; i < remoteNames.length && remotePath == null; i++) {
                     // The computer is looked up by name twice: once for the check and once to
                     // store it when the file is found.
                     if (sshexec.doesFileExists(AdminInfo.getComputer(remoteNames[i]), rawParamVal)) {
                        computer = AdminInfo.getComputer(remoteNames[i]);
                        remotePath = rawParamVal;
                     }
                  }
               }
            } catch (Exception e) {
            }
         }
      }
      // The local file takes precedence; the remote item appears only when the file was not found
      // locally.
      if (rawParamVal != null && type instanceof IsFile 
         && (localPath != null || remotePath != null)) {
         // a Mims Accessible file
         if (localPath != null) {
            // The viewer is chosen from the file type found above, which may be null for types
            // that do not supply one.
            menuItem = new JMenuItem("View File");
            final File file = new File(localPath);
            final String fType = fileType;
            menuItem.addActionListener(new ActionListener() {

               public void actionPerformed(ActionEvent e) {
                  try {
                     AdminInfo.viewFile(file, fType);
                  } catch (Exception ex) {
                     DefaultUserInteractor.get().notifyOfException("Cannot locate matching viewer for file:"
                        + file.getAbsolutePath(), ex,
                        UserInteractor.ERROR);
                  }
               }
            });
         } else {
            // a remote File
            menuItem = new JMenuItem("View Remote File");
            // need all this for the inner class
            final String rName = remotePath;
            final Computer rComputer = computer;
            final SSHExecutor rExecutor = sshexec;
            // Separators in the remote path are normalised to the local ones so `getName` returns
            // only the base name.
            String fileNm = (new File(FileMethods.setFileSeparators(remotePath, File.separatorChar))).getName();
            // The remote file is named for a local copy in the default directory. For example,
            // remote "/data/run1/out.csv" with directory "/home/u" gives "/home/u/out.csv".
            final String lName = dir + File.separator + fileNm;
            final String fType2 = fileType;
            
            menuItem.addActionListener(new ActionListener() {

               public void actionPerformed(ActionEvent e) {
                  try {
                     AdminInfo.viewRemoteFile(rExecutor, rComputer, rName, lName, fType2);
                  } catch (Exception ex) {
                     DefaultUserInteractor.get().notifyOfException("Cannot locate matching viewer for file:"
                        + rName, ex,
                        UserInteractor.ERROR);
                  }
               }
            });
         }
         popup.add(menuItem);
      }// end of viewing files

      // The coordinates are relative to this panel, which is why the caller added the tree's
      // offset.
      popup.show(this, menux, menuy);
   }
   

}
