package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.SpatialStructureInfo;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.GenericFileFilter;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

/**
 * Reads a semicolon-delimited text file of algorithms, one per row after a header row, and builds
 * a command that adds them to a Library. Scenario import is refused because appliesToScenario()
 * returns false.
 */
public class AlgorithmImporter extends Importer {
   String newVEName;
   String newPACName;
   ColumnInfo columns[];
      
   /**
    * Indexes 0 to 10 into columns. A new column needs a new index here and a larger array in
    * setColNumbers.
    */
   private static final int nameIdx = 0;
   private static final int sameIdx = 1;
   private static final int receivingChemicalCatIdx = 2;
   private static final int sendingChemicalCatIdx = 3;
   private static final int receivingChemicalNameIdx = 4;
   private static final int sendingChemicalNameIdx = 5;
   private static final int receivingCompartmentCategoryIdx = 6;
   private static final int sendingCompartmentCategoryIdx = 7;
   private static final int categoryIdx = 8;
   private static final int formulaIdx = 9;
   private static final int descriptionIdx = 10;
   
   /**
    * Links one expected heading to the property it fills. columnNumber stays -1 until the heading
    * is found in the header row.
    */
   private class ColumnInfo {
      public int columnNumber = -1;
      public String columnHeading;
      public String propertyName;
   }  /* end ColumnInfo */

   public AlgorithmImporter() {
      super("Algorithm Importer");
      setDescriptionCmd("Imports algorithms from a text file");
   }
   
   /**
   *  Get the file filter which will filter data files for this importer.
   *
   *  @return  The file filter
   */
   public FileFilter getFileFilter() {
      String[] extensions = { "txt", "dat" };
      return new GenericFileFilter("Text files (*.txt, *.dat)", extensions);
   }
   
   /**
   *  Returns false because this importer cannot be used to import algorithms
   *  into a Scenario.
   *
   *  @return  <CODE>false</CODE>.
   */
   public boolean appliesToScenario() { return false; }
   
   /**
   *  Returns true because this importer can be used to import algorithms from a
   *  text file into a Library.
   *
   *  @return  <CODE>true</CODE>.
   */
   public boolean appliesToLibrary() { return true; }
   
   /**
   *  Import a file of algorithms.  Algorithms are to be imported into the OutdoorEnvironment 
   *  of the Scenario.
   *
   *  @param file Reference to the file to be imported
   *  @return the command to perform the import
   */
   public Command importFile(File file, Scenario scenario) throws Exception {
      OutdoorEnvironment outdoorEnvt;
      Array objectInfo;
	  
      try {
         // appliesToScenario() returns false in this class, so this check always throws before the
         // file is read.
         if (!appliesToScenario())
            throw new PluggableException("This importer cannot be used with a scenario");
         outdoorEnvt = scenario.getOutdoorEnvironment();
         /* Read the given file, get a collection of all the Algorithm objects in the file */
         Array algorithms = readFile(file,  scenario.getParentProject(), outdoorEnvt);	  
         /* put the Algorithms in the Environment */     
		   /* For each algorithm found, create a command to get put into the Environment at the
		      root level */
         objectInfo = new Array();
         for (int i = 0; i < algorithms.size(); i++)
         {
          // Each entry pairs the environment with one algorithm, to be added at the root level of
          // the environment.
          Object userObjects[] = new Object[2];
          userObjects[0] = outdoorEnvt;
          userObjects[1] = algorithms.at(i);
          SpatialStructureInfo ssi = new SpatialStructureInfo(userObjects);
          objectInfo.add(ssi);
         }
      }		
      catch (Error err)
      {
	      throw new TRIMException(err.getMessage());
      }
      return new AtomicCommand(outdoorEnvt, "addObjectsCmd", objectInfo);
   }
   
   /**
   *  Import a file of algorithms into the given Library.
   *
   *  @param file Reference to the file to be imported
   *  @return the command to perform the import
   */
   public Command importFile(File file, Library library) throws Exception {
      try {
         if (!appliesToLibrary())
            throw new PluggableException("This importer cannot be used with a library");
         Array algorithms = readFile(file, library, null);
         // The JGL Array is copied into a plain Object array with one slot per algorithm. A file
         // with no data rows gives a zero-length array.
         Object algArray[] = new Object[algorithms.size()];
         algorithms.copyTo(algArray);
	   
         Command theCommand =  new AtomicCommand(library, "addCmd", algArray, Boolean.FALSE);
      
         return theCommand;
      }		
      catch (Error err)
      {
	      throw new TRIMException(err.getMessage());
      }
      
   }
   
   /**
    * Parses the header line to find the column headings.  Whenever an expected column has 
    * been found, its column number is set.
    * Throws an exception if a column is missing.
    *
    *@param headerLine       the first line in the file
    *@return boolean set to true if all is well.
    */
   private boolean setColNumbers(String headerLine) 
   throws PluggableException
   {
      // Rebuilt for every header, so column positions from a previous file never carry over.
      columns = new ColumnInfo[11];
      for (int i=0; i< columns.length; i++)
      {
         columns[i] = new ColumnInfo();
      }
      columns[nameIdx].columnHeading = "Algorithm Name";
      columns[sameIdx].columnHeading = "Same/Diff/Any?";
      columns[receivingChemicalCatIdx].columnHeading = "Receiving Chemical Class";
      columns[sendingChemicalCatIdx].columnHeading = "Sending Chemical Class";
      columns[receivingChemicalNameIdx].columnHeading = "Receiving Chemical";
      columns[sendingChemicalNameIdx].columnHeading = "Sending Chemical";
      columns[receivingCompartmentCategoryIdx].columnHeading = "Receiving Domain";
      columns[sendingCompartmentCategoryIdx].columnHeading = "Sending Domain";
      columns[categoryIdx].columnHeading = "Algorithm Type";
      columns[formulaIdx].columnHeading = "Expression";
      columns[descriptionIdx].columnHeading = "Comment";
      columns[descriptionIdx].propertyName = "Description";
      columns[nameIdx].propertyName = "Name";
      columns[sameIdx].propertyName = "doesTransportChemical";
      columns[receivingChemicalCatIdx].propertyName = "chemicalCategory";
      // Both class columns name the same property, so whichever is read later in a row decides the
      // stored value.
      columns[sendingChemicalCatIdx].propertyName = "chemicalCategory";
      columns[receivingChemicalNameIdx].propertyName = "receivingChemicalName";
      columns[sendingChemicalNameIdx].propertyName = "sendingChemicalName";
      columns[receivingCompartmentCategoryIdx].propertyName = "receivingCompartmentCategory";
      columns[sendingCompartmentCategoryIdx].propertyName = "sendingCompartmentCategory";
      columns[categoryIdx].propertyName = "category";
      columns[formulaIdx].propertyName = "formula";

      // StringTokenizer drops empty fields, so a header "A;;B" numbers B as column 1, not 2.
      // Headings match ignoring case but not surrounding spaces.
      StringTokenizer strTok = new StringTokenizer(headerLine, ";");
      boolean dataGood = true;
      int thisCol = 0;
      String thisString;
      while (strTok.hasMoreElements())
      {
         thisString = strTok.nextToken();
         boolean recognized = false;
         // An unrecognized heading is skipped but still counts as a column. If a heading appears
         // twice, the later position wins.
         for (int col=0; col < columns.length && !recognized; col++)
         {
            if (thisString.equalsIgnoreCase(columns[col].columnHeading))
            {
               recognized = true;
               columns[col].columnNumber = thisCol;
            }
         }
         thisCol++;
      }

      // All 11 headings are required. The first missing one, in index order, is reported.
      for (int col=0; col < columns.length; col++) 
      {
             if (columns[col].columnNumber < 0)
             {
                throw new PluggableException("Missing column header: " + columns[col].columnHeading);
             }
      }
      
      return true;
   }

   /**
    * Read file, which is in semicolon delimited form and has a header line naming the following columns: 
    * 
    * Algorithm Name; Same/Diff/Any?; Receiving Chemical Class; Sending Chemical Class; Receiving Chemical; Sending Chemical; Receiving Domain; Sending Domain; Algorithm Type; Expression; Comment
    *@param file              file to read
    *@param rootObject        RootObject that is parent of Algorithm
    *@param outdoorEnvt       outdoorEnvt, i.e., the parent of Algorithm
    *@return algorithms       Array of all Algorithm objects found in the file
    */
   Array readFile(File file, RootObject rootObject, OutdoorEnvironment outdoorEnvt) throws IOException, PluggableException, PropertyNotFoundException, InvalidPropertyValueException
   {
      // A missing file is reported as PluggableException rather than FileNotFoundException.
      FileReader fr = null;
      String inString;
      try {
         fr = new FileReader(file);
      } catch (FileNotFoundException exc) {
         throw new PluggableException(exc.getMessage());
      }
      Array algorithms = new Array(); 
      BufferedReader bf = new BufferedReader(fr);
      // The first line is always taken as the header, even if blank or starting with '#'. An empty
      // file yields an empty Array without any heading check.
      inString = bf.readLine();
      int line = 1;
      if (inString != null) {
         setColNumbers(inString);
         inString = bf.readLine(); //process the next line
      }

      Algorithm newAlgorithm = null;
      while (inString != null) {
         // After the header, blank lines and lines starting with '#' are skipped.
         if (inString.length() > 0) {
            if (inString.charAt(0) != '#') {
               //If the line does not start with "#", try to process as a data line
               newAlgorithm = parseRow(inString);
               // parseRow returns null for rows without a name or with "0" as the comment, and
               // those rows are left out.
               if (newAlgorithm != null) {
                  algorithms.add(newAlgorithm);
               }
            }
         }   
         inString = bf.readLine();
         line++;
      } /* end while there are lines */
      bf.close();

      return algorithms;
   }  
   
   /**
   *  Parse a row of data (from a file) about an Algorithm,
   *  which includes: 
   * 
   *   Algorithm Name; Same/Diff/Any?; Receiving Chemical Class; Sending Chemical Class; Receiving Chemical; Sending Chemical; Receiving Domain; Sending Domain; Algorithm Type; Expression; Comment
   *   
   *   Note: If the row includes zero (0) in the description column,
   *   it will NOT be added to the array.
   *  
   *  @param  inString      String to read from
   *  @return a new Algorithm whose properties correspond to the values in inString,
   *          or null if the row has no name
   */
   private Algorithm parseRow(String inString)
      throws PropertyNotFoundException, InvalidPropertyValueException
   {
      // Empty fields are dropped here too, so a cell must hold something to keep its position. "X;
      // ;f" puts f in column 2, while "X;;f" puts it in column 1.
      StringTokenizer strTok = new StringTokenizer(inString, ";");
      String thisString;
      boolean dataGood = true;
      int col = 0;
      // "temp" is replaced only when the name column holds a value; otherwise the row is discarded
      // below.
      Algorithm newAlgorithm = new Algorithm("temp");
      // Starts true, so chemical classes and names are copied to their sending/receiving
      // counterpart unless the Same/Diff/Any? column, read earlier in the same row, said
      // otherwise. That column's position in the header therefore affects the copying.
      boolean sameChem = true;
      boolean nameFound = false;
      while (strTok.hasMoreElements())
      {
         Property oldProp;
         thisString = strTok.nextToken();
         // A field of exactly one space marks an empty cell. It is ignored but still advances col;
         // any other whitespace is stored as given.
         if (!thisString.equals(" ")) {
            if (col == columns[nameIdx].columnNumber)
            {
               newAlgorithm.setNameCmd(thisString);
               nameFound = true;
            }
            else if (col == columns[descriptionIdx].columnNumber)
            {
               // The row is dropped as soon as this column is reached, whether or not a name was
               // already set.
               if (thisString.equals("0"))
               {
                  return null; //We 're done, don't return the Algorithm 
               }
               else
               {
                  newAlgorithm.setDescriptionCmd(thisString); //Set desc like other properties
               }
            }
            else if (col == columns[sameIdx].columnNumber)
            {
               // "same" means the chemical is transported; anything else means it is transformed
               Property xformProp = newAlgorithm.getProperty("doesTransformChemical");
               Property xportProp = newAlgorithm.getProperty("doesTransportChemical");            
               // Only "same", ignoring case, counts as transport. "diff", "any" and any other text
               // mark the algorithm as transforming.
               if (thisString.equalsIgnoreCase("same"))
               {
                  sameChem = true;
                  newAlgorithm.setPropertyValueCmd(xformProp, "false");
                  newAlgorithm.setPropertyValueCmd(xportProp, "true");
               }
               else 
               {
                  newAlgorithm.setPropertyValueCmd(xformProp, "true");
                  newAlgorithm.setPropertyValueCmd(xportProp, "false");            
                  sameChem = false;
               }
            }
      
            else if (col == columns[receivingChemicalCatIdx].columnNumber)
            {
               oldProp = newAlgorithm.getProperty(columns[receivingChemicalCatIdx].propertyName);
               newAlgorithm.setPropertyValueCmd(oldProp, thisString);
               // While the row describes the same chemical, the sending side gets the same value.
               // A later explicit sending value overwrites it.
               if (sameChem) 
               {
                  oldProp = newAlgorithm.getProperty(columns[sendingChemicalCatIdx].propertyName);
                  newAlgorithm.setPropertyValueCmd(oldProp, thisString);
               }
            }
            else if (col == columns[sendingChemicalCatIdx].columnNumber)
            {
               oldProp = newAlgorithm.getProperty(columns[sendingChemicalCatIdx].propertyName);
               newAlgorithm.setPropertyValueCmd(oldProp, thisString);
               if (sameChem) 
               {
                  oldProp = newAlgorithm.getProperty(columns[receivingChemicalCatIdx].propertyName);
                  newAlgorithm.setPropertyValueCmd(oldProp, thisString);
               }
            }
            else if (col == columns[receivingChemicalNameIdx].columnNumber)
            {
               oldProp = newAlgorithm.getProperty(columns[receivingChemicalNameIdx].propertyName);
               newAlgorithm.setPropertyValueCmd(oldProp, thisString);
               if (sameChem) 
               {
                  oldProp = newAlgorithm.getProperty(columns[sendingChemicalNameIdx].propertyName);
                  newAlgorithm.setPropertyValueCmd(oldProp, thisString);
               }
            }
            else if (col == columns[sendingChemicalNameIdx].columnNumber)
            {
               oldProp = newAlgorithm.getProperty(columns[sendingChemicalNameIdx].propertyName);
               newAlgorithm.setPropertyValueCmd(oldProp, thisString);
               if (sameChem) 
               {
                  oldProp = newAlgorithm.getProperty(columns[receivingChemicalNameIdx].propertyName);
                  newAlgorithm.setPropertyValueCmd(oldProp, thisString);
               }
            }
            else if (col == columns[receivingCompartmentCategoryIdx].columnNumber)
            {
               oldProp = newAlgorithm.getProperty(columns[receivingCompartmentCategoryIdx].propertyName);
               newAlgorithm.setPropertyValueCmd(oldProp, thisString);    
           }
            else if (col == columns[sendingCompartmentCategoryIdx].columnNumber)
            {
               oldProp = newAlgorithm.getProperty(columns[sendingCompartmentCategoryIdx].propertyName);
               newAlgorithm.setPropertyValueCmd(oldProp, thisString);    
            }
            else if (col == columns[categoryIdx].columnNumber)
            {
               oldProp = newAlgorithm.getProperty(columns[categoryIdx].propertyName);
               newAlgorithm.setPropertyValueCmd(oldProp, thisString);    
            }
            else if (col == columns[formulaIdx].columnNumber)
            {
               oldProp = newAlgorithm.getProperty(columns[formulaIdx].propertyName);
               newAlgorithm.setPropertyValueCmd(oldProp, thisString);    
            }               
         } /* end if we have data */	 
         col++;
      } /* end while there are tokens */

      // Finish the creation of a new Algorithm
      if (nameFound)
      {
         newAlgorithm.printProperties();
         return newAlgorithm;
      }
      else
         return null;
   }
   
}  /* End Importer */
