/*
 * Hosts the inhalation-metrics screens in a dialog built around a MainInhMetricsPane for one
 * InhMetricsObject, whose isSerialized and isValidated flags and map the panels read and fill. The
 * StateObject constructor builds the pane and decides once whether saved selections are restored.
 * setStateObject, which needs that pane, resets every panel, reloads the database panel from the
 * map and, only when restoring, refills the individual, population and control-file panels.
 * Closing the window asks for confirmation and leaves shutdown to the object's closeGUI.
 */
package gov.zenleza.trim.risk.inhmetrics;

import gov.zenleza.mims.module.IsCustomModuleGUI;
import gov.zenleza.mims.module.StateObject;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InhMetricsFrame extends JDialog implements IsCustomModuleGUI {
  private transient JPanel contentPane;
  private transient BorderLayout borderLayout1 = new BorderLayout();
  transient MainInhMetricsPane myInhMetricsPanel;
  InhMetricsObject myInhMetricsObject;
  /**
   * Whether setStateObject restores the saved selections. Read before the panels are built, as the
   * database panel's initialize clears both flags; only validated selections have all the panels'
   * keys in the map.
   */
  private transient boolean restoreSelections;

  public InhMetricsFrame(StateObject aInhMetricsObject) {
    myInhMetricsObject = (InhMetricsObject)aInhMetricsObject;
    // Both flags must be true; an object that was serialized but never validated gives false, so
    // setStateObject stops after the database panel.
    restoreSelections = myInhMetricsObject.isSerialized && myInhMetricsObject.isValidated;
    // Closing does nothing by itself; processWindowEvent asks the user first and calls closeGUI
    // only on Yes.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    try {
      contentPane = (JPanel)getContentPane();
      contentPane.setLayout(borderLayout1);
      setTitle("TRIM.Risk-HH Inhalation Metrics");

      //Add a new MainInhMetricsPane to this frame.
      myInhMetricsPanel = new MainInhMetricsPane(myInhMetricsObject, this);
      myInhMetricsPanel.setPreferredSize(new Dimension(680 , 600));
      getContentPane().add(myInhMetricsPanel);

      pack();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Runs again after the catch, so the dialog is sized even if building the pane threw.
    pack();
  }

  public InhMetricsFrame() {
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setModal(true);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(borderLayout1);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setTitle("TRIM.Risk-HH Inhalation Metrics");
  }

  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      String dialogMessage = new String();
      if(!this.myInhMetricsObject.isValidated) {
            dialogMessage = "Selections have not been validated or saved.\n"
            + "Do you want to exit?";
      }
      else {
            dialogMessage = "Do you want to exit this program. \n"
            + "User selections have been saved and validated";
      }
      JOptionPane ConfirmExitDialog = new JOptionPane(dialogMessage,
          JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
      // The confirm box sits in its own modal dialog owned by this one, so setVisible(true) below
      // blocks until the listener hides it.
      final JDialog myDialog = new JDialog(this, "Confirm Exit", true);
      myDialog.setModal(true);
      myDialog.setContentPane(ConfirmExitDialog);
      myDialog.setLocationRelativeTo(this);
      ConfirmExitDialog.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
          String prop = e.getPropertyName();
          if(myDialog.isVisible() &&
              (e.getSource() == ConfirmExitDialog) &&
              ( prop.equals(JOptionPane.VALUE_PROPERTY) ||
               prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
            myDialog.setVisible(false);
          }
        }
      });
      myDialog.pack();
      myDialog.setVisible(true);

      // The pane's value is an Integer only when a button was pressed; anything else, such as
      // closing the confirm box itself, counts as CLOSED_OPTION and keeps this dialog open.
      Object selectedValue = ConfirmExitDialog.getValue();
      int retvalue = (selectedValue instanceof Integer)
          ? ((Integer) selectedValue).intValue() : JOptionPane.CLOSED_OPTION;
      if(retvalue == JOptionPane.YES_OPTION) {
        if(!this.myInhMetricsObject.isValidated) {
          System.err.println("User exited by closing window\n");
        }
        this.myInhMetricsObject.closeGUI();
      }


    }
  }

  public gov.zenleza.mims.module.StateObject getStateObject() {
    return myInhMetricsObject;
  }

   /**
    * Give the Module the State that it should initialize to.
    */
  public void setStateObject(gov.zenleza.mims.module.StateObject aStateObject) {

    myInhMetricsObject = (InhMetricsObject) aStateObject;
    // Every panel is reset and tabs 1 and 2 are disabled before anything is loaded, so loading
    // starts from cleared panels.
    myInhMetricsPanel.myIndividualPanel.initialize();
    myInhMetricsPanel.myPopulationPanel.initialize();
    myInhMetricsPanel.myGroupingPanel.initialize();
    myInhMetricsPanel.myControlFilePanel.initialize();
    myInhMetricsPanel.setEnabledAt(1, false);
    myInhMetricsPanel.setEnabledAt(2, false);

    // The database panel is restored for every state object, before the early return below.
    myInhMetricsPanel.myDatabasePanel.LoadFromHashMap();
    myInhMetricsPanel.myDatabasePanel.initialize();



    // On a first load nothing more is restored and the other panels keep their reset values.
    if(restoreSelections == false)
    {
        //Then this is the first time the GUI has been loaded.
        //Do not need to read values from persisted area.
        return;

    } else
    {
        //Restore hashmap values from persisted area into the panels.
        myInhMetricsPanel.myIndividualPanel.LoadFromHashMap();
        myInhMetricsPanel.myPopulationPanel.loadFromHashMap();
        myInhMetricsPanel.myControlFilePanel.LoadFromHashMap();

    }
  }

}
