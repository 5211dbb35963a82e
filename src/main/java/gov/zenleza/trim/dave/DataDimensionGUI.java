/*
 * A Swing panel for one data dimension: a bold name label with the count of available values, a
 * read-only field showing the chosen values, and a Choose button that opens a modal dialog listing
 * the values. The constructor loads the dimension's available values, registers the panel as an
 * observer, and builds the controls. The option box must exist before the nested dialog, because
 * the dialog places it in its own top panel and reads it throughout. The dialog creates the shared
 * valueList. When OK is pressed, it writes the selection into selectedValues, into the dimension,
 * and into the text field.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.ScreenUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class defines the basic GUI to be used by the dimension-specific
 * GUIs.  The basic UI has a button to show a popup window of the
 * list of available values and a box for the selected value(s). 
 */
public class DataDimensionGUI 
    extends JPanel implements GUIObserver {

    /**
     * Limit used by getSelectedValuesString: appending stops once the text reaches 200 characters,
     * so the result can exceed 200 by the length of the last value appended.
     */
    private static int MAX_CHOSEN_STRING_LENGTH = 200;

    /** name label for this dimension */
    private JLabel nameLabel;

    /** combo box for deciding how to select values */
    JComboBox optionBox;

    /** list of values available to select */
    JList valueList;

    /** Button to show a chooser window */
    private JButton chooseButton;

    /** text field for the chosen value(s) */
    private JTextField chosenValField;

    /** dialog that has the values to choose from */
    private ValueChooserDialog chooserDialog;

    /** map of available values */
    private DaveHashMap availMap;

    /**selected values */
    private DaveHashMap selectedValues;

    /** dimension associated with this GUI */
    private final DataDimension dataDim;

    /** indicates this is the first time this GUI has been shown */
    private boolean isFirstTime = true;

    /** holds a reference to the frame that parents this GUI. */
    private Frame parentFrame = null;

    /**
     * Constructor
     * @param dataDim the dimension associated with this GUI
     * @param parentFrame the frame that parents this GUI
     */
    public DataDimensionGUI(DataDimension dataDim, Frame parentFrame) {
        chooserDialog = null;
        optionBox = null;
        chosenValField = null;
        nameLabel = null;
        availMap = null;
	selectedValues = null;
        this.dataDim = dataDim;
        this.parentFrame = parentFrame;
        try {
	    // If this throws, availMap stays null: setupOptionBox then keeps every option, and the
	    // dialog warns that there are no values.
	    availMap = dataDim.getAvailValues();
	}
	catch (Exception exc) {
	    DefaultUserInteractor.get().notifyOfException(this, "Error getting available values for variable "+dataDim.getName(), exc, 2);
	}

        // The dimension's events arrive through update. For an IndependentVariable, the referenced
        // dimension's events arrive there too.
        dataDim.addObserver(this);
        if (dataDim instanceof IndependentVariable 
            && ((IndependentVariable)dataDim).getReferDim()!=null ){
            
            //arrange so that when IndVal's referDimension changes values, 
            //this IV observes it
            ((IndependentVariable)dataDim).getReferDim().addObserver(this);
        }
        

        initialize();
    }

    private void initialize() {
        setLayout(new BorderLayout(10,0));
        setBorder(BorderFactory.createEmptyBorder(3,10,3,10));

	ActionListener chooseAdapter = new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		showChooserDialog();
	    }
	};
	// The button must exist before setNameText runs, because setNameText disables it when exactly
	// one value is available.
	chooseButton = new JButton("Choose");
	chooseButton.addActionListener(chooseAdapter);

        nameLabel = new JLabel();

        // optionBox is still null here, so the label is drawn with the star. An OPTION_CHANGED
        // update redraws it later.
        setNameText(null);
        //set name field to preferred size
        nameLabel.setPreferredSize(new Dimension(170, 20));

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout(10,0));
        leftPanel.add(nameLabel, BorderLayout.WEST);

        //make optionBox (may encounter errors)
        if (!setupOptionBox()){
            // Without options, the panel is left with no added components, and chosenValField and
            // chooserDialog remain null.
            return;
	}
	else {
	    add(leftPanel, BorderLayout.WEST);
	}

	chosenValField = new JTextField(5);
	chosenValField.setBackground(Color.white);
	chosenValField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	chosenValField.setEditable(false);

	// Built after setupOptionBox because the dialog embeds and reads optionBox. Its constructor
	// also creates valueList, which the option box listener needs.
	chooserDialog 
	    = new ValueChooserDialog(this, parentFrame, 
				     "Select Values for " + dataDim.getName());

	// A dialog exists at this point, so the text comes from getSelectedValuesString, for example
	// "All" when that option is selected.
	setChosenValueText();

        add(chosenValField, BorderLayout.CENTER);
	add(chooseButton, BorderLayout.EAST);

	isFirstTime = false;
    }
	
    /**
     * Sets up actions, etc., when event occurs
     */
    public void update(GUIObservable source, int updateCode, Object arg) {
        // Codes other than the two handled here are ignored.
        switch (updateCode) {
        case DataDimension.VALUE_SELECTED:
            // new chosen values in the referenced dimension
            if ((dataDim instanceof IndependentVariable 
                && source.equals(((IndependentVariable)dataDim).getReferDim()))){
                // The referenced dimension changed its selection, so the available values are
                // recomputed from the same table. The source is matched with equals against
                // getReferDim.
                try {
                    ((IndependentVariable)dataDim).getAvailValuesFromSameTable();
                }
                catch (Exception e) {
                    DefaultUserInteractor.get().notifyOfException(this, "Error getting available values for variable "+dataDim.getName(), e, 2);
                }
            }
            break;
        // The star in the label depends on the current option, so the label is rebuilt.
        case DataDimension.OPTION_CHANGED:
            // dimension type changed
            setNameText(null);
	    repaint();
            break;
        default:
            return;
        }        
    }

    /** Sets the name field text */
    private void setNameText(String optionValue) {
        // Example: a dimension named Year with 5 available values and option "All" gives "Year
        // (5)" followed by a larger star. A negative count gives "(?)" with no leading space.
        int numAvail = dataDim.getNumberOfAvailableValues();

	String numString = "(?)";
	if (numAvail >= 0)
	    numString = " (" + numAvail + ")";

	boolean showStar = true;

	if (optionValue == null) {
	    if (optionBox != null)
		showStar = optionBox.getSelectedItem().equals("All");
	}
	else
	    showStar = optionValue.equals("All");

	if (showStar)
	    nameLabel.setText("<html><b>" + dataDim.getName()+numString + "<font size=+1> *</font></b></html>");
	else
	    nameLabel.setText("<html><b>" + dataDim.getName()+numString + "</b></html>");

	// Disabled when exactly one value exists. Nothing here enables it again.
	if (numAvail == 1)
	    chooseButton.setEnabled(false);
    }

    /**
     * Precedence: the dialog's text first, then the option box item, then the literal "All".
     */
    private void setChosenValueText() {
	String chosenText = null;
	//if a dialog exists, use it
	if (chooserDialog != null)
	    chosenText = chooserDialog.getSelectedValuesString();
	else if (optionBox != null)
	    chosenText = optionBox.getSelectedItem().toString();
	else
	    chosenText = "All";

	chosenValField.setText(chosenText);
	// Keeps the start of a long value list visible.
	chosenValField.setCaretPosition(0);
    }

    /**
     * The dialog is modal, so show returns only after OK or Cancel has hidden it. OK has already
     * applied the selection through acceptChanges.
     */
    private void showChooserDialog() {
	try {
	    chooserDialog.show();
	    if (chooserDialog.getLastResult().equals("OK")) {
		//nothing here
	    }
	}
	catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException(this, "Error selecting values", e, 2);
        }
    } 

    /** sets up the optionBox */
    private boolean setupOptionBox(){
        boolean success = false;
        /** list of options for this dimension type */
	String [] options = null;

	String [] oldOptions = DaveConstants.getOptions(dataDim.getName());
	
	// The four aggregating options are removed when the available values include an aggregate
	// value. For example, {"All", "One", "Sum Over", "Mean"} becomes {"All", "One"}.
	if (oldOptions != null && availMap != null && availMap.hasAggregateValue()) {
	    // aggregating options are not offered when an aggregate value is available
	    ArrayList optionList = new ArrayList();
	    for (int i=0; i<oldOptions.length; i++) {
		if (oldOptions[i].equals("Sum Over") ||
		    oldOptions[i].equals("Mean") ||
		    oldOptions[i].equals("Maximum") ||
		    oldOptions[i].equals("Minimum"))
		    ;
		else
		    optionList.add(oldOptions[i]);
	    }
	    options = new String[optionList.size()];
	    options = (String [])optionList.toArray(options);		
	}
	else
	    options = oldOptions;

        if (options==null){
            DefaultUserInteractor.get().notify(this, "Error setting variable", "Cannot find options for variable "+dataDim.getName(), 2);
            success = false;
        }
        else {
            success = true;
	    optionBox = new JComboBox(options);
	
	    // With a single option there is nothing to choose, so it is pushed straight into the
	    // dimension.
	    if (optionBox.getItemCount() == 1) {
		dataDim.setSelectOption(optionBox.getSelectedItem().toString(), true);
	    }
	    else {
		// The listener is added only after this call, so setting the default raises no selection
		// handling.
		optionBox.setSelectedItem("All");
	    }
            optionBox.setPreferredSize(new Dimension(110,25));
            // "All" switches the list to single-interval mode and selects every value. "One"
            // switches to single selection and keeps or picks one value. Any other option clears
            // the list selection.
            optionBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (optionBox.getSelectedItem().equals("All")){
                        valueList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			if (chooserDialog != null)
			    chooserDialog.selectAll();
                    }
                    else if (optionBox.getSelectedItem().equals("One")) {
                        valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			if (chooserDialog != null)
			    chooserDialog.selectFirstItem();
                    }
		    else {
			chooserDialog.clearSelection();
		    }
		}
	    }
	    );
	}
        return success;
    }

    public String getSelectedText() {
        return chosenValField.getText();
    }
    
    /**
     * Only the three child controls are toggled; the panel's own enabled state is not changed.
     */
    public void setEnabled(boolean enable) {
        if (nameLabel != null) nameLabel.setEnabled(enable);
        if (chosenValField != null) chosenValField.setEnabled(enable);
	if (chooseButton != null) chooseButton.setEnabled(enable);
    }

    /**
     * Selects the value at index as if the user chose it: it sets the text, switches the option to
     * "One", selects the row, stores the value in the dimension, and reads back the dimension's
     * selection map.
     */
    protected void setSelectedItem(int index) throws Exception {
	String selOption = availMap.getElementAt(index).toString();
	chosenValField.setText(selOption); 
        optionBox.setSelectedItem("One");
        valueList.setSelectedIndex(index);
        dataDim.setSelectedValue(selOption);
	selectedValues = dataDim.getSelectValues();
    }


    /**
     * Null until a selection has been accepted, set by index, or auto-chosen for a single value.
     */
    public DaveHashMap getSelectedValues() {
	return selectedValues;
    }

    /**
     * This class is a modal dialog which contains the list of available
     * values and an option box for how to select values.
     */
    public static class ValueChooserDialog extends JDialog {
	/**
	 * Cached result of constructSelectedValuesMap. OK resets it to null so that it is rebuilt from
	 * the current list.
	 */
	DaveHashMap selectedMap;

	/**
	 * "OK" or "Cancel", set by the buttons before the dialog hides.
	 */
	String lastResult;
	/**
	 * Snapshot taken in show, used by Cancel to restore the earlier state.
	 */
	Object startingOption;
	int [] startingSelection;

	/**
	 * Ensures the over-1000-values notice appears at most once per dialog.
	 */
	private boolean alreadyShowedWarning;

	final DataDimensionGUI gui;

	public ValueChooserDialog(DataDimensionGUI gui, Frame parentFrame, String title) {
	    // Modal, so show blocks the caller until the dialog is hidden.
	    super(parentFrame, true);
	    this.gui = gui;
	    selectedMap = null;
	    lastResult = "OK";
	    alreadyShowedWarning = false;
	    setTitle(title);
	    initialize();
	}

	private void initialize() {
	    // Created before the empty-values check, so valueList exists even when the dialog has no
	    // contents.
	    gui.valueList = new JList();

	    JScrollPane scrPane = new JScrollPane(gui.valueList);
	    
	    // With no values, a warning is shown and the dialog is left with no layout or components.
	    if (gui.availMap == null || gui.availMap.size() == 0) {
		DefaultUserInteractor.get().notify(this, "No values to select from", "There are no values available to select from", JOptionPane.WARNING_MESSAGE);
	    
		return;
	    }
	

	    if ( gui.availMap != null )
		gui.valueList.setModel(gui.availMap);

	    //Automatically select the first element when there is only one value
	    //for this dimension

	    if (gui.availMap != null && gui.availMap.size() == 1) {
		gui.optionBox.setSelectedItem("One");
		gui.valueList.setSelectedIndex(0);

		gui.selectedValues = constructSelectedValuesMap();

		gui.dataDim.setSelectValues(gui.selectedValues);
		gui.dataDim.setSelectOption("One", true);

		String selectedValuesString = getSelectedValuesString();
		gui.chosenValField.setText(selectedValuesString);
	    }

	    JPanel opPanel = new JPanel();

	    JButton selectAll = new JButton("Select All");
	    selectAll.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			selectAll();
		    }
		});

	    JButton clearAll = new JButton("Clear All");
	    clearAll.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			clearSelection();
		    }
		});

	    opPanel.add(new JLabel("Choose "));
	    opPanel.add(gui.optionBox);

	    JPanel buttonPanel = new JPanel();
	    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

	    JPanel loPanel = new JPanel();

	    JButton okButton = new JButton("OK");
	    okButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			// For "One" with nothing selected, the first row is taken. A single selected row
			// forces "One". Clearing selectedMap makes acceptChanges rebuild the map from the
			// current list.
			if (gui.optionBox.getSelectedItem().equals("One") &&
			    gui.valueList.getSelectedIndices().length == 0)
			    gui.valueList.setSelectedIndex(0);

			if (gui.valueList.getSelectedIndices().length == 1) {
                            gui.optionBox.setSelectedItem("One");
                        }

			selectedMap = null;

			lastResult = "OK";

			acceptChanges();
			hide();
		    }
		});
	    
	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			// Selections under 1000 indices are restored exactly. Larger ones are rebuilt only for
			// "All" and "One for each", by selecting every row.
			lastResult = "Cancel";
			hide();
			
			// restore the selection present when the dialog was shown
			if (startingSelection.length < 1000) {
			    gui.valueList.setSelectedIndices(startingSelection);
			}
			else {
			    if (startingOption.equals("All") || 
				startingOption.equals("One for each"))
				selectAll();
			}

			gui.optionBox.setSelectedItem(startingOption);


		    }
		});

	    // A double-click acts like pressing OK.
	    gui.valueList.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
			    if (okButton.isEnabled())
				okButton.doClick();
			}
		    }
		});

	    // Any single-row selection switches the option to "One". Its listener then leaves the one
	    // selected row unchanged.
	    gui.valueList.addListSelectionListener(new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
			if (gui.valueList.getSelectedIndices().length == 1) {
			    gui.optionBox.setSelectedItem("One");
			}
		    }
		});

	    loPanel.add(okButton);
	    loPanel.add(cancelButton);

	    // Pressing Enter triggers OK.
	    getRootPane().setDefaultButton(okButton);

	    buttonPanel.add(loPanel);
	    
	    getContentPane().setLayout(new BorderLayout());

	    getContentPane().add(scrPane, BorderLayout.CENTER);
	    getContentPane().add(opPanel, BorderLayout.NORTH);
	    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	    // When the dimension is already in "One", the list allows a single row, and Select All and
	    // Clear All are disabled for the life of the dialog.
	    if (gui.dataDim.getSelectOption().equals("One")){
		gui.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectAll.setEnabled(false);
		clearAll.setEnabled(false);
	    }
	    else if (gui.dataDim.getSelectOption().equals("One for each"))
		;

	    // With "All", the whole list starts out selected.
	    if(gui.optionBox.getSelectedItem().toString().equals("All"))
		gui.valueList.setSelectionInterval(0, gui.availMap.size()-1);

	    pack();

	    setLocation(ScreenUtils.getPointToCenter(this));


	}

       
	protected void selectAll() {
	    // Selects rows 0 through size-1. For example, 4 values select 0 to 3.
	    gui.valueList.setSelectionInterval(0, gui.availMap.size()-1);
	}

	protected void selectFirstItem() {
	    // An existing single selection is kept. Otherwise, row 0 replaces whatever was selected.
	    if(gui.valueList.getSelectedIndices().length != 1){
		gui.valueList.setSelectedIndex(0);
	    }
	}

	protected void clearSelection() {
	    gui.valueList.clearSelection();
	}	

	
	/**
	 * "One for each" and "All" take every available value regardless of the list selection; other
	 * options use the selected rows. Each value's key is found by reverse lookup in availMap. An
	 * empty selection yields an empty map, which stays cached.
	 */
	public DaveHashMap constructSelectedValuesMap() {
	    if (selectedMap != null)
		return selectedMap;
	
	    selectedMap = new DaveHashMap(gui.dataDim.getName());

	    Object[] selectedObjects = null;

	    if ( gui.optionBox.getSelectedItem().equals("One for each") ||
		 gui.optionBox.getSelectedItem().equals("All"))
		selectedObjects = gui.availMap.values().toArray();
	    else
		selectedObjects = gui.valueList.getSelectedValues();

	    if (selectedObjects==null || selectedObjects.length==0)
		return selectedMap;
	   
	    Iterator keySet = null;

	    Object key = null;

	    for (int i=0; i < selectedObjects.length; i++) {
		key = gui.availMap.getKey(selectedObjects[i]);
		selectedMap.put(key, selectedObjects[i]);
	    }

	    return selectedMap;
	}

	public String getSelectedValuesString() {

	    // The option name itself stands for the selection in these two cases.
	    if (gui.optionBox.getSelectedItem().equals("All"))
		return "All";
	    else if (gui.optionBox.getSelectedItem().equals("One for each"))
		return "One for each";

	    // Selected values "A", "B", "C" give "A, B, C": each value is followed by ", ", and the
	    // final separator is cut off.
	    if (selectedMap != null && selectedMap.size() > 0) {
		Iterator values = selectedMap.values().iterator();
		String chosenValues = "";
	    
		while(values.hasNext() && 
		      chosenValues.length()<MAX_CHOSEN_STRING_LENGTH)
		    chosenValues += values.next().toString()+", ";

		if (chosenValues.endsWith(", "))
		    chosenValues = chosenValues.substring(0, chosenValues.length()-2);
		
		return chosenValues;
	    }
	
	    // Used when no map has been built yet or the map is empty.
	    return gui.optionBox.getSelectedItem().toString();
	}


	
	public String getLastResult() {
	    return lastResult;
	}


	
	public void show() {
	    // Taken before the dialog opens, so that Cancel can restore the state.
	    startingSelection = gui.valueList.getSelectedIndices();

	    startingOption = gui.optionBox.getSelectedItem();

	    // Above 1000 values, the notice is shown the first time only.
	    if (gui.availMap.size() > 1000 &&
		!alreadyShowedWarning) {
		DefaultUserInteractor.get().notify(this, "Too many values to select from", "There are " +gui.availMap.size() + " values for this variable.  Only the first " + 1000 + " are shown" , JOptionPane.INFORMATION_MESSAGE);
		alreadyShowedWarning = true;
	    }

	    super.show();
	}




	/**
	 * Order matters: the map is built before the dimension receives it, and setChosenValueText
	 * reads the option box and the cached map to form the text.
	 */
	final void acceptChanges() {
	    gui.selectedValues = constructSelectedValuesMap();
	    gui.dataDim.setSelectValues(gui.selectedValues);
	    gui.dataDim.setSelectOption(gui.optionBox.getSelectedItem().toString(), true);
	    
	    gui.setChosenValueText();
	}
    }

}
