/*
 * Builds a fresh modal dialog for a scenario's module properties each time the action fires. The
 * outcome is reported through valueUpdated: OK and Cancel set it, and
 * EditScenarioAsModuleCloseListener sets it from a prompt when the window is closed undecided.
 * Once the dialog is hidden, a YES result turns the edited values into commands. These run as one
 * CompositeCommand through the ScenarioGUI's command processor, and the dialog is then disposed.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.module.BaseModule;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.JComboBoxWithSeparator;
import gov.zenleza.mims.util.LabeledField;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class EditScenarioAsModuleListener implements ActionListener {
  public void actionPerformed(ActionEvent evt) {
    // The code after setVisible reads valueUpdated, so it relies on this dialog blocking until it
    // is hidden.
    final MDialog dialog = new MDialog(gui, "Allow " + gui.scenario.getLibraryCategory() +
        " as Module Properties", true);
    

    // -1 = not yet decided, NO = cancel.
    valueUpdated = gui.scenario.canEdit() ? -1 : UserInteractor.NO;
    
    // Set the size of the dialog box.
    // The new size is half of the screen size and the location is centered on the screen.
    // The screen size will be calculated by the Toolkit getScreenSize method.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // For example, a 1920x1080 screen gives 960x540 at (480, 270). pack() below replaces this size
    // with the preferred size; the location stays.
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
    dialog.addWindowListener(new EditScenarioAsModuleCloseListener(this));
        
    // Define components.
    final JCheckBox cbCanBeAModule = new JCheckBox();
    // The checkbox starts from the stored flag, and both fields start enabled only when it is set.
    // The anonymous listener below keeps them in step after that.
    cbCanBeAModule.setSelected(gui.scenario.getCanBeAModule());
    // An editable combo, so a type not offered by Library.getDefaultObjectTypes for the container
    // being edited can still be typed in.
    final JComboBox tfObjectType = 
      new JComboBoxWithSeparator(Library.getDefaultObjectTypes(gui.editingInfo.getContainerBindName(),
      1), "-");
    tfObjectType.setEditable(true);
    // A null stored type is shown as an empty selection.
    tfObjectType.setSelectedItem((gui.scenario.getMObjectType() != null) ? gui.scenario.getMObjectType()
        : "");
    tfObjectType.setEnabled(gui.scenario.getCanBeAModule());
    // 20 is the column count that sets the field's preferred width, which pack() uses.
    final JTextField tfProcessName = new JTextField(gui.scenario.getProcessName(), 20);
    tfProcessName.setEnabled(gui.scenario.getCanBeAModule());

    // Layout GUI.
    Box dialogBox = new Box(BoxLayout.Y_AXIS);
    dialogBox.add(Box.createVerticalStrut(10));
    dialogBox.add(new JLabel(""));
    dialogBox.add(new LabeledField("Allow Scenario to operate as Module: ", cbCanBeAModule));

    // Unchecking clears both fields, so on OK they differ from the stored values and are set to
    // empty.
    cbCanBeAModule.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        tfObjectType.setEnabled(cbCanBeAModule.isSelected());
        tfProcessName.setEnabled(cbCanBeAModule.isSelected());
        if(!cbCanBeAModule.isSelected()) {
          tfObjectType.setSelectedItem("");
          tfProcessName.setText("");
        }
      }
    });

    JPanel moduleBox = new JPanel(new BorderLayout());
    moduleBox.setBorder(new TitledBorder("Module Properties"));
    Box bxProperties = new Box(BoxLayout.Y_AXIS);
    bxProperties.add(new LabeledField("Object Type: ", tfObjectType));
    bxProperties.add(new LabeledField("Process Name: ", tfProcessName));
    moduleBox.add(bxProperties, BorderLayout.CENTER);
    dialogBox.add(moduleBox);
    dialog.getContentPane().add(dialogBox, BorderLayout.NORTH);

    JButton okButton = new JButton("OK");
    // When the scenario can't be edited, OK is disabled and valueUpdated already holds NO. The
    // close handler then doesn't prompt and nothing is applied, so only Cancel or closing leaves
    // the dialog.
    okButton.setEnabled(gui.scenario.canEdit());
    okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Only YES applies changes; every other value leaves the scenario untouched.
          valueUpdated = UserInteractor.YES;
          dialog.setVisible(false);
        }
    });

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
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
    // Both OK and a YES answer to the close prompt arrive here as YES, so closing the window can
    // also save.
    if (valueUpdated == UserInteractor.YES) {
      List commands = new ArrayList();
      // This command is always added, so the list is never empty here. The type and name commands
      // are added only when the value changed.
      commands.add(new Scenario.ChangeCanBeAModuleCmd("Set Can be a Module Flag", 
        gui.scenario, cbCanBeAModule.isSelected()));
      // When the stored type is null, even an untouched empty selection never equals it, so a
      // SetMObjectTypeCmd with an empty string is added.
      if(!tfObjectType.getSelectedItem().equals(gui.scenario.getMObjectType())) {
        commands.add(new BaseModule.SetMObjectTypeCmd(gui.scenario, 
          (String)tfObjectType.getSelectedItem()));
      }
      if(!tfProcessName.getText().equals(gui.scenario.getProcessName())) {
        commands.add(new BaseModule.SetProcessNameCmd(gui.scenario, tfProcessName.getText()));
      }
      if(!commands.isEmpty()) {
        // Updates are suspended while the composite command runs and propagated once it completes.
        gui.scenario.ignoreUpdates();
        CompositeCommand compCmd = new CompositeCommand("Scenario properties", 
          (Command[])commands.toArray(new Command[0]));
        gui.cmdProc.executeAndHandleException(compCmd);
        gui.scenario.propogateUpdates();
      }
    }
    // The dialog is disposed on every path, including cancel and no change.
    dialog.dispose();
  }

  /**
   * Source of the scenario, its editing info and the command processor; fixed at construction.
   */
  private final ScenarioGUI gui;

  EditScenarioAsModuleListener(ScenarioGUI gui) {
    this.gui = gui;
  }

  /**
   * Read and written directly by EditScenarioAsModuleCloseListener. It holds -1, NO, YES or
   * whatever the close prompt returns. It is reset at the start of each actionPerformed, so it
   * carries only the latest dialog's result.
   */
  int valueUpdated;
}
