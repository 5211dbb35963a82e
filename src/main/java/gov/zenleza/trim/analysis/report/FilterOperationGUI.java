package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import gov.zenleza.trim.analysis.formula.Parser;
import gov.zenleza.trim.property.RootObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Provides a GUI interface for entering criteria used by the FilterOperation.
 */
public class FilterOperationGUI extends ReportOperationGUI
												implements CellEditorListener
{
	/** This is the table containing the criteria */
	protected FilterTable	table;
	
	/** This is the text field used to hold the formula */
	protected JTextField	textField = new JTextField(40);
	
	/** Constructs the GUI for this operation.
	 * @param op This is the operation, which must be of type FilterOperation
	 * @param rootObject Is the root object, passed on to the superclass
	 */
	public FilterOperationGUI(FilterOperation op, RootObject rootObject)
	{
		super(op, rootObject);
		// The table lists the column names of the operation's data set, so it must be built on the
		// same data set that editingStopped later looks the names up in.
		table	= new FilterTable(op.dataSet);
		// All four columns report back here, so any edit rebuilds the formula text. FilterTable
		// routes column 2 to its text editor and the others to its combo box editors.
		table.addCellEditorListener(this, 0);
		table.addCellEditorListener(this, 1);
		table.addCellEditorListener(this, 2);
		table.addCellEditorListener(this, 3);
		
		JScrollPane scroll	= new JScrollPane(table,
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setMinimumSize(new Dimension(200, 100));
		scroll.setPreferredSize(new Dimension(200, 100));

		JPanel pnlTable	= new JPanel(new BorderLayout());
		pnlTable.setBorder(BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(),
							"Filter Criteria",
							TitledBorder.LEFT, TitledBorder.TOP));
		JScrollPane scrollText	= new JScrollPane(textField,
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		pnlTable.add(scroll, BorderLayout.CENTER);		
		pnlTable.add(scrollText, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(pnlTable, BorderLayout.CENTER);
	}
	
	/** Populates the existing filter operation with the formula from the
	 * text field.
	 * @param o This is not used since the operation is already present
	 * @return This method return a FilterOperation after populating it
	 * with the criteria from the table.
	 */
	public ReportOperation getReportOperation(RootObject o)
	{
		FilterOperation	filter	= (FilterOperation)operation;
		// The text field is copied into the operation first, because the parser reads
		// filter.filterString. If parsing fails, filter.formula keeps its previous value and the
		// operation is still returned.
		filter.setFilterString(textField.getText());
		try
		{
			StringReader reader	= new StringReader(filter.filterString);
			Parser parser		= filter.getParser(reader);
			filter.formula		= parser.Formula();
		}
		catch (Exception e)
		{
			// TO DO: should give better error message and continue
			e.printStackTrace();
		}


		return filter;
	}
	
	
	/** Only checks that the operation is a FilterOperation.
	 * @param op This is the operation to check
	 */
	public void populateGUI(ReportOperation op)
	{
		// Any other operation type is rejected here. Nothing is copied into the table or the text
		// field.
		if ( !(op instanceof FilterOperation) )
		{
			throw new IllegalArgumentException(
							"operation must be a FilterOperation in "
							+"FilterOperationGUI.populateGUI().");		
		}	
	}
	
	
	/** This is executed when the OK button is pressed. This method
	 * stops the cell editor, sets operation to the filter operation
	 * returned by getReportOperation, and hides the dialog holding this
	 * panel.
	 */
	public void doOK()
	{
		// An open cell editor is stopped first so its value is committed and editingStopped
		// rebuilds the text field before getReportOperation reads it.
		if (table.isEditing())
		{
			int row			= table.getEditingRow();
			int col			= table.getEditingColumn();
			table.getCellEditor(row, col).stopCellEditing();
		}

		returnValue	= JOptionPane.OK_OPTION;
		operation	= getReportOperation(rootObject);
		dialog.setVisible(false);
	}
	
	
	/**  This is executed when the editing has stopped for a cell in the
	 * table. It rebuilds the formula in the text field from all rows.
	 * @param ce This is here to satisfy the interface. This is never used
	 */
	public void editingStopped(ChangeEvent ce)
	{
		int numRows		= table.getRowCount();
		
		// The formula is rebuilt from every row on each stop, so earlier rows are never appended
		// twice.
		textField.setText("");
		DataSet ds		= ((FilterOperation)operation).dataSet;
		// A value of -1 means no column is chosen in the row, and the value is then written
		// without quotes.
		int currentType	= -1;
		
		try
		{
			for (int i = 0; i < numRows; i++)
			{
				String current	= (String)table.getValueAt(i, 0);
				if (current == null || current.length() == 0)
				{
					// ignore this
					currentType	= -1;
				}
				else
				{
					Column col	= ds.getColumn(current);
					currentType	= col.getDataType();
					// Column names are wrapped in single quotes. For example, the rows (Animals,
					// =, hippo, And) and (Number, >, 5, Finish) give: 'Animals' = "hippo" &
					// 'Number' > 5
					textField.setText(textField.getText() 
									+ "'" + current + "'" + " ");
				}					
				current			= (String)table.getValueAt(i, 1);
				textField.setText(textField.getText() + current + " ");
		
				current			= (String)table.getValueAt(i, 2);
				if ( ! (current == null || current.length() == 0) )
				{
					// Only values in STRING columns get double quotes. Numeric values are written
					// as typed.
					if (currentType == Variant.STRING)
					{
						textField.setText(textField.getText()
										  + "\"" + current + "\" ");
					}
					else
					{
						textField.setText(textField.getText()
											  + current + " ");
					}
				}
				
				current			= (String)table.getValueAt(i, 3);
				// "Finish" ends the row with no connector. "And" adds &, and any other value adds
				// |.
				if ( current.equals("Finish") == false)
				{
					if (current.equals("And"))
					{
						textField.setText(textField.getText() + "& ");
					}
					else
					{
						textField.setText(textField.getText() + "| ");
					}
				}
			}
		}
		catch (DataSetException dse)
		{
			// A column name that is not in the data set stops the rebuild, and the text field
			// keeps what was built up to that row.
			JOptionPane.showMessageDialog(this, dse.getMessage(),
										  "Formula Error",
										  JOptionPane.ERROR_MESSAGE);
		}							  						
	}
	
	/** This is here to satisfy the interface, this is never used 
	 * @param ce Is not used here 
	 */
	public void editingCanceled(ChangeEvent ce)
	{
		return;
	}
	
}
