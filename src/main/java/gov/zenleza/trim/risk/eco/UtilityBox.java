/*
 * Static helpers for an ecological risk model, grouped into three kinds: lookups over Vectors of
 * model objects, two-way string mappings between benchmark, PAC, volume-element and time-step
 * labels, and text output. Each print method sends its lines through writeStringToFile, which
 * appends to EcoRiskTabPane.debugBW. That writer must therefore be open before any print method
 * runs. Write failures are logged as stack traces to debugFile, so it should be set as well. The
 * lookups compare strings exactly and case-sensitively with compareTo, so a null key or a null
 * element name throws a NullPointerException.
 */
package gov.zenleza.trim.risk.eco;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class UtilityBox {

	  private static boolean debug = false;

	/**
	 * Target for stack traces from writeStringToBuffer and writeStringToFile when a write fails.
	 */
	public static File debugFile;
	//Add constants/public variables that will be visible to all classes
	public static final String BM_D = "Oral Intake";
	public static final String BM_BB = "Body Burden";	
	public static final String BM_SED = "Sediment Concentration";
	public static final String BM_SOIL = "Soil Concentration";
	public static final String BM_AIR = "Air Concentration";
	public static final String BM_DW = "Surface Water Dissolved Concentration";
	public static final String BM_TW = "Surface Water Total Concentration";
	
	
	
	
 
  /**
   * Writes each selected volume element's ID, followed by one indented line per chemical in its
   * TRIM chemical list; unselected elements produce no output.
   */
  public static void printOutVEInfo(Vector VolumeElements, File aFile){
		int i,j;

		VolumeElement aVE;
		Chemical aChem;
		
		for(i=0; i<VolumeElements.size(); i++){
			aVE = (VolumeElement) VolumeElements.elementAt(i);
			if(aVE.isSelected()){
			  writeStringToFile("VE = " + aVE.getVEID());//output VE
			  for(j=0; j<aVE.getChemicalsTRIM().size(); j++){
				aChem = (Chemical) aVE.getChemicalsTRIM().elementAt(j);
				writeStringToFile("    "+"Chemical = "+aChem.getName());//output chem assigned to VE
			  }
			}

		}
 
	} 
 
  /**
   * Returns the first element whose name equals VEName exactly, or null when none matches or the
   * Vector is empty.
   */
  public static VolumeElement getVolElementGivenVEName(Vector VEs, String VEName){
    int i;
    VolumeElement aVE = null,matchedVE = null;
    for(i=0; i<VEs.size(); i++){
      aVE = (VolumeElement) VEs.elementAt(i);
      if(aVE.getVEName().compareTo(VEName)==0) {
        matchedVE = aVE;
        break;
      }
    }
    return matchedVE;
  }
  
  /**
   * Unknown codes give "none", so a caller can't tell an unknown code from a missing one without
   * checking for that string. For example, "SED" gives "Sediment Concentration".
   */
  public static String getBMNameGivenBMAbbrev(String aBMAbbrev){
    
    String aBMName= "none";
    if(aBMAbbrev.compareTo("D")==0) aBMName = BM_D;
    if(aBMAbbrev.compareTo("BB")==0) aBMName = BM_BB;
    if(aBMAbbrev.compareTo("SED")==0) aBMName = BM_SED;
    if(aBMAbbrev.compareTo("SOIL")==0) aBMName = BM_SOIL;
    if(aBMAbbrev.compareTo("AIR")==0) aBMName = BM_AIR;
    if(aBMAbbrev.compareTo("DW")==0) aBMName = BM_DW;
    if(aBMAbbrev.compareTo("TW")==0) aBMName = BM_TW;
    
    return aBMName;
  }
  
  /**
   * Unlike its inverse, this returns null rather than "none" for an unrecognised name.
   */
  public static String getBMAbbrevGivenBMName(String aBMName){
    
    String aBMAbbrev=null;
    if(aBMName.compareTo(UtilityBox.BM_D )==0) aBMAbbrev = "D";
    if(aBMName.compareTo(BM_BB )==0) aBMAbbrev = "BB";
    if(aBMName.compareTo(BM_SED)==0)   aBMAbbrev = "SED";
    if(aBMName.compareTo(BM_SOIL)==0) aBMAbbrev = "SOIL";
    if(aBMName.compareTo(BM_AIR)==0)   aBMAbbrev = "AIR";
    if(aBMName.compareTo(BM_DW)==0)  aBMAbbrev = "DW";
    if(aBMName.compareTo(BM_TW)==0)  aBMAbbrev = "TW";
    
    return aBMAbbrev;
  }
  
  /**
   * The loop does not break on a match, so if several receptors share an ID, the last one wins;
   * the result is null if none matches.
   */
  public static Receptor getRecGivenID(Vector AllReceptors, int RecID){
    int i;
    Receptor aRec, matchedRec=null;
    for(i=0; i<AllReceptors.size(); i++){
      aRec = (Receptor) AllReceptors.elementAt(i);
      if(aRec.getID()==RecID) {
        matchedRec = aRec;
      }
    }
    return matchedRec;
  }
  
  /**
   * The compartment must have a parent volume element, or the VEID line throws.
   */
  public static void printCompInfo(Compartment aComp, File aFile){
		
     writeStringToFile("---------Compartment--------------");    
     writeStringToFile("Name: "+aComp.getName());
	   writeStringToFile("ID: "+aComp.getID());
	   writeStringToFile("Group: "+aComp.getGroup());
	   writeStringToFile("Category: "+aComp.getCategory());
     writeStringToFile("VEID: "+ aComp.getParentVE().getVEID());
	}
 
	  
  /**
   * Navigates benchmark, then receptor, then parent compartment; every link must be non-null.
   */
  public static void printBMInfo(Benchmark aBM, File aFile){
		
     writeStringToFile("---------Benchmark--------------");
	   writeStringToFile("Compartment: "+aBM.getReceptor().getParentComp().getName());
	   writeStringToFile("Receptor: "+aBM.getReceptor().getName());
     writeStringToFile("Name: "+aBM.getName());
	   writeStringToFile("Chemical: "+aBM.getChemical().getName());
	   writeStringToFile("Effect: "+aBM.getEffect());
	   writeStringToFile("Endpoint: "+aBM.getEndpoint());
     writeStringToFile("TRIM Units: "+aBM.getTrimUnits());
  }
  
  public static void printOutTimeData(TimeData aTimeObject,File aFile){
    int i;
    
    // Always prints exactly seven benchmark types, so every array in the TimeData must hold at
    // least seven entries, and all four date-time arrays need non-null objects at each of those
    // indexes.
    for(i=0; i<7; i++){
      writeStringToFile("BM Type= "+i);
      writeStringToFile("Analysis Type= "+aTimeObject.TimeTypes[i]);
      writeStringToFile("Value Type= "+aTimeObject.ValueTypes[i]);
      writeStringToFile("Interval= "+aTimeObject.Intervals[i]);
      writeStringToFile("Begin Date Avg= "+aTimeObject.BeginDateTimesAvg[i].getDateTimeString());
      writeStringToFile("End Date Avg= "+aTimeObject.EndDateTimesAvg[i].getDateTimeString());
      writeStringToFile("Begin Date Inst= "+aTimeObject.BeginDateTimesInst[i].getDateTimeString());
      writeStringToFile("End Date Inst= "+aTimeObject.EndDateTimesInst[i].getDateTimeString());
      writeStringToFile("Freq= "+aTimeObject.Freqs[i]);
      writeStringToFile("Is Selected= "+aTimeObject.isBMSelected[i]);
    }
  }

  /**
   * Three outcomes: null input gives null, a Date at epoch millisecond 0 gives an empty string,
   * and anything else is formatted as yyyy-MM-dd in the default time zone.
   */
  public static String getFormatedDate(Date aDate){
    String aDateString=null;

    if(aDate!=null) {
      if(aDate.getTime()==0){
        aDateString = "";
      }
      else{
        SimpleDateFormat formatter
        = new SimpleDateFormat ("yyyy-MM-dd");

        aDateString = formatter.format(aDate);
      }
    }
    return aDateString;
  }
  
  /**
   * Same rules as the Date overload: null gives null, time 0 gives an empty string, and otherwise
   * the value is formatted as HH:mm:ss.
   */
  public static String getFormatedDate(Time aTime){
    String aTimeString=null;

   if(aTime!=null) {
     if(aTime.getTime()==0){
       aTimeString = "";
     }
     else{
       SimpleDateFormat formatter
            = new SimpleDateFormat ("HH:mm:ss");
            aTimeString = formatter.format(aTime);
       }
     }
   return aTimeString;
  }
  
  /**
   * Uses two decimals in the mantissa and US symbols, so the decimal point is always '.'. For
   * example, 12345 gives "1.23E4" and 0.000456 gives "4.56E-4".
   */
  public static String getScientificNotation(double x){
    String format1 = "0.00E0";
    DecimalFormat fm1 = new DecimalFormat(format1, new DecimalFormatSymbols(Locale.US));
    return fm1.format(x);
  }
  
 /**
  * VEName must have at least four characters, because every check runs and the Root and Surf
  * checks take a four-character prefix. The five prefixes are distinct, so at most one check
  * matches; any other name gives "NA".
  */
 public static String identifyVEtype(String VEName){

   String VEtype = "NA";
   
	 // assumes VE names began with letters unique to each VE type - e.g., SedX, SurfSoilX.
 
    if(VEName.substring (0, 3).compareTo("Air") == 0){VEtype = "Air";}

    if(VEName.substring (0, 3).compareTo("Sed") == 0){VEtype = "Sediment";}

    if(VEName.substring (0, 4).compareTo("Root") == 0){VEtype = "Root Zone";}

    if(VEName.substring (0, 4).compareTo("Surf") == 0){VEtype = "Surface Soil";}

    if(VEName.substring (0, 2).compareTo("SW") == 0){VEtype = "Surface Water";}
		
		return VEtype;
 }
 
 /**
  * Each receptor name is followed by a blank line.
  */
 public static void printOutReceptors(Vector receptorsVector) {


       int i;
       Receptor aRec;
       Vector AllReceptors = receptorsVector;

       for (i = 0; i < AllReceptors.size(); i++) {
           aRec = (Receptor) AllReceptors.elementAt(i);
           writeStringToFile("Receptor: " + aRec.getName());
           writeStringToFile("");
       }
   }
 
 /**
  * Each volume element ID is followed by a blank line.
  */
 public static void printOutVolumeElements(Vector VEVector) {
       int i;
       VolumeElement aVE;

       for (i = 0; i < VEVector.size(); i++) {
           aVE = (VolumeElement) VEVector.elementAt(i);
           writeStringToFile("Volume Element: " + aVE.getVEID());
           writeStringToFile("");
       }
   }
 
  /**
   * Indexes 0 to 4 map to the codes all, max, last, single and selected; any other index gives an
   * empty string. This is the inverse of getIndexGivenTimeStepType.
   */
  public static String getTimeStepTypeGivenIndex(int index){
		
		String TimeType = "";
		
		if(index==0) TimeType = "all";
		if(index==1) TimeType = "max";
		if(index==2) TimeType = "last";
		if(index==3) TimeType = "single";
		if(index==4) TimeType = "selected";
		
		return TimeType;
	}
  
  /**
   * An unrecognised code also returns 0, the same result as "all".
   */
  public static int getIndexGivenTimeStepType(String TimeStepType){

    int index = 0;

    if (TimeStepType.compareTo("all") == 0) {index = 0; }
    if (TimeStepType.compareTo("max") == 0) {index = 1; }
    if (TimeStepType.compareTo("last") == 0){index = 2;}
    if (TimeStepType.compareTo("single") == 0){index = 3;}
    if (TimeStepType.compareTo("selected") == 0){index = 4;}

    return index;
  }
 
  /**
   * Turns a time-step code into its display label, for example "single" into "Time Point"; unknown
   * codes give an empty string.
   */
  public static String getTimeStepType(String TimeStepType){

    String type = "";
  
    if(TimeStepType.compareTo("all") ==0){ type = "All Times";}
    if(TimeStepType.compareTo("max") ==0){ type = "Maximum Time";}
    if(TimeStepType.compareTo("last") ==0){type = "Last Time";}
    if(TimeStepType.compareTo("single") ==0){type = "Time Point";}
    if(TimeStepType.compareTo("selected") ==0){type = "Time Range";}

    return type;
  }


 
  /**
   * Every prefix test runs, so PAC must have at least 29 characters (the length of the Surface
   * Soil path), or substring throws StringIndexOutOfBoundsException. Because the test is on
   * prefixes, longer paths such as a more specific Air sub-path still match.
   */
  public static String getAbbrevPACgivenPAC(String PAC){
    
    String abbrevPAC = "none";
    
    if(PAC.substring(0, 13).compareTo("Abiotic | Air")==0){abbrevPAC = "Air";}
    if(PAC.substring(0,28).compareTo("Abiotic | Soil | Groundwater")==0){abbrevPAC = "Groundwater";}
    if(PAC.substring(0,26).compareTo("Abiotic | Soil | Root Zone")==0){abbrevPAC = "Root Zone";}
    if(PAC.substring(0,29).compareTo("Abiotic | Soil | Surface Soil")==0){abbrevPAC = "Surface Soil";}
    if(PAC.substring(0,28).compareTo("Abiotic | Soil | Vadose Zone")==0){abbrevPAC = "Vadose Zone";}
    if(PAC.substring(0, 23).compareTo("Abiotic | Surface water")==0){abbrevPAC = "Surface Water";}
    if(PAC.substring(0, 18).compareTo("Abiotic | Sediment")==0){abbrevPAC = "Sediment";}
    
    return abbrevPAC;
  }

 /**
  * All seven tests run, so Bio must have at least nine characters (the length of "Amphibian");
  * shorter input throws. A name with no known prefix gives "None".
  */
 public static String getGroupGivenBioticCompartment(String Bio){

    String group="None";
    
    if(Bio.substring(0,6).compareTo("Mammal")==0) group = "Mammal";
    if(Bio.substring(0,6).compareTo("Insect")==0) group = "Insect";
    if(Bio.substring(0,4).compareTo("Bird")==0) group = "Bird";
    if(Bio.substring(0,5).compareTo("Plant")==0) group = "Plant";
    if(Bio.substring(0,7).compareTo("Reptile")==0) group = "Reptile";
    if(Bio.substring(0,9).compareTo("Amphibian")==0) group = "Amphibian";
    if(Bio.substring(0,4).compareTo("Fish")==0) group = "Fish";
    
    return group;

 }
 
 /**
  * Both soil PACs collapse to SOIL, and Surface Water maps to "SW"; unlisted PACs give "none".
  */
 public static String getBMAbbrevGivenPAC(String PAC){
   
    String BMAbbrev = "none";

          if (PAC.compareTo("Air") == 0){BMAbbrev = "AIR";}
          if (PAC.compareTo("Root Zone") == 0){BMAbbrev = "SOIL";}
          if (PAC.compareTo("Surface Soil") == 0){BMAbbrev = "SOIL";}
          if (PAC.compareTo("Surface Water") == 0){BMAbbrev = "SW";}
          if (PAC.compareTo("Sediment") == 0){BMAbbrev = "SED";}


    return BMAbbrev;
 }

 /**
  * DW and TW both map back to Surface Water, and SOIL maps to M_SOIL, so a PAC-to-code-to-PAC
  * round trip does not always return the original PAC. For example, Surface Water goes to SW, and
  * SW then goes to "none".
  */
 public static String getPACGivenBMAbbrev(String BMAbbrev){

    String PAC = "none";

          if (BMAbbrev.compareTo("AIR") == 0){PAC = "Air";}
          if (BMAbbrev.compareTo("SOIL") == 0){PAC = "M_SOIL";}
          if (BMAbbrev.compareTo("SED") == 0){PAC = "Sediment";}
          if (BMAbbrev.compareTo("DW") == 0){PAC = "Surface Water";}
          if (BMAbbrev.compareTo("TW") == 0){PAC = "Surface Water";}


    return PAC;
 }

  /**
   * Keeps the first compartment seen for each name and preserves input order. Each new element is
   * checked against every element already kept, so the cost grows quadratically with the input
   * size.
   */
  public static Vector getUniqueCompRecPairsToShow(Vector AllPairs){
    
    Vector rows = new Vector();
    Compartment aComp;
    int i;
    
    for(i=0; i<AllPairs.size(); i++) {
          aComp = (Compartment) AllPairs.elementAt(i);
          if(wasCompNameUsedToShowBioComps(rows,aComp)==false) {
            rows.add(aComp);
          }
    }
    
    return rows;
  }
  
  /**
   * The match is on compartment name only, so distinct compartments with equal names count as
   * duplicates.
   */
  private static boolean wasCompNameUsedToShowBioComps(Vector uniqueComps, Compartment aGivenC){
   
    int i;
    Compartment aC;
    for(i=0; i<uniqueComps.size(); i++){
      aC = (Compartment) uniqueComps.elementAt(i);
      if(aC.getName().compareTo(aGivenC.getName())==0) return true;  
    }

    
    return false;
  }
  
  /**
   * Keeps the first benchmark for each combination of benchmark ID and parent compartment name,
   * preserving order.
   */
  public static Vector getUniqueBMsToShow(Vector BMVector){
    
    Vector BMToShow = new Vector();
    Benchmark aBM;
    int i;

    
    for(i=0; i<BMVector.size(); i++) {
          aBM = (Benchmark) BMVector.elementAt(i);
          if(wasCompNameAndBMIDUsedToShowBMs(BMToShow,aBM)==false) {
            BMToShow.add(aBM);
          }
    }
    
    return BMToShow;
  }

  /**
   * Two benchmarks are duplicates only when both their IDs and their receptors' parent compartment
   * names match; the same ID under a different compartment is kept.
   */
  public static boolean wasCompNameAndBMIDUsedToShowBMs(Vector BMVector,
      Benchmark aGivenBM) {

		     int i;
         Benchmark aBM;
         Compartment aComp;
         String givenCompName = aGivenBM.getReceptor().getParentComp().getName();
         
		     for(i=0; i<BMVector.size(); i++){
		       aBM = (Benchmark) BMVector.elementAt(i);
           aComp = aBM.getReceptor().getParentComp();
		       if(aBM.getID()==aGivenBM.getID() && aComp.getName().compareTo(givenCompName)==0) return true;  
		     }

		     return false;
  }
  
  /**
   * Searches the receptor's toxicity-database chemicals; there is no break, so the last chemical
   * with that CAS wins. The result is null if none matches.
   */
  public static Chemical getChemGivenCAS(Receptor aRec, String givenCAS){
    
    int i;
    Chemical aChem, matchedChem=null;
    String CAS;
    
    for(i=0; i<aRec.getChemicalsInToxDB().size(); i++) {
      aChem = (Chemical) aRec.getChemicalsInToxDB().elementAt(i);
      CAS = aChem.getCAS();
      if(CAS.compareTo(givenCAS) == 0) matchedChem = aChem;
    }
    
    return matchedChem;
  }
  
  /**
   * Same search as getChemGivenCAS, but keyed by chemical name; the last match wins.
   */
  public static Chemical getChemGivenName(Receptor aRec, String givenName){
    
    int i;
    Chemical aChem, matchedChem=null;
    String name;
    
    for(i=0; i<aRec.getChemicalsInToxDB().size(); i++) {
      aChem = (Chemical) aRec.getChemicalsInToxDB().elementAt(i);
      name = aChem.getName();
      if(name.compareTo(givenName) == 0) matchedChem = aChem;
    }
    
    return matchedChem;
  }
  
  /**
   * FileWriter opens the file in overwrite mode, so existing content is replaced. Any failure is
   * caught, its stack trace is printed, and null is returned, so callers must check the result
   * before writing.
   */
  public static BufferedWriter createBufferedWriter(File aFile){
	    BufferedWriter aBufferedWriter = null;
		  
		  try {
		      aBufferedWriter = new BufferedWriter(new FileWriter(aFile));
		      return aBufferedWriter;
		  } catch (Throwable t) {
		      GUIException e = new
		              GUIException("Exception in method " + "createBufferedWriter", t);
		      e.printStackTrace();
		      return null;
		  }
	}

  
/**
 * Appends the platform line separator after each string. On an IOException it logs to debugFile
 * and returns false.
 */
public static boolean writeStringToBuffer(BufferedWriter aBF, String aString){
	  
	  try{
		  aBF.write(aString + System.getProperty("line.separator"));
	  }
	  catch(IOException ioe){
		  GUIException e = new GUIException("Exception in method " + "writeStringToBuffer", ioe);
		  e.printStackTraceToFile(debugFile); 
	      return false;
	  }
	  return true;
}

/**
 * Writes to the shared EcoRiskTabPane.debugBW writer rather than to a caller-supplied one, so
 * every print method in this class depends on that writer being open.
 */
public static boolean writeStringToFile(String aString){
  boolean wasWritten;

  try {
          EcoRiskTabPane.debugBW.write(aString + System.getProperty("line.separator"));
            wasWritten = true;
    } catch (IOException ioe) {
        GUIException e =
                new GUIException("Exception in method " + "writeStringToFile", ioe);
        e.printStackTraceToFile(debugFile);
        wasWritten = false;
    }
    return wasWritten;
}

/**
 * Returns false both for a null writer and for an IOException during flush or close; true means
 * both steps succeeded.
 */
public static boolean closeBufferedWriter(BufferedWriter aBF){
  
  try{
    if(aBF!=null){
      // Once you are done flushing, close the buffered writer
       aBF.flush();
       aBF.close();
    }
    else return false;
   } catch (IOException ioe) {
	     GUIException e = new
	             GUIException("Exception in method " + "closeBufferedWriter", ioe);
	     e.printStackTrace();
	     return false;
	 }
   
  return true;
  
}

/**
 * Builds a parenthesised list for use in a query. For numbers, [1, 2, 3] gives "(1, 2, 3)"; for
 * text, [a, b] gives "('a', 'b')"; an empty Vector gives "()". Text elements are wrapped in quotes
 * as-is, and changeQuoteToDoubleQuote is what doubles embedded quotes.
 */
public static String createCSVStringGivenVector(Vector aList,boolean areNumbers){
  String aCSVList = "(";
  int i;

  for(i=0; i<aList.size(); i++){
    if(i<aList.size()-1){
      if(areNumbers) aCSVList = aCSVList + aList.elementAt(i).toString() + ", ";
      else  aCSVList = aCSVList + "'"+aList.elementAt(i).toString() + "', ";
      
    }
    else{
      if(areNumbers) aCSVList = aCSVList + aList.elementAt(i).toString();
      else  aCSVList = aCSVList + "'" + aList.elementAt(i).toString()+ "'";
    }
  }
  
  aCSVList = aCSVList + ")";
  return aCSVList;
}

//Compare first and last three characters of two strings to determine
//if they represent the same object.
public static boolean doStringsRepresentSameObject(String s1, String s2){

  // The comparison ignores case, and both strings need at least three characters for the prefix.
  // For example, "Sediment1" and "SED_Layer_nt1" both start with "sed" and end with "nt1", so they
  // count as the same object.
  boolean areSameObject = false;
  String startS1, endS1, startS2, endS2;
  
  s1 = s1.toLowerCase();
  s2 = s2.toLowerCase();
  
  startS1 = s1.substring(0,3);
  
  startS2 = s2.substring(0,3);
  
  endS1 = s1;
  endS2 = s2;
  
  // A string of exactly three characters uses the whole string as its suffix.
  if(endS1.length()>3) endS1 = s1.substring(s1.length()-3, s1.length());
  if(endS2.length()>3) endS2 = s2.substring(s2.length()-3, s2.length());
  
  if((startS1.compareTo(startS2)==0)&&(endS1.compareTo(endS2)==0)) areSameObject=true;
  
  return areSameObject;
}

//Doubles each single quote in the name
public static String changeQuoteToDoubleQuote(String aName){ 
  // For example, "Lake's edge" becomes "Lake''s edge", the form a single-quoted SQL literal needs.
  String name = aName;
    
  name = name.replaceAll("'", "''");
	return name;
} 

public static RecMatchTblModelRow getRecMatchRowGivenNames(Vector recData, String CompName, String RecName,
    String ChemName){
  int i;
  RecMatchTblModelRow aRow = null, matchedRow = null;
  // The chemical name "all" acts as a wildcard: it matches on compartment and receptor name only
  // and returns the first such row.
  if(ChemName.compareTo("all")==0){
    
    for(i=0; i<recData.size(); i++){
      aRow = (RecMatchTblModelRow) recData.elementAt(i);
      if(aRow.getCompName().compareTo(CompName)==0 && aRow.getMatchedRecName().compareTo(RecName)==0){
        matchedRow = aRow;
        break;
      }
    }
  }
  else{
    for(i=0;i<recData.size(); i++){
      aRow = (RecMatchTblModelRow) recData.elementAt(i);
      if(aRow.getCompName().compareTo(CompName)==0 
          && aRow.getMatchedRecName().compareTo(RecName)==0 
          && aRow.getChemName().compareTo(ChemName)==0){
        
        matchedRow = aRow;
        break;
      }
    }
    
  }
  
  return matchedRow;
}

public static BMTblModelRow getBMMatchRowGivenNames(Vector BMData, String RecName, String ChemName,
    String BMName, String endpoint, String effect, BenchmarkValue toxVal){

  int i;
  BMTblModelRow aRow = null, matchedRow = null;

  // toxVal must be non-null. Its value is compared with == below, so only an exactly equal double
  // matches.
  double bmVal = toxVal.getBmVal();
  
  for(i=0;i<BMData.size(); i++){
    aRow = (BMTblModelRow) BMData.elementAt(i);
    if(aRow.getRecName().compareTo(RecName)==0 
        && aRow.getChemName().compareTo(ChemName)==0
        && aRow.getBMName().compareTo(BMName)==0
        && aRow.getEndpoint().compareTo(endpoint)==0
        && aRow.getEffect().compareTo(effect)==0
        && aRow.getBMValue()==bmVal){
      
      matchedRow = aRow;
      break;
    }
  }
  
  return matchedRow;
}

/**
 * Returns the PAC name of the first volume element with that ID, or an empty string if none has
 * it.
 */
public static String getPACNameGivenVEID(Vector VolumeElements, int aVEID){

  VolumeElement aVE;
	String PACName = "";
  int i;

		for (i = 0; i < VolumeElements.size(); i++) {
			aVE = (VolumeElement) VolumeElements.elementAt(i);
			if(aVE.getVEID() == aVEID){
			  PACName = aVE.getPAC().getName();
			  break;
			}
		}   

	return PACName;
}

}
