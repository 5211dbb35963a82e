/*
 * Builds a modal editor for the list parameters that an iterator walks in step, where position i
 * of every list at one loop level together forms iteration i. The constructor groups the
 * iterator's list inputs by loop level and gives each non-empty level a tab holding a
 * ListEditorPanel. Each panel shows the same lists two ways: a left table of single-valued
 * parameters holding the selected iteration, and a right table with one row per list and one
 * column per iteration. Edits in either table are copied into the other by updatePSFromList and
 * updateListFromPS, keyed by the shared selectedListItem. Because the dialog is modal, the
 * constructor blocks at setVisible until the window is hidden, then strips invalid items and
 * disposes it.
 */
package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.HasSpecialParameterEditor;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.PPanel;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.Table;
import gov.zenleza.mims.cse.parameter.TextRepresentable;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditableTableHeader;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.ObjectCloner;
import gov.zenleza.mims.util.PrintableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * All editing happens inside the constructor: it builds the tabs, shows the modal dialog, waits
 * for it to close and then cleans up, so the caller gets control back only after the user has
 * finished.
 */
public class SynchronizedListsDialog extends MDialog
{


  /**
   * Execution context passed to every panel, where it becomes the base parameter specifier of that
   * panel's editing parameter set.
   */
  protected IteratorExecution itExecution;

  /**
   * The iterator supplies the list inputs, the loop names and the loop level of each input; the
   * dialog edits the list values held by those references in place rather than returning a result.
   */
  public SynchronizedListsDialog(SynchronizedListIterator iterator, IteratorExecution itExecution)
  {
    super(new JFrame(), "Synchronized Input Lists Editor", true);
    this.itExecution = itExecution;
    // Size the dialog to two thirds of the screen and center it; for a 1920x1080 screen this gives
    // width 1280, height 720, left 320 and top 180.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int width = (int) (screenSize.getWidth() / 1.5);
    int height = (int) (screenSize.getHeight() / 1.5);
    int left = (int) ((screenSize.getWidth() - width) / 2.0);
    int top = (int) ((screenSize.getHeight() - height) / 2.0);
    setBounds(left, top, width, height);
    setResizable(true);
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    //find synch lists
    if (iterator.iteratorInputs.length == 0)
    {
      // With no list inputs the constructor returns before any tab is added, so the dialog is
      // never shown and never disposed.
      DefaultUserInteractor.get().notify("User Message", "No Synchronized Lists parameters found for Iterator.",
              UserInteractor.ERROR);
      return;
    }

    //remove any nulls
    for (int i = 0; i < iterator.iteratorInputs.length; i++)
    {
      // First cleanup pass, so that the tables built below never start from null or invalid
      // members; only lists with a non-null value are touched.
      ModuleParameterReference ref = iterator.iteratorInputs[i].parameterReference;
      ListParameterType pt = (ListParameterType) ref.getParameterType();
      ListParameterType.Value plist = (ListParameterType.Value) ref.getParameterValue();
      if (plist != null && plist.getValue() != null)
      {
       plist.removeInvalids(pt.getMemberType());
      }

    }

    // One bucket per loop name; bucket i later becomes the tab for loop i, so the list must be
    // filled to its full size before indexing into it.
    List synchInputList = new ArrayList(iterator.loopNames.size());
    for (int i = 0; i < iterator.loopNames.size(); i++)
    {
      synchInputList.add(new ArrayList());
    }
    for (int i = 0; i < iterator.iteratorInputs.length; i++)
    {
      // Loop levels are one-based, so an input whose iterand sits at loop level 2 lands in bucket
      // 1; every reference in a bucket therefore shares one loop and must keep the same length.
      ModuleParameterReference ref = iterator.iteratorInputs[i].parameterReference;
      ((List) synchInputList.get(iterator.getIterandParameterInfo(iterator.iteratorInputs[i].iterandParameterIndex)
              .getLoopLevel() - 1)).add(ref);
    }

    //create nested tabs
    JTabbedPane tabbedPane = new JTabbedPane();
    for (int i = 0; i < iterator.loopNames.size(); i++)
    {
      String name = (String) iterator.loopNames.get(i);
      // Levels with no inputs get no tab, which also keeps ListEditorPanel from reading element 0
      // of an empty list.
      if (((List) synchInputList.get(i)).size() > 0)
      {
        tabbedPane.add(name, new ListEditorPanel(this, (List) synchInputList.get(i)));
      }
    }

    // Closing only hides the dialog, which is enough to make the blocking modal setVisible call
    // return so the cleanup pass below can run before dispose.
    this.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        setVisible(false);
      }
    });

    contentPane.add(tabbedPane, BorderLayout.CENTER);
    // Packing lays out the tabs before the dialog becomes visible.
    this.pack();
    // Blocks here because the dialog is modal; everything after this call runs once the user has
    // closed the window.
    setVisible(true);

    //For each one remove invalid lists
    //Note, could still have invalids that were outside of the used range, or paired with non invalids
    for (int i = 0; i < iterator.loopNames.size(); i++)
    {
      String name = (String) iterator.loopNames.get(i);
      List sl = (List) synchInputList.get(i);
      boolean sizeWasReduced = false;
      if (sl.size() > 0)
      {

        Iterator si = sl.iterator();
        while (si.hasNext())
        {
          ParameterReference ref = (ParameterReference) si.next();
          ListParameterType pt = (ListParameterType) ref.getParameterType();
          ListParameterType.Value plist = (ListParameterType.Value) ref.getParameterValue();
          // removeInvalids is treated as reporting whether it removed anything; a true from any
          // list in the level triggers the warning.
          if (plist != null && plist.removeInvalids(pt.getMemberType()))
          {
            sizeWasReduced = true;
          }

        }
        if (sizeWasReduced)
        {
          DefaultUserInteractor.get().notify("User Message", "Invalid items (such as nulls) were removed from Parameter Lists.",
                  UserInteractor.WARNING);
        }
      }
    }
    // Releases the window resources once editing and cleanup are done; the JFrame created as the
    // owner is not referenced again.
    this.dispose();
  }

  /**
   * Editor for the lists of one loop level. The right table shows the raw lists and the left table
   * shows the single item selected by selectedListItem; every action keeps both views, the lists
   * and editingPS in agreement.
   */
  protected static class ListEditorPanel extends JPanel
  {
    /**
     * Zero-based column index of the current iteration, shared by both tables, the highlighted
     * header, the index button and every toolbar action.
     */
    int selectedListItem;
    /**
     * Module parameter references of this loop level, each holding a list value; their order fixes
     * the row order of the right table and the order of references in editingPS.
     */
    List paramLists;
    /**
     * Parameter set behind the left table, holding one single-valued reference per list; its i-th
     * reference mirrors item selectedListItem of the i-th list.
     */
    ParameterSet editingPS;
    /**
     * Taken from the first list only, and also decides whether blank column names get replaced by
     * "Unnamed".
     */
    boolean headEditing; //used to determine if header names become editable
    private JSplitPane splitPane;
    JTable leftTable;
    JTable rightTable;
    /**
     * Command processor shared by the left Table and its model.
     */
    private CommandProcessor processor;
    private JToolBar leftToolBar;
    private JButton lPrintButton;
    private JButton exportButton;
    private JButton importButton;
    private JButton lArrowButton;
    JButton indexButton;
    private JButton rArrowButton;
    private JButton lAddButton;
    private JButton lRemoveButton;
    private JToolBar rightToolBar;
    private JButton rPrintButton;
    private JButton rAddButton;
    private JButton rRemoveButton;

    private JButton reorderLeftButton;
    private JButton reorderRightButton;
    private JButton copyButton;
    private JButton pasteButton;
    /**
     * Parent for the file choosers and the source of the execution context used as base specifier
     * of editingPS.
     */
    final SynchronizedListsDialog dialog;

    /**
     * The list must be non-empty, because the first reference supplies the names and the starting
     * number of iterations.
     */
    public ListEditorPanel(final SynchronizedListsDialog dialog, List theParamLists)
    {
      super(new BorderLayout());
      this.dialog = dialog;
      this.paramLists = theParamLists;
      processor = new CommandProcessor();
      //make composite table
      //handle names by setting them in first
      ParameterReference f = (ParameterReference) paramLists.get(0);

      ListParameterType lt = (ListParameterType) f.getParameterType();
      lt.getName();
      ListParameterType.Value lv = (ListParameterType.Value) f.getParameterValue();
      int numSelectedRows = 0;
      //allow for empty parameter (null value)
      if (lv != null)
      {
        numSelectedRows = lv.getValue().size();
      }
      String[] vals = new String[numSelectedRows];
      headEditing = lt.getHasNames();
      if (headEditing && numSelectedRows > 0)
      {
        for (int j = 0; j < numSelectedRows; j++)
        {
          vals[j] = lv.getName(j);
        }
      }

      // Copies each name of the first list onto the same position of every other named list; for
      // example, if the first list names items "low" and "high" and another list has "a" and "b",
      // the other list becomes "low" and "high".
      if (headEditing && numSelectedRows > 0)
      {
        // overwrite subsequent lists with first lists names
        for (int i = 1; i < paramLists.size(); i++)
        {
          ParameterReference f2 = (ParameterReference) paramLists.get(i);
          lt = (ListParameterType) f2.getParameterType();
          lv = (ListParameterType.Value) f2.getParameterValue();
          for (int j = 0; j < numSelectedRows; j++)
          {
            if (lt.getHasNames())
            {
              // Lists with a null value are skipped, and a name is written only when it differs
              // from the first list's name.
              if (lv != null && !vals[j].equals(lv.getName(j)))
              {
                lv.setName(j, vals[j]);
              }
            }
          }
        }
      }
      selectedListItem = 0;
      // Building the left table creates editingPS and resets selectedListItem, so it must come
      // before any listener or update that reads either.
      leftTable = createParameterTable(paramLists, true);
      rightTable = createListTable(paramLists, true);
      //setup the toolbars
      rightToolBar = new JToolBar(JToolBar.HORIZONTAL);
      // Buttons must exist before the toolbar methods add them, and the toolbars must exist before
      // the panels below place them.
      createToolBarButtons();
      createLeftToolBar();
      createRightToolBar();
      JPanel leftTablePanel = new JPanel(new BorderLayout());
      JPanel topLeftPanel = new JPanel(new BorderLayout());
      topLeftPanel.setBackground(Color.lightGray);
      //add a little header
      JPanel leftInnerHeader = new JPanel(new BorderLayout());
      leftInnerHeader.setBackground(MIMSProperties.getBarColor());
      JLabel leftHeaderLabel = new JLabel("    Selected Iteration");
      leftHeaderLabel.setForeground(Color.white);
      leftInnerHeader.add(leftHeaderLabel, BorderLayout.NORTH);
      topLeftPanel.add(leftInnerHeader, BorderLayout.NORTH);
      topLeftPanel.add(leftToolBar, BorderLayout.SOUTH);
      leftTablePanel.add(topLeftPanel, BorderLayout.NORTH);
      leftTablePanel.add(new JScrollPane(leftTable), BorderLayout.CENTER);

      JPanel rightTablePanel = new JPanel(new BorderLayout());
      JPanel topRightPanel = new JPanel(new BorderLayout());
      topRightPanel.setBackground(Color.lightGray);
      //add a header
      JPanel rightInnerHeader = new JPanel(new BorderLayout());
      rightInnerHeader.setBackground(MIMSProperties.getBarColor());
      JLabel rightHeaderLabel = new JLabel("    All Iterations");
      rightHeaderLabel.setForeground(Color.white);
      rightInnerHeader.add(rightHeaderLabel, BorderLayout.NORTH);
      topRightPanel.add(rightInnerHeader, BorderLayout.NORTH);
      topRightPanel.add(rightToolBar, BorderLayout.SOUTH);
      rightTablePanel.add(topRightPanel, BorderLayout.NORTH);
      // Auto-resize is off so the right table keeps its per-column widths and scrolls horizontally
      // instead of squeezing many iterations into view.
      rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      rightTablePanel.add(new JScrollPane(rightTable), BorderLayout.CENTER);
      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTablePanel, rightTablePanel);
      splitPane.setOneTouchExpandable(true);
      JScrollPane scrollPane = new JScrollPane(splitPane);
      // The outer scroll pane never scrolls horizontally; horizontal scrolling of many iterations
      // is left to the right table's own scroll pane.
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      add(scrollPane, BorderLayout.CENTER);
      //link the two selection models
      leftTable.setSelectionModel(rightTable.getSelectionModel());
      //add mouse listeners so that can click to select column
      rightTable.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          //stop editing any values
          stopAllTableEditing();
          // The left table was just given the right table's selection model, so a click in either
          // one moves a shared selection; here a click on a different column makes it the selected
          // iteration and reloads the left table from it.
          if (selectedListItem != rightTable.getSelectedColumn())
          {
            selectedListItem = rightTable.getSelectedColumn();
            updatePSFromList(paramLists, selectedListItem, editingPS);
            updateTables(leftTable, rightTable, indexButton);
          }
          //handle double-click (open editor if appropriate)
          if (e.getClickCount() > 1)
          {
            // A double-click on a row whose member type has a special editor gets a message
            // instead, because isCellEditable refuses that cell in the right table and such values
            // can only be changed in the left table.
            int x = rightTable.getSelectedColumn();
            int y = rightTable.getSelectedRow();
            if (y < paramLists.size())
            {
              ModuleParameterReference mpRef = (ModuleParameterReference) paramLists.get(y);
              ListParameterType lType = (ListParameterType) mpRef.getParameterType();
              ParameterType memberType = lType.getMemberType();
              if (memberType instanceof HasSpecialParameterEditor)
                DefaultUserInteractor.get().notify("User Message",
                  "This parameter can only be edited in the left parameter" +
                      " table.", UserInteractor.ERROR);
            }

          }
        }
      });
      //add listener to see if anything has been edited in the list table (ugh... circularity)
      rightTable.getModel().addTableModelListener(new TableModelListener()
      {
        // Any change to the right table's data, including setValueAt edits, is copied into
        // editingPS so the left table shows the new value of the selected iteration.
        public void tableChanged(TableModelEvent e)
        {
          //change PS to match
          updatePSFromList(paramLists, selectedListItem, editingPS);
          updateTables(leftTable, rightTable, indexButton);
        }
      });

      leftTable.addMouseListener(new MouseAdapter()
      {
        // Clicking the left table only commits pending edits; the selection of the iteration is
        // driven from the right table and the arrow buttons.
        public void mouseClicked(MouseEvent e)
        {
          //stop editing any values
          stopAllTableEditing();

        }
      });
      //add listener to see if anything has been edited in the leftTable table (ugh... circularity)
      leftTable.getModel().addTableModelListener(new TableModelListener()
      {
        // Edits in the left table flow the other way, writing the single values back into position
        // selectedListItem of each list.
        public void tableChanged(TableModelEvent e)
        {
          //change PS to match
          updateListFromPS(paramLists, selectedListItem, editingPS);
          updateTables(leftTable, rightTable, indexButton);
        }
      });

      // The right table is built with an EditableTableHeader by createListTable, so this cast
      // holds; one name-editing listener is attached per column that exists now, and
      // addColumnToRightTable attaches one for each later column.
      final EditableTableHeader tableHeader = (EditableTableHeader) rightTable.getTableHeader();
      //add cell editor listeners
      for (int i = 0; i < rightTable.getColumnCount(); i++)
      {
        ((DefaultCellEditor) tableHeader.getCellEditor(i)).addCellEditorListener(new CellEditorListener()
        {
          // Finds which column's header editor fired by comparing editor instances, falling back
          // to the current selection if none matches, then writes the new name into every named
          // list so all lists keep the same name for that iteration.
          public void editingStopped(ChangeEvent changeEvent)
          {
            DefaultCellEditor editor = ((DefaultCellEditor) changeEvent.getSource());
            String newName = (String) editor.getCellEditorValue();
            int selectedListItem = ListEditorPanel.this.selectedListItem;
            for (int i = 0; i < rightTable.getColumnCount(); i++)
            {
              if (editor == tableHeader.getCellEditor(i))
              {
                selectedListItem = i;
                break;
              }
            }
            Iterator pli = paramLists.iterator();
            while (pli.hasNext())
            {
              ModuleParameterReference mpRef = (ModuleParameterReference) pli.next();
              ListParameterType.Value lv = (ListParameterType.Value) mpRef.getParameterValue();
              ListParameterType lt = (ListParameterType) mpRef.getParameterType();
              if (lt.getHasNames() && lv != null)
              {
                lv.setName(selectedListItem, newName);
              }
            }
          }

          public void editingCanceled(ChangeEvent changeEvent)
          {
            //not needed
          }
        });
      }
      //add mouse listeners so that can click to select column

      rightTable.getTableHeader().addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          //stop editing any values
          stopAllTableEditing();
          // columnAtPoint gives the view column under the click, or -1 when the click lands
          // outside every column.
          int col = rightTable.getTableHeader().columnAtPoint(e.getPoint());
          if (col != selectedListItem)
          {
            selectedListItem = col;
            updatePSFromList(paramLists, selectedListItem, editingPS);
            updateTables(leftTable, rightTable, indexButton);
          }
        }
      });

      // Initial refresh so the header highlight, the index text and the button states match the
      // starting selection of 0.
      updateTables(leftTable, rightTable, indexButton);

    }

    /**
     * create button controls for this interface
     */
    private void createToolBarButtons()
    {
      lPrintButton = new JButton("Print");
      //print
      lPrintButton.setAction(new
          AbstractAction("Print", PPanel.printIcon)
          {
            public void actionPerformed(ActionEvent e)
            {
              stopAllTableEditing();
              // Double buffering is turned off on the table's repaint manager before printing, and
              // the cast requires leftTable to implement Printable.
              RepaintManager.currentManager(leftTable).setDoubleBufferingEnabled(false);
              PrinterJob printerJob = PrinterJob.getPrinterJob();
              printerJob.setPrintable((Printable) leftTable);
              // Printing starts only if the user confirms the print dialog; any failure while
              // printing is reported to the user with the exception's message.
              if (printerJob.printDialog())
              {
                try
                {
                  printerJob.print();
                }
                catch (Exception pe)
                {
                  DefaultUserInteractor.get().notify("Printer Exception", pe.getMessage(),
                          UserInteractor.ERROR);
                }
              }
            }
          }
      );
      lPrintButton.setToolTipText("Print table");
      lPrintButton.setText(null);
      importButton = new JButton("Import");
      importButton.setAction(new
          AbstractAction("Import", PPanel.setFromFileIcon)
          {
            public void actionPerformed(ActionEvent e)
            {
              //get file
              JFileChooser fc = MIMSProperties.getFileChooser();
              fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
              fc.setDialogTitle("Select File");
              fc.setApproveButtonToolTipText("Select File to Import");
              fc.setDialogType(JFileChooser.OPEN_DIALOG);
              fc.setApproveButtonText("Import");
              fc.setMultiSelectionEnabled(false);
              // Nothing changes unless the user approves a file in the chooser.
              int returnVal = fc.showOpenDialog(dialog);
              if (returnVal == JFileChooser.APPROVE_OPTION)
              {
                File f = fc.getSelectedFile();
                // Import can change list lengths, so the selection goes back to the first
                // iteration and the right table's columns are re-synced to the first list's size
                // before the left table is reloaded.
                importFromFile(f);
                selectedListItem = 0;
                adjustRightTableColumns();
                updatePSFromList(paramLists, selectedListItem, editingPS);
                updateTables(leftTable, rightTable, indexButton);
              }
            }
          }
      );
      importButton.setToolTipText("Import table");
      importButton.setText(null);
      exportButton = new JButton("Export");
      exportButton.setAction(new
          AbstractAction("Export", PPanel.saveToFileIcon)
          {
            public void actionPerformed(ActionEvent e)
            {
              // Pending edits are committed first so the exported file reflects what is on screen.
              stopAllTableEditing();
              //get file
              JFileChooser fc = MIMSProperties.getFileChooser();
              fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
              fc.setDialogTitle("Select File");
              fc.setApproveButtonToolTipText("Select File to Export to");
              fc.setDialogType(JFileChooser.OPEN_DIALOG);
              fc.setApproveButtonText("Export");
              fc.setMultiSelectionEnabled(false);
              int returnVal = fc.showOpenDialog(dialog);
              if (returnVal == JFileChooser.APPROVE_OPTION)
              {
                File f = fc.getSelectedFile();
                exportToFile(f);
              }
            }
          }
      );
      exportButton.setToolTipText("Save table to File");
      exportButton.setText(null);

      // Starts with the raw index 0; updateTables later replaces the text with the one-based
      // position.
      indexButton = new JButton(Integer.toString(selectedListItem));
      lArrowButton = new JButton("left");
      lArrowButton.setAction(new
          AbstractAction("left", PPanel.leftArrowIcon)
          {
            public void actionPerformed(ActionEvent e)
            {
              // Moves one iteration left only when one exists, so the selection never drops below
              // 0 through this button.
              if (selectedListItem > 0)
              {
                stopAllTableEditing();
                selectedListItem--;
                //change PS to match
                updatePSFromList(paramLists, selectedListItem, editingPS);
                updateTables(leftTable, rightTable, indexButton);
              }
            }
          }
      );
      lArrowButton.setToolTipText("move left");
      lArrowButton.setText(null);

      rArrowButton = new JButton("right");
      rArrowButton.setAction(new
          AbstractAction("right", PPanel.rightArrowIcon)
          {
            public void actionPerformed(ActionEvent e)
            {


              // Moves right only while a column exists to the right of the selection, keeping
              // selectedListItem below the right table's column count.
              if (selectedListItem < rightTable.getColumnCount() - 1)
              {
                stopAllTableEditing();
                selectedListItem++;
                //change PS to match
                updatePSFromList(paramLists, selectedListItem, editingPS);

                updateTables(leftTable, rightTable, indexButton);
              }
            }
          }
      );
      rArrowButton.setToolTipText("move right");
      rArrowButton.setText(null);


      rPrintButton = new JButton("Print");
      //print
      rPrintButton.setAction(new
          AbstractAction("Print", PPanel.printIcon)
          {
            public void actionPerformed(ActionEvent e)
            {
              stopAllTableEditing();
              // Same printing steps as the left print button, applied to the table of all
              // iterations.
              RepaintManager.currentManager(rightTable).setDoubleBufferingEnabled(false);
              PrinterJob printerJob = PrinterJob.getPrinterJob();
              printerJob.setPrintable((Printable) rightTable);
              if (printerJob.printDialog())
              {
                try
                {
                  printerJob.print();
                }
                catch (Exception pe)
                {
                  DefaultUserInteractor.get().notify("Printer Exception", pe.getMessage(),
                          UserInteractor.ERROR);
                }
              }
            }
          }
      );
      rPrintButton.setToolTipText("Print table");
      rPrintButton.setText(null);

      lAddButton = new JButton("Add");
      rAddButton = new JButton("Add");
      // One action shared by both Add buttons, so both always behave the same.
      AbstractAction addAction = new
          AbstractAction("Add", PPanel.addMemberIcon)
          {
            public void actionPerformed(ActionEvent e)
            {
              stopAllTableEditing();
              // The header click can leave the selection at -1; clamping to 0 makes the new
              // iteration go first in that case.
              selectedListItem = selectedListItem < 0 ? 0 : selectedListItem;
              String uname = " ";
              if (headEditing)
              {
                uname = DefaultUserInteractor.get().getString("New Iteration Name",
                        "Enter name for iteration\n(Double-click on the column header to edit)", "");
                // Cancelling the name prompt returns null and aborts before any list is touched.
                if (uname == null)
                {
                  return;
                }
              }

              Iterator pli = paramLists.iterator();
              while (pli.hasNext())
              {
                ParameterReference mpRef = (ParameterReference) pli.next();
                ListParameterType lt = (ListParameterType) mpRef.getParameterType();
                ListParameterType.Value lv = (ListParameterType.Value) mpRef.getParameterValue();
                // A list parameter with no value gets a new empty list first, so every reference
                // can take the new item.
                if (lv == null)
                {
                  lv = new ListParameterType.Value();
                  try
                  {
                    mpRef.setParameterValue(lv, false);
                  }
                  catch (Exception pe)
                  {
                    //should be ok
                  }
                }
                // The blank item goes in before the selected one, so the selection now points at
                // the new blank; with three items and selection 1, the old items 1 and 2 move to 2
                // and 3, and the new item sits at 1.
                if (selectedListItem < lv.getValue().size())
                {
                  lv.insertValue(selectedListItem, (ParameterValue) null);
                }
                else if (selectedListItem == lv.getValue().size())
                {
                  lv.append((ParameterValue) null);
                }
                // The name is set on every list, so when the type has no names the call relies on
                // setName accepting the position.
                if (headEditing)
                {
                  lv.setName(selectedListItem, uname);
                }
              }

              // The view column is added by hand because the right table's columns are kept in
              // step with the lists by these actions rather than rebuilt from the model.
              addColumnToRightTable();
              //change PS to match
              updatePSFromList(paramLists, selectedListItem, editingPS);

              updateTables(leftTable, rightTable, indexButton);
            }
          };
      lAddButton.setAction(addAction);
      lAddButton.setToolTipText("Add new iteration");
      lAddButton.setText(null);
      rAddButton.setAction(addAction);
      rAddButton.setToolTipText("Add new iteration");
      rAddButton.setText(null);

      lRemoveButton = new JButton("Remove");
      rRemoveButton = new JButton("Remove");
      // One action shared by both Remove buttons; lists shorter than the selection are left alone.
      AbstractAction removeAction = new
          AbstractAction("Remove", PPanel.removeMemberIcon)
          {
            public void actionPerformed(ActionEvent e)
            {
              stopAllTableEditing();
              Iterator pli = paramLists.iterator();
              while (pli.hasNext())
              {
                ParameterReference mpRef = (ParameterReference) pli.next();
                ListParameterType lt = (ListParameterType) mpRef.getParameterType();
                ListParameterType.Value lv = (ListParameterType.Value) mpRef.getParameterValue();
                if (lv == null)
                {
                  lv = new ListParameterType.Value();
                  try
                  {
                    mpRef.setParameterValue(lv, false);
                  }
                  catch (Exception pe)
                  {
                    //should be ok
                  }
                }
                if (selectedListItem < lv.getValue().size())
                {
                  lv.remove(selectedListItem);
                }
              }
              // After removal the model reports one column fewer, so that count is the index of
              // the last view column; with four columns the model now reports three and the column
              // at index 3 is dropped.
              rightTable.getColumnModel().removeColumn(rightTable.getColumnModel().getColumn(rightTable.getModel().getColumnCount()));

              // If the last iteration was removed, the selection steps back one so it still names
              // an existing column; removing the only column leaves it at -1.
              if (selectedListItem >= rightTable.getModel().getColumnCount())
              {
                selectedListItem--;
              }

              //change PS to match
              updatePSFromList(paramLists, selectedListItem, editingPS);

              updateTables(leftTable, rightTable, indexButton);
            }
          };
      lRemoveButton.setAction(removeAction);
      lRemoveButton.setToolTipText("Remove iteration");
      lRemoveButton.setText(null);
      rRemoveButton.setAction(removeAction);
      rRemoveButton.setToolTipText("Remove iteration");
      rRemoveButton.setText(null);
      {
        reorderLeftButton = new JButton("Reorder Left");
        reorderLeftButton.setAction(new
            AbstractAction("Reorder left", PPanel.reorderLeftIcon)
            {
              public void actionPerformed(ActionEvent e)
              {
                stopAllTableEditing();
                Iterator pli = paramLists.iterator();
                while (pli.hasNext())
                {
                  ParameterReference mpRef = (ParameterReference) pli.next();
                  ListParameterType lt = (ListParameterType) mpRef.getParameterType();
                  ListParameterType.Value list = (ListParameterType.Value) mpRef.getParameterValue();
                  if (list == null)
                  {
                    list = new ListParameterType.Value();
                    try
                    {
                      mpRef.setParameterValue(list, false);
                    }
                    catch (Exception pe)
                    {
                      //should be ok
                    }
                  }
                  // Each list is reordered only when it has an item to the left of the selection;
                  // a null list is first replaced by an empty one, which this check then skips.
                  if ((selectedListItem > 0) &&
                      (selectedListItem < list.getValue().size()))
                  {
                    list.reOrder(selectedListItem);
                  }
                }
                // The selection follows the moved item one step left.
                if (selectedListItem > 0)
                {
                  selectedListItem--;
                }

                //change PS to match
                updatePSFromList(paramLists, selectedListItem, editingPS);
                updateTables(leftTable, rightTable, indexButton);
              }
            }
        );
        reorderLeftButton.setToolTipText("Reorder iteration to Left");
        reorderLeftButton.setText(null);
        reorderRightButton = new JButton("Reorder Right");
        reorderRightButton.setAction(new AbstractAction("Reorder Right", PPanel.reorderRightIcon)
        {
          public void actionPerformed(ActionEvent e)
          {
            stopAllTableEditing();
            Iterator pli = paramLists.iterator();
            while (pli.hasNext())
            {
              ParameterReference mpRef = (ParameterReference) pli.next();
              ListParameterType lt = (ListParameterType) mpRef.getParameterType();
              ListParameterType.Value list = (ListParameterType.Value) mpRef.getParameterValue();
              if (list == null)
              {
                list = new ListParameterType.Value();
                try
                {
                  mpRef.setParameterValue(list, false);
                }
                catch (Exception pe)
                {
                  //can ignore exceptions here.
                }
              }
              // Passing selectedListItem + 1 mirrors reorder-left, which passes selectedListItem:
              // both calls name the higher of the two adjacent positions, and a list whose last
              // item is selected is skipped.
              if (selectedListItem < list.getValue().size() - 1)
              {
                list.reOrder(selectedListItem + 1);
              }
            }
            // The selection follows the moved item one step right, bounded by the last column.
            if (selectedListItem < rightTable.getColumnCount() - 1)
            {
              selectedListItem++;
            }

            //change PS to match
            updatePSFromList(paramLists, selectedListItem, editingPS);
            updateTables(leftTable, rightTable, indexButton);
          }
        }
        );
        reorderRightButton.setToolTipText("Reorder iteration to Right");
        reorderRightButton.setText(null);
      }

      copyButton = new JButton("Copy");
      copyButton.setAction(new
          AbstractAction("Copy", PPanel.copyIcon)
          {
            public void actionPerformed(ActionEvent e)
            {
              stopAllTableEditing();
              // Takes item selectedListItem from every list, one entry per list in row order with
              // null where a list is missing or too short, and places a deep copy on the system
              // clipboard.
              List pv = getColumnValues(paramLists, selectedListItem);
              ParameterPacket pp;
              Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
              try
              {
                pp = new ParameterPacket(pv);
                clipboard.setContents(pp, null);
              }
              catch (Exception pe)
              {
                DefaultUserInteractor.get().notify("Clipboard Copy Exception", pe.getMessage(),
                        UserInteractor.ERROR);
              }
              // Refreshes the buttons so Paste becomes enabled now that the clipboard holds a
              // packet.
              setButtonState();
            }
          }
      );
      copyButton.setToolTipText("Copy to clipboard");
      copyButton.setText(null);

      pasteButton = new JButton("Paste");
      pasteButton.setAction(new AbstractAction("Paste", PPanel.pasteIcon)
      {
        public void actionPerformed(ActionEvent e)
        {

          stopAllTableEditing();
          Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
          Transferable fromContents = clipboard.getContents(this);
          try
          {
            // The flavor's description differs from the one the packet uses, but DataFlavor
            // equality compares MIME type and representation class, so both flavors built on
            // java.util.List match.
            Class cl = listClass == null ? (listClass = lookupClass("java.util.List")) : listClass;
            DataFlavor flavor = new DataFlavor(cl, "column of parameter Values");
            List inpv = (List) fromContents.getTransferData(flavor);
            // Values are written by row position into the selected iteration; lists too short for
            // that position are left unchanged, and failures including an unsupported flavor are
            // reported.
            setColumnValues(inpv, paramLists, selectedListItem);
            //change PS to match
            updatePSFromList(paramLists, selectedListItem, editingPS);
            updateTables(leftTable, rightTable, indexButton);
          }
          catch (Exception pe)
          {
            DefaultUserInteractor.get().notify("Clipboard Paste Exception", pe.getMessage(),
                    UserInteractor.ERROR);
          }
        }
      }
      );
      pasteButton.setToolTipText("Paste from clipboard");
      pasteButton.setText(null);
      //clear the clipboard system at start... this will allow copying first item

      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      try
      {
        // Clearing the clipboard at start keeps Paste disabled until a column is copied in this
        // editor; any failure doing so is ignored.
        clipboard.setContents(null, null);
      }
      catch (Exception pe)
      {
        //ok
      }

    }

    /**
     * create the toolbar on this interface
     */
    private void createLeftToolBar()
    {

      // Left toolbar works on the selected iteration: print, export, import, add, remove and the
      // arrows around the one-based index display.
      leftToolBar = new JToolBar(JToolBar.HORIZONTAL);
      leftToolBar.setFloatable(false);
      leftToolBar.add(lPrintButton);
      leftToolBar.add(exportButton);
      leftToolBar.add(importButton);
      leftToolBar.addSeparator();
      leftToolBar.add(lAddButton);
      leftToolBar.add(lRemoveButton);
      leftToolBar.addSeparator();
      leftToolBar.add(lArrowButton);
      leftToolBar.add(indexButton);
      leftToolBar.add(rArrowButton);
    }

    private void createRightToolBar()
    {
      // Right toolbar works on all iterations: print, add, remove, reorder and clipboard copy and
      // paste.
      rightToolBar = new JToolBar(JToolBar.HORIZONTAL);
      rightToolBar.setFloatable(false);
      rightToolBar.add(rPrintButton);
      rightToolBar.addSeparator();
      rightToolBar.add(rAddButton);
      rightToolBar.add(rRemoveButton);
      rightToolBar.addSeparator();
      rightToolBar.add(reorderLeftButton);
      rightToolBar.add(reorderRightButton);
      rightToolBar.addSeparator();
      rightToolBar.add(copyButton);
      rightToolBar.add(pasteButton);
    }

    /**
     * creates the parameter table for this interface
     *
     * @param lists    the parameter lists for this interface
     * @param editable determines if the table can be edited
     * @return the table created
     */
    private Table createParameterTable(List lists, boolean editable)
    {
      // Rebuilds editingPS from scratch with one member-type reference per input list, which the
      // left table then edits.
      boolean edit = editable;
      //reset the PS
      editingPS = new ParameterSet("Parameter Lists");
      editingPS.setBaseParameterSpecifier(dialog.itExecution);
      // The left table always starts on the first iteration, matching the values loaded below from
      // index 0.
      selectedListItem = 0;
      List newParameterReferences = new ArrayList();
      //need to remove the list type parameters, then add a single item parameter for each element of the list. for each
      //element need to add the reference to parameterReferences so that update can work after each change commited.
      for (Iterator li = lists.iterator(); li.hasNext();)
      {
        ModuleParameterReference mpRef = (ModuleParameterReference) li.next();
        ParameterType pType = mpRef.getParameterType();

        // Only input references of list type get a row; updatePSFromList and updateListFromPS pair
        // the i-th list with the i-th row, so that pairing holds only when every entry passes this
        // test.
        if (mpRef.isInput() && pType instanceof ListParameterType)
        {
          ListParameterType.Value theList = (ListParameterType.Value) mpRef.getParameterValue();
          ListParameterType lt = (ListParameterType) pType;
          pType = lt.getMemberType();
          ParameterReference pr = new ParameterReference(pType, null);
          pr.setParameterSpecifier(editingPS);
          // An empty or null list leaves the row's value unset; failures setting the first value
          // are ignored.
          if (theList != null && theList.getValue().size() > 0)
          {
            try
            {
              pr.setParameterValue(theList.getValueAt(0), false);
            }
            catch (Exception pe)
            {
              //no worries
            }
          }
          newParameterReferences.add(pr);
        }

      }
      // References are added to the set before the model is built so the table and the set hold
      // the same objects.
      editingPS.addParameterReferences(newParameterReferences);
      //Get the prioritized table replacement column model.
      final ParameterTableModel model = new ParameterTableModel(this, newParameterReferences, editable, processor);
      return new Table(editingPS, processor, model);
    }

    /**
     * Updates the paremter specifier from the list specified by the index.
     *
     * @param lists  the parameter lists to use as the source
     * @param index  the value of the list used to set the parameters from
     * @param ePSpec the parameter specifier to update
     */
    final void updatePSFromList(List lists, int index, ParameterSpecifier ePSpec)
    {
      // Copies item index of each list into the matching row of ePSpec, clearing the row when the
      // list is null or too short; for index 2 and a list of two items, that row is cleared.
      List inputParams = ePSpec.getParameterReferences();
      //Set the input parameters from the "index" values in the value lists.
      for (int i = 0; i < lists.size(); i++)
      {
        ListParameterType.Value theList = (ListParameterType.Value) ((ModuleParameterReference) lists.get(i)).getParameterValue();
        ParameterReference paramRef = (ParameterReference) inputParams.get(i);
        if (theList != null && theList.getValue().size() > index)
        {
          try
          {
            paramRef.setParameterValue(theList.getValueAt(index), false);
          }
          catch (Exception pe)
          {
            //not expected
          }
        }
        else
        {
          paramRef.clearParameter();
        }
      }
    }

    /**
     * stops table edit and updates
     */
    final void stopAllTableEditing()
    {
      // Commits any cell edit left open in either table or the header, then syncs in the matching
      // direction, so an action never runs against values the user typed but did not confirm.
      if (rightTable.isEditing())
      {
        rightTable.getCellEditor().stopCellEditing();
        updatePSFromList(paramLists, selectedListItem, editingPS);
        updateTables(leftTable, rightTable, indexButton);
      }
      // A header edit only needs stopping here; its own cell editor listener copies the name into
      // the lists.
      EditableTableHeader tableHeader = (EditableTableHeader) rightTable.getTableHeader();
      if (tableHeader.isEditing())
      {
        ((DefaultCellEditor) tableHeader.getCellEditor(tableHeader.getEditingColumn())).stopCellEditing();
      }
      if (leftTable.isEditing())
      {
        leftTable.getCellEditor().stopCellEditing();
        // Left-table edits go back into the lists, the reverse of the right-table case above.
        updateListFromPS(paramLists, selectedListItem, editingPS);
        updateTables(leftTable, rightTable, indexButton);
      }
    }

    /**
     * Updates the list of lists from the paremter specifier at the specified index.
     *
     * @param lists  the parameter lists to update
     * @param index  the value of the list used to set the parameters from
     * @param ePSpec the parameter specifier to read from
     */
    final void updateListFromPS(List lists, int index, ParameterSpecifier ePSpec)
    {
      // Writes each row of ePSpec into position index of the matching list; lists that are null or
      // too short are not grown, so the edit is dropped for them.
      List inputParams = ePSpec.getParameterReferences();
      for (int i = 0; i < inputParams.size(); i++)
      {
        ParameterValue pv = ((ParameterReference) inputParams.get(i)).getParameterValue();
        ListParameterType.Value theList = (ListParameterType.Value) ((ParameterReference) lists.get(i)).getParameterValue();
        if (theList != null && theList.getValue().size() > index)
        {
          try
          {
            theList.setValue(index, pv);
          }
          catch (Exception pe)
          {
            //shouldnt be an exception
          }
        }
      }
    }

    /**
     * update the tables, refreshing the views
     *
     * @param leftTable   the parameter table to refresh
     * @param rightTable  the list table to refresh
     * @param indexButton the button that should display the selected column index
     */
    final void updateTables(JTable leftTable, JTable rightTable, JButton indexButton)
    {
      // The index button shows the selection one-based, or 0 when there are no iterations;
      // selection 0 with five columns shows "1".
      indexButton.setText(Integer.toString(rightTable.getColumnCount() > 0 ? selectedListItem + 1 : 0));
      EditableTableHeader tableHeader = (EditableTableHeader) rightTable.getTableHeader();
      int colCount = rightTable.getModel().getColumnCount();
      for (int i = 0; i < colCount; i++)
      {
        // Only the selected column's header gets a centered highlight renderer; the others go back
        // to the header's default renderer.
        if (i == selectedListItem)
        {
          DefaultTableCellRenderer highLightRenderer = new DefaultTableCellRenderer();
          highLightRenderer.setBackground(MIMSProperties.getHighLightColor());
          highLightRenderer.setHorizontalAlignment(JLabel.CENTER);
          rightTable.getColumnModel().getColumn(i).setHeaderRenderer(highLightRenderer);
        }
        else
        {
          rightTable.getColumnModel().getColumn(i).setHeaderRenderer(tableHeader.getDefaultRenderer());
        }
        // Header values are reread from the model each time, which also picks up any name changes
        // and any "Unnamed" defaults getColumnName writes into the lists.
        rightTable.getColumnModel().getColumn(i).setHeaderValue(rightTable.getModel().getColumnName(i));
      }
      // The shared cell selection is cleared, so the selected iteration is shown only by the
      // header highlight and the index button.
      rightTable.getSelectionModel().clearSelection();
      tableHeader.revalidate();
      tableHeader.repaint();
      leftTable.revalidate();
      leftTable.repaint();
      rightTable.revalidate();
      // Scrolls so the selected column's header is visible after moves, adds and imports.
      rightTable.scrollRectToVisible(rightTable.getTableHeader().getHeaderRect(selectedListItem));
      rightTable.repaint();
      setButtonState();
    }

    /**
     * adjusts the columns in the right table to match the number of columns in the lists
     */
    final void adjustRightTableColumns()
    {
      int oldColCount = rightTable.getColumnCount();
      int newColCount = 0;
      //number of items is the size of the first list
      if (paramLists.size() > 0)
      {
        ParameterReference mpRef = (ParameterReference) paramLists.get(0);
        ListParameterType.Value theList = (ListParameterType.Value) mpRef.getParameterValue();
        if (theList != null)
        {
          newColCount = theList.getValue().size();
        }
      }

      if (newColCount > oldColCount)
      {
        for (int i = oldColCount; i < newColCount; i++)
        {
          addColumnToRightTable();
        }
      }
      else if (newColCount < oldColCount)
      {
        // Columns are removed from the end backwards, so earlier columns keep their positions.
        for (int i = oldColCount; i > newColCount; i--)
        {
          rightTable.getColumnModel().removeColumn(rightTable.getColumnModel().getColumn(i - 1));
        }
      }

    }


    /**
     * create the list table for the interface
     *
     * @param lists    list of parameter lists
     * @param editable flag to determine if table is editable
     * @return the list table
     */
    private PrintableTable createListTable(List lists, boolean editable)
    {
      final List listOfPRs = lists;
      TableModel dataModel = new AbstractTableModel()
      {

        // Column count is the length of the longest list, so lists of 3 and 5 items give 5 columns
        // and the shorter list shows empty cells.
        public int getColumnCount()
        {
          int max = 0;
          for (Iterator i = listOfPRs.iterator(); i.hasNext();)
          {
            ModuleParameterReference mpRef = (ModuleParameterReference) i.next();
            ListParameterType.Value theList = (ListParameterType.Value) mpRef.getParameterValue();
            if (theList != null)
            {
              max = Math.max(max, theList.getValue().size());
            }
          }
          return max;
        }

        public int getRowCount()
        {
          return listOfPRs.size();
        }

        // Out-of-range cells and missing items both read as null.
        public Object getValueAt(int row, int col)
        {
          if ((col < getColumnCount()) && (row < getRowCount()))
          {
            ModuleParameterReference mpRef = (ModuleParameterReference) listOfPRs.get(row);
            ListParameterType.Value theList = (ListParameterType.Value) mpRef.getParameterValue();
            if (theList != null && theList.getValueAt(col) != null)
            {
              return theList.getValueAt(col);
            }
          }
          return null;
        }

        // Unnamed types show "item n" with n one-based, so column 0 is "item 1"; named types read
        // the first list's name for that column.
        public String getColumnName(int col)
        {
          String uname = "item " + (col + 1);
          ModuleParameterReference mpRef = (ModuleParameterReference) listOfPRs.get(0);
          ListParameterType lt = (ListParameterType) mpRef.getParameterType();
          if (lt.getHasNames())
          {
            ListParameterType.Value lv = (ListParameterType.Value) mpRef.getParameterValue();
            uname = lv.getName(col);
            // Getting a name can write data: a missing name, or a blank one while headers are
            // editable, becomes "Unnamed" in every named list, keeping all lists agreed on the
            // name.
            if (uname == null || (uname.trim().length() == 0 && headEditing))
            {
              uname = "Unnamed";
              for (Iterator i = listOfPRs.iterator(); i.hasNext();)
              {
                mpRef = (ModuleParameterReference) i.next();
                lt = (ListParameterType) mpRef.getParameterType();
                lv = (ListParameterType.Value) mpRef.getParameterValue();
                if (lt.getHasNames())
                {
                  lv.setName(col, uname);
                }
              }
            }
          }
          return uname;
        }


        public Class getColumnClass(int col)
        {
          // Every column reports the ParameterValue class, so the member-type renderer registered
          // under that class below draws all cells.
          return parameterValueClass == null ? (parameterValueClass = lookupClass("gov.zenleza.mims.cse.parameter.ParameterValue")) : parameterValueClass;
        }


        /**
         * This method is used to determine if a table cell is editable.
         * If the members of the list are a SpecialEditor type, then it is not editable.
         *
         * @param rowIndex    the row of the cell
         * @param columnIndex the column of the cell
         * @return true if the cell can be edited
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
          // Member types with special editors are never editable here, which is why a double-click
          // on those rows points the user to the left table.
          if (editable)
          {
            ModuleParameterReference mpRef = (ModuleParameterReference) listOfPRs.get(rowIndex);
            ListParameterType lt = (ListParameterType) mpRef.getParameterType();
            ParameterType memberType = lt.getMemberType();
            return !(memberType instanceof HasSpecialParameterEditor);
          }

          return editable;
        }

        /**
         * Sets a parameter value in the parameter list.
         *
         * @param aValue the new parameter value
         * @param rowIndex the row of the parameter reference
         * @param columnIndex the index of the item in the parameter value list
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
          // Writes only inside the table; a list that is null or shorter than the column count is
          // first padded with named null items, so writing into any visible column never fails for
          // length.
          int numItems = getColumnCount();
          if ((columnIndex < numItems) && (rowIndex < getRowCount()))
          {
            ModuleParameterReference mpRef = (ModuleParameterReference) listOfPRs.get(rowIndex);
            ListParameterType lt = (ListParameterType) mpRef.getParameterType();
            //just set value where possible
            ListParameterType.Value lv = (ListParameterType.Value) mpRef.getParameterValue();
            if (lv == null)
            {
              lv = new ListParameterType.Value();
              try
              {
                mpRef.setParameterValue(lv, false);
              }
              catch (Exception pe)
              {
                //fine
              }
            }
            // Padding names each new item after its column; with five columns and a list of three,
            // items 3 and 4 are appended as nulls named by getColumnName(3) and getColumnName(4).
            while (lv.getValue().size() < numItems)
            {
              lv.append((ParameterValue) null, getColumnName(lv.getValue().size()));
            }
            lv.setValue(columnIndex, (ParameterValue) aValue);
            // Firing the cell update triggers the right table's model listener, which copies the
            // change into editingPS.
            fireTableCellUpdated(rowIndex, columnIndex);
          }
        }
      };

      PrintableTable listTable = new PrintableTable(dataModel)
      {
        // Each row uses the cell editor of its own list's member type, since different rows can
        // hold different value types.
        public TableCellEditor getCellEditor(int row, int column)
        {

          ModuleParameterReference ref = (ModuleParameterReference) listOfPRs.get(row);
          ListParameterType paramType = (ListParameterType) ref.getParameterType();
          ParameterType theType = paramType.getMemberType();
          return theType.getValueTableCellEditor(null);
        }
      };

      // The editable header is what lets users rename iterations by double-clicking a column
      // header.
      EditableTableHeader th = new EditableTableHeader(listTable.getColumnModel());
      listTable.setTableHeader(th);
      listTable.setBackground(MIMSProperties.getNonHighLightColor());
      listTable.setSelectionBackground(MIMSProperties.getHighLightColor());
      listTable.setSelectionForeground(Color.black);
      listTable.setGridColor(Color.black);
      // Single cells are selectable rather than whole rows, so a click picks out one iteration
      // column.
      listTable.setRowSelectionAllowed(false);
      listTable.setCellSelectionEnabled(true);

      //set column widths and whether the column headers are editable
      if (dataModel.getColumnCount() > 0)
      {
        // Column width is two thirds of the screen width split across the columns, capped at 150;
        // on a 1920-wide screen, 4 columns get 150 each and 20 columns get 64 each.
        int colWidth = Math.min((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 1.5) / dataModel.getColumnCount(), 150);
        for (int i = 0; i < dataModel.getColumnCount(); i++)
        {
          TableColumn tc = listTable.getColumnModel().getColumn(i);
          tc.setPreferredWidth(colWidth);
          if (tc instanceof EditableTableHeader.EditableHeaderTableColumn)
          {
            ((EditableTableHeader.EditableHeaderTableColumn) tc).setHeaderEditable(headEditing);
          }
        }
      }

      //sets the class specific cell renderer to use the member type specific member type renderer
      final List finalListOfPRs = listOfPRs;
      listTable.setDefaultRenderer(parameterValueClass == null ?
          (parameterValueClass = lookupClass("gov.zenleza.mims.cse.parameter.ParameterValue")) :
          parameterValueClass, new TableCellRenderer()
          {
            /**
             * Renders the table cell by delegating to the rendering method of the type specific cell editors.
             *
             * @param table      the table that is asking to render
             * @param value      the parameter value to render
             * @param isSelected true if the cell is selected
             * @param hasFocus   true if cell should be drawn with focus
             * @param row        the row of the cell render
             * @param column     the column of the cell render
             * @return  a component
             */
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus,
                                                           int row, int column)
            {
              // Rendering, like editing, is delegated per row to that list's member type.
              ModuleParameterReference ref = (ModuleParameterReference) finalListOfPRs.get(row);
              ListParameterType paramType = (ListParameterType) ref.getParameterType();
              ParameterType theType = paramType.getMemberType();

              return theType.getValueTableCellRendererComponent(table, (ParameterValue) value, isSelected, hasFocus, row, column);
            }
          });
      return listTable;
    }


    /**
     * add a new column to the right table
     */
    final void addColumnToRightTable()
    {
      int index = rightTable.getColumnCount();
      EditableTableHeader.EditableHeaderTableColumn c = new EditableTableHeader.EditableHeaderTableColumn(index, 100, rightTable.getDefaultRenderer(parameterValueClass == null ?
          (parameterValueClass = lookupClass("gov.zenleza.mims.cse.parameter.ParameterValue")) :
          parameterValueClass), rightTable.getDefaultEditor(parameterValueClass == null ?
          (parameterValueClass = lookupClass("gov.zenleza.mims.cse.parameter.ParameterValue")) :
          parameterValueClass));
      c.setHeaderEditable(headEditing);
      rightTable.addColumn(c);
      final EditableTableHeader tableHeader = (EditableTableHeader) rightTable.getTableHeader();
      ((DefaultCellEditor) tableHeader.getCellEditor(index)).addCellEditorListener(new CellEditorListener()
      {
        // Same renaming logic as the constructor's listener: locate the column by its editor
        // instance, then set the name in every named list.
        public void editingStopped(ChangeEvent changeEvent)
        {
          DefaultCellEditor editor = ((DefaultCellEditor) changeEvent.getSource());
          String newName = (String) editor.getCellEditorValue();
          int selectedListItem = ListEditorPanel.this.selectedListItem;
          for (int i = 0; i < rightTable.getColumnCount(); i++)
          {
            if (editor == tableHeader.getCellEditor(i))
            {
              selectedListItem = i;
              break;
            }
          }
          Iterator pli = paramLists.iterator();
          while (pli.hasNext())
          {
            ModuleParameterReference mpRef = (ModuleParameterReference) pli.next();
            ListParameterType.Value lv = (ListParameterType.Value) mpRef.getParameterValue();
            ListParameterType lt = (ListParameterType) mpRef.getParameterType();
            if (lt.getHasNames())
            {
              lv.setName(selectedListItem, newName);
            }
          }
        }

        public void editingCanceled(ChangeEvent changeEvent)
        {
        }
      });

    }

    /**
     * Model of the left table, with one row per single-valued reference in editingPS.
     */
    protected static class ParameterTableModel extends PRDataModel
    {
      protected List parameterReferences;
      private final ListEditorPanel panel;

      protected ParameterTableModel(final ListEditorPanel dialog, List parameterReferences, boolean editable, CommandProcessor processor)
      {
        super(new int[]{1, 2, 4}, editable, processor);
        this.panel = dialog;
        this.parameterReferences = parameterReferences;

      }

      /**
       * To avoid problems related to missing input listItems, return that the leftTable is never
       * editable if there are no listItems.
       *
       * @param rowIndex    the row of the cell
       * @param columnIndex the column of the cell
       * @return true if the cell can be edited
       */
      public synchronized boolean isCellEditable(int rowIndex, int columnIndex)
      {
        // With no iterations there is no list position to write back to, so the left table is made
        // read-only.
        if (panel.rightTable.getColumnCount() == 0)
        {
          return false;
        }
        return super.isCellEditable(rowIndex, columnIndex);
      }

      /**
       * Returns the parameter reference that  identified by the row index.
       *
       * @param rowIndex index identifying the row
       * @return The parameter reference that identified by the row index.
       */
      public ParameterReference getParameterReference(int rowIndex)
      {
        // Rows map directly onto the reference list passed in, which is the same list given to
        // editingPS.
        return (ParameterReference) parameterReferences.get(rowIndex);
      }

      /**
       * Replaces the reference at <code>row</code> with <code>newPR</code>.
       *
       * @param row   the row of the reference to replace
       * @param newPR the new parameter reference replacing the old one
       */
      public void replaceParameterReference(int row, ParameterReference newPR)
      {
        parameterReferences.set(row, newPR);
      }

      /**
       * Returns the number of rows.
       *
       * @return number of rows.
       */
      public int getRowCount()
      {
        return parameterReferences.size();
      }


      void noteMObjectParametersAdded(List paramRefs)
      {
        // Expects the added references to be at the end already; with five references of which the
        // last two are new, it reports rows 3 to 4 as inserted.
        int lastRow = parameterReferences.size() - 1;
        fireTableRowsInserted(lastRow - paramRefs.size() + 1, lastRow);
      }

      void noteMObjectParameterRemoved(int idx)
      {
        fireTableRowsDeleted(idx, idx);
      }
    }

    /*
    * inner class for moving parameters via clipboard functions
    */


    public class ParameterPacket implements Transferable
    {

      /**
       * Clipboard packet holding one column of values, one per list in row order; it is
       * deep-copied on construction and again on every read, so pasting never shares objects with
       * the source lists or with earlier pastes.
       */
      List parameterValues;
      DataFlavor parameterValueFlavor;

      public ParameterPacket(List pvs) throws CloneNotSupportedException
      {
        try
        {
          // Any copy failure is rethrown as CloneNotSupportedException, which the copy action
          // reports to the user.
          parameterValues = (List) ObjectCloner.deepCopy(pvs);
        }
        catch (Exception e)
        {
          throw new CloneNotSupportedException(e.toString());
        }
        // The flavor is keyed on the java.util.List class, the same class the paste action and
        // canPasteParameter use to look the packet up.
        parameterValueFlavor = new DataFlavor((listClass == null ? (listClass =
            lookupClass("java.util.List")) :
            listClass), "List of parameter Values");
      }


      /**
       * Only the single list flavor is served; any other flavor gets UnsupportedFlavorException,
       * and a copy failure is turned into an IOException.
       */
      public java.lang.Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException
      {
        if (parameterValueFlavor.equals(flavor))
        {
          try
          {
            return ObjectCloner.deepCopy(parameterValues);
          }
          catch (Exception e)
          {
            throw new java.io.IOException(e.toString());
          }
        }
        else
        {
          throw new UnsupportedFlavorException(flavor);
        }
      }

      public boolean isDataFlavorSupported(DataFlavor flavor)
      {
        return parameterValueFlavor.equals(flavor);
      }

      public DataFlavor[] getTransferDataFlavors()
      {
        return new DataFlavor[]{parameterValueFlavor};
      }
    }

    /**
     * Gets a list of the values for a particular column.
     *
     * @param inParamRefs the parameter references holding the lists
     * @param rowIndex    the index of the list item
     * @return List of values, various null if no value
     */
    final List getColumnValues(List inParamRefs, int rowIndex)
    {
      // Returns one entry per reference, in order, so a list of three parameters always gives
      // three values even when some are null.
      List outValues = new ArrayList();
      for (Iterator i = inParamRefs.iterator(); i.hasNext();)
      {
        ParameterReference ref = (ParameterReference) i.next();
        ListParameterType.Value lv = (ListParameterType.Value) ref.getParameterValue();
        if (lv != null && rowIndex < lv.getValue().size())
        {
          outValues.add(lv.getValueAt(rowIndex));
        }
        else
        {
          outValues.add(null);
        }
      }
      return outValues;
    }

    /**
     * Sets the values for a particular column.
     *
     * @param inValues    values to set
     * @param inParamRefs the parameter references holding the lists
     * @param rowIndex    index to set values at
     */
    final void setColumnValues(List inValues, List inParamRefs, int rowIndex)
    {

      // Pairs values with lists by position; missing trailing values become null, extra values are
      // ignored, and lists shorter than rowIndex are not grown.
      int vi = 0;
      Iterator pi = inParamRefs.iterator();
      while (pi.hasNext())
      {

        ParameterValue pv = vi < inValues.size() ? (ParameterValue) inValues.get(vi) : null;
        ParameterReference ref = (ParameterReference) pi.next();
        ListParameterType.Value lv = (ListParameterType.Value) ref.getParameterValue();
        if (lv == null)
        {
          lv = new ListParameterType.Value();
          try
          {
            ref.setParameterValue(lv, false);
          }
          catch (Exception pe)
          {
            //ok
          }
        }
        if (rowIndex < lv.getValue().size())
        {
          lv.setValue(rowIndex, pv);
        }
        vi++;
      }
    }

    /**
     * Inserts the values at the specified index.
     *
     * @param inValues     the values to insert
     * @param inParamRefs  the parameter references to insert into
     * @param insertIndex  the index to insert at
     */
    private void addColumnValues(List inValues, List inParamRefs, int insertIndex)
    {
      // Inserts before insertIndex, or appends when insertIndex equals the list length; lists
      // shorter than that are left unchanged, and values pair with lists by position as in
      // setColumnValues.
      int vi = 0;
      Iterator pi = inParamRefs.iterator();
      while (pi.hasNext())
      {
        ParameterValue pv = vi < inValues.size() ? (ParameterValue) inValues.get(vi) : null;
        ParameterReference ref = (ParameterReference) pi.next();
        ListParameterType.Value lv = (ListParameterType.Value) ref.getParameterValue();
        if (lv == null)
        {
          lv = new ListParameterType.Value();
          try
          {
            ref.setParameterValue(lv, false);
          }
          catch (Exception pe)
          {
            //ok
          }
        }
        if (insertIndex < lv.getValue().size())
        {
          lv.insertValue(insertIndex, pv);
        }
        else if (insertIndex == lv.getValue().size())
        {
          lv.append(pv);
        }
        vi++;
      }
    }

    /**
     * writes table to file
     *
     * @param file - the file to write
     */
    final void exportToFile(File file)
    {
      //assume that file doesnt exist or that it should be overwritten
      PrintWriter pw = null;
      // Writes a header line of quoted column names taken from the first list, then one line per
      // list whose member type is TextRepresentable: the quoted type name, a comma and the list as
      // text.
      try
      {
        file.createNewFile();
        pw = new PrintWriter(new FileWriter(file));
      }
      catch (IOException io)
      {
        DefaultUserInteractor.get().notifyOfException("Failure Opening file [" + file.getAbsolutePath() + "].", io,
                UserInteractor.ERROR);

      }
      //populate names using parameter names
      try
      {
        boolean first = true;
        Iterator i = paramLists.iterator();
        while (i.hasNext())
        {
          ParameterReference mpRef = (ParameterReference) i.next();
          ListParameterType lt = (ListParameterType) mpRef.getParameterType();
          ListParameterType.Value lv = (ListParameterType.Value) mpRef.getParameterValue();
          if (first)
          {
            //names - put in quotes
            first = false;
            // Unnamed types write "item 1", "item 2" and so on; a first list of two named items
            // gives a header such as "low","high".
            for (int j = 0; j < lv.getValue().size(); j++)
            {
              String uname = "item " + Integer.toString(j + 1);
              if (lt.getHasNames())
              {
                uname = lv.getName(j);
                uname = FileMethods.replaceSpecialChars(uname);
              }
              pw.print((j > 0 ? "," : "") + "\"" + uname + "\"");
            }
            pw.println();
          }
          //values -
          if (lt.getMemberType() instanceof TextRepresentable)
          {
            // Special characters in the name are encoded so that the quotes and commas of the line
            // stay intact; importFromFile reverses this with restoreSpecialChars.
            String pnm = FileMethods.replaceSpecialChars(lt.getName());
            pw.print("\"" + pnm + "\",");
            //but not for special editor cells...
            pw.println(lt.value2String(lv));
          }
        }
        pw.close();

      }
      catch (Exception pe)
      {
        DefaultUserInteractor.get().notifyOfException("Failure Exporting Parameter Lists Table", pe, UserInteractor.ERROR);
      }

    }

    /**
     * updates the table for lists using all first row content matched to parameter names of like listItems
     *
     * @param fileName - the file to read
     */
    final void importFromFile(File fileName)
    {
      // Reads a file in the export layout: the header line supplies iteration names, and each
      // later line names a list and gives its values as text. A missing or empty file is reported
      // and nothing changes.
      ParameterReference mpRef = null;
      String pnm = "";
      List names = new ArrayList();
      //read in
      if ((!fileName.exists()) || fileName.length() == 0)
      {
        //can't open file for read
        DefaultUserInteractor.get().notify("Import Error", "Failure Opening file [" + fileName.getAbsolutePath() + "].",
                UserInteractor.ERROR);
        return;
      }
      try
      {
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        // The header is split field by field until readNextField throws, which ends the names
        // loop.
        String line = br.readLine();//header line holds the column names
        CharArrayReader car = new CharArrayReader(line.toCharArray());
        while (true) //read names
        {
          try
          {
            String val = FileMethods.readNextField(car);
            val = FileMethods.removeQuotationMarks(val);
            val = FileMethods.restoreSpecialChars(val);
            names.add(val);
          }
          catch (Exception pe)
          {
            break;
          }

        }//end column names read loop
        // Each remaining line pairs a list name with its values; lines whose name matches no
        // reference, or whose member type is not TextRepresentable, are skipped.
        while ((line = br.readLine()) != null)
        {
          car = new CharArrayReader(line.toCharArray());
          //Each line (other than the title line) represents a name/list pairing
          pnm = FileMethods.readNextField(car);
          pnm = FileMethods.removeQuotationMarks(pnm);
          pnm = FileMethods.restoreSpecialChars(pnm);

          String vals = FileMethods.readNextField(car);
          // Looks the list up among this level's references by the name read from the line.
          mpRef = ParameterReference.find(pnm, null, paramLists);
          //if mpRef is of listType, then reset value
          if (mpRef != null && mpRef.getParameterType() instanceof ListParameterType)
          {
            ListParameterType lt = (ListParameterType) mpRef.getParameterType();
            if (lt.getMemberType() instanceof TextRepresentable)
            {
              //set the list value from this information...
              Object newVal = lt.string2Value(vals);
              // The parsed value replaces the whole list, so its length comes from the file rather
              // than from the other lists.
              mpRef.setParameterValue((ParameterValue) newVal, false);
              //set names if needed
              if (lt.getHasNames())
              {
                if (!names.isEmpty())
                {
                  ListParameterType.Value lv = (ListParameterType.Value) mpRef.getParameterValue();
                  // Header names are applied only up to the shorter of the list length and the
                  // number of names read.
                  for (int i = 0; lv != null && i < lv.getValue().size() && i < names.size(); i++)
                  {
                    lv.setName(i, (String) names.get(i));
                  }
                }
              }
            }
          }
        }
      }
      catch (Exception pe)
      {
        DefaultUserInteractor.get().notifyOfException("Failure Exporting Parameter Lists Table", pe, UserInteractor.ERROR);
      }
    }


    /**
     * adjusts the button states
     */
    final void setButtonState()
    {
      // Arrow and reorder buttons follow the same bounds as their actions, Remove and Copy need at
      // least one iteration, and Add is always available.
      int numinputLists = rightTable.getColumnCount();
      lArrowButton.setEnabled(selectedListItem > 0);
      indexButton.setEnabled(true);
      rArrowButton.setEnabled(selectedListItem < numinputLists - 1);
      lAddButton.setEnabled(true);
      lRemoveButton.setEnabled(numinputLists > 0);
      rAddButton.setEnabled(true);
      rRemoveButton.setEnabled(numinputLists > 0);
      reorderLeftButton.setEnabled(lArrowButton.isEnabled());
      reorderRightButton.setEnabled(rArrowButton.isEnabled());
      copyButton.setEnabled(numinputLists > 0);
      // Paste depends on the clipboard's current contents, which is why the copy action refreshes
      // the button states afterwards.
      pasteButton.setEnabled(canPasteParameter());
    }

    /**
     * return true if can paste parameter from clipboard (otherwise false)
     */
    public boolean canPasteParameter()
    {
      // Any failure while checking the clipboard leaves Paste disabled.
      Transferable fromClipboard = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
      boolean canPaste = false;
      if (fromClipboard != null)
      {
        try
        {
          Class cl = (listClass == null ? (listClass = lookupClass("java.util.List")) :
              listClass);
          DataFlavor dataFlavor1 = new DataFlavor(cl, "List of parameter Values");
          canPaste = fromClipboard.isDataFlavorSupported(dataFlavor1);
        }
        catch (Exception seh)
        {
          canPaste = false;
        }
      }
      return canPaste;
    }
  }

  /**
   * Cached Class for java.util.List, filled lazily by lookupClass on first use.
   */
  static Class listClass; //class variable for lists
  /**
   * Cached Class for ParameterValue, filled lazily and shared by the column class, the default
   * renderer and the editor setup.
   */
  static Class parameterValueClass;

  /**
   * Loads a class by name; a ClassNotFoundException is turned into NoClassDefFoundError, so
   * callers need no checked-exception handling.
   */
  static Class lookupClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
