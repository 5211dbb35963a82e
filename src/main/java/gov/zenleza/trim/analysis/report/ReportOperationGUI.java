package gov.zenleza.trim.analysis.report;

import gov.zenleza.trim.property.RootObject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This is the abstract class for all GUIs operations can use. Most of the
 * code for the GUI can be reused here.
 */
public abstract class ReportOperationGUI	extends JPanel
{
		
	/** This is the operation used for this GUI */	
	protected ReportOperation operation	= null;
	
	/** This is the dialog used to hold the GUI for this operation */
	protected JDialog			dialog;

	/** This is the return value of the dialog, it can be one of these:
	 * JOptionPane.CANCEL_OPTION for pressing cancel
	 * JOptionPane.OK_OPTION for pressing ok
	 * JOptionPane.CLOSED_OPTION if neither was pressed
	 */
	protected int				returnValue	= JOptionPane.CLOSED_OPTION;
	

	/** This is the root object passed in when this GUI was created.
	 */
	protected RootObject rootObject;
	

	/**
	 * Subclasses may replace operation in doOK. showDialog later returns that result through
	 * returnValue.
	 */
	public ReportOperationGUI(ReportOperation op, RootObject rootObject)
	{
		operation	= op;
		this.rootObject	= rootObject;
	}
	
	
	/** This creates a new ReportOperation with the information entered by
	 * the user on this panel
	 * @param o Is the root object
	 * @return A new ReportOperation with the information entered on this panel.
	 */
	public abstract ReportOperation getReportOperation(RootObject o);

	
	/** This method is reserved for populating this GUI with the same
	 * information as is in the ReportOperation op
	 * @param op Is the operation to change. This should be the operation
	 * used when this GUI is created
	 */
	public abstract void populateGUI(ReportOperation op);	
	
	
	/** This method should be called and executed when the ok button is
	 * pressed
	 */
	public abstract void doOK();

	
	/** This method should be called and executed when the cancel button is
	 * pressed
	 */
	public void doCancel()
	{
		// Hiding the modal dialog makes showDialog return.
		returnValue	= JOptionPane.CANCEL_OPTION;
		dialog.setVisible(false);				
	}

		
	
	/** This shows a modal dialog with this GUI. The GUI should have data
	 * populated (if any) before calling this method. This then creates an
	 * ok and cancel button, and adds a way for these buttons to be handled
	 */
	public int showDialog(Container parent, String title)
		{
		// setup the buttons
		JButton btnOK		= new JButton("OK");
		JButton btnCancel	= new JButton("Cancel");
		
		// correct actions for the buttons
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				doOK();
			}
		});
		
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				doCancel();
			}
		});
				
		// create a panel to hold the buttons
		JPanel pnlButtons	= new JPanel();
		btnOK.setDefaultCapable(true);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		
		// create and add the dialog for holding the GUI
		dialog		= new JDialog((Frame)parent, title, true);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		dialog.getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		// Pressing Enter in the dialog triggers OK.
		dialog.getRootPane().setDefaultButton(btnOK);
		btnOK.requestDefaultFocus();
		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		// display it and wait for the user to press the buttons
		dialog.setVisible(true);
		// setVisible(true) blocks until doOK or doCancel hides the dialog. returnValue is set only
		// there, so closing the window returns whatever it held before, which is CLOSED_OPTION on
		// the first show.
		return returnValue;
	}	
}
