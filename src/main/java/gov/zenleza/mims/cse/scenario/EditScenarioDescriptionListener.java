/*
 * Shows a modal dialog with the scenario's description in a wrapping text area, then applies the
 * edited text only when the outcome is YES. OK, Cancel and the window's close button each store
 * their outcome in valueUpdated and hide the dialog, which lets actionPerformed continue past
 * setVisible. A changed text becomes a SetGUIODescription inside a CompositeCommand run by the
 * GUI's command processor, with scenario updates held back for the run.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.SetGUIODescription;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class EditScenarioDescriptionListener implements ActionListener {
  public void actionPerformed(ActionEvent evt) {
    // The code after setVisible reads valueUpdated, so it relies on this dialog blocking until it
    // is hidden.
    final MDialog dialog = new MDialog(gui, "Edit " + gui.scenario.getLibraryCategory() +
        " Description", true);
    

    // -1 = not yet decided, NO = cancel.
    valueUpdated = gui.scenario.canEdit() ? -1 : UserInteractor.NO;
    
    // Set the size of the dialog box.
    // The new size is half of the screen size and the location is centered on the screen.
    // The screen size will be calculated by the Toolkit getScreenSize method.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // For example, a 1920x1080 screen gives 960x540 at (480, 270). pack() below replaces the size;
    // the location stays.
    int dialogWidth = (int)(screenSize.getWidth() / 2);
    int dialogHeight = (int)(screenSize.getHeight() / 2);
    int dialogX = (int)((screenSize.getWidth() - dialogWidth) / 2);
    int dialogY = (int)((screenSize.getHeight() - dialogHeight) / 2);

    // Make the dialog smaller and centered.
    dialog.setBounds(dialogX, dialogY, dialogWidth, dialogHeight);
    dialog.setResizable(true);
    Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new BorderLayout());
    // The close handler prompts only while valueUpdated is still -1.
    dialog.addWindowListener(new EditScenarioDescriptionCloseListener(this));
        
    // Define components.
    final JTextArea tfDescription = new JTextArea(gui.scenario.getDescription(), 15, 60);
    tfDescription.setLineWrap(true);
    // Putting the caret at the start makes a long description open scrolled to its top rather than
    // its end.
    tfDescription.setCaretPosition(0);
    tfDescription.setEditable(true);
    tfDescription.setBackground(Color.white);

    // Layout GUI.
    Box dialogBox = new Box(BoxLayout.Y_AXIS);
    dialogBox.add(new LabeledField("Description:"));
    // The vertical bar always shows, so the layout does not shift as the text grows past the
    // visible rows.
    JScrollPane sp = new JScrollPane(tfDescription, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    dialogBox.add(sp);
    // The text goes NORTH and the buttons SOUTH of the BorderLayout, so the buttons stay at the
    // bottom edge.
    dialog.getContentPane().add(dialogBox, BorderLayout.NORTH);

    JButton okButton = new JButton("OK");
    // For a read-only scenario OK is disabled and valueUpdated already starts as NO, so no path
    // reaches YES; the text area still accepts typing, but the text is discarded.
    okButton.setEnabled(gui.scenario.canEdit());
    okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Only YES leads to applying the edited text.
          valueUpdated = UserInteractor.YES;
          dialog.setVisible(false);
        }
    });

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Setting NO here also stops the close listener from prompting if the window is closed
          // later.
          valueUpdated = UserInteractor.NO;
          dialog.setVisible(false);
        }
    });

    JPanel buttonBox = new JPanel(new FlowLayout());
    buttonBox.add(okButton);
    buttonBox.add(cancelButton);
    dialog.getContentPane().add(buttonBox, BorderLayout.SOUTH);

    dialog.pack();
    dialog.setVisible(true);
    if (valueUpdated == UserInteractor.YES) {
      List commands = new ArrayList();
      // An unchanged description adds no command, so nothing runs and no updates are suspended.
      if(!tfDescription.getText().equals(gui.scenario.getDescription())) {
        commands.add(new SetGUIODescription("Set Scenario's Description", 
          gui.scenario, tfDescription.getText()));
      }
      if(!commands.isEmpty()) {
        // Updates are suspended while the composite command runs and propagated once it completes.
        gui.scenario.ignoreUpdates();
        // The command list becomes one CompositeCommand named Scenario Description, so the
        // processor runs it as a single command.
        CompositeCommand compCmd = new CompositeCommand("Scenario Description", 
          (Command[])commands.toArray(new Command[0]));
        gui.cmdProc.executeAndHandleException(compCmd);
        // Runs after executeAndHandleException returns, so the updates held since ignoreUpdates
        // are sent once, not once per change.
        gui.scenario.propogateUpdates();
      }
    }
    // The dialog is disposed on every path.
    dialog.dispose();
  }

  /**
   * Source of the scenario being edited and of the command processor that applies the change.
   */
  private final ScenarioGUI gui;

  EditScenarioDescriptionListener(ScenarioGUI gui) {
    this.gui = gui;
  }

  /**
   * Package access lets EditScenarioDescriptionCloseListener read and write it. It holds -1, YES
   * or NO and is reset at the start of every actionPerformed, so one listener can open the dialog
   * again and again.
   */
  int valueUpdated;
}
