/*
 * Shows a prognostic property's values as a read-only Swing table with date, time, value and info
 * columns, one row per time step. The constructor registers the panel as an observer, copies each
 * value once into data, then lays out the table in jbInit. The table model derives each row's time
 * as startingTime + row * timeStep and reads values from that copy, so a repaint from update never
 * re-reads the property.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.GUIObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PrognosticDoublePropertyGUI extends JPanel implements GUIObserver {

	private PrognosticDoubleProperty progProp = null;
	private RootObject rootObject = null;
	private UndoCommandProcessor processor = null;
	/**
	 * Fetched once when the class loads and shared by all panels.
	 */
	protected static CommandSource cmdSource = MainGUI.getCommandSource();
	
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel dataPanel = new JPanel();
	JPanel botPropPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	JTable fixedTable = new JTable();
	JTable dataTable = new JTable();
	JScrollPane scrollpane = new JScrollPane(dataTable,
											 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
											 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	TableColumnModel tcm;

	PropertiedObject propObj;

	/**
	 * an <tt>Array</tt> of <tt>Double</tt> objects copied from the
	 * property, one per time step.
	 */
	Array data = new Array();

	/**
	 * <p>
	 * Displays the values of the given property, one row per time step.
	 * </p>
	 *
	 * @param processor
	 * @param progProp
	 * @param propertiedObject
	 * @param rootObject
	 */
	public PrognosticDoublePropertyGUI(UndoCommandProcessor processor,
	    PrognosticDoubleProperty progProp,
	    PropertiedObject propertiedObject,
	    RootObject rootObject) {
		this.progProp = progProp;
		this.rootObject = rootObject;
		this.processor = processor;
		// Registered before the copy is taken, so update notifications can arrive from here on.
		progProp.addObserver(this);

		// Snapshot of the count; the table model shows the row at this index as <End>.
		numRows = this.progProp.getValueCount();
		
		// If any getValue call throws, the catch below skips jbInit as well, leaving the panel
		// without its table.
		try {
			// make a local copy of the values.
			for (int i = 0; i < numRows; i++) {
				data.add(new Double(progProp.getValue(i)));
			}

			propObj = propertiedObject;
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Updates the displays when necessary.
	 * </p>
	 *
	 * @param updateCode
	 * @param arg
	 */
	public void update(int updateCode, Object arg) {
		boolean redrawTable = false;

		switch (updateCode) {
			case 450:
				// Only update code 450 sets redraw, and the table then repaints from the values
				// copied at construction.
				redrawTable = true;
			default :
				break;
		}

		if (redrawTable) {
			dataTable.repaint();
		}
	}

	/**
	 * Order must match the *_COL constants below, which index these names.
	 */
	private static String[] colNames = { "MM/DD/YYYY", "HH:MM:SS", "Value", "Info" };
	protected static final int DATE_COL = 0;
	protected static final int TIME_COL = 1;
	protected static final int VALUE_COL = 2;
	protected static final int INFO_COL = 3;

	/**
	 * One width per column; jbInit fetches one table column per entry, so this must not have more
	 * entries than colNames.
	 */
	protected int[] widths = { 80, 65, 60, 60 };

	protected static final int DATA_TABLE_HEIGHT = 150;
	protected static final int DATA_TABLE_WIDTH = 450;

	protected static final int DATA_TABLE_ROWS = 50;
	private int numRows = 0;

	protected static final DecimalFormat numberFormat = new DecimalFormat("0.0000E0");

	/**
	 * Table model showing the local copy of the values.
	 */
	protected PPGUITableModel dataModel;

	{
		// Runs with the field initializers before the constructor body, so the model exists when
		// jbInit installs it.
		dataModel = new PPGUITableModel(this);
	}

	/**
	 * Read-only table model; each row shows the date, time, value and
	 * info for one time step.
	 */
	static class PPGUITableModel extends AbstractTableModel {

		Class strClass;
		final PrognosticDoublePropertyGUI gui;

		PPGUITableModel(PrognosticDoublePropertyGUI dilg) {
			gui = dilg;
			// Every column reports String as its class, so cells use the table's default string
			// renderer.
			strClass = (new String("")).getClass();
		}

		public int getColumnCount() {
			return colNames.length;
		}

		public int getRowCount() {
			// Rows follow the property's current count, while getValueAt uses the numRows
			// snapshot; if the count grew after construction, row numRows shows <End> and later
			// rows are blank.
			return gui.progProp == null ? 0 : gui.progProp.getValueCount();
		}

		public Object getValueAt(int row, int col) {
			if (row > gui.numRows) {
				return "";
			}
			else if (row == gui.numRows) {
				return "<End>";
			}
			// row * getTimeStep() is evaluated as a long, so it cannot overflow int: with start 0
			// and a step of 3600000 ms, row 2 falls at 7200000 ms.
			Date rowsDate = new Date(gui.progProp.getStartingTime() + row * gui.progProp.getTimeStep());
			switch (col) {
				case DATE_COL:
					return DateTimeValue.dateFormatter.format(rowsDate);
				case TIME_COL:
					return DateTimeValue.hhmmssFormatter.format(rowsDate);
				case VALUE_COL:
					// Formats the copied Double in scientific notation, so 1234.56 shows as
					// 1.2346E3.
					return numberFormat.format(gui.data.at(row));
				case INFO_COL:
					return DateTimeValue.infoFormatter.format(rowsDate);
				default :
					return null;
			}
		}

		public String getColumnName(int column) {
			return colNames[column];
		}

		public Class getColumnClass(int col) {
			return strClass;
		}

		/**
		 * No cell is editable, so the empty setValueAt below is never reached through editing.
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void setValueAt(Object aValue, int row, int column) {
		};

		public void rowsUpdated(int startRow, int endRow) {
		    	// Tells listeners that rows startRow through endRow changed, so the table redraws
		    	// them.
		    	fireTableRowsUpdated(startRow, endRow);
		}
	}

	private void showHelp() {
		cmdSource.notify("Unevenly Stepped Property Help",
		    "This window is used for properties that have values which changed over time.\nEnter a value for the starting time, any times in between at which the value\nchanges.  Values for times after the last time entered will not be available,\nso be sure to make the last entry use the latest time for which a value might\nbe requested",
		    CommandSource.PLAIN);
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);

		scrollpane.setPreferredSize(new Dimension(DATA_TABLE_WIDTH, DATA_TABLE_HEIGHT));
		dataPanel.setPreferredSize(new Dimension(DATA_TABLE_WIDTH, DATA_TABLE_HEIGHT));
		dataPanel.setLayout(borderLayout2);

		botPropPanel.setPreferredSize(new Dimension(450, 100));
		botPropPanel.add(jLabel1, null);

		{
			this.add(dataPanel, BorderLayout.CENTER);
			fixedTable.setModel(dataModel);
	
			dataTable.setModel(dataModel);
			tcm = dataTable.getColumnModel();
	
			int totalWidth = 0;
			// Sets each column's minimum and current width from widths.
			for (int i = 0; i < widths.length; i++) {
				totalWidth += widths[i];
				TableColumn col = tcm.getColumn(i);
				col.setMinWidth(widths[i]);
				col.setWidth(widths[i]);
			}
			
			dataTable.setColumnModel(tcm);
			
			dataPanel.add(scrollpane, BorderLayout.CENTER);
			dataPanel.setBackground(Color.lightGray);

			this.setVisible(true);
			botPropPanel.setVisible(true);
			dataPanel.setVisible(true);
		}
	}

}
