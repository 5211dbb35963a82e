/*
 * Builds module parameters of string, double, integer and date types and wraps them in a
 * LegacyModule. Some parameters hold ${...} expressions that refer to other parameters by the
 * names given to their types. A ParameterEvaluator is built on that module, and the test checks
 * what it returns for each parameter. Every parameter must be in the list before the module is
 * constructed, because the evaluator is created from the module afterwards. The test then defines
 * and calls user functions on the evaluator and cleans up its interpreter.
 */
package gov.zenleza.mims.cse.parameter.evaluator;

import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.module.LegacyModule;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * test class for evaluator
 */

public class EvaluatorTest extends TestCase {
	public EvaluatorTest(String name) {
		super(name);
	}
	/**
	 * The text runner runs the whole suite and prints its results, then the process ends with
	 * status 0.
	 */
	public static void main(String args[]) {
		TestRunner.run(suite());
		System.exit(0);
	}
	public static Test suite() {
		return new TestSuite(EvaluatorTest.class);
	}
	
	public void testEvaluator() {
		LegacyModule m = null;
		ArrayList prms = new ArrayList();
		try {
			//creating test parameters
			StringType sType = new StringType("string 1");
			// Each parameter is a ModuleParameterReference wrapping its type, and the assertions
			// below look it up by the type's name ("string 1"), not by the second name
			// ("string_1").
			ModuleParameterReference prmRef = 
			new ModuleParameterReference(sType,null,false,"string_1",true,false, false);
			StringType.Value v = new StringType.Value("abcdef");		
			prmRef.setLocalParameterValue(v,true);
			prms.add(prmRef);

			sType = new StringType("string 2");
			prmRef = new ModuleParameterReference(sType,null,false,"string_2",true,false, false);
			v = new StringType.Value("string 1");		
			prmRef.setLocalParameterValue(v,true);
			prms.add(prmRef);

			sType = new StringType("string 3");
			prmRef = new ModuleParameterReference(sType,null,false,"string_3",true,false,false);
			// Worked through: str("string 2") gives "string 1", and str of that gives "abcdef".
			// Both terms therefore give "abcdef", so the sum is expected to be "abcdefabcdef".
			v = new StringType.Value("${str(\"string 1\") + str(str(\"string 2\"))}");		
			prmRef.setLocalParameterValue(v,true);
			prms.add(prmRef);

			DoubleType fType = new DoubleType("float 1");
			prmRef = new ModuleParameterReference(fType,null,false,"double_1",true,false, false);
			DoubleType.Value fv = new DoubleType.Value(500.0);		
			prmRef.setLocalParameterValue(fv,false);
			prms.add(prmRef);

			fType = new DoubleType("float 2");
			prmRef = new ModuleParameterReference(fType,null,false,"double_2",true,false, false);
			// With float 1 at 500.0, this expression is expected to give 500.0 / 2 = 250.0.
			fv = new DoubleType.Value("${val(\"float 1\") / 2}");		
			prmRef.setLocalParameterValue(fv,false);
			prms.add(prmRef);

			IntegerType iType = new IntegerType("int 1");
			prmRef = new ModuleParameterReference(iType,null,false,"int_1",true,false, false);
			// This gives 500.0 + 250.0 = 750. getValue still returns the result as a Double, which
			// the assertion narrows with intValue even though the type is IntegerType.
			IntegerType.Value iv = new IntegerType.Value("${val(\"float 1\") + val(\"float 2\")}");		
			prmRef.setLocalParameterValue(iv,false);
			prms.add(prmRef);

			DateType dType = new DateType("datetest");
			prmRef = new ModuleParameterReference(dType,null,false,"datetest",true,false, false);
			// With "MM/dd/yyyy" this reads
			// "07/14/1954", and the day, month and year tests expect "14", "07" and "1954".
			DateType.Value dv = new DateType.Value(new GregorianCalendar(1954, GregorianCalendar.JULY, 14).getTime(),"MM/dd/yyyy");
			prmRef.setLocalParameterValue(dv,false);
			prms.add(prmRef);


			StringType szType = new StringType("daytest");
			prmRef = new ModuleParameterReference(szType,null,false,"daytest",true,false, false);
			// getDay, getMonth and getYear take the name of the date parameter and return a part
			// of its formatted value as a string.
			StringType.Value sv = new StringType.Value("${getDay(\"datetest\")}");		
			prmRef.setLocalParameterValue(sv,true);
			prms.add(prmRef);


			StringType smType = new StringType("monthtest");
			prmRef = new ModuleParameterReference(smType,null,false,"monthtest",true,false, false);
			sv = new StringType.Value("${getMonth(\"datetest\")}");		
			prmRef.setLocalParameterValue(sv,true);
			prms.add(prmRef);


			StringType syType = new StringType("yeartest");
			prmRef = new ModuleParameterReference(syType,null,false,"yeartest",true,false, false);
			sv = new StringType.Value("${getYear(\"datetest\")}");		
			prmRef.setLocalParameterValue(sv,true);
			prms.add(prmRef);
			
			// dValue is not asserted directly; the second user function reads it through
			// val('dValue').
			DoubleType dvType = new DoubleType("dValue");
			prmRef = new ModuleParameterReference(dvType,null,false, "dValue",true,false, false);
			fv = new DoubleType.Value(50.0);
			prmRef.setLocalParameterValue(fv,true);
			prms.add(prmRef);

			
		}
		catch (Exception ex) {Assert.assertTrue("Exception while creating parameters", false);}

		try {
			// The evaluator reads every parameter from this module, so a construction failure is
			// turned into a failed assertion here.
			m = new LegacyModule("module","desc" ,prms,"mObjectType","processName","");
		}
		catch (Exception ex) {Assert.assertTrue("Exception while creating LegacyModule", false);}
		try {
			ParameterEvaluator pE = new ParameterEvaluator(m);
			assertEquals("evaluating string 1",pE.eval("string 1"),"abcdef");
			assertEquals("evaluating string 2",pE.eval("string 2"),"string 1");
			assertEquals("evaluating string 3",pE.eval("string 3"),"abcdefabcdef");
			assertEquals("evaluating date test",pE.eval("datetest"),"07/14/1954");
			assertEquals("evaluating getDay test",pE.eval("daytest"),"14");
			assertEquals("evaluating getMonth test",pE.eval("monthtest"),"07");
			assertEquals("evaluating getYear test",pE.eval("yeartest"),"1954");
			assertEquals("evaluating float 1",((Double)pE.getValue("float 1")).doubleValue(),500.0,.001);
			assertEquals("evaluating float 2",((Double)pE.getValue("float 2")).doubleValue(),250.0,.001);
			assertEquals("evaluating int 1",((Double)pE.getValue("int 1")).intValue(),750);

			// With x = 10.0 this gives 20/10 + 5.0 = 7.0, and its toString is "7.0".
			pE.defFunction("func1",new String[] {"x"},"return 20/x + 5.0");
			assertEquals("evaluating user Function test", pE.evalFunction("func1",new Object[] {new Double(10.0)}).toString(),"7.0");
			// func1 is defined again under the same name, and the assertion expects the new body
			// to be used. Its lines are separated by \n: p = 50.0 from dValue, then y = 2*50.0 +
			// 10.0 = 110.0.
			pE.defFunction("func1",new String[] {"x"}, "p = val('dValue') \ny = 2*p + x \nreturn y" );
			assertEquals("evaluating user Function test", pE.evalFunction("func1",new Object[] {new Double(10.0)}).toString(),"110.0");

			// The evaluator's interpreter field is cleaned up directly before the evaluator
			// reference is dropped.
			pE.interpreter.cleanup();
			pE = null;

		}
		catch (Exception ex) {
			ex.printStackTrace();
			Assert.assertTrue("Exception while evaluating parameters", false);
		}
	
	}
}
