/*
 * Edits an unevenly stepped property as a table of DateTimeValue rows. The constructor loads the
 * rows from the property when it is set. The Add and Delete buttons change only the local rows
 * list. Store checks every row, builds a new UnevenlySteppedProperty from the old one and the
 * rows, and runs an AtomicCommand through the processor to swap it into the owning object. The
 * panel then observes the new property and reloads its rows from it.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;

/**
 * This is the GUI for the unevenly stepped property. It shows the property's
 * date / time / time zone / value rows in a table, lets the user add, edit and
 * delete rows, and stores them through an atomic command that replaces the
 * property with a new UnevenlySteppedProperty.
 */
public class UnevenlySteppedPropertyGUI extends JPanel
  implements GUIObserver
{
  /**
   * The property currently shown; it is replaced by the stored one after each successful Store.
   */
  private UnevenlySteppedProperty usProp = null;
  private RootObject rootObject = null;
  protected PropertiedObject propObj;
  private UndoCommandProcessor processor = null;
  /**
   * Shared by all instances and read once, when the class loads; it carries every message and
   * error dialog.
   */
  protected static CommandSource cmdSource = MainGUI.getCommandSource();

  /** the rows being edited: DateTimeValue objects */
  protected Array rows = new Array();
  protected static final String[] columnNames =
    { "Date (MM/dd/yyyy)", "Time (HH:mm:ss)", "Time Zone", "Value", "Day" };

  /**
   * Reads the rows field directly, so rows must be replaced before fireTableDataChanged is called.
   */
  protected DataModel model = new DataModel();
  protected JTable table = new JTable(model);
  protected JToolBar toolBar = new JToolBar();
  protected JButton btnStore = new JButton("Store");
  protected JButton btnAdd = new JButton("Add Row");
  protected JButton btnDelete = new JButton("Delete Rows");
  protected JButton btnHelp = new JButton("Help");

  public UnevenlySteppedPropertyGUI(
    UndoCommandProcessor processor,
    UnevenlySteppedProperty usProp,
    PropertiedObject propertiedObject,
    RootObject rootObject
  )
  {
    super();
    this.processor = processor;
    this.usProp = usProp;
    this.propObj = propertiedObject;
    this.rootObject = rootObject;
    // Registered now and moved to each new property in storeDataInProperty; update ignores all
    // messages.
    usProp.addObserver(this);

    // a property whose form was just changed has no data yet
    if (usProp.isSet()) try
    {
      rows = usProp.getData();
    }
    catch (Exception e)
    {
      // A failure while reading leaves an empty table instead of aborting construction.
      rows = new Array();
    }

    btnStore.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        storeDataInProperty();
      }
    });
    btnAdd.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        addRow();
      }
    });
    btnDelete.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        deleteRows();
      }
    });
    btnHelp.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        doHelp();
      }
    });
    toolBar.setFloatable(false);
    toolBar.setPreferredSize(new Dimension(100,22));
    toolBar.add(btnStore);
    toolBar.add(btnAdd);
    toolBar.add(btnDelete);
    toolBar.add(btnHelp);

    setLayout(new BorderLayout());
    add(toolBar, BorderLayout.NORTH);
    JScrollPane scroller = new JScrollPane(table);
    scroller.setPreferredSize(new Dimension(400, 150));
    add(scroller, BorderLayout.CENTER);
  }

  /**
   * Adds a row after the last one, in the last row's time zone.
   */
  protected void addRow()
  {
    DateTimeValue dtv = new DateTimeValue();
    // A new row copies the last row's time zone, so rows in one zone need no retyping; the first
    // row keeps DateTimeValue's default.
    if (rows.size() > 0)
      dtv.setTimeZone(((DateTimeValue)rows.at(rows.size() - 1)).getTimeZoneString());
    rows.add(dtv);
    model.fireTableDataChanged();
  }

  protected void deleteRows()
  {
    int[] selected = table.getSelectedRows();
    // Rows are removed from the highest index down. With rows 1 and 3 selected, removing 1 first
    // would shift old row 3 to index 2, and the wrong row would be deleted.
    for (int i = selected.length - 1; i >= 0; i--)
      rows.remove(selected[i]);
    model.fireTableDataChanged();
  }

  private void doHelp()
  {
    cmdSource.notify(
      "Unevenly Stepped Property Help",
      ("This window is used for properties that have values which change over time.\n" +
       "Each row gives the date, time and time zone from which a value applies;\n" +
       "the value holds until the time of the next row.\n" +
       "Use 'Add Row' and 'Delete Rows' to change the rows, then press 'Store'."),
       CommandSource.PLAIN
      );
  }

  /**
   * Stores the rows in a new property that replaces the edited one.
   */
  protected boolean storeDataInProperty()
  {
    // Commits a cell still being typed, so its text reaches the row before validation; otherwise
    // the last edit would be lost.
    if (table.isEditing())
      table.getCellEditor().stopCellEditing();
    for (int i = 0; i < rows.size(); i++)
    {
      DateTimeValue dtv = (DateTimeValue)rows.at(i);
      // A row is incomplete when it has no combined date and time or its value is NaN. The first
      // such row, numbered from 1 for the user, stops the store.
      if (dtv.getDateAndTime() == null || Double.isNaN(dtv.getDoubleValue()))
      {
        cmdSource.notify("Incomplete Row",
          "Row " + (i + 1) + " needs a date, a time, a time zone and a value.", CommandSource.ERROR);
        return false;
      }
    }
    // Checked after the loop, because the loop never runs when there are no rows.
    if (rows.size() == 0)
    {
      cmdSource.notify("No Values", "Add at least one row before storing.", CommandSource.ERROR);
      return false;
    }
    try
    {
      // Built from the old property plus the rows; the command then swaps old for new inside
      // propObj.
      UnevenlySteppedProperty newProp = new UnevenlySteppedProperty(usProp, rows);
      processor.executeNoException(
        new AtomicCommand(propObj, "replacePropertyCmd", usProp, newProp),
        "Store Data", cmdSource, rootObject);
      // The observer moves to the new property, and rows are reloaded from it so the table shows
      // what was stored.
      usProp.removeObserver(this);
      usProp = newProp;
      usProp.addObserver(this);
      rows = usProp.getData();
      model.fireTableDataChanged();
      // Tells observers of the owning object that its properties changed, naming this panel as the
      // source.
      propObj.notifyObservers(PropertiedObject.PROPERTIES_CHANGED, this);
      return true;
    }
    catch (Exception exc)
    {
      // Any exception from building, replacing or reloading is shown to the user and printed, and
      // the method returns false.
      cmdSource.notifyOfException("Error Storing Data", exc, CommandSource.ERROR);
      DebugHelper.printThrowable(exc);
      return false;
    }
  }

  // Nothing to do on update messages; implemented for the GUIObserver interface
  public void update(int updateCode, Object arg)
  {
  }

  /**
   * Table of the rows; a rejected entry leaves the cell as it was.
   */
  class DataModel extends AbstractTableModel
  {
    public int getRowCount() { return rows.size(); }

    public int getColumnCount() { return columnNames.length; }

    public String getColumnName(int col) { return columnNames[col]; }

    /**
     * The fifth column, Day, is derived from the row and cannot be edited.
     */
    public boolean isCellEditable(int row, int col) { return col < 4; }

    public Object getValueAt(int row, int col)
    {
      DateTimeValue dtv = (DateTimeValue)rows.at(row);
      switch (col)
      {
        case 0: return dtv.getDateString();
        case 1: return dtv.getTimeString();
        case 2: return dtv.getTimeZoneString();
        case 3: return dtv.getValueString();
        default: return dtv.getDateInfoString();
      }
    }

    public void setValueAt(Object value, int row, int col)
    {
      DateTimeValue dtv = (DateTimeValue)rows.at(row);
      String s = value.toString().trim();
      boolean ok;
      switch (col)
      {
        case 0: ok = dtv.setDate(s); break;
        case 1: ok = dtv.setTime(s); break;
        case 2: ok = dtv.setTimeZone(s); break;
        default: ok = dtv.setValue(s); break;
      }
      // Each DateTimeValue setter reports whether it accepted the text; a rejection only shows an
      // error that names the column.
      if (!ok)
        cmdSource.notify("Invalid Entry", "'" + s + "' is not a valid " + columnNames[col], CommandSource.ERROR);
      // Fired even after a rejection, so the row is redrawn from the DateTimeValue and the typed
      // text disappears.
      fireTableRowsUpdated(row, row);
    }
  }
}
