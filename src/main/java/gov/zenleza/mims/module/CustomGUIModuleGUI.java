/*
 * Builds the editing form for a module that keeps a list of input panels, shown in a combo box
 * with Add, Edit/View and Delete buttons. Each handler changes the module's panel list and the
 * combo box together, because the combo holds its own copy of the list and positions in the two
 * must stay aligned. A right click on the combo opens a popup that moves the selected panel up or
 * down in both. After every change, updatePanelButtons resets which controls are enabled from the
 * item count and canSave. createInputPanelsField must run before the other two methods, since they
 * use the fields it assigns.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.parameterControl.ParameterInputPanel;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CustomGUIModuleGUI extends CtrlFileLegacyModuleGUI {
  protected JComboBox cbInputPanels;

  protected JButton jbAddPanel;

  protected JButton jbEditPanel;

  protected JButton jbDelPanel;

  public CustomGUIModuleGUI(CustomGUIModule m, Scenario s, EditingInfo i) {
    super(m, s, i);
  }

  public CustomGUIModuleGUI(JFrame frame, Execution available, EditingInfo i) {
    super(frame, available, i);
  }

  /**
   * Stacks the fields vertically, each built with canSave. The preprocess-script field is added
   * only when the module is a BaseModule.
   */
  public Box createTextBox(boolean editable) {
    Box box = new Box(BoxLayout.Y_AXIS);
    box.add(Box.createVerticalStrut(10));
    box.add(new JLabel(""));
    box.add(createExecNameOrPathField(canSave));
    box.add(createInputPanelsField(canSave));
    box.add(createCtrlFilesField(canSave));
    box.add(createMObjectTypeField(canSave));
    box.add(createProcessNameField(canSave));
    box.add(createMarkCompleteWhenNoOutputsField(canSave));
    if (module instanceof BaseModule) {
    	box.add(createPreprocessScriptField(canSave));
    }
    box.add(Box.createVerticalStrut(10));
    return box;
  }

  protected LabeledField createInputPanelsField(final boolean editable) {
    final List panels = ((CustomGUIModule) module).getInputPanels();
    // The Vector constructor copies the list, so later edits must update the module's list and the
    // combo separately.
    cbInputPanels = new JComboBox(new Vector(panels));

    cbInputPanels.setEnabled(true);
    cbInputPanels.setBackground(Color.white);
    cbInputPanels.setAlignmentX(Component.LEFT_ALIGNMENT);
   
    ((JButton) cbInputPanels.getComponent(0)).addMouseListener(new MouseAdapter() {
    	public void mouseClicked(MouseEvent me) {
			// 1<<2 is the right-button mask (4), and exact equality means no modifier key is held:
			// shift plus right click gives 4|1=5 and is ignored.
			if (me.getModifiers() == 1<<2) { // right click
				getReorderPanelsPopup().show(cbInputPanels,me.getX(),me.getY());
			}
		}
    	});
    
    jbAddPanel = new JButton("Add");
    jbAddPanel.setEnabled(editable);
    jbAddPanel.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        ParameterInputPanel newPanel = ParameterInputPanel.createInputPanel();
        // A null result means no panel was created, so nothing is added; the button states are
        // still refreshed.
        if (newPanel != null) {
          ((CustomGUIModule) module).getInputPanels().add(newPanel);
          cbInputPanels.addItem(newPanel);
        }
        updatePanelButtons();
      }
    });
    // Only the label depends on editable; whether the button is enabled is set by
    // updatePanelButtons from the item count.
    jbEditPanel = new JButton(editable ? "Edit" : "View");
    jbEditPanel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (cbInputPanels.getSelectedItem() instanceof ParameterInputPanel) {
          try {
            ((ParameterInputPanel) cbInputPanels.getSelectedItem()).editInputPanel(
                CustomGUIModuleGUI.this,
                CustomGUIModuleGUI.this.module.getExecution(), editable);
            // Button states are refreshed only when editing returns normally.
            updatePanelButtons();
          }
          catch (Exception ex) {

          }
        }
        else {
          // Reached when the selection is not a panel, for example when nothing is selected.
          System.out.println("error, input panel is invalid");
        }

      }
    });
    jbDelPanel = new JButton("Delete");
    jbDelPanel.setEnabled(editable);
    jbDelPanel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // OK is reported as YES
        if (DefaultUserInteractor.get().selectOption( "Confirm Delete",
                                                     "Delete Input Panel [" +
                                                     cbInputPanels.getSelectedItem() +
                                                     "]?",
                                                     UserInteractor.OK_CANCEL,
                                                     UserInteractor.CANCEL) ==
            UserInteractor.YES) {
          // The item is captured first because removing it from the combo changes the selection.
          ParameterInputPanel toRemove = (ParameterInputPanel)
                                         cbInputPanels.getSelectedItem();
          // The combo removes by index, while the list removes by object, which drops the first
          // equal element.
          cbInputPanels.removeItemAt(cbInputPanels.getSelectedIndex());
          ((CustomGUIModule) module).getInputPanels().
              remove(toRemove);
          updatePanelButtons();
        }
      }
    });
    // Sets the initial enabled states, which needs all three buttons to exist already.
    updatePanelButtons();
    return new LabeledField("Input Panels: ", cbInputPanels,
                            jbAddPanel, jbEditPanel, jbDelPanel);
  }
  /**
   * A new popup is built on each right click and captures the selection at that moment. With 3
   * panels and index 2 selected, "move up" is enabled and "move down" is not (2 < 2 is false).
   */
  protected JPopupMenu getReorderPanelsPopup() {
    final List panels = ((CustomGUIModule) module).getInputPanels();
    final int kselect = cbInputPanels.getSelectedIndex();
    
    JPopupMenu rpPopup = new JPopupMenu();
    JMenuItem miMoveUpPanel = new JMenuItem("move up");
    miMoveUpPanel.setEnabled(kselect > 0);
    miMoveUpPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object o = panels.get(kselect);
				// Removes the panel and reinserts it one place earlier in both the list and the
				// combo: [A,B,C] with k=2 becomes [A,B] and then [A,C,B].
				panels.remove(kselect);
				cbInputPanels.removeItemAt(kselect);
				panels.add(kselect-1, o);
				cbInputPanels.insertItemAt(o,kselect-1);
				// Reselects the moved panel so the selection follows it.
				cbInputPanels.setSelectedItem(o);
				cbInputPanels.revalidate();
				updatePanelButtons();
			}
		});
    JMenuItem miMoveDownPanel = new JMenuItem("move down");
    miMoveDownPanel.setEnabled(kselect < panels.size()-1);
    miMoveDownPanel.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent e) {
  				Object o = panels.get(kselect);
  				panels.remove(kselect);
  				cbInputPanels.removeItemAt(kselect);
  				// [A,B,C] with k=0 becomes [B,C] and then [B,A,C].
  				panels.add(kselect+1, o);
  				cbInputPanels.insertItemAt(o,kselect+1);
  				cbInputPanels.setSelectedItem(o);
  				cbInputPanels.revalidate();
  				updatePanelButtons();
  			}
  		});
    rpPopup.add(miMoveUpPanel);
    rpPopup.add(miMoveDownPanel);
    return rpPopup;
  }
  /**
   * Add depends only on canSave. Delete needs canSave and at least one panel. Edit and the combo
   * need at least one panel, so an empty list disables everything except Add.
   */
  protected void updatePanelButtons() {
    cbInputPanels.revalidate();
    boolean enablePanelField = cbInputPanels.getItemCount() > 0;
    jbAddPanel.setEnabled(canSave);
    jbDelPanel.setEnabled(canSave && enablePanelField);
    jbEditPanel.setEnabled(enablePanelField);
    cbInputPanels.setEnabled(enablePanelField);
  }
}
