/*
 * Hosts one report as a window: a read-only grid over a DataSetView, a totals table under it that
 * sums each DOUBLE column, and a read-only Commands text area that also prints as the script.
 * Menu, popup and toolbar actions each call a do* method, and most of them build an operation
 * object, perform it against dataSetView and gridControl, append its outputToString text to
 * textArea and add it to report, so the Commands text and the report's operation list grow
 * together. Column moves are only recorded, with the position the grid already shows. The grid and
 * totals table share column indices: header resizes copy widths across, the two horizontal
 * scrollbars mirror each other, and totals are rebuilt when the view opens and after filters,
 * top/bottom-N and Update Totals. After construction, runReport collects the report's required
 * values through dialogs and then executes the report into the grid.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataChangeListener;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.OpenListener;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.jbcl.control.GridControl;
import com.borland.jbcl.model.MatrixLocation;
import com.borland.jbcl.model.WritableMatrixSelection;
import com.borland.jbcl.view.ColumnView;
import com.borland.jbcl.view.HeaderEvent;
import com.borland.jbcl.view.HeaderListener;

import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.util.Chooser;
import gov.zenleza.trim.util.IFrameAndProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

/**
 * Listens on several channels at once: horizontal scrollbar adjustments, change events from its
 * Report, open and change events from dataSetView, and header events from gridControl. Of these
 * callbacks only adjustmentValueChanged, stateChanged, opened and headerItemResizing do any work;
 * the rest have empty bodies.
 */
public class ReportGUI extends IFrameAndProcessor
	implements AdjustmentListener,
			   javax.swing.event.ChangeListener,
	           DataChangeListener,
	           HeaderListener,
               OpenListener {

	protected JMenuBar jMenuBar1 = new JMenuBar();
	protected JMenu mnuFile = new JMenu("File");
	protected JMenuItem itmOpen = new JMenuItem("Open");

	/**
	 * Basically, it's "Export" since it saves the data in another format(a new type of file).  This is
	 * a user export.
	 */
	protected JMenuItem itmSaveData = new JMenuItem("Save Data");

	/**
	 * This is a "Save As" that saves the files commands to disk.
	 */
	protected JMenuItem itmSaveReport = new JMenuItem("Save Script");

	/**
	 * Prints the rows/data in the grid to a file.
	 */
	protected JMenuItem itmPrintData = new JMenuItem("Print Data");

	/**
	 * For really basic logging/documentation purposes of operations that have been executed.
	 */
	protected JMenuItem itmPrintReport = new JMenuItem("Print Script");
	protected JMenuItem itmClose = new JMenuItem("Close");

	protected JMenu menuReport = new JMenu("Report");
	protected JMenuItem itmReportSort = new JMenuItem("Sort");
	protected JMenuItem itmReportReset = new JMenuItem("Reset");
	protected JMenuItem itmReportFilter = new JMenuItem("Filter");
	protected JMenuItem itmReportAddColumn = new JMenuItem("Add Column");
	protected JMenuItem itmReportDeleteColumn = new JMenuItem("Delete Column");
	protected JMenuItem itmReportFormatColumn = new JMenuItem("Format Column");
	protected JMenuItem itmReportShowTopX = new JMenuItem("Show Top N Rows");
	protected JMenuItem itmReportShowBottomX = new JMenuItem("Show Bottom N Rows");

	protected JMenu menuChart = new JMenu("Chart");
	protected JMenuItem itmChartArea = new JMenuItem("Area");
	protected JMenuItem itmChartBar = new JMenuItem("Bar");
	protected JMenuItem itmChartPie = new JMenuItem("Pie");

	protected JPopupMenu mnuPopup = new JPopupMenu();
	protected JMenuItem itmAddColumn = new JMenuItem("Add Column");
	protected JMenuItem itmRestoreColumn = new JMenuItem("Restore Column");
	protected JMenuItem itmDeleteColumn = new JMenuItem("Delete Column");
	protected JMenuItem itmFormatColumn = new JMenuItem("Format Column");
	protected JMenuItem itmSortAscending = new JMenuItem("Sort Ascending");
	protected JMenuItem itmSortDescending = new JMenuItem("Sort Descending");
	protected JMenuItem itmTopX = new JMenuItem("Show Top N Rows");
	protected JMenuItem itmBottomX = new JMenuItem("Show Bottom N Rows");

	protected JToolBar toolBar = new JToolBar();
	protected JButton btnUpdateTotals = new JButton("Update Totals");
	protected JLabel lblRowCount = new JLabel("", SwingConstants.CENTER);

	/**
	 * The grid displays dataSetView rather than tableDataSet; jbInit makes tableDataSet the view's
	 * storage, so operations are performed against the view.
	 */
	protected GridControl gridControl = new GridControl();
	protected DataSetView dataSetView = new DataSetView();
	protected TableDataSet tableDataSet = new TableDataSet();
	/**
	 * Collects the outputToString text of operations run from this window plus messages from the
	 * report's change events; doSaveReport writes this text out as the script and doPrintReport
	 * prints it page by page.
	 */
	protected PrintableJTextArea textArea = new PrintableJTextArea(this, 5, 40);
	protected JScrollPane scrTextArea = new JScrollPane(textArea,
		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	protected JPanel pnlTextArea = new JPanel(new BorderLayout());
	protected JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	/**
	 * Declared after gridControl and dataSetView because its constructor receives both, and field
	 * initializers run in declaration order.
	 */
	protected TotalsTable tblTotals = new TotalsTable(gridControl, dataSetView);
	protected JScrollPane
		scrTotals = new JScrollPane(
			tblTotals,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
		);

	/**
	 * Contains the list of operations.
	 */
	Report report = new Report();
	/**
	 * Static, so numbering is shared by all report windows; the post-increment in
	 * getNextReportNumber returns 1 on the first call, then 2, and so on.
	 */
	protected static int reportNum = 1;
	/**
	 * Owner for the requirement dialogs that runReport shows; it is whatever frame the caller
	 * passed to the constructor.
	 */
	protected JFrame parent = null;
	/**
	 * Caption of the column a header drag started on; doMoveColumn sets it when a move starts and
	 * clears it once the move is recorded.
	 */
	protected String movingColumnName = null;
	String[] units = null;

	/**
	 * jbInit builds the whole window first, then the given report replaces the default one and
	 * this window subscribes to its change events, whose messages stateChanged appends to the
	 * Commands area. Any failure is only printed, which can leave the window partly built.
	 */
	public ReportGUI(Report report, JFrame parent) {
		try {
			jbInit();

			this.report = report;
			report.addChangeListener(this);
			this.parent = parent;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires every menu item, popup item and button to its do* method, connects dataSetView and
	 * gridControl to the listeners here, and lays the window out with toolbar, grid and totals
	 * table stacked in the centre and the Commands panel at the bottom. The true argument to
	 * getKeyStroke makes the Ctrl shortcuts fire on key release.
	 */
	private void jbInit() throws Exception	{
		// Setup Action Handlers.
		mnuFile.setMnemonic('F');

		itmOpen.setMnemonic('O');
		itmOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK, true));
		itmOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doOpen();
			}
		});
		itmOpen.setEnabled(false);	// FIXME Implement.

		itmSaveData.setMnemonic('S');
		itmSaveData.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK, true));
		itmSaveData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSaveData();
			}
		});

		itmSaveReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSaveReport();
			}
		});

		itmPrintData.setMnemonic('P');
		itmPrintData.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK, true));
		itmPrintData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doPrintData();
			}
		});

		itmPrintReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doPrintReport();
			}
		});

		itmClose.setMnemonic('C');
		itmClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doClose();
			}
		});

		itmReportReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doReset();
			}
		});

		itmReportSort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSort();
			}
		});

		itmReportFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doFilter();
			}
		});

		itmReportAddColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAddColumn();
			}
		});

		itmReportDeleteColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDeleteColumn();
			}
		});

		itmReportFormatColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doFormatColumn();
			}
		});

		// Top passes true and Bottom passes false; doShowTopX hands this flag to the sort as its
		// descending setting.
		itmReportShowTopX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doShowTopX(true);
			}
		});

		itmReportShowBottomX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doShowTopX(false);
			}
		});

		itmChartArea.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAreaChart();
			}
		});

		itmChartBar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doBarChart();
			}
		});

		itmChartPie.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doPieChart();
			}
		});

		itmAddColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAddColumn();
			}
		});

		itmRestoreColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					doRestoreColumn();
			}
		});

		itmDeleteColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDeleteColumn();
			}
		});

		itmFormatColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doFormatColumn();
			}
		});

		// Ascending passes false and Descending passes true, because doSortSelectedColumn takes an
		// isDescending flag.
		itmSortAscending.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSortSelectedColumn(false);
			}
		});

		itmSortDescending.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSortSelectedColumn(true);
			}
		});

		itmTopX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doShowTopX(true);
			}
		});

		itmBottomX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doShowTopX(false);
			}
		});

		btnUpdateTotals.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doUpdateTotals();
			}
		});

		// Setup Data Tables.
		dataSetView.setStorageDataSet(tableDataSet);
		dataSetView.addDataChangeListener(this);
		dataSetView.addOpenListener(this);
		dataSetView.setEnableDelete(true);

		gridControl.setDataSet(dataSetView);
		// The grid's own popup is off so the mouse handler below can show mnuPopup instead, and
		// header-click sorting is off so every sort goes through a SortOperation and lands in the
		// script.
		gridControl.setShowPopup(false);
		gridControl.setReadOnly(true);
		gridControl.setMinimumSize(new Dimension(10,10));
		gridControl.setSortOnHeaderClick(false);
		// Paired with the totals scrollbar listener further down; adjustmentValueChanged copies
		// each bar's value to the other.
		gridControl.getHorizontalScrollBar().addAdjustmentListener(this);
		gridControl.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// Show the popup menu on a middle or right button press.
				int modifierMask = me.getModifiers();
				// Either the middle or the right button opens the popup; a left press does nothing
				// here.
				if (
					(modifierMask & InputEvent.BUTTON2_MASK) != 0 ||
					(modifierMask & InputEvent.BUTTON3_MASK) != 0
				) {
					// The popup position is the press point minus the viewport's scroll offset;
					// e.g. with the view scrolled to x 200, a press at x 250 shows the menu at x
					// 50.
					Point viewPoint = gridControl.getViewport().getViewPosition();

					mnuPopup.show(
						gridControl,
						me.getX() - viewPoint.x,
						me.getY() - viewPoint.y
					);
				}
			}
		});

		// Two header listeners are attached: this window, whose headerItemResizing copies widths
		// to the totals table, and the adapter below, which records moves and forwards resizes to
		// doResizeColumn. A resize therefore reaches both.
		gridControl.addHeaderListener(this);
		gridControl.addHeaderListener(
			new HeaderListener() {
				public void headerItemClicked(HeaderEvent he) { }
				public void headerItemMoving(HeaderEvent he) {
					doMoveColumn(he);
				}
				public void headerItemResizing(HeaderEvent he) {
					doResizeColumn(he);
				}
			}
		);

		// Setup Menu.
		mnuFile.add(itmOpen);
		mnuFile.add(itmSaveData);
		mnuFile.add(itmSaveReport);
		mnuFile.add(itmPrintData);
		mnuFile.add(itmPrintReport);
		mnuFile.add(itmClose);

		menuReport.add(itmReportReset);
		menuReport.add(itmReportSort);
		menuReport.add(itmReportFilter);
		menuReport.add(itmReportAddColumn);
		itmReportAddColumn.setEnabled(false);
		menuReport.add(itmReportDeleteColumn);
		menuReport.add(itmReportFormatColumn);

		menuChart.add(itmChartArea);
		itmChartArea.setEnabled(false);
		menuChart.add(itmChartBar);
		menuChart.add(itmChartPie);
		itmChartPie.setEnabled(false);

		jMenuBar1.add(mnuFile);
		jMenuBar1.add(menuReport);

		setJMenuBar(jMenuBar1);

		// Setup Popup Menu.
		mnuPopup.add(itmSortAscending);
		mnuPopup.add(itmSortDescending);
		mnuPopup.add(itmTopX);
		mnuPopup.add(itmBottomX);
		mnuPopup.addSeparator();
		mnuPopup.add(itmAddColumn);
		itmAddColumn.setEnabled(false);
		mnuPopup.add(itmRestoreColumn);
		mnuPopup.add(itmDeleteColumn);
		mnuPopup.add(itmFormatColumn);
		mnuPopup.setLightWeightPopupEnabled(true);

		// Setup Toolbar.
		toolBar.add(btnUpdateTotals);

		lblRowCount.setMinimumSize(new Dimension(50, 15));
		lblRowCount.setVerticalAlignment(SwingConstants.CENTER);

		JPanel pnlRowCount = new JPanel(new BorderLayout());
		pnlRowCount.add(lblRowCount, BorderLayout.CENTER);
		pnlRowCount.setBorder(BorderFactory.createRaisedBevelBorder());
		toolBar.add(pnlRowCount);

		// Setup Totals Table.
		tblTotals.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Mirrors the grid's scrollbar listener above; both bars report to adjustmentValueChanged.
		scrTotals.getHorizontalScrollBar().addAdjustmentListener(this);

		// Setup Text-Area for Scrolling.
		pnlTextArea.setBorder(
			BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				"Commands",
				TitledBorder.LEFT,
				TitledBorder.TOP
			)
		);
		pnlTextArea.add(scrTextArea, BorderLayout.CENTER);
		textArea.setEditable(false);

		getContentPane().setLayout(new BorderLayout());
		JPanel pnlGrid = new JPanel(new BorderLayout());
		pnlGrid.add(toolBar, BorderLayout.NORTH);
		pnlGrid.add(gridControl, BorderLayout.CENTER);
		pnlGrid.add(scrTotals, BorderLayout.SOUTH);

	    pnlTextArea.setPreferredSize(new Dimension(600, 50));
	    pnlTextArea.setMinimumSize(new Dimension(600, 0));
	    pnlTextArea.setMaximumSize(new Dimension(600, 100));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlGrid, BorderLayout.CENTER);
		getContentPane().add(pnlTextArea, BorderLayout.SOUTH);

		Dimension dim = new Dimension(600,500);
		setMinimumSize(dim);
		setPreferredSize(dim);
	}

	public Report getReport() { return report; }
	public DataSet getDataSet() { return dataSetView; }

	/**
	 * Runs the report's stored operations into the grid once its required values are set. The loop
	 * has no body: while the report is not ready it shows the requirement dialogs and checks
	 * again, stopping when the report becomes ready or a dialog round returns false; a report that
	 * is already ready shows no dialog. Batch mode is on around execute, then totals and the row
	 * count are rebuilt from the result. Any exception is printed and shown as an error dialog.
	 */
	public void runReport() {
		try {
			// Continue to show requirements dialogs until the
			// necessary values are filled in or Cancel.
			boolean keepGoing;
			for (
				keepGoing = true;
				!report.isReady() && keepGoing;
				keepGoing = report.showRequirementsDialogs(parent)
			);

			// keepGoing is false only when a dialog round returned false, which aborts before the
			// grid is touched.
			if (!keepGoing) return;

			gridControl.setBatchMode(true);
			report.execute(gridControl.getDataSet(), gridControl);
			gridControl.setBatchMode(false);

			doUpdateTotals();
			updateRowCount();
		}catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void update(int updateCode, Object arg) {
	}

	/**
	 * Writes the given text to the file.
	 */
	public void writeFile(File file, String text) throws IOException	{
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/**
	 * Keeps grid and totals table at the same horizontal position: an event from the totals bar
	 * moves the grid bar, and an event from any other bar moves the totals bar. Both take the same
	 * raw value, which lines the columns up only while the two share column widths.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getAdjustable() == scrTotals.getHorizontalScrollBar()) {
			gridControl.getHorizontalScrollBar().setValue(e.getValue());
		} else {
			scrTotals.getHorizontalScrollBar().setValue(e.getValue());
		}
	}

	public void closed(DataSet ds) { }
	public void closing(DataSet ds) { }
	public void dataChanged(DataChangeEvent e) { }
	public void headerItemClicked(HeaderEvent e) { }
	/**
	 * Copies the width of the grid column being resized to the totals column at the same index,
	 * marks it as the header's resizing column and repaints, so the totals follow the drag. This
	 * relies on both tables keeping columns in the same order, which opened and doUpdateTotals set
	 * up from the grid's captions.
	 */
	public void headerItemResizing(HeaderEvent e) {
		int index = e.getIndex();
		TableColumn tc = tblTotals.getColumnModel().getColumn(index);
		int width = gridControl.getColumnWidth(index);
		tc.setPreferredWidth(width);
		tblTotals.getTableHeader().setResizingColumn(tc);
		tblTotals.getTableHeader().repaint();
		repaint();
	}
	public void headerItemMoving(HeaderEvent e) { }

	public void opening(DataSet ds) { }
	/**
	 * Builds the totals table when the view opens: captions come from the grid, units and data
	 * types from the DataSet columns, widths from the grid, and then each DOUBLE column is summed
	 * over every row of the view. Grid index i is read as DataSet column i here, whereas
	 * doUpdateTotals matches grid columns to DataSet columns by caption.
	 */
	public void opened(DataSet ds) {

		// FIXME Check with Borland as to which indices are
		// refering to: GridControl or DataSetView.
		// Setup Column Names, Units, etc, for the Totals Table.
		int numCols = gridControl.getColumnCount();
		String[] captions = gridControl.getColumnCaptions();
		tblTotals.setColumnNames(captions);

		String[] units = new String[numCols];
		Column[] columns = dataSetView.getColumns();
		int dataTypes[] = new int[numCols];
		int widths[] = new int[numCols];
		for (int i = numCols - 1; i >= 0; i--) {
			// Every column must be a ColumnWithUnits; any other column type stops this method with
			// a ClassCastException.
			ColumnWithUnits col = (ColumnWithUnits)columns[i];
			units[i] = col.getUnits();
			dataTypes[i] = col.getDataType();
			widths[i] = gridControl.getColumnWidth(i);
		}
		tblTotals.setUnits(units);

		String[] rowHeaders = tblTotals.getRowHeaders();
		JPanel pnlRowHeader = new JPanel();
		pnlRowHeader.setLayout(new BoxLayout(pnlRowHeader, BoxLayout.Y_AXIS));
		for (int i = 0; i < rowHeaders.length; i++) {
			JLabel lbl = new JLabel(rowHeaders[i], SwingConstants.CENTER);
			pnlRowHeader.add(lbl);
		}
		// The row-header panel is fixed at 32 pixels wide, with its height taken as the header
		// count times the totals table's row count.
		Dimension dim = new Dimension(32, rowHeaders.length * tblTotals.getRowCount());
		pnlRowHeader.setMinimumSize(dim);
		pnlRowHeader.setPreferredSize(dim);
		pnlRowHeader.setMaximumSize(dim);
		scrTotals.setRowHeaderView(pnlRowHeader);

		// Packs the indices of DOUBLE columns into the front of colsWithDoubles, with colSize
		// counting them; for types STRING, DOUBLE, INT, DOUBLE the array starts 1, 3 and colSize
		// ends at 2.
		int[] colsWithDoubles = new int[numCols];
		int colSize = 0;

		for (int i = 0; i < numCols; i++) {
			if (dataTypes[i] == Variant.DOUBLE)
				colsWithDoubles[colSize++] = i;
		}
		try {
			int numRows = dataSetView.getRowCount();
			double[] totals = new double[numCols];
			DataRow dataRow = new DataRow(dataSetView);

			// Scan from last row to first.
			for (int i = numRows - 1; i >= 0; i--) {
				dataSetView.getDataRow(i, dataRow);
				for (int j = colSize - 1; j >= 0; j--)
					totals[colsWithDoubles[j]] += dataRow.getDouble(colsWithDoubles[j]);
			}
			// Only DOUBLE columns get a Double total; every other entry stays null.
			Double[] totalsObj = new Double[numCols];
			for (int i = colSize -1; i >= 0; i--)
				totalsObj[colsWithDoubles[i]] = new Double(totals[colsWithDoubles[i]]);
			tblTotals.setTotals(totalsObj);
		}catch(DataSetException dse) {
			dse.printStackTrace();
			JOptionPane.showMessageDialog(this, dse.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		tblTotals.setWidths(widths);
	}
	public void postRow(DataChangeEvent e) { }

	public void addOperation(ReportOperation op) {
	}

	public void doAreaChart() {
	}

	/**
	 * Builds a BarChartOperation and, if its dialog returns OK, performs it against the view,
	 * appends its text to the Commands area and adds it to the report. A failure in perform skips
	 * both the append and the addOperation, so the script records no chart that was not produced.
	 */
	public void doBarChart() {
		// With 25 rows or fewer no question is asked and the
		// chart proceeds; with more, only Yes continues.
		int result = JOptionPane.YES_OPTION;
		if (gridControl.getRowCount() > 25)
			result = JOptionPane.showConfirmDialog(
				this,
				"Producing a Bar Chart with more than 25 items will create a crowded chart in\n" +
				"which all of the X-axis values may not be visible.\n" +
				"Proceed anyway?",
				"Too many rows",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE
			);

		if (result == JOptionPane.YES_OPTION) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			BarChartOperation chartOp = new BarChartOperation(rootObject, this, dataSetView);

			// The operation is performed and recorded only when its dialog returns OK.
			if (chartOp.showReportOperationGUI() == JOptionPane.OK_OPTION) {
				try {
					chartOp.perform(dataSetView, gridControl);
					textArea.append(chartOp.outputToString());
					report.addOperation(chartOp);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}catch(Exception e) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Closes the ReportGUI.
	 */
	void doClose() {
		// The view is closed first; a close error is printed and the window is disposed anyway.
		try {
			dataSetView.close();
		}catch(DataSetException dse) { dse.printStackTrace(); }
		dispose();
	}

	public void doPieChart() {
	}

	public void doAddColumn() {
	}

	/**
	 * Deletes the selected column from the table's view of the data.
	 */
	public void doDeleteColumn() {
		String caption = null;
		try {
			// getSelectedColumn gives a grid index, but the operation is keyed by that column's
			// caption, so the recorded script names the column rather than a position.
			int viewIndex = getSelectedColumn();

			// At least one column must exist and be selected.
			if (viewIndex > -1) {

				caption = gridControl.getColumnView(viewIndex).getCaption();
				ColumnOrderOperation orderOp = new ColumnOrderOperation(ColumnOrderOperation.DELETE, rootObject);
				orderOp.setColumnName(caption);

				// perform runs before the append and addOperation, so a failing delete is neither
				// shown nor recorded; the DataSetException branch puts the caption in its message.
				orderOp.perform(dataSetView, gridControl);
				textArea.append(orderOp.outputToString());
				report.addOperation(orderOp);
			}
		}catch(DataSetException dse) {
			dse.printStackTrace();
			JOptionPane.showMessageDialog(this,
				new StringBuffer("Error reading DataSet Column ").append(caption).append(". ")
																 .append(dse.getMessage())
																 .toString(),
				"DataSet Error",
				JOptionPane.ERROR_MESSAGE
			);
		}catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shows the filter dialog and, on OK, performs the filter in batch mode, records it, then
	 * refreshes the row count and totals because the filter changes which rows the view holds. The
	 * cursor returns to default in finally whether or not perform failed.
	 */
	public void doFilter() {
		FilterOperation filter = new FilterOperation(dataSetView, rootObject);

		if (filter.showReportOperationGUI() == JOptionPane.OK_OPTION) {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				gridControl.setBatchMode(true);
				filter.perform(dataSetView, gridControl);
				textArea.append(filter.outputToString());
				report.addOperation(filter);
				gridControl.setBatchMode(false);
				updateRowCount();
				doUpdateTotals();	// FIXME Automate this.
			}catch(Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
			}finally {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Formats the selected grid column. Its grid caption is used as the DataSet column name for
	 * getColumn, so the lookup succeeds only when the two agree, and otherwise the
	 * DataSetException branch reports the column index. The operation gets both the DataSet column
	 * and the grid's ColumnView, and repaint after OK shows the new format.
	 */
	public void doFormatColumn() {
		int colIndex = getSelectedColumn();

		try {
			if (colIndex > -1) {

				String colName = gridControl.getColumnCaptions()[colIndex];

				Column selectedColumn = dataSetView.getColumn(colName);
				ColumnView view = gridControl.getColumnView(colIndex);
				ColumnScreenFormatOperation op = new ColumnScreenFormatOperation(rootObject, colName, selectedColumn, view);
				if (op.showReportOperationGUI() == JOptionPane.OK_OPTION) {
					op.perform(dataSetView, gridControl);
					textArea.append(op.outputToString());
					report.addOperation(op);
					repaint();
				}
			}

		}catch(DataSetException dse) {	// Hit by dataSetView.getColumn(colName).
			dse.printStackTrace();
			JOptionPane.showMessageDialog(this,
				new StringBuffer("Error reading DataSet Column ").append(colIndex).append(". ")
																 .append(dse.getMessage())
																 .toString(),
				"DataSet Error",
				JOptionPane.ERROR_MESSAGE
			);
		}catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Implements logic to handle "Move Column" events.
	 */
	public void doMoveColumn(HeaderEvent he) {
		// Only IDs 1 and 3 are handled, as start and finish of a move; any other ID does nothing.
		int ID = he.getID();
		switch(ID) {
			case 1:	// Move started: remember the column.
				int index = he.getIndex();
				ColumnView view = gridControl.getColumnView(index);
				movingColumnName = view.getCaption();
				break;

			case 3:	// Move finished: record the new position.
				String[] captions = gridControl.getColumnCaptions();

				// Look for moved column's final location (0 to n - 1).
				int finalIndex = -1;
				// Scans captions from the end, so if two columns shared a caption the highest
				// index would win; finalIndex stays -1 when no caption matches.
				for (int i = captions.length - 1; i >= 0; i--)
					if (movingColumnName.equals(captions[i])) {
						finalIndex = i;
						break;
					}

				// The operation is not performed here, since the grid already shows the column in
				// its new place; it only records the column name and final index in the Commands
				// area and the report.
				ColumnOrderOperation orderOp = new ColumnOrderOperation(ColumnOrderOperation.MOVE, rootObject);
				orderOp.setColumnName(movingColumnName);
				orderOp.setViewIndex(finalIndex);
				textArea.append(orderOp.outputToString());
				report.addOperation(orderOp);
				movingColumnName = null;
				break;
		}	// switch
	}	// doMoveColumn

	/**
	 * Prints the data in the grid.
	 */
	public void doPrintData() {
		try {
			// No dialog is shown; the operation is performed straight away and recorded only if
			// perform does not throw.
			FilePrintOperation printOp = new FilePrintOperation(rootObject);
			printOp.perform(dataSetView, gridControl);
			textArea.append(printOp.outputToString());
			report.addOperation(printOp);
		}catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Prints the report (commands that were executed).
	 */
	public void doPrintReport() {
		// The Commands text area supplies both the page count and the Printable for each page; if
		// the user cancels the print dialog nothing is printed.
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(textArea);
		if (job.printDialog()) {
			try {
				job.print();
			}catch(Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Resets the underlying data set view, the grid control to the state
	 * of the data set's storage set and empties the text area
	 * associated with the commands executed in running the report.
	 */
	public void doReset() {
		try {
			// Clear text area.
			textArea.setText("");

			// Undo any column moving and deleting.
			report.addOperation(new ColumnOrderOperation(ColumnOrderOperation.ADD, rootObject));

			gridControl.setBatchMode(true);
			report.resetReport(dataSetView, gridControl);
			gridControl.setBatchMode(false);
			gridControl.validate();
			// Only the row count is refreshed here; the totals table keeps its old values until
			// doUpdateTotals runs.
			updateRowCount();
		}catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Handles "Resize Column" events; nothing is done with them yet.
	 */
	public void doResizeColumn(HeaderEvent he) {
		he.getID();
	}	// doResizeColumn

	/**
	 * Pops up a selection list of columns that have previously been
	 * deleted so that the user may bring back any one of them
	 * at a single time.
	 */
	public void doRestoreColumn() {
		// A column counts as deleted when getVisible returns 0; the captions of these columns form
		// the list offered to the user.
		Column[] columns = dataSetView.getColumns();
		Vector deletedColumns = new Vector();
		for (int i = 0; i < columns.length; i++)
			if (columns[i].getVisible() == 0)
				deletedColumns.add(columns[i].getCaption());

		if (!deletedColumns.isEmpty()) {
			// A null result skips the restore; otherwise only the first chosen caption is used.
			Vector chosen = Chooser.chooseNonGUIObservable(
				"Choose a column to restore",
				"",
				deletedColumns,
				false
			);

			if (chosen != null) {
				String restoreColumn = (String)chosen.elementAt(0);
				int i = 0;
				try {
					ColumnView[] oldViews = gridControl.getColumnViews();
					Column col = dataSetView.getColumn(restoreColumn);
					col.setVisible(1);

					// Count the visible columns before the restored one.
					int ordinal = 0;
					// The loop stops on the restored column, so it is not counted even though it
					// was just made visible. With DataSet columns A visible, B hidden, C visible
					// and D being restored, ordinal ends at 2, the grid slot D takes; existing
					// views at ordinal 2 or higher then move up by one.
					columns = dataSetView.getColumns();
					i = 0;
					while (i < dataSetView.getColumnCount()
						&& !restoreColumn.equals(columns[i].getCaption()))
						if (columns[i++].getVisible() != 0)
							ordinal++;

					// Recalculate order values.
					for (i = oldViews.length - 1; i >= 0; i--)
						if (oldViews[i].getOrdinal() >= ordinal)
							oldViews[i].setOrdinal(oldViews[i].getOrdinal() + 1);

					// Restore the column view at its correct location.
					ColumnView[] newViews = gridControl.getColumnViews();
					// newViews is fetched after setVisible and must hold one more view than
					// oldViews. The first ordinal views are copied unchanged, the views of
					// oldViews from ordinal on shift one slot right, and the slot at ordinal keeps
					// the view getColumnViews returned there with its ordinal set to match; old X,
					// Y, Z with ordinal 2 become X, Y, new, Z.
					System.arraycopy(oldViews, 0, newViews, 0, ordinal);

					// Insert the restored view into the new ColumnView array.
					newViews[ordinal].setOrdinal(ordinal);
					System.arraycopy(oldViews, ordinal, newViews, ordinal + 1, oldViews.length - ordinal);
					gridControl.setColumnViews(newViews);
				}catch(DataSetException dse) {
					dse.printStackTrace();
					JOptionPane.showMessageDialog(this,
						new StringBuffer("Error reading DataSet Column ").append(restoreColumn).append(". ")
																		 .append(dse.getMessage())
																		 .toString(),
						"DataSet Error",
						JOptionPane.ERROR_MESSAGE
					);
				}
			}
		}
	}

	/**
	 * Saves the current data, using the file attributes of the
	 * FileLoadOperation at the front of the report's operations list.
	 */
	public void doSaveData() {
		try {
			// The report's first operation must be a FileLoadOperation; any other type throws
			// ClassCastException, which the catch below shows as an error dialog. Its first
			// FileAttributes entry is passed to the save operation.
			FileLoadOperation loadOp = (FileLoadOperation)report.operations.front();

			FileAttributes attr = (FileAttributes)loadOp.getFileAttributes().at(0);
			FileSaveOperation saveOp = new FileSaveOperation(rootObject, null, attr);

			if (saveOp.showReportOperationGUI() == JOptionPane.OK_OPTION) {
				saveOp.perform(dataSetView, gridControl);
				textArea.append(saveOp.outputToString());
				report.addOperation(saveOp);
			}
		}catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Asks for a row count and shows only that many top or bottom
	 * rows, sorted by the selected column.
	 */
	public void doShowTopX(boolean showTop) {
		int index = getSelectedColumn();
		if (index > -1) {
			String name = gridControl.getColumnCaptions()[index];
			String rowStr = JOptionPane.showInternalInputDialog(
				this,
				"Enter the number of rows to show",
				new StringBuffer("Show ").append((showTop ? "TOP" : "Bottom")).append(" X Rows").toString(),
				JOptionPane.INFORMATION_MESSAGE
			);


			// A null reply means the input dialog was cancelled, and nothing happens.
			if (rowStr != null) {
				try {
					int numRows = Integer.parseInt(rowStr);
					// showTop goes in as the single key's descending flag, so Top sorts the
					// selected column descending and Bottom ascending, and setNumRowsToShow then
					// limits how many rows are shown.
					SortOperation sort = new SortOperation(
						rootObject,
						new String[]{name},
						new boolean[]{showTop},
						false,
						dataSetView
					);
					sort.setNumRowsToShow(numRows);
					sort.perform(dataSetView, gridControl);
					report.addOperation(sort);
					textArea.append(sort.outputToString());
				}catch(NumberFormatException nfe) {
					JOptionPane.showInternalMessageDialog(
						this,
						"You must enter a number for the rows!",
						"Number Required",
						JOptionPane.ERROR_MESSAGE
					);
				}catch(IOException ioe) {
					ioe.printStackTrace();
					JOptionPane.showInternalMessageDialog(this, ioe.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
				}catch(DataSetException dse) {
					dse.printStackTrace();
					JOptionPane.showInternalMessageDialog(this, dse.getMessage(), "Data Error", JOptionPane.ERROR_MESSAGE);
				}catch(ReportException re) {
					re.printStackTrace();
					JOptionPane.showInternalMessageDialog(this, re.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
				}
				// Totals and row count are refreshed after any outcome, including a non-numeric
				// entry that sorted nothing.
				doUpdateTotals();
				updateRowCount();
			}
		}
	}

	/**
	 * This is the "Save As ..." action.
	 */
	public String doSaveReport() {
		String fileName = null;
		JFileChooser fc = new JFileChooser(Main.getUserPath());

		fc.setDialogTitle("Save Script");
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			if (f != null) {
				fileName = f.getAbsolutePath();
				// YES is the default so a new file is written without asking; for an existing
				// file, No or Cancel skips the write.
				int confirm = JOptionPane.YES_OPTION;	// Default to overwritting.
				if (f.exists())
					confirm = JOptionPane.showConfirmDialog(
						this,
						"File exists. Overwrite?",
						"File Exists",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE
					);

				if (confirm == JOptionPane.YES_OPTION) {
					try {
						writeFile(f, textArea.getText());
					}catch(IOException ioe) {
						ioe.printStackTrace();
						JOptionPane.showMessageDialog(this, ioe.getMessage(), "Error Writing File", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		// The path is returned whenever a file was chosen, even if the overwrite was declined or
		// the write failed; it is null only when the chooser was cancelled or gave no file.
		return fileName;
	}

	/**
	 * Shows the sort dialog and sorts the data as chosen there.
	 */
	public void doSort() {
		// The sort keys come from the dialog; the sort is performed in batch mode and recorded
		// only on OK, and the row count and totals are not refreshed here.
		SortOperation sort = new SortOperation(dataSetView, rootObject);
		if (sort.showReportOperationGUI() == JOptionPane.OK_OPTION) {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				gridControl.setBatchMode(true);
				sort.perform(dataSetView, gridControl);
				textArea.append(sort.outputToString());
				report.addOperation(sort);
				gridControl.setBatchMode(false);
			}catch(IOException ioe) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(this, ioe.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
			}catch(DataSetException dse) {
				dse.printStackTrace();
				JOptionPane.showMessageDialog(this, dse.getMessage(), "Data Error", JOptionPane.ERROR_MESSAGE);
			}catch(ReportException re) {
				re.printStackTrace();
				JOptionPane.showMessageDialog(this, re.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
			}finally {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Sort the selected column either ascending or descending depending
	 * on the given boolean variable.
	 */
	public void doSortSelectedColumn(boolean isDescending) {
		// Sorts by one key, the selected column's caption, with isDescending as its only order
		// flag; nothing happens when no cell is selected.
		int index = getSelectedColumn();
		if (index > -1) {
			String name = gridControl.getColumnCaptions()[index];
			try {
				SortOperation sort = new SortOperation(
					rootObject,
					new String[]{name},
					new boolean[]{isDescending},
					false,
					dataSetView
				);
				sort.perform(dataSetView, gridControl);
				report.addOperation(sort);
				textArea.append(sort.outputToString());
			}catch(IOException ioe) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(this, ioe.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
			}catch(DataSetException dse) {
				dse.printStackTrace();
				JOptionPane.showMessageDialog(this, dse.getMessage(), "Data Error", JOptionPane.ERROR_MESSAGE);
			}catch(ReportException re) {
				re.printStackTrace();
				JOptionPane.showMessageDialog(this, re.getMessage(), "Report Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Rebuilds the totals table from the grid's current columns, which may be fewer or reordered
	 * after deletes and moves. Each grid column is matched to its DataSet column by caption, then
	 * units, types and widths are gathered per grid column, DOUBLE columns are summed over every
	 * row of the view, and the sums are stored at grid positions.
	 */
	public void doUpdateTotals() {
		int numCols = gridControl.getColumnCount();
		String[] captions = gridControl.getColumnCaptions();
		tblTotals.setColumnNames(captions);

		String[] units = new String[numCols];
		Column[] columns = dataSetView.getColumns();
		// Map each grid column to its index in the DataSet.
		int[] dataSetIndex = new int[numCols]; 
		// Every grid caption must exist among the DataSet columns, or k runs past the array's end.
		// With grid captions C, A and DataSet columns A, B, C, dataSetIndex becomes 2, 0.
		for (int i=0, k=0; i<numCols; i++) { 
			k=0;
			while(!captions[i].equals(columns[k].getCaption())) {
				k++;
			}
			dataSetIndex[i] = k; 
		}

		int dataTypes[] = new int[numCols];
		int widths[] = new int[numCols];

		// Scan from last column index to 0.
		for (int i = numCols - 1; i >= 0; i--) {
			ColumnWithUnits col = (ColumnWithUnits)columns[dataSetIndex[i]];
			units[i] = col.getUnits();
			dataTypes[i] = col.getDataType();
			widths[i] = gridControl.getColumnWidth(i);
		}
		tblTotals.setUnits(units);

		String[] rowHeaders = tblTotals.getRowHeaders();
		JPanel pnlRowHeader = new JPanel();
		pnlRowHeader.setLayout(new BoxLayout(pnlRowHeader, BoxLayout.Y_AXIS));
		for (int i = 0; i < rowHeaders.length; i++) {
			JLabel lbl = new JLabel(rowHeaders[i], SwingConstants.CENTER);
			pnlRowHeader.add(lbl);
		}
		Dimension dim = new Dimension(32, rowHeaders.length * tblTotals.getRowCount());
		pnlRowHeader.setMinimumSize(dim);
		pnlRowHeader.setPreferredSize(dim);
		pnlRowHeader.setMaximumSize(dim);
		scrTotals.setRowHeaderView(pnlRowHeader);

		int[] colsWithDoubles = new int[numCols];
		int colSize = 0;

		for (int i = 0; i < numCols; i++) {
			if (dataTypes[i] == Variant.DOUBLE)
				colsWithDoubles[colSize++] = i;
		}

		try {
			int numRows = dataSetView.getRowCount();
			double[] totals = new double[numCols];
			DataRow dataRow = new DataRow(dataSetView);

			// Scan from last row to first.
			for (int i = numRows - 1; i >= 0; i--) {
				dataSetView.getDataRow(i, dataRow);

				// The DataRow holds the DataSet's columns, so each value is read by DataSet index
				// while its total is stored at the grid index; in the example above, grid column 0
				// sums DataSet column 2.
				for (int j = colSize - 1; j >= 0; j--) {
					// Read the value through the column's DataSet index.
					totals[colsWithDoubles[j]] += dataRow.getDouble(dataSetIndex[colsWithDoubles[j]]);
				}
			}
			Double[] totalsObj = new Double[numCols];

			for (int i = colSize -1; i >= 0; i--)
				totalsObj[colsWithDoubles[i]] = new Double(totals[colsWithDoubles[i]]);

			tblTotals.setTotals(totalsObj);
		}catch(DataSetException dse) {
			dse.printStackTrace();
			JOptionPane.showMessageDialog(this, dse.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		tblTotals.setWidths(widths);
	}

	void doOpen() { }

	/**
	 * Returns the grid column of the first selected cell, or -1 if none.
	 */
	public int getSelectedColumn() {
		int index = -1;
		if (gridControl.getColumnCount() > 0) {
			WritableMatrixSelection sel = gridControl.getSelection();
			if (sel != null) {
				// With several cells selected, only the first location returned decides the
				// column.
				MatrixLocation[] loc = sel.getAll();
				if (loc != null && loc.length > 0) {
					index = loc[0].column;
				}
			}
		}
		return index;
	}

	/**
	 * The event source is cast to String, so the report must send its message as the source; it is
	 * appended as given, with no line break added.
	 */
	public void stateChanged(ChangeEvent e) {
		String message = (String)e.getSource();
		textArea.append(message);
	}

	public void updateRowCount() {
		// Counts rows through the grid, so the label reflects what the grid currently shows, for
		// example after a filter.
		lblRowCount.setText(new StringBuffer("Number of Rows: ").append(String.valueOf(gridControl.getRowCount())).toString());
	}
	// Static methods
	public static int getNextReportNumber() { return reportNum++; }



	// ================================================================= //
	// ======================= Inner Class ============================= //
	// ================================================================= //
	/**
	 * This extension of JTextArea implements the Printable and Pageable
	 * interfaces so that the text contained here may be printed.
	 */
	static class PrintableJTextArea extends JTextArea implements Printable, Pageable {
		final ReportGUI gui;

		public PrintableJTextArea(ReportGUI gui, int rows, int cols) {
			super(rows, cols);
			this.gui = gui;
		}

		/**
		 * Counts pages against a default PageFormat's imageable height: the cast truncates the
		 * height, rows per page is that height divided by the font height, and pages is the line
		 * count over rows per page, rounded up. E.g. height 648 and font height 15 give 43 rows
		 * per page, so 100 lines need 3 pages.
		 */
		public int getNumberOfPages() {
			FontMetrics fontMetrics = getFontMetrics(getFont());

			PageFormat pageFormat = new PageFormat();
			double pageWidth = pageFormat.getImageableWidth();
			double pageHeight = pageFormat.getImageableHeight();

			double textAreaWidth = getWidth();
			double scale = 1.0;
			if (textAreaWidth > pageWidth) { scale = pageWidth / textAreaWidth; }

			int fontHeight = fontMetrics.getHeight();

			// Number of lines of text in the text area
			int numRows = getLineCount();
			int numRowsPerPage = (int)pageHeight / fontHeight;
			int numPages = (int)Math.ceil((double)numRows / numRowsPerPage);

			return numPages;
		}

		/**
		 * Each page uses a fresh default PageFormat, the same kind getNumberOfPages measures
		 * against, so the page count and the pages printed agree.
		 */
		public PageFormat getPageFormat(int index) { return new PageFormat(); }
		public Printable getPrintable(int index) { return this; }

		/**
		 * Prints one page by painting the whole text area through a shifted, scaled Graphics: it
		 * moves to the imageable origin, shifts up by pageIndex times printingHeight so that
		 * page's first line sits at the top, and shrinks the drawing when the component is wider
		 * than the page. With 43 rows per page and font height 15, printingHeight is 645 and page
		 * 1 is drawn 645 units higher.
		 */
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(Color.black);

			Font font = getFont();
			FontMetrics fontMetrics = getFontMetrics(font);

			double pageWidth = pageFormat.getImageableWidth();
			double pageHeight = pageFormat.getImageableHeight();

			double textAreaWidth = getWidth();
			double scale = 1.0;
			// A text area 800 wide on a page 468 wide gives scale 0.585; an area no wider than the
			// page prints at full size.
			if (textAreaWidth > pageWidth) { scale = pageWidth / textAreaWidth; }

			int fontHeight = fontMetrics.getHeight();
			// Number of lines of text in the text area
			int numRows = getLineCount();
			int numRowsPerPage = (int)pageHeight / fontHeight;
			int numPages = (int)Math.ceil((double)numRows / numRowsPerPage);
			int printingHeight = numRowsPerPage * fontHeight;

			// Returning NO_SUCH_PAGE past the last page tells the print system that no further
			// pages exist.
			if (pageIndex >= numPages) { return Printable.NO_SUCH_PAGE; }
			g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			g2.translate(0.0, -pageIndex * printingHeight);
			g2.scale(scale, scale);
			paint(g2);
			return Printable.PAGE_EXISTS;
		}
	}
}
