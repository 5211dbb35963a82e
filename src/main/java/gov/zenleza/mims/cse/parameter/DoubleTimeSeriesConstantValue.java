package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.ObjectCloner;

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
import java.util.Date;
import java.util.NoSuchElementException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * Constant time series -
 * returns the same value for any time
 */
public class DoubleTimeSeriesConstantValue
   extends LibraryMemberParameterValue
   implements DoubleTimeSeriesValue, CompatibleWithGenericTimeSeries
{
   static final long serialVersionUID = 1L;

   public static final String READABLE_CLASS_NAME =
      "Time Series Constant Value";

   public static final String READABLE_CLASS_NAME_PLURAL =
      "Time Series Constant Values";

   protected double constantValue;

   protected Units units;

   /**
    * Transient, so a deserialized instance reads as closed and must be opened again before
    * getValue or getDate.
    */
   transient boolean isOpen=false;
   /**
    * Dialog outcome: -1 means editable and not yet decided, 5 means apply the edits, 6 means
    * discard them.
    */
   protected transient int valueUpdated;

   /**
    * constructor
    */
   public DoubleTimeSeriesConstantValue(String name){
      super(name);
      // Placeholder units until setUnits is called.
      units = StringUnits.create("not set");
   }

   /**
    * Gets the category of this type for purposes of classifying it in a
    * library view.
    *
    * @return String representing a general description of a category of
    *         values--e.g., "Dates"
    */
   public String getLibraryCategory(){
      return getReadableClassName(false);
   }

   /**
    * Getter for the constant value.
    *
    * @return double representing the constant value.
    */
   public double getConstantValue(){
      return constantValue;
   }

   /**
    * Setter for the constant value.
    *
    * @param value double containing the new value to set.
    */
   public void setConstantValue(double value){
      constantValue = value;
   }

   /**
    * Setter for the constant value.
    *
    * @param value String containing the new value to set.
    */
   public void setConstantValue(String value){
      // Bad or null text sets NaN and notifies the user; no exception reaches the caller.
      try {
         constantValue = java.lang.Double.parseDouble(value.trim());
      } catch (Exception e) {
         constantValue = Double.NaN;
         DefaultUserInteractor.get().notifyOfException(
            "Double Conversion Failure from ["+value+"]", e,
            UserInteractor.ERROR );
      }
   }

   /**
    * Gets a parameter class-descriptive string, in singular or plural form,
    * as appropriate.
    *
    * @param plural Indicates whether or not it is plural.
    * @return java.lang.String
    */
   public String getReadableClassName(boolean plural){
      return plural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME;
   }

   /**
    * Gets the units.
    *
    * @return Units
    */
   public Units getUnits(){
      return units;
   }

   /**
    * Sets the units.
    *
    * @param units The corresponding units value to set.
    */
   public void setUnits(Units units){
      this.units = units;
   }

   /**
    * Edits the parameter value for this library member.
    *
    * @param theEditingInfo
    */
   public void editMember(EditingInfo theEditingInfo){
      DoubleTimeSeriesConstantValue newValue =
         (DoubleTimeSeriesConstantValue)edit((Frame)null, theEditingInfo.allowEditing());

      MimsDatabase db = MIMSProperties.getDatabase();
      try {
         // Only members already in the database are touched: the edited copy is saved when editing
         // is allowed and released in either case.
         if( getDBInfo().isInDB() ){
            if( theEditingInfo.allowEditing() )
               db.saveObject( newValue );
            db.releaseObject( newValue );
         }
      } catch (Exception e) {
         DefaultUserInteractor.get().notifyOfException( "Failure Saving " +
            getLibraryCategory(), e, UserInteractor.ERROR );
      }
   }

   /**
    * In this case, returns 2 by definition of this class.
    *
    * @return 2 by definition of this class.
    */
   public int size(){
      // Two synthetic points, the earliest and latest representable dates, both carrying the
      // constant.
      return 2;
   }

   /**
    * Gets the value at the given index, but does so in a way that
    * suggests that there is an array of values with an underlying order.
    * Index 0 represents the record whose date is the earliest in the
    * set; index (size()-1) represents the record whose date is the
    * latest.
    *
    * @param index in the array of values
    * @return the double value at the given index
    * @throws NoSuchElementException if the time series is not opened or the
    *                                index is outside the data points in the
    *                                time series.
    */
   public double getValue(int index)
   throws NoSuchElementException{
      if( !isOpen )
         throw new NoSuchElementException("Time Series not opened.");
      if( (index >= 0) && (index < size()) )
         return constantValue;
      else
         throw new NoSuchElementException("index exceeds number of records");
   }

   /**
    * Marks this time series as opened.
    */
   public void open()
   throws Exception
   {
      isOpen = true;
   }

   /**
    * Marks this time series as closed.
    */
   public void close(){
      isOpen=false;
   }

   /**
    * Gets the date for the time series at time index.
    * @param index int
    * @return Date
    * @throws NoSuchElementException
    */
   public Date getDate(int index)
   throws NoSuchElementException
   {
      if( !isOpen )
         throw new NoSuchElementException("Time Series not opened.");
      switch(index){
      // Epoch start and Long.MAX_VALUE bound the series, so any date in between falls within it.
      case 0: return new Date(0);
      case 1: return new Date(Long.MAX_VALUE);
      default:
         throw new NoSuchElementException("index exceeds number of records");
      }
   }

   /**
    * Gets the value of this time series at or before the given date.
    *
    * @param d date
    * @return the double value at or before the given date.
    * @throws NoSuchElementException if the time series is not opened.
    *
    * @see DoubleTimeSeriesValue#getValueAtOrBefore
    */
   public double getValueAtOrBefore(Date d)
   throws NoSuchElementException
   {
      // The date is ignored; this still throws when the series is not open.
      return getValue( 0 );
   }

   /**
    * Returns true because every continuous time
    * is represented in the time series.
    *
    * @param date the date to check.
    * @return true
    */
   public boolean isValueAvailableExactlyAtTime(Date date){
      // Needs no open() call.
      return true;
   }

   /**
    * Gets the next time greater than the time supplied as an argument.
    * In this case, the next time is always Long.MAX_VALUE.
    *
    * @param date the date to start from.
    * @return the date.
    */
   public Date getNextTime(Date date){
      // The argument is ignored.
      return new Date(Long.MAX_VALUE);
   }

   //===========================================================
   //  begin CompatibleWithGenericTimeSeries
   //===========================================================
   /**
    * when the implementation is edited, a NEW and UNPERSISTED instance is
    * returned that has been changed.  this prevents database hits later
    * if the change is discarded.  the original is not affected in any way, even
    * if it is persisted
    *
    * @param window
    * @param allowEditing
    * @return the DoubleTimeSeriesValue edited
    */
   public DoubleTimeSeriesValue edit(Window window, boolean allowEditing){
      // set if we are editable
      valueUpdated = allowEditing ? -1 : UserInteractor.NO;
      // allows you to keep changes discarded
      DoubleTimeSeriesConstantValue copy = this;
      // Works on a deep copy so a discarded edit leaves this instance untouched. If copying fails,
      // copy stays this and accepted changes land on the original.
      try {
         copy = (DoubleTimeSeriesConstantValue)ObjectCloner.deepCopy(copy);
      } catch ( Exception e ) {
         // on a deep copy error we just use the original
      }
      // Modal: setVisible(true) below blocks until OK, Cancel or the close box hides the dialog.
      // The window must be a Frame or null, or the cast throws.
      final MDialog dialog = new MDialog((Frame)window, "Edit " +
         getLibraryCategory(), true);

      final JTextField unitsField = new JTextField(copy.getUnits().toString(),
         10);
      final JTextField ctField = new JTextField((new Double(copy.
         getConstantValue())).toString(), 15);

      // Centers a half-screen box, e.g. 1920x1080 gives 960x540 at (480,270). pack() below resizes
      // to the preferred size, so only the position carries through.
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      int width = (int)(size.getWidth()/2.0);
      int height = (int)(size.getHeight()/2.0);
      dialog.setBounds( (int)((size.getWidth()-width)/2.0),
         (int)((size.getHeight()-height)/2.0),
         width, height);

      dialog.setResizable(true);

      Container contentPane = dialog.getContentPane();
      contentPane.setLayout(new BorderLayout());

      dialog.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent we) {
            // The prompt appears only when editing is allowed, and its answer is stored as is, so
            // only a 5 applies the edits. When read-only the value stays 6 and closing discards.
            if (valueUpdated==-1){  // only prompt when editing is allowed
               valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", "Save Changes to Parameter?",
                  UserInteractor.YES_NO,
                  UserInteractor.YES);
            }
            dialog.setVisible(false);
         }
      });

      // Starts from the inherited description, and is applied only when the dialog ends with 5.
      final JTextArea tArea =
         new JTextArea(description, 15, 60);
      tArea.setLineWrap(true);
      tArea.setCaretPosition(0);
      tArea.setEditable(true);
      tArea.setBackground(Color.white);

      JButton okButton = new JButton("OK");
      // Read-only mode disables OK, and nothing else can then set 5, so typing in the fields has
      // no effect.
      okButton.setEnabled(allowEditing);
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            valueUpdated = UserInteractor.YES;
            dialog.setVisible(false);
         }
      });

      JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            valueUpdated = UserInteractor.NO;
            dialog.setVisible(false);
         }
      });

      // Units are shown but cannot be changed here.
      unitsField.setEditable(false);

      Box vBox = new Box(BoxLayout.Y_AXIS);
      vBox.add(Box.createVerticalStrut(10));
      vBox.add(new JLabel(""));
      vBox.add(new LabeledField("Units: ", unitsField));
      vBox.add(new LabeledField("Constant Value: ", ctField));
      vBox.add(Box.createVerticalStrut(10));
      vBox.add(new LabeledField("Description:"));
      vBox.add(new JScrollPane(tArea,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
      contentPane.add(vBox, BorderLayout.NORTH);

      JPanel bPanel = new JPanel(new FlowLayout());
      bPanel.add(okButton);
      bPanel.add(cancelButton);
      contentPane.add(bPanel, BorderLayout.SOUTH);

      dialog.pack();
      dialog.setVisible(true);
      // Only 5 applies the fields. A bad number becomes NaN through setConstantValue(String), and
      // a copy is returned even after Cancel.
      if (valueUpdated == UserInteractor.YES) {
         copy.setConstantValue(ctField.getText());
         copy.setDescription( tArea.getText() );
      }
      dialog.dispose();

      return copy;
   }
}
