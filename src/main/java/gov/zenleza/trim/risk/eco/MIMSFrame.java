/*
 * Builds the startup window where the user creates a new EcoRiskObject, loads one saved earlier,
 * saves the current one, or writes its control file. Three grouped radio buttons pick the mode and
 * enable only that mode's inputs. The Show GUI button then acts on whichever radio is selected.
 * The object in use is kept in myEcoRiskObj, so saving and writing a control file depend on an
 * earlier Show GUI. Closing the window hands the shared debug writer to UtilityBox and then ends
 * the JVM.
 */
package gov.zenleza.trim.risk.eco;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class MIMSFrame extends JFrame implements ActionListener {
    
    /**
     * Null until Show GUI creates or loads an object. Each later Show GUI replaces it. Save
     * Control File expects it to be set.
     */
    EcoRiskObject myEcoRiskObj;
    JRadioButton newGUI, saveGUIRadio, loadGUI;
    JLabel saveLbl;
    JTextField saveTxt;
    JButton saveGUI;
    JLabel loadLbl;
    JTextField loadTxt;
    JLabel saveControlLbl;
    JTextField saveContTxt;
    JButton saveControlB;
    JButton createGUI;
    
    
    public MIMSFrame() {
        
        
        super();
        setTitle("MIMS");
        // Closing the window exits the whole process. The debug writer is handed to
        // UtilityBox.closeBufferedWriter first so that it is dealt with before System.exit.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                UtilityBox.closeBufferedWriter(EcoRiskTabPane.debugBW);
                System.exit(0);
            }
        });
        JLabel mainLabel = new JLabel("EcoRisk: Create a New GUI or Load a Saved One");
        mainLabel.setFont(new Font("SansSerif", Font.BOLD, 18));
        newGUI = new JRadioButton("Create a new GUI");
        newGUI.setMaximumSize(new Dimension(150, 15));
        newGUI.setPreferredSize(new Dimension(150, 15));
        newGUI.addActionListener(this);
        
        saveGUIRadio = new JRadioButton("Save a GUI");
        saveGUIRadio.setMaximumSize(new Dimension(150, 15));
        saveGUIRadio.setPreferredSize(new Dimension(150, 15));
        saveGUIRadio.addActionListener(this);
        
        loadGUI = new JRadioButton("Load a Saved GUI");
        loadGUI.setMaximumSize(new Dimension(150, 15));
        loadGUI.setPreferredSize(new Dimension(150, 15));
        loadGUI.addActionListener(this);
        
        saveControlLbl =
                new JLabel("Save Control File");
        saveControlLbl.setMaximumSize(new Dimension(150, 15));
        saveControlLbl.setPreferredSize(new Dimension(150, 15));
        saveContTxt = new JTextField();
        saveContTxt.setMaximumSize(new Dimension(300, 25));
        saveContTxt.setPreferredSize(new Dimension(300, 25));
        saveControlB = new JButton("Save");
        saveControlB.addActionListener(this);
        
        // Grouping makes the three radios mutually exclusive, so exactly one mode is active at a
        // time.
        ButtonGroup maingroup = new ButtonGroup();
        maingroup.add(newGUI);
        maingroup.add(saveGUIRadio);
        maingroup.add(loadGUI);
        
        saveLbl = new JLabel("Enter filename where EcoRisk GUI will be saved");
        saveTxt = new JTextField();
        saveTxt.setMaximumSize(new Dimension(300, 25));
        saveTxt.setPreferredSize(new Dimension(300, 25));
        saveGUI = new JButton("Save New or Modified EcoRisk session");
        saveGUI.setMaximumSize(new Dimension(200, 25));
        saveGUI.setPreferredSize(new Dimension(200, 25));
        saveGUI.addActionListener(this);
        
        loadLbl = new JLabel("Enter saved EcoRisk GUI path and filename");
        loadTxt = new JTextField();
        loadTxt.setMaximumSize(new Dimension(300, 25));
        loadTxt.setPreferredSize(new Dimension(300, 25));
        createGUI = new JButton("Show GUI");
        createGUI.addActionListener(this);
        
        JPanel aPanel = new JPanel();
        aPanel.setPreferredSize(new Dimension(450, 450));
        aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));
        aPanel.add(mainLabel);
        aPanel.add(Box.createRigidArea(new Dimension(0,30)));
        aPanel.add(newGUI);
        aPanel.add(Box.createRigidArea(new Dimension(0,30)));
        aPanel.add(saveGUIRadio);
        aPanel.add(saveLbl);
        aPanel.add(saveTxt);
        aPanel.add(saveGUI);
        aPanel.add(Box.createRigidArea(new Dimension(0,20)));
        aPanel.add(loadGUI);
        aPanel.add(loadLbl);
        aPanel.add(loadTxt);
        aPanel.add(Box.createRigidArea(new Dimension(0,20)));
        aPanel.add(createGUI);
        aPanel.add(Box.createRigidArea(new Dimension(0,20)));
        aPanel.add(saveControlLbl);
        aPanel.add(saveContTxt);
        aPanel.add(saveControlB);
        
        //Add content to the window.
        Container pane = getContentPane();
        pane.add(aPanel);
        
        //Display the window
        setInitialLayout();
        
        pack();
        show();
    }
    
    /**
     * Starts in create mode with the save and load fields disabled. Show GUI and the control-file
     * controls stay enabled in every mode.
     */
    public void setInitialLayout() {
        newGUI.setSelected(true);
        saveTxt.setEnabled(false);
        saveGUI.setEnabled(false);
        loadTxt.setEnabled(false);
    }
    
    /**
     * One listener serves every button and radio. Each branch compares the event source, so only
     * the branch for the clicked component does anything. If Show GUI is clicked while
     * saveGUIRadio is selected, neither of its inner branches runs.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(createGUI)) {
            if(newGUI.isSelected()) {
                myEcoRiskObj = new EcoRiskObject();
                
                try {
                    // the MySQL user and password (and any database names) come from -D settings
                    myEcoRiskObj.specifyParameterValues(new HashMap(System.getProperties()));
                    myEcoRiskObj.showGUI();
                }
                catch(Exception e1){}
            }
            
            if(loadGUI.isSelected()) {
                // The path is taken from loadTxt exactly as typed.
                File aFile = new File(loadTxt.getText());
                myEcoRiskObj = loadEcoRiskObject(aFile);
                // A missing, unreadable or incompatible file makes loadEcoRiskObject return null.
                // The user then sees the path and nothing is shown.
                if (myEcoRiskObj == null) {
                    JOptionPane.showMessageDialog(this, "Could not load saved EcoRisk GUI: " + aFile.getPath());
                    return;
                }
                try {
                    // the MySQL user and password (and any database names) come from -D settings
                    myEcoRiskObj.specifyParameterValues(new HashMap(System.getProperties()));
                    myEcoRiskObj.showGUI();
                }
                catch(Exception e1) {}
            }
            
        }
        
        // Clicking save before any object exists does nothing. The path comes from saveTxt inside
        // saveEcoRiskObject.
        if (e.getSource().equals(saveGUI) && myEcoRiskObj != null) {
            myEcoRiskObj.setChanged(true);
            saveEcoRiskObject(myEcoRiskObj);
        }
        
        
        // Each radio enables only its own text field and button and disables the others.
        if(e.getSource().equals(newGUI)) {
            saveTxt.setEnabled(false);
            saveGUI.setEnabled(false);
            loadTxt.setEnabled(false);
        }
        
        if(e.getSource().equals(saveGUIRadio)) {
            saveTxt.setEnabled(true);
            saveGUI.setEnabled(true);
            loadTxt.setEnabled(false);
        }
        
        if(e.getSource().equals(loadGUI)) {
            saveTxt.setEnabled(false);
            saveGUI.setEnabled(false);
            loadTxt.setEnabled(true);
        }
        
        if (e.getSource().equals(saveControlB)) {
            // The control-file path is read from saveContTxt. A GUIException from writing is only
            // printed to standard error.
            String afilename = saveContTxt.getText();
            File aFile = new File(afilename);
            try {
                myEcoRiskObj.writeControlFile(aFile);
            }
            catch(GUIException guie) {
                guie.printStackTrace();
            }
        }
        
    }
    
    /**
     * Reads one serialized EcoRiskObject from the file. Every listed failure returns null, which
     * is the only failure signal callers get. FileNotFoundException and StreamCorruptedException
     * are subclasses of IOException, so they must be caught before it.
     */
    public static EcoRiskObject loadEcoRiskObject(File aFile) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(aFile));
            EcoRiskObject anEcoRiskObject = (EcoRiskObject)ois.readObject();
            return anEcoRiskObject;
        }
        catch(FileNotFoundException fnfe) {
            return null;
        }
        catch(StreamCorruptedException sce) {
            return null;
        }
        catch(IOException ioe) {
            return null;
        }
        catch(ClassNotFoundException cnfe) {
            return null;
        }
    }
    
    /**
     * Serializes the object to the path in saveTxt. FileOutputStream truncates any existing file
     * at that path. An I/O failure is logged through UtilityBox and shown in an error dialog
     * rather than thrown. actionPerformed already filters out null, so the exception here only
     * guards other callers.
     */
    public void saveEcoRiskObject(EcoRiskObject aER) {
        if(aER == null) throw new IllegalArgumentException("Null input parameter type not allowed for aER");
        File aFile = new File(saveTxt.getText());
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(aFile));
            oos.writeObject(aER);
            oos.close();
        }
        catch(IOException ioe) {
            UtilityBox.writeStringToFile(new StringBuffer("When saving a Serializable object: ").append(ioe).toString());
            JOptionPane.showMessageDialog(this, "The EcoRisk session could not be saved: " + ioe, "MIMS", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * The constructor packs and shows the frame itself, so constructing it is enough.
     */
    public static void main(String[] args) {
        new MIMSFrame();
    }
}
