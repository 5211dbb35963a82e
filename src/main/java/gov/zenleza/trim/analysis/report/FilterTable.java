package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import gov.zenleza.trim.util.ComboBoxTableCellEditor;

import java.awt.BorderLayout;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/** This is a table used for the filtering operation. This includes cell
 * editors for the table as well.
 */
public class FilterTable extends JTable
{
	/** These are the columns used in the table, also used to determine
	 * the editors for these columns. */
	protected String 	tableCols[]	= { "Column", "Operator",
							 "Value", "And/Or" };
	
	/** This array and the next object are used to create the default
	 * table model for this tables. */
	protected Object[][]	obj	= { {"", "", "", "Finish"} };

	/** This is the table model. This model is only initialized with one row that
	 * says the operation is to finish, this way there will always be a selected
	 * row when the table is first initialized. */	
	protected DefaultTableModel model = new DefaultTableModel(obj, tableCols);

	/** this is the data set used for the filtering operation */
	protected DataSet dataSet			= null;
		
	/** This array contains the combo box editors for the Column, Operator
	 * and And/Or columns */
	protected ComboBoxTableCellEditor[] editors	= new ComboBoxTableCellEditor[4];

	/** this is used in the value column, this allows the user to edit
	 * the cells directly */	
	protected DefaultCellEditor dce;
		
	/** this counts the editing stops of the And/Or editor; a new row is only
	 * considered on every third one */
	protected int count		= 0;

	/** Construct a table given a data set 
	 * @param ds This is the data set used for the values in the column 
	 * comboboxes
	 */
	public FilterTable(DataSet ds)
	{
		super();
		// The model must be set before getColumn, because the columns are looked up by their
		// header names.
		setModel(model);
		dataSet			= ds;
		// The Column combo box offers every column name in the data set.
		String[] columnNames	= dataSet.getColumnNames(dataSet.getColumnCount());
		TableColumn	col	= getColumn(tableCols[0]);
				
		editors[0]			= new ComboBoxTableCellEditor(columnNames);
		col.setCellEditor(editors[0]);
		String[] operators	= { "<", ">", "<=", ">=", "=", "!=",
							"startswith",	"contains", "endswith" };
							
		col	= getColumn(tableCols[1]);
		editors[1]	= new ComboBoxTableCellEditor(operators);
		col.setCellEditor(editors[1]);

		col	= getColumn(tableCols[2]);
		dce	= new DefaultCellEditor(new JTextField());
		col.setCellEditor(dce);
							
		String[] conjunctions = { "Finish", "And", "Or"};					
		col	= getColumn(tableCols[3]);
		editors[3]	= new ComboBoxTableCellEditor(conjunctions);	
		// The table listens to its own And/Or editor so it can append a new row after a connector
		// is chosen.
		editors[3].addCellEditorListener(this);
		col.setCellEditor(editors[3]);
		// Columns are read by index 0 to 3 in getValueAt, which only matches the headers while the
		// view order stays fixed.
		getTableHeader().setReorderingAllowed(false);	
		// Row 0 is selected so that getSelectedRow in editingStopped returns a row from the start.
		setRowSelectionInterval(0,0);
	}

	
	/** Adds a listener to the editor of one column of the table
	 * @param listener A CellEditorListen to add to a cell
	 * @param column An int specifying which column to add the listener to
	 */
	public void addCellEditorListener(CellEditorListener listener, int column)
	{
		// No combo box editor exists for column 2, so that index must go to the text editor.
		// Indexes outside 0 to 3 are ignored.
		if (column == 2)
		{
			dce.addCellEditorListener(listener);
		}
		else if ( column >= 0 && column <=3 )
		{
			editors[column].addCellEditorListener(listener);
		}
	}
	

	/** For testing purposes only */
	public static void main(String args[])
	{
		try
		{
			TableDataSet ds 	= new TableDataSet();
		
			Column[] cols	= new Column[5];
			cols[0]	= new Column("Animals", "Animals", Variant.STRING);
			cols[1]	= new Column("Date", "Date", Variant.STRING);
			cols[2]	= new Column("Code", "Code", Variant.STRING);
			cols[3]	= new Column("State", "State", Variant.STRING);
			cols[4]	= new Column("Number", "Number", Variant.DOUBLE);
			ds.setColumns(cols);
			DataRow row		= new DataRow(ds);
		
			row.setString("Animals", "hippopotomus");
			row.setString("Code", "003245");
			row.setString("Date", "07/05/2000");
			row.setString("State", "Washington");
			row.setDouble("Number", 1.0757293E4);
		
			JFrame	f	= new JFrame();
			f.getContentPane().setLayout(new BorderLayout());
			FilterTable table	= new FilterTable(ds);
			JScrollPane scroll	= new JScrollPane(table,
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			f.getContentPane().add(scroll);
			f.setSize(400, 200);
			f.setVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return;
	}
	
	/** When editing has stopped in the And/Or column, on every third such
	 * event a new row is added if "And" or "Or" is in the selected row
	 * @param e The ChangeEvent that generated this editingStopped
	 */
	public void editingStopped(ChangeEvent e)
	{
		// The superclass call commits the edited value into the model, so the value read below is
		// the new choice.
		super.editingStopped(e);
		if (e.getSource().equals(editors[3]))
		{
			// The count rises on every And/Or stop. A row is considered only when the count was 0,
			// 3, 6 and so on, so the first stop can add a row and the next two cannot.
			if (count++ % 3 == 0)
			{
				// The selected row is used, not the edited one.
				int row	= getSelectedRow();
				if (row > -1)
				{
					String value	= (String)getValueAt(row, 3);
					if (value.equals("And") || value.equals("Or"))
					{
						// A new row ends with "Finish", so the last row never adds a trailing
						// connector.
						model.addRow( new Object[] { "", "", "", "Finish" });
					}
				}					
			}
		}								
	}

}
