/*
 * Presents a filtered, reordered view of another PRDataModel. The indexes array maps each visible
 * row to a row of baseModel, and every row-based read, write or parameter lookup goes through it.
 * reallocateIndexes rebuilds that mapping, keeping only references the optional PPanel includes,
 * and a merge sort over the array reorders it by the current sort column. Clicks on a JTable
 * header pick or clear that column and its direction. revalidate then reruns base revalidation,
 * filtering and sorting in that order. Parameter values are compared through the nested
 * ParameterStringer visitor, which turns a type and value into text.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.distribution.Distribution;
import gov.zenleza.mims.cse.parameter.distribution.DistributionType;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.FileMethods;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A <code>TableSorter</code> may be used to sort the list of rows in a <code>PRDataModel</code>.
 *
 */
public class TableSorter extends PRDataModel {
	/**
	 * The wrapped model. Row numbers given to it are base rows taken from indexes, never view
	 * rows.
	 */
	protected PRDataModel baseModel;

	public TableSorter(PRDataModel baseModel, boolean inScenario, CommandProcessor commandProcessor) {
		this(baseModel, inScenario, commandProcessor, null);
	}

	/**
	 * baseModel and ppanel must both be assigned before reallocateIndexes, since it reads them to
	 * build the row mapping. The base parameter specifier is copied from the wrapped model.
	 */
	public TableSorter(PRDataModel baseModel, boolean inScenario, CommandProcessor commandProcessor, PPanel ppanel) {
		super(baseModel.getColumnTypes(), inScenario, baseModel.isInScenario, commandProcessor);
		this.baseModel = baseModel;
		this.ppanel = ppanel;
		reallocateIndexes();
		parameterStringer = new ParameterStringer();
		this.setBaseParameterSpecifier(baseModel.getBaseParameterSpecifier());
	}



	/**
	 * The view row is translated through indexes, so a row outside 0..getRowCount()-1 throws
	 * ArrayIndexOutOfBoundsException instead of reaching the base model.
	 */
	public synchronized ParameterReference getParameterReference(int row) {
		return baseModel.getParameterReference(indexes[row]);
	}

	public synchronized void replaceParameterReference(int row, ParameterReference newParameterReference) {
		baseModel.replaceParameterReference(indexes[row], newParameterReference);
	}

	/**
	 * Counts only the rows kept by filtering, so it can be smaller than baseModel.getRowCount().
	 */
	public synchronized int getRowCount() {
		return indexes.length;
	}
	
	/**
	 * Both notifications rebuild the whole view rather than applying the single change.
	 */
	void noteMObjectParametersAdded(List refs) {
	//TODO may need to make this more efficient
		revalidate();
	}

	
	void noteMObjectParameterRemoved(int row) {
		//TODO may need to make this more efficient
		revalidate();
	}
	
	public int getSortColumn() {return sortColumn;}

	/**
	 * The order matters: the base model is refreshed first so its row count is current, the
	 * mapping is rebuilt from it, and only then is it re-sorted.
	 */
	public void revalidate() {
		baseModel.revalidate();
		reallocateIndexes();
		// With sortColumn at -1 the rows stay in base order, because reallocateIndexes fills
		// indexes in ascending base-row order.
		if (sortColumn>=0) {
			sortByColumn(sortColumn, ascending);
		}
		super.revalidate();
	}

	/**
	 * row1 and row2 are base rows, since compare receives entries of indexes, so values are read
	 * from baseModel directly. The result is always -1, 0 or 1.
	 */
	protected int compareRowsByColumn(int row1, int row2, int column)
	{
		Class type = baseModel.getColumnClass(column);
		TableModel data = baseModel;

		// Check for nulls.

		Object o1 = data.getValueAt(row1, column);
		Object o2 = data.getValueAt(row2, column);

		// If both values are null return 0.
		if (o1 == null && o2 == null)
		{
			return 0;
		}
		else if (o1 == null)
		{ // Define null less than everything.
			return -1;
		}
		else if (o2 == null)
		{
			return 1;
		}

		/*
		 * We copy all returned values from the getValue call in case an
		 * optimised model is reusing one object to return many values. The
		 * Number subclasses in the JDK are immutable and so will not be used in
		 * this way but other subclasses of Number might want to do this to save
		 * space and avoid unnecessary heap allocation.
		 */

		if (type.getSuperclass() == (numberClass==null ? 
				(numberClass = classForName("java.lang.Number")) : numberClass))
		{
			// Reached only when the column class's direct superclass is Number, as with Integer or
			// Double. Both values are widened to double for the test.
			double n1 = ((Number) data.getValueAt(row1, column)).doubleValue();
			double n2 = ((Number) data.getValueAt(row2, column)).doubleValue();

			if (n1 < n2)
			{
				return -1;
			}
			else if (n1 > n2)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if (type == (dateClass == null ? 
				(dateClass = classForName("java.util.Date")) : dateClass))
		{
			// Dates are ordered by their millisecond value.
			long n1 = ((Date) data.getValueAt(row1, column)).getTime();
			long n2 = ((Date) data.getValueAt(row2, column)).getTime();

			if (n1 < n2)
			{
				return -1;
			}
			else if (n1 > n2)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if (type == (stringClass == null ? 
				(stringClass = classForName("java.lang.String")) : stringClass))
		{
			// String natural order is case-sensitive and by character code, so "Z" sorts before
			// "a".
			int result = ((String) data.getValueAt(row1, column)).compareTo((String) data.getValueAt(row2, column));

			if (result < 0)
			{
				return -1;
			}
			else if (result > 0)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if (type == (booleanClass == null ? 
				(booleanClass = classForName("java.lang.Boolean")) : booleanClass))
		{
			// Booleans order false before true.
			Boolean bool1 = (Boolean) data.getValueAt(row1, column);
			boolean b1 = bool1.booleanValue();
			Boolean bool2 = (Boolean) data.getValueAt(row2, column);
			boolean b2 = bool2.booleanValue();

			if (b1 == b2)
			{
				return 0;
			}
			else if (b1)
			{ // Define false < true
				return 1;
			}
			else
			{
				return -1;
			}
		}
		else if (type == (parameterTypeClass==null ? 
				(parameterTypeClass= 
					classForName("gov.zenleza.mims.cse.parameter.ParameterType")):parameterTypeClass)) {
			// Types are ordered by their names, not by their values.
			ParameterType pt1 = (ParameterType) data.getValueAt(row1, column);
			ParameterType pt2 = (ParameterType) data.getValueAt(row2, column);
			int result = pt1.getName().compareTo(pt2.getName());
			if (result < 0)
			{
				return -1;
			}
			else if (result > 0)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		} else if (type == (parameterValueClass==null ? 
				(parameterValueClass= classForName("gov.zenleza.mims.cse.parameter.ParameterValue")):parameterValueClass)) {
			// Every column is scanned and the last ParameterType column found wins, because the
			// loop does not stop at the first match. That type is needed to render the value
			// column as text.
			int columnWithType = -1;
			for (int i=0; i<baseModel.getColumnCount(); ++i) {
				if (baseModel.getColumnClass(i) == (parameterTypeClass==null ? 
			(parameterTypeClass= classForName("gov.zenleza.mims.cse.parameter.ParameterType")):parameterTypeClass)) {
					columnWithType = i;
				}
			}
			// With no type column, every pair compares equal, so the stable merge leaves these
			// rows in their current order.
			if (columnWithType == -1) {
				return 0;
			}

			ParameterType pt1 = (ParameterType) data.getValueAt(row1, columnWithType);
			ParameterValue pv1 = (ParameterValue) data.getValueAt(row1, column);
			// Values compare as rendered text, so numbers order lexically: "10" sorts before "9".
			// A value that cannot be rendered becomes "" and sorts first.
			String string1 = parameterStringer.parameterToString(pt1, pv1);

			ParameterType pt2 = (ParameterType) data.getValueAt(row2, columnWithType);
			ParameterValue pv2 = (ParameterValue) data.getValueAt(row2, column);
			String string2 = parameterStringer.parameterToString(pt2, pv2);

			int result = string1.compareTo(string2);

			if (result < 0)
			{
				return -1;
			}
			else if (result > 0)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			// Any other column class falls back to comparing toString results.
			Object v1 = data.getValueAt(row1, column);
			String s1 = v1.toString();
			Object v2 = data.getValueAt(row2, column);
			String s2 = v2.toString();
			int result = s1.compareTo(s2);

			if (result < 0)
			{
				return -1;
			}
			else if (result > 0)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}

	/**
	 * Applies the sorting columns in priority order, and the first non-zero result decides.
	 * Descending order only flips the sign, so nulls then sort last. compares counts calls since
	 * the last sort.
	 */
	protected int compare(int row1, int row2)
	{
		compares++;

		for (int level = 0; level < sortingColumns.size(); level++)
		{
			Integer column = (Integer) sortingColumns.elementAt(level);
			int result = compareRowsByColumn(row1, row2, column.intValue());

			if (result != 0)
			{
				return ascending ? result : -result;
			}
		}
		return 0;
	}

	/**
	 * Uses two passes: the first sizes the array and the second fills it.
	 * includeParameterReference must give the same answer for a row in both passes, or the fill
	 * would not match the allocated length.
	 */
	protected void reallocateIndexes()
	{
		if (ppanel!=null) {
			// First, determine the number of parameter references to be
			// included in this sorted model.
			int number=0;
			for (int row=0; row<baseModel.getRowCount(); ++row) {
				ParameterReference pref = baseModel.getParameterReference(row);
				 if (ppanel.includeParameterReference(pref)) {
					 ++number;
				 }
			}
			
			// Now we can allocate the index array.
			indexes = new int[number];
			
			// Finally, we can fill in the index array.
			int index=0;
			for (int row=0; row<baseModel.getRowCount(); ++row) {
				ParameterReference pref = baseModel.getParameterReference(row);
				if (ppanel.includeParameterReference(pref)) {
					// Kept rows keep their ascending base order, which is the unsorted order of
					// the view.
					indexes[index] = row;
					++index;
				}
			}		
		} else {
			// No ppanel has been passed in. So far, we will not do any filtering.
			int n = baseModel.getRowCount();
			indexes = new int[n]; 
			for (int i = 0; i < n; i++)
			{
				indexes[i] = i;
			}
		}
	}

	/**
	 * The clone gives shuttlesort a separate source array; the sorted result ends up back in
	 * indexes.
	 */
	protected void sort(Object sender)
	{
		compares = 0;
		shuttlesort(indexes.clone(), indexes, 0, indexes.length);
	}

	/**
	 * Top-down merge sort of row indexes. Each level sorts both halves into from by swapping the
	 * arrays' roles, then merges them into to. Example: low=0, high=3 gives middle=1; the
	 * one-element left half returns at once, the two-element right half is merged, then all three
	 * are merged.
	 */
	protected void shuttlesort(int from[], int to[], int low, int high)
	{
		if (high - low < 2)
		{
			return;
		}
		int middle = (low + high) / 2;
		shuttlesort(to, from, low, middle);
		shuttlesort(to, from, middle, high);

		int p = low;
		int q = middle;

		/*
		 * This is an optional short-cut; at each recursive call, check to see if
		 * the elements in this subset are already ordered. If so, no further
		 * comparisons are needed; the sub-array can just be copied. The array
		 * must be copied rather than assigned otherwise sister calls in the
		 * recursion might get out of sinc. When the number of elements is three
		 * they are partitioned so that the first set, [low, mid), has one
		 * element and and the second, [mid, high), has two. We skip the
		 * optimisation when the number of elements is three or less as the
		 * first compare in the normal merge will produce the same sequence of
		 * steps. This optimisation seems to be worthwhile for partially ordered
		 * lists but some analysis is needed to find out how the performance
		 * drops to Nlog(N) as the initial order diminishes - it may drop very
		 * quickly.
		 */

		if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0)
		{
			// Example: for [0,4) middle is 2. If from[1] does not sort after from[2], both sorted
			// halves are already in order and are copied across with no further compares.
			for (int i = low; i < high; i++)
			{
				to[i] = from[i];
			}
			return;
		}

		// A normal merge.

		for (int i = low; i < high; i++)
		{
			// The left element is taken on ties, which keeps equal rows in their earlier relative
			// order.
			if (q >= high || (p < middle && compare(from[p], from[q]) <= 0))
			{
				to[i] = from[p++];
			}
			else
			{
				to[i] = from[q++];
			}
		}
	}

	protected void swap(int i, int j)
	{
		int tmp = indexes[i];
		indexes[i] = indexes[j];
		indexes[j] = tmp;
	}

	// The mapping only affects the contents of the data rows.
	// Pass all requests to the model with the mapping array.

	public Object getValueAt(int aRow, int aColumn)
	{
		// Rows past the end of the filtered view read as null rather than throwing; setValueAt
		// likewise ignores them. A negative row still throws.
		if (aRow < indexes.length) {
		return baseModel.getValueAt(indexes[aRow], aColumn);
		} else {
			return null;
		}
	}

	public void setValueAt(Object aValue, int aRow, int aColumn)
	{
		if (aRow < indexes.length) {
			baseModel.setValueAt(aValue, indexes[aRow], aColumn);
		}
	}

	protected void sortByColumn(int column) {
		sortByColumn(column, true);
	}

	/**
	 * Replaces any earlier sorting columns with this single one, so compare only ever uses one
	 * level after this call.
	 */
	protected void sortByColumn(int column, boolean ascending) {
		this.ascending = ascending;
		sortingColumns.removeAllElements();
		sortingColumns.addElement(new Integer(column));
		sort(this);
	}


	public void addMouseListenerToHeaderInTable(JTable table)
	{
		final TableSorter sorter = this;
		final JTable tableView = table;
		tableView.setColumnSelectionAllowed(false);
		// Kept in a field so removeMouseListenerToHeaderInTable can detach this exact listener.
		listMouseListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				JTableHeader header = tableView.getTableHeader();
				int viewColumn = header.columnAtPoint(e.getPoint());
				int modelColumn = tableView.convertColumnIndexToModel(viewColumn);
				// Puts the default renderer back on the previous sort column's header before the
				// selection changes, so only one header stays highlighted.
				if (sortColumn>=0) {
					header.getColumnModel().getColumn(tableView.convertColumnIndexToView(sortColumn)).setHeaderRenderer(header.getDefaultRenderer());
					}
				// Clicking the current sort column turns sorting off; clicking any other column
				// makes it the sort column.
				if (modelColumn == sortColumn) {
					sortColumn = -1;
				} else {
					sortColumn = modelColumn;
				}

				if (sortColumn>=0) {
				
					DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
					renderer.setBackground(MIMSProperties.getHighLightColor());
					renderer.setHorizontalAlignment(javax.swing.JLabel.CENTER);
					header.getColumnModel().getColumn(viewColumn).setHeaderRenderer(renderer);
					// Direction is set only on a single click: shift-click gives descending, a
					// plain click ascending. A double click keeps the previous direction.
					int clickCount = e.getClickCount();
					if ((clickCount == 1) && viewColumn != -1)
					{
						int shiftPressed = e.getModifiers() & InputEvent.SHIFT_MASK;
						ascending = (shiftPressed == 0);
					}
				}
				// Runs whether sorting was set or cleared; a cleared sort leaves the view in base
				// order.
				revalidate();
			}
		};
		JTableHeader th = tableView.getTableHeader();
		th.addMouseListener(listMouseListener);		
	}

	/**
	 * Does nothing if no listener was added, or if it was already removed.
	 */
	public void removeMouseListenerToHeaderInTable(JTable table) {
		if (listMouseListener != null)
		{
			table.getTableHeader().removeMouseListener(listMouseListener);
			listMouseListener = null;
		}
	}

	/**
	 * Entry i is the base row shown at view row i.
	 */
	protected int[] indexes;
	/**
	 * Holds Integer column numbers in priority order.
	 */
	protected Vector sortingColumns = new Vector();
	protected boolean ascending = true;
	protected int compares;
	/**
	 * -1 means no sort column is selected.
	 */
	protected int sortColumn = -1;
	protected MouseAdapter listMouseListener = null;
	protected ParameterStringer parameterStringer; 
	protected PPanel ppanel;
	
	/**
	 * Filled lazily by compareRowsByColumn the first time each type test runs.
	 */
	static Class numberClass;
	static Class dateClass;
	static Class stringClass;
	static Class booleanClass;
	static Class parameterTypeClass;
	static Class parameterValueClass;

	/**
	 * Turns a missing class into an Error rather than a checked exception.
	 */
	static Class classForName(String className) {
     	try
     	{
            return (Class.forName(className));
        }
     	catch (ClassNotFoundException e)
     	{
            throw new NoClassDefFoundError(e.getMessage());
        }
	}
	
	/**
	 * Renders a parameter value as text by visiting its type. The result is handed back through
	 * evalString, which each visit sets before parameterToString reads it.
	 */
	public static class ParameterStringer extends BaseParameterTypeVisitor {
		protected String evalString = null;
		protected boolean onWindows;

		public ParameterStringer() {
			super();
			// The OS is checked once here, and its result picks the separator character for every
			// later file-path visit.
			onWindows = MIMSProperties.getLocalComputer().getOS().startsWith("Windows");
		}

		/**
		 * Both a failing visit and a null result yield "", so callers always receive a non-null
		 * string.
		 */
		public String parameterToString(ParameterType pType, ParameterValue pValue) {
			try {
				callAccept(pType,pValue);
			} catch (Exception e) {
				evalString=null;
			}
			if (evalString == null) {
				evalString="";
			}
			return evalString;
		}

		public void visit(IntegerType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = Integer.toString(((IntegerType.Value) pValue).getValue());
			} else {
				evalString=null;
			}
		}

		public void visit(LongType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = Long.toString(((LongType.Value) pValue).getValue());
			} else {
				evalString=null;
			}
		}

		public void visit(ExecutionMethodType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = ((ExecutionMethodValue) pValue).getMethodName();
			} else {
				evalString=null;
			}
		}

		public void visit(StringType pType, ParameterValue pValue) throws Exception {
			evalString=(pValue!=null ? pType.getValueAsText(pValue) : null);
		}

		public void visit(StringChoiceType pType, ParameterValue pValue) throws Exception {
			evalString=(pValue!=null ? pType.getValueAsText(pValue) : null);
		}

		public void visit(BooleanType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = (((BooleanType.Value) pValue).getValue() ? "true" : "false");
			} else {
				evalString=null;
			}
		}

		public void visit(DirectoryType pType, ParameterValue pValue) throws Exception {
			evalString=null;
			if (pValue!=null) {
				// The separator passed is a backslash on Windows hosts and a slash elsewhere.
				evalString = FileMethods.setFileSeparators(pType.getValueAsText(pValue), onWindows?'\\':'/');
			}
		}

		public void visit(DoubleType pType, ParameterValue pValue) throws Exception {
			evalString=null;
			if (pValue!=null) {
				// A DoubleValue that cannot be edited shows its library category instead of a
				// number.
				if (pValue instanceof DoubleValue) {
					if (((DoubleValue) pValue).canEditValue()) {
						evalString = Double.toString(((DoubleValue) pValue).getValue());
					} else {
						evalString = (((DoubleValue) pValue).getLibraryCategory());
					}
				} else {
					evalString = Double.toString(((DoubleType.Value) pValue).getValue());
				}
			}
		}

		public void visit(SimpleFileType pType, ParameterValue pValue) throws Exception {
			evalString=null;
			if (pValue!=null) {
				evalString = FileMethods.setFileSeparators(pType.getValueAsText(pValue), onWindows?'\\':'/');
			}
		}

		public void visit(TypedFileType pType, ParameterValue pValue) throws Exception {
			evalString=null;
			if (pValue!=null) {
				evalString = FileMethods.setFileSeparators(pType.getValueAsText(pValue), onWindows?'\\':'/');
			}
		}

		public void visit(FileNameType pType, ParameterValue pValue) throws Exception {
			evalString=null;
			if (pValue!=null) {
				evalString = FileMethods.setFileSeparators(pType.getValueAsText(pValue), onWindows?'\\':'/');
			}
		}

		public void visit(CombinedFileNameAndFileType pType, ParameterValue pValue) throws Exception {
			evalString=null;
			if (pValue!=null) {
				evalString = ((CombinedFileNameAndFileType.Value) pValue).getValueName();
				evalString = FileMethods.setFileSeparators(evalString, onWindows?'\\':'/');
			}
		}

		public void visit(ChemicalMechanismType pType, ParameterValue pValue) throws Exception {
			evalString=(pValue!=null ? pType.getValueAsText(pValue) : null);
		}

		public void visit(GridFamilyType pType, ParameterValue pValue) throws Exception {
			evalString=(pValue!=null ? pType.getValueAsText(pValue) : null);
		}

		public void visit(DateType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = (pType.getValueAsText(pValue));
			} else {
				evalString=null;
			}
		}

		public void visit(DurationType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = (pType.getValueAsText(pValue));
			} else {
				evalString=null;
			}
		}

		public void visit(DoubleTimeSeriesGenericType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				// The series types render as fixed labels, so every non-null value of one such
				// type compares equal to the others when sorting.
				evalString = "Double Time Series";
			} else {
				evalString=null;
			}
		}
		
		public void visit(DoubleSeriesGenericType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = "Series of Doubles";
			} else {
				evalString=null;
			}
		}

		
		public void visit(DoubleTimeSeriesType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = "Series of Time Elements";
			} else {
				evalString=null;
			}
		}
		
		public void visit(DoubleTimeSeriesConstantType pType, ParameterValue pValue) throws Exception {
			if (pValue!=null) {
				evalString = (pType.getValueAsText(pValue));
			} else {
				evalString=null;
			}
		}


		public void visit(ParameterSetType pType, ParameterValue pValue) throws Exception {
			// A null set renders as "Null Set" rather than "", so it does not sort ahead of empty
			// text.
			evalString = (pValue!=null ? pType.getValueAsText(pValue): "Null Set");
		}
		
		public void visit(ListParameterType pType, ParameterValue pValue) throws Exception {
			evalString = (pValue!=null ? pType.getValueAsText(pValue): "Null Set");
		}

		public void visit(RegularGridType pType, ParameterValue pValue) throws Exception {
			evalString = (pValue!=null ? pType.getValueAsText(pValue) : "undefined");
		}
		
		public void visit(DistributionType pType, ParameterValue pValue) throws Exception {
			// Shows the distribution's name followed by " distribution", or "undefined" when there
			// is no value.
			evalString = (pValue !=null ?((Distribution)pValue).getName() + " distribution":"undefined");
		}
	}


}
