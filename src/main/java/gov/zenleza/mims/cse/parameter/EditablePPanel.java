/*
 * Extends the parameter table panel with commands to add, delete, reorder, copy down and fill
 * parameters from the project library, and to edit the isRequired formula of a module parameter.
 * Each command is one Swing Action built in createActions. A toolbar button and a menu item are
 * then made from that same action field, so the actions must exist before createButtons and
 * createMenuItems run. After most commands, setButtonState recomputes which controls are enabled.
 * It uses the table selection, editingAllowed and whether the specifier is an
 * ExtensibleParameterSpecifier. The list changes themselves are left to subclasses through the
 * abstract methods at the end.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.LabeledField;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.python.core.PyException;

public abstract class EditablePPanel extends PPanel {

	protected JButton addNewSpecButton;

	protected JButton removeSpecButton;

	protected JButton fillByLibraryMemberButton;

	protected JButton copyDownButton;

	protected JButton reorderUpButton;

	protected JButton reorderDnButton;

	protected JButton isRequiredFormulaButton;

	protected JMenuItem addNewSpecItem;

	protected JMenuItem removeSpecItem;

	protected JMenuItem fillByLibraryMemberItem;

	protected JMenuItem copyDownItem;

	protected JMenuItem reorderUpItem;

	protected JMenuItem reorderDnItem;

	protected JMenuItem isRequiredFormulaItem;

	protected Action addNewSpecAction;

	protected Action removeSpecAction;

	protected Action fillByLibraryMemberAction;

	protected Action copyDownAction;

	protected Action reorderUpAction;

	protected Action reorderDnAction;

	protected Action isRequiredFormulaAction;
	
	/**
	 * Shared between editIsRequiredFormula and the dialog's button and window listeners, which
	 * write the user's choice into it; transient keeps it out of serialized state.
	 */
	protected transient int valueUpdated;



	public EditablePPanel(ParameterSpecifier parameterSpecifier, CommandProcessor cmdProcessor, PRDataModel dataModel, boolean editingAllowed) {
		super(parameterSpecifier, cmdProcessor, dataModel, editingAllowed);
	}


	protected void createActions() {
		super.createActions();

		// Passes true so the subclass shows its dialog, then refreshes control states because the
		// row count and selection may have changed.
		addNewSpecAction = new AbstractAction("Add New Parameter", addNewSpecIcon) {
			public void actionPerformed(ActionEvent ae) {
				addParameterReferences(true);
				setButtonState();
			}
		};
		removeSpecAction = new AbstractAction("Delete Parameter", removeSpecIcon) {
			public void actionPerformed(ActionEvent ae) {
				removeParameterReferences();
				setButtonState();
			}
		};
		// Only parameter values change here, so the table is repainted rather than the control
		// states recomputed.
		fillByLibraryMemberAction = new AbstractAction("Set Parameter From Project", fillByLibraryMemberIcon) {
			public void actionPerformed(ActionEvent ae) {
				selectParameterFromLibrary();
				table.revalidate();
				table.repaint();
			}
		};
		copyDownAction = new AbstractAction("Copy Top Value to Selected Parameter Values", copyDownIcon) {
			public void actionPerformed(ActionEvent ae) {
				copyDownParameterValue();
			}
		};
		// The step -1 moves the selected reference one place toward the top; the down action below
		// passes +1.
		reorderUpAction = new AbstractAction("Move Up Parameter", reorderUpIcon) {
			public void actionPerformed(ActionEvent ae) {
				reorderParameterReference(-1);
				setButtonState();
			}
		};
		reorderDnAction = new AbstractAction("Move Down Parameter", reorderDnIcon) {
			public void actionPerformed(ActionEvent ae) {
				reorderParameterReference(1);
				setButtonState();
			}
		};
		isRequiredFormulaAction = new AbstractAction("Edit is Required Formula", isRequiredFormulaIcon) {
			public void actionPerformed(ActionEvent ae) {
				editIsRequiredFormula();
				setButtonState();
			}
		};
		
	}


	protected void createButtons() {
		super.createButtons();

		// The tooltip is taken from the action name before the text is cleared, so the toolbar
		// shows only the icon while still naming the command on hover.
		addNewSpecButton = new JButton(addNewSpecAction);
		addNewSpecButton.setToolTipText(addNewSpecButton.getText());
		addNewSpecButton.setText(null);
		// Add goes at the next spec-group position, remove at the next edit-group position and the
		// rest at value-group positions, using index helpers from the superclass.
		toolBar.add(addNewSpecButton, getNextSpecButtonIndex());

		removeSpecButton = new JButton(removeSpecAction);
		removeSpecButton.setToolTipText(removeSpecButton.getText());
		removeSpecButton.setText(null);
		toolBar.add(removeSpecButton, getNextEditButtonIndex());

		fillByLibraryMemberButton = new JButton(fillByLibraryMemberAction);
		fillByLibraryMemberButton.setToolTipText(fillByLibraryMemberButton.getText());
		fillByLibraryMemberButton.setText(null);
		toolBar.add(fillByLibraryMemberButton, getNextValueButtonIndex());

		copyDownButton = new JButton(copyDownAction);
		copyDownButton.setToolTipText(copyDownButton.getText());
		copyDownButton.setText(null);
		toolBar.add(copyDownButton, getNextValueButtonIndex());

		reorderUpButton = new JButton(reorderUpAction);
		reorderUpButton.setToolTipText(reorderUpButton.getText());
		reorderUpButton.setText(null);
		toolBar.add(reorderUpButton, getNextValueButtonIndex());

		reorderDnButton = new JButton(reorderDnAction);
		reorderDnButton.setToolTipText(reorderDnButton.getText());
		reorderDnButton.setText(null);
		toolBar.add(reorderDnButton, getNextValueButtonIndex());

		isRequiredFormulaButton = new JButton(isRequiredFormulaAction);
		isRequiredFormulaButton.setToolTipText(isRequiredFormulaButton.getText());
		isRequiredFormulaButton.setText(null);
		toolBar.add(isRequiredFormulaButton, getNextValueButtonIndex());
	}


	protected void createMenuItems() {
		super.createMenuItems();

		// Menu items keep the action's text but drop its icon; add and delete are inserted at
		// spec-group positions, and the other items are appended to the end of the menu.
		addNewSpecItem = new JMenuItem(addNewSpecAction);
		addNewSpecItem.setIcon(null);
		parameterMenu.add(addNewSpecItem, getNextSpecMenuIndex());

		removeSpecItem = new JMenuItem(removeSpecAction);
		removeSpecItem.setIcon(null);
		parameterMenu.add(removeSpecItem, getNextSpecMenuIndex());

		fillByLibraryMemberItem = new JMenuItem(fillByLibraryMemberAction);
		fillByLibraryMemberItem.setIcon(null);
		parameterMenu.add(fillByLibraryMemberItem);

		copyDownItem = new JMenuItem(copyDownAction);
		copyDownItem.setIcon(null);
		parameterMenu.add(copyDownItem);

		reorderUpItem = new JMenuItem(reorderUpAction);
		reorderUpItem.setIcon(null);
		parameterMenu.add(reorderUpItem);

		reorderDnItem = new JMenuItem(reorderDnAction);
		reorderDnItem.setIcon(null);
		parameterMenu.add(reorderDnItem);

		isRequiredFormulaItem = new JMenuItem(isRequiredFormulaAction);
		isRequiredFormulaItem.setIcon(null);
		parameterMenu.add(isRequiredFormulaItem);
	}



	/** Sets whether actions in the toolbar and menubar are enabled or
	 * disabled.
	 */
	public void setButtonState() {
		// The superclass runs first, and paste enablement is then set again here, so the
		// extensibility rule below overrides whatever the superclass chose.
		super.setButtonState();
		int numSelRows = table.getSelectedRowCount();
		boolean oneOrRowsSelected = (numSelRows >= 1);
		boolean oneRowSelected = (numSelRows == 1);
		boolean multiRowsSelected = (numSelRows > 1);

		ParameterSpecifier parentSpcfr = parameterSpecifier;
		// Adding, deleting, pasting and reordering are only possible when the specifier is
		// extensible.
		boolean specifierAllowsNewParameters = (parentSpcfr instanceof ExtensibleParameterSpecifier);

		// A move needs a neighbouring row: with 4 rows, row 0 cannot move up and row 3 cannot move
		// down.
		boolean canMoveUp = (editingAllowed && oneRowSelected &&
												specifierAllowsNewParameters &&
												(table.getSelectedRow() > 0));
		boolean canMoveDown = (editingAllowed && oneRowSelected &&
												specifierAllowsNewParameters &&
												(table.getSelectedRow() < (table.getRowCount() - 1)));

		addNewSpecButton.setEnabled(editingAllowed && specifierAllowsNewParameters);
		removeSpecButton.setEnabled(editingAllowed && specifierAllowsNewParameters && oneOrRowsSelected);
		pasteButton.setEnabled(editingAllowed && specifierAllowsNewParameters && canPasteParameter());
		// Filling from the library is not gated by editingAllowed; it needs exactly one selected
		// row whose parameter type is ValueFromLibrary.
		fillByLibraryMemberButton.setEnabled(oneRowSelected &&
						(table.getSelectedParameterReference().getParameterType() instanceof ValueFromLibrary) );
		copyDownButton.setEnabled(editingAllowed && multiRowsSelected);
		// When the model is a TableSorter, moves stay enabled only while its sort column is
		// negative, which means no column is sorted.
		if ((canMoveUp || canMoveDown) && ((table.getModel() instanceof TableSorter))) {
			canMoveUp = (canMoveUp && (((TableSorter)table.getModel()).getSortColumn() < 0));
			canMoveDown = (canMoveDown && (((TableSorter)table.getModel()).getSortColumn() < 0));
		}
		if (canMoveUp) {
			int selRow = table.getSelectedRow();
			// The selected reference and the one above it must both have a non-negative index in
			// the specifier, or the up move is disabled.
			ParameterReference pr = ((PRDataModel)table.getModel()).
																						getParameterReference(selRow);
			int index1 = ParameterSpecifierUtils.getIndex(pr, parameterSpecifier);
			pr = ((PRDataModel)table.getModel()).getParameterReference(selRow - 1);
			int index2 = ParameterSpecifierUtils.getIndex(pr, parameterSpecifier);
			reorderUpButton.setEnabled(index1 >= 0 && index2 >= 0);
		} else {
			reorderUpButton.setEnabled(false);
		}
		if (canMoveDown) {
			int selRow = table.getSelectedRow();
			ParameterReference pr = ((PRDataModel)table.getModel()).
																						getParameterReference(selRow);
			int index1 = ParameterSpecifierUtils.getIndex(pr, parameterSpecifier);
			pr = ((PRDataModel)table.getModel()).getParameterReference(selRow + 1);
			int index2 = ParameterSpecifierUtils.getIndex(pr, parameterSpecifier);
			reorderDnButton.setEnabled(index1 >= 0 && index2 >= 0);
		} else {
			reorderDnButton.setEnabled(false);
		}
		// Formula editing is offered only for a single selected ModuleParameterReference, and only
		// when editing is allowed.
		if (editingAllowed && oneRowSelected) {
			PRDataModel dataModel = (PRDataModel)table.getModel();
			int row = table.getSelectedRow();
			ParameterReference ref = dataModel.getParameterReference(row);
			isRequiredFormulaButton.setEnabled(ref instanceof ModuleParameterReference);
		} else {
			isRequiredFormulaButton.setEnabled(false);
		}

		addNewSpecItem.setEnabled(editingAllowed && specifierAllowsNewParameters);
		removeSpecItem.setEnabled(editingAllowed && specifierAllowsNewParameters && oneOrRowsSelected);
		pasteItem.setEnabled(editingAllowed && specifierAllowsNewParameters && canPasteParameter());
		fillByLibraryMemberItem.setEnabled(oneRowSelected &&
						(table.getSelectedParameterReference().getParameterType() instanceof ValueFromLibrary) );
		copyDownItem.setEnabled(editingAllowed && multiRowsSelected);
		// The reorder and formula menu items copy the enabled state already computed for their
		// buttons.
		reorderUpItem.setEnabled(reorderUpButton.isEnabled());
		reorderDnItem.setEnabled(reorderDnButton.isEnabled());
		isRequiredFormulaItem.setEnabled(isRequiredFormulaButton.isEnabled());
	}


	/**
	 * Shows a dialog for editing the isRequired formula of the selected
	 * module parameter reference.
	 */
	protected void editIsRequiredFormula() {
		PRDataModel dataModel = (PRDataModel)table.getModel();
		int row = table.getSelectedRow();
		ParameterReference ref = dataModel.getParameterReference(row);
		if (ref instanceof ModuleParameterReference) {
			// -1: no choice made yet, 5: OK, 6: Cancel
			valueUpdated = -1;
			final String isRequiredFormula = ((ModuleParameterReference)ref).getIsRequiredFormula();
			final MDialog dialog = new MDialog(new Frame(), "Edit isRequired Formula", true);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Example: on a 1920x1080 screen this gives a 960x540 box at x=480, y=270; setBounds
			// then keeps the packed width and uses only the computed height.
			int dialogWidth = (int)(dim.getWidth()/2);
			int dialogHeight = (int)(dim.getHeight()/2);
			int x = (int)((dim.getWidth() - dialogWidth)/2d);
			int y = (int)((dim.getHeight() - dialogHeight)/2d);
			dialog.pack();
			dialog.setBounds(x, y, dialog.getWidth(), dialogHeight);
			dialog.setResizable(true);
			Container contentPane = dialog.getContentPane();
			contentPane.setLayout(new BorderLayout());
			final JTextField field = new JTextField(isRequiredFormula != null?isRequiredFormula:"", 40);
			// Only a click whose modifiers are exactly the right-button mask shows the evaluated
			// result of the current text.
			field.addMouseListener(new MouseAdapter() { // for popping up menu
				public void mouseClicked(MouseEvent e) {
					JTextField textField = (JTextField)e.getSource();
					if (e.getModifiers() == e.BUTTON3_MASK) {
						showEvaluatedBoolean(dialog, "Results = ", textField.getText(), textField.getX(), textField.getX());
					}
				}
			});
			// If the window is closed without OK or Cancel and the text differs from the original
			// (null counts as ""), the user is asked whether to save, with YES as the default.
			// Their answer becomes valueUpdated, and an unchanged text leaves it at -1 so nothing
			// is saved.
			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					if (valueUpdated == -1) {
						String original = isRequiredFormula != null ? isRequiredFormula : "";
						if (!original.equals(field.getText())) {
							valueUpdated = DefaultUserInteractor.get().
									selectOption("User prompt", "Save Changes to formular?",
										UserInteractor.YES_NO, UserInteractor.YES);
						}
					}
					dialog.setVisible(false);
				}
			});
			LabeledField lField = new LabeledField("Formula:", field);
			contentPane.add(lField, BorderLayout.CENTER);
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					valueUpdated = UserInteractor.YES;
					dialog.setVisible(false);
				}
			});
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					valueUpdated = UserInteractor.NO;
					dialog.setVisible(false);
				}
			});
			JPanel buttonPanel = new JPanel(new FlowLayout());
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			contentPane.add(buttonPanel, BorderLayout.SOUTH);
			// A second pack sizes the dialog to fit the added field and buttons.
			dialog.pack();
			dialog.setVisible(true);
			// valueUpdated is read only after setVisible(true) returns, so this step depends on
			// that call not returning until a listener has hidden the dialog.
			if (valueUpdated == UserInteractor.YES) {
				((ModuleParameterReference)ref).setIsRequiredFormula(field.getText());
				// For a combined file name and type value, the same formula is also written to its
				// embedded file reference when that is a ModuleParameterReference, keeping the two
				// in step.
				if (ref.getParameterType() instanceof CombinedFileNameAndFileType &&
					ref.getParameterValue() != null) {
					CombinedFileNameAndFileType.Value fVal = (CombinedFileNameAndFileType.Value)
																												ref.getParameterValue();
					if (fVal.getFileReference() instanceof ModuleParameterReference) {
						fVal.getFileReference().setIsRequiredFormula(field.getText());
					}
				}
			}
			// Disposal and the visual update request happen whether or not the formula was saved.
			dialog.dispose();
			VisualStateUpdater.noteUpdateRequired();
		}
	}


	/**
	 * Evaluates a boolean expression with the specifier's evaluator and shows the outcome in a
	 * one-item popup at (x, y) on comp.
	 */
	protected void showEvaluatedBoolean(Component comp, String startText, String expression, int x, int y) {
		String result = startText + expression;
		ParameterEvaluator pe = null;
		// A null or empty expression is not evaluated, so the popup shows startText plus the raw
		// text, for example "Results = ".
		if (expression != null && expression.length() > 0) {
			try {
				pe = parameterSpecifier.getParameterEvaluator();
				String eval = pe.getEvaluatedText(expression);
			 	result = startText;
		 	 	// Only the evaluated texts "1" and "true" count as true; any other result, such as
		 	 	// "0" or "yes", is shown as false.
		 	 	if (eval.equals("1") || eval.equals("true")) {
					result += "true";
		 	 	} else {
					result += "false";
		 	 	}
			} catch (PyException pye) {
				// A Python error shows just the evaluator's error message, while any other
				// exception shows its own message followed by the evaluator's.
				result = pe.getErrorMessage();
			} catch (Exception e) {
				result = e.getMessage() + ", " + pe.getErrorMessage();
			}
			// The evaluator is released after each evaluation.
			if (pe != null) pe.release();
		}
		JPopupMenu popup = new JPopupMenu();
		popup.add(new JMenuItem(result));
		popup.show(comp, x, y);
	}


	/**
	 * The add action calls this with true, so the subclass shows its dialog.
	 */
	protected abstract void addParameterReferences(boolean displayDialog);

	protected abstract void removeParameterReferences();

	protected abstract void selectParameterFromLibrary();

	protected abstract void copyDownParameterValue();

	/**
	 * i is the step in rows: -1 from the up action and +1 from the down action.
	 */
	protected abstract void reorderParameterReference(int i);

}
