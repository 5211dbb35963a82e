package gov.zenleza.trim.risk.eco;

import gov.zenleza.mims.module.IsCustomModuleGUI;
import gov.zenleza.mims.module.StateObject;

import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal dialog that hosts the ecological risk tabbed pane.
 */

public class EcoRiskFrame
	extends JDialog implements IsCustomModuleGUI{

  protected EcoRiskTabPane myEcoRiskTabPane;
  private EcoRiskObject myEcoRiskObject;

  public EcoRiskFrame(StateObject aEcoRiskObject) {

    //this is a modal dialog and requires shutdown actions to be defined
    //through processWindowEvent
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    // Modal, so showing this dialog blocks the caller until it is hidden.
    this.setModal(true);

  this.setTitle("TRIM.Risk-ECO");
		// Must run before the tab pane is built, since the pane takes myEcoRiskObject, which would
		// still be null.
		this.setStateObject(aEcoRiskObject);
    myEcoRiskTabPane = new EcoRiskTabPane(myEcoRiskObject, this);

    this.getContentPane().add(myEcoRiskTabPane);
    this.pack();
  }

	 /**
	  *
	  * @return StateObject the corresponding StateObject
	  */
	 public StateObject getStateObject(){
		 return myEcoRiskObject ;
	 }

	 /**
	  *
	  * @param aStateObject The stateObject corresponding to the risk module.
	  */
	 public void setStateObject(StateObject aStateObject){
		 // Throws ClassCastException if the state object is not an EcoRiskObject.
		 myEcoRiskObject = (EcoRiskObject)aStateObject;
	 }

  /**
   * Asks the user to confirm before closing the module's GUI.
   */
  protected void processWindowEvent(WindowEvent e) {

    // Closing does nothing by default (DO_NOTHING_ON_CLOSE), so the window stays open unless the
    // user answers Yes below.
    super.processWindowEvent(e);

    if (e.getID() == WindowEvent.WINDOW_CLOSING) {

      String dialogMessage = "Do you want to exit this program.";
      final JOptionPane ConfirmExitDialog = new JOptionPane(dialogMessage,
          JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);

      //create a JDialog object in order to center the dialog
      //where you want, by default it is centered over the parent window
      //the user cannot do anything else until the button on the dialog is pushed

      final JDialog myDialog = new JDialog(this, "Confirm Exit", true);
      // Modal, so setVisible(true) below blocks until the listener hides the dialog.
      myDialog.setModal(true);
      myDialog.setContentPane(ConfirmExitDialog);
      myDialog.setLocationRelativeTo(this);
//used to program control of the JOptionPane
      ConfirmExitDialog.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
          String prop = e.getPropertyName();
          // Hides the dialog only once the option pane records a value. Other property changes
          // leave it open.
          if (myDialog.isVisible()
              && (e.getSource() == ConfirmExitDialog)
              && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
                  prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
            myDialog.setVisible(false);
          }
        }
      });
      myDialog.pack();
      myDialog.setVisible(true);
      //the value is not an Integer when the confirm dialog is closed without a choice
      Object selectedValue = ConfirmExitDialog.getValue();

      // Dismissing the confirm dialog without a choice counts as No, and the frame stays open.
      if (selectedValue instanceof Integer
          && ((Integer) selectedValue).intValue() == JOptionPane.YES_OPTION) {
        //close the debug writer if it is open
        UtilityBox.closeBufferedWriter(EcoRiskTabPane.debugBW);
        // The debug writer is closed before the GUI so output is flushed first.
        this.getStateObject().closeGUI();
      }
    }
  }
}
