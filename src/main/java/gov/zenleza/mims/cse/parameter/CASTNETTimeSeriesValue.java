package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class is the same as a TimeSeriesValue except that it assumes that the values in a text file
 * follow the CASTNET data format.
 * 
 * <p>This means that:
 *
 * <ol>
 * <li> the delimiter is ','.
 * <li> the first columns hold the site and the date.
 * <li> the column to retrieve is selected in a drop-down list by the user from a list of acceptable values.
 * </ol>
 */
public class CASTNETTimeSeriesValue extends DoubleTimeSeriesFromDelimitedTextFileValue
{
    static final long serialVersionUID = 1L;
    public static final String READABLE_CLASS_NAME = "CASTNET Time Series Value";
    public static final String READABLE_CLASS_NAME_PLURAL = "CASTNET Time Series Values";
    
    /**
     * Parallel tables: index i of fieldNames, fieldUnits and fieldNumbers describes one column, so
     * all three must keep the same length and order. The combo box index is used directly against
     * fieldUnits.
     */
    protected static String[] fieldNames =
        new String[] { "temperature",
                       "delta_temp",
                       "rel_humidity",
                       "solar_radiation",
                       "ozone",
                       "precip",
                       "wind_speed",
                       "wind_direction",
                       "sigma_theta",
                       "flow_rate",
                       "s_wind_speed",
                       "wetness",
                       "mod_metdata"};
    protected static String[] fieldUnits =
        new String[] { "degrees C",
                       "degrees C",
                       "percent",
                       "watt/m2",
                       "ppb",
                       "mm/hr",
                       "m/sec",
                       "degrees",
                       "degrees",
                       "liters/min",
                       "m/s",
                       "percent",
                       "yyyymmddhhmmss" };
    /**
     * Value columns, counted from 0. getValue also reads column n + 1 as the flag for column n. So
     * with the comma delimiter, temperature is column 2 and its flag is column 3.
     */
    protected static int[] fieldNumbers =
        new int[] { 2, // temperature
                    4, // delta_temp
                    6, // rel_humidity
                    8, // solar_radiation
                    10, // ozone
                    12, // precip
                    14, // wind_speed
                    16, // wind_direction,
                    18, // sigma_theta
                    20, // flow rate
                    22, // s_wind_speed
                    24, // wetness
                    27, // mod_metdata
        };
    
    // the first column in the file is reserved for a sitename
    protected static int siteField = 0;
    
    // the second column is reserved for the date
    protected static int dateField =  1;
  
    /**
     * Empty fields must keep their positions for the fixed column numbers to line up, so repeated
     * commas are not merged. Times are read in EST with no daylight saving.
     */
    public CASTNETTimeSeriesValue(String nm)
    {
        super(nm);
        
        // set the default value of dateLabel as an empty string
        this.dateLabel = "";
        this.setDelimiter(","); // default
        this.setTreatMultipleDelimiterAsOne(false);
        this.setTimeZone("EST");
        this.setApplyDaylightSavings(false);
    }

    public String getLibraryCategory()
    {
        return READABLE_CLASS_NAME;
    }
    
    public String[] getValueLabels()
    {
        return fieldNames;
    }
    
    /**
     * Returns -1 for a name not in fieldNames.
     */
    protected int getFieldNumber(String fieldName)
    {
        for(int i = 0; i < fieldNames.length; i++)
            if(fieldNames[i].equals(fieldName)) return fieldNumbers[i];
        return -1;
    }
    
    /**
     * Return the Date corresponding to the time series at the given index. 
     *
     * @param index the index in the time series that the date should correspond to.
     *
     * @return the date corresponding to the record at the given index.
     *
     * @throws NoSuchElementException if the date could not be parsed with the format
     * yyyy-MM-dd HH:mm:ss.
     */
    public Date getDate(int index) throws NoSuchElementException
    {
        Integer key = new Integer(index);
        // Parsed dates are cached by record index, and the cached date already includes the
        // one-hour shift, so repeated calls return the same instant.
        if (buffer.containsDate(key)) return buffer.retrieveDate(key);
        // Characters 8 to 26 of the record must hold the 19-character "yyyy-MM-dd HH:mm:ss" text.
        // A shorter record throws StringIndexOutOfBoundsException here, outside the try.
        String dateStr = buffer.getRecord(index).substring(8,27);
        
        try
        {

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Only the raw offset of the configured zone is copied into a GMT-based zone, so the
            // parse ignores daylight saving. With EST (-5 h), "2000-07-01 12:00:00" parses to
            // 17:00 UTC even in summer.
            int timeZoneOffset = TimeZone.getTimeZone(this.getTimeZone()).getRawOffset();

            TimeZone tz = TimeZone.getTimeZone("GMT");
            tz.setRawOffset(timeZoneOffset);
            fmt.setTimeZone(tz);
            Date date = fmt.parse(dateStr);
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeZone(fmt.getTimeZone());
            cal.setTime(date);
            // Example: a record stamped 12:00 local becomes 13:00 local (18:00 UTC for EST).
            cal.add(Calendar.HOUR,1); // shift the parsed date forward by one hour
            date = cal.getTime();
            buffer.add(key,date);
            return date;
        }

        catch(Exception e)
        {
            // Any parse or calendar failure is reported as NoSuchElementException carrying the
            // offending text.
            throw new NoSuchElementException("Invalid date [" + dateStr + "] for format [" + "yyyy-MM-dd HH:mm:ss" +  "]");
        }
        
    }
    
    /**
     * Return the double value that is contained in the field that corresponds to the value label.
     * The field following the value (fieldNumber + 1) is checked first: if it is not blank, not ","
     * and does not start with "<", Double.NaN is returned. Otherwise super.getValue is called.
     *
     * @param index the index in the time series
     *
     * @return the value at the given index, or Double.NaN
     */
    public double getValue(int index) throws NoSuchElementException
    {
        String str = this.getValueAsString(index, this.getFieldNumber(this.getValueLabel()) + 1);
        // The value is read only when its flag column is empty, a bare comma, or starts with "<".
        // Any other flag text, for example "I", yields NaN without parsing the value.
        if (!str.equals("") && !str.equals(",")&& !str.startsWith("<")) return Double.NaN;
        
        return super.getValue(index);
    }
    
    /**
     * Edits go to a deep copy, so Cancel leaves this object untouched. If copying fails, this
     * object itself is edited. The returned object is the copy (or this) whatever button was
     * pressed.
     */
    public DoubleTimeSeriesValue edit(Window parentFrame, boolean editable)
    {
        // -1: not set, 5: OK, 6: cancel
        this.valueUpdated = editable?-1:UserInteractor.NO;
        
        CASTNETTimeSeriesValue tempValue;
        try
        {
            tempValue =(CASTNETTimeSeriesValue) ObjectCloner.deepCopy(this);
        }
        catch(Exception e)
        {
            tempValue = this;
        }
        
        final CASTNETTimeSeriesValue value = tempValue;
        value.refresh();
        final MDialog dialog =new MDialog((Frame)parentFrame,
                                           "Edit "+this.getLibraryCategory(),
                                           true);
        
        final JTextField tfFileName =  new JTextField(value.getFileName(), 40);
        
        final JComboBox lblValueLabel = new JComboBox(fieldNames);
        lblValueLabel.setSelectedItem(value.getValueLabel());
        
        // Example: a 1920x1080 screen gives a 960x540 box at (480, 270). The later pack() replaces
        // the size but keeps this position.
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int w = (int)(dimension.getWidth()/2.0);
        int h = (int)(dimension.getHeight()/2.0);
        int x = (int)((dimension.getWidth() - w)/2.0);
        int y = (int)((dimension.getHeight() - h)/2.0);
        dialog.setBounds(x, y, w, h);
        dialog.setResizable(true);
        
        Container dContent =  dialog.getContentPane();
        dContent.setLayout(new BorderLayout());
        

        dialog.addWindowListener(
            new WindowAdapter(){
                public void windowClosing(WindowEvent e){                                   
                   // The save prompt appears only when neither OK nor Cancel was pressed. Its
                   // result is compared with 5 after the dialog closes.
                   if (valueUpdated == -1)
                   {
                         valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", "Save Changes to Parameter?", UserInteractor.YES_NO, UserInteractor.YES);
                   }
                   dialog.setVisible(false);                                 
                } 
            }
        ); 
        tfFileName.addActionListener(    
           new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               { 
                 // Pressing Enter applies the file name to the working value at once, before OK.
                 // On the copy this is discarded by Cancel; on the fallback path it is not.
                 value.setFileName(tfFileName.getText());
                 value.refresh();
               }
           }
        ); 
        final JTextArea  taDescription = new JTextArea(description,15,60);
        taDescription.setLineWrap(true);
        taDescription.setCaretPosition(0);
        taDescription.setEditable(true);
        taDescription.setBackground(Color.white);
        
       
        JButton btnOk = new JButton("OK");
        btnOk.setEnabled(editable);        
        btnOk.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    valueUpdated = UserInteractor.YES;
                    dialog.setVisible(false);
                }
            }
        );
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    valueUpdated = UserInteractor.NO;
                    dialog.setVisible(false);
                }
            }
        );
        Box dBox = new Box(BoxLayout.Y_AXIS);
        dBox.add(Box.createVerticalStrut(10));
        dBox.add(new JLabel(""));
        LabeledField  lbFld = new LabeledField("File Name: ", tfFileName);
        dBox.add(lbFld);
        lbFld = new LabeledField("Value label: ", lblValueLabel);
        dBox.add(lbFld);
        dBox.add(Box.createVerticalStrut(10));
        dBox.add(new LabeledField("Description:"));
        dBox.add(new JScrollPane(taDescription,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        dContent.add(dBox, BorderLayout.NORTH);
        
        JPanel pButtons = new JPanel(new FlowLayout());       
        pButtons.add(btnOk);
        pButtons.add(btnCancel);
        dContent.add(pButtons ,BorderLayout.SOUTH);
      
        dialog.pack();
        
        // The dialog is modal, so this call blocks until one of the handlers hides it.
        dialog.setVisible(true);
        
        if (valueUpdated == UserInteractor.YES)
        {
            value.setFileName(tfFileName.getText());

            int index = lblValueLabel.getSelectedIndex();
            // getSelectedIndex is -1 when nothing is selected; label, units and field number then
            // stay as they were.
            if( index >= 0)
            {
               value.setValueLabel(fieldNames[index]); 
               value.setUnits(StringUnits.create(fieldUnits[index]));
               // The field tables are static, so looking the number up through this gives the same
               // result as through value.
               value.fieldNumber = this.getFieldNumber(value.getValueLabel());
            }
            value.setDescription(taDescription.getText());
            value.refresh();
        }
        
        // Disposed on every outcome, after the field values have been read.
        dialog.dispose();
        return value;
        
    }

}
