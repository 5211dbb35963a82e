/*
 * JUnit 3 tests of the label parsing in OrderDialogModel: checkStringParser for accepted and
 * rejected placeholder syntax, and updateATextLabel for substitution. One map of three keys serves
 * both as the model's parseDataDimNames and as the selection map passed to checkStringParser.
 * Rejection tests compare the thrown message with the exact expected text. Each also calls
 * assertFalse on the result, which fails if the parser returns instead of throwing, since the
 * parser only ever returns true.
 */
package gov.zenleza.trim.dave;

import java.util.HashMap;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

/**
 * Tests class OrderDialogModel
 */

public class OrderDialogModelTest extends TestCase {
    /**
     * Shared with the model as its parseDataDimNames, so checkStringParser writes the keys it
     * finds back into this same map with unchanged values.
     */
    private HashMap hashMap;
    private OrderDialogModel model;

    /**
     * JUnit 3 creates a new instance for each test method, so this constructor acts as per-test
     * setup, and every test starts with a fresh model and map.
     */
    public OrderDialogModelTest() {
        hashMap = new HashMap();
        hashMap.put("Home Sectors","Sector10");
        hashMap.put("Replicates","Replicates10");
        hashMap.put("Chemicals","Chemicals10");
        model = new OrderDialogModel();
        model.setParseDataDimNames(hashMap);
    }

    /**
     * No "${" appears, so the parser treats the whole label, including slashes, brackets and
     * colons, as plain text.
     */
    public void testLabel0() {
        String label0 = "Average Dose/(doseunits) for Chemicals = Benzene and"+
                        "  Date Ranges = 1996-01-01 : 1996-12-31";
        model.setTitleText(label0);
        boolean expectedResult = true;
        try {
            boolean result = model.checkStringParser(label0,hashMap);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public void testLabel1() {
        // Leading and trailing spaces inside the braces are trimmed before lookup, so "  Home
        // Sectors " matches the key "Home Sectors".
        String label1 = "I have a ${  Home Sectors } table in my database";
        model.setTitleText(label1);
        boolean expectedResult = true;
        try {
            boolean result = model.checkStringParser(label1,hashMap);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public void testLabel2() {
        String label2 = "I have a ${Home Sectors} and ${ Replicates} in my"+
                        " database";
        model.setTitleText(label2);
        boolean expectedResult = true;
        try {
            boolean result = model.checkStringParser(label2,hashMap);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public void testLabel3() {
        // Three placeholders in a row check that the parser state resets after each closing brace.
        String label3 = "I have a ${Home Sectors} , ${Replicates}, in my "+
                        "database. Check for ${ Chemicals } ";
        model.setTitleText(label3);
        boolean expectedResult = true;
        try {
            boolean result = model.checkStringParser(label3,hashMap);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public void testLabel4() {
        // A "{" without a "$" just before it does not open a placeholder, and the final "$" is the
        // last character, so no "{" is looked for after it.
        String label4 = "I have a {Home Sectors table in my database $";
        model.setTitleText(label4);
        boolean result;
        try {
            result = model.checkStringParser(label4,hashMap);
            assertTrue(result);
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public void testLabel5() {
        // A trailing "$" with nothing after it is accepted as plain text.
        String label5 = "I have a Home Sectors table in my database$";
        model.setTitleText(label5);
        boolean result;
        try {
            result = model.checkStringParser(label5,hashMap);
            assertTrue(result);
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
    public void testLabel6() {
        // Closing braces are ignored while no "${" is open.
        String label6 = "I have a Home Sectors} and Replicates} tables in my"+
                        " database";
        model.setTitleText(label6);
        boolean result;
        try {
            result = model.checkStringParser(label6,hashMap);
            assertTrue(result);
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public void testLabel7() {
        // ")" is not a suffix, so the placeholder is still open at the last character and the
        // enclosure error is thrown.
        String label7 = "I have a ${Home Sectors )  table in my database ";
        model.setTitleText(label7);
        boolean result;
        String errorMessage = "The Parsing String is not properly"+
                              " enclosed. The correct format is"+
                              " ${Variable}\n"+label7;
        try {
            result = model.checkStringParser(label7,hashMap);
            assertFalse(result);
        }
        catch (Exception e) {
            assertEquals(errorMessage,e.getMessage());
        }
    }

    public void testLabel8() {
        // The label ends with "${": the opening is found at the second-to-last character, and the
        // placeholder is still open on the last one.
        String label8 = "Average Exposure/(ug/m3) for Chemicals = Benzene and "+
                        " Replicates =${";
        model.setTitleText(label8);
        boolean result;
        String errorMessage = "The Parsing String is not properly"+
                              " enclosed. The correct format is"+
                              " ${Variable}\n"+label8;
        try {
            result = model.checkStringParser(label8,hashMap);
            assertFalse(result);
        }
        catch (Exception e) {
            assertEquals(errorMessage,e.getMessage());
        }
    }

    public void testLabel9() {
        // The second "${" arrives while the first is still open, raising prefixCount to 2 and
        // throwing the enclosure error before "Replicates" is looked up.
        String label9 = "I have a ${Home Sectors and ${Replicates} tables in"+
                        " my database";
        model.setTitleText(label9);
        boolean result;
        String errorMessage = "The Parsing String is not properly"+
                              " enclosed. The correct format is"+
                              " ${Variable}\n"+label9;
        try {
            result = model.checkStringParser(label9,hashMap);
            assertFalse(result);
            System.out.println("result8: "+result);
        }
        catch (Exception e) {
            assertEquals(errorMessage,e.getMessage());
        }
    }

    public void testLabel10() {
        // Inner spaces are kept, so the whole phrase "Home Sectors and Replicates" is taken as the
        // key, and it is not in the map.
        String label10 = "I have a ${Home Sectors and Replicates} tables in"+
                         " my database";
        model.setTitleText(label10);
        boolean result;
        String errorMessage = "The string \"Home Sectors and Replicates\""+
                              " is not available in the Dependent Variable"+
                              " or Remaining Independent Variables";
        try {
            result = model.checkStringParser(label10,hashMap);
            assertFalse(result);
        }
        catch (Exception e) {
            assertEquals(errorMessage,e.getMessage());
        }
    }

    public void testLabel11() {
        // Keys are matched case-sensitively: "Home Sectors" is accepted, then "REPLICATES" fails.
        String label11 = "I have a ${Home Sectors} and ${REPLICATES}  tables in"+
                (" my database");
        model.setTitleText(label11);
        boolean result;
        String errorMessage = "The string \"REPLICATES\" is not available in the"+
                (" Dependent Variable or Remaining Independent Variables");
        try {
            result = model.checkStringParser(label11,hashMap);
            assertFalse(result);
        }
        catch (Exception e) {
            assertEquals(errorMessage,e.getMessage());
        }
    }

    public void testLabel12() {
        // The expected empty-key message includes the literal " + " text before the line break,
        // matching the text checkStringParser builds.
        String label12 = "I have a ${} tables in my database";
        model.setTitleText(label12);
        boolean result;
        String errorMessage = "There is no string between "+"${"+
                (" and ")+"}"+" + \n"+label12;
        try {
            result = model.checkStringParser(label12,hashMap);
            assertFalse(result);
        }
        catch (Exception e) {
            assertEquals(errorMessage,e.getMessage());
        }
    }

    public void testLabel0_UpdateATextLabel() {
        // Without any "${", updateATextLabel returns the label exactly as given.
        String label0 = "Average Dose/(doseunits) for Chemicals = Benzene and"+
                        "  Date Ranges = 1996-01-01 : 1996-12-31";
        model.setTitleText(label0);
        try {
            String result = model.updateATextLabel(label0);
            assertEquals(result,label0);
        }
        catch (Exception e) {
            System.err.println("testLabel0_updateATextLabel: "+e.getMessage());
        }
    }

    public void testLabel1_UpdateATextLabel() {
        String label1 = "I have a ${  Home Sectors } table in my database";
        model.setTitleText(label1);
        // Expected text is built from the fixture map, so the spaced placeholder must become
        // exactly its map value with the surrounding spaces kept.
        String expectedResult = "I have a "+hashMap.get("Home Sectors")+" table "+
                                "in my database";
        try {
            String result = model.updateATextLabel(label1);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println("testLabel1_updateATextLabel: "+e.getMessage());
        }
    }

    public void testLabel2_UpdateATextLabel() {
        String label2 = "I have a ${Home Sectors} and ${ Replicates} in my"+
                        " database";
        model.setTitleText(label2);
        String expectedResult = "I have a "+hashMap.get("Home Sectors")+" and "+
                                hashMap.get("Replicates")+" in my database";
        try {
            String result = model.updateATextLabel(label2);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println("testLabel2_updateATextLabel: "+e.getMessage());
        }
    }

    public void testLabel3_UpdateATextLabel() {
        String label3 = "I have a ${Home Sectors} , ${Replicates}, in my "+
                        "database. Check for ${ Chemicals } ";
        model.setTitleText(label3);
        // The trailing space after the last placeholder survives substitution.
        String expectedResult = "I have a "+hashMap.get("Home Sectors")+" , "+
                                hashMap.get("Replicates")+", in my database."+
                                " Check for "+hashMap.get("Chemicals")+" ";
        try {
            String result = model.updateATextLabel(label3);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println("testLabel3_updateATextLabel: "+e.getMessage());
        }
    }

    /**
     * a parameter used more than one time is replaced at every occurrence
     */

    public void testLabel4_UpdateATextLabel() {
        // After the first replacement the search restarts at the buffer start, which finds the
        // second "${Replicates}".
        String label4 = "I have a ${Replicates} , ${Replicates}, in my "+
                        "database. Check for ${ Chemicals } ";
        model.setTitleText(label4);
        String expectedResult = "I have a "+hashMap.get("Replicates")+" , "+
                                hashMap.get("Replicates")+", in my database."+
                                " Check for "+hashMap.get("Chemicals")+" ";
        try {
            String result = model.updateATextLabel(label4);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println("testLabel4_updateATextLabel: "+e.getMessage());
        }
    }

    public void testLabel5_UpdateATextLabel() {
        // "$ {" is not a prefix. The first "}" comes before the only "${", so updateATextLabel
        // moves past it, and only "${ Chemicals }" is replaced.
        String label5 = "I have a $ {Replicates} , $ {Replicates}, in my "+
                        "database. Check for ${ Chemicals } ";
        model.setTitleText(label5);
        String expectedResult = "I have a $ {Replicates} , $ {Replicates}, in my "+
                                "database. Check for "+hashMap.get("Chemicals")+" ";
        try {
            String result = model.updateATextLabel(label5);
            assertEquals(result,expectedResult);
        }
        catch (Exception e) {
            System.err.println("testLabel5_updateATextLabel: "+e.getMessage());
        }
    }

    public static void main(String[] arg) {
        // Runs the tests in the Swing graphical runner from junit.swingui.
        TestRunner.run (OrderDialogModelTest.class);
    }
}
