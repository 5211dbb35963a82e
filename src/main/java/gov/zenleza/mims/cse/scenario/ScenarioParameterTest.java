/*
 * A JUnit 3 test that builds a scenario, gives it integer, string and file-name parameter
 * references with local values, and checks the list growth, evaluation by name and a reference
 * linked to an MObject. Each reference is first checked empty, then given a value, then added to a
 * list that is attached to the scenario in one call. The MObject check reads the integer value
 * back through a new reference that points at the first added one.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.mobject.BasicMObject;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test case for gov.zenleza.mims.cse.scenario.Scenario and 
 *                gov.zenleza.mims.cse.parameter.*
 */
//JUnit test case.
public class ScenarioParameterTest extends TestCase {
     
       public ScenarioParameterTest (String name) {
         super (name);
                  
       }
       /**
        * The test method lacks the test prefix JUnit 3 uses for automatic discovery, so it is
        * added by name here and in main.
        */
       static public Test suite() {
        TestSuite suite= new TestSuite();
        suite.addTest(new ScenarioParameterTest( "paramTest" ));
        return suite;
       }
       static public void main(String args[]) {
        TestRunner.run(new ScenarioParameterTest("paramTest"));
        
        // The process exits with status 0 whether the test passed or failed.
        System.exit(0);
        
      
       }
       
       //Step though the process with minimal complexity and test along the way.
       public void paramTest() {
        Scenario scenario = new Scenario("scenario");
        
        ArrayList references = new  ArrayList();
        // A new scenario may already hold references, so later size checks and indexes are taken
        // relative to this count.
        int origRefSize = scenario.getParameterReferences().size();
        try {           
            //check that all of the values were set and that the size of the reference list grew by 3
            
            //Make some simple reference directly.
            //integer
            IntegerType iType = new IntegerType("intValue");
            ParameterReference refr = new ParameterReference(iType, null);
            // A fresh reference with a null second argument has no value, keeps the given type
            // object and needs no action.
            Assert.assertNull( "no parameter", refr.getParameterValue());             
            Assert.assertSame ("same prototype", iType, refr.getParameterType());
            Assert.assertTrue("no action", !refr.isActionRequired());               
            IntegerType.Value intVal = new IntegerType.Value(5);
            // After setting, the value must be held locally: getLocalParameterValue returns the
            // same object and isParameterLocal is true.
            refr.setParameterValue(intVal, false);  
            Assert.assertSame("same", intVal, refr.getLocalParameterValue()); 
            Assert.assertTrue("local", refr.isParameterLocal());             
            references.add(refr);
            
            //String
            StringType sType = new StringType("strValue");
            ParameterReference refst = new ParameterReference(sType, null);
            Assert.assertNull("no parameter", refst.getParameterValue());             
            Assert.assertSame ("same prototype", sType, refst.getParameterType());
            Assert.assertTrue("no action", !refst.isActionRequired());
            StringType.Value strVal = new StringType.Value("abcdefg");
            refst.setParameterValue(strVal, false);                
            Assert.assertSame("same", strVal, refst.getLocalParameterValue());
            Assert.assertTrue("local", refst.isParameterLocal());             
            references.add(refst);
            
            
            //FileName
            FileNameType fType = new FileNameType("fileValue");
            ParameterReference refFile = new ParameterReference(fType, null);
            Assert.assertNull("no parameter", refFile.getParameterValue());   
            Assert.assertSame ("same prototype", fType, refFile.getParameterType());
            Assert.assertTrue("no action", !refFile.isActionRequired());  
            FileDirectoryType.Value fval = new FileDirectoryType.Value("data.dat");
            refFile.setParameterValue(fval, false);                
            Assert.assertSame("same", fval, refFile.getLocalParameterValue());
            Assert.assertTrue("local", refFile.isParameterLocal()); 
            
            references.add(refFile);
            // All three references are added to the scenario in one call, so its list should grow
            // by exactly 3.
            scenario.addParameterReferences(references);
            
            ArrayList refs = (ArrayList)scenario.getParameterReferences();
            Assert.assertTrue("size of reference List", refs.size() == 3+origRefSize); 
            ParameterEvaluator evaluator = new ParameterEvaluator(scenario);
            // The evaluator looks up each parameter by name and yields its text, so integer 5
            // comes back as "5".
            Assert.assertEquals ("evaluating integer", evaluator.eval("intValue"),"5");
            Assert.assertEquals ("evaluating string", evaluator.eval("strValue"),"abcdefg");
            Assert.assertEquals ("evaluating filename", evaluator.eval("fileValue"),"data.dat");  
            //try a reference to mObject
            
            
            BasicMObject mObj = new BasicMObject("mObject");
            scenario.addMObject(mObj);
            // The reference at origRefSize is the first one added, the integer one holding 5.
            ParameterReference prot= (ParameterReference) refs.get(origRefSize+0);
            ParameterReference mrefInt = new ParameterReference(prot.getParameterType(),null);
            // reference type code 1
            mrefInt.setReference(mObj, scenario,prot, 1) ; 
            
             // Reading through the MObject-linked reference must give the same integer 5 set
             // earlier.
             Assert.assertEquals ("evaluating integer ref",((IntegerType.Value)mrefInt.getParameterValue()).getValue(), 5);             
             mObj =null;

          
        } catch (Exception ex){
            // Any exception prints its stack trace and then fails the test with the exception's
            // message.
            System.out.println("exception:");
            ex.printStackTrace();
            Assert.assertTrue(ex.getMessage(), false);
            
            
        }
       }
}
