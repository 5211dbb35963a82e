/*
 * Shows a modal Swing dialog for editing one chemical mechanism. It has a reactions tab and four
 * species tabs for gas, aerosol, non-reactive and tracer species. Every tab edits its data in
 * place through a table model that reads and writes the mechanism's reaction list or species table
 * directly. Each tab brings its own menu bar, and a tab change listener swaps it onto the dialog.
 * Because the dialog is modal, the constructor's setVisible call blocks until a Close item hides
 * the dialog, so callers read getExitFlag only after construction returns. A species tab is drawn
 * as two JTables over one model and one selection model: a fixed label column in the row header
 * and the data columns in the scrolling view.
 */
package gov.zenleza.mims.cse.parameter.chemmech;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.PrintableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Modal editor dialog whose only result besides the edited mechanism itself is exitFlag, set by
 * the File menu Close items of whichever tab is showing.
 */
public class ChemicalMechanismGUI extends JDialog {
  
  /**
   * The mechanism being edited; the species views read its read-only flag through this field to
   * decide whether cells and menu items are editable.
   */
  protected ChemicalMechanism mech;
  /**
   * When false, the species menus keep the surrogate and switch items disabled even for an
   * editable mechanism.
   */
  protected boolean isBase;
  protected JTabbedPane tabbedPane;
  
  public static final int EXIT_UNKNOWN = 0; 
  public static final int EXIT_WITH_SAVE = 1; 
  public static final int EXIT_WITHOUT_SAVE = 2; 
  
  /**
   * Only the two Close menu items change this, so closing the dialog any other way leaves
   * EXIT_UNKNOWN for the caller.
   */
  protected int exitFlag = EXIT_UNKNOWN;
  
  /**
   * Filled lazily through classForName the first time a model or renderer needs the String class,
   * then reused by every panel.
   */
  static Class stringClass;
  /**
   * Filled lazily the first time a species view registers its Float renderer.
   */
  static Class floatClass;
  
  public ChemicalMechanismGUI (Frame frame, ChemicalMechanism itsMech, 
      boolean isBase)
  {
    super (frame, "Edit Dialog for Mechanism:" + itsMech.getName(), true);
    
    mech = itsMech;
    this.isBase = isBase;
    tabbedPane = new JTabbedPane ();
    
    // The dialog takes two thirds of the screen in each direction and is offset by about one
    // sixth. For example, a 1920x1080 screen gives a 1280x720 dialog at left 320, top 180, which
    // leaves it roughly centred.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    double scale = 1.5;
    int height = (int) (screenSize.getHeight ()/ scale);
    int width = (int) (screenSize.getWidth () / scale);
    setSize (width, height);
    double scaleFromLeft = 0.167;
    double scaleFromTop = 0.167;
    int left = (int) (scaleFromLeft * screenSize.getWidth ());
    int top = (int) (scaleFromTop * screenSize.getHeight ());

    setLocation (left, top);
    
    // The reactions panel must stay at tab index 0, because the change listener casts index 0 to
    // ReactionsPanel and every other index to SpeciesPanel.
    tabbedPane.addTab ("Reactions", new ReactionsPanel (this, itsMech));
    tabbedPane.addTab ("Gas Species", 
      new SpeciesPanel (this, itsMech.gc_species));
    tabbedPane.addTab ("Aerosol Species", 
      new SpeciesPanel (this, itsMech.ae_species));
    tabbedPane.addTab ("Non-Reactive Species", 
      new SpeciesPanel (this, itsMech.nr_species));
    tabbedPane.addTab ("Tracer Species", 
      new SpeciesPanel (this, itsMech.tr_species));
    getContentPane ().add (tabbedPane);
    
    // set the menu bar for the currently selected tab
    tabbedPane.addChangeListener (new ChangeListener () {
      public void stateChanged (ChangeEvent e) {
        // Species panels build their menu bar once and return it, while the reactions panel builds
        // a fresh bar on every switch to its tab.
        if (tabbedPane.getSelectedIndex () > 0) {
          SpeciesPanel splPan 
            = (SpeciesPanel) tabbedPane.getSelectedComponent ();
          ChemicalMechanismGUI.this.setJMenuBar (splPan.getTableMenu ());
        }
        else {
          ReactionsPanel rxnPan 
            = (ReactionsPanel) tabbedPane.getSelectedComponent ();
          ChemicalMechanismGUI.this.setJMenuBar (rxnPan.createMenu ());
        }
      }
    });
   
    // The change listener only fires on later tab switches, so the menu for the initially selected
    // reactions tab has to be installed here.
    JMenuBar menuBar 
      = ( (ReactionsPanel) (tabbedPane.getSelectedComponent ())).createMenu ();
    setJMenuBar (menuBar);
    
    // For a modal dialog this call blocks until a Close item hides it, and only then does the
    // constructor return.
    setVisible (true);
  }
 
  /**
   * Returns EXIT_WITH_SAVE or EXIT_WITHOUT_SAVE when a Close menu item was used, otherwise
   * EXIT_UNKNOWN.
   */
  public int getExitFlag () {
    return exitFlag;
  }
  
  /**
   * Tab listing every reaction of the mechanism as one table row, with an Edit menu to insert and
   * delete rows and File items to close or print.
   */
  protected static class ReactionsPanel extends JPanel {
    protected ChemicalMechanism mech;
    protected PrintableTable table;
    /**
     * Column indexes are matched against the Reaction column constants in getValueAt, setValueAt
     * and the editor setup, so each header must sit at the index of the constant for the field it
     * names.
     */
    final String[] headers = {"Label","Reactants","Products","Rate Constants"};
    final ChemicalMechanismGUI gui;  
    
    protected ReactionsPanel (ChemicalMechanismGUI gui, ChemicalMechanism itsMech) {
      this .gui = gui;
      setLayout (new BorderLayout ());
      
      mech = itsMech;
      // The model keeps no copy; every call reads mech.reactions, so rows added or removed through
      // the menu show up once the table is revalidated.
      table = new PrintableTable (new AbstractTableModel () {
        public int getColumnCount() { return headers.length; }
        public int getRowCount() { return mech.reactions.size (); }
        
        // A column index outside the four Reaction constants shows an empty string.
        public Object getValueAt (int row, int col) {
          Reaction rxn = (Reaction) mech.reactions.get (row);

          Object value;
          switch (col) {
            case Reaction.LABEL: value = rxn.getLabel (); break;
            case Reaction.REACTANTS: value = rxn.getReactants (); break;
            case Reaction.PRODUCTS: value = rxn.getProducts (); break;
            case Reaction.RATE_CONSTANTS: value = rxn.getRateConstants (); break;
            default: value = "";
          }
          
          return value;
        }
        
        public String getColumnName (int col) { return headers[col]; }
        // Every reaction column is typed as String, so the default string editor and the renderers
        // below always receive the reaction's text values.
        public Class getColumnClass (int col) { 
          return stringClass == null? stringClass = classForName ("java.lang.String"): stringClass; 
        }

        // The same mechanism object is reached through gui.mech, so a read-only mechanism makes
        // the whole table uneditable.
        public boolean isCellEditable (int row, int col) { return !gui.mech.isReadOnly (); }
        
        // The value is cast to String, which matches what both the default editor and
        // TextAreaEditor.getCellEditorValue hand back.
        public void setValueAt (Object value, int row, int col) {
          Reaction rxn = (Reaction) mech.reactions.get (row);
          
          switch (col) {
            case Reaction.LABEL: rxn.setLabel ( (String) value); break;
            case Reaction.REACTANTS: rxn.setReactants ( (String) value); break;
            case Reaction.PRODUCTS: rxn.setProducts ( (String) value); break;
            case Reaction.RATE_CONSTANTS: rxn.setRateConstants ( (String) value); break;
          }
          
          // After an edit the cell is marked as no longer inherited, so the renderer redraws it in
          // black bold instead of gray plain.
          rxn.setInherited (col, false);
          fireTableCellUpdated (row, col);
        }
      });
      
      // set the colors
      table.setBackground (MIMSProperties.getNonHighLightColor());
      table.setSelectionBackground (MIMSProperties.getHighLightColor());
      table.setSelectionForeground (Color.black);
      table.setGridColor (Color.black);
      table.setRowSelectionAllowed (true);
      
      // Use the textarea object for products and rate constants
      for (int idx = 0; idx < headers.length; idx++) {
        TableColumn col = table.getColumnModel ().getColumn (idx);
        col.setCellRenderer (new DefaultTableCellRenderer () {
          public Component getTableCellRendererComponent (JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
          {
            // Inheritance is checked per cell through the mechanism, so one reaction row can mix
            // inherited gray text with edited bold text.
            boolean isInherited = mech.isReactionInherited (row, column);
            setForeground (isInherited ? Color.gray : Color.black);
            
            setBackground (isSelected ? MIMSProperties.getHighLightColor ()
                           : MIMSProperties.getNonHighLightColor ());
            // set font to be bold if the data is not inherited
            Font origFont = getFont ();
            // The style is recomputed on every render, because the renderer component is reused
            // for all cells of the column.
            Font newFont = new Font (origFont.getName (), isInherited?Font.PLAIN:Font.BOLD, 
                                     origFont.getSize ());
            setFont (newFont);
            setHorizontalAlignment (LEFT);
            // Top alignment keeps short cells readable when a TextAreaEditor has made their row
            // taller.
            setVerticalAlignment (TOP);
            setValue (value);
            return this;
          }
        });
        if (idx == Reaction.PRODUCTS || idx == Reaction.RATE_CONSTANTS) {
          // Each of these two columns receives its own TextAreaEditor, which grows the row height
          // while long text is typed.
          col.setCellEditor (new TextAreaEditor (gui));
        }
      }
      
      JScrollPane scrollpane = new JScrollPane (table);
      scrollpane.setBackground(MIMSProperties.getBackground());
      scrollpane.setBorder(new BevelBorder (BevelBorder.LOWERED));
      scrollpane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollpane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      add (scrollpane, BorderLayout.CENTER);
    }
 
    /**
     * Prints the on-screen reactions table, and only if the user confirms the platform print
     * dialog.
     */
    public void printTableView () {
      PrinterJob rj = PrinterJob.getPrinterJob ();
      rj.setPrintable (table);

      if (rj.printDialog ()) {
        try {
          rj.print ();
        }
        catch (Exception ex) {
        }
      } // print dialog
    }
    
    /**
     * Builds a new menu bar on each call. The item listeners capture this panel's table and the
     * owning dialog, and the Edit menu listener refreshes item states each time the menu opens.
     */
    protected JMenuBar createMenu()
    {
      JMenuBar menuBar = new JMenuBar();
      
      // add a file menu
      JMenu fileMenu = new JMenu("File");
      menuBar.add(fileMenu);
      fileMenu.setMnemonic('F');
      
      // add an edit menu
      JMenu editMenu = new JMenu("Edit");
      menuBar.add(editMenu);
      editMenu.setMnemonic('E');
      
      
      // add a file menu for exit for save
      JMenuItem exitsaveItem = new JMenuItem("Close with Saving");
      fileMenu.add(exitsaveItem);
      // Setting the flag before hiding matters: hiding ends the modal wait in the dialog's
      // constructor, and the caller then reads the flag.
      exitsaveItem.addActionListener(new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          gui.exitFlag = EXIT_WITH_SAVE;
          gui.setVisible (false);
          gui.dispose();
        }
      });
      
      // add a file menu for exit for no save
      JMenuItem exitnosaveItem = new JMenuItem("Close without Saving");
      fileMenu.add(exitnosaveItem);
      exitnosaveItem.addActionListener(new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          gui.exitFlag = EXIT_WITHOUT_SAVE;
          gui.setVisible (false);
          gui.dispose();
        }
      });
      
      // add a 'print' menu item
      JMenuItem printItem = new JMenuItem("Print");
      fileMenu.add(printItem);
      printItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        { printTableView(); }
      });

      // add an 'insert rows' menu item
      final JMenuItem insertrowItem = new JMenuItem("Insert Row");
      editMenu.add(insertrowItem);
      // The new empty reaction goes right after the first selected row, or at the end if nothing
      // is selected. For example, with rows 2 and 5 selected it is inserted at index 3.
      insertrowItem.addActionListener(new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          int rows = gui.mech.reactions.size ();
          if (table.getSelectedRowCount () > 0)
            rows = table.getSelectedRow () + 1;
          gui.mech.reactions.add (rows, new Reaction ());
          // The model is not told about the insert, so revalidating and repainting is what makes
          // the table pick up the new row count.
          table.revalidate ();
          table.repaint ();
        }
      });
    
      // add a 'delete rows' menu item
      final JMenuItem deleterowItem = new JMenuItem("Delete Row(s)");
      editMenu.add(deleterowItem);
      // Removing rows in descending order keeps the remaining indexes valid. For example, with
      // rows {1,3} selected, removing 1 first would shift old row 3 to index 2, and the second
      // removal would then hit the wrong reaction.
      deleterowItem.addActionListener(new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          // get a list of all selected rows in table
          int[] rows = table.getSelectedRows ();
          // row nums are from low to high in increasing order, so work backwards
          for (int idx = rows.length-1; idx >= 0; --idx) {
            gui.mech.reactions.remove (rows[idx]);
          }
          table.revalidate ();
          // The old selection indexes may now point past the shortened list, so the selection is
          // dropped.
          table.clearSelection ();
        }
      });
    
        // add a MenuListener so as to have the add/delete status
        // reflect the status of the table.
      editMenu.addMenuListener(new MenuListener()
      {
        public void menuCanceled (MenuEvent e) {
        }
        public void menuDeselected (MenuEvent e) {
        }
        public void menuSelected (MenuEvent e)
        {
          boolean haveSelectedRows =
            table.getSelectedRowCount () > 0;
          boolean can_modify = !gui.mech.isReadOnly ();
          exitsaveItem.setEnabled (can_modify);
          insertrowItem.setEnabled (can_modify);
          deleterowItem.setEnabled (can_modify && haveSelectedRows);
        }
      });
      return menuBar;
    } // createMenu
    
  } // class ReactionsPanel

  /**
   * Turns the checked ClassNotFoundException into an error, so the lazy class lookups can be
   * written inline inside expressions.
   */
  static Class classForName(String x) {
    try { return Class.forName (x); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError (e.getMessage ()); }
  }

  /**
   * Tab for one species table. Its fixed label column sits in the scroll pane's row header and the
   * data columns scroll beside it. One menu bar is built per panel and covers row editing,
   * surrogates, switches, closing and printing.
   */
  protected static class SpeciesPanel extends JPanel {
    protected SpeciesTable spcTab;
    protected JScrollPane scrollpane;
    /**
     * Replaced wholesale by reload whenever surrogates or switches change the table's column set.
     */
    protected SpeciesTableView tableView;
    protected JMenuBar panelMenu;
    final ChemicalMechanismGUI gui;

    protected SpeciesPanel (ChemicalMechanismGUI gui, SpeciesTable spcTab) {
      this .gui = gui;
      setLayout (new BorderLayout ());
      
      this .spcTab = spcTab;
      // SpeciesTableView is an inner class of the dialog, so it has to be created through the gui
      // instance; its model reads the read-only flag from that dialog.
      tableView = gui.new SpeciesTableView (this, this .spcTab);
      // note the names and num of species/surr. may change on reload()
      
      // set scrollpane
      scrollpane = new JScrollPane ();
      scrollpane.setBackground(MIMSProperties.getBackground());
      scrollpane.setBorder(new BevelBorder (BevelBorder.LOWERED));
      scrollpane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      // Both scroll bars are always shown, because the data table has auto-resize off and its
      // columns can run past the viewport.
      scrollpane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      add (scrollpane, BorderLayout.CENTER);
      
      // set table
      scrollpane.getViewport ().setView (tableView .getDataTable ()); // the RHS table

      JViewport viewport = new JViewport ();
      viewport.setView (tableView .getLabelTable ()); // the labels
      // The label table's maximum size, set to 75 by 10000 in the view, becomes the row header's
      // preferred size, so the header stays 75 pixels wide.
      viewport.setPreferredSize (tableView .getLabelTable ().getMaximumSize ());
      scrollpane.setRowHeader (viewport);
      
      // Builds panelMenu once; getTableMenu then returns this same bar each time the tab is
      // selected.
      createMenu ();
    }
 
    /**
     * Prints a separate table built over the same model, so the printout includes the label column
     * and uses widths derived from the headers.
     */
    public void printTableView () {
      
      PrintableTable tpr = tableView.getPrintableTable();

      // The frame is packed but never shown, which gives the print table a real layout and size,
      // and it is disposed once the print job ends.
      final JFrame fr = new JFrame(); // this is a temporary JFrame
                                      // to be able to print the table
      fr.getContentPane().setLayout(new BorderLayout());
      JScrollPane pn = new JScrollPane (tpr);
      fr.getContentPane().add( "Center", pn);
      fr.pack();
      
      PrinterJob rj = PrinterJob.getPrinterJob ();
      rj.setPrintable (tpr);

      if (rj.printDialog ()) {
        try {
          rj.print ();
        }
        catch (Exception ex) {
        }
      } // print Dialog
      fr.dispose();
    }
    
    /**
     * Rebuilds both tables from the model because adding or removing surrogates or switches
     * changes the column count, and each view's column models build their columns only once.
     */
    protected void reload () {
      tableView = gui.new SpeciesTableView (this, spcTab);
      scrollpane.getViewport ().setView (tableView .getDataTable ());
      JViewport viewport = new JViewport ();
      viewport.setView (tableView .getLabelTable ());
      viewport.setPreferredSize (tableView .getLabelTable ().getMaximumSize ());
      scrollpane.setRowHeader (viewport);
      tableView .revalidate ();
      repaint ();
    }
    
    /**
     * Inserts a species row with an empty name and a zero value, which displays as blank, after
     * the first selected row or at the end, then scrolls toward it.
     */
    protected void insertRow () {
      JTable dataTable = tableView.getDataTable ();
      int rownum = dataTable.getRowCount ();
      if (dataTable.getSelectedRowCount () > 0)
        rownum = dataTable.getSelectedRow () + 1;
      spcTab.addRow (rownum, "", 0f);
      tableView.revalidate ();
      dataTable.setEditingRow (rownum); 
      // The rectangle starts at the new row's top edge. For example, with a row height of 16 and
      // rownum 20, it begins at y 320 and is 330 pixels tall.
      int n = dataTable.getRowHeight () * rownum;
      Rectangle rect = new Rectangle (0, n, 5, n+10);
      dataTable.scrollRectToVisible (rect);
    }
    
    /**
     * Removes the selected rows from the species list directly; the shared selection model means
     * rows picked in the label column count too.
     */
    protected void deleteRows () {
     JTable dataTable = tableView.getDataTable ();
      // get a list of all selected rows in table
      int[] rows = dataTable.getSelectedRows ();
      // row nums are from low to high in increasing order, so work backwards
      for (int idx = rows.length-1; idx >= 0; --idx) {
        spcTab . speciesRow.remove (rows[idx]);
      }
      tableView.revalidate ();
      dataTable.clearSelection ();
    }
    
    protected JMenuBar getTableMenu () {
      return panelMenu;
    }
    
    /**
     * Built once per panel. Every item acts on this panel's species table, and the Edit menu
     * listener recomputes which items are enabled each time the menu opens.
     */
    protected void createMenu() {
      panelMenu = new JMenuBar();
      
      // add a file menu
      JMenu fileMenu = new JMenu("File");
      panelMenu.add(fileMenu);
      fileMenu.setMnemonic('F');
      
      JMenu editMenu = new JMenu("Edit");
      panelMenu.add(editMenu);
      editMenu.setMnemonic('E');
      
      // add a file menu item to close with saving
      final JMenuItem closeItem = new JMenuItem("Close with Saving");
      fileMenu.add(closeItem);
      closeItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          gui.exitFlag = ChemicalMechanismGUI.EXIT_WITH_SAVE;
          gui.setVisible (false);
          gui.dispose();
        }
      });
      
      JMenuItem exitnosaveItem = new JMenuItem("Close without Saving");
      fileMenu.add(exitnosaveItem);
      exitnosaveItem.addActionListener(new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          gui.exitFlag = ChemicalMechanismGUI.EXIT_WITHOUT_SAVE;
          gui.setVisible (false);
          gui.dispose();
        }
      });
      
      // add a 'print' menu item
      JMenuItem printItem = new JMenuItem("Print");
      fileMenu.add(printItem);
      printItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          printTableView();
        }
      });

      // add an 'insert rows' menu item
      final JMenuItem addRowItem = new JMenuItem("Insert Row");
      editMenu.add (addRowItem);
      addRowItem.addActionListener(new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          insertRow ();
        }
      });
      
      // add a 'delete rows' menu item
      final JMenuItem deleteRowItem = new JMenuItem("Delete Row(s)");
      editMenu.add (deleteRowItem);
      deleteRowItem.addActionListener(new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          deleteRows ();
        }
      });
      editMenu.addSeparator();
  
      JMenuItem addSurrItem   = new JMenuItem ("Add Surrogate"); 
      editMenu.add (addSurrItem);
      addSurrItem.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          String name = DefaultUserInteractor .get ().getString (
          "Enter Name of Surrogate", "Enter Name of new Surrogate", "");
          // A null or blank name adds nothing; any other name becomes a new surrogate, and reload
          // rebuilds the columns to show it.
          if (name != null && name.trim ().length () > 0) {
            spcTab.addSurrogate (name);
            reload ();
          }
        }
      });
      JMenuItem delSurrItem   = new JMenuItem ("Delete Surrogate");
      editMenu.add (delSurrItem);
      delSurrItem.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          // Nothing happens when there are no surrogates. Otherwise each name is offered as both
          // label and value, and every chosen entry is removed by its label.
          List surrogateNames = spcTab.getSurrogateNames ();
          if (surrogateNames.size () > 0) {
            List allSurrogates = new ArrayList ();
            for (int idx = 0; idx < surrogateNames.size (); ++idx) {
              allSurrogates.add (new LabeledPair ( (String) surrogateNames.get (idx),
                                                  surrogateNames.get (idx)));
            }
            // A fresh frame only serves as the owner of the chooser window.
            Frame frame = new Frame ();
            Vector surrsToDel = ComparableChooser.choose (frame,
                                  "Available Surrogates", "Select Surrogates", allSurrogates, false);
                                 
            for (int idx = 0; idx < surrsToDel.size (); ++idx) {
              LabeledPair pair = (LabeledPair) surrsToDel.get (idx);
              spcTab.removeSurrogate (pair.getLabel ());
            }
            // Reload runs even when nothing was chosen; in that case it only rebuilds the same
            // columns.
            reload ();
          }
        }
      });
      editMenu.addSeparator();
      
      JMenuItem addSwitchItem   = new JMenuItem ("Add Switch");
      editMenu.add (addSwitchItem);
      addSwitchItem.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          String name = DefaultUserInteractor .get ().getString (
          "Enter Name of Switch", "Enter Name of new Switch", "");
          // As with surrogates, only a non-blank name adds a switch column.
          if (name != null && name.trim ().length () > 0) {
            spcTab.addSwitch (name);
            reload ();
          }
        }
      });
      JMenuItem delSwitchItem   = new JMenuItem ("Delete Switch");
      editMenu.add (delSwitchItem);
      delSwitchItem.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent evt) {
          // Mirrors surrogate deletion: nothing happens with no switches, chosen switches are
          // removed by label, and the view is rebuilt.
          List switchNames = spcTab.getSwitchNames ();
          if (switchNames.size () > 0) {
            List allSwitches = new ArrayList ();
            for (int idx = 0; idx < switchNames.size (); ++idx) {
              allSwitches.add (new LabeledPair ( (String) switchNames.get (idx),
                switchNames.get (idx)));
            }
            Frame frame = new Frame ();
            Vector switchesToDel = ComparableChooser.choose (frame,
              "Available Switchess", "Select Switch", allSwitches, false);
            for (int idx = 0; idx < switchesToDel.size (); ++idx) {
              LabeledPair pair = (LabeledPair) switchesToDel.get (idx);
              spcTab.removeSwitch (pair.getLabel ());
            }
            reload ();
          }
        }
      });
      
      // set listeners
      editMenu.addMenuListener(new MenuListener()
      {
        public void menuCanceled (MenuEvent e)
        { }
        public void menuDeselected (MenuEvent e)
        { }
        // Row insertion needs an editable mechanism, and deletion also needs a selection.
        // Surrogate and switch edits are further limited to the base mechanism, and their delete
        // items need at least one existing entry.
        public void menuSelected (MenuEvent e) {
          boolean haveSelectedRows =
            tableView.getDataTable ().getSelectedRowCount () > 0;
          boolean can_modify = !gui.mech.isReadOnly ();
          boolean is_base = gui.isBase;
          
          addRowItem.setEnabled (can_modify);
          deleteRowItem.setEnabled (can_modify && haveSelectedRows);
          addSurrItem.setEnabled (is_base && can_modify);
          delSurrItem.setEnabled (is_base && can_modify
                                  && spcTab.numberOfSurrogates > 0);
          addSwitchItem.setEnabled (is_base && can_modify);
          delSwitchItem.setEnabled (is_base && can_modify
                                  && spcTab.numberOfSwitches > 0);
          closeItem.setEnabled(can_modify);
        }
      });
    }
    
  } // SpeciesPanel
  
  
  /**
   * Pair of JTables over one species model: a label table with only model column 0, and a data
   * table with all the other columns. They share a selection model and commit each other's edits
   * when focus moves.
   */
  public class SpeciesTableView {
    protected SpeciesTable spcTab;
    protected JTable dataTable;
    protected JTable labelTable;
    protected SpeciesPanel speciesPanel;
    protected TableModel dataModel;
    
    public SpeciesTableView (SpeciesPanel speciesPanel, SpeciesTable spcTab) {
      this .speciesPanel = speciesPanel;
      this .spcTab = spcTab;
      
      // Reads the species table live. Its column count includes the label column, which each
      // JTable's column model then keeps or skips.
      dataModel = new AbstractTableModel () {
        public int getColumnCount () {
          return spcTab . colName . size ();
        }
        
        public int getRowCount () {
          return spcTab . speciesRow . size ();
        }
        
        public Object getValueAt (int row, int col) {
          return spcTab . getValue (row, col);
        }
        
        public String getColumnName (int col) {
          return (String) spcTab . colName . get (col);
        }
        
        // The class from colClass decides which of the Float or String renderers below draws a
        // column.
        public Class getColumnClass (int col)
        { return (Class) spcTab . colClass . get (col); }
        
        // This is the enclosing dialog's mechanism, and the rule holds for both tables because
        // they share the model.
        public boolean isCellEditable (int row, int col) {
          return ! mech . isReadOnly ();
        }
        
        public void setValueAt (Object value, int row, int col) {
          spcTab . setValue (value, row, col);
          fireTableCellUpdated (row, col);
        }
      };
      
      // The JTable does not build columns itself when given a column model, so columns only appear
      // through the explicit createDefaultColumnsFromModel call below. It adds them in model
      // order, which makes the first one added the label column.
      dataTable = new JTable (dataModel, new DefaultTableColumnModel () {
        // The flag is never reset, so a second build of columns on this table would include the
        // label column; reload avoids that by building a new view.
        boolean first = true;
        public void addColumn (TableColumn c) {
          if (first)
            first = false;
          else {
            c.setMinWidth (100);
            super .addColumn (c);
          }
        }
      });
      // The most difficult part of setting up this GUI table was understanding
      // that we need to manually insert the column headers ourselves. If we 
      // used the default super.addColumn () , the label column would also
      // be included. So we override the addColumns () method and do not call
      // super.addColumns (c) for the first table column (the label column)
      dataTable.createDefaultColumnsFromModel ();
      // now we still need to run tble.createDefaultColumnsFromModel to create 
      // the remaining columns
      
      // this is needed for horizontal scroll bars to appear when
      // column widths are set.
      
      dataTable.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
      
      // background and selection colors
      dataTable.setBackground (MIMSProperties.getNonHighLightColor());
      dataTable.setSelectionBackground (MIMSProperties.getHighLightColor());
      dataTable.setSelectionForeground (Color.black);
      dataTable.setGridColor (Color.black);
      dataTable.setRowSelectionAllowed (true);
      
      // set cell renderer so that cell with zero value is left blank
      // and inherited rows are gray
      dataTable.setDefaultRenderer (
        floatClass == null? floatClass = classForName ("java.lang.Float"):floatClass,
        new DefaultTableCellRenderer () {
          public Component getTableCellRendererComponent (JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
          {
            boolean isInherited = spcTab . isInherited (row);
            if (value != null && value instanceof Float && ( (Float) value) .floatValue () != 0f)
              setValue (value);
            else
              setValue ("");
            setBackground (isSelected ? MIMSProperties.getHighLightColor ()
                           : MIMSProperties.getNonHighLightColor ());
            setForeground (isInherited ? Color.gray : Color.black);
            Font origFont = getFont ();
            Font newFont = new Font (origFont.getName (), isInherited?Font.PLAIN:Font.BOLD,
                                     origFont.getSize ());
            setFont (newFont);
            setHorizontalAlignment (RIGHT);
            return this;
          }
        });
      
      // String cells use the same per-row inherited styling, but left-aligned and with null shown
      // as blank.
      dataTable.setDefaultRenderer (
        stringClass == null? stringClass = classForName ("java.lang.String"):stringClass,
        new DefaultTableCellRenderer () {
          public Component getTableCellRendererComponent (JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
          {
            boolean isInherited = spcTab . isInherited (row);
            if (value != null)
              setValue (value);
            else
              setValue ("");
            setBackground (isSelected ? MIMSProperties.getHighLightColor ()
                           : MIMSProperties.getNonHighLightColor ());
            setForeground (isInherited ? Color.gray : Color.black);
            Font origFont = getFont ();
            Font newFont = new Font (origFont.getName (), isInherited?Font.PLAIN:Font.BOLD,
                                     origFont.getSize ());
            setFont (newFont);
            setHorizontalAlignment (LEFT);
            return this;
          }
        });
      
      // Keeps only the first column offered, which is model column 0; every later column is
      // dropped.
      labelTable = new JTable(dataModel, new DefaultTableColumnModel () {
        boolean first = true;
        public void addColumn (TableColumn c) {
          if (first) {
            c.setMaxWidth (175);
            
            super .addColumn (c);

            first = false;
          }
        }
      });
      // only the first table column (the label column) is added here
      labelTable.createDefaultColumnsFromModel ();
      
      // this is needed for horizontal scroll bars to appear when
      // column widths are set.
      
      labelTable.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
      // The 75-pixel width is what SpeciesPanel uses as the row header's preferred width, even
      // though the column itself may grow to 175.
      Dimension d = new Dimension (75, 10000);
      labelTable.setMaximumSize (d);
      
      labelTable.setBackground (MIMSProperties.getBackground ());
      labelTable.setSelectionForeground (Color.black);
      labelTable.setGridColor (Color.black);
      labelTable.setRowSelectionAllowed (true);
      
      // set cell renderer so that cells in label column are left justified
      labelTable.getColumnModel () . getColumn (0)
        .setCellRenderer (new DefaultTableCellRenderer () {
          // The label column marks inherited rows by gray text only, with no font change, and uses
          // the general background when unselected.
          public Component getTableCellRendererComponent (JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
          {
            boolean isInherited = spcTab . isInherited (row);
            setBackground (isSelected ? MIMSProperties.getHighLightColor () 
              : MIMSProperties.getBackground ());
            setForeground (isInherited ? Color.gray : Color.black);

            setHorizontalAlignment (LEFT);
            setValue (value);
            return this;
          }
        });
      
      // Both tables share one model, so when either table gains focus, an edit still open in the
      // other is committed first and only one table edits at a time.
      dataTable.addFocusListener (new FocusAdapter () {
        public void focusGained (FocusEvent evt) {
          int row = labelTable.getEditingRow ();
          if (row >= 0) {
            int column = labelTable.getEditingColumn ();
            if (column >= 0) {
              labelTable.getCellEditor (row, column) . stopCellEditing ();
            }
          }
        }
      });
      
      labelTable.addFocusListener (new FocusAdapter () {
        public void focusGained (FocusEvent evt) {
          int row = dataTable.getEditingRow ();
          if (row >= 0) {
            int column = dataTable.getEditingColumn ();
            if (column >= 0) {
              dataTable.getCellEditor (row, column) . stopCellEditing ();
            }
          }
        }
      });
      
      // With one selection model, selecting a row in either table highlights it in both, and
      // insertRow and deleteRows see selections made in the label column.
      dataTable.setSelectionModel (labelTable.getSelectionModel ());
    }
    
    public JTable getDataTable () { return dataTable; }
    public JTable getLabelTable () { return labelTable; }
    
    /**
     * Both tables show the same model, so a row-count change has to be picked up by each of them.
     */
    public void revalidate () {
      dataTable.revalidate ();
      labelTable.revalidate ();
    }
    
    /**
     * Builds a standalone table over the same model with every column, the label included. Each
     * preferred width is header length times font size; for example, a 4-letter header in a
     * 12-point font gets 48 pixels.
     */
    public PrintableTable getPrintableTable () {
      PrintableTable tpr = new PrintableTable (dataModel);
      tpr.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
      int defWidth = tpr.getFont().getSize ();
      
      for (int i = 0; i < tpr.getColumnCount (); i++) {
        String s = tpr.getColumnName (i);
        tpr.getColumnModel().getColumn (i).setPreferredWidth (
          s.length ()*defWidth);
      }
      tpr.revalidate ();
      return tpr;
    }
  } // SpeciesTableView
 
  /**
   * Multi-line text editor for long reaction cells. It acts as its own editor component and keeps
   * its own listener list, and it grows the edited row as text is typed.
   */
  public static class TextAreaEditor extends JTextArea implements TableCellEditor {
    
    protected Vector listeners;
    /**
     * Captured after the text is loaded, so a cancel can put the cell's text back.
     */
    protected String originalValue;
    /**
     * The table and the cell being edited are set in getTableCellEditorComponent; the fire methods
     * and adjustSize use them, so they must not run before the first edit starts.
     */
    protected JTable table;
    protected int row, column;
    private final ChemicalMechanismGUI gui;
    
    public TextAreaEditor (ChemicalMechanismGUI gui) {
      this .gui = gui;
      
      setLineWrap (true);
      setWrapStyleWord (true);
      setBorder (new LineBorder (Color.black, 2));
      
      listeners = new Vector ();
      
      // Leaving the text area commits the edit, so clicking elsewhere keeps the typed text.
      addFocusListener (new FocusListener () {
        public void focusGained (FocusEvent e) { }
        public void focusLost (FocusEvent e) {
          fireEditingStopped ();
        }
      });
      
      addKeyListener (new KeyListener () {
        public void keyTyped (KeyEvent e) {
          adjustSize ();
        }
        public void keyPressed (KeyEvent e) {}
        public void keyReleased (KeyEvent e) {}
      });
    } // ctor
    
    /**
     * Loads the cell's text, selects that cell and sizes the row to the text. The table then
     * places this component over the cell.
     */
    public Component getTableCellEditorComponent (JTable table,
      Object value, boolean isSelected, int row, int column)
    {
      this .table = table;
      this .row = row;
      this .column = column;
      // Setting the table-wide height drops any per-row heights left over from earlier edits, so
      // every row starts at the default height.
      table.setRowHeight (table.getRowHeight ());
      setText ((String) value);
      
      table .setRowSelectionInterval (row, row);
      table .setColumnSelectionInterval (column, column);
      
      adjustSize ();
      originalValue = getText ();
      return this;
    } // getTableCellEditorComponent
    
    /**
     * Estimates the line count as text length divided by the text area's column width, plus one,
     * then multiplies by the line height and adds 4. For example, 100 characters, a column width
     * of 10 and a line height of 16 give 11 × 16 + 4 = 180. The row only ever grows here.
     */
    protected void adjustSize () {
      int len = getText ().length ();
      int rowHeight =
        ( ( len/getColumnWidth ()+1 ) * getRowHeight () + 4);
      if (rowHeight > table.getRowHeight (row))
        table.setRowHeight (row, rowHeight);
    }
        
    public void cancelCellEditing () {
      fireEditingCanceled ();
    }
    /**
     * The table writes this value to the model through setValueAt, where it is cast to String.
     */
    public Object getCellEditorValue () {
      return new String (getText ());
    }
    public boolean isCellEditable (EventObject event) {
      return true;
    }
    public boolean shouldSelectCell (EventObject anEvent) {
      return true;
    }
    /**
     * Committing always succeeds; nothing in the text is checked before it is accepted.
     */
    public boolean stopCellEditing () {
      fireEditingStopped ();
      return true;
    }
    
    public void addCellEditorListener (CellEditorListener l)
    { listeners.addElement (l); }
    public void removeCellEditorListener (CellEditorListener l)
    { listeners.removeElement (l); }
    /**
     * Restores the text captured at edit start and the row's default height, then tells listeners
     * from last-added to first.
     */
    protected void fireEditingCanceled () {
      setText (originalValue);
      table.setRowHeight (row, table.getRowHeight ());
      ChangeEvent e = new ChangeEvent (this);
      for (int i = listeners.size ()-1; i >= 0; i--) {
        ((CellEditorListener)listeners.elementAt(i)).editingCanceled (e);
      }
    }
    /**
     * The row returns to the default height before listeners run, so the committed cell is drawn
     * at normal height once the editor is removed.
     */
    protected void fireEditingStopped () {
      ChangeEvent e = new ChangeEvent (this);
      table.setRowHeight (row, table.getRowHeight ());
      for (int i = listeners.size ()-1; i >= 0; i--) {
        ((CellEditorListener)listeners.elementAt(i)).editingStopped (e);
      }
    }
  } // TextAreaEditor
  
} // ChemicalMechanismGUI
