/*
 * Builds a Swing panel for editing a FileAttributes description of a delimited data file. It
 * covers a table of special columns with a data type each, the delimiter and comment character,
 * and where data starts and ends, either by row number or by a flag line. It also holds the units,
 * header and footer options. getFileAttributes reads the widgets into a new FileAttributes and
 * throws FileAttributeException when the delimiter is blank, while setFileAttributes pushes an
 * existing object back into the widgets, or blanks them for null. The Load and Save buttons send
 * the same values to and from FileFormat files through these two methods.
 */
package gov.zenleza.trim.analysis.report;

import com.borland.dx.dataset.Variant;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.analysis.FileFormat;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.util.ComboTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class FileAttributesPanel extends JPanel
{
	protected JButton btnAddColumn = new JButton("Add");
	protected JButton btnDeleteColumn = new JButton("Remove");
	protected JButton btnLoadFormat = new JButton("Load File Format");
	protected JButton btnSaveFormat = new JButton("Save File Format");

	protected JTextField txtDelimiter = new JTextField(3);
	protected JTextField txtCommentChar = new JTextField(3);
	protected JTextField txtStartRow = new JTextField(3);
	protected JTextField txtEndRow = new JTextField(3);
	protected JTextField txtStartFlag = new JTextField(40);
	protected JTextField txtEndFlag = new JTextField(40);

	protected JCheckBox chkHasUnits = new JCheckBox("Has Units?");
	protected JCheckBox chkNamesAboveFlag = new JCheckBox("Column names above Start Data Flag?");
	protected JCheckBox chkSaveHeader = new JCheckBox("Save Header?");
	protected JCheckBox chkSaveFooter = new JCheckBox("Save Footer?");

	protected JRadioButton rdoStartRow = new JRadioButton("Row");
	protected JRadioButton rdoStartFlag = new JRadioButton("Flag");
	protected JRadioButton rdoEndRow = new JRadioButton("Row");
	protected JRadioButton rdoEndFlag = new JRadioButton("Flag");

	/**
	 * Type labels offered in the table's second column; getFileAttributes maps exactly these three
	 * strings to Variant type codes, so a new label here needs a matching branch there.
	 */
	protected String [] options = new String [] {
		"String",
		"Double",
		"Date"
	};
	/**
	 * Two-column table of column name and data type; its DefaultTableModel is read by
	 * getFileAttributes and rebuilt by setFileAttributes.
	 */
	protected ComboTable tblColumns = new ComboTable("Column","Data Type", options);

	public FileAttributesPanel() 
	{
		super();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "File Format", TitledBorder.LEFT, TitledBorder.TOP));

		JPanel pnlColumns = new JPanel(new BorderLayout());
		pnlColumns.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Special Columns", TitledBorder.LEFT, TitledBorder.TOP));
		pnlColumns.setPreferredSize(new Dimension(100,100));

		btnAddColumn.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt)
			{
				doAddColumn();
			}
		});
		btnDeleteColumn.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt)
			{
				doDeleteColumn();
			}
		});
		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnAddColumn);
		pnlButtons.add(btnDeleteColumn);
		pnlColumns.add(pnlButtons, BorderLayout.SOUTH);

		
		tblColumns.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		ListSelectionModel listModel = tblColumns.getSelectionModel();
		// Fires on every selection change so doSelectionChanged can keep the Remove button's
		// enabled state in step with the table.
		listModel.addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent e)
			{
				doSelectionChanged();
			}
		});

		// add column user can edit
		JScrollPane scrColumns = new JScrollPane(tblColumns,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pnlColumns.add(scrColumns,BorderLayout.CENTER);
		// Lets the user rename rows, which doAddColumn creates with the placeholder name "New
		// Column".
		tblColumns.setCanEditName(true);
		
		scrColumns.setPreferredSize(new Dimension(10,100));

		btnLoadFormat.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt)
			{
				doLoadFormat();
			}
		});
		btnSaveFormat.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt)
			{
				doSaveFormat();
			}
		});
		JPanel pnlFileFormat = new JPanel();
		pnlFileFormat.add(btnLoadFormat);
		pnlFileFormat.add(btnSaveFormat);

		JPanel pnlDelimiter = new JPanel();
		pnlDelimiter.add(txtDelimiter);
		pnlDelimiter.add(new JLabel("Delimiter",JLabel.CENTER));
		txtDelimiter.setHorizontalAlignment(JTextField.CENTER);

		JPanel pnlComment = new JPanel();
		pnlComment.add(txtCommentChar);
		pnlComment.add(new JLabel("Comment",JLabel.CENTER));
		txtCommentChar.setHorizontalAlignment(JTextField.CENTER);

		JPanel pnlOptions = new JPanel(new GridLayout(5,1));
		pnlOptions.add(pnlDelimiter);
		pnlOptions.add(pnlComment);
		pnlOptions.add(chkSaveHeader);
		// Header and footer saving start disabled; setEnabled is the shown code that turns these
		// two boxes back on.
		chkSaveHeader.setEnabled(false);
		pnlOptions.add(chkSaveFooter);
		chkSaveFooter.setEnabled(false);
		pnlOptions.add(chkHasUnits);

		JPanel pnlTop = new JPanel(new BorderLayout());
		pnlTop.add(pnlColumns,BorderLayout.CENTER);
		pnlTop.add(pnlOptions,BorderLayout.WEST);

		//-- BOTTOM ------------------------
		JPanel pnlBottom = new JPanel(new BorderLayout());
		
		// One listener serves all four radio buttons and tells them apart by the action commands
		// set below.
		RadioListener listener = new RadioListener();

		// START OF DATA
		JPanel pnlStartData = new JPanel(new BorderLayout());
		JPanel pnlStartRadio = new JPanel(new GridLayout(3,1));
		JPanel pnlStartText = new JPanel(new GridLayout(3,1));
		pnlStartData.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Start of Data", TitledBorder.LEFT, TitledBorder.TOP));

		ButtonGroup grpStart = new ButtonGroup();
		grpStart.add(rdoStartRow);
		grpStart.add(rdoStartFlag);
		// Row number is the default way to mark the start of data; the short action commands are
		// the keys RadioListener compares against.
		rdoStartRow.setSelected(true);
		rdoStartRow.setActionCommand("sr");
		rdoStartFlag.setActionCommand("sf");

		rdoStartRow.addActionListener(listener);
		rdoStartFlag.addActionListener(listener);
		
		pnlStartRadio.add(rdoStartRow);
		pnlStartRadio.add(rdoStartFlag);
		// Empty filler for the third grid cell, so the two radios line up with the row field, the
		// flag field and the checkbox beside them.
		pnlStartRadio.add(new JPanel());

		pnlStartText.add(txtStartRow);
		pnlStartText.add(txtStartFlag);
		pnlStartText.add(chkNamesAboveFlag);

		pnlStartData.add(pnlStartRadio,BorderLayout.WEST);
		pnlStartData.add(pnlStartText,BorderLayout.CENTER);

		// END OF DATA
		JPanel pnlEndData = new JPanel(new BorderLayout());
		JPanel pnlEndRadio = new JPanel(new GridLayout(2,1));
		JPanel pnlEndText = new JPanel(new GridLayout(2,1));
		pnlEndData.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "End of Data", TitledBorder.LEFT, TitledBorder.TOP));

		ButtonGroup grpEnd = new ButtonGroup();
		grpEnd.add(rdoEndRow);
		grpEnd.add(rdoEndFlag);
		rdoEndRow.setSelected(true);
		rdoEndRow.setActionCommand("er");
		rdoEndFlag.setActionCommand("ef");

		rdoEndRow.addActionListener(listener);
		rdoEndFlag.addActionListener(listener);
		
		pnlEndRadio.add(rdoEndRow);
		pnlEndRadio.add(rdoEndFlag);

		pnlEndText.add(txtEndRow);
		pnlEndText.add(txtEndFlag);

		pnlEndData.add(pnlEndRadio,BorderLayout.WEST);
		pnlEndData.add(pnlEndText,BorderLayout.CENTER);
		
		// LAYOUT BOTTOM COMPONENTS
		pnlBottom.add(pnlStartData,BorderLayout.NORTH);
		pnlBottom.add(pnlEndData,BorderLayout.CENTER);
		pnlBottom.add(pnlFileFormat,BorderLayout.SOUTH);

		add(pnlTop,BorderLayout.CENTER);
		add(pnlBottom,BorderLayout.SOUTH);

		try
		{
			FileFormat format = null;
			if (format != null)
				setFileAttributes(format.getFileAttributes());

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads every widget into a new FileAttributes; the delimiter is required, and the start and
	 * end settings are read only from whichever mode, row or flag, is selected.
	 */
	public FileAttributes getFileAttributes() throws FileAttributeException
	{
		FileAttributes fa = new FileAttributes();

		// SPECIAL COLUMNS - these are set no matter what
		DefaultTableModel model = (DefaultTableModel) tblColumns.getModel();
		// With an empty table setSpecialColumns is never called, so the result carries no special
		// columns; otherwise names and type codes go in parallel arrays in table order.
		int numRows = tblColumns.getRowCount();
		if (numRows > 0)
		{
			String [] columnNames = new String [numRows];
			int [] columnTypes = new int[numRows];
			for (int r = 0; r < numRows; r++)
			{
				columnNames[r] = (String) model.getValueAt(r,0);
				String typeStr = (String) model.getValueAt(r,1);
				// For example, a row ("Time", "Date") yields columnNames[r] = "Time" and
				// columnTypes[r] = Variant.DATE.
				if (typeStr.equals("String"))
					columnTypes[r] = Variant.STRING;
				else if (typeStr.equals("Double"))
					columnTypes[r] = Variant.DOUBLE;
				else if (typeStr.equals("Date"))
					columnTypes[r] = Variant.DATE;
			}
			fa.setSpecialColumns(columnNames, columnTypes);
		}

		// DELIMITER
		String current = txtDelimiter.getText();
		if (current != null && current.length() > 0)
		{
			fa.setDelimiter(current);
		} else
		{
			// The exception carries the text field so a caller such as FileLoadGUI.doOK can move
			// focus to it after showing the message.
			throw new FileAttributeException("The delimiter must be set to indicate what character divides each field in the data file.",txtDelimiter);
		}
		
		// COMMENT
		current = txtCommentChar.getText().trim();
		if (current != null && current.length() > 0)
			fa.setCommentChar(current.charAt(0));

		// Set in both start modes; the flag branch below sets the same value again.
		fa.setColumnNamesAbove(chkNamesAboveFlag.isSelected());
		
		// HAS UNITS
		fa.setHasUnits(chkHasUnits.isSelected());

		// START DATA
		if (rdoStartRow.isSelected())
		{
			// Integer.parseInt throws NumberFormatException for text such as "3.5" or "ten"; it is
			// not caught here, so doSaveFormat and FileLoadGUI.doOK catch it. A blank field leaves
			// the start row unset.
			current = txtStartRow.getText().trim();
			if (current != null && current.length() > 0) 
				fa.setStartRow(Integer.parseInt(current));
		} else
		{
			current = txtStartFlag.getText().trim();
			if (current != null && current.length() > 0)
				fa.setStartDataFlag(current);
			fa.setColumnNamesAbove(chkNamesAboveFlag.isSelected());
		}

		// END DATA
		if (rdoEndRow.isSelected())
		{
			current = txtEndRow.getText().trim();
			if (current != null && current.length() > 0) 
				fa.setEndRow(Integer.parseInt(current));
		} else
		{
			// Text in the field of the unselected mode is ignored, even when it is filled in.
			current = txtEndFlag.getText().trim();
			if (current != null && current.length() > 0) 
				fa.setEndDataFlag(current);
		}
		
		// SAVE HEADER and FOOTER
		fa.setShouldSaveHeader(chkSaveHeader.isSelected());
		fa.setShouldSaveFooter(chkSaveFooter.isSelected());

		return fa;
	}

	/**
	 * Loads attr into the widgets; null blanks the table, text fields and three checkboxes but
	 * leaves the radio choices and the names-above checkbox as they were.
	 */
	public void setFileAttributes(FileAttributes attr)
	{
		// set all of the fields to blank if we were passed null
		if (attr == null)
		{
			DefaultTableModel model = (DefaultTableModel) tblColumns.getModel();
			int numRows = model.getRowCount();
			// The row count is captured before the loop, and row 0 is removed each time, so a
			// model of 4 rows is emptied in exactly 4 removals.
			for (int r = 0; r < numRows; r++)
				model.removeRow(0);
			txtDelimiter.setText("");
			txtCommentChar.setText("");
			txtStartRow.setText("");
			txtEndRow.setText("");
			txtStartFlag.setText("");
			txtEndFlag.setText("");	
			chkHasUnits.setSelected(false);
			chkSaveHeader.setSelected(false);
			chkSaveFooter.setSelected(false);
			return;
		}
		
		// SPECIAL COLUMNS - ONLY SET if the fa indicates that special columns are set
		DefaultTableModel model = (DefaultTableModel) tblColumns.getModel();
		if (attr.getHasSpecialColumns())
		{
			// Delete all the rows first
			int numRows = model.getRowCount();
			for (int i = 0; i < numRows; i++)
				model.removeRow(0);

			// Each Pair holds the column name in first and an Integer type code in second;
			// getDataTypeString turns the code back into a combo label, and the table is replaced
			// only when attr reports special columns.
			Pair [] specialCols = attr.getSpecialColumns();
			Object [] rowData = new Object[2];
			for (int r = 0; r < specialCols.length; r++)
			{
				rowData[0] = (String) specialCols[r].first;
				rowData[1] = attr.getDataTypeString(((Integer) specialCols[r].second).intValue());
				// DefaultTableModel.addRow copies the array into a new row vector, so reusing
				// rowData for the next row does not change rows already added.
				model.addRow(rowData);

			}
			model.fireTableRowsInserted(0,model.getRowCount());
		}

		// COMMENT, etc. - always set these
		txtDelimiter.setText(attr.getDelimiter());
		txtCommentChar.setText(String.valueOf((char) attr.getCommentChar()));
		chkHasUnits.setSelected(attr.getHasUnits());

		// START
		String startFlag = attr.getStartDataFlag();
		if (startFlag != null) 
		{
			// doClick, unlike setSelected, fires the ActionEvent, so RadioListener enables the
			// flag field and disables the row field to match the loaded mode.
			rdoStartFlag.doClick();
			txtStartFlag.setText(attr.getStartDataFlag());
			chkNamesAboveFlag.setSelected(attr.getColumnNamesAbove());
		} else
		{
			rdoStartRow.doClick();
			txtStartRow.setText(String.valueOf(attr.getStartRow()));
			chkNamesAboveFlag.setSelected(false);
		}

		// END
		String endFlag = attr.getEndDataFlag();
		if (endFlag != null)
		{
			rdoEndFlag.doClick();
			txtEndFlag.setText(attr.getEndDataFlag());
		} else
		{
			rdoEndRow.doClick();
			int end = attr.getEndRow();
			// An end row of -1 or less is not written, so txtEndRow keeps whatever text it held
			// before.
			if (end > -1) 
				txtEndRow.setText(String.valueOf(end));
		}
		
		// SAVE HEADER and FOOTER
		chkSaveHeader.setSelected(attr.shouldSaveHeader());
		chkSaveFooter.setSelected(attr.shouldSaveFooter());
	}
	/**
	 * Passes the enabled state to every input control; the Add, Remove, Load and Save buttons are
	 * not affected, and enabling turns on both fields of each radio pair whatever mode is
	 * selected.
	 */
	public void setEnabled(boolean enable)
	{
		tblColumns.setEnabled(enable);
		txtDelimiter.setEnabled(enable);
		txtCommentChar.setEnabled(enable);
		rdoStartRow.setEnabled(enable);
		rdoStartFlag.setEnabled(enable);
		txtStartRow.setEnabled(enable);
		txtEndRow.setEnabled(enable);
		rdoEndRow.setEnabled(enable);
		rdoEndFlag.setEnabled(enable);
		txtStartFlag.setEnabled(enable);
		txtEndFlag.setEnabled(enable);
		chkNamesAboveFlag.setEnabled(enable);
		chkHasUnits.setEnabled(enable);
		chkSaveHeader.setEnabled(enable);
		chkSaveFooter.setEnabled(enable);
	}

	public void doAddColumn()
	{
		tblColumns.addRow("New Column", "String");
	}

	/**
	 * getSelectedRows returns ascending indices, so rows are removed from last to first to keep
	 * the earlier indices valid. For example, with {1,3} selected among 5 rows, 3 rows remain and
	 * row 1 is selected; with {3,4} selected, index 3 is now past the end, so the last row, index
	 * 2, is selected.
	 */
	public void doDeleteColumn()
	{
		DefaultTableModel model = (DefaultTableModel) tblColumns.getModel();
		int [] indices = tblColumns.getSelectedRows();
		if (indices.length > 0)
		{
			for (int i = indices.length-1; i >= 0; i--)
				model.removeRow(indices[i]);
			
			if (tblColumns.getRowCount() == 0)
			{
				btnDeleteColumn.setEnabled(false);
				return;
			}
			if (indices[0] >= model.getRowCount())
			{
				tblColumns.setRowSelectionInterval(model.getRowCount()-1,model.getRowCount()-1);
			} else
			{
				tblColumns.setRowSelectionInterval(indices[0],indices[0]);
			}
		}
	}

	/**
	 * On a read error the message is shown in a dialog; cancelling the chooser changes nothing.
	 */
	public void doLoadFormat()
	{
		JFileChooser fc = new JFileChooser(Main.getUserPath());
		fc.setDialogTitle("Load File Format");

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();
			FileFormat format = new FileFormat();
			try
			{
				format.readFromFile(file.getAbsolutePath());
				setFileAttributes(format.getFileAttributes());
			} catch (Exception re)
			{
				JOptionPane.showMessageDialog(this,re.getMessage(),"Error reading file",JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * A cancelled or blank name becomes "Format 1". The name is asked for before the file chooser
	 * opens, so cancelling the chooser discards it.
	 */
	public void doSaveFormat()
	{
		String name = JOptionPane.showInputDialog(this,"Enter the name of this File Format.","File Format Name",JOptionPane.INFORMATION_MESSAGE);
		if (name == null || name.trim().length() == 0)
			name = "Format 1";

		JFileChooser fc = new JFileChooser(Main.getUserPath());
		fc.setDialogTitle("Save File Format");

		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();
			FileFormat format = new FileFormat();
			format.setName(name);
			try
			{
				// getFileAttributes runs inside the try, so a missing delimiter or a non-numeric
				// row is reported in a dialog and no file is written.
				format.setFileAttributes(getFileAttributes());
				format.writeToFile(file.getAbsolutePath());
			} catch (IOException ioe)
			{
				JOptionPane.showMessageDialog(this,ioe.getMessage(),"Error writing file",JOptionPane.ERROR_MESSAGE);
			} catch (FileAttributeException fae)
			{
				JOptionPane.showMessageDialog(this,fae.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			} catch (NumberFormatException nfe)
			{
				JOptionPane.showMessageDialog(this,"The start and end rows must be whole numbers. " + nfe.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			};
		}
	}
	
	public void doSelectionChanged()
	{
		DefaultTableModel model = (DefaultTableModel) tblColumns.getModel();
		// Depends on the row count, not on whether a row is selected, so Remove stays enabled
		// while any rows exist.
		btnDeleteColumn.setEnabled(model.getRowCount() > 0);
	}

	/**
	 * Enables only the text field of the chosen start or end mode; the names-above checkbox
	 * follows the start-flag field because it only applies to a start flag.
	 */
	class RadioListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String action = e.getActionCommand();
			if (action.equals("sr"))
			{
				txtStartRow.setEnabled(true);
				txtStartFlag.setEnabled(false);
				chkNamesAboveFlag.setEnabled(false);
			} else if (action.equals("sf"))
			{
				txtStartRow.setEnabled(false);
				txtStartFlag.setEnabled(true);
				chkNamesAboveFlag.setEnabled(true);
			} else if (action.equals("er"))
			{
				txtEndRow.setEnabled(true);
				txtEndFlag.setEnabled(false);
			} else if (action.equals("ef"))
			{
				txtEndRow.setEnabled(false);
				txtEndFlag.setEnabled(true);
			}
		};
	}
}
