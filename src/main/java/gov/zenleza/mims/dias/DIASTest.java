/*
 * JUnit tests for running DIAS modules inside a scenario. Each test builds a scenario holding an
 * extensible MObject, attaches processes whose executions come from test DIAS modules, and links
 * the modules' MObject-bound parameter references to matching MObject parameters. It then runs the
 * scenario, either through MIMSContextBuilder or through Scenario.execute, and checks each
 * execution's status, its output parameter values and the values on the DIAS frame's entities.
 * setUp builds a shared fixture used directly by testContextBuilder and testAdapters, while
 * testExecution2 to testExecution4 replace the scenario and MObject with their own. suite()
 * returns an empty suite when DBUtil reports that the database variables are not set.
 */
package gov.zenleza.mims.dias;

import anl.dias.core.Entity;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.mobject.TestDIASAwareMObject;
import gov.zenleza.mims.test.DBUtil;
import gov.zenleza.mims.util.Reflect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for the DIAS modules
 *
 */

public class DIASTest extends DBUtil {

	/**
	 * Fixture fields filled by setUp; testExecution2 to testExecution4 overwrite scenario and
	 * mObject, and testExecution1 builds its own module instead of using dp.
	 */
	protected Scenario scenario;

	protected DIASModule dp;

	protected BasicExtensibleMObject mObject;


	/**
	 * These names are given to the process and the MObject parameter in setUp and looked up again
	 * by reflection in testAdapters, so the two places must stay in step.
	 */
	static final String mimsProcessName = "mimsProcess";

	static final String mimsProcessDescription = "meta aspect";

	static final String mObjectParameterName =  "mObjectParameter";

	/**
	 * Kept as a field so testExecution1 can repoint this process at a different execution.
	 */
	private Process mimsProcess;

	/**
	 *
	 * Test fixture setup
	 */

		protected void setUp()
			throws java.lang.Exception {
			// DBUtil's setup runs before the fixture is built on top of it.
			super.setUp();
			scenario = new Scenario( "scenario" );

			// The module's execution is attached to the process below, so the process and dp share
			// one Execution object.
			dp = new TestDIASDP( "test dp" );

			mObject = new BasicExtensibleMObject( "mObject" );

			mimsProcess = new Process( mimsProcessName, mObject );

			mimsProcess.setDescription( mimsProcessDescription );

			mimsProcess.setExecution( dp.getExecution() );

			mObject.addProcess( mimsProcess );

			// A single integer parameter named mObjectParameterName; testAdapters expects the
			// generated entity class to expose it as a meta parameter.
			MObjectParameter moparam = new MObjectParameter( new IntegerType( mObjectParameterName ), null );
			List params = new ArrayList();
			params.add( moparam );
			mObject.addParameterReferences( params );

			// testContextBuilder starts from the scenario, so dp is reachable only through this
			// MObject's process and its execution.
			scenario.addMObject( mObject );
	}

	/**
	 * Constructor
	 * @param testname the testname
	 */
	public DIASTest( String testname ) {
		super( testname );
	}

	/**
	 * Implementation of test to test context builder
	 * @throws Exception if something fails
	 */
	public void testContextBuilder() throws Exception {

		// initialize fills adapterMap keyed by module; the test only checks that dp received a
		// non-null entry, cast to Class.
		MIMSContextBuilder cb = new MIMSContextBuilder( scenario );
		cb.initialize();
		Assert.assertNotNull("model", (Class) cb.adapterMap.get( dp ));
	}


	/**
	 * Implementation of test that tests the process using DIAS for only 1 execution
	 * @throws Throwable if something fails
	 */
	public void testExecution1() throws Throwable {

		// This local dp shadows the fixture field, and the next steps repoint the fixture process
		// at its execution, leaving the fixture's dp unattached.
		TestDIASDP dp =  new TestDIASDP( "simple test" );

		Execution dpExecution =  dp.getExecution();

		mimsProcess.setExecution( dpExecution );

		List prefs = dpExecution.getParameterReferences();

		List moparams = new ArrayList();

		// First pass: for every module reference that targets an MObject, create an MObject
		// parameter of the same type with a null second argument.
		Iterator it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject )
				moparams.add( new MObjectParameter( pr.getParameterType(), null ) );
		}

		// The new parameters must be on the MObject before the second pass, because that pass
		// finds them through mObject.getParameterReferences().
		mObject.addParameterReferences( moparams );

		List moprefs = mObject.getParameterReferences();

		it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject ) {
				ModuleParameterReferenceToMObject modmpref  = (ModuleParameterReferenceToMObject) pr;

				// Match by parameter type name; when no MObject parameter has that name, the
				// reference is left unlinked.
				ParameterReference moparam = ParameterReference.find( pr.getParameterType().getName(),
										      null,
										      moprefs );

				if ( moparam != null ) {
					// An input reference points from the execution to the MObject parameter, and
					// an output links the MObject parameter back to the execution's reference; a
					// reference that is both gets both links.
					if  ( modmpref.isInput() )
						modmpref.setReference( dpExecution,
								       mObject,
								       moparam,
								       2 );
					if  ( modmpref.isOutput() )
						moparam.setReference( mObject,
							       dpExecution,
							       pr,
							       2 );
				}
			}
		}

		// set up the frame

		MIMSContextBuilder cb = new  MIMSContextBuilder( scenario );

		cb.initialize();

		// Starts the run built by initialize; the assertions below require that it has finished,
		// so the wait must come first.
		cb.startExecution();


		cb.waitUntilSimulationCompleted(0L);

		Assert.assertTrue("sim completed", cb.isExecuting() == false );

		// Every test expects status 3 for a finished execution; this test labels that value
		// "completed".
		Assert.assertEquals("completed", 3 , dpExecution.getStatus() );

		Assert.assertEquals("scenario notified done",
				    Scenario.EXECUTION_STATE_CHANGED,
				    scenario.getLastUpdateCode() );

		// A single execution must have had startProcess called exactly once.
		Assert.assertEquals("count of passes", 1, dp.getStartProcessCallCount() );

		ParameterReference pr = ParameterReference.find( "output", null,
								 dpExecution.getParameterReferences() );
		Assert.assertNotNull( "found output param" , pr );
		Assert.assertNotNull( "output param value" , pr.getLocalParameterValue() );
		// The test module's "output" parameter is expected to hold 43 after the run.
		Assert.assertEquals( "param value", 43, ((IntegerType.Value) pr.getLocalParameterValue()).getValue() );
		Assert.assertEquals( "execution status" ,  3, dpExecution.getStatus() );
		// Reads "output" from the first entity of the DIAS context frame and requires it to equal
		// the execution's local value, so results must reach both the MIMS parameter and the DIAS
		// frame.
		Object v = ((Entity) cb.getContext().getFrame().getEntities().next()).getValue( "output", null );
		Assert.assertNotNull( "value not null" , v );
		Assert.assertEquals( "value is correct",
				     ((IntegerType.Value) pr.getLocalParameterValue()).getValue(),
				     ((IntegerType.Value) v).getValue() );
	}

	/**
	 * Implementation of test that tests the process using DIAS for 2 executions
	 * @throws Throwable if something fails
	 */
	public void testExecution2() throws Throwable {

		// Fresh scenario and MObject, so the fixture's process, dp and parameter take no part in
		// this test.
		scenario = new Scenario( "scenario" );

		mObject = new BasicExtensibleMObject( "mObject" );

		scenario.addMObject( mObject );

		DIASModule dp1 = new TestDIASDP( "test dp1" );

		Process mimsProcess1 = new Process( "mimsProcess1", mObject );

		mimsProcess1.setDescription( "meta aspect 1" );

		mimsProcess1.setExecution( dp1.getExecution() );

		mObject.addProcess( mimsProcess1 );

		DIASModule dp2 = new TestDIASDP2( "test dp2" );


		Process mimsProcess2 = new Process( "mimsProcess2", mObject );

		mimsProcess2.setDescription( "meta aspect 2" );

		mimsProcess2.setExecution( dp2.getExecution() );

		mObject.addProcess( mimsProcess2 );

		Execution dpExecution1 =  mimsProcess1.getExecution();
		Execution dpExecution2 =  mimsProcess2.getExecution();

		// add parameters for the moobject

		List prefs = dpExecution2.getParameterReferences();

		List moparams = new ArrayList();

		Iterator it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject )
				moparams.add( new MObjectParameter( pr.getParameterType(), null ) );
		}

		mObject.addParameterReferences( moparams );

		List moprefs = mObject.getParameterReferences();

		// set the references for process 2

		it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject ) {
				ModuleParameterReferenceToMObject modmpref  = (ModuleParameterReferenceToMObject) pr;

				ParameterReference moparam = ParameterReference.find( pr.getParameterType().getName(),
										      null,
										      moprefs );

				if ( moparam != null ) {
					if  ( modmpref.isInput() )
						modmpref.setReference( dpExecution2,
								       mObject,
								       moparam,
								       2 );
					if  ( modmpref.isOutput() )
						moparam.setReference( mObject,
							       dpExecution2,
							       pr,
							       2 );
				}
			}
		}

		// set the references for process 1

		prefs = dpExecution1.getParameterReferences();

		it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject ) {
				ModuleParameterReferenceToMObject modmpref  = (ModuleParameterReferenceToMObject) pr;

				ParameterReference moparam = ParameterReference.find( pr.getParameterType().getName(),
										      null,
										      moprefs );

				if ( moparam != null ) {
					if  ( modmpref.isInput() )
						modmpref.setReference( dpExecution1,
								       mObject,
								       moparam,
								       2 );
					if  ( modmpref.isOutput() )
						moparam.setReference( mObject,
							       dpExecution1,
							       pr,
							       2 );
				}
			}
		}


		// Call the context builder

		MIMSContextBuilder cb = new  MIMSContextBuilder( scenario );

		cb.initialize();

		cb.startExecution();


		// Waits with a 5000 millisecond argument; the next assertion still requires the builder to
		// have stopped.
		cb.waitUntilSimulationCompleted(5000L);

		Assert.assertTrue("sim completed", cb.isExecuting() == false );

		Assert.assertEquals("scenario notified done",
				    Scenario.EXECUTION_STATE_CHANGED,
				    scenario.getLastUpdateCode() );

		Assert.assertEquals("execution1 status", 3, dpExecution1.getStatus() );

		// dp1's output is looked up by the name "output" and must hold 43.
		ParameterReference pr =
			ParameterReference.find( "output", null,
						 dpExecution1.getParameterReferences() );

		Assert.assertNotNull( "found output1 param" , pr );
		Assert.assertNotNull( "output1 param value" , pr.getParameterValue() );
		Assert.assertEquals( "param value", 43, ((IntegerType.Value) pr.getParameterValue()).getValue() );

                // The frame's first entity must carry dp1's output value, compared here with the
                // local value of that reference.
                Object v = ((Entity) cb.getContext().getFrame().getEntities().next()).getValue( "output", null );
		Assert.assertNotNull( "value not null" , v );
		Assert.assertEquals( "value is correct",
				     ((IntegerType.Value) pr.getLocalParameterValue()).getValue(),
				     ((IntegerType.Value) v).getValue() );

		Assert.assertEquals("execution2 status", 3, dpExecution2.getStatus() );

		// dp2 reports its result under "output2", which is also expected to be 43.
		pr =
			ParameterReference.find( "output2", null,
						 dpExecution2.getParameterReferences() );
		Assert.assertNotNull( "found output param" , pr );
		Assert.assertNotNull( "output2 param value" , pr.getParameterValue() );
		Assert.assertEquals( "param value", 43, ((IntegerType.Value) pr.getParameterValue()).getValue() );

		pr =
			ParameterReference.find( "output2", null,
						 dpExecution2.getParameterReferences() );
		// The frame entity's "output" value is compared with dp2's output2; since both are
		// expected to be 43, this passes only when both modules produced that value.
		v = ((Entity) cb.getContext().getFrame().getEntities().next()).getValue( "output", null );
		Assert.assertNotNull( "value not null" , v );
		Assert.assertEquals( "value is correct",
				     ((IntegerType.Value) pr.getParameterValue()).getValue(),
				     ((IntegerType.Value) v).getValue() );
	}

	/**
	 * Implementation of test that tests the process using DIAS for 2 executions using
	 * aspect callbacks
	 * @throws Exception if something fails
	 */
	public void testExecution3() throws Exception {

		scenario = new Scenario( "scenario" );

		// A DIAS-aware MObject whose status message starts as "initialized" and must read "events
		// registered" after the run.
		mObject = new TestDIASAwareMObject( "mObject" );

		assertEquals( "Status of DIASAwareMObject", "initialized",
			      ((TestDIASAwareMObject) mObject).getStatusMessage() );

		scenario.addMObject( mObject );

		DIASModule dp1 = new TestDIASDP( "test dp1" );

		Process mimsProcess1 = new Process( "mimsProcess1", mObject );

		mimsProcess1.setDescription( "meta aspect 1" );

		mimsProcess1.setExecution( dp1.getExecution() );

		mObject.addProcess( mimsProcess1 );

		DIASModule dp2 = new TestDIASDP2( "test dp2" );


		Process mimsProcess2 = new Process( "mimsProcess2", mObject );

		mimsProcess2.setDescription( "meta aspect 2" );

		mimsProcess2.setExecution( dp2.getExecution() );

		mObject.addProcess( mimsProcess2 );

		Execution dpExecution1 =  mimsProcess1.getExecution();
		Execution dpExecution2 =  mimsProcess2.getExecution();

		// add parameters for the moobject

		List prefs = dpExecution2.getParameterReferences();

		List moparams = new ArrayList();

		Iterator it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject )
				moparams.add( new MObjectParameter( pr.getParameterType(), null ) );
		}

		mObject.addParameterReferences( moparams );

		List moprefs = mObject.getParameterReferences();

		// set the references for process 2

		it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject ) {
				ModuleParameterReferenceToMObject modmpref  = (ModuleParameterReferenceToMObject) pr;

				ParameterReference moparam = ParameterReference.find( pr.getParameterType().getName(),
										      null,
										      moprefs );

				if ( moparam != null ) {
					if  ( modmpref.isInput() )
						modmpref.setReference( dpExecution2,
								       mObject,
								       moparam,
								       2 );
					if  ( modmpref.isOutput() )
						moparam.setReference( mObject,
							       dpExecution2,
							       pr,
							       2 );
				}
			}
		}

		// set the references for process 1

		prefs = dpExecution1.getParameterReferences();

		it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject ) {
				ModuleParameterReferenceToMObject modmpref  = (ModuleParameterReferenceToMObject) pr;

				ParameterReference moparam = ParameterReference.find( pr.getParameterType().getName(),
										      null,
										      moprefs );

				if ( moparam != null ) {
					if  ( modmpref.isInput() )
						modmpref.setReference( dpExecution1,
								       mObject,
								       moparam,
								       2 );
					if  ( modmpref.isOutput() )
						moparam.setReference( mObject,
							       dpExecution1,
							       pr,
							       2 );
				}
			}
		}

		// dp2's module must still read "initialized" before the run; the check at the end expects
		// "cleanup completed", showing that its cleanup step ran.
		assertEquals( "Status of execution 1", "initialized",
			      ((TestDIASDP2) dpExecution2.getModule()).getStatusMessage() );

		// Runs all executions through the scenario rather than a context builder; the loop that
		// follows spins until isExecuting() is false before results are checked.
		scenario.execute( scenario.getExecutions() );

		while ( scenario.isExecuting() );

		// now test results

		Assert.assertEquals("scenario notified done",
				    Scenario.EXECUTION_STATE_CHANGED,
				    scenario.getLastUpdateCode() );

		// Confirms the aware MObject was notified during the run.
		assertEquals( "Status of DIASAwareMObject", "events registered",
			      ((TestDIASAwareMObject) mObject).getStatusMessage() );

		Assert.assertEquals("execution1 status", 3, dpExecution1.getStatus() );

		ParameterReference pr =
			ParameterReference.find( "output", null,
						 dpExecution1.getParameterReferences() );

		Assert.assertNotNull( "found output1 param" , pr );
		Assert.assertNotNull( "output1 param value" , pr.getParameterValue() );
		Assert.assertEquals( "param value", 43, ((IntegerType.Value) pr.getParameterValue()).getValue() );

		Assert.assertEquals("execution2 status", 3, dpExecution2.getStatus() );

		pr =
			ParameterReference.find( "output2", null,
						 dpExecution2.getParameterReferences() );
		Assert.assertNotNull( "found output param" , pr );
		Assert.assertNotNull( "output2 param value" , pr.getParameterValue() );
		Assert.assertEquals( "param value", 43, ((IntegerType.Value) pr.getParameterValue()).getValue() );

		// After the run, dp2's module must report "cleanup completed".
		assertEquals( "Status of execution 1", "cleanup completed",
			      ((TestDIASDP2) dpExecution2.getModule()).getStatusMessage() );
	}

	/**
	 * Implementation of test that tests the process using DIAS for 2
	 * executions with aspect callbacks on each process
	 *
	 * @throws Exception if something fails
	 */
	public void testExecution4() throws Exception {

		scenario = new Scenario( "scenario" );

		// Two aware MObjects, each owning one process; parameters are added only to mObject1, and
		// both executions are linked against mObject1's parameters, including dp2 whose process
		// belongs to mObject2.
		BasicExtensibleMObject mObject1 = new TestDIASAwareMObject( "mObject 1" );
		BasicExtensibleMObject mObject2 = new TestDIASAwareMObject( "mObject 2" );

		assertEquals( "Status of DIASAwareMObject 1", "initialized",
			      ((TestDIASAwareMObject) mObject1).getStatusMessage() );


		assertEquals( "Status of DIASAwareMObject 2", "initialized",
			      ((TestDIASAwareMObject) mObject2).getStatusMessage() );

		scenario.addMObject( mObject1 );
		scenario.addMObject( mObject2 );

		DIASModule dp1 = new TestDIASDP( "test dp1" );

		Process mimsProcess1 = new Process( "mimsProcess1", mObject1 );

		mimsProcess1.setDescription( "meta aspect 1" );

		mimsProcess1.setExecution( dp1.getExecution() );

		mObject1.addProcess( mimsProcess1 );

		DIASModule dp2 = new TestDIASDP2( "test dp2" );

		Process mimsProcess2 = new Process( "mimsProcess2", mObject2 );

		mimsProcess2.setDescription( "meta aspect 2" );

		mimsProcess2.setExecution( dp2.getExecution() );

		mObject2.addProcess( mimsProcess2 );

		Execution dpExecution2 =  mimsProcess2.getExecution();

		// add parameters for the moobject

		List prefs = dpExecution2.getParameterReferences();

		List moparams = new ArrayList();

		Iterator it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject )
				moparams.add( new MObjectParameter( pr.getParameterType(), null ) );
		}

		// dp2's parameter set is placed on mObject1, so the output links for dp2 point at mObject1
		// and not at its owning MObject.
		mObject1.addParameterReferences( moparams );

		List moprefs = mObject1.getParameterReferences();

		// set the references for process 2

		it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject ) {
				ModuleParameterReferenceToMObject modmpref  = (ModuleParameterReferenceToMObject) pr;

				ParameterReference moparam = ParameterReference.find( pr.getParameterType().getName(),
										      null,
										      moprefs );

				if ( moparam != null ) {
					if  ( modmpref.isInput() )
						modmpref.setReference( dpExecution2,
								       mObject1,
								       moparam,
								       2 );
					if  ( modmpref.isOutput() )
						moparam.setReference( mObject1,
							       dpExecution2,
							       pr,
							       2 );
				}
			}
		}

		// set the references for process 1

		Execution dpExecution1 =  mimsProcess1.getExecution();

		prefs = dpExecution1.getParameterReferences();

		it = prefs.iterator();

		while ( it.hasNext() ) {
			ParameterReference pr = (ParameterReference) it.next();
			if ( pr instanceof ModuleParameterReferenceToMObject ) {
				ModuleParameterReferenceToMObject modmpref  = (ModuleParameterReferenceToMObject) pr;

				ParameterReference moparam = ParameterReference.find( pr.getParameterType().getName(),
										      null,
										      moprefs );

				if ( moparam != null ) {
					if  ( modmpref.isInput() )
						modmpref.setReference( dpExecution1,
								       mObject1,
								       moparam,
								       2 );
					if  ( modmpref.isOutput() )
						moparam.setReference( mObject1,
							       dpExecution1,
							       pr,
							       2 );
				}
			}
		}

		// dp2's module must read "initialized" before the run starts.
		assertEquals( "Status of execution 1", "initialized",
			      ((TestDIASDP2) dpExecution2.getModule()).getStatusMessage() );

		scenario.execute( scenario.getExecutions() );

		while ( scenario.isExecuting() );

		// now test results

		Assert.assertEquals("scenario notified done",
				    Scenario.EXECUTION_STATE_CHANGED,
				    scenario.getLastUpdateCode() );

		// Both aware MObjects must end in "events registered", including mObject2, which received
		// no parameters.
		assertEquals( "Status of DIASAwareMObject", "events registered",
			      ((TestDIASAwareMObject) mObject1).getStatusMessage() );

		assertEquals( "Status of DIASAwareMObject", "events registered",
			      ((TestDIASAwareMObject) mObject2).getStatusMessage() );

		Assert.assertEquals("execution1 status", 3, dpExecution1.getStatus() );

		ParameterReference pr =
			ParameterReference.find( "output", null,
						 dpExecution1.getParameterReferences() );

		Assert.assertNotNull( "found output1 param" , pr );
		Assert.assertNotNull( "output1 param value" , pr.getParameterValue() );
		Assert.assertEquals( "param value", 43, ((IntegerType.Value) pr.getParameterValue()).getValue() );

		Assert.assertEquals("execution2 status", 3, dpExecution2.getStatus() );

		pr =
			ParameterReference.find( "output2", null,
						 dpExecution2.getParameterReferences() );
		Assert.assertNotNull( "found output param" , pr );
		Assert.assertNotNull( "output2 param value" , pr.getParameterValue() );
		Assert.assertEquals( "param value", 43, ((IntegerType.Value) pr.getParameterValue()).getValue() );

		// dp2's module must reach "cleanup completed" even though its process sits on a different
		// MObject from its parameters.
		assertEquals( "Status of execution 2", "cleanup completed",
			      ((TestDIASDP2) dpExecution2.getModule()).getStatusMessage() );
	}

	/**
	 * Test that verifies that adapter creation is OK.
	 *
	 * @throws Exception should a problem occur
	 */
	public void testAdapters() throws Exception {

		// Builds adapters from the fixture alone: one for the module, one for the MObject's first
		// process, and a generated entity class for the MObject.
		Assert.assertNotNull( "model",  ModelAdapter.create( dp ) );

		Assert.assertNotNull( "process",  ProcessAdapter.create( (Process) mObject.getProcesses().get( 0 )) );

		// Verify that the nested entities are generated

		Class entityClass = EntityAdapter.create( mObject );

		Assert.assertNotNull( "mObject", entityClass  );

		// The generated entity class must answer getMetaAspect with the process name and
		// getMetaParameter with the parameter name set up in setUp.
		Assert.assertNotNull( "mimsProcess",
					Reflect.invokeMethod( entityClass, "getMetaAspect",
							      entityClass, mimsProcessName ) );

		Assert.assertNotNull( "mObjectParameter",
			 	  	Reflect.invokeMethod( entityClass, "getMetaParameter",
			 			      	entityClass, mObjectParameterName ) );
	}


	/**
	 * Return the test suite.
	 *
	 * @return a test suite (<code>TestSuite</code>)
	 */
	public static Test suite(  ) {
		TestSuite suite = new TestSuite(  );

		// if MIMSUT DB variables are not set, return empty suite

		String msg;
		// areDBVariablesSet returns null when the variables are present and otherwise a message;
		// in that case the message is printed and the returned suite holds no tests.
		if ( ( msg = DBUtil.areDBVariablesSet() ) != null ) {
			System.err.println( "*** DIASTest skipped.  " + msg );
			return suite;
		}

		// Tests are added by method name in this order: context builder, adapters, then the four
		// execution tests.
		suite.addTest( new DIASTest( "testContextBuilder" ) );
		suite.addTest( new DIASTest( "testAdapters" ) );
		suite.addTest( new DIASTest( "testExecution1" ) );
		suite.addTest( new DIASTest( "testExecution2" ) );
		suite.addTest( new DIASTest( "testExecution3" ) );
		suite.addTest( new DIASTest( "testExecution4" ) );

		return suite;
	}

	/**
	 * Run it.
	 *
	 * @param args command line arguments (which are ignored)
	 */
	public static void main(  String[] args ) {
		// Sets the database system properties before suite() runs its database-variable check.
		System.setProperty("MIMSUT_DBSTRING", "c:\\temp\\dbtest");
		System.setProperty("MIMSUT_DBASE", "Serial");


		// Runs the suite in the text runner; System.exit(0) follows whatever the outcome.
		TestRunner.run( DIASTest.suite(  ) );

		System.exit( 0 );
	}
}
