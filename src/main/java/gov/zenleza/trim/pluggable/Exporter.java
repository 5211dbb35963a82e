package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.Sink;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.PrognosticDoubleProperty;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnevenlySteppedFromFileProperty;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

   /**
    *  Abstract class representing a component which can export data from a TRIM scenario
    *  or library.
    */
   public abstract class Exporter extends Pluggable {

   /**
    *  Creates an Exporter specifying the name to use in menus, help and
    *  documentation.
    *
    *  @param  name  The default name to use in menus, help and documentation
    */
   protected Exporter(String name) { super(name); }

   /**
   *  Returns a readable name for this type of pluggable.
   *
   *  @param  plural <CODE>true</CODE> if the plural form is to be returned.
   *  @return  "Exporters" or "Exporter"
   */
   public String getReadableClassName(boolean plural) {
      return plural ? "Exporters" : "Exporter";
   }
   
   /**
   *  Get an Array of the available Exporters.
   *
   *  @param  forScenarios  Select exporters for Scenarios
   *  @param  forLibraries  Select exporters for Libraries
   *
   *  @return  The list of exporters
   */
   public static Array getKnownExporters(boolean forScenarios, boolean forLibraries) 
   throws Exception
   {
      // The list is rebuilt with fresh instances on every call, so it reflects only this call's
      // flags.
      setKnownExporters(forScenarios, forLibraries);
       
      // With the exporters listed below, this is reached only when both flags are false.
      if (knownExporters.size() < 1) {
         String objectTypes;
         if (forScenarios && forLibraries) {
            objectTypes = " for Scenarios or Libraries";
         } else if (forScenarios) {
            objectTypes = " for Scenarios";
         } else if (forLibraries) {
            objectTypes = " for Libraries";
         } else {
            objectTypes = " - neither Scenario or Library exporters were requested";
         }
         throw new TRIMException("No exporters are available" + objectTypes);
      }
      return knownExporters;
   }
   /**
    * Shared by all callers. Each call replaces it with a new Array, and Arrays returned earlier
    * are not modified.
    */
   private static Array knownExporters = null; 
   
   private static void setKnownExporters(boolean forScenarios, boolean forLibraries) 
   throws Exception {
      // When both flags are true, two separate PropertyExporter instances are listed.
      knownExporters = new Array();
         if (forScenarios)
         {
            knownExporters.add(new HTMLExporter());
  		      knownExporters.add(new OutdoorEnvironmentExporter());
  		      knownExporters.add(new PropertyExporter());
            knownExporters.add(new ResultsExporter());
            knownExporters.add(new LinkExporter());
            knownExporters.add(new MySQLExporter());   
  	     }
         if (forLibraries)
         {
            knownExporters.add(new ObjectExporter());
            knownExporters.add(new PropertyExporter());
            knownExporters.add(new PropertyTypeExporter());
         }  
   }
     
   /**
   *  Export the given objects to a file.
   *
   *  @param fileName The name of the file to be exported to
   *  @param objects  The objects to be exported
   */
   public abstract boolean exportObjects(String fileName, Array objects) throws Exception;
   
   /**
   *  Get the file extension for this type of exporter.
   *
   *  @return  The file extension
   */
   public abstract String getFileExtension();
   
   /**
   *  Get the File Type Description for this type of exporter.
   *
   *  @return  The file type description
   */
   public abstract String getFileTypeDescription();
    
   /**
   *  Export of an object of type <CODE>Object</CODE>.
   *  Default is to throw an exception.  Override the export
   *  methods for all types to be exported. 
   *
   *  @throws TRIMException stating that exporting is not defined for the object's class.
   */
    public void export(Object object) throws Exception
		{
      // Overloads are chosen by compile-time type, so a call through an Object reference lands
      // here even when the object has a more specific overload below.
      throw new TRIMException("Exporting is not defined for objects of class\n"
				+ object.getClass().getName());
		}

    /**
    *  Export of an object of type <CODE>Algorithm</CODE>.
    *  Default is to do nothing.  Override for different behavior. 
    *
    *  @throws An Exception describing the problem in converting to a string.
    */
      public void export(Algorithm object) throws Exception { } 

      /**
      *  Export of an object of type <CODE>Chemical</CODE>.
      *  Default is to do nothing.  Override for different behavior. 
      *
      *  @throws An Exception describing the problem in converting to a string.
      */
   public void export(Chemical object) throws Exception { }

   /**
   *  Export of an object of type <CODE>Compartment</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(Compartment object) throws Exception { }

   /**
   *  Export of an object of type <CODE>CompositeCompartment</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(CompositeCompartment object) throws Exception { }

      /**
      *  Export of an object of type <CODE>Library</CODE>.
      *  Default is to do nothing.  Override for different behavior. 
      *
      *  @throws An Exception describing the problem in converting to a string.
      */
   public void export(Library object) throws Exception { }

   /**
   *  Export of an object of type <CODE>Link</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(Link object) throws Exception { }

   /**
   *  Export of an object of type <CODE>OutdoorEnvironment</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(OutdoorEnvironment object) throws Exception { }

   /**
   *  Export of an object of type <CODE>Parcel</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(Parcel object) throws Exception { }
     
   /**
   *  Export of an object of type <CODE>PointSource</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(PointSource object) throws Exception { }
     
   /**
   *  Export of an object of type <CODE>Project</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(Project object) throws Exception { }

   /**
   *  Export of an object of type <CODE>PropertyType</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(PropertyType object) throws Exception { }
   
   /**
   *  Export of an object of type <CODE>Scenario</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(Scenario object) throws Exception { }
   
   /**
   *  Export of an object of type <CODE>Sink</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
   public void export(Sink object) throws Exception { }
   
   /**
   *  Export of an object of type <CODE>UnevenlySteppedProperty</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(UnevenlySteppedProperty object) throws Exception { }
   
   /**
   *  Export of an object of type <CODE>UnevenlySteppedFromFileProperty</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(UnevenlySteppedFromFileProperty object) throws Exception { }
   
   /**
   *  Export of an object of type <CODE>PrognosticDoubleProperty</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(PrognosticDoubleProperty object) throws Exception { }
   
   /**
   *  Export of an object of type <CODE>VerticalSidedVolumeElement</CODE>.
   *  Default is to do nothing.  Override for different behavior. 
   *
   *  @throws An Exception describing the problem in converting to a string.
   */
      public void export(VerticalSidedVolumeElement object) throws Exception { }

   /**
   *  Prepares a string about to be written to a file: converts line breaks
   *  and backslashes into printable sequences and, if the text does not fit
   *  on the rest of the current line, wraps it at spaces into lines of at most
   *  about lineLength characters, surrounded by "[[" and "]]".
   *
   *  @param  value	the text to be formatted.
   *  @param  current	current position in the line.
   *  @param  lineLength	maximum line length.
   *  @param  indent unused
   *  @return The String possibly reformatted to be written to file 
   */		
      protected String getFormattedString(String value, int current, int lineLength, int indent) {
         // Precondition: current must be less than lineLength.
         DebugHelper.debugAssert(current < lineLength,
         "getFormattedString: current is greater than length!");
         DebugHelper.printDebugMsg(1, "entering getFormattedString()", "_ObjExp_");
         DebugHelper.printDebugMsg(2, "getFormattedString() : value = " + value, "_ObjExp_");

         // The StringBuffer to return:
         StringBuffer sb = new StringBuffer();
         char[] charArray = null;

         // Replace escape characters:
         String s = replaceEscapeChars(value);

         // See if we need to wrap the String onto the next line:
         int strLength = s.length();
         int index;
         // Wrapping happens only when the escaped text is longer than what is left of the line.
         // With lineLength 80 and current 70, an 11-character text is wrapped and a 10-character
         // one is not.
         if ( strLength > (lineLength - (current)) ) {
            // Put [[ at beginning of String to indicate text wrap:
            sb.append("[[");
            // Place the String broken up in pieces in the next widths of
            // lineLength on the next line:
            int pos = 0;
            int lastSpace = 0;
            index = 0;
            int lastIndex = 0;
            String tmp = null;
            boolean isAtEnd = false;
            boolean gotLine = false;
            // Example: "aaa bbb ccc" with lineLength 5 and current 0 gives "[[aaa ", a line break,
            // then "bbb ccc]]"; the last piece is 7 characters.
            while (!isAtEnd) {
               while (!gotLine) {
                  // Look for the next space at or after lastIndex, which is one past the last
                  // space that still fits in the current piece.
                  index = s.indexOf(' ', lastIndex);
                  // -1 means no more spaces, so the rest of the text becomes the last piece
                  // whatever its length. A space at position 0 is handled the same way.
                  if (index <= 0) {
                  // At end of String:
                     tmp = s.substring(pos, strLength);
                     isAtEnd = true;
                     gotLine = true;
                     continue;
                  }

                  // The space lies within lineLength characters of pos, so keep scanning for a
                  // later one.
                  if (index < (pos + lineLength)) {
                     lastIndex = index + 1;
                     continue;
                  }
                  else {
                     // Break just after the last space that fit, keeping that space at the end of
                     // the piece. If none fit, a word longer than lineLength runs up to the next
                     // space, and the next piece starts with that space.
                     if (lastIndex > pos) {
                        tmp = s.substring(pos, lastIndex);
                     }
                     else {
                        tmp = s.substring(pos, index);
                     }
                     gotLine = true;
                  }
               }
               sb.append(tmp);
               // No line break after the last piece, so "]]" follows it directly.
               if (!isAtEnd)
                  sb.append(Main.ENDLINE);
               // The next piece starts right after this one, so the pieces together reproduce the
               // escaped text exactly.
               pos += tmp.length();
               gotLine = false;
            }
            sb.append("]]");
            s = sb.toString();
         }
         return s;
      }

   /**
   *  Check a String for occurrences of carriage returns and line feeds.
   *  Replaces each found line break (CR, LF or CR LF) with "\n" and each
   *  backslash with a double backslash.
   *
   *  @param  initialString The String to check
   *  @return Final String with any replacements made, or "" for a null or blank String
   */
	    protected String replaceEscapeChars(String initialString) {
				// Both null and whitespace-only input give "", so a value made only of spaces is
				// not preserved.
				if (initialString == null || initialString.trim().equals("")) return "";
				StringBuffer sb = new StringBuffer();
				char[] charArray = initialString.toCharArray();
				int i;
				// Backslashes are doubled: a text holding backslash then n comes out as two
				// backslashes then n, distinct from an encoded line break.
				for (i = 0; i < charArray.length; i++) {
					 // CR and LF each become the two characters backslash and n. A LF right after
					 // a CR is consumed, so CR LF gives one "\n", while LF LF and LF CR
					 // give two.
					 if(charArray[i] == (char)13 || charArray[i] == (char)10){
            sb.append("\\n");	// put the code in, eat up a LF following a CR
						if(charArray[i] == (char)13 && i+1 < charArray.length && charArray[i+1] == (char)10)
								i++;
					}
          else { if(charArray[i] == '\\')
								// Escape the escape:
								sb.append("\\\\");
                      else
								  sb.append(charArray[i]);
					 }
        }
				return sb.toString();
      }
  } // end Exporter
