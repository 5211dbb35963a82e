/*
 * Presents another table model's rows in sorted order without moving them. An index array maps
 * each view row to a model row, and every read, write and editability query goes through it. Any
 * change event from the wrapped model rebuilds the index in model order and re-applies the last
 * column and direction, so the sort survives edits.
 */
package gov.zenleza.trim.risk.eco;

import java.util.Date;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model in a sorted order. The
 * wrapped model keeps its own order; the sorter keeps an index from view rows
 * to model rows, which is rebuilt whenever the wrapped model changes.
 * Subclasses (GUITableSorter) hook sortByColumn to a table header.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	protected TableModel model;

	/** indexes[viewRow] = model row */
	protected int[] indexes = new int[0];

	/**
	 * -1 means no column has been chosen, so rows stay in model order.
	 */
	protected int sortColumn = -1;

	protected boolean ascending = true;

	public TableSorter(TableModel aModel) {
		model = aModel;
		model.addTableModelListener(this);
		reallocateIndexes();
	}

	/** Resets the index to the model order, then re-applies the last sort. */
	private void reallocateIndexes() {
		indexes = new int[model.getRowCount()];
		for (int row = 0; row < indexes.length; row++) {
			indexes[row] = row;
		}
		// Skips sorting when no column is chosen or the column no longer exists after a model
		// change.
		if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
			sort();
		}
	}

	public void sortByColumn(int column, boolean isAscending) {
		sortColumn = column;
		ascending = isAscending;
		// A stale index is rebuilt, and rebuilding sorts it as well.
		if (indexes.length != model.getRowCount()) {
			reallocateIndexes();
		} else {
			sort();
		}
		fireTableChanged(new TableModelEvent(this));
	}

	/** Stable insertion sort of the index on the sort column. */
	private void sort() {
		for (int i = 1; i < indexes.length; i++) {
			int row = indexes[i];
			int j = i - 1;
			// Strict > never moves a row past an equal one, so ties keep model order. For example,
			// values 5, 2, 5 sort to model rows 1, 0, 2.
			while (j >= 0 && compareRows(indexes[j], row) > 0) {
				indexes[j + 1] = indexes[j];
				j--;
			}
			indexes[j + 1] = row;
		}
	}

	private int compareRows(int row1, int row2) {
		int result = compare(model.getValueAt(row1, sortColumn), model.getValueAt(row2, sortColumn));
		// Negating for descending reverses every rule of compare, so nulls come last. Ties stay 0
		// and keep model order.
		return ascending ? result : -result;
	}

	/** Nulls sort first; numbers, dates, strings and booleans by value, others by toString(). */
	protected int compare(Object o1, Object o2) {
		if (o1 == null && o2 == null) return 0;
		if (o1 == null) return -1;
		if (o2 == null) return 1;
		if (o1 instanceof Number && o2 instanceof Number) {
			double d1 = ((Number) o1).doubleValue();
			double d2 = ((Number) o2).doubleValue();
			// NaN is neither less nor greater than anything, so it ties with every number.
			return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
		}
		if (o1 instanceof Date && o2 instanceof Date) {
			return ((Date) o1).compareTo((Date) o2);
		}
		if (o1 instanceof Boolean && o2 instanceof Boolean) {
			boolean b1 = ((Boolean) o1).booleanValue();
			// false sorts before true.
			return b1 == ((Boolean) o2).booleanValue() ? 0 : (b1 ? 1 : -1);
		}
		// Mixed or other types fall back to comparing their text.
		return o1.toString().compareTo(o2.toString());
	}

	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		fireTableChanged(new TableModelEvent(this));
	}

	private int modelRow(int viewRow) {
		// Rebuilds the index if the row count changed without a change event reaching this sorter.
		if (indexes.length != model.getRowCount()) {
			reallocateIndexes();
		}
		return indexes[viewRow];
	}

	public int getRowCount() { return model.getRowCount(); }

	public int getColumnCount() { return model.getColumnCount(); }

	public String getColumnName(int column) { return model.getColumnName(column); }

	public Class getColumnClass(int column) { return model.getColumnClass(column); }

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelRow(row), column);
	}

	public void setValueAt(Object aValue, int row, int column) {
		// The edit goes to the mapped model row. If the model then fires a change, the index is
		// rebuilt and the edited row may move.
		model.setValueAt(aValue, modelRow(row), column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(modelRow(row), column);
	}
}
