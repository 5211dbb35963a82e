/*
 * Reads one column of a delimited text file as a series of doubles. open() resolves the file name,
 * expanding "${" expressions through the parameter evaluator, then takes a FileBuffer from a
 * static map keyed by absolute path, so every value reading the same file shares one reader and
 * line cache. It opens that buffer and finds the column whose title matches the value label.
 * getValue and getValueAsString then fetch lines through the buffer and split out that column. The
 * buffer counts its opens, so each open() needs a matching close(); the last close drops the
 * buffer from the map. edit() works on a copy in a modal dialog and writes the chosen settings
 * back only when OK is pressed.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.ObjectCloner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.python.core.PyException;

/**
 * A double series read from one field of a delimited text file.
 */
public class DoubleSeriesFromDelimitedTextFileValue extends
		LibraryMemberParameterValue implements DoubleSeriesValue,
		CompatibleWithGenericDoubleSeries {

	static final long serialVersionUID = 1L;

	public static final String READABLE_CLASS_NAME = "Double Series from File Value";
	public static final String READABLE_CLASS_NAME_PLURAL = "Double Series from File Values";

	protected String fileName = "";
	protected String valueLabel = "";
	/**
	 * Passed to StringTokenizer as the delimiter set, so each character of this string acts as a
	 * separator on its own.
	 */
	protected String delimiter = "\t";
	/**
	 * When true, runs of delimiters collapse into one separator; when false, delimiters come back
	 * as tokens and are counted, so empty fields keep their positions.
	 */
	protected boolean treatMultipleDelimiterAsOne = true;
	/**
	 * Never read from the file; the dialog only shows it, read-only.
	 */
	protected Units units = StringUnits.create("not set");
	protected boolean recognizeMissingValue = false;
	/**
	 * Only used when recognizeMissingValue is set; NaN here turns substitution off in getValue.
	 */
	protected double missingValue = 0;
	
	/**
	 * -1 means editing is allowed and no choice has been made yet; otherwise it holds
	 * UserInteractor.YES or NO, set by the dialog's buttons or by the prompt on window close.
	 */
	protected transient int valueUpdated;

	/**
	 * Zero-based column index of valueLabel in the title line, or -1 when no title matches;
	 * recomputed by open() and refresh().
	 */
	protected transient int fieldNumber;

	/**
	 * Static and keyed by absolute file path, so instances that open the same file share one
	 * FileBuffer and its open count.
	 */
	protected static TreeMap fileBuffers;
	/**
	 * Transient, so it is not carried through serialization and stays null until open() assigns
	 * it.
	 */
	protected transient FileBuffer buffer;

	public DoubleSeriesFromDelimitedTextFileValue(String name) {
		super(name);
	}

	public String getReadableClassName(boolean plural) {
		if (plural) {
			return READABLE_CLASS_NAME_PLURAL;
		}
		return READABLE_CLASS_NAME;
	}

	public Units getUnits() {
		return units;
	}

	public void setUnits(Units units) {
		this.units = units;
	}
	
	public String getLibraryCategory() {
		return getReadableClassName(false);
	}

	public void editMember(EditingInfo editingInfo) {
		// edit() returns the edited copy, or this when copying failed; that returned object is
		// what gets saved and released below.
		DoubleSeriesFromDelimitedTextFileValue pvOriginal = (DoubleSeriesFromDelimitedTextFileValue) edit(
				(Frame) null, editingInfo.allowEditing());

		MimsDatabase localDB = MIMSProperties.getDatabase();
		try {
			// Objects not held in the database are edited in memory only and nothing is saved.
			if (getDBInfo().isInDB()) {
				if (editingInfo.allowEditing()) {
					localDB.saveObject(pvOriginal);
				}
				localDB.releaseObject(pvOriginal);
			}
		} catch (Exception ex) {
			DefaultUserInteractor.get().notifyOfException(
					"Failure Saving " + getLibraryCategory(), ex, UserInteractor.ERROR);
		}

	}

	// -----------------------------------------------------------------
	// Implementation of DoubleSeriesValue
	// -----------------------------------------------------------------

	/**
	 * Returns the size of this double series.
	 */
	public int size() {
		// Zero until open() has attached a buffer.
		return buffer == null ? 0 : buffer.numberOfRecords;
	}

	/**
	 * returns the value at a given index, i.e. a given record in the file
	 * series file.
	 * 
	 * @exception NoSuchElementException
	 *                is thrown if the index exceeds the number of elements in
	 *                the series file.
	 */
	public double getValue(int index) throws NoSuchElementException {
		Integer rec = new Integer(index);
		// Checked before getRecord, because getRecord itself may load the line into the cache.
		boolean inBuffer = buffer.containsRecord(rec);
		String line = buffer.getRecord(index);
		// The field check comes after getRecord, so an out-of-range index fails there first, with
		// the record error rather than this one.
		if (this.fieldNumber < 0) {
			String msg = "No valid fields defined.";
			String[] labels = this.getValueLabels();
			// "No Labels" is the placeholder that getValueLabels returns when there is no title
			// line, so it is not listed as a valid field.
			if (labels.length > 0 && !labels[0].equals("No Labels")) {
				msg = "Valid fields = {";
				for (int i = 0; i < labels.length; i++) {
					msg += labels[i] + ((i == labels.length-1)? "}" : ", ");
				}
			}
			throw new NoSuchElementException("Invalid field [" + valueLabel
					+ "] defined. " + msg);
		}
		if (line != null) {
			String strVal = getField(this.fieldNumber, line);
			try {
				// A field past the end of the line comes back null, and trim() then throws; that
				// case and any unparsable text both end in the catch below and yield NaN.
				Double d = new Double(strVal.trim());
				if (!inBuffer) {
					buffer.add(rec, line);
				}				
				if (getRecognizeMissingValue() && !Double.isNaN(getMissingValue())) {
					double dd = d.doubleValue();					
					if (!Double.isNaN(dd)) {
						// Values are compared at four decimal places: with missing value -999, a
						// reading of -999.00004 gives round(-9990000.4) = -9990000 on both sides,
						// so it becomes NaN.
						if (Math.round(10000*dd) == Math.round(10000*getMissingValue())) {
							dd = Double.NaN;
						}
					}
					return dd;										
				}
				return d.doubleValue();
			} catch (Exception ex) {				
				return Double.NaN;
			}
		} else {
			throw new NoSuchElementException("index [" + index
					+ "] exceeds number of records");
		}
	}

	/**
	 * returns the value at a given index as a String
	 * 
	 * @see #getValue
	 */
	public String getValueAsString(int index) throws NoSuchElementException {
		return getValueAsString(index, this.fieldNumber);
	}

	/**
	 * Returns the value at a given index and field.
	 * 
	 * @see #getValue
	 */
	public String getValueAsString(int index, int field)
			throws NoSuchElementException {
		String line = buffer.getRecord(index);
		if (line != null) {
			String strVal = getField(field, line);
			// A field past the end of the line becomes an empty string here instead of null.
			strVal = strVal != null ? strVal.trim() : "";
			// Strips one leading quote and, if present, one trailing quote: "\"abc\"" becomes abc,
			// and a lone "\"" becomes an empty string.
			if (strVal.length() > 0 && strVal.charAt(0) == '"') {
				strVal = strVal.substring(1);
				int last = strVal.length() - 1;
				if (last >= 0) {
					if (strVal.charAt(last) == '"') {
						strVal = strVal.substring(0, last);
					}
				}
			}
			return strVal;
		} else {
			throw new NoSuchElementException("index [" + index
					+ "] exceeds number of records");
		}
	}

	/**
	 * Returns the labels of all the fields as defined by the title line in the
	 * delimited file.
	 */
	public String[] getValueLabels() {
		if (buffer != null && buffer.titleLine != null) {
			// Tokenizes without returning delimiters, so runs of delimiters collapse here whatever
			// treatMultipleDelimiterAsOne says.
			StringTokenizer tk = new StringTokenizer(buffer.titleLine,
					this.delimiter);
			String[] labels = new String[tk.countTokens()];
			int n = 0;
			while (tk.hasMoreTokens()) {
				labels[n] = tk.nextToken();
				n++;
			}
			return labels;
		} else {
			return new String[] { "No Labels" };
		}
	}

	// -----------------------------------------------------------------
	// public methods
	// -----------------------------------------------------------------

	public void setFileName(String s) {
		this.fileName = s;
	}

	public void setValueLabel(String s) {
		this.valueLabel = s;
	}

	public void setDelimiter(String s) {
		this.delimiter = s;
	}

	public void setTreatMultipleDelimiterAsOne(boolean b) {
		this.treatMultipleDelimiterAsOne = b;
	}
	
	public void setRecognizeMissingValue(boolean b) {
		this.recognizeMissingValue = b;
	}
	
	public void setMissingValue(double d) {
		this.missingValue = d;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getValueLabel() {
		return valueLabel;
	}

	public String getDelimiter() {
		return this.delimiter;
	}

	public boolean getTreatMultipleDelimiterAsOne() {
		return this.treatMultipleDelimiterAsOne;
	}
	
	public boolean getRecognizeMissingValue() {
		return this.recognizeMissingValue;
	}
	
	public double getMissingValue() {
		return this.missingValue;
	}


	/**
	 * Opens the series file and the underlying file buffer.
	 */
	public void open() throws Exception {
		String fName = getEvaluatedFilename();
		// Null also covers a "${" name that could not be evaluated, so evaluation failures are
		// reported here as an undefined file name.
		if (fName == null) {
			String name = "";
			if (this.parameterReference != null) {
				name = parameterReference.getParameterType().getName();
			}
			throw new IOException("File name is not defined for series "
					+ name);
		}
		File f = new File(fName);
		if (f.exists() && f.isFile()) {
			// Once assigned, the buffer is reused, so a second open() on the same instance only
			// raises the buffer's open count.
			if (buffer == null) {
                if (fileBuffers == null) {
                    fileBuffers = new TreeMap();
                }
                String path = f.getAbsolutePath();
                if (fileBuffers.containsKey(path)) {
                    buffer = (FileBuffer) fileBuffers.get(path);
                } else {
                    buffer = new FileBuffer();
                    fileBuffers.put(path, buffer);
                }
			}
			// FileBuffer.open rereads the file only on its first open or when the file length has
			// changed since the last read.
			buffer.open(f);
			// Must run after buffer.open, which sets the title line that getFieldNumber tokenizes.
			fieldNumber = getFieldNumber(valueLabel);
		} else {
			throw new IOException("File [" + f.getAbsolutePath()
					+ "] does not exist");
		}
	}

	/**
	 * Returns whether the underlying is open.
	 */
	public boolean isOpen() {
		return (buffer != null && buffer.numberOfOpens > 0);
	}

	/**
	 * Closes the underlying file buffer.
	 */
	public void close() {
		if (buffer != null && buffer.numberOfOpens > 0) {
			buffer.close();
			// The map entry is found by evaluating the file name again; clearing buffer lets the
			// next open() build a fresh buffer.
			if (buffer.numberOfOpens <= 0) {
			    File f = new File(getEvaluatedFilename());
			    String path = f.getAbsolutePath();
			    if (fileBuffers.containsKey(path)) {
		            fileBuffers.remove(path);
		            buffer = null;
		        }
			}
		}
	}

	/**
	 * Refreshes this series file by the underlying file buffer.
	 */
	public void refresh() {
		// Does nothing unless the buffer is open, because refresh needs the reader that open()
		// creates.
		if (buffer != null && buffer.numberOfOpens > 0) {
			buffer.refresh();
			this.fieldNumber = this.getFieldNumber(valueLabel);
		}
	}
	
	public String getEvaluatedFilename() {
		if (fileName == null) {
			return null;
		}
		String result = null;
		// Only names containing "${" go through the evaluator; any other name is used literally.
		if (fileName.indexOf("${") >= 0) {
			if (parameterReference != null && parameterReference.getParameterSpecifier() != null) {
				ParameterEvaluator evaluator = null;
				ParameterSpecifier ps = null;
				try {
				    // When the reference points to another parameter, the evaluator comes from the
				    // ultimate provider rather than this reference's own specifier.
				    ps = parameterReference.isParameterAReference() ? 
				            parameterReference.getUltimateProvider() : parameterReference.parameterSpecifier;
					evaluator = ps.getParameterEvaluator();
					result = evaluator.getEvaluatedText(fileName);
					result = FileMethods.setFileSeparators(result, File.separatorChar);
				} catch (Exception ex) {
					// Evaluation failures are printed and turned into null, which open() then
					// reports.
					ex.printStackTrace();
					result = null;
				} finally {
					// Released in finally, so the evaluator is returned even when evaluation
					// throws.
					if (evaluator != null) {
						evaluator.release();
					}
				}
			}
		} else {
			result = fileName;
		}
		return result;
	}

	// -----------------------------------------------------------------
	// protected methods
	// -----------------------------------------------------------------
	/**
	 * Returns the field number of the field with a given <code>labelName</code>.
	 */
	protected int getFieldNumber(String labelName) {
		// Passing !flag as returnDelims makes the tokenizer hand back delimiter tokens only when
		// runs are not collapsed.
		StringTokenizer tk = new StringTokenizer(buffer.titleLine, delimiter,
				!getTreatMultipleDelimiterAsOne());
		int n = 0;
		while (tk.hasMoreTokens()) {
			String s = tk.nextToken();
			if (s.equals(labelName)) {
				return n;
			} else if (this.getTreatMultipleDelimiterAsOne()) {
				n++;
			} else if (s.equals(delimiter)){
				n++;
			}
		}
		return -1;
	}

	/**
	 * Returns a field given the field index and a delimited line.
	 * 
	 * @param index
	 *            the field index
	 */
	protected String getField(int index, String line) {		
		// Insert a space between consecutive commas.
		while (line.indexOf(",,") >= 0) {
			int k = line.indexOf(",,");
			line = line.substring(0,k+1) + " " + line.substring(k+1);
		}		
		StringTokenizer tk = new StringTokenizer(line, delimiter,
				!getTreatMultipleDelimiterAsOne());
		int n = 0;
		while (tk.hasMoreTokens()) {
			String s = tk.nextToken();
			if (n == index) {
				return s;
			} else if (this.getTreatMultipleDelimiterAsOne()) {
				n++;
			} else if (s.equals(delimiter)){
				n++;
			}
		}
		// Returned when the line has fewer fields than index + 1.
		return null;
	}

	/**
	 * Implementation of LibraryMemberParamterValue
	 */
	public DoubleSeriesValue edit(Window frame, boolean canEdit) {
		// A read-only dialog starts at NO, so closing its window never prompts to save.
		valueUpdated = canEdit? -1 : UserInteractor.NO;
		String[] delimiters = {"\t", " ", ","};
		String[] delimiterNames = {"tab","space","comma"};
		DoubleSeriesFromDelimitedTextFileValue copy = null;
		try {
			copy = (DoubleSeriesFromDelimitedTextFileValue) ObjectCloner
					.deepCopy(this);
		} catch (Exception e) {
			// If copying fails, the dialog edits this object directly.
			copy = this;
		}
		final DoubleSeriesFromDelimitedTextFileValue value = copy != null ? copy
				: new DoubleSeriesFromDelimitedTextFileValue("new series");
		value.setParameterReference(this.parameterReference);
		try {
			// Failures are ignored so the dialog still opens when the file is missing or the name
			// is unset; the labels then show "No Labels".
			value.open();
		} catch (Exception ignored) {
		}
		int n = 0;
		if (value.delimiter == null) {
			value.delimiter = "\t";
		}
		// A delimiter other than the three listed leaves n at 0, so the combo box shows tab.
		for (int k = 0; k < delimiters.length; k++) {
			if (value.delimiter.equals(delimiters[k])) {
				n = k;
				break;
			}
		}
		final MDialog dialog = new MDialog((Frame) frame,
				"Edit " + getLibraryCategory(), true);
		final JTextField tfFileName = new JTextField(value.getFileName(), 40);
		final JComboBox cbDelimiter = new JComboBox(delimiterNames);
		final JComboBox cbValueLabels = new JComboBox();
		// Taken from this object rather than the copy, and shown read-only further down.
		final JTextField tfUnits = new JTextField(units != null ? units
				.toString() : "", 10);

		final JCheckBox cbtreatMultipleDelimiterAsOne = new JCheckBox(
				"Treat Multiple Delimiter As One");
		final JCheckBox cbrecognizeMissingValue = new JCheckBox();
		final JTextField tfMissingValue = new JTextField(Double.isNaN(value.getMissingValue()) ? "NaN" : Double.toString(value.getMissingValue()),10);
		

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = (int) (screenSize.getWidth() / 2.0);
		int height = (int) (screenSize.getHeight() / 2.0);
		dialog.setBounds((int) ((screenSize.getWidth() - width) / 2.0),
				(int) ((screenSize.getHeight() - height) / 2.0), width, height);
		dialog.setResizable(true);
		Container c = dialog.getContentPane();
		c.setLayout(new java.awt.BorderLayout());

		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Prompts only when editing is allowed and neither OK nor Cancel has already set
				// the outcome.
				if (valueUpdated == -1) {
					valueUpdated = DefaultUserInteractor.get().selectOption(
							"User prompt", "Save Changes to Parameter?",
							UserInteractor.YES_NO, UserInteractor.YES);
				}
				dialog.setVisible(false);
			}
		});

		tfFileName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				value.setFileName(tfFileName.getText());
				value.refresh();
			}
		});
		tfFileName.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				JTextField tf = (JTextField) evt.getSource();
				// A right-click pops up the file name with its "${" expressions evaluated.
				if (evt.getModifiers() == MouseEvent.BUTTON3_MASK) {
					showEvaluatedString(dialog, "File Name = ", tf.getText(),
							tf.getX(), tf.getY());
				}
			}
		});
		// Reloads the title line so the label list below reflects the current delimiter settings.
		value.refresh();

		String[] labels = value.getValueLabels();
		cbValueLabels.removeAllItems();
		// Editable, so a label that is not in the title line can still be typed.
		cbValueLabels.setEditable(true);
		for (int k = 0; k < labels.length; k++) {
			cbValueLabels.addItem(labels[k]);
		}
		cbValueLabels.setSelectedItem(value.getValueLabel());

		cbDelimiter.setSelectedItem(delimiterNames[n]);
		cbDelimiter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// A negative index (no selection) falls back to tab.
				int n = cbDelimiter.getSelectedIndex() >= 0 ? cbDelimiter
						.getSelectedIndex() : 0;
				value.setDelimiter(delimiters[n]);
				value.refresh();
			}
		});
		cbtreatMultipleDelimiterAsOne.setSelected(value
				.getTreatMultipleDelimiterAsOne());
		cbtreatMultipleDelimiterAsOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				value.setTreatMultipleDelimiterAsOne(cbtreatMultipleDelimiterAsOne.isSelected());
				value.refresh();
			}
		});		
		tfUnits.setEditable(false);
		
		tfMissingValue.setEnabled(value.getRecognizeMissingValue());				
		tfMissingValue.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				
			}
			public void focusLost(FocusEvent e) {
				try {
					// Text that does not parse is replaced by "NaN" when focus leaves the field.
					Double.parseDouble(tfMissingValue.getText());
				} catch (Exception ex) {
					tfMissingValue.setText("NaN");
				}
			}			
		});
		cbrecognizeMissingValue.setSelected(value.getRecognizeMissingValue());
		cbrecognizeMissingValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				tfMissingValue.setEnabled(cbrecognizeMissingValue.isSelected());
			}
		});

		JTextArea taDescription = new JTextArea(description, 15, 60);
		taDescription.setLineWrap(true);
		taDescription.setCaretPosition(0);
		taDescription.setEditable(true);
		taDescription.setBackground(Color.white);

		final JButton btOK = new JButton("OK");
		btOK.setEnabled(canEdit);
		btOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				valueUpdated = UserInteractor.YES;
				dialog.setVisible(false);
			}
		});
		JButton btCancel = new JButton("Cancel");
		btCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				valueUpdated = UserInteractor.NO;
				dialog.setVisible(false);
			}
		});

		Box panel = new Box(BoxLayout.Y_AXIS);
		panel.add(Box.createVerticalStrut(10));
		panel.add(new JLabel(""));
		panel.add(new LabeledField("File Name: ", tfFileName));
		panel.add(new LabeledField("Delimiter: ", cbDelimiter, cbtreatMultipleDelimiterAsOne));
		panel.add(new LabeledField("Value label: ", cbValueLabels,
				new JLabel("Units:"), tfUnits));
		panel.add(new LabeledField("Recognize Missing Value: ", cbrecognizeMissingValue, new JLabel("Missing Value: "), tfMissingValue));
		panel.add(Box.createVerticalStrut(10));
		panel.add(new LabeledField("Description:"));
		JScrollPane sp = new JScrollPane(taDescription,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panel.add(sp);
		c.add(panel, BorderLayout.NORTH);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(btOK);
		buttonPanel.add(btCancel);
		c.add(buttonPanel, BorderLayout.SOUTH);

		dialog.pack();
		// The dialog is modal, so this call blocks until a button or the window close hides it,
		// and valueUpdated is final after that.
		dialog.setVisible(true);
		if (valueUpdated == UserInteractor.YES) {
			value.setFileName(tfFileName.getText());
			value.setValueLabel((String) cbValueLabels.getSelectedItem());
			n = cbDelimiter.getSelectedIndex() >= 0 ? cbDelimiter
					.getSelectedIndex() : 0;
			value.setDelimiter(delimiters[n]);
			value.setTreatMultipleDelimiterAsOne(cbtreatMultipleDelimiterAsOne.isSelected());
			value.setRecognizeMissingValue(cbrecognizeMissingValue.isSelected());
			try {
			    // An unparsable entry stores NaN, which turns off missing-value substitution in
			    // getValue.
			    value.setMissingValue(Double.parseDouble(tfMissingValue.getText()));
			} catch (Exception ex) {
			    value.setMissingValue(Double.NaN);
			}
						
			value.setDescription(taDescription.getText());
			value.refresh();
		}
		// Balances the open() made at the start; if that open failed, there is no open buffer and
		// this does nothing.
		value.close();
		dialog.dispose();
		return value;
	}
	
	protected void showEvaluatedString(Component comp, String header,
            String txt, int x, int y) {
        String msg = header + txt;
        if (txt != null && txt.length() > 0 && parameterReference != null && 
                parameterReference.getParameterSpecifier() != null) {
            ParameterEvaluator evaluator = null;
            try {
                evaluator = parameterReference.getParameterSpecifier().getParameterEvaluator();
                String s = evaluator.getEvaluatedText(txt);
                msg = header + s;
            } catch (PyException ex) {
                msg = evaluator.getErrorMessage();
            } catch (Exception ex) {
                msg = ex.getMessage() + ", " + evaluator.getErrorMessage();
            }
            if (evaluator != null) {
                evaluator.release();
            }
        }
        JPopupMenu menu = new JPopupMenu();
        menu.add(new JMenuItem(msg));
        menu.show(comp, x, y);
    }
	
	// -----------------------------------------------------------------
    // INNER CLASS
    // -----------------------------------------------------------------
	protected class FileBuffer {
		protected File file;
		protected LineNumberReader fileReader;
		/**
		 * Most lines the cache keeps before add() evicts half of them.
		 */
		protected int bufferSize = 30;
		/**
		 * Cached lines keyed by zero-based record index; being a TreeMap, firstKey() is the lowest
		 * index, which add() evicts first.
		 */
		protected TreeMap recordTable = new TreeMap();
		protected int numberOfRecords = 0;
		protected String titleLine;
		/**
		 * Lines at the top of the file that are not records; only one is ever read as the title.
		 */
		protected int numberOfTitleLines = 1;
		protected int numberOfFields = 0;
		protected int numberOfOpens = 0;
		/**
		 * Compared with the current file length in open() to decide whether the file must be read
		 * again.
		 */
		private long fileSize = 0l; // the size of the associated file
		
		protected FileBuffer() {		    
		}
		// --------------------------------------------------
		// open/close
		// --------------------------------------------------
		public synchronized void open(File f) throws Exception {		    
		    // Rereads on the first open or when the file length has changed; otherwise only the
		    // count rises.
		    if (numberOfOpens == 0 || f.length() != this.fileSize) {
				file = f;
				fileReader = new LineNumberReader(new FileReader(file));
				fileSize = file.length();
				titleLine = fileReader.readLine();
				numberOfFields = new StringTokenizer(titleLine, getDelimiter(),
						!getTreatMultipleDelimiterAsOne()).countTokens();
				// Reset the number of records.
				this.numberOfRecords = -this.numberOfTitleLines;
				// Counts lines with a second reader, so fileReader stays just after the title
				// line.
				final BufferedReader reader = new BufferedReader(new FileReader(file));
				while (reader.readLine() != null) {
					numberOfRecords++;
				}				
				reader.close();
			}
			numberOfOpens++;
		}
		
		public synchronized void close() {
			numberOfOpens--;
			// The reader is closed only when the last user closes; errors while closing are
			// ignored.
			if (numberOfOpens <= 0) {				
				try {
					fileReader.close();
				} catch (Exception ex) {
				}
			}
		}
		public void refresh() {
			if (fileReader != null) {
				try {
					// Clears the cache first, because cached lines may no longer match the reread
					// file.
					clear();
					fileReader.close();
					fileReader = new LineNumberReader(new FileReader(file));
					titleLine = fileReader.readLine();
					numberOfFields = new StringTokenizer(titleLine,
							getDelimiter(), !getTreatMultipleDelimiterAsOne())
							.countTokens();
					
					this.numberOfRecords = -this.numberOfTitleLines;
					final BufferedReader reader = new BufferedReader(new FileReader(file));					
					while (reader.readLine() != null) {
						numberOfRecords++;
                    }					
					reader.close();					
				} catch (IOException ex) {
					// On a read failure the buffer becomes empty, with no title and no records,
					// instead of throwing.
					numberOfRecords = 0;
					titleLine = "";
					numberOfFields = 0;
				}
			}
		}

		protected String getRecord(int index) throws NoSuchElementException {
			// The buffer must be open; otherwise the request fails with a "not open" error.
			if (numberOfOpens > 0 && fileReader != null) {
				if (index < 0 || index >= numberOfRecords) {
					throw new NoSuchElementException("Invalid record index ["
							+ index + "].");
				}
				Integer rec = new Integer(index);
				if (containsRecord(rec)) {
					return retrieveRecord(rec);
				} else {
					// After the title, getLineNumber() is r + 2 once record r has been read; a
					// request for an earlier record reopens the file and reads forward from the
					// start again.
					if (index < fileReader.getLineNumber()
							- numberOfTitleLines - 1) {
						try {
							fileReader.close();
							this.clear();
							fileReader = new LineNumberReader(
									new FileReader(file));
							titleLine = fileReader.readLine();
						} catch (IOException ex) {
							throw new NoSuchElementException(
									"Cannot open Series File:"
											+ file.getAbsolutePath());
						}
					}
					String line = null;					
					try {
						// From line number 1 (title only), a request for index 3 reads four lines
						// and stops at line number 5, so the last line read is record 3.
						while (index >= fileReader.getLineNumber()
								- numberOfTitleLines) {
							line = fileReader.readLine();
							if (line != null) {
								// Each line read on the way is stored under the requested index,
								// so only the requested record stays in the cache.
								this.add(new Integer(index), line);
							} else {
								// End of file before the index is reached; numberOfRecords can be
								// stale if the file shrank.
								throw new NoSuchElementException("Invalid index ["
										+ index
										+ "], index exceeds number of records");
							}
						}
						return line;
					} catch (IOException ex) {
						throw new NoSuchElementException(
								"Invalid index ["
										+ index
										+ "], index exceeds number of records");
					}
				}
			} else {
				throw new NoSuchElementException("Series File:"
						+ fileName + " not open.");
			}
		}
		protected void clear() {			
			recordTable.clear();
		}
		
		protected void add(Object key, String line) {
            // When 30 lines are cached, the 15 lowest indices are dropped first: keys 0 to 29 lose
            // 0 to 14 before the new line is stored.
            if (bufferSize <= recordTable.size()) {
                for (int k = 0; k < bufferSize/2; k++) {                    
                    recordTable.remove(recordTable.firstKey());
                }
            }
            recordTable.put(key, line);
        }

        protected String retrieveRecord(Object key) {
            return (String) recordTable.get(key);
        }

        protected boolean containsRecord(Object key) {
            return recordTable.containsKey(key);
        }

	}

}
