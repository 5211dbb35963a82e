// Stand-in for Borland JBCL com.borland.jbcl.control.GridControl: a read-only grid over a
// DataSet, built on a Swing JTable in a scroll pane. Rows are the data set's shown rows, columns
// its visible columns in the order of the grid's column views. Dragging a header moves a column,
// dragging a header border resizes it; both are reported to HeaderListeners. Only the members the
// project calls.
package com.borland.jbcl.control;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataChangeListener;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.OpenListener;
import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatter;
import com.borland.jbcl.model.MatrixLocation;
import com.borland.jbcl.model.WritableMatrixSelection;
import com.borland.jbcl.view.ColumnView;
import com.borland.jbcl.view.HeaderEvent;
import com.borland.jbcl.view.HeaderListener;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GridControl extends JScrollPane implements DataChangeListener, OpenListener {

  DataSet dataSet;
  /** The shown columns, in display order. */
  ColumnView[] views = new ColumnView[0];
  /** Position of each view's column in the data set. */
  int[] ordinals = new int[0];
  /** The data set columns the views were made for. */
  Column[] known = new Column[0];
  boolean batchMode;
  boolean readOnly;
  boolean showPopup = true;
  boolean sortOnHeaderClick = true;
  Vector headerListeners = new Vector();

  GridModel model = new GridModel();
  JTable table = new JTable(model);

  public GridControl() {
    table.setAutoCreateColumnsFromModel(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setCellSelectionEnabled(true);
    table.setDefaultRenderer(Object.class, new CellRenderer());
    setViewportView(table);
    table.getTableHeader().addMouseListener(new HeaderMouse());
    table.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // A right or middle press selects the cell under it, so a popup acts on that column.
        if (!SwingUtilities.isLeftMouseButton(e)) {
          int row = table.rowAtPoint(e.getPoint());
          int col = table.columnAtPoint(e.getPoint());
          if (row >= 0 && col >= 0)
            table.changeSelection(row, col, false, false);
        }
      }
    });
  }

  public void setDataSet(DataSet dataSet) {
    this.dataSet = dataSet;
    dataSet.addDataChangeListener(this);
    dataSet.addOpenListener(this);
    refresh();
  }

  public DataSet getDataSet() { return dataSet; }

  /**
   * The flag is only stored: this grid never shows a popup menu, unlike JBCL GridControl, where
   * the flag turns its right-click popup on or off.
   */
  public void setShowPopup(boolean show) { showPopup = show; }
  /**
   * The flag is only stored: no cell of this grid can be edited whatever its value, since
   * GridModel keeps the table model's default of non-editable cells, unlike JBCL GridControl,
   * where cells are editable unless the grid is read-only.
   */
  public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
  /**
   * The flag is only stored: clicking a header here never sorts anything, unlike JBCL GridControl,
   * which sorts the data set by the clicked column while the flag is on.
   */
  public void setSortOnHeaderClick(boolean sort) { sortOnHeaderClick = sort; }

  /** While true, data changes are not shown; turning it off shows the current data. */
  public void setBatchMode(boolean batch) {
    batchMode = batch;
    if (!batch)
      refresh();
  }

  /** Mouse listeners get the grid's presses with points in the scrolled content of the grid. */
  public void addMouseListener(final MouseListener l) {
    if (table == null) {
      super.addMouseListener(l);
      return;
    }
    table.addMouseListener(new MouseListener() {
      MouseEvent convert(MouseEvent e) {
        Point p = getViewport().getLocation();
        return new MouseEvent(GridControl.this, e.getID(), e.getWhen(), e.getModifiers(),
            e.getX() + p.x, e.getY() + p.y, e.getClickCount(), e.isPopupTrigger(), e.getButton());
      }
      public void mouseClicked(MouseEvent e) { l.mouseClicked(convert(e)); }
      public void mousePressed(MouseEvent e) { l.mousePressed(convert(e)); }
      public void mouseReleased(MouseEvent e) { l.mouseReleased(convert(e)); }
      public void mouseEntered(MouseEvent e) { l.mouseEntered(convert(e)); }
      public void mouseExited(MouseEvent e) { l.mouseExited(convert(e)); }
    });
  }

  public void addHeaderListener(HeaderListener l) { headerListeners.add(l); }

  public int getRowCount() {
    return dataSet == null ? 0 : dataSet.getRowCount();
  }

  public int getColumnCount() {
    sync();
    return views.length;
  }

  public String[] getColumnCaptions() {
    sync();
    String[] captions = new String[views.length];
    for (int i = 0; i < captions.length; i++)
      captions[i] = views[i].getCaption();
    return captions;
  }

  /** The view shown at the given display position. */
  public ColumnView getColumnView(int index) {
    sync();
    return views[index];
  }

  /** Copies of the views, in display order. */
  public ColumnView[] getColumnViews() {
    sync();
    ColumnView[] copies = new ColumnView[views.length];
    for (int i = 0; i < copies.length; i++)
      copies[i] = new ColumnView(views[i]);
    return copies;
  }

  /** Shows the columns of the given views, in the array's order. */
  public void setColumnViews(ColumnView[] newViews) {
    sync();
    views = newViews.clone();
    rebuild();
    sync();
  }

  public int getDefaultColumnWidth() { return 100; }

  public int getColumnWidth(int index) {
    sync();
    return width(index);
  }

  int width(int index) {
    int w = views[index].getWidth();
    return w < 0 ? getDefaultColumnWidth() : w;
  }

  public void setColumnWidth(int index, int width) {
    sync();
    views[index].setWidth(width);
    TableColumn tc = table.getColumnModel().getColumn(index);
    tc.setPreferredWidth(width);
    tc.setWidth(width);
  }

  public Point getScrollPosition() { return getViewport().getViewPosition(); }
  public void setScrollPosition(Point p) { getViewport().setViewPosition(p); }

  /** The selected cells, as (row, display column). */
  public WritableMatrixSelection getSelection() {
    final int[] rows = table.getSelectedRows();
    final int[] cols = table.getSelectedColumns();
    return new WritableMatrixSelection() {
      public MatrixLocation[] getAll() {
        MatrixLocation[] all = new MatrixLocation[rows.length * cols.length];
        for (int r = 0; r < rows.length; r++)
          for (int c = 0; c < cols.length; c++)
            all[r * cols.length + c] = new MatrixLocation(rows[r], cols[c]);
        return all;
      }
    };
  }

  public void dataChanged(DataChangeEvent e) {
    if (!batchMode)
      refresh();
  }
  public void postRow(DataChangeEvent e) {}
  public void opening(DataSet ds) {}
  public void opened(DataSet ds) { refresh(); }
  public void closing(DataSet ds) {}
  public void closed(DataSet ds) { refresh(); }

  void refresh() {
    sync();
    model.row = -1;
    model.fireTableDataChanged();
  }

  /**
   * Matches the views to the data set's columns: new columns start a fresh set of views; views of
   * hidden columns go; a shown column without a view gets one after the shown columns that
   * precede it in the data set.
   */
  void sync() {
    Column[] cols = dataSet == null ? new Column[0] : dataSet.getColumns();
    boolean changed = cols.length != known.length;
    for (int i = 0; !changed && i < cols.length; i++)
      changed = cols[i] != known[i];
    ArrayList list = new ArrayList();
    if (changed)
      known = cols;
    else
      for (int i = 0; i < views.length; i++)
        list.add(views[i]);
    for (int i = list.size() - 1; i >= 0; i--) {
      int k = find(cols, ((ColumnView) list.get(i)).getName());
      if (k < 0 || cols[k].getVisible() == 0) {
        list.remove(i);
        changed = true;
      }
    }
    int shown = 0;
    for (int i = 0; i < cols.length; i++) {
      if (cols[i].getVisible() == 0)
        continue;
      boolean hasView = false;
      for (int j = 0; j < list.size() && !hasView; j++)
        hasView = cols[i].getColumnName().equalsIgnoreCase(((ColumnView) list.get(j)).getName());
      if (!hasView) {
        list.add(Math.min(shown, list.size()), new DatasetColumnView(cols[i]));
        changed = true;
      }
      shown++;
    }
    if (changed) {
      views = (ColumnView[]) list.toArray(new ColumnView[list.size()]);
      rebuild();
    }
  }

  static int find(Column[] cols, String name) {
    for (int i = 0; i < cols.length; i++)
      if (cols[i].getColumnName().equalsIgnoreCase(name))
        return i;
    return -1;
  }

  /** Makes the table's columns from the views. */
  void rebuild() {
    Column[] cols = known;
    ordinals = new int[views.length];
    model.row = -1;
    model.buffer = dataSet == null ? null : new DataRow(dataSet);
    model.formatters = new VariantFormatter[views.length];
    model.masks = new String[views.length];
    TableColumnModel cm = table.getColumnModel();
    while (cm.getColumnCount() > 0)
      cm.removeColumn(cm.getColumn(0));
    model.fireTableStructureChanged();
    for (int i = 0; i < views.length; i++) {
      views[i].setOrdinal(i);
      views[i].setWidth(width(i));
      ordinals[i] = find(cols, views[i].getName());
      TableColumn tc = new TableColumn(i, width(i));
      tc.setHeaderValue(views[i].getCaption());
      cm.addColumn(tc);
    }
    table.getTableHeader().repaint();
  }

  void fireHeader(int id, int index, boolean moving) {
    HeaderEvent e = new HeaderEvent(this, id, index);
    Object[] listeners = headerListeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      if (moving)
        ((HeaderListener) listeners[i]).headerItemMoving(e);
      else
        ((HeaderListener) listeners[i]).headerItemResizing(e);
    }
  }

  /** Turns JTable header drags into column view moves and resizes. */
  class HeaderMouse extends MouseAdapter {
    boolean moving, resizing;
    int index;

    public void mousePressed(MouseEvent e) {
      JTableHeader header = table.getTableHeader();
      index = header.columnAtPoint(e.getPoint());
      resizing = header.getResizingColumn() != null;
      moving = !resizing && header.getDraggedColumn() != null && index >= 0;
      if (moving)
        fireHeader(1, index, true);
    }

    public void mouseReleased(MouseEvent e) {
      TableColumnModel cm = table.getColumnModel();
      if (moving) {
        moving = false;
        ColumnView[] moved = new ColumnView[views.length];
        int movedTo = -1;
        for (int i = 0; i < moved.length; i++) {
          int from = cm.getColumn(i).getModelIndex();
          moved[i] = views[from];
          if (from == index)
            movedTo = i;
        }
        if (movedTo != index) {
          views = moved;
          rebuild();
          fireHeader(3, movedTo, true);
        }
      }
      else if (resizing) {
        resizing = false;
        int resized = -1;
        for (int i = 0; i < cm.getColumnCount(); i++) {
          int w = cm.getColumn(i).getWidth();
          if (w != width(i))
            resized = i;
          views[i].setWidth(w);
        }
        if (resized >= 0)
          fireHeader(3, resized, false);
      }
    }
  }

  /** The data set's shown rows, one table column per view, as formatted text. */
  class GridModel extends AbstractTableModel {
    int row = -1;
    DataRow buffer;
    Variant value = new Variant();
    VariantFormatter[] formatters;
    String[] masks;

    public int getRowCount() { return dataSet == null ? 0 : dataSet.getRowCount(); }
    public int getColumnCount() { return views.length; }
    public String getColumnName(int col) { return views[col].getCaption(); }

    public Object getValueAt(int r, int col) {
      if (r != row) {
        dataSet.getDataRow(r, buffer);
        row = r;
      }
      buffer.getVariant(ordinals[col], value);
      Column column = known[ordinals[col]];
      String mask = column.getDisplayMask();
      if (mask != masks[col] && (mask == null || !mask.equals(masks[col]))) {
        masks[col] = mask;
        formatters[col] = column.getFormatter();
      }
      return formatters[col] == null ? value.toString() : formatters[col].format(value);
    }
  }

  /** Shows a cell with its column view's font and alignment; numbers go right by default. */
  class CellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                                                   boolean focus, int row, int col) {
      super.getTableCellRendererComponent(t, value, selected, focus, row, col);
      int m = t.convertColumnIndexToModel(col);
      ColumnView view = views[m];
      Font font = view.getFont();
      if (font == null)
        font = known[ordinals[m]].getFont();
      setFont(font == null ? t.getFont() : font);
      int align = view.getAlignment();
      switch (align & 3) {
        case 1: setHorizontalAlignment(JLabel.LEFT); break;
        case 2: setHorizontalAlignment(JLabel.CENTER); break;
        case 3: setHorizontalAlignment(JLabel.RIGHT); break;
        default:
          setHorizontalAlignment(known[ordinals[m]].getDataType() == Variant.DOUBLE
                                 ? JLabel.RIGHT : JLabel.LEFT);
      }
      switch (align & 0x30) {
        case 16: setVerticalAlignment(JLabel.TOP); break;
        case 48: setVerticalAlignment(JLabel.BOTTOM); break;
        default: setVerticalAlignment(JLabel.CENTER);
      }
      return this;
    }
  }
}
