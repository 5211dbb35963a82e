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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * ParameterValue which stores the timeseries in memory.
 */
public class DoubleTimeSeriesInMemoryValue 
  extends LibraryMemberParameterValue 
  implements DoubleTimeSeriesValue, CompatibleWithGenericTimeSeries 
{
  static final long serialVersionUID = 1L;
  /** Readable name of the library member objects */
  public static final String READABLE_CLASS_NAME = "Time Series in Memory Value";
  /** Plural of READABLE_CLASS_NAME */
  public static final String READABLE_CLASS_NAME_PLURAL = READABLE_CLASS_NAME + "s";

  /** The units in which the value is measured */
  protected Units units = null;

  /** The format that the dates in the database are stored as. */
  protected String dateFormat = MIMSProperties.getMimsDateFormat();
  /** The timezone for the current dates. Default to GMT. */
  protected String timeZone   = "GMT";
  /**
   * Whether to apply the daylight savings time adjustment. Default to false.
   */
  protected boolean applyDaylightSavings = false;

  /** Number of elements to add to values when current capacity reached */
  private int blockSize = 50;
  /** The actual value of each point */
  private double [] values = new double[blockSize];
  /** The date and time of each value */
  private ArrayList dates = new ArrayList();
  /** Whether the time series is open. */
  transient boolean isOpen = false;

  /** 
   * State of the edit dialog: -1 while editing is in progress, 5 if the
   * edits are to be kept, 6 if they are discarded; when the dialog is closed
   * by the window cross, the option selected by the user.
   */ 
  protected transient int valueUpdated;

  /**
   * These are filled on first use by classForName in createEditTable.
   */
  static Class stringClass;
  static Class doubleClass;

  /** Construct a double time series parameter value.
   * @param id ID of parameter value.
   */
  public DoubleTimeSeriesInMemoryValue(String id) {
    super(id);
    // Units read "not set" until setUnits is called.
    units = StringUnits.create("not set");
  }

  /** Overrides <code>getLibraryCategory</code> in 
   * <code>LibraryMemberParameterValue</code>.
   */
  public String getLibraryCategory() {
    return READABLE_CLASS_NAME;
  }

  /** Get the units for the time series. */
  public Units getUnits() {
    return units;
  }

  /** Set the units for the time series. */
  public void setUnits(Units units) {
    this.units = units;
  }

  /** Set format for scanning date strings from input. */
  public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }

  /** Get format for scanning date strings from input. */
  public String getDateFormat() { return dateFormat; }

  /** Set whether to apply the daylight savings time adjustment. */
  public void setApplyDaylightSavings(boolean applyDaylightSavings) { 
    this.applyDaylightSavings = applyDaylightSavings; 
  }
  /** Get whether to apply the daylight savings time adjustment. */
  public boolean getApplyDaylightSavings() { return applyDaylightSavings; }

  /** Set the timezone which the dates are stored at. */
  public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

  /** Get the timezone which the dates are stored at. */
  public String getTimeZone() { return timeZone; }

  /** Edits this value. */
  public void editMember(EditingInfo info) {

    // edit returns either the edited copy or this, unchanged. The result is saved only when
    // editing was allowed, but released whenever it is in the database. If saveObject throws,
    // releaseObject is skipped and the failure is only reported.
    DoubleTimeSeriesInMemoryValue edited = 
      (DoubleTimeSeriesInMemoryValue)edit((Frame)null, info.allowEditing());

    MimsDatabase database = MIMSProperties.getDatabase();

    try {
      if (edited.getDBInfo().isInDB()) {
        if (info.allowEditing()) {
          database.saveObject(edited);
        }
        database.releaseObject(edited);
      }
    } catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException("Failure Saving "
          + getLibraryCategory(), e, UserInteractor.ERROR);
    }
  }


  /** Appends a new value. */
  public synchronized void append(Date date, double newValue) 
    throws IllegalArgumentException 
  {
    // Dates must rise strictly. A date equal to the last one is rejected as well as an earlier
    // one, so the series never holds two values for one instant.
    int n = dates.size();

    // Ensure that date is later than most recent time
    if (n > 0) {
      Date lastTime = (Date)dates.get(n-1);
      if (date.getTime() <= lastTime.getTime()) 
        throw new IllegalArgumentException("Date/time " + date + 
          " must be later than " + lastTime + ".");
    }

    // Increase vector length if necessary.
    if (n%blockSize == 0) {
      double [] newValues = new double[n+blockSize];
      System.arraycopy(values, 0, newValues, 0, n);
      values = newValues;
    }
    values[n] = newValue;
    dates.add(date);
  }

  /** Removes values specified by the input array of indices. */
  public synchronized void removeValues(int [] indexes) {

    ArrayList tmpDates = new ArrayList(dates);
    double [] tmpValues = new double[dates.size()];
    System.arraycopy(values, 0, tmpValues, 0, dates.size());

    // Treat this just like append, but excluding the rows that
    // are to be removed.
    dates.clear();
    // Rebuilding through append keeps the capacity rule. Surviving rows keep their order, so its
    // date check always passes. Indexes that are out of range or repeated remove nothing extra.
    values = new double[blockSize];
    
    // Loop once for each row in table. See if its index exists in
    // vector of values to be removed. If it isn't include it.
    for (int i=0; i<tmpDates.size(); ++i) {
      boolean doAppend = true;
      // Every row is compared with every index, so the index array need not be sorted.
      for (int j=0; j<indexes.length; j++) {
        if (indexes[j] == i) {
          // set doAppend to false if the index appears in indexes.
          doAppend = false;
        }
      }
      if (doAppend) {
        append((Date)tmpDates.get(i), tmpValues[i]);
      }
    }
  }


  /** Insert a new value. */
  public synchronized void insertAt(int index, Date date, double newValue) {
    // The date is added without comparing it to its neighbours, so callers must pick one that
    // keeps the series ascending. An index past size() makes ArrayList.add throw before values is
    // touched.
    dates.add(index, date);
    double [] newValues = null;
    
    // increase holding capacity if necessary
    if (dates.size() > values.length) {
      newValues = new double[values.length+blockSize];
    } else {
      newValues = new double[values.length];
    }
    for (int i=0; i<index; i++) {
      newValues[i] = values[i];
    }
    newValues[index] = newValue;
    // Rows from index onward move one slot right. The bound uses the new size, so the old last row
    // at size()-2 lands at size()-1.
    for (int i=index; i<dates.size()-1; i++) {
      newValues[i+1] = values[i];
    }
    values = newValues;
  }


  /** For all time values within input range generates values all equal to 0. */
  public synchronized void generateValues(Date start, long interval, int numSteps) {

    int i;

    // Remove any data previously stored in instance
    dates.clear();
    // This replaces the whole series rather than adding to it. A numSteps of zero or less leaves
    // it empty.
    values = new double[blockSize];

    // The calendar uses the JVM default time zone, not the timeZone field.
    GregorianCalendar date = new GregorianCalendar();
    date.setTime(start); 

    // adding times in seconds unless the step size takes more than the integer size.
    int unit = GregorianCalendar.SECOND;
    // interval is in seconds, and the cast below needs an int. Above Integer.MAX_VALUE it is
    // counted in minutes, then in hours. Integer division drops the remainder: 3,000,000,000 s
    // becomes 50,000,000 minutes, and 3,000,000,030 s loses its 30 seconds.
    if (interval > Integer.MAX_VALUE) {
      // switch to minutes
      interval = interval/60;
      unit = GregorianCalendar.MINUTE;
    } 
    if (interval > Integer.MAX_VALUE) {
      // switch to hours
      interval = interval/60;
      unit = GregorianCalendar.HOUR;
    } 

    // Define a time/value pair for each time step and append to series.
    for (i=0; i<numSteps; i++) {
      // Each step goes through append. With two or more steps, a zero or negative interval makes
      // the second append throw IllegalArgumentException, leaving one row.
      append(date.getTime(), 0);
      date.add(unit, (int)interval);
    }
  }


  /** Get the number of timsteps in time series */
  public synchronized int size() { return dates.size(); }


  /** Get the date for a specified value index */
  public synchronized Date getDate(int i) 
    throws NoSuchElementException 
  {
    if (i >= 0 && i < dates.size()) {
      return (Date)dates.get(i);
    } else {
      throw new NoSuchElementException("Invalid index: " + i);
    }
  }


  /** Set the date for a specified value index */
  public synchronized void setDate(int i, Date date) 
    throws NoSuchElementException
  {
    if (i < 0 || i >= dates.size()) {
      throw new NoSuchElementException("Invalid index: " + i);
    }
    // Make sure that values are sequential once set
    if ((i > 0 && !date.after(getDate(i-1))) || 
        (i+1 < size() && !date.before(getDate(i+1)))) {
      throw new NoSuchElementException(
        "Date value for element [" + i + 
        "] out of order");
    }
    dates.set(i, date);
  }


  /** Set the date for a specified value index. */
  public synchronized void setDate(int i, String dateString) 
    throws NoSuchElementException 
  {
    if (i < 0 || i >= dates.size()) {
      throw new NoSuchElementException("Invalid index: " + i);
    } else { 
      // Parse and ordering failures are shown to the user, not thrown, so a bad date typed in the
      // table leaves the old date in place. Only a bad index propagates. Parsing uses the current
      // dateFormat in the JVM default time zone.
      try {
        SimpleDateFormat formatter = new SimpleDateFormat(this.getDateFormat());
        setDate(i, formatter.parse(dateString));
      } catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException("Invalid date String ["
            + dateString + "] for format [" + getDateFormat() + "]", e, UserInteractor.ERROR);
      }
    }
  }


  /** Get the value for a specified index value */
  public synchronized double getValue(int i) 
    throws NoSuchElementException 
  { 
    if (i >= 0 && i < dates.size()) {
      return values[i];
    } else {
      throw new NoSuchElementException("Invalid index: " + i);
    }
  }


  /** Set the value for a specified index value */
  public synchronized void setValue(int i, double value) 
    throws NoSuchElementException 
  { 
    if (i >= 0 && i < dates.size()) {
      values[i] = value;
    } else {
      throw new NoSuchElementException("Invalid index: " + i);
    }
  }


  /** 
   * Gets the value in the timeseries whose date/time is the latest one
   * that is <= date. 
   * No interpolation is done by this method. 
   */
  public double getValueAtOrBefore(Date date) 
    throws NoSuchElementException 
  {
    // The codes come from getIndexAtOrBefore, and each becomes a NoSuchElementException with its
    // own message.
    int index = getIndexAtOrBefore(date);
    switch (index) {
      case -1: // first date is after the date
       throw new java.util.NoSuchElementException(
         "Out of date range, [" + date + "] < first date.");
      case -99: // last date is before the date
       throw new java.util.NoSuchElementException(
         "Out of date range, [" + date + "] > last date.");
      case -2: // no dates defined
       throw new java.util.NoSuchElementException("No dates defined");
      default:
         return getValue(index);
     }
  }


  /**
   * Return true if there is a value for the time series which occurs exactly
   * at the input time; false otherwise. 
   * @param time Time to check.
   */
  public boolean isValueAvailableExactlyAtTime(Date time) 
  { 
    int dateIndex = getIndexAtOrBefore(time);
    try {
      // Negative codes fail the first test, so an empty series or a time outside the range reports
      // no match.
      return dateIndex >= 0 && 
        time.getTime() == getDate(dateIndex).getTime();
    } catch (Exception e) {
      return false;
    }
  }


  /**
   * Get the next time associated with the input date or return null 
  */
  public Date getNextTime(Date date)  
  { 
    Date ret = null;
    // Before the first date, the next time is the first date. An exact match returns the following
    // date. At the last date, getDate(idx+1) throws and the catch returns null, as for codes -99
    // and -2.
    int idx = getIndexAtOrBefore(date);
    try {
      switch(idx) {
        case -1:
          ret = getDate(0);
          break;
        case -99:
        case -2:
          ret = null;
          break;
        default:
          ret = getDate(idx+1);
      }
    } catch (Exception e) {
      ret =  null;
    }
    return ret;
  }


  /** Open time  series input file */
  public void open() throws Exception 
  { 
    // Checking time series by reading the whole time series might be an option.
    if (dates.isEmpty()) {
      throw new IOException("No dates defined"); 
    }
  }
  /** Close time series input file */
  public void close() {}


  /**
   * Get the index of the of the value whose date is <= searchDate or various
   * error codes. 
   * @param searchDate Date being searched for.
   * @return the index, or -1 if the first date is after the search date,
   * -99 if the search date is after the last date, -2 if no dates are defined.
   */
  private int getIndexAtOrBefore(Date searchDate) {
    
    // Check to see if date is after the last date in series. 
    // If so, return an error code.
    // If the dates aren't defined for some reason, handle this as well.
    int nvalues = size();
    // This is a linear scan for the last date <= searchDate. With dates 10, 20, 30, searching 5
    // gives -1, 20 or 25 gives 1, 30 gives 2 and 35 gives -99. An empty series makes getDate(0)
    // throw, and the catch turns that into -2.
    int index = 1;
    try {
      Date curDate = getDate(0);
      if (curDate.getTime() > searchDate.getTime()) {
        return  -1;
      } else {
        while (index < nvalues) {
          curDate = getDate(index);
          if (searchDate.getTime() < curDate.getTime()) {
            break;
          }
          index++;
        }
      }
      // Reaching the end means no date was later than searchDate. Only an exact match with the
      // last date counts as in range; anything later gives -99.
      if (index == nvalues && 
        searchDate.getTime() != curDate.getTime()) {
        return -99;
      }
    } catch (Exception e) {
      return -2;
    }
    return index-1;
  }
  


  /** 
   * Edit a value. A separate copy of the object is made and edited and
   * changes to the original object are only made if the edit is saved.
   * @return The object which was edited.
   */
  public DoubleTimeSeriesValue edit(Window owner, boolean editFlag) {

    // Object to be edited
    DoubleTimeSeriesInMemoryValue editedValue = null;

    boolean editable = editFlag;
    // In view-only mode the state starts at 6 (discard), so closing the window never prompts and
    // this is returned.
    valueUpdated = editFlag? -1: UserInteractor.NO;

    // definition of the fomat of the date fields that may be selected in
    // the format combo box
    String [] dateFormats = { "yyyy/MM/dd", "yyyyMMdd", 
      "MM/dd/yyyy", "MMddyyyy", 
      "yyyyDDD", 
      "yyyy/MM/dd HH:mm:ss", "yyyyMMdd HH:mm:ss", 
      "MM/dd/yyyy HH:mm:ss", "MMddyyyy HH:mm:ss", 
      "yyyyDDD HH:mm:ss"};

    Object [] timeZoneArray = DoubleTimeSeriesGenericType.getTimeZones(false).toArray();

    try {
      // When the deep copy fails, table edits go straight into this object, and Cancel cannot undo
      // them.
      editedValue = (DoubleTimeSeriesInMemoryValue)ObjectCloner.deepCopy(this);
    } catch (Exception e) {
      editedValue = this;
    }
    final DoubleTimeSeriesInMemoryValue editCopy = editedValue;

    // The dialog creted for the editing panel is final as it needs to be 
    // accessed by inner classes 'ok', 'cancel' and the list of date times.
    final MDialog dialog = new MDialog ((Frame)owner,
      "Edit "+this.getLibraryCategory(), true);
    // units field
    final JTextField unitsField = new JTextField(editCopy.getUnits().toString(), 10);

    /* The 2 combo boxes are established outside the class definition as they are
       accessed by inner classes. */
    final JComboBox cbDateFormat = new JComboBox(dateFormats);
    final JComboBox timeZoneBox  = new JComboBox(timeZoneArray);
    final JCheckBox cbDaylightSavings = new JCheckBox("Apply Daylight Savings Adjustment");

    // create the edit table and get the JTable
    final JTable table = createEditTable(editCopy);

    // define some buttons to be used in the panel
    final JButton insertRowButton  = new JButton ("Insert Row");
    final JButton jbDelete         = new JButton ("Delete Row");
    final JButton generateRowsButton = new JButton ("Generate Rows");

    // Make the initial date and time settings of the menus ( may have come from an object 
    // loaded from the database) to overwrite the defaults
    timeZoneBox.setSelectedItem(editCopy.getTimeZone());    
    timeZoneBox.setToolTipText(TimeZone.getTimeZone((String)timeZoneBox.getSelectedItem()).getDisplayName());
    cbDaylightSavings.setSelected(editCopy.applyDaylightSavings);
    cbDateFormat.setSelectedItem(editCopy.getDateFormat());        

    // define what to do in case the user has altered selection in 
    // the date format combo box
    cbDateFormat.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        editCopy.setDateFormat((String)cbDateFormat.getSelectedItem());
        table.revalidate();
        table.repaint();
      }
    });

    // On a 1920x1080 screen, for example, the dialog is 960x720 at (480, 180).
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int dialogWidth = (int)(d.getWidth()/2.);  // the dialog takes only half of the width
    int dialogHeight = (int)(d.getHeight()/1.5);  // and 2/3 of the height
    // and is placed at the center of the screen (approximately)
    dialog.setBounds((int)((d.getWidth()-dialogWidth)/2.), (int)((d.getHeight()-dialogHeight)/2.),
        dialogWidth, dialogHeight);
    dialog.setResizable(true);

    // define the container in which things go
    Container container = dialog.getContentPane();
    container.setLayout(new BorderLayout());

    // If the MDialog which defines the editor for the value is closed by the 
    // cross then the user is asked whether to save the changes
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // stop the editing of the tablecell (if it was in progress)
        // to make sure the latest edit has taken place
        if ( table.isEditing() ) {
          table.getCellEditor().stopCellEditing();
        }
        // The prompt appears only while the state is still -1. The selected option becomes the
        // state, and only 5 keeps the edits.
        if (valueUpdated == -1)
          valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", 
              "Save Changes to Parameter?", 
              UserInteractor.YES_NO, 
              UserInteractor.YES);
        dialog.setVisible(false);
      }
    });

    // define the Description Panel
    JTextArea descArea = 
      new JTextArea (editCopy.getDescription(), 5, 60);
    descArea.setLineWrap(true);
    descArea.setCaretPosition(0);
    descArea.setEditable(true);
    descArea.setBackground(java.awt.Color.white);

    // define buttons for OK and Cancel
    JButton okButt = new JButton ("OK");
    okButt.setEnabled (editFlag);
    okButt.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // stop the editing of the tablecell (if it was in progress)
        // to make sure the latest edit has taken place
        if ( table.isEditing() ) {
          table.getCellEditor().stopCellEditing();
        }
        // Hiding the modal dialog returns control to the setVisible(true) call further down in
        // edit.
        valueUpdated = UserInteractor.YES;
        dialog.setVisible(false);
      }
    });
    JButton cancelButt = new JButton ("Cancel");
    cancelButt.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        valueUpdated = UserInteractor.NO;
        dialog.setVisible(false);
      }
    });

    unitsField.setEditable(false);
    Box fieldBox = new Box(BoxLayout.Y_AXIS);
    fieldBox.add(Box.createVerticalStrut(10));
    fieldBox.add(new JLabel(""));
    fieldBox.add(new LabeledField("Units: ", unitsField));
    fieldBox.add(new LabeledField("Date Format: ", cbDateFormat));
    fieldBox.add(new LabeledField("Time Zone: ", timeZoneBox, cbDaylightSavings));
    fieldBox.add(Box.createVerticalStrut(10));
    fieldBox.add(new LabeledField("Description:"));
    fieldBox.add(new JScrollPane (descArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

    // define the main panel of the edit window
    JPanel mainEditPanel = new JPanel(new BorderLayout());
    mainEditPanel.setBackground(java.awt.Color.gray);
    mainEditPanel.setBorder(BorderFactory.createEtchedBorder());
    // this mean the panel will take the extra space if the JDialog is resized
    mainEditPanel.add(new JScrollPane(table), BorderLayout.CENTER);
    // panel with buttons for tweaking the table itself
    JPanel butPanel = new JPanel(new FlowLayout());
    butPanel.add(insertRowButton);
    butPanel.add(jbDelete);
    butPanel.add(generateRowsButton);
    mainEditPanel.add(butPanel, BorderLayout.SOUTH);

    // set a listener to the table so that we can set the state of the delete 
    // rows button to enabled or disabled, unless the object is not editable, in which case
    // it always remains disabled
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // This waits for the selection to settle. Delete is enabled only with rows selected and
        // editing allowed.
        if (e.getValueIsAdjusting()) return;
        jbDelete.setEnabled ((table.getSelectedRowCount()>0) && editable);
      }
    });

    // define the insert row action
    insertRowButton.setEnabled (editFlag);
    insertRowButton.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Insert after the selected row (or at the end), with the date one
        // second after the date of the preceding row
        int idx = (table.getSelectedRowCount()>0)?table.getSelectedRow()+1:editCopy.size();

        // stop the editing of the tablecell (if it was in progress)
        // to make sure the latest edit has taken place
        if ( table.isEditing() ) {
          table.getCellEditor().stopCellEditing();
        }

        Date d = new Date();
        if (idx > 0) {
          GregorianCalendar date = new GregorianCalendar();
          date.setTime(editCopy.getDate(idx-1));
          date.add(GregorianCalendar.SECOND, 1);
          d = date.getTime();
        }
        editCopy.insertAt(idx, d, 0.0);
        table.clearSelection();
        table.revalidate();
        // select the new row
        table.setRowSelectionInterval(idx, idx);
        table.repaint();
        // If this is the first row then make it the current editing cell
        if (table.getRowCount()==1) {
          table.editCellAt(0, 0);
          // stop the editing of the tablecell (if it was in progress)
          // to make sure the latest edit has taken place
          if ( table.isEditing() ) {
            table.getCellEditor().stopCellEditing();
          }
        }
      }
    });

    // define the delete rows action
    jbDelete.setEnabled (false);
    jbDelete.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // stop the editing of the tablecell (if it was in progress)
        // to make sure the latest edit has taken place
        if ( table.isEditing() ) {
          table.getCellEditor().stopCellEditing();
        }
        // Selected table rows are used directly as series indexes; no sorter is installed, so they
        // match.
        editCopy.removeValues(table.getSelectedRows());
        table.clearSelection();
        table.revalidate();
        table.repaint();
      }
    });

    // define the generate rows action
    generateRowsButton.setEnabled (editFlag);
    generateRowsButton.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        defineAndCreateValues(dialog, editCopy);
        table.clearSelection();
        table.revalidate();
        table.repaint();
      }
    });

    // define the box that contains the buttons OK and Cancel
    JPanel buttonBox  = new JPanel(new FlowLayout());
    buttonBox.add(okButt);
    buttonBox.add(cancelButt);

    // add everything to the container
    container.add(fieldBox, BorderLayout.NORTH);
    container.add(mainEditPanel, BorderLayout.CENTER);
    container.add(buttonBox, BorderLayout.SOUTH);


    // make the dialog visible
    dialog.setVisible(true);

    // now check if valueUpdated was updated to something diffrent than
    // table default value
    if (valueUpdated == UserInteractor.YES) {
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();
      }
      // Format, time zone, daylight flag and description are taken from the widgets only when
      // edits are kept. Units are shown read-only and never change here.
      editCopy.setDateFormat((String)cbDateFormat.getSelectedItem());
      editCopy.setTimeZone((String)timeZoneBox.getSelectedItem());
      editCopy.setApplyDaylightSavings(cbDaylightSavings.isSelected());
      editCopy.setDescription(descArea.getText());
      dialog.dispose();
      return editCopy;
    } else { // return the unedited object
      dialog.dispose();
      return this;
    }
  }


  /** Create the table for editing. */
  private JTable createEditTable(final DoubleTimeSeriesInMemoryValue value) {

    // Create table model
    final DoubleTimeSeriesInMemoryValue valueCopy = value;

    final String [] columnNames =  
      { "Dates", "Values" };

    // Class objects are looked up once and cached in static fields shared by all instances.
    final Class [] columnClasses = { 
      stringClass  == null ? stringClass 
        = classForName("java.lang.String") : stringClass, 
      doubleClass  == null ? doubleClass 
        = classForName("java.lang.Double") : doubleClass
    };

    AbstractTableModel tableModel = new AbstractTableModel() {

      public int getColumnCount() {  return columnNames.length; }
      public int getRowCount() { return valueCopy.size(); }

      public Object getValueAt (int row, int col) {
        Object obj = null;
        // Dates are shown as text in the current format, so column 0 is String-typed and edits go
        // through setDate(String).
        if (col == 0) {
          SimpleDateFormat formatter = new SimpleDateFormat(valueCopy.getDateFormat());
          obj = formatter.format(valueCopy.getDate(row));
        } else {
          obj = new Double (valueCopy.getValue(row));
        }
        return obj;
      }

      public String getColumnName (int col) { return columnNames[col]; }

      public Class getColumnClass (int col) { return columnClasses[col]; }

      // all the cells will be editable
      public boolean isCellEditable (int row, int col) { return true; }

      public void setValueAt (Object value, int row, int col) {
        if (col == 0 ) {
          valueCopy.setDate(row, (String)value);
        } else {
          // Column 1 is declared as Double, so edited values arrive here as Double.
          valueCopy.setValue(row, ((Double)value).doubleValue());
        }
        fireTableCellUpdated(row, col);

      }
    };

    JTable table = new JTable(tableModel);
    table.setBackground(MIMSProperties.getNonHighLightColor());
    table.setSelectionBackground(MIMSProperties.getHighLightColor());
    table.setSelectionForeground(Color.black);
    table.setGridColor(Color.black);
    table.setRowSelectionAllowed(true);
    // use the DoubleEditor for the Double column
    table.setDefaultEditor((doubleClass == null) ? doubleClass 
        = classForName("java.lang.Double") : doubleClass, new DoubleEditor());
    // Make the first value the current editing cell, which forces the
    // table to set up its editor component.
    table.editCellAt(0, 0);
    // stop the editing of the tablecell (if it was in progress)
    // to make sure the latest edit has taken place
    if ( table.isEditing() ) {
      table.getCellEditor().stopCellEditing();
    }
    return table;
  }


  /** 
   * Define and create the time series. 
   */
  private void defineAndCreateValues(MDialog parent, 
    final DoubleTimeSeriesInMemoryValue value) 
  {
    // Time step units
    String [] timeUnits = new String [] {"seconds", "minutes", "hours", "days", "weeks"};
    // These are seconds per unit, in the order of timeUnits, and the combo index picks the factor.
    final long [] timeValue  = new long[]{1, 60, 3600, 24*3600, 7*24*3600};

    // Local vars:
    final SimpleDateFormat sdf = new SimpleDateFormat(value.getDateFormat());

    final DoubleTimeSeriesInMemoryValue valueCopy = value;

    // The dialog creted for the editing panel is final as it needs to be
    // accessed by inner classes 'ok', 'cancel' and the list of date times.
    final MDialog dialog = new MDialog (parent, "Define Time Series", true);

    // get the panel components
    JTextField startDate  = new JTextField(sdf.format(new Date()), 20);
    JTextField timeStep   = new JTextField (10);
    JComboBox  units      = new JComboBox (timeUnits);
    JTextField numTimes   = new JTextField (10);

    JButton ok            = new JButton ("OK");
    JButton cancel        = new JButton ("Cancel");

    // select seconds as the initial time step unit
    units.setSelectedIndex (0);

    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int w = (int)(d.getWidth()/2.);          // 1/2 the width
    int h = (int)(d.getHeight()/2.);         // 1/2 the height
        dialog.setBounds((int)((d.getWidth()-w)/2.), (int)((d.getHeight()-h)/2.), w, h);
    dialog.setResizable(true);

    // define the container in which things go
    Container container = dialog.getContentPane();
    container.setLayout(new BorderLayout());

    // If the MDialog which defines the editor for the value is closed by the
    // cross then it is disposed
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dialog.dispose();
      }
    });

    // define the action to carry out when OK is selected
    ok. addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // get the date
          Date date = sdf.parse(startDate.getText());
          // get the step size
          long v = Integer.parseInt(timeStep.getText().trim());

          // get the number of steps
          int n = Integer.parseInt(numTimes.getText().trim());

          // adjust step size for units back to seconds.
          v = v*timeValue[units.getSelectedIndex()];
          valueCopy.generateValues(date, v, n);
          dialog.setVisible(false);
        } catch (Exception ex) {
          DefaultUserInteractor.get().notifyOfException("Invalid or missing input data", ex,
              UserInteractor.ERROR);
        }
      }
    });

    // define the action taken if cancel is selected
    cancel. addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
      }
    });

    Box fieldBox = new Box(BoxLayout.Y_AXIS);
    fieldBox.add(Box.createVerticalStrut(10));
    fieldBox.add(new JLabel(""));
    fieldBox.add(new LabeledField("Start Date: ", startDate));
    fieldBox.add(new LabeledField("Time Step: ", timeStep, 
          new JLabel("Units:"), units));
    fieldBox.add(new LabeledField("Number of Steps: ", numTimes));
    fieldBox.add(Box.createVerticalStrut(10));

    // define the box that contains the buttons OK and Cancel
    JPanel buttonBox  = new JPanel(new FlowLayout());
    buttonBox.add (ok);
    buttonBox.add (cancel);

    container.add (fieldBox, BorderLayout.NORTH);
    container.add (buttonBox, BorderLayout.SOUTH);
    // pack() replaces the size set earlier with the preferred size; the position set there is
    // kept.
    dialog.pack();
    dialog.setVisible (true);
  }

  static Class classForName (String className) {
    try {
      return Class.forName (className);
    } catch (ClassNotFoundException e) {
      // The checked exception becomes an error, so the call can sit inline in expressions such as
      // the column class array.
      throw new NoClassDefFoundError (e.getMessage());
    }
  }
}
