/*
 * Modal dialog that edits four entries of Main.TRIMPreferences: the UserPath and TRIMPath
 * directories and the MYSQL_USER and MYSQL_PASSWORD login. The constructor reads the login values
 * before jbInit builds the widgets, because jbInit seeds the text and password fields from them;
 * it then reads the paths and shows them in labels. The Set... buttons open a directory chooser
 * and change only the in-memory path and its label. Nothing is stored until OK writes the values
 * and calls Main.savePreferences; Cancel only hides the dialog, so edits remain in this instance's
 * fields and path variables.
 */
package gov.zenleza.trim.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class PreferencesDialog extends JDialog
{
	JPanel pathsPanel = new JPanel();
	JPanel userPanel = new JPanel();
	JPanel TRIMPanel = new JPanel();
	JPanel mainPanel = new JPanel(new BorderLayout());
	BoxLayout boxLayout1 = new BoxLayout(pathsPanel, BoxLayout.Y_AXIS);
	JButton userButton = new JButton();
	JLabel userLabel = new JLabel();
	JPanel buttonPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel theButtonsPanel = new JPanel();

	JButton OKButton = new JButton();
	JButton cancelButton = new JButton();
	JButton helpButton = new JButton();

	JPanel userNamePanel = new JPanel();
	JPanel passwdPanel = new JPanel();

	private String userPath;
	private String TRIMPath;
	JButton TRIMButton = new JButton();
	JLabel TRIMLabel = new JLabel();

	private String userName = null;
	private JPanel mysqlPanel = new JPanel();

	private String mysqlUserName = null;
	private JTextField userNameField = null;
	private JLabel userNameLabel = new JLabel("User Name: ");

	private String passwd = null;
	private String mysqlPassword = null;
	private JPasswordField passwdField = null;
	private JLabel passwdLabel = new JLabel("Password: ");

	public PreferencesDialog(Frame frame)
	{
		super(frame);
		// Any exception while reading preferences or building widgets is printed and not rethrown,
		// so the constructor returns a dialog whatever point it reached.
		try
		{
			//get the preferences for mysql user name & passwd
			userName = Main.TRIMPreferences.getProperty("MYSQL_USER");
			// Both values must be loaded before jbInit, which passes them to the JTextField and
			// JPasswordField constructors; a null value leaves that field empty.
			passwd = Main.TRIMPreferences.getProperty("MYSQL_PASSWORD");
			jbInit();
			pathsPanel.setBorder(BorderFactory.createTitledBorder("Paths"));
			mysqlPanel.setBorder(BorderFactory.createTitledBorder("Database Setup"));
			mainPanel.add(pathsPanel,BorderLayout.NORTH);
			mainPanel.add(mysqlPanel,BorderLayout.SOUTH);
			this.getContentPane().add(mainPanel, BorderLayout.CENTER);
			this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			// buttonPanel got a BorderLayout in jbInit, so the separator sits above the
			// OK/Cancel/Help row placed at CENTER.
			buttonPanel.add(new JSeparator(), BorderLayout.NORTH);
			OKButton.setMnemonic('O');
			cancelButton.setMnemonic('C');
			helpButton.setMnemonic('H');
			userPath = Main.TRIMPreferences.getProperty("UserPath");
			TRIMPath = Main.TRIMPreferences.getProperty("TRIMPath");
			// Refreshing the labels here replaces the placeholder text set in jbInit; a null path
			// shows as "User path: null" through string concatenation.
			setUserPathLabel();
			setTRIMPathLabel();
			// Packed last so the size fits all added content, including the 400-pixel path labels.
			pack();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setUserPathLabel()
	{
		userLabel.setText("User path: " + userPath);
	}

	private void setTRIMPathLabel()
	{
		TRIMLabel.setText("TRIM path: " + TRIMPath);
	}

	private void jbInit() throws Exception
	{
		setTitle("TRIM.FaTE Preferences");
		// Being modal, a caller's setVisible(true) blocks until OK or Cancel hides the dialog.
		setModal(true);
		userButton.setText("Set...");
		
		userButton.addActionListener(new PreferencesDialog_userButton_actionAdapter(this));
		userLabel.setText("jLabel1");
		// A fixed 400 by 15 preferred size keeps the row width steady as the path text changes;
		// longer paths are cut off by the label.
		userLabel.setPreferredSize(new Dimension(400,15));
		OKButton.setText("OK");
		OKButton.addActionListener(new PreferencesDialog_OKButton_actionAdapter(this));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new PreferencesDialog_cancelButton_actionAdapter(this));
		helpButton.setEnabled(false);
		helpButton.setText("Help");
		TRIMButton.setText("Set...");
		
		TRIMButton.addActionListener(new PreferencesDialog_TRIMButton_actionAdapter(this));
		TRIMLabel.setText("jLabel1");
		TRIMLabel.setPreferredSize(new Dimension(400,15));
		buttonPanel.setLayout(borderLayout1);
		pathsPanel.setLayout(boxLayout1);
		pathsPanel.add(userPanel, null);
		userPanel.add(userLabel, null);
		userPanel.add(userButton, null);
		pathsPanel.add(TRIMPanel, null);
		TRIMPanel.add(TRIMLabel, null);
		TRIMPanel.add(TRIMButton, null);
		buttonPanel.add(theButtonsPanel, BorderLayout.CENTER);
		theButtonsPanel.add(OKButton, null);
		theButtonsPanel.add(cancelButton, null);
		theButtonsPanel.add(helpButton, null);
		
		mysqlPanel.setLayout(new BoxLayout(mysqlPanel, BoxLayout.Y_AXIS));
		
		userNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		userNamePanel.add(userNameLabel);
		// Created here rather than at declaration so it can take userName, which the constructor
		// has loaded by this point; 12 is the column width.
		userNameField = new JTextField(userName, 12);
		userNamePanel.add(userNameField);
		mysqlPanel.add(userNamePanel);
		
		passwdPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		passwdPanel.add(passwdLabel);
		passwdField = new JPasswordField(passwd, 12);
		passwdPanel.add(passwdField);
		mysqlPanel.add(passwdPanel);
	}

	/**
	 * Hides without saving; chosen paths and typed text stay in this dialog's state.
	 */
	void cancelButton_actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}

	/**
	 * chooseDirectory returns null on cancel, which leaves the current path and label unchanged.
	 */
	void userButton_actionPerformed(ActionEvent e)
	{
		String result = chooseDirectory(userPath);
		if ( result != null )
		{
			userPath = result;
			setUserPathLabel();
		}
	}

	void TRIMButton_actionPerformed(ActionEvent e)
	{
		String result = chooseDirectory(TRIMPath);
		if ( result != null )
		{
			TRIMPath = result;
			setTRIMPathLabel();
		}
	}

	/**
	 * Returns the chosen directory's path, or null if the chooser is closed without approval. The
	 * chooser starts at initialPath only when that path is non-null and exists on disk; otherwise
	 * it opens at JFileChooser's default directory.
	 */
	private String chooseDirectory(String initialPath)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		File initialFile = (initialPath != null) ? new File(initialPath) : null;
		if ( (initialFile != null) &&
			 (initialFile.exists()) )
		{
				chooser.setCurrentDirectory(initialFile);
		}
		// Blocks until the chooser closes; "Select" is the text of the approve button.
		int result = chooser.showDialog(this, "Select");
		if ( result == JFileChooser.APPROVE_OPTION )
		{
			return chooser.getSelectedFile().getPath();
		}
		else
		{
			return null;
		}
	}

	void OKButton_actionPerformed(ActionEvent e)
	{
		// Paths are stored only when non-null, so an unset path never overwrites an existing
		// entry, while the login values are always written, even as empty strings.
		if ( TRIMPath != null )
			Main.TRIMPreferences.put("TRIMPath",TRIMPath);
		if ( userPath != null )
			Main.TRIMPreferences.put("UserPath",userPath);
		Main.TRIMPreferences.put("MYSQL_USER", userNameField.getText());
		// getPassword returns a char array, turned into a String for storage.
		Main.TRIMPreferences.put("MYSQL_PASSWORD", new String(passwdField.getPassword()));
		// Persists the updated preferences before the dialog hides.
		Main.savePreferences();
		setVisible(false);
	}

}
