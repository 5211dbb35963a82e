/*
 * Builds the validation screen: a read-only message area in the centre, the control file name and
 * three buttons below. Validation runs the database check first and stops if it fails, then has
 * the population screen copy the individual-level values before the grouping, individual and
 * population checks run. Only a full pass writes every screen's selections into the shared map and
 * marks the InhMetricsObject validated; every attempt first clears that mark, so a failed attempt
 * withdraws an earlier pass.
 */
package gov.zenleza.trim.risk.inhmetrics;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Screen "5. Validate and Save". Validate checks the selections of the four other screens (each
 * screen adds its messages to ValidationMessageBox); when all pass, their selections are stored in
 * the InhMetricsObject's map and the object is marked validated, which writeControlFile requires.
 * "Write Control File" writes the control file named in the text field; "Save and Exit" closes
 * the GUI.
 */
public class ControlFilePanel extends JPanel {

    MainInhMetricsPane myParent;

    /**
     * Public so the other screens can append their messages; cleared at the start of each
     * validation and by initialize.
     */
    public JTextArea ValidationMessageBox = new JTextArea(15, 50);

    private JTextField controlFileName = new JTextField();

    private JButton validateButton = new JButton("Validate");

    private JButton writeButton = new JButton("Write Control File");

    private JButton saveButton = new JButton("Save and Exit");

    public ControlFilePanel(MainInhMetricsPane aContainer) {
        setParent(aContainer);
        setLayout(new BorderLayout());

        JLabel titleLbl = new JLabel("Validate and Save Selections");
        titleLbl.setFont(new Font("Dialog", Font.BOLD, 18));
        JPanel titlePanel = new JPanel();
        titlePanel.add(titleLbl);
        add(titlePanel, BorderLayout.NORTH);

        ValidationMessageBox.setEditable(false);
        ValidationMessageBox.setLineWrap(true);
        add(new JScrollPane(ValidationMessageBox), BorderLayout.CENTER);

        JPanel filePanel = new JPanel();
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
        filePanel.add(new JLabel("Control File: "));
        // A very wide maximum with a small height lets the BoxLayout row stretch the field
        // sideways without growing it vertically.
        controlFileName.setMaximumSize(new Dimension(3000, 25));
        filePanel.add(controlFileName);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(validateButton);
        buttonPanel.add(Box.createHorizontalStrut(40));
        buttonPanel.add(writeButton);
        buttonPanel.add(Box.createHorizontalStrut(40));
        buttonPanel.add(saveButton);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        southPanel.add(filePanel);
        southPanel.add(Box.createVerticalStrut(10));
        southPanel.add(buttonPanel);
        add(southPanel, BorderLayout.SOUTH);

        validateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                validateSelections();
            }
        });
        writeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                writeControlFile(controlFileName.getText().trim());
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only closeGUI runs here; this path neither validates nor writes a control file.
                myParent.myInhMetricsObject.closeGUI();
            }
        });
    }

    public void setParent(MainInhMetricsPane aContainer) {
        myParent = aContainer;
    }

    public void initialize() {
        ValidationMessageBox.setText("");
    }

    /** Restores the screen 2 selections, which only this screen saves with the others. */
    public void LoadFromHashMap() {
        // The racesVector key serves as the sign that saved selections exist; without it neither
        // the grouping screen nor the message box changes.
        if (myParent.myInhMetricsObject.myHashMap.containsKey("racesVector")) {
            myParent.myGroupingPanel.loadFromHashMap();
            ValidationMessageBox.setText("Saved selections restored. Validate them again before writing a control file.\n");
        }
    }

    /**
     * Runs the checks of the four screens; the database screen comes first, as the others read
     * the databases it selected. Returns whether the selections are valid.
     */
    public boolean validateSelections() {
        ValidationMessageBox.setText("");
        // Clearing the mark first means any failure below leaves the object unvalidated, even
        // after an earlier successful pass.
        myParent.myInhMetricsObject.setIsValidated(false);
        if (!myParent.myDatabasePanel.isValidated()) {
            ValidationMessageBox.append("Complete the Databases screen (press Done) before validating.\n");
            return false;
        }
        // the population screen shows the individual-level choices; take their current values
        myParent.myPopulationPanel.readAllValues();
        boolean valid = myParent.myGroupingPanel.isValidated();
        // Each check is called before the && so every screen runs and reports its messages even
        // when an earlier one failed; with valid first, the later checks would be skipped.
        valid = myParent.myIndividualPanel.isValidated() && valid;
        valid = myParent.myPopulationPanel.isValidated() && valid;
        if (!valid) {
            ValidationMessageBox.append("Selections are not valid.\n");
            return false;
        }
        HashMap map = myParent.myInhMetricsObject.myHashMap;
        // The map is written only after all checks pass, so a failed validation leaves the
        // previously saved selections in it.
        myParent.myDatabasePanel.CreateHashMap(map);
        myParent.myGroupingPanel.createHashMap(map);
        myParent.myIndividualPanel.createHashMap(map);
        myParent.myPopulationPanel.createHashMap(map);
        myParent.myInhMetricsObject.setIsValidated(true);
        ValidationMessageBox.append("Selections are valid and have been saved.\n");
        return true;
    }

    private void writeControlFile(String fileName) {
        // The name was trimmed by the button handler, so blank input stops here without reaching
        // writeControlFile.
        if (fileName.length() == 0) {
            ValidationMessageBox.append("Enter the name of the control file.\n");
            return;
        }
        try {
            // A relative name resolves against the working directory of the process.
            if (myParent.myInhMetricsObject.writeControlFile(new File(fileName))) {
                ValidationMessageBox.append("Control file written: " + fileName + "\n");
            } else {
                ValidationMessageBox.append("Control file could not be written: " + fileName + "\n");
            }
        } catch (Exception e) {
            // Exceptions from the write appear in the message area, with their message text as it
            // is.
            ValidationMessageBox.append(e.getMessage() + "\n");
        }
    }
}
