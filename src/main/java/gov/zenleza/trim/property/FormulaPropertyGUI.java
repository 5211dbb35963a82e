/*
 * Swing panel that edits the text of one FormulaProperty. The constructor fills a word-wrapping
 * text area with the formula's current text, registers the panel as an observer of the property
 * and builds a toolbar through jbInit(). Pressing Store parses the text into a new
 * FormulaProperty, checks it against the owning object and swaps it in with an undoable
 * replacePropertyCmd command. If the formula is invalid, an error notice is shown and the property
 * is left unchanged. Pressing Help shows a short notice.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.GUIObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;

/**
 * This class provides the GUI elements for editing formulas.
 */
class FormulaPropertyGUI
	extends JPanel
	implements GUIObserver {

	/**
	 * The property currently installed in propObj. It is replaced after each successful store, so
	 * the next store swaps out the newest version rather than one that is already gone.
	 */
	private FormulaProperty formula = null;
	private RootObject rootObject = null;
	private UndoCommandProcessor processor = null;
	// The CommandSource instance used by the application.
	protected static CommandSource cmdSource = MainGUI.getCommandSource();
	BorderLayout borderLayout1 = new BorderLayout();
	JTextArea textArea = new JTextArea();
	JTable dataTable = new JTable();
		JScrollPane scrollpane = new JScrollPane(
			textArea,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);	
	JToolBar toolBar = new JToolBar();

	
	Action storeAction;
	Action helpAction;
	JButton storeButton;
	JButton helpButton;
	ToolTipManager toolTipMgr = ToolTipManager.sharedInstance();
		PropertiedObject propObj;

	/**
	 * This constructor takes the formula as a parameter.
	 * @param formula the formula that the panel will contain.
	 */
	public FormulaPropertyGUI(UndoCommandProcessor processor, 
	                          FormulaProperty formula,
	                          PropertiedObject propertiedObject,
	                          RootObject rootObject) {
		this.formula = formula;
		this.rootObject = rootObject;
		this.processor = processor;
		// The panel is registered as an observer, but update() ignores every code, so undo and
		// redo do not refresh the text area.
		formula.addObserver(this);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setText(formula.getFormulaText());

			propObj = propertiedObject;

		try {
			// Failures while building the toolbar are only printed, so the panel can still appear
			// without its buttons.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update is called when the observed object is updated due to an undo
	 * and and redo.
	 */
	public void update(int updateCode, Object arg) {
	        switch (updateCode) {
	        default: break;
	        }
    	}

    /**
     * This method takes the text of the text area, builds a new formula
     * property from it and replaces the old property through an undoable command.
     */
	final boolean storeDataInProperty() {
		try {
			// The constructor shallow-copies the old property and parses the new text. A parse
			// error throws InvalidPropertyValueException before any command is built.
			FormulaProperty newProp = new FormulaProperty(propObj, formula, textArea.getText());
			// Validation runs before the command executes, so a rejected formula never enters the
			// undo history.
			propObj.checkValidity(newProp);
			processor.executeNoException(
				new AtomicCommand(propObj, "replacePropertyCmd", formula, newProp),
				"Store Formula",
				cmdSource,
				rootObject);
			// Without this update, a second Store would ask to replace a property that is no
			// longer in the object.
			formula = newProp;
			propObj.notifyObservers(PropertiedObject.PROPERTIES_CHANGED);
			return true;
		} catch (InvalidPropertyValueException exc) {
			MainGUI.getCommandSource().notify("Invalid Formula",
				exc.getMessage(),
				CommandSource.ERROR);
			return false;
		}
	}
	
	final void showHelp() {
		cmdSource.notify("Formula Property Help",
			"This window is used to enter TRIM formulas.  "
			+ "See printed documentation for syntax.",
			CommandSource.PLAIN);
		}
	
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		textArea.setRows(12);
		this.add(scrollpane, BorderLayout.CENTER);
		this.setBackground(Color.lightGray);
		toolBar.setFloatable(false);
		storeAction = 
			new AbstractAction("Store") {
				public void actionPerformed(ActionEvent evt) {
					storeDataInProperty();
				}
		};
		
		helpAction = 
			new AbstractAction("Help") {
				public void actionPerformed(ActionEvent evt) {
					showHelp();
				}
		};
		
		storeButton = toolBar.add(storeAction);
		storeButton.setToolTipText("Store the formula into the above selected property");
		helpButton = toolBar.add(helpAction);
		helpButton.setToolTipText("Show a help window for this panel");
		// A width of 100 with a fixed height of 22 pixels fits the two small-margin buttons.
		toolBar.setPreferredSize(new Dimension(100, 22));
		Insets buttonInsets = new Insets(2, 2, 2, 2);
		storeButton.setMargin(buttonInsets);
		helpButton.setMargin(buttonInsets);
		this.add(toolBar, BorderLayout.NORTH);
		this.setVisible(true);
	}
}
