package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.scenario.CondorExecutor;
import gov.zenleza.mims.cse.scenario.CondorGateway;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Specifies parameters needed to execute an ILP via Condor.
 */
public class CondorExecutionMethodValue extends LibraryMemberParameterValue
  implements ExecutionMethodValue {

    static final long serialVersionUID = 1L;
  
	/** The displayable name of this class. */
	public static final String READABLE_CLASS_NAME = "Condor Execution";
		
    /** The plural displayable name of this class. */
    public static final String READABLE_CLASS_NAME_PLURAL = "Condor Executions";
	
    /**
     * Which Condor Universe to use.
     * @see #setUniverse
     * @see #getUniverse
     */
    protected String universe;
    
    /**
     * Which operating system to use when running this job.
     * For example: Linux-Intel, WINNT51, etc.
     * @see #setTargetOperatingSystem
     * @see #getTargetOperatingSystem
     */
    protected String targetOpSys;
    
    /**
     * Whether data files should be moved to and from
     * the remote computer.
     * @see #setShouldMoveFiles
     * @see #getShouldMoveFiles
     */
    protected boolean shouldMoveFiles;
    
    /**
     * Whether we should copy the executable files to the machine.
     * The opposite of this option results in the system using
     * software already present on the machine.
     * @see #setShouldCopyExecution
     * @see #getShouldCopyExecution
     */
    protected boolean shouldCopyExecution;
    
    /**
     * Additional commands to pass to Condor.
     * @see #setAdditionalCommands
     * @see #getAdditionalCommands
     */
    protected String additionalCommands;
    
    /** Editor result: -1 undecided, 5 save, 6 discard. */
    transient int valueUpdated;
    
    public CondorExecutionMethodValue( String name ) {
	super( name );
    }

    public Executor createExecutor( Scenario scenario )
	throws Exception {
	return new CondorExecutor( scenario );
    }

    public String getMethodName() {
	return getReadableClassName( false );	
    }
  
    public String getReadableClassName( boolean isPlural ) {
	return isPlural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME;
    }
    
    public String getLibraryCategory() {
	return getReadableClassName( false );
    }

    /**
     * Sets the condor universe
     * @param universe the condor universe
     * @see #universe
     */
    public void setUniverse( String universe ) {
	this.universe = universe;
    }
     
    /**
     * Returns the condor universe
     * @see #universe
     */
    public String getUniverse() {
	return universe;
    }

    /**
     * Sets the target operating system
     * @param targetOpSys the target op sys
     * @see #targetOpSys
     */
    public void setTargetOperatingSystem( String targetOpSys ) {
	this.targetOpSys = targetOpSys;
    }
     
    /**
     * Returns the target operating system.
     * @see #targetOpSys
     */
    public String getTargetOperatingSystem() {
	return targetOpSys;
    }

    /**
     * Sets whether the files should be moved after execution.
     * @param shouldMoveFiles whether the files should be moved
     *   after execution.
     * @see #shouldMoveFiles
     */
    public void setShouldMoveFiles( boolean shouldMoveFiles ) {
	this.shouldMoveFiles = shouldMoveFiles;
    }
     
    /**
     * Returns whether the files should be moved
     * after execution.
     * @see #shouldMoveFiles
     */
    public boolean getShouldMoveFiles() {
	return shouldMoveFiles;
    }

    /**
     * Sets whether executables should be copied to the machine.
     * @param shouldCopyExecution whether executables should
     * be copied to the machine.
     * @see #shouldCopyExecution
     */
    public void setShouldCopyExecution( boolean shouldCopyExecution ) {
	this.shouldCopyExecution = shouldCopyExecution;
    }

    /**
     * Returns whether executables should be copied to the machine.
     * @see #shouldCopyExecution
     */
    public boolean getShouldCopyExecution() {
	return shouldCopyExecution;
    }

    /**
     * Sets the additional commands to be executed by Condor.
     * @param additionalCommands the additional commands.
     * @see #additionalCommands
     */
    public void setAdditionalCommands( String additionalCommands ) {
	this.additionalCommands = additionalCommands;
    }
     
    /**
     * Returns the additional commands for Condor.
     * @see #additionalCommands
     */
    public String getAdditionalCommands() {
    	// Never returns null, so the editor's text area always gets a string.
    	if (additionalCommands != null) {
		return additionalCommands;
    	} else {
    		return "";
    	}
    }
     
    /**
     * Edits the member, allowing the user to alter its values.
     * If the member is in the database, writes back to the database.
     * @param editingInfo specifies editing information for the used
     * in the editor used to edit the object.
     */
    public void editMember( EditingInfo editingInfo ) {
    	// The edit dialog runs modally to completion first. The object is then saved whenever
    	// editing is allowed, whatever the user chose, and released whenever it is in the
    	// database, even when read only.
    	this.edit( (Frame)null, editingInfo.allowEditing() );
    	MimsDatabase db = MIMSProperties.getDatabase();
    	try {
    		if ( getDBInfo().isInDB() ) {
	    		if ( editingInfo.allowEditing() ) {
	    			db.saveObject( this );
	    		}			
	    		db.releaseObject( this );
    		}
    	} catch ( Exception e ) {
    		// Save and release failures are reported to the user and not rethrown. A failed save
    		// skips the release.
    		DefaultUserInteractor.get().notifyOfException( "Failure Saving " + 
    				this.getLibraryCategory(), e, UserInteractor.ERROR );
    	}
    }

    /**
     * Provides a very simple graphical editor for condor settings
     */
    public ExecutionMethodValue edit( Window parent, final boolean allowEditing ) {

	// parent is cast to Frame, so any other Window type throws ClassCastException. null is what
	// editMember passes.
	final MDialog dialog = new MDialog( 
					   (Frame)parent, 
					   getReadableClassName( false ) + " Editor" +
					   ( allowEditing ? "" : " (Read Only)" ),
					   true );
	// -1 means undecided, so closing the window prompts. A read-only editor starts at 6, so
	// closing never prompts and the fields are never copied back.
	this.valueUpdated = allowEditing ? -1 : UserInteractor.NO;

	final JComboBox jcCondorUniverse;
	final JComboBox jcCondorOS;
	final JCheckBox jcShouldMoveFiles;
	final JCheckBox jcShouldCopyExecution;
	final JTextArea jtAdditionalCommands;

	jcCondorUniverse = new JComboBox( new String[] {
	    "Vanilla", "Standard", "MPI"
	} );
	jcCondorOS = new JComboBox( CondorGateway.getAvailableSystems() );
	jcShouldMoveFiles = new JCheckBox();
	jcShouldCopyExecution = new JCheckBox();
	jtAdditionalCommands = new JTextArea();

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Two thirds of the screen wide and full height, centred. For example, a 1920x1080 screen
	// gives 1280x1080 at (320, 0). pack() later resets the size to the preferred size but keeps
	// this origin.
	int dialogWidth = (int)( screenSize.getWidth() / 1.5 );
	int dialogHeight = (int) screenSize.getHeight();
	int hoffset = (int) ( ( screenSize.getWidth() - dialogWidth ) / 2 );
	int voffset = (int) ( ( screenSize.getHeight() - dialogHeight ) / 2 );
	dialog.setBounds( hoffset, voffset, dialogWidth, dialogHeight );
	dialog.setResizable( true );
	Container contentPane = dialog.getContentPane();
	contentPane.setLayout( new BorderLayout() );
	dialog.addWindowListener( new WindowAdapter() {
		public void windowClosing( WindowEvent e ) {
		    if ( valueUpdated == -1 ) {
			// Closing asks only while the choice is still undecided. The answer becomes
			// valueUpdated, and only 5 leads to the fields being stored.
			valueUpdated = DefaultUserInteractor.get().selectOption(
								       "User prompt",
								       "Save Changes to " + getReadableClassName(false) + "?",
								       UserInteractor.YES_NO,
								       UserInteractor.YES );
		    }
		    dialog.setVisible( false );
		    dialog.dispose();
		}
	    } );

	Box labeledCondorOptionsBox = new Box( BoxLayout.Y_AXIS );
	contentPane.add( labeledCondorOptionsBox, BorderLayout.NORTH );
	labeledCondorOptionsBox.add( Box.createVerticalStrut( 10 ) );
	labeledCondorOptionsBox.add( new JLabel( "" ) );

	jcCondorUniverse.setEnabled( allowEditing );
	jcCondorUniverse.setEditable( false );
	// The combo is not editable, so a stored universe that is not in its list, or null, leaves the
	// current selection in place. Pressing OK then stores the first entry, "Vanilla".
	jcCondorUniverse.setSelectedItem( getUniverse() );
	labeledCondorOptionsBox.add( new LabeledField( "Condor Universe: ", 
						       jcCondorUniverse ) );

	jcCondorOS.setEnabled( allowEditing );
	jcCondorOS.setEditable( false );
	// Same rule: an unknown or null operating system leaves the first available system, if any,
	// selected, and OK stores it.
	jcCondorOS.setSelectedItem( getTargetOperatingSystem() );
	labeledCondorOptionsBox.add( new LabeledField( "Target Operating System: ", 
						       jcCondorOS ) );
	jcShouldMoveFiles.setEnabled( allowEditing );
	jcShouldMoveFiles.setSelected( getShouldMoveFiles() );
	labeledCondorOptionsBox.add( new LabeledField( 
			"Move Data Files to/from remote computer: ", jcShouldMoveFiles ) );

	jcShouldCopyExecution.setEnabled( allowEditing );
	jcShouldCopyExecution.setSelected( getShouldCopyExecution() );
	labeledCondorOptionsBox.add( new LabeledField( 
			"Copy Execution to remote computer: ", jcShouldCopyExecution ) );

	labeledCondorOptionsBox.add( Box.createVerticalStrut( 10 ) );

	JPanel labeledAdditionalCommandsPanel = new JPanel( new BorderLayout() );
	labeledAdditionalCommandsPanel.setBorder(
					BorderFactory.createCompoundBorder(
					    BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder( "Additional Condor Commands" ),
							BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ),
					    labeledAdditionalCommandsPanel.getBorder() ) );
	contentPane.add( labeledAdditionalCommandsPanel, BorderLayout.CENTER );

	jtAdditionalCommands.setColumns( 60 );
	jtAdditionalCommands.setRows( 20 );
	jtAdditionalCommands.setText( getAdditionalCommands() );
	labeledAdditionalCommandsPanel.add( new JScrollPane( jtAdditionalCommands ), BorderLayout.CENTER );

	JPanel buttonPanel = new JPanel( new FlowLayout() );
	contentPane.add( buttonPanel, BorderLayout.SOUTH );

	JButton okButton = new JButton( "OK" );
	// With OK disabled in read-only mode, Cancel or closing the window are the only ways out, and
	// both leave valueUpdated at 6.
	okButton.setEnabled( allowEditing );
	okButton.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent evt ) {
		    // OK only hides the dialog, so the widgets still hold the user's values when
		    // setVisible returns. dispose comes after they are read.
		    valueUpdated = UserInteractor.YES;
		    dialog.setVisible( false );
		}
	    } );
	buttonPanel.add( okButton );

	JButton cancelButton = new JButton( "Cancel" );
	cancelButton.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent evt ) {
		    valueUpdated = UserInteractor.NO;
		    dialog.setVisible( false );
		}
	    } );
	buttonPanel.add( cancelButton );

	dialog.pack();
	dialog.setVisible( true );
	// setVisible(true) on this modal dialog blocks until the dialog is hidden, so the choice is
	// final here. Fields are copied only for 5, which comes from OK or from the save prompt.
	if ( valueUpdated == UserInteractor.YES ) {
	    setUniverse( (String)jcCondorUniverse.getSelectedItem() );
	    setTargetOperatingSystem( (String)jcCondorOS.getSelectedItem() );
	    setShouldMoveFiles( jcShouldMoveFiles.isSelected() );
	    setShouldCopyExecution( jcShouldCopyExecution.isSelected() );
	    setAdditionalCommands( jtAdditionalCommands.getText() );
	}
	dialog.dispose();
	return this;
    }

}
