/*
 * Extends the control file module editor with three additions: a field naming a custom StateObject
 * class, Show and Reload buttons for that object's own GUI, and one control file name field with a
 * file chooser. Both constructors register this window as an observer of the module's StateObject,
 * and the Show button registers it again on whichever object it shows. When that StateObject
 * reports PARAMETERS_CHANGED, update copies the new parameter map into the module. Closing this
 * window also closes the StateObject's GUI. Only the first control file entry in key order is
 * shown and edited here.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.LabeledField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CtrlFileLegacyModuleCustomGUI extends CtrlFileLegacyModuleGUI
{
  protected JButton jbShow;
  protected JButton jbReset;
  protected JTextField jtName;
  protected JTextField jtFileName;
  protected JButton browseButton;

  public CtrlFileLegacyModuleCustomGUI(CtrlFileCustomGUIModule module, Scenario scenario, EditingInfo pref)
  {
    super(module, scenario, pref);

    // Registration happens only when a StateObject already exists; an object created later by the
    // Show button is registered there instead.
    if (module.getStateObject() != null)
      module.getStateObject().addObserver(this);

    if (module.getIcon() == null)
    {
      module.setIconFromPath();
    }
  }

  public CtrlFileLegacyModuleCustomGUI(JFrame parent, Execution execution, EditingInfo pref)
  {
    super(parent, execution, pref);

    // The execution's module must be a CtrlFileCustomGUIModule, or this cast throws
    // ClassCastException.
    if ((( (CtrlFileCustomGUIModule)execution.getModule()).getStateObject()) != null)
    {
      ( (CtrlFileCustomGUIModule)execution.getModule()).getStateObject().addObserver(this);
    }

    if (module.getIcon() == null)
    {
      ( (CtrlFileCustomGUIModule)module).setIconFromPath();
    }
  }

  /**
   * Fields are added in display order. Each one's editability comes from the canSave field, and
   * the preprocess script field is added only for BaseModule instances.
   */
  public Box createTextBox(boolean isEditMode)
  {
    Box box = new Box(BoxLayout.Y_AXIS);
    box.add(Box.createVerticalStrut(10));

    JLabel jlExtraText = new JLabel("");
    box.add(jlExtraText);

    box.add(createExecNameOrPathField(canSave));
    box.add(createCustomGUIField(canSave));
    box.add(createCtrlFilesField(canSave));
    box.add(createMObjectTypeField(canSave));
    box.add(createProcessNameField(canSave));
    box.add(createMarkCompleteWhenNoOutputsField(canSave));

    // Add preprocessor onto model
    if (module instanceof gov.zenleza.mims.module.BaseModule)
    {
      box.add(createPreprocessScriptField(canSave));
    }

    return box;
  }

  /**
   * The class name typed in jtName is saved into the module when the field loses focus. Show and
   * Reload are enabled only while canSave is false, the opposite of the name field.
   */
  protected LabeledField createCustomGUIField(boolean canSave)
  {
    jtName = new JTextField(20);

    if ( (module != null) && (module instanceof CtrlFileCustomGUIModule))
      jtName.setText( ( (CtrlFileCustomGUIModule)module).getStateObjectClass());
    jtName.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent evt)
      {
        ( (CtrlFileCustomGUIModule)module).setStateObjectClass(jtName.getText());
      }
    });

    jbShow = new JButton("Show Custom GUI");
    jbShow.setEnabled(!canSave);
    jbShow.setToolTipText("Open a GUI to generate the control file for this module");

    jbShow.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          if (module instanceof CtrlFileCustomGUIModule)
          {
            // The existing StateObject is reused only while the module's stored class name equals
            // the field text exactly; any other case builds a new object.
            if ( ( ( (CtrlFileCustomGUIModule)module).getStateObject() != null) &&
                  ( ( (CtrlFileCustomGUIModule)module).getStateObjectClass().equals(jtName.getText())))
            {
              // keep the existing instance of the stateObject
              ( (CtrlFileCustomGUIModule)module).getStateObject().addObserver(
                CtrlFileLegacyModuleCustomGUI.this);

              ( ( (CtrlFileCustomGUIModule)module).getStateObject()).showGUI();
            }
            else
            { // recreate stateObject
              // The class is loaded by its trimmed name and must have a no-argument constructor
              // and be a StateObject. Any failure, such as ClassNotFoundException or
              // ClassCastException, is reported through notifyOfException. A new object is given
              // the execution's current parameter map before its GUI opens.
              Class cls = Class.forName(jtName.getText().trim());
              ( (CtrlFileCustomGUIModule)module).setStateObject( (StateObject)cls.newInstance());

              ( (CtrlFileCustomGUIModule)module).getStateObject().addObserver(
                CtrlFileLegacyModuleCustomGUI.this);
              ( (CtrlFileCustomGUIModule)module).getStateObject().specifyParameterValues(
                    ( (CtrlFileCustomGUIModule)module).getParameterMap(execution));
              ( (CtrlFileCustomGUIModule)module).getStateObject().showGUI();
            }
          }
          else
            DefaultUserInteractor.get().notify("Module Error", "This is not a Custom GUI module", UserInteractor.ERROR);

        }
        catch (Exception exception)
        {
          DefaultUserInteractor.get().notifyOfException("Error Loading Custom GUI", exception, UserInteractor.ERROR);
        }
      }
    });

    jbReset = new JButton("Reload");
    jbReset.setToolTipText("Reload parameter values into GUI");
    jbReset.setEnabled(!canSave);
    // Clearing the StateObject sends the next Show click into the recreate branch, which builds a
    // fresh object and feeds it the current parameter map.
    jbReset.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          if (module instanceof CtrlFileCustomGUIModule)
          {
            ((CtrlFileCustomGUIModule)module).setStateObject(null);
          }
          else
            DefaultUserInteractor.get().notify("Module Error", "This is not a Custom GUI module", UserInteractor.ERROR);

        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
      }
    });

    jtName.setEnabled(canSave);
    return new LabeledField("Custom GUI Object: ", jtName, jbShow, jbReset);

  }


  /**
   * The field shows and edits the file name of the first entry in key order; other entries in the
   * map keep their file names.
   */
  protected LabeledField createCtrlFilesField(boolean canSave)
  {
    jtFileName = new JTextField(20);
    browseButton = new JButton("Browse");

    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        String fileName = jtFileName.getText();
        // The chooser opens at the path currently in the field. On approval the field receives the
        // absolute path, which reaches the module only when the field later loses focus.
        JFileChooser fileChooser = new JFileChooser(fileName);
        int selected = fileChooser.showDialog(CtrlFileLegacyModuleCustomGUI.this, "Select");
        if (selected == JFileChooser.APPROVE_OPTION)
        {
          File chosenFile = fileChooser.getSelectedFile();
          jtFileName.setText(chosenFile.getAbsolutePath());
        }
      }
    });

    CtrlFileCustomGUIModule ctrlCustGUIModule = (CtrlFileCustomGUIModule)this.module;
    TreeMap ctrlFileMap = ctrlCustGUIModule.getCtrlFiles();
    // get a control file from the control file mapping
    CtrlFile ctrlFile = null;

    try
    {
      if (ctrlFileMap != null && !ctrlFileMap.isEmpty())
      {
        // get the first ctrl file
        String ctrlFileKey = (String)ctrlFileMap.firstKey();
        ctrlFile = (CtrlFile)ctrlFileMap.get(ctrlFileKey);
        jtFileName.setText(ctrlFile.getFileName());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Failures here are only reported, so the field is still built and returned, with an empty
      // text box.
      DefaultUserInteractor.get().notify("Control File Error", "Error occured while getting control files", UserInteractor.ERROR);
    }

    jtFileName.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent evt)
      {
        CtrlFileCustomGUIModule module = (CtrlFileCustomGUIModule)CtrlFileLegacyModuleCustomGUI.this.module;
        TreeMap ctrlFileMap = module.getCtrlFiles();
        // Writes to the entry shown in the field (the first key), or to a new "default" entry
        // when the map is empty.
        String ctrlFileKey = ctrlFileMap.isEmpty() ? "default" : (String)ctrlFileMap.firstKey();
        CtrlFile ctrlFile = (CtrlFile)ctrlFileMap.get(ctrlFileKey);
        if (ctrlFile == null)
        {
          ctrlFile = new CtrlFile(ctrlFileKey);
          ctrlFileMap.put(ctrlFileKey, ctrlFile);
        }
        ctrlFile.setFileName(jtFileName.getText());
      }
    });

    // Must run after jtFileName and browseButton are created, because updateButtons dereferences
    // both.
    updateButtons();
    return new LabeledField("Control File: ", jtFileName,
                            browseButton);
  }


  protected void updateButtons()
  {
    // editable only when the module can be saved
    jtFileName.setEnabled(canSave);
    browseButton.setEnabled(canSave);
  }

  protected void handleCloseRequest()
  {
    // The superclass's close handling runs first; the StateObject's GUI is closed afterwards, and
    // only if an object exists.
    super.handleCloseRequest();
    // close the GUI of the custom gui object
    if ( ( (CtrlFileCustomGUIModule)this.module).getStateObject() != null)
      ( ( (CtrlFileCustomGUIModule)this.module).getStateObject()).closeGUI();
  }

  /**
   * Acts only on PARAMETERS_CHANGED from the module's current StateObject. Every notification,
   * handled or not, is then passed on to super.update with its original arguments.
   */
  public void update(GUIObservable subject, int id, Object info)
  {
    if (module instanceof CtrlFileCustomGUIModule)
    {
      if (subject == ((CtrlFileCustomGUIModule)module).getStateObject())
      {
        switch (id)
        {

          case StateObject.PARAMETERS_CHANGED:
            // info must be a HashMap. A failed cast or a setParameterMap error is reported rather
            // than rethrown, and the final super.update still runs afterwards.
            try
            {
              ((CtrlFileCustomGUIModule)module).setParameterMap((HashMap)info,execution);
              // if there is no execution call super.update.
              if (execution == null)
                super.update(module, 2011950, info);
            }
            catch (Exception e)
            {
              DefaultUserInteractor.get().notifyOfException("Error updating Parameters",e,UserInteractor.ERROR);
            }
            break;
        }
      }
    }
    super.update(subject, id, info);
  }
}
