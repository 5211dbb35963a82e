/*
 * Wraps an external exposure-model executable as a propertied object. A static table of mandatory
 * property types is built from one list of calls and split into directory, input file, output file
 * and parameter groups, each type tied to the padded key used in the model's text parameter file.
 * Before a run, initializeForSimulation checks that required properties are set, that input files
 * are readable and that output directories are writable. runCmd then writes the parameter file
 * with createParameterFile, launches the executable on it, drains its output and waits for its
 * exit code. loadParameterFileCmd reads such a file back into properties as one undoable command,
 * and stopRun acts on the static process handle from any instance.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

/**
 * Each instance holds only its scenario link, its run counter and the property values it inherits
 * from PropertiedObject; the property definitions, group lists and name maps are static and shared
 * by every instance.
 */
public class Apex extends PropertiedObject implements Cloneable, Serializable {
    /**
     * Scenario this run belongs to; its parent scenario is passed to every verifyPropertySet call,
     * so it must be non-null before initializeForSimulation runs.
     */
    private ExpoScenario    expoScenario              = null;
    /**
     * Counted up by advanceNumRuns; being transient, it comes back as 0 after deserialization.
     */
    private transient int   numSimulationRuns         = 0;
    private static Runtime  myRuntime                 = java.lang.Runtime.getRuntime();
    /**
     * The one external process launched by runCmd; being static, stopRun can reach it without an
     * instance, and it is set back to null once waitFor returns, which is how stopRun tells that
     * nothing is running.
     */
    private static Process  apexProcess               = null;
    /**
     * Set by stopRun and cleared at the start of runCmd, so a nonzero exit code can be reported as
     * a user stop rather than a model error.
     */
    static boolean          wasStopped                = false;

    /**
     * Property type names; each is the key under which a value is stored on this object and,
     * through typeToApexParam, is linked to the key written in the parameter file.
     */
    public static final String APEX_EXECUTABLE          = "ApexExecutableFile";  // executable
    public static final String APEX_INPUT_DIRECTORY     = "DirectoryForInputFiles";// files
    public static final String APEX_TEMPERATURE_FILE    = "InputTemperatureFile";
    public static final String APEX_AIR_QUALITY_FILE    = "InputAirQualityFile";
    public static final String APEX_METABOLIC_FILE      = "InputMetabolicFile";
    public static final String APEX_PHYSIOLOGY_FILE     = "InputPhysiologyFile";
    public static final String APEX_POPULATION_FILE     = "InputPopulationFile";
    public static final String APEX_DISTRIBUTION_FILE   = "InputDistributionFile";
    public static final String APEX_MICROENVT_FILE      = "InputMicroEnvironmentFile";
    public static final String APEX_DIARY_EVENT_FILE    = "InputDiaryEventFile";
    public static final String APEX_DIARY_SUMMARY_FILE  = "InputDiarySummaryFile";
    public static final String APEX_DIARY_MAP_FILE      = "InputDiaryMappingFile";
    public static final String APEX_OUTPUT_DIRECTORY    = "DirectoryForOutputFiles";// files
    public static final String APEX_LOG_FILE            = "OutputLogFile";
    public static final String APEX_PARAMETER_FILE      = "OutputParameterFile";
    public static final String APEX_EXPOSURE_FILE       = "OutputHourlyExposureFile";
    public static final String APEX_DOSE_FILE           = "OutputHourlyDoseFile";
    public static final String APEX_PERSONS_FILE        = "OutputProfileSummaryFile";
    public static final String APEX_MICROSUM_FILE       = "OutputMicroenvtSummaryFile";
    /**
     * Names from here down are model settings written under the PARAMETER SETTINGS section.
     */
    public static final String APEX_POLLUTANT           = "Pollutant";    // parameters
    public static final String APEX_UNITS               = "Units";
    public static final String APEX_LOCATION            = "Location";
    public static final String APEX_SCENARIO            = "Scenario";
    public static final String APEX_START_DATE          = "BeginDate";
    public static final String APEX_END_DATE            = "EndDate";
    public static final String APEX_NUM_PROFILES        = "NumberOfPersonProfiles";
    public static final String APEX_NUM_DISTRICTS       = "NumberOfAQDistricts";
    public static final String APEX_NUM_MICROS          = "NumberOfMicroenvts";
    public static final String APEX_NUM_BLOCKS          = "NumberOfTimeBlocks";
    public static final String APEX_NUM_SEASONS         = "NumberOfSeasonsPerYear";
    public static final String APEX_NUM_TEMP_CATS       = "NumberOfTemperatureCategories";
    public static final String APEX_NUM_CATS_USE_AC     = "NumberOfCatsUsingAirConditioning";
    /**
     * Boolean settings; createParameterFile writes true and false as YES and NO, and
     * loadParameterFileCmd maps them back.
     */
    public static final String APEX_DAYLIGHT_SAVINGS_ADJUST = "pAdjustForDaylightSavingsTime";
    public static final String APEX_CREATE_HOURLY_OUTPUT= "pCreateHourlyDoseAndExposureFiles";
    public static final String APEX_DO_DOSE             = "pCalculateDose";
    public static final String APEX_DO_ROLLBACK         = "rDoRollback";
    public static final String APEX_RB_TARGET           = "rTargetConcentrationAfterControl";
    public static final String APEX_RB_BACKGROUND       = "rBackgroundConcentration";
    public static final String APEX_RB_MAX              = "rCurrentConcentrationLimit";
    public static final String APEX_PPM_FACT            = "pFactorToChangePPMToConc";
    public static final String APEX_MISS_GENDER         = "ProbabilityOfDiaryMissingGender";
    public static final String APEX_MISS_EMPL           = "ProbabilityOfDiaryMissingEmployment";
    public static final String APEX_MISS_AGE            = "ProbabilityOfDiaryMissingAge";
    public static final String APEX_AGE_CUT_PCT         = "pMainWindowAgeRangePercent";
    public static final String APEX_AGE2_PROBAB         = "ProbabilityOfDiaryInSecondaryAgeWindow";
    public static final String APEX_ALTITUDE            = "pAltitudeOfLocation";
    public static final String APEX_RANDOM_SEED         = "RandomSeed";

    /**
     * Ordered lists of type names per group, filled in the order addNewMandatoryProperty is
     * called; createParameterFile writes its sections in this same order.
     */
    private static Array     inputFileTypes             = null;
    private static Array     outputFileTypes            = null;
    private static Array     paramTypes                 = null; 
    /**
     * Holds only the input and output directory names, which are never written to the parameter
     * file and are skipped during validation.
     */
    private static Array     dirFileTypes               = null;
    /**
     * Type name to padded parameter-file key, for example APEX_POLLUTANT to "pollutant  ";
     * apexParamToType is the reverse, keyed by the trimmed key so lines parsed by
     * loadParameterFileCmd can be matched.
     */
    private static HashMap   typeToApexParam            = new HashMap();
    private static HashMap   apexParamToType            = new HashMap();
    static final long        serialVersionUID           = 1;

    // Mandatory properties which cannot be blank for the APEX model
    public static DList               mandatoryProps              = null;
    /**
     * Property types in creation order, kept so createMandatoryProperties can reset their changed
     * flags at the end.
     */
    private static DList              mandatoryTypes              = null;

    static {
        // Building the table at class load fills the group arrays and name maps, which
        // getOutputFile, getInputFile and loadParameterFileCmd need even before any instance asks
        // for its mandatory properties.
        createMandatoryProperties();
        // The two lists are dropped again, so getMandatoryProperties rebuilds everything on first
        // use; that rebuild replaces the group arrays with new ones and clears and refills both
        // maps.
        mandatoryProps = null;
        mandatoryTypes = null;
    }

    /**
     * Constructor
     * @param name
     * @param scenario
     */
    public Apex(String name, ExpoScenario scenario) {
        super(name);
        this.expoScenario = scenario;
    }

    /**
     * clone
     * @return Object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy shares the same scenario; the
        // assignment below keeps that same reference.
        Apex newObject = (Apex) super.clone();
        newObject.expoScenario = this.expoScenario;
        return newObject;
    }
    
    public String getReadableClassName(boolean plural) {
        // Both the singular and the plural form are empty.
        return plural ? "" : "";
    }
    
    /**
     *  Adds a new property to the mandatory properties for the APEX model
     * 
     * @param newType, the type of property
     * @param whichType, the type of property grouping, "parameter, input file, output file" (use statics)
     * @param apexVal, the name under which the value is written to the APEX parameter file
     */
    private static void addNewMandatoryProperty(PropertyType newType, Array whichType, String apexVal) {
    	mandatoryTypes.add(newType);
    	Property newProperty = Property.createNewProperty("", newType, true);
    	mandatoryProps.add(newProperty);
    	// Group membership is recorded by name, which is how getInputFile, getOutputFile and
    	// initializeForSimulation decide which rules apply to a property.
    	whichType.add(newType.getName());
    	// The padded value keeps the " = " column aligned in the written file; the reverse map
    	// uses the trimmed value because loadParameterFileCmd trims the key it parses.
    	typeToApexParam.add(newType.getName(), apexVal);
    	// Both directory types pass an empty key, so they share the key "" in the reverse map.
    	apexParamToType.add(apexVal.trim(), newType.getName());
    }

    /**
     * getMandatoryProperties
     * @return DList, a list of mandatory properties for this object
     */
    protected DList getMandatoryProperties() {
        // Null on the first call after class loading, since the static block clears it; the
        // rebuild is static, so every instance gets the same list.
        if(mandatoryProps == null) {
 			createMandatoryProperties();
        }
        return mandatoryProps;
    }
    
    /**
     * Rebuilds the whole static table: new lists, cleared maps, then one addNewMandatoryProperty
     * call per setting. The call order fixes the order of each group and so of the parameter file:
     * input directory, executable and ten data files, output directory, six output files, then
     * twenty-eight model parameters.
     */
    private static void createMandatoryProperties() {
        boolean error = false;
        mandatoryProps = new DList();
        mandatoryTypes = new DList();
        inputFileTypes = new Array();
        outputFileTypes = new Array();
        paramTypes = new Array();
        dirFileTypes = new Array();
        // Clearing matters because the maps are created once at class load, while this method can
        // run a second time from getMandatoryProperties.
        typeToApexParam.clear();
        apexParamToType.clear();
        
        // The directory types go to dirFileTypes with an empty key, so they never appear in the
        // parameter file; getInputFile and getOutputFile use them to resolve relative names
        // instead.
        addNewMandatoryProperty(new PropertyType(APEX_INPUT_DIRECTORY, "Directory for APEX input files.  This will be prepended " + 
                        	"to individual input files.  The value for this depends on where you unzipped APEX. " 
                        		+ "e.g. C:\\trim\\apex2\\input", "String", "", "", "", "", false), dirFileTypes, "");
        	
        // The executable is listed as an input file, so it is resolved against the input
        // directory, checked for readability and also written into the parameter file's input
        // section.
        addNewMandatoryProperty(new PropertyType(APEX_EXECUTABLE, "The executable program file that contains the APEX model.  " +
        	            "If an absolute path is not given, the file will be searched for in the input directory. ", "String", "APEX2.exe", "", "", "", false), inputFileTypes, "apex executable file");
        	
        // File keys are padded to 18 characters, for example "temperature file" is 16 plus 2
        // spaces and "metabolic file" is 14 plus 4, so every " = " in a section lines up.
        addNewMandatoryProperty(new PropertyType(APEX_TEMPERATURE_FILE, "This file contains the daily maximum temperature in " +
        	            "degrees Fahrenheit for the study area.Example = DenverTemperatures.txt", "String", "", "", "", "", false), inputFileTypes, "temperature file  ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_AIR_QUALITY_FILE, "The hourly air quality data for all the districts in " +
        	            "the simulation.  The file is organized by district with all the data for the first district " +
        	            "presented first.   Each other district then follows in sequential order.  Example = " + 
        	            "DenverAirQuality.txt", "String", "", "", "", "", false), inputFileTypes, "air quality file  ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_METABOLIC_FILE, "The file containing metabolic distributions for each " +
        	            "activity type from the CHAD database.  These distributions depend on the activity code and " +
        	            "in some cases, on the age or occupation.   The user should not have to alter this file, as" +
        	            " the same table of MET distributions apply to all study areas, years, and target " +
        	            "populations.", "String", "CHADMets.txt", "", "", "", false), inputFileTypes, "metabolic file    ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_PHYSIOLOGY_FILE, "This file contains data on body mass, VO2max, and " +
        	            "other physiological parameters for each age and gender combination. The user should not " +
        	            "have to alter any of the data on this file. ", "String", "Physiology.txt", "", "", "", false), inputFileTypes, "physiology file   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_POPULATION_FILE, "This file contains population data for each district in " +
        	            "the study area.  It will have to be prepared by the user outside the APEX2 model.  The " +
        	            "usual source for this information is the 1990 census.   The data will have to be aggregated " +
        	            "from the census tract to the air quality district level by the user.  Example = " +
        	            "DenverPop.txt","String", "", "", "", "", false), inputFileTypes, "population file   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_DISTRIBUTION_FILE, "This file contains the data for the user-defined " +
        	            "probability distributions. APEX2 makes use of seven distribution shapes: TABLE, POINT, UNIFORM, " +
        	            "NORMAL, LOGNORMAL, TRIANGLE, and EXPONENTIAL. Editable distributions are provided for the following " +
        	            "quantities: SeasonMonths, DiaryPools, IDGRP, HasGasStove, HasAC, EmployedAge, and WorkDistrict.  Example = " +
                        "DenverDistrib.txt","String", "", "", "", "", false), inputFileTypes, "distribution file ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_MICROENVT_FILE, "This file contains the parameters for each microenvironment " +
        	            "that determine how the concentrations relate to ambient air concentrations." + 
        	            "  The exchange can be defined either by providing factors (e.g. proximity, pentration)," +
        	            " or by providing input parameters to a mass balance model. Example = micro15.txt", 
        	            "String", "micro15.txt", "", "", "", false), inputFileTypes, "microenv. file    ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_DIARY_EVENT_FILE, "This file contains the event descriptions for all the " +
        	            "diary days in the CHAD database.  The file is about twenty-eight megabytes in size.  " +
        	            "The user could either replace or simply augment this file with another source of " +
        	            "activity data, if it were prepared in the same format.  ", "String", "CHADEvents.txt", "", "", "", false), inputFileTypes, "diaryevent file   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_DIARY_SUMMARY_FILE, "This file is created at the same time as the events " +
        	            "file, if these are produced directly from the CHAD database.  This file should contain " +
        	            "the same list of ChadIDs as the events file, in the same order, but with one record " +
        	            "per ChadID as opposed to multiple records in the events file.  The variables that " +
        	            "should appear are ChadID, day type, gender, age, race, employed outside home, " + 
        	            "max. temperature, occupation, QCMiss, and Record Count.  ", 
        	            "String", "CHADSummary.txt", "", "", "", false), inputFileTypes, "diarysum file     ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_DIARY_MAP_FILE, "This file lists all the CHAD location codes and the " +
        	            "corresponding APEX2 microenvironments.  Unlike the previous two files, this file is " +
        	            "not produced by CHAD, and may need to be altered by the user whenever the set of " +
        	            "microenvironments is changed.  Example = micromap15.txt ", 
        	            "String", "micromap15.txt", "", "", "", false), inputFileTypes, "diarymap file     ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_OUTPUT_DIRECTORY, "This will be prepended to the output file names " +
        	            "if it is set.  The value for this depends on where you unzipped APEX. " +
        	            "e.g. C:\\trim\\apex2\\output","String", "", "", "", "", false), dirFileTypes, "");
        	
        addNewMandatoryProperty(new PropertyType(APEX_LOG_FILE, "The log file contains the record of the APEX2 model run as it " +
        	            "progresses.  This file is particularly useful if something goes wrong during the run.  " +
        	            "On normal termination, the log file reminds the user which input files were used for " +
        	            "the run and what the parameter settings were, reports the number of diaries available " +
        	            "to match each individual simulation, and gives the job execution time.  It also prints " +
        	            "a few statistical summaries of the simulated individuals.   On abnormal job termination " +
        	            "the log file normally indicates the last successfully completed task.  ", 
        	            "String", "ApexLog.txt", "", "", "", false), outputFileTypes, "log file          ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_EXPOSURE_FILE, "This file and the dose file are by far the largest of " +
        	            "the output files.  It contains an hour-by-hour  time series of exposure for each " +
        	            "profile.  Each record contains information on one simulated person-day, and contains " +
        	            "the following twenty-nine variables: Profile number, day number, year, month," + 
        	            "day, hour 1 mean exposure, hour 2 mean exposure, ... hour 24 mean exposure", 
        	            "String", "ApexExposure.txt", "", "", "", false), outputFileTypes, "exposure file     ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_DOSE_FILE, "This file has the same format as the hourly exposure file, but " +
        	            "instead reports dose, which is a measure of the body burden of the pollutant.  For " +
        	            "carbon monoxide, this is the percent of carboxyhemoglobin (%COHB) in the blood.   ",
        	            "String", "ApexDose.txt", "", "", "", false), outputFileTypes, "dose file         ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_PERSONS_FILE, "This file provides a summary for each profile in the " +
        	            "simulation.  The profiles are simulated individuals with characteristics that are " +
        	            "randomly drawn using population-based weights.  ", 
        	            "String", "ApexProfSumm.txt", "", "", "", false), outputFileTypes, "persons file      ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_MICROSUM_FILE, "This file provides a summary of time and exposure by " +
        	            "microenvironment for each profile.  ", "String", "ApexMicroSumm.txt", "", "", "", false), outputFileTypes, "microsum file     ");
        	
        // The parameter file is itself an output file type, so its own path is validated like the
        // other outputs and appears inside the file it names.
        addNewMandatoryProperty(new PropertyType(APEX_PARAMETER_FILE, "The file used to communicate parameters for configuring " +
        	            "the APEX run, such as input file names, output file names, and other parameters.", 
        	            "String", "ApexParams.txt", "", "", "", false), outputFileTypes, "parameter file    ");
        	
       // parameters
        addNewMandatoryProperty(new PropertyType(APEX_POLLUTANT, "Name of the pollutant to simulate with APEX.", "String", "CO", "", "", "", false), paramTypes, "pollutant  ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_UNITS, "Units for the pollutant. Written to the log, but not used otherwise. The " +
        	            "user is expected to provide air quality data in the correct units.  Exposure is " +
        	            "measured in concentration units.  Source data provided as mass emission rates " +
        	            "are converted by APEX2 to concentrations using the factor PPMFact", 
        	            "String", "ppm", "", "", "", false), paramTypes, "units      ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_LOCATION, "Name of the study area.  Written to log but not otherwise used.  Example = Denver", "String", "", "", "", "", false), paramTypes, "location   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_SCENARIO, "A user-supplied description for the model run that is written " +
        	            "to the log.  It has no effect on the model.", "String", "", "", "", "", false), paramTypes, "scenario   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_START_DATE, "The first day of the simulation, in the form " +
        	            "YYYYMMDD.  For example, January 1, 1995 is 19950101.  This can be any valid date on the " +
        	            "Gregorian calendar from the year 1 onward.", "Integer", "", "YYYYMMDD", "22000000", "19700101", false), paramTypes, "start_date ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_END_DATE, "The last day of the simulation.  This is " +
        	            "expressed like the start_date (e. g., 19951231 for the last day of 1995). " + 
        	            " It may be any valid date on or after the start_date.", "Integer", "", "YYYYMMDD", "22000000", "19700102", false), paramTypes, "end_date   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_NUM_PROFILES, "The number of personal profiles to run.  " +
        	            "Each profiles will have an exposure and dose sequence generated that covers the " +
        	            "period of the simulation.  More profiles means longer execution time and larger " +
        	            "output files.  With HourlyOut=YES and #profiles=14000, two output files of 1 " +
                	    "gigabyte each would be created.  Example value = 10", "Integer", "", "N/A", "", "1", false), paramTypes, "#profiles  ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_NUM_DISTRICTS, "The number of air quality districts in " +
        	            "the simulation.  For measured air quality data, this is the number of " +
        	            "monitors in the study area.  For modeled data, it might be the number of " +
        	            "census tracts (or similar groupings) or the number of grid cells in the " +
        	            "air model.  With a large number of districts, the data requirements for APEX2, " +
        	            "especially the microenvironment descriptions, could be onerous. " +
        	            "Example value = 6", "Integer", "", "N/A", "", "1", false), paramTypes, "#districts ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_NUM_MICROS, "The number of distinct microenvironments " +
        	            "in the simulation.  Each microenvironment is characterized by its relationship " +
        	            "to the ambient air.  The same microenvironment will therefore differ " +
        	            "from one air quality district to another.  The individual microenvironments " +
        	            "should be numbered from 1 up to #micros, with all numbers used (no gaps in " +
        	            "the sequence).  The maximum value for #micros is 127.  Example value = 15", 
        	            "Integer", "", "N/A", "127", "1", false), paramTypes, "#micros    ");

        addNewMandatoryProperty(new PropertyType(APEX_NUM_BLOCKS, "This is the number of time blocks in a twenty-four hour period that are used to specify the microenvironmental relationships (for example,  parameters such as proximity, penetration, air exchange rate, and sources).  Currently, the #blocks is the same for all microenvironmental parameters, so if different hourly source strengths are desired then all microenvironmental parameters must be specified hourly (#blocks=24).  Other permissible values are 1, 2, 3, 4, 6, 8, and 12.  In all cases the blocks are of equal size, with the first starting at midnight.  Hence, if 8 are used, the first represents midnight to 3 a.m., and so on.  Example value = 8",
                	    "Integer", "", "N/A", "24", "1", false), paramTypes, "#blocks    ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_NUM_SEASONS, "The number of seasons per year.  Different microenvironmental " +
        	            "relationships can be specified for each season.  " +
					    "Currently, each calender month belongs to one of the seasons, " +
					    "in a manner specified by the user on the Distributions file." +
					    "Example value = 4", "Integer", "4", "N/A", "12", "1", false), paramTypes, "#seasons   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_NUM_TEMP_CATS, "The number of temperature categories " +
        	            "(bands) used to pool activity diaries.  Each calendar day in the simulation " +
        	            "is assigned to a diary pool based on the temperature and the weekend/weekday " +
        	            "status.  There are two diary pools per temperature band.  The actual temperatures " +
        	            "that delimit the bands are user-definable and are read in from the Distribution file." +
        	            "  Example value = 3", "Integer", "3", "N/A", "", "1", false), paramTypes, "#tempcats  ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_NUM_CATS_USE_AC, "Certain microenvironmental parameters, such as " +
        	            "air exchange rate, are affected by the use of air conditioning.  The possession " +
        	            "of an air conditioning system is determined as part of the personal profile.  " +
        	            "The use of the system is confined to days when the temperature is high.  " +
        	            "This parameter indicates the number of temperature bands, starting with " +
        	            "the warmest, for which AC use may possibly occur.  Example value = 1", 
        	            "Integer", "1", "N/A", "", "1", false), paramTypes, "#catsuseAC ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_DAYLIGHT_SAVINGS_ADJUST, "If set to true, then the air quality data in " +
        	            "the summer are shifted one hour later to align the data with the activity diaries, " +
        	            "as the activities follow Daylight Savings Time and the air quality data are (often) " +
        	            "provided in Standard Time.  The 'day' in APEX2 means the diary day.  Every diary day " +
        	            "has exactly 24 hours, so the leap forward day in April is extended by one hour, " +
        	            "and the fall back day in October is shortened by one hour, to conform with the standard.  " +
        	            "DSTAdjust can be turned off for places that do not use Daylight Savings Time, or if the " +
        	            "air quality data is in local time already." +
        	            "Example value = true", "Boolean", "true", "", "", "", false), paramTypes, "DSTadjust  ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_CREATE_HOURLY_OUTPUT, "If set to true, results in the creation of two " +
        	            "output files, one reporting hourly average exposure and the other reporting hourly dose.  " +
        	            "These files can be very large, if the simulation time and/or the number of profiles are " +
        	            "large.  If set to false, these files are not created, but the average exposure and dose " +
        	            "over the simulation is still output to the profile summary file." +
        	            "Example value = true", "Boolean", "true", "", "", "", false), paramTypes, "HourlyOut  ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_DO_DOSE, "If set to true, both exposure and dose calculations are performed.  " +
                	    "If set to false, only the exposure results are calculated. This also means that the " +
        	            "physiology routines are not called, as they have no impact on exposure. Note that in this " +
        	            "case the dose output file is never opened, so if the user is overwriting old output, the " +
        	            "dose file from the previous run may still exist. The output files from the current run " +
        	            "should all have the same date and time. Example value = true", "Boolean", "true", "", "", "", false), paramTypes, "DoDose     ");
        	
        // When this is false, initializeForSimulation skips the three rollback values below, so
        // they may stay blank.
        addNewMandatoryProperty(new PropertyType(APEX_DO_ROLLBACK, "If set to true, the input air quality data are adjusted " +
        	            "(rolled back) to account for anticipated changes in air quality.  This is basically a " +
        	            "what if' scenario.  If true, then the values of the other three rollback parameters " +
        	            "must also be set.  If set to false, the other parameters are not relevant, but there " +
                	    "is no harm in defining them.  It may be easier to leave these lines in the file as " +
        	            "place holders, in case future model runs require them." +
        	            "Example value = true", "Boolean", "false", "", "", "", false), paramTypes, "rollback   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_RB_TARGET, "The target or goal concentration limit after rollback.  " +
        	            "Example value = 5.0", "Double", "", "Unknown", "", "0", false), paramTypes, "RBtarget   ");

        addNewMandatoryProperty(new PropertyType(APEX_RB_BACKGROUND, "The background pollutant concentration which " +
        	            "cannot be reduced by rollback. Example value = 0.1", "Double", "", "Unknown", "", "0", false), paramTypes, "RBbackgnd  ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_RB_MAX, "The current concentration limit (to be replaced " +
        	            "by the target concentration)" +
        	            "Example value = 10.0", "Double", "", "Unknown", "", "0", false), paramTypes, "RBmax      ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_PPM_FACT, "The units conversion factor for mass emissions to " +
        	            "concentration. It is the number of mass units per cubic meter that " + 
        	            "equal one concentration  unit.  For carbon monoxide, masses are in micrograms and " +
        	            "concentration in PPM, and 1 ppm = 1145 \u00b5g/m3.  Therefore, PPMFact = 1145. for CO." 
        	            , "Double", "1145", "Unknown", "", "", false), paramTypes, "PPMFact    ");
                 	   
        addNewMandatoryProperty(new PropertyType(APEX_MISS_GENDER, "The relative probability of selecting a dairy with missing " +
        	            "gender as compared to one with the correct gender, other factors being equal.  " +
        	            "Set to 0.0 to  exclude diaries with missing gender.  Example value = 0.1", "Double", "0.1", "Probability", "1", "0", false), paramTypes, "MissGender ");
        	        
        addNewMandatoryProperty(new PropertyType(APEX_MISS_EMPL, "The relative probability of selecting a dairy " +
        	            "with missing employment status as compared to one with the correct employment " +
        	            "status, other factors being equal.  Set to 0.0 to exclude diaries with missing " +
        	            "employment status.  Example value = 0.1", "Double", "0.1", "Probability", "1", "0", false), paramTypes, "MissEmpl   ");
        	        
        addNewMandatoryProperty(new PropertyType(APEX_MISS_AGE, "The relative probability of selecting a dairy " +
        	            "with missing age as compared to one with age inside the main age window, other " +
        	            "factors being equal.   Set to 0.0 to exclude diaries with missing age. " +
        	            "Example value = 0.1", "Double", "0.1", "Probability", "1", "0", false), paramTypes, "MissAge    ");
        	        
        addNewMandatoryProperty(new PropertyType(APEX_AGE_CUT_PCT, "The width of the main window for matching age, in percent.  " +
             	        "For example, if  this is set to 20, and the target profile is 30 years of age, " +
            	        "then diaries from people age 24 to 36 will be in the main window.  " +
        	            "Example value = 25.0", "Double", "", "%", "100", "0", false), paramTypes, "AgeCutPct  ");
        	        
        addNewMandatoryProperty(new PropertyType(APEX_AGE2_PROBAB, "The relative probability for selecting diaries in " +
        	            "the secondary age window.  This window extends to twice the width of the main " +
        	            "window.  For the above example, the secondary window for a target age of " +
        	            "30 would be ages 18-23 and 37-42.  To prevent any secondary age matches " +
        	            "being used, set to 0.0. Example value = 0.1", 
        	            "Double", "", "Probability", "1", "0", false), paramTypes, "Age2Probab ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_ALTITUDE, "The altitude of the study area in feet above " +
        	            "mean sea level.  This is used by some of the physiology routines that " +
        	            "calculate partial pressures in the lung. Example value = 5280", 
        	            "Double", "", "Unknown", "", "", false), paramTypes, "Altitude   ");
        	
        addNewMandatoryProperty(new PropertyType(APEX_RANDOM_SEED, "There are two possibilities here.  If this is not zero, " +
        	            "then that value is used to start the process of seeding all the streams of " +
        	            "random numbers.  Note that the different streams will start at different " +
        	            "places and, thus, will not share numbers If the same seed is used for another " +
        	            "run with the same job parameters, then the results will be the same.  If instead " +
        	            "the seed is 0, then APEX2 draws its own random number seed using the internal " +
        	            "clock.  In this case, results will differ from run to run even with all the " +
                	    "job parameters held fixed.  Example value = 547862400", "Integer", "0", "N/A", "", "0", false), paramTypes, "RandomSeed ");

        // Clears the changed flag on every type just built, so freshly created definitions start
        // out unchanged.
        DListIterator i = mandatoryTypes.begin();
        PropertyType ptype;
        while (!i.atEnd()) {
            ptype = (PropertyType)i.get();
            ptype.setChanged(false);
            i.advance();
        }

    }

    /**
     * setNameCmd
     * 
     * @param newName , the new name for this apex model run
     */
    public CommandResult setNameCmd(String newName) {
        return super.setNameCmd(newName);
    }

    /**
     * getNumSimulationRuns
     * @return int
     */
    public int getNumSimulationRuns() {
        return numSimulationRuns;
    }

    /**
     * getOutputFile
     * 
     * @param fileType, string representing the type of file, one of the static strings defined in Apex.java
     * @return java.io.File
     * @exception about anything
    */
    public File getOutputFile(String fileType) throws Exception {
        // Rejects names outside outputFileTypes through DebugHelper before reading the value.
        if (outputFileTypes.indexOf(fileType) < 0) {
            DebugHelper.debugAssert(false, fileType + " is not an output file property for APEX");
        }
        String fileName = getStringProperty(fileType, null);
        // An absolute name, or one beginning with File.separatorChar, is used as is; anything else
        // is joined onto the output directory when one is set. An empty name makes charAt throw.
        if (new File(fileName).isAbsolute() || fileName.charAt(0) == File.separatorChar) {
            return new File(fileName);
        } else {
            // Example: ApexLog.txt with output directory C:\trim\apex2\output gives
            // C:\trim\apex2\output\ApexLog.txt; with no directory set, the bare name stays
            // relative to the working directory.
            File outDir = getOutputDirectory();
            if (outDir != null) {
                return new File(outDir, fileName);
            } else {
                return new File(fileName);
            }
        }
    }

    /**
     * getInputFile
     * 
     * @param fileType, string representing the type of file, one of the static strings defined in Apex.java
     * @return java.io.File
     * @exception about anything
    */
    public File getInputFile(String fileType) throws Exception {
        // Unlike getOutputFile, the value is read before the group check.
        String fileName = getStringProperty(fileType, null);
        if (inputFileTypes.indexOf(fileType) < 0) {
            DebugHelper.debugAssert(false, fileType + " is not an input file property for APEX");
        }
        // An absolute name, or one beginning with File.separatorChar, is used as is; anything else
        // is joined onto the input directory when one is set. An empty name makes charAt throw.
        if (new File(fileName).isAbsolute() || fileName.charAt(0) == File.separatorChar) {
            return new File(fileName);
        } else {
            File inDir = getInputDirectory();
            if (inDir != null) {
                // Calls getInputDirectory a second time rather than using inDir; both calls read
                // the same property.
                return new File(getInputDirectory(), fileName);
            } else {
                return new File(fileName);
            }
        }
    }

    /**
     * hasQualifier
     * 
     * @return whether there is a qualifier
     */
    public boolean hasQualifier() {
        return false;
    }

    /**
     * getOutputDirectory
     * @return java.io.File
     * 
     * @exception about anything
     */
    public File getOutputDirectory() throws Exception {
    	String outputDir = getStringProperty(APEX_OUTPUT_DIRECTORY, null);
    	// Null, empty and the literal text <Unset> all count as no directory, which makes
    	// getOutputFile fall back to the bare file name.
    	if (outputDir == null || outputDir.length() == 0 || outputDir.equals("<Unset>")) return null;
    	return new File(outputDir);
    }
    
    public File getInputDirectory() throws Exception { 
    	String inputDir = getStringProperty(APEX_INPUT_DIRECTORY, null);
    	// The same three cases as in getOutputDirectory mean no input directory.
    	if (inputDir == null || inputDir.length() == 0 || inputDir.equals("<Unset>")) return null;
    	return new File(inputDir);
    }

    /**
     * getExpoScenario
     */
    public ExpoScenario getExpoScenario() {
        return this.expoScenario;
    }

    /**
     * export
     * 
     * @param exporter
     * @param exportChildren
     * @exception Exception
     */
    public void export(Exporter exporter, boolean exportChildren) throws Exception {
        // The exportChildren flag is ignored; only this object is handed to the exporter.
        exporter.export(this);
    }

    /**
     * advanceNumRuns
     */
    public void advanceNumRuns() {
        // Nothing in this class reads the count except getNumSimulationRuns.
        this.numSimulationRuns++;
    }

    /**
     * Reports unset or bad values by filling the caller's collections rather than throwing: each
     * mandatory property is checked with verifyPropertySet against the parent scenario, and file
     * types then get extra checks on disk. runCmd reads simErrors afterwards to decide whether to
     * launch the model.
     */
    public void initializeForSimulation(Array    unsetObjects,Array     unsetProperties,
	MessageAccumulator    simErrors,MessageAccumulator    simWarnings) throws PropertyNotFoundException, 
	UnsetPropertyException, InvalidPropertyValueException, Exception {
        // the rollback properties are only checked when rollback is turned on
        boolean rollback = false;
        // getPropertyNoException lets an unset flag be tested first; only a set flag is read as a
        // Boolean, and an unset one leaves rollback off.
        Property RBProp = getPropertyNoException(APEX_DO_ROLLBACK, "");
        if(RBProp.isSet()) rollback = getBooleanProperty(APEX_DO_ROLLBACK, null);
        
        // Only names are taken from the shared list; values are read from this object through
        // those names.
        DListIterator i = getMandatoryProperties().begin();
        while(!i.atEnd()) {
            Property prop = (Property) i.get();
            // The three rollback values are checked only when rollback is on.
            if(prop.getName().equals(APEX_RB_BACKGROUND) || prop.getName().equals(APEX_RB_MAX) 
                    || prop.getName().equals(APEX_RB_TARGET)) {
                if(rollback) verifyPropertySet(prop.getName(), "", this.expoScenario.getParentScenario(), this, 
                        null, null, unsetObjects, unsetProperties, simErrors, simWarnings);
            }
            else {
                // Directories are optional; an unset one just means file names stay relative.
                if(prop.getName().equals(APEX_INPUT_DIRECTORY) || prop.getName().equals(APEX_OUTPUT_DIRECTORY)) {
                    // do nothing, just skip
                }
                else {
                    if(inputFileTypes.indexOf(prop.getName()) >= 0) {
                        boolean propIsSet = verifyPropertySet(prop.getName(), "", this.expoScenario.getParentScenario(), this, 
                            null, null, unsetObjects, unsetProperties, simErrors, simWarnings);
                        if(propIsSet) {
                            // Example: a relative CHADMets.txt with input directory
                            // C:\trim\apex2\input is checked as C:\trim\apex2\input\CHADMets.txt;
                            // a missing file, a directory or an unreadable file adds an error.
                            File inFile = getInputFile(prop.getName());
                            if(!inFile.exists() || !inFile.isFile() || !inFile.canRead()) 
                                simErrors.add("Input file error", "Input file " + inFile.getAbsolutePath() + " does not exist or is not a readable file");
                        }
                    }
                    else if(outputFileTypes.indexOf(prop.getName()) >= 0) {
                        boolean propIsSet = verifyPropertySet(prop.getName(), "", this.expoScenario.getParentScenario(), this, 
                            null, null, unsetObjects, unsetProperties, simErrors, simWarnings);
                       // the output file's directory must already exist and be writable
                        if(propIsSet) {
                            // Only the parent directory is checked; the output file itself may or
                            // may not exist yet. A relative name is checked against the working directory.
                            File outFile = getOutputFile(prop.getName()).getAbsoluteFile();
                            if(!outFile.getParentFile().exists() || !outFile.getParentFile().canWrite())
                                simErrors.add("Output file error", "Output directory " + outFile.getParent() + " does not exist or is not a writable directory");
                        }
                    }
                    else {
                        // No check beyond verifyPropertySet follows for the remaining parameters.
                        boolean propIsSet = verifyPropertySet(prop.getName(), "", this.expoScenario.getParentScenario(), this, 
                            null, null, unsetObjects, unsetProperties, simErrors, simWarnings);
                    }
                }
            }
            i.advance();
        }
       
    }

    /**
     * createSimulationCmd, not used for apex
     * 
     * @param String name, a string identifying what to use for the simulation
     * @param Scenario scenario, the scenario to make
     * @param Boolean doSimulation, if true, then create the simulation
     * @param Boolean doVerification, if true, then verify consistency of this run
     * @param Boolean isPartOfMultiRun, whether this run is part of a multiple run
     * @param SimulationOutcome outcome, a class to report the status of the creation
     * 
     */
    public CommandResult createSimulationCmd(String name, Scenario scenario, 
            Boolean doSimulation, Boolean doVerification, Boolean isPartOfMultiRun,
            SimulationOutcome outcome) {
    	// Does no work and returns a result with no reverse command.
    	return new CommandResult(null, null, true);
    }
    
    public String getEditorLabel() {
    	return "APEX Properties";
    }

    /**
     * loadParameterFileCmd
     * 
     * @param paramFile, an APEX parameter file whose settings are copied into the properties
     * @return CommandResult
    */
    public CommandResult loadParameterFileCmd(File paramFile) throws Exception {
    	// Reads line by line; only lines containing '=' are parsed, so section headings such as
    	// INPUT FILES: are skipped.
    	FileReader fr = new FileReader(paramFile);
        BufferedReader bf = new BufferedReader(fr);
        String inString;
        inString = bf.readLine();
        Array inverseArray = new Array();
        while(inString != null) {
        	int equalsLoc = inString.indexOf('=');
        	if(equalsLoc >= 0) {
        		// The key ends one character before '=', dropping the space that
        		// createParameterFile writes before it; for "  pollutant   = CO" the key is
        		// "pollutant" and the value "CO".
        		String param = inString.substring(0, equalsLoc - 1).trim();
        		String value = inString.substring(equalsLoc + 1, inString.length()).trim();
        		// Keys not found in apexParamToType and values reading <Unset> are ignored,
        		// leaving those properties as they were.
        		String propType = (String) apexParamToType.get(param);
        		if(propType != null && ! value.equals("<Unset>")) {
            		Property prop = getProperty(propType);
            		if(prop != null) {
            			// YES and NO, the way createParameterFile writes Booleans, are turned back
            			// into true and false before the value is set; the test ignores case.
            			if(value.equalsIgnoreCase("YES")) value = "true";
            			else if(value.equalsIgnoreCase("NO")) value = "false";
            			// Each change goes through setPropertyValueCmd and its reverse is kept, so
            			// the composite built below undoes the whole load in one step.
            			CommandResult result = this.setPropertyValueCmd(prop, value);
            			inverseArray.add(result.getReverse());
            		}
            	}
        	}
        	inString = bf.readLine();
        }
        bf.close();
        CompositeCommand inverse = new CompositeCommand(inverseArray);
        // Observers are told once, after all values are set.
        notifyObservers(PROPERTIES_CHANGED);
        return new CommandResult(inverse, null, true);
    }
    
    /**
     * Writes the file at the path of APEX_PARAMETER_FILE, overwriting any file there, in three
     * sections; each line is two spaces, the padded key, " = " and a value, giving for example "
     * pollutant   = CO".
     */
    private File createParameterFile() throws Exception {
        File jobFile = getOutputFile(Apex.APEX_PARAMETER_FILE);
        BufferedWriter outStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(jobFile)));
        outStream.write("INPUT FILES:");outStream.newLine();
        ArrayIterator inputIterator = inputFileTypes.begin();
        while(!inputIterator.atEnd()) {
            outStream.write("  ");
            outStream.write((String) typeToApexParam.get(inputIterator.get()));
            outStream.write(" = ");
            // File values are written as absolute paths, resolved through the input directory, so
            // the model does not depend on its own working directory.
            outStream.write(getInputFile((String)inputIterator.get()).getAbsolutePath());
            outStream.newLine();
            inputIterator.advance();
        }
        outStream.newLine();outStream.write("OUTPUT FILES:");outStream.newLine();
        ArrayIterator outputIterator = outputFileTypes.begin();
        while(!outputIterator.atEnd()) {
            outStream.write("  ");
            outStream.write((String) typeToApexParam.get(outputIterator.get()));
            outStream.write(" = ");
            outStream.write(getOutputFile((String)outputIterator.get()).getAbsolutePath());
            outStream.newLine();
            outputIterator.advance();
        }
        outStream.newLine();outStream.write("PARAMETER SETTINGS:");outStream.newLine();
        ArrayIterator paramIterator = paramTypes.begin();
        while(!paramIterator.atEnd()) {
            outStream.write("  ");
            outStream.write((String) typeToApexParam.get(paramIterator.get()));
            outStream.write(" = ");
            // Booleans are stored as true and false but written as YES and NO; any other value is
            // written as stored.
            String value = getProperty((String)paramIterator.get(), "").getString(null);
            if(value.equals("true")) outStream.write("YES");
            else if(value.equals("false")) outStream.write("NO");
            else outStream.write(value);
            outStream.newLine();
            paramIterator.advance();
        }
        // Closing flushes the buffer before runCmd hands the path to the model.
        outStream.close();
        return jobFile;
    }
    
    /**
     * Runs a whole simulation on the calling thread and reports problems only through simErrors;
     * the returned result carries no reverse command.
     */
    public CommandResult runCmd(Array unsetObjects, Array unsetProperties, MessageAccumulator simErrors, MessageAccumulator simWarnings) {
    	try {
            // Reset first so a stop from an earlier run is not reported for this one.
            wasStopped = false;
            // All four collections are emptied, so after return they hold only this run's
            // findings.
            simErrors.clear();
            simWarnings.clear();
            unsetObjects.clear();
            unsetProperties.clear();
            this.initializeForSimulation(unsetObjects, unsetProperties, simErrors, simWarnings);
            
		    // The model is launched only if validation left no error; warnings don't block it.
		    if (!simErrors.haveMessages()) {
                File jobFile = createParameterFile();
                // passed as separate arguments so paths containing spaces stay intact
                String[] runCommand = { getInputFile(Apex.APEX_EXECUTABLE).getPath(), jobFile.getAbsolutePath() };
				apexProcess = myRuntime.exec(runCommand);
                // stdout is read on this thread and stderr on a helper thread; if either pipe
                // filled up unread, the child could block and waitFor would never return.
                byte[] byteArray = new byte[500];
                int count;
                InputStream instream = apexProcess.getInputStream();
                final InputStream errstream = apexProcess.getErrorStream();
                new Thread() {
                    public void run() {
                        try {
                            byte[] errBytes = new byte[500];
                            // Bytes are discarded; the loop ends when read returns -1 at end of
                            // stream.
                            while (errstream.read(errBytes) >= 0) { }
                        } catch (Exception e) { }
                    }
                }.start();
                // drain the process output so it cannot block
                count = instream.read(byteArray);
                // read returns -1 at end of stream and, with a 500-byte buffer, does not return 0,
                // so the loop runs until the process closes its output.
                while(count > 0) {
                    count = instream.read(byteArray);
                }
                // Blocks until the process ends; both streams are already being drained, so the
                // child cannot stall on a full pipe.
                int result = apexProcess.waitFor();
                // A nonzero exit code is an error; wasStopped, set by stopRun, tells a user stop
                // apart from a model failure, for which the model's log file is pointed to.
                if(result != 0) {
                	if(wasStopped) {
                		simErrors.add("APEX simulation stopped", "The APEX simulation was stopped by the user");
                	}
                	else {
                	    simErrors.add("Error running APEX", "An error occurred when running APEX, please examine the log file for more information");
                	}
                }
                // Cleared so that stopRun returns false once this run has finished.
                apexProcess = null;
            }
        } catch (Exception exc) {
            // Any exception, including failure to write the file or start the process, becomes an
            // error entry named after its class.
            simErrors.add(exc.getClass().getName(), exc.toString());
            exc.printStackTrace();
        }
        return new CommandResult(null, null, false);
    }

	/**
	 * Returns the shared array itself, which createMandatoryProperties replaces whenever it runs
	 * again.
	 */
	protected static Array getInputFileTypes()
	{
		return inputFileTypes;
	}

	protected static Array getOutputFileTypes()
	{
		return outputFileTypes;
	}
	
	/**
	 * Returns false when no run is in progress; otherwise sets the flag before destroying the
	 * process, so runCmd sees it once waitFor returns.
	 */
	protected static boolean stopRun() {
		if(apexProcess == null) return false;
		wasStopped = true;
		apexProcess.destroy();
		return true;
	}

}
