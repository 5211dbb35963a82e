/*
 * A Swing panel that lets the user move an AbstractIterator's parameters between an unselected
 * tree and a selected tree whose items are grouped into named, nested loops. The constructor
 * builds both trees from the two ParameterInfo vectors passed in, then wires renderers, selection
 * listeners, the Add and Remove buttons and the loop controls. Those handlers change the shared
 * vectors and the internal loopNames and loopItems lists. After adding, removing or deleting items
 * or loops, the selected tree is rebuilt whole from those lists. The ioswitch value sets the mode:
 * 2 shows input parameters and allows several loops, and 3 shows inputs and outputs at a single
 * level.
 */
package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.PPanel;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class IteratorSelectionPanel extends JPanel
{
  /**
   * Supplies the initial loop names and is passed to the unselected-tree builder on each rebuild.
   */
  private AbstractIterator iterator;
  /**
   * The caller's vector, changed in place: the Add button appends each moved ParameterInfo and the
   * Remove button deletes it.
   */
  private Vector selectedItems; // vector of ParameterInfo Objects
  /**
   * Also the caller's vector, changed in the opposite direction to selectedItems; the unselected
   * tree is rebuilt from it after each Remove, and infoSet looks up a set's members in it.
   */
  private Vector unselectedItems;  // vector of ParameterInfo Objects
  /**
   * Mode switch checked throughout: 2 enables nested loops, the loop buttons and the popup, and
   * shows only inputs; 3 keeps every selected item at one level and also shows outputs; other
   * values show no plain (non-set) parameters in the unselected tree.
   */
  int ioswitch;

  private JTree unselectedTree;
  /**
   * The root node is the first loop, and each further loop is nested as the last child of the
   * previous one.
   */
  JTree selectedTree;
  /**
   * Loop names by depth, where index 0 names the root node; the constructor leaves at least one
   * entry, and neither delete action removes index 0.
   */
  private List loopNames; // list of String 
  /**
   * In mode 2 this runs parallel to loopNames, and entry i holds the ParameterInfo objects
   * directly under the loop at depth i; outside mode 2 it has one entry, and add and delete loop
   * keep both lists the same length.
   */
  private List loopItems; // list of List of ParameterInfo Objects

  private JButton addLoopButton;
  private JButton delLoopButton;
  private JButton renLoopButton;

  /**
   * Input parameters render in plain type and outputs in bold, so the two can be told apart in the
   * unselected tree.
   */
  static Font inFont = new Font("Dialog", Font.PLAIN, 12);
  static Font outFont = new Font("Dialog", Font.BOLD, 12);

  IteratorSelectionPanel(AbstractIterator iterator,
      Vector unselectedItems, Vector selectedItems, int ioswitch)
  {
    super(new BorderLayout());
    this.iterator = iterator;
    this.unselectedItems = unselectedItems;
    this.selectedItems = selectedItems;
    this.ioswitch = ioswitch;

    // An iterator with no loops still needs one name, since the selected root is labelled with
    // entry 0 and every mode uses that base level.
    loopNames = iterator.getLoopNames();
    if (loopNames.size() == 0)
    {
      loopNames.add("Loop 1");
    }
       
    // This root is a fixed label and never holds a ParameterInfo, so the instanceof tests in the
    // listeners exclude it.
    DefaultMutableTreeNode unselectedRoot = new DefaultMutableTreeNode("Parameters");
    DefaultTreeModel unselectedTreeModel = new DefaultTreeModel(unselectedRoot);
    unselectedTree = new JTree(unselectedTreeModel);

    DefaultMutableTreeNode selectedRoot = new DefaultMutableTreeNode(loopNames.get(0));
    DefaultTreeModel selectedTreeModel = new DefaultTreeModel(selectedRoot);
    selectedTree = new JTree(selectedTreeModel);

    // Both trees allow several separate rows to be selected, so one Add or Remove can move a
    // batch.
    unselectedTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    selectedTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    // Only top-level items are passed in; the builder recurses into parameter sets to add their
    // members beneath them, so each member appears once.
    buildUnselectedTreeNodes(iterator, unselectedRoot, 
      getRootItems(this.unselectedItems), this.selectedItems, this.ioswitch);
    // expand the jtree
    expandTree(unselectedTree, unselectedRoot);

    // loopItems must be filled first because buildSelectedTreeNodes reads only loopItems and
    // loopNames, not selectedItems.
    buildSelectedLoopItems(this.selectedItems, this.ioswitch);
    buildSelectedTreeNodes(selectedRoot, this.ioswitch);
    expandTree(selectedTree, selectedRoot);

    try
    {
      // The look and feel is switched to Windows only long enough to give both trees that UI
      // through updateUI, then set to Metal; if either class can't be loaded, the exception is
      // swallowed and the trees keep their existing look.
      UIManager
        .setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      unselectedTree.updateUI();
      selectedTree.updateUI();
      UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
    }
    catch (Exception e)
    { // look and feel not available; keep the current one
    }

    // create custom renderer for JTree
    // unselectedTree
    unselectedTree.setCellRenderer(new DefaultTreeCellRenderer()
    {
      // Nodes holding a ParameterInfo lose their leaf icon and take the input or output font; the
      // cast assumes each such reference is a ModuleParameterReference, and the root keeps the
      // default look.
      public Component getTreeCellRendererComponent(JTree tree, Object value,
          boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
      {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
            row, hasFocus);

        DefaultMutableTreeNode node = null;
        if ((value instanceof DefaultMutableTreeNode) &&
            ((DefaultMutableTreeNode) value).getUserObject() instanceof AbstractIterator.ParameterInfo)
        {
          node = (DefaultMutableTreeNode) value;
          ModuleParameterReference reference =
            ((AbstractIterator.ParameterInfo) node.getUserObject()).getParameterReference();

          // A reference that is neither input nor output keeps the default icon and font.
          if (reference.isInput())
          {
            setLeafIcon(null);
            setFont(inFont);
          }
          else if (reference.isOutput())
          {
            setLeafIcon(null);
            setFont(outFont);
          }
        }
        return this;
      }
    }); // END unselectedTree renderer

    // selectedTree
    selectedTree.setCellRenderer(new DefaultTreeCellRenderer()
    {
      // Loop nodes, whose user object is a String name, get the redo icon, and parameter nodes get
      // no leaf icon.
      public Component getTreeCellRendererComponent(JTree tree, Object value,
          boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
      {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
            row, hasFocus);

        if (value instanceof DefaultMutableTreeNode &&
            ((DefaultMutableTreeNode)value).getUserObject() instanceof String)
        {
          setIcon(PPanel.redoIcon);
        }
        else
          setLeafIcon(null);
        return this;
      }
    }); // END selectedTree renderer
    
    // create add/rename/delete menu for selectedTree
    selectedTree.addMouseListener(new MouseAdapter() {
      // getModifiers is compared for equality, so the popup opens only for a right click with no
      // other modifier held, and only in mode 2.
      public void mouseClicked(MouseEvent e) {
        if (e.getModifiers() == InputEvent.BUTTON3_MASK 
            && ioswitch == 2)
        {
          // only allow the popup menu on loops
          JTree source = (JTree)e.getSource();
          // The row nearest the click is selected, so the selection and the path handed to the
          // menu items refer to the node under the pointer.
          TreePath path = selectedTree.getClosestPathForLocation(e.getX(), e.getY());
          source.setSelectionPath(path);
          int newX = e.getX() + source.getX();
          int newY = e.getY() + source.getY();

          JPopupMenu popup = new JPopupMenu();
          // The menu appears only when the clicked node is a loop; parameter nodes get no menu.
          if (path.getLastPathComponent() instanceof DefaultMutableTreeNode && 
              ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject() instanceof String)
          {   
            popup.add(createRenameLoopItem(source, path));
            popup.add(createAddLoopItem(source, path));
            if (path.getPathCount() > 1) // disallow delete on root
            {
              // pathCount-1 is the loop's depth and its index in loopItems; for example, the loop
              // under the root has path count 2 and index 1, and Delete is offered only when that
              // loop holds no parameters of its own.
              boolean emptyLoop = getNumberItems(path.getPathCount()-1) == 0;
              if (emptyLoop)
              {
                popup.add(createDeleteLoopItem(source, path));
              }
            }
            popup.show(source, newX, newY);
          }
        } // END pop-up event
      } // END mouseClicked
    }); // END mouse listener

    // move from - to zone
    JPanel left = new JPanel();
    left.setBorder(new TitledBorder("Unselected Items"));
    
    Box leftB = new Box(BoxLayout.Y_AXIS);
    leftB.add(Box.createVerticalStrut(15));
    // Each tree gets a tall preferred size inside a 250 by 300 scroll pane, so the pane scrolls
    // instead of the panel growing with the tree.
    unselectedTree.setPreferredSize(new Dimension(500, 3000));
    JScrollPane leftSP = new JScrollPane(unselectedTree);
    leftSP.setPreferredSize(new Dimension(250, 300));
    leftB.add(leftSP);
    left.add(leftB);

    JPanel right = new JPanel();
    right.setBorder(new TitledBorder("Selected Items"));
    
    Box rightB = new Box(BoxLayout.Y_AXIS);

    // create the loop buttons
    JToolBar loopTB = new JToolBar();
    loopTB.setFloatable(false);

    addLoopButton = createAddLoopButton(selectedTree);
    loopTB.add(addLoopButton);
    delLoopButton = createDeleteLoopButton(selectedTree);
    loopTB.add(delLoopButton);
    renLoopButton = createRenameLoopButton(selectedTree);
    loopTB.add(renLoopButton);

    rightB.add(loopTB);

    selectedTree.setPreferredSize(new Dimension(500, 3000));
    JScrollPane rightSP = new JScrollPane(selectedTree);
    rightSP.setPreferredSize(new Dimension(250, 300));
    rightB.add(rightSP);
    right.add(rightB);

    // Both move buttons start disabled; the tree selection listeners enable them.
    JButton addButton = new JButton(">>>  Add  >>>");
    addButton.setBackground(MIMSProperties.getBackground());
    addButton.setEnabled(false);
    JButton removeButton = new JButton("<< Remove <<");
    removeButton.setBackground(MIMSProperties.getBackground());
    removeButton.setEnabled(false);
    
    Box middle = new Box(BoxLayout.Y_AXIS);
    middle.add(Box.createVerticalStrut(50));
    middle.add(addButton);
    middle.add(Box.createVerticalStrut(20));
    middle.add(removeButton);
    middle.add(Box.createVerticalStrut(50));

    add(left, BorderLayout.WEST);
    add(middle, BorderLayout.CENTER);
    add(right, BorderLayout.EAST);

    // tree listeners
    unselectedTree.addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        // Add is enabled when at least one selected node is a ParameterInfo that is not a
        // parameter set; the root label and set nodes can't be moved on their own.
        JTree tree = (JTree) e.getSource();
        TreePath[] paths = tree.getSelectionPaths();
        
        boolean add = false;
        if (paths == null)
        {
          addButton.setEnabled(false);
          return;
        }
        DefaultMutableTreeNode node;
        Object obj;
        Object value;
        for (int i = 0; paths != null && i < paths.length; i++)
        {
          value = paths[i].getLastPathComponent();
          if (value instanceof DefaultMutableTreeNode)
          {
            node = (DefaultMutableTreeNode) value; 
            obj = node.getUserObject();
            if (obj instanceof AbstractIterator.ParameterInfo && // is ParameterInfo (not root node)
                !(((AbstractIterator.ParameterInfo) obj).getParameterReference().getParameterType() instanceof ParameterSetType)) // is not parameterset type
            {
              add = true;
            }
          }
        }
        addButton.setEnabled(add);
        removeButton.setEnabled(false);

        // A loop node selected in the other tree is kept, because addToSelected uses that
        // selection to choose the target loop; any other selection there is cleared, which fires
        // the selected tree's listener with no paths, and that listener only disables Remove and
        // refreshes the loop buttons.
        boolean selectedIsLoop = false;
        if (!selectedTree.isSelectionEmpty())
        {
          TreePath selected = selectedTree.getSelectionPath();
          if (selected.getLastPathComponent() instanceof DefaultMutableTreeNode)
          {
            value = ((DefaultMutableTreeNode) selected.getLastPathComponent()).getUserObject();
            if (value instanceof String)
            {
              selectedIsLoop = true;
            }
          }
        }
        if (!selectedIsLoop)
        {
          selectedTree.clearSelection(); // disallow interaction between unselected and selected trees
        }
        repaint();
      }
    });

    selectedTree.addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        // Remove follows the same rule as Add, applied to this tree; selecting only a loop node
        // leaves it disabled but still updates the loop buttons.
        JTree tree = (JTree) e.getSource();
        TreePath[] paths = tree.getSelectionPaths();

        boolean remove = false;
        if (paths == null)
        {
          removeButton.setEnabled(false);
          enableLoopButtons(); // set add/delete/rename loop buttons state
          return;
        }
        DefaultMutableTreeNode node;
        Object obj;
        Object value;
        for (int i = 0; paths != null && i < paths.length; i++)
        {
          value = paths[i].getLastPathComponent();
          if (value instanceof DefaultMutableTreeNode)
          {
            node = (DefaultMutableTreeNode) value; 
            obj = node.getUserObject();
            if (obj instanceof AbstractIterator.ParameterInfo && // is ParameterInfo (not root node)
                !(((AbstractIterator.ParameterInfo) obj).getParameterReference().getParameterType() instanceof ParameterSetType)) // is not parameterset type
            {
              remove = true;
            }
          }
        }
        addButton.setEnabled(false);
        removeButton.setEnabled(remove);
        
        // Clearing the unselected tree fires its listener with no paths, which just disables Add;
        // so a target loop must be picked on this side before parameters are picked on the left.
        unselectedTree.clearSelection(); // disallow interaction between unselected and selected trees
        enableLoopButtons(); // set add/delete/rename loop buttons state

        repaint();
      } 
    });
    // add/remove button listeners
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        TreePath[] paths = unselectedTree.getSelectionPaths();
        DefaultMutableTreeNode node;
        Object obj;
        Object value;
        // Each movable node is detached from the unselected model, its ParameterInfo is appended
        // to the loop chosen by addToSelected, and it moves from unselectedItems to selectedItems;
        // a set node whose members are moved stays in the tree.
        for (int i = 0; paths != null && i < paths.length; i++)
        {
          value = paths[i].getLastPathComponent();
          if (value instanceof DefaultMutableTreeNode)
          {
            node = (DefaultMutableTreeNode) value;
            obj = node.getUserObject();
            if (obj instanceof AbstractIterator.ParameterInfo && // is ParameterInfo (not root node)
                !(((AbstractIterator.ParameterInfo) obj).getParameterReference().getParameterType() instanceof ParameterSetType)) // is not parameterset type
            {
              unselectedTreeModel.removeNodeFromParent(node);
              // addToSelected reads selectedTree's current selection, which must still hold the
              // target loop here; it is cleared only after this loop finishes.
              addToSelected(selectedTree, obj);
              selectedItems.add(obj);
              unselectedItems.remove(obj);
            }
          }
        }
        // The selected tree is rebuilt from loopItems rather than patched, then both models are
        // reloaded so the trees redraw.
        buildSelectedTreeNodes(selectedRoot, ioswitch);
        unselectedTreeModel.reload(unselectedRoot);
        selectedTreeModel.reload(selectedRoot);
        // Removing the interval from the smallest to the largest selected row drops the selection
        // left in each tree.
        unselectedTree.removeSelectionInterval(unselectedTree.getMinSelectionRow(), unselectedTree.getMaxSelectionRow());
        selectedTree.removeSelectionInterval(selectedTree.getMinSelectionRow(), selectedTree.getMaxSelectionRow());

        expandTree(selectedTree, selectedRoot);
        
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
        repaint();
      } // END actionPerformed
    });
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        TreePath[] paths = selectedTree.getSelectionPaths();
        DefaultMutableTreeNode node;
        Object obj;
        Object value;
        // Each removable item goes back to unselectedItems and is dropped from its loop's list by
        // its path, before any rebuild makes the paths stale.
        for (int i = 0; paths != null && i < paths.length; i++)
        {
          value = paths[i].getLastPathComponent();
          if (value instanceof DefaultMutableTreeNode)
          {
            node = (DefaultMutableTreeNode) value;
            obj = node.getUserObject();
            if (obj instanceof AbstractIterator.ParameterInfo && // is ParameterInfo (not root node)
                !(((AbstractIterator.ParameterInfo) obj).getParameterReference().getParameterType() instanceof ParameterSetType)) // is not parameterset type
            {
              unselectedItems.add(obj);
              selectedItems.remove(obj);
              removeFromSelected(selectedTree, paths[i]);
            }
          }
        }
        buildSelectedTreeNodes(selectedRoot, ioswitch);
        selectedTreeModel.reload(selectedRoot);

        // The unselected tree is rebuilt from scratch, so a returned member of a parameter set
        // lands under its set node again; it appears after the others at its level because it was
        // appended to unselectedItems.
        unselectedRoot.removeAllChildren(); // remove all children from unselected root node
        // fill unselected tree with reduced set of root items        
        List roots = getRootItems(unselectedItems);
        buildUnselectedTreeNodes(iterator, unselectedRoot, roots, selectedItems, ioswitch);
        unselectedTreeModel.reload(unselectedRoot);

        unselectedTree.removeSelectionInterval(unselectedTree.getMinSelectionRow(), unselectedTree.getMaxSelectionRow());
        selectedTree.removeSelectionInterval(selectedTree.getMinSelectionRow(), selectedTree.getMaxSelectionRow());

        expandTree(selectedTree, selectedRoot);
        unselectedTree.revalidate();
        selectedTree.revalidate();
        
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
        repaint();
      }
    });

    // Runs once the loop buttons exist, so they start in the right state; outside mode 2 this
    // disables all three.
    enableLoopButtons(); // set add/delete/rename loop buttons state
        
  }
  
  private void enableLoopButtons()
  {
    // In mode 2, Add Loop is always enabled and Rename needs a selected loop node. Delete also
    // needs a loop below the root with no parameters directly in it; for example, a depth 1 loop
    // holding two items can be renamed but not deleted. Only the first selected path is checked.
    if (ioswitch == 2)
    {
      addLoopButton.setEnabled(true);
      
      // check selected loop
      boolean renEnable = false;
      boolean delEnable = false;
      if (!selectedTree.isSelectionEmpty())
      {
        TreePath selected = selectedTree.getSelectionPath();
        int loopLevel = selected.getPathCount()-1;
        if (selected.getLastPathComponent() instanceof DefaultMutableTreeNode)
        {
          Object value = ((DefaultMutableTreeNode) selected.getLastPathComponent()).getUserObject();
          if (value instanceof String)
          {
            renEnable = true;
            if (loopLevel > 0 && getNumberItems(loopLevel) == 0) // disallow delete on root
              delEnable = true;
          }
        }
      }
      delLoopButton.setEnabled(delEnable);
      renLoopButton.setEnabled(renEnable);
    } // END loop control
    else // disable loop buttons
    {
      addLoopButton.setEnabled(false);
      delLoopButton.setEnabled(false);
      renLoopButton.setEnabled(false);
    }
  }

  // return reduced set of unselected parameters for root in tree
  private List getRootItems(List list)
  {
    // The first pass gathers each reference held by a parameter set that has a value, and the
    // second keeps items whose reference isn't among them, in input order; for example, with set S
    // holding a and b, the list S, a, b, c yields S, c, and a and b are added later under S.
    ArrayList psReferences = new ArrayList(); // list of ParameterReference Objects
    for (Iterator i = list.iterator(); i.hasNext();)
    {
      AbstractIterator.ParameterInfo info = (AbstractIterator.ParameterInfo)i.next();
      ParameterReference reference = info.getParameterReference();
      ParameterType parameterType = reference.getParameterType();
      ParameterValue parameterValue = reference.getParameterValue();

      // A set with a null value contributes no members, and its own item stays a root.
      if (parameterType instanceof ParameterSetType)
      {
        if (parameterValue != null)
        {
          ParameterSetType.Value parameterSetValue =
              (ParameterSetType.Value)parameterValue;

          psReferences.addAll(parameterSetValue.getValue().getParameterReferences());
        }
      }
    }

    ArrayList result = new ArrayList();
    for (Iterator j = list.iterator(); j.hasNext();)
    {
      AbstractIterator.ParameterInfo info = (AbstractIterator.ParameterInfo)j.next();
      if (!psReferences.contains(info.getParameterReference()))
        result.add(info);
    }
    
    return result;
  }
  
  /**
   * Adds nodes for items under node. A set with a value is added, and its members are found with
   * infoSet and added recursively below it; a set with a null value is skipped. A plain parameter
   * is added only if it is a ModuleParameterReference that fits the mode: && binds tighter than
   * ||, so mode 2 takes inputs and mode 3 takes inputs or outputs.
   */
  private void buildUnselectedTreeNodes(AbstractIterator iterator, 
      DefaultMutableTreeNode node, List items, Vector selectedItems, int ioswitch)
  {
    for (Iterator i = items.iterator(); i.hasNext();)
    {
      AbstractIterator.ParameterInfo info = (AbstractIterator.ParameterInfo)i.next();
      ParameterReference ref = info.getParameterReference();
      if (!selectedItems.contains(ref))
      {
        ParameterType parameterType = ref.getParameterType();
        ParameterValue parameterValue = ref.getParameterValue();
        // The node is created with the type name, then its user object is replaced by the
        // ParameterInfo that the renderer and listeners test for.
        DefaultMutableTreeNode item = new DefaultMutableTreeNode(parameterType.getName());
        item.setUserObject(info);
    
        if (parameterType instanceof ParameterSetType) // parameter set or base type
        {
          if (parameterValue != null) // parameter set
          {
            ParameterSetType.Value parameterSetValue =
              (ParameterSetType.Value)parameterValue;
            // A set whose members are all filtered out still shows as an empty node.
            node.add(item); // add this parameterset item before children added below
        
            // Recursively add the subparameters.
            Vector childInfos = infoSet(iterator, parameterSetValue.getValue().getParameterReferences());
            buildUnselectedTreeNodes(iterator, item, childInfos, selectedItems, ioswitch);
          }
        }
        else
        {
          if (ref instanceof ModuleParameterReference &&
             (ioswitch == 2 &&
              ((ModuleParameterReference)ref).isInput() || 
              ioswitch == 3 &&
              (((ModuleParameterReference)ref).isOutput() || 
              ((ModuleParameterReference)ref).isInput())))
          {            
            node.add(item);
          }
        }
      } 
    }
  }

  /**
   * Returns the entries of unselectedItems whose reference is in references, in unselectedItems
   * order, so members already moved to the selected side are not listed again.
   */
  private Vector infoSet(AbstractIterator iterator, List references) 
  {
    Vector v = new Vector();
    AbstractIterator.ParameterInfo info;
    for (Iterator i = unselectedItems.iterator(); i.hasNext();)
    {
      info = (AbstractIterator.ParameterInfo)i.next();
      if (references.contains(info.getParameterReference()))
        v.add(info); 
    }
    return v;
  }

  private void buildSelectedLoopItems(List items, int ioswitch)
  {
    // Sorts items into loopItems by their stored 1-based loop level. Levels below 1, and every
    // level in mode 3, go to the base list, and levels past the last loop go to the deepest; with
    // two loop names, levels 0, 1, 2 and 5 land in lists 0, 0, 1 and 1.
    int loopDepth = (ioswitch == 2) ?
                loopNames.size() : 1;
    loopItems = new ArrayList(loopDepth);
    for (int i = 0; i < loopDepth; i++)
      loopItems.add(new ArrayList());
 
    for (Iterator it = items.iterator(); it.hasNext();)
    {
      AbstractIterator.ParameterInfo info = (AbstractIterator.ParameterInfo)it.next();
      int index = info.getLoopLevel();
      if (index < 1 || ioswitch == 3)
        index = 1; // index is 1 indexed
      if (index > loopDepth)
        index = loopDepth; // last index
      ((List)loopItems.get(index-1)).add(info);
    }
  }

  private void buildSelectedTreeNodes(DefaultMutableTreeNode node, int ioswitch)
  {
    // Clears node and rebuilds it from loopNames and loopItems. In mode 2 each further loop node
    // is appended after the previous loop's items as its last child, so the loop at index i sits
    // at depth i, which matches the pathCount-1 arithmetic used elsewhere.
    node.removeAllChildren();

    // add base items
    node.setUserObject(loopNames.get(0));
    for (Iterator it = ((List)loopItems.get(0)).iterator(); it.hasNext();)
    {
      AbstractIterator.ParameterInfo info = (AbstractIterator.ParameterInfo)it.next();
      node.add(new DefaultMutableTreeNode(info));
    }

    if (ioswitch == 2)
    {
      // add loop items, each loop nested in the previous one
      DefaultMutableTreeNode parent = node;
      DefaultMutableTreeNode loopNode;
      for (int i = 1; i < loopNames.size(); i++)
      {
        loopNode = new DefaultMutableTreeNode(loopNames.get(i));
        parent.add(loopNode);
        parent = loopNode;
        for (Iterator it = ((List)loopItems.get(i)).iterator(); it.hasNext();)
        {
          AbstractIterator.ParameterInfo info = (AbstractIterator.ParameterInfo)it.next();
          parent.add(new DefaultMutableTreeNode(info));
        }
      }
    } 
  }

  private void addToSelected(JTree tree, Object item)
  {
    // Picks the target loop from the tree's selected loop nodes, using depth as the index: if
    // several are selected, the last one in the paths array wins, and with none the item joins the
    // base list at index 0. Items that are not ParameterInfo are ignored.
    if (item instanceof AbstractIterator.ParameterInfo)
    {
      int index = 0;
      TreePath[] paths = tree.getSelectionPaths();
      Object value;
      
      for (int i = 0; paths != null && i < paths.length; i++)
      {
        value = paths[i].getLastPathComponent();
        if (value instanceof DefaultMutableTreeNode &&
            ((DefaultMutableTreeNode)value).getUserObject() instanceof String)
        {   
          // the depth of the selected loop node is its loop index
          index = paths[i].getPathCount()-1;
        }
      }
      ((List)loopItems.get(index)).add(item);
    }
  }

  private void removeFromSelected(JTree tree, TreePath path)
  {
    DefaultMutableTreeNode value = (DefaultMutableTreeNode)path.getLastPathComponent();
    // the item's parent loop node gives the loop index
    int index = path.getPathCount()-2;
    Object item = value.getUserObject();
    ((List)loopItems.get(index)).remove(item);
  }

  protected int getLoopLevel(AbstractIterator.ParameterInfo info)
  {
    // Returns the 1-based number of the loop list holding info, the same numbering
    // buildSelectedLoopItems reads from ParameterInfo, or 0 when info is in none.
    for (int i = 0; i < loopItems.size(); i++)
    {
      if (((List)loopItems.get(i)).contains(info))
        return i+1;
    }
    return 0; // not found
  }

  public List getLoopNames()
  {
    // Returns a new list holding the names, or an empty list if loopNames is unset.
    ArrayList names = null;
    if (loopNames != null)
    {
      names = new ArrayList(loopNames);
    }
    return (names != null) ? names : new ArrayList();
  }

  public void setLoopName(int index, String name)
  {
    // An index at or above the size is ignored rather than growing the list.
    if (loopNames != null && index < loopNames.size())
      loopNames.set(index, name);
  }

  protected int getNumberItems(int depth)
  {
    // Counts only the parameters directly in the loop at depth, not those in deeper loops; a depth
    // with no list counts as 0, as any depth above 0 does outside mode 2.
    if (depth < loopItems.size())
    {
      return ((List)loopItems.get(depth)).size();
    }
    return 0;
  }

  protected JMenuItem createRenameLoopItem(JTree tree, TreePath path)
  {
    // Popup action for the loop at the clicked path, whose depth indexes loopNames; a null answer
    // from the prompt changes nothing. The node's label and loopNames are both updated so the name
    // survives later rebuilds, and only that node is reloaded.
    final JTree localTree = tree;
    final TreePath localPath = path;
    JMenuItem renameItem = new JMenuItem("Rename Loop");
    renameItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        int loopLevel = localPath.getPathCount()-1;
        String oldName = (String)loopNames.get(loopLevel);

        String newName = DefaultUserInteractor.get().getString("Rename Loop", "Name:", oldName);
        if (newName != null)
        {
          DefaultMutableTreeNode selected = (DefaultMutableTreeNode)localPath.getLastPathComponent();
          selected.setUserObject(newName);
          
          setLoopName(loopLevel, newName);
          ((DefaultTreeModel)localTree.getModel()).reload(selected);
          localTree.repaint();
        }    
      }
    });
    return renameItem;
  }
  protected JButton createRenameLoopButton(JTree tree)
  {
    // The button form of rename, using the tree's first selected path instead of a clicked one; it
    // does nothing unless that path ends at a loop node.
    final JTree localTree = tree;
    JButton rename = new JButton("Rename Loop");
    rename.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {          
        if (!localTree.isSelectionEmpty())
        {
          boolean renameLoop = false;
          TreePath selected = localTree.getSelectionPath();
          if (selected.getLastPathComponent() instanceof DefaultMutableTreeNode)
          {
            Object value = ((DefaultMutableTreeNode) selected.getLastPathComponent()).getUserObject();
            if (value instanceof String)
            {
              renameLoop = true;
            }
          }
          if (renameLoop)
          {
            int loopLevel = selected.getPathCount()-1;
            String oldName = (String)loopNames.get(loopLevel);

            String newName = DefaultUserInteractor.get().getString("Rename Loop", "Name:", oldName);
            if (newName != null)
            {
              DefaultMutableTreeNode node = (DefaultMutableTreeNode)selected.getLastPathComponent();
              node.setUserObject(newName);
              
              setLoopName(loopLevel, newName);
              ((DefaultTreeModel)localTree.getModel()).reload(node);
              localTree.repaint();
            }    
          } // END rename loop
        }
      } // END actionPerformed
    });
    return rename;
  }

  protected JMenuItem createAddLoopItem(JTree tree, TreePath path)
  {
    // Appends a new loop below the deepest one: a name goes into loopNames and an empty list into
    // loopItems to keep them parallel, then the tree is rebuilt in mode 2 and expanded; a null
    // answer adds nothing.
    final JTree localTree = tree;
    final TreePath localPath = path;
    JMenuItem addItem = new JMenuItem("Add Loop");
    addItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        String newName = DefaultUserInteractor.get().getString("New Loop", "Name:", "");
        if (newName != null)
        {
          loopNames.add(newName);
          loopItems.add(new ArrayList());
          
          DefaultTreeModel model = (DefaultTreeModel)localTree.getModel();
          DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
          buildSelectedTreeNodes(root, 2);
          
          model.reload(root);
          expandTree(localTree, root);
          localTree.repaint();
        }
      } // END actionPerformed
    });
    return addItem;
  }
  protected JButton createAddLoopButton(JTree tree)
  {
    // Works like the Add Loop menu item and needs no selection, because a new loop always goes to
    // the deepest level.
    final JTree localTree = tree;
    JButton add = new JButton("Add Loop");
    add.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {          
        String newName = DefaultUserInteractor.get().getString("New Loop", "Name:", "");
        if (newName != null)
        {
          loopNames.add(newName);
          loopItems.add(new ArrayList());

          DefaultTreeModel model = (DefaultTreeModel)localTree.getModel();
          DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
          buildSelectedTreeNodes(root, 2);
          
          model.reload(root);
          expandTree(localTree, root);
          localTree.repaint();
        }
      } // END actionPerformed
    });
    return add;
  }

  protected JMenuItem createDeleteLoopItem(JTree tree, TreePath path)
  {
    // Removes the loop at the clicked depth from both lists; the popup offers this only for a loop
    // below the root with no direct items. Deeper loops move up one level on the rebuild, and
    // their items keep their lists.
    final JTree localTree = tree;
    final TreePath localPath = path;
    JMenuItem deleteItem = new JMenuItem("Delete Loop");
    deleteItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        int loopLevel = localPath.getPathCount()-1;
        // The name and the item list are removed at the same index so the two lists stay aligned.
        loopNames.remove(loopLevel);
        loopItems.remove(loopLevel);
          
        DefaultTreeModel model = (DefaultTreeModel)localTree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        buildSelectedTreeNodes(root, 2);
          
        model.reload(root);
        expandTree(localTree, root);
        localTree.repaint();
      } // END actionPerformed
    });
    return deleteItem;
  }
  protected JButton createDeleteLoopButton(JTree tree)
  {
    // The button form of delete, repeating the popup's checks: a loop node, not the root, with no
    // direct items; for example, with loops at depths 0, 1 and 2, deleting an empty depth 1 leaves
    // depth 2's loop and items at depth 1.
    final JTree localTree = tree;
    JButton delete = new JButton("Delete Loop");
    delete.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        if (!localTree.isSelectionEmpty())
        {
          TreePath selected = localTree.getSelectionPath();
          int loopLevel = selected.getPathCount()-1;
          boolean loopDelete = false;
          if (selected.getLastPathComponent() instanceof DefaultMutableTreeNode)
          {
            Object value = ((DefaultMutableTreeNode) selected.getLastPathComponent()).getUserObject();
            if (value instanceof String && loopLevel > 0 &&
                getNumberItems(loopLevel) == 0) // disallow root delete
            {
              loopDelete = true;
            }
          }
          if (loopDelete)
          {
            loopNames.remove(loopLevel);
            loopItems.remove(loopLevel);
        
            DefaultTreeModel model = (DefaultTreeModel)localTree.getModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
            buildSelectedTreeNodes(root, 2);
          
            model.reload(root);
            expandTree(localTree, root);
            localTree.repaint();
          }
        }
      } // END actionPerformed
    });
    return delete;
  }

  private void expandTree(JTree tree, DefaultMutableTreeNode root)
  {
    // recursively expand every node below root
    DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
    int count = root.getChildCount();
    DefaultMutableTreeNode child;
    for(int i = 0; i < count; i++)
    {
      child = (DefaultMutableTreeNode)root.getChildAt(i);
      tree.expandPath(new TreePath(model.getPathToRoot(child)));
      if (child.getChildCount() > 0)
      {
        expandTree(tree, child);
      }
    }
  }
}
