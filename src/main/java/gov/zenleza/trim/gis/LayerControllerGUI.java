/*
 * A Swing window lists every layer of the controller's GIS data in a table and edits each layer's
 * visibility, scale range and drawing options. The frame builds a LayerModel over the shared
 * LxGisData and registers it as a data listener, so changes to the data reach the table's
 * per-layer options list. Table row 0 shows the highest-indexed layer, and every class here
 * converts rows with layer = layerCount - row - 1. Toolbar buttons pass selected rows to the
 * LayerController and then tell the model to refresh. The Options column opens a LayerOptionsGUI
 * dialog whose ApplyActionListener writes the chosen styles back onto the layer's groups and
 * objects.
 */
package gov.zenleza.trim.gis;

import com.loox.gis.LxGisComponent;
import com.loox.gis.LxGisData;
import com.loox.gis.LxGisDataEvent;
import com.loox.gis.LxGisDataListener;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisLine;
import com.loox.gis.LxGisPoint;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.jloox.LxGisLxView;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.property.RootObjectGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A GUI tool for editing GIS layers.
 */
public class LayerControllerGUI extends JFrame {

  /**
   * Table model holding the layers shown in the GUI
   */
  protected LayerModel dataModel;

  /**
   * The table in which editing occurs
   */
  private JTable layerTable;

  /**
   * Each toolbar button gets its action listener in the constructor, after it has been added to
   * the toolbar.
   */
  private ToolbarButton btnAddLayer = new ToolbarButton(this, "Add");

  private ToolbarButton btnDeleteLayer = new ToolbarButton(this, "Delete");

  private ToolbarButton btnRaise = new ToolbarButton(this, "Raise");

  private ToolbarButton btnLower = new ToolbarButton(this, "Lower");

  private JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);

  /**
   * Names of the table columns
   */
  public static String[] colNames = {"Layer Name", "Show", "Options",
      "Min Scale", "Max Scale", "Directory"};

  // Table column used to hold layer names
  public static final int NAME_COL = 0;


  /**
   * Table column used to hold the layer show/hide check boxes
   */
  public static final int SHOW_COL = 1;

  /**
   * Table column used to hold the layer options dialog launch buttons
   */
  public static final int OPTIONS_COL = 2;

  // Table column used to hold layer min scale values
  public static final int MIN_COL = 3;

  // Table column used to hold layer max scale values
  public static final int MAX_COL = 4;

  // Table column used to hold layer directories
  public static final int DIR_COL = 5;


  /**
   * Preferred pixel widths, one per column index; the constructor walks this array against the
   * column model, so it needs one entry for each name in colNames.
   */
  protected int[] widths = {120, 50, 80, 60, 60, 100};

  /**
   * Application controller class
   */
  protected LayerController controller = null;

  /**
   * Holds the GIS data to be manipulated using the GUI
   */
  protected LxGisData gisData = null;

  /**
   * Holds the view used by the GUI
   */
  protected LxGisLxView gisView = null;

  private File dataDir;

 

  /**
   * Constructor
   * @param lc controller providing the GIS data and view to edit
   */
  public LayerControllerGUI(LayerController lc) {

    super();
   
    // The data and view are taken from the controller once, and every nested class reaches them
    // through this frame.
    controller = lc;
    gisData = lc.gisData;
    gisView = lc.gisView;

    dataModel = new LayerModel(this, gisData);
    // Registering the model lets dataChanged keep the options list in step with layers added,
    // reordered or removed elsewhere.
    gisData.addDataListener(dataModel);
    layerTable = new JTable(dataModel);
    layerTable.setDefaultRenderer(Color.class, new ColorCellRenderer(this));
    layerTable.setDefaultEditor(Color.class, new ColorCellEditor(this));
    // These renderer and editor pairs are chosen by column class, so they apply only where
    // getColumnClass returns that class.
    layerTable.setDefaultRenderer(LayerOptions.class, new OptionsRenderer(this));
    layerTable.setDefaultEditor(LayerOptions.class, new OptionsEditor(this));

    // Set the preferred column widths
    TableColumnModel tcm = layerTable.getColumnModel();
    // With the widths shown, the total is 10 + 120 + 50 + 80 + 60 + 60 + 100 = 480, which becomes
    // the preferred width of the scroll pane.
    int totalWidth = 10; // initialize with safety margin
    for (int i = 0; i < widths.length; i++) {
      totalWidth += widths[i];
      TableColumn col = tcm.getColumn(i);
      col.setPreferredWidth(widths[i]);
    }

    JScrollPane scrollLayers = new JScrollPane(layerTable);
    scrollLayers.setPreferredSize(new Dimension(totalWidth, 100));


    // Define toolbar actions

    toolBar.add(btnAddLayer);
    // Opening the chooser and adding files happens in addLayerFromUser, which reports its own
    // errors.
    btnAddLayer.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        addLayerFromUser();
      }
    });

    toolBar.add(btnDeleteLayer);
    btnDeleteLayer.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        // Selected rows are turned into layer indices and deleted one at a time, starting with the
        // last selected row.
        int[] sel = layerTable.getSelectedRows();
        if (sel != null) {
          for (int i = sel.length - 1; i >= 0; i--) {
            // The row count is read again on each pass because it comes from the data's layer
            // count; if a delete shrinks that count, row and count shift together and the next
            // conversion still finds the intended layer.
            int rowCt = layerTable.getRowCount();
            controller.deleteLayer(rowCt - sel[i] - 1);
          }
          dataModel.fireTableDataChanged();
        }

      }
    });

    toolBar.add(btnRaise);
    btnRaise.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        // With 5 layers and row 1 selected, the layer index is 5 - 1 - 1 = 3, and raising it moves
        // it toward the top of the table.
        int i = layerTable.getSelectedRow();
        if (i > -1) {
          int rowCt = layerTable.getRowCount();
          int layer = rowCt - i - 1;
          controller.raiseLayer(layer);
          dataModel.fireTableRowsUpdated(layer - 1, layer);
          // The selection follows the raised layer up one row, but stays put on row 0, which is
          // already the top.
          if (i > 0) layerTable.setRowSelectionInterval(i - 1, i - 1);
        }
      }
    });

    toolBar.add(btnLower);
    btnLower.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        int i = layerTable.getSelectedRow();
        if (i > -1) {
          int rowCt = layerTable.getRowCount();
          int layer = rowCt - i - 1;
          controller.lowerLayer(layer);
          dataModel.fireTableRowsUpdated(layer, layer + 1);
          // The selection follows the lowered layer down one row, unless the last row is selected.
          if (i < rowCt - 1) layerTable.setRowSelectionInterval(i + 1, i + 1);
        }
      }
    });

    Container contentPane = getContentPane();

    contentPane.setLayout(new BorderLayout());
    contentPane.add(toolBar, BorderLayout.NORTH);
    contentPane.add(scrollLayers, BorderLayout.CENTER);

    // pack sizes the frame from the 480 by 100 scroll pane and the toolbar.
    this.pack();
    setTitle("Edit Layers");
    
  } // end of constructor

  /**
   * When the frame is finalized, the model's listener is removed from the shared data so that
   * later events no longer reach it.
   */
  protected void finalize() throws Throwable {
    gisData.removeDataListener(dataModel);
  }

  private void addLayerFromUser() {

    try {
      // The chooser opens in the shared data directory and accepts several files at once; after a
      // successful add, that directory moves to the folder of the first file chosen.
      JFileChooser fc = new JFileChooser(RootObjectGUI.getDataDirectory());
      // Set filters  
      FileFilter filter = new ShapeFileFilter(this);
      fc.addChoosableFileFilter(filter);
      fc.setMultiSelectionEnabled(true);
      // Open the chooser dialog
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File[] f = fc.getSelectedFiles();
        // The controller is handed the whole array; the model is then told that rows were
        // inserted, and getRowCount reads the new layer count from the data.
        controller.addLayersFromFiles(f);
        dataModel.fireTableRowsInserted(0, dataModel.getRowCount());
        RootObjectGUI.setDataDirectory(f[0].getParentFile());

      }
    } catch (Exception e) {
      // Any failure while choosing or loading is reported through the command source at ERROR
      // level instead of being thrown out of the button handler.
      DefaultCommandSource.get().notifyOfException("Error opening file", e,
                                                  CommandSource.ERROR);
    }
  }

  /**
   * Fires a full data change and repaints, so every cell is read again from the data and view.
   */
  public void refreshTable() {
    dataModel.fireTableDataChanged();
    layerTable.repaint();
  }

  /**
   * Model for displaying layers in a table
   */
  static class LayerModel extends DefaultTableModel implements LxGisDataListener {

    /**
     * Holds the data being listened to
     */
    LxGisData data;

    /**
     * LayerOptions to be displayed in the table - one for each layer
     */
    Vector layerOptions;
    
    /**
     * The model keeps a per-layer LayerOptions list, indexed by layer number rather than row, next
     * to the data it reads. Cell values come straight from the frame's gisData and gisView at call
     * time.
     */
    final  LayerControllerGUI gui;
    public LayerModel(LayerControllerGUI gui,  LxGisData data) {

      // The base table model starts with the column names and no rows; getRowCount is overridden,
      // so the row count always follows the data's layer count.
      super(LayerControllerGUI.colNames, 0);
      this.gui = gui;
      // initialize layerOptions table
      layerOptions = new Vector();
      this.data = data;

      // One options entry is built per layer in layer order, so entry i describes layer i and
      // starts from the style of that layer's first object.
      int layerCt = data.getLayerCount();
      for (int i = 0; i < layerCt; i++) {
        System.out.println("LAYER " + i);
        LxGisLayer layer = data.getLayer(i);
        LayerOptions opt = new LayerOptions(
                                            (String) layer.getProperty("name"));
        setLayerOptions(layer, opt);
        layerOptions.add(opt);
      }
      Enumeration e = data.getObjects();
      e = data.getObjects();
      e = data.getObjects();
      e = data.getObjects();
      e = data.getObjects();
      e = data.getObjects();
      e = data.getObjects();
      e = data.getObjects();
      e = data.getObjects();
      e = data.getObjects();
    }

    public int getColumnCount() {

      return LayerControllerGUI.colNames.length;
    }

    public String getColumnName(int column) {

      return LayerControllerGUI.colNames[column];
    }

    /**
     * Class objects are loaded lazily and cached in static fields shared by all models; JTable
     * uses them to choose a check box for Show, numeric handling for the scales and the options
     * button for Options.
     */
    static Class booleanClass, doubleClass, layerOptionsClass, stringClass;

    public Class getColumnClass(int col) {

      if (col == LayerControllerGUI.SHOW_COL) {
        if (booleanClass == null) {
          try {
            booleanClass = Class.forName("java.lang.Boolean");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
        }
        return booleanClass;
      } else if (col == LayerControllerGUI.MIN_COL
                 || col == LayerControllerGUI.MAX_COL) {
        if (doubleClass == null) {
          try {
            doubleClass = Class.forName("java.lang.Double");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
        }
        return doubleClass;

      } else if (col == LayerControllerGUI.OPTIONS_COL) {
        if (layerOptionsClass == null) {
          try {
            layerOptionsClass = Class.forName("gov.zenleza.trim.gis.LayerOptions");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
        }
        return layerOptionsClass;

      } else {
        if (stringClass == null) {
          try {
            stringClass = Class.forName("java.lang.String");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
        }
        return stringClass;
      }
    }

    /**
     * Only the Layer Name and Directory columns are read-only; Show, Options and the two scale
     * columns can be edited.
     */
    public boolean isCellEditable(int row, int col) {

      // user cannot edit layer name or display directory
      boolean value = (col == LayerControllerGUI.NAME_COL || col == LayerControllerGUI.DIR_COL) ? false
          : true;
      return value;
    }

    public int getRowCount() {

      // A model without data shows an empty table instead of failing.
      if (data == null) {
        System.out.println("Data is null");
        return 0;
      } else return data.getLayerCount();
    }

    public Object getValueAt(int row, int col) {

      // The row is turned into a layer index, so with 3 layers row 0 reads layer 2 and row 2 reads
      // layer 0.
      int layer = gui.gisData.getLayerCount() - row - 1;
      switch (col) {
        case LayerControllerGUI.NAME_COL:
          return gui.gisData.getLayer(layer).getProperty(
                                                     "name");

        case LayerControllerGUI.SHOW_COL:
          return new Boolean(gui.gisView.isLayerVisible(layer));

        case LayerControllerGUI.OPTIONS_COL:
          // Options are looked up by layer index, which keeps them aligned with the order of the
          // options list.
          return layerOptions.elementAt(layer);

        case LayerControllerGUI.MIN_COL:
          return new Double(gui.gisView.getLayerMinScaleVisible(layer));

        case LayerControllerGUI.MAX_COL:
          return new Double(gui.gisView.getLayerMaxScaleVisible(layer));

        case LayerControllerGUI.DIR_COL:
          return gui.gisData.getLayer(layer).getProperty("DIRECTORY");

        default:
          return null;
      }
    }

    /**
     * Enables editing the table in preparation for 
     * refreshing the LxGisJLxView
     */
    public void setValueAt(Object aValue, int row, int column) {

      // Show and the scale columns write directly to the view, and Options replaces that layer's
      // slot in the options list; Name and Directory are never edited because isCellEditable
      // rejects them.
      int layer = gui.gisData.getLayerCount() - row - 1;
      switch (column) {
        case LayerControllerGUI.SHOW_COL:
          gui.gisView.setLayerVisible(layer, ((Boolean) aValue).booleanValue());
          break;
        case LayerControllerGUI.OPTIONS_COL:
          // remove old options from vector and insert new options in same slot
          layerOptions.remove(layer);
          layerOptions.insertElementAt(aValue, layer);
          break;
        case LayerControllerGUI.MIN_COL:
          gui.gisView.setLayerMinScaleVisible(layer, ((Double) aValue).doubleValue());
          break;
        case LayerControllerGUI.MAX_COL:
          gui.gisView.setLayerMaxScaleVisible(layer, ((Double) aValue).doubleValue());
          break;
      }
      // The view is redrawn over the full data bounds after any edit, then only the edited cell is
      // repainted in the table.
      gui.gisView.refresh(gui.gisData.getBounds());
      fireTableCellUpdated(row, column);
    }

    /** 
     * Listens for events related to changes in GIS data.
     */
    public void dataChanged(LxGisDataEvent e) {

      int ID = e.getID();
      // For event ID 1, the layer at the highest index is read and a new options entry built from
      // it is appended, so the list grows by one entry at its end.
      if (ID == 1) {
        LxGisLayer layer = gui.gisData.getLayer(gui.gisData.getLayerCount() - 1);
        LayerOptions opt = new LayerOptions(
                                            (String) layer.getProperty("name"));
        setLayerOptions(layer, opt);
        layerOptions.add(opt);
      } else if (ID == 2) {
        // For event ID 2, the entries are compared by name with the layers at the same index; when
        // the names differ the entry moves one slot later, and each checked entry is refilled from
        // layer i.
        int layerCt = gui.gisData.getLayerCount();
        for (int i = 0; i < layerCt; i++) {
          LxGisLayer l = gui.gisData.getLayer(i);
          String n = (String) l.getProperty("name");
          LayerOptions cur = (LayerOptions) layerOptions.get(i);
          if (!cur.getLayerName().equals(n)) {
            layerOptions.remove(i);
            layerOptions.insertElementAt(cur, i + 1);
          }
          setLayerOptions(l, cur);
        }
      } else if (ID == 4) {
        // For event ID 4, entries whose name differs from the layer at the same index are dropped.
        // With entries [A, B, C] and layers [A, C], B is removed at index 1, leaving [A, C], and
        // no trimming is needed.
        int layerCt = gui.gisData.getLayerCount();
        for (int i = 0; i < layerCt; i++) {
          LxGisLayer l = gui.gisData.getLayer(i);
          String n = (String) l.getProperty("name");
          LayerOptions cur = (LayerOptions) layerOptions.get(i);
          if (!cur.getLayerName().equals(n)) {
            layerOptions.remove(i);
          }
        }
        // Any entries left past the layer count are cut off, so the list is never longer than the
        // number of layers.
        if (layerOptions.size() > layerCt)
          layerOptions.setSize(layerCt);
      }
    }

    /**
     * The layer's type is taken from its first object: point, line or polyline decides which
     * fields of opt are filled from that object's group.
     */
    private void setLayerOptions(LxGisLayer lyr, LayerOptions opt) {


      // determine layer attributes based on layer type, as determined below
      int groupIndex = 0;
      int layerIndex = data.getLayerIndex(lyr);
      Enumeration e = data.getObjects(layerIndex, groupIndex);
      // An empty layer leaves opt with the values it had; otherwise the scan goes through group
      // indices from 0 and stops at the first one whose enumeration has an element.
      if (lyr.getObjectCount() > 0) {
        while (!e.hasMoreElements()) {
          groupIndex++;
          e = data.getObjects(layerIndex, groupIndex);
        }
        LxGisGroup group = lyr.getGroup(groupIndex);
        if (e.hasMoreElements()) {
          // Only this first object is checked, and any type other than the three below leaves opt
          // unchanged.
          LxGisComponent comp = (LxGisComponent) e.nextElement();
          System.out.println(comp.getClass().toString());
          // Point layers take the symbol color from the group and the shape and size from the
          // point itself.
          if (comp instanceof ExtendedPoint) {
            System.out.println("EXTENDED POINT");
            ExtendedPoint p = (ExtendedPoint) comp;
            opt.setSymbolColor(group.getColor());
            opt.setSymbolShape(p.getShape());
            opt.setSymbolSize(p.getSize());
          } else if (comp instanceof LxGisLine) {
            System.out.println("LINE");
            LxGisLine line = (LxGisLine) comp;
            // Line layers take color, style and thickness from the group; the thickness is cast
            // down to an int.
            opt.setLineColor(group.getColor());
            opt.setLineStyle(group.getLineStyle());
            opt.setLineThickness((int) group.getLineThickness());
          } else if (comp instanceof LxGisPolyline) {
            System.out.println("POLYLINE");
            LxGisPolyline line = (LxGisPolyline) comp;
            // Polyline layers use the group color as the fill color, take the outline from the
            // group's own outline color and line settings, and take the polygon type from the
            // object.
            opt.setFillColor(group.getColor());
            opt.setOutlineColor(group.getOutlineColor());
            opt.setOutlineStyle(group.getLineStyle());
            opt.setOutlineThickness((int) group.getLineThickness());
            opt.setPolygonType(line.getType());
          }
        }
      }
    }
  }

  /**
   * Table cell renderer for invoking options dialog
   */
  static class OptionsRenderer extends JButton implements TableCellRenderer {
    final LayerControllerGUI gui;

    /**
     * Constructor
     */
    public OptionsRenderer(LayerControllerGUI gui) {

      // One button instance paints every options cell, so each row shows the same "Options"
      // button, whatever value the cell holds.
      super("Options");
      this.gui = gui;
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
     * Returns this
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int col) {

      return this;
    }
  }

  /**
   * Editor for opening options dialog
   */
  static class OptionsEditor extends JButton implements TableCellEditor {
    /**
     * The editor keeps the layer and options of the cell being edited, plus the last dialog it
     * opened, between the calls JTable makes during one edit.
     */
    final LayerControllerGUI gui;
    Vector listeners;

    int layer;

    LayerOptions current;

    LayerOptionsGUI log;

    /**
     * Constructor
     */
    public OptionsEditor(LayerControllerGUI gui) {

      super("Options");
      this.gui = gui;
      listeners = new Vector();
      layer = 0;
      current = null;
      log = null;
    }

    /**
     * @see javax.swing.CellEditor#addCellEditorListener
     */
    public void addCellEditorListener(CellEditorListener listener) {

      // Listeners are kept in a plain Vector and told about stops and cancels by the two fire
      // methods below.
      listeners.add(listener);
    }

    /**
     * @see javax.swing.CellEditor#cancelCellEditing
     * Not used
     */
    public void cancelCellEditing() {}

    /**
     * Notifies listeners that editing was canceled
     */
    public void fireEditingCanceled() {

      ChangeEvent ce = new ChangeEvent(this);
      for (int i = 0; i < listeners.size(); i++)
        ((CellEditorListener) listeners.get(i)).editingCanceled(ce);
    }

    /**
     * Notifies listeners that editing has stopped
     */
    public void fireEditingStopped() {

      ChangeEvent ce = new ChangeEvent(this);
      for (int i = 0; i < listeners.size(); i++)
        ((CellEditorListener) listeners.get(i)).editingStopped(ce);
    }

    /**
     * @see javax.swing.CellEditor#getCellEditorValue
     */
    public Object getCellEditorValue() {

      // JTable's editingStopped reads this value and passes it to setValueAt, which stores it in
      // the model's options list for that layer.
      return current;
    }

    /**
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent
     * Returns this
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row,
                                                 int col) {

      // The row is converted to a layer index here, before shouldSelectCell needs it to build the
      // apply listener.
      layer = table.getRowCount() - row - 1;
      current = (LayerOptions) value;
      return this;
    }

    /**
     * @see javax.swing.CellEditor#isCellEditable
     * Returns true
     */
    public boolean isCellEditable(EventObject e) {

      return true;
    }

    /**
     * @see javax.swing.CellEditor#removeCellEditorListener
     */
    public void removeCellEditorListener(CellEditorListener listener) {

      listeners.remove(listener);
    }

    /**
     * @see javax.swing.CellEditor#shouldSelectCell
     * Opens options dialog
     */
    public boolean shouldSelectCell(EventObject e) {

      // The apply listener needs the dialog and the dialog needs the listener, so the listener is
      // created first and given the dialog right after the dialog is built.
      ApplyActionListener al = gui.new ApplyActionListener(gui.gisData,
                                                            gui.gisView, layer);
      log = new LayerOptionsGUI(gui, al, current);
      al.setlayerOptionsGUI(log);
      log.setVisible(true);
      // The dialog's result is read once setVisible returns: OK stops the edit so the value is
      // written back, and any other result cancels it.
      if (log.result == JOptionPane.OK_OPTION) fireEditingStopped();
      else fireEditingCanceled();
      return true;
    }

    /**
     * @see javax.swing.CellEditor#stopCellEditing
     */
    public boolean stopCellEditing() {

      // When a dialog has been opened, its layerOptions become the value returned by
      // getCellEditorValue.
      if (log != null) current = log.layerOptions;
      return true;
    }
  }

  /**
   * Renderer for displaying layer colors in table
   */
  static class ColorCellRenderer extends JPanel implements TableCellRenderer {
	  final LayerControllerGUI gui;

    /**
     * Constructor
     */
    public ColorCellRenderer(LayerControllerGUI gui) {
      this.gui = gui;
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
     * Returns this
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int col) {

      // Any value that is not a Color, including null, is painted black.
      if (value != null && value instanceof Color) {
        setBackground((Color) value);
      } else setBackground(Color.black);
      return this;
    }
  }

  /**
   * Editor for editing layer colors
   */
  static class ColorCellEditor extends DefaultCellEditor {
    private JColorChooser chooser;
    private Color currentColor;
    final LayerControllerGUI gui;
    /**
     * Constructor
     */
    public ColorCellEditor(LayerControllerGUI gui) {

      // The text field exists only to show "Editing..." while the color chooser is the actual
      // input.
      super(new JTextField());
      this.gui = gui;
      chooser = new JColorChooser();
      ((JTextField) editorComponent).setText("Editing...");
    }

    /**
     * @see javax.swing.CellEditor#cancelCellEditing
     * Not used
     */
    public void cancelCellEditing() {}

    /**
     * @see javax.swing.CellEditor#getCellEditorValue
     */
    public Object getCellEditorValue() {

      return currentColor;
    }

    /**
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent
     * Returns the editor's text field
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row,
                                                 int col) {

      // The cell's value is ignored, so the chooser starts from the last color this editor picked,
      // or from none the first time.
      return editorComponent;
    }

    /**
     * @see javax.swing.CellEditor#isCellEditable
     * Returns true
     */
    public boolean isCellEditable(EventObject e) {

      return true;
    }

    /**
     * @see javax.swing.CellEditor#shouldSelectCell
     * Pops up color chooser
     */
    public boolean shouldSelectCell(EventObject e) {

      // The event source is cast to Component, so the event must come from a component such as the
      // table. A null result from the chooser means the user cancelled, and the edit is then
      // cancelled too.
      Color newColor = chooser.showDialog((Component) e.getSource(),
                                          "Layer Color", currentColor);
      if (newColor != null) {
        currentColor = newColor;
        fireEditingStopped();
      } else fireEditingCanceled();
      return true;
    }

    /**
     * @see javax.swing.CellEditor#stopCellEditing
     */
    public boolean stopCellEditing() {

      return true;
    }
  }
  
  /**
   * Builds the Apply action of one layer's options dialog from the dialog's current values.
   * setlayerOptionsGUI has to be called before any action fires, because actionPerformed reads
   * every value from log.
   */
  class ApplyActionListener implements ActionListener {

	  private LxGisData gisData = null;

	  private LxGisLxView gisView = null;

	  private int layer = 0;

	  private LayerOptionsGUI log = null;

	  public ApplyActionListener(LxGisData data, LxGisLxView view, int layer) {

		  gisData = data;
		  gisView = view;
		  this.layer = layer;
	  }

	  public void actionPerformed(ActionEvent ae) {

		  // Every group of the layer is visited and each of its objects is checked, so group
		  // settings are written once for each object in the group.
		  LxGisLayer lyr = gisData.getLayer(layer);
		  int groupCt = lyr.getGroupCount();
		  for (int i = 0; i < groupCt; i++) {
			  LxGisGroup grp = lyr.getGroup(i);
			  Enumeration e = gisData.getObjects(layer, i);
			  while (e.hasMoreElements()){
				  LxGisComponent comp = (LxGisComponent) e.nextElement();
				  // Any LxGisPoint found here is cast to ExtendedPoint to set its shape and size,
				  // so point layers have to hold ExtendedPoint objects.
				  if (comp instanceof LxGisPoint) {
					  grp.setColor(log.getSymbolColor());
					  ((ExtendedPoint) comp).shape = log.getSymbolShape();
					  ((ExtendedPoint) comp).size = log.getSymbolSize();
				  } else if (comp instanceof LxGisPolyline) {
					  LxGisPolyline poly = (LxGisPolyline) comp;
					  short type = log.getPolygonType();
					  // The polygon type is replaced only when the current type is not 2; objects
					  // of type 2 keep their type, but the group styling below still applies to
					  // them.
					  if (poly.getType() != 2) poly.setType(type);
					  grp.setLineStyle(log.getOutlineStyle());
					  grp.setLineThickness(log.getOutlineThickness());
					  // With type 0, fill and outline get separate colors; any other type colors
					  // the group with the outline color alone.
					  if (type == 0) {
						  grp.setColor(log.getFillColor());
						  grp.setOutlineColor(log.getOutlineColor());
					  } else grp.setColor(log.getOutlineColor());

				  } else if (comp instanceof LxGisLine) {
					  // Lines use one color as both the group color and the outline color.
					  grp.setColor(log.getLineColor());
					  grp.setOutlineColor(log.getLineColor());
					  grp.setLineStyle(log.getLineStyle());
					  grp.setLineThickness(log.getLineThickness());
				  }
			  }
		  }
		  // The whole view is redrawn once, after all groups have been updated.
		  gisView.refresh(null);
	  }

	  public void setlayerOptionsGUI(LayerOptionsGUI log) {

		  this.log = log;
	  }
  }
  
  /**
   * Toolbar button template
   */
  static class ToolbarButton extends JButton {
    final LayerControllerGUI gui;

    /**
     * Constructor - sets margins around button
     */
    public ToolbarButton(LayerControllerGUI gui, String text) {

      super(text);
      this.gui = gui;
      // Insets of 1 above and below and 5 on each side keep the toolbar buttons compact.
      setMargin(new Insets(1, 5, 1, 5));
    }
  }
  
  
  /**
   * Limits the chooser to shapefiles, with a description of "*.shp".
   */
  public static class ShapeFileFilter extends FileFilter {
	  final LayerControllerGUI gui;
	  public ShapeFileFilter(LayerControllerGUI gui) {
		  this.gui = gui;
	  }
	  public boolean accept(File f) {
	        // Directories are always accepted so the user can move through folders.
	        if (f.isDirectory()) {
	            return true;
	        }

	        // Verify correct extension
	        String absolutePath = f.getAbsolutePath();
	        // The check is case-sensitive on the full path: "roads.shp" passes, but "ROADS.SHP" is
	        // hidden.
	        if(absolutePath.endsWith(".shp")){
	        	return true;
	        }
	        return false;
	    }
	  
	  public String getDescription() {
	        return "*.shp";
	    }
  }
  
}
