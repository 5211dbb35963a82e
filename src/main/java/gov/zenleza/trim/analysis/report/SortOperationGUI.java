/*
 * Dialog panel that edits a SortOperation: the left list holds the visible columns not yet chosen,
 * and the right table holds the chosen sort keys, each with a descending checkbox. A checkbox
 * below sets case sensitivity. populateGUI fills both sides from the operation, and doAdd and
 * doDelete move captions between them by button or double click. When doOK closes the dialog,
 * getReportOperation writes the table and the checkbox back into the operation.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.BooleanTable;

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
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * <p>GUI for SortOperation class.</p>
 * 
 */
public class SortOperationGUI extends ReportOperationGUI
{
	protected BooleanTable tblSortColumns =
		new BooleanTable("Column", "Descending?");
	protected DefaultListModel listModel = new DefaultListModel();
	protected JList lstAllColumns = new JList(listModel);
	protected JCheckBox chkCaseSensitive = new JCheckBox(
		"Sort Case Sensitive?", false);
	protected JButton btnAdd = new JButton("Add >>");
	protected JButton btnDelete = new JButton("<< Delete");
	/**
	 * Maps each listed column caption to its index in the data set's column array, so doDelete can
	 * put a removed column back in its original position.
	 */
	protected HashMap columnsMap = new HashMap(/*unique indices*/false);
	
	/**
	 * The null check comes after super because the super call must be the first statement;
	 * populateGUI runs last, once all components exist.
	 */
	public SortOperationGUI(SortOperation op, RootObject rootObject)
	{
		super(op, rootObject);
		
		if (op == null) {
			throw new IllegalArgumentException("operation cannot be null " +
					"in SortOperationGUI()!");
		}
		
		setLayout(new BorderLayout());
		JScrollPane scrList = new JScrollPane(lstAllColumns,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The prototype value fixes the list's cell width from one twenty-one-character string
		// instead of measuring each entry.
		lstAllColumns.setPrototypeCellValue("012345678901234567890");
		JScrollPane scrTable = new JScrollPane(tblSortColumns,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrTable.setPreferredSize(new Dimension(200, 200));
		
		lstAllColumns.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() > 1)
					doAdd();
			}
		});
		
		tblSortColumns.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() > 1)
					doDelete();
			}
		});
		
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doAdd();
			}
		});
		
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doDelete();
			}
		});
		
		JPanel pnlList = new JPanel();
		pnlList.setBorder(BorderFactory.createTitledBorder(BorderFactory.
			createEtchedBorder(), "All Columns", TitledBorder.LEFT,
			TitledBorder.TOP));
		pnlList.add(scrList);
		
		Box pnlAddDelete = Box.createVerticalBox();
		pnlAddDelete.add(btnAdd);
		pnlAddDelete.add(Box.createVerticalStrut(10));
		pnlAddDelete.add(btnDelete);
		
		JPanel pnlTable = new JPanel();
		pnlTable.setBorder(BorderFactory.createTitledBorder(BorderFactory.
			createEtchedBorder(), "Sort by", TitledBorder.LEFT,
			TitledBorder.TOP));
		pnlTable.add(scrTable);
			
		Box pnlCenter = Box.createHorizontalBox();
		pnlCenter.add(pnlList);
		pnlCenter.add(Box.createHorizontalStrut(20));
		pnlCenter.add(pnlAddDelete);
		pnlCenter.add(Box.createHorizontalStrut(20));
		pnlCenter.add(pnlTable);
		
		JPanel pnlLower = new JPanel(new BorderLayout());
		chkCaseSensitive.setHorizontalAlignment(SwingConstants.CENTER);
		pnlLower.add(chkCaseSensitive, BorderLayout.CENTER);
		
		add(pnlCenter, BorderLayout.CENTER);
		add(pnlLower, BorderLayout.SOUTH);
		
		populateGUI(op);
	}

	/**
	 * Updates the operation field with the table's keys and the case checkbox, then returns that
	 * same field.
	 */
	public ReportOperation getReportOperation(RootObject rootObject)
	{
		SortOperation sort = (SortOperation)operation;
		sort.setSortColumns(tblSortColumns.getLabels(),
				tblSortColumns.getBooleans());
		sort.setCaseSensitive(chkCaseSensitive.isSelected());
		return operation;
	}
	
	/**
	 * A null argument empties every component. Columns whose visibility is 0 are left out of the
	 * list, and each chosen sort key is removed from it so a chosen column is not offered again.
	 */
	public void populateGUI(ReportOperation op)
	{
		if (op != null) {
			if (op instanceof SortOperation) {
				SortOperation sort = (SortOperation)op;
				DataSet ds = sort.dataSet;
				Column[] allColumns = ds.getColumns();
				String curColName = null;
				for (int i = 0; i < allColumns.length; i++) {
					if (allColumns[i].getVisible() == 0)
						continue;
					curColName = allColumns[i].getCaption();
					listModel.addElement(curColName);
					columnsMap.add(curColName, new Integer(i));
				}
				
				String[] sortColumns = sort.getSortColumnNames();
				boolean[] desc = sort.getDescending();
				
				for (int i = 0; i < sortColumns.length; i++) {
					tblSortColumns.addRow(sortColumns[i], desc[i]);
					listModel.removeElement(sortColumns[i]);
				}
				
				chkCaseSensitive.setSelected(sort.isCaseSensitive());
			} else {
				throw new IllegalArgumentException("ReportOperation must be " +
					"a SortOperation in SortOperation.populateGUI()!");
			}
		} else {
			listModel.clear();
			tblSortColumns.clear();
			chkCaseSensitive.setSelected(false);
			columnsMap.clear();
		}
	}
	
	/**
	 * Moves the selected list entry into the table as an ascending key; nothing happens when no
	 * entry is selected.
	 */
	public void doAdd()
	{
		int index= lstAllColumns.getSelectedIndex();
		if (index > -1) {
			String columnToAdd = (String)listModel.get(index);
			tblSortColumns.addRow(columnToAdd, false);
			listModel.removeElementAt(index);
		}
	}
	
	/**
	 * Puts each selected row's column back into the list before the first entry with a larger
	 * original index, keeping data-set order. Example: columns A, B, C have indices 0, 1, 2 and
	 * the list is [A, C]; removing B gives current 1, which is first smaller than C's 2, so B goes
	 * in at position 1, giving [A, B, C]. Selected rows are read from last to first, and the table
	 * rows are deleted only afterwards.
	 */
	public void doDelete()
	{
		int[] indices = tblSortColumns.getSelectedRows();
		if (indices != null && indices.length > 0) {
			for (int i = indices.length - 1; i >= 0; i--) {
				String removedName = (String)tblSortColumns.getValueAt(indices[i], 0);
				if (!listModel.isEmpty()) {
					int current = ((Integer) columnsMap.get(removedName)).intValue();
					boolean inserted = false;
					for (int j = 0; j < listModel.getSize(); j++) {
						int listedIndex = ((Integer)columnsMap.get(listModel.elementAt(j))).intValue();
						if (current < listedIndex) {
							listModel.insertElementAt(removedName, j);
							inserted = true;
							break; // <-- don't add to the end
						}
					}
					if (!inserted)
						listModel.addElement(removedName);
				} else {
					listModel.addElement(removedName);
				}
			}
			tblSortColumns.deleteSelectedRows();
		}
	}
	
	/**
	 * Sets the dialog's result to OK and stores the updated operation before hiding the dialog.
	 */
	public void doOK()
	{
		returnValue = JOptionPane.OK_OPTION;
		operation = getReportOperation(rootObject);
		dialog.setVisible(false);
	}
}
