/*
 * Keeps one installation-wide record of computers and file viewers in the MIMS database and offers
 * static helpers around it. getAdminInfo fetches the first stored record or creates and adds one,
 * and every other helper reads through it. editAdminInfo and selectViewer show modal dialogs that
 * share the static valueUpdated flag, then save the record or release it. viewFile picks a command
 * by extension, then by file type, then by asking the user, and runs it on a ViewCommandThread,
 * through runStartCmd or through FileMethods; viewRemoteFile copies a file first and then calls
 * viewFile. exportInfo and importInfo write and read the record as one gzip-compressed serialized
 * object, import accepting only application and java.* classes.
 */
package gov.zenleza.mims.session.admin;

import gov.zenleza.mims.cse.scenario.LocalExecutor;
import gov.zenleza.mims.cse.scenario.SSHExecutor;
import gov.zenleza.mims.db.DBInfo;
import gov.zenleza.mims.db.DatabaseObject;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.FileMethods;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Administration Information:
 *  MIMS installation information that applies to all MIMS users.
 */

public class AdminInfo implements DatabaseObject {

	/** Serialization Version */
	static final long serialVersionUID = 1L;

	/**
	 * Display name returned by getName and shown in the edit dialog title.
	 */
	static final String name = "Administration Information";

	/** Data fields found in all database objects */
	protected DBInfo objInfo = new DBInfo();

	/*************** AdminInfo data fields below ***********************/

	protected ComputerList computerList = new ComputerList();

	/**
	 * Both lists are serialized with the record; editAdminInfo replaces either one with an empty
	 * list when it is null, while the static lookups below do not, and a null list there is
	 * swallowed by their catch blocks.
	 */
	protected ViewerList viewerList = new ViewerList();

	/*************** End of AdminInfo data fields *********************/

	/** Dialog result: 5 = OK/save, 6 = cancel, -1 = not yet decided */
	static int valueUpdated = UserInteractor.NO;

	/** Default constructor */
	public AdminInfo() {
	} // end of constructor

	/** {@inheritDoc} */
	public String getName() {
		return name;
	} // end of getName()

	/** {@inheritDoc} */
	public DBInfo getDBInfo() {
		return objInfo;
	} // end of getDBInfo()

	/** {@inheritDoc} */
	public Class getExtentType() {
		// Returns the runtime class, so a subclass would report itself as the extent type.
		return getClass();
	}

	/**
	 * Opens a modal editor with Computers and Viewers tabs on the stored record, blocks until it
	 * is hidden, then saves the record if OK or Yes at the close prompt was chosen and releases it
	 * otherwise.
	 */
	public static void editAdminInfo() throws Exception {

		// Minus one marks that no choice has been made yet, so closing through the window frame
		// triggers the save prompt; OK and Cancel set the flag first and skip it.
		valueUpdated = -1;
		final AdminInfo adminInfo = getAdminInfo();

		final MDialog dialog = new MDialog(new Frame(), "Edit " + adminInfo.getName(), true);

		/*** Put the dialog in the center of the screen for initial display */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Half the screen width and two thirds of its height, centred: a 1920x1080 screen gives a
		// 960x720 dialog placed at (480, 180).
		int width = (int) (screenSize.getWidth() / 2.0);
		int height = (int) (screenSize.getHeight() / 1.5);
		dialog.setBounds((int) ((screenSize.getWidth() - width) / 2.0), (int) ((screenSize.getHeight() - height) / 2.0),
				width, height);
		dialog.setResizable(true);

		// dialog content pane specifications
		Container diaCont = dialog.getContentPane();
		diaCont.setLayout(new BorderLayout());

		// add windows listener for close window to destroy the window
		dialog.addWindowListener(new WindowAdapter() {

			                                public void windowClosing(WindowEvent e) {
				                                // The user's answer becomes the flag, so Yes saves
				                                // below and any other answer releases the record.
				                                if (valueUpdated == -1) {
					                                // Ask the user if they want to save changes?
					                                valueUpdated = DefaultUserInteractor.get()
							                                .selectOption("User prompt",
											                                "Save Changes to " + "Administration Information?",
											                                UserInteractor.YES_NO,
											                                UserInteractor.YES);

				                                }
				                                dialog.setVisible(false);
			                                }
		                                }
		);

		JTabbedPane tabbedPane = new JTabbedPane();
		diaCont.add(tabbedPane, BorderLayout.CENTER);

		// Replaces a missing list with an empty one so getEditPanel can be called on it.
		if (adminInfo.computerList == null) {
			adminInfo.computerList = new ComputerList();
		}
		if (adminInfo.viewerList == null) {
			adminInfo.viewerList = new ViewerList();
		}

		tabbedPane.add("Computers", adminInfo.computerList.getEditPanel(adminInfo));
		tabbedPane.add("Viewers", adminInfo.viewerList.getEditPanel(adminInfo));

		// OK button
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				valueUpdated = UserInteractor.YES;
				dialog.setVisible(false);
			}
		});

		// Cancel button
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				valueUpdated = UserInteractor.NO;
				dialog.setVisible(false);
			}
		});

		// Place the panel for buttons
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(ok);
		buttons.add(cancel);

		// add buttons to dialog
		diaCont.add(buttons, BorderLayout.SOUTH);

		// Show the dialog to user and detect selection made
		dialog.setVisible(true);

		// setVisible(true) on a modal dialog returns only after it is hidden, so the flag now
		// holds the final choice; anything but YES, including Cancel and No, releases the record.
		if (valueUpdated == UserInteractor.YES) {
			MIMSProperties.getDatabase().saveObject(adminInfo);
		} else {
			MIMSProperties.getDatabase().releaseObject(adminInfo);
		}

		// Disposed only after the database step, once the dialog is no longer needed.
		dialog.dispose();

	}

	/**
	 * Cached Class for directory lookups, filled on the first call to getAdminInfo.
	 */
	static Class adminInfoClass = null;

	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError so callers need not declare
	 * it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the first stored record of this class; when none exists it creates an empty one and
	 * adds it to the database, so the next call finds that same record.
	 */
	public static AdminInfo getAdminInfo() throws Exception {

		MimsDatabase adminDB = MIMSProperties.getDatabase();

		LabeledPair ids[];

		// The class is loaded by name once and then reused from adminInfoClass.
		ids = adminDB
				.directory(adminInfoClass == null ? (adminInfoClass = loadClass("gov.zenleza.mims.session.admin.AdminInfo"))
						: adminInfoClass);

		AdminInfo adminInfo;

		// If exists get it if not create it
		if (ids.length > 0) {
			// Only the first id is used; any further records of this class are ignored.
			adminInfo = (AdminInfo) adminDB.getObject((String) ids[0].getValue(), 1);
		} else {
			adminInfo = new AdminInfo();
			adminDB.addObject(adminInfo);
		}
		return adminInfo;
	}

	/**
	 * Returns the command of the first viewer whose extension list holds fileExt, ignoring case;
	 * the list is split on semicolons, colons, commas and spaces, so "jpg; JPEG" matches "jpeg".
	 * Returns null when nothing matches or any exception occurs.
	 */
	public static String getViewerCmd(String fileExt) {
		String cmd = null;
		try {
			Iterator itr = getAdminInfo().viewerList.viewers.iterator();
			while (itr.hasNext()) {
				ViewerList.Viewer viewer = (ViewerList.Viewer) itr.next();
				java.util.StringTokenizer st = new java.util.StringTokenizer(viewer.getFileExtension(), ";:, ");
				while (st.hasMoreTokens()) {
					String cmd1 = st.nextToken();
					if (cmd1.equalsIgnoreCase(fileExt)) {
						cmd = viewer.getViewCommand();
						return cmd;
					}
				}
			}
		} catch (Exception e) {
		}
		return cmd;
	}

	/**
	 * Same matching as getViewerCmd, but returns the first matching viewer's Windows-association
	 * flag, or false when nothing matches or any exception occurs.
	 */
	public static boolean useWinAssociation(String fileExt) {
		boolean useWin = false;
		try {
			Iterator itr = getAdminInfo().viewerList.viewers.iterator();
			while (itr.hasNext()) {
				ViewerList.Viewer viewer = (ViewerList.Viewer) itr.next();
				java.util.StringTokenizer st = new java.util.StringTokenizer(viewer.getFileExtension(), ";:, ");
				while (st.hasMoreTokens()) {
					String cmd = st.nextToken();
					if (cmd.equalsIgnoreCase(fileExt)) {
						useWin = viewer.getUseWindowsAssociation();
						return useWin;
					}
				}
			}
		} catch (Exception e) {
		}
		return useWin;
	}

	public static List getComputers() {
		try {
			// A shallow copy: callers may add or drop entries without touching the stored list,
			// but the Computer objects are shared; an empty list is returned on any error.
			return new ArrayList(getAdminInfo().computerList.computers);
		} catch (Exception e) {
			return new ArrayList<Computer>();
		}
	}

	/**
	 * First computer whose name equals computerName exactly, case included; null when none matches
	 * or the record cannot be read.
	 */
	public static Computer getComputer(String computerName) {
		try {
			Iterator itr = getAdminInfo().computerList.computers.iterator();
			while (itr.hasNext()) {
				Computer computer = (Computer) itr.next();
				if (computer.getName().equals(computerName)) {
					return computer;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Asks for a target file and writes previous to it as a single serialized object inside gzip
	 * compression; despite the .zip extension the content is a gzip stream, not a zip archive.
	 */
	protected static void exportInfo(Component parent, AdminInfo previous) {
		JFileChooser chooser = MIMSProperties.getFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Select File");
		chooser.setApproveButtonToolTipText("Select File to Export");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setApproveButtonText("Export");
		chooser.setMultiSelectionEnabled(false);

		// Define the filter for what is displayed in the File Chooser
		FileFilter filter = new javax.swing.filechooser.FileFilter() {
			// Directories stay visible so the user can navigate; file names are lowercased before
			// the extension test.
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				String name = f.getName().toLowerCase();
				return name.endsWith(".zip");
			}

			public String getDescription() {
				return "Zip files (*.zip)";
			}
		};

		chooser.setFileFilter(filter);

		int rval = chooser.showOpenDialog(parent);
		// Cancel or a chooser error leaves without writing anything.
		if (rval != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File newFile = chooser.getSelectedFile();

		// Force extension
		if (!newFile.getName().endsWith(".zip")) {
			// Appends the extension in the same directory, so "admin" becomes "admin.zip".
			newFile = new File(newFile.getParentFile(), newFile.getName() + ".zip");
		}

		try {

			FileOutputStream file = new FileOutputStream(newFile);
			GZIPOutputStream gzip = new GZIPOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(gzip);
			out.writeObject(previous);
			// Closing the outer stream finishes the gzip trailer and closes the file beneath it.
			out.close();

		} catch (Exception e) {
			// Any failure is shown to the user and not rethrown, so callers cannot tell success
			// from failure.
			String msg = "Error Exporting to File: [" + newFile.getPath() + "]  " + e.toString();
			// Notify user of error.
			DefaultUserInteractor.get().notify("Error", msg, UserInteractor.ERROR);
		}

	}

	/**
	 * Method used to import an administration information object from an external file
	 *
	 * @param parent Component used for parent window of displayed dialog window
	 *
	 * @return the imported administration information, if nothing is imported return null value
	 */
	protected static AdminInfo importInfo(Component parent) {
		// Stays null when the chooser is cancelled.
		AdminInfo adminInfo = null;

		JFileChooser chooser = MIMSProperties.getFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Select File");
		chooser.setApproveButtonToolTipText("Select File to Import");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setApproveButtonText("Import");
		chooser.setMultiSelectionEnabled(false);

		// Define the filter for what is displayed in the File Chooser
		FileFilter filter = new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				String name = f.getName().toLowerCase();
				return name.endsWith(".zip");
			}

			public String getDescription() {
				return "Zip files (*.zip)";
			}
		};

		chooser.setFileFilter(filter);

		int rval = chooser.showOpenDialog(parent);

		if (rval == JFileChooser.APPROVE_OPTION) {
			File newFile = chooser.getSelectedFile();
			try {
				FileInputStream file = new FileInputStream(newFile);
				GZIPInputStream gunzip = new GZIPInputStream(file);
				// resolveClass is overridden so every class named in the stream passes
				// isImportableClass before it is loaded; a rejected name stops the read with
				// InvalidClassException, which lands in the catch below.
				ObjectInputStream in = new ObjectInputStream(gunzip) {
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isImportableClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Class not allowed in import file");
						}
						return super.resolveClass(desc);
					}

					// Dynamic proxy classes are checked interface by interface under the same
					// rule.
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						for (int i = 0; i < interfaces.length; i++) {
							if (!isImportableClass(interfaces[i])) {
								throw new InvalidClassException(interfaces[i], "Class not allowed in import file");
							}
						}
						return super.resolveProxyClass(interfaces);
					}
				};
				in.available();
				// A file holding some other allowed type fails this cast with ClassCastException
				// and is reported like any other read error.
				adminInfo = (AdminInfo) in.readObject();
				in.close();
			} catch (Exception e) {
				String msg = "Error Importing from File: [" + newFile.getPath() + "]  " + e.toString();
				// Notify user of error.
				DefaultUserInteractor.get().notify("Error", msg, UserInteractor.ERROR);
				// Callers receive null after a failed import, the same as after a cancel.
				adminInfo = null;
			}

		}
		return adminInfo;
	}

	/** Returns whether a class named in an import file belongs to the application or the Java core library. */
	private static boolean isImportableClass(String className) {
		// Array descriptors are unwrapped first: "[[Lgov.zenleza.mims.X;" loses its brackets, then
		// its L and semicolon, leaving "gov.zenleza.mims.X", while a primitive array such as "[I"
		// leaves "I", whose length of one allows it. Any remaining name must start with the
		// application package or "java.".
		String n = className;
		boolean isArray = n.startsWith("[");
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (isArray) {
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			} else {
				return n.length() == 1;
			}
		}
		return n.startsWith("gov.zenleza.mims.") || n.startsWith("java.");
	}

	/**
	 * Method used to view the file represented by name
	 *
	 * @param file    File to view
	 * @param fileType File type to look-up view command or to ask user for type of viewer.
	 *
	 * @throws Exception when the file is not defined or is empty.
	 */
	public static void viewFile(File file, String fileType) throws Exception {

		if (file == null) {
			throw new Exception("File is not defined for File Viewer.");
		}

		String path = file.getAbsolutePath();
		String name = file.getName();
		String ext = null;

		// Check for extension
		int extDot = name.lastIndexOf(".");
		// Requiring the dot past index zero means ".profile" gets no extension, while "a.b.pdf"
		// yields "pdf".
		if (extDot > 0) {
			ext = name.substring(extDot + 1);
		}

		// Check file
		if (!file.exists() || file.isDirectory() || file.length() == 0) {
			// A missing file, a directory and a zero-length file are all reported as empty.
			throw new Exception("File [" + path + "] is empty.");
		}

		// get viewer string
		boolean defaultViewer = false;
		boolean useWindowsAssociation = false;
		String viewCmd = null;
		AdminInfo adminInfo = getAdminInfo();
		// Windows is detected by the os.name prefix, as runStartCmd also does.
		boolean windows = System.getProperty("os.name").startsWith("Windows");
		// Passed on to ViewCommandThread for commands that start with "jav"; defaults to the
		// current directory.
		String cp = System.getProperty("java.class.path", ".");

		// Search by extension
		Iterator itr = adminInfo.viewerList.viewers.iterator();
		// Stops at the first viewer that yields a command; every token of that viewer is still
		// checked, and the viewer is marked default when its command starts with "default".
		while (ext != null && viewCmd == null && itr.hasNext()) {
			ViewerList.Viewer viewer = (ViewerList.Viewer) itr.next();
			java.util.StringTokenizer st = new java.util.StringTokenizer(viewer.getFileExtension(), ";:, ");
			while (st.hasMoreTokens()) {
				String cmd = st.nextToken();
				if (cmd.equalsIgnoreCase(ext)) {
					viewCmd = viewer.getViewCommand();
					useWindowsAssociation = viewer.getUseWindowsAssociation();
				}
			}
			if (viewCmd != null && viewer.getViewCommand().startsWith("default")) {
				defaultViewer = true;
			}
		}

		// Search by file type
		itr = adminInfo.viewerList.viewers.iterator();
		// Runs only when the extension gave no command, matching the same tokens against fileType
		// instead.
		while (fileType != null && viewCmd == null && itr.hasNext()) {
			ViewerList.Viewer viewer = (ViewerList.Viewer) itr.next();
			java.util.StringTokenizer st = new java.util.StringTokenizer(viewer.getFileExtension(), ";:, ");
			while (st.hasMoreTokens()) {
				String cmd = st.nextToken();
				if (cmd.equalsIgnoreCase(fileType)) {
					viewCmd = viewer.getViewCommand();
					useWindowsAssociation = viewer.getUseWindowsAssociation();
				}
			}
			if (viewCmd != null && viewer.getViewCommand().startsWith("default")) {
				defaultViewer = true;
			}
		}

		// A blank command counts as none, so the association or the prompt below takes over.
		if (viewCmd != null && viewCmd.trim().length() == 0) {
			viewCmd = null;
		}

		// useWindowsAssociation can be true here only when a matched viewer had a blank command
		// and asked for the association; a file without an extension never takes this route.
		if (viewCmd == null && windows && ext != null && useWindowsAssociation) {
			runStartCmd(path);
			return;
		}

		if (viewCmd == null) {


			// Passes the extension, or fileType when there is none, as the type under which a
			// remembered command is saved; a chosen "notepad" then becomes "notepad %s".
			viewCmd = selectViewer(path, ext != null && ext.length() > 0 ? ext : fileType, adminInfo.viewerList.viewers);

			if (viewCmd != null && viewCmd.indexOf("%s") < 0) {
				viewCmd += " %s";
			}
		}

		if (viewCmd != null) {

			// perform view of name
			int s = -1;
			// Every "%s" is replaced by the absolute path, so "viewer %s" with /tmp/a.txt runs
			// "viewer /tmp/a.txt".
			while ((s = viewCmd.indexOf("%s")) >= 0) {
				viewCmd = viewCmd.substring(0, s) + path + viewCmd.substring(s + 2);
			}

			// if we are using a default viewer then use our FileMethods.displayFile()
			if ((!defaultViewer) && !viewCmd.startsWith("default")) {
				// have to execute this in a separate thread so it does not block the current one.
				new ViewCommandThread(viewCmd, cp).start();
				// Returns at once while the command keeps running on its own thread.
				return;
			} else {
				// Reached for viewers whose command starts with "default"; FileMethods displays
				// the file instead of an external program.
				FileMethods.displayFile(path);
			}
		}

	}

	/** Prompts user to enter the viewer command that can be executed for viewing a file. */
	private static String selectViewer(String path, String noteType, List viewers) {
		// Starts at NO so closing the window or Cancel returns null; only OK sets YES.
		valueUpdated = UserInteractor.NO;

		final MDialog dialog = new MDialog(new Frame(), "File Viewer for [" + path + "]", true);

		/*** Put the dialog in the center of the screen for initial display */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = (int) (screenSize.getWidth() / 2.0);
		// Half the screen width and a quarter of its height, centred.
		int height = (int) (screenSize.getHeight() / 4.0);
		dialog.setBounds((int) ((screenSize.getWidth() - width) / 2.0), (int) ((screenSize.getHeight() - height) / 2.0),
				width, height);
		dialog.setResizable(true);

		// dialog content pane specifications
		Container diaCont = dialog.getContentPane();
		diaCont.setLayout(new BorderLayout());

		// add windows listener for close window to destroy the window
		dialog.addWindowListener(new WindowAdapter() {

			                                public void windowClosing(WindowEvent e) {
				                                dialog.setVisible(false);
			                                }
		                                }
		);

		// Offers every non-empty configured command; the box is editable so the user can type a
		// new one.
		Vector<String> cmds = new Vector<String>();

		Iterator itr = viewers.iterator();
		while (itr.hasNext()) {
			ViewerList.Viewer viewer = (ViewerList.Viewer) itr.next();
			String cmd = viewer.getViewCommand();
			if (cmd != null && cmd.length() > 0) {
				cmds.add(cmd);
			}
		}

		final JComboBox viewerBox = new JComboBox(cmds);
		viewerBox.setEditable(true);

		final JCheckBox remember = new JCheckBox("Remember:");
		// Remember is disabled when there is no type to save the command under.
		remember.setEnabled(noteType != null);

		// Add the fields to the center of the dialog for user input
		diaCont.add(new LabeledField("Enter Viewer Command: ", viewerBox, remember), BorderLayout.CENTER);

		// Place OK and Cancel buttons in the southern region
		// OK Button
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dialog.setVisible(false);
				valueUpdated = UserInteractor.YES;
			}
		});

		// Cancel button
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dialog.setVisible(false);
			}
		});

		// Place the panel for buttons
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(ok);
		buttons.add(cancel);

		// add buttons to dialog
		diaCont.add(buttons, BorderLayout.SOUTH);

		// pack replaces the size set above with the preferred size of the contents.
		dialog.pack();
		// Show the dialog to user and detect selection made
		dialog.setVisible(true);
		dialog.dispose();
		// Only OK with a non-null selection yields a command.
		if ((valueUpdated == UserInteractor.YES) && viewerBox.getSelectedItem() != null) {
			if (remember.isSelected()) {
				try {
					// A remembered command gets " %s" appended and is saved as a new viewer for
					// noteType; failures are ignored so viewing still goes ahead.
					String cmd = (String) viewerBox.getSelectedItem();
					if (cmd != null && cmd.indexOf("%s") < 0) {
						cmd += " %s";
					}
					final AdminInfo adminInfo = getAdminInfo();
					adminInfo.viewerList.add(noteType, cmd, false);
					MIMSProperties.getDatabase().saveObject(adminInfo);
				} catch (Exception ex) {
				}
			}
			// Returns the raw selection without the appended " %s"; viewFile appends it itself.
			return (String) viewerBox.getSelectedItem();
		} else {
			// cancel out of viewer
			return null;
		}
	}

	/**
	 * Method used to run a start command
	 *
	 * @param path File to view
	 *
	 * @throws Exception when the file is not found
	 */
	public static void runStartCmd(String path) throws Exception {
		// An os.name starting with "Windows 9" selects plain start and command.com; other Windows
		// versions go through cmd /C.
		String startCmd = System.getProperty("os.name").startsWith("Windows 9") ? "start " : "cmd /C start /B ";
		String cmdPre = System.getProperty("os.name").startsWith("Windows 9") ? "c:\\command.com /c " : "cmd /C ";

		java.io.File fpath = new File(path);

		java.io.File dir = fpath.getParentFile();

		String dosName = fpath.getName();

		// A name with a space after its first character is replaced by its short name from "dir /X
		// /N". Each output line holding the name is split on spaces: two fields are skipped, a
		// third that does not start with a digit is an AM/PM marker and the size after it is
		// skipped too, and the next field is the short name. For "date time PM 1,024 MYFILE~1.TXT
		// my file.txt" that gives "MYFILE~1.TXT"; a later matching line overwrites an earlier one.
		if (dosName.indexOf(" ") > 0) {
			// Handle DOS 8 character names
			String result = LocalExecutor
					.runCommand(cmdPre + "dir" + " /X" + " /N \"" + fpath.getName() + "\"", fpath.getParentFile());
			dosName = "";
			java.util.StringTokenizer out = new java.util.StringTokenizer(result, "\n\r");
			while (out.hasMoreTokens()) {
				String line = out.nextToken();
				if (line.toUpperCase().indexOf(fpath.getName().toUpperCase()) > 0) {
					java.util.StringTokenizer fields = new java.util.StringTokenizer(line, " ");
					if (fields.countTokens() >= 4) {
						fields.nextToken(); // skipping "5/8/2008"
						fields.nextToken(); // skipping " 4:35"
						String sizeField = fields.nextToken(); // skipping "PM" marker or the size
						if (!Character.isDigit(sizeField.charAt(0))) {
							fields.nextToken(); // skipping "      2,039,885"
						}
						dosName = fields.nextToken();
					}
				}
			}
			if (dosName.length() < 0) {
				throw new Exception("Error executing command [" + "dir" + " /X" + " /N " + path + "].");
			}
		}

		// The file is started only when the chosen name exists in the parent directory; otherwise
		// the exception below is thrown.
		if ((new File(dir, dosName)).exists()) {

			// We need to start a separate thread or Java will wait
			final String startCommand = startCmd + dosName;
			// Runs on its own thread so the caller does not wait for the started program.
			new Thread() {
				          public void run() {
					          ByteArrayOutputStream out = new ByteArrayOutputStream();
					          ByteArrayOutputStream err = new ByteArrayOutputStream();

					          try {
						          int rval = LocalExecutor.executeCommand(startCommand,
								          out, err, dir);
						          // A non-zero exit counts as an error only when the command wrote
						          // to stderr.
						          if (rval != 0) {
							          if (err.toString().length() > 0) {
								          System.out.println(err.toString());
								          throw new Exception("Error Executing View Command: " + "[" + startCommand + "].");
							          }
						          }
					          } catch (Exception ex) {
						          DefaultUserInteractor.get().notifyOfException("Viewer Error:", ex,
						          UserInteractor.ERROR);

						          ex.printStackTrace();
					          }
				          } // end run method
			          }  // end inner thread class
			                        .

					start();                  // start thread
			return;
		}

		throw new Exception("File [" + path + "] not found to view.");
	}

	/**
	 * Method used to display a remote file on the local system.
	 *
	 * @param sshExec    SSH Executor object that handles making the connection to the remote machine.
	 * @param computer   The remote computer that will have the copy of the file
	 * @param remoteFile Path to where the file is located on the remote machine
	 * @param localName  Path of where to place the file on the local machine
	 * @param fileType   File type to viewData if no viewer determined
	 *
	 * @throws Exception when the remote file is empty or its size cannot be read
	 */
	public static void viewRemoteFile(SSHExecutor sshExec, Computer computer, String remoteFile, String localName,
	                                  String fileType)
			throws Exception {

		int size = sshExec.getFileSize(computer, remoteFile);

		// The size also divides the progress in update, so it must be above zero before copying
		// starts.
		if (size <= 0) {
			throw new Exception("Remote file [" + remoteFile + "] is empty");
		}

		File localFile = new File(localName);
		// Removes any earlier copy so progress, measured by the local file's length, starts at
		// zero; deleteOnExit removes the copy when the JVM exits.
		localFile.delete();
		localFile.deleteOnExit();

		// Create progress monitor for copy of file from server.
		ProgressMonitor progressMonitor = new ProgressMonitor(new JFrame(), "Copying File:" + localFile.getName(),
				"0% Completed", 0, 100);

		final MonitorCopyAndView monitor = new MonitorCopyAndView(sshExec, localFile, remoteFile, computer,
				progressMonitor, size, fileType);
		// Returns at once; the copy, the progress display and the viewing all happen on the
		// monitor thread.
		monitor.start();
	}

	/**
	 * Runs the copy on a second thread and polls every 500 ms, updating the progress monitor from
	 * the local file's growing length, then views the file if the copy ended without cancellation.
	 */
	public static class MonitorCopyAndView extends Thread {

		protected SSHExecutor executor;
		protected File localFile;
		protected String remoteName;
		protected Computer remoteComputer;
		protected ProgressMonitor monitor;
		protected int fileSize;
		protected String fileType;
		/**
		 * Set by a failed copy, by Cancel in the progress monitor or by a failed update; it ends
		 * polling and skips viewing.
		 */
		protected boolean isCanceled;
		protected Thread copyThread;

		protected MonitorCopyAndView(SSHExecutor executor, File localFile, String remoteName, Computer remoteComputer,
				ProgressMonitor monitor, int fileSize, String fileType) {
			super();
			this.executor = executor;
			this.localFile = localFile;
			this.remoteName = remoteName;
			this.remoteComputer = remoteComputer;
			this.monitor = monitor;
			this.fileSize = fileSize;
			this.fileType = fileType;
		}

		public void run() {

			copyThread = new Thread() {
				public void run() {
					try {
						executor.moveFile(localFile.getAbsolutePath(), remoteComputer, remoteName, false, false);
					} catch (Exception ex) {
						// A failed copy is treated like a cancel, so the poll stops and the file
						// is not viewed.
						isCanceled = true;
					}
				}
			};

			try {
				isCanceled = false;
				copyThread.start();

				// Polls until the copy thread ends or a cancel is seen.
				while (copyThread.isAlive() && !isCanceled) {
					update();
					Thread.sleep(500);
				}

				if (!isCanceled) {
					viewFile(localFile, fileType);
				}

			} catch (Exception e) {
			}

			// Forcing the flag makes the final update take its closing branch, so the monitor
			// closes in every outcome.
			isCanceled = true;

			update();
		}

		protected void update() {
			// Long arithmetic avoids int overflow: 250,000 of 1,000,000 bytes gives 25.
			final int percent = (int) (100 * localFile.length() / fileSize);

			try {
				// Runs the monitor calls on the Swing event thread and waits for them, keeping
				// updates in order.
				SwingUtilities.invokeAndWait(
						new Runnable() {
							public void run() {
								if (monitor.isCanceled() || isCanceled) {
									isCanceled = true;
									monitor.close();
									// A user cancel also interrupts a copy that is still running.
									if (copyThread.isAlive()) {
										copyThread.interrupt();
									}
								} else {
									monitor.setProgress(percent);
									monitor.setNote(percent + "% Completed");
								}
							}
						}
				);
			} catch (Exception e) {
				isCanceled = true;
				monitor.close();
			}
		}

	}

} // end of class AdminInfo
