package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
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
import gov.zenleza.trim.outdoorenvt.SpatialStructure;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.Chooser;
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
import java.util.Vector;

/**
 * This class exports Properties from an object (and child objects) to a text
 * file.
 *
 */
public class PropertyExporter extends Exporter {
	/**
	 * Separates fields on every output line, the header included.
	 */
	String delim = ";";
    protected BufferedWriter outputStream;
    private MessageAccumulator warnAcc = null;
    private static DecimalFormat decFormat = new DecimalFormat("0.#######E000");
    /**
     * Filled by export(Compartment) and export(Algorithm). Cleared at the start of each
     * exportObjects(Array, File) call, so they span a single export.
     */
    private ArrayList doneCompartments = new ArrayList();
    private ArrayList doneAlgorithms = new ArrayList();
    /**
     * Change dates are written to the minute, in 24-hour time.
     */
    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
    private boolean isScenario = false;
    /**
     * A null pTypeFilter writes every property. Otherwise only properties whose readable data type
     * equals it are written.
     */
    private String pTypeFilter = null;
    
    
    /**
     * Class constructor.
     * 
     */
    public PropertyExporter() {
    	super("Property Exporter");
    }


    /**
     * This method exports properties.
     *
     * @param initialDir String that is the initial directory to open when
     *          exporting.
     * @param objects Array of objects to be exported.
     * @exception Exception
     * @return Returns true if the objects were exported, false otherwise.
     */
    public boolean exportObjects(String initialDir, Array objects)
    		throws Exception {
    	// "All" leads the choice list and the readable types follow in reverse order, so types {A,
    	// B, C} show as All, C, B, A. The capacity of types.length + 1 makes room for "All".
    	String[] types = PropertyType.getReadableTypes();
        Vector typeVector = new Vector(types.length + 1);
        typeVector.add("All");
        for (int i = types.length - 1; i >= 0; --i) {
            typeVector.add(types[i]);
        }
        Vector filter = Chooser.chooseNonGUIObservable("Property Export Filter",
        	"Select the Property Type that you would like to export.",
        	typeVector, false);
        // A cancelled or empty choice returns false before any file is asked for.
        if ((filter != null) && (filter.size() > 0)) {
        	String aType = (String) filter.elementAt(0);
        	pTypeFilter = aType;
        	// "All" maps back to null, which turns the filter off.
        	if (pTypeFilter.equals("All")) {
        		pTypeFilter = null;
        	}
        } else {
            return false;
        }

   		// The filter is chosen before the file. A cancelled file dialog therefore still leaves
   		// pTypeFilter set from this run.
   		File exportFile = RootObjectGUI.getNewFile("Export Properties",
        		getFileTypeDescription(), "", getFileExtension());

        if (exportFile != null) {
        	exportObjects(objects, exportFile);
        	return true;
        }
       	return false;
    }


    /**
     * This method exports properties.
     *
     * @param objects Array of objects to be exported.
     * @param exportFile File to write the output to.
     * @exception Exception
     */
    public void exportObjects(Array objects, File exportFile)
    		throws Exception {
        // (Re)initialize a MessageAccumulator for holding any
    			//  warning messages generated during the export
    			warnAcc = new MessageAccumulator(1);
    			doneCompartments.clear();
    			doneAlgorithms.clear();

    			// FileOutputStream truncates an existing file. The writer uses the platform
    			// default encoding.
    			FileOutputStream fos = new FileOutputStream(exportFile);
    			OutputStreamWriter osw = new OutputStreamWriter(fos);

    			outputStream = new BufferedWriter(osw);

    			// Write column headers
    			outputStream.write("ObjectType");
    			// The header has nine columns. Each property line also has nine, because the
    			// prefix supplies both ObjectType and ObjectName.
    			outputStream.write(delim);
    			outputStream.write("ObjectName");
    			outputStream.write(delim);
    			outputStream.write("PropertyName");
    			outputStream.write(delim);
    			outputStream.write("SpecificChemical");
    			outputStream.write(delim);
    			outputStream.write("PropertyValue");
    			outputStream.write(delim);
    			outputStream.write("Units");
    			outputStream.write(delim);
    			outputStream.write("DataType");
    			outputStream.write(delim);
    			outputStream.write("DateLastChanged");
    			outputStream.write(delim);
    			outputStream.write("Description");
    			outputStream.newLine();

    			// Write the object(s) to be exported
    			ArrayIterator i = objects.begin();
    			while (!i.atEnd()) {
    				GUIObservable object = (GUIObservable) i.get();
    				// Reset for every object so it only reflects the current one.
    				isScenario = false;
    				// Libraries and Scenarios call export with true; every other object calls it
    				// with false.
    				if (object instanceof Library) {
    		            object.export(this, true);
    				} else if (object instanceof Scenario) {
    					isScenario = true;
    					object.export(this, true);
    				} else {
    					object.export(this, false);
    				}
    				i.advance();
    			}   // This is the end of the writing of the Objects

    			outputStream.close();

    			// Write the message accumulator data, if necessary
    			if (warnAcc.haveMessages()) {
    				warnAcc.showSummaries(name + " Warnings");
    			}

    			// Only reached when every object exported without an exception.
    			DebugHelper.printDebugMsg(1, "Leaving exportObjects()", "_ObjExp_");
    }

    	        /**
    	         * This method overrides a more general method so that nothing is
    	         * written for objects that are not PropertiedObject instances.
    	         *
    	         * @param object GUIObservable to be exported.
    	         * @param objectType String specifying the type of object being exported.
    	         * @throws Exception
    	         */
    	        protected void exportGUIObservable(GUIObservable object, String objectType)
    	            throws Exception {
    	        }


    	                        /**
    	                         * This method writes one line for each property of the object
    	                         * that passes the property type filter.
    	                         *
    	                         * @param object PropertiedObject having the properties to be exported.
    	                         * @param objectType String describing the exported object.
    	                         */
    	                        protected void exportPropertiedObject(PropertiedObject object,
    	                                                              String objectType)
    	                            throws Exception {
    	                        	String valueString;

    	                            //  Get the properties for this object and write them.
    	                            OrderedSet properties = object.getCloneOfProperties();

    	                        	// A readable class name X and a toString() of Y give the
    	                        	// prefix "X;Y". It stands for the first two header columns.
    	                        	String prefix = object.getReadableClassName(false) + delim + object.toString();
    	                        	String parentName = "";

    	                            if (object instanceof SpatialStructure) {
    	                            }

    	                            PropertyType pt;
    	                            Property p;
    	                            for (OrderedSetIterator i = properties.begin(); !i.atEnd(); i.advance()) {
    	                                p = (Property) i.get();
    	                                // The property type is only looked up when a filter is
    	                                // set; pt is assigned inside the condition.
    	                                if ((pTypeFilter == null) || ((pt = p.getPropertyType()).getReadableDataType().equals(pTypeFilter))) {
	    	                                // Write Property definition - all string type
	    	                                valueString = p.getString(null);
	    	                                if (p instanceof FormulaProperty) {
	    	                                	valueString = ((FormulaProperty) p).getFormulaText();
	    	                                }

	    	                                outputStream.write(prefix);
	    	                                outputStream.write(delim);
	    	                                outputStream.write(p.getName());
	    	                                outputStream.write(delim);
	    	                                outputStream.write(p.getQualifier());
	    	                                outputStream.write(delim);
	    	                                // A null value is written as "Not Specified", so the
	    	                                // value column is never empty.
	    	                                if (valueString == null) {
	    	                                	outputStream.write("Not Specified");
	    	                                } else {
	    	                                	outputStream.write(valueString);
	    	                                }
	    	                                outputStream.write(delim);
	    	                                outputStream.write(p.getUnitsName());
	    	                                outputStream.write(delim);
	    	                                outputStream.write(p.getReadableClassName(false));
	    	                                outputStream.write(delim);
	    	                                // Example layout: a change at five past two in the
	    	                                // afternoon is written as HH:mm "14:05" after the date
	    	                                // part.
	    	                                outputStream.write(formatter.format(p.getChangeDate()));
	    	                                outputStream.write(delim);
	    	                                // trim() removes only leading and trailing whitespace,
	    	                                // so a line break in the middle of a description still
	    	                                // splits the row.
	    	                                outputStream.write(p.getDescription().trim());
	    	                                outputStream.newLine();
    	                                }
    	                            }
    	                        }

    	                        /**
    	                         * This method overrides a more general method in order to export
    	                         * each Algorithm only once.
    	                         *
    	                         * @param object Algorithm to be exported.
    	                         * @throws Exception
    				 */

    	                        public void export(Algorithm object)
    	                    throws Exception {
    	                		// contains() compares with equals(), so an Algorithm reached from
    	                		// several objects is written only once.
    	                		if (doneAlgorithms.contains(object)) {
    	                			return;
    	                		}
    	                        exportPropertiedObject(object,
    	                            "Algorithm");
    	                        // The Algorithm is marked only after a successful write, so if
    	                        // exportPropertiedObject throws, a later call tries it again.
    	                        doneAlgorithms.add(object);
    	                    }

    	                    /**
    	                     * This method overrides a more general method in order to write only
    	                     * certain things.
    	                     *
    	                     * @param object GUIObservable to be exported.
    	                     * @throws Exception
    	                     */
    	                    public void export(Chemical object)
    	                        throws Exception {
    	                        exportPropertiedObject(object,
    	                            "Chemical");
    	                    }
    	                    /**
    	                     * This method overrides a more general method in order to write only
    	                     * certain things.
    	                     *
    	                     * @param object GUIObservable to be exported.
    	                     * @throws Exception
    	                     */


    	                public void export(Compartment object)
    	                    throws Exception {
             		// Same once-only rule as for Algorithms, using doneCompartments.
             		if (doneCompartments.contains(object)) {
            			return;
            		}
                    exportPropertiedObject(object,
                        "Compartment");
                    // The Compartment is marked only after its rows were written.
                    doneCompartments.add(object);
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(CompositeCompartment object)
                    throws Exception {
                    exportPropertiedObject(object,
                        "CompCompartment");
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(Library object)
                    throws Exception {
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(Link object)
                    throws Exception {
                    exportPropertiedObject(object, "Link");
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(OutdoorEnvironment object)
                    throws Exception {
                    exportPropertiedObject(object,
                        "OutdoorEnvironment");
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(PointSource object)
                    throws Exception {
                    exportPropertiedObject(object,
                                           "PointSource");
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(Project object)
                    throws Exception {
                    // Any Project among the exported objects aborts the whole export with this
                    // exception.
                    throw new TRIMException(
                        "The Property Exporter cannot be used for Projects");
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things. Do nothing since output handled in exportPropertiedObject.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(PropertyType object)
                    throws Exception {
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(Scenario object)
                    throws Exception {
                    exportPropertiedObject(object, "Scenario");
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(Sink object)
                    throws Exception {
                    exportPropertiedObject(object, "Sink");
                }

                /**
                 * This method overrides a more general method in order to write only
                 * certain things.
                 *
                 * @param object GUIObservable to be exported.
                 * @throws Exception
                 */
                public void export(VerticalSidedVolumeElement object)
                    throws Exception {
                    exportPropertiedObject(object, "VolumeElement");
                }

                /**
                 * Given without the leading dot.
                 */
                public String getFileExtension() {
            	    return "txt";
                }

                public String getFileTypeDescription() {
                    return "TRIM Property file";
                }

                /**
                 * Call with library file name and output file name as arguments.
                 * @param args String[]
                 */
                public static void main(String[] args) {

                    // Exactly two arguments are needed; anything else prints the usage and exits
                    // with status 1.
                    if (args.length != 2) {
                        System.err.println(
                            "usage: Property Exporter <library file> <output file>");
                        System.exit(1);
                    }

                    try {
                        // The chooser step is skipped here, so pTypeFilter stays null and every
                        // property is written.
                        Library lib = Library.loadLibrary(new java.io.File(args[0]));
                        PropertyExporter oe = new PropertyExporter();

                        Array arr = new Array();
                        arr.add(lib);

                        java.io.File f = new java.io.File(args[1]);

                        // Write the file
                        oe.exportObjects(arr, f);
                    } catch (Exception e) {
                        // Failures only print a stack trace; the process still exits with status
                        // 0.
                        e.printStackTrace();
                    }

                    // The explicit exit ends the JVM whatever non-daemon threads remain.
                    System.exit(0);
                }

}
