/*
 * Builds the editing window for a module: a top box with the compatible domain object type, the
 * process name and, for BaseModule instances, a preprocess script toggle; a central parameter
 * table; and File, Edit, parameter and Help menus. Type, process name and description changes
 * reach the module as commands run through the processor taken from the editing info, while the
 * icon and preprocess script are set directly on the module. The window observes the module and,
 * when one is given, the scenario, and it refreshes fields or disposes itself on their events.
 * Field editing and saving follow canSave, which is true only when the first constructor gets no
 * scenario; closing checks pending edits, then saves the module if editable and releases it from
 * the database.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.PPanel;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.AbstractGUIObservable;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.JComboBoxWithSeparator;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ModalEditor;
import gov.zenleza.mims.util.SetGUIODescription;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Frame registered as an observer of the module through its superclass constructor; update reacts
 * to events from the module and from the scenario.
 */
public class BaseModuleGUI extends GUIObserverFrame {
    protected Module module;
    /**
     * Stays null unless supplied; when set, it is also observed, so its disposal event closes this
     * window.
     */
    protected Scenario scenario = null;
    protected Execution execution = null;
    protected EditingInfo editingInfo;
    protected MimsDatabase db = MIMSProperties.getDatabase();
    protected CommandProcessor processor;
    /**
     * True only when the first constructor receives a null scenario; it gates the enabling of
     * fields, description edits and saving on close.
     */
    protected boolean canSave;
    protected int gap = 3;

    protected JTextField tfCategories = new JTextField();
    protected JComboBox tfMObjectType = new JComboBox();
    protected JTextField tfProcessName = new JTextField();
    protected JCheckBox cbPreprocess = new JCheckBox();
    protected JButton jbEditPPScript = new JButton("Edit Script");
    protected JFrame frame;

    protected PPanel parameterPanel;
    /**
     * Column layout for the parameter table, filled in by createDataModel before the table model
     * reads it.
     */
    protected int[] modelColumnTypes;
    protected JFileChooser fileChooser = MIMSProperties.getFileChooser();
    protected JMenuItem setIconMenuItem;

    public BaseModuleGUI(Module module, Scenario scenario,
            EditingInfo editingInfo) {
        super(module);
        this.module = module;
        this.scenario = scenario;
        this.editingInfo = editingInfo;
        this.canSave = (scenario == null);
        this.frame = (JFrame) this;
        this.processor = editingInfo.getCommandProcessor();
        if (MIMSProperties.getLogoImage() != null)
            this.setIconImage(MIMSProperties.getLogoImage());
        // initialize relies on scenario, canSave and processor being set above, because it
        // registers the observer and builds the panel from them.
        initialize();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Height becomes two thirds of the screen, e.g. a 1080 pixel screen gives 720, while width
        // keeps the packed preferred width; toFront raises the window once shown.
        int screenH = (int) (dim.getHeight() / 1.5);
        int screenW = (int) (dim.getWidth() / 1.5);
        pack();
        setSize(getWidth(), screenH);
        setVisible(true);
        toFront();
    }

    /**
     * Sets up state for an execution's module without laying out or showing the window; this
     * constructor always turns saving off.
     */
    public BaseModuleGUI(Execution execution, EditingInfo editingInfo) {
        super(execution.getModule());
        this.execution = execution;
        this.module = execution.getModule();
        this.scenario = execution.getScenario(false);
        this.editingInfo = editingInfo;
        this.canSave = false;
        this.frame = (JFrame) this;
        this.processor = editingInfo.getCommandProcessor();
    }

    protected void initialize() {
        if (scenario != null)
            scenario.addObserver(this);
        Container cPane = getContentPane();
        cPane.setLayout(new BorderLayout());
        cPane.add(createTextBox(false), BorderLayout.NORTH);
        // The data model is built before the panel, and the panel before createMenus, which takes
        // the Edit and parameter menus from it.
        parameterPanel = new ModuleParameterPanel(module, processor,
                createDataModel(canSave, (scenario != null), processor),
                canSave, canSave, editingInfo.getContainerName(),
                editingInfo.getContainerBindName());
        parameterPanel.setBorder(new TitledBorder("Parameters"));
        cPane.add(parameterPanel, BorderLayout.CENTER);
        setJMenuBar(createMenus());
    }

    protected JMenuBar createMenus() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        fileMenu.setMnemonic('F');
        fileMenu.add(Menus.createFileOpenProject());
        JMenuItem exportMI = new JMenuItem("Export");
        exportMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportToXML();
            }
        });
        String rName = module.getReadableClassName(false);
        JMenuItem closeMI = new JMenuItem("Close " + rName);
        fileMenu.add(closeMI);
        closeMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tryClosing();
            }
        });
        fileMenu.add(Menus.displayProjectGUI());
        fileMenu.add(Menus.createFileExit());

        // The Edit menu belongs to the parameter panel; the module's own items are appended after
        // a separator.
        JMenu editMenu = parameterPanel.getEditMenu();
        editMenu.addSeparator();
        editMenu.add(getEditModuleDescMenuItem());
        // Recomputes the panel's button states every time the menu opens.
        editMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                parameterPanel.setButtonState();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        setIconMenuItem = getSetIconMenuItem();
        editMenu.add(setIconMenuItem);
        // Each time the menu opens, shows the module's current icon scaled to 25 by 25 pixels next
        // to Set Icon, or clears it when the module has none.
        editMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                Image icon = ((BaseModule) module).getIcon();
                if (icon != null) {
                    setIconMenuItem.setIcon(new ImageIcon(icon
                            .getScaledInstance(25, 25, Image.SCALE_DEFAULT)));
                } else {
                    setIconMenuItem.setIcon(null);
                }
            }

            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }
        });
        menuBar.add(editMenu);
        menuBar.add(parameterPanel.getParameterMenu());
        menuBar.add(HelpMenu.createStandardMenu("TOC", "Module_Window"));
        return menuBar;
    }

    /**
     * Create a container of boxes that contain this modules information: the
     * MOType, the process, and the script (if any) associated with this
     * Module.
     * 
     * @param enabled
     *            Not used; editability follows canSave.
     * @return A box containing the fields.
     */
    public Box createTextBox(boolean enabled) {
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(Box.createVerticalStrut(10));
        box.add(new JLabel("")); // acts as stub to keep next item from using
                                    // vertical space
        box.add(createMObjectTypeField(canSave));
        box.add(createProcessNameField(canSave));
        // Only BaseModule instances carry a preprocess script, so only they get this field.
        if (module instanceof BaseModule)
            box.add(createPreprocessScriptField(canSave));
        box.add(Box.createVerticalStrut(10));
        return box;
    }

    protected LabeledField createMObjectTypeField(boolean enabled) {
        // Lists the container's default object types with "-" as the separator marker; the box is
        // editable so a type not in the list can be typed.
        tfMObjectType = new JComboBoxWithSeparator(Library
                .getDefaultObjectTypes(editingInfo.getContainerBindName(),
                        1), "-");
        tfMObjectType.setEditable(true);
        // A null module type shows as an empty entry.
        tfMObjectType.setSelectedItem(module.getMObjectType() != null ? module
                .getMObjectType() : "");
        tfMObjectType.setEnabled(enabled);
        // Losing focus runs considerSettingType, so a typed type is pushed to the module without a
        // separate confirm step.
        tfMObjectType.addFocusListener(new MObjectTypeFocusListener(this));
        return new LabeledField("Compatible Domain Object Type: ",
                tfMObjectType);
    }

    protected void considerSettingType() {
        // When the editor holds an item, its text replaces the selected item, since typed text
        // need not match any entry in the list.
        String typeName = (String) tfMObjectType.getSelectedItem();
        if (tfMObjectType.getEditor().getItem() != null)
            typeName = (String) tfMObjectType.getEditor().getItem();

        // A command is issued only when the name differs from the module's type, so repeated focus
        // losses add nothing; failures are reported to the user as errors.
        if (!typeName.equals(module.getMObjectType())) {
            try {
                BaseModule.SetMObjectTypeCmd cmd = new BaseModule.SetMObjectTypeCmd(
                        module, typeName);
                processor.executeAndHandleException(cmd);
            } catch (Exception e) {
                DefaultUserInteractor.get().notifyOfException("Failure Changing Component Type",
                        e, UserInteractor.ERROR);
            }
        }
    }

    protected JMenuItem getSetIconMenuItem() {
        Image image = ((BaseModule) module).getIcon();
        JMenuItem menuItem = new JMenuItem("Set Icon");
        menuItem.setHorizontalTextPosition(SwingConstants.LEFT);
        // Installs the image filter on the chooser from MIMSProperties before the item is ever
        // used.
        fileChooser.setFileFilter(new ImageFileFilter(this));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears the selected state the click leaves on the item.
                if (e.getSource() instanceof JMenuItem)
                    ((JMenuItem) e.getSource()).setSelected(false);
                ImageIcon iconImage = null;
                try {
                    // Cancelling returns with the icon unchanged, and an exception while choosing
                    // is reported and also leaves the icon unchanged.
                    if ((fileChooser.showOpenDialog(new JFrame())) == JFileChooser.APPROVE_OPTION) {
                        // a file named "null" clears the icon
                        if (fileChooser.getSelectedFile().getName().toLowerCase()
                                .equals("null"))
                            iconImage = null;
                        else
                            iconImage = new ImageIcon(fileChooser
                                    .getSelectedFile().getAbsolutePath());
                    } else
                        return;
                } catch (Exception err) {
                    DefaultUserInteractor.get().notifyOfException(
                            "Failure Importing Image file for Icon", err,
                            UserInteractor.ERROR);
                    return;
                }
                ((BaseModule) module).setIcon(iconImage);
                parameterPanel.setButtonState();
            }
        });
        return menuItem;
    }

    protected LabeledField createProcessNameField(boolean enabled) {
        // Starts from the module's process name, 20 columns wide; typed edits reach the module
        // when focus leaves the field.
        tfProcessName = new JTextField(module.getProcessName(), 20);
        tfProcessName.setEnabled(enabled);
        tfProcessName.addFocusListener(new ProcessNameFocusListener(this));
        JButton jbBrowse = new JButton("Browse");
        jbBrowse.setEnabled(enabled);
        jbBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    /*
                     * Get a list of the Domain Objects in this project. For
                     * each one whose type matches this module's domain object
                     * type, add the names of its processes to the set offered
                     * for selection.
                     */
                    List members = Project.getMemberNames(editingInfo
                            .getContainerName(), editingInfo
                            .getContainerBindName(), "Domain Object",
                            true);
                    // A set keeps each process name once even when several matching domain objects
                    // define it.
                    HashSet processes = new HashSet();
                    for (Iterator iter = members.iterator(); iter.hasNext();) {
                        LabeledPair pair = (LabeledPair) iter.next();
                        // Each member is loaded by its label and released after inspection,
                        // whether or not its type matches.
                        MObject mobj = (MObject) Library.getMember(editingInfo
                                .getContainerBindName(), "Domain Object",
                                pair.getLabel(), 2);
                        // Only domain objects whose type equals this module's object type
                        // contribute names.
                        if (mobj.getType().equals(module.getMObjectType())) {
                            for (Iterator proIter = mobj.getProcesses()
                                    .iterator(); proIter.hasNext();) {
                                gov.zenleza.mims.mobject.Process process = (gov.zenleza.mims.mobject.Process) proIter
                                        .next();
                                processes.add(process.getName());
                            }
                        }
                        db.releaseObject(mobj);
                    }
                    Vector chosen = ComparableChooser.choose(null,
                            "Select name of Process", "Select:", processes,
                            false);
                    // The first chosen name updates both the field and the module, the latter
                    // through a command; an empty choice changes nothing.
                    if (!chosen.isEmpty()) {
                        tfProcessName.setText((String) (chosen.get(0)));
                        BaseModule.SetProcessNameCmd cmd = new BaseModule.SetProcessNameCmd(
                                module, (String) chosen.get(0));
                        processor.executeAndHandleException(cmd);
                    }
                } catch (Exception err) {
                    // not found or some other error, exit silently
                }
            }
        });
        return new LabeledField("Name of Process This Implements: ",
                tfProcessName, jbBrowse);
    }

    protected LabeledField createPreprocessScriptField(boolean enabled) {
        // The checkbox is enabled only when the enabled argument says so.
        cbPreprocess.setEnabled(enabled);
        // Starts checked when the module already has a script.
        cbPreprocess.setSelected(((BaseModule) module).getPreprocessScript() != null);
        cbPreprocess.addActionListener(new ActionListener() {
            // Unchecking disables the edit button and removes the script at once; checking only
            // enables the button, so no script exists until one is edited.
            public void actionPerformed(ActionEvent e) {
                jbEditPPScript.setEnabled(cbPreprocess.isSelected());
                if (!cbPreprocess.isSelected())
                    ((BaseModule) module).setPreprocessScript(null);
            }
        });
        jbEditPPScript.setEnabled(cbPreprocess.isSelected());
        jbEditPPScript.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String descr = "Python Script executed during preprocessing of "
                        + module.getName() + ":";
                // A null result from the editor leaves the current script in place.
                String script = ModalEditor.edit(new Frame(), descr,
                        ((BaseModule) module).getPreprocessScript());
                if (script != null)
                    ((BaseModule) module).setPreprocessScript(script);
            }
        });
        return new LabeledField("Perform Preprocess: ", cbPreprocess,
                jbEditPPScript);
    }

    /**
     * Commits pending edits, saves the module (if editable) and releases it
     * from the database, then disposes of this window.
     */
    protected void handleCloseRequest() {
        // When editable, dispatches a focus-lost event for the focused component before the type
        // check and save.
        if (canSave && getFocusOwner() != null) {
            Component comp = getFocusOwner();
            dispatchEvent(new FocusEvent(comp, FocusEvent.FOCUS_LOST));
        }
        // Runs whatever canSave is, but issues a command only when the type text differs from the
        // module's.
        considerSettingType();

        module.clearAllEvaluators();
        try {
            // Saving and releasing apply only to a module stored in the database within a bound
            // container; otherwise the window is simply disposed, and on an exception it stays
            // open.
            if (module.getDBInfo().isInDB()
                    && editingInfo.getContainerBindName() != null) {
                if (canSave)
                    db.saveObject(module);
                db.releaseObject(module);
            }
            dispose();
        } catch (Exception e) {
            interactor.notifyOfException("Failure Closing Module", e,
                    UserInteractor.ERROR);
        }
    }

    public void update(GUIObservable observed, int event, Object arg) {
        // A -5 from the module disposes, -4 only logs, and the two larger codes reload the process
        // name and type fields from the module.
        if (observed == module) {
            switch (event) {
            case -5:
                dispose();
                break;
            case -4:
                Debug.err.println(getClass().getName()
                        + " received notification of delete");
                break;
            case 2011948:
                tfProcessName.setText(module.getProcessName());
                break;
            case 2011947:
                tfMObjectType.setSelectedItem(module.getMObjectType());
                break;
            }
        }
        // This switch runs for every observed object: -5 disposes only when it comes from the
        // scenario, while the two codes below act whatever sent them.
        switch (event) {
        case -5:
            if (observed == scenario)
                dispose();
            break;
        case 2011950:
        case 2011951:
            // Revalidates the parameter panel and flags that a visual update is needed.
            parameterPanel.revalidate();
            VisualStateUpdater.noteUpdateRequired();
            break;
        }
    }

    /**
     * Creates a menu item that can be used to edit this Module's description.
     * Description can be edited if and only if this gui was created to edit a
     * module in the library.
     * 
     * @return the menu item
     */
    protected JMenuItem getEditModuleDescMenuItem() {
        // The editor opens even when read-only, with the title marked so; its result is applied
        // only when canSave holds and the editor returns text.
        JMenuItem menuItem = new JMenuItem("Edit Description");
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String descr = "Description of "
                        + module.getName()
                        + ":"
                        + (canSave ? "" : " (Readonly)");
                String desc2 = ModalEditor.edit(new Frame(), descr, module
                        .getDescription());
                if (canSave && desc2 != null) {
                    // The description command runs between ignoreUpdates and propogateUpdates on
                    // the module.
                    module.ignoreUpdates();
                    processor
                            .executeAndHandleException(new SetGUIODescription(
                                    "Set Module's Description",
                                    (AbstractGUIObservable) module, desc2));
                    module.propogateUpdates();
                }
            }
        });
        return menuItem;
    }

    public JPanel getDescriptionPanel() {
        JTextArea descField = new JTextArea(module.getDescription(), 20, 60);
        descField.setLineWrap(true);
        descField.setWrapStyleWord(true);
        descField.setBackground(Color.white);
        // Editable only when canSave; text is committed on focus loss and only if it differs, so
        // leaving without changes issues no command.
        descField.setEditable(canSave);
        descField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                JTextArea field = (JTextArea) e.getSource();
                if (!module.getDescription().equals(field.getText())) {
                    module.ignoreUpdates();
                    processor
                            .executeAndHandleException(new SetGUIODescription(
                                    "Set "
                                            + module.getReadableClassName(false)
                                            + " Description:",
                                    (AbstractGUIObservable) module, field
                                            .getText()));
                    module.propogateUpdates();
                }
            }
        });
        JScrollPane scrollP = new JScrollPane(descField,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel textBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        textBox.add(new JLabel("Description:"));
        JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT));
        west.add(scrollP);

        // Label on top, scrolling text area below, each left-aligned in its own flow panel.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(textBox, BorderLayout.NORTH);
        panel.add(west, BorderLayout.SOUTH);
        return panel;
    }

    public PRDataModel createDataModel(boolean canSave,
            boolean displayReadOnlyNames, CommandProcessor processor) {
        // Column types are stored first because the DPTableModel constructor reads
        // gui.modelColumnTypes.
        modelColumnTypes = getModelColumnTypes();
        return new DPTableModel(this, processor, canSave, displayReadOnlyNames);
    }

    /**
     * Table model whose rows map one to one, by index, onto the module's parameter reference list,
     * so row count and replacements follow that list directly.
     */
    public static class DPTableModel extends PRDataModel {

        private final BaseModuleGUI gui;

        DPTableModel(BaseModuleGUI gui, CommandProcessor processor,
                boolean canSave, boolean displayReadOnlyNames) {
            super(gui.modelColumnTypes, canSave, displayReadOnlyNames,
                    processor);
            this.gui = gui;
            setBaseParameterSpecifier(gui.module);
        }

        public ParameterReference getParameterReference(int row) {
            return (ParameterReference) (gui.module.getParameterReferences()
                    .get(row));
        }

        public void replaceParameterReference(int row,
                ParameterReference pRef) {
            // Replaces the entry in place, so the list length and row indices stay the same.
            gui.module.getParameterReferences().set(row, pRef);
        }

        public int getRowCount() {
            return gui.module.getParameterReferences().size();
        }

    }

    protected void exportToXML() {
        Debug.assertTrue(false, "not implemented");
    }

    protected int[] getModelColumnTypes() {
        // Modules implementing UsesAutoSettable get one more column type, seven entries instead of
        // six.
        if (module instanceof UsesAutoSettable) {
            int[] ret = { 6, 1, 7, 2, 4, 9, 5 };
            return ret;
        }

        int[] ret = { 6, 1, 7, 2, 4, 5 };
        return ret;
    }
}
