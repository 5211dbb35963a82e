package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A named floating-point constant edited through a modal dialog; edits are written to the database
 * only when the object is already stored there.
 */
public class DoubleConstantValue extends DoubleValue {

  static final long serialVersionUID = 1;
  /**  name for readable class name */
  public static final String READABLE_CLASS_NAME = "Floating Point Constant Value";
  /**  name for readable class name plural */
  public static final String READABLE_CLASS_NAME_PLURAL = "Floating Points Constant Values";
  /** value updates */
  protected transient int valueUpdated;
  public DoubleConstantValue( double v) { 
    super( "constant float");
    this.setValue( v);
  }

  public DoubleConstantValue ( String name) {
    super( name);
    this.setValue( 0.0);
  }



  /** 
   * Gets the name that is used to identify this category of element 
   * library.
   * @return A String containing the name that is used to identify this 
   * category of element library.
   */
  public String getLibraryCategory () {
    return ( READABLE_CLASS_NAME);
  }

  /**
   * Edit this object. Allow the user to edit all attributes of this object.
   * @param info the object containing information if editing is allowed
   */
  public void editMember( EditingInfo info) {
    // edit the object,  modifies the description if confirmed
    DoubleConstantValue edited = ( DoubleConstantValue) edit( null, info.allowEditing());
    // edit returns a separate copy, so its description and value are copied back here; after
    // Cancel they equal the current ones.
    this.setDescription( edited.getDescription());
    try {
      this.setValue( edited.getValue());
    } catch ( Exception ignore) {}
    MimsDatabase db = MIMSProperties.getDatabase();
    try {
      // Objects not yet in the database are neither saved nor released. Stored objects are saved
      // only when editing is allowed, but are always released.
      if ( this.getDBInfo().isInDB()) { // this object has already been saved to the DB
        if ( info.allowEditing()) {
          db.saveObject( this);
        }
        db.releaseObject( this);
      }
    } catch ( Exception e) {
      DefaultUserInteractor.get().notifyOfException(
          "Failure Saving " + getLibraryCategory(),
          e, JOptionPane.WARNING_MESSAGE);
    }
  }

  /** 
   * Creates a parameter object from a String. 
   * @param textVal a String that represents a double value.
   * @return a new parameter object with the parameter type and value.
   * @exception Exception  thrown if the String specified is not 
   * parsable as a double
   */
  public DoubleValue createParameterFromText ( String textVal) throws Exception {
    double val = Double.parseDouble( textVal);
    return( new DoubleConstantValue ( val));
  }
  /** 
    Indicates whether the value can be edited.
    @return whether the value can be edited
   */
  public boolean canEditValue() { return( true); }
  /**
   * Obtain edit info for this parameter from the given window.
   * @param parent the parent window
   * @param entryOK true if editing is allowed
   * @return ConstantValue ParameterValue
   */
  public DoubleValue edit ( Window parent, boolean entryOK) {
    // valueUpdated codes: -1 means editing is allowed and no button was pressed yet, 5 applies the
    // edit, 6 discards it. Read-only mode starts at 6.
    this.valueUpdated = entryOK ? -1 : UserInteractor.NO;
    DoubleConstantValue orig = null;
    try {
      // Editing a clone leaves this object unchanged until the caller copies values back. If
      // cloning fails, the dialog edits this object directly.
      orig = ( DoubleConstantValue) this.clone();
    } catch ( java.lang.CloneNotSupportedException ex) {
      orig = this;
    }
    final DoubleConstantValue hold = ( orig != null) ? orig : new DoubleConstantValue( 0.0);  // just in case
    // create an MDialog for editing
    final MDialog dialog = new MDialog ( ( Frame) parent,
        "Edit " + this.getLibraryCategory(), true);
    String value ="";
    try {
      value = Double.toString( hold.getValue());
    } catch (Exception ex) {}
    final JTextField tfValue = new JTextField( value, 20);

    // Half the screen in each dimension, centred; e.g. a 1920x1080 screen gives 960x540 at (480,
    // 270). pack() below then resizes to the preferred size.
    Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
    int width  = (int) (sSize.getWidth()/2.);
    int height = (int) (sSize.getHeight()/2.);
    dialog.setBounds ( (int) ( (sSize.getWidth()-width)/2.), 
        (int) ( (sSize.getHeight()-height)/2.), width, height);
    dialog.setResizable ( true);

    Container contentPane;
    contentPane = dialog.getContentPane();
    contentPane.setLayout( new BorderLayout());

    dialog.addWindowListener( new WindowAdapter() {
      public void windowClosing ( WindowEvent e) {
        // The save prompt appears only while editing is allowed and no button was pressed. Its
        // answer replaces valueUpdated, and only a result of 5 keeps the changes.
        if ( valueUpdated == -1)
          valueUpdated = DefaultUserInteractor.get().selectOption( 
              "User prompt",
              "Save Changes to Parameter?",
              UserInteractor.YES_NO,
              UserInteractor.YES);
                dialog.setVisible( false);
      }
      });

    tfValue.addFocusListener( new java.awt.event.FocusListener() {
      public void focusGained( java.awt.event.FocusEvent event) {}
      public void focusLost( java.awt.event.FocusEvent event) {
        String entry = tfValue.getText();
        try {
          // An empty entry becomes "0.0". An unparsable entry reverts to the held value, or to
          // empty text if that value cannot be read.
          if ( entry == null || (entry != null && entry.length() == 0)) {
           tfValue.setText( "0.0");
          } else {
            // try to parse to the new double
            double value = Double.parseDouble( entry);
          }
        } 
        catch (Exception ignore) { 
          // revert value
          try {
            tfValue.setText( Double.toString( hold.getValue()));
          } catch ( Exception e) {
            tfValue.setText( "");
          }
          // set value back to previous value and write message
          DefaultUserInteractor.get().notify( "Error",
              "Invalid Characters for float value [" + entry + "]", 
              JOptionPane.WARNING_MESSAGE);
        } 
      }
    });

    // fill the description panel
    final JTextArea description = new JTextArea( this.description, 15, 60);
    description.setLineWrap( true);
    description.setCaretPosition( 0);
    description.setEditable( true);
    description.setBackground( Color.white);
    // create OK and Cancel buttons
    JButton OKButton = new JButton( "OK");
    // In read-only mode only Cancel or closing the window leaves the dialog, so valueUpdated stays
    // 6 and nothing is applied.
    OKButton.setEnabled( entryOK);
    OKButton.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed ( ActionEvent actionEvent) {
        valueUpdated = UserInteractor.YES;
        dialog.setVisible( false);
      }
    });

    JButton cancelButton = new JButton( "Cancel");
    cancelButton.addActionListener( new ActionListener() {
      public void actionPerformed ( ActionEvent actionEvent) {
        valueUpdated = UserInteractor.NO;
        dialog.setVisible( false);
      }
    });
    Box textArea = new Box( BoxLayout.Y_AXIS);
    textArea.add( Box.createVerticalStrut( 10));
    textArea.add( new JLabel(""));
    textArea.add( new LabeledField( "Value: ", tfValue));
    textArea.add( Box.createVerticalStrut( 10));
    textArea.add( new LabeledField( "Description:"));
    textArea.add( new JScrollPane( description, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    contentPane.add( textArea, BorderLayout.NORTH);
    JPanel buttonPane = new JPanel ( new FlowLayout());
    buttonPane.add( OKButton);
    buttonPane.add( cancelButton);
    contentPane.add( buttonPane, BorderLayout.SOUTH);
    dialog.pack ();
    dialog.setVisible( true);
    // Runs after the modal dialog is hidden. Text that fails to parse leaves the held value
    // unchanged while the description is still taken.
    if ( this.valueUpdated == UserInteractor.YES) {
      if (tfValue.getText() != null) {
        try {
          hold.setValue( Double.parseDouble(tfValue.getText()));
        } catch ( Exception ignore) {}
      }
      hold.setDescription ( description.getText());
    }
    dialog.dispose();
    return ( hold);
  }
}
