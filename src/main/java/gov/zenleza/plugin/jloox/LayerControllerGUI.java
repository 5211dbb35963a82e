/*
 * Shows the layers of a GIS data set in an editable table and turns edits into view changes:
 * visibility, minimum and maximum visible scale, and per-layer styling options. Table rows run in
 * reverse of layer indices, so row r maps to layer n-r-1, and the model methods, the options
 * editor and the toolbar handlers all repeat that conversion. LayerModel listens to the data set
 * and keeps a vector of LayerOptions parallel to the layers, which the Options column edits
 * through OptionsEditor, a LayerOptionsGUI dialog and ApplyActionListener. The frame takes its
 * data, view and overview from the controller passed in and sends add, delete, raise and lower
 * actions back to it.
 */
package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisComponent;
import com.loox.gis.LxGisData;
import com.loox.gis.LxGisDataEvent;
import com.loox.gis.LxGisDataListener;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisLine;
import com.loox.gis.LxGisPoint;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.jloox.LxGisLxOverview;
import com.loox.gis.jloox.LxGisLxView;

import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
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
import javax.swing.table.TableColumnModel;

public class LayerControllerGUI extends JFrame {
    /**
     * Built from gisData in the constructor and registered on it as a listener, so its options
     * vector follows changes to the layer list.
     */
    protected LayerModel dataModel;
    private JTable layerTable;
    private JButton btnAddLayer = new JButton("Add");
    private JButton btnDeleteLayer = new JButton("Delete");
    private JButton btnRaise = new JButton("Raise");
    private JButton btnLower = new JButton("Lower");
    private JLabel scaleLabel = new JLabel(" Scale = ");
    private JLabel scaleValue = new JLabel("");
    private JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);

    public static String []colNames = {"Layer Name","Show","Options","Min Scale","Max Scale","Directory"};
    public static final int NAME_COL = 0;
    public static final int SHOW_COL = 1;
    public static final int OPTIONS_COL = 2;
    public static final int MIN_COL = 3;
    public static final int MAX_COL = 4;
    public static final int DIR_COL = 5;

    /**
     * Preferred column widths in column order; the constructor's loop also sums them into the
     * scroll pane width.
     */
    protected int[] widths = { 120, 50, 80, 60, 60, 100};

    protected LayerController controller = null;
    protected LxGisData gisData = null;
    protected LxGisLxView gisView = null;
    protected LxGisLxOverview overview = null;
    /**
     * Folder the file chooser opens in; after each accepted selection it moves to the folder of
     * the first chosen file.
     */
    private File dataDir;
    /**
     * Scientific format with three decimals and a two-digit exponent, so 12345.6 shows as
     * 1.235E04.
     */
    private DecimalFormat scaleFormat = new DecimalFormat("0.000E00");

	/**
	 * Constructor for LayerControllerGUI.
	 */
	public LayerControllerGUI(LayerController controller) {

		super();

        // The maps folder comes from the session properties; a null or empty value falls back to a
        // fixed local path.
        String dataDirName = MIMSProperties.getMimsMaps();
        if (dataDirName == null || dataDirName.length() == 0) {
          dataDirName = "C:\\mims\\maps";
        }
        dataDir = new File(dataDirName);

        this.controller = controller;
        // The frame shares the controller's data, view and overview rather than holding its own,
        // so edits here act on the same objects the controller uses.
        gisData = controller.gisData;
        gisView = controller.gisView;
        overview = controller.overview;
        dataModel = new LayerModel(this, gisData);
        gisData.addDataListener(dataModel);
        layerTable = new JTable(dataModel);
        
        // The Class objects are cached in the static fields on first use; classForName turns a
        // missing class into NoClassDefFoundError.
        layerTable.setDefaultRenderer(
          colorClass == null ? (colorClass = classForName("java.awt.Color")) : colorClass, new ColorCellRenderer(this) );
        layerTable.setDefaultEditor(
          colorClass == null ? (colorClass = classForName("java.awt.Color")) : colorClass, new ColorCellEditor(this) );

        // LayerOptions cells get a button renderer and an editor that opens the options dialog;
        // getColumnClass maps the Options column to this class so these two apply there.
        layerTable.setDefaultRenderer(
          layerOptionsClass == null ? (layerOptionsClass = classForName("gov.zenleza.plugin.jloox.LayerOptions")) : layerOptionsClass, new OptionsRenderer(this) );
        layerTable.setDefaultEditor(
          layerOptionsClass == null ? (layerOptionsClass = classForName("gov.zenleza.plugin.jloox.LayerOptions")) : layerOptionsClass, new OptionsEditor(this) );

        TableColumnModel cm = layerTable.getColumnModel();
        // Width starts at 10 and adds each column, 10 + 470 = 480 with the default widths, giving
        // the scroll pane a 480 by 100 preferred size.
        int totalWidth = 10;
        for (int k = 0; k < widths.length; k++) {
          totalWidth += widths[k];
          cm.getColumn(k).setPreferredWidth(widths[k]);
        }

        JScrollPane scrollPane = new JScrollPane(layerTable);
        scrollPane.setPreferredSize(new Dimension(totalWidth, 100));

        toolBar.add(btnAddLayer);
        // addLayerFromUser reports its own errors; this catch turns anything that still escapes
        // into an error notice about the shapefile.
        btnAddLayer.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            try {
              LayerControllerGUI.this.addLayerFromUser();
            }
            catch (Exception e)
            {
          	  DefaultUserInteractor.get().notify("Error loading shape file", 
          		  "An error occurred while loading in the shapefile: "+e.getMessage(), 
          		  UserInteractor.ERROR);
            }
          }
        });
        toolBar.add(btnDeleteLayer);
        btnDeleteLayer.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            int[] rows = LayerControllerGUI.this.layerTable.getSelectedRows();
            if (rows != null) {
              // Rows go from last selected to first and the row count is re-read each pass, so
              // each row maps to the right layer while layers are removed, provided deleteLayer
              // lowers the layer count. With 5 rows and rows 1 and 3 selected, row 3 deletes layer
              // 1, then with 4 rows row 1 deletes layer 2, which was layer 3 before.
              for (int k = rows.length - 1; k >= 0; k--) {
                int nRows = LayerControllerGUI.this.layerTable.getRowCount();
                LayerControllerGUI.this.controller.deleteLayer(nRows - rows[k] - 1);
              }
              LayerControllerGUI.this.dataModel.fireTableDataChanged();
            }
          }
        });

        toolBar.add(btnRaise);
        btnRaise.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            int row = LayerControllerGUI.this.layerTable.getSelectedRow();
            if (row > -1) {
              // Converts the selected row to a layer index; with 4 rows, row 2 is layer 1. The
              // selection then moves up one row to follow the layer, except on the top row.
              int i = LayerControllerGUI.this.layerTable.getRowCount() - row-1;
              LayerControllerGUI.this.controller.raiseLayer(i);
              LayerControllerGUI.this.dataModel.fireTableRowsUpdated(i-1,i);
              if (row > 0) {
                LayerControllerGUI.this.layerTable.setRowSelectionInterval(row-1,row-1);
              }
            }
          }
        });
        toolBar.add(btnLower);
        btnLower.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            int row = LayerControllerGUI.this.layerTable.getSelectedRow();
            if (row > -1) {
              int n = LayerControllerGUI.this.layerTable.getRowCount();
              // Same row-to-layer conversion; the selection moves down one row to follow the layer
              // unless it is already on the last row.
              int i = n - row - 1;
              LayerControllerGUI.this.controller.lowerLayer(i);
              LayerControllerGUI.this.dataModel.fireTableRowsUpdated(i,i+1);
              if (row < n-1) {
                LayerControllerGUI.this.layerTable.setRowSelectionInterval(row+1,row+1);
              }
            }
          }
        });

        toolBar.add(scaleLabel);
        // Shows the view's scale when the frame opens; setValueAt re-reads it only after a min or
        // max scale edit.
        scaleValue.setText(scaleFormat.format(gisView.getScale()));
        toolBar.add(scaleValue);
        scaleLabel.setToolTipText("The scale for the view (Updated when a new min/max scale is entered)");
        scaleValue.setToolTipText("The scale for the view (Updated when a new min/max scale is entered)");

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(toolBar, BorderLayout.NORTH);
        
        cp.add(scrollPane, BorderLayout.CENTER);
        
        // pack sizes the frame from the preferred sizes set above, so it has to come after the
        // components are added.
        pack();
        setTitle("Edit Layers for Grid Family "+controller.getGfName());
	}

  /**
   * Detaches the model from the shared data set when the frame is collected, so the data set stops
   * sending it events.
   */
  protected void finalize() throws Throwable {
    gisData.removeDataListener(dataModel);
  }

  /**
   * Lets the user pick one or more shapefiles and adds them as layers.
   */
  private void addLayerFromUser() {

	  try {

		  // The chooser opens in dataDir with the .shp filter and multi-select on; on approval all
		  // chosen files go to the controller in one call.
		  JFileChooser fileChooser = new JFileChooser(dataDir);
		  fileChooser.addChoosableFileFilter(new ShapeFileFilter(this));
		  fileChooser.setMultiSelectionEnabled(true);

		  if (fileChooser.showOpenDialog(LayerControllerGUI.this) == JFileChooser.APPROVE_OPTION)
		  {
			  File []files = fileChooser.getSelectedFiles();
			  controller.addLayersFromFiles(files);
			  // Signals rows 0 through the new row count as inserted, then remembers the first
			  // file's folder for the next time.
			  dataModel.fireTableRowsInserted(0, dataModel.getRowCount());
			  dataDir = files[0].getParentFile();
		  }
	  }
	  catch (Exception e)
	  {
		  DefaultUserInteractor.get().notify("Error opening file", e.getMessage(), UserInteractor.ERROR);
	  }

  }

  /**
   * Reloads every cell from the model and repaints the table.
   */
  public void refreshTable() {
    dataModel.fireTableDataChanged();
    layerTable.repaint();
  }

    /**
     * Filled lazily by classForName on first use and shared by the outer class and the model.
     */
    static Class colorClass;
    static Class layerOptionsClass;
    static Class booleanClass;
    static Class stringClass;

    /**
     * Table model whose cells read from and write to the shared data and view instead of row
     * storage of its own; only the column names come from the superclass constructor. layerOptions
     * holds one LayerOptions per layer, indexed by layer index, not by row.
     */
    static class LayerModel extends DefaultTableModel implements LxGisDataListener {

      LxGisData data;
      Vector layerOptions;
      private final LayerControllerGUI owner;

      public LayerModel(LayerControllerGUI o,  LxGisData data) {
        super(colNames, 0);
        owner=o;
        // One options entry per existing layer, named after that layer, so entry i lines up with
        // layer i from the start.
        layerOptions = new Vector();

        this.data = data;
        int nLayer = data.getLayerCount();
        for (int i=0; i<nLayer; i++)
          layerOptions.add(new LayerOptions(data.getLayer(i).getProperty("name")));
      }

      public int getColumnCount() {
        return colNames.length;
      }

      public String getColumnName(int columnIndex) {
        return colNames[columnIndex];
      }

      /**
       * Show is Boolean so JTable draws a check box, Options is LayerOptions so the custom
       * renderer and editor apply, and all other columns, including the scales, are strings.
       */
      public Class getColumnClass(int c) {
        switch (c) {
          case SHOW_COL :
            return (booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
          case MIN_COL :
          case MAX_COL :
            return (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
          case OPTIONS_COL :
            return (layerOptionsClass == null) ? (layerOptionsClass = classForName("gov.zenleza.plugin.jloox.LayerOptions")) : layerOptionsClass;
          default :
            return (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
        }

      }

      /**
       * Name and Directory come from the layer's properties and cannot be edited; setValueAt
       * ignores them.
       */
      public boolean isCellEditable(int r, int c) {
        return (c != NAME_COL && c != DIR_COL);
      }

      /**
       * The row count equals the data set's layer count, and is 0 when there is no data.
       */
      public int getRowCount() {
        return (data == null) ? 0 : data.getLayerCount();
      }

      /**
       * Reads from owner.gisData and owner.gisView; with 3 layers, row 0 shows layer 2 and row 2
       * shows layer 0.
       */
      public Object getValueAt(int r,int c) {
        int n = owner.gisData.getLayerCount();
        int i = n-r-1;
        switch (c) {
          case NAME_COL :
            return owner.gisData.getLayer(i).getProperty("name");
          case SHOW_COL :
            return new Boolean(owner.gisView.isLayerVisible(i));
          case MIN_COL :
            // Scales go out as strings, matching getColumnClass, and come back as strings in
            // setValueAt.
            return Double.toString(owner.gisView.getLayerMinScaleVisible(i));
          case MAX_COL :
            return Double.toString(owner.gisView.getLayerMaxScaleVisible(i));
          case DIR_COL :
            return owner.gisData.getLayer(i).getProperty("DIRECTORY");
          case OPTIONS_COL :
            return layerOptions.elementAt(i);
          default :
            return null;
        }
      }

      /**
       * Writes go to layer n-r-1 as in getValueAt. After any column, the ignored ones included,
       * the view is refreshed to the data bounds, the controller updates the overview and the cell
       * is redrawn.
       */
      public void setValueAt(Object value,int r,int c) {
        int n = owner.gisData.getLayerCount();
        int i = n-r-1;

        double min;
        switch (c) {
          case NAME_COL :
            break;
          case SHOW_COL :
            owner.gisView.setLayerVisible(i,((Boolean)value).booleanValue());
            // Overview visibility is passed as 1 when shown and 2 when hidden.
            owner.gisView.setLayerVisibleOverview(i,((Boolean)value).booleanValue() ? 1 : 2);
            break;
          case MIN_COL :
            // Double.parseDouble throws NumberFormatException on non-numeric text before the view
            // is touched; after the limit is set the scale label is re-read from the view.
            min = Double.parseDouble((String) value);
            owner.gisView.setLayerMinScaleVisible(i,min);
            owner.scaleValue.setText(owner.scaleFormat.format(owner.gisView.getScale()));
            break;
          case MAX_COL :
            min = Double.parseDouble((String) value);
            owner.gisView.setLayerMaxScaleVisible(i,min);
            owner.scaleValue.setText(owner.scaleFormat.format(owner.gisView.getScale()));
            break;
          case DIR_COL :
            break;
          case OPTIONS_COL :
            // Replaces the options entry for that layer in place, keeping the vector aligned with
            // the layers.
            layerOptions.remove(i);
            layerOptions.insertElementAt(value,i);
            break;
          default :
        }
        owner.gisView.refresh(owner.gisData.getBounds());
        owner.controller.updateOverview();
        fireTableCellUpdated(r,c);
      }

      /**
       * Keeps layerOptions aligned with the layers by name after a data event, with the case
       * picked by event ID; any other ID leaves the vector as it is.
       */
      public void dataChanged(LxGisDataEvent evt) {
        int n;
        switch (evt.getID()) {
          // ID 1 appends options for the last layer, named from its properties.
          case 1 :
            LxGisLayer l = owner.gisData.getLayer(owner.gisData.getLayerCount() - 1);
            layerOptions.add(new LayerOptions(l.getProperty("name")));
            break;
          case 2 :
            // ID 2 moves each entry whose name differs from its layer one slot later. Options
            // A,B,C against layers A,C,B: at index 1, B is removed and reinserted at index 2,
            // giving A,C,B, and index 2 then matches.
            n = owner.gisData.getLayerCount();
            for (int i=0; i<n; i++) {
              String name = owner.gisData.getLayer(i).getProperty("name");
              LayerOptions opts = (LayerOptions) layerOptions.get(i);
              if (!opts.getLayerName().equals(name)) {
                layerOptions.remove(i);
                layerOptions.insertElementAt(opts,i+1);
              }
            }
            break;
          case 4 :
            // ID 4 drops each entry whose name differs from its layer, then cuts any leftover
            // tail. Options A,B,C against layers A,C lose B at index 1; options A,B against layer
            // A are trimmed to one entry by setSize.
            n = owner.gisData.getLayerCount();
            for (int i=0; i<n; i++) {
              String name = owner.gisData.getLayer(i).getProperty("name");
              if (!((LayerOptions) layerOptions.get(i)).getLayerName().equals(name))
                  layerOptions.remove(i);
            }
            if (layerOptions.size() > n)
              layerOptions.setSize(n);
            break;
          default :
        }
      }
    }

    /**
     * Inner class so OptionsEditor can build it with owner.new; pushes the dialog's settings onto
     * every group of one layer. setlayerOptionsGUI has to be called before the first action, since
     * actionPerformed reads every value from log.
     */
    class ApplyActionListener implements ActionListener {

      private LxGisData gisData = null;
      private LxGisLxView gisView = null;
      private LxGisLxOverview overview = null;
      private int layer = 0;
      private LayerOptionsGUI log = null;

      public ApplyActionListener(LxGisData gisData, LxGisLxView gisView, int layer,LxGisLxOverview overview) {
        super();
        this.gisData = gisData;
        this.gisView = gisView;
        this.overview = overview;
        this.layer = layer;
      }

        public void actionPerformed(ActionEvent ae) {

          // Styles are set on the group, not the object, so every object in a group sets the same
          // group again and the last object visited decides the group's final look; points also
          // get shape and size on the object itself.
          LxGisLayer l = gisData.getLayer(layer);
          int n = l.getGroupCount();
          for (int i=0; i<n; i++) {
            LxGisGroup g = l.getGroup(i);
            for (Enumeration e = gisData.getObjects(layer,i); e.hasMoreElements();) {
              LxGisComponent gc = (LxGisComponent) e.nextElement();
              if (gc instanceof LxGisPoint) {
                g.setColor(log.getSymbolColor());
                ((ExtendedPoint) gc).type = log.getSymbolShape();
                ((ExtendedPoint) gc).size = log.getSymbolSize();
              }
              else if (gc instanceof LxGisPolyline) {
                LxGisPolyline p = (LxGisPolyline) gc;
                // Only types 0 and 1 are replaced by the dialog's polygon type; other types keep
                // theirs. Type 0 then takes the fill and outline settings, while any other type
                // uses the outline color as its main color.
                if (p.getType() == 0 || p.getType() == 1)
                  p.setType(log.getPolygonType());
                if (p.getType() == 0) {
                  g.setColor(log.getFillColor());
                  g.setOutlineColor(log.getOutlineColor());
                  g.setLineStyle(log.getOutlineStyle());
                  g.setLineThickness(log.getOutlineThickness());
                }
                else {
                  g.setColor(log.getOutlineColor());
                  g.setLineStyle(log.getOutlineStyle());
                  g.setLineThickness(log.getOutlineThickness());
                }
              }
              else if (gc instanceof LxGisLine) {
                // Lines use the line color for both color and outline.
                g.setColor(log.getLineColor());
                g.setOutlineColor(log.getLineColor());
                g.setLineStyle(log.getLineStyle());
                g.setLineThickness(log.getLineThickness());
              }
            }
          }

          // After all groups are styled the view is refreshed, and the overview image is rebuilt
          // only when an overview was given.
          gisView.refresh(null);
          if (overview != null) overview.updateImage(true);
        }

        public void setlayerOptionsGUI(LayerOptionsGUI log) {
          this.log = log;
        }
      }

      /**
       * Editor for Color cells whose text field only shows "Editing..."; the actual choice happens
       * in a color chooser dialog opened from shouldSelectCell.
       */
      static class ColorCellEditor extends DefaultCellEditor
      {
        private JColorChooser chooser;
        private Color currentColor;
        private final LayerControllerGUI owner;

        public ColorCellEditor(LayerControllerGUI o)
          {
            super(new JTextField());
            owner=o;
            chooser = new JColorChooser();
            ((JTextField) editorComponent).setText("Editing...");
          }

         public void cancelCellEditing() {
         }


        public Object getCellEditorValue() {
          return currentColor;
        }

        public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
        {
          return editorComponent;
        }

        public boolean isCellEditable(EventObject e)
        {
          return true;
        }

        /**
         * Opens the modal chooser at the last chosen color; a pick is stored and editing stops so
         * the table reads it through getCellEditorValue, while closing without a pick cancels.
         */
        public boolean shouldSelectCell(EventObject e)
        {
          Color newColor = chooser.showDialog((Component)e.getSource(),"Layer Color",
                                              currentColor);

          if(newColor!=null) {
            currentColor = newColor;
            fireEditingStopped();
          }
          else
            fireEditingCanceled();

          return true;
        }

        public boolean stopCellEditing()
        {
          return true;
        }
      }

      /**
       * Paints the whole cell in the value's color, black when the value is null or not a Color.
       */
      static class ColorCellRenderer extends JPanel implements TableCellRenderer
      {
        private final LayerControllerGUI owner;
        public ColorCellRenderer(LayerControllerGUI o)
        {
            owner=o;
        }


        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
          {
            if(value == null || !(value instanceof Color))
              setBackground(Color.black);
            else
              setBackground((Color)value);

            return this;
          }
      }

      /**
       * Draws the same Options button for every cell, whatever the value.
       */
      static class OptionsRenderer extends JButton implements TableCellRenderer
      {
        private final LayerControllerGUI owner;
        public OptionsRenderer(LayerControllerGUI o)
          {
            super("Options");
            owner=o;
          }

        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
        {
          return this;
        }
      }

      /**
       * Implements TableCellEditor directly, keeping its own listener list that the fire methods
       * walk in order.
       */
      static class OptionsEditor extends JButton implements TableCellEditor
      {
        Vector listeners;
        int layer;
        LayerOptions current;
        LayerOptionsGUI log;
        private final LayerControllerGUI owner;


      public OptionsEditor(LayerControllerGUI o)
        {
            super("Options");
            owner=o;
            listeners = new Vector();
          layer = 0;
          current = null;
          log = null;
        }


        public void addCellEditorListener(CellEditorListener l)
        {
          listeners.add(l);
        }

        public void cancelCellEditing()
        {
        }

        public void fireEditingCanceled()
        {
          ChangeEvent e = new ChangeEvent(this);

          for(int i=0;i<listeners.size();i++)
            ((CellEditorListener)listeners.get(i)).editingCanceled(e);
        }

        public void fireEditingStopped()
        {
          ChangeEvent e = new ChangeEvent(this);

          for(int i=0;i<listeners.size();i++)
            ((CellEditorListener)listeners.get(i)).editingStopped(e);
        }

        public Object getCellEditorValue()
        {
          return current;
        }

        /**
         * Remembers the layer index for the row, by the same n-row-1 conversion, and the
         * LayerOptions shown in the cell; shouldSelectCell uses both.
         */
        public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
        {
          int n = table.getRowCount();
          layer = n-row-1;
          current = (LayerOptions) value;
          return this;
        }

        public boolean isCellEditable(EventObject e)
        {
          return true;
        }

        public void removeCellEditorListener(CellEditorListener l)
        {
          listeners.remove(l);
        }

        /**
         * Builds an apply listener bound to this layer and a dialog seeded with the cell's
         * options, then links the listener back to the dialog before showing it. When setVisible
         * returns, result 0 stops editing and anything else cancels; on stop JTable reads
         * getCellEditorValue and passes it to LayerModel.setValueAt.
         */
        public boolean shouldSelectCell(EventObject e)
        {
          ApplyActionListener listener = owner.new ApplyActionListener(owner.gisData, owner.gisView, layer,owner.overview);
          log = new LayerOptionsGUI(owner, listener, current);
          listener.setlayerOptionsGUI(log);

          log.setVisible(true);
          if(log.result == 0)
            fireEditingStopped();
          else
            fireEditingCanceled();

          return true;
        }

        /**
         * Takes the dialog's layerOptions as the cell value once a dialog has been opened; before
         * that the value stays as given to getTableCellEditorComponent.
         */
        public boolean stopCellEditing()
        {
          if(log != null)
            current = log.layerOptions;

          return true;
        }
   }


    /**
     * Directories are accepted so the user can browse into them; files pass only when the full
     * path ends in ".shp", matched case-sensitively, so a name ending in ".SHP" is not listed.
     */
    static public class ShapeFileFilter extends FileFilter {
      private final LayerControllerGUI owner;
        public ShapeFileFilter(LayerControllerGUI o)
          { owner=o;}

        public boolean accept(File file) {
          if (file.isDirectory()) return true;
          String name = file.getAbsolutePath();
          if (name.endsWith(".shp")) return true;
          return false;
        }

        public String getDescription() { return "*.shp";}
      }

    /**
     * Wraps Class.forName for the cached class fields, turning ClassNotFoundException into
     * NoClassDefFoundError so callers need no checked exception.
     */
    static Class classForName(String name) {
      try {return Class.forName(name);}
      catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
    }

}
