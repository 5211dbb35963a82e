package gov.zenleza.trim.dave;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Class that creates the graphical user interface to get information from 
 * the user to create the NAAQS exposure reports.
 *
 */
public class DaveNaaqsExpoGUI extends JFrame{
    /**
     * Reference to DaveNaaqsExpo.
     */
    private DaveNaaqsExpo dn = null;

    /**
     * A combo box to get the result scenario name from a list of
     * already defined result scenarios.
     */
    private JComboBox rsComboBox;

    /**
     * A combo box to get the location.
     */
    private JComboBox locComboBox;

    /**
     * A combo box to get the endpoint.
     */
    private JComboBox epComboBox;

    /**
     * A text field to get the database host name.
     */
    private JTextField hostField;

    /**
     * A combo box to display the available databases.
     */
    private JComboBox dbComboBox;

    /**
     * A combo box to display the different populations.
     */
    private JComboBox pcComboBox;

    /**
     * A combo box to display different response function.
     */
    private JComboBox rfComboBox;

    /**
     * A combo box to display different metrics available.
     */
    private JComboBox resComboBox;

    /**
     * The host to connect to database. This defaults to 'localhost'.
     */
    private String dbHost = "localhost";
    
    /**
     * Old text selected in the hostField. Needed to check it the host txt
     * has been changed or not.
     */
    private String oldHostItem;
    
    /**
     * Old combox item that is selected. Needed to check if the combo box
     * has changed or not.
     */
    private Object oldDbItem;

    /**
     * Constructor that intializes the GUI.
     * 
     * @param dn A reference to DaveNaaqsExpo class.
     */
    public DaveNaaqsExpoGUI(DaveNaaqsExpo dn) {
        super("DAVE NAAQS EXPOSURE");
        setTitle("DAVE NAAQS EXPOSURE");
        this.dn = dn;
        initialize();
    }

    /**
     * Method that sets the screen.
     */
    private void initialize() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        Box northPanel = new Box(BoxLayout.Y_AXIS);

        JPanel rem = new JPanel();
        rem.add(new JLabel("Please choose the Analysis"+ 
                " you would like to perform:"));

        rem.setLayout(new GridLayout(1, 1));
        rem.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel dbPanel = new JPanel();

        hostField = new JTextField(dbHost, 15);
        JButton setHostButton = new JButton("Set Host");
        setHostButton.addActionListener(new SetHostListener());

        dbPanel.add(new JLabel("Database Host"));
        dbPanel.add(hostField);
        dbPanel.add(setHostButton);

        northPanel.add(rem);
        northPanel.add(dbPanel);        

        dbComboBox = new JComboBox();
        rsComboBox = new JComboBox();
        locComboBox = new JComboBox();
        epComboBox = new JComboBox();
        pcComboBox = new JComboBox();
        rfComboBox = new JComboBox();
        resComboBox = new JComboBox();
        
        // Must run after all the combo boxes above exist, since it ends in itemInit, which fills
        // every one of them.
        dbInit(dbHost);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        JPanel centerPanel = new JPanel(gridbag);

        JLabel db = new JLabel("Database/Schema",SwingConstants.RIGHT); 
        JLabel rs = new JLabel("Result Scenario Name",SwingConstants.RIGHT);
        JLabel loc = new JLabel("Location",SwingConstants.RIGHT); 
        JLabel ep = new JLabel("End Point",SwingConstants.RIGHT); 
        JLabel pc = new JLabel("Population Category",SwingConstants.RIGHT); 
        JLabel rf = new JLabel("Response Function Scenario",SwingConstants.RIGHT);
        JLabel res = new JLabel("Result",SwingConstants.RIGHT);

        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 50));

        // Rows appear top to bottom in this call order, which differs from the field order and
        // from the argument order of generateResults.
        addComponents(centerPanel, gridbag, constraints, db, dbComboBox);
        addComponents(centerPanel, gridbag, constraints, res, resComboBox);
        addComponents(centerPanel, gridbag, constraints, loc, locComboBox);
        addComponents(centerPanel, gridbag, constraints, ep, epComboBox);
        addComponents(centerPanel, gridbag, constraints, pc, pcComboBox);
        addComponents(centerPanel, gridbag, constraints, rf, rfComboBox);
        addComponents(centerPanel, gridbag, constraints, rs, rsComboBox);

        //Add buttons
        Box buttonPanel = new Box(BoxLayout.X_AXIS);

        JButton okButton = new JButton("   OK   ");
        okButton.addActionListener(new OKListener());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CancelListener());

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,10,20,80));

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        buttonPanel.add(cancelButton);

        contentPane.add(northPanel);
        contentPane.add(centerPanel);
        contentPane.add(buttonPanel);
        
        // Registered only after dbInit has filled the lists, so the initial fill does not trigger
        // a second setDatabase and itemInit through this listener.
        dbComboBox.addActionListener(new DBListener());
        // These two values are the baselines that SetHostListener and DBListener compare against,
        // so they can skip reloads when nothing changed.
        oldHostItem = hostField.getText();
        oldDbItem = dbComboBox.getSelectedItem();
    }
          
    /**
     * Method that adds the label and the combo box to the GUI.
     */
    private void addComponents(Container container, GridBagLayout gridbag, 
                               GridBagConstraints constraints, JLabel label, 
                               JComboBox combo) {
        // The shared constraints object is reset on every call because the previous call left
        // gridwidth at REMAINDER.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(1, 1, 7, 10);

        // setConstraints stores a copy, so changing gridwidth afterwards affects only the combo
        // box.
        gridbag.setConstraints(label, constraints);

        // REMAINDER ends the row, so each label and combo box pair forms one row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(combo, constraints);

        container.add(label);
        container.add(combo);
    }	

    /**
     * Method called when the cancel button is pressed.
     */
    protected void performCancel() {
        // Ends the whole JVM, not just this window.
        System.exit(0);
    }

    /**
     * Method called when the ok button is pressed.
     */
    private void performOK() {
        // Nothing to generate until every list has a selection.
        if (rsComboBox.getSelectedItem() == null || locComboBox.getSelectedItem() == null
                || epComboBox.getSelectedItem() == null || resComboBox.getSelectedItem() == null
                || pcComboBox.getSelectedItem() == null || rfComboBox.getSelectedItem() == null) {
            return;
        }
        String resultScenario = rsComboBox.getSelectedItem().toString();
        String location = locComboBox.getSelectedItem().toString();
        String endpoint = epComboBox.getSelectedItem().toString();
        String result = resComboBox.getSelectedItem().toString();
        String popcat = pcComboBox.getSelectedItem().toString();
        String rf = rfComboBox.getSelectedItem().toString();

        // The argument order here is result, response function, population, scenario, location,
        // endpoint; it differs from the order of the rows on screen.
        dn.generateResults(result,rf,popcat,resultScenario,location,endpoint);
    }
    
    /**
     * Method to display the list of databases available on the 
     * <b> host</b>.
     * 
     * @param host The host on which to check for available databases.
     */
    private void dbInit(String host) {
        dbComboBox.removeAllItems();
        String[] dbs = dn.getDatabases(host);

        for (int i = 0; i < dbs.length; i++) {
            dbComboBox.addItem(dbs[i]);
        }

        // With no databases, setDatabase is skipped and itemInit still runs, so the other lists
        // are refilled without a new database being set on dn.
        if (dbs.length > 0) {
            // Adding to an empty combo box selects the first item, so this applies dbs[0].
            dn.setDatabase(dbComboBox.getSelectedItem().toString());
        }
        
        itemInit();
    }
    
    /**
     * Method that initializes all the combo boxes besides the database combo
     * box.
     */
    private void itemInit() {
        //Initialize Location
        locComboBox.removeAllItems();
        String[] locations = dn.getLocations();
        for (int i = 0; i < locations.length; i++) 
            locComboBox.addItem(locations[i]);

        //Initialize Endpoint
        epComboBox.removeAllItems();
        String[] endpoints = dn.getEndpoints();
        for (int i = 0; i < endpoints.length; i++) 
            epComboBox.addItem(endpoints[i]);

        //Initialize Result Scenario
        rsComboBox.removeAllItems();
        String[] resultScenarios = dn.getResultScenarios(); 
        if(resultScenarios.length>0){
            for (int i = 0; i < resultScenarios.length; i++) 
                rsComboBox.addItem(resultScenarios[i]);
        }else{
            // A literal "null" entry keeps the list from being empty; choosing it passes the
            // string "null" to generateResults.
            rsComboBox.addItem("null");
        }

        //Initalize PopulationCategory
        pcComboBox.removeAllItems();
        String[] pc = dn.getPopCat();
        for(int i=0;i<pc.length;i++)
            pcComboBox.addItem(pc[i]); 

        //Initialize RespFuncScen
        rfComboBox.removeAllItems();
        String[] rf = dn.getRespFuncScen();
        for(int i=0;i<rf.length;i++)
            rfComboBox.addItem(rf[i]); 

        //Initialze Result field
        resComboBox.removeAllItems();
        // Fixed choices; the selected string goes unchanged to generateResults as its first
        // argument.
        String[] results = {"PersonsAffected","TotalEffects"};
        for(int i=0;i<results.length;i++)
            resComboBox.addItem(results[i]); 
    }
   
    /**
     * Static method that creates a new GUI and shows it to the user.
     * 
     * @param dn Reference to DaveNaaqsExpo.
     */
    public static void showNaaqsGUI(DaveNaaqsExpo dn){
        // Set before the frame is built so its components use the system look and feel; on failure
        // the trace is printed and the default look and feel stays.
        String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DaveNaaqsExpoGUI gui = new DaveNaaqsExpoGUI(dn);
        gui.setSize(new Dimension(500, 350));
        // A null component centers the window on the screen.
        gui.setLocationRelativeTo(null);
        gui.setVisible(true);
    }

    /**
     * Listener class that is called when the setHost button is clicked.
     *
     */
    private class SetHostListener implements ActionListener {
        /**
        * Class constructor.
        */
        SetHostListener() {
            // does nothing
        }

        /**
         * Method called when the set host button is pressed.
         * 
         * @param e An action event.
         */
        public void actionPerformed(ActionEvent e) {
            dbHost = hostField.getText();
            // Host names are compared ignoring case, so retyping the same host as "LOCALHOST" does
            // not reload the database list.
            boolean same = dbHost.equalsIgnoreCase(oldHostItem);
            // Recorded before the reload, so pressing Set Host again with the same text does
            // nothing, even if the host returned no databases.
            oldHostItem =  dbHost;
            if(!same){

                // Clearing and refilling the list fires DBListener. The clear gives a null
                // selection, which it ignores. The first added database then becomes the
                // selection, which it applies to dn before reloading the other lists.
                if(dbComboBox.getItemCount() > 0) {
                    dbComboBox.removeAllItems();
                }
    
                String[] dbs = dn.getDatabases(dbHost);
    
                for (int i = 0; i < dbs.length; i++) {
                    dbComboBox.addItem(dbs[i]);
                }
            }
        }
    }

    /**
     * Listener class to take care of when the combo box of databases is 
     * changed.
     *
     */
    private class DBListener implements ActionListener {
        /**
         * Class constructor.
         */
        DBListener() {
    
        }

        /**
         * Method that is called when the combo box is changed.
         */
        public void actionPerformed(ActionEvent evt) {
            JComboBox cb = (JComboBox)evt.getSource();
            Object newItem = cb.getSelectedItem();
            // The selection is null while the combo box is being emptied.
            boolean same = (newItem == null) || newItem.equals(oldDbItem);
            // Updated even for a null selection, so once the list has been cleared, any newly
            // selected database counts as a change.
            oldDbItem = newItem;
            
            if(!same){
                dbComboBox.setSelectedItem(newItem);
                dn.setDatabase(newItem.toString());
                itemInit();
            }
        }
    }

    /**
     * Listener class that is called when the ok button is clicked on.
     * 
     *
     */
    private class OKListener implements ActionListener {
        /**
         * Method called when the ok button is pressed.
         */
        public void actionPerformed(ActionEvent ae) {
            performOK();
        }
    }

    /**
     * Listener class that is called when the cancel button is clicked on.
     *
     */
    private class CancelListener implements ActionListener {
        /**
         * Method called when the cancel button is pressed.
         */
        public void actionPerformed(ActionEvent ae) {
            performCancel();
        }
    }

}
