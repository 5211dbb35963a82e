package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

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
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * This class exports the volume elements, compartments, links and
 * algorithms of an outdoor environment as delimited text.
 */
public class OutdoorEnvironmentExporter extends Exporter
{
  /**
   * Every column separator in the header and the rows comes from this field, so changing it
   * changes the whole file layout.
   */
  String delim = ";";

  /* the output stream */
  protected BufferedWriter outputStream;

  /* accumulate messages during export */
  private MessageAccumulator warnAcc = null;

  /* used to format numeric values */
  private static DecimalFormat decFormat = new DecimalFormat("0.#######E000");

  /* keep track of what's been done */
  private ArrayList doneCompartments = new ArrayList();
  private ArrayList doneAlgorithms = new ArrayList();

  // a formatter for dates
  SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm"); 

  // probably not needed
  private boolean isScenario = false;

  // keep track of last Link for connecting to Algorithm
  private Link lastLink = null;

  /** constructor. Set the reporter for describing the exporter objects.
   */
  public OutdoorEnvironmentExporter()
  {
    super("Outdoor Environment Exporter");
  }


  /********************************************************************
    Operations
   ********************************************************************/

  /**
   * Try exporting objects from a GUI
   * 
   * @param   initialDir   Initial directory to use for the FileDialog box
   * @param   objects      An aray of GUIObservable objects for export
   * @return  true if the export occurred, false if there was no file created.
   * @exception gov.zenleza.trim.util.TRIMException
   */
  public boolean exportObjects(String initialDir, Array objects)
    throws Exception
  {
     // A null file means no file was chosen; nothing is written and false is returned.
     File exportFile =
        RootObjectGUI.getNewFile("Export Outdoor Envt",
        	getFileTypeDescription(), "", getFileExtension());

      if (exportFile != null)
      {
        exportObjects(objects, exportFile);
        return true;
      }
      else
      {
        return false;
      }
  }

  /**
   * Export a set of objects to a single file.
   * 
   * @param objects the array of objects to be exported.
   * @param exportFile the file the objects should be exported to
   * 
   * @exception gov.zenleza.trim.util.TRIMException if the object is not expected,
   * 		or if no output file was created.
   */
  public void exportObjects(Array objects, File exportFile) throws Exception
  {
    // accumulate warnings during export
    this.warnAcc = new MessageAccumulator(1);

    // Connect to the output file
    FileOutputStream fos = new FileOutputStream(exportFile);
    // Written in the platform default character encoding.
    OutputStreamWriter osw = new OutputStreamWriter(fos);
    outputStream = new BufferedWriter(osw);

    // header line
    outputStream.write("ObjectType"); outputStream.write(this.delim);
    // Eight columns, each followed by the delimiter. An algorithm row fills all eight. For a link
    // from C1 in VE1 (no composite parent) to C2 in VE2 it reads
    // "<type>;VE1;;C1;VE2;C2;<name>;true". Compartment, link and volume element rows fill only the
    // leading columns.
    outputStream.write("VolumeElement(sending)"); outputStream.write(this.delim);
    outputStream.write("CompositeCompt"); outputStream.write(this.delim);
    outputStream.write("Compartment(sending)"); outputStream.write(this.delim);
    outputStream.write("ReceivingVolElt"); outputStream.write(this.delim);
    outputStream.write("ReceivingCompt"); outputStream.write(this.delim);
    outputStream.write("Algorithm"); outputStream.write(this.delim);
    outputStream.write("AlgIsEnabled"); outputStream.write(this.delim);
    outputStream.newLine();

    // now step through each modeling object and export it.
    ArrayIterator i = objects.begin();
    while( !i.atEnd() )
    {
      GUIObservable object = (GUIObservable) i.get();
      // Reset for every object so that a Scenario earlier in the list does not carry over to later
      // objects.
      this.isScenario = false;
      if ( object instanceof Scenario )
      {
	this.isScenario = true;
	object.export(this, true);
      }
      else
      {
        object.export(this, false);
      }
      i.advance();
    }

    // close the output stream
    outputStream.close();

    // show any warnings we found
   if (warnAcc.haveMessages())
    {
      // A new accumulator is created on each call, so warnings from earlier exports are not shown
      // again.
      warnAcc.showSummaries(new StringBuffer(String.valueOf(this.name))
          .append(" Warnings").toString());
    }
    DebugHelper.printDebugMsg(1, "Leaving exportObjects()", "_ObjExp_");
  }

  /**
   * Exports attributes common to all GUIObservables. (Very few common
   * attributes.)
   * 
   * @param   object      A propertied object to export.
   * @param   objectType  A string representing the type of object 
   * exported (e.g., "Chemical", "Compartment").
   */
  protected void exportGUIObservable(GUIObservable object, String objectType)
      throws Exception
  {
    // the only common attribute is the class name, and that is
    // not really exported
  }

  /**
   * Exports attributes common to all PropertiedObjects. Nothing is
   * written by this exporter.
   *
   * @param   object      A propertied object to export.
   * @param   objectType  A string representing the type of object 
   * exported (e.g., "Chemical", "Compartment").
   */
  protected void exportPropertiedObject(PropertiedObject object,
      String objectType) throws Exception
  {
    // no common attributes

  }

  /** 
   * Method to export an Algorithm.
   */
  public void export(Algorithm object) throws Exception
  {
    // object type first
    outputStream.write(object.getReadableClassName(false) + this.delim);

    // the sender and receiver of the last Link exported
    outputStream.write(getLinkString(this.lastLink));

    // the algorithm itself is a PropertyType object post-initialization,
    // much easier just to export its name
    outputStream.write(object.getName()); outputStream.write(this.delim);

    // Written as the literal true or false in the AlgIsEnabled column. This is the last field of
    // the row and, unlike the header, has no trailing delimiter.
    boolean enabled = object.isEnabled(null);
    // this is the one property of Algorithm that's used
    if (enabled)
    {
      outputStream.write("true");
    }
    else
    {
      outputStream.write("false");
    }
    outputStream.newLine();
  }

  /**
   * Method to export a Chemical.
   */
  public void export(Chemical object) throws Exception
  {
    // nothing here
    exportPropertiedObject(object, "Chemical");
  }

  /**
   * Method to export a Compartment to the represented file.
   * Exports Compartment type and IDs
   */
  public void export(Compartment object) throws Exception
  {
    // what type is this and does its parent need to be exported?
    outputStream.write(object.getReadableClassName(false)); outputStream.write(this.delim);
    // Every compartment is expected to have a parent volume element; a null one throws a
    // NullPointerException here.
    outputStream.write(object.getParentVolumeElement().getName()); outputStream.write(this.delim);
    // The CompositeCompt column is always written, empty when there is no composite parent, so the
    // name stays in the fourth column: "<type>;VE1;CC1;C1;" or "<type>;VE1;;C1;".
    if (object.getParent() instanceof CompositeCompartment)
    {
      outputStream.write(object.getParent().getName());
      outputStream.write(this.delim);
    }
    else
    {
      outputStream.write(this.delim); // just a delim for no parent compartment
    }

    // write actual Compartment ID
    outputStream.write(object.getName());
    outputStream.write(this.delim);

    outputStream.newLine();
  }

  /**
   * Method to export a CompositeCompartment
   */
  public void export(CompositeCompartment object) throws Exception
  {
    // what type is this and does its parent need to be exported?
    outputStream.write(object.getReadableClassName(false)); outputStream.write(this.delim);
    // Same layout as a Compartment row. A nested composite writes its enclosing composite in the
    // third column.
    outputStream.write(object.getParentVolumeElement().getName());  outputStream.write(this.delim);
    if (object.getParent() instanceof CompositeCompartment)
    {
      outputStream.write(object.getParent().getName());
      outputStream.write(this.delim);
    }
    else
    {
      outputStream.write(this.delim); // just a delim for no parent compartment
    }

    // write actual CompositeCompartment ID
    outputStream.write(object.getName());
    outputStream.write(this.delim);

    outputStream.newLine();
  }

  /**
   * Method to export a Library.  Ignore for this exporter.
   */
  public void export(Library object) throws Exception
  {
    return;
  }

  /**
   * Method to export a Link. The source and the link itself.
   */
  public void export(Link object) throws Exception
  {
    // the link will be connected to an Algorithm (or not), so save it
    outputStream.write(object.getReadableClassName(false) + this.delim);
    outputStream.write(getLinkString(object));
    // Remembered so that a following Algorithm row repeats this link's endpoints, so an algorithm
    // must be exported after its link. It is not reset between exportObjects() calls.
    this.lastLink = object;

    outputStream.newLine();
  }

  /** get the string of the sender and receiver for a Link */
  private String getLinkString(Link object)
  {
    // first is sender, ignore the ID number
    Compartment sender = object.getSender();
    // The sender takes three columns: volume element, composite parent or empty, and compartment
    // name.
    String senderString = sender.getParentVolumeElement().getName() + this.delim;
    if (sender.getParent() instanceof CompositeCompartment)
    {
      senderString += (sender.getParent().getName() + this.delim + sender.getName() +
		this.delim);
    }
    else
    {
      // Two delimiters in a row leave the composite column empty.
      senderString += (this.delim + sender.getName() + this.delim);

    }

    // then add the receiver
    Compartment receiver = (Compartment)object.getReceiver();
    // The receiver is cast to Compartment above, so any other receiver type fails with
    // ClassCastException. It gets only two columns, volume element and name, with no composite
    // column.
    senderString += (receiver.getParentVolumeElement().getName() + this.delim);
    senderString += (receiver.getName() + this.delim);
    return senderString;
  }

  /**
   * Method to export an OutdoorEnvironment
   */
  public void export(OutdoorEnvironment object) throws Exception
  {
    exportPropertiedObject(object, "OutdoorEnvironment");
  }

  /**
   * Method to export a PointSource
   */
  public void export(PointSource object) throws Exception
  {
    // nothing
    exportPropertiedObject(object, "PointSource");
  }

  /**
   * Method to export a Project.  This doesn't make sense for this exporter.
   * Throws a TRIMException
   */
  public void export(Project object) throws Exception
  {
    // Propagates out of exportObjects() and ends the export.
    throw new TRIMException("The Outdoor Environment Exporter cannot be used for Projects");
  }

  /**
   * Method to export a PropertyType. Ignored by this exporter.
   */
  public void export(PropertyType object) throws Exception
  {
    // doesn't need to do anything
  }

  /**
   * Method to export a Scenario.
   */
  public void export(Scenario object) throws Exception
  {
    exportPropertiedObject(object, "Scenario");
  }

  /**
   * Method to export a Sink.
   */
  public void export(Sink object) throws Exception
  {
    exportPropertiedObject(object, "Sink");
  }

  /**
   * Method to export a VerticalSidedVolumeElement
   */
  public void export(VerticalSidedVolumeElement object) throws Exception
  {
    // what type is this, and ID number
     outputStream.write(object.getReadableClassName(false)); outputStream.write(this.delim);
     // Only two columns are written; the row ends at once.
     outputStream.write(object.getName());  outputStream.write(this.delim);

    // this doesn't tie it to the next object, an algorithm, it's just that
    // the algorithm and link exports write carriage return at the end of
    // a line.
     outputStream.newLine();
  }

  /*************************************************************
  Accessors
  **************************************************************/

  /**
  * Get the file extension for files output by this exporter.
  */
  public String getFileExtension()
  {
    return "txt";
  }

  /**
  * Get string describing the file type produced by this exporter.
  */
  public String getFileTypeDescription()
  {
    return "TRIM Property file";
  }

  /**
   * Drives the exporter for quick and easy debugging by command line and running
   * under debugger. Writes output to the given file.
   *
   * @param args - filenames: <library> <output>
   */
  public static void main(String[] args)
  {
    if (args.length != 2)
    {
        System.err.println("usage: Outdoor Environment Exporter <library file> <output file>");
        System.exit(1);
    }

    try
    {
        Library lib = Library.loadLibrary(new File(args[0]));
	OutdoorEnvironmentExporter oe = new OutdoorEnvironmentExporter();
        Array arr = new Array();
	// Wrapped in an Array because exportObjects() takes a list of objects.
	arr.add(lib);
	File f = new File(args[1]);
	oe.exportObjects(arr,f);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }

    System.exit(0);
  }

}
