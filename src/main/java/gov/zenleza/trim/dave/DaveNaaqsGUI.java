/*
 * Builds a Swing window in which the user picks a database host, a database or schema, a result
 * scenario, a location and an endpoint, then hands those choices to DaveNaaqs to generate results.
 * The choices cascade through listeners. Set Host fills the database list from dn.getDatabases. A
 * database selection calls dn.setDatabase and reloads the scenario list. A scenario selection
 * reloads the location and endpoint lists for that scenario. OK passes the three final selections
 * to dn.generateResults, and Cancel ends the program. The database listener reads rsComboBox,
 * which initialize assigns only later, so it depends on the database list not firing until
 * initialize has finished.
 */
package gov.zenleza.trim.dave;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DaveNaaqsGUI extends JFrame{

	/**
	 * The label to display the message to choose in the top panel of the 
	 * GUI.
	 */

	private JLabel topQuestion = null;

	private DaveNaaqs dn = null;

	private JComboBox rsComboBox;
	private JComboBox locComboBox;
	private JComboBox epComboBox;

	private JTextField hostField;
	private JComboBox dbComboBox;

	public DaveNaaqsGUI(DaveNaaqs dn){
		super("DAVE NAAQS");
        setTitle("DAVE NAAQS");
		this.dn = dn;
		// dn must be assigned before initialize, because the listeners registered there call it.
		initialize();		
	}


	private void initialize(){
		// The window keeps this fixed 500 by 250 size; showNaaqsGUI does not resize it.
		setSize(500,250);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JPanel northPanel = new JPanel(new BorderLayout());

		northPanel.add(new JLabel("Please choose the Analysis you would like to perform:"), BorderLayout.NORTH);

		JPanel dbPanel = new JPanel(new GridLayout(2,1));
		JPanel dbNorthPanel = new JPanel();
		JPanel dbSouthPanel = new JPanel();

		dbPanel.add(dbNorthPanel);
		dbPanel.add(dbSouthPanel);

		dbNorthPanel.add(new JLabel("Database Host:"));

		hostField = new JTextField("localhost",15);
		dbNorthPanel.add(hostField);

		JButton setHostButton = new JButton("Set Host");
		setHostButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Clearing the list fires the database item listener, which empties the scenario
				// list and returns on the null selection. Adding the first item then selects it,
				// which fires the listener again to load scenarios.
				dbComboBox.removeAllItems();
				String[] dbs = dn.getDatabases(hostField.getText());
				for(int i=0; i<dbs.length; i++){
					dbComboBox.addItem(dbs[i]);
				}
				// With a default combo model the first added item is already selected, so this and
				// the setDatabase call reapply that same choice.
				dbComboBox.setSelectedIndex(0);
				dn.setDatabase(dbComboBox.getSelectedItem().toString());
			}
		});

		dbNorthPanel.add(setHostButton);

		dbSouthPanel.add(new JLabel("Database/Schema:"));
		dbComboBox = new JComboBox();
		dbComboBox.addItemListener(new ItemListener(){
			// An item listener can run for both the deselected and the selected event of one
			// change. Each run rebuilds the scenario list from the current selection, so repeated
			// runs leave the same state.
			public void itemStateChanged(ItemEvent ie){
				// Clearing the scenarios first means a stale list never survives a database
				// change. Clearing also fires the scenario listener, which ignores the null
				// selection.
				rsComboBox.removeAllItems();
				// The selection is null while the combo box is being emptied.
				if (dbComboBox.getSelectedItem() == null) {
					return;
				}
				dn.setDatabase(dbComboBox.getSelectedItem().toString());        

				// Initialize ResultScenario Names
				String[] resultScenarios = dn.getResultScenarios(); 
				for (int i = 0; i < resultScenarios.length; i++) 
					rsComboBox.addItem(resultScenarios[i]);
                rsComboBox.setSelectedIndex(0);
			}
		});
		dbSouthPanel.add(dbComboBox);


		northPanel.add(dbPanel, BorderLayout.CENTER);


		contentPane.add(northPanel, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel(new GridLayout(3,1));
		contentPane.add(centerPanel, BorderLayout.CENTER);

		JPanel resultScenarioPanel = new JPanel();
		resultScenarioPanel.add(new JLabel("ResultScenarioName"));
		rsComboBox = new JComboBox();

		// Each change of scenario rebuilds both dependent lists, so location and endpoint always
		// belong to the scenario currently shown.
		rsComboBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ie){	
                // The listener is also invoked while the combo box is
                // emptied, when getSelectedItem() returns null.
                if (rsComboBox.getSelectedItem() != null) {
					String parm = rsComboBox.getSelectedItem().toString();

					// Get the list of locations
					locComboBox.removeAllItems();
					// The scenario name is passed as text, exactly as it appears in the list.
					String[] locations = dn.getLocations(parm);
					for (int i = 0; i < locations.length; i++) 
						locComboBox.addItem(locations[i]);

					// Get the list of endpoints
					epComboBox.removeAllItems();
					String[] endpoints = dn.getEndpoints(parm);
					for (int i = 0; i < endpoints.length; i++) 
						epComboBox.addItem(endpoints[i]);
                }
			}
		});

		resultScenarioPanel.add(rsComboBox);
		centerPanel.add(resultScenarioPanel, BorderLayout.CENTER);

		JPanel locationPanel = new JPanel();
		locationPanel.add(new JLabel("Choose Location:"));
		locComboBox = new JComboBox();
		locationPanel.add(locComboBox);
		centerPanel.add(locationPanel);

		JPanel endpointPanel = new JPanel();
		endpointPanel.add(new JLabel("Choose Endpoint:"));
		epComboBox = new JComboBox();
		endpointPanel.add(epComboBox);
		centerPanel.add(endpointPanel);

		// Buttons
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				performOK();
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				performCancel();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

	}

	/**
	 * Method called when the cancel button is pressed.
	 */
	protected void performCancel() {
		// This ends the whole JVM rather than just closing this window.
		System.exit(0);
	}


	/**
	 * Method called when the ok button is pressed.
	 */
	private void performOK() {
		// Nothing to generate until a scenario, location and endpoint are all selected.
		if (rsComboBox.getSelectedItem() == null || locComboBox.getSelectedItem() == null
				|| epComboBox.getSelectedItem() == null) {
			// If any list is empty, OK does nothing and shows no message.
			return;
		}
		String resultScenario = rsComboBox.getSelectedItem().toString();
		String location = locComboBox.getSelectedItem().toString();
		String endpoint = epComboBox.getSelectedItem().toString();

		// The arguments go in the order scenario, location, endpoint, matching the order in which
		// the lists cascade.
		dn.generateResults(resultScenario, location, endpoint);
	}


	/**
	 * Static method that creates a new GUI and shows it to the user.
	 * 
	 * @param dn Reference to DaveNaaqs.
	 */
	public static void showNaaqsGUI(DaveNaaqs dn){
		DaveNaaqsGUI gui = new DaveNaaqsGUI(dn);
		gui.setVisible(true);
	}




}
