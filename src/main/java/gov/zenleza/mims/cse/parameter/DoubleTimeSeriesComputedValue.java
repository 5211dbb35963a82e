/*
 * Represents a library parameter whose double time series is computed rather than stored. The
 * points are evenly spaced dates from startDate to endDate, and each value comes from a
 * user-written function of time run by a ParameterEvaluator. open() must run before any value is
 * read, because it obtains the evaluator and defines the function on it; close() releases the
 * evaluator. size(), getDate and getIndexAtOrBefore all derive positions from the same step size,
 * so index, date and lookup stay consistent. edit() shows a modal Swing dialog that works on a
 * deep copy and returns that copy on OK, and editMember saves the result to the database.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DoubleTimeSeriesComputedValue extends LibraryMemberParameterValue
implements DoubleTimeSeriesValue , CompatibleWithGenericTimeSeries
{
    static final long serialVersionUID = 1L;

    public static final String READABLE_CLASS_NAME = "Time Series from user defined Function";

    public static final String READABLE_CLASS_NAME_PLURAL =
        "Time Series user defined Function";

    protected Units units;

    /**
     * Body of a one-argument function named "time" that open() defines on the evaluator; getValue
     * passes that argument as epoch milliseconds.
     */
    protected String userFunction = "";

    /**
     * SimpleDateFormat pattern used only to show and parse dates in the edit dialog; the stored
     * dates are plain Date values.
     */
    protected String dateFormat = MIMSProperties.getMimsDateFormat();
    
    /**
     * Start and end both default to the moment of construction, so a new value has a span of 0 and
     * a size of 1.
     */
    protected Date startDate = new Date();

    protected Date endDate = new Date();

    /**
     * Number of stepUnits between points. It must stay positive, because getStepSize multiplies by
     * it and size() divides by the result.
     */
    protected int stepLength = 1;
    
    /**
     * Matched against timeUnits by getStepSize; text not in that list makes each unit worth one
     * millisecond.
     */
    protected String stepUnits = MIMSProperties.getMimsDurationFormat();
  
    
    /**
     * Set only by open(). Being transient, it is not serialized, so a deserialized value has it
     * null and must be opened before getValue.
     */
    private transient ParameterEvaluator evaluator = null;

    /**
     * Outcome of the edit dialog: -1 while edits are pending, otherwise UserInteractor.YES or NO.
     * The dialog's listeners write it on this object, not on the copy, and edit() reads it after
     * the modal dialog returns.
     */
    protected transient int valueUpdated;
    
    /**
     * Parallel to unitFactors: entry i here is worth unitFactors[i] milliseconds, e.g. "days" is
     * 86,400,000 and "weeks" is 604,800,000 (7 days).
     */
    static final String[] timeUnits = {
        "seconds",
        "minutes",
        "hours",
        "days",
        "weeks"
    };
    
    static final long[] unitFactors = {1000,1000*60, 1000*60*60, 1000*60*60*24, 604800000L};
 
    
    public DoubleTimeSeriesComputedValue(String name) {
        super(name);
        this.units = StringUnits.create("not set");
    }

    public String getLibraryCategory() {
        return READABLE_CLASS_NAME;
    }
    
	public Units getUnits(){
		return this.units;
	}

    public void setUnits(Units units){
		this.units = units;
	}

    
    public String getDateFormat() {
        return dateFormat;
    }
	
	public void setDateFormat(String s){
	    dateFormat = s;
	}
	
	
	public String getUserFunction() {
	    return userFunction;
	}
	
	public void setUserFunction(String s){
	    userFunction = s;
	}

	public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    
    public int getStepLength() {
        return stepLength;
    }

    public void setStepLength(int stepLength) {
        this.stepLength = stepLength;
    }
    public String getStepUnits() {
        return stepUnits;
    }

    public void setStepUnits(String stepUnits) {
        this.stepUnits = stepUnits;
    }
  
    
    public void open() throws Exception {
        ParameterSpecifier parSpec = null;
        // Uses the specifier of the parameter reference when both exist; otherwise it falls back
        // to a new Scenario named "temp".
        if (this.parameterReference  != null && this.parameterReference.getParameterSpecifier() != null) {
            parSpec = this.parameterReference.getParameterSpecifier();
        } else {
            parSpec = new Scenario("temp");
        }

        // Releases any evaluator left from an earlier open() before replacing it.
        if (this.evaluator != null){
            this.evaluator.release();
        }
        
        this.evaluator = parSpec.getParameterEvaluator();
        
        // Defines userFunc(time) from the current userFunction text; later changes to that text
        // take effect only after another open().
        this.evaluator.defFunction("userFunc",new String[] {"time"}, this.getUserFunction());
    }
    
    public void close() {
        // Does nothing when open() was never called.
        if (this.evaluator != null){
            evaluator.release();
        }

    }
    
    public synchronized int size() {
       // Counts points from start to end inclusive, flooring the span to whole steps. With end =
       // start + 24 hours and 6-hour steps, 86,400,000 / 21,600,000 + 1 = 5 points. An end a whole
       // step or more before start gives 0 or less, so every index is then rejected.
       long stepSize = getStepSize(this.getStepUnits(),this.getStepLength());
       
       long timeSpan = this.getEndDate().getTime() - this.getStartDate().getTime();
       // the number of steps is capped at Integer.MAX_VALUE
       long ssize = (timeSpan/stepSize) + 1; 
       if(ssize < Integer.MAX_VALUE){
           return (int) ssize;
       }
       return Integer.MAX_VALUE;
    }
    
    public synchronized Date getDate(int index)
    throws NoSuchElementException {
        // The range check against size() means no date past the last whole step is ever produced.
        if (index < 0 || index >= size()){
            throw new NoSuchElementException("Invalid index: " + index);
        }
        long stepSize = getStepSize(this.getStepUnits(),this.getStepLength());
        // Date i is start plus i steps; with 6-hour steps, index 2 is start + 43,200,000 ms.
        long time = this.getStartDate().getTime() + (stepSize * index);
        
        return new Date(time);

    }
	public Date getNextTime(Date now) {
        // Before the start this returns point 0, and after endDate it returns null. At or past the
        // last point, getDate(index + 1) fails its range check, and the catch turns that into
        // null.
        int index = getIndexAtOrBefore(now);
        try {
            switch (index) {
                case -2:
                    return null;
                case -1:
                    return getDate(0);
                case -99:
                    return null;
                default:
                    return getDate(index + 1);
            }
        } catch (Exception e) {
            return null;
        }
	}
/**
 * 
 * @param aTime a Date at which we need the index
 * @return the index which is at a date before or at the passed in
 * aTime; -1 if aTime is before the first date, -99 if it is after
 * the last date
 */
    private int  getIndexAtOrBefore(Date aTime) {
        // getDate(0) throws NoSuchElementException when size() is 0 or less, so this check also
        // needs a non-empty series.
        if(this.getDate(0).getTime() > aTime.getTime()){
            return -1;
        }
        if(aTime.getTime() > this.getEndDate().getTime()){
            return -99;
        }
        long stepSize = getStepSize(this.getStepUnits(),this.getStepLength());
        
        // Floors the offset from start to whole steps. A time after the last point but not after
        // endDate still maps to the last index: start day 0, end day 10 and 3-day steps give
        // points 0, 3, 6, 9, and day 10 yields 10 / 3 = 3.
        return (int)( (aTime.getTime() - this.getStartDate().getTime()) / stepSize);
        
    }
    public boolean isValueAvailableExactlyAtTime(Date aTime) {
        int indexAtOrBefore = getIndexAtOrBefore(aTime);
        try{
        // True only when aTime lands exactly on a grid point, to the millisecond. A time before
        // start or past endDate gives a negative index and returns false.
        if(indexAtOrBefore >= 0 && aTime.getTime() == getDate(indexAtOrBefore).getTime()){
            return true;
        }
        }catch(Exception ex){
            return false; 
        }
        return false;
    }

    public double getValueAtOrBefore(Date aTime)
    throws NoSuchElementException {
        // Step-style lookup: between points the earlier point's value holds. The function is
        // evaluated on each call, and nothing is cached.
        int indexAtOrBefore = getIndexAtOrBefore(aTime);
        switch (indexAtOrBefore) {
            case -2:
                throw new NoSuchElementException(
                        "No dates defined");
            case -1:
                throw new NoSuchElementException(
                        "Out of date range, [" + aTime + "] < first date.");
            case -99:
                throw new NoSuchElementException(
                        "Out of date range, [" + aTime + "] > last date.");
            default:
                return getValue(indexAtOrBefore);
        }

    }

    public synchronized double getValue(int index) throws NoSuchElementException
    {
        // Needs open() to have run, since evaluator is set nowhere else.
        if (index < 0 || index >= size()){
            throw new NoSuchElementException("Invalid index: " + index);
        }
        try {
            Date date = this.getDate(index);
            // The function's time argument is the point's epoch milliseconds as a Double, and its
            // result must be a Double or the cast fails.
            Double daTime = new Double(date.getTime());
            
           return ((Double)evaluator.evalFunction("userFunc", new Object[] { daTime } )).doubleValue();

        } catch (Exception ex){
            // Any evaluator or cast failure is printed and raised as NoSuchElementException for
            // the index, so callers see a single exception type.
            ex.printStackTrace();
            throw new NoSuchElementException("Invalid value found at index: " + index);
        }
    }

    public void editMember(EditingInfo editingInfo) {
		// Runs the dialog without a parent frame; edit returns the copy on OK or this object
		// otherwise.
		DoubleTimeSeriesComputedValue editedCopy =
			(DoubleTimeSeriesComputedValue) this.edit( (Frame) null,
													  editingInfo.
													  allowEditing());
		MimsDatabase db = MIMSProperties.getDatabase();
		try {
			// The result is written only when this object is already in the database: saved if
			// editing was allowed, then released. Database errors are reported to the user, not
			// thrown.
			if (this.getDBInfo().isInDB()) {
				if (editingInfo.allowEditing()) {
					db.saveObject(editedCopy);
				}
				db.releaseObject(editedCopy);
			}
		}
		catch (Exception ex) {
			DefaultUserInteractor.get().notifyOfException("Failure Saving " +
					this.getLibraryCategory(), ex, UserInteractor.ERROR);
		}
	} 
    

    
	public DoubleTimeSeriesValue edit(Window parent, boolean enableEdit) {
       
		// Read-only mode starts as NO, so closing the window neither prompts nor keeps changes;
		// editable mode starts undecided at -1.
		this.valueUpdated = (enableEdit ? -1 : UserInteractor.NO);

		// Choices for the format combo box. When editing is enabled the combo is editable, so
		// other SimpleDateFormat patterns can also be typed.
		String[] dateFormats = { "yyyy/MM/dd",
                				 "yyyyMMdd",
                				 "MM/dd/yyyy",
                				 "MMddyyyy",
                				 "yyyyDDD",
                				 "yyyy/MM/dd HH:mm:ss",
                				 "yyyyMMdd HH:mm:ss",
                				 "MM/dd/yyyy HH:mm:ss",
                				 "MMddyyyy HH:mm:ss",
                				 "yyyyDDD HH:mm:ss" };


		// for editing, we work on a clone so we don't change the original
		// input data if Cancel is pressed
		DoubleTimeSeriesComputedValue copy;
		try {
			copy = (DoubleTimeSeriesComputedValue) ObjectCloner.deepCopy(this);
		}
		catch (Exception ex) {
			// If the deep copy fails, the dialog edits this object itself, and listener writes
			// below then land on it directly, even on Cancel.
			copy = this;
		}
		final DoubleTimeSeriesComputedValue value = copy;

		// The copy gets this object's parameter reference, so open() on it from the right-click
		// test resolves the evaluator through the same specifier.
		value.setParameterReference(this.parameterReference);


		final MDialog dialog = new MDialog( (Frame) parent,
                                            "Edit " +
                                            this.getLibraryCategory(),
						                    true);

		SimpleDateFormat sdf = new SimpleDateFormat(value.getDateFormat());

		final JTextField tfStartDate = new JTextField(20);
		final JTextField tfEndDate = new JTextField(20);
        final JComboBox cbDateFormat = new JComboBox(dateFormats);
		final JTextField tfTimeStep = new JTextField(10);
        final JComboBox cbTimeUnits = new JComboBox(timeUnits);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Half the screen in each direction, centred; pack() below resets the size to the
		// preferred size but keeps this location.
		int dialogWidth = (int) (screenSize.getWidth()/2);
		int dialogHeight = (int) (screenSize.getHeight()/2);
		dialog.setBounds( (int) ( (screenSize.getWidth() - dialogWidth) / 2),
						 (int) ( (screenSize.getHeight() - dialogHeight) / 2),
						 dialogWidth, dialogHeight);
		dialog.setResizable(true);
		Container cp = dialog.getContentPane();

		cp.setLayout(new BorderLayout());
		// Closing the window while edits are pending asks whether to save, and the answer becomes
		// valueUpdated just as OK or Cancel would set it.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (valueUpdated == -1)
					valueUpdated =
                        DefaultUserInteractor.get().selectOption("User prompt",
						"Save Changes to Parameter?",
						UserInteractor.YES_NO,
						UserInteractor.YES);
				dialog.setVisible(false);

			}
		});


		// date edits
		SimpleDateFormat dateFormatter = new SimpleDateFormat(value.getDateFormat());
		tfStartDate.setEditable(enableEdit);
		tfStartDate.setText(value.getStartDate() == null ? "" :
		                    dateFormatter.format(value.getStartDate()));
		// On focus loss the text is parsed with the current format, stored on the copy at once,
		// then rewritten in canonical form (under MM/dd/yyyy, single-digit months and days gain
		// leading zeros). A parse failure is reported and leaves both the text and the stored date
		// unchanged.
		tfStartDate.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
                    SimpleDateFormat format = new SimpleDateFormat(
                        value.getDateFormat());
                    Date d = format.parse(tfStartDate.getText());
				    value.setStartDate(d);
                    tfStartDate.setText(format.format(d));
				}
				catch (Exception ex) {
                    DefaultUserInteractor.get().notifyOfException(
						"Invalid value for Start Date", ex,
						UserInteractor.ERROR);
				}
			} // end focusLost
		});

		tfEndDate.setEditable(enableEdit);
		tfEndDate.setText(value.getEndDate() == null ? "" :
		                  dateFormatter.format(value.getEndDate()));
		// Same parse, store and reformat step as the start date, applied to the end date.
		tfEndDate.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
				    SimpleDateFormat format = new SimpleDateFormat(
					    	value.getDateFormat());
                    java.util.Date d = format.parse(tfEndDate.getText());
				    value.setEndDate(d);
                    tfEndDate.setText(format.format(d));
				}
				catch (Exception ex) {
                    DefaultUserInteractor.get().notifyOfException(
						"Invalid value for End Date", ex,
						UserInteractor.ERROR);
				}
			} // end focusLost
		});

        cbDateFormat.setEditable(enableEdit);
        cbDateFormat.setSelectedItem( value.getDateFormat());
        // Reformats both date fields from the previous pattern to the new one, so the visible text
        // stays parseable by the format now in force. Swing fires this for the deselected and the
        // selected item; by the second event the new pattern is already stored, so both formatters
        // match and the text keeps its form.
        cbDateFormat.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                SimpleDateFormat oldFormatter =
                    new SimpleDateFormat(value.getDateFormat());

                String newDF = (String) cbDateFormat.getSelectedItem();
                value.setDateFormat(newDF);
                SimpleDateFormat newFormatter =
                    new SimpleDateFormat(value.getDateFormat());
                    
                try{
                    java.util.Date d = oldFormatter.parse(tfStartDate.getText());
                    tfStartDate.setText(newFormatter.format(d));
                    tfStartDate.repaint();
                    
                } catch (Exception ex){
                    // leave the text as it is if it cannot be reformatted
                }
                
                try{
                    java.util.Date d = oldFormatter.parse(tfEndDate.getText());
                    tfEndDate.setText(newFormatter.format(d));
                    tfEndDate.repaint();
                } catch (Exception ex){
                    // leave the text as it is if it cannot be reformatted
                }

            }
    });

		// step unit edits
		tfTimeStep.setEditable(enableEdit);
		tfTimeStep.setText( Long.toString(value.getStepLength()) );
        // Accepts only a positive integer and stores it on the copy. Anything else is reported and
        // the stored step length is kept, though the text stays as typed.
        tfTimeStep.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
                    int val = Integer.parseInt(tfTimeStep.getText().trim());
                    if (val <= 0) {
                        throw new NumberFormatException("Step length must be positive: " + val);
                    }
                    if (val != value.getStepLength()) {
                        value.setStepLength(val);
                    }
				}
				catch (Exception ex) {
                    DefaultUserInteractor.get().notifyOfException(
						"Invalid value for Step Length", ex,
						UserInteractor.ERROR);
				}
			} // end focusLost
        });

		cbTimeUnits.setEditable(enableEdit);
		cbTimeUnits.setSelectedItem(value.stepUnits);
        // Stores the unit immediately; a name typed into the editable combo that is not in
        // timeUnits makes getStepSize treat each unit as one millisecond.
        cbTimeUnits.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                value.setStepUnits((String) cbTimeUnits.getSelectedItem());
            }
        });

		// alg text area
		final JTextArea  userFunctionTextArea = new JTextArea(value.getUserFunction(), 10, 60);
        userFunctionTextArea.setLineWrap(true);
        userFunctionTextArea.setCaretPosition(0);
		userFunctionTextArea.setEditable(true);
		userFunctionTextArea.setBackground(Color.white);
		
		// a right click evaluates the function for the first dates as a test
		userFunctionTextArea.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent evt) {
				JTextArea src = (JTextArea)evt.getSource();
				// Only a plain right click counts: the modifiers must equal BUTTON3_MASK exactly,
				// so any held modifier key suppresses the test.
				if(evt.getModifiers() == InputEvent.BUTTON3_MASK){
					try{
						// Pushes the text area into the copy and opens it, so the function is
						// checked against the dates in force now; at most the first 10 points are
						// evaluated.
						value.setUserFunction(src.getText());
						value.open();				
				        
				        String results = "test results of User Function \n";
				        SimpleDateFormat format = new SimpleDateFormat(value.getDateFormat());
				        for(int i=0; i<10 && i < value.size();i++){
				            java.util.Date time  = value.getDate(i);
				            double val = value.getValue(i);
				            results += "value for " + format.format(time) + " is " + val + " \n";
				        }
				        DefaultUserInteractor.get().notify("Test results from user function", 
				                results, UserInteractor.NOTE);
						
					}catch(Exception ex){
						DefaultUserInteractor.get().notifyOfException("Failure evaluating function", 
								ex, UserInteractor.ERROR);
					}
					// close() runs whether or not the test succeeded.
					value.close();
				}
			}
		});
				
		// description text area
		JTextArea ta2 = new JTextArea(value.getDescription(), 10, 60);
        ta2.setLineWrap(true);
        ta2.setCaretPosition(0);
		ta2.setEditable(true);
		ta2.setBackground(Color.white);

		// buttons
		final JButton okB = new JButton("OK");

		// In read-only mode OK is disabled, so only Cancel or closing can end the dialog, and both
		// leave valueUpdated at NO.
		okB.setEnabled(enableEdit);
		okB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				valueUpdated = UserInteractor.YES;
				dialog.setVisible(false);
			}
		});

		final JButton cancelB = new JButton("Cancel");
		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				valueUpdated = UserInteractor.NO;
				dialog.setVisible(false);
			}
		});

		final Box box = new Box(BoxLayout.Y_AXIS);
		
		box.add(Box.createVerticalStrut(10));
		
		
		box.add(new JLabel(""));
		
		box.add(new LabeledField("Date Format: ",
		                cbDateFormat));
		
		box.add(new LabeledField(
				"Start Date: "
				, tfStartDate
				, new JLabel("End Date: ")
				, tfEndDate
		));
		
		box.add(new LabeledField("Time Step: ",
	                tfTimeStep,
	                cbTimeUnits 
	        ));

		box.add(Box.createVerticalStrut(10));
		box.add(new LabeledField("Python User Function(time):"));
		box.add(new JScrollPane(userFunctionTextArea
				, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
				, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
		));

		
		box.add(Box.createVerticalStrut(10));

		
		box.add(new LabeledField("Description:"));
		box.add(new JScrollPane(ta2
                                , JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
								, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
								));

		cp.add(box, BorderLayout.NORTH);

		JPanel panel = new JPanel(new FlowLayout());

		panel.add(okB);
		panel.add(cancelB);

		cp.add(panel, BorderLayout.SOUTH);

		dialog.pack();
		// the dialog is modal, so this blocks until it is closed
		dialog.setVisible(true);
		// On YES every field is read back from the widgets, since a field that never lost focus
		// has not been stored by its listener.
		if (valueUpdated == UserInteractor.YES) {
			value.setDateFormat((String)cbDateFormat.getSelectedItem());
			// need to reparse start/end dates for OK action since formatter
			// may have been changed for the user friendly format for display
			SimpleDateFormat sdf2 = new SimpleDateFormat(value.getDateFormat());
		    try {
		        value.setStartDate(sdf2.parse(tfStartDate.getText()));
		    } catch(Exception e){
		        // A date that cannot be parsed is reported and the last valid date is kept.
		        DefaultUserInteractor.get().notifyOfException("Invalid value for Start Date", e, UserInteractor.ERROR);
		    }
		    try {
		        value.setEndDate(sdf2.parse(tfEndDate.getText()));
		    } catch(Exception e){
		        DefaultUserInteractor.get().notifyOfException("Invalid value for End Date", e, UserInteractor.ERROR);
		    }
		    
			// Step text that is not numeric is reported; it and a step that is not positive leave
			// the previous step length in place.
			try {
			    int len = Integer.parseInt(tfTimeStep.getText().trim());
			    if (len > 0) {
			        value.setStepLength(len);
			    }
			} catch(NumberFormatException e){
			    DefaultUserInteractor.get().notifyOfException("Invalid value for Step Length", e, UserInteractor.ERROR);
			}
			value.setStepUnits((String)cbTimeUnits.getSelectedItem());
			// Apart from the right-click test, the function text and description reach the copy
			// only here.
			value.setUserFunction(userFunctionTextArea.getText());
			value.setDescription(ta2.getText());
			dialog.dispose();
			return value;
		}
		else {
			dialog.dispose();
			// Cancel, a No at the close prompt, and read-only mode all return this object.
			return this;
		}

	} // dialog for edit

    private long getStepSize(String units, int length){
        long retVal = 1;
        // Scans every unit name and keeps the factor of the match; with no match the factor stays
        // 1, so each unit counts as one millisecond.
        for (int i=0;i< timeUnits.length;i++){
            if(units.equals(timeUnits[i])){
                retVal = unitFactors[i];
            } 
        }
        // Multiplies as long, e.g. "hours" with length 6 gives 3,600,000 * 6 = 21,600,000. A
        // length of 0 gives 0, which size() then divides by.
        return retVal*length;
    }
}
