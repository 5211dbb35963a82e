/*
 * Shows the parameters of a parameter specifier as a JTable over a PRDataModel, and picks the
 * renderer and editor for each cell from that row's ParameterType. The constructor finds the
 * parameter, value and status columns by header name, installs default renderers keyed by classes
 * loaded lazily by name, and adds the table to a static list. repaintAll walks that list to
 * revalidate the tables and refresh the registered panels. A right click builds a popup through
 * showParameter, which evaluates the parameter, can open editParameter to send a SetParameterCmd
 * to the command processor, and finds a local or remote file to view. Closing the enclosing
 * window, hooked on the first doLayout, ends editing and removes the table from the list.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.SSHExecutor;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.cse.scenario.TabbedViewPanel;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.admin.AdminInfo;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.PrintableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.python.core.PyException;

/**
 * Table view of the parameters of a parameter specifier. All open tables are tracked, so that they can be repainted
 * together.
 */
public class Table extends PrintableTable {
/**
 * Column header names. The constructor matches PARAMETER_SPEC, PARAMETER and STATUS against the
 * model's column names to find their indices.
 */
public static final String MOBJECT_TYPE = "Object Type";
public static final String SOURCE = "Source";
public static final String PARAMETER_SPEC = "Parameter";
public static final String PARAMETER = "Value";
public static final String AUXILIARY = "";
public static final String STATUS = "Status";
public static final String ANNOTATION = "Annotation";
public static final String INTERNAL_NAME = "Internal Name";
public static final String INTERNAL_OUTPUT_FILENAME = "Internal Output Filename";
public static final String ADDITIONAL_TYPE_INFO = "Additional Type Info";
public static final String ROW_NUMBER = "Row Number";
protected ParameterSpecifier parameterSpecifier;
protected CommandProcessor processor;
protected UserInteractor interactor = DefaultUserInteractor.get();
/**
 * Renderer instances shared by every Table. Each one reads the row data through the JTable
 * argument of the render call, so a single instance serves all open tables.
 */
protected static ValueRenderer valueRenderer = new ValueRenderer();
protected static ParameterSpecRenderer parameterSpecRenderer = new ParameterSpecRenderer();
protected static AuxiliaryRenderer auxiliaryRenderer = new AuxiliaryRenderer();
protected static AdditionalInfoRenderer additionalInfoRenderer = new AdditionalInfoRenderer();
protected static StatusRenderer statusRenderer = new StatusRenderer();
/**
 * Model column indices found by name in the constructor. They stay -1 when no column has that
 * name, so a statusColumn of -1 never matches a real column in getCellRenderer.
 */
protected int parameterSpecColumn;
protected int parameterColumn;
protected int statusColumn;
/**
 * Set by tableChanged on every model event and cleared only by clearHasChanged.
 */
protected boolean hasChanged = false;
protected PRDataModel model;
/**
 * Lets doLayout attach the window-closed listener once per table rather than on every layout.
 */
protected boolean haveAddedWindowListener;
/**
 * Holds both Table and TabbedViewPanel entries, and repaintAll acts on each entry by its runtime
 * type.
 */
protected static LinkedList openTables = new LinkedList();
protected ParameterEvaluator evaluator;

/**
 * Outcome of the edit dialog: -1 while undecided, otherwise UserInteractor.YES or NO, set by OK,
 * Enter, Cancel or the prompt shown on close.
 */
transient int valueUpdated;

/**
 * Create a Table.
 *
 * @param ps ParameterSpecifier
 * @param p CommandProcessor
 * @param m PRDataModel
 */
public Table(ParameterSpecifier ps, CommandProcessor p, PRDataModel m) {
	super(m);
	parameterSpecifier = ps;
	processor = p;
	model = m;
	setSelectionBackground(MIMSProperties.getHighLightColor());
	setBackground(MIMSProperties.getNonHighLightColor());

	// Each renderer is keyed by a class object that is cached in a static field and loaded by name
	// on first use. JTable then picks the renderer through the model's column class.
	setDefaultRenderer(parameterValueClass != null ? parameterValueClass
			: (parameterValueClass = loadClass("gov.zenleza.mims.cse.parameter.ParameterValue")), valueRenderer);
	setDefaultRenderer(parameterTypeClass != null ? parameterTypeClass
			: (parameterTypeClass = loadClass("gov.zenleza.mims.cse.parameter.ParameterType")), parameterSpecRenderer);
	setDefaultRenderer(auxiliaryClass != null ? auxiliaryClass
			: (auxiliaryClass = loadClass("gov.zenleza.mims.cse.parameter.Auxiliary")), auxiliaryRenderer);
	setDefaultRenderer(additionalInfoClass != null ? additionalInfoClass
			: (additionalInfoClass = loadClass("gov.zenleza.mims.cse.parameter.AdditionalInfo")), additionalInfoRenderer);

	// Preferred widths split the current total width by each column's weight. For example, a total
	// of 400 and a weight of 0.25 give 100.
	int totalW = this.getColumnModel().getTotalColumnWidth();
	for (int i = 0; i < m.getColumnCount(); i++) {
		getColumnModel().getColumn(i).setPreferredWidth((int) (m.getDefaultColumnWidthWeight(i) * totalW));
	}

	// The scan runs from the last column down, so when a header name repeats, the lowest index is
	// the one kept.
	parameterSpecColumn = -1;
	parameterColumn = -1;
	statusColumn = -1;
	for (int i = m.getColumnCount() - 1; i >= 0; i--) {
		if (m.getColumnName(i).equals(PARAMETER_SPEC)) {
			parameterSpecColumn = i;
		}

		if (m.getColumnName(i).equals(PARAMETER)) {
			parameterColumn = i;
		}
		if (m.getColumnName(i).equals(STATUS)) {
			statusColumn = i;
		}

	}
	Debug.assertTrue(parameterColumn >= 0, "parameter column not found");

	/** Shows the parameter popup menu on a right click. */
	MouseListener mouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent evt) {
			int row = rowAtPoint(new Point(evt.getX(), evt.getY()));
			int col = columnAtPoint(new Point(evt.getX(), evt.getY()));
			ParameterReference rowRef = model.getParameterReference(row);
			if (row >= 0 && col >= 0 && evt.getModifiers() == MouseEvent.BUTTON3_MASK) {
				showParameter(rowRef, evt.getX(), evt.getY(), model.isCellEditable(row, parameterColumn));
			}
		}
	};

	addMouseListener(mouseListener);
	// Registration lets repaintAll reach this table. handleWindowClosed removes it again.
	openTables.add(this);

}

/**
 * Calls revalidate on the new model before resizing and repainting. The column indices found in
 * the constructor are not recomputed here.
 */
public void setModel(PRDataModel m) {
	super.setModel(m);
	model = m;
	m.revalidate();
	resizeAndRepaint();
}

/**
 * Any active edit is stopped before the table stops listening to its model. Then every evaluator
 * held by the specifier is cleared.
 */
protected void handleWindowClosed() {
	if (isEditing()) {
		getCellEditor().stopCellEditing();
	}
	openTables.remove(this);
	model.removeTableModelListener(this);
	parameterSpecifier.clearAllEvaluators();
}

/**
 * The top-level window exists only once the table sits inside it, so the close listener is
 * attached on the first layout rather than in the constructor. The cast requires that ancestor to
 * be a Window.
 */
public void doLayout() {
	if (!haveAddedWindowListener) {
		((Window) getTopLevelAncestor()).addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent evt) {
				handleWindowClosed();
			}
		});
		haveAddedWindowListener = true;
	}
	super.doLayout();
}

/**
 * Registers a panel so that it is refreshed by repaintAll.
 */
public static void addToOpenTableList(TabbedViewPanel panel) {
	openTables.add(panel);
}

/**
 * remove Table from open list.
 */
public static boolean removeFromOpenTableList(Object panel) {
	return openTables.remove(panel);
}

/**
 * repaint all of the open tables.
 */
public static void repaintAll() {
	for (Iterator iter = openTables.iterator(); iter.hasNext();) {
		Object n = iter.next();

		if (n instanceof Table) {
			Table t = (Table) n;
			t.parameterSpecifier.clearParameterEvaluator();
			TableModel tm1 = t.getModel();
			if (tm1 instanceof PRDataModel) {
				((PRDataModel) tm1).revalidate();
			}
			t.resizeAndRepaint();
		}

		if (n instanceof TabbedViewPanel) {
			TabbedViewPanel p = (TabbedViewPanel) n;
			p.refresh();
		}

	}
}

/**
 * The status column always uses the shared StatusRenderer, whatever its class. Other columns fall
 * back to the class-keyed default renderers installed in the constructor.
 */
public TableCellRenderer getCellRenderer(int row, int column) {
	if (column == statusColumn) {
		return statusRenderer;
	} else {
		return super.getCellRenderer(row, column);
	}
}

/**
 * Method to return a cell editor. This is necessary if the ParameterType of the row indicates that the cell editor
 * should be used.
 *
 * @param row int
 * @param column int
 *
 * @return javax.swing.table.TableCellEditor
 */
public TableCellEditor getCellEditor(int row, int column) {
	TableCellEditor ed = null;
	// The editor is chosen by the column class and the row's type. If no branch supplies one,
	// JTable's own class-based editor is used.
	Class clazz = getColumnClass(column);
	ParameterReference rowRef = model.getParameterReference(row);
	if (clazz == (parameterValueClass != null ? parameterValueClass
			: (parameterValueClass = loadClass("gov.zenleza.mims.cse.parameter.ParameterValue")))) {
		// For value cells, the row's type supplies its value editor.
		ed = getParameterType(row).getValueTableCellEditor(null);
	} else if (clazz == (auxiliaryClass != null ? auxiliaryClass
			: (auxiliaryClass = loadClass("gov.zenleza.mims.cse.parameter.Auxiliary")))) {
		ParameterType type = getParameterType(row);

		// For auxiliary cells, a type that does not implement HasActiveAuxiliaryColumn leaves ed
		// null and falls through to the default editor. A type that disables the row returns null,
		// so the cell gets no editor.
		if (type instanceof HasActiveAuxiliaryColumn) {
			if (!((HasActiveAuxiliaryColumn) type).shouldEnable(rowRef)) {
				return null;
			}
			ed = ((HasActiveAuxiliaryColumn) type).getAuxiliaryValueTableCellEditor(null);

		}
	} else if (clazz == (additionalInfoClass != null ? additionalInfoClass
			: (additionalInfoClass = loadClass("gov.zenleza.mims.cse.parameter.AdditionalInfo")))) {
		ParameterType type = getParameterType(row);
		// Only auto-settable types get the button editor. File types label it "Set Name", and all
		// others label it "Set".
		if (type instanceof IsAutoSettable) {
			String label = (type instanceof IsFile) ? "Set Name" : "Set";
			ed = new AdditionalInfoCellEditor(this, label);
		}
	}

	if (ed == null) {
		ed = super.getCellEditor(row, column);
	}
	return ed;
}

/**
 * hasChanged
 *
 * @return boolean
 */
public boolean hasChanged() {
	return hasChanged;
}

/**
 * Clears the changed flag.
 */
public void clearHasChanged() {
	hasChanged = false;
}

/**
 * Every model event, including the row updates fired by AdditionalInfoCellEditor, marks the table
 * as changed.
 */
public void tableChanged(TableModelEvent e) {
	super.tableChanged(e);
	hasChanged = true;
}

/**
 * Method to get parameter type.
 *
 * @param row int
 *
 * @return gov.zenleza.mims.cse.parameter.ParameterType
 */
protected synchronized ParameterType getParameterType(int row) {
	ParameterReference pr = model.getParameterReference(row);
	return pr.getParameterType();
}

/**
 * Method to set a particular value.
 *
 * @param value
 * @param row int
 */
public void setParameter(ParameterValue value, int row) {
	// Writes through the model, so row is taken as a model row index.
	model.setValueAt(value, row, parameterColumn);
}

/**
 * Method to return the value corresponding to the a particular row.
 *
 * @param row int
 *
 * @return gov.zenleza.mims.cse.parameter.ParameterValue
 */
public ParameterValue getParameter(int row) {
	return (ParameterValue) getValueAt(row, parameterColumn);
}

/**
 * can change parameter value at given row.
 *
 * @param row int
 *
 * @return boolean
 */
public boolean canChangeParameterValue(int row) {
	return model.isCellEditable(row, parameterColumn);
}

/**
 * Get the ParameterSpecifier whose parameters this table displays.
 *
 * @return
 */
public ParameterSpecifier getParameterSpecifier() {
	return parameterSpecifier;
}

public ParameterReference getSelectedParameterReference() {
	int row = getSelectedRow();
	if (row >= 0) {
		return model.getParameterReference(row);
	}
	return null;
}

/**
 * return the selected paramter references. If includeNested is true, the children of composite types are returned
 * in place of the composite types themselves. Otherwise only the top level is returned.
 *
 * @return List
 */
public List getSelectedReferences(boolean includeNested) {
	// Rows of type CombinedFileNameAndFileType never add themselves. They add their child
	// references only when a value is set, through the CompositeParameterType cast.
	int[] selectedRows = getSelectedRows();
	List references = new ArrayList();
	for (int i = 0; i < selectedRows.length; i++) {
		ParameterReference parRef = model.getParameterReference(selectedRows[i]);

		ParameterType type = parRef.getParameterType();
		ParameterValue value = parRef.getParameterValue();

		if (type instanceof CombinedFileNameAndFileType) {
			//we do not want to add the parent
			if (value != null) {
				references.addAll(((CompositeParameterType) type).getParameterSet(value));
			}
		} else {
			references.add(parRef);

			//add children if needed
			if (includeNested && (type instanceof CompositeParameterType)) {
				if (value != null) {
					references.addAll(((CompositeParameterType) type).getParameterSet(value));
				}
			}
		}
	}

	// Every composite entry is then removed, whether it came from the top level or was a child.
	// For example, selecting a composite with two plain children returns just those two.
	if (includeNested) {

		//remove the composite parents
		ArrayList clone = new ArrayList(references);
		for (int i = 0; i < clone.size(); i++) {
			ParameterReference el = (ParameterReference) clone.get(i);
			if (el.getParameterType() instanceof CompositeParameterType) {
				references.remove(el);
			}
		}
	}

	//return an array so that the elements can be set independently
	return new ParameterReferenceArray(references, getParameterSpecifier());
}

/**
 * show parameter.
 *
 * @param localRef ParameterReference
 * @param x int
 * @param y int
 * @param canEdit boolean
 */
protected void showParameter(final ParameterReference localRef, int x, int y, boolean canEdit) {
	// The popup's first item shows "name = value", or the evaluator's error text when evaluation
	// fails.
	final ParameterType type = localRef.getParameterType();
	final ParameterValue value = localRef.getParameterValue();
	String parName = type.getName();
	String val;
	String name;
	String fName = "";
	final int xpos = x;
	final int ypos = y;

	String fileType = null;
	String parValFilename = null;

	Computer parValComputer = null;
	String parValRemoteFilename = null;
	SSHExecutor executor = null;

	ParameterEvaluator pe = null;
	try {
		// The parameter is evaluated by its name. A PyException shows only the evaluator's
		// message, while other exceptions put their own message first. Both leave val null, which
		// suppresses the file items below.
		pe = parameterSpecifier.getParameterEvaluator();
		val = pe.eval(parName).toString();

		name = parName + " = " + val;
	} catch (PyException e) {
		val = null;
		name = (pe != null) ? pe.getErrorMessage() : "Evaluator Error";

	} catch (Exception e) {
		val = null;
		name = (pe != null) ? pe.getErrorMessage() : "Evaluator Error";
		name = e.getMessage() + ", " + name;
	}

	JPopupMenu menu = new JPopupMenu();

	menu.add(new JMenuItem(name));

	// Text editing is offered only for StringRenderable types in an editable row.
	if ((type instanceof StringRenderable) && canEdit) {
		JMenuItem editParameterItem = new JMenuItem("Edit Value");
		editParameterItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editParameter(localRef, xpos, ypos);
			}
		});
		menu.add(editParameterItem);
	}

	if ((value != null) && (value instanceof DoubleSeriesValue)) {
		JMenuItem viewSeriesValuesItem = new JMenuItem("View Series of Values");
		viewSeriesValuesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DoubleSeriesGenericType.viewSeriesParameter(localRef);
			}
		});
		menu.add(viewSeriesValuesItem);

	}

	if ((value != null) && (type instanceof ListParameterType) && (((ListParameterType) type).getMemberType() instanceof TextRepresentable)) {
		JMenuItem viewListParItem = new JMenuItem("View List of Values");
		viewListParItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ListParameterType.viewList(localRef);
			}
		});
		menu.add(viewListParItem);

	}

	// File lookup runs only for non-directory file types that evaluated to a value. fileType comes
	// from the type itself or, for combined types, from the current value.
	if ((val != null) && (type instanceof IsFile) && !(type instanceof DirectoryType)) {
		if (type instanceof TypedFileType) {
			fileType = ((TypedFileType) type).getType();
		}
		if (type instanceof CombinedFileNameAndFileType) {
			fileType = ((CombinedFileNameAndFileType) type).getFileType(value);
		}

		parValFilename = val;
		try {
			// The default directory comes from the evaluator. A null value, the text "null" or a
			// blank value leaves fName empty, and evaluation errors are ignored.
			String dir = parameterSpecifier.getParameterEvaluator().eval("Default Directory").toString();
			if ((dir == null) || dir.equals("null") || (dir.trim().length() <= 0)) {
				fName = "";
			} else {
				fName = dir;
			}
		} catch (Exception e) {
			// dont want to crash
		}

		// A path counts as absolute when it starts with the separator or has a drive colon at
		// index 1, as in "C:x". Otherwise the default directory is put in front: "out.txt" with
		// "/data" gives "/data/out.txt", and with an empty directory gives "/out.txt".
		if (!parValFilename.startsWith(File.separator) && !((parValFilename.length() >= 2) && (parValFilename.charAt(1) == ':'))) {
			parValFilename = fName + File.separator + parValFilename;
		}

		// If no regular local file exists, the scenario's SSH computers are checked in order, and
		// the first one reporting the raw value as existing is used. Any exception leaves no
		// remote match.
		if (!new File(parValFilename).exists() || !new File(parValFilename).isFile()) {
			parValFilename = null;
			Scenario s = getScenario();
			ExecutionMethodValue executionMethod;
			try {
				executionMethod = s.getExecutionMethod();
				if (executionMethod instanceof SSHExecutionMethodValue) {
					executor = (SSHExecutor) executionMethod.createExecutor(s);
					String[] computerNames = ((SSHExecutionMethodValue) executionMethod).getComputers();
					for (int i = 0; (i < computerNames.length) && (parValRemoteFilename == null); i++) {
						if (executor.doesFileExists(AdminInfo.getComputer(computerNames[i]), val)) {
							parValComputer = AdminInfo.getComputer(computerNames[i]);
							parValRemoteFilename = val;
						}
					}
				}

			} catch (Exception e) {

			}

		}
	}

	// A local file wins over a remote one. The menu item is added only when one of the two was
	// found.
	if ((val != null) && (type instanceof IsFile) && ((parValFilename != null) || (parValRemoteFilename != null))) {
		JMenuItem editParameterFileItem = null;
		if (parValFilename != null) {
			editParameterFileItem = new JMenuItem("View File");
			final String pi_type = fileType;
			final File file = new File(parValFilename);
			editParameterFileItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						AdminInfo.viewFile(file, pi_type);
					} catch (Exception e) {
						DefaultUserInteractor.get().notifyOfException(
								"Cannot locate matching viewer for file:" + file.getAbsolutePath(),
								e,
								UserInteractor.ERROR);
					}
				}
			});
		} else {

			editParameterFileItem = new JMenuItem("View Remote File");
			final String rName = parValRemoteFilename;
			final Computer rComputer = parValComputer;
			final SSHExecutor rExecutor = executor;
			// rTo is a local path in the default directory that takes the remote file's base name,
			// for example "/data/run.log" for a remote "/tmp/run.log".
			String remotePath = FileMethods.setFileSeparators(parValRemoteFilename, File.separatorChar);
			String remoteBaseName = new File(remotePath).getName();
			final String rTo = fName + File.separator + remoteBaseName;
			final String pi_type = fileType;
			editParameterFileItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						// Repaints at once so the area under the popup is redrawn before the
						// remote view call runs on the event thread.
						paintImmediately(getVisibleRect());

						AdminInfo.viewRemoteFile(rExecutor, rComputer, rName, rTo, pi_type);
					} catch (Exception e) {
						DefaultUserInteractor.get().notifyOfException(
								"Cannot locate matching viewer for file:" + rName,
								e,
								UserInteractor.ERROR);
					}
				}
			});
		}
		menu.add(editParameterFileItem);
	}

	menu.show(this, x, y);

}

/**
 * editParameter
 *
 * @param localRef ParameterReference
 * @param x int
 * @param y int
 */
protected void editParameter(final ParameterReference localRef, int x, int y) {
	// The dialog is modal, so setVisible(true) blocks until a listener hides the dialog, and the
	// code after it reads valueUpdated to decide.
	final StringRenderable type = (StringRenderable) localRef.getParameterType();
	final ParameterValue value = localRef.getParameterValue();

	// Reset so that the close prompt can tell whether OK, Enter or Cancel already decided.
	valueUpdated = -1;

	final MDialog dialog = new MDialog(new Frame(), "edit parameter value [" + type.getName() + "]", true);

	final String originalText = value != null ? type.getValueAsText(value) : "";
	final JTextField textField = new JTextField(50);

	int width = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2);
	// The dialog is half the screen wide, centred on the click, kept at least 50 px from the left
	// edge, and placed 50 px below the click. With a 1600 px screen, the width is 800, and a click
	// at screen x 300 gives 300 - 400 = -100, which is clamped to 50.
	dialog.setBounds(Math.max(50, getLocationOnScreen().x + x - width / 2), getLocationOnScreen().y + y + 50, width, 200);
	dialog.setResizable(true);

	dialog.getContentPane().setLayout(new BorderLayout());
	dialog.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					// Closing the window with changed text and no decision yet asks Yes or No,
					// with Yes as the default.
					if ((valueUpdated == -1) && !textField.getText().equals(originalText)) {
						valueUpdated = DefaultUserInteractor.get().selectOption(
								"User prompt",
								"Save Changes to Parameter Value?",
								UserInteractor.YES_NO,
								UserInteractor.YES);
					}
					dialog.setVisible(false);
				}
			});

	textField.setText(originalText);

	textField.addKeyListener(
			new KeyListener() {

				public void keyTyped(KeyEvent evt) {
				}

				public void keyPressed(KeyEvent evt) {
					if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
						valueUpdated = UserInteractor.YES;
						dialog.setVisible(false);
					}
				}

				public void keyReleased(KeyEvent evt) {
				}
			});

	dialog.getContentPane().add(textField, BorderLayout.CENTER);

	JButton okButton = new JButton("OK");
	okButton.addActionListener(
			new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					valueUpdated = UserInteractor.YES;
					dialog.setVisible(false);
				}
			});
	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(
			new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					valueUpdated = UserInteractor.NO;
					dialog.setVisible(false);
				}
			});

	JPanel panel = new JPanel(new FlowLayout());
	panel.add(okButton);
	panel.add(cancelButton);
	dialog.getContentPane().add(panel, BorderLayout.SOUTH);

	dialog.pack();
	dialog.setVisible(true);

	// The change is applied only when the user confirmed and the text differs. The type converts
	// the text, and the command goes through the processor. Conversion errors are reported to the
	// user instead of being thrown.
	if ((valueUpdated == UserInteractor.YES) && !textField.getText().equals(originalText)) {
		try {
			ParameterValue newVal = type.createParameterFromText(textField.getText());

			ParameterReference.SetParameterCmd cmd =
					new ParameterReference.SetParameterCmd(localRef, newVal, false);
			processor.executeAndHandleException(cmd);
		} catch (java.lang.Exception e) {
			DefaultUserInteractor.get().notifyOfException("Cannot convert text string to parameter value.", e, UserInteractor.ERROR);
		}
	}

	// Disposed only after the result has been read, since the modal call returns when the dialog
	// is hidden, not destroyed.
	dialog.dispose();

}

/**
 * Any evaluation exception yields null.
 */
protected Object evalParameter(String s) {

	try {
		return parameterSpecifier.getParameterEvaluator().eval(s);

	} catch (Exception e) {
		// evaluation errors yield null
		return null;
	}
}

/**
 * show tooltip
 *
 * @param evt java.awt.event.MouseEvent
 */
public String getToolTipText(MouseEvent evt) {
	// The value column shows the type's tooltip when it has one, and the parameter column shows
	// the type's library category. Any other cell has no tooltip.
	int row = rowAtPoint(new Point(evt.getX(), evt.getY()));
	int col = columnAtPoint(new Point(evt.getX(), evt.getY()));
	if (row >= 0) {
		ParameterType parType = getParameterType(row);
		if (col == parameterColumn && (parType instanceof HasToolTip)) {
			return ((HasToolTip) parType).getToolTipText();
		} else if (col == parameterSpecColumn) {
			return parType.getLibraryCategory();
		}
	}

	return null;
}

/**
 * Looks for a scenario in this order: the specifier itself, then its parent chain when the model
 * is in a scenario, then the base specifier of a ParameterSet, searched the same way. Returns null
 * if none is found.
 */
public Scenario getScenario() {

	Scenario s = null;

	if (parameterSpecifier instanceof Scenario) {
		return (Scenario) parameterSpecifier;
	}

	if (model.isInScenario && (parameterSpecifier instanceof HierarchicalParameterSpecifier)) {
		HierarchicalParameterSpecifier p = (HierarchicalParameterSpecifier) parameterSpecifier;

		while ((p != null) && !(p instanceof Scenario)) {
			p = p.getParent();
		}
		if ((p != null) && (p instanceof Scenario)) {
			s = (Scenario) p;
		}
	}

	if ((s == null) && (parameterSpecifier instanceof ParameterSet)) {
		ParameterSpecifier s1 = ((ParameterSet) parameterSpecifier).getBaseParameterSpecifier();
		if (s1 instanceof Scenario) {
			return (Scenario) s1;
		} else if (model.isInScenario && (s1 instanceof HierarchicalParameterSpecifier)) {
			HierarchicalParameterSpecifier p = (HierarchicalParameterSpecifier) s1;

			while ((p != null) && !(p instanceof Scenario)) {
				p = p.getParent();
			}
			if ((p != null) && (p instanceof Scenario)) {
				s = (Scenario) p;
			}
		}

	}

	return s;
}

//classes used to select renderers and editors, loaded lazily
static Class parameterValueClass, parameterTypeClass;
static Class auxiliaryClass, additionalInfoClass;

/**
 * load class by name.
 */
static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

/**
 * Delegates rendering to the row's type and switches to a bold font for read-only
 * ModuleParameterReference rows.
 */
static class ValueRenderer implements TableCellRenderer {
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		Component c =
				((Table) t)
				.getParameterType(row)
				.getValueTableCellRendererComponent((Table) t, (ParameterValue) value, isSelected, hasFocus, row, col);
		ParameterReference pr = ((Table) t).model.getParameterReference(row);
		if (pr instanceof ModuleParameterReference) {
			if (((ModuleParameterReference) pr).isReadOnly) {
				Font font = c.getFont();
				c.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
			}
		}
		return c;
	}
}

static class ParameterSpecRenderer implements TableCellRenderer {
	/**
	 * One label is shared by all tables and rows. Its text is reset on each call, and the selected
	 * state is not shown.
	 */
	static JLabel label;

	static {
		label = new JLabel();
		label.setBorder(new EmptyBorder(2, 2, 2, 2));

		Font font = label.getFont();
		label.setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
		label.setForeground(Color.black);

	}

	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		ParameterType type = (ParameterType) value;
		label.setText(type.getName());
		return label;
	}
}

static class AuxiliaryRenderer implements TableCellRenderer {

	/**
	 * The type may return null, and null is passed through. A non-null component gets a black
	 * foreground and is enabled only when the type enables the row and the cell is editable.
	 */
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

		PRDataModel m = (PRDataModel) ((Table) t).getModel();
		ParameterReference rowRef = m.getParameterReference(row);
		ParameterType type = rowRef.getParameterType();

		Component auxComp = type.getAuxiliaryValueTableCellRendererComponent(
				(Table) t,
				rowRef.getParameterValue(),
				isSelected,
				hasFocus,
				row,
				col);

		if (auxComp != null) {
			//reset the foreground color to the default.
			auxComp.setForeground(Color.black);

			if ((type instanceof HasActiveAuxiliaryColumn)) {
				auxComp.setEnabled(((HasActiveAuxiliaryColumn) type).shouldEnable(rowRef) && m.isCellEditable(row, col));
			}
		}

		return auxComp;
	}
}

static class AdditionalInfoRenderer implements TableCellRenderer {

	/**
	 * Builds a new button on each paint for auto-settable types that allow editing in this row,
	 * and otherwise returns null.
	 */
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

		PRDataModel m = (PRDataModel) ((Table) t).getModel();

		ParameterReference rowRef = m.getParameterReference(row);
		ParameterType type = rowRef.getParameterType();
		if ((type instanceof IsAutoSettable) && ((IsAutoSettable) type).canEditAdditionalInfo(rowRef, m.isInScenario)) {
			String label = (type instanceof IsFile) ? "Set Name" : "Set";
			return new JButton(label);
		} else {
			return null;
		}
	}
}

static class StatusRenderer extends DefaultTableCellRenderer {
	public StatusRenderer() {

		Font font = getFont();
		setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));

		setHorizontalAlignment(JLabel.LEFT);
		setVerticalAlignment(JLabel.TOP);
	}

	/**
	 * Rows that need action are drawn in red. The background follows the highlight colours so that
	 * selection stays visible.
	 */
	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Table tbl = (Table) table;
		ParameterReference parRef = tbl.model.getParameterReference(row);
		boolean onErrorPath = parRef.isActionRequired();
		if (onErrorPath) {
			setForeground(Color.red);

		} else {
			setForeground(Color.black);
		}

		setBackground(
				isSelected
				? MIMSProperties.getHighLightColor()
				: MIMSProperties.getNonHighLightColor());

		setValue(value);
		return this;
	}
}

/**
 * A button used as a cell editor: a click runs editAdditionalInfo for the row and then stops
 * editing, and losing focus stops editing too. table, row and column are set only by
 * getTableCellEditorComponent, so the click handler and fireEditingStopped depend on that call
 * having happened.
 */
public static class AdditionalInfoCellEditor extends JButton implements TableCellEditor {
	protected Vector listeners;
	protected Table table;
	protected int row;
	protected int column;

	public AdditionalInfoCellEditor(final Table tbl, String str) {
		super(str);
		owner = tbl;
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				ParameterType type = table.getParameterType(row);
				ParameterReference el = ((PRDataModel) table.getModel()).getParameterReference(row);
				if (type instanceof IsAutoSettable) {
					((IsAutoSettable) type).editAdditionalInfo(el);
				}

				fireEditingStopped();

			}
		});
		listeners = new Vector();
		addFocusListener(
				new FocusListener() {
					public void focusGained(FocusEvent evt) {
					}

					public void focusLost(FocusEvent evt) {
						fireEditingStopped(); // Make the renderer reappear.
					}
				});
	}

	public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column) {
		table = (Table) t;
		this.row = row;
		this.column = column;
		return this;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	/**
	 * The button has no value of its own, because the change is made by editAdditionalInfo.
	 */
	public Object getCellEditorValue() {
		return null;
	}

	public boolean isCellEditable(EventObject e) {
		return true;
	}

	public boolean shouldSelectCell(EventObject e) {
		return true;
	}

	public boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}

	public void addCellEditorListener(CellEditorListener l) {
		listeners.addElement(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listeners.removeElement(l);
	}

	protected void fireEditingCanceled() {
		ChangeEvent e = new ChangeEvent(this);
		// Listeners are notified from last to first.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			((CellEditorListener) listeners.elementAt(i)).editingCanceled(e);
		}
	}

	protected void fireEditingStopped() {
		((PRDataModel) table.getModel()).fireTableRowsUpdated(0, table.getRowCount() - 1);

		ChangeEvent e = new ChangeEvent(this);

		for (int i = listeners.size() - 1; i >= 0; i--) {
			((CellEditorListener) listeners.elementAt(i)).editingStopped(e);

		}
	}

	private final Table owner;
}
}
