/*
 * Builds and runs a Swing window for editing one domain object: an editable type box on top, then
 * tabs for parameter values, processes, and either the object's own component panels (inside a
 * scenario) or an input-panel toolbar (outside one). Every edit is sent as a command through the
 * CommandProcessor taken from EditingInfo. Most of the widgets are then refreshed from the
 * object's notifications in update rather than by the action that made the change. The process
 * list model mirrors getRawProcesses() in the same order, and findProcessPosition and the
 * EXECUTION_CHANGED handler rely on that. The constructor stores mObject, scenario and editingInfo
 * before calling initialize, which reads all three.
 */
package gov.zenleza.mims.mobject;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.ConnectParameterDialog;
import gov.zenleza.mims.cse.parameter.DoubleSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.PPanel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringRenderable;
import gov.zenleza.mims.cse.parameter.parameterControl.ParameterControlBox;
import gov.zenleza.mims.cse.parameter.parameterControl.ParameterInputPanel;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.genericiterator.IsIterator;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.Units;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.Describable;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.JComboBoxWithSeparator;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ModalEditor;
import gov.zenleza.mims.util.SetGUIODescription;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;

public class BasicMObjectGUI extends GUIObserverFrame
{
	/**
	 * Object being edited; update compares notifications against it by identity, so it must stay
	 * the same instance for the window's lifetime.
	 */
	protected BasicMObject mObject;

	protected EditingInfo editingInfo ;

	// The scenario which the MObjectGUI is a part of.
	protected Scenario     scenario    = null;

	/**
	 * Editable combo box holding the object's type; considerSettingType reads its editor text, and
	 * update writes it back when the type changes.
	 */
	protected JComboBox typeField;

	/**
	 * Database handle taken once at construction; save() writes through it and handleCloseRequest
	 * releases the object through it.
	 */
	protected MimsDatabase db = MIMSProperties.getDatabase();

	// the command processor for this gui
	protected CommandProcessor processor;

	// if true, this GUI can make changes
	protected boolean canSave;

	/**
	 * Pixel spacing between the process buttons in the GridLayout.
	 */
	protected int gap = 3;

	protected JButton addProcessButton      ;
    protected JButton removeProcessesButton ;
    protected JButton setProcessDescriptionButton ;
	protected JButton setExecutionButton    ;
	protected JButton reorderProcessButton     ;
	protected JButton clearExecutionButton  ;
	protected JButton editAspectButton      ;
	protected JButton copyParametersButton  ;
	/**
	 * Shows the processes in the order given by mObject.getRawProcesses(); button enabling follows
	 * its selection.
	 */
	protected JList   mimsProcessList        ;
	/**
	 * Holds Process objects in raw-collection order, so a position from findProcessPosition is
	 * also a valid index here.
	 */
	protected DefaultListModel mimsProcessModel        ;
	PPanel mObjectParameterPanel  ;

	protected boolean isContainerALibrary;
	protected String containerName;
	protected String containerBindName;

    /**
     * Shared chooser from MIMSProperties; Set Icon and Import Parameter Values each install their
     * own file filter on it.
     */
    protected JFileChooser fileChooser = MIMSProperties.getFileChooser() ;
    protected JMenuItem importParameterValuesMenuItem;
    protected JMenuItem setIconMenuItem;

    // toolbar panels
    protected JComboBox cbInputPanels;
    protected JButton jbAddPanel;
    protected JButton jbEditPanel;
    protected JButton jbDelPanel;
	/**
	 * Tab that was selected before the latest tab change, so a ParameterControlBox being left can
	 * push its values before the next tab reads them.
	 */
	protected Component previousTab;

	/**
	 * Stores the three inputs before initialize, because initialize reads editingInfo and scenario
	 * and builds widgets from mObject.
	 */
	BasicMObjectGUI(BasicMObject mObject, Scenario scenario, EditingInfo editingInfo)
	{
		super(mObject);
		this.mObject = mObject;
		this.scenario = scenario;
		this.editingInfo = editingInfo;

		// Uses the object's own icon for the window, falls back to the application logo, and
		// leaves the default icon if neither exists.
		if (mObject.getIcon() != null) {
            setIconImage(mObject.getIcon()) ;
        } else if (MIMSProperties.getLogoImage() != null) {
            setIconImage(MIMSProperties.getLogoImage()) ;
        }
		initialize();
	} // end BasicMObjectGUI


	/**
	 * Builds the whole window in a fixed order: processor and canSave first, because every later
	 * button and panel is created or enabled from them. Next come the menus, type field, tabs and
	 * process buttons, then the first button state, and finally sizing and display.
	 */
	protected void initialize()
	{
		this.processor = editingInfo.getCommandProcessor();
		this.canSave = editingInfo.allowEditing();
		// Registers for scenario notifications so that reason -5 from the scenario routes to
		// handleCloseRequest in update.
		if (scenario != null) scenario.addObserver(this);

		JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);

		// File Menu
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		fileMenu.setMnemonic('F');
		fileMenu.add(Menus.createFileOpenProject()) ;

		JMenuItem closeItem = new JMenuItem("Close " + mObject.getReadableClassName(false));
		fileMenu.add(closeItem);
		closeItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tryClosing();

			}
		}
		);

		JMenuItem saveItem = new JMenuItem("Save " + mObject.getReadableClassName(false));
		 fileMenu.add(saveItem);
		saveItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		}
		);

		fileMenu.add(Menus.displayProjectGUI()) ;

         fileMenu.addSeparator();
         importParameterValuesMenuItem = new JMenuItem("Import Parameter Values") ;
         importParameterValuesMenuItem.addActionListener( new ActionListener() {
             public void actionPerformed(ActionEvent e)
             {
                 ((JMenuItem)e.getSource()).setSelected(false);
                  importParameterValues();
             }}) ;
         fileMenu.add(importParameterValuesMenuItem) ;

		fileMenu.addSeparator();
		fileMenu.add(Menus.createFileExit());
		// Save is disabled for an object that is not in the database, matching save(), which
		// writes only objects that are already stored.
		if (!mObject.getDBInfo().isInDB()) 	saveItem.setEnabled(false);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

        Box topBox = new Box(BoxLayout.Y_AXIS);
        // Type field
        typeField = new JComboBoxWithSeparator(Library.getDefaultObjectTypes(editingInfo.getContainerBindName(),
            mObject instanceof DIASFrameworkObject? 2 : 1), "-");
        typeField.setEditable(true);
        // The type can be changed only outside a scenario.
        typeField.setEnabled(scenario == null);
        LabeledField typeTF_LF = null;
        // A null type is shown as an empty string, the same value considerSettingType compares
        // against, so opening the window never issues a type change.
        typeField.setSelectedItem(mObject.getType() != null ? mObject.getType(): "");
        // Focus loss and Enter both call considerSettingType; it issues a command only when the
        // text differs from the current type, so the second call when both fire does nothing.
        typeField.addFocusListener(new FocusAdapter()
                                {
                                    public void focusLost(FocusEvent e)
                                    {
                                            considerSettingType() ;
                                    }
                                }) ;
        typeField.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
            considerSettingType() ;
           }
          }) ;
        typeTF_LF = new LabeledField("Type:", typeField);

		topBox.add(typeTF_LF);
		contentPane.add(topBox, BorderLayout.NORTH);

		JTabbedPane tabbedPane = new JTabbedPane();
		contentPane.add(tabbedPane, BorderLayout.CENTER);

	    // Inside a scenario the object supplies extra tabs built with the same processor and edit
	    // permission; outside one, the input-panel toolbar goes into the top box instead.
	    if (scenario != null) {
		    Component[] panels = mObject.getComponentPanels(processor, editingInfo.allowEditing());
		    for (int i=0; i<panels.length; i++) {
	            tabbedPane.add(panels[i].getName(), panels[i]);
		    } // end for;
	    } // end if(scenario != null)
	    else {
	        topBox.add(createInputPanelsField(editingInfo.allowEditing()));
	    } // end if(scenario == null)

		// Parameter tab; canSave controls editing, and the negated isInProject flag plus the
		// container names are handed on to the panel.
		mObjectParameterPanel = new MObjectParameterPanel(mObject,
												processor,
												mObject.createMetaParamModel(canSave, processor),
												canSave,
												!editingInfo.isInProject(),
                                                editingInfo.getContainerName(),
                                                editingInfo.getContainerBindName());
		tabbedPane.add("Parameter Values", mObjectParameterPanel);
		JMenu mObjectParametersMenu = mObjectParameterPanel.getEditMenu();
        mObjectParametersMenu.addSeparator() ;

        mObjectParametersMenu.add(getEditMObjectDescMenuItem()) ;
        setIconMenuItem = getSetIconMenuItem();
        mObjectParametersMenu.add(setIconMenuItem) ;
        // Refreshes the Set Icon preview, scaled to 25 by 25, each time the menu opens, because
        // the icon can change after the item was built.
        mObjectParametersMenu.addMenuListener(new MenuListener() {
        public void menuSelected(MenuEvent e)
        {
            Image i = mObject.getIcon() ;
            if (i != null)
            {
                setIconMenuItem.setIcon(new ImageIcon(i.getScaledInstance(25, 25,
                        Image.SCALE_DEFAULT)));
            }
            else
                setIconMenuItem.setIcon(null) ;
        }
        public void menuCanceled(MenuEvent e) {}
        public void menuDeselected(MenuEvent e) {}
        }) ;
		menuBar.add(mObjectParametersMenu);
		final JMenu parameterMenu = mObjectParameterPanel.getParameterMenu();
		// Index 2 puts the parameter menu right after File (0) and the edit menu (1); Help is
		// appended after it.
		menuBar.add(parameterMenu, 2);

		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				JTabbedPane pane = (JTabbedPane)e.getSource();

				Component comp = pane.getSelectedComponent();

				// disable parameter menu if a tab other than the
				// parameter panel tab is chosen.
				parameterMenu.setEnabled(comp.equals(mObjectParameterPanel));

				// The outgoing control box writes its values back first, so a control box being
				// entered then reads the latest parameter values.
				if(previousTab != null && previousTab instanceof ParameterControlBox)
				    ((ParameterControlBox)previousTab).updateParameters();
				if (comp instanceof ParameterControlBox) {
                    ((ParameterControlBox) comp).updateControls();
                }
                previousTab = comp;
			} // end stateChanged
        }) ;
		menuBar.add(HelpMenu.createStandardMenu("TOC", "Domain_Object_Window")) ;

		JPanel processPanel = new JPanel();
		processPanel.setLayout(new BorderLayout());
		tabbedPane.add("Processes", processPanel);

		JPanel southPanel = new JPanel();
		processPanel.add(southPanel, BorderLayout.SOUTH);
		// Two rows of four cells hold the eight buttons; outside a scenario all eight are added,
		// inside one the copy button is left out and one cell stays empty.
		southPanel.setLayout(new GridLayout(2,4, gap, gap));

		addProcessButton = new JButton("Add Process");
		addProcessButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				addProcess();
			}
		});
		southPanel.add(addProcessButton);

		removeProcessesButton = new JButton("Remove Processes");
		removeProcessesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				removeProcesses();
			}
		});
		southPanel.add(removeProcessesButton);

		reorderProcessButton = new JButton("Reorder Process");
		reorderProcessButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				reorderProcess();
			}
		});
		southPanel.add(reorderProcessButton);

		setProcessDescriptionButton = new JButton("Edit Description");
		setProcessDescriptionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				editProcessDescription();
			}
		});
		southPanel.add(setProcessDescriptionButton);


		setExecutionButton = new JButton("Set Module Instance");
		setExecutionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				setExecution();
			}
		});
		southPanel.add(setExecutionButton);

		clearExecutionButton = new JButton("Clear Module Instance");
		clearExecutionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				clearExecutions();
			}
		});
		southPanel.add(clearExecutionButton);

		editAspectButton = new JButton("Edit Module Instance");
		southPanel.add(editAspectButton);
		editAspectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				editExecution();
			}
		});

		copyParametersButton = new JButton("Add Parameter Values");
		copyParametersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				copyExecutionParametersToMObject();
			}
		});
		// Adding parameter values from a module instance is offered only outside a scenario, and
		// setProcessButtonState also requires !inScenario for it.
		if (scenario==null) southPanel.add(copyParametersButton);

		JScrollPane processListPanel = new JScrollPane();
		processPanel.add(processListPanel, BorderLayout.CENTER);

		mimsProcessModel = new DefaultListModel();
		// The model is filled before the JList is built, so the list shows the current processes
		// from the start.
		fillProcessModel();
		mimsProcessList = new JList(mimsProcessModel);
		processListPanel.getViewport().add(mimsProcessList);

		mimsProcessList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent lse)
			{
				setProcessButtonState();
			}
		});

		// A double-click opens the module-instance editor only for a single selected process that
		// has an execution, so editExecution's precondition holds.
		mimsProcessList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				if (evt.getClickCount() == 2
					&& mimsProcessList.getSelectedValues().length == 1
					&& ((Process)mimsProcessList.getSelectedValue()).getExecution() != null)
					editExecution();
			}
		});


		// Sets the initial button state with nothing selected, which disables every
		// selection-based button.
		setProcessButtonState();

        // fix the size to preset the size of the screen
        Toolkit t = Toolkit.getDefaultToolkit();
        // The height becomes two thirds of the screen height while the width stays as pack()
        // computed it; a 1080-pixel-high screen gives a 720-pixel window.
        Dimension di = t.getScreenSize();
        int h = (int)(di.getHeight()/1.5);
        int w = (int)(di.getWidth()/1.5);
        pack();
        this.setSize(this.getWidth(), h);
        this.setVisible(true);
        this.toFront();
	} // end initialize

    /**
     * Prefers the editor's text over the selected item, because typed text in an editable combo
     * box may not be committed as the selection yet. A null type counts as "". Only a real
     * difference issues SetTypeCmd, and the button state of the parameter panel is refreshed
     * afterward.
     */
    protected void considerSettingType()
    {
        String itemType = (String)typeField.getSelectedItem();
        Object o = typeField.getEditor().getItem() ;
        if (o != null)
        {
           itemType = (String) o ;
        }
        String currentType = mObject.getType() != null ? mObject.getType() : "";
        if (!currentType.equals(itemType))
        {
            // The command runs between ignoreUpdates and propogateUpdates on the object, and the
            // two calls must stay paired around it.
            mObject.ignoreUpdates();
            processor.executeAndHandleException(new BasicMObject.SetTypeCmd(mObject,itemType));
            mObject.propogateUpdates();
            mObjectParameterPanel.setButtonState();
        }
    }

    /**
     * Builds the Edit Description item for the object itself; a null result from ModalEditor means
     * the dialog was cancelled and nothing is changed.
     */
    protected JMenuItem getEditMObjectDescMenuItem()
    {
        JMenuItem jmi = new JMenuItem("Edit Description") ;
        jmi.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               if (ae.getSource() instanceof JMenuItem)
                   ((JMenuItem)ae.getSource()).setSelected(false);
               String prompt = ModalEditor.edit(new Frame(),
                                                "Description of " +
                                                mObject.getName() + ":",
                                                mObject.getDescription());
               if (prompt != null) {
                 mObject.ignoreUpdates();
                 processor.executeAndHandleException(new SetGUIODescription(
                     "Set MObject Description", mObject, prompt)) ;
                 mObject.propogateUpdates();
                 mObjectParameterPanel.setButtonState();
               } // end if(prompt != null)
          }
        }) ;

         return jmi;
    }

    /**
     * Builds the Set Icon item and its image filter. The filter accepts directories, so the user
     * can browse, and .gif, .jpg or .tif names in any letter case. A failure while loading is
     * reported and returns before any command runs.
     */
    protected JMenuItem getSetIconMenuItem() {
        Image img = mObject.getIcon() ;
        JMenuItem jmi = new JMenuItem("Set Icon") ;
        jmi.setHorizontalTextPosition(JMenuItem.LEFT) ;
          javax.swing.filechooser.FileFilter filter =
              new javax.swing.filechooser.FileFilter() {
          public boolean accept(File f) {
            if (f.isDirectory()) return true;
           String path = f.getName().toLowerCase();
           if (path.endsWith(".gif")) return true;
           if (path.endsWith(".jpg")) return true;
           if (path.endsWith(".tif")) return true;
            return false;
          }

          public String getDescription() {
            return "Images(*.gif, *.jpg, *.tif)";
          }
        };
        // The filter is installed on the shared chooser when the item is built, not each time it
        // is clicked.
        fileChooser.setFileFilter(filter);
        jmi.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          if (e.getSource() instanceof JMenuItem)
              ((JMenuItem)e.getSource()).setSelected(false) ;

            ImageIcon img = null;
            try {
              if (fileChooser.showOpenDialog(new JFrame())
                  == JFileChooser.APPROVE_OPTION) {
                String selectedFile = fileChooser.getSelectedFile().getName().
                    toLowerCase();
                if (selectedFile.equals("null"))
                  img = null;
                else {
                  img = new ImageIcon(fileChooser.getSelectedFile().getAbsolutePath()) ;
                }
              }

            }
            catch (Exception ex) {
              DefaultUserInteractor.get().notifyOfException("Failure Importing Image file for Icon", ex,
                                           UserInteractor.ERROR);
              return;
            }
            processor.executeAndHandleException(new BasicMObject.SetIconCmd(mObject, img));
            mObjectParameterPanel.setButtonState();
          }
        }) ;
        return jmi;

    }


	/**
	 * Closes in a fixed order: commit pending type text, save, release the object from the
	 * database if stored, clear the object's evaluators, then dispose. Any exception is reported
	 * and the window stays open.
	 */
	protected void handleCloseRequest()
	{
		try
		{
			// make sure that type text is considered first.
			considerSettingType();
			save();
			if (mObject.getDBInfo().isInDB()) {
                db.releaseObject(mObject);
           }
			mObject.clearAllEvaluators();
			dispose();
		}
		catch (Exception e)
		{
			interactor.notifyOfException("Failure Closing MObject", e, UserInteractor.ERROR);
		}
	} // end handleCloseRequest

	// put all of the processes into the process list.
	protected void fillProcessModel()
	{
		Iterator it = mObject.getRawProcesses().iterator();
		while (it.hasNext()) mimsProcessModel.addElement(it.next());
	} // end fillProcessModel

	/**
	 * Derives each process button's enabled state from the selection, edit permission, scenario
	 * membership and the object's capabilities. Iterators disable setting, editing and copying
	 * module instances. For a DIASFrameworkObject, userCanChangeModules gates adding, removing and
	 * clearing. Example: canSave, no scenario, one process at index 0 with an execution gives edit
	 * and copy enabled but reorder disabled.
	 */
	private void setProcessButtonState()
	{
		Object[] selectedProcesses = mimsProcessList.getSelectedValues();
		boolean oneSelected = selectedProcesses.length > 0;
		boolean exactlyOneSelected = selectedProcesses.length == 1;
		boolean selectedProcessHasExecution =
		  exactlyOneSelected &&
		  ((Process)mimsProcessList.getSelectedValue()).getExecution() != null;
		boolean inScenario = (scenario != null);

		// CHeck if the mobject is an iterator, if so,
		// we cannot add or delete module instances.
		boolean isIterator = ((mObject instanceof IsIterator) ? true : false ) ;
		// if 'userCanChangeModule' field of 'dias component defn' is false, we cannot
		// change modules
		boolean userCanChangeModule = true;
		if (mObject != null && mObject instanceof DIASFrameworkObject) {
			userCanChangeModule = ((DIASFrameworkObject)mObject).userCanChangeModules();
			userCanChangeModule = (isIterator ? false : userCanChangeModule);
		}

		boolean allowsParameterProcessAdditionsDeletions =
		  mObject.allowsParameterProcessAdditionsDeletions();
		addProcessButton.setEnabled(canSave && !inScenario
		  && allowsParameterProcessAdditionsDeletions && userCanChangeModule);
		removeProcessesButton.setEnabled(
		  canSave && !inScenario && oneSelected
		  && allowsParameterProcessAdditionsDeletions  && userCanChangeModule);
		setProcessDescriptionButton.setEnabled(exactlyOneSelected);
		setExecutionButton.setEnabled(canSave && exactlyOneSelected && !isIterator);
		clearExecutionButton.setEnabled(canSave && oneSelected && userCanChangeModule);
		editAspectButton.setEnabled(selectedProcessHasExecution && !isIterator);
		copyParametersButton.setEnabled(canSave && !inScenario
		  && selectedProcessHasExecution && allowsParameterProcessAdditionsDeletions
		  && !isIterator);
		// Reorder needs index > 0 because reorderProcess selects idx - 1 afterward.
		reorderProcessButton.setEnabled(canSave&&exactlyOneSelected&&
		  mimsProcessList.getSelectedIndex()>0);
	} // end setProcessButtonState

	/**
	 * A cancelled (null) or empty name adds nothing. The list itself is rebuilt in update on
	 * PROCESS_ADDED, not here.
	 */
	protected void addProcess()
	{
		String processName = DefaultUserInteractor.get().getString("New Process",
			"Enter non-empty name for new Process", "");
		if (processName != null && processName.length() > 0)
		{
			Process newProcess = new Process(processName, mObject);
			MObject.AddProcessCmd cmd = new MObject.AddProcessCmd(mObject, newProcess);
			processor.executeAndHandleException(cmd);
		}
	} // end addProcess()

	/**
	 * Removes every selected process by name as one CompositeCommand, so the removals run as a
	 * single command. The button is enabled only with at least one selection.
	 */
	protected void removeProcesses()
	{
		Object[] selectedProcesses = mimsProcessList.getSelectedValues();
		Command[] commands = new Command[selectedProcesses.length];
		for (int i=0; i<selectedProcesses.length; i++)
			commands[i] = new MObject.RemoveProcessCmd(mObject
			  , ((Process)selectedProcesses[i]).getName());
		processor.executeAndHandleException(
		  new CompositeCommand("Remove Processes", commands));
	} // end removeProcesses()

    /**
     * Moves the selected process by one step through ReorderProcessCmd, then rebuilds the model
     * here and selects the process's new place at idx - 1. Its button is enabled only when idx >
     * 0.
     */
    protected void reorderProcess()
    {
        int idx = mimsProcessList.getSelectedIndex();
        BasicMObject.ReorderProcessCmd cmd = new BasicMObject.ReorderProcessCmd(mObject, idx);
        processor.executeAndHandleException(cmd);
          mimsProcessModel.clear();
          fillProcessModel();
          mimsProcessList.revalidate() ;
        mimsProcessList.setSelectedIndex(idx-1);
    } // end reorderProcess()

	/**
	 * Changes the description only when the editor was not cancelled and the text differs; it
	 * calls equals on the old description, so that value must be non-null.
	 */
	protected void editProcessDescription()
	{
		Process process = (Process)mimsProcessList.getSelectedValue();
		String oldDesc = process.getDescription();
		String newDesc = ModalEditor.edit(this, "Description of " +
			process.getName(), oldDesc);
		if (newDesc != null && !oldDesc.equals(newDesc))
		{
			Describable.SetDescriptionCmd cmd = new Describable.SetDescriptionCmd(process, newDesc);
			processor.executeAndHandleException(cmd);
		} // end if 
	} // end editProcessDescription


	/**
	 * Delegates to MObjectGUI, which prompts for and applies the module instance for the single
	 * selected process.
	 */
	protected void setExecution()
	{
        MObjectGUI.promptUserSetExecution((Process)mimsProcessList.getSelectedValue(),
        	editingInfo, this);
	} // end setExecution


	/**
	 * Sets a null execution on each selected process, grouped in one CompositeCommand.
	 */
	protected void clearExecutions()
	{
		Object[] selectedProcesses = mimsProcessList.getSelectedValues();
		Command[] commands = new Command[selectedProcesses.length];
		for (int i=0; i<selectedProcesses.length; i++)
			commands[i] = new Process.SetExecutionCmd((Process)selectedProcesses[i], null);
		processor.executeAndHandleException(
		  new CompositeCommand("Clear Module Instances", commands));
	} // end clearExecutions

	/**
	 * Copies into this object the module parameters of the selected process's execution that refer
	 * to this object's type. It first requires an ExtensibleParameterSpecifier and asks the user
	 * to confirm. It then adds the missing references through the processor and offers any
	 * potential connections for the user to pick. Any exception in these steps is reported.
	 */
	protected void copyExecutionParametersToMObject()
	{
		if (!(mObject instanceof gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier))
		{
			DefaultUserInteractor.get().notify("Error",
			  mObject.getReadableClassName(false) + ": [" + mObject.getName() + "] cannot "
			  + "be modified.", UserInteractor.ERROR);
			return;
		}

		Execution exec = ((Process)mimsProcessList.getSelectedValue()).getExecution();
		int response = DefaultUserInteractor.get().
		  selectOption("Copy Parameter Values to Domain Object",
			"This operation will copy " +
			"Parameter Values".toLowerCase() + " that refer to this type of "
			+ "Domain Object".toLowerCase() + " to " +
			mObject.getClassAndName() + ".  Proceed?",
		  UserInteractor.YES_NO, UserInteractor.YES);
		if (response == UserInteractor.YES)
		{
			try
			{
				ArrayList params = new ArrayList();
				List mObjParams = ParameterSet.getAllParameterReferences(mObject);
				String type = mObject.getType();
				List modParams = ParameterSet.getAllParameterReferences(exec);
				Iterator it = modParams.iterator();
				while (it.hasNext())
				{
					Object o = it.next();
					if (o instanceof ModuleParameterReferenceToMObject)
					{
						ModuleParameterReferenceToMObject modParam =
						  (ModuleParameterReferenceToMObject)o;
						// The comparison is called on the module side, so a null type on this
						// object matches nothing instead of throwing.
						if (modParam.getMObjectType().equals(type))
						{
							ParameterType pt = modParam.getParameterType();
							String name = pt.getName();
							Object annotation = modParam.getAnnotation();

							// check if parameter is already in MObject
							Iterator it2 = mObjParams.iterator();
							boolean found = false;
							while (it2.hasNext())
							{
								MObjectParameter mop = (MObjectParameter)it2.next();
								// A parameter already exists when its name matches and its
								// annotation matches too, with two nulls counting as equal; this
								// avoids adding duplicates.
								if (name.equals(mop.getParameterType().getName())
								  && ((annotation==null && mop.getAnnotation()==null)
								  || (annotation!=null && annotation.equals(mop.getAnnotation()))
								  ))
								{
									found = true;
									break;
								}
							}
							if (!found) params.add(new MObjectParameter(pt,
							  annotation));
						}
					}
				} // end while there are more ModuleParameterReferences

				// now add the new parameters
				processor.execute(new ParameterSpecifierUtils.AddParameterReferencesCmd(
				  (ExtensibleParameterSpecifier)mObject, params));

				// now handle any potential connections between the moduleparameters and
				// the MObject parameters
				List potentialConnections =
				  MObject.Utilities.determinePotentialConnections(exec, mObject);
				// The dialog appears only when connections are possible; the chosen ones run as
				// one CompositeCommand executed directly, not through the processor.
				if (potentialConnections.size() > 0)
				{
					List connections = ConnectParameterDialog.selectConnections(this,
					  "Select Parameter Connections", "",
					  potentialConnections);
					if (connections.size() > 0)
						(new CompositeCommand("Connect", connections)).execute();
				}
			}
			catch (Exception e)
			{
				DefaultUserInteractor.get().notifyOfException(
					  "Failure Copying Parameters", e, UserInteractor.ERROR);
			}
		} // end if user wants to copy parameters
	} // end copyExecutionParametersToMObject

	/**
	 * Expects exactly one selected process with an execution, which both the button state and the
	 * double-click check ensure.
	 */
	protected void editExecution()
	{
		((Process)mimsProcessList.getSelectedValue()).getExecution().edit(scenario, editingInfo);
	}

	// Returns the location of the named process in the raw collection as would be
	// returned by mObject.getRawProcesses().
	// If the process is found, its index is returned.
	// Otherwise -(n+1) is returned, where n is the number of processes.
	protected int  findProcessPosition(String processName)
	{
		Collection processList = mObject.getRawProcesses();
		Comparator comparator = String.CASE_INSENSITIVE_ORDER;
		Iterator it = processList.iterator();
		int listSize = processList.size();
		// With processes alpha and gamma, ALPHA gives 0 and zeta gives -3.
		int loc = -listSize-1;
		for (int i=0; i<listSize && it.hasNext(); i++)
		{
			Process proc = (Process)it.next();
			// Every name is compared: the collection keeps the user's process order (added or
			// reordered), not name order. The list model has that same order because
			// fillProcessModel copies it.
			int comparison = comparator.compare(processName, proc.getName());
			if (comparison == 0)
			{
				loc = i;
				break;
			}
		}
		return loc;
	} // end findProcessPosition

	/**
	 * Writes only objects that are already in the database. Errors are reported, not thrown, so
	 * handleCloseRequest goes on to release and dispose even after a failed save.
	 */
	protected void save()
	{
		if (mObject.getDBInfo().isInDB()) {

           try {
             db.saveObject(mObject);
           }
           catch (Exception ex) {
                DefaultUserInteractor.get().notifyOfException(
                    "Failure Saving MObject", ex,
                    UserInteractor.ERROR);
           }
		} // end if(mObject.getDBInfo().isInDB())
	}

    /**
     * Reacts to notifications from the edited object and from the scenario. From the object,
     * reason -5 disposes the window, -4 is logged, and -1 resets the title. Type changes,
     * parameter additions and removals, execution changes and process additions or removals each
     * refresh their own widget. From the scenario, reason -5 runs the full handleCloseRequest,
     * including the save.
     */
    public void update(GUIObservable observed, int reason, Object o)
    {
        if (observed == mObject)
        {
            switch (reason)
            {
                case -5:
                {
                    dispose();
                    break;
                }
                case -4:
                {
                    Debug.err.println("BasicMObjectGUI received notification of delete");
                    break;
                }
                case -1:
                {
                    this.setTitle();
                    break;
                }
                case MObject.TYPE_CHANGED:
                {
                    typeField.setSelectedItem(mObject.getType());
                    break;
                }
                case MObject.MOBJECTPARAMETERS_ADDED:
                case MObject.MOBJECTPARAMETERS_REMOVED:
                {
                    mObjectParameterPanel.revalidate();
                    break;
                }
                case MObject.EXECUTION_CHANGED:
                {
                    // Replaces only the changed process, found by case-insensitive name, and
                    // relies on the model having the raw-collection order.
                    int position = findProcessPosition(((Process)o).getName());
                    Debug.assertTrue(position >= 0, "expected Process to be present");
                    mimsProcessModel.set(position, (Process)o);
                    setProcessButtonState();
                    break;
                }
                case MObject.PROCESS_ADDED:
                case MObject.PROCESS_REMOVED:
                {
                    // Adding or removing shifts positions, so the whole model is rebuilt from the
                    // object rather than patched.
                    mimsProcessModel.clear();
                    fillProcessModel();
                    mimsProcessList.revalidate();
                    setProcessButtonState();
                    break;
                }
            } // end switch(reason)
        } // end if(this MOBJECT)
        else if (observed == scenario)
        {
            switch (reason)
            {
                case -5:
                {
					handleCloseRequest();
                    break;
                }
            } // end switch(reason)
        } // end if (this is a scenario GUI)
    } // end update


    /**
     * Reads a tab-separated file, one parameter per line: name, value, units, then an optional
     * comment. It sets the value of each of the object's references whose type name equals the
     * trimmed name. Lines missing any of the first three fields are skipped, and a final table
     * refresh runs after the whole file.
     */
    public void importParameterValues()
{
  fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

    public boolean accept(File f)
    {
      return true;
    }

    public String getDescription() {
      return "File containing Parameter Values" ;
    }

  }) ;

	try
	{
		if (fileChooser.showOpenDialog(new JFrame())
			== JFileChooser.APPROVE_OPTION)
		{
            File selectedFile = fileChooser.getSelectedFile() ;
            LineNumberReader lnr = new LineNumberReader(new FileReader(selectedFile) );

            String line;
            while ((line = lnr.readLine() ) != null) {
               // StringTokenizer skips empty fields, so an empty column between two tabs shifts
               // the later columns left.
               StringTokenizer st = new StringTokenizer(line, "\t") ;
               // read Name, value, MimsDataUnitsabbrev, comment
               String parameterName = null;
               if (st.hasMoreTokens()) parameterName = st.nextToken() ;
               String parameterValue = null;
               if (st.hasMoreTokens()) parameterValue = st.nextToken() ;
               String units = null;
               if (st.hasMoreTokens()) units = st.nextToken() ;
               String comment = null;
               if (st.hasMoreTokens()) comment = st.nextToken() ;

              if (parameterName == null || parameterValue == null || units == null) {
                  continue;
              }
              // search the parameter list
              Iterator iter = ParameterSet.getAllParameterReferences(mObject).iterator() ;
              while (iter.hasNext()) {
                  ParameterReference pr = (ParameterReference)iter.next() ;
                  ParameterType pt = pr.getParameterType() ;
                  if (pr.getParameterType().getName().equals(parameterName.trim()) == true) {
                      // Only StringRenderable types can be parsed from text; other types are
                      // reported and left unchanged.
                      if (pt instanceof StringRenderable == true) {
                          ParameterValue pv = null ;
                          try {
                            pv = ( (StringRenderable) pt).createParameterFromText(
                                parameterValue) ;
                          }
                          catch (NumberFormatException nfe) {
                              DefaultUserInteractor.get().notifyOfException(
                                  "Invalid parameter value " + parameterValue, nfe,
                                  UserInteractor.ERROR) ;
                              continue;
                          }
                          Units u = null;
                          if (pt instanceof DoubleType) {
                              u = ((DoubleType)pt).getUnits() ;
                          }
                          if (pt instanceof DoubleSeriesType) {
                              u = ((DoubleSeriesType)pt).getUnits() ;
                          }
                          // Units are checked only for DoubleType and DoubleSeriesType with
                          // non-null units, comparing the units' toString with the trimmed third
                          // field; for example "ft" against units printing "m" is rejected.
                          if (u != null && u.toString().equals(units.trim()) == false) {
                              DefaultUserInteractor.get().notify("Error",
                                      "Invalid Units [" + units +
                                      "] for parameter " + parameterName,
                                      UserInteractor.ERROR) ;
                              continue;
                          }

                          pr.setParameterValue(pv,  false);

                          // the comment becomes the pv description
                          if (comment != null) {
                              // The comment is set on the value now held by the reference, after
                              // setParameterValue.
                              pr.getParameterValue().setDescription(comment);
                          }
                          // Refreshes the parameter table after each value is set.
                          mObjectParameterPanel.tableChanged((TableModelEvent) null);
                      } // end if(pt is StringRenderable)
                      else {
                         DefaultUserInteractor.get().notify("Error",
                                                                "Invalid parameter type for importing " + parameterName,
                                                                UserInteractor.ERROR) ;
                      }
                  }//end if(parameter name found)
              } //end all parameters in mobject

            } //end all lines
		}
	}
	catch (Exception e)
	{
		DefaultUserInteractor.get().notifyOfException(
				  "Failure Importing Image file for Icon", e,
				  UserInteractor.ERROR);
		return;
	}

    mObjectParameterPanel.tableChanged((TableModelEvent) null);
}

	// stuff relating to toolbar panel on top

	protected LabeledField createInputPanelsField(final boolean canEdit) {
      final boolean editable = canEdit;
       cbInputPanels = new JComboBox(new Vector(mObject.getInputPanels()));
       cbInputPanels.setEnabled(true);
       cbInputPanels.setBackground(Color.white);
       cbInputPanels.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
       ( (JButton) cbInputPanels.getComponent(0)).addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent me) {
               int modifiers = me.getModifiers() ;
               // The test is exact equality with BUTTON3_MASK, so a right-click with a modifier
               // key held does not open the popup.
               if (modifiers == MouseEvent.BUTTON3_MASK)
               {
                      JPopupMenu jmenu = getReorderPanelsPopup();
                      jmenu.show(cbInputPanels, me.getX(), me.getY());
               }
           }
       }) ;
       jbAddPanel = new JButton("Add");
       jbAddPanel.setEnabled(canEdit);

        jbAddPanel.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 // A null result means no panel was created, so neither list changes.
                 ParameterInputPanel pip = ParameterInputPanel.createInputPanel() ;
                 if (pip != null) {
                     mObject.getInputPanels().add(pip) ;
                     cbInputPanels.addItem(pip);
                 }
                 updatePanelButtons();
             }
         });

       jbEditPanel = new JButton(canEdit ? "Edit" : "View") ;
         jbEditPanel.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 if (cbInputPanels.getSelectedItem() instanceof ParameterInputPanel) {
                     ParameterInputPanel panel = (ParameterInputPanel)cbInputPanels.getSelectedItem() ;
                     panel.editInputPanel(BasicMObjectGUI.this, mObject, editable);
                     updatePanelButtons() ;
                 } else {
                     System.out.println("error, input panel is invalid");
                 }
             }
         });

         jbDelPanel = new JButton("Delete");
         jbDelPanel.setEnabled(canEdit);
             jbDelPanel.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
            int result = DefaultUserInteractor.get().selectOption(
                "Confirm Delete", "Delete Input Panel [" + cbInputPanels.getSelectedItem() + "]?",
                UserInteractor.OK_CANCEL, UserInteractor.CANCEL);
            // Removes the selected panel from both the combo and the object's list so the two keep
            // matching positions.
            if (result == UserInteractor.YES) {
                ParameterInputPanel panel = (ParameterInputPanel)cbInputPanels.getSelectedItem() ;
                cbInputPanels.removeItemAt(cbInputPanels.getSelectedIndex()) ;
                mObject.getInputPanels().remove(panel) ;
                updatePanelButtons();
            }
             }
         });
         updatePanelButtons() ;
         return new LabeledField("Input Panels: ", cbInputPanels,
                                 jbAddPanel, jbEditPanel, jbDelPanel);

	}

   // the following menus allow movement of the selected input panel up the list or down the list.
 protected JPopupMenu getReorderPanelsPopup() {
     final List panels = mObject.getInputPanels() ;
     final int selectedIndex = cbInputPanels.getSelectedIndex() ;
     JPopupMenu popup = new JPopupMenu();
     JMenuItem itemA = new JMenuItem( "move up");
     // Moving up needs an index above 0, and moving down needs one below the last position, so
     // both inserts stay in range.
     itemA.setEnabled(selectedIndex > 0) ;
     itemA.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
             Object o = panels.get(selectedIndex);
             panels.remove(selectedIndex) ;
            cbInputPanels.removeItemAt(selectedIndex);
            panels.add(selectedIndex-1, o) ;
            cbInputPanels.insertItemAt(o, selectedIndex-1);
            cbInputPanels.setSelectedItem( o);
            cbInputPanels.revalidate();
            updatePanelButtons();
         }
     });
     JMenuItem itemB = new JMenuItem( "move down");
     itemB.setEnabled(selectedIndex < panels.size() - 1) ;
     itemB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
             Object o = panels.get(selectedIndex);
             panels.remove(selectedIndex) ;
            cbInputPanels.removeItemAt(selectedIndex);
            panels.add(selectedIndex+1, o) ;
            cbInputPanels.insertItemAt(o, selectedIndex+1);
            cbInputPanels.setSelectedItem( o);
            cbInputPanels.revalidate();
            updatePanelButtons();
         }
     });

     popup.add(itemA);
     popup.add(itemB);
     return popup ;
 }

    // updates the buttons as a result of a change in the model.
    protected void updatePanelButtons() {
         cbInputPanels.revalidate() ;
         boolean enabled = cbInputPanels.getItemCount() > 0;
         jbAddPanel.setEnabled(canSave) ;
         jbDelPanel.setEnabled(canSave && enabled) ;
         jbEditPanel.setEnabled(enabled) ;
	     cbInputPanels.setEnabled(enabled);
     }

}
