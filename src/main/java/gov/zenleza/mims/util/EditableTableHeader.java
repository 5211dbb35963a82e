/*
 * A JTableHeader whose column titles are edited in place. The constructor swaps each model column
 * for an EditableHeaderTableColumn at the same position. A double click calls editCellAt, which
 * lays the column's editor component over the header cell and listens to the editor. When the
 * editor stops, editingStopped copies its value into the column's header value; both stop and
 * cancel end in removeEditor, which detaches the listener and sets editingColumn back to -1. At
 * most one column is edited at a time.
 */
package gov.zenleza.mims.util;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header whose column names are edited in place by a double click.
 * Each column has its own text editor; editing ends with Enter or a click
 * elsewhere, and the new text becomes the column's header value.
 */
public class EditableTableHeader extends JTableHeader implements CellEditorListener
{
  private int editingColumn = -1;

  private Component editorComponent = null;

  /** Editors of the columns that are not EditableHeaderTableColumns. */
  private final Map editors = new HashMap();

  public EditableTableHeader(TableColumnModel columnModel)
  {
    super(columnModel);
    // The editing column and the editor's bounds are taken from view positions, which a drag would
    // change.
    setReorderingAllowed(false);
    // the columns of the model become editable header columns
    for(int i = 0; i < columnModel.getColumnCount(); i++)
    {
      TableColumn tc = columnModel.getColumn(i);
      // Model index, width, renderer, cell editor, header value, identifier and preferred width
      // are carried over; other column settings are not.
      EditableHeaderTableColumn etc = new EditableHeaderTableColumn(tc.getModelIndex(),
        tc.getWidth(), tc.getCellRenderer(), tc.getCellEditor());
      etc.setHeaderValue(tc.getHeaderValue());
      etc.setIdentifier(tc.getIdentifier());
      etc.setPreferredWidth(tc.getPreferredWidth());
      columnModel.removeColumn(tc);
      columnModel.addColumn(etc);
      // Removing and adding puts the new column last, and moving it back to i restores the order.
      // With A,B,C and i=0: removing gives B,C, adding gives B,C,A', and moving 2 to 0 gives
      // A',B,C.
      columnModel.moveColumn(columnModel.getColumnCount() - 1, i);
    }
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        int col = columnAtPoint(e.getPoint());
        // Any other click, including a single click or one outside the columns, stops an open edit
        // and keeps its value.
        if(e.getClickCount() == 2 && col >= 0) editCellAt(col);
        else if(isEditing()) getCellEditor(editingColumn).stopCellEditing();
      }
    });
  }

  public boolean isEditing()
  {
    return editingColumn >= 0;
  }

  public int getEditingColumn()
  {
    return editingColumn;
  }

  /** The header editor of column col (view index). */
  public TableCellEditor getCellEditor(int col)
  {
    TableColumn tc = getColumnModel().getColumn(col);
    if(tc instanceof EditableHeaderTableColumn)
      return ((EditableHeaderTableColumn) tc).getHeaderEditor();
    // Other columns get a text editor made on first use and kept in editors, so later edits of
    // that column reuse it.
    TableCellEditor editor = (TableCellEditor) editors.get(tc);
    if(editor == null)
    {
      editor = new DefaultCellEditor(new JTextField());
      editors.put(tc, editor);
    }
    return editor;
  }

  private boolean isHeaderEditable(int col)
  {
    TableColumn tc = getColumnModel().getColumn(col);
    // Only an EditableHeaderTableColumn can refuse editing; any other column is editable.
    return !(tc instanceof EditableHeaderTableColumn) || ((EditableHeaderTableColumn) tc).isHeaderEditable();
  }

  private void editCellAt(int col)
  {
    if(!isHeaderEditable(col)) return;
    // An edit in progress must stop first. If its editor refuses to stop, the new edit does not
    // start.
    if(isEditing() && !getCellEditor(editingColumn).stopCellEditing()) return;
    TableCellEditor editor = getCellEditor(col);
    Object value = getColumnModel().getColumn(col).getHeaderValue();
    // The row is -1 because the header has no row.
    editorComponent = editor.getTableCellEditorComponent(getTable(), value, false, -1, col);
    editingColumn = col;
    // This listener is what routes the editor's stop or cancel back into editingStopped or
    // editingCanceled.
    editor.addCellEditorListener(this);
    Rectangle rect = getHeaderRect(col);
    // The editor component becomes a child of the header at the cell's rectangle, and validate
    // lays it out before focus is requested.
    editorComponent.setBounds(rect);
    add(editorComponent);
    validate();
    editorComponent.requestFocus();
    repaint();
  }

  private void removeEditor(TableCellEditor editor)
  {
    // The listener is detached because the editor stays cached and would otherwise report later
    // edits here twice.
    editor.removeCellEditorListener(this);
    if(editorComponent != null) remove(editorComponent);
    editorComponent = null;
    editingColumn = -1;
    repaint();
  }

  public void editingStopped(ChangeEvent e)
  {
    TableCellEditor editor = (TableCellEditor) e.getSource();
    // The value is written only while a column is being edited; removeEditor then resets
    // editingColumn.
    if(editingColumn >= 0)
      getColumnModel().getColumn(editingColumn).setHeaderValue(editor.getCellEditorValue());
    removeEditor(editor);
  }

  public void editingCanceled(ChangeEvent e)
  {
    removeEditor((TableCellEditor) e.getSource());
  }

  /**
   * A table column whose header can be edited.
   */
  public static class EditableHeaderTableColumn extends TableColumn
  {
    private boolean headerEditable = true;

    /**
     * Each column owns a header editor of its own, separate from the cell editor passed to the
     * constructor.
     */
    private final TableCellEditor headerEditor = new DefaultCellEditor(new JTextField());

    public EditableHeaderTableColumn(int modelIndex, int width, TableCellRenderer renderer,
      TableCellEditor editor)
    {
      super(modelIndex, width, renderer, editor);
    }

    public void setHeaderEditable(boolean editable)
    {
      headerEditable = editable;
    }

    public boolean isHeaderEditable()
    {
      return headerEditable;
    }

    public TableCellEditor getHeaderEditor()
    {
      return headerEditor;
    }
  }
}
