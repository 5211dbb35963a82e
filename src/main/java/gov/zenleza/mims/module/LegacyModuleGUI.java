package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.python.core.PyException;

/**
 * Provides a GUI Interface to an
 * {@link gov.zenleza.mims.module.LegacyModule}.
 */
public class LegacyModuleGUI extends BaseModuleGUI {

  /** The field for holding the name and path of the executable file */
  protected JTextField tfExecNameOrPath;

  /** The field for holding the on-line arguments */
  protected JTextField tfOnLineArguments;

  /**
   * The directory of the last exported file; this is used for the next save directory.
   */
  protected String currentDir = null;

  /**
   * Creates a LegacyModuleGUI for the given
   * LegacyModule. This constructor should be used when GUIs exist
   * that are not attached to a Scenario.
   *
   * @param module  must be a LegacyModule
   * @param scenario  the scenario the module is edited from, or null
   * @param editInfo  an <code>EditingInfo</code> object used to facilitate the
   *              selection of hosts and drivers
   */
  public LegacyModuleGUI(final LegacyModule module, final Scenario scenario,
      final EditingInfo editInfo) {
    // Edits the module directly. scenario may be null when the module is not attached to one.
    super(module, scenario, editInfo);
  }

  /**
   * Creates a LegacyModuleGUI associated with the passed
   * in execution. The module of the execution must be a LegacyModule or a
   * ClassCastException is thrown.
   *
   * @param frame  a <code>JFrame</code> that owns the executionScenario
   * @param execution an <code>Execution</code> specifying the execution this model is
   *              configured for.
   * @param editingInfo an <code>EditingInfo</code> object helping finding hosts and drivers
   */
  public LegacyModuleGUI(final JFrame frame, final Execution execution, final EditingInfo editingInfo) {
    super(execution, editingInfo);
    // The frame is stored after super returns. It serves as the parent for the chooser and the
    // evaluation popup.
    this.frame = frame;
  }

  /**
   * @return Box with all info for this LegacyModule.
   */
  public Box createTextBox(final boolean includePanelBorder) {

    // Fields are stacked vertically in the order they are added. Every field is enabled only when
    // canSave is true.
    final Box consolePanel = new Box(BoxLayout.Y_AXIS);
    consolePanel.add(Box.createVerticalStrut(10));
    consolePanel.add(new JLabel(""));
    consolePanel.add(createExecNameOrPathField(canSave));
    consolePanel.add(createMObjectTypeField(canSave));
    consolePanel.add(createProcessNameField(canSave));
    consolePanel.add(createMarkCompleteWhenNoOutputsField(canSave));
    if (module instanceof BaseModule) {
      // The preprocess script field is shown only for modules that are BaseModule instances.
      consolePanel.add(createPreprocessScriptField(canSave));
    }
    consolePanel.add(Box.createVerticalStrut(10));

    return consolePanel;
  }


  /**
   * The method creates a text field for the path and name of the executable file.
   */
  protected LabeledField createExecNameOrPathField(final boolean isEnabled) {
    tfExecNameOrPath = new JTextField(((LegacyModule) module).getExecutableNameOrPath(), 25);
    tfExecNameOrPath.setEnabled(isEnabled);
    tfExecNameOrPath.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent focusEvent) {
        // call the command only when the value changes
        if (!tfExecNameOrPath.getText().equals(
            ((LegacyModule) module).getExecutableNameOrPath())) {
          try {
            final LegacyModule.SetExecutableNameOrPathCmd newCommand = new LegacyModule.SetExecutableNameOrPathCmd(
                (LegacyModule) module, tfExecNameOrPath.getText());

            processor.executeAndHandleException(newCommand);
          }

          catch (final Exception exc) {
            DefaultUserInteractor.get().notifyOfException("Failure Changing " +
                "ExecutableNameOrPath", exc,
                UserInteractor.ERROR);
          }
        }
      }
    });

    // a right click shows the evaluated command in a popup
    tfExecNameOrPath.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        // The modifiers must equal BUTTON3_MASK exactly, so a right click while holding a modifier
        // key does not match.
        if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
          String prefix = "Command = ";
          showEvaluatedString(frame, prefix, tfExecNameOrPath.getText(),
              tfExecNameOrPath.getX(),
              tfExecNameOrPath.getX());
        }
      }
    });

    // The Browse button exists only for an editable field.
    if (isEnabled) {
      final JButton browseButton = new JButton("Browse");
      browseButton.setEnabled(canSave);
      browseButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          final JFileChooser chooser = MIMSProperties.getFileChooser();
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          chooser.setDialogTitle("Select Executable File");
          chooser.setApproveButtonToolTipText("Select Executable File");
          chooser.setDialogType(JFileChooser.OPEN_DIALOG);
          chooser.setApproveButtonText("Select");
          chooser.setMultiSelectionEnabled(false);

          if (tfExecNameOrPath.getText() != null) {
            // When the text names a file rather than a directory, JFileChooser opens at its
            // parent.
            chooser.setCurrentDirectory(new File(tfExecNameOrPath.getText()));
          }

          final int returnValue = chooser.showOpenDialog(frame);

          if (returnValue == JFileChooser.APPROVE_OPTION) {
            try {
              final File selectedFile = chooser.getSelectedFile();

              // The field is set before the command runs, so the text and the module agree. The
              // update callback then sets the same text again.
              tfExecNameOrPath.setText(selectedFile.getAbsolutePath());

              final LegacyModule.SetExecutableNameOrPathCmd newCommand = new LegacyModule.SetExecutableNameOrPathCmd(
                  (LegacyModule) module, tfExecNameOrPath.getText());

              processor.executeAndHandleException(newCommand);
            } catch (final Exception exc) {
              DefaultUserInteractor.get().notifyOfException("Failure Changing " +
                  "ExecutableNameOrPath", exc,
                  UserInteractor.ERROR);
            }
          }
        }
      });
      return new LabeledField("Execution Command: ", tfExecNameOrPath, browseButton);
    } else {
      return new LabeledField("Execution Command: ", tfExecNameOrPath);
    }
  }

  /**
 * @return a field with a check box for the "mark complete when no outputs" setting
 */
protected LabeledField createMarkCompleteWhenNoOutputsField(final boolean isEnabled) {
  final JCheckBox cb = new JCheckBox();
  cb.setSelected(((LegacyModule) module).getMarkCompleteWhenNoOutputs());
  cb.setEnabled(isEnabled);

  cb.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
        final JCheckBox source = (JCheckBox) e.getSource();

        // A command is issued only when the check box differs from the module value.
        if (source.isSelected() != ((LegacyModule) module).getMarkCompleteWhenNoOutputs()) {
          try {
            final BaseDIASModule.SetMarkCompleteWhenNoOutputsCmd newCommand =
                new BaseDIASModule.SetMarkCompleteWhenNoOutputsCmd((LegacyModule) module,
                    source.isSelected());
            processor.executeAndHandleException(newCommand);
          } catch (final Exception exc) {
            DefaultUserInteractor.get().notifyOfException("Failure Changing " +
                "MarkCompleteWhenNoOutputs value",
                exc, UserInteractor.ERROR);
          }
        }
      }
    });

  return new LabeledField("If no outputs, do not wait for completion:", cb);
}

  /**
   * The method pops up a tool tip to show the evaluated text of the text box.
   *
   * @param comp the component for position reference
   * @param prefix the prefix text (ex. "Command = ")
   * @param text the text to be evaluated
   * @param posX the position to be showed up
   * @param posY the position to be showed up
   */
  protected void showEvaluatedString(final Component comp,
    final String prefix, final String text, final int posX, final int posY) {

    // The unevaluated text is the fallback; empty or null text shows just the prefix.
    String val = prefix + text;
    if (text != null && text.length() > 0) {
      ParameterEvaluator pEval = null;
      try {
        // An execution's evaluator is preferred. The module's evaluator is used only when no
        // execution is attached.
        if (execution != null) {
          pEval = execution.getParameterEvaluator();
        } else {
          pEval = module.getParameterEvaluator();
        }

        final String evaluatedVal = pEval.getEvaluatedText(text);
        val = prefix + evaluatedVal;
      } catch (final PyException exc) {
        // For a Python evaluation error, the evaluator's own error message replaces the whole
        // line, prefix included.
        val = pEval.getErrorMessage();
      } catch (final Exception exc) {
        val = exc.getMessage() + ", " + pEval.getErrorMessage();
      }
      // The evaluator is released after any outcome in which it was obtained.
      if (pEval != null) {
        pEval.release();
      }
    }

    // popup menu construction
    final JPopupMenu popUp = new JPopupMenu();
    popUp.add(new JMenuItem(val));
    popUp.show(comp, posX, posY);
  }

  /**
   * The method updates when there is a change in the model of the
   * LegacyModule gui.
   *
   * @see gov.zenleza.mims.module.ModuleGUI#update(gov.zenleza.mims.util.GUIObservable, int, Object value)
   */
  @Override
public void update(final GUIObservable guiObservable, final int code, final Object value) {
    // base update
    super.update(guiObservable, code, value);

    // Only events from the edited module are handled here. Other sources and codes are left to the
    // base update.
    if (guiObservable == module) {
      switch (code) {

      case LegacyModule.EXECUTABLE_NAMEORPATH_CHANGED:
        tfExecNameOrPath.setText(((LegacyModule) module).getExecutableNameOrPath());
        break;

      default:
        break;
      }
    }
  }

  /**
   * The method export the inputs and parameters of this LegacyModule to
   * an XML file.
   *
   * @see gov.zenleza.mims.module.ModuleGUI#exportToXML
   */
  @Override
protected void exportToXML() {

    FileWriter writer = null;
    final String LS = System.getProperty("line.separator");
    final FileDialog filedialog = new FileDialog(this, "Export", FileDialog.SAVE);
    if (currentDir != null)
    {
      filedialog.setDirectory(currentDir);
    }
    filedialog.setVisible(true);
    if (filedialog.getFile() != null) {
      // The chosen directory is remembered so the next export opens there.
      currentDir = filedialog.getDirectory();

      final File exportFile = new File(filedialog.getDirectory(), filedialog.getFile());
      try {
        exportFile.createNewFile();
        writer = new FileWriter(exportFile);
        // The module is wrapped in a "modules" element, and its own tags are indented by two
        // spaces.
        LegacyModuleXMLExporter.writeXMLHeader(writer);
        writer.write("<modules version=\"1.0\">" + LS);
        ((LegacyModule) module).exportToXML(writer, "  ");
        writer.write("</modules>" + LS);
      } catch (final Exception e) {
        DefaultUserInteractor.get().notify(
            "Error",
            "Error Exporting to File: [" + exportFile.getPath() + "]  "
            + e.getMessage(), UserInteractor.ERROR);
        e.printStackTrace();
      }
      // The writer is closed after both success and failure. A failing close is ignored without
      // notice.
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (final IOException e2) {
        return;
      }

    }
  }

}
