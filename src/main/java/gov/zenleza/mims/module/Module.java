package gov.zenleza.mims.module;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Component;
import java.awt.Image;
import java.io.Serializable;
import java.util.List;

/**
 * Represents a computational module. Any member of this interface must also
 * provide a constructor taking a single String argument (the name of the module)
 * so that it can be created by Class.newInstance(). It is not possible to enforce
 * this requirement in the type system.
 */

public interface Module extends
    Serializable, Cloneable, LibraryMember, ParameterSpecifier
{
   /**
    * Implementing classes may declare constants with the same names. Models3Module does, and its
    * values apply when referenced through that class.
    */
   String READABLE_CLASS_NAME = "Module";
   String READABLE_CLASS_NAME_PLURAL = "Modules";

    int getNextSerialNumber();

    String getName();

    String getDescription();

    String getMObjectType();

    void setMObjectType(String name);

    String getProcessName();

    void setProcessName(String name);

    Image getIcon();

    /********************Code that uses the parameters******************************/
    Execution getExecution() throws CloneNotSupportedException;

    /**
     * Returns the list of parameters for this module. It is the caller's
     * responsibility not to alter the list and to treat the list as invalid if
     * any of the ParameterReferences is changed.
     */
    List getParameterReferences();

    void editFromScenario(Scenario scenario, EditingInfo editingInfo);

    Component[] getEditPanelsForExecution(BasicExecutionGUI basicExecutionGUI,
                                          BasicExecution execution,
                                          CommandProcessor commandProcessor,
                                          boolean standalone,
                                          EditingInfo editingInfo);

    /**
     * The state, computer, and executor may be used for creating additional files.
     * The ModuleMaterial created can verify additional files created in the
     * createAdditional input files
     * If successful, updates the list of paths to be transmitted (initially
     * equal to the list from the ModuleMaterial) to include the new files.
     * if the execution is being run locally, this will be a list of one file name.
     * @return List the files (and directories) created outside of the parameter system that
     * need to be transmitted to a remote server.
     */
    List createExtraInputFiles(GeneralModelState modelState,  Executor executor,
			       Computer computer)
	throws Exception;
    
     /**
     * Verifies that the execution of additional commands regarding the Scenario
     * is valid.
     * @throws Exception for invalid executions
     */
    public void verifyInputFiles(GeneralModelState modelState, Executor executor,
			   Computer computer) throws
      Exception;

    /**
     *  <P>Files created outside the parameter system that are too be treated
     *  as outputs should be added here. If successful, updates the list of paths
     *  to be transmitted
     * (initially equal to the list from the Module) to include the new files.
     * if the execution is being run locally, this will be a list of one file name.
     * @return List the files (and directories) created outside of the parameter system that
     * need to be transmitted to a remote server.
     */
    List getExtraOutputFiles(GeneralModelState modelState, Executor executor,
		      Computer computer)
	throws Exception;

    /**
     * Declared to throw, so implementations report failure to the caller by exception.
     */
    void performNonstandardPostprocessing(GeneralModelState modelState, Executor executor,
				   Computer computer) throws Exception;

    List getAdditionalMenuItems(Execution execution);

    void performReset();
}
