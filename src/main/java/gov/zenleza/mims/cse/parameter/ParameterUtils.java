/*
 * Builds the list of parameter types a user can pick from, and turns dialog input into the right
 * kind of parameter reference. A fixed list of type classes is loaded during class setup. On first
 * use, getSpecClasses makes one instance of each type and records a label/class pair per type; the
 * choosers and getSpecPairs then read those pairs. The two define dialogs collect the internal
 * name, domain object, direction, read-only flag and requirement mode, then hand them to
 * createParameterReference. That method picks a concrete reference class from the matching
 * reference or from the kind of parameter specifier. removeSpecialChars shapes default internal
 * names, while enterSpecName and doesSpecNameExist keep new names distinct from two existing
 * lists.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.DatabaseException;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.library.ObjectNotFoundException;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.JComboBoxWithSeparator;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Has only static members: the shared table of type classes, the lazily built instance and pair
 * caches, and the dialog and factory methods that read them.
 */
public class ParameterUtils {
        /**
         * Contains the available ParameterSpec classes that are
         * available for use.
         */
        public static final Class[] nameConstructableParameterSpecs = {
                ParameterUtils.booleanTypeClass == null ?
                        (ParameterUtils.booleanTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.BooleanType")) : ParameterUtils.booleanTypeClass,
                ParameterUtils.dateTypeClass == null ?
                        (ParameterUtils.dateTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.DateType")) : ParameterUtils.dateTypeClass,
                ParameterUtils.doubleTypeClass == null ?
                        (ParameterUtils.doubleTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.DoubleType")) : ParameterUtils.doubleTypeClass,
                ParameterUtils.directoryTypeClass == null ?
                        (ParameterUtils.directoryTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.DirectoryType")) : ParameterUtils.directoryTypeClass,
                ParameterUtils.durationTypeClass == null ?
                        (ParameterUtils.durationTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.DurationType")) : ParameterUtils.durationTypeClass,
                ParameterUtils.simpleFileTypeClass == null ?
                        (ParameterUtils.simpleFileTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.SimpleFileType")) : ParameterUtils.simpleFileTypeClass,
                ParameterUtils.typedFileTypeClass == null ?
                        (ParameterUtils.typedFileTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.TypedFileType")) : ParameterUtils.typedFileTypeClass,
                ParameterUtils.fileNameTypeClass == null ?
                        (ParameterUtils.fileNameTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.FileNameType")) : ParameterUtils.fileNameTypeClass,
                ParameterUtils.integerTypeClass == null ?
                        (ParameterUtils.integerTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.IntegerType")) : ParameterUtils.integerTypeClass,
                ParameterUtils.stringTypeClass == null ?
                        (ParameterUtils.stringTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.StringType")) : ParameterUtils.stringTypeClass,
                ParameterUtils.longTypeClass == null ?
                        (ParameterUtils.longTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.LongType")) : ParameterUtils.longTypeClass,
                ParameterUtils.chemicalMechanismTypeClass == null ?
                        (ParameterUtils.chemicalMechanismTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.ChemicalMechanismType")) :
                        ParameterUtils.chemicalMechanismTypeClass,
                ParameterUtils.parameterSetTypeClass == null ?
                        (ParameterUtils.parameterSetTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.ParameterSetType")) :
                        ParameterUtils.parameterSetTypeClass,
                ParameterUtils.models3GriddedVariableTypeClass == null ?
                        (ParameterUtils.models3GriddedVariableTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.Models3GriddedVariableType")) :
                        ParameterUtils.models3GriddedVariableTypeClass,
                ParameterUtils.gridFamilyTypeClass == null ?
                        (ParameterUtils.gridFamilyTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.GridFamilyType")) :
                        ParameterUtils.gridFamilyTypeClass,
                ParameterUtils.regularGridTypeClass == null ?
                        (ParameterUtils.regularGridTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.RegularGridType")) :
                        ParameterUtils.regularGridTypeClass,
                ParameterUtils.stringChoiceTypeClass == null ?
                        (ParameterUtils.stringChoiceTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.StringChoiceType")) :
                        ParameterUtils.stringChoiceTypeClass,
                ParameterUtils.executionMethodTypeClass == null ?
                        (ParameterUtils.executionMethodTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.ExecutionMethodType")) :
                        ParameterUtils.executionMethodTypeClass,
                ParameterUtils.doubleTimeSeriesGenericTypeClass == null ?
                        (ParameterUtils.doubleTimeSeriesGenericTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType")) :
                        ParameterUtils.doubleTimeSeriesGenericTypeClass,
                ParameterUtils.doubleSeriesGenericTypeClass == null ?
                        (ParameterUtils.doubleSeriesGenericTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType")) :
                        ParameterUtils.doubleSeriesGenericTypeClass,
                ParameterUtils.doubleGenericTypeClass == null ?
                        (ParameterUtils.doubleGenericTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.DoubleGenericType")) :
                        ParameterUtils.doubleGenericTypeClass,
                ParameterUtils.distributionTypeClass == null ?
                        (ParameterUtils.distributionTypeClass = loadClass(
                        "gov.zenleza.mims" +
                        ".cse.parameter.distribution.DistributionType")) :
                        ParameterUtils.distributionTypeClass,
                ParameterUtils.listParameterTypeClass == null ?
                        (ParameterUtils.listParameterTypeClass = loadClass(
                        "gov.zenleza.mims.cse.parameter.ListParameterType")) :
                        ParameterUtils.listParameterTypeClass
        };


    /**
     * Initally null and set on the first call to getSpecClasses
     */
    private static ParameterType[] specClasses = null;

    /**
     * Holds one LabeledPair per type, in the same order as nameConstructableParameterSpecs. The
     * label comes from the instance's getLibraryCategory and the value is its class.
     * getSpecClasses creates a new list whenever its build branch runs. Both choosers read this
     * field directly, so each calls getSpecClasses first to make sure it is filled.
     */
    private static ArrayList specPairs;

    /**
     * These fields cache the loaded type classes. The initializer of
     * nameConstructableParameterSpecs runs before these declarations in textual order, finds each
     * field null and stores the loaded class in it. Because these declarations have no
     * initializers, the stored values survive. The dialogs reuse fileNameTypeClass the same way
     * and load it only if it is still null.
     */
    static Class booleanTypeClass;

    static Class dateTypeClass;

    static Class doubleTypeClass;

    static Class directoryTypeClass;

    static Class durationTypeClass;

    static Class simpleFileTypeClass;

    static Class typedFileTypeClass;

    static Class fileNameTypeClass;

    static Class integerTypeClass;

    static Class stringTypeClass;

    static Class longTypeClass;

    static Class chemicalMechanismTypeClass;

    static Class parameterSetTypeClass;

    static Class models3GriddedVariableTypeClass;

    static Class gridFamilyTypeClass;

    static Class regularGridTypeClass;

    static Class stringChoiceTypeClass;

    static Class executionMethodTypeClass;

    static Class doubleTimeSeriesGenericTypeClass;

    static Class doubleSeriesGenericTypeClass;

    static Class doubleGenericTypeClass;

    static Class distributionTypeClass;

    static Class listParameterTypeClass;


    /**
     * On the first call, creates one instance of every class in nameConstructableParameterSpecs
     * through Library.createMember, all with the same fixed name, and caches the array. Later
     * calls return that same array without building anything. Exceptions from createMember are not
     * caught here. If one instance fails partway, specClasses stays null, so the next call starts
     * over and replaces specPairs with a fresh list.
     */
    public static ParameterType[] getSpecClasses() throws NoSuchMethodException,
            SecurityException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        if (specClasses == null) {
            ParameterType[] ret = new ParameterType[
                    nameConstructableParameterSpecs.length];
            // Sized to the type count, so adding one pair per type never grows the list.
            specPairs = new ArrayList(nameConstructableParameterSpecs.length);
            for (int i = 0; i < ret.length; i++) {
                // An instance is needed to ask for its library category; it is also kept in the
                // cached array.
                ParameterType aPT =
                        (ParameterType)Library.createMember(
                        nameConstructableParameterSpecs[i], "xyz$$$");
                ret[i] = aPT;
                // chooseSpec later passes this same label string, unchanged, to
                // LibraryGUI.chooseAndGetMembers.
                specPairs.add(new LabeledPair(aPT.getLibraryCategory(),
                        aPT.getClass()));
            }
            // Set only after every instance has been built, so a partly filled array is never
            // cached.
            specClasses = ret;
        } // else already initialized
        return specClasses;
    }

    /**
     * Never throws: any failure while building the types gives an empty list.
     */
    public static List getSpecPairs() {
        try {
            getSpecClasses();
        } catch (Exception ex) {
            return new ArrayList();
        }
        // Returns a new ArrayList copied from the cached pairs, so callers can reorder or trim it
        // without changing specPairs; the pair objects themselves are shared.
        return new ArrayList(specPairs);
    }

    /**
     * Lets the user pick a type and then a name, and creates a new library member of the chosen
     * class. Returns null when the chooser does not give exactly one pair, when the name prompt is
     * cancelled, or when the trimmed name is empty (after an error notice). For example, picking a
     * type and typing "  Emissions " creates a member named "Emissions".
     */
    public static ParameterType chooseNameCreateParameterSpec(Frame kFrame
            ) throws NoSuchMethodException, SecurityException,
            InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        ParameterType result = null;
        // Called for its side effect of filling specPairs, which the chooser reads on the next
        // line.
        getSpecClasses();
        Vector sel = ComparableChooser.choose(kFrame, "New Parameter Type",
                "Choose a type for the new " + "Parameter Type".toLowerCase() +
                ".", specPairs, false);
        // A cancelled chooser, or any selection count other than one, leaves result null.
        if ( sel.size() == 1) {
            String name = DefaultUserInteractor.get().getString("Enter Name",
                    "Enter a name for the " + "Parameter Type".toLowerCase() +
                    ".", "");
            // A null from getString means the prompt was cancelled; nothing is created and no
            // notice is shown.
            if (name != null) {
                name = name.trim();
                // Checked after the trim, so a name made only of spaces counts as empty.
                if ( name.length() == 0) {
                    DefaultUserInteractor.get().notify("Invalid Name",
                            "A name cannot be blank or empty", UserInteractor.ERROR);
                } else {
                    // The value of the chosen pair is the type class; the member gets the trimmed
                    // name.
                    result = (ParameterType)Library.createMember(
                            (Class)((LabeledPair)sel.get(0)).getValue(), name);
                }
            }
        }
        return result;
    }


    /**
     * Picks an existing parameter type in two steps: first a type pair, then library members under
     * that pair's label. The caller's onlyOneSelectionIsOk flag, category to open and member to
     * preselect are passed through to LibraryGUI.chooseAndGetMembers. Returns the member only when
     * exactly one came back; otherwise it returns null.
     */
    public static ParameterType chooseSpec(Frame kFrame,
            boolean onlyOneSelectionIsOk, String categoryToOpen,
            String objectMemberToSelect
            ) throws NoSuchMethodException, SecurityException,
            InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException,
            DatabaseException, CloneNotSupportedException,
            ObjectNotFoundException {

        ParameterType result = null;
        // Fills specPairs before the chooser reads it.
        getSpecClasses();
        Vector sel = ComparableChooser.choose(kFrame, "New Parameter Type",
                "Choose desired type of " + "Parameter Type".toLowerCase() +
                ".", specPairs, false);
        if ( sel.size() == 1) {
            // The label of the chosen pair is the type's library category string; the other
            // literal arguments are passed as they stand.
            List aLs = LibraryGUI.chooseAndGetMembers(
                    ((LabeledPair)sel.get(0)).getLabel(), true, false, true,
                    2, onlyOneSelectionIsOk, categoryToOpen,
                    objectMemberToSelect, null
                    );
            // Getting no members, or several, both give null.
            if (aLs.size() == 1) {
                result = (ParameterType)aLs.get(0);
            }
        }
        return result;
    }


    /**
     * Shows a dialog in which the user defines the properties of a new
     * module parameter reference.
     *
     * @param parameterReference reference the new one is matched against
     * @param parameterType type of the new parameter
     * @param moduleName module used to look up the default object types
     * @return the new <CODE>ParameterReference</CODE>, or null if cancelled
     */
    public  static ParameterReference defineNewModuleParameterReference
            (ParameterReference parameterReference, ParameterType parameterType,
             String moduleName) {
        // The owner is a new Frame that is never shown. The controls are read only after
        // setVisible(true) returns further down.
        final JDialog dialog = new MDialog(new Frame(), true);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog is half the screen width and two thirds of its height, centred. On a
        // 1920x1080 screen that gives width 960, height 720, x (1920-960)/2 = 480 and y
        // (1080-720)/2 = 180. pack() below resizes the dialog to its preferred size but keeps this
        // location.
        int width = (int) (screenSize.getWidth() / 2);
        int height = (int) (screenSize.getHeight() / 1.5);
        dialog.setBounds( (int) ( (screenSize.getWidth() - width) / 2),
                         (int) ( (screenSize.getHeight() - height) / 2),
                         width, height);
        dialog.setTitle("Parameter Properties");
        final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dialog.getContentPane().add(topPanel, BorderLayout.NORTH);
        topPanel.add(new JLabel("Parameter Name:  "));
        JLabel parameterNameText = new JLabel(parameterType.getName());
        parameterNameText.setForeground(Color.black);
        topPanel.add(parameterNameText);

        Box aBox = new Box(BoxLayout.Y_AXIS);
        dialog.getContentPane().add(aBox, BorderLayout.CENTER);

        // The default internal name is the type name in upper case, with every character other
        // than A-Z and 0-9 turned into '_'. For example, "Met Data-2" becomes "MET_DATA_2".
        final JTextField internalNameField = new JTextField(removeSpecialChars(
                parameterType.getName().toUpperCase()), 20);
        LabeledField internalNameLabeledField = new LabeledField(
                "InternalName", internalNameField);
        aBox.add(internalNameLabeledField);

        // Items come from Library.getDefaultObjectTypes for the module. The box is editable, so
        // any typed text is accepted. The empty initial selection means no domain object unless
        // the user enters one.
        final JComboBox domainObjectTypeCB = new JComboBoxWithSeparator(
                Library.getDefaultObjectTypes(moduleName, 0), "-");
        domainObjectTypeCB.setEditable(true);
        // For NotConnectable types, every attribute control except the internal name and the
        // formula field is disabled. For them the defaults set here are what gets submitted: no
        // domain object, input, not read-only and not required.
        domainObjectTypeCB.setEnabled( !(parameterType instanceof NotConnectable));
        // initial selection based no object name entering
        domainObjectTypeCB.setSelectedItem("");

        aBox.add(new LabeledField("Domain Object Type", domainObjectTypeCB));
        final JTextField domainObjectNameField = new JTextField("", 20);
        domainObjectNameField.setEnabled( !(parameterType instanceof NotConnectable));
        aBox.add(new LabeledField("Domain Object Name", domainObjectNameField));

        final JTextField outputFileNameField = new JTextField("", 20);
        // Uses an exact class comparison, so only FileNameType itself, not a subclass, shows the
        // output-file field. The field is still created, and its text is always passed on; it is
        // empty when the field is hidden.
        if ( parameterType.getClass() == ( fileNameTypeClass == null ?
                (fileNameTypeClass = loadClass(
                "gov.zenleza.mims.cse.parameter.FileNameType")) :
                fileNameTypeClass)) {
            aBox.add(new LabeledField("InternalNameOfOutputFile",
                                      outputFileNameField));
        }

        final JPanel readOnlyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JPanel isloc_input_outPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JPanel pAttributes = new JPanel(new BorderLayout());
        pAttributes.setBorder(new TitledBorder("Parameter Attributes"));
        pAttributes.add(readOnlyPanel, BorderLayout.NORTH);
        pAttributes.add(isloc_input_outPanel, BorderLayout.SOUTH);
        aBox.add(pAttributes);

        JCheckBox readOnlyCB = new JCheckBox("Is ReadOnly", false);
        readOnlyCB.setEnabled( !(parameterType instanceof NotConnectable));
        readOnlyPanel.add(readOnlyCB);

        // The group keeps input and output exclusive, so isInput and isOutput passed below are
        // never both true.
        ButtonGroup rbGroup = new ButtonGroup();
        JRadioButton rbInput = new JRadioButton("Is Input", false);
        // Input is preselected, so a user who changes nothing defines an input parameter.
        rbInput.setSelected(true);
        rbInput.setEnabled( !(parameterType instanceof NotConnectable));
        rbGroup.add(rbInput);
        isloc_input_outPanel.add(rbInput);
        JRadioButton rbOut = new JRadioButton("Is Output", false);
        rbOut.setEnabled( !(parameterType instanceof NotConnectable));
        rbGroup.add(rbOut);
        isloc_input_outPanel.add(rbOut);

        JPanel requiredPanel = new JPanel( new BorderLayout());
        requiredPanel.setBorder( new TitledBorder( "Required for Execution"));
        aBox.add( requiredPanel);

        JPanel requiredRbPanel = new JPanel(new FlowLayout( FlowLayout.CENTER));
        // The three requirement modes are mutually exclusive. Only "Required" sets the isRequired
        // flag. "By Formula" passes isRequired as false and stores the formula text after the
        // reference is built.
        final JRadioButton rbNotRequired = new JRadioButton("Not Required", true);
        rbNotRequired.setEnabled( !(parameterType instanceof NotConnectable));
        final JRadioButton rbReqNormal = new JRadioButton("Required", false);
        rbReqNormal.setEnabled(!(parameterType instanceof NotConnectable));
        final JRadioButton rbReqByFormula = new JRadioButton("By Formula", false);
        rbReqByFormula.setEnabled( !(parameterType instanceof NotConnectable));

        ButtonGroup requiredBG = new ButtonGroup();
        requiredBG.add(rbNotRequired);
        requiredBG.add(rbReqNormal);
        requiredBG.add(rbReqByFormula);
        requiredRbPanel.add( rbNotRequired);
        requiredRbPanel.add( rbReqNormal);
        requiredRbPanel.add( rbReqByFormula);

        requiredPanel.add( requiredRbPanel, BorderLayout.NORTH);

        final JTextField tfReqFormula = new JTextField( 30);
        // Starts disabled because "Not Required" is the initial choice.
        tfReqFormula.setEnabled( rbReqByFormula.isSelected());
        requiredPanel.add( new LabeledField("Formula: ", tfReqFormula), BorderLayout.CENTER);

        // The formula field follows action events from the formula button only.
        rbReqByFormula.addActionListener(
            new ActionListener () {
                public void actionPerformed( ActionEvent evt) {
                    tfReqFormula.setEnabled( rbReqByFormula.isSelected());
                }
            });

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        final JButton okButton = new JButton("OK");
        okButton.setDefaultCapable(true);
        // OK marks itself selected as the accept flag and then hides the dialog. Cancel only hides
        // it, leaving the flag false, so no reference is built.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((JButton)evt.getSource()).setSelected(true);
                dialog.setVisible(false);
            }
        });
        // Pressing Enter in the dialog triggers OK.
        dialog.getRootPane().setDefaultButton(okButton);
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dialog.setVisible(false);
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        dialog.pack();
        dialog.setVisible(true);
        ParameterReference newItem = null;
        // The parameter value is always null here. The link name, directions, read-only flag,
        // typed domain object and output file name go to createParameterReference, matched against
        // the caller's parameterReference.
        if ( okButton.isSelected()) {
            newItem = createParameterReference(parameterReference,
                    parameterType, null, rbReqNormal.isSelected(),
                    internalNameField.getText(), rbInput.isSelected()
                    , rbOut.isSelected(), readOnlyCB.isSelected()
                    , (String)domainObjectTypeCB.getSelectedItem()
                    , domainObjectNameField.getText()
                    , outputFileNameField.getText());
            // The formula is stored after construction. It replaces any formula that
            // createParameterReference copied from the matching reference.
            if ( rbReqByFormula.isSelected())
                ((ModuleParameterReference)newItem).
                            setIsRequiredFormula( tfReqFormula.getText());
        }
        // Disposed after both OK and Cancel; Cancel returns null.
        dialog.dispose();
        return newItem;
    }


    /**
     * Shows a dialog in which the user defines the properties of a new
     * <CODE>Scenario</CODE> parameter reference.
     *
     * @param scenario scenario the new reference belongs to
     * @param parameterType type of the new parameter
     * @param moduleName module used to look up the default object types
     * @return the new <CODE>ParameterReference</CODE>, or null if cancelled
     */
    public  static ParameterReference defineNewScenarioParameterReference(
            Scenario scenario, ParameterType parameterType,
            String moduleName) {

        final JDialog dialog = new MDialog(new Frame(), true);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = (int) (screenSize.getWidth() / 2);
        // Same layout as the module dialog except the height is half the screen. On 1920x1080 that
        // gives 960x540 at (480, 270) before pack() resizes it.
        int height = (int) (screenSize.getHeight() / 2);
        dialog.setBounds( (int) ( (screenSize.getWidth() - width) / 2),
                         (int) ( (screenSize.getHeight() - height) / 2),
                         width, height);
        dialog.setTitle("Parameter Properties");
        final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dialog.getContentPane().add(topPanel, BorderLayout.NORTH);
        topPanel.add(new JLabel("Parameter Name:  "));
        JLabel parameterNameText = new JLabel(parameterType.getName());
        parameterNameText.setForeground(Color.black);
        topPanel.add(parameterNameText);

        Box aBox = new Box(BoxLayout.Y_AXIS);
        dialog.getContentPane().add(aBox, BorderLayout.CENTER);

        final JTextField internalNameField = new JTextField(removeSpecialChars(
                parameterType.getName().toUpperCase()), 20);
        LabeledField internalNameLabeledField = new LabeledField(
                "InternalName", internalNameField);
        aBox.add(internalNameLabeledField);

        final JComboBox domainObjectTypeCB = new JComboBoxWithSeparator(
                Library.getDefaultObjectTypes(moduleName, 0), "-");
        domainObjectTypeCB.setEditable(true);
        // initial selection based no object name entering
        domainObjectTypeCB.setSelectedItem("");
        domainObjectTypeCB.setEnabled( !(parameterType instanceof NotConnectable));
        aBox.add(new LabeledField("Domain Object Type", domainObjectTypeCB));
        final JTextField domainObjectNameField = new JTextField("", 20);
        domainObjectNameField.setEnabled( !(parameterType instanceof NotConnectable));
        aBox.add(new LabeledField("Domain Object Name", domainObjectNameField));

        final JTextField outputFileNameField = new JTextField("", 20);
        if ( parameterType.getClass() == ( fileNameTypeClass == null ?
                (fileNameTypeClass = loadClass(
                "gov.zenleza.mims.cse.parameter.FileNameType")) :
                fileNameTypeClass)) {
            aBox.add(new LabeledField("InternalNameOfOutputFile",
                                      outputFileNameField));
        }

        final JPanel readOnlyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JPanel isloc_input_outPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JPanel pAttributes = new JPanel(new BorderLayout());
        pAttributes.setBorder(new TitledBorder("Parameter Attributes"));
        pAttributes.add(readOnlyPanel, BorderLayout.NORTH);
        pAttributes.add(isloc_input_outPanel, BorderLayout.SOUTH);
        aBox.add(pAttributes);

        JCheckBox readOnlyCB = new JCheckBox("Is ReadOnly", false);
        readOnlyCB.setEnabled( !(parameterType instanceof NotConnectable));
        readOnlyPanel.add(readOnlyCB);

        ButtonGroup rbGroup = new ButtonGroup();
        // The scenario version adds "Is Local" to the direction group and preselects it. With
        // Local chosen, both isInput and isOutput passed below are false.
        JRadioButton isLocal = new JRadioButton("Is Local", true);
        isLocal.setEnabled( !(parameterType instanceof NotConnectable));
        rbGroup.add(isLocal);
        isloc_input_outPanel.add(isLocal);

        JRadioButton rbInput = new JRadioButton("Is Input", false);
        rbInput.setEnabled( !(parameterType instanceof NotConnectable));
        rbGroup.add(rbInput);
        isloc_input_outPanel.add(rbInput);
        JRadioButton rbOut = new JRadioButton("Is Output", false);
        rbOut.setEnabled( !(parameterType instanceof NotConnectable));
        rbGroup.add(rbOut);
        isloc_input_outPanel.add(rbOut);

        JPanel requiredPanel = new JPanel( new BorderLayout());
        requiredPanel.setBorder( new TitledBorder( "Required for Execution"));
        aBox.add( requiredPanel);

        JPanel requiredRbPanel = new JPanel(new FlowLayout( FlowLayout.CENTER));
        final JRadioButton rbNotRequired = new JRadioButton("Not Required", true);
        rbNotRequired.setEnabled( !(parameterType instanceof NotConnectable));
        final JRadioButton rbReqNormal = new JRadioButton("Required", false);
        rbReqNormal.setEnabled(!(parameterType instanceof NotConnectable));
        final JRadioButton rbReqByFormula = new JRadioButton("By Formula", false);
        rbReqByFormula.setEnabled( !(parameterType instanceof NotConnectable));

        ButtonGroup requiredBG = new ButtonGroup();
        requiredBG.add(rbNotRequired);
        requiredBG.add(rbReqNormal);
        requiredBG.add(rbReqByFormula);
        requiredRbPanel.add( rbNotRequired);
        requiredRbPanel.add( rbReqNormal);
        requiredRbPanel.add( rbReqByFormula);

        requiredPanel.add( requiredRbPanel, BorderLayout.NORTH);

        final JTextField tfReqFormula = new JTextField( 30);
        tfReqFormula.setEnabled( rbReqByFormula.isSelected());
        requiredPanel.add( new LabeledField("Formula: ", tfReqFormula), BorderLayout.CENTER);

        rbReqByFormula.addActionListener(
            new ActionListener () {
                public void actionPerformed( ActionEvent evt) {
                    tfReqFormula.setEnabled( rbReqByFormula.isSelected());
                }
            });

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        final JButton okButton = new JButton("OK");
        okButton.setDefaultCapable(true);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((JButton)evt.getSource()).setSelected(true);
                dialog.setVisible(false);
            }
        });
        dialog.getRootPane().setDefaultButton(okButton);
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dialog.setVisible(false);
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        dialog.pack();
        dialog.setVisible(true);
        ParameterReference newItem = null;
        if ( okButton.isSelected()) {
            // The scenario is passed as the parameter specifier, so the specifier overload of
            // createParameterReference chooses the class. A non-empty domain object type gives
            // ModuleParameterReferenceToMObject; otherwise the result is a
            // ScenarioParameterReference.
            newItem = createParameterReference(scenario, parameterType
                    , null, rbReqNormal.isSelected()
                    , internalNameField.getText(), rbInput.isSelected()
                    , rbOut.isSelected(), readOnlyCB.isSelected()
                    , (String)domainObjectTypeCB.getSelectedItem()
                    , domainObjectNameField.getText()
                    , outputFileNameField.getText());
            // As in the module dialog, the formula is set on the created reference only when "By
            // Formula" was chosen.
            if ( rbReqByFormula.isSelected())
                ((ModuleParameterReference)newItem).
                            setIsRequiredFormula( tfReqFormula.getText());
        }
        dialog.dispose();
        return newItem;
    }


    /**
     * Creates an appropriate instance of ParameterReference based on the
     * arguments.  If matchingReference has a parameter specifier that is not
     * a ParameterSet, the reference is created for that specifier.
     * Otherwise, if matchingReference is an instance of
     * ModuleParamterReference, then this will return a
     * ModuleParameterReference, ModuleFileNameReference,
     * ModuleParameterReferenceToMObject or ScenarioParameterReference based
     * on the combination of the arguments domainObjectType and moduleFileName.
     * @param matchingReference reference the new one is matched against
     * @param parameterType type of the parameter
     * @param parameterValue value of the parameter
     * @param isRequired whether the parameter is required
     * @param moduleLinkName internal link name
     * @param isInput whether the parameter is an input
     * @param isOutput whether the parameter is an output
     * @param isReadOnly whether the parameter is read only
     * @param domainObjectType domain object type
     * @param domainObjectName domain object name
     * @param moduleFileName internal name of the output file
     * @return created <CODE>ParameterRefernce</CODE>
     */
    public static ParameterReference createParameterReference(
            ParameterReference matchingReference, ParameterType parameterType,
            Object parameterValue, boolean isRequired, String moduleLinkName,
            boolean isInput, boolean isOutput, boolean isReadOnly,
            String domainObjectType, String domainObjectName,
            String moduleFileName) {

        // A non-null specifier that is not a ParameterSet decides the result class, so the work is
        // handed to the specifier overload.
        if (matchingReference.getParameterSpecifier() != null &&
            !(matchingReference.getParameterSpecifier() instanceof
              ParameterSet) ) {

            ParameterReference result = createParameterReference(
                    matchingReference.getParameterSpecifier(), parameterType,
                    parameterValue,isRequired, moduleLinkName,isInput, isOutput,
                    isReadOnly, domainObjectType, domainObjectName,
                    moduleFileName);

            // Copies the matching reference's requirement formula when both the match and the
            // result are module references.
            if ((matchingReference instanceof ModuleParameterReference) &&
                (result instanceof ModuleParameterReference)) {
                ((ModuleParameterReference)result).setIsRequiredFormula(
                    ((ModuleParameterReference)matchingReference).getIsRequiredFormula( )
                    );
            }
            return result;
        }

        // The default result when the match is neither an MObjectParameter nor a module reference.
        ParameterReference result = new ParameterReference(
                parameterType, parameterValue);

        if (matchingReference != null &&
            matchingReference instanceof MObjectParameter) {
            result = new MObjectParameter(parameterType, parameterValue);
        }

        // A module match replaces the result with one of three module reference classes. Each of
        // them then takes the link-name-check setting, which is on unless the match's
        // ignoreLinkNameCheck is true, and the match's requirement formula.
        if (matchingReference != null &&
                matchingReference instanceof ModuleParameterReference) {

            // A blank or missing link name falls back to the derived name; for example, type "wind
            // speed" gives "WIND_SPEED".
            if (moduleLinkName == null || moduleLinkName.trim().length() == 0) {
                moduleLinkName = removeSpecialChars(parameterType.getName(
                        ).toUpperCase());
            }
            // "self" and null both mean no domain object; after this step domainObjectType is
            // never null.
            if ((domainObjectType == null) || domainObjectType.equals("self") ) {
                domainObjectType = "";
            }

            // A domain object type takes priority over a file name. Otherwise a FileNameType, or
            // subclass via instanceof, with a non-empty moduleFileName gives a file-name
            // reference. Anything else gives a plain module reference. Example: domain type "self"
            // and moduleFileName "OUT" for a FileNameType become a ModuleFileNameReference.
            if (! domainObjectType.equals("")) {
                result = new ModuleParameterReferenceToMObject(parameterType,
                        parameterValue, isRequired, moduleLinkName,
                        isInput, isOutput, isReadOnly, domainObjectType,
                        domainObjectName);
            } else if (parameterType instanceof FileNameType &&
                    moduleFileName != null && moduleFileName.length() > 0) {
                result = new ModuleFileNameReference(parameterType,
                        parameterValue, isRequired, moduleLinkName,
                        isInput, isOutput, isReadOnly,
                        moduleFileName);
            } else {
                result = new ModuleParameterReference(parameterType,
                        parameterValue, isRequired, moduleLinkName,
                        isInput, isOutput, isReadOnly);
            }

            // a scenario parameter reference from a parameter set
            if (matchingReference.getParameterSpecifier() != null &&
                    matchingReference.getParameterSpecifier() instanceof ParameterSet &&
                    matchingReference instanceof ScenarioParameterReference) {
                // At this point the match's specifier is null or a ParameterSet. For a
                // ScenarioParameterReference match inside a ParameterSet, a non-output becomes an
                // input by setting the field directly. An output instead replaces the result with
                // a ScenarioParameterReference.
                if (!isOutput) {
                    ((ModuleParameterReference)result).isInput = true;
                }
                else {
                    result = new ScenarioParameterReference(
                            parameterType,
                            parameterValue, isRequired, moduleLinkName,
                            isInput, isOutput, isReadOnly);
                }
            }
            ((ModuleParameterReference)result).
               setLinkNameCheck( !((ModuleParameterReference)matchingReference).ignoreLinkNameCheck());
            ((ModuleParameterReference)result).setIsRequiredFormula( ((ModuleParameterReference)matchingReference).getIsRequiredFormula( ));
        }
        return result;
    }

    /**
     * Creates a ParameterReference fitting the kind of parameter specifier.
     * Returns null for specifiers that are not a Scenario, MObject,
     * Execution or Module.
     *
     * @param parameterSpecifier ParameterSpecifier
     * @param parameterType ParameterType
     * @param parameterValue Object
     * @param isRequired boolean
     * @param moduleLinkName String
     * @param isInput boolean
     * @param isOutput boolean
     * @param isReadOnly boolean
     * @param domainObjectType String
     * @param domainObjectName String
     * @param moduleFileName String
     * @return ParameterReference
     */
  public static ParameterReference createParameterReference(
      ParameterSpecifier parameterSpecifier, ParameterType parameterType,
      Object parameterValue, boolean isRequired, String moduleLinkName,
      boolean isInput, boolean isOutput, boolean isReadOnly, String domainObjectType,
      String domainObjectName, String moduleFileName) {

    // Stays null for any specifier that is not a Scenario, MObject, Execution or Module.
    ParameterReference result = null;

    if (parameterSpecifier instanceof Scenario) {
      // Unlike the module branch, "self" is not folded into "" here. Only null or "" give a
      // ScenarioParameterReference, and "self" gives a reference to an MObject.
      if ( (domainObjectType != null) && (!domainObjectType.equals(""))) {
        result = new ModuleParameterReferenceToMObject(parameterType,
                                                       parameterValue,
                                                       isRequired, moduleLinkName,
                                                       isInput, isOutput, isReadOnly,
                                                       domainObjectType,
                                                       domainObjectName);
      }
      else {
        result = new ScenarioParameterReference(parameterType,
                                            parameterValue, isRequired, moduleLinkName,
                                            isInput, isOutput, isReadOnly);

      }
    }
    else if (parameterSpecifier instanceof MObject) {
      // For MObject specifiers, every argument except the type and the value is ignored.
      result = new MObjectParameter(parameterType, parameterValue);
    }
    else if (parameterSpecifier instanceof Execution ||
             parameterSpecifier instanceof Module) {

      // Same normalization as in the other overload: derived link name, with "self" and null
      // treated as no domain object.
      if (moduleLinkName == null || moduleLinkName.trim().length() == 0) {
        moduleLinkName = removeSpecialChars(parameterType.getName().toUpperCase());
      }
      if ( (domainObjectType == null) || domainObjectType.equals("self")) {
        domainObjectType = "";
      }

      // Every non-output is turned into an input, so isInput ends up true unless isOutput is true.
      // For example, false/false becomes input true, output false.
      if ( (!isOutput) &&
          !(parameterSpecifier instanceof Scenario)) {
        // module parameters that are not outputs are treated as inputs
        isInput = true;
      }

      // Same priority as the other overload: domain object first, then a FileNameType with a
      // non-empty moduleFileName, then a plain module reference.
      if (! domainObjectType.equals("")) {
        result = new ModuleParameterReferenceToMObject(parameterType,
                                                                    parameterValue,
                                                                    isRequired, moduleLinkName,
                                                                    isInput, isOutput, isReadOnly,
                                                                    domainObjectType,
                                                                    domainObjectName);
      }
      else if (parameterType instanceof FileNameType &&
               moduleFileName != null && moduleFileName.length() > 0) {
        result = new ModuleFileNameReference(parameterType,
                                                          parameterValue,
                                                          isRequired, moduleLinkName, isInput, isOutput, isReadOnly,
                                                          moduleFileName);

      }
      else {
        result = new ModuleParameterReference(parameterType,
                                                           parameterValue,
                                                           isRequired, moduleLinkName, isInput, isOutput, isReadOnly);
      }
    }
    return result;
  }

  /**
   * Replaces any characters that might conflict with the grammer in a
   * string by underscores.
   * @param s String to be stripped and returned
   * @return Modified string.
   */
  public static String removeSpecialChars(String s) {
    StringBuffer sb = new StringBuffer(s);
    // Each replacement swaps one character for one, so the length and indexes stay fixed during
    // the loop.
    for (int i = 0; i < sb.length(); i++) {
      char ch = sb.charAt(i);
      // Only '0'-'9' (48-57), 'A'-'Z' (65-90) and 'a'-'z' (97-122) are kept. Control characters,
      // space, punctuation, '_' itself and every character from 123 up, including non-ASCII
      // letters, become '_'. For example, "a.b c" gives "a_b_c".
      if (ch <= (char) 47 || (ch >= (char) 58 && ch <= (char) 64) ||
          ch == (char) 32 ||
          (ch >= (char) 91 && ch <= (char) 96) || ch >= (char)123) {
        sb.setCharAt(i, '_');
      }
    }
    return sb.toString();
  } // end removeSpecialChars


  /**
   * Enters the name and tests it doesn't exist.
   * @param objName name of the kind of object shown in the prompt
   * @param fromSpec first list of references to check against
   * @param toSpec second list of references to check against
   * @return enterd Name, or null if cancelled
   */
  public static String enterSpecName(String objName, List fromSpec,
      List toSpec) {
    String result = null;
    boolean isValid = false;
    // Repeats the prompt until the user enters a non-blank name that is in neither list. A cancel
    // ends the loop at once and returns null.
    while (!isValid) {
      result = DefaultUserInteractor.get().getString(
          "Enter Name",
          "Enter a name for the " + objName +
          ".", "");
      if (result == null) {
        return result;
      }
      // The name is trimmed before the checks, so " Flux " is tested and returned as "Flux".
      result = result.trim();
      if (result.length() == 0) {
        DefaultUserInteractor.get().notify("Invalid Name",
                                           "A name cannot be blank or empty",
                                           UserInteractor.ERROR);
        // Cleared so that a rejected name is never returned, and the loop prompts again.
        result = null;
      }
      else if (doesSpecNameExist(result, fromSpec) ||
               doesSpecNameExist(result, toSpec) ) {
        DefaultUserInteractor.get().notify("Error",
                                           "Parameter Name: [" + result +
                                           "] already exists.",
                                           UserInteractor.ERROR);
        result = null;
      }
      else {
        return result;
      }
    }
    return result;
  } // end enterSpecName

  /**
   * Checks if a name exists in this list.
   * @param name name to look for
   * @param refs list of <CODE>ParameterReference</CODE>
   * @return true if found otherwise false.
   */
  public static boolean doesSpecNameExist(String name, List refs) {
    boolean result = false;
    // Each element must be a ParameterReference. An empty list gives false, and the scan stops at
    // the first match.
    for (int i = 0; i < refs.size(); i++) {
      if ( ( (ParameterReference) refs.get(i)).getParameterType().getName().equals(
          name)) {
        return true;
      }
    }
    return result;
  } // end doesSpecNameExist

  /**
   * Wraps Class.forName, rethrowing a missing class as a
   * NoClassDefFoundError.
   * @param className Name queried to Class.forName
   * @return Class class from class name
   */
  static Class loadClass(String className) {
      // Class.forName also initializes the loaded class. nameConstructableParameterSpecs is filled
      // during ParameterUtils's own static setup. So if any listed class is missing, the
      // NoClassDefFoundError raised here stops ParameterUtils itself from initializing.
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
