/*
 * JUnit 3 tests for the MObject model: map locations, parameter sources, processes with their
 * executions, parameter references between MObjects and executions, cloning, and undo/redo through
 * Command objects and a CommandProcessor. Each test builds its own MObjects, scenarios and
 * modules, changes them through commands or direct calls, then asserts the resulting state. Two
 * static fields are shared: the last table event caught by a listener, and a lazily loaded class
 * used for a column check. suite adds the tests only when DBUtil reports the database variables as
 * set, and main sets those properties before running.
 */
package gov.zenleza.mims.mobject;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.Auxiliary;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.GraphObservable;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.DBPoint;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.test.DBUtil;
import gov.zenleza.mims.test.EmptyLegacyModule;
import gov.zenleza.mims.test.TestObserver;
import gov.zenleza.mims.util.Describable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * DBUtil supplies the areDBVariablesSet check that suite consults before adding any test.
 */
public class MObjectTest extends DBUtil {

	
  /**
   * The name is the test method that runs when this case is added to the suite.
   */
  public MObjectTest(String name){
    super(name);
  }


  /**
   * Covers the location command, parameter source add and remove through a CommandProcessor, and
   * then clone and cloneForLibrary on an MObject that has a process and sources.
   */
  public void testBasicMObject() throws Exception {
	  BasicMObject m1 = new BasicMObject("Air");
	  Scenario sc = new Scenario("scenario");
	  // Only m1 joins the scenario; m2 and m3 serve only as source targets and are never added.
	  sc.addMObject(m1);
	  BasicMObject m2 = new BasicMObject("water");
	  BasicMObject m3 = new BasicMObject("soil");

	  // locations
	  Assert.assertTrue("no location", m1.getLocation()==null);
	  DBPoint pt = new DBPoint(5,10);
	  // The observer lets the test read the update code that m1 emits when the location command
	  // runs.
	  TestObserver to = new TestObserver(m1);
	  // The command is executed directly rather than through a processor, so undo and redo are
	  // called on the command itself.
	  Command cmd = new GraphObservable.SetLocationCmd("Change Location", m1, pt);
	  cmd.execute();
	  Assert.assertEquals("change location code", 7180101, to.getLastUpdateCode());
	  Assert.assertEquals("location", pt, m1.getLocation());
	  // The stored location must equal pt but be a different object, so the test requires m1 to
	  // keep its own copy of the point.
	  Assert.assertTrue("different Point object", pt != m1.getLocation());
	  cmd.undo();
	  Assert.assertTrue("no location again", m1.getLocation()==null);
	  cmd.redo();
	  Assert.assertEquals("location again", pt, m1.getLocation());

	  // one process
	  LegacyModule dp = new EmptyLegacyModule("test", "", "Air", "evolveConcentrations", "CCTM");
	  // This execution is reused later as the process execution that clone must rewire.
	  Execution exe = dp.getExecution();
	  Assert.assertEquals("data processor", dp, exe.getModule());
	  Assert.assertEquals("status", Execution.PARAMETERS_NOT_SET, exe.getStatus());
	  // The processor records executed commands, so each cp.undo and cp.redo acts on the most
	  // recently executed one.
	  CommandProcessor cp = new CommandProcessor();

	  // parameter sources
	  ParameterSource ps = new ParameterSource(m2);
	  cmd = new MObject.AddParameterSourceCmd("add link", m1, ps);
	  cp.execute(cmd);
	  // pss is refetched after redo because the source list is compared against the same
	  // ParameterSource object.
	  List pss = m1.getParameterSources();
	  Assert.assertEquals("added param source", 1, pss.size());
	  Assert.assertEquals("added correct param source", ps, pss.get(0));
	  cp.undo();
	  Assert.assertEquals("undo added param source", 0, m1.getParameterSources().size());
	  cp.redo();
	  pss = m1.getParameterSources();
	  Assert.assertEquals("redo added param source", 1, pss.size());
	  Assert.assertEquals("redo added correct param source", ps, pss.get(0));
	  // A second source wrapping m3 gives m1 two sources: the m2 one first, then the m3 one.
	  ps = new ParameterSource(m3);
	  cmd = new MObject.AddParameterSourceCmd("add link", m1, ps);
	  cp.execute(cmd);
	  Assert.assertEquals("added second source", 2, m1.getParameterSources().size());
	  // pss was fetched before the second add, so get(0) is the m2 source; removing it leaves only
	  // the m3 source, which the following asserts check.
	  cmd = new MObject.RemoveParameterSourceCmd("remove link", m1, (ParameterSource)pss.get(0));
	  cp.execute(cmd);
	  pss = m1.getParameterSources();
	  Assert.assertEquals("removed param source", 1, pss.size());
	  Assert.assertEquals("removed correct param source", ps, pss.get(0));
	  // Undo restores the removed source, giving 2 again; redo removes it once more, giving 1.
	  cp.undo();
	  Assert.assertEquals("undo remove param source", 2, m1.getParameterSources().size());
	  cp.redo();
	  Assert.assertEquals("redo remove param source", 1, m1.getParameterSources().size());
	  // m1 leaves the scenario before the clone checks.
	  sc.removeMObject(m1);
	  
	  // clone / cloneForLibrary w/ processes and param. sources / location
	  String processName = "test Process";
	  Process process = new Process(processName, m1);
	  process.setExecution(exe);
	  m1.addProcess(process);
	  // The clone must hold its own Process objects, whose executions report the clone as parent,
	  // and its own ParameterSource objects.
	  MObject cloneMObject = (MObject) m1.clone();
	  Assert.assertEquals("same # of Processes", m1.getProcesses().size(), cloneMObject.getProcesses().size());
	  Assert.assertTrue("not same process", m1.getProcess(processName) != cloneMObject.getProcess(processName));
	  Assert.assertEquals("proper mObject", cloneMObject, cloneMObject.getProcess(processName).getExecution().getParent());
	  Assert.assertEquals("correct # of param sources in clone", m1.getParameterSources().size(), cloneMObject.
			  getParameterSources().size());
	  Assert.assertTrue("param sources cloned", m1.getParameterSources().get(0) != 
		   cloneMObject.getParameterSources().get(0));
	  // cloneForLibrary drops the location and all parameter sources, while the original keeps its
	  // location.
	  MObject lib = (MObject) m1.cloneForLibrary();
	  Assert.assertTrue("nonnull location", m1.getLocation() != null);
	  Assert.assertTrue("null location", lib.getLocation() == null);
	  Assert.assertEquals("no param sources in lib", 0, lib.getParameterSources().size());
  }

  /**
   * Covers the meta-parameter table model as reference commands add and remove rows, and the
   * dependent bookkeeping between a provider parameter and its dependents across remove, undo and
   * direct removal.
   */
  public void testParameters() throws Exception {
	  BasicExtensibleMObject m1 = new BasicExtensibleMObject("Air");
	  Scenario sc = new Scenario("scenario");
	  sc.addMObject(m1);
	  new BasicExtensibleMObject("water");
	  BasicExtensibleMObject m3 = new BasicExtensibleMObject("soil");

	  // parameters and a MetaParamModel
	  MObjectParameter mop = new MObjectParameter(new IntegerType("test param"), null);
	  // prs is a scratch list, cleared and refilled before each command; after the next line's
	  // reuse it holds airMop until the parameter-references section.
	  List prs = new ArrayList<ParameterReference>();
	  prs.add(mop);
	  m3.addParameterReferences(prs);
	  MObjectParameter airMop = new MObjectParameter(new IntegerType("test param"), null);
	  prs.clear();
	  prs.add(airMop);
	  CommandProcessor cp = new CommandProcessor();
	  BasicMObject.MetaParamModel mode = m1.createMetaParamModel(true, cp);
	  // The listener stores the last event in the static field so the asserts can read its type,
	  // source, column and row.
	  TableModelListener listener = new TableModelListener() {
		  public void tableChanged(TableModelEvent e) {
			  event = e;
		  }
	  }
	  ;
	  mode.addTableModelListener(listener);
	  // Adding airMop through cp makes it row 0; undo must fire a DELETE for row 0 with column -1,
	  // which is TableModelEvent.ALL_COLUMNS, and redo an INSERT.
	  cp.execute(new ParameterSpecifierUtils.AddParameterReferencesCmd(m1, prs));
	  Assert.assertEquals("add", 1, m1.getParameterReferences().size());
	  cp.undo();
	  Assert.assertEquals("undo add", 0, m1.getParameterReferences().size());
	  Assert.assertEquals("undo event", TableModelEvent.DELETE, event.getType());
	  Assert.assertEquals("source", mode, event.getSource());
	  Assert.assertEquals("event column", -1, event.getColumn());
	  Assert.assertEquals("event row", 0, event.getLastRow());
	  cp.redo();
	  Assert.assertEquals("redo add", 1, m1.getParameterReferences().size());
	  Assert.assertEquals("undo event", TableModelEvent.INSERT, event.getType());
	  Assert.assertEquals("event row", 0, event.getLastRow());
	  Assert.assertEquals("param col name", "Parameter", mode.getColumnName(0));
	  // The expected class is loaded on first use and cached in parameterValueClass, so column 1
	  // must report ParameterValue.
	  Assert.assertEquals("value col class", parameterValueClass == null ? 
			  (parameterValueClass = loadClass("gov.zenleza.mims.cse.parameter.ParameterValue")) : parameterValueClass, 
					  mode.getColumnClass(1));
	  Assert.assertEquals("model rows", 1, mode.getRowCount());
	  // The model exposes 5 columns: column 0 the type, 1 the value, 2 Auxiliary.instance, 3 the
	  // source name.
	  Assert.assertEquals("model column", 5, mode.getColumnCount());
	  Assert.assertEquals("model type", mop.getParameterType(), mode.getValueAt(0, 0));
	  Assert.assertNull(" model value", mode.getValueAt(0, 1));
	  Assert.assertEquals("model aux", Auxiliary.instance, mode.getValueAt(0, 2));
	  // Column 3 is empty until airMop references mop, after which it shows m3's name.
	  Assert.assertEquals("model source", "", mode.getValueAt(0, 3));
	  airMop.setReference(new BasicExtensibleMObject("home"), m3, mop, 2);
	  Assert.assertEquals("model source 2", m3.getName(), mode.getValueAt(0, 3));
	  
	  IntegerType.Value pv = new IntegerType.Value(5);
	  // setValueAt writes column 1 directly, without the processor; a null value clears it.
	  mode.setValueAt(pv, 0, 1);
	  Assert.assertEquals("Set value at", pv, mode.getValueAt(0, 1));
	  mode.setValueAt(null, 0, 1);
	  Assert.assertNull("clear value at", mode.getValueAt(0, 1));
	  // prs still holds airMop, so this command removes it from m1; undo and redo toggle the count
	  // between 1 and 0.
	  cp.execute(new ParameterSpecifierUtils.RemoveParameterReferencesCmd(m1, prs));
	  Assert.assertEquals("remove", 0, m1.getParameterReferences().size());
	  cp.undo();
	  Assert.assertEquals("undo remove", 1, m1.getParameterReferences().size());
	  cp.redo();
	  Assert.assertEquals("redo remove", 0, m1.getParameterReferences().size());

	  // parameter references
	  BasicExtensibleMObject targetMObject = new BasicExtensibleMObject("target");
	  IntegerType pt = new IntegerType("integer");
	  // targetMP is the provider holding the value 25; two dependents in m2 will reference it.
	  MObjectParameter targetMP = new MObjectParameter(pt, null);
	  // for these values it doesn't matter that the value is associated with pt
	  IntegerType.Value targetV = new IntegerType.Value(25);
	  targetMP.setParameterValue(targetV, false);
	  prs.clear();
	  prs.add(targetMP);
	  targetMObject.addParameterReferences(prs);
	  BasicExtensibleMObject m2 = new BasicExtensibleMObject("dependent 1");
	  MObjectParameter depMP1 = new MObjectParameter(pt, null);
	  depMP1.setReference(m2, targetMObject, targetMP, 1);
	  prs.clear();
	  prs.add(depMP1);
	  m2.addParameterReferences(prs);
	  // depMP2 is a clone of depMP1 and gets its own setReference, so targetMP must report 2
	  // dependents.
	  MObjectParameter depMP2 = (MObjectParameter)depMP1.clone();
	  prs.clear();
	  prs.add(depMP2);
	  depMP2.setReference(m2, targetMObject, targetMP, 1);
	  m2.addParameterReferences(prs);
	  Assert.assertEquals("dependent ct", 2, targetMP.getDependents().size());
	  // prs now holds depMP2 and then depMP1, so one command removes both; dependents fall to 0,
	  // and undo restores 2 with depMP1 holding the very same targetV object.
	  prs.add(depMP1);
	  Command cmd = new ParameterSpecifierUtils.RemoveParameterReferencesCmd(m2, prs);
	  cp.execute(cmd);
	  Assert.assertEquals("dependent ct after remove", 0, targetMP.getDependents().size());
	  cp.undo();
	  Assert.assertEquals("dependent ct after undo remove", 2, targetMP.getDependents().size());
	  Assert.assertSame("value after undo", targetV, depMP1.getParameterValue());
	  Assert.assertEquals("depMP1 provider's ref", targetMP, depMP1.getProvidersReference());
	  prs.clear();
	  prs.add(targetMP);
	  // Removing the provider itself must turn depMP1 into a non-reference and empty targetMP's
	  // dependents; undo must reconnect both.
	  cmd = new ParameterSpecifierUtils.RemoveParameterReferencesCmd(targetMObject, prs);
	  cp.execute(cmd);
	  Assert.assertTrue("depMP1 not a ref", !depMP1.isParameterAReference());
	  Assert.assertEquals("targetMP dep ct", 0, targetMP.getDependents().size());
	  cp.undo();
	  Assert.assertEquals("depMP1 provider's ref again", targetMP, depMP1.getProvidersReference());
	  Assert.assertEquals("targetMP dep ct 2", 2, targetMP.getDependents().size());
	  // Every reference still on targetMObject must report targetMObject as its specifier.
	  Iterator i = targetMObject.getParameterReferences().iterator();
	  ParameterReference mp;
	  while (i.hasNext()) {
		  mp = (ParameterReference)i.next();
		  Assert.assertEquals("ParameterSpecifier defined", mp.getParameterSpecifier(), targetMObject);
	  }
	  prs = targetMObject.getParameterReferences();
	  // Direct removal, not a command; each reference in prs must afterwards report a null
	  // specifier.
	  targetMObject.removeParameterReferences(prs);
	  for (i = prs.iterator(); i.hasNext();) {
		  mp = (ParameterReference)i.next();
		  Assert.assertEquals("ParameterSpecifier defined as null", mp.getParameterSpecifier(), null);
	  }		
  }

  /**
   * A clone of an MObject whose process execution references the MObject's own parameter must
   * rewire the cloned execution to the cloned parameter, with the clone as provider.
   */
  public void testConnectedClone() throws Exception {
	  IntegerType pt = new IntegerType("integer");
	  List mprs = new ArrayList();
	  // A single module parameter of type pt, which the execution exposes as the reference found
	  // by name below.
	  mprs.add(new ModuleParameterReferenceToMObject(pt, null, true, "", true, false, false, "air", null));
	  Execution exe = new LegacyModule("data processor", "", mprs, "air", "advect", "test.bat").getExecution();
	  BasicExtensibleMObject m1 = new BasicExtensibleMObject("execution's mObject");
	  Process process = new Process("process", m1);
	  process.setExecution(exe);
	  m1.addProcess(process);
	  Assert.assertEquals("execution parent", m1, exe.getParent());
	  Assert.assertEquals("getExecutions", exe, MObject.Utilities.getExecutions(m1).get(0));

	  MObjectParameter mobp = new MObjectParameter(pt, null);
	  List list = new ArrayList();
	  list.add(mobp);
	  m1.addParameterReferences(list);
	  ParameterReference ref1 = ParameterReference.find(pt.getName(), null, exe.
			  getParameterReferences());
	Assert.assertNotNull("ref1", ref1);
	  // ref1 now depends on mobp, with m1 as provider, before the clone is taken.
	  ref1.setReference(exe, m1, mobp, 1);
	  Assert.assertSame("ref1.setReference", mobp, ref1.getProvidersReference());	  
	  MObject mclone = (MObject)m1.clone();
	  Assert.assertEquals("name", m1.getName(), m1.getName());
	  MObjectParameter mop1Clone = (MObjectParameter)mclone.getParameterReferences().get(0);

	  // The clone's first process carries the cloned execution whose first reference is checked.
	  Execution execClone = ((Process)mclone.getProcesses().get(0)).getExecution();
	  Assert.assertEquals("execCopy", exe.getName(), execClone.getName());
	  ParameterReference mpr = (ParameterReference)execClone.getParameterReferences().get(0);
	  Assert.assertEquals("ref1Copy", ref1.getParameterType().getName(), mpr.getParameterType().getName());
	  // Both the execution reference and the MObject parameter must be new objects in the clone.
	  Assert.assertTrue("not same", (ref1 != mpr) && (mobp != mop1Clone));
	  Assert.assertSame("provider", mclone, mpr.getParameterProvider());
	  Assert.assertSame("privdersRef", mop1Clone, mpr.getProvidersReference());
  }

  
  /**
   * Covers determinePotentialConnections as parameter sources are added, wiring the suggested
   * pairs, getConsumerParameterReferences in each direction, breaking a link by removing a source,
   * and getExecutions over a list of MObjects.
   */
  public void testConnections() throws Exception {
	  IntegerType pt = new IntegerType("integer");
	  List mops = new ArrayList();
	  // Four module references of type pt for air, water and soil; the soil entries differ in
	  // their boolean flags.
	  mops.add(new ModuleParameterReferenceToMObject(pt, null, true, "", true, false, false, "air", null));
	  mops.add(new ModuleParameterReferenceToMObject(pt, null, true, "", true, false, false, "water", null));
	  mops.add(new ModuleParameterReferenceToMObject(pt, null, true, "", false, true, false, "soil", null));
	  mops.add(new ModuleParameterReferenceToMObject(pt, null, true, "", true, false, false, "soil", null));
	  LegacyModule dp = new LegacyModule("data processor", "", mops, "air", "advect", "test.bat");
	  Execution exe = dp.getExecution();
	  BasicExtensibleMObject m1 = new BasicExtensibleMObject("execution's mObject");
	  Process process = new Process("process", m1);
	  process.setExecution(exe);
	  m1.addProcess(process);
	  Assert.assertEquals("execution parent", m1, exe.getParent());
	  Assert.assertEquals("getExecutions", exe, MObject.Utilities.getExecutions(m1).get(0));

	  BasicExtensibleMObject mAir = new BasicExtensibleMObject("air");
	  mAir.setType("air");
	  // mopsAir is a scratch list refilled for each medium; each medium gets a type and one
	  // MObjectParameter of type pt.
	  List mopsAir = new ArrayList();
	  mopsAir.add(new MObjectParameter(pt, null));
	  mAir.addParameterReferences(mopsAir);
	  Assert.assertEquals("air ct", 1, mAir.getParameterReferences().size());
	  Process processAir = new Process("air process", mAir);
	  // mAir's process shares exe with m1's process.
	  processAir.setExecution(exe);
	  mAir.addProcess(processAir);
	  
	  BasicExtensibleMObject mWater = new BasicExtensibleMObject("water");
	  mWater.setType("water");
	  mopsAir.clear();
	  mopsAir.add(new MObjectParameter(pt, null));
	  mWater.addParameterReferences(mopsAir);
	  Assert.assertEquals("water ct", 1, mWater.getParameterReferences().size());

	  BasicExtensibleMObject mSoil = new BasicExtensibleMObject("soil");
	  mSoil.setType("soil");
	  mopsAir.clear();
	  mopsAir.add(new MObjectParameter(pt, null));
	  mSoil.addParameterReferences(mopsAir);
	  Assert.assertEquals("soil ct", 1, mWater.getParameterReferences().size());

	  Scenario sc = new Scenario("scenario");
	  sc.addMObject(mAir);
	  sc.addMObject(mWater);
	  sc.addMObject(mSoil);

	  // 2 parameters can connect 2 air to water
	  ParameterSource ps = new ParameterSource(mWater);
	  mAir.addParameterSource(ps);
	  Assert.assertEquals("potential 2", 2, MObject.Utilities.determinePotentialConnections(exe, mAir).size());

	  // soil takes air as a parameter source
	  ps = new ParameterSource(mAir);
	  mSoil.addParameterSource(ps);
	  List potentialConnections = MObject.Utilities.determinePotentialConnections(exe, mAir);
	  Assert.assertEquals("potential 3", 3, potentialConnections.size());
	  // Each pair is wired by running SetReferenceCmd directly, pointing the dependent's reference
	  // at the provider; the flag records whether soil appears as a dependent.
	  Iterator it = potentialConnections.iterator();
	  boolean soilProvider = false;
	  while(it.hasNext()) {
		  ParameterSpecifierAndReference.Pair pair = (ParameterSpecifierAndReference.Pair)it.next();
		  ParameterSpecifierAndReference provider = pair.getProvider();
		  ParameterSpecifierAndReference dependent = pair.getDependent();
		  if (dependent.getHierarchicalParameterSpecifier() == mSoil)
			  soilProvider = true;
		  new ParameterReference.SetReferenceCmd(dependent.getHierarchicalParameterSpecifier(), dependent.getParameterReference(), provider, 1).execute();
	  }
	  Assert.assertTrue("soil is consumer", soilProvider);
	  mops = mSoil.getParameterReferences();
	  MObjectParameter mop = (MObjectParameter)mops.get(0);
	  Assert.assertTrue("soil mp is ref", mop.isParameterAReference());
	  // After wiring, soil's parameter is a reference whose provider is exe.
	  Assert.assertEquals("soil mp ref", exe, mop.getParameterProvider());

	  // Argument order matters: (mAir, mSoil) and (mWater, mAir) each give 1, and the swapped
	  // pairs give 0.
	  Assert.assertEquals("soil conx", 1, MObject.Utilities.getConsumerParameterReferences(mAir, mSoil).size());
	  Assert.assertEquals("air-soil conx", 0, MObject.Utilities.getConsumerParameterReferences(mSoil, mAir).size());
	  Assert.assertEquals("air-water conx", 1, MObject.Utilities.getConsumerParameterReferences(mWater, mAir).size());
	  Assert.assertEquals("water-air conx", 0, MObject.Utilities.getConsumerParameterReferences(mAir, mWater).size());
	  
	  // Removing soil's only source, the air one, must drop the air-soil consumer reference; undo
	  // restores it and redo drops it again.
	  MObject.RemoveParameterSourceCmd rpsc = new MObject.RemoveParameterSourceCmd("Break", mSoil, (ParameterSource)mSoil.getParameterSources().get(0));
	  Assert.assertEquals("before break soil conx", 1, MObject.Utilities.getConsumerParameterReferences(mAir, mSoil).size());
	  rpsc.execute();
	  Assert.assertEquals("break soil conx", 0, MObject.Utilities.getConsumerParameterReferences(mAir, mSoil).size());
	  rpsc.undo();
	  Assert.assertEquals("undo break soil conx", 1, MObject.Utilities.getConsumerParameterReferences(mAir, mSoil).size());
	  rpsc.redo();
	  Assert.assertEquals("redo break soil conx", 0, MObject.Utilities.getConsumerParameterReferences(mAir, mSoil).size());

	  // 2 executions on 2 mObjects
	  Execution exe2 = dp.getExecution();
	  processAir = new Process("water process", mAir);
	  processAir.setExecution(exe2);
	  mWater.addProcess(processAir);
	  List processMObjects = new ArrayList<BasicExtensibleMObject>();
	  processMObjects.add(mAir);
	  processMObjects.add(mWater);
	  // Two executions are expected, in either order, which is why both positions accept exe or
	  // exe2.
	  List getExecutions = MObject.Utilities.getExecutions(processMObjects);
	  Assert.assertEquals("getExecutions", 2, getExecutions.size());
	  Assert.assertTrue("ck first execution", getExecutions.get(0) == exe || getExecutions.get(0) == exe2);
	  Assert.assertTrue("ck second execution", getExecutions.get(1) == exe || getExecutions.get(1) == exe2);
	  processAir.setExecution(null);
  }

  /**
   * Covers Process naming, description, ordering, SetDescriptionCmd, SetExecutionCmd including
   * clearing, and AddProcessCmd, each with undo and redo.
   */
  public void testMeta() throws Exception {
	  CommandProcessor cp = new CommandProcessor();
	  BasicExtensibleMObject m1 = new BasicExtensibleMObject("Air");
	  String name1 = "process 1";
	  Process process1 = new Process(name1, m1);
	  Assert.assertEquals("name", name1, process1.getName());
	  Assert.assertEquals("mObject", m1, process1.getMObject());
	  String descrip1 = "description";
	  process1.setDescription(descrip1);
	  Assert.assertEquals("description", descrip1, process1.getDescription());
	  // The name is set to the description text and then restored, so the test requires setName to
	  // accept any string.
	  process1.setName(descrip1);
	  Assert.assertEquals("set descrip", descrip1, process1.getName());
	  process1.setName(name1);
	  String name1a = name1.toUpperCase();
	  Process process1a = new Process(name1a, m1);
	  // "process 1" and "PROCESS 1" must compare as 0, so the test requires compareTo to ignore
	  // case.
	  Assert.assertEquals("compare", 0, process1a.compareTo(process1));
	  String descrip2 = "new descrip";
	  Command cmd = new Describable.SetDescriptionCmd(process1, descrip2);
	  cp.execute(cmd);
	  Assert.assertEquals("set description", descrip2, process1.getDescription());
	  cp.undo();
	  Assert.assertEquals("undo set description", descrip1, process1.getDescription());
	  cp.redo();
	  Assert.assertEquals("redo set description", descrip2, process1.getDescription());
	  String ename1 = "CCTM";
	  IntegerType pt = new IntegerType("integer");
	  List mops = new ArrayList();
	  // Two module references for air with different flags, so exe1 has 2 references.
	  mops.add(new ModuleParameterReferenceToMObject(pt, null, true, "", true, false, false, "air", null));
	  mops.add(new ModuleParameterReferenceToMObject(pt, null, true, "", false, true, false, "air", null));
	  Execution exe1 = new LegacyModule(ename1, "", mops, "air", "advect", "test.bat").getExecution();
	  Assert.assertEquals("exec # of refs", 2, exe1.getParameterReferences().size());
	  BasicExtensibleMObject m1a = new BasicExtensibleMObject("mObject11");
	  m1a.setType("air");
	  List mopsAir = new ArrayList<MObjectParameter>();
	  mopsAir.add(new MObjectParameter(pt, null));
	  m1a.addParameterReferences(mopsAir);
	  Assert.assertEquals("mObject # of refs", 1, m1a.getParameterReferences().size());
	  ParameterReference m1aMPR = (ParameterReference)m1a.getParameterReferences().get(0);
	  // Setting the execution makes m1 its parent and gives the toString "process 1: CCTM".
	  cmd = new Process.SetExecutionCmd(process1, exe1);
	  cp.execute(cmd);
	  Assert.assertEquals("execution", ename1, process1.getExecution().getName());
	  Assert.assertEquals("execution's mObject", m1, process1.getExecution().getParent());
	  Assert.assertEquals("toString", name1 + ": " + ename1, process1.toString());
	  cp.undo();
	  Assert.assertNull("undo set execution", process1.getExecution());
	  cp.redo();
	  Assert.assertEquals("redo set execution", ename1, process1.getExecution().getName());
	  List ePs = exe1.getParameterReferences();
	  ParameterReference e10 = (ParameterReference)ePs.get(0);
	  ParameterReference e11 = (ParameterReference)ePs.get(1);
	  // Links both ways: e10 depends on m1aMPR, and m1aMPR depends on e11, giving m1aMPR one
	  // dependent.
	  e10.setReference(exe1, m1a, m1aMPR, 1);
	  m1aMPR.setReference(m1a, exe1, e11, 1);
	  Assert.assertEquals("ref10 deps before", 1, m1aMPR.getDependents().size());
	  Assert.assertTrue("ref10 before", m1aMPR.isParameterAReference());
	  // Clearing the execution must undo both links: m1aMPR loses its dependent and stops being a
	  // reference.
	  cp.execute(new Process.SetExecutionCmd(process1, null));
	  Assert.assertEquals("ref10 deps after", 0, m1aMPR.getDependents().size());
	  Assert.assertTrue("ref10 after", !m1aMPR.isParameterAReference());
	  // process1a is named "PROCESS 1", and getProcess must find it by that exact name after
	  // execute and redo, and return null after undo.
	  cmd = new MObject.AddProcessCmd(m1, process1a);
	  cp.execute(cmd);
	  Assert.assertEquals("add Process", process1a, m1.getProcess(name1a));
	  cp.undo();
	  Assert.assertNull("undo add Process", m1.getProcess(name1a));
	  cp.redo();
	  Assert.assertEquals("redo add Process", process1a, m1.getProcess(name1a));
  }


  /**
   * A missing class becomes a NoClassDefFoundError, an unchecked Error, so callers need no try
   * block.
   */
  static Class loadClass(String className){
    try{
      return Class.forName(className);
    }catch(ClassNotFoundException cnfe){
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }


  /**
   * Filled on first use by testParameters and kept for the rest of the run.
   */
  static Class parameterValueClass;
  
  
  /**
   * Written by the testParameters listener; holds only the most recent event.
   */
  static TableModelEvent event;

  /**
   * When areDBVariablesSet returns null, adds the five tests in fixed order; otherwise prints its
   * message to standard error and returns an empty suite.
   */
  public static Test suite(){
    TestSuite result = new TestSuite();
    String s = DBUtil.areDBVariablesSet();
    if(s==null) {
    	result.addTest(new 
    			MObjectTest("testBasicMObject"));
    	result.addTest(new 
    			MObjectTest("testParameters"));
    	result.addTest(new 
    			MObjectTest("testMeta"));
    	result.addTest(new 
    			MObjectTest("testConnections"));
    	result.addTest(new 
    			MObjectTest("testConnectedClone"));
    }
    else {
      System.err.println("*** MObjectTest skipped.  "+s);
    }
    return result;
  }  
  /**
   * Sets the two database properties before building the suite, runs it in the text runner, then
   * exits with status 0 whatever the result.
   */
  public static void main(String[] args){
    System.setProperty("MIMSUT_DBASE","Serial");
    System.setProperty("MIMSUT_DBSTRING","c:\\temp\\dbtest");
    TestRunner.run(suite());
    System.exit(0);
  }
}
