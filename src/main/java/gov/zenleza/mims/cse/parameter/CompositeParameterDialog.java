/*
 * Shows the references of a parameter set in a separate window and edits them in place through a
 * table model that reads and writes the set's own reference list. Closing copies any text still in
 * the focused field into the table, writes the set back into the owning value and reference, and
 * stops the cell editor that opened the window. The constructor builds the panel before the menus,
 * since the menus reuse the panel's edit and parameter menus, and then shows the window itself.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ModalEditor;
import gov.zenleza.mims.util.SetGUIODescription;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellEditor;

public class CompositeParameterDialog
    extends GUIObserverFrame {
  private PPanel parameterPanel;
  ParameterSet parameterSet;
  private TableCellEditor editor;
  private ParameterReference ref;
  private ParameterSetType.Value param;
  protected CommandProcessor processor;
  protected boolean canEdit;

  /**
   *
   * @param editor TableCellEditor
   * @param ref ParameterReference
   * @param paramName Parameter's  name
   * @param param ParameterSetType.Value
   * @param parameterSpecifier ParameterSpecifier
   * @param model PRDataModel
   * Constructor.
   */
  public CompositeParameterDialog(TableCellEditor editor, ParameterReference ref, String paramName,
      ParameterSetType.Value param, ParameterSpecifier parameterSpecifier, PRDataModel model) {
    super(param.getValue());
    setTitle("Parameter Values of "+paramName);
    this.editor = editor;

    parameterSet = param.getValue();
    this.ref = ref;
    this.param = param;
    this.processor = model.processor;
    this.canEdit = model.allowEditing;

    Container c = getContentPane();
    c.setLayout(new BorderLayout());

    // The inner model's rows are the set's reference list itself, so row replacements change that
    // list directly; column types and the editing and scenario flags come from the caller's model.
    PRDataModel model2 = new PRDataModel(model.getColumnTypes(), canEdit,
        model.isInScenario, processor) {
      public ParameterReference getParameterReference(int row) {
        return (ParameterReference) parameterSet.getParameterReferences().get(row);
      }

      public void replaceParameterReference(int row, ParameterReference pr) {
        parameterSet.getParameterReferences().set(row, pr);
      }

      public int getRowCount() {
        return parameterSet.getParameterReferences().size();
      }

    };

    model2.setContainerName(model.getContainerName(), model.getContainerBindName());
    model2.setBaseParameterSpecifier(model.getBaseParameterSpecifier());
    parameterPanel = new GroupedParameterPanel(ref,
        param,
        processor,
        model2,
        canEdit);
    // Must follow the panel's creation, because buildMenu takes the Edit and Parameter menus from
    // parameterPanel.
    buildMenu();
    c.add(parameterPanel, BorderLayout.CENTER);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    pack();
    // The dialog shows itself, so callers only need to construct it.
    setVisible(true);
    toFront();
  }

  protected void buildMenu() {
    JMenuBar menubar = new JMenuBar();
    setJMenuBar(menubar);
    JMenu menu = new JMenu("File");
    menubar.add(menu);
    menu.setMnemonic('F');
    menu.add(Menus.createFileOpenProject());
    // The Close item runs tryClosing rather than disposing the window directly.
    JMenuItem menuItem = new JMenuItem("Close "+parameterSet.getReadableClassName(false));
    menu.add(menuItem);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        tryClosing();
      }
    });
    menu.add(Menus.displayProjectGUI());
    menu.add(Menus.createFileExit());

    JMenu editMenu = this.parameterPanel.getEditMenu();
    editMenu.addSeparator();

    editMenu.add(this.getEditModuleDescMenuItem());
    menubar.add(editMenu);

    menubar.add(this.parameterPanel.getParameterMenu());

    JMenu help = HelpMenu.createStandardMenu("TOC", "Parameter_Group");
    menubar.add(help);
  }

  protected void handleCloseRequest() {
    // A value typed into a text cell is not yet in the model when close is chosen, so it is parsed
    // with the selected row's type and stored; a parse failure keeps the old value.
    if (getFocusOwner() != null) {
      Component owner = getFocusOwner();
      // fix for for case if the user edits a value and then hits the close command
      if (owner instanceof StringRenderable.StringField) {
        int row = this.parameterPanel.getTable().getSelectedRow();
        int col = this.parameterPanel.getTable().getSelectedColumn();

        if (row >= 0 && col >= 0) {
          StringRenderable type = (StringRenderable)
              this.parameterPanel.getTable().getParameterType(row);
          try {
            ParameterValue p = type.createParameterFromText(((JTextField) owner).getText());
            this.parameterPanel.getTable().getModel().setValueAt(p, row, col);
          } catch (Exception e) {
            // no value is set keep the existing value
          }
        }
      }
    }

    // Change the existiong parameter set to reflect any changes
    param.setValue(parameterSet);

    try {
      // Failures while storing the value are ignored, and the window still closes.
      ref.setParameterValue(param, false);
    }
    catch (Exception ex) {
    }

    // Ends the edit on the table cell that opened this dialog, then releases the window.
    editor.stopCellEditing();
    dispose();
  }

  public void update(GUIObservable observable, int what, Object whatNot) {
    switch (what) {
      // The dialog closes together with the transaction; the two other event codes only flag that
      // the visible state needs refreshing.
      case GUIObservable.TRANSACTION_ABOUT_TO_CLOSE:
        // shutdown
        this.dispose();
        break;
      case 2011950:
      case 2011951: {
        VisualStateUpdater.noteUpdateRequired();
      }
      break;
    }
  }
  protected JMenuItem getEditModuleDescMenuItem() {
    JMenuItem editMenuItem = new JMenuItem("Edit Description");
    editMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The description is shown even when editing is not allowed, labelled read-only, and the
        // result is then discarded.
        String validated = ModalEditor.edit(new Frame(),
                                            "Description of " + parameterSet.getName() +
                                            ":" + (canEdit ? "" : " (Readonly)"),
                                            parameterSet.getDescription());
        if (canEdit && validated != null) {
          // Updates are held while the command runs and are then propagated once.
          parameterSet.ignoreUpdates();
          processor.executeAndHandleException(new SetGUIODescription(
              "Set ParameterSet's Description", parameterSet, validated));
          parameterSet.propogateUpdates();
        }
      }
    });
    return editMenuItem;
  }

}
