package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.outdoorenvt.Sink;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.DateTimeValue;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.property.UnevenlySteppedFromFileProperty;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Used to export non-model-specific objects to text format.
 */

public class ObjectExporter extends Exporter {

  /** PropertyTypes processed so far. */
  protected HashMap propertyTypes;

  /** Compartments processed so far. */
  protected HashMap compartments;
  
  /** Output stream */
  protected BufferedWriter outputStream;

  protected static final String INDENT = "   ";
  protected static final int LINE_LENGTH = 75;

  /** Exporter version. */
  private static final int EXPORTER_VERSION = 1;

  /**
   * Constructor
   */
  
  public ObjectExporter () {
    super("Object Exporter");
    // Both maps live for the exporter's lifetime. A property type or compartment written in one
    // exportObjects call is skipped in later calls on the same instance.
    propertyTypes = new HashMap (false);
    compartments = new HashMap ();
  }

  /**
   * Exports a set of objects. The user is prompted for the output
   * file; any warnings collected during the export are shown
   * afterwards.
   *
   * @param initialDir the initial directory to display
   * @param objects the set of library objects to export
   * @return true if successful, false if canceled
   * @throws Exception if trouble
   */

  public boolean exportObjects (String initialDir, Array objects) throws Exception {
      File exportFile = RootObjectGUI.getNewFile("Export Objects", getFileTypeDescription(), "", getFileExtension());
      if (exportFile != null) {
          exportObjects(objects, exportFile);
          
          return true;
      } else {
          return false;
      }
  }

  /**
   * Exports a set of objects.
   *
   * @param objects the set of library objects to export
   * @param exportFile the file to export to
   * @throws Exception if trouble
   */
  
  protected void exportObjects (Array objects, File exportFile) throws Exception {
    DebugHelper.printDebugMsg (1,"Entering exportObjects()","_ObjExp_");
    // Warnings are reset per export and shown only after the stream is closed.
    warnAcc = new MessageAccumulator (1);
    FileOutputStream fos = new FileOutputStream (exportFile);
    OutputStreamWriter osw = new OutputStreamWriter (fos);
    outputStream = new BufferedWriter (osw);
    outputStream.write ("Version: " + EXPORTER_VERSION);
    outputStream.newLine();
    ArrayIterator i = objects.begin();
    while (!i.atEnd()) {
      GUIObservable object = (GUIObservable)i.get();
      // Each object dispatches back to the export overload for its type. Overloads for unsupported
      // types throw, which ends the export at that object.
      object.export (this, true);
      i.advance();
    }
    outputStream.close();
    if (warnAcc.haveMessages()) {
      warnAcc.showSummaries (name + " Warnings");
    }
    DebugHelper.printDebugMsg (1,"Leaving exportObjects()", "_ObjExp_");
  }

  //----------------------------------------------------------------------

  /**
   * Export a GUI observable.
   *
   * @param object the object to export
   * @param objectType the object type
   * @throws Exception if trouble
   */

  protected void exportGUIObservable (GUIObservable object, String objectType) throws Exception {
    outputStream.write (objectType + ": " + object.getName());
    outputStream.newLine();

    String desc = object.getDescription();
    if (desc != null && !desc.trim().equals("")) {
      // 13 is the width of "Description: ", so wrapped lines are measured from the end of that
      // label.
      String outputString = getFormattedString(object.getDescription(), 13, 78, INDENT.length());
      outputStream.write ("Description: " + outputString);
      outputStream.newLine();
    }
  }

  /**
   * Export a propertied object.
   *
   * @param object the object to export
   * @param objectType the object type
   * @throws Exception if trouble
   */

  protected void exportPropertiedObject (PropertiedObject object, String objectType) throws Exception {
    // Mandatory and library-standard properties are skipped only for PropertyType export below.
    // All properties are still written by exportProperties.
    OrderedSet properties = object.getCloneOfProperties();
    OrderedSetIterator i = properties.begin();
    while (!i.atEnd()) {
      Property p = (Property)i.get();

      // See if any of the PropertyType's need to be exported.
      // Export only those that are not Mandatory and that are not
      // defined by the Library.

      if (p.isMandatory() || Library.isStandardPropertyName(p.getName())) {
        // skipped
      }
      else {
        PropertyType pt = p.getPropertyType();
        // Property type definitions are written before the object's own header, so each Ptype
        // block precedes the first object that uses it.
        if (propertyTypes.get (pt.getName()) == null) {
          export (pt);
          // Recorded even when export(pt) wrote nothing because the type is not editable, so that
          // type is never checked again.
          propertyTypes.add (pt.getName(), pt);
        }
      }

      i.advance();
    }
    exportGUIObservable (object, objectType);
    exportProperties (properties, object);
  }

  /**
   * Export an algorithm.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Algorithm object) throws Exception {
    exportPropertiedObject (object, "Algorithm");
    outputStream.newLine();
  }

  /**
   * Export a chemical.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Chemical object) throws Exception {
    exportPropertiedObject (object, "Chemical");
    outputStream.newLine();
  }

  /**
   * Export a compartment.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Compartment object) throws Exception {
    // Avoid exporting compartments twice.
    if (compartments.get(object) == null) {
      // Marked before writing, so a compartment shared by several composites, or also listed
      // directly, is written once.
      compartments.add (object, object);
      exportPropertiedObject (object, "Compartment");
      outputStream.newLine();
    }
  }

  /**
   * Export a composite compartment.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (CompositeCompartment object) throws Exception {
    // First, export simple compartments
    DList comps = object.getCompartments();
    DListIterator i = comps.begin();
    while (!i.equals (comps.end())) {
      // Components go through the de-duplicating export(Compartment) first, so each appears as a
      // Compartment block before the composite refers to it by name.
      export ((Compartment)i.get());
      i.advance();
    }

    exportPropertiedObject (object, "CompCompartment");
    Compartment c = null;
    DListIterator compIter = comps.begin();
    while (!(compIter.equals(comps.end()))) {
      c = (Compartment)compIter.get();
      // Components are listed by name only, in the order of getCompartments.
      outputStream.write ("  Component: " + c.getName());
      outputStream.newLine();
      compIter.advance();
    }
    outputStream.newLine();
  }
  
  /**
   * Export a library.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Library object) throws Exception {
    // Lines starting with "//" form a header with the export time and the user.name system
    // property, so two exports of the same library differ here.
    outputStream.write ("// Library: " + object.getName());
    outputStream.newLine();
    outputStream.write ("//    Date: " + new java.util.Date());
    outputStream.newLine();
    String username = System.getProperty("user.name");
    outputStream.write ("//    User: " + username);
    outputStream.newLine();
    outputStream.newLine();
  }

  /**
   * Export a link.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  
  public void export (Link object) throws Exception {
    // Do nothing
  }

  /**
   * Export an outdoor environment.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (OutdoorEnvironment object) throws Exception {
    // Throws, ending the whole export. This exporter handles only library-level objects.
    throw new TRIMException ("The ObjectExporter cannot be used for OutdoorEnvironments");
  }

  /**
   * Export a point source.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (PointSource object) throws Exception {
    exportPropertiedObject (object, "PointSource");
    outputStream.newLine();
  }

  /**
   * Export a project.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Project object) throws Exception {
    throw new TRIMException ("The ObjectExporter cannot be used for Projects");
  }

  /**
   * Export a property type.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */

  public void export (PropertyType object) throws Exception {
    // Don't export non-editable PropertyTypes.

    if (propertyTypes.get (object.getName()) == null && object.isEditable()) {
      propertyTypes.add (object.getName(), object);
      exportGUIObservable (object, "Ptype");

      String dt = object.getPropertyClassName();
      // Any "Double" class name is written as "FloatingPoint". Other names pass through unchanged.
      if (dt.equals("Double")) {  // I.e., all floating point
        dt = "FloatingPoint";
      }

      outputStream.write ("   DataType: " + dt);
      outputStream.newLine();

      outputStream.write ("      Units: " + object.getUnitsName());
      outputStream.newLine();

      String cat = object.getCategoryAsString();
      if (cat != null && !cat.trim().equals("")) {
        outputStream.write ("   Category: " + cat);
        outputStream.newLine();
      }

      String cls = object.getClassAsString();
      if (cls != null && !cls.trim().equals("")) {
        // Keeps only the text after the last dot, for example "pkg.sub.Name" becomes "Name".
        if (cls.indexOf(".",0) > -1) {
          int lastDot = cls.lastIndexOf(".");
          cls = cls.substring(lastDot + 1, cls.length());
        }
        outputStream.write ("   Class: " + cls);
        outputStream.newLine();
      }

        String def = object.getDefaultAsString();
        if (def != null && !def.trim().equals("")) {
            outputStream.write ("   DefaultValue: " + def);
            outputStream.newLine();
        }

        String min = object.getMinimumAsString();
        if (min != null && !min.trim().equals("")) {
            outputStream.write ("   Min: " + min);
            outputStream.newLine();
        }

        String max = object.getMaximumAsString();
        if (max != null && !max.trim().equals("")) {
            outputStream.write ("   Max: " + max);
            outputStream.newLine();
        }

      outputStream.newLine();
    }
  }

  /**
   * Export a scenario.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Scenario object) throws Exception {
    throw new TRIMException ("The ObjectExporter cannot be used for Scenarios");
  }

  /**
   * Export a sink.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (Sink object) throws Exception {
    throw new TRIMException ("The ObjectExporter cannot be used for Sinks");
  }

  /**
   * Export a vertical-sided volume element.
   *
   * @param object the object to export
   * @throws Exception if trouble
   */
  public void export (VerticalSidedVolumeElement object) throws Exception {
    throw new TRIMException ("The ObjectExporter cannot be used for VerticalSidedVolumeElements");
  }

  //----------------------------------------------------------------------

  /**
   * Export properties.
   *
   * @param properties the properties to export
   * @param currentObject the current object
   * @throws Exception if trouble
   */

  public void exportProperties (OrderedSet properties, PropertiedObject currentObject) throws Exception {

    Array props = new Array();

    String curName = "";
    Property curProp = null;
    
    // An empty set writes nothing.
    if (properties.isEmpty()) {
      return;
    }
    
    OrderedSetIterator i = properties.begin();
    while (!i.atEnd()) {
        curProp = (Property)i.get();
        // Unlike the LinkExporter version, every property is written, set or not. Same-named
        // properties form one block only when the set's order places them next to each other.
        if (!props.isEmpty()) {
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
        i.advance();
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

    // Starts as Constant, so a constant first value gets no Form line. Later lines appear only when the
    // form changes within the group.
    String form = "Constant";
    propWrite = (Property)props.at(0);
    outputStream.write("   Property: " + propWrite.getName());
    outputStream.newLine();

    String propDesc = propWrite.getDescription();
    ValueContext vc = new ValueContext(new Date());
    ArrayIterator j = props.begin();
    while (!j.equals(props.end())) {
      propWrite = (Property)j.get();
      if (propWrite instanceof FormulaProperty) {
        if (!form.equals("Formula")) {
          outputStream.write("      Form: Formula");
          outputStream.newLine();
          form = "Formula";
        }
      } // end if
      else {
        if (propWrite instanceof UnevenlySteppedProperty) {
          if (!form.equals("UnevenlyStepped")) {
            outputStream.write("      Form: UnevenlyStepped");
            outputStream.newLine();
            form = "UnevenlyStepped";
          }
        }
        else {
            if (propWrite instanceof UnevenlySteppedFromFileProperty) {
              if (!form.equals("InputFromFile")) {
                outputStream.write("      Form: InputFromFile");
                outputStream.newLine();
                form = "InputFromFile";
              }
            }
            else {
              if (!form.equals("Constant")) {
                outputStream.write("      Form: Constant");
                outputStream.newLine();
                form = "Constant";
              }
            }
        }
      }
      outputStream.write("      Value: ");
      // 7 for "Value: " plus 2 * 3 for indent = 13, the width of "      Value: ".
      int currentPos = "Value: ".length() + 2 * INDENT.length(); // two INDENTs and "Value: "

      // write qualifier if it exists
      String chem = propWrite.getQualifier();
      if (chem != null && !chem.trim().equals("")) {
        outputStream.write("{" + chem + "} ");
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

          // Adds the three field lengths plus 4, for the parentheses and the ", " separator.
          currentPos += values[0].length() + values[1].length() + values[2].length() + NUM_PARENS + COMMA_SPACE;
          sb.append("(" + values[DATE_POSITION] + "," + values[TIME_ZONE_POSITION] + "," + values[VALUE_POSITION] + "), ");
          i.advance();
        }
        // drop the trailing comma
        if (sb.length() > 0) {
          sb.deleteCharAt(sb.length()-2);
        }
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
     // The modulo keeps the start column below 78 after long stepped values.
     String outputString = getFormattedString(stringToWrite, currentPos % 78, 78, INDENT.length());
     outputStream.write(outputString);
      outputStream.newLine();
      j.advance();
    }

    // post array entry info

    if ((propDesc != null) && !(propDesc.equals(""))) {
      // 19 is the width of "      Description: ".
      String outputString = getFormattedString(propDesc, 21 - 2, 78, INDENT.length());
      outputStream.write("      Description: " + outputString);
      outputStream.newLine();
    }

  }

  //----------------------------------------------------------------------

  /**
   * Gets the file extension.
   *
   * @return the desired file extension
   */
  
  public String getFileExtension () {
    return "txt";
  }

  /**
   * Gets the file type description.
   *
   * @return the desired file type description
   */

  
  public String getFileTypeDescription () {
    return "TRIM Object file";
  }

  //----------------------------------------------------------------------

  public static void main (String[] args) {
    // Needs exactly two arguments, the library file and the output file. Otherwise it exits with
    // status 1.
    if (args.length != 2) {
      System.err.println ("usage: ObjectExporter <library file> <output file>");
      System.exit (1);
    }
    try {
      Library lib = Library.loadLibrary (new File (args[0]));
      ObjectExporter oe = new ObjectExporter();
      Array arr = new Array();
      // The library is the only object passed. Its contents are written only as far as
      // export(Library) writes them.
      arr.add (lib);
      File f = new File (args[1]);
      oe.exportObjects (arr, f);
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.exit (0);
  }

  /** warnings */
  private MessageAccumulator warnAcc = null;
  private static DecimalFormat decFormat = new DecimalFormat ("0.#######E000");

}
