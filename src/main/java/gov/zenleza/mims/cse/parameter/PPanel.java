/*
 * Shows the parameter references of one parameter specifier in a sortable Swing table, with a
 * toolbar and two menus ("Edit" and "Parameters") whose buttons and items share one set of
 * Actions: undo, redo, clipboard copy, cut and paste, print, view toggling, type and description
 * editing, clearing, and loading values from files. Data flows from the given PRDataModel through
 * a condensed or expanded view wrapped in a TableSorter; the table shows that sorter and the panel
 * listens to it. The expand action replaces the wrapper and moves the listener to it. Edits are
 * sent to the CommandProcessor as commands or handed to code that receives it. setButtonState
 * recomputes which controls are enabled after selection changes, model events and most actions,
 * and each menu item copies its button's state.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Describable;
import gov.zenleza.mims.util.ModalEditor;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A table panel over a parameter specifier that keeps its buttons, menu items and view model in
 * step; subclasses can add controls at the positions returned by the getNext...Index methods.
 */
public class PPanel extends JPanel implements TableModelListener
{
	/**
	 * Whether this is an ExtensibleParameterSpecifier decides whether references may be cut or
	 * pasted, which change the specifier's own list.
	 */
	protected ParameterSpecifier		parameterSpecifier;
	/**
	 * Undo, redo and most edits go through this processor, so its undo and redo state also drives
	 * the undo and redo controls.
	 */
	public CommandProcessor				processor;
	public UserInteractor				 	interactor = DefaultUserInteractor.get();
	public boolean									 editingAllowed;
	/**
	 * Always shows the current value of model; the expand action gives it a new model.
	 */
	public Table												table;
	protected JToolBar								 toolBar;
	protected JMenu                           editMenu, parameterMenu;
	protected final static int     BUTTON_GAP = 4;
	
	protected JButton     undoButton, redoButton, copyButton, cutButton, 
												pasteButton, pasteValueButton, printButton, editViewButton, 
												clearButton, setFromFileButton,
                        editParameterDescriptionButton, expandButton;
												
	protected JMenuItem   undoItem, redoItem, copyItem, cutItem, 
		                    pasteItem, pasteValueItem, printItem, editViewItem, 
												clearItem, setFromFileItem, 
		                    editParameterDescriptionItem, expandItem;
		                    
	protected Action			undoAction, redoAction, copyAction, cutAction, 
												pasteAction, pasteValueAction, printAction, editViewAction, 
												clearAction, setFromFileAction, 
                        editParameterDescriptionAction, expandAction;
	/**
	 * Last file chosen in either file dialog, or an existing file taken from the selected value;
	 * it seeds the chooser's selection the next time.
	 */
	protected File						 defaultFile = null;
	/**
	 * Makes the one-time setup in doLayout run only on the first layout pass.
	 */
	protected boolean					 hasBeenLaidOut = false;
	/**
	 * The unwrapped data model passed in; it is kept so the condensed or expanded view can be
	 * rebuilt from it each time the view is toggled.
	 */
	protected PRDataModel				 origModel;
	/**
	 * The sorter currently shown by the table. It wraps either a CondensedModel or an
	 * ExpandedModel and is replaced on every view toggle.
	 */
	public PRDataModel         model;
	
	/**
	 * The icons are static, so they are shared by every panel and loaded only once, by the first
	 * panel constructed.
	 */
	public static ImageIcon undoIcon;
	public static ImageIcon redoIcon;
	public static ImageIcon expandIcon;
	public static ImageIcon copyIcon;
	public static ImageIcon cutIcon;
	public static ImageIcon pasteIcon;
	public static ImageIcon pasteValueIcon;
	public static ImageIcon printIcon;
	public static ImageIcon condenseIcon;
	public static ImageIcon editViewIcon;
	public static ImageIcon clearIcon;
	public static ImageIcon editParameterDescriptionIcon;
	public static ImageIcon setFromFileIcon;
	public static ImageIcon saveToFileIcon;
	public static ImageIcon addToScenarioIcon;
	public static ImageIcon setReferencesIcon;
	public static ImageIcon addNewSpecIcon;
  public static ImageIcon addExSpecIcon;
  public static ImageIcon removeSpecIcon;
  public static ImageIcon fillByLibraryMemberIcon;
  public static ImageIcon addMemberIcon;
  public static ImageIcon removeMemberIcon;
  public static ImageIcon copyDownIcon;
  public static ImageIcon showModuleIcon;
  public static ImageIcon copyFromExecutablesIcon;
  public static ImageIcon checkCompatibilityIcon;
  public static ImageIcon reorderUpIcon;
  public static ImageIcon reorderDnIcon;
  public static ImageIcon isRequiredFormulaIcon;
  public static ImageIcon leftArrowIcon;
  public static ImageIcon rightArrowIcon;
  public static ImageIcon reorderLeftIcon;
  public static ImageIcon reorderRightIcon;

	/**
	 * Holds this panel as a TableModelListener so it can be removed from the old sorter and added
	 * to the new one when the view is toggled.
	 */
	TableModelListener					listener;
	
	/**
	 * Order matters: the table needs the sorter, the actions need the icons, the buttons need the
	 * actions, and the menu items need both JMenus. Button states are first set in doLayout rather
	 * than here.
	 */
	public PPanel(ParameterSpecifier spec, CommandProcessor processor, 
      PRDataModel model, boolean editingAllowed)
	{
		setName("Parameter Table");
		this.parameterSpecifier = spec;
		this.processor = processor;
		this.editingAllowed = editingAllowed;
		this.origModel = model;
		
		// The panel starts in the condensed view; the expand action's "status" value is set to
		// "Expand" to match this.
		CondensedModel cModel = new CondensedModel(parameterSpecifier, 
                                  origModel, editingAllowed, processor);
		// The sorter is given this panel, so it can call back into it.
		this.model = new TableSorter((PRDataModel)cModel, 
                           editingAllowed, processor, this);
    
    listener = this;
    // Every model event then runs tableChanged, which refreshes the model and the enabled state of
    // the controls.
    this.model.addTableModelListener(listener);
		
		setLayout(new BorderLayout());		
		table = new Table(parameterSpecifier, processor, this.model);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// A selection change can change which actions apply, so the buttons and items are
		// recomputed once the user finishes adjusting the selection.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting())
					return;
				setButtonState();
			}
		});
		((TableSorter)this.model).addMouseListenerToHeaderInTable(table);
		
		
		// undoIcon stands in for all the static icons, because loadIcons always sets every one of
		// them together.
		if (undoIcon == null)
			loadIcons();

		// Must come before createToolBar and createMenuItems, because both build their controls
		// from these Action objects.
		createActions();
	 	
		createToolBar();
		editMenu = new JMenu("Edit");
		parameterMenu = new JMenu("Parameters");
		createMenuItems();
	}

	/**
	 * Icons are read as classpath resources from the buttons folder next to this package.
	 */
	protected void loadIcons()
	{
		undoIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/undo.jpg"));
		redoIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/redo.jpg"));
		expandIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/expand.jpg"));
		copyIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/copytoclipboard.jpg"));
		cutIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/cuttoclipboard.jpg"));
		pasteIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/pastefromclipboard.jpg"));
		pasteValueIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/pasteParameterValue.jpg"));
		printIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/print.jpg"));
		condenseIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/condense.jpg"));
		editViewIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/edit.jpg"));
		clearIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/clear.jpg"));
		editParameterDescriptionIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/description.jpg"));
		setFromFileIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/setfromfile.jpg"));
		saveToFileIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/saveToFile.jpg"));
		addToScenarioIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/addtoscenario.jpg"));
		setReferencesIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/setconnection.jpg"));
		addNewSpecIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/newref.jpg"));
		addExSpecIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/addfromlibrary.jpg"));
		removeSpecIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/remove.jpg"));
		fillByLibraryMemberIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/fillfromlibrary.jpg"));
		addMemberIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/addtoset.jpg"));
		removeMemberIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/removefromset.jpg"));
		copyDownIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/copydown.jpg"));
		showModuleIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/showmodule.jpg"));
		copyFromExecutablesIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/copyfromexecutables.jpg"));
		checkCompatibilityIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/checkCompatibility.jpg"));
		reorderUpIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/reorderUp.jpg"));
		reorderDnIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/reorderDn.jpg"));
		isRequiredFormulaIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/isRequiredFormula.jpg"));
		leftArrowIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/leftArrow.jpg"));
		rightArrowIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/rightArrow.jpg"));
		reorderLeftIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/reorderLeft.jpg"));
		reorderRightIcon = new ImageIcon(getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/reorderRight.jpg"));
	}

	/**
	 * The toolbar sits in its own BorderLayout panel in the north part of this panel, above the
	 * scrolled table. It cannot be dragged off (it is not floatable).
	 */
	protected void createToolBar()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setName("toolBarPanel");
		toolBar = new JToolBar(SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.NORTH);
		add(panel, BorderLayout.NORTH);
		createButtons();
	}
  /**
   * Accepts every reference it is given.
   */
  public boolean includeParameterReference(ParameterReference ref )
  {
    return true;
  }

	/**
	 * Each Action is shared by a toolbar button and a menu item, so its name, icon and enabled
	 * state apply to both controls.
	 */
	protected void createActions()
	{
		// After undo or redo the whole sorter fires a data-changed event, so the table redraws;
		// through tableChanged that also refreshes the buttons.
		undoAction = new AbstractAction("Undo Command", undoIcon){
			public void actionPerformed(ActionEvent e)
			{
				if (processor.isUndoAvailable())
				{
					processor.undoAndHandleExceptions();
					model.fireTableDataChanged();
				}
			}
		};

		redoAction = new AbstractAction("Redo Command", redoIcon){
			public void actionPerformed(ActionEvent e)
			{
				if (processor.isRedoAvailable())
				{
					processor.redoAndHandleExceptions();
					model.fireTableDataChanged();
				}
			}
		};

		copyAction = new AbstractAction("Copy", copyIcon) {
			public void actionPerformed(ActionEvent e)
			{
				// The selected references are placed on the system clipboard inside a
				// ParameterPacket, which the paste actions later read back.
				List referenceArray = table.getSelectedReferences(false);

				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Clipboard clipboard = toolkit.getSystemClipboard();
				try {
          clipboard.setContents(new ParameterPacket(referenceArray), null);
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().notify("Clipboard Copy Exception", ex.getMessage(), UserInteractor.ERROR);
        }
        setButtonState();
			}
    };
			
		cutAction = new AbstractAction("Cut", cutIcon) {
			public void actionPerformed(ActionEvent e)
			{
				// Cutting removes references from the specifier, so only an extensible specifier
				// allows it; any other specifier gets an error message and nothing happens.
				if (!(parameterSpecifier instanceof ExtensibleParameterSpecifier)) {
				  DefaultUserInteractor.get().notify("Error", parameterSpecifier.getReadableClassName(false) + 
  				  ": [" + parameterSpecifier.getName() + "] cannot be modified.", UserInteractor.ERROR);
					return;
				}
				List referenceArray = table.getSelectedReferences(false);

				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Clipboard clipboard = toolkit.getSystemClipboard();
				try 
				{
          // copy parameterReferences to the clipboard
          clipboard.setContents(new ParameterPacket(referenceArray), null);

          // remove the parameterReferences
          ParameterSpecifierUtils.RemoveParameterReferencesCmd cmd = new ParameterSpecifierUtils.RemoveParameterReferencesCmd((ExtensibleParameterSpecifier)parameterSpecifier, referenceArray);
          // Copying and removal share one try block, so if placing the data on the clipboard
          // throws, nothing is removed. The selection is cleared afterwards either way.
          processor.execute(cmd);
				}
        catch (Exception ex) {
          DefaultUserInteractor.get().notify("Clipboard Cut Exception", ex.getMessage(), UserInteractor.ERROR);
        }

				table.clearSelection();
				setButtonState();
			}
    };
			
		pasteAction = new AbstractAction("Paste Parameter", pasteIcon) {
			public void actionPerformed(ActionEvent e)
			{
				// Like cut, pasting whole references changes the specifier's list, so it needs an
				// extensible specifier.
				if (!(parameterSpecifier instanceof ExtensibleParameterSpecifier)) {
          DefaultUserInteractor.get().notify("Error", 
              parameterSpecifier.getReadableClassName(false) + ": [" + 
              parameterSpecifier.getName() + "] cannot be modified.", 
              UserInteractor.ERROR);
					return;
				}
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Clipboard clipboard = toolkit.getSystemClipboard();
				Transferable contents = clipboard.getContents(this);
				try {
          // get the parameterReferences from the clipboard
          DataFlavor parameterReferenceArrayFlavor = 
            new DataFlavor(parameterReferenceArrayClass == null ? 
            (parameterReferenceArrayClass = classForName("gov.zenleza.mims.cse.parameter.ParameterReferenceArray")) : 
              parameterReferenceArrayClass, "List of parameterReferences");
          // The flavor is built from the cached ParameterReferenceArray class. If the clipboard
          // holds other data, getTransferData throws and the user sees a paste error.
          List refArray = (List)contents.getTransferData(parameterReferenceArrayFlavor);

          // paste parameterReferences
          ParameterSpecifierUtils.AddParameterReferencesCmd cmd = new ParameterSpecifierUtils.AddParameterReferencesCmd((ExtensibleParameterSpecifier)parameterSpecifier,
                                                   refArray);
          // The references are added by a command, so the paste can be undone; the table is then
          // told that rows were inserted and the buttons are recomputed.
          processor.execute(cmd);
        
					// update table model
					model.fireTableRowsInserted(model.getRowCount()-1, model.getRowCount()+1);
					// Not reached when reading the clipboard or running the command throws,
					// because the exception jumps straight to the error message.
					setButtonState();
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().notify("Clipboard Paste Exception", ex.getMessage(), UserInteractor.ERROR);
        }
			}
    };
			
		pasteValueAction = new AbstractAction("Paste Value", pasteValueIcon) {
			public void actionPerformed(ActionEvent e)
			{
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Clipboard clipboard = toolkit.getSystemClipboard();
				Transferable contents = clipboard.getContents(this);
				List referenceArray = table.getSelectedReferences(false);
				try {
          // get the parameterReferences from the clipboard
          DataFlavor parameterReferenceArrayFlavor = 
            new DataFlavor(parameterReferenceArrayClass == null ? 
            (parameterReferenceArrayClass = classForName("gov.zenleza.mims.cse.parameter.ParameterReferenceArray")) : 
                parameterReferenceArrayClass, "List of parameterReferences");
          // Unlike a full paste, this works on any specifier: only values move, from the clipboard
          // references onto the references selected in the table.
          List refArray = (List)contents.getTransferData(parameterReferenceArrayFlavor);

					// paste their values to selected parameterReferences
					ParameterSpecifierUtils.UpdateParameterValuesCmd cmd = new ParameterSpecifierUtils.UpdateParameterValuesCmd(parameterSpecifier, refArray, referenceArray);
					processor.execute(cmd);
					setButtonState();
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().notify("Clipboard Paste Exception", ex.getMessage(), UserInteractor.ERROR);
        }
			}
    };
			
		printAction = new AbstractAction("Print", printIcon) {
			public void actionPerformed(ActionEvent e)
			{
				// A menu item that fires this action is deselected so it does not stay
				// highlighted.
				if (e.getSource() instanceof JMenuItem) {
					((JMenuItem)e.getSource()).setSelected(false);
				}
				// Double buffering is turned off so the table paints straight into the printer's
				// graphics.
				RepaintManager currentManager = RepaintManager.currentManager(table);
				currentManager.setDoubleBufferingEnabled(false);
				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setPrintable(table);
				// Printing starts only if the user confirms the print dialog; print errors are
				// reported, not thrown.
				if (printJob.printDialog()) {
					try {
						printJob.print();
					} catch (Exception ex) {
					  DefaultUserInteractor.get().notify("Printer Exception", ex.getMessage(), UserInteractor.ERROR);
					}
				}
			}
    };
			
		expandAction = new AbstractAction("Expand View", expandIcon) {
			public void actionPerformed(ActionEvent e)
			{
				// Column widths are saved by index before the model is swapped, because setting a
				// new model rebuilds the columns at their default widths.
				int[] columnWidths = new int[table.getColumnCount()];
				for (int i=0; i< table.getColumnCount(); i++) {
					columnWidths[i] = table.getColumnModel().getColumn(i).getWidth();
				}

				// The "status" value shows what the next click will do: "Expand" while the view is
				// condensed and "Condense" while it is expanded. The button icon, tooltip and menu
				// text change with it.
				if (getValue("status").equals("Expand")) {
					putValue("status", "Condense");
					expandButton.setIcon(condenseIcon);
					expandButton.setToolTipText("Condense View");
					expandItem.setText("Condense View");

					// The listener and header mouse listener come off the old sorter first, so the
					// discarded model no longer calls this panel or handles header clicks.
					model.removeTableModelListener(listener);					
					((TableSorter)model).removeMouseListenerToHeaderInTable(table);

					// The new view is always built from origModel, never from the current wrapper,
					// so repeated toggles do not stack wrappers.
					ExpandedModel eModel = new ExpandedModel(parameterSpecifier, 
														 origModel, editingAllowed, processor);
					model = new TableSorter(eModel, editingAllowed, processor, PPanel.this);
					// After setModel the table shows the new view, and the new sorter gets the
					// listener and header handling.
					table.setModel(model);
					model.addTableModelListener(listener);
					
					((TableSorter)model).addMouseListenerToHeaderInTable(table);
				}
				else	{
					putValue("status", "Expand");
					expandButton.setIcon(expandIcon);
					expandButton.setToolTipText("Expand View");
					expandItem.setText("Expand View");

					model.removeTableModelListener(listener);
					((TableSorter)model).removeMouseListenerToHeaderInTable(table);

					CondensedModel cModel = new CondensedModel(parameterSpecifier, 
																		 origModel, editingAllowed, processor);
					model = new TableSorter((PRDataModel)cModel, 
																editingAllowed, processor, PPanel.this);
					table.setModel(model);
										
					model.addTableModelListener(listener);

					((TableSorter)model).addMouseListenerToHeaderInTable(table);
				}

				// Each column in the new view gets the saved width of the column at the same
				// index, as its preferred width.
				for (int i=0; i< table.getColumnCount(); i++) {
					table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
				}
			}
    };
			
		editViewAction = new AbstractAction("Edit Parameter Type", editViewIcon) {
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource() instanceof JMenuItem) {
					((JMenuItem)e.getSource()).setSelected(false);
				}
				// launch editor
				ParameterType pType = table.getSelectedParameterReference().getParameterType();
				// The type editor may change the type only when editing is allowed and
				// canChangeParameterSpecs is true, which this class never returns.
				pType.edit((Window) getTopLevelAncestor(), editingAllowed && canChangeParameterSpecs(), processor);
				int row = table.getSelectedRow();
				// Only the selected row is told to update, so the table redraws it with any change
				// from the editor.
				model.fireTableRowsUpdated(row, row);
			}
    };
		
		clearAction = new AbstractAction("Clear Parameter", clearIcon) {
			public void actionPerformed(ActionEvent e)
			{
				clearParameterValues();
			}
    };
			
		// The name is fixed when the action is created. With this class's canChangeParameterSpecs
		// it always reads "View Parameter Value Description"; the dialog title below uses
		// editingAllowed instead.
		editParameterDescriptionAction = new AbstractAction((canChangeParameterSpecs()? "Edit":"View") +
      " Parameter Value Description", editParameterDescriptionIcon) {
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource() instanceof JMenuItem) {
					((JMenuItem)e.getSource()).setSelected(false);
				}
				// launch editor
				ParameterValue pVal = table.getSelectedParameterReference().getParameterValue();
				// The prior text is kept so that an unchanged result makes no command.
				String priorDescription = pVal.getDescription();
				String newDescription = ModalEditor.edit((Window) getTopLevelAncestor(), (editingAllowed? "Edit":"View") +
          " Parameter Value Description", priorDescription);
				// A command is issued only if editing is allowed, the editor returned text, and
				// that text differs from the prior text. Cancelling, viewing or leaving the text
				// as it was changes nothing and adds no undo entry.
				if (editingAllowed && newDescription != null && !newDescription.equals(priorDescription)) {
					processor.executeAndHandleException( new Describable.SetDescriptionCmd( pVal, newDescription));
				}
			}
    };
		
		setFromFileAction = new AbstractAction("Set From File", setFromFileIcon) {
			public void actionPerformed(ActionEvent e)
			{
				// A parameter set type gets variables added from a file; any other type is loaded
				// as a single file variable.
				ParameterReference parameterReference = table.getSelectedParameterReference();
				if (parameterReference.getParameterType() instanceof ParameterSetType) {
					addFileVariablesToSet();
				}
				else {
					setVariableFromFile();
				}
			}
    };
	}
	
	protected void createButtons()
	{
		// expand
		expandAction.putValue("status","Expand");
		// Each button takes its text from its action's name as a tooltip and then drops the text,
		// so the toolbar shows only icons.
		expandButton = new JButton(expandAction);
		expandButton.setToolTipText(expandButton.getText());
		expandButton.setText(null);
		toolBar.add(expandButton);
		
		// print button
		printButton = new JButton(printAction);
		printButton.setToolTipText(printButton.getText());
		printButton.setText(null);
		toolBar.add(printButton);

		// undo button
		undoButton = new JButton(undoAction);
		undoButton.setToolTipText(undoButton.getText());
		undoButton.setText(null);
		toolBar.add(undoButton);
		
		// redo button
		redoButton = new JButton(redoAction);
		redoButton.setToolTipText(redoButton.getText());
		redoButton.setText(null);
		toolBar.add(redoButton);

		// cut button
		cutButton = new JButton(cutAction);
		cutButton.setToolTipText(cutButton.getText());
		cutButton.setText(null);
		toolBar.add(cutButton);
		
		// copy button
		copyButton = new JButton(copyAction);
		copyButton.setToolTipText(copyButton.getText());
		copyButton.setText(null);
		toolBar.add(copyButton);
		
		// paste button
		pasteButton = new JButton(pasteAction);
		pasteButton.setToolTipText(pasteButton.getText());
		pasteButton.setText(null);
		toolBar.add(pasteButton);
		
		// pasteValue
		pasteValueButton = new JButton(pasteValueAction);
		pasteValueButton.setToolTipText(pasteValueButton.getText());
		pasteValueButton.setText(null);
		toolBar.add(pasteValueButton);

		// The pair of separators right before the edit-view button, and the pair before the clear
		// button, are what getNextEditButtonIndex and getNextSpecButtonIndex step back over.
		toolBar.addSeparator();
		toolBar.addSeparator();

		// edit view
		editViewButton = new JButton(editViewAction);
		editViewButton.setToolTipText(editViewButton.getText());
		editViewButton.setText(null);
		toolBar.add(editViewButton);

		toolBar.addSeparator();
		toolBar.addSeparator();
		
		// clear button
		clearButton = new JButton(clearAction);
		clearButton.setToolTipText(clearButton.getText());
		clearButton.setText(null);
		toolBar.add(clearButton);
		
		// editParameterDescriptionButton
		editParameterDescriptionButton = new JButton(editParameterDescriptionAction);
		editParameterDescriptionButton.setToolTipText(editParameterDescriptionButton.getText());
		editParameterDescriptionButton.setText(null);
		toolBar.add(editParameterDescriptionButton);

		// setFromFile button
		setFromFileButton = new JButton(setFromFileAction);
		setFromFileButton.setToolTipText(setFromFileButton.getText());
		setFromFileButton.setText(null);
		toolBar.add(setFromFileButton);
	}

	protected void createMenuItems()
	{
		// undo item
		undoItem = new JMenuItem(undoAction);
		undoItem.setIcon(null);
		// Items drop the icon and keep the action's name as text. Undo and redo also get Ctrl+Z
		// and Ctrl+Y shortcuts that fire on key release.
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK, true));
		editMenu.add(undoItem);

		// redo item
		redoItem = new JMenuItem(redoAction);
		redoItem.setIcon(null);
		redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK, true));
		editMenu.add(redoItem);
		editMenu.addSeparator();
		
		// cut item
		cutItem = new JMenuItem(cutAction);
		cutItem.setIcon(null);
		editMenu.add(cutItem);
		
		// copy item
		copyItem = new JMenuItem(copyAction);
		copyItem.setIcon(null);
		editMenu.add(copyItem);
		
		// paste item
		pasteItem = new JMenuItem(pasteAction);
		pasteItem.setIcon(null);
		editMenu.add(pasteItem);

		// pasteValue item
		pasteValueItem = new JMenuItem(pasteValueAction);
		pasteValueItem.setIcon(null);
		editMenu.add(pasteValueItem);

		// expand item
		expandItem = new JMenuItem(expandAction);
		// The expand item shares the expand action, so the action changes its text along with the
		// button's tooltip.
		expandItem.setIcon(null);
		parameterMenu.add(expandItem);

		// printItem
		printItem = new JMenuItem(printAction);
		printItem.setIcon(null);
		parameterMenu.add(printItem);
		
		parameterMenu.addSeparator();
		// editViewItem
		editViewItem = new JMenuItem(editViewAction);
		editViewItem.setIcon(null);
		parameterMenu.add(editViewItem);

		parameterMenu.addSeparator();

		// clearItem
		clearItem = new JMenuItem(clearAction);
		clearItem.setIcon(null);
		parameterMenu.add(clearItem);
		
		// editParameterDescriptionItem
		editParameterDescriptionItem = new JMenuItem(editParameterDescriptionAction);
		editParameterDescriptionItem.setIcon(null);
		parameterMenu.add(editParameterDescriptionItem);
		
		// setFromFileItem
		setFromFileItem = new JMenuItem(setFromFileAction);
		setFromFileItem.setIcon(null);
		parameterMenu.add(setFromFileItem);
	}

	/**
	 * Recomputes the enabled state of every control from the selection, the editing flag, the
	 * specifier's type and the clipboard. For example, with editing allowed, an extensible
	 * specifier and two rows selected, copy, cut and clear are on, while edit view, description
	 * and set-from-file are off.
	 */
	public void setButtonState()
	{
		int selectedRowCount = table.getSelectedRowCount();
		boolean atLeastOneSelected = (selectedRowCount >=1);
		boolean exactlyOneSelected = (selectedRowCount == 1);
		// Because of the && order, the selected reference is read only when exactly one row is
		// selected.
		boolean canSetFileVariable = (editingAllowed && exactlyOneSelected 
			&& containsFileVariableSpec(table.getSelectedParameterReference()));
		boolean canLoadParameterSet = (editingAllowed && exactlyOneSelected 
														&& table.getSelectedParameterReference().getParameterType() instanceof ParameterSetType);

		// The same extensibility check that cut and paste perform.
		boolean canChangeSpecs = parameterSpecifier instanceof ExtensibleParameterSpecifier;
					
		copyButton.setEnabled(atLeastOneSelected);
		cutButton.setEnabled(editingAllowed && canChangeSpecs && atLeastOneSelected);
		pasteButton.setEnabled(editingAllowed && canChangeSpecs && canPasteParameter());
		// Paste Value needs editing and suitable clipboard data but not an extensible specifier,
		// since it changes values and not the reference list.
		pasteValueButton.setEnabled(editingAllowed && canPasteParameter());
		editViewButton.setEnabled(exactlyOneSelected);
		clearButton.setEnabled(editingAllowed && atLeastOneSelected);
		// The description control also needs the selected reference to have a value, because the
		// action reads the description from that value.
		editParameterDescriptionButton.setEnabled(exactlyOneSelected 
			&& table.getSelectedParameterReference().getParameterValue() != null);
		// One button serves both file cases: a single file variable, or a parameter set to fill.
		setFromFileButton.setEnabled(canSetFileVariable || canLoadParameterSet);

		// Undo and redo tooltips show the processor's description of the next command when one is
		// available.
		undoButton.setEnabled(processor.isUndoAvailable());
		undoButton.setToolTipText(processor.isUndoAvailable()
															? processor.getUndoDescription() : "Undo Command");
		redoButton.setEnabled(processor.isRedoAvailable());
		redoButton.setToolTipText(processor.isRedoAvailable()
															? processor.getRedoDescription() : "Redo Command");

		// Menu items copy their buttons' states, so these button rules decide both controls.
		copyItem.setEnabled(copyButton.isEnabled());
		cutItem.setEnabled(cutButton.isEnabled());
		pasteItem.setEnabled(pasteButton.isEnabled());
		pasteValueItem.setEnabled(pasteValueButton.isEnabled());
		editViewItem.setEnabled(editViewButton.isEnabled());
		clearItem.setEnabled(clearButton.isEnabled());
		editParameterDescriptionItem.setEnabled(editParameterDescriptionButton.isEnabled());
		setFromFileItem.setEnabled(setFromFileButton.isEnabled());

		undoItem.setEnabled(undoButton.isEnabled());
		// The undo and redo menu text shows the command description too, and falls back to plain
		// "Undo" or "Redo".
		undoItem.setText(processor.isUndoAvailable()
										 ? processor.getUndoDescription() : "Undo");
		redoItem.setEnabled(redoButton.isEnabled());
		redoItem.setText(processor.isRedoAvailable()
										 ? processor.getRedoDescription() : "Redo");
	}

	/**
	 * The edit-view button follows two separators, so stepping back two gives the position of the
	 * first separator. With the default toolbar this is 8, right after paste value, and a button
	 * inserted there joins the edit group ahead of the separators.
	 */
	protected int getNextEditButtonIndex()
	{
		return (toolBar.getComponentIndex(editViewButton) - 2);
	}
	
	/**
	 * Same scheme before the clear button. With the default toolbar clear is at 13, so this
	 * returns 11, right after the edit-view button.
	 */
	protected int getNextSpecButtonIndex()
	{
		return (toolBar.getComponentIndex(clearButton) - 2);
	}
	
	/**
	 * New value buttons go at the end of the toolbar.
	 */
	protected int getNextValueButtonIndex()
	{
		return toolBar.getComponentCount();
	}


	/**
	 * With the default menu, clear is item 5, so this returns 4, the separator before it, and an
	 * item inserted there follows edit view. If clear is not found, the end of the menu is
	 * returned.
	 */
	protected int getNextSpecMenuIndex()
	{
		for (int i=0; i< parameterMenu.getItemCount(); i++) {
			if (parameterMenu.getItem(i) == clearItem) {
				return (i-1);
			}
		}
		return parameterMenu.getItemCount();
	}

	
	public JMenu getParameterMenu()
	{
		return parameterMenu;
	}
	
	public JMenu getEditMenu()
	{
		return editMenu;
	}
	
	public JToolBar getToolBar()
	{
		return toolBar;
	}
	
	/**
	 * True only when the clipboard has contents that support the flavor for a list of parameter
	 * references. Empty contents or any exception while checking give false.
	 */
	public boolean canPasteParameter()
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		Transferable contents = clipboard.getContents(this);
		boolean can = false;
		if (contents != null)	{
			try {
				// Constructing a DataFlavor from a class gives a serialized-object flavor for that
				// class, so it matches what ParameterPacket offers only if the packet uses the
				// same class.
				DataFlavor parameterReferenceArrayFlavor = 
					new DataFlavor(parameterReferenceArrayClass == null ? 
                 (parameterReferenceArrayClass = classForName("gov.zenleza.mims.cse.parameter.ParameterReferenceArray")) : 
                     parameterReferenceArrayClass, "List of parameterReferences");
				can = contents.isDataFlavorSupported(parameterReferenceArrayFlavor);
			}
			catch (Exception ex) {
				can = false;
			}
		}
		return can;
	}
	
	/**
	 * For a combined file name and type, the check is made on its inner file reference; such a
	 * value must be a CombinedFileNameAndFileType.Value, or the cast fails. A null value gives false.
	 */
	protected boolean containsFileVariableSpec(ParameterReference parRef)
	{
		if (parRef.getParameterType() instanceof CombinedFileNameAndFileType) {
			if (parRef.getParameterValue() == null) {
				return false;
			}
			parRef = ((CombinedFileNameAndFileType.Value)parRef.getParameterValue()).getFileReference();
		}
		return (parRef.getParameterType() instanceof FileVariableType);
	}

	/**
	 * Always false in this class, so the type editor opens read-only and the description action's
	 * name says "View".
	 */
	protected boolean canChangeParameterSpecs()
	{
		return false;
	}

	/**
	 * Buttons are first made consistent here, once the panel is laid out. The top-level ancestor
	 * must be a Window by then, because it is cast and given a close listener.
	 */
	public void doLayout()
	{
		if (!hasBeenLaidOut)
		{
			setButtonState();
			((Window)getTopLevelAncestor()).addWindowListener(new WindowAdapter(){
				public void windowClosed(WindowEvent e)
				{
					// On window close the panel is removed from whichever sorter is current at
					// that moment, which may be one created by a view toggle.
					model.removeTableModelListener(PPanel.this);
				}
			});
			hasBeenLaidOut = true;
		}
		// The one-time setup runs before the normal layout, and the normal layout runs on every
		// call.
		super.doLayout();
	}

	
	public boolean isEditingAllowed()
	{
		return editingAllowed;
	}

	
	/**
	 * Any change to the sorter's data refreshes the model's own state and the buttons, for example
	 * after an undo or a paste.
	 */
	public void tableChanged(TableModelEvent e)
	{
		model.revalidate();
		setButtonState();
	}

	
	/**
	 * One clear command is made per selected reference, and they run together as a single
	 * composite command named "Clear Parameters".
	 */
	protected void clearParameterValues()
	{
		List referenceArray = table.getSelectedReferences(false);
		// With nothing selected the composite has no commands, but the clear controls are disabled
		// in that case.
		Command[] commands = new Command[referenceArray.size()];
		for (int i=0; i< referenceArray.size(); i++) 
		{
			ParameterReference ref = (ParameterReference)  referenceArray.get(i);
			commands[i] = new ParameterReference.ClearParameterCmd(ref);
		}
		CompositeCommand compCmd = new CompositeCommand("Clear Parameters",commands);
		processor.executeAndHandleException(compCmd);
		
		// Calls this class's revalidate, which also refreshes the model and flags a visual update.
		revalidate();
	}
	
	/**
	 * Loads a file into the single selected file variable, first unwrapping a combined
	 * name-and-type value to its inner file reference.
	 */
	protected void setVariableFromFile()
	{
		ParameterReference parRef = table.getSelectedParameterReference();
		if (parRef.getParameterType() instanceof CombinedFileNameAndFileType) {
			parRef = ((CombinedFileNameAndFileType.Value)parRef.getParameterValue()).getFileReference();
		}
		// The cast expects a file variable type, which setButtonState checks through
		// containsFileVariableSpec before enabling the button.
		FileVariableType fvType = (FileVariableType) parRef.getParameterType();
		// An existing value is read as a directory-type file value; if its file exists on disk,
		// the chooser opens on it.
		if (parRef.getParameterValue() != null)	{
			FileDirectoryType.Value v = (FileDirectoryType.Value)parRef.getParameterValue();
			File f = v.get();
			if (f.exists()) {
				defaultFile = f;	
			}
		}
		// A shared chooser from MIMSProperties is reconfigured for a single existing file each
		// time, since other code may have changed its settings.
		JFileChooser fc = MIMSProperties.getFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle("Select File");
		fc.setApproveButtonToolTipText("Select File containing Variables");
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setApproveButtonText("Select");
		
		fc.setMultiSelectionEnabled(false);
		if (defaultFile != null) {
			fc.setSelectedFile(defaultFile);
		}
		if (fc.showOpenDialog(PPanel.this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// The chosen file is remembered even if reading it fails, so the next dialog opens on
			// it.
			defaultFile = file;
			try {
				// The type reads the file itself and receives the processor; read errors are shown
				// with the file name.
				fvType.setVariableFromFile(defaultFile, processor);
			}
			catch (Exception ex) {
				DefaultUserInteractor.get().notify("Error read file:" + defaultFile.getName(),
              "Exception:, " + ex.getMessage(), UserInteractor.ERROR);
			}
		}
		revalidate();
	}
	
	/**
	 * Returns at once unless the selected reference is a parameter set type. It asks for a file,
	 * picks a file variable spec for that file type, then asks for an internal name under which
	 * the variables are added.
	 */
	protected void addFileVariablesToSet()
	{
		ParameterReference parRef = table.getSelectedParameterReference();
		if (!(parRef.getParameterType() instanceof ParameterSetType))	{
			return;
		}
		JFileChooser fc = MIMSProperties.getFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle("Select File");
		fc.setApproveButtonToolTipText("Select File containing Variables");
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setApproveButtonText("Select");
		
		fc.setMultiSelectionEnabled(false);
		if (defaultFile != null) {
			fc.setSelectedFile(defaultFile);
		}
		if (fc.showOpenDialog(PPanel.this) == JFileChooser.APPROVE_OPTION)
		{	
			defaultFile = fc.getSelectedFile();
			// A null spec means the file's type is not recognised, and the user gets an "Invalid
			// File Type" message.
			FileVariableType fvt = FileVariableType.createSpecForFileType(defaultFile);
			if (fvt != null) {
				String defaultName = null;
				// The suggested name comes from the set value's name, or from the type name when
				// there is no value, with special characters removed and then upper-cased.
				ParameterSetType.Value parSetVal = (ParameterSetType.Value)parRef.getParameterValue();
				if (parSetVal != null)	{
					defaultName = ParameterUtils.removeSpecialChars(parSetVal.getValueName()).toUpperCase();
				}
				else {
					defaultName = ParameterUtils.removeSpecialChars(parRef.getParameterType().getName()).toUpperCase();
				}
				String internalName = DefaultUserInteractor.get().getString("Enter Internal Name", 
                "Enter Internal Name for Variables", defaultName);
				// A cancelled or empty entry falls back to the suggested name. Any other entry is
				// cleaned the same way, so typing "abc" gives "ABC".
				if (internalName == null || internalName.length() <= 0) {
					internalName = defaultName;
				}
				else {
					internalName = ParameterUtils.removeSpecialChars(internalName).toUpperCase();
				}
				try {
          // The spec reads the file and adds its variables to the selected set using the
          // processor; failures are shown with the file name.
          fvt.addFileVariablesToSet(defaultFile, internalName, parRef, processor);
        }
        catch (Exception ex) {
          DefaultUserInteractor.get().notify("Error Reading File:" + defaultFile.getName(),
              "Exception:, " + ex.getMessage(), UserInteractor.ERROR);			      
		  	}
			}
			else {
				DefaultUserInteractor.get().notify("Error Reading File:" + defaultFile.getName(),
          "Invalid File Type", UserInteractor.ERROR);
			}
		}
		// Runs even when the chooser was cancelled, which only refreshes the view.
		revalidate();
	}

	
	public Table getTable()
	{
		return table;
	}

  public boolean hasTableChanged()
  {
    return (table.hasChanged());
  }
	
	/**
	 * Replaces the component's revalidate: it refreshes the data model, the table and the shared
	 * visual-state flag, but does nothing until the table exists.
	 */
	public void revalidate() 
	{
		// the table is not yet created while the JPanel constructor runs
		if (table != null) {
			model.revalidate();
			table.revalidate();
			VisualStateUpdater.noteUpdateRequired();
		}
	}

	/**
	 * Filled on first use by the paste actions or canPasteParameter, and reused after that.
	 */
	private static Class parameterReferenceArrayClass;
	/**
	 * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError so
	 * callers need no checked-exception handling.
	 */
	static Class classForName(String arg) {
	  try
	   {
	     return Class.forName(arg);
	   }
	   catch (ClassNotFoundException e)
	   {
	     throw new NoClassDefFoundError(e.getMessage());
	   }
	}

}
