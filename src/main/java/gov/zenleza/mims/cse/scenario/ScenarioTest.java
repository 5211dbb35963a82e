/*
 * JUnit 3 tests that drive Scenario through its main tasks. They add and remove MObjects with
 * undoable commands, and check that clones copy each MObject, reparent it and remap its parameter
 * references and sources to the copies. They also check the environment-variable script a legacy
 * module exports, the scenario parameter table, and filtering executions by module class. The
 * class extends DBUtil, and suite() adds the five tests only when areDBVariablesSet() returns
 * null; otherwise it prints the returned reason and returns an empty suite. Class objects used for
 * filtering are looked up once and cached in static fields.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.ParameterSource;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.module.CtrlFileLegacyModule;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.predefined.plot.TimeSeriesPlotter;
import gov.zenleza.mims.predefined.plot.XYPlotter;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.test.DBUtil;
import gov.zenleza.mims.test.EmptyLegacyModule;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ScenarioTest extends DBUtil {

	/**
	 * The name picks which test method JUnit runs, so it must match one of the method names passed
	 * in suite().
	 */
	public ScenarioTest(String name) {
		super(name);
	}

	/**
	 * basic tests such as clone, mObject lists, processes.
	 */
	public void testBasicFeatures() throws Exception {
		BasicExtensibleMObject domainObject = new BasicExtensibleMObject("Air");
		String processName = "evolveConcentrations";
		LegacyModule dp = new EmptyLegacyModule("test", "", "Air", processName, "CCTM");
		// A fresh module's execution points back to that module and has status PARAMETERS_NOT_SET
		// until parameters are given values.
		Execution exe = dp.getExecution();

		Assert.assertEquals("data processor", dp, exe.getModule());
		Assert.assertEquals("status", Execution.PARAMETERS_NOT_SET, exe.getStatus());

		Process process = new Process(processName, domainObject);
		// Running AddProcessCmd registers the process under its name, which is why
		// getProcess(processName) returns it below.
		Command cmd = new MObject.AddProcessCmd(domainObject, process);
		cmd.execute();
		process.setExecution(exe);

		Assert.assertEquals("set mimsProcess", process, domainObject.getProcess(processName));

		Scenario scenario = new Scenario("test");
		Assert.assertEquals("readable name", "Scenario", scenario.getReadableClassName(false));
		// The add command is checked through execute, undo and redo, so the MObject count goes 1,
		// then 0, then 1.
		cmd = new Scenario.AddMObjectCmd("Add MObject", scenario, domainObject);
		cmd.execute();

		Assert.assertEquals("1 mObject", 1, scenario.getMObjects().size());
		Assert.assertEquals("correct mObject", domainObject, scenario.getMObjects().get(0));

		cmd.undo();
		Assert.assertEquals("0 mObjects", 0, scenario.getMObjects().size());

		cmd.redo();
		Assert.assertEquals("1 mObject again", 1, scenario.getMObjects().size());
		Assert.assertEquals("correct mObject again", domainObject, scenario.getMObjects()
				.get(0));

		ArrayList params = new ArrayList();
		DirectoryType directoryType = new DirectoryType("Default Directory");
		MObjectParameter mp1 = new MObjectParameter(directoryType, null);
		params.add(mp1);
		// After this the domain object's first reference is bound to the scenario's Default
		// Directory parameter, making it one dependent of curDir. Removing the MObject is expected
		// to drop that dependent (1 to 0).
		domainObject.addParameterReferences(params);
		MObjectParameter mp3 = (MObjectParameter) domainObject.getParameterReferences().get(0);
		ParameterReference curDir = ParameterReference.find("Default Directory", null, scenario
				.getParameterReferences(), true);
		// The scenario is expected to offer a Default Directory parameter from construction; the
		// rest of the test needs it to be non-null.
		Assert.assertNotNull("curDir", curDir);
		mp3.setReference(domainObject, scenario, curDir, 1);
		Assert.assertEquals("deps.size", 1, curDir.getDependents().size());
		cmd = new Scenario.RemoveMObjectCmd("Remove MObject", scenario, domainObject);
		cmd.execute();
		Assert.assertEquals("remove mObject", 0, scenario.getMObjects().size());
		Assert.assertEquals("deps.size 0", 0, curDir.getDependents().size());
		cmd.undo();
		Assert.assertEquals("undo remove mObject again", domainObject, scenario.getMObjects()
				.get(0));

		cmd.redo();
		Assert.assertEquals("redo remove mObject", 0, scenario.getMObjects().size());

		// This last undo puts domainObject back, so the clone below has one MObject to compare
		// against.
		cmd.undo();

		// The clone must hold new MObject instances, not shared ones, and each copy's parent must
		// be the clone rather than the original scenario.
		Scenario scenarioClone = (Scenario) scenario.clone();
		Assert.assertEquals("same # of mObjects", scenario.getMObjects().size(), scenarioClone
				.getMObjects().size());
		Assert.assertTrue("not same mObjects", scenario.getMObjects().get(0) != scenarioClone
				.getMObjects().get(0));
		Assert.assertSame("proper parent", scenarioClone, ((MObject) scenarioClone.getMObjects()
				.get(0)).getParent());
	}

	/**
	 * tests for cloning mObject references.
	 */
	public void testConnections() throws Exception {
		BasicExtensibleMObject air = new BasicExtensibleMObject("Air");
		//
		// build a scenario with air
		//
		Scenario scenario = new Scenario("scenario");
		scenario.addMObject(air);
		//
		// add a parameter to a waterMObject
		//
		BasicExtensibleMObject water = new BasicExtensibleMObject("water");
		scenario.addMObject(water);
		IntegerType inType = new IntegerType("water param");
		MObjectParameter waterParameter = new MObjectParameter(inType, null);
		ArrayList params = new ArrayList();
		params.add(waterParameter);
		water.addParameterReferences(params);
		//
		// add a parameter to an airMObject that uses the water parameter.
		//
		IntegerType airType = new IntegerType("air param");
		MObjectParameter curAirParam = new MObjectParameter(airType, null);
		params.clear();
		params.add(curAirParam);
		air.addParameterReferences(params);
		// Air's parameter now takes its value from water's parameter, so air depends on water both
		// through this reference and through the ParameterSource added next.
		curAirParam.setReference(air, water, waterParameter, 1);
		//
		// set water as a parameter source of air
		//
		ParameterSource ps = new ParameterSource(water);
		air.addParameterSource(ps);

		Assert.assertTrue("ref set", ((MObjectParameter) air.getParameterReferences().get(0))
				.isParameterAReference());
		//
		// clone scenario and check for correct airCopy reference
		//
		Scenario scenarioCopy = (Scenario) scenario.clone();

		// The clone keeps the original order: index 0 is the air copy and index 1 is the water
		// copy, since air was added first.
		Assert.assertEquals("# of mObjects", scenario.getMObjects().size(), scenarioCopy
				.getMObjects().size());

		MObject airCopy = (MObject) scenarioCopy.getMObjects().get(0);
		Assert.assertEquals("airCopy", air.getName(), airCopy.getName());
		Assert.assertTrue("not same airCopy", air != airCopy);
		Assert.assertEquals("airCopy parent", scenarioCopy, airCopy.getParent());

		ps = (ParameterSource) airCopy.getParameterSources().get(0);
		MObject waterCopy = (MObject) scenarioCopy.getMObjects()
				.get(1);
		Assert.assertEquals("source", waterCopy, ps.getSource());
		// Both the source and the reference provider must point at the water copy, not the
		// original water, or the clone would stay linked to the old scenario.
		Assert.assertEquals("ref source", waterCopy, ((MObjectParameter) airCopy
				.getParameterReferences().get(0)).getParameterProvider());
		//
		// remove water and check for correct removal of references
		//
		scenario.removeMObject(water);

		Assert.assertEquals("removed source", 0, air.getParameterSources().size());
		Assert.assertTrue("removed ref", !((MObjectParameter) air.getParameterReferences().get(0))
				.isParameterAReference());
	}

	/**
	 * Returns the trimmed text written so far and then empties the buffer, so the next call sees
	 * only newer output.
	 */
	private String getTrimmedString(StringWriter w) {
		StringBuffer buf = w.getBuffer();
		String rval = buf.toString().trim();
		buf.delete(0, buf.length());
		return rval;
	}

	/**
	 * tests LDPScriptExecutionExporter for correct parameter outputs
	 */
	public void testLDPScriptExecutionExporter() throws Exception {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);

		ArrayList metaParams = new ArrayList();
		IntegerType type = new IntegerType("integer");
		ModuleParameterReference mpr1 = new ModuleParameterReference(type, null, false,
				"internal name", true, false, false);
		// The value 347 is what the exported script is expected to show for the parameter named
		// "internal name".
		mpr1.setParameterValue(new IntegerType.Value(347), true);
		metaParams.add(mpr1);

		LegacyModule ldp = new LegacyModule("test", "", metaParams, "Air", "advection",
				"model.exe");
		Execution exe = ldp.getExecution();
		BasicExtensibleMObject domainObject = new BasicExtensibleMObject("mObject");
		exe.setMObject(domainObject);

		Scenario scenario = new Scenario("scenario");
		scenario.addMObject(domainObject);

		LegacyModuleEnvVarScriptExporter exporter = new LegacyModuleEnvVarScriptExporter(writer,
				exe, MIMSProperties.getLocalComputer());

		// A backslash file separator marks Windows, where the line is expected as "set internal
		// name=347"; elsewhere it is expected as "setenv internal name \"347\"" with the value
		// quoted.
		exporter.export();
		if (File.separator.equals("\\")) // windows environment
			Assert.assertTrue("param ref",
					getTrimmedString(stringWriter).indexOf("set internal name=347") >= 0);
		else
			// unix
			Assert.assertTrue("param ref:",
					getTrimmedString(stringWriter).indexOf("setenv internal name \"347\"") >= 0);
	}

	/**
	 * test for getParameterRefrence()
	 */
	public void testParameters() throws Exception {
		Scenario scenario = new Scenario("test");
		int origParamCount = scenario.getParameterReferences().size();

		// The scenario is stored in the database before its parameter table model is fetched.
		MIMSProperties.getDatabase().addObject(scenario);

		ScenarioParameterTableModel paramTableModel = scenario.getScenarioParameterTableModel();
		// The table shows one row per scenario parameter reference, with Execution Method in row
		// 0.
		Assert.assertEquals("count", origParamCount, paramTableModel.getRowCount());
		Assert.assertEquals("name", "Execution Method", paramTableModel.getParameterReference(0)
				.getParameterType().getName());

		for (ParameterReference pr : (List<ParameterReference>) scenario
				.getParameterReferences()) {
			// Each reference the scenario owns reports the scenario as its parameter specifier.
			Assert.assertEquals("ParameterSpecifier defined", pr.getParameterSpecifier(), scenario);
		}

		List<ParameterReference> params = scenario.getParameterReferences();

		// After removal, each reference in the list is expected to have a null specifier.
		scenario.removeParameterReferences(params);

		for (ParameterReference pr : params) {
			Assert.assertEquals("ParameterSpecifier defined as null", pr.getParameterSpecifier(),
					null);
		}

	}

	/**
	 * tests getExecutionsForModuleClass(Class c) method in Scenario.
	 */
	public void testExecutionsForModuleClass() throws Exception {
		Scenario scenario = new Scenario("test");
		Assert.assertEquals("readable name", "Scenario", scenario.getReadableClassName(false));
		BasicExtensibleMObject domainObject = new BasicExtensibleMObject("Domain Object");
		Process process1 = new Process("process 1", domainObject);
		Module module = new CtrlFileLegacyModule("module1");
		Execution exec1 = module.getExecution();
		process1.setExecution(exec1);
		Command cmd = new MObject.AddProcessCmd(domainObject, process1);
		cmd.execute();

		Process process2 = new Process("process 2", domainObject);
		module = new XYPlotter("module2");
		Execution exec2 = module.getExecution();
		process2.setExecution(exec2);
		cmd = new MObject.AddProcessCmd(domainObject, process2);
		cmd.execute();

		Process process3 = new Process("process 3", domainObject);
		module = new TimeSeriesPlotter("module3");
		Execution exec3 = module.getExecution();
		process3.setExecution(exec3);
		cmd = new MObject.AddProcessCmd(domainObject, process3);
		cmd.execute();

		Process process4 = new Process("process 4", domainObject);
		cmd = new MObject.AddProcessCmd(domainObject, process4);
		cmd.execute();

		//add domainObject to scenario
		cmd = new Scenario.AddMObjectCmd("Add MObject", scenario, domainObject);
		cmd.execute();

		//get exe for size Module.class
		List result = scenario.getExecutionsForModuleClass(moduleClass == null ? moduleClass = classForName("gov.zenleza.mims.module.Module")
				: moduleClass);
		// Process 4 has no execution, so only the three with executions can match the Module
		// class.
		Assert.assertEquals("number of execution for size Module.class", result.size(), 3);

		//get exe for size LegacyModule.class
		result = scenario.getExecutionsForModuleClass(legacyModuleClass == null ? legacyModuleClass = classForName("gov.zenleza.mims.module.LegacyModule")
				: legacyModuleClass);
		// Of the three executions, only exec1, from the CtrlFileLegacyModule, is expected to match
		// LegacyModule.
		Assert.assertEquals("number of execution for size LegacyModule.class", result.size(), 1);

		//get exe for size XYPlotter.class
		result = scenario.getExecutionsForModuleClass(xyPlotterClass == null ? xyPlotterClass = classForName("gov.zenleza.mims.predefined.plot.XYPlotter")
				: xyPlotterClass);
		// Only exec2, from the XYPlotter, is expected to match; the TimeSeriesPlotter's exec3 is
		// not counted.
		Assert.assertEquals("number of execution for size XYPlotter.class", result.size(), 1);
	}

	/**
	 * Filled on first use by the conditional expressions above and then reused, since they are
	 * static and shared across test instances.
	 */
	static Class moduleClass;
	static Class legacyModuleClass;
	static Class xyPlotterClass;

	public static Test suite() {
		TestSuite suite = new TestSuite();

		// A null result means the database variables are set; any other value is the reason the
		// tests cannot run.
		String reason = areDBVariablesSet();
		
		if( reason == null ) {
			suite.addTest(new ScenarioTest("testBasicFeatures"));
			suite.addTest(new ScenarioTest("testConnections"));
			suite.addTest(new ScenarioTest("testLDPScriptExecutionExporter"));
			suite.addTest(new ScenarioTest("testParameters"));
			suite.addTest(new ScenarioTest("testExecutionsForModuleClass"));
		} else {
			System.err.println("*** ScenarioTest skipped.  "+reason);
		}
		
		return suite;
	}

	public static void main(String[] args) {
		// Setting the database properties first lets the suite() check pass when the class is run
		// on its own.
		System.setProperty("MIMSUT_DBASE", "Serial");
		System.setProperty("MIMSUT_DBSTRING", "c:\\temp\\dbtest");
		
		TestRunner.run(suite());
		// Exits explicitly once the runner returns, whatever the test outcome.
		System.exit(0);
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
	 * the conditional expressions can call it without a try block.
	 */
	static Class classForName(String clname) {
		try {
			return Class.forName(clname);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
