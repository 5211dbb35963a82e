/*
 * Lets the user build the column list that a BarChartOperation will plot. Construction lays out an
 * X-axis combo box above two lists with Add and Delete buttons between them, then calls
 * populateGUI, which fills the combo box and the "All Columns" list from the operation's DataSet.
 * Add and Delete, or a double-click on either list, move one selected caption between the two
 * lists. On OK, getReportOperation writes the X-axis choice followed by the plotted columns back
 * into the shared operation object.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;

import gov.zenleza.trim.property.RootObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Allows the user to choose which column(s) to graph in a bar chart.
 */
public class BarChartOperationGUI extends ReportOperationGUI {

	/**
	 * Holds every visible column caption, independent of the two lists, so any column can serve as
	 * the X axis.
	 */
	protected JComboBox cboXAxis = new JComboBox();
	protected DefaultListModel allModel = new DefaultListModel();
	protected DefaultListModel chartModel = new DefaultListModel();
	protected JList lstColumns = new JList(chartModel);
	protected JList lstAllColumns = new JList(allModel);
	protected JButton btnAdd = new JButton("Add >>");
	protected JButton btnDelete = new JButton("<< Delete");

	//////////////////////////////////////////////////////

	/**
	 * Constructs a BarChartOperationGUI that lets the user choose which
	 * column(s) will appear together in the same bar chart.
	 */
	public BarChartOperationGUI(BarChartOperation op, RootObject rootObject) {
		super(op, rootObject);

		setLayout(new BorderLayout());

		JPanel pnlXAxis = new JPanel(new BorderLayout());
		pnlXAxis.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			"Column on X Axis", TitledBorder.LEFT, TitledBorder.TOP));
		pnlXAxis.add(cboXAxis, BorderLayout.CENTER);

		JPanel pnlAllColumns = new JPanel(new BorderLayout());
		pnlAllColumns.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			"All Columns", TitledBorder.LEFT, TitledBorder.TOP));

		JScrollPane scrAllColumns = new JScrollPane(lstAllColumns, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		pnlAllColumns.add(scrAllColumns, BorderLayout.CENTER);
		pnlAllColumns.setMinimumSize(new Dimension(100, 50));

		// Sizes each cell to the width of this 20-character prototype instead of measuring every
		// entry.
		lstAllColumns.setPrototypeCellValue("12345678901234567890");
		lstAllColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel pnlColumns = new JPanel(new BorderLayout());
		pnlColumns.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			"Columns To Plot", TitledBorder.LEFT, TitledBorder.TOP));

		pnlColumns.add(lstColumns, BorderLayout.CENTER);
		pnlColumns.setMinimumSize(new Dimension(200, 50));
		lstColumns.setPrototypeCellValue("123456789012345678901234567890");
		lstColumns.setMinimumSize(new Dimension(200, 50));
		lstColumns.setPreferredSize(new Dimension(200, 50));
		lstColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		Box pnlButtons = Box.createVerticalBox();

		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAddColumn();
			}
		});

		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDeleteColumn();
			}
		});

		// Double-click is a shortcut for Add; a single click only changes the selection.
		lstAllColumns.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					doAddColumn();
				}
			}
		});

		lstColumns.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					doDeleteColumn();
				}
			}
		});

		pnlButtons.add(btnAdd);
		pnlButtons.add(Box.createVerticalStrut(50));
		pnlButtons.add(btnDelete);

		Box pnlCenter = Box.createHorizontalBox();
		pnlCenter.add(pnlAllColumns);
		pnlCenter.add(Box.createHorizontalStrut(20));
		pnlCenter.add(pnlButtons);
		pnlCenter.add(Box.createHorizontalStrut(20));
		pnlCenter.add(pnlColumns);

		add(pnlXAxis, BorderLayout.NORTH);
		add(pnlCenter, BorderLayout.CENTER);

		setMinimumSize(new Dimension(400, 300));

		// Runs last so the combo box, models and buttons it fills or enables already exist.
		populateGUI(op);
	}

	/**
	 * Moves the column selected in the "All Columns" list to
	 * the "Columns To Plot" list.
	 */
	public void doAddColumn() {
		// getSelectedIndex returns -1 when nothing is selected, so the method then does nothing.
		int index = lstAllColumns.getSelectedIndex();
		if (index > -1) {
			String column = (String)allModel.elementAt(index);
			// The caption is appended to the end of the other list, not returned to its old place:
			// with all [A, B, C], adding B gives all [A, C] and plot [B]; deleting B then gives
			// all [A, C, B].
			allModel.removeElementAt(index);
			chartModel.addElement(column);
		}
	}

	/**
	 * Removes the column selected in the "Columns To Plot"
	 * list and adds it to the "All Columns" list.
	 */
	public void doDeleteColumn() {
		int index = lstColumns.getSelectedIndex();
		if (index > -1) {
			String column = (String)chartModel.elementAt(index);
			chartModel.removeElementAt(index);
			allModel.addElement(column);
		}
	}

	/**
	 * Sets the status in the operation variable (and returns a reference
	 * to it) based on user input.
	 */
	public ReportOperation getReportOperation(RootObject rootObject) {
		BarChartOperation chartOp = (BarChartOperation)operation;

		// One extra slot because BarChartOperation treats element 0 as the X-axis column and the
		// rest as data series.
		String[] names = new String[chartModel.size() + 1];
		names[0] = (String)cboXAxis.getSelectedItem();

		// Keeps the order shown in the plot list: with "Date" in the combo box and plot [Sales,
		// Cost], names becomes ["Date", "Sales", "Cost"].
		for (int i = 1; i < chartModel.size() + 1; i++) {
			names[i] = (String)chartModel.elementAt(i - 1);
		}

		// Changes the operation passed to the constructor, so the caller's reference sees the new
		// columns.
		chartOp.setColumns(names);
		operation = chartOp;

		return operation;
	}

	// inherits JavaDoc comments from parent
	public void populateGUI(ReportOperation op) {

		if (!( op instanceof BarChartOperation)) {
			throw new IllegalArgumentException("op must be a BarChartOperation in " +
			"BarChartOperation.populateGUI()!");
		}

		if (op != null) {
			BarChartOperation chartOp = (BarChartOperation)op;

			DataSet ds = chartOp.getDataSet();
			// Reads the DataSet the operation was built with, so that operation must have one.
			Column[] allColumns = ds.getColumns();
			String curColName = null;

			for (int i = 0; i < allColumns.length; i++) {
				// Skips any column whose visible flag is zero.
				if (allColumns[i].getVisible() != 0) {
					// The list and combo box hold captions, and those captions become the names
					// handed to setColumns.
					curColName = allColumns[i].getCaption();
					// Adds entries without clearing first, so a second call would repeat every
					// caption.
					allModel.addElement(curColName);
					cboXAxis.addItem(curColName);
				}
			}

			// Add stays disabled when no column is visible.
			btnAdd.setEnabled(!allModel.isEmpty());
		}
		else {
			allModel.clear();
			chartModel.clear();
			cboXAxis.removeAllItems();
			btnAdd.setEnabled(false);
			btnDelete.setEnabled(false);
		}
	}

	// inherits JavaDoc comments from parent
	public void doOK() {
		returnValue = JOptionPane.OK_OPTION;

		// Stores the updated operation before the dialog is hidden, so showReportOperationGUI can
		// read the chosen columns back after showDialog returns OK.
		operation = getReportOperation(rootObject);
		dialog.setVisible(false);
	}
}
