/*
 * A Swing dialog that seeds a model library. On OK it reads a text file of class names and
 * registers each one as a user-defined library class. It then creates one module instance per
 * class and builds the air, water, interface, biota and chemical domain objects, each with its
 * processes. Parameters are copied onto each object from the modules that target its type, and
 * each process is bound to a module's execution. Parameter values are then loaded from
 * tab-delimited files, and every new member is stored in the library. The three maps are filled in
 * a fixed order: modules must exist before any domain object is built, because parameter copying
 * and execution binding both look modules up by name.
 */
package gov.zenleza.ode.compartmental.gui;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesConstantType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesFromDelimitedTextFileType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesFromDelimitedTextFileValue;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.mobject.AbstractProcess;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.BasicMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.Units;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.Describable;
import gov.zenleza.mims.util.LabeledPair;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ThreeCompartmentModelInit extends JDialog {
	private JPanel ivjJFrameContentPane = null;
	private JLabel ivjJLabel1 = null;
	private JButton ivjModuleFileSelect = null;
	private JPanel ivjCBPanel = null;
	private JCheckBox ivjJCheckBox1 = null;
	private JCheckBox ivjJCheckBox2 = null;
	private JPanel ivjModulePanel = null;
	private JPanel ivjJPanel1 = null;
	private JButton ivjCancelButton = null;
	/**
	 * One listener is shared by all three buttons and dispatches on the event source, so it relies
	 * on the cached component instances the getters return.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	private JButton ivjOKButton = null;
	private JTextField ivjModuleJarFilename = null;

	/**
	 * Destination library for new classes and members; it stays null when the no-argument
	 * constructor is used, and the OK action dereferences it immediately.
	 */
	private Library library;

	/**
	 * Module name to module instance, rebuilt by createModuleInstances; setParametersFromModules
	 * iterates its values and setExecution looks entries up by name, so both fail or copy nothing
	 * until it is filled.
	 */
	private Map modules;
	/**
	 * Domain object name to object, rebuilt on each createDomainObjects call; the parameter
	 * loaders look objects up by the exact names used at creation, such as "yellow perch" or
	 * "salmon-water interface".
	 */
	private Map domainObjects;
	/**
	 * Maps each created process to the name of the module whose execution will drive it, for
	 * example the air object's Degradation process to "Degradation in air"; setExecutions walks
	 * this map.
	 */
	private Map processes;
/**
 * ThreeCompartmentModelInit constructor.
 */
public ThreeCompartmentModelInit() {
	super();
	// Builds the components and registers the button listener; OK can only succeed if a library is
	// set, which this constructor leaves null.
	initialize();
}
/**
 * ThreeCompartmentModelInit constructor.
 */
public ThreeCompartmentModelInit(Library library){
	super();
	// The library must be assigned before initialize so that it is in place for any later OK
	// press.
	this.library = library;
	initialize();
}
/**
 * ThreeCompartmentModelInit constructor.
 * @param owner javax.swing.JFrame
 */
public ThreeCompartmentModelInit(JFrame owner,String title) {
	// Sets only the owner and title; no components are built and no listeners are registered on
	// this path.
	super(owner, title);
}

/**
 * Creates two objects per species: the biota itself and a "<species>-water interface" object, each
 * in its own try so a failure in one still lets the other be made. Any type other than "predator"
 * or "prey" returns before anything is created. For example ("trout", "predator") yields trout
 * with Feeding, Egestion and Degradation processes, plus "trout-water interface" with
 * Uptake/Release.
 */
private void addBiotaSpecies(String speciesName, String type,
                             CommandProcessor proc,List additions) {
    // only predator and prey species are supported
    if (!type.equals("predator") && !type.equals("prey")){
      return;
    }
    // species domain object containing necessary parameters
    try{
          BasicExtensibleMObject biota = (BasicExtensibleMObject)Library.createMember(
              ThreeCompartmentModelInit.classForName(
                "gov.zenleza.mims.mobject.BasicExtensibleMObject"),speciesName);
          // The type must be set before parameters are copied, because setParametersFromModules
          // selects module parameters by matching this type string.
          biota.setType("biota");
          setParametersFromModules(biota, proc);
          if (type.equals("predator")){
            // Only predators get a Feeding process; the map value names the module whose execution
            // setExecutions will attach to it later.
            processes.put(this.addProcess("Feeding",biota,proc),"feeding");
            }
          processes.put(this.addProcess("Egestion",biota,proc),"egestion");
          processes.put(this.addProcess("Degradation",biota,proc),"Degradation in biota");
          // additions collects members for the single Library.addMembers call at the end of
          // createDomainObjects, while domainObjects makes them findable by name for parameter
          // loading.
          additions.add(biota);
          domainObjects.put(biota.getName(),biota);
        }
    catch(Exception e){e.printStackTrace();}
   // interface domain object containing necessary parameters
    try{
      // The interface name is derived from the species, so "alewife" gives "alewife-water
      // interface", which is the key any later lookup must use.
      BasicExtensibleMObject biotaWaterInterface = (BasicExtensibleMObject)Library.createMember(
        ThreeCompartmentModelInit.classForName(
          "gov.zenleza.mims.mobject.BasicExtensibleMObject"),speciesName+"-water interface");
      biotaWaterInterface.setType("biota-water interface");
      setParametersFromModules(biotaWaterInterface, proc);
      processes.put(this.addProcess("Uptake/Release",biotaWaterInterface,proc),"Gill uptake/release");
      additions.add(biotaWaterInterface);
      domainObjects.put(biotaWaterInterface.getName(),biotaWaterInterface);
      }
    catch(Exception e){e.printStackTrace();}
  };
  /**
   * Creates one object of type "chemical" with a single dispersion process, registered the same
   * way as the other domain objects; any exception is printed and the chemical is skipped.
   */
  private void addChemical(String chemicalName,CommandProcessor proc,List additions){
    // chemical domain object containing necessary parameters
   try{
     BasicExtensibleMObject chemical = (BasicExtensibleMObject)Library.createMember(
       ThreeCompartmentModelInit.classForName(
         "gov.zenleza.mims.mobject.BasicExtensibleMObject"),chemicalName);
     chemical.setType("chemical");
     setParametersFromModules(chemical, proc);
     processes.put(this.addProcess("Chemical Dispersion",chemical,proc),"Chemical Dispersion");
     additions.add(chemical);
     domainObjects.put(chemical.getName(),chemical);
     }
   catch(Exception e){e.printStackTrace();}
  };

    /**
     * Wraps the addition in an AddProcessCmd run through the shared processor rather than mutating
     * the object directly. Returns the new process, or null if execution throws, and callers put
     * that return value straight into processes as a key.
     */
    private Process addProcess(String processName,MObject mObject,CommandProcessor proc) {
        Process process = new Process(processName,mObject);
        Command addProc = new MObject.AddProcessCmd(mObject,process);
        try {
            proc.execute(addProc);
            return process;
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }


/**
 * Closes the dialog without touching the library; with DISPOSE_ON_CLOSE this has the same effect
 * as the window's close box.
 */
public void cancelButton_ActionPerformed(ActionEvent actionEvent) {
	dispose();
}
private void connectFileParameterType(String doName,String parmName,String fname,
                                      String colHeading){
 // Replaces one parameter of a named domain object with a time series read from a delimited text
 // file. The file must have a "Date" column in the given pattern and a value column headed
 // colHeading. For example ("air", "wind speed", file, "windspeed (m/h)") reads that column. A
 // missing parameter is reported and skipped, but a parameter whose type is not a
 // DoubleTimeSeriesGenericType raises a ClassCastException, which this method does not catch.
 MObject mobj = (MObject)domainObjects.get(doName);
 ParameterReference pRef = ParameterReference.find(parmName,null,
          ((ParameterSpecifier)mobj).getParameterReferences());
 if (pRef == null) {
   DefaultUserInteractor.get().notify("Error",
       "Parameter [" + parmName + "] not found for " + doName, UserInteractor.ERROR);
   return;
 }
 DoubleTimeSeriesGenericType type =
  (DoubleTimeSeriesGenericType)pRef.getParameterType();
 // The series takes the units declared on the parameter's own type, so values read from the file
 // are tagged in the units the model expects.
 Units units = type.getUnits();
 // The file name is stored verbatim; callers pass an expression string, and nothing here resolves
 // it.
 ParameterValue pv =
   new DoubleTimeSeriesFromDelimitedTextFileType.Value(parmName);
  ((DoubleTimeSeriesFromDelimitedTextFileValue)pv).setDateFormat("MM/dd/yyyy HH:mm:ss");
  ((DoubleTimeSeriesFromDelimitedTextFileValue)pv).setDateLabel("Date");
  ((DoubleTimeSeriesFromDelimitedTextFileValue)pv).setFileName(fname);
  ((DoubleTimeSeriesFromDelimitedTextFileValue)pv).setValueLabel(colHeading);
  ((DoubleTimeSeriesFromDelimitedTextFileValue)pv).setUnits(units);
  try{pRef.setLocalParameterValue(pv,false);}
  catch(CloneNotSupportedException e){}
}
/**
 * Each connEtoC method forwards a button event to its action method and turns any Throwable into a
 * logged error dialog, so failures never escape into the event dispatch thread.
 */
private void connEtoC1(java.awt.event.ActionEvent arg1) {
	try {
		this.moduleFileSelect_ActionPerformed(arg1);
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
private void connEtoC2(java.awt.event.ActionEvent arg1) {
	try {
		this.okButton_ActionPerformed(arg1);
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
private void connEtoC3(java.awt.event.ActionEvent arg1) {
	try {
		this.cancelButton_ActionPerformed(arg1);
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * Create Domain Objects
 */
private void createDomainObjects(){
    // A single CommandProcessor is shared by every command issued while building the objects,
    // parameters, processes and execution bindings below.
    CommandProcessor proc = new CommandProcessor();
    Process process = null;
    List additions = new ArrayList();
    // Both maps are replaced here, so a second run starts fresh and does not see objects or
    // processes from an earlier run.
    domainObjects = new HashMap();
    processes = new HashMap();
    // define air domain object
    try{
      BasicExtensibleMObject air = (BasicExtensibleMObject)Library.createMember(
        ThreeCompartmentModelInit.classForName(
          "gov.zenleza.mims.mobject.BasicExtensibleMObject"),"air");
      air.setType("air");
      // Copying parameters needs the modules map filled by createModuleInstances; the air object
      // gets four processes here.
      setParametersFromModules(air,proc);
      processes.put(this.addProcess("AdvectiveFlowIn",air,proc),"Air Advection In");
      processes.put(this.addProcess("AdvectiveFlowOut",air,proc),"Air Advection Out");
      processes.put(this.addProcess("Degradation",air,proc),"Degradation in air");
      processes.put(this.addProcess("Source",air,proc),"Air source");
      additions.add(air);
      domainObjects.put(air.getName(),air);
    }
    catch(Exception e){e.printStackTrace();}
    // interface domain object containing necessary parameters
    try{
      // The air-water interface carries the three processes that couple air and water, each bound
      // later to the module named in the map value.
      BasicExtensibleMObject airWaterInterface = (BasicExtensibleMObject)Library.createMember(
        ThreeCompartmentModelInit.classForName(
          "gov.zenleza.mims.mobject.BasicExtensibleMObject"),"air-water interface");
      airWaterInterface.setType("air-water interface");
      setParametersFromModules(airWaterInterface, proc);
      processes.put(this.addProcess("WetRemoval",airWaterInterface,proc),"Wet removal");
      processes.put(this.addProcess("Absorption/Volitilization",airWaterInterface,proc),
                                    "Absorption / Volitilization");
      processes.put(this.addProcess("WetDeposition",airWaterInterface,proc),"Wet deposition");
      additions.add(airWaterInterface);
      domainObjects.put(airWaterInterface.getName(),airWaterInterface);
    }
    catch(Exception e){e.printStackTrace();}
    // define water domain object
    try{
      BasicExtensibleMObject water = (BasicExtensibleMObject)Library.createMember(
        ThreeCompartmentModelInit.classForName(
          "gov.zenleza.mims.mobject.BasicExtensibleMObject"),"water");
      water.setType("water");
      setParametersFromModules(water,proc);
      processes.put(this.addProcess("AdvectiveFlowIn",water,proc),"Water Advection In");
      processes.put(this.addProcess("AdvectiveFlowOut",water,proc),"Water Advection Out");
      processes.put(this.addProcess("Degradation",water,proc),"Degradation in water");
      processes.put(this.addProcess("Source",water,proc),"Water source");
      additions.add(water);
      domainObjects.put(water.getName(),water);
    }
    catch(Exception e){e.printStackTrace();}
      // Seven species are created. The five predators get four processes each across the biota and
      // interface objects, and the two prey species get three each.
      addBiotaSpecies("salmon", "predator", proc, additions);
      addBiotaSpecies("trout", "predator", proc, additions);
      addBiotaSpecies("alewife", "prey", proc, additions);
      addBiotaSpecies("yellow perch", "predator", proc, additions);
      addBiotaSpecies("atlantic croaker", "prey", proc, additions);
      addBiotaSpecies("white perch", "predator", proc, additions);
      addBiotaSpecies("striped bass", "predator", proc, additions);
    // These chemical names are also the keys loadParameterValues uses, so any rename here must be
    // matched there.
    addChemical("Chlorobenzene",proc,additions);
    addChemical("Methyl-terbutyl ether (MTBE)",proc,additions);
    addChemical("1,1,1 Tri-chloroethylene",proc,additions);
    // Executions are bound only after every process exists. Parameter values are loaded after
    // that, once the copied parameter references are in place to receive them.
    setExecutions(proc);
    loadParameterValues();
    try{
        // Every object created above is persisted in one call; if this throws, the objects still
        // exist in memory but are not stored.
        Library.addMembers(library.getName(),
                              library.getDBInfo().getBindName(),
                              additions, true);
    }
    catch(Exception ex)
    {
      ex.printStackTrace(Debug.err);
    }

};
/**
 * Create Module Instances
 */
private void createModuleInstances(){
  // Assign each one a new instance
  LinkedList additions = new LinkedList();
  // For each user-defined class, a first instance is made under a fixed name only to read its
  // library category, and that instance is not kept. A second instance is then created with the
  // category as its name, so a module must have a category such as "Degradation in air" for
  // processes to find it. Two classes with the same category both go into additions, but the later
  // one replaces the earlier in the map.
  modules = (Map)new HashMap();
  Iterator udci = library.getUserDefinedClasses().iterator();
  while (udci.hasNext())
  {
    Class userClass = (Class)udci.next();
    try{
      String categoryName =
        Library.createMember(userClass, "%$#7jqw").getLibraryCategory();
      new LabeledPair(categoryName, userClass);
      String name = categoryName;
      LibraryMember member = Library.createMember(userClass, name);

      additions.add(member);
      // The cast to Module throws for a library member that is not a module; the catch below
      // reports it and moves on to the next class.
      modules.put(((Module)member).getName(),member);
      }
    catch(Exception ex)
    {
      ex.printStackTrace(Debug.err);
    }
  };
  try{
      // All module instances are stored together, after the loop.
      Library.addMembers(library.getName(),
                            library.getDBInfo().getBindName(),
                            additions, true);
  }
  catch(Exception ex)
  {
    ex.printStackTrace(Debug.err);
  }
};
/**
 * Return the CancelButton property value.
 * @return javax.swing.JButton
 */
private javax.swing.JButton getCancelButton() {
	// Each component getter creates its component on first call and caches it in the field, so
	// later calls, including the identity checks in IvjEventHandler, return the same instance.
	if (ivjCancelButton == null) {
		try {
			ivjCancelButton = new javax.swing.JButton();
			ivjCancelButton.setName("CancelButton");
			ivjCancelButton.setText("Cancel");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjCancelButton;
}
/**
 * Return the CBPanel property value.
 * @return javax.swing.JPanel
 */
private javax.swing.JPanel getCBPanel() {
	// The two checkboxes are stacked in one column; the second has weighty 1 and a NORTHWEST
	// anchor, so extra height falls below it and both stay at the top.
	if (ivjCBPanel == null) {
		try {
			ivjCBPanel = new javax.swing.JPanel();
			ivjCBPanel.setName("CBPanel");
			ivjCBPanel.setLayout(new java.awt.GridBagLayout());

			java.awt.GridBagConstraints constraintsJCheckBox1 = new java.awt.GridBagConstraints();
			constraintsJCheckBox1.gridx = 0; constraintsJCheckBox1.gridy = 0;
			constraintsJCheckBox1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsJCheckBox1.anchor = java.awt.GridBagConstraints.WEST;
			constraintsJCheckBox1.weightx = 1.0;
			constraintsJCheckBox1.insets = new java.awt.Insets(0, 4, 0, 0);
			// Calling getCBPanel inside its own initializer does not recurse again, because the
			// field is already assigned at this point.
			getCBPanel().add(getJCheckBox1(), constraintsJCheckBox1);

			java.awt.GridBagConstraints constraintsJCheckBox2 = new java.awt.GridBagConstraints();
			constraintsJCheckBox2.gridx = 0; constraintsJCheckBox2.gridy = 1;
			constraintsJCheckBox2.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsJCheckBox2.anchor = java.awt.GridBagConstraints.NORTHWEST;
			constraintsJCheckBox2.weightx = 1.0;
			constraintsJCheckBox2.weighty = 1.0;
			constraintsJCheckBox2.insets = new java.awt.Insets(0, 4, 0, 0);
			getCBPanel().add(getJCheckBox2(), constraintsJCheckBox2);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjCBPanel;
}
/**
 * Return the JCheckBox1 property value.
 * @return javax.swing.JCheckBox
 */
private javax.swing.JCheckBox getJCheckBox1() {
	if (ivjJCheckBox1 == null) {
		try {
			ivjJCheckBox1 = new javax.swing.JCheckBox();
			ivjJCheckBox1.setName("JCheckBox1");
			ivjJCheckBox1.setText("Instantiate Modules");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJCheckBox1;
}
/**
 * Return the JCheckBox2 property value.
 * @return javax.swing.JCheckBox
 */
private javax.swing.JCheckBox getJCheckBox2() {
	if (ivjJCheckBox2 == null) {
		try {
			ivjJCheckBox2 = new javax.swing.JCheckBox();
			ivjJCheckBox2.setName("JCheckBox2");
			ivjJCheckBox2.setText("Create Domain Objects");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJCheckBox2;
}
/**
 * Return the JFrameContentPane property value.
 * @return javax.swing.JPanel
 */
private javax.swing.JPanel getJFrameContentPane() {
	// Lays out three rows: the module file chooser, the checkbox panel, and the button row. Only
	// the button row has weighty, so it absorbs any extra height.
	if (ivjJFrameContentPane == null) {
		try {
			ivjJFrameContentPane = new javax.swing.JPanel();
			ivjJFrameContentPane.setName("JFrameContentPane");
			ivjJFrameContentPane.setLayout(new java.awt.GridBagLayout());

			java.awt.GridBagConstraints constraintsModulePanel = new java.awt.GridBagConstraints();
			constraintsModulePanel.gridx = 0; constraintsModulePanel.gridy = 0;
			constraintsModulePanel.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsModulePanel.anchor = java.awt.GridBagConstraints.NORTH;
			constraintsModulePanel.weightx = 1.0;
			constraintsModulePanel.insets = new java.awt.Insets(4, 4, 4, 4);
			getJFrameContentPane().add(getModulePanel(), constraintsModulePanel);

			java.awt.GridBagConstraints constraintsCBPanel = new java.awt.GridBagConstraints();
			constraintsCBPanel.gridx = 0; constraintsCBPanel.gridy = 1;
			constraintsCBPanel.fill = java.awt.GridBagConstraints.BOTH;
			constraintsCBPanel.anchor = java.awt.GridBagConstraints.NORTH;
			constraintsCBPanel.weightx = 1.0;
			constraintsCBPanel.insets = new java.awt.Insets(4, 4, 4, 4);
			getJFrameContentPane().add(getCBPanel(), constraintsCBPanel);

			java.awt.GridBagConstraints constraintsJPanel1 = new java.awt.GridBagConstraints();
			constraintsJPanel1.gridx = 0; constraintsJPanel1.gridy = 2;
			constraintsJPanel1.fill = java.awt.GridBagConstraints.BOTH;
			constraintsJPanel1.weightx = 1.0;
			constraintsJPanel1.weighty = 1.0;
			constraintsJPanel1.insets = new java.awt.Insets(4, 4, 4, 4);
			getJFrameContentPane().add(getJPanel1(), constraintsJPanel1);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJFrameContentPane;
}
/**
 * Return the JLabel1 property value.
 * @return javax.swing.JLabel
 */
private javax.swing.JLabel getJLabel1() {
	if (ivjJLabel1 == null) {
		try {
			ivjJLabel1 = new javax.swing.JLabel();
			ivjJLabel1.setName("JLabel1");
			ivjJLabel1.setText("Module JAR file");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJLabel1;
}
/**
 * Return the JPanel1 property value.
 * @return javax.swing.JPanel
 */
private javax.swing.JPanel getJPanel1() {
	// OK has weightx 1 and an EAST anchor, so it is pushed right, up against Cancel in column 1.
	if (ivjJPanel1 == null) {
		try {
			ivjJPanel1 = new javax.swing.JPanel();
			ivjJPanel1.setName("JPanel1");
			ivjJPanel1.setLayout(new java.awt.GridBagLayout());

			java.awt.GridBagConstraints constraintsOKButton = new java.awt.GridBagConstraints();
			constraintsOKButton.gridx = 0; constraintsOKButton.gridy = 0;
			constraintsOKButton.anchor = java.awt.GridBagConstraints.EAST;
			constraintsOKButton.weightx = 1.0;
			constraintsOKButton.insets = new java.awt.Insets(4, 4, 4, 4);
			getJPanel1().add(getOKButton(), constraintsOKButton);

			java.awt.GridBagConstraints constraintsCancelButton = new java.awt.GridBagConstraints();
			constraintsCancelButton.gridx = 1; constraintsCancelButton.gridy = 0;
			constraintsCancelButton.insets = new java.awt.Insets(4, 4, 4, 4);
			getJPanel1().add(getCancelButton(), constraintsCancelButton);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJPanel1;
}
/**
 * Return the ModuleFileSelect property value.
 * @return javax.swing.JButton
 */
private javax.swing.JButton getModuleFileSelect() {
	if (ivjModuleFileSelect == null) {
		try {
			ivjModuleFileSelect = new javax.swing.JButton();
			ivjModuleFileSelect.setName("ModuleFileSelect");
			ivjModuleFileSelect.setText("Select...");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjModuleFileSelect;
}
/**
 * Return the ModuleJarFilename property value.
 * @return javax.swing.JTextField
 */
private javax.swing.JTextField getModuleJarFilename() {
	// The field is not editable, so its text changes only through the file chooser, and update
	// reads that text to decide whether OK is enabled.
	if (ivjModuleJarFilename == null) {
		try {
			ivjModuleJarFilename = new javax.swing.JTextField();
			ivjModuleJarFilename.setName("ModuleJarFilename");
			ivjModuleJarFilename.setPreferredSize(new Dimension(300, 20));
			ivjModuleJarFilename.setMinimumSize(new Dimension(300, 20));
			ivjModuleJarFilename.setEditable(false);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjModuleJarFilename;
}
/**
 * Return the ModulePanel property value.
 * @return javax.swing.JPanel
 */
private javax.swing.JPanel getModulePanel() {
	// The label and the Select button share row 0; the file name field spans both columns on row 1
	// and stretches horizontally.
	if (ivjModulePanel == null) {
		try {
			ivjModulePanel = new javax.swing.JPanel();
			ivjModulePanel.setName("ModulePanel");
			ivjModulePanel.setLayout(new java.awt.GridBagLayout());

			java.awt.GridBagConstraints constraintsModuleFileSelect = new java.awt.GridBagConstraints();
			constraintsModuleFileSelect.gridx = 1; constraintsModuleFileSelect.gridy = 0;
			constraintsModuleFileSelect.anchor = java.awt.GridBagConstraints.WEST;
			constraintsModuleFileSelect.insets = new java.awt.Insets(5, 5, 5, 2);
			getModulePanel().add(getModuleFileSelect(), constraintsModuleFileSelect);

			java.awt.GridBagConstraints constraintsJLabel1 = new java.awt.GridBagConstraints();
			constraintsJLabel1.gridx = 0; constraintsJLabel1.gridy = 0;
			constraintsJLabel1.anchor = java.awt.GridBagConstraints.WEST;
			constraintsJLabel1.insets = new java.awt.Insets(4, 4, 4, 4);
			getModulePanel().add(getJLabel1(), constraintsJLabel1);

			java.awt.GridBagConstraints constraintsModuleJarFilename = new java.awt.GridBagConstraints();
			constraintsModuleJarFilename.gridx = 0; constraintsModuleJarFilename.gridy = 1;
			constraintsModuleJarFilename.gridwidth = 2;
			constraintsModuleJarFilename.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsModuleJarFilename.anchor = java.awt.GridBagConstraints.WEST;
			constraintsModuleJarFilename.weightx = 1.0;
			constraintsModuleJarFilename.insets = new java.awt.Insets(4, 4, 4, 4);
			getModulePanel().add(getModuleJarFilename(), constraintsModuleJarFilename);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjModulePanel;
}
/**
 * Return the OKButton property value.
 * @return javax.swing.JButton
 */
private javax.swing.JButton getOKButton() {
	if (ivjOKButton == null) {
		try {
			ivjOKButton = new javax.swing.JButton();
			ivjOKButton.setName("OKButton");
			ivjOKButton.setText("OK");
			ivjOKButton.setPreferredSize(new Dimension(73, 25));
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjOKButton;
}
/**
 * Called whenever the part throws an exception.
 * @param exception java.lang.Throwable
 */
private void handleException(Throwable exception) {
	// Logs the full stack trace to the debug stream and shows the user the exception's string
	// form.
	exception.printStackTrace(Debug.err);
	DefaultUserInteractor.get().notify("Error", String.valueOf(exception), UserInteractor.ERROR);
}
private void importFloatingPointValues(
  File file, MObject mObject) throws Exception {
  // Reads tab-separated lines of name, value, units and an optional description. Lines with fewer
  // than three fields are ignored. A line is applied to the first parameter whose type name equals
  // the trimmed name, whose type is one of three double kinds, and whose units print exactly as
  // the trimmed third field. For example, "k<TAB>0.25<TAB>u" sets a DoubleType parameter k, with
  // units printing as "u", to 0.25.
  LineNumberReader fileReader = null;
  fileReader = new LineNumberReader(new FileReader(file));
  String record;
  StringTokenizer tok;
  String field1, field2, field3, field4;
  while ( (record = fileReader.readLine()) != null) {
    tok = new StringTokenizer(record, "\t");
    field1 = (tok.hasMoreTokens()) ? tok.nextToken() : null;
    field2 = (tok.hasMoreTokens()) ? tok.nextToken() : null;
    field3 = (tok.hasMoreTokens()) ? tok.nextToken() : null;
    field4 = (tok.hasMoreTokens()) ? tok.nextToken() : null;
    if (field1 != null && field2 != null && field3 != null) {
      // parameter name, value, units(, description) tokens exist
      double value = 0;
      // determine if parameter name exists in mObject
      ParameterReference match = null;
      Iterator it =
        ( (ParameterSpecifier) mObject).getParameterReferences().iterator();
      // The scan stops at the first full match; a reference with the right name but the wrong
      // units is reported and scanning continues, so another reference with the same name can
      // still match.
      while (it.hasNext() && match == null) {
        ParameterReference ref = (ParameterReference) it.next();
        ParameterType type = ref.getParameterType();
        if (ref.getParameterType().getName().equals(field1.trim())) {
          if ( (type instanceof DoubleType) ||
              (type instanceof DoubleTimeSeriesConstantType) ||
              (type instanceof DoubleTimeSeriesGenericType)) {
            // parameter type is known to be supported
            try {
              // A value that does not parse is reported, and continue moves on to the next
              // reference rather than the next line.
              value = Double.parseDouble(field2.trim());
            }
            catch (NumberFormatException ex) {
                DefaultUserInteractor.get().notifyOfException(
                    "Invalid parameter value " + field2, ex, UserInteractor.ERROR);
              continue;
            }
            // determine if parameter units match
            Units pUnits = null;
            if (type instanceof DoubleType) {
              pUnits = ( (DoubleType) type).getUnits();
            }
            if (type instanceof DoubleTimeSeriesConstantType) {
              pUnits = ( (DoubleTimeSeriesConstantType) type).getUnits();
            }
            if (type instanceof DoubleTimeSeriesGenericType) {
              pUnits = ( (DoubleTimeSeriesGenericType) type).getUnits();
            }
            // Units are compared by their string form, so the file must spell them exactly as the
            // units object prints them.
            if (pUnits != null && pUnits.toString().equals(field3.trim())) {
              // parameter and units match
              match = ref;
            }
            else {
              // units do not match
              DefaultUserInteractor.get().notify("Error",
                  "Invalid Units [" + field3 + "] for parameter " + field1, UserInteractor.ERROR);
            }
          }
          else {
            // parameter type is not supported
            DefaultUserInteractor.get().notify("Error",
                "Invalid parameter type for importing " + field1, UserInteractor.ERROR);
          }
        }
      }
      if (match != null) {
        // The parameter gets a new local value of the matching kind; a generic time-series
        // parameter receives a constant series that holds the single value.
        ParameterType type = match.getParameterType();
        // set the parameter value
        if (type instanceof DoubleType) {
          match.setLocalParameterValue(new DoubleType.Value(value),false);
        }
        if (type instanceof DoubleTimeSeriesConstantType) {
          match.setLocalParameterValue(
            new DoubleTimeSeriesConstantType.Value(value),false);
        }
        if (type instanceof DoubleTimeSeriesGenericType) {
          match.setLocalParameterValue(
            new DoubleTimeSeriesConstantType.Value(value),false);
        }
        // set new description for the parameter
        if (field4 != null) {
          ((Describable) match.getParameterValue()).setDescription(field4);
        }
      }
    }
  }
}
/**
 * Registers the event handler with the buttons.
 */
private void initConnections() throws java.lang.Exception {
	// All three buttons share one handler, which routes by event source.
	getModuleFileSelect().addActionListener(ivjEventHandler);
	getOKButton().addActionListener(ivjEventHandler);
	getCancelButton().addActionListener(ivjEventHandler);
}
/**
 * Initialize the class.
 */
private void initialize() {
	try {
		setName("ThreeCompartmentModelInit");
		// Closing the window disposes the dialog; main adds a listener that also exits the JVM.
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		setSize(426, 173);
		setTitle("Three Compartment Model Initialization");
		setContentPane(getJFrameContentPane());
		initConnections();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
        // pack replaces the fixed size set above with the preferred size, and update leaves OK
        // disabled while no file is chosen.
        this.pack();
        this.update();
}


private void loadClassNamed(String className, UserClassLoader loader)
{
  try
  {
    // Rejects classes that are not LibraryMember subtypes and classes already registered in the
    // library. Every failure, including a class that cannot be found, is reported here and not
    // rethrown, so the caller carries on with the next name.
    Class userClass = loader.getClass(className);
    if (!LibraryMember.class.isAssignableFrom(userClass))
    {
      throw new Exception("User Defined Class [" + className + "} is not an instance of Library Member");
    }
    if(library.getUserDefinedClasses().contains(userClass))
    {
      throw new Exception("User Class [" + className+ "} has already been loaded");
    }
    library.getUserDefinedClasses().add(userClass);
  }
  catch (Exception ex)
  {
    DefaultUserInteractor.get().notify("Error",
                                       "Error Loading Class [" + className + "]  " + (ex.getMessage() != null ? ex.getMessage() : ""),
                                         UserInteractor.ERROR);
  }
}

private void loadModulesFromTextFile()
{
  // Each line of the chosen file is treated as a class name; one loader is shared by all names in
  // this run, and each name succeeds or fails on its own.
  List classesToLoad = readClassesFile(getModuleJarFilename().getText());
  UserClassLoader loader = new UserClassLoader();
  Iterator i = classesToLoad.iterator();

  while(i.hasNext())
  {
    loadClassNamed((String)i.next(), loader);
  }

}

private void loadParameterValues() {
    // read parameters for the domain objects from files in
    // the directory corresponding to the system property anl.3cm.data_dir
    loadParameterValues("air.txt","air");
    // These calls run after air.txt is imported, so a file-connected parameter replaces any value
    // the text file set for it. All five weather parameters read different columns of the same
    // file.
    connectFileParameterType("air","rainfall rate",
                             "${str(\"Meteorology file\")}","precip (mm/h)");
    connectFileParameterType("air","air temperature",
                             "${str(\"Meteorology file\")}","Temperature C");
    connectFileParameterType("air","mixing height",
                             "${str(\"Meteorology file\")}","mixing height (m)");
    connectFileParameterType("air","wind speed",
                             "${str(\"Meteorology file\")}","windspeed (m/h)");
    connectFileParameterType("air","Monin-Obukhov length",
                             "${str(\"Meteorology file\")}", "L");
    connectFileParameterType("air","air toxic concentration",
                             "${str(\"Concentration File\")}","air");
    loadParameterValues("water.txt","water");
    // Water's toxic concentration comes from the same concentration file as air, taken from the
    // "water" column.
    connectFileParameterType("water","water toxic concentration",
                             "${str(\"Concentration File\")}","water");
//------------------- AIR-WATER INTERFACE -------------------
    loadParameterValues("air_water.txt","air-water interface");
//------------------- BIOTA -------------------
    loadParameterValues("salmon.txt","salmon");
    // Each species reads its concentration from a column headed with its own name in the shared
    // concentration file; the name must match both the domainObjects key and that heading.
    connectFileParameterType("salmon","biota toxic concentration",
                             "${str(\"Concentration File\")}","salmon");
    loadParameterValues("alewife.txt","alewife");
    connectFileParameterType("alewife","biota toxic concentration",
                             "${str(\"Concentration File\")}","alewife");
    loadParameterValues("trout.txt","trout");
    connectFileParameterType("trout","biota toxic concentration",
                             "${str(\"Concentration File\")}","trout");

    loadParameterValues("yellow_perch.txt","yellow perch");
    connectFileParameterType("yellow perch","biota toxic concentration",
                             "${str(\"Concentration File\")}","yellow perch");
    loadParameterValues("atlantic_croaker.txt","atlantic croaker");
    connectFileParameterType("atlantic croaker","biota toxic concentration",
                             "${str(\"Concentration File\")}","atlantic croaker");
    loadParameterValues("white_perch.txt","white perch");
    connectFileParameterType("white perch","biota toxic concentration",
                             "${str(\"Concentration File\")}","white perch");

    loadParameterValues("striped_bass.txt","striped bass");
    connectFileParameterType("striped bass","biota toxic concentration",
                             "${str(\"Concentration File\")}","striped bass");
//------------------- CHEMICALS -------------------
    // chemicals
    loadParameterValues("chlorobenzene.txt","Chlorobenzene");
    loadParameterValues("mtbe.txt","Methyl-terbutyl ether (MTBE)");
    loadParameterValues("tri-chloroethylene.txt","1,1,1 Tri-chloroethylene");
  }
/**
 * Loads parameter values from a file using the method importFloatingPointValues
 * @param fileName name of file relative to directory corresponding to
 *                 system property anl.3cm.data_dir
 * @param doName name of domain object to assign parameter values
 */
private void loadParameterValues(String fileName,String doName) {
  // If the property is unset, string concatenation yields a path starting with "null/", and the
  // failure is then reported by the catch below.
  String dataDir = System.getProperty("anl.3cm.data_dir");
  File file = new File(dataDir+"/"+fileName);
  MObject mobj = (MObject)domainObjects.get(doName);
  // Any failure is reported and the object keeps the values copied from the modules; mobj comes
  // from the map and is used again in the message below.
  try { importFloatingPointValues(file,mobj);}
  catch(Exception e) {
     DefaultUserInteractor.get().notifyOfException(
         "Failure Loading Parameters", e, UserInteractor.ERROR);
    System.out.println("Unable to load parameters from file: " + file +
                       " for domain object: " + mobj.getType());
  }
}
/**
 * Starts the application.
 * @param args an array of command-line arguments
 */
public static void main(java.lang.String[] args)
{
	try
        {
		ThreeCompartmentModelInit aThreeCompartmentModelInit;
		// The members made are stored in the project named by the first argument.
		MIMSProperties.SetProperties();
		MimsDatabase.openDatabase();
		aThreeCompartmentModelInit = new ThreeCompartmentModelInit(Project.loadProject(args[0]));
		// Closing the window ends the whole process, since this dialog is the only window the
		// program opens.
		aThreeCompartmentModelInit.addWindowListener(new java.awt.event.WindowAdapter() {
 		    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                };
            });
            aThreeCompartmentModelInit.show();
  	        // After showing, the size is grown by the window insets so that the packed content
  	        // area is not cropped by the frame decorations.
  	        java.awt.Insets insets = aThreeCompartmentModelInit.getInsets();
            aThreeCompartmentModelInit.setSize(aThreeCompartmentModelInit.getWidth() + insets.left + insets.right, aThreeCompartmentModelInit.getHeight() + insets.top + insets.bottom);
            aThreeCompartmentModelInit.setVisible(true);
        } catch (Throwable e) {
		System.err.println("Exception occurred in main() of javax.swing.JFrame");
		e.printStackTrace(System.out);
	}
}

public void moduleFileSelect_ActionPerformed(ActionEvent actionEvent)
{
  // The chooser opens at the current path; a null approve label gives the chooser's default, and
  // cancelling leaves the path unchanged.
  JFileChooser chooser =
     new JFileChooser(getModuleJarFilename().getText());
  if (chooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION)
  {
    getModuleJarFilename().setText(chooser.getSelectedFile().getAbsolutePath());
  }
  // Re-evaluates whether OK may be enabled for the new path.
  update();
}


public void okButton_ActionPerformed(ActionEvent actionEvent)
{
  // Iterates over a copy so that removing from the library's own collection does not disturb the
  // iteration. This clears every previously registered user class before the file is read again.
  Iterator udci = (new ArrayList(library.getUserDefinedClasses())).iterator();
  while(udci.hasNext())
  {
    Object o = udci.next();
    library.getUserDefinedClasses().remove((Class)o);
  }
  // Order matters: classes must be registered before modules are created from them, and modules
  // must exist before domain objects copy their parameters and bind executions.
  loadModulesFromTextFile();

  // Create member instances of the modules
  createModuleInstances();
  // Establish Domain Objects and Processes along with their parameters
  createDomainObjects();

  dispose();

}


private List readClassesFile(String classesFileName)
{
  // Returns one entry per line, taken verbatim without trimming or skipping blank lines. If the
  // file cannot be opened, the list comes back empty and nothing is loaded. If reading fails
  // partway, the lines read so far are kept.
  List classesToLoad = new ArrayList();
  FileReader file;
  BufferedReader br = null;
  try
  {
    file = new FileReader(classesFileName);
    br = new BufferedReader(file);

  }
  catch (IOException e)
  {
    DefaultUserInteractor.get().notify("Error",
                                       "Error Opening Classes File [" + classesFileName + "]  " + (e.getMessage() != null ? e.getMessage() : ""),
                                         UserInteractor.ERROR);
      return classesToLoad;
  }

  try
  {
    String line;
    while ((line = br.readLine()) != null)
    {
      classesToLoad.add(line);
    }
  }
  catch (IOException e)
  {
    DefaultUserInteractor.get().notify("Error",
                                       "Error Reading Classes File [" + classesFileName + "]  " + (e.getMessage() != null ? e.getMessage() : ""),
                                         UserInteractor.ERROR);
  }

  try
  {
    br.close();
  }
  catch (IOException e)
  {
    DefaultUserInteractor.get().notify("Error",
                                       "Error Closing Classes File [" + classesFileName + "]  " + (e.getMessage() != null ? e.getMessage() : ""),
                                         UserInteractor.ERROR);
  }

  return classesToLoad;
}
private void setExecution(Process process,String moduleName,CommandProcessor proc){
    try{
      // Binds the named module's execution to the process. It first links each dependent parameter
      // the execution and the process's object could connect to its provider. If no module has
      // that name, the lookup gives null and the resulting exception is caught and printed,
      // leaving that process without an execution.
      Module dp = (Module)modules.get(moduleName);
      Execution exec = dp.getExecution();
      Command cmd = new Process.SetExecutionCmd(process,exec);
      List potential = MObject.Utilities.determinePotentialConnections(exec,
                       ((AbstractProcess)process).getMObject());
      if (potential.size()>0){
        List parameterConnectionCmds = new ArrayList();
        for(int i=0;i<potential.size();i++) {
          ParameterSpecifierAndReference.Pair pair =
            (ParameterSpecifierAndReference.Pair)potential.get(i);
          ParameterSpecifierAndReference dependent =
            pair.getDependent();
          // Each potential pair becomes a command pointing the dependent's parameter reference at
          // the provider.
          parameterConnectionCmds.add(
            new ParameterReference.SetReferenceCmd(
              dependent.getHierarchicalParameterSpecifier(),
              dependent.getParameterReference(),
              pair.getProvider(),
              1));
        };
        if (parameterConnectionCmds.size() > 0) {
          // The set-execution command goes last, and everything runs as one composite command, so
          // the connections and the binding are issued together.
          parameterConnectionCmds.add(cmd);
          cmd = new CompositeCommand(cmd.getDescription(),
                                     parameterConnectionCmds);
        }
      }
      proc.execute(cmd);}
    catch(Exception ex){ex.printStackTrace();}
  }
public void setExecutions(CommandProcessor proc){
    // HashMap order is unspecified, so processes are bound in no particular order; each binding is
    // independent and its errors are caught separately.
    Iterator i = processes.entrySet().iterator();
    while (i.hasNext()){
      Map.Entry e = (Map.Entry)i.next();
      Process p = (Process)e.getKey();
      String moduleName = (String)e.getValue();
      this.setExecution(p,moduleName,proc);
    };
  }
private void setParametersFromModules(MObject mObject,CommandProcessor processor)
{
  // Collects, from every module, the parameter references aimed at objects of this object's type.
  // Each is checked against the object's current parameters and then against those already
  // collected, so conflicts between two modules targeting the same type are also caught. A result
  // of 2 throws, so nothing is added; only a result of 1 creates a new parameter, carrying the
  // module's value when it has one.
  String mObjectType = mObject.getType();
  List mObjectParameters = ((ParameterSpecifier)mObject).getParameterReferences();
  ArrayList newMPs = new ArrayList();
  try
  {
    Iterator i = modules.values().iterator();
    while (i.hasNext())
    {
      Module dp = (Module)i.next();
      List dpParameters = dp.getParameterReferences();
      for (int j = 0; j < dpParameters.size(); j++)
      {
        int result;
        ParameterReference dpRef = (ParameterReference)dpParameters.get(j);
        if (dpRef instanceof ModuleParameterReferenceToMObject)
        {
          if (((ModuleParameterReferenceToMObject)dpRef).getMObjectType().equals(mObjectType))
          {
            // 2 = incompatible, 1 = compatible addition
            result = ParameterReference.checkIfCompatibleAddition(dpRef, mObjectParameters);
            if(result == 2)
            {
              throw new Exception("Incompatible parameter already exists for " + dpRef.toString());
            }
            else if(result == 1)
            {
              result = ParameterReference.checkIfCompatibleAddition(dpRef, newMPs);
              if(result == 2)
              {
                throw new Exception("Attempting to add incompatible parameters for " + dpRef.toString());
              }
              else if(result == 1)
              {
                MObjectParameter mp = new MObjectParameter(dpRef.getParameterType(), dpRef.getAnnotation());
                ParameterValue param = ((ModuleParameterReferenceToMObject)dpRef).getParameterValue();
                if(param != null)
                {
                  ((ParameterReference)mp).setLocalParameterValue(param, true);
                }
                newMPs.add(mp);
              }
            }
          }
        }
      }
    }
    // All collected parameters are added in one command after the loop, so an exception anywhere
    // above leaves this object with none of them.
    processor.execute(
      new ParameterSpecifierUtils.AddParameterReferencesCmd(
        (ExtensibleParameterSpecifier)mObject, newMPs));
  }
  catch(Exception ex)
  {

      DefaultUserInteractor.get().notifyOfException(
          "Failure Copying Parameters", ex, UserInteractor.ERROR);
  }
}
/**
 * Enables the OK button only when a module file name is set.
 */
private void update()
{
  // OK is enabled only when the path text is non-empty.
  getOKButton().setEnabled(
    getModuleJarFilename().getText() != null &&
    getModuleJarFilename().getText().length() > 0);
}
static Class classForName(String clsStr) {
  try {
        // A missing class becomes NoClassDefFoundError, an Error, so it propagates past the catch
        // (Exception) blocks in this class's callers.
        return Class.forName(clsStr);
  } catch (ClassNotFoundException cfnEx) {
        throw new NoClassDefFoundError(cfnEx.getMessage());
  }
}

class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Sources are compared by identity with the cached components; no source can be more
			// than one of the three.
			if (e.getSource() == ThreeCompartmentModelInit.this.getModuleFileSelect()) 
				connEtoC1(e);
			if (e.getSource() == ThreeCompartmentModelInit.this.getOKButton()) 
				connEtoC2(e);
			if (e.getSource() == ThreeCompartmentModelInit.this.getCancelButton()) 
				connEtoC3(e);
		};
	};

    protected class UserClassLoader extends ClassLoader
    {
      protected Class getClass(String className)
        throws ClassNotFoundException
      {
        // findLoadedClass consults only this loader, and a new loader is made on each OK press, so
        // this check catches repeats within one file only; loadClassNamed checks the library for
        // earlier runs.
        if(findLoadedClass(className) != null)
        {
          throw new ClassNotFoundException("Class has already been loaded.");
        }
        try
        {
          // loadClass delegates to the parent loader first, and any failure is rethrown as a plain
          // ClassNotFoundException without its cause.
          return loadClass(className);
        }
        catch(Exception ex)
        {
          throw new ClassNotFoundException("Class cannot be found or loaded.");
        }
      }
    }
}
