/*
 * Modal dialog that holds the HAPEM tabbed pane and links it to the HapemObject state. Closing the
 * window does not close the dialog directly. Instead, a confirmation box worded from the object's
 * isValidate and isSaved flags appears, and only a Yes answer calls closeGUI, which sends the
 * selections to observers and disposes the object's dialog.
 */
package gov.zenleza.trim.expo.HapemGUI;

import gov.zenleza.mims.module.IsCustomModuleGUI;
import gov.zenleza.mims.module.StateObject;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class HapemProcFrame extends JDialog implements IsCustomModuleGUI 
{
   HapemObject myHapemObject;
   MainHapemProcPane myHapemPanel;
    
   public HapemProcFrame(StateObject aHapemObject)
   {
      // Window events are enabled and the default close action is turned off, so
      // processWindowEvent alone decides whether the dialog closes.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      setModal(true);
      setTitle("HAPEM5 Post-Processor GUI");
      // The state object has to be set before the pane is built, because MainHapemProcPane reads
      // myHapemObject from this frame.
      setStateObject(aHapemObject);

      myHapemPanel = new MainHapemProcPane(myHapemObject, this);
      this.getContentPane().add(myHapemPanel);

      pack();
   }
    
   //Overridden so we can exit when window is closed
   protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) 
        {
          // There are three wordings: saved but not validated, neither saved nor validated, or
          // validated. isSaved is checked only when isValidate is false.
          String dialogMessage = null;
                             
            //if selections have not been validated
            if(myHapemObject.isValidate == false && myHapemObject.isSaved == true)
            {
               dialogMessage = "Selections have not been validated.\n";
               dialogMessage = dialogMessage+"Do you want to exit without validating selections?";
            }
            else 
               if (myHapemObject.isValidate == false)
               {
                  dialogMessage = "Selections have not been saved and validated.\n";
                  dialogMessage = dialogMessage+"Do you want to exit without saving and validating selections?";
               }
               else
               {
                  dialogMessage = "Selections have been saved and validated.\n";
                  dialogMessage = dialogMessage+"Do you want to exit?";
               }
                
                
            final JOptionPane ConfirmExitDialog = new JOptionPane(dialogMessage,JOptionPane.WARNING_MESSAGE,
                                                                  JOptionPane.YES_NO_OPTION);
                                             
                                             
            final JDialog myDialog = new JDialog(this,"Confirm Exit",true);
                       
            myDialog.setContentPane(ConfirmExitDialog);
            myDialog.setLocationRelativeTo(this);
                        
            // The listener hides the modal confirm dialog once the option pane records a choice,
            // which lets the setVisible(true) call below return.
            ConfirmExitDialog.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
               String prop = e.getPropertyName();
 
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
                        
         Object value = ConfirmExitDialog.getValue();
         // Closing the confirm box without pressing a button leaves a value that is not an
         // Integer. That is treated as CLOSED_OPTION, so the main dialog stays open.
         int retvalue = (value instanceof Integer) ? ((Integer)value).intValue() : JOptionPane.CLOSED_OPTION;
         if (retvalue == JOptionPane.YES_OPTION) 
         {
            if (myHapemObject.isValidate == false)
            {
               System.err.println("User exited by closing window\n");
            }
            myHapemObject.closeGUI();  
         }
      }
    }


   public StateObject getStateObject()
   {
      return myHapemObject;
   }

   /**
    * Any StateObject that is not a HapemObject makes this cast throw ClassCastException.
    */
   public void setStateObject(StateObject aStateObject)
   {
      myHapemObject = (HapemObject) aStateObject;
   }
}
