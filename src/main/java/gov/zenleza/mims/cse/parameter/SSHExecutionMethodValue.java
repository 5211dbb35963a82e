/*
 * Describes an SSH execution method as a library member. It holds an account name, a list of
 * remote computer names, a remote default directory and an optional private key file, and
 * createExecutor hands the scenario to an SSHExecutor. editMember calls edit, which blocks in a
 * modal dialog and copies the dialog fields into this object only when valueUpdated ends as
 * UserInteractor.YES; editMember then saves and releases the object if it is already in the
 * database. getDefaultDirectory and showEvaluatedString evaluate "${" parameter references against
 * the Scenario that owns this value's parameter reference, and fall back to the raw text when they
 * cannot. SetUserIDCmd wraps a user ID change as an undoable Command.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.SSHExecutor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.AdminInfo;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.python.core.PyException;

public class SSHExecutionMethodValue extends LibraryMemberParameterValue implements ExecutionMethodValue {
	static final long serialVersionUID = 1L;
	public static final String READABLE_CLASS_NAME = "SSH Execution";
	public static final String READABLE_CLASS_NAME_PLURAL = READABLE_CLASS_NAME+"s";
	protected String userID;
	/**
	 * Starts as an empty array rather than null, so a fresh value gives edit a list whose length
	 * it can read.
	 */
	protected String[] computers = new String[0];
	protected String defaultDir;
	protected File privateKey;

	/**
	 * Dialog outcome shared between edit and its listeners: -1 while an editable dialog is open,
	 * otherwise UserInteractor.YES or NO. It is transient, so it is not serialized with the value.
	 */
	transient int valueUpdated;

	public SSHExecutionMethodValue(String name) {
		super(name);
	}


	/**
	 * Only the scenario is passed on; this call gives the executor no reference to this object.
	 */
	public Executor createExecutor(Scenario scenario) throws Exception {
		return new SSHExecutor(scenario);
	}

	
	public String getMethodName() {
		return getReadableClassName(false);
	}

	public String getReadableClassName(boolean plural) {
		return (plural) ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME;
	}

	public String getLibraryCategory() {
		return getReadableClassName(false);
	}
	/**
	 * Sets the user ID (ssh account name) for this execution method.
	 *
	 * @param userID the ssh account name associated with this execution
	 *    method
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}
	/**
	 * Gets the user ID associated with this execution method.
	 *
	 * @return the ssh account name associated with this execution method
	 */
	public String getUserID() {
		return userID;
	}
	/**
	 * Sets the default root directory to which files
	 * are copied on the remote machine.
	 */
	public void setDefaultDirectory(String s) {
		defaultDir = s;
	}
	/**
	 * Gets the default root directory to which files
	 * are copied on the remote machine. Any
	 * references to parameters will be assumed to be scenario parameters.
	 * This method will evaluate these parameter references if they exist.
	 *
	 * @return the default directory on remote machine
	 */
	public String getDefaultDirectory() {
		// Evaluation is tried only when the text contains "${" and the owning reference's
		// specifier is a Scenario. For example, "/work/${run}" is resolved against that scenario's
		// parameters, while "/work/out" is returned unchanged.
		if (defaultDir!=null && defaultDir.indexOf("${")>=0 &&
			parameterReference!=null &&
			parameterReference.getParameterSpecifier()!=null &&
			parameterReference.getParameterSpecifier() instanceof Scenario) {
			Scenario scenario = (Scenario)parameterReference.getParameterSpecifier();
			try {
				return ParameterEvaluator.evaluateString(defaultDir, scenario);
			} catch(Exception ex) {
				// return the default Dir with parameters not evaluated
			}
		}
		// Reached when there is nothing to evaluate, no scenario is available, or evaluation threw
		// an exception. In each case the stored text comes back as is.
		return defaultDir;
	}
	/**
	 * Sets the set of computers to be used as remote computer targets.
	 *
	 * @param computers the set of computers available to execute on
	 */
	public void setComputers(String[] computers) {
		// The caller's array is stored without a copy, so later changes to that array show through
		// getComputers.
		this.computers = computers;
	}
	/**
	 * Gets the set of computers to be used as remote computer targets.
	 *
	 * @return the set of computers available to execute on
	 */
	public String[] getComputers() {
		return computers;
	}

	/**
	 * Sets the private keys file for ssh connections. May be null.
	 *
	 * @param privateKey the private keys file
	 */
	public void setPrivateKeyFile(File privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * Gets the private keys file for ssh connections. May be null.
	 *
	 * @return the private keys file
	 */
	public File getPrivateKeyFile() {
		return privateKey;
	}


	

	/**
	 * Interactively edit this parameter value.
	 *
	 * @param editInfo the editing information associated with this action
	 */
	public void editMember(EditingInfo editInfo) {
		// edit returns only after its modal dialog has closed, so the save below sees the values
		// accepted in the dialog.
		edit((Frame)null, editInfo.allowEditing());
		
		MimsDatabase db = MIMSProperties.getDatabase();

		try {
			// Only objects already in the database are touched. A read-only edit skips the save
			// but still releases the object.
			if(getDBInfo().isInDB()) {
				if(editInfo.allowEditing()) {
					db.saveObject(this);
				}
				db.releaseObject(this);
			}
		} catch (Exception ex) {
			// A save or release failure is reported to the user and is not rethrown to the caller.
			DefaultUserInteractor.get().notifyOfException("Failure Saving "+getLibraryCategory(), ex, UserInteractor.ERROR);
		}
	}
	
	/**
	 * Interactively edit this parameter value. A dialog is popped up.
	 * when the ok button is pressed the information from the dialog
	 * box is used to adjust this value. When the method returns it is
	 * guaranteed that the dialog has been closed.
	 *
	 * @return the resulting execution method
	 */
	public ExecutionMethodValue edit(Window owner, boolean editable) {
		// The third argument makes the dialog modal, so the setVisible(true) call near the end
		// blocks until a listener hides the dialog.
		final MDialog dialog = new MDialog((Frame)owner,
									getReadableClassName(false)+" Editor"+(editable?"":" (Read Only)"),
									true);
		// -1: editable and still open, 5: accept changes, 6: discard changes
		valueUpdated = (editable?-1:UserInteractor.NO);

		final JTextField userIDField = new JTextField(getUserID(),10);
		final JTextField defaultDirField = new JTextField(defaultDir,25);
		final JTextField tfPrivateKey = new JTextField(25);
		final JList computerList = new JList(getComputers());
		final JButton addButton = new JButton("Add Computer");
		final JButton removeButton = new JButton("Remove Computer");
		final JButton viewButton = new JButton("View");

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		// Initial bounds are two thirds of the screen width and the full height, centred. On a
		// 1920x1080 screen that gives width 1280 at x=320, y=0. The later pack() call resizes the
		// dialog to its preferred size.
		int dwidth = (int)(d.getWidth()/1.5);
		int dheight = (int)(d.getHeight());
		dialog.setBounds((int)((d.getWidth()-dwidth)/2.0),
						 (int)((d.getHeight()-dheight)/2.0),
						 dwidth,dheight);
		dialog.setResizable(true);
		Container dpane = dialog.getContentPane();
		dpane.setLayout(new BorderLayout());

		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Only an editable dialog that is still open asks about saving. Answering YES has
				// the same effect as pressing OK; a read-only dialog already holds NO and closes
				// without a prompt.
				if(valueUpdated==-1) {
					valueUpdated = DefaultUserInteractor.get().selectOption("User prompt","Save Changes to "+getReadableClassName(false)+"?",UserInteractor.YES_NO,UserInteractor.YES);
				}
				// Hiding the dialog releases the blocked setVisible(true) in edit, which then
				// applies or discards the changes.
				dialog.setVisible(false);
				dialog.dispose();
			}
		});

		Box box1 = new Box(BoxLayout.Y_AXIS);
		dpane.add(box1,BorderLayout.NORTH);

		box1.add(Box.createVerticalStrut(10));

		JLabel label;

		label = new JLabel("");
		box1.add(label);

		userIDField.setEnabled(editable);
		LabeledField lf1 = new LabeledField("User ID: ",userIDField);
		box1.add(lf1);

		defaultDirField.setEnabled(editable);
		defaultDirField.addMouseListener(new MouseAdapter(){
    		public void mouseClicked(MouseEvent e) {
    			JTextField source = (JTextField)e.getSource();
    			// The popup appears only when the modifiers equal BUTTON3_MASK exactly, so a
    			// right-click with Shift or Ctrl held shows nothing. The popup shows the field's
    			// current text with parameters evaluated.
    			if (e.getModifiers()==InputEvent.BUTTON3_MASK) {
    				showEvaluatedString(dialog, "Remote Default Directory = ", source.getText(), source.getX(), source.getX());
    			}
    		}
		});
		LabeledField lf2 = new LabeledField("Remote Default Directory: ",defaultDirField);
		box1.add(lf2);
		
		//Private Key File
		if(getPrivateKeyFile()!=null) tfPrivateKey.setText(getPrivateKeyFile().getAbsolutePath());
		tfPrivateKey.setEnabled(editable);
		final JButton bBrowse= new JButton("Browse");
		bBrowse.setEnabled(editable);
		bBrowse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				JFileChooser fc=MIMSProperties.getFileChooser();
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setDialogTitle("Select Private Key File");
				fc.setApproveButtonToolTipText("Select Private Key File");
				fc.setDialogType(JFileChooser.OPEN_DIALOG);
				fc.setApproveButtonText("Select");
				fc.setMultiSelectionEnabled(false);
				// The chooser opens at the path currently typed. An empty field gives new
				// File(""), whose handling is left to JFileChooser.
				if(tfPrivateKey.getText()!=null) fc.setCurrentDirectory(new File(tfPrivateKey.getText()));
				
				int option=fc.showOpenDialog(dialog);
				// The text field changes only when the user approves a selection; cancelling
				// leaves the previous path in place.
				if(option==JFileChooser.APPROVE_OPTION){
					tfPrivateKey.setText(fc.getSelectedFile().getAbsolutePath());
				}
			}
			});
		LabeledField lf3 = new LabeledField("Private Key File: ",tfPrivateKey, bBrowse);
		box1.add(lf3);
		
		box1.add(Box.createVerticalStrut(10));
		viewButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				DefaultUserInteractor.get().notify("Assumptions and Limitations",
	 					"The secure shell distribution method makes the following assumptions and has the following limitations: " +
	 					"only external modules (executable programs) can be distributed; all programs and initial input files " +
	 					"must exist on remote machine before the scenario is executed; outputs will remain on remote machine(s); " +
	 					"all selected remote machine(s) share a common file space; and secure shell software is available " +
	 					"on local and remote machines.",
	 					UserInteractor.NOTE);
			}
		});
		LabeledField lf4 = new LabeledField("Assumptions and Limitations:",
								viewButton);
		box1.add(lf4);

		JPanel panel=new JPanel(new BorderLayout());
		TitledBorder border=BorderFactory.createTitledBorder("Available Computers");
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(border,BorderFactory.createEmptyBorder(5,5,5,5)),panel.getBorder()));
		dpane.add(panel,BorderLayout.CENTER);
		computerList.setVisibleRowCount(5);
		JScrollPane spCL=new JScrollPane(computerList);
		panel.add(spCL,BorderLayout.NORTH);
		JPanel panelButtons=new JPanel(new FlowLayout());
		panelButtons.setBorder(BorderFactory.createEtchedBorder());
		panel.add(panelButtons,BorderLayout.CENTER);

		// Adding stays possible only while fewer names are listed than the administration computer
		// list holds.
		addButton.setEnabled(editable && getComputers().length<AdminInfo.getComputers().size());
		addButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				List<Computer> computers=AdminInfo.getComputers();
				ArrayList<String> used=new ArrayList<String>();
				ArrayList<LabeledPair> unused=new ArrayList<LabeledPair>();
				// Gathers the names already listed so that the chooser offers only admin computers
				// that are not yet present. Each offered computer is a LabeledPair whose label and
				// value are both its name.
				for(int ctr=0; ctr<computerList.getModel().getSize();ctr++){
					used.add((String)computerList.getModel().getElementAt(ctr));
				}
				for(Computer c:computers){
					String s=c.getName();
					if(!used.contains(s)) unused.add(new LabeledPair(s,s));
				}
								
				Vector newValues=ComparableChooser.choose(new Frame(), "Available Computers", "Select Computers to add to List",unused,true);
				
				// Chosen labels are appended after the existing names. For example, a list [a, b]
				// with c chosen becomes [a, b, c]. Choosing nothing leaves the list and the
				// buttons unchanged.
				if(newValues.size()>0){
					String[] nLA=new String[used.size()+newValues.size()];
					for(int ctr=0; ctr<used.size();ctr++){
						nLA[ctr]=used.get(ctr);
					}
					for(int ctr=0; ctr<newValues.size();ctr++){
						LabeledPair lp=(LabeledPair)newValues.get(ctr);
						nLA[used.size()+ctr]=lp.getLabel();
					}
					computerList.removeAll();
					computerList.setListData(nLA);
					// Both buttons are re-evaluated against the new list length. These list edits
					// affect only the dialog until OK is pressed.
					addButton.setEnabled(nLA.length<AdminInfo.getComputers().size());
					removeButton.setEnabled(nLA.length>0);
				}
			}
		});
		panelButtons.add(addButton);

		removeButton.setEnabled(editable && getComputers().length>0);
		removeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				ArrayList<String> usedList=new ArrayList<String>();
				for(int ctr=0; ctr<computerList.getModel().getSize();ctr++){
					usedList.add((String)computerList.getModel().getElementAt(ctr));
				}
				// Each selected name is removed from the copied list. List.remove(Object) drops
				// only the first equal entry.
				for(int ctr=0; ctr<computerList.getSelectedValues().length;ctr++){
					usedList.remove(computerList.getSelectedValues()[ctr]);
				}
				String[] nLA=new String[usedList.size()];
				for(int ctr=0; ctr<nLA.length;ctr++){
					nLA[ctr]=usedList.get(ctr);
				}
				// setListData swaps in a new model, which is why the final copy reads
				// computerList.getModel() rather than the original array.
				computerList.removeAll();
				computerList.setListData(nLA);
				addButton.setEnabled(nLA.length<AdminInfo.getComputers().size());
				removeButton.setEnabled(nLA.length>0);
			}
		});
		panelButtons.add(removeButton);

		JPanel bottomPanel = new JPanel(new FlowLayout());
		dpane.add(bottomPanel,BorderLayout.SOUTH);

		JButton okButton = new JButton("OK");
		okButton.setEnabled(editable);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Marking YES and then hiding the dialog lets edit continue at its result check
				// and copy the fields.
				valueUpdated = UserInteractor.YES;
				dialog.setVisible(false);
			}
		});
		bottomPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Cancel is not disabled in read-only mode, so it is the way to close such a
				// dialog without the window controls.
				valueUpdated = UserInteractor.NO;
				dialog.setVisible(false);
			}
		});
		bottomPanel.add(cancelButton);

		dialog.pack();
		// Blocks here until OK, Cancel or the close handler hides the dialog.
		dialog.setVisible(true);
		// Values are read back from the widgets, which remain readable after the dialog is hidden.
		// NO leaves this object untouched.
		if(valueUpdated==UserInteractor.YES) {
			setUserID(userIDField.getText());
			setDefaultDirectory(defaultDirField.getText());
			// The typed text becomes the key file as entered, without checking that the file
			// exists.
			setPrivateKeyFile(new File(tfPrivateKey.getText()));
			String[] newLA=new String[computerList.getModel().getSize()];
			for(int ctr=0; ctr<newLA.length;ctr++){
				newLA[ctr]=(String)computerList.getModel().getElementAt(ctr);
			}
			setComputers(newLA);
			
		}
		// Dispose runs on every outcome, so the dialog is closed by the time edit returns this
		// object.
		dialog.dispose();
		return this;
	}

	/**
	 * Builds a one-item popup showing header plus the text, evaluated through the scenario's
	 * ParameterEvaluator when possible. On a PyException the evaluator's error message replaces
	 * the whole line, and on any other exception the exception message is joined with that error
	 * message. The evaluator is released after use.
	 */
	protected void showEvaluatedString (Component c, String header, String string, int x, int y ) { 
		String displayString = header+string;
		// Text without "${", or a value with no owning Scenario, is shown unevaluated after the
		// header.
		if (string != null && string.indexOf("${") >=0) {
			if (parameterReference!=null &&
				parameterReference.getParameterSpecifier()!=null &&
				parameterReference.getParameterSpecifier() instanceof Scenario) {
				Scenario scenario = (Scenario)parameterReference.getParameterSpecifier();

				ParameterEvaluator evaluator=null;
				try {
					evaluator=scenario.getParameterEvaluator();
					String evaluatedString = evaluator.getEvaluatedText(string);
					displayString = header+evaluatedString;
				} catch (PyException pe) {
					displayString = evaluator.getErrorMessage();
				} catch (Exception ex) {
					displayString = ex.getMessage()+", "+evaluator.getErrorMessage();
				}
				if (evaluator!=null) evaluator.release();
			}
		}
		JPopupMenu jpm = new JPopupMenu();
		JMenuItem mi = new JMenuItem(displayString);
		jpm.add(mi);
		jpm.show(c, x, y);
	}
	


	/**
	 * Undoable user ID change. execute records the current ID before replacing it, so undo
	 * restores the value in effect at execution time. redo simply runs execute again, which
	 * captures the old ID afresh.
	 */
	public static class SetUserIDCmd extends Command {
		private String newID;
		private String oldID;
		private SSHExecutionMethodValue executionMethod;
		public SetUserIDCmd(SSHExecutionMethodValue accessMethod, String userID) {
			super("Change User ID");
			executionMethod = accessMethod;
			this.newID = userID;
		}
		public void execute() throws Exception {
			oldID = executionMethod.getUserID();
			executionMethod.setUserID(newID);
			noteExecuted();
		}
		public void undo() throws Exception {
			executionMethod.setUserID(oldID);
			noteUndone();
		}
		public boolean canUndo() {return true;}
		public void redo() throws Exception {execute();}
	}
}
