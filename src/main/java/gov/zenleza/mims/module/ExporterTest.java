/*
 * Round-trip test for module XML. It builds a LegacyModule with four string parameters, writes it
 * to an XML file under the directory named by MIMSUT_MIMSFW_PATH, and reads it back. It then
 * checks that exactly one LegacyModule was imported and that each parameter evaluates to its
 * expected value. setUp resolves the file path and fails the test with getProps's message when the
 * property is missing.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ExporterTest extends TestCase {
  
  protected File xmlFile;
  protected String mimsHome;  
  protected String crlf = System.getProperty("line.separator");
/**
 * Digits and ASCII punctuation, including XML-sensitive characters, which must come back unchanged
 * after export and import.
 */
protected String specChars = "!\"#$%&()*+'-./0123456789:;<=>?@[\\]^_`{|}~";

  public ExporterTest(String s){
    super(s);
  }
  
  public static Test suite(){
    TestSuite suite = new TestSuite();
    // TestCase runs the method whose name is passed to the constructor, so only exportTest runs.
    suite.addTest(new ExporterTest("exportTest"));
    return suite;
  }
  public static void main(String args[]){
    // Sets the property before the run so setUp can find it; System.exit then ends the JVM.
    System.setProperty("MIMSUT_MIMSFW_PATH","d:\\mims\\mimsfw");
    TestRunner.run(new ExporterTest("exportTest"));
    System.exit(0);
  }
  
  public void setUp(){
    try{
      getProps();
      xmlFile = new File(mimsHome + File.separator + "xml" + File.separator + "export_example.xml");
    }catch(Exception e){
      Assert.assertTrue(e.getMessage(), false);
    }
  }
  
 private void getProps() throws IllegalArgumentException{
    mimsHome = System.getProperty("MIMSUT_MIMSFW_PATH");
    if(mimsHome == null){
    	throw new IllegalArgumentException("Set MIMSUT_MIMSFW_PATH to location of mimsfw location on the Java command line to enable tests.");
    }
  }
  public void exportTest(){
    ArrayList parms = new ArrayList();
    LegacyModule m = null;
    try{
      StringType t = new StringType("string 1");
      ModuleParameterReference mr = new ModuleParameterReference(t,null,false,"string_1",true,false,false);
      mr.setParameterValue(new StringType.Value("abcdef"),true);
      parms.add(mr); 
      t = new StringType("string 2");
      mr = new ModuleParameterReference(t,null,false,"string_2",true,false,false);
      // The literal text "string 1" must come back unevaluated, as the assertion on string 2
      // checks.
      mr.setParameterValue(new StringType.Value("string 1"),true);
      parms.add(mr); 
      t = new StringType("string 3");
      mr = new ModuleParameterReference(t,null,false,"string_3",true,false,false);
      // str("string 1") gives "abcdef", and str(str("string 2")) looks up "string 1" and then
      // "abcdef", so the result is "abcdefabcdef".
      mr.setParameterValue(new StringType.Value("${ str(\"string 1\") + str(str(\"string 2\")) }"),true);
      parms.add(mr); 
      t = new StringType("special characters");
      mr = new ModuleParameterReference(t,null,false,"specChar",true,false,false);
      mr.setParameterValue(new StringType.Value(specChars),true);
      parms.add(mr);      
    }catch(CloneNotSupportedException cse){
      Assert.assertTrue("Exception while creating parameters",false);
    }
    try{
      m=new LegacyModule("module","desc",parms,"mObjectType","processName","");
    }catch(Exception e){
      Assert.assertTrue("Exception while creating LegacyModule",false);
    }
    try{
      // Writes the header, a versioned modules root and the module at a two-space indent, then
      // closes the root.
      FileWriter fw = new FileWriter(xmlFile);
      LegacyModuleXMLExporter.writeXMLHeader(fw);
      fw.write("<modules version=\"1.0\">"+crlf);
      m.exportToXML(fw,"  ");
      fw.write("</modules>"+crlf);
      fw.close();
    }catch(Exception e){
      Assert.assertTrue("Exception while creating XML file",false);
    }
    List modules = new ArrayList();
    try{
      modules=LegacyModuleReader.readModules(xmlFile.getAbsolutePath());
      // The file is deleted only after it has been read successfully.
      xmlFile.delete();
    }catch(Exception e){
      e.printStackTrace();
      Assert.assertTrue("Exception while importing XML file:" + xmlFile.getAbsolutePath(),false);
    }
    Assert.assertTrue("no modules imported",modules.size()==1);
    Assert.assertTrue("Invalid Module Type",modules.get(0) instanceof LegacyModule);
    LegacyModule importedModule = (LegacyModule) modules.get(0);
    try{
      ParameterEvaluator pe = new ParameterEvaluator(importedModule);
      Assert.assertEquals("evaluating string 1",pe.eval("string 1"),"abcdef");
      Assert.assertEquals("evaluating string 2",pe.eval("string 2"),"string 1");
      Assert.assertEquals("evaluating string 3",pe.eval("string 3"),"abcdefabcdef");
      Assert.assertEquals("evaluating special characters",pe.eval("special characters"),specChars);
    }catch(Exception e){
      Assert.assertTrue("Exception while evaluating parameters",false);
    }
  }
}
