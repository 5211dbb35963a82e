/*
 * Builds the dialog body that edits a FileLoadOperation: a list of file paths above a
 * FileAttributesPanel, with one FileAttributes kept per file. fileArray holds (path, attributes)
 * Pairs in the same order as the list model, and the panel shows only the selected entry. On each
 * selection change, the panel's values are written back to the previously shown index before the
 * new entry is loaded. validatePanel saves the entry on display the same way, and
 * getReportOperation then copies every pair into the operation.
 */
package gov.zenleza.trim.analysis.report;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.analysis.FileFormat;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.property.RootObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 *  GUI class for FileLoadOperation - used to display and edit
 * 	the parameters of a FileLoadOperation.
 */
public class FileLoadGUI extends ReportOperationGUI 
{
	/**
	 * List entries and fileArray must stay the same length and order; populateGUI, doAdd and
	 * doDelete update both together.
	 */
	protected DefaultListModel model = new DefaultListModel();
	protected JList lstFileNames = new JList(model);
	protected JButton btnAdd = new JButton("Add File");
	protected JButton btnDelete = new JButton("Remove File");
	protected FileAttributesPanel pnlOptions = new FileAttributesPanel();
	protected Array fileArray = new Array();
	/**
	 * Index whose attributes the panel currently shows, or -1 when none is shown;
	 * doFileNameSelected writes the panel back to this slot.
	 */
	protected int currentIndex = -1;
	/**
	 * Holds the outcome of the most recent doAdd file chooser; a cancelled chooser leaves it
	 * false.
	 */
	protected boolean proceedWithOperation = true;

	public FileLoadGUI(FileLoadOperation op, RootObject rootObject)
	{
		super(op,rootObject);

		JPanel pnlFileNames = new JPanel(new BorderLayout());
		pnlFileNames.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "File Names", TitledBorder.LEFT, TitledBorder.TOP));

		JScrollPane scroll = new JScrollPane(lstFileNames,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		lstFileNames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstFileNames.setVisibleRowCount(5);
		lstFileNames.addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent lse)
			{
				doFileNameSelected(lse);
			}
		});
		JPanel pnlAddDelete = new JPanel();
		pnlAddDelete.add(btnAdd);
		btnAdd.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae)
			{
				doAdd();
			}
		});
		pnlAddDelete.add(btnDelete);
		btnDelete.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				doDelete();
			}
		});
		pnlFileNames.add(scroll,BorderLayout.CENTER);
		pnlFileNames.add(pnlAddDelete,BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(pnlOptions,BorderLayout.CENTER);
		add(pnlFileNames,BorderLayout.NORTH);
		
		// Selecting index 0 inside populateGUI fires the list listener, which loads the first
		// file's attributes into the panel; with no files, a chooser opens immediately.
		populateGUI(operation);
		if (model.isEmpty())
	    {
		 	doAdd();
	    }
	}

	/**
	 * Creates the operation if none exists, or empties the one being edited, then adds every file
	 * and attribute pair to it.
	 */
	public ReportOperation getReportOperation(RootObject rootObject)
	{
		if (operation == null)
			operation = new FileLoadOperation(rootObject);
		else
		{
			((FileLoadOperation) operation).getFileNames().clear();
			((FileLoadOperation) operation).getFileAttributes().clear();
		}

		// Files are added to the operation in fileArray order, which is the order shown in the
		// list.
		int numFiles = fileArray.size();
		for (int i = 0; i < numFiles; i++)
		{
			Pair pair = (Pair) fileArray.at(i);
			String currentFile = (String) pair.first;
			FileAttributes currentAttr = (FileAttributes) pair.second;
			((FileLoadOperation) operation).addFile(currentFile,currentAttr);
		}

		return operation;
	}

	/**
	 * The attribute count sets how many entries are made; when names are fewer, entry i gets a
	 * placeholder, so i = 2 becomes "Unspecified File 3", and names beyond the attribute count are
	 * ignored.
	 */
	public void populateGUI(ReportOperation op)
	{
		if (op == null)
			return;

		if (!(op instanceof FileLoadOperation))
			throw new IllegalArgumentException("ReportOperation must be a FileLoadOperation in FileLoadGUI.popluateGUI(). Found a " + op.getClass() + " instead.");

		FileLoadOperation flo = (FileLoadOperation) op;

		Array names = flo.getFileNames();
		Array attrs = flo.getFileAttributes();
		int numFiles = attrs.size();
		for (int i = 0; i < numFiles; i++)
		{
			String currentName;
			if (i >= names.size())
				currentName = "Unspecified File " + (i+1);
			else
				currentName = (String) names.at(i);

			FileAttributes currentAttr = (FileAttributes) attrs.at(i);
			fileArray.add(new Pair(currentName,currentAttr));
			model.addElement(currentName);
		}

		if (!model.isEmpty())
			lstFileNames.setSelectedIndex(0);
	}

	/**
	 * Reading the panel may throw FileAttributeException or NumberFormatException; either way the
	 * stored pair for the selected file stays unchanged.
	 */
	public void validatePanel() throws FileAttributeException
	{
		// must have a file name
		if (model.isEmpty())
			throw new FileAttributeException("You must choose at least one file to open.");

		// get the current values for the fileAttributes
		FileAttributes attr = pnlOptions.getFileAttributes();

		// if we validated above, then set the array with a pair of file name and attributes.
		int index = lstFileNames.getSelectedIndex();
		if (index > -1)
		{
			String fname = (String) model.get(index);
			fileArray.remove(index);
			fileArray.insert(index,new Pair(fname,attr));
		}
	}

	protected void doAdd()
	{
		JFileChooser fc = new JFileChooser(Main.getUserPath());
	    fc.setMultiSelectionEnabled(false);
	    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    fc.setDialogTitle("Open File");
	    
	    int retval = fc.showOpenDialog(this);
	    // The new path gets a fresh FileAttributes and is selected, which saves the panel into the
	    // previously shown entry and loads the blank attributes.
	    proceedWithOperation = (retval == JFileChooser.APPROVE_OPTION);
	    if (proceedWithOperation)
	    {
	    	File file = fc.getSelectedFile();
	    	if (file != null)
		    {
	    		String fileName = file.getAbsolutePath();
	    		FileFormat format = null;
				FileAttributes fa = null;
	    		if (format != null)
	    			fa = format.getFileAttributes();
	    		else
	    			fa = new FileAttributes();
	    			
	    		Pair pair = new Pair(fileName,fa);
	    		fileArray.add(pair);
	    		model.addElement(fileName);
	    		lstFileNames.setSelectedIndex(model.getSize()-1);
			}
	    }
	}

	protected void doDelete()
	{
		int index = lstFileNames.getSelectedIndex();
		if (index > -1)
		{
			// Resetting currentIndex before removal stops the selection event from writing the
			// panel into the removed slot or its successor, so the panel's edits for the removed
			// file are discarded.
			this.currentIndex = -1;
			fileArray.remove(index);
			model.removeElementAt(index);
		}
	}

	protected void doFileNameSelected(ListSelectionEvent lse)
	{
		// Events fired while the selection is still changing are skipped, so the write-back runs
		// once per completed selection.
		if (lse.getValueIsAdjusting())
			return;

		int firstIndex = lstFileNames.getSelectedIndex();
		lse.getLastIndex();

		// return current values to the fileNames array
		if (this.currentIndex > -1)
		{
			String oldFileName = (String) model.getElementAt(this.currentIndex);
			try
			{
				FileAttributes oldAttr = pnlOptions.getFileAttributes();
				fileArray.remove(this.currentIndex);
				fileArray.insert(this.currentIndex,new Pair(oldFileName,oldAttr));
			} catch (Exception e)
			{
				// When the panel's values are invalid, the earlier entry keeps its previously
				// stored attributes, yet the selection still moves on and the panel loads the new
				// entry.
				JOptionPane.showMessageDialog(this,e.getMessage(),"Invalid File Attributes",JOptionPane.ERROR_MESSAGE);
			}
		}

		this.currentIndex = firstIndex;

		// retrieve new fileAttributes and put in panel
		if (this.currentIndex > -1)
		{
			Pair pair = (Pair) fileArray.at(this.currentIndex);
			FileAttributes newAttr = (FileAttributes) pair.second;
			pnlOptions.setFileAttributes(newAttr);
		} else
		{
			pnlOptions.setFileAttributes(null);
		}
	}
	
	/**
	 * Sets the return value to OK before validating; the dialog is hidden only when validation
	 * passes, and after a FileAttributeException focus moves to the named field, such as the
	 * delimiter box.
	 */
	public void doOK()
	{
		returnValue = JOptionPane.OK_OPTION;
		try
		{
			validatePanel();	
			dialog.setVisible(false);			
		} catch (FileAttributeException fae)
		{
			JOptionPane.showMessageDialog(this,fae.getMessage(),"Invalid Values",JOptionPane.ERROR_MESSAGE);
			JComponent comp = fae.getComponent();
			if (comp != null)
				comp.grabFocus();
		} catch (NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog(this,"The start and end rows must be whole numbers. " + nfe.getMessage(),"Invalid Values",JOptionPane.ERROR_MESSAGE);
		}		
	}
	
	public boolean shouldProceedWithOperation()
	{
		return proceedWithOperation;
	}
}
