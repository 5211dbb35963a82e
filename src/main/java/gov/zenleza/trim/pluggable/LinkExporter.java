package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.DateTimeValue;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.property.UnevenlySteppedFromFileProperty;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Used to export algorithms and links, together with the
 * properties of the links, to a text file.
 */

public class LinkExporter extends Exporter {

  /** Output stream */
  private BufferedWriter writer = null;
  /** warnings */
  private MessageAccumulator warnAcc = null;

  /** Exporter version. */
  private static final int EXPORTER_VERSION = 1;

  protected static final String INDENT = "   ";

  private Scenario scenario = null;

  private Array links = new Array();

  /**
   * Constructor
   */
  
  public LinkExporter () {
    super("Link Exporter");
  }

  /**
   * Constructor
   */
  
  public LinkExporter (String name) {
    super(name);
  }

  /**
   * Constructor that records the scenario named in the file header.
   * 
   * @param scenario the scenario to operate on
   */
  
  public LinkExporter (Scenario scenario) {
    super("Link Exporter");
      
    this.scenario = scenario;
  }

  /**
   * Gets a short description of the input/output file's type.
   *
   * @return the file type description
   */
  public String getFileTypeDescription() {
    return "TRIM Link file";
  }

  /**
   * Gets the file extension.
   *
   * @return the desired file extension
   */
  public String getFileExtension() {
    return "txt";
  }

  /**
   * Exports a set of algorithms and links.  The user is prompted
   * for the output file; any warnings collected during the export
   * are shown afterwards.
   *
   * @param initialDir the initial directory to display
   * @param objects the set of library objects to export
   * @return true if successful, false if canceled
   * @throws Exception if trouble
   */
  public boolean exportObjects (String initialDir, Array objects) throws Exception {
      // Returns false, writing nothing, when no file is chosen. Otherwise any exception from the
      // export propagates instead of returning false.
      File exportFile = RootObjectGUI.getNewFile("Export Links", getFileTypeDescription(), "", getFileExtension());
      if (exportFile != null) {
          exportObjects(objects, exportFile);
          
          return true;
      } else {
          return false;
      }
  }

  /**
   * Exports a set of algorithms and links.
   *
   * @param objects the set of library objects to export
   * @param exportFile the file to export to
   * @throws Exception if trouble
   */
  public void exportObjects (Array objects, File exportFile) throws Exception {
    // A fresh accumulator per export, so warnings from an earlier run are never shown again.
    warnAcc = new MessageAccumulator (1);
    links.clear();
    writer = new BufferedWriter (new FileWriter (exportFile));
    writer.write ("Version: " + EXPORTER_VERSION);
    writer.newLine();
    
    // These header lines use the scenario given to the constructor, else the scenario exported.
    if (scenario == null && objects.size() > 0 && objects.at(0) instanceof Scenario)
      scenario = (Scenario) objects.at(0);
    writer.write("Scenario: " + scenario);
    writer.newLine();
    writer.write("Run: " + scenario);
    writer.newLine();
    
    ArrayIterator i = objects.begin();
    while (!i.atEnd()) {
      GUIObservable object = (GUIObservable)i.get();
      // Each object calls back into the export overload for its own type. Algorithm and Link lines
      // are written here, in the order of the objects array.
      object.export (this, true);
      i.advance();
    }
    
    // now treat the links specially
    
    int size = links.size();
    for (int linkIndex = 0; linkIndex < size; linkIndex++) {
        // Link properties are written only after every object has been visited. All Algorithm and
        // NewLink lines therefore come before any property block. Every collected link must be a
        // PropertiedObject, or the cast fails.
        exportPropsForObject((PropertiedObject)links.at(linkIndex));
    }
    
    // Closed before any warning dialog, so the file is complete while the summary is on screen.
    writer.close();
    if (warnAcc.haveMessages()) {
      warnAcc.showSummaries (name + " Warnings");
    }
  }

  //----------------------------------------------------------------------

  /**
   * Export an algorithm.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Algorithm object) throws Exception {
      
    // Only the name is written, with no properties or description.
    writer.write ("Algorithm: ");
    writer.write (object.getName());
    writer.newLine();
      
  }

  /**
   * Export a compartment.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Compartment object) throws Exception {
      // Do nothing
  }

  /**
   * Export a composite compartment.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (CompositeCompartment object) throws Exception {
      // Do nothing
  }
  
  /**
   * Export a link.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Link object) throws Exception {
      
    // The link is identified here by its compartments. Its properties follow later under a
    // separate header written by exportPropsForObject.
    writer.write ("NewLink: ");
    writer.newLine();

    writer.write("SendingCompartment: ");
    writer.write(object.getSender().toString());
    writer.newLine();

    writer.write("ReceivingCompartment: ");
    writer.write(object.getReceiver().toString());
    writer.newLine();

    Link recip;
    // The ReciprocalLink line appears only when the link has one.
    if ((recip = object.getReciprocalLink()) != null) {
        writer.write("ReciprocalLink: " + recip.toString());
        writer.newLine();
    }
    
    // save this link so its properties can be dealt with later
    
    links.add(object);

  }
  
  /**
   * Export a vertical-sided volume element.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (VerticalSidedVolumeElement object) throws Exception {
      // Do nothing
  }
  
  /**
   * Exports the matching properties of an object.
   *
   * @param object the current object
   * @throws Exception if trouble
   */
  
  public void exportPropsForObject(PropertiedObject object) throws Exception {
      
      // No header line is written for an object with no matching properties, so it does not appear
      // in the property section at all.
      Property[] props = object.getMatchingProperties(0);
      
      if ((props != null) && (props.length > 0)) {

        writer.write(object.getReadableClassName(false) + ": " + object.toString());
        writer.newLine();

        exportProperties(props, object);
      }
  }
  
  
   /**
   * Export the set properties of a link.
   *
   * @param properties the properties to export
   * @param currentObject the current object
   * @throws Exception if trouble
   */
  public void exportProperties (Property[] properties, PropertiedObject currentObject) throws Exception {

     Array props = new Array();

    String curName = "";
    Property curProp = null;
    
    // An empty array writes nothing.
    if (properties.length == 0) {
        return;
    }
    
    int size = properties.length;
    for (int i = 0; i < size; i++) {
        
        curProp = properties[i];
        // Unset properties are skipped without closing the current group. Set properties of the
        // same name on either side of an unset one still share one Property block.
        if (curProp.isSet()) {
            if (!props.isEmpty()) {
                // Grouping only merges adjacent entries. A name that reappears after a different
                // name starts a second Property block.
                if (curName.equals(curProp.getName())) {
                    props.add(curProp);
                } else {
                    writePropertyArray(props, currentObject);
                    props.clear();
                    props.add(curProp);
                    curName = curProp.getName();
                }
            } else {
                props.add(curProp);
                curName = curProp.getName();
            }
        }
    }

    if (!props.isEmpty()) {
        // Flushes the last group, which the loop never writes itself.
        writePropertyArray(props, currentObject);
        props.clear();
    }
  }
  

  /**
   * Write property array to stream.
   *
   * @param props the properties to export
   * @param currentObject the current object
   * @throws Exception if trouble
   */
  protected void writePropertyArray (Array props, PropertiedObject currentObject) throws Exception {
    Property propWrite = null;

    // Starts as Constant, so a group whose first value is constant gets no Form line. A Form line is
    // written only when the form changes within the group.
    String form = "Constant";
    propWrite = (Property)props.at(0);
    writer.write("   Property: " + propWrite.getName());
    writer.newLine();

    String propDesc = propWrite.getDescription();
    ValueContext vc = new ValueContext(this);
    ArrayIterator j = props.begin();
    while (!j.equals(props.end())) {
      propWrite = (Property)j.get();
      if (propWrite instanceof FormulaProperty) {
        if (!form.equals("Formula")) {
          writer.write("      Form: Formula");
          writer.newLine();
          form = "Formula";
        }
      } // end if
      else {
        if (propWrite instanceof UnevenlySteppedProperty) {
          if (!form.equals("UnevenlyStepped")) {
            writer.write("      Form: UnevenlyStepped");
            writer.newLine();
            form = "UnevenlyStepped";
          }
        }
        else {
            if (propWrite instanceof UnevenlySteppedFromFileProperty) {
              if (!form.equals("InputFromFile")) {
                writer.write("      Form: InputFromFile");
                writer.newLine();
                form = "InputFromFile";
              }
            }
            else {
              // Constant is written only to switch back after a non-constant value in the same
              // group.
              if (!form.equals("Constant")) {
                writer.write("      Form: Constant");
                writer.newLine();
                form = "Constant";
              }
            }
        }
      }
      writer.write("      Value: ");
      // Starting column for wrapping: 7 for "Value: " plus 2 * 3 for indent = 13, the width of "
      // Value: ". Changing INDENT shifts this.
      int currentPos = "Value: ".length() + 2 * INDENT.length(); // two INDENTs and "Value: "

      // write qualifier if it exists
      String chem = propWrite.getQualifier();
      if (chem != null && !chem.trim().equals("")) {
        writer.write("{" + chem + "} ");
        // Adds only the qualifier's length. The braces and trailing space are not counted.
        currentPos += chem.length();
      }

      String stringToWrite = null;
      if (propWrite instanceof FormulaProperty) {
        stringToWrite = ((FormulaProperty)propWrite).getFormulaText();
      }
      else if (propWrite instanceof UnevenlySteppedProperty) {
        StringBuffer sb = new StringBuffer();
        Array data = ((UnevenlySteppedProperty)propWrite).getData();
        DateTimeValue dtv = null;
        final int DATE_POSITION = 0;
        final int TIME_ZONE_POSITION = 1;
        final int VALUE_POSITION = 2;
        String[] values = new String[3];
        final int NUM_PARENS = 2;
        final int COMMA_SPACE = 2;
        ArrayIterator i = data.begin();
        while (!i.atEnd()) {
          dtv = (DateTimeValue)i.get();
          values[DATE_POSITION] = dtv.getDateString() + " " + dtv.getTimeString();
          values[TIME_ZONE_POSITION] = dtv.getTimeZoneString();
          values[VALUE_POSITION] = dtv.getValueString();

          // Each entry adds its three field lengths plus 4, for the two parentheses and the ", "
          // separator.
          currentPos += values[0].length() + values[1].length() + values[2].length() + NUM_PARENS + COMMA_SPACE;
          sb.append("(" + values[DATE_POSITION] + "," + values[TIME_ZONE_POSITION] + "," + values[VALUE_POSITION] + "), ");
          i.advance();
        }
        // drop the trailing comma
        sb.deleteCharAt(sb.length()-2);
        stringToWrite = sb.toString();
      }
      else if (propWrite instanceof UnevenlySteppedFromFileProperty) {
        StringBuffer sb = new StringBuffer();
        UnevenlySteppedFromFileProperty p = (UnevenlySteppedFromFileProperty)propWrite;
        sb.append("(" + p.getFileName() + ",");
        sb.append(p.getColumnName() + ",");
        sb.append(p.getDelimiter() + ")");
        stringToWrite = sb.toString();
      }
      else {
        stringToWrite = propWrite.getString(vc);
     }
     // Wraps to 78 columns, with continuation lines indented by INDENT's length. The modulo keeps
     // a long stepped value's start column below 78.
     String outputString = getFormattedString(stringToWrite, currentPos % 78, 78, INDENT.length());
      writer.write(outputString);
      writer.newLine();
      j.advance();
    }

    // post array entry info

    if ((propDesc != null) && !(propDesc.equals(""))) {
      // 19 is the width of "      Description: ", six spaces plus 13 characters.
      String outputString = getFormattedString(propDesc, 21 - 2, 78, INDENT.length());
      writer.write("      Description: " + outputString);
      writer.newLine();
    }

  }
  
}
