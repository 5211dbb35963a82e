/*
 * Shows one PropertyType in a dialog where its data type, description, default, units and bounds
 * can be edited, and turns Accept into one undoable command. The constructor copies the editable
 * and tentative flags, registers the dialog as an observer and builds the widgets in jbInit. After
 * that, update copies the property type's current values into the widgets each time the type
 * notifies. The key and radio listeners mark both the property type and the dialog as changed.
 * acceptChanges validates the fields and runs updateFieldsCmd through the processor.
 * discardChanges restores the changed flag captured at open, or hands an invalid type back to its
 * root object. Both methods then stop observing.
 */
package gov.zenleza.trim.property;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.EditingDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * Used to display the details and fields of a property
 *
 */
// This extends EditingDialog to accept changes to the PropertyType or to cancel
// operations that have been done while the dialog is active.
// The descTextArea text is updated from the PropertyType in update.
public class PropertyTypeGUI extends EditingDialog {

  private PropertyType propertyType = null;
  /**
   * Local copy of the property type's changed flag. It is refreshed only in update, and only when
   * the type is editable, so the listeners keep calling setChanged until an update arrives.
   */
  private boolean changed;
  /**
   * The changed flag as it was when the dialog opened; discardChanges restores it when the dialog
   * is cancelled.
   */
  private boolean startState;
  private RootObject rootObject;
  /**
   * Read once at construction. When false, jbInit makes the text fields read-only and update adds
   * " (Locked)" to the title.
   */
  private boolean isEditable;
  /**
   * Only a tentative property type keeps its data type radio buttons enabled; jbInit disables them
   * all otherwise.
   */
  private boolean isTentative;

  public PropertyTypeGUI(PropertyType propertyType, RootObject rootObject) {
    super("Property Type: "+propertyType.getName(),"Accept",true);
    this.propertyType = propertyType;
    this.rootObject = rootObject;
    // These flags must be set before jbInit runs, because jbInit reads isTentative to lock the
    // radio buttons.
    this.isEditable = propertyType.isEditable();
    this.isTentative = propertyType.isTentative();
    propertyType.addObserver(this);
    // Captured before any listener can call setChanged, so a cancel can return the type to exactly
    // this state.
    startState = propertyType.getChanged();
    changed = startState;

    try {
      // The parent's jbInit runs first, then this class's own layout. Any exception is only
      // printed, so the dialog is still constructed even if setup fails partway.
      super.jbInit();
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    // mark the dialog as changed if the property type already has pending changes
    if (changed  && isEditable)
      setHasChanged();
  }


  /**
   * Used to update the detail dialog until closed.
   *Updates typically come when a field has changed, was undone, or
   *was redone (Including this dialog running undo).
   */
  public void update(int updateCode, Object arg) {
    // get property type in case has changed

    String changeInfo = " ";

    // A locked type never updates the local changed flag; its title always ends in " (Locked)"
    // instead of a change marker.
    if (isEditable)
    {
      changed = propertyType.getChanged();

      if (propertyType.getChanged())
        changeInfo = "*";
    }
    else
      changeInfo = " (Locked)";


    // set title in case has changed
    // if the title isn't repainted, it may not show a change after a rename.
    String oldTitle = getTitle();
    // For example, a type named Depth with pending edits gets the title "Property Type: Depth*",
    // and the same type when locked gets "Property Type: Depth (Locked)".
    setTitle("Property Type: "+propertyType.getName()+changeInfo);
    if (!oldTitle.equals(getTitle()))
      repaint();

    // The description is always overwritten from the model, so text typed into the area is
    // replaced each time update runs.
    descTextArea.setText(propertyType.getDescription());

    switch(updateCode)  {
    // the observed object was deleted
    case PropertyType.OBJECT_DELETED:
      // The property type reported OBJECT_DELETED, so the dialog closes itself.
      this.dispose();
    }

    //A new PropertyType will not have a type Class. Default it to Double.
    String typeString = propertyType.getPropertyClassName();


    // A null class name means a new type that has no data type yet, and the Real Number button is
    // selected as the default.
    if (typeString != null)
    {
      // update radio display according to type
      if (typeString.equals("Double")) {
        doubleRadio.setSelected(true);
        // The button for the current type is re-enabled even when jbInit disabled all the radios.
        // A locked type therefore shows only its own type as active.
        doubleRadio.setEnabled(true);

      }
      else if (typeString.equals("Integer")) {
        integerRadio.setSelected(true);
        integerRadio.setEnabled(true);
      }
      else
      {
        // don't use for the rest
        brDefPanel.setVisible(false);
        // Non-numeric types have no units or bounds, so only the upper-left default-value panel
        // stays visible.
        blDefPanel.setVisible(false);
        urDefPanel.setVisible(false);

        if (typeString.equals("Boolean")) {
          booleanRadio.setSelected(true);
          booleanRadio.setEnabled(true);
        }
        else if (typeString.equals("String"))
        {
          stringRadio.setSelected(true);
          stringRadio.setEnabled(true);
        }
        else if (typeString.equals("Category")) {
          categoryRadio.setSelected(true);
          categoryRadio.setEnabled(true);
        }
        else if (typeString.equals("DateTime")) {
          dateTimeRadio.setSelected(true);
          dateTimeRadio.setEnabled(true);
        }
      }

    }
    else
      doubleRadio.setSelected(true); //default


    // Each field is written only when the model has a value, so a null leaves whatever text the
    // field already shows.
    if (propertyType.getMaximumValue() != null)
      maxField.setText(propertyType.getMaximumAsString());

    if (propertyType.getMinimumValue() != null)
      minField.setText(propertyType.getMinimumAsString());

    if (propertyType.getDefaultAsString() != null)
      defaultField.setText(propertyType.getDefaultAsString());

    if (propertyType.getUnitsName() != null)
      unitsField.setText(propertyType.getUnitsName());
  }

  JPanel jPanel1 = new JPanel();
  JPanel topPanel = new JPanel();
  JPanel descPanel = new JPanel();
  JLabel descLabel = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane(
                             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  JTextArea descTextArea = new JTextArea();
  JPanel defaultPanel = new JPanel();
  JPanel ulDefPanel = new JPanel();
  JPanel blDefPanel = new JPanel();
  JPanel urDefPanel = new JPanel();
  JPanel brDefPanel = new JPanel();

  JPanel dataTypePanel = new JPanel();
  JLabel dataTypeLabel = new JLabel();
  JRadioButton doubleRadio = new JRadioButton();
  JRadioButton booleanRadio = new JRadioButton();
  JRadioButton integerRadio = new JRadioButton();
  JRadioButton stringRadio = new JRadioButton();
  JRadioButton categoryRadio = new JRadioButton();
  JRadioButton dateTimeRadio = new JRadioButton();

  JLabel defaultLabel = new JLabel();
  JTextField defaultField = new JTextField();
  JLabel minLabel = new JLabel();
  JTextField minField = new JTextField();
  JLabel unitsLabel = new JLabel();
  JTextField unitsField = new JTextField();
  JLabel maxLabel = new JLabel();
  JTextField maxField = new JTextField();

  ButtonGroup radioGroup = new ButtonGroup();

  // catch field changes and set changed status in property type
  class KeyTyped implements KeyListener
  {
    /**
     * All three key callbacks do the same thing. Whichever event fires first marks the property
     * type changed, and the dialog too when it is editable.
     */
    public void keyReleased(KeyEvent e) {
      if (!changed){
        propertyType.setChanged(true);
        if (isEditable)
          setHasChanged();
      }
    }

    public void keyPressed(KeyEvent e) {
      if (!changed){
        propertyType.setChanged(true);
        if (isEditable)
          setHasChanged();
      }
    }

    public void keyTyped(KeyEvent e) {
      if (!changed){
        propertyType.setChanged(true);
        if (isEditable)
          setHasChanged();
      }
    }

  }
  /**
   * Attached in jbInit, and only when the type is editable, so a locked type never gets marked
   * changed by typing.
   */
  KeyTyped keyListener = new KeyTyped();

  // catch radio button changes and set changed status in property type
  class RadioListener implements ActionListener
  {
    String lastType = "";

    /**
     * Runs each time a data type button is clicked. It marks the change, then shows or hides the
     * units and bound fields to suit the new type.
     */
    public void actionPerformed(ActionEvent e) {
      String typeString = getSelectedType();

      if (!changed)
        propertyType.setChanged(true);

      // Unlike the key listener, this step does not depend on the local changed flag, so every
      // radio click marks the dialog changed.
      if (isEditable)
        setHasChanged();

      boolean numeric = false;

      // Only Double and Integer use units and maximum/minimum values. For example, clicking True
      // or False hides those three panels and clicking Integer shows them again.
      if (typeString.equals("Double") || typeString.equals("Integer")) {
        numeric = true;
      }

      if (numeric)
      {
        brDefPanel.setVisible(true);
        blDefPanel.setVisible(true);
        urDefPanel.setVisible(true);
      }
      else
      {
        brDefPanel.setVisible(false);
        blDefPanel.setVisible(false);
        urDefPanel.setVisible(false);
      }
    }
  }
  RadioListener radioChanged = new RadioListener();

  GridLayout gridLayout2 = new GridLayout();
  GridLayout topGridLayout = new GridLayout();
  BorderLayout mainBorderLayout = new BorderLayout();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  BorderLayout borderLayout4 = new BorderLayout();
  BorderLayout borderLayout5 = new BorderLayout();
  BorderLayout borderLayout7 = new BorderLayout();

  /**
   * BoxLayout is bound to its container when it is constructed. Instance fields are initialised in
   * declaration order, so this field must stay below dataTypePanel.
   */
  BoxLayout boxLayout2 = new BoxLayout(dataTypePanel,BoxLayout.Y_AXIS);

  /**
   * Lays out the window. The top row holds the type buttons and the description side by side, and
   * the bottom holds a 2x2 grid of text fields. It also wires listeners and applies locks
   * according to the editable and tentative flags.
   */
  protected void jbInit() throws Exception {
    topPanel.setLayout(topGridLayout);
    topGridLayout.setColumns(2);
	topGridLayout.setRows(1);
	dataTypePanel.setLayout(boxLayout2);

    descPanel.setLayout(borderLayout2);
    descLabel.setText("Description:");
    brDefPanel.setLayout(borderLayout5);
    urDefPanel.setLayout(borderLayout4);
    blDefPanel.setLayout(borderLayout3);
    ulDefPanel.setLayout(borderLayout1);
    defaultLabel.setText("Default Value");
    minLabel.setText("Minimum Value");
    unitsLabel.setText("Units");
    maxLabel.setText("Maximum Value");

    // Read again from the property type rather than from isEditable, although both are taken from
    // isEditable at construction.
    boolean editable = propertyType.isEditable();

    doubleRadio.setText("Real Number");
    doubleRadio.addActionListener(radioChanged);

    dataTypeLabel.setText("Type of Data:");

    booleanRadio.setText("True or False");
    booleanRadio.addActionListener(radioChanged);
    integerRadio.setText("Integer");
    integerRadio.addActionListener(radioChanged);
    stringRadio.setText("Text");
    stringRadio.addActionListener(radioChanged);
    categoryRadio.setText("Category");
    categoryRadio.addActionListener(radioChanged);
    dateTimeRadio.setText("Date and Time");
    dateTimeRadio.addActionListener(radioChanged);

    dataTypePanel.setPreferredSize(new Dimension(200, 148));
    jPanel1.setLayout(mainBorderLayout);
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(topPanel, BorderLayout.CENTER);

    //add a border
    dataTypePanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    dataTypePanel.add(dataTypeLabel,null);
    dataTypePanel.add(doubleRadio,null);
    dataTypePanel.add(integerRadio,null);
    dataTypePanel.add(booleanRadio,null);
    dataTypePanel.add(stringRadio,null);
    dataTypePanel.add(categoryRadio,null);
    dataTypePanel.add(dateTimeRadio,null);
    topPanel.add(dataTypePanel);

    topPanel.add(descPanel);
    descPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    descPanel.add(descLabel, BorderLayout.NORTH);
    descPanel.add(jScrollPane1, BorderLayout.CENTER);
    // Adding the text area to the viewport makes it scroll vertically; with horizontal scrolling
    // turned off, line wrapping by word keeps long descriptions readable.
    jScrollPane1.getViewport().add(descTextArea, null);
    descTextArea.setLineWrap(true);
    descTextArea.setWrapStyleWord(true);

    urDefPanel.add(unitsLabel, BorderLayout.NORTH);
    urDefPanel.add(unitsField, BorderLayout.CENTER);
    urDefPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    brDefPanel.add(maxLabel, BorderLayout.NORTH);
    brDefPanel.add(maxField, BorderLayout.CENTER);
    brDefPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    ulDefPanel.add(defaultLabel, BorderLayout.NORTH);
    ulDefPanel.add(defaultField, BorderLayout.CENTER);
    ulDefPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    blDefPanel.add(minLabel, BorderLayout.NORTH);
    blDefPanel.add(minField, BorderLayout.CENTER);
    blDefPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // The grid fills row by row: default (upper-left), units (upper-right), minimum (lower-left)
    // and maximum (lower-right). The panels that update and the radio listener hide are the last
    // three.
    jPanel1.add(defaultPanel, BorderLayout.SOUTH);
    defaultPanel.setLayout(gridLayout2);
    gridLayout2.setColumns(2);
    gridLayout2.setRows(2);
    defaultPanel.add(ulDefPanel);
    defaultPanel.add(urDefPanel);
    defaultPanel.add(blDefPanel);
    defaultPanel.add(brDefPanel);

    // Grouping the buttons makes them mutually exclusive. Selecting Real Number here guarantees
    // that one button is always selected before update runs.
    radioGroup.add(doubleRadio);
    radioGroup.add(integerRadio);
    radioGroup.add(booleanRadio);
    radioGroup.add(stringRadio);
    radioGroup.add(categoryRadio);
    radioGroup.add(dateTimeRadio);
    doubleRadio.setSelected(true);
    jPanel1.setPreferredSize(new Dimension(400, 300));

    // Packing happens before the editable locks are applied. The locks change no sizes, so the
    // packed layout stays valid.
    this.pack();

    if (editable)
    {

      defaultField.addKeyListener(keyListener);
      minField.addKeyListener(keyListener);
      unitsField.addKeyListener(keyListener);
      maxField.addKeyListener(keyListener);
      descTextArea.addKeyListener(keyListener);
    }

    if (!editable)
    {
      defaultField.setEditable(editable);
      minField.setEditable(editable);
      maxField.setEditable(editable);
      unitsField.setEditable(editable);
      descTextArea.setEditable(editable);

    }


    // lock the field types unless the property type is tentative
    if (!isTentative)
    {
      // Once a type is no longer tentative its data type is fixed. Update still re-enables the
      // button for the current type.
      doubleRadio.setEnabled(false);
      integerRadio.setEnabled(false);
      booleanRadio.setEnabled(false);
      stringRadio.setEnabled(false);
      categoryRadio.setEnabled(false);
      dateTimeRadio.setEnabled(false);
    }

  } //end jbInit


  /**
   * Maps the selected button to the class name the property type uses, for example True or False
   * gives "Boolean". It could return null only if no button were selected, and jbInit preselects
   * Real Number.
   */
  private String getSelectedType()
  {
    String typeString = null;

    if (doubleRadio.isSelected())
        typeString = "Double";
      else if (booleanRadio.isSelected())
        typeString = "Boolean";
      else if (integerRadio.isSelected())
        typeString = "Integer";
      else if (categoryRadio.isSelected())
        typeString = "Category";
      else if (dateTimeRadio.isSelected())
        typeString = "DateTime";
      else if (stringRadio.isSelected())
        typeString = "String";
        return typeString;
  }

  /**
   * Commands that modify the property must be executed through the
   * command processor so they will be undoable.
   * The acceptChanges is called after clicking this dialog's Accept button
   * and removes this observer from the watched property.
   */
  protected boolean acceptChanges() {

    // need to be able to edit to update data
    if (!propertyType.isEditable())
    {
      // A type that cannot be edited is refused before any field is read, and false is returned.
      cmdSource.notify("Property Type Not Editable",
                              "Property types created by the system cannot be edited",
                              CommandSource.ERROR);
      return false;
    }

    String dataTypeString = getSelectedType();

    String defaultString = defaultField.getText();
    String unitString = unitsField.getText();
    String maxString = maxField.getText();
    String minString = minField.getText();

    // The selected type and the four raw field strings are checked together by the property type.
    // Any non-empty message counts as a validation failure.
    String errorMsg = propertyType.validateFields(dataTypeString, defaultString, unitString,
                                                  maxString, minString);

    if (!errorMsg.equals(""))
    {
      cmdSource.notify("Error validating entries",errorMsg,
                              CommandSource.ERROR);
      System.out.println("Error = "+errorMsg);
      return false;
    }
    else
    {
      // validation OK so execute through the processor so it is undoable
      processor.executeNoException(new AtomicCommand(propertyType,"updateFieldsCmd",
                                                descTextArea.getText(),
                                                dataTypeString,
                                                defaultString,
                                                unitString,
                                                maxString,
                                                minString),
                          "Update Property Type",
                          cmdSource, rootObject);

      // Runs after the command has been handed to the processor. It clears the pending-edit flag,
      // then removes this dialog as an observer so later notifications no longer reach it.
      propertyType.setChanged(false);
      propertyType.removeObserver(this);

      return true;
    }
  }//end acceptChanges

  protected void getHelp() {
    	// Opens the user guide at the section anchored for the property type window, with this
    	// dialog as the parent.
    	MainGUI.getMainGUI().showUserGuide("#PropertyTypeWindow",this);
    }


  /**
   * Restores the property type's changed state, or removes the property type
   * from its root object if it is not in a valid state.
   */
  protected void discardChanges() {
    // check if the property type is valid
    String errorMsg = propertyType.validateMyFields();
    // The model's own stored fields are validated here, not the dialog's text, because the
    // dialog's edits are being thrown away.
    if (!errorMsg.equals(""))
    {
      cmdSource.notify("Error validating entries",propertyType.getName()
                              +" is not in a valid state - removing from "
                              +rootObject.getName(),
                              CommandSource.ERROR);
      System.out.println("Error = "+errorMsg);

      // An invalid type is handed back to its root object with change false instead of having its
      // changed flag restored.
      rootObject.childClosing(false, propertyType);

    } else
    {
      // Both the model flag and the local copy go back to their values at open, so edits made
      // while the dialog was active no longer count as pending.
      propertyType.setChanged(startState);
      changed = startState;
    }

    // Observation always ends here, on both branches, matching acceptChanges.
    propertyType.removeObserver(this);
  }

}// end class PropertyTypeGUI
