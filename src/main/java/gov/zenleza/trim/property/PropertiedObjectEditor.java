/*
 * Builds a Swing panel that lists the properties of one PropertiedObject in a table and edits them
 * through undoable commands. The editor observes the object. Each change notice reloads propArray
 * through the current show filter, tells the table model how many rows came or went, repaints, and
 * refreshes the Undo and Redo buttons. Table edits and toolbar actions never change a property
 * directly: they wrap the change in an AtomicCommand or CompositeCommand and run it through the
 * UndoCommandProcessor against rootObject. A split pane puts the table on top and, when exactly
 * one row is selected and its property has a custom editor, that editor below. The constructor
 * must run jbInit before setPropertiedObject, because the update path needs propsTable, the column
 * model and the buttons.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.Chooser;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * provides a GUI on an PropertiedObject
 */
public class PropertiedObjectEditor extends JPanel implements GUIObserver {

  /**
   * The object being shown. It is null until setPropertiedObject runs, and while it is null the
   * table model reports zero rows and no values.
   */
  PropertiedObject propObj = null;

  /**
   * Project or library passed to every command and searched for property types and chemicals;
   * createNewProperty refuses to run when it is null.
   */
  protected RootObject rootObject = null;

  protected UndoCommandProcessor processor = null;
  /**
   * Shared by every editor instance; used for error notices, yes/no prompts and string input, and
   * also handed to each command the processor runs.
   */
  protected static CommandSource cmdSource = MainGUI.getCommandSource();

  /**
   * Holds 1 while the qualifier column is removed from the column model and 0 while it is shown,
   * so setPropertiedObject removes or restores that column only once.
   */
  private int correctCol = 0;

  /**
   * poePanel holds the label above the split pane; topPropPanel carries the toolbar and the table,
   * and botPropPanel holds the custom editor of a single selected property.
   */
  JPanel poePanel = new JPanel();
  JSplitPane jSplitPane1 = new JSplitPane();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel topPropPanel = new JPanel();
  JPanel botPropPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();

  JTable fixedTable = new JTable();
  int nameCol, descCol;
  TableColumn qualCol;
  PropertiesTable propsTable = null;
  /**
   * Properties currently listed, in table-row order, as returned by getMatchingProperties for
   * showOnly; table row r shows propArray[r].
   */
  protected Property[] propArray = null;
  JScrollPane scrollpane = new JScrollPane(propsTable,
    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
  JToolBar toolBar = new JToolBar();
  Action deleteAction, redoAction, undoAction, newAction;
  Action descAction, typeAction, formAction, showAction, allAction;
  JButton deleteButton, newButton, descButton, typeButton, formButton, showButton,
    allButton, undoButton, redoButton;
  ToolTipManager toolTipMgr = ToolTipManager.sharedInstance();

  /**
   * tcm is the column model of propsTable; the qualifier column is removed from it and added back
   * to it as objects change.
   */
  TableColumnModel tcm, tcm2;

  public static final int CONSTANT_DOUBLE = 0;
  public static final int UNEVENLY_TIME_STEPPED_DOUBLE = 1;
  public static final int FORMULA = 2;
  public static final int UNEVENLY_TIME_STEPPED_DOUBLE_FROM_FILE = 3;

  /**
   * The custom editor in the bottom panel and the property it edits. showBottomPanelNow sets both
   * together and cleanBottomPanel clears both together.
   */
  GUIObserver bottomPanelContents = null;
  Property propBeingEdited = null;

  JInternalFrame parentFrame = null;
  /**
   * Row count last reported to the table; update compares it with the new propArray length to
   * decide which rows to insert or delete.
   */
  int numRows = 0;
  /**
   * Starts at 10; jbInit adds each column width and setPropertiedObject takes away or adds back
   * the qualifier column's width.
   */
  int totalWidth = 10;

  /**
   * Labels offered by the Form and Show choosers, filled once in the static block below.
   */
  private static Vector forms = new Vector();
  private static Vector selections = new Vector();
  /**
   * Filter code passed to getMatchingProperties; only the Show action changes it.
   */
  private int showOnly = Property.SHOW_ALL;

  /**
   * If jbInit fails, the stack trace is printed and construction goes on. A null propertiedObject
   * leaves the editor empty until reset supplies an object.
   */
  public PropertiedObjectEditor(UndoCommandProcessor processor,
      PropertiedObject propertiedObject,
      RootObject rootObject) {
    this.rootObject = rootObject;
    this.processor = processor;
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();

    }

    if (propertiedObject != null) {
      setPropertiedObject(propertiedObject);
    }
  }

  /**
   * Passing the current object does nothing. Otherwise the editor stops observing the old object,
   * closes any custom editor and loads the new object. A multi-row selection left over from the
   * old object is cleared, while a single selected row is kept.
   */
  public void reset(PropertiedObject newPropertiedObject) {
    if (this.propObj == newPropertiedObject) {
      return;
    }

    if (propObj != null) {
      propObj.removeObserver(this);
    }
    cleanBottomPanel();

    setPropertiedObject(newPropertiedObject);
    propsTable.setHasQualifier(newPropertiedObject.hasQualifier());
    
    if (propsTable.getSelectedRows().length > 1) {
      propsTable.clearSelection();
    }
  }

  protected void setPropertiedObject(PropertiedObject newPropertiedObject) {

    // propObj must be set before the update call below, which reads it to reload propArray.
    propObj = newPropertiedObject;
    if (propsTable != null) {
    	propsTable.setHasQualifier(propObj.hasQualifier());
    }    
    // Register first, then call update(PROPERTIES_CHANGED). That reloads propArray and numRows for the new object
    // and refreshes the bottom panel.
    propObj.addObserver(this);
    jLabel1.setText(propObj.getEditorLabel());
    update(PropertiedObject.PROPERTIES_CHANGED, null);
    // Mandatory properties may be deleted from an AggregatePropertiedObject; removeRows checks
    // them for every other kind of object.
    checkMandatory = !(propObj instanceof AggregatePropertiedObject);

    // test for the need to add/remove Qualifier columns
    if (!propObj.hasQualifier() && correctCol == 0) {
      // The qualifier column is entry 2 in widths, so its width leaves totalWidth along with it;
      // qualCol keeps the TableColumn so it can be added back later.
      qualCol = tcm.getColumn(PropertiedObjectEditor.QUAL_COL);
      tcm.removeColumn(qualCol);
      totalWidth -= widths[2];
      correctCol = 1;
    }
    else if (propObj.hasQualifier() && correctCol == 1) {
      // addColumn appends, so a restored qualifier column lands at the right end of the view and
      // not in its former place.
      tcm.addColumn(qualCol);
      totalWidth += widths[2];
      correctCol = 0;
    }

    // View index of the description column: 6 with the qualifier shown and 5 without it, because
    // removing column 2 shifts every later column one place to the left.
    descCol = 6 - correctCol;

    setVisible(true);
    botPropPanel.setVisible(true);
    topPropPanel.setVisible(true);
    // Re-lays out the container so the panels and any change in column width take effect.
    if (getParent() != null) {
      getParent().validate();
    }
  }

  // Interface Method
  public void update(int updateCode, Object arg) {
    boolean redrawProps = false;
    boolean changeTitle = true;
    // PROPERTIES_CHANGED also clears the tooltip overlay and re-evaluates the bottom editor panel. SELECTION_CHANGED and
    // DESCRIPTION_CHANGED only reload and repaint the rows. Any other code is ignored.
    switch (updateCode) {
      case GUIObservable.DESCRIPTION_CHANGED:
      case PropertiedObject.SELECTION_CHANGED:
        redrawProps = true;
        break;
      case PropertiedObject.PROPERTIES_CHANGED:
        propsTable.clearLastTip();
        redrawProps = true;
        break;
    }
    if (redrawProps) {
      if (propObj != null) {
        // Reload through the current filter. The row count can change even when no property was
        // added or removed, for example after a new Show choice.
        propArray = propObj.getMatchingProperties(showOnly);
        // if the number of rows has changed, notify the JTable
        int currentRows = propArray.length;
        // Example: 5 rows before and 3 after makes updateTableRows report rows 3 to 4 deleted, and
        // 3 before with 5 after reports rows 3 to 4 inserted. Rows that remain are not marked
        // updated here, so the repaint below redraws their new content.
        if (numRows != currentRows) {
          updateTableRows(numRows, currentRows);
          numRows = currentRows;
        }
      }
      propsTable.repaint();
      resetUndoRedo();
      // Only a properties change reconsiders the bottom editor; a filter or description change
      // leaves it as it is.
      if (updateCode == PropertiedObject.PROPERTIES_CHANGED) {
        showBottomPanelIfNeeded();
      }
    }
  }

  /**
   * Table model that reads every cell from the editor's propArray and turns cell edits into
   * commands. It also offers helpers that fire row events for ranges the editor computes.
   */
  static class PropsTableModel extends AbstractTableModel {

    final PropertiedObjectEditor editor;

    PropsTableModel(PropertiedObjectEditor edit) {
      editor = edit;
    }

    public int getColumnCount() {
      return colNames.length;
    }

    public int getRowCount() {
      if (editor.propObj != null) {
        return editor.propArray.length;
      }
      return 0;
    }

    /**
     * Columns are addressed by model index, so removing the qualifier column from the view does
     * not change which case answers.
     */
    public Object getValueAt(int row, int col) {
      if (editor.propObj == null) {
        return null;
      }
      Property prop = editor.propArray[row];
      switch (col) {
        case NUM_COL:
          // The # column shows the property's row within the object itself, which can differ from
          // the table row when a filter hides some properties.
          return new Integer(editor.propObj.getPropertyRow(prop));
        case NAME_COL:
          return prop.getName();
        case QUAL_COL:
          return prop.getQualifier();
        case VALUE_COL:
          return prop.getString(null);
        case UNITS_COL:
          return prop.getUnitsName();
        case TYPE_COL:
          return prop.getPropertyType().getReadableDataType();
        case DESC_COL:
          return prop.getDescription();
        case AUX_COL:
          // Objects without an auxiliary value show an empty string rather than null.
          if (editor.propObj.hasAuxiliaryValue()) {
            return editor.propObj.getAuxiliaryValue(prop);
          } else {
            return "";
          }
      }
      return null;
    }

    /**
     * Every column except the last takes its header from colNames; the last uses the editor's
     * auxColumnName so it can be relabelled.
     */
    public String getColumnName(int column) {
      if (column < AUX_COL) {
        return colNames[column];
      }
      return editor.auxColumnName;
    }

    /**
     * Every column is reported as String, so the table uses its plain text renderer and editor.
     */
    public Class getColumnClass(int col) {
      return stringClass;
    }

    /**
     * Only the Value and Reference columns can be edited, and only for properties whose isEditable
     * returns true.
     */
    public boolean isCellEditable(int row, int col) {
      if (editor.propObj == null) {
        return false;
      }
      Property prop = editor.propArray[row];
      if (!prop.isEditable()) {
        return false;
      }
      if ( (col == VALUE_COL) || (col == DESC_COL)) {
        return true;
      }
      return false;
    }

    /**
     * Each branch compares the new text with the current text and does nothing when they match, so
     * an unchanged edit never reaches the undo stack. A change runs as a named AtomicCommand
     * through the processor. A Boolean result counts as failure and is reported; any other result
     * refreshes the undo buttons.
     */
    public void setValueAt(Object aValue, int row, int column) {
      Property prop = editor.propArray[row];
      Object result;
      switch (column) {
        case NAME_COL:
          break;
        case VALUE_COL:
          String thisValue = (String) aValue;
          if (prop.getString(null).equals(thisValue)) {
            break;
          }
          result = editor.processor.executeNoException(
              new AtomicCommand(editor.propObj,
              "setPropertyValueCmd", prop, thisValue),
              "Set Value", cmdSource, editor.rootObject);
          if (result instanceof Boolean) {

            cmdSource.notify("Error setting value",
                prop.getReadableClassName(true) +
                " cannot be set to the value entered",
                CommandSource.ERROR);
          } else {
            editor.resetUndoRedo();
          }
          break;
        case UNITS_COL:
          if (prop.getUnitsName().equals( (String) aValue)) {
            break;
          }
          result = editor.processor.executeNoException(
              new AtomicCommand(editor.propObj,
              "setPropertyUnitsCmd", prop, (String) aValue),
              "Set Units", cmdSource, editor.rootObject);
          if (result instanceof Boolean) {

            cmdSource.notify("Error setting units",
                prop.getReadableClassName(true) +
                " do not have units     ",
                CommandSource.ERROR);
          } else {
            editor.resetUndoRedo();
          }
          break;
        case DESC_COL:
          if (prop.getDescription().equals( (String) aValue)) {
            break;
          }
          result = editor.processor.executeNoException(
              new AtomicCommand(editor.propObj,
              "setPropertyDescCmd", prop, (String) aValue),
              "Set Description", cmdSource, editor.rootObject);
          // The result of the description command is not examined; Undo and Redo are refreshed
          // either way.
          editor.resetUndoRedo();
          break;
      }
      // Fires even when nothing changed, so the cell redraws from the stored value, and text
      // rejected by a failed command is replaced.
      fireTableCellUpdated(row, column);
    }

    public void rowsUpdated(int startRow, int endRow) {
      fireTableRowsUpdated(startRow, endRow);
    }

    /**
     * Fires one event per run of consecutive indices instead of one per row. Example: rows {2, 3,
     * 4, 7, 8} give updates for 2 to 4 and then 7 to 8. Runs are found only between neighbours in
     * the array, so ascending input such as getSelectedRows gives the fewest events. An empty
     * array fires nothing.
     */
    public void rowsUpdated(int[] rows) {
      if (rows.length == 0) {
        return;
      }
      int startRow = rows[0];
      int endRow = rows[0];
      for (int i = 1; i < rows.length; i++) {
        if (rows[i] == endRow + 1) {
          endRow = rows[i];
        } else {
          fireTableRowsUpdated(startRow, endRow);
          startRow = rows[i];
          endRow = rows[i];
        }
      }
      fireTableRowsUpdated(startRow, endRow);
    }

    public void rowInserted(int row) {
      fireTableRowsInserted(row, row);
    }

    public void rowsInserted(int startRow, int endRow) {
      fireTableRowsInserted(startRow, endRow);
    }

    public void rowsDeleted(int startRow, int endRow) {
      fireTableRowsDeleted(startRow, endRow);
    }

    /**
     * Uses the same run grouping as the int[] form of rowsUpdated: {1, 2, 5} fires deletions for 1
     * to 2 and then for 5.
     */
    public void rowsDeleted(int[] rows) {
      if (rows.length == 0) {
        return;
      }
      int startRow = rows[0];
      int endRow = rows[0];
      for (int i = 1; i < rows.length; i++) {
        if (rows[i] == endRow + 1) {
          endRow = rows[i];
        } else {
          fireTableRowsDeleted(startRow, endRow);
          startRow = rows[i];
          endRow = rows[i];
        }
      }
      fireTableRowsDeleted(startRow, endRow);
    }
  }
  // end class PropsTableModel

  protected String auxColumnName = colNames[AUX_COL];

  /**
   * Renames the header of the last column; the structure-changed event makes the table build its
   * columns again from the model.
   */
  public void setAuxColumnName(String newName) {
    auxColumnName = newName;
    dataModel.fireTableStructureChanged();
  }

  /**
   * Preferred widths indexed by model column, in the order of the *_COL constants; entry 2 belongs
   * to the qualifier column.
   */
  protected int[] widths =
      {25, 150, 75, 100, 75, 75, 75, 75};
  public static final int PROPS_TABLE_HEIGHT = 250;
  public static final int PROPS_TABLE_WIDTH = 450;

  private static Class stringClass = new String().getClass();
  private static Class booleanClass = new Boolean(false).getClass();

  static {
    // Each label must stay equal to the literal compared in formItem_actionPerformed or
    // showItem_actionPerformed. An unmatched Show label falls through to SHOW_ALL, and an
    // unmatched Form label converts nothing.
    forms.addElement(new Units("Formula Real Number"));
    forms.addElement(new Units("Unevenly Time Stepped Real Number"));
    forms.addElement(new Units("Unevenly Time Stepped Real Number From File"));
    forms.addElement(new Units("Constant Real Number"));
    selections.addElement(new Units("All Properties"));
    selections.addElement(new Units("Unset Properties"));
    selections.addElement(new Units("Properties Starting with the String..."));
    selections.addElement(new Units("Properties for the chemicals..."));
    selections.addElement(new Units("Time Stepped Properties"));
    selections.addElement(new Units("Non-zero Numeric Properties"));
    selections.addElement(new Units("Constant Numeric Properties"));
    selections.addElement(new Units("Constant Properties"));
    selections.addElement(new Units("Formula Properties"));
  }

  /**
   * Field initializers run before the constructor body, so the model exists by the time jbInit
   * installs it in both tables.
   */
  protected PropsTableModel dataModel = new PropsTableModel(this);

  /**
   * Swaps one property for another as a single undoable command, then marks as updated the row
   * reported for the old property. The command's result is returned to the caller unchanged.
   */
  protected Object replaceProperty(Property prop, Property newProp) {
    Object result = processor.executeNoException(
        new AtomicCommand(propObj,
        "replacePropertyCmd", prop, newProp),
        "Update Property", cmdSource, rootObject);
    int propRow = propObj.getPropertyRow(prop);
    dataModel.rowsUpdated(propRow, propRow);
    propsTable.repaint();
    resetUndoRedo();
    return result;
  }

  private boolean checkMandatory = true;

  /**
   * Remove the properties from the table.
   * @param rows an array of table row indices
   */
  final void removeRows(int[] rows) {
    if (rows.length == 0) {
      return;
    }
    // For composite objects the user must confirm. A response of NO abandons the whole delete.
    if (propObj.isComposite()) {
      int response = cmdSource.selectOption(
          "Delete all properties?",
          "Are you sure you want to delete the selected properties " +
          "for all the objects represented by this GUI?     ",
          CommandSource.YES_NO, CommandSource.NO);
      if (response == CommandSource.NO) {
        return;
      }
    }
    // Any mandatory property in the selection cancels the whole delete, and each one is reported
    // separately. Example: three selected rows of which two are mandatory give two notices and
    // delete nothing.
    Property[] props = new Property[rows.length];
    boolean okToDelete = true;
    for (int r = 0; r < rows.length; r++) {
      props[r] = propArray[rows[r]];
      if (checkMandatory && props[r].isMandatory()) {
        okToDelete = false;
        cmdSource.notify("Cannot Delete Mandatory Property",
            "The property " + props[r].getName() +
            " is mandatory and cannot be deleted",
            CommandSource.ERROR);
      }
    }
    if (okToDelete) {
      // All selected properties go into one command, so a single Undo restores them all.
      processor.executeNoException(
          new AtomicCommand(propObj,
          "removePropertiesCmd", props),
          "Delete Properties", cmdSource, rootObject);
      // The table is told which rows went, using the indices taken before the delete.
      dataModel.rowsDeleted(rows);
      resetUndoRedo();
    }

    // remove any yellow overlay
    propsTable.clearLastTip();
  }

  /**
   * Opens the description window of each selected property, one window per row.
   */
  final void showDescriptions(int[] rows) {
    for (int r = 0; r < rows.length; r++) {
      propArray[rows[r]].showDescGUI(rootObject);
    }
  }

  /**
   * Opens the type window for each selected row whose property has a type; rows without a type are
   * skipped.
   */
  final void typeItem_actionPerformed(ActionEvent evt) {
    int[] rows = propsTable.getSelectedRows();
    PropertyType propType = null;
    for (int r = 0; r < rows.length; r++) {
      Property p = propArray[rows[r]];
      propType = p.getPropertyType();
      if (propType != null) {
        propType.showGUI(rootObject);
      }
    }
  }

  /**
   * Adds every row now listed to the selection.
   */
  final void allItem_actionPerformed(ActionEvent evt) {
    propsTable.addRowSelectionInterval(0, propsTable.getRowCount() - 1);
  }

  final void formItem_actionPerformed(ActionEvent evt) {
    int[] rows = propsTable.getSelectedRows();
    if (rows.length == 0) {
      return;
    }
    // The chooser allows one choice; anything other than exactly one pick leaves the properties
    // unchanged.
    Array selection = Chooser.choose("Change Property Form",
        "Choose a new form", forms, false);

    if (selection != null && selection.size() == 1) {
      String form = ( (GUIObservable) selection.at(0)).getName();
      Array commands = new Array();
      Property oldProp, newProp = null;
      for (int i = 0; i < rows.length; i++) {
        // Cancelling any open edit on the value cell keeps half-typed text from being written into
        // the property that is about to be replaced.
        propsTable.getCellEditor(rows[i], VALUE_COL).cancelCellEditing();
        oldProp = propArray[rows[i]];
        // Only real numbers can be changed to other form real numbers
        if (! (oldProp.isDouble())) {
          cmdSource.notify("Cannot Change Form",
              "The form can only be changed for properties that contain " +
              "data of type Real Number",
              CommandSource.ERROR);
        }
        else {
          newProp = null;
          if (form.equals("Constant Real Number")) {
            // A new constant starts at the property type's default when it has one, otherwise at
            // 0.0.
            double defaultValue = 0.0;
            Double defaultDouble = oldProp.getPropertyType().getDefaultAsDouble();
            if (defaultDouble != null) {
              defaultValue = defaultDouble.doubleValue();
            }
            newProp = new ConstDoubleProperty( (NumericProperty) oldProp,
                defaultValue);
          }
          else if (form.equals("Unevenly Time Stepped Real Number")) {
            newProp = new UnevenlySteppedProperty( (NumericProperty) oldProp);
          }
          else if (form.equals("Formula Real Number")) {
            newProp = new FormulaProperty( (NumericProperty) oldProp);
          }
          else if (form.equals("Unevenly Time Stepped Real Number From File")) {
            newProp = new UnevenlySteppedFromFileProperty(
                (NumericProperty) oldProp);
          } // end if

            if (newProp != null) {
              AtomicCommand oneCommand = new AtomicCommand(propObj,
                  "replacePropertyCmd", oldProp, newProp);
              commands.add(oneCommand);
            } // end if
        } // end if
      } // end for
        // Execute all the replacements as a single undoable command
        if (commands.size() > 0) {
          // All replacements run as one composite command, so a single Undo restores every old
          // form.
          processor.executeNoException(new CompositeCommand(commands),
              "Change Form of Properties", cmdSource, rootObject);
          dataModel.rowsUpdated(rows);
        } // end if

        resetUndoRedo();
        cleanBottomPanel();
        // With one row, the custom editor for the new property is shown and the row is selected
        // again; with several rows the bottom panel stays empty. If that single row could not be
        // converted, newProp is null and showBottomPanelNow only updates the label.
        if (rows.length == 1) {
          showBottomPanelNow(newProp);
          propsTable.setRowSelectionInterval(rows[0], rows[0]);
        }
      } // end if
  }

  final void showItem_actionPerformed(ActionEvent evt) {
    Array selection = Chooser.choose("Change Property Selection",
        "Show only these properties", selections, false);
    if (selection != null && selection.size() == 1) {
      // Starts empty so the All Properties branch can pass an empty list and clear the chemical
      // filter.
      Array selectedChemicals = new Array();
      String select = ( (GUIObservable) selection.at(0)).getName();
      // Each option maps to a negative filter code. The fallback branch is "All Properties": it
      // resets to SHOW_ALL and clears the chemical filter.
      if (select.equals("Unset Properties")) {
        showOnly = Property.SHOW_UNSET_ONLY;
      }
      else if (select.equals("Properties Starting with the String...")) {
        showOnly = Property.SHOW_STARTING_WITH_STRING_ONLY;
        // The prompt is prefilled with the current starting string.
        String str = cmdSource.getString("Get String",
            "Enter a string", Property.getStartingString());
        Property.setStartingString(str);
      }
      else if (select.equals("Properties for the chemicals...")) {
        GUIObservable[] chemicals = rootObject.getObjects(
            "gov.zenleza.trim.component.Chemical");
        Array chemArray = new Array(chemicals);
        selectedChemicals = Chooser.choose("Select chemicals of interest",
            "Choose chemicals for which you want to see properties",
            chemArray, true);
        // Cancelling, or choosing no chemicals, leaves the previous filter in place.
        if (selectedChemicals != null && selectedChemicals.size() > 0) {
          Property.setSelectedChemicals(selectedChemicals);
          showOnly = Property.SHOW_FOR_THESE_CHEMICALS;
        }
      }
      else if (select.equals("Time Stepped Properties")) {
        showOnly = Property.SHOW_TIME_STEPPED_ONLY;
      }
      else if (select.equals("Non-zero Numeric Properties")) {
        showOnly = Property.SHOW_NONZERO_NUMERICS_ONLY;
      }
      else if (select.equals("Constant Numeric Properties")) {
        showOnly = Property.SHOW_CONSTANT_NUMERICS_ONLY;
      }
      else if (select.equals("Constant Properties")) {
        showOnly = Property.SHOW_CONSTANTS_ONLY;
      }
      else if (select.equals("Formula Properties")) {
        showOnly = Property.SHOW_FORMULAS_ONLY;
      }
      else {
        showOnly = Property.SHOW_ALL;
        selectedChemicals.clear();
        Property.setSelectedChemicals(selectedChemicals);
      }

      // tell ourselves to update
      update(PropertiedObject.SELECTION_CHANGED, this);
    }
  }


  /**
   * Lets other components follow row selection in the property table;
   * removeListenerToPropertyTable undoes the registration.
   */
  public void addListenerToPropertyTable(ListSelectionListener listener) {
    propsTable.getSelectionModel().addListSelectionListener(listener);
  }

  public void removeListenerToPropertyTable(ListSelectionListener listener) {
    propsTable.getSelectionModel().removeListSelectionListener(listener);
  }

  /**
   * Does nothing when no custom editor is showing.
   */
  private void cleanBottomPanel() {
    // The current custom editor gets update code CLOSING_GUI before it is removed from the panel.
    if (propBeingEdited != null) {
      bottomPanelContents.update(Property.CLOSING_GUI, null);
      bottomPanelContents = null;
      botPropPanel.removeAll();
      propBeingEdited = null;
      botPropPanel.repaint();
    }
  }

  /**
   * Returns the # column value of each selected row, meaning each property's row within the object
   * and not its table row; it reads view column 0.
   */
  public int[] getSelectedPropertyIndices() {
    int[] rows = this.propsTable.getSelectedRows();
    int[] selected = new int[rows.length];
    for (int r = 0, size = rows.length; r < size; r++) {
      selected[r] = ( (Integer) propsTable.getValueAt(rows[r], 0)).intValue();
    }
    return selected;
  }

  /**
   * Returns the selected properties in selection order, mapped through propArray.
   */
  public Property[] getSelectedProperties() {
    int[] rows = this.propsTable.getSelectedRows();
    Property[] selected = new Property[rows.length];
    for (int r = 0; r < rows.length; r++) {
      selected[r] = propArray[rows[r]];
    }
    return selected;
  }

  public PropertiedObject getPropertiedObject() {
    return this.propObj;
  }

  /**
   * The label is updated first, even for a null property. An editor already showing for this same
   * property is kept and not rebuilt, so its state survives repeated selection events. A property
   * without a custom editor empties the panel.
   */
  private void showBottomPanelNow(Property prop) {
    jLabel1.setText(propObj.getEditorLabel(prop));
    if (prop == null) {
      return;
    }
    if (prop.hasCustomEditor()) {
      if (propBeingEdited != prop) {
        cleanBottomPanel();
        bottomPanelContents = (GUIObserver)
            prop.createEditor(processor, propObj, rootObject);
        botPropPanel.add( (JPanel) bottomPanelContents, BorderLayout.CENTER);
        propBeingEdited = prop;
        botPropPanel.validate();
      }
    }
    else {
      cleanBottomPanel();
    }
  }

  /**
   * The length check guards against a selection index left over from a longer list after propArray
   * was reloaded.
   */
  protected void showBottomPanelIfNeeded() {
    int[] rows = propsTable.getSelectedRows();
    if (rows.length == 1 && propArray.length > rows[0]) {
      showBottomPanelNow(propArray[rows[0]]);
    }
    else {
      cleanBottomPanel();
    }
  }

  /**
   * Asks for one or more property types and, unless the object is a chemical, for the chemicals
   * they apply to. It then adds one property per type and chemical in a single undoable command.
   * Example: two types and three chemicals create six properties.
   */
  final void createNewProperty() {
    if (rootObject == null) {
      cmdSource.notify("No Root Object",
          "There is no Project or Library associated with " +
          propObj.getName() + "     ",
          CommandSource.ERROR);
      return;
    }
    GUIObservable[] prop = rootObject.getObjects(
        "gov.zenleza.trim.property.PropertyType");
    if (prop.length < 1) {
      cmdSource.notify("No Property Types Available",
          "There are no Property Types available for the " +
          rootObject.getReadableClassName(false) +
          " " + rootObject.getName() + "     ",
          CommandSource.ERROR);
      return;
    }
    Array ptSelection = Chooser.choose("Create New Property",
        "Choose one or more Property Types", new Array(prop), true);
    if (ptSelection == null || ptSelection.size() < 1) {
      return;
    }

    String chemicalName = "";
    Array selectedChemicals = new Array();
    // Objects whose readable class name is Chemical skip the chemical prompt, and their new
    // properties get an empty qualifier.
    if (! (propObj.getReadableClassName(false).equals("Chemical"))) {
      GUIObservable[] chemicals = rootObject.getObjects(
          "gov.zenleza.trim.component.Chemical");
      Array chemArray = new Array(chemicals);
      // A placeholder named <None> heads the list; picking it creates a property with an empty
      // qualifier.
      chemArray.insert(0, new Chemical("<None>"));
      selectedChemicals = Chooser.choose("Create New Property",
          "Choose chemicals to which the properties apply, or None if not chemical specific",
          chemArray, true);
      // Cancelling or choosing nothing abandons the whole creation.
      if (selectedChemicals == null)
      {
         return;
      }
      else if (selectedChemicals.size() < 1) {
         return;
      }
    }

    // create the properties, but don't add them yet
    Vector created = new Vector();
    for (int pt = 0; pt < ptSelection.size(); pt++) {
      PropertyType propType = (PropertyType) ptSelection.at(pt);
      // An exception for one type stops the remaining chemicals for that type, but the loop goes
      // on to the next type, and properties already created are kept.
      try {
        if (selectedChemicals.size() > 0) {
          for (int ch = 0; ch < selectedChemicals.size(); ch++) {
            Chemical chemical = (Chemical)selectedChemicals.at(ch);
            chemicalName = chemical.getName();
            if (chemicalName.equals("<None>"))
              chemicalName = "";
            Property newProperty = Property.createNewPropertyWithException(
                chemicalName, propType, false);
            if (newProperty != null) created.addElement(newProperty);
          }
        }
        else {
          Property newProperty = Property.createNewPropertyWithException(
                  "", propType, false);
          if (newProperty != null) created.addElement(newProperty);
        }
      } catch (Exception exc) {
        DebugHelper.printThrowable(exc);
        cmdSource.notify("Error creating Property",
                "createNewProperty - Exception occurred: " + exc.toString(),
                        CommandSource.ERROR);
      }
    }

    // Local array of the new properties; it shadows the field of the same name, which still holds
    // the table's rows.
    Property[] propArray = (Property[]) created.toArray(new Property[created.size()]);
    if (propArray.length == 0) {
      return;
    }

    processor.executeNoException(
        new AtomicCommand(propObj,
        "addPropertiesCmd", propArray),
        "New Properties", cmdSource, rootObject);
    resetUndoRedo();
    for (int pt = 0; pt < propArray.length; pt++) {
      // Row positions are asked of the object after the command has run, so they reflect where it
      // placed each new property.
      dataModel.rowInserted(propObj.getPropertyRow(propArray[pt]));
    }
    propsTable.clearLastTip(); // remove any yellow overlay
  }

  /**
   * Model column indices; colNames and widths follow the same order.
   */
  public static final int NUM_COL = 0;
  public static final int NAME_COL = 1;
  public static final int QUAL_COL = 2;
  public static final int VALUE_COL = 3;
  public static final int UNITS_COL = 4;
  public static final int TYPE_COL = 5;
  public static final int DESC_COL = 6;
  public static final int AUX_COL = 7;

  public static String[] colNames = {
      "#", "Property Name", "Chemical", "Value", "Units", "Data", "Reference",
                   "Auxiliary"};

  private void jbInit() throws Exception {

    propsTable = new PropertiesTable(NAME_COL, DESC_COL, VALUE_COL);
    // If propObj is null this will avoid an exception
    if (propObj != null) {
      propsTable.setHasQualifier(propObj.hasQualifier());
    }
    propsTable.setEditor(this);
    // This scroll pane wraps the table just created, and it is the one added to the top panel.
    JScrollPane scrollpane = new JScrollPane(propsTable,
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

    poePanel.setLayout(new BorderLayout());
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setOneTouchExpandable(true);
    topPropPanel.setLayout(borderLayout2);
    botPropPanel.setLayout(new BorderLayout());
    jLabel1.setText("Properties for:");

    this.setLayout(borderLayout1);
    this.add(poePanel, BorderLayout.CENTER);
    poePanel.add(jSplitPane1, BorderLayout.CENTER);
    poePanel.add(jLabel1, BorderLayout.NORTH);
    jSplitPane1.setTopComponent(topPropPanel);
    jSplitPane1.setBottomComponent(botPropPanel);

    // Both tables share one model, so every event dataModel fires reaches each of them.
    fixedTable.setModel(dataModel);
    propsTable.setModel(dataModel);

    propsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    fixedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    tcm = propsTable.getColumnModel();
    // Sets preferred widths on all eight columns created from the model and sums them into
    // totalWidth: 10 plus the listed widths gives 660.
    for (int i = 0; i < widths.length; i++) {
      totalWidth += widths[i];
      TableColumn col = tcm.getColumn(i);
      col.setPreferredWidth(widths[i]);
    }
    propsTable.getSize();
// if you want the one with fixed columns
    boolean doFixed = false;
    if (doFixed) { // add in a fixed table
      tcm2 = new DefaultTableColumnModel();
      TableColumn col = tcm.getColumn(NUM_COL);
      tcm.removeColumn(col);
      tcm2.addColumn(col);
      col = tcm.getColumn(NUM_COL);
      tcm.removeColumn(col);
      tcm2.addColumn(col);

      col = tcm2.getColumn(0);
      col.setWidth(widths[NUM_COL]);
      col = tcm2.getColumn(1);
      col.setWidth(widths[NAME_COL]);

      fixedTable.setColumnModel(tcm2);
      fixedTable.setPreferredSize(new Dimension(widths[NUM_COL] + widths[NAME_COL], PROPS_TABLE_HEIGHT));
      fixedTable.setPreferredScrollableViewportSize(fixedTable.getPreferredSize());
      scrollpane.setRowHeaderView(fixedTable);
      scrollpane.setCorner(JScrollPane.UPPER_LEFT_CORNER, fixedTable.getTableHeader());

      totalWidth -= (widths[NUM_COL] + widths[NAME_COL]);
    }

    topPropPanel.add(scrollpane, BorderLayout.CENTER);

    topPropPanel.setBackground(Color.white);

    toolBar.setFloatable(false);
    // Each toolbar action forwards to an editor method; Del, Ref, PType and Form act on the rows
    // selected when the button is pressed.
    deleteAction = new AbstractAction("Del") {
      public void actionPerformed(ActionEvent evt) {
        removeRows(propsTable.getSelectedRows());
      }
    };
    descAction = new AbstractAction("Ref") {
      public void actionPerformed(ActionEvent evt) {
        showDescriptions(propsTable.getSelectedRows());
      }
    };
    newAction = new AbstractAction("New") {
      public void actionPerformed(ActionEvent evt) {
        createNewProperty();
      }
    };
    redoAction = new AbstractAction("Redo") {
      public void actionPerformed(ActionEvent evt) {
        redoItem_actionPerformed(evt);
      }
    };
    typeAction = new AbstractAction("PType") {
      public void actionPerformed(ActionEvent evt) {
        typeItem_actionPerformed(evt);
      }
    };
    formAction = new AbstractAction("Form") {
      public void actionPerformed(ActionEvent evt) {
        formItem_actionPerformed(evt);
      }
    };
    showAction = new AbstractAction("Show") {
      public void actionPerformed(ActionEvent evt) {
        showItem_actionPerformed(evt);
      }
    };
    allAction = new AbstractAction("All") {
      public void actionPerformed(ActionEvent evt) {
        allItem_actionPerformed(evt);
      }
    };
    undoAction = new AbstractAction("Undo") {
      public void actionPerformed(ActionEvent evt) {
        undoItem_actionPerformed(evt);
      }
    };

    // toolBar.add returns the button it made for each action, kept here so margins, tooltips and
    // enabling can be set on it.
    newButton = toolBar.add(newAction);
    deleteButton = toolBar.add(deleteAction);
    descButton = toolBar.add(descAction);
    typeButton = toolBar.add(typeAction);
    formButton = toolBar.add(formAction);
    showButton = toolBar.add(showAction);
    allButton = toolBar.add(allAction);
    undoButton = toolBar.add(undoAction);
    redoButton = toolBar.add(redoAction);
    // setButtonEnabled finds the buttons by these names, their actions' names.
    newButton.setName("New");
    deleteButton.setName("Del");
    descButton.setName("Ref");
    typeButton.setName("PType");
    formButton.setName("Form");
    showButton.setName("Show");
    allButton.setName("All");
    newButton.setToolTipText("Create a new property");
    deleteButton.setToolTipText("Delete the selected properties");
    descButton.setToolTipText("Show descriptions for the selected properties");
    typeButton.setToolTipText("Show property types for the selected properties");
    formButton.setToolTipText("Change the form of the selected properties");
    showButton.setToolTipText("Limit the types of properties shown");
    allButton.setToolTipText("Select all the currently shown properties");

    toolBar.setPreferredSize(new Dimension(100, 22));
    Insets buttonInsets = new Insets(2, 2, 2, 2);
    newButton.setMargin(buttonInsets);
    deleteButton.setMargin(buttonInsets);
    descButton.setMargin(buttonInsets);
    typeButton.setMargin(buttonInsets);
    formButton.setMargin(buttonInsets);
    showButton.setMargin(buttonInsets);
    allButton.setMargin(buttonInsets);
    undoButton.setMargin(buttonInsets);
    redoButton.setMargin(buttonInsets);

    // Initial divider position in pixels from the top; setDividerProportion and setDividerLocation
    // can move it later.
    jSplitPane1.setDividerLocation(200);
    // Needs undoButton and redoButton, so it must run after the buttons above exist; it sets their
    // first enabled state from the processor.
    resetUndoRedo();
    topPropPanel.add(toolBar, BorderLayout.NORTH);

    // If propObj is null this will avoid an exception
    if (propObj != null) {
      this.setVisible(true);
      botPropPanel.setVisible(true);
      topPropPanel.setVisible(true);
    }
  }

  /**
   * Only the seven named buttons can be switched here. Undo and Redo follow resetUndoRedo instead,
   * and an unknown name changes nothing.
   */
  public void setButtonEnabled(String buttonName, boolean isEnabled) {
    if (buttonName.equals(newButton.getName())) {
      newButton.setEnabled(isEnabled);
    }
    else if (buttonName.equals(descButton.getName())) {
      descButton.setEnabled(isEnabled);
    }
    else if (buttonName.equals(deleteButton.getName())) {
      deleteButton.setEnabled(isEnabled);
    }
    else if (buttonName.equals(formButton.getName())) {
      formButton.setEnabled(isEnabled);
    }
    else if (buttonName.equals(allButton.getName())) {
      allButton.setEnabled(isEnabled);
    }
    else if (buttonName.equals(typeButton.getName())) {
      typeButton.setEnabled(isEnabled);
    }
    else if (buttonName.equals(showButton.getName())) {
      showButton.setEnabled(isEnabled);
    }
  }

  public void setDividerProportion(double proportion) {
    jSplitPane1.setDividerLocation(proportion);
  }

  public void setDividerLocation(int location) {
    jSplitPane1.setDividerLocation(location);
  }

  /** Enable or disable the Undo and Redo actions depending on
   *  whether there is anything in the undo or redo stack
   *
   */
  public boolean resetUndoRedo() {

    // The tooltips carry the titles the processor reports for the next undo and redo; the return
    // value is true when an undo is available.
    UndoRedoInfo info = processor.getUndoInfo();
    undoButton.setToolTipText(info.getTitle());
    undoAction.setEnabled(info.getIsAvailable());
    boolean returnValue = info.getIsAvailable();
    info = processor.getRedoInfo();
    redoButton.setToolTipText(info.getTitle());
    redoAction.setEnabled(info.getIsAvailable());
    return returnValue;
  }

  /**
   * Turns a change in row count into one table event over the rows that differ. Example: 4 before
   * and 6 after inserts rows 4 to 5, 6 before and 4 after deletes rows 4 to 5, and equal counts
   * mark rows 0 to before-1 updated.
   */
  void updateTableRows(int before, int after) {
    if (after == before) {
      dataModel.rowsUpdated(0, before - 1);
    }
    else if (after > before) {
      dataModel.rowsInserted(before, after - 1);
    }
    else {
      dataModel.rowsDeleted(after, before - 1);
    }
  }

  /**
   * propArray.length is read before and after the undo, so the table learns of rows the undo added
   * or removed, or marks all rows updated when the count is unchanged.
   */
  void undoItem_actionPerformed(ActionEvent e) {
    int beforeNum = propArray.length;
    processor.undo(cmdSource);
    updateTableRows(beforeNum, propArray.length);
    resetUndoRedo();
  }

  /**
   * Handles the row count the same way as undo.
   */
  void redoItem_actionPerformed(ActionEvent e) {
    int beforeNum = propArray.length;
    processor.redo(cmdSource);
    updateTableRows(beforeNum, propArray.length);
    resetUndoRedo();
  }
}
