package gov.zenleza.mims.test;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleFileNameReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.SimpleFileType;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.module.LegacyModule;

import java.util.ArrayList;

/**
 * Class for testing the methods of the CSE.
 *
 */
public class CSETest extends DBUtil
{
    Scenario scenario;
    BasicExtensibleMObject mObject;
    Execution execution;
    String inName;
    String outName;

    public CSETest(String name)
    {
	super(name);
    }

    public void setUp() throws Exception
    {
	// Opens the database and registers it in MIMSProperties before any scenario objects are built.
	// If opening fails, the whole JVM exits.
	super.setUp();

	//Creating a scenario.
	scenario = new Scenario("scenario");
	//Creating BasicExtensibleMObject.
	mObject = new BasicExtensibleMObject("mObject");
	//Adding the mobject to the scenario.
	scenario.addMObject(mObject);
	//Creating the process and add it to the mobject.
	gov.zenleza.mims.mobject.Process meta =
	    new gov.zenleza.mims.mobject.Process("metaaspect", mObject);
	//Create an arraylist and add the ModuleFileNameReference.
	ArrayList list = new ArrayList();
	// The input and the output reference share this internal name.
	String internalPname = "internal name";
	inName = "input name";
	// This input is later looked up by inName in testOutputParameters, so the two names must stay
	// equal.
	ModuleFileNameReference inputFileRef = new ModuleFileNameReference(
						new FileNameType(inName),
						null, true, "xx", true, false, false, internalPname);
	list.add(inputFileRef);
	// The output is looked up by outName in testOutputParameters and testStatus.
	outName = "output file";
	list.add(new ModuleParameterReferenceToMObject(
			new SimpleFileType(outName),
			null, false, internalPname, false, true, false, "air",null));
	LegacyModule module = new LegacyModule("data processor", "", list,
					 "air", "advect", "test.bat");
	// Every test acts on this execution, attached to the meta process built above.
	execution = module.getExecution();
	meta.setExecution(execution);
    }

    public void testBasicExecution() throws Exception
    {
	// TODO: Test general basic executions, such as creating files with
	// different types of values
        
	LegacyModule module
	    = new EmptyLegacyModule("test", "", "Air", "evolveConcentrations",
			      "CCTM");
	Execution ex = module.getExecution();
	assertEquals("data processor", module, ex.getModule());
	assertEquals("status", Execution.PARAMETERS_NOT_SET, ex.getStatus());
         
	ArrayList list = new ArrayList();       
	IntegerType it = new IntegerType("integer");
	ModuleParameterReference inputRef
	    = new ModuleParameterReference(it, 
					   null, false, 
				   "internal name", true, false, false);
	list.add(inputRef);
	ex = new LegacyModule("test 3", "",
				    list,"Air","advection",
				    "model.exe").getExecution();
	assertEquals("length",1,
		     ex.getParameterReferences().size());
	assertNull("get type",
		   ((ParameterType)((BasicExecution)ex).createDataModel(
		       false, new CommandProcessor())
		    .getValueAt(0,1))
		   .isAssignableFrom(it));
    }
   
    public void testOutputParameters() throws Exception
    {
	ParameterReference inRef
	    = ParameterReference.find(
		inName, null,
		execution.getParameterReferences());
	assertNotNull("inRef",inRef);
	ParameterReference outRef
	    = ParameterReference.find(
		outName, null,
		execution.getParameterReferences());
	// The input is given a value before the status change, so there is something to propagate to
	// the output.
	inRef.setLocalParameterValue(
	    new FileDirectoryType.Value("abc"),false);
	// Setting the status of the execution to 3 causes the
	// output parameters to be propagated.

	assertNull("outRef value before", outRef.getParameterValue());
	execution.setStatus(Execution.COMPLETED);
	assertNotNull("outRef value after", outRef.getParameterValue());

	// Resetting the status of the execution to 0 causes the
	// output parameters to be cleared.
	execution.setStatus(Execution.PARAMETERS_NOT_SET);
	// checks to see that the parameter value is set to null. . .
	assertNull("outRef value reset", outRef.getParameterValue());
    }

    public void testStatus() throws Exception
    {
	// Creates a second execution whose input refers to the output
	// parameter of the mobject and checks that its status changes once
	// the reference is set.
     
	ParameterReference outRef
	    = ParameterReference.find(
		outName, null, execution.getParameterReferences());
	MObjectParameter emp = new MObjectParameter(outRef.getParameterType(),
						  null);
	emp.setReference(mObject, execution, outRef, 2);
	ArrayList mplist = new ArrayList();
	mplist.add(emp);
	mObject.addParameterReferences(mplist);
         
	gov.zenleza.mims.mobject.Process meta2=
	    new gov.zenleza.mims.mobject.Process("metaaspect", mObject);
	ArrayList list = new ArrayList();
	ModuleParameterReferenceToMObject inRefMObj =
	    new ModuleParameterReferenceToMObject(
			   outRef.getParameterType(),
			   null, true, "xx", true, false, false, "air",null);
	list.add(inRefMObj);
	LegacyModule module2
	    = new LegacyModule("data processor", "", list,
				   "air", "advect", "test.bat");
	Execution ex = module2.getExecution();
	meta2.setExecution(ex);
	// The input reuses outRef's parameter type, so it is found under outName. The assertion below
	// expects that lookup to succeed.
	ParameterReference in
	    = ParameterReference.find(
		outName, null, ex.getParameterReferences());
	assertNotNull("inref", in);
	assertNull("in param", in.getParameterValue());
	// Readiness is checked once before and once after linking, so the change from 0 to 1 comes
	// only from setReference.
	ex.checkIfReady();
	assertEquals("before status", Execution.PARAMETERS_NOT_SET, ex.getStatus());
	in.setReference(ex, mObject, emp, 2);
	ex.checkIfReady();
	assertEquals("after status", Execution.PARAMETERS_SET, ex.getStatus());
    }
}
