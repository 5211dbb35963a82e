package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ModalEditor;
import gov.zenleza.mims.util.SetGUIODescription;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.border.TitledBorder;

/**
 * A frame for viewing and editing a ParameterSet.
 * 
 */
public class ParameterSetGUI extends GUIObserverFrame
{
	/** The ParameterGroup being edited */
	protected ParameterSet parameterSet;

	/**
	 * Contains the information about the context in which the ParameterSet is
	 * being edited
	 */
	protected EditingInfo editingInfo;

	/** The database that the ParameterGroup is stored in */
	protected MimsDatabase db = MIMSProperties.getDatabase();

	/** The command processor for this editor */
	protected CommandProcessor processor;

	/** Is this editor editable */
	protected boolean canEdit;

	/**
	 * The amount of space in pixels that should be around components in their
	 * layout.
	 */
	protected int gap = 3;

	/**
	 * The frame which this panel is a part of
	 */
	private JFrame frame;

	/**
	 * The panel containing the parameters
	 */
	private PPanel parameterPanel;

	/**
	 * The possible column types for this table.
	 */
	private static final int[] modelColumnTypes = {PRDataModel.MOBJECT_TYPE, PRDataModel.PARAMETER_SPEC, PRDataModel.INTERNAL_NAME, PRDataModel.PARAMETER, PRDataModel.AUXILIARY, PRDataModel.STATUS};
	/**
	 * Create a frame for editing a particular ParameterSet.
	 * 
	 * @param parameterSet
	 *            the ParameterSet being edited
	 * @param editingInfo
	 *            information about the context in which the ParameterSet is
	 *            being edited
	 */
	ParameterSetGUI(ParameterSet parameterSet, EditingInfo editingInfo)
	{
		super(parameterSet);
		this.parameterSet = parameterSet;
		this.editingInfo = editingInfo;
		this.processor = editingInfo.getCommandProcessor();
		// canEdit is fixed at construction. It decides both whether the model is editable and
		// whether closing saves the set.
		canEdit = editingInfo.allowEditing();
		frame = this;
		initialize();
	}

	/**
	 * Create and wire together the menu bar and visible components of this
	 * frame.
	 */
	protected void initialize()
	{
		// --- Start of Menu Creation ---
		// The main menu bar
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		// The file menu
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		fileMenu.setMnemonic('F');
		// File Open Project
		fileMenu.add(Menus.createFileOpenProject());
		// Close View
		JMenuItem close = new JMenuItem("Close " + parameterSet.getReadableClassName(false));
		fileMenu.add(close);
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				tryClosing();
			}
		});
		// Display Project
		fileMenu.add(Menus.displayProjectGUI());
		// File Exit
		fileMenu.add(Menus.createFileExit());

		// Create the edit menu and add undo
		JMenu editMenu = new JMenu("Edit");
		Menus.createEditUndoRedo(editMenu, processor);
		editMenu.add(getEditModuleDescMenuItem());
		menuBar.add(editMenu);

		// --- Start of Component Creation ---
		// The main window panel
		Container mainPanel = getContentPane();
		mainPanel.setLayout(new BorderLayout());

		// the data model for the table
		PRDataModel model = new PRDataModel(modelColumnTypes, canEdit, false, processor)
		{

			public ParameterReference getParameterReference(int index)
			{
				// Each call reads through getParameterReferences, so rows always show the set's
				// current references, at the cost of a new list per call.
				return (ParameterReference) parameterSet.getParameterReferences().get(index);
			}

			public void replaceParameterReference(int index, ParameterReference newRef)
			{
				parameterSet.getParameterReferences().set(index, newRef);

			}

			public int getRowCount()
			{
				return parameterSet.getParameterReferences().size();
			}
		};
		// ParameterSetPanel's constructor replaces this with the set's base parameter specifier.
		model.setBaseParameterSpecifier(parameterSet);
        parameterPanel = new ParameterSetPanel(parameterSet, processor, model, canEdit, true,
                editingInfo.getContainerName(), editingInfo.getContainerBindName());
		parameterPanel.setBorder(new TitledBorder("Parameters"));
		mainPanel.add(parameterPanel, BorderLayout.CENTER);

		// add the parameter menu
		menuBar.add(parameterPanel.getParameterMenu());

		// pack runs after the parameter menu is added, so the frame is sized with the full menu
		// bar.
		pack();
		// Constructing the editor shows it, and editMember relies on this.
		setVisible(true);
		this.toFront();
	}

	/**
	 * Close the editor, without checking if the user wishes to save changes. If
	 * the ParameterSet was made from the DB and the changes should be saved,
	 * then the ParameterSet is saved before it is released.
	 */
	protected void handleCloseRequest()
	{
		// Make sure any changes to the panel are recorded in the Set
		if (canEdit && this.getFocusOwner() != null)
		{
			Component c = this.getFocusOwner();
			// The synthetic FOCUS_LOST lets the focused component commit pending input into the
			// set before the set is saved below.
			this.dispatchEvent(new FocusEvent(c, FocusEvent.FOCUS_LOST));
		}
		// Release the parameterSet from the database
		if (parameterSet.getDBInfo().isInDB())
		{
			try
			{
				// A read-only editor releases the set without saving it. An editable one saves
				// first, then releases.
				if (canEdit)
				{
					db.saveObject(parameterSet);
				}
				db.releaseObject(parameterSet);
			}
			catch (Exception e)
			{
				// A failed save or release is only reported. The evaluators are still cleared and
				// the frame still disposed.
				DefaultUserInteractor.get().notifyOfException("Failure Closing Parameter Group", e,
						UserInteractor.ERROR);
			}
		}
		parameterSet.clearAllEvaluators();
		dispose();
	}

	/**
	 * Respond to changes in the ParameterGroup, or in response to requests that
	 * the ParameterGroup be locked or released
	 */
	public void update(GUIObservable source, int operationID, Object operationData)
	{
		switch (operationID)
		{
			// This case disposes without going through handleCloseRequest, so nothing is saved,
			// released or cleared.
			case GUIObservable.TRANSACTION_ABOUT_TO_CLOSE :
			{
				// The ParameterSet being edited by this GUI was released, so
				// this GUI should just close.
				this.dispose();
				break;
			}
			// parameter references were added or removed
			case 2011950 :
			case 2011951 :
				// Only a refresh is flagged here; all other operation IDs are ignored.
				VisualStateUpdater.noteUpdateRequired();
				break;
		}
	}

	/**
	 * Creates a menu item which, when selected, prompts the user to edit the
	 * description of this LibraryMember.
	 */
	protected JMenuItem getEditModuleDescMenuItem()
	{
		JMenuItem editDescMI = new JMenuItem("Edit Description");
		editDescMI.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Ask the user for a new description
				String newDesc = ModalEditor.edit(new Frame(), "Description of "
						+ parameterSet.getName() + ":" + (canEdit? "":" (Readonly)"),
						parameterSet.getDescription());

				// If the new description isn't null and this isn't for just
				// viewing then update the parameterSpecifier
				if (canEdit && newDesc != null)
				{
					// A read-only editor still shows the dialog but discards the result, and a
					// null result changes nothing.
					parameterSet.ignoreUpdates();
					processor.executeAndHandleException(new SetGUIODescription(
							"Set ParameterSet's Description", parameterSet, newDesc));
					parameterSet.propogateUpdates();
				}

			}
		});

		// Return the menu item
		return editDescMI;
	}
}
