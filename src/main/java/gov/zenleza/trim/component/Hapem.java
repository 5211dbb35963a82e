package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.fate.SimulationOutcome;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

/**
 * This class represents a Hapem meta-model in TRIM.  
 * 
 */
public class Hapem extends PropertiedObject implements Cloneable,
        Serializable {
    // The observed scenario to which I belong (the expoScenario, not the
    //  parentScenario)
    private ExpoScenario expoScenario = null;

    // the total number of simulation runs started
    private transient int numSimulationRuns = 0;

    // the Java run-time so that we can call external programs
    private static Runtime myRuntime = Runtime.getRuntime();

    // the currently running Java Process, so that we can stop it
    private static Process currentProcess = null;

    //used to determine if the simulation was stopped by the user
    static boolean wasStopped;

    /* Property types for Hapem */
    public static final String HAPEM_EXECUTABLE_DIR = "DirectoryForHapemExecutables";

    public static final String HAPEM_INPUT_DIRECTORY = "DirectoryForInputFiles";

    public static final String HAPEM_OUTPUT_DIRECTORY = "DirectoryForOutputFiles";

    public static final String HAPEM_ACTIVITY_FILE = "InputActivityFile";

    public static final String HAPEM_AIR_QUALITY_FILE = "InputAirQualityFile";

    public static final String HAPEM_FACTORS_FILE = "InputFactorsFile";

    public static final String HAPEM_COMMUTE_FILE = "InputCommutingFile";

    public static final String HAPEM_POPULATION_FILE = "InputPopulationFile";

    public static final String HAPEM_STATE_FIP_FILE = "OutputStateFipFile";

    public static final String HAPEM_LOG_FILE = "OutputLogFile";

    public static final String HAPEM_EXPOSURE_FILE_A = "OutputExposureFileA";

    public static final String HAPEM_EXPOSURE_FILE_D = "OutputExposureFileD";

    public static final String HAPEM_COUNTER_FILE = "OutputCounterFile";

    public static final String HAPEM_A_FILE = "PrefixForExposureFiles";

    public static final String HAPEM_B_FILE = "PostProcBOutputFile";

    public static final String HAPEM_MISTRACT_FILE = "OutputMistractFile";

    public static final String HAPEM_PARAMETER_FILE = "OutputParameterFile";

    public static final String HAPEM_POLLUTANT = "Pollutant";

    public static final String HAPEM_UNITS = "Units";

    public static final String HAPEM_YEAR = "Year";

    public static final String HAPEM_SAROD = "SAROD";

    public static final String HAPEM_REGION_1 = "Region1";

    public static final String HAPEM_REGION_2 = "Region2";

    public static final String HAPEM_NUM_DAY_TYPES = "NumberOfDayTypes";

    public static final String HAPEM_NUM_MICROS = "NumberOfMicroenvts";

    public static final String HAPEM_NUM_ACTIVITY_TIME_BLOCKS = "NumberOfActivityFileTimeBlocks";

    public static final String HAPEM_NUM_AIRQUAL_TIME_BLOCKS = "NumberOfAnalysisTimeBlocks";

    public static final String HAPEM_NUM_GROUPS = "NumberOfDemographicGroups";

    public static final String HAPEM_NUM_SOURCE_CATS = "NumberOfSourceCategories";

    public static final String HAPEM_DO_COMMUTE = "IncludeCommuting";

    public static final String HAPEM_BACKGROUND = "BackgroundConcentration";

    /*
     * the properties that have filenames, and the types of the Hapem parameter
     * file indices
     */
    private static Array inputFileTypes;

    private static Array outputFileTypes;

    private static Array paramTypes;

    private static Array dirFileTypes;

    /*
     * these HashMaps allow the conversion between property names and Hapem
     * parameter file keys
     */
    private static HashMap typeToHapemParam = new HashMap();

    private static HashMap hapemParamToType = new HashMap();

    static final long serialVersionUID = 1L;
    
    /**
     * List of mandatory properties for Hapem
     */
    private static DList mandatoryProps;

    /**
     * List of mandatory property types for Hapem
     */
    private static DList mandatoryTypes;

    // static block to create the mandatory property types
    static {
        // Building the types also fills the file-type arrays and both name maps, which must exist
        // before any instance resolves a file. The property lists are then dropped and rebuilt
        // lazily by getMandatoryProperties.
        createMandatoryProperties();
        mandatoryProps = null;
        mandatoryTypes = null;
    }

    /**
     * Constructs a new Hapem object with the passed name and expoScenario.
     * 
     * @param name
     *            the user-defined name of the object.
     * @param scenario
     *            for the ExpoScenario to which this model is a part.
     */
    public Hapem(String name, ExpoScenario scenario) {
        super(name);

        this.expoScenario = scenario;
    }

    /**
     * Creates and returns a shallow copy of the object.  The copy must
     * share the same scenario as the original.  That pretty much make a 
     * shallow copy the only option.
     * 
     * @return a reference to the newly created Hapem.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone() already copies the scenario reference. The copy keeps sharing it with the
        // original and does not get a scenario of its own.
        Hapem newObject = (Hapem) super.clone();

        //use the same parent scenario to keep everything consistent
        newObject.expoScenario = this.expoScenario;

        return newObject;
    }

    /**
     * Returns the readable class name.
     * 
     * @return an empty string, singular or plural.
     */
    public String getReadableClassName(boolean plural) {
        return plural ? "" : "";
    }
    
    /**
     * Adds Property and one or more PropertyType to the list of mandatory
     * properties
     * @param newType
     * @param whichType
     * @param hapemValue
     */
    private static void addNewMandatoryProperty(PropertyType newType, 
            Array whichType, String hapemValue) {
        // The order in which types are added to whichType is the order of their lines in the
        // parameter file written by createParameterFile.
        mandatoryTypes.add(newType);
        Property newProperty = Property.createNewProperty("", newType, true);
        mandatoryProps.add(newProperty);
        whichType.add(newType.getName());
        // The key keeps its trailing spaces so the " = " signs line up in the parameter file. The
        // reverse map uses the trimmed key, e.g. "units      " is stored under "units". Directory
        // properties map to "" and are never written, since dirFileTypes is not iterated.
        typeToHapemParam.add(newType.getName(), hapemValue);
        hapemParamToType.add(hapemValue.trim(), newType.getName());

    }

    protected DList getMandatoryProperties() {
        // A rebuild makes new Property objects and new file-type arrays. The two conversion maps
        // are never cleared, so each rebuild adds the same keys to them again.
        if (mandatoryProps == null)
            createMandatoryProperties();
        return mandatoryProps;
    }

    /**
     * Creates all of the static PropertyTypes and Properties required for Hapem.
     */
    private static void createMandatoryProperties() {
        boolean error = false;

        mandatoryProps = new DList();
        mandatoryTypes = new DList();

        inputFileTypes = new Array();
        outputFileTypes = new Array();
        paramTypes = new Array();
        dirFileTypes = new Array();


        //Hapem input and directory files
        addNewMandatoryProperty(new PropertyType(
                HAPEM_INPUT_DIRECTORY,
                "Directory for Hapem input files.  This will be prepended to "
                        + "individual input files."
                        + "The value for this depends on where you unzipped HAPEM. "
                        + "e.g. C:\\trim\\hapem4\\input", "String", "", "", "",
                "", false), dirFileTypes, "");
        addNewMandatoryProperty(new PropertyType(HAPEM_EXECUTABLE_DIR,
                "The directory that contains the executable programs for "
                        + "HAPEM.  If an absolute path is not given, the file will be "
                        + "searched for in the input directory.  "
                        + "The value for this depends on where you unzipped HAPEM. "
                        + "e.g. C:\\trim\\hapem4\\programs", "String", "", "", "", "",
                false), dirFileTypes, "");
        addNewMandatoryProperty(new PropertyType(HAPEM_OUTPUT_DIRECTORY,
                "This will be prepended to the output file names if it is set.  "
                        +
                        "The value for this depends on where you unzipped HAPEM. e.g. "
                        + "C:\\trim\\hapem4\\output", "String", "", "", "",
                "", false), dirFileTypes, "");
        addNewMandatoryProperty(new PropertyType(HAPEM_ACTIVITY_FILE,
                "Activity data, e.g. from CHAD." + "Example = durhw.txt",
                "String", "durhw.fix.txt", "", "", "", false),
                inputFileTypes, "activity file     ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_AIR_QUALITY_FILE,
                        "Air quality concentration estimates - e.g., "
                                + "from ASPEN.   This is pollutant "
                                + "specific.  Example = airqual\\con45201.txt",
                "String", "", "", "", "", false), inputFileTypes,
                "air quality file  ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_FACTORS_FILE,
                "File containing factors used to estimate a microenvironmental "
                        + "concentration from an outdoor concentration. "
                        + "This is pollutant specific.  Example = factor\\con45201.fact.txt",
                "String", "", "", "", "", false), inputFileTypes,
                "factors files     ");
        addNewMandatoryProperty(new PropertyType(HAPEM_POPULATION_FILE,
                "Population data (e.g. from 1990 census)." + "  Example = ccomensus.txt",
                "String", "comcensus.txt", "", "", "", false),
                inputFileTypes, "population file   " );
        addNewMandatoryProperty(new PropertyType(
                HAPEM_COMMUTE_FILE,
                "Commuting information.  Example = allcomm.txt",
                "String", "allcomm.txt", "", "", "", false),
                inputFileTypes, "commuting file   ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_LOG_FILE,
                "The log file contains the output of the HAPEM programs as "
                        + "they run.  This file is particularly useful if something goes"
                        + " wrong during the run.  ", 
                "String", 
                "HapemLog.txt", 
                "", 
                "", 
                "", 
                false), 
                outputFileTypes, 
                "log file          ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_EXPOSURE_FILE_A,
                "Contains exposures output from HAPEM for all groups"
                        + " with races combined. Will only contain the output for total"
                        + " number of airtracts less than or"
                        + "equal to 31000."
                        + " File name is not currently controlled by GUI. "
                        + "Example value = prefix45201.01.a.dat", "String", "",
                "", "", "", false), outputFileTypes, "exposure file a   ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_EXPOSURE_FILE_D,
                "Contains exposures output from HAPEM for all groups"
                        + " with races combined. Will only contain the output for total"
                        + " number of airtracts less than or"
                        + "more than 31000.  File name is not currently controlled by GUI. "
                        + "Example value = prefix45201.01.d.dat", "String", "",
                "", "", "", false), outputFileTypes, "exposure file d   ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_COUNTER_FILE,
                "Counter file.  Contains the total number of CHAD entries in "
                        + "the input and output files. Example value = counter.dat", "String",
                "counter.dat", "", "", "", false), outputFileTypes, "counter file      ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_A_FILE,
                "String that precedes the name of the exposure output files. ",
                "String", "", "", "", "", false),
                paramTypes, "afile             ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_MISTRACT_FILE,
                "Shows population tracts not matched by home tracts."
                        + "  Example value = mistract.dat ", "String",
                "mistract.dat", "", "", "", false), outputFileTypes,
                "mistract file     ");
        addNewMandatoryProperty(new PropertyType(HAPEM_STATE_FIP_FILE,
                "A table of State / FIP codes."
                        + "  Example = statefip.dat", "String",
                "statefip.dat", "", "", "", false), outputFileTypes,
                "statefip file     ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_PARAMETER_FILE,
                "The file used to communicate parameters for configuring"
                        + " the HAPEM runs, such as input file names, output file names, and other"
                        + " parameters.", 
                "String", 
                "HapemParams.txt", 
                "", 
                "", 
                "", 
                false),
                outputFileTypes, 
                "parameter file    ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_POLLUTANT,
                "Name of pollutant to be modeled.  Example value = benzene",
                "String", "", "", "", "", false), paramTypes,
                "pollutant  ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_UNITS,
                "Units for pollutant being modeled.  Example value = ug/m3",
                "String", "", "", "", "", false), paramTypes, "units      ");
        addNewMandatoryProperty(new PropertyType(HAPEM_SAROD,
                "SAROD code for pollutant.  Example value = 45201", "String",
                "", "", "", "", false), paramTypes, "sarod      ");
        addNewMandatoryProperty(new PropertyType(HAPEM_REGION_1,
                "First Region.  Example value = 1", "Integer", "", "n/a",
                "", "1", false), paramTypes, "region1    ");
        addNewMandatoryProperty(new PropertyType(HAPEM_REGION_2,
                "Second Region. Example value = 2", "Integer", "", "n/a",
                "", "2", false), paramTypes, "region2    ");
        addNewMandatoryProperty(new PropertyType(HAPEM_YEAR,
                "Four digit year being modeled.  Example value = 1990",
                "Integer", "", "YYYY", "2300", "1970", false), paramTypes,
                "year       ");
        addNewMandatoryProperty(new PropertyType(HAPEM_NUM_DAY_TYPES,
                "Number of day types.  Example value = 3", "Integer", "",
                "N/A", "", "1", false), paramTypes, "ntype      ");
        addNewMandatoryProperty(new PropertyType(HAPEM_NUM_ACTIVITY_TIME_BLOCKS,
                "Number of time blocks per day in CHAD file. Example value = 24",
                "Integer", "24", "N/A", "", "1", false),
                paramTypes, "nblock     ");
        addNewMandatoryProperty(new PropertyType(HAPEM_NUM_AIRQUAL_TIME_BLOCKS,
                "Number of time blocks per day in air quality file."
                        + "  Example value = 8", "Integer", "", "N/A", "", "1",
                false), paramTypes, "hblock     ");
        addNewMandatoryProperty(new PropertyType(
                HAPEM_NUM_MICROS,
                "The number of distinct microenvironments in the simulation."
                        + "  Example value = 37", "Integer", "37", "N/A", "127",
                "1", false), paramTypes, "nmicro     ");
        addNewMandatoryProperty(new PropertyType(HAPEM_NUM_GROUPS,
                "Number of demographic groups. Example value = 50", "Integer",
                "50", "N/A", "", "1", false), paramTypes, "ngroup     ");
        addNewMandatoryProperty(new PropertyType(HAPEM_NUM_SOURCE_CATS,
                "Number of source categories. Example value = 4", "Integer",
                "4", "N/A", "", "1", false), paramTypes, "nsource    ");
        addNewMandatoryProperty(new PropertyType(HAPEM_DO_COMMUTE,
                "Include commuting in the simulation? Example value = true",
                "Boolean", "true", "", "", "", false), paramTypes,
                "commute    ");
        addNewMandatoryProperty(new PropertyType(HAPEM_BACKGROUND,
                "The background pollutant concentration. Example value = 0.0",
                "Double", "0.0", "Unknown", "", "0", false), paramTypes,
                "backg      ");


        // Every mandatory type starts out with its changed flag cleared once construction is done.
        DListIterator i = mandatoryTypes.begin();
        while (!i.atEnd()) {
            PropertyType ptype = (PropertyType) i.get();
            ptype.setChanged(false);
            i.advance();
        }
    }


    /**
     * Sets the human-readable name associated with this object.
     * 
     * @param newName
     *            the new name.
     * @return the CommandResult of the superclass command.
     */
    public CommandResult setNameCmd(String newName) {
        return super.setNameCmd(newName);
    }

    /**
     * Returns the total number simulation runs started with this Hapem instance.
     * 
     * @return total number simulation runs
     */
    public int getNumSimulationRuns() {
        // Counts calls to advanceNumRuns; runCmd does not increment it. Being transient, it
        // restarts at 0 after deserialization.
        return numSimulationRuns;
    }

    /**
     * Gets the File containing the passed in output file property
     * 
     * @param fileType
     *            The name of the output file property to get
     * @return the file specified by the property, resolved against the output
     *         directory if it is set.
     */
    public File getOutputFile(String fileType) throws Exception {

        if (outputFileTypes.indexOf(fileType) < 0) {
            // this is a programming error -- you have asked for
            //  a file that was not in the list of output files
            //  set up when the input and output files were created
            DebugHelper.debugAssert(
                    false,
                    fileType
                            + " is not an output file property for HAPEM");
        }

        String fileName = getStringProperty(fileType, null);
        // An unset or empty output file property yields null rather than an exception.
        if (fileName == null || fileName.length() == 0) {
            return null;
        }

        // if this is an absolute path, don't add the directory
        if (new File(fileName).isAbsolute() || fileName.charAt(0) == File.separatorChar) {
            return new File(fileName);
        }

        File outDir = getOutputDirectory();
        if (outDir != null) {
            return new File(outDir, fileName);
        }

        return new File(fileName);
    }

    /**
     * Gets the a File containing the passed in input file property
     * 
     * @param fileType
     *            The name of the input property to get
     * @return the file specified by the property, resolved against the datafile
     *         directory if it is set.
     */
    public File getInputFile(String fileType) throws Exception {
        // The value is read before the membership check, and an input file property is expected to
        // be set here.
        String fileName = getStringProperty(fileType, null);

        if (inputFileTypes.indexOf(fileType) < 0) {
            // this is a programming error -- you have asked for
            //  a file that was not in the list of input files
            //  set up when the input and output files were created
            DebugHelper.debugAssert(
                    false,
                    fileType
                            + " is not an input file property for HAPEM");
        }

        // if this is an absolute path, don't add the directory
        if (new File(fileName).isAbsolute() || fileName.charAt(0) == File.separatorChar) {
            return new File(fileName);
        }

        File inDir = getInputDirectory();
        if (inDir != null) {
            return new File(getInputDirectory(), fileName);
        }

        return new File(fileName);
    }

    /**
     * Gets the File for the passed in executable program
     * 
     * @param progName
     *            the executable program for which to return the Java File for
     * @return the File containing the program to be executed. It is resolved
     *         against the directory containing the executables.
     */
    public File getExecutableFile(String progName) throws Exception {
        // If the directory property is unset, File(null, progName) resolves progName against the
        // working directory.
        String execDir = getStringProperty(HAPEM_EXECUTABLE_DIR, null);

        return new File(execDir, progName);
    }

    public boolean hasQualifier() {
        return false;
    }

    /**
     * Returns the output directory as a File, or null if it is not set.  The
     * directory is obtained from the Hapem output directory property.  This
     * may return null and that is OK.
     * 
     * @return the output directory.  May be null if the property is not set
     * or is empty.
     */
    public File getOutputDirectory() throws Exception {
        String outputDir = getStringProperty(HAPEM_OUTPUT_DIRECTORY, null);
        // An empty string is treated the same as an unset property, so the file name is not
        // prefixed with "".
        if (outputDir == null || outputDir.length() == 0 || outputDir.equals("<Unset>")) {
            return null;
        }

        return new File(outputDir);
    }

    /**
     * Returns the input file directory as a File, or null if it is not set.  
     * The directory is obtained from the Hapem input directory property.  This
     * may return null and that is OK.
     * 
     * @return the input directory.  May be null if the property is not set
     * or is empty.
     */
    public File getInputDirectory() throws Exception {
        String inputDir = getStringProperty(HAPEM_INPUT_DIRECTORY, null);
        // An empty string counts as unset here too.
        if (inputDir == null || inputDir.length() == 0 || inputDir.equals("<Unset>")) {
            return null;
        }
        return new File(inputDir);
    }

    public ExpoScenario getExpoScenario() {
        return expoScenario;
    }

    public void export(Exporter exporter, boolean exportChildren)
            throws Exception {
        exporter.export(this);
    }

    /**
     * Not synchronized; increments from separate threads can be lost.
     */
    public void advanceNumRuns() {
        numSimulationRuns++;
    }

    /**
     * Goes through and verifies all of the properties for the HAPEM model,
     * checking that input files are readable, that output directories are
     * writable and that the HAPEM executable exists.
    */
    public void initializeForSimulation(
            Array unsetObjects,
            Array unsetProperties,
            MessageAccumulator simErrors,
            MessageAccumulator simWarnings) throws PropertyNotFoundException,
            UnsetPropertyException, InvalidPropertyValueException, Exception {

        Property prop;

        boolean commute=false;

        // Get commute boolean if it is set
        Property commuteProp = getPropertyNoException(HAPEM_DO_COMMUTE,"");
        // commute stays false unless the property has been given a value.
        if(commuteProp.isSet()){
            commute = getBooleanProperty(HAPEM_DO_COMMUTE, null);

        }

        DListIterator i = getMandatoryProperties().begin();
        while (!i.atEnd()) {
            prop = (Property) i.get();

            // these properties are not verified
            if (prop.getName().equals(HAPEM_B_FILE) ||
                    prop.getName().equals(HAPEM_EXPOSURE_FILE_A) ||
                    prop.getName().equals(HAPEM_EXPOSURE_FILE_D) ||
                    prop.getName().equals(HAPEM_INPUT_DIRECTORY) ||
                    prop.getName().equals(HAPEM_OUTPUT_DIRECTORY)) {
            }
            // if it is an input file, check that it is readable
            else if (inputFileTypes.indexOf(prop.getName()) >= 0) {
                boolean propIsSet =
                        verifyPropertySet(prop.getName(), "", expoScenario
                                .getParentScenario(), this, null, null,
                                unsetObjects, unsetProperties, simErrors,
                                simWarnings);
                // The file is only checked when verifyPropertySet reports the property set, so an
                // unset input file is not also reported as unreadable.
                if (propIsSet) {
                    File inFile = getInputFile(prop.getName());

                    // The path must exist, be a regular file (a directory fails) and be readable.
                    if (!(inFile.exists() && inFile.isFile() && inFile
                            .canRead()))
                        simErrors
                                .add("Input file error", "Input file "
                                        + inFile.getAbsolutePath()
                                        + " does not exist or is not a readable file");
                }
            }
            // if it is an output file, check that its directory is writeable
            else if (outputFileTypes.indexOf(prop.getName()) >= 0) {
                boolean propIsSet =
                        verifyPropertySet(prop.getName(), "", expoScenario
                                .getParentScenario(), this, null, null,
                                unsetObjects, unsetProperties, simErrors,
                                simWarnings);
                if (propIsSet) {
                    File outFile = getOutputFile(prop.getName());

                    // Only the parent directory is checked; the output file itself need not exist
                    // yet.
                    if (outFile == null
                            || !outFile.getAbsoluteFile().getParentFile().exists()
                            || !outFile.getAbsoluteFile().getParentFile().canWrite()) {
                        simErrors
                                .add("Output file error", "Output directory "
                                        + outFile.getParent()
                                        + " does not exist or is not a writable directory");
                    }
                }
            }
            // otherwise just make sure it is set
            else
                verifyPropertySet(prop.getName(), "", expoScenario
                        .getParentScenario(), this, null, null, unsetObjects,
                        unsetProperties, simErrors, simWarnings);

            i.advance();
        }

        // Only hapem.exe is checked here. The programs that runCmd runs are resolved separately,
        // one by one.
        File hapem = getExecutableFile("hapem.exe");
        if (!hapem.exists()) {
            simErrors.add("Executable not found",
                    "The executable file " + hapem.getAbsolutePath()
                            + " was not found.\n" +
                            "Try changing the value of the property "
                            + HAPEM_EXECUTABLE_DIR);
        }



    }

    /**
	 * Not used for Hapem. 
	 */
    public CommandResult createSimulationCmd(String name,
            Scenario scenario, Boolean doSimulation,
            Boolean doVerification, Boolean isPartOfMultiRun,
            SimulationOutcome outcome) {
        // Always reports success and creates nothing. Hapem runs through runCmd instead.
        return new CommandResult(null, null, true);
    }

    public String getEditorLabel() {
        return "HAPEM Properties";
    }

    /**
     * Starts a thread that reads the passed error stream to its end, adding
     * each chunk to simErrors.
     */
    private static Thread startErrorReader(final InputStream errstream,
            final String program, final MessageAccumulator simErrors) {
        Thread reader = new Thread() {
            public void run() {
                try {
                    byte[] byteArray = new byte[500];
                    int count = errstream.read(byteArray);
                    while (count > 0) {
                        String outString = new String(byteArray, 0, count);
                        System.out.println(outString);
                        simErrors.add("Error output from " + program + ":", outString);
                        count = errstream.read(byteArray);
                    }
                } catch (Exception exc) {
                    simErrors.add(exc.getClass().getName(), exc.toString());
                    exc.printStackTrace();
                }
            }
        };
        reader.start();
        return reader;
    }


    /**
     * Creates the batch file to run Hapem with
     * 
     * @param execDir the directory containing the Hapem executables
     * @param runString the command line to run
     * @return the batch file
     * @throws Exception in case of error
     */
    private File createBatchFile(File execDir, String runString) throws Exception {
        // Any existing runHapem.bat is overwritten. The file holds two lines: a cd into execDir,
        // then the command.
        File batFile = new File(execDir, "runHapem.bat");

        BufferedWriter outStream = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(batFile)));

        outStream.write("cd ");
        outStream.write(execDir.getAbsolutePath());
        outStream.newLine();
        outStream.write(runString);
        outStream.newLine();
        outStream.close();

        return batFile;
    }


    /**
     * Creates the paramfile to run Hapem with
     * 
     */
    private void createParameterFile(File jobFile) throws Exception {
        BufferedWriter outStream = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(jobFile)));

        // Each section line reads "  key = absolute path". Example: "  log file           =
        // /out/HapemLog.txt". Input paths are resolved against the input directory and output
        // paths against the output directory.
        outStream.write("INPUT FILES:");
        outStream.newLine();
        ArrayIterator inputIterator = inputFileTypes.begin();
        while (!inputIterator.atEnd()) {
            outStream.write("  ");
            outStream.write((String) typeToHapemParam.get(inputIterator
                    .get()));
            outStream.write(" = ");
            outStream.write(getInputFile(
                    (String) inputIterator.get()).getAbsolutePath());
            outStream.newLine();
            inputIterator.advance();
        }

        outStream.newLine();
        outStream.write("OUTPUT FILES:");
        outStream.newLine();

        ArrayIterator outputIterator = outputFileTypes.begin();
        while (!outputIterator.atEnd()) {
            outStream.write("  ");
            outStream.write((String) typeToHapemParam.get(outputIterator
                    .get()));
            outStream.write(" = ");
            File outFile = getOutputFile((String) outputIterator.get());
            outStream.write(outFile == null ? "" : outFile.getAbsolutePath());
            outStream.newLine();
            outputIterator.advance();
        }

        outStream.newLine();
        outStream.write("PARAMETER SETTINGS:");
        outStream.newLine();

        ArrayIterator paramIterator = paramTypes.begin();
        while (!paramIterator.atEnd()) {
            outStream.write("  ");
            outStream.write((String) typeToHapemParam.get(paramIterator
                    .get()));
            outStream.write(" = ");

            // we write booleans as upper case yes/no
            String value =
                    getProperty((String) paramIterator.get(), "")
                            .getString(null);
            if (value.equals("true"))
                outStream.write("YES");
            else if (value.equals("false"))
                outStream.write("NO");
            else
                outStream.write(value);

            outStream.newLine();
            paramIterator.advance();
        }

        outStream.close();
    }



    /**
     * Verifies the properties, writes the parameter files and runs each of
     * the passed in HAPEM programs in turn.
     */
    public CommandResult runCmd(Array unsetObjects, Array unsetProperties,
            Array programsToRun, MessageAccumulator simErrors,
            MessageAccumulator simWarnings) {
        try {
            /*
             * we start off by reseting all of the information
             */
            wasStopped = false;
            simErrors.clear();
            simWarnings.clear();
            unsetObjects.clear();
            unsetProperties.clear();

            // initialize things
            initializeForSimulation(unsetObjects, unsetProperties,
                    simErrors, simWarnings);

            if (simErrors.haveMessages())
                return new CommandResult(null, null, false);

            /*
             * now start creating the program files
             */
            File jobFile = getOutputFile(HAPEM_PARAMETER_FILE);
            File paramFile1 = getExecutableFile("param_file.1");
            File paramFile2 = getExecutableFile("param_file.2");
            createParameterFile(jobFile);
            createParameterFile(paramFile1);
            createParameterFile(paramFile2);

            File execDir;
            execDir =
                    new File(getStringProperty(HAPEM_EXECUTABLE_DIR,
                            null));

            InputStream instream;
            InputStream errstream;
            for (int i = 0; i < programsToRun.size(); i++) {
                String program = (String) programsToRun.at(i);

                /*
                 * get the command to run
                 */
                String runString =
                        getExecutableFile(program + ".exe") + " "
                                + jobFile.getAbsolutePath();
                // runHapem.bat in the executable directory is overwritten for every program. It
                // changes into that directory first, so paths the program opens relative to its
                // working directory resolve there.
                File batFile = createBatchFile(execDir, runString);

                /*
                 * run the program
                 */
                currentProcess = myRuntime.exec(batFile
                        .getAbsolutePath());

                // Standard error is read on its own thread while standard output is read here. Every
                // chunk of up to 500 bytes becomes its own error message, so a program that writes
                // anything to stderr fails the run.
                errstream = currentProcess.getErrorStream();
                int count;
                byte[] byteArray = new byte[500];
                String outString;
                Thread errReader = startErrorReader(errstream, program, simErrors);

                instream = currentProcess.getInputStream();
                System.out.println("input stream:");
                count = instream.read(byteArray);
                while (count > 0) {
                	outString=new String(byteArray, 0, count);
                    System.out.println(outString);                    
                    count = instream.read(byteArray);
                }

                errReader.join();

                // The exit code is only read after both streams have reached end of file.
                int result = currentProcess.waitFor();

                if (result != 0) {
                    // A process ended by destroy() exits with a nonzero code, so wasStopped
                    // decides whether this is reported as a user stop or as a program error.
                    if (wasStopped)
                        simErrors
                                .add("HAPEM simulation stopped",
                                        "The HAPEM simulation was stopped by the user");
                    else
                        simErrors
                                .add("Error running " + program,
                                        "An error occurred when running "
                                                + program
                                                + ", please examine the log file for more information");
                }

                // Programs run strictly in order, and the first one that leaves any error message
                // ends the loop. The remaining programs are not started.
                if (simErrors.haveMessages())
                    return new CommandResult(null, null, false);
            }

        } catch (Exception exc) {
            simErrors.add(exc.getClass().getName(), exc.toString());
            exc.printStackTrace();
        }

        // Reached both after every program succeeds and after an exception. Callers tell the two
        // apart only by whether simErrors has messages.
        return new CommandResult(null, null, false);
    }

    /**
     * @return Returns the inputFileTypes.
     */
    protected static Array getInputFileTypes() {
        return inputFileTypes;
    }

    /**
     * @return Returns the outputFileTypes.
     */
    protected static Array getOutputFileTypes() {
        return outputFileTypes;
    }
    
    protected static boolean stopRun(){
        // Returns false only if no process was ever started. currentProcess is not cleared when a
        // run ends, so a later call still sets wasStopped and returns true. runCmd resets the flag
        // at its start.
        if(currentProcess==null)
            return false;
        wasStopped = true;
        currentProcess.destroy();
        return true;
    }

}
