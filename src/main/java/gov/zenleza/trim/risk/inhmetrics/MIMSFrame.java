/*
 * Shows the opening MIMS window, where the user picks one of three modes (new, save, load) and
 * then acts on it with the Show GUI or Save button. All clicks go to the one actionPerformed
 * method, which tells them apart by event source. Radio clicks only enable or disable the text
 * fields. Show GUI creates or deserializes an InhMetricsObject into myInhMetricsObject, passes it
 * the JVM system properties and opens its GUI. The Save button later closes that GUI and
 * serializes the same object, so a session must be shown before it can be saved.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

//Description:  This class is used to create the looks of the opening window of MIMS


public class MIMSFrame extends JFrame implements ActionListener{

	/**
	 * The current session, set by Show GUI in new or load mode and written out by the Save button;
	 * it stays null until Show GUI succeeds.
	 */
	InhMetricsObject myInhMetricsObject;

	JRadioButton newGUI;

	JRadioButton saveGUIRadio;

	JRadioButton loadGUI;

	JLabel saveLbl;

	JTextField saveTxt;

	JButton saveGUI;

	JLabel loadLbl;

	JTextField loadTxt;

	JButton createGUI;



	public MIMSFrame(){

		this.setTitle("MIMS");

		// Closing this window ends the whole JVM, including any session GUI opened from it.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
			System.exit(0);
			}
		});

		// labels

		JLabel mainLabel = new JLabel( "Inhalation: Create a New GUI or Load a Saved One" );
		mainLabel.setFont( new Font( "SansSerif" , Font.BOLD , 18 ) );

		// Radio buttons
		newGUI = new JRadioButton( "Create a new GUI" );
		newGUI.setMaximumSize( new Dimension( 150 , 15 ) );
		newGUI.setPreferredSize( new Dimension( 150 , 15 ) );
		newGUI.addActionListener( this );

		saveGUIRadio = new JRadioButton( "Save a GUI" );
		saveGUIRadio.setMaximumSize( new Dimension( 150 , 15 ) );
		saveGUIRadio.setPreferredSize( new Dimension( 150 , 15 ) );
		saveGUIRadio.addActionListener( this );
		saveGUIRadio.setEnabled( true );

		loadGUI = new JRadioButton( "Load a Saved GUI" );
		loadGUI.setMaximumSize( new Dimension( 150 , 15 ) );
		loadGUI.setPreferredSize( new Dimension( 150 , 15 ) );
		loadGUI.addActionListener( this );
		loadGUI.setEnabled( true );

		// The group makes the three radio buttons mutually exclusive, so at most one mode is
		// selected when Show GUI is pressed.
		ButtonGroup maingroup = new ButtonGroup();
		maingroup.add( newGUI );
		maingroup.add( saveGUIRadio );
		maingroup.add( loadGUI );

		saveLbl = new JLabel( "Enter filename where Inhalation GUI will be saved" );
		saveTxt = new JTextField();
		saveTxt.setMaximumSize( new Dimension( 300 , 25 ) );
		saveTxt.setPreferredSize( new Dimension( 300 , 25 ) );

		saveGUI = new JButton( "Save New or Modified Inhalation session" );
		saveGUI.setMaximumSize( new Dimension( 200 , 25 ) );
		saveGUI.setPreferredSize( new Dimension( 200 , 25 ) );
		saveGUI.addActionListener( this );

		loadLbl = new JLabel( "Enter saved Inhalation GUI path and filename" );
		loadTxt = new JTextField();
		loadTxt.setMaximumSize( new Dimension( 300 , 25 ) );
		loadTxt.setPreferredSize( new Dimension( 300 , 25 ) );

		createGUI = new JButton( "Show GUI" );
		createGUI.addActionListener( this );

		JPanel aPanel = new JPanel();
		aPanel.setPreferredSize(new Dimension( 450 , 450 ) );
		aPanel.setLayout( new BoxLayout( aPanel , BoxLayout.Y_AXIS ) );

		aPanel.add( mainLabel );
		aPanel.add( Box.createRigidArea( new Dimension( 0,30) ) );
		aPanel.add( newGUI );

		aPanel.add(Box.createRigidArea( new Dimension( 0,30 ) ) );
		aPanel.add( saveGUIRadio );
		aPanel.add( saveLbl );
		aPanel.add( saveTxt );
		aPanel.add( saveGUI );

		aPanel.add(Box.createRigidArea(new Dimension( 0,20 ) ) );
		aPanel.add( loadGUI );
		aPanel.add( loadLbl );
		aPanel.add( loadTxt );

		aPanel.add(Box.createRigidArea(new Dimension( 0,20 ) ) );
		aPanel.add( createGUI );

		Container pane = this.getContentPane();
		pane.add( aPanel );



		// Sets up the initial state before pack() sizes the frame; show() then opens it, so
		// constructing a MIMSFrame is enough to display it.
		setInitialLayout();
		this.pack();
		show();

	}

	/**
	 * Selecting newGUI from code fires no ActionEvent, so the branch in actionPerformed that
	 * disables the fields does not run; all three inputs stay enabled until the user clicks a
	 * radio button.
	 */
	public void setInitialLayout(){
		newGUI.setSelected( true );
		saveTxt.setEnabled( true );
		saveGUI.setEnabled( true );
		loadTxt.setEnabled( true );
	}

	/**
	 * The checks are separate ifs, not else-ifs, but each compares against a different component,
	 * so one event runs at most one branch.
	 */
	public void actionPerformed( ActionEvent e ){

		// Show GUI acts only in new or load mode; with "Save a GUI" selected it does nothing.
		if( e.getSource().equals( createGUI ) ){


			if(newGUI.isSelected()){

				// A fresh object replaces any earlier session, so a later Save writes this new
				// one.
				myInhMetricsObject = new InhMetricsObject();

				// The map is a copy of every JVM system property, not only the -D ones; any
				// failure is printed to stderr and the frame stays open.
				try{
					// the MySQL user and password (and any database names) come from -D settings
					myInhMetricsObject.specifyParameterValues(new HashMap(System.getProperties()));
					myInhMetricsObject.showGUI();
				}
				catch(Exception ee){
					System.err.println(ee);
				}

			}

			if(loadGUI.isSelected()){

				// load from a file

				File aFile = new File(loadTxt.getText());

				// loadInhalationObject returns null for any read failure, so the dialog is the
				// only feedback and the old session is already replaced by null.
				myInhMetricsObject = loadInhalationObject(aFile);
				if( myInhMetricsObject == null ){
					JOptionPane.showMessageDialog( this , "Could not load saved Inhalation GUI: " + aFile.getPath() , "MIMS" , JOptionPane.ERROR_MESSAGE );
					return;
				}

				try{
					// the MySQL user and password (and any database names) come from -D settings
					myInhMetricsObject.specifyParameterValues(new HashMap(System.getProperties()));
					myInhMetricsObject.showGUI();
				}
				catch(Exception ee){
					System.err.println("Error in show gui");
				}

			}

		}

		// Save is ignored until Show GUI has produced a session; the GUI is closed before the
		// object is written.
		if( e.getSource().equals( saveGUI ) && myInhMetricsObject != null ){

			myInhMetricsObject.closeGUI();

			// save the current pgm object

			saveInhMetricsObject();

		}

		// Each mode leaves only its own inputs enabled: loadTxt in load mode, saveTxt and saveGUI
		// in save mode, none in new mode.
		if( e.getSource().equals( newGUI ) ){

			saveTxt.setEnabled( false );
			saveGUI.setEnabled( false );
			loadTxt.setEnabled( false );

		}

		if( e.getSource().equals( saveGUIRadio ) ){

			saveTxt.setEnabled( true );
			saveGUI.setEnabled( true );
			loadTxt.setEnabled( false );

		}

		if( e.getSource().equals( loadGUI ) ){

			saveTxt.setEnabled( false );
			saveGUI.setEnabled( false );
			loadTxt.setEnabled( true );

		}

	}

	/** This method is used to read the InhMetricsObject from the disk
	*   @param aFile  Filename
	*   @return the loaded InhMetricsObject, or null if it could not be read
	*/
	public InhMetricsObject loadInhalationObject(File aFile){

		try{
			// Reads the first serialized object in the file and casts it; the stream is closed
			// only on the success path.
			ObjectInputStream ois = new ObjectInputStream( new FileInputStream( aFile ) );
			InhMetricsObject anInhMetricsObject = (InhMetricsObject)ois.readObject();
			ois.close();

			return anInhMetricsObject;
		}
         	catch( FileNotFoundException fnfe )
           	{
           		// FileNotFoundException and StreamCorruptedException are subclasses of
           		// IOException, so they must be caught before it to get their own messages.
           		System.err.println( "FileNotFoundException thrown\n" );
           		return null;
           	}
         	catch( StreamCorruptedException sce )
           	{
           		System.err.println( "StreamCorruptedException thrown\n" );
           		return null;
           	}
         	catch( IOException ioe )
           	{
           		System.err.println( "IOException thrown\n" );
           		return null;
           	}
         	catch( ClassNotFoundException cnfe )
           	{
          		System.err.println( "ClassNotFoundException thrown\n" );
           		return null;
           	}


	}

	/** This method saves the current InhMetricsObject into the file named in the save text field.
	*  The user can then load in this file later
	*/
	public void saveInhMetricsObject(){

		// The path is taken as typed, relative to the working directory when not absolute.
		File aFile = new File( saveTxt.getText() );


		try {
			// FileOutputStream truncates an existing file, so saving over an earlier session
			// replaces it. Every object reachable from the session must be Serializable, or
			// writeObject throws NotSerializableException, which the IOException handler below
			// reports.
			ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream( aFile ) );

			oos.writeObject( myInhMetricsObject );
			oos.flush();
			oos.close();

		}
		catch ( IOException fnfe ) {
			// The error goes to stdout as well as to a modal dialog.
			System.out.println( "When saving a Serializable object: " + fnfe );
			JOptionPane.showMessageDialog( this , "The Inhalation session could not be saved: " + fnfe , "MIMS" , JOptionPane.ERROR_MESSAGE );
		}
	}

}
