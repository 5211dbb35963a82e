package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.BufferedTRIMResultsFileReader;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.ConstantDataRowProvider;
import gov.zenleza.trim.util.DataRowProvider;
import gov.zenleza.trim.util.FileAttributes;
import gov.zenleza.trim.util.FileScanner;
import gov.zenleza.trim.util.FilterRowAcceptor;
import gov.zenleza.trim.util.TRIMDBRowAcceptor;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.TRIMResultsFileAggregator;
import gov.zenleza.trim.util.TextDataRowWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class CommonExportHelper {
  protected Scenario scenario = null;
  private File outputDir = null;

  protected boolean exportAvgFiles = false;

  // whether to export instantaneous files to DB
  protected boolean exportInstFiles = false;

  // have we exported data to the database?
  private boolean haveExportedData = false;

  // compartments from the outdoor environment
  protected Compartment[] sedComps = null, soilComps = null, rootComps = null,
      waterComps = null, airComps = null;

  protected double[][] airToSoilMatrix = null;

  // the names of the fractional output files for the scenario
  protected String[] fractionalFiles = null;

  // MySQL stuff
  protected Connection connection = null;

  protected Statement statement = null;

  protected PreparedStatement pStatement = null;

  protected ResultSet resultSet = null;

  // maps VolumeElement names to VEIDs
  public Hashtable veToID = null;

  // maps concatenated compartment names to CompIDs
  public Hashtable compToID = null;

  // maps chemical file names to CHEMIDs
  protected Hashtable chemToID = null;

  // chemical file names from the outdoor environment
  protected String[] chemFileNames = null;

  // the context returned by scenario.getContextFor(0)
  protected ValueContext context = null;

  // used in getting property values from the scenario
  protected ValueAndTime vat = new ValueAndTime();

  // dates from the instantaneous concentrations file
  protected Vector datesInConcFile = null;

  // dates from the average concentrations file
  protected Vector datesInAvgConcFile = null;

  // the names of columns in the fractional concentrations file (all chems, all comps)
  protected String[] allFracColNames = null;

  // the names of columns in the fractional concentrations file (water comps only)
  protected String[] riskFracColNames = null;

  // whether we need to export the ingestion inputs
  protected boolean exportIngestion = false;

  // whether we need to export the ecological inputs
  protected boolean exportEcoRisk = false;

  protected Hashtable chemFileNameToChem = null;

  // name of surface soil compartments in database
  public static final String SURF_SOIL = "SurfSoil";

  // name of mapped ait compartments in database
  public static final String MAPPED_AIR = "mapped_air";

  public static final String ROOT_ZONE = "root_soil";

  public static final String FRAC_CONC_AGG_FILE = "frac_conc_agg.txt";

  public static final String FRACTION_MASS_VAPOR = "FractionMass_vapor";

  public static final String AIR_SOIL_AGG_FILE = "air_to_soil_agg.txt";

  public static final String VOLUME_FRACTION_VAPOR = "VolumeFraction_vapor";

  public static final String DELIMITER = ";";

  // helpers handed out by getInstance whose resources release must free
  private static final Vector instances = new Vector();

  /**
   * Private constructor so can only get instance through getInstance.
   */
  private CommonExportHelper() {

    try {
      System.out.println("Initializing CommonExportHelper");
      // Loading the class registers the MySQL driver with DriverManager. NoClassDefFoundError is
      // an Error, so it needs its own catch.
      Class.forName("com.mysql.jdbc.Driver");
      // The connection names no database. exportItems selects the scenario database with "use".
      connection = DriverManager.getConnection("jdbc:mysql://localhost/",
          Main.TRIMPreferences.getProperty("MYSQL_USER"),
          Main.TRIMPreferences.getProperty("MYSQL_PASSWORD"));

    } catch (ClassNotFoundException cnfe) {
      String msg = new StringBuffer(
          "Could not find driver class com.mysql.jdbc.Driver\n").append(
          cnfe.getMessage()).toString();
      System.err.println(msg);
      throw new RuntimeException(msg);
    } catch (java.lang.NoClassDefFoundError nce) {
      String msg = new StringBuffer(
      "Could not find driver class com.mysql.jdbc.Driver\n").append(
      nce.getMessage()).toString();
      System.err.println(msg);
      throw new RuntimeException(msg);
    } catch (SQLException se) {
      String msg = new StringBuffer(
          "Could not make connection.\n MySQL is not installed or the service is not running.\n").append(
          se.getMessage()).toString();
      System.err.println(msg);
      throw new RuntimeException(msg);
    }
  }

  /**
     * Populates veToID and compToID hashtables with the database ids of all the VEs and leaf
     * Compartments in the scenario.
     */
    public void buildHashTables(Scenario scenario, Connection theConnection) throws
          SQLException, TRIMException {
      this.scenario = scenario;
      // The tables are filled only once per instance. Later calls update only the scenario field.
      if (veToID == null) {
        PreparedStatement veSt = theConnection.prepareStatement(
            "SELECT OBJID FROM OBJECTS WHERE OBJTYPE = ? AND OBJNAME = ?");

        PreparedStatement compSt = theConnection.prepareStatement(
            "SELECT OBJID FROM OBJECTS WHERE OBJTYPE = ? AND OBJNAME = ? AND PARENTID = ?");
        veToID = new Hashtable();
        compToID = new Hashtable();

        DList ves = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
        // The class names of the first VE and of its primary abiotic compartment are used as
        // OBJTYPE for every lookup. This assumes all VEs and leaf compartments share those types.
        VolumeElement ve = (VolumeElement) ves.at(0);
        Compartment comp = ve.getPrimaryAbioticCompartment();
        String VEClassName = ve.getReadableClassName(false);
        String compClassName = comp.getReadableClassName(false);
        veSt.setString(1, VEClassName);
        compSt.setString(1, compClassName);
        int veid = 0, compid = 0;
        String veName = null, compName = null;

        // loop through all volume elements
        DListIterator v = ves.begin();
        while (!v.atEnd()) {
          ve = (VolumeElement) v.get();
          veName = ve.getName();
          veSt.setString(2, veName);
          compSt.setInt(3, veid);
          resultSet = veSt.executeQuery();
          if (resultSet.next()) {
            // put the datbase object id for the ve into the vetoid hashtable
            veid = resultSet.getInt(1);
            veToID.put(veName, new Integer(veid));

            // loop through all Compartments
            DList comps = ve.getLeafCompartments();
            DListIterator c = comps.begin();
            while (!c.atEnd()) {
              comp = (Compartment) c.get();
              compName = comp.getName();
              compSt.setString(2, comp.getName());
              compSt.setInt(3, veid);
              resultSet = compSt.executeQuery();

              if (resultSet.next()) {
                compid = resultSet.getInt(1);
                // The key is comp.toString(), not the name. Every compToID lookup in this class
                // uses toString, so the two must stay the same.
                compToID.put(comp.toString(), new Integer(compid));

              } else {
                throw new TRIMException(
                     new StringBuffer("The Compartment '").append(compName).append(
                    "' was not found in the database.").toString());
              }
              c.advance();
            }
          } else {
            throw new TRIMException(
                new StringBuffer("The Volume Element '").append(veName).append(
                "' was not found in the database.").toString());
          }
          v.advance();
        }
      }
    }

  /**
   * creates the airToSoilMatrix
   */
  public void createAirToSoilMatrix() throws PropertyException, TRIMException {
    // Rows follow soilComps and columns follow airComps. Requires gatherNeededCompartments and the
    // context set in exportItems.
    airToSoilMatrix = new double[soilComps.length][airComps.length];
    int numSoil = soilComps.length, numAir = airComps.length;
    Hashtable airToIndex = new Hashtable();
    for (int a = 0; a < numAir; a++) {
      airToIndex.put(airComps[a].toString(), new Integer(a));
    }

    for (int s = 0; s < numSoil; s++) {
      Compartment currSoil = soilComps[s];
      // the containing VE should be a VerticalSidedVolumeElement
      VerticalSidedVolumeElement parent = (VerticalSidedVolumeElement)
          currSoil.getContainingVE();
      double soilArea = parent.getArea(), airArea = 0.0;
      int index = 0;
      double d = 0;

      // list of air compartments over this soil compartment
      Vector aC = new Vector();

      // get all input links for the soil compartment
      DList iLinks = currSoil.getInputLinks();
      DListIterator i = iLinks.begin();
      while (!i.atEnd()) {
        Link link = (Link) i.get();
        Compartment sender = link.getSender();
        Category cat = sender.getCategoryProperty("category", null);
        if (Scenario.AIR_CATEGORY.includes(cat)) {
          link.getInterfacialArea(context, vat);
          airArea = vat.value;
          // This relies on every air sender here being in airComps. gatherNeededCompartments keeps
          // exactly the air compartments that have a link to surface soil. An unlisted sender
          // would make the lookup null and the unboxing fail.
          index = ( (Integer) airToIndex.get(sender.toString())).intValue();
          // The ratio is the share of the soil area covered by this air link, rounded to 4 places.
          // For example, 2500 / 7000 = 0.357142..., which times 10000 rounds to 3571, giving
          // 0.3571. A ratio below 0.00005 rounds to 0 and is later treated as no link.
          d = (airArea / soilArea);
          // round to 4 decimal places
          d *= 10000;
          // If two links come from the same air compartment, the later link overwrites the earlier
          // value.
          airToSoilMatrix[s][index] = Math.round(d) * 0.0001;
        }
        i.advance();
      }
    }
  }

  /**
   * creates the fraction concentration file(s), and stores the name(s) of these file in the
   * fractionalFiles field
   *
   * @throws Exception if an error occurs
   */
  public void createFractionConcentrationFiles() throws Exception {
    // get the file names (3 = concentrations, 6 = additional properties)
    String[] concFiles = scenario.getFateSimulation().getResultsFileNames(Simulation.CONC);
    String[] propFiles = scenario.getFateSimulation().getResultsFileNames(Simulation.PROP);

    // sort file names so they occur in order
    Arrays.sort(concFiles);
    // Sorting makes the choice deterministic, because getFileForChemical takes the last matching
    // name.
    Arrays.sort(propFiles);

    // aggregatedFileName contains the list of instructions for the
    //TRIMResultsFileAggregator
    File aggFile = new File(outputDir, FRAC_CONC_AGG_FILE);
    // One instruction file is written before the chemical loop and shared by the aggregator of
    // every chemical.
    BufferedWriter aggWriter = new BufferedWriter(new FileWriter(aggFile));

    // header for the agg file
    aggWriter.write("Version;1");
    aggWriter.newLine();

    Vector names = new Vector(), riskNames = new Vector();
    // Each selected compartment adds two outputs: a temporary "A" column and a ratio column named
    // after the compartment. For example, 2 air and 3 water compartments give 10 outputs, A1 to A5
    // among them.
    int nextColNum = 1, numOutputs = 0;
    String colName = null;

    // export ingestion inputs
    if (exportIngestion) {
      for (int a = airComps.length - 1; a >= 0; a--) {
        colName = airComps[a].toString();

        // instructions for this air compartment
        aggWriter.write("Output;");
        aggWriter.write(new StringBuffer("A").append(nextColNum).toString());
        names.add(new StringBuffer("A").append(nextColNum).toString());

        aggWriter.newLine();
        aggWriter.write("Operation;mult");
        aggWriter.newLine();
        aggWriter.write("input;in1;");
        aggWriter.write(colName);
        aggWriter.newLine();
        aggWriter.write("input;in2;");
        aggWriter.write(FRACTION_MASS_VAPOR);
        aggWriter.write(" in Compartment ");
        aggWriter.write(colName);
        aggWriter.newLine();
        nextColNum++;
        numOutputs++;

        // second set of instructions for this air compartment
        aggWriter.write("Output;");
        aggWriter.write(colName);
        names.add(colName);
        aggWriter.newLine();
        aggWriter.write("Operation;ratio");
        aggWriter.newLine();
        aggWriter.write("input;out;");
        // This refers back to the mult output written just above, as A(nextColNum - 1).
        aggWriter.write(new StringBuffer("A").append(nextColNum - 1).toString());
        aggWriter.newLine();
        aggWriter.write("input;in3;");
        aggWriter.write(VOLUME_FRACTION_VAPOR);
        aggWriter.write(" in Compartment ");
        aggWriter.write(colName);
        aggWriter.newLine();
        numOutputs++;
      }
    }

    // export ecological inputs
    if (exportEcoRisk) {
      for (int a = waterComps.length - 1; a >= 0; a--) {
        colName = waterComps[a].toString();

        // instructions for this water compartment
        aggWriter.write("Output;");
        aggWriter.write(new StringBuffer("A").append(nextColNum).toString());
        names.add(new StringBuffer("A").append(nextColNum).toString());
        riskNames.add(new StringBuffer("A").append(nextColNum).toString());

        aggWriter.newLine();
        aggWriter.write("Operation;mult");
        aggWriter.newLine();
        aggWriter.write("input;in1;");
        aggWriter.write(colName);
        aggWriter.newLine();
        aggWriter.write("input;in2;");
        aggWriter.write("FractionMass_Dissolved");
        aggWriter.write(" in Compartment ");
        aggWriter.write(colName);
        aggWriter.newLine();
        nextColNum++;
        numOutputs++;

        // second set of instructions for this water compartment
        aggWriter.write("Output;");
        aggWriter.write(colName);
        names.add(colName);
        riskNames.add(colName);
        aggWriter.newLine();
        aggWriter.write("Operation;ratio");
        aggWriter.newLine();
        aggWriter.write("input;out;");
        aggWriter.write(new StringBuffer("A").append(nextColNum - 1).toString());
        aggWriter.newLine();
        aggWriter.write("input;in3;");
        aggWriter.write("VolumeFraction_Liquid");
        aggWriter.write(" in Compartment ");
        aggWriter.write(colName);
        aggWriter.newLine();
        numOutputs++;
      }
    }
    aggWriter.close();

    // store column names
    if (exportEcoRisk) {
      allFracColNames = new String[names.size()];
      names.copyInto(allFracColNames);

      riskFracColNames = new String[riskNames.size()];
      riskNames.copyInto(riskFracColNames);
    }

    String[] headerColNames = {
        "Date", "Time", "Zone"};

    DList chems = scenario.getOutdoorEnvironment().getChemicals();
    Vector files = new Vector();
    // The slots are reused for every chemical and both file kinds. Each aggregator runs to
    // completion before its slots are overwritten.
    DataRowProvider[] providers = new DataRowProvider[3];
    // we need to create one fractional concentration per chemical
    for (DListIterator i = chems.begin(); !i.atEnd(); i.advance()) {
      if (exportAvgFiles) {

        Chemical chem = (Chemical) i.get();
        String chemFileName = chem.getFileName();

        // create the providers: the concentration file, the specific chem
        // property file and the unqualified property file
        providers[0] = new BufferedTRIMResultsFileReader(getFileForChemical(
            concFiles, chemFileName, true), DELIMITER);
        providers[1] = new BufferedTRIMResultsFileReader(getFileForChemical(
            propFiles, chemFileName, true), DELIMITER);
        providers[2] = new BufferedTRIMResultsFileReader(getFileForChemical(
              propFiles, "Unqualified_props", true), DELIMITER);

        // create the aggregator, this does the actual work
        TRIMResultsFileAggregator agg = new TRIMResultsFileAggregator(providers,
            aggFile.getAbsolutePath());

        // create the name of the output file for this chemical
        String fn1 = new StringBuffer().append(outputDir).append(Main.FILESEP).append(
            "frac_").append(chem.getFileName())
            .append("_conc").append(scenario.getNumSimulationRuns()).append(
            scenario.getFateSimulation().getAvgFileSuffix()).append(".txt").toString();

        files.add(fn1);

        String[] units = new String[numOutputs];
        Arrays.fill(units, "n/a");
        agg.setUnitsColumnNames(units);

        // add a data row acceptor, this does the actual writing
        agg.addDataRowAcceptor(new TextDataRowWriter(fn1, DELIMITER));

        double[] outputs = new double[numOutputs];
        while (agg.aggregateNextRow(outputs));
      }
      // for the individual files
      if(exportInstFiles){
      Chemical chem = (Chemical) i.get();
      String chemFileName = chem.getFileName();

      // create the providers: the concentration file, the specific chem
      // property file and the unqualified property file
      String concFileName = getFileForChemical(
          concFiles, chemFileName, false);
      String propFileName = getFileForChemical(
          propFiles, chemFileName, false);
      String unqualFileName = getFileForChemical(
          propFiles, "Unqualified_props", false);
      // Only the instantaneous branch logs its three input files before rethrowing.
      try {
        providers[0] = new BufferedTRIMResultsFileReader(concFileName, DELIMITER);
        providers[1] = new BufferedTRIMResultsFileReader(propFileName, DELIMITER);
        providers[2] = new BufferedTRIMResultsFileReader(unqualFileName, DELIMITER);

        // create the aggregator, this does the actual work
        TRIMResultsFileAggregator agg = new TRIMResultsFileAggregator(providers,
            aggFile.getAbsolutePath());

        // create the name of the output file for this chemical
        String fn1 = new StringBuffer().append(outputDir).append(Main.FILESEP).append(
            "frac_").append(chem.getFileName())
            .append("_conc").append(scenario.getNumSimulationRuns()).append(
            ".txt").toString();

        files.add(fn1);
        String[] units = new String[numOutputs];
        Arrays.fill(units, "n/a");
        agg.setUnitsColumnNames(units);

        // add a data row acceptor, this does the actual writing
        agg.addDataRowAcceptor(new TextDataRowWriter(fn1, DELIMITER));

        double[] outputs = new double[numOutputs];
        while (agg.aggregateNextRow(outputs));
      }
      catch (Exception exc) {
        System.err.println(
                  "Error creating fraction concentrations for the files:");
        System.err.println(
                  new StringBuffer("concentration file: ").append(concFileName).
                  toString());
        System.err.println(
                  new StringBuffer("chem specific property file: ").append(
                      propFileName).
                  toString());
        System.err.println(
                  new StringBuffer("unqualified property file: ").append(
                      unqualFileName).toString());
        throw exc;
      }
      }

    }
    // Names are in chemical order, with the average file before the instantaneous one when both
    // are exported.
    fractionalFiles = new String[files.size()];
    files.copyInto(fractionalFiles);
  }

  /**
   * gathers all the appropriate compartments and stores them into appropriate type based vectors.
   *
   * @throws PropertyException, SQLException, TRIMException
   */
  private void gatherNeededCompartments() throws PropertyException,
      SQLException, TRIMException {
    Vector soilVec = new Vector(), sedVec = new Vector(), rootVec = new Vector(),
        waterVec = new Vector(), airVec = new Vector();

    // get all VolumeElements
    DList ves = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();

    // loop through all the VolumeElements
    for (DListIterator i = ves.begin(); !i.atEnd(); i.advance()) {
      VolumeElement ve = (VolumeElement) i.get();
      // get all Compartments in the current VolumeElement
      DList comps = ve.getLeafCompartments();

      // loop through all Compartments
      for (DListIterator j = comps.begin(); !j.atEnd(); j.advance()) {
        Compartment c = (Compartment) j.get();
        Category cat = c.getCategoryProperty("category", null);

        // surface soil compartments are collected here and still checked against the categories below
        if (Scenario.SURFACE_SOIL_CATEGORY.includes(cat)) {
          // This is not part of the else chain, so a category that also falls under another group
          // lands in both arrays.
          soilVec.add(c);
        }
        // is it sediment, root, water, or air compartment?
        if (Scenario.SEDIMENT_CATEGORY.includes(cat)) {
          sedVec.add(c);
        } else if (Scenario.ROOT_ZONE_CATEGORY.includes(cat)) {
          rootVec.add(c);
        } else if (Scenario.WATER_CATEGORY.includes(cat)) {
          waterVec.add(c);
        } else if (Scenario.AIR_CATEGORY.includes(cat)) {
          // only stored if linked to a surface soil compartment
          for (DListIterator k = c.getOutputLinks().begin();
              !k.atEnd();
              k.advance()) {
            Link link = (Link) k.get();
            // the links go from air to soil
            Compartment receiver = (Compartment) link.getReceiver();
            cat = receiver.getCategoryProperty(
                "category",
                "", null);
            if (Scenario.SURFACE_SOIL_CATEGORY.includes(cat)) {
              airVec.add(c);
              // The break keeps an air compartment from being added more than once when it feeds
              // several soil compartments.
              break;
            }
          }
        }
      }
    }

    // copy these vectors into their respective array variables
    sedComps = new Compartment[sedVec.size()];
    sedVec.copyInto(sedComps);

    soilComps = new Compartment[soilVec.size()];
    soilVec.copyInto(soilComps);

    rootComps = new Compartment[rootVec.size()];
    rootVec.copyInto(rootComps);

    waterComps = new Compartment[waterVec.size()];
    waterVec.copyInto(waterComps);

    airComps = new Compartment[airVec.size()];
    airVec.copyInto(airComps);

    buildHashTables(scenario, connection);
  }

  /**
   * creates a new instance of CommonExportHelper.
   *
   * @returns a new instance of CommonExportHelper
   */
  public static CommonExportHelper getInstance() {
    // Every call constructs a new helper, which opens its own connection. No state is shared
    // between calls.
    CommonExportHelper ceh = new CommonExportHelper();
    instances.add(ceh);
    return ceh;
  }

  /**
   * returns true if the specified file contains a filename pattern indicating that the
   * file contains average values. The patterns are hr_avg, _monthly, _annual.
   *
   * @param filename the full path of the input file
   *
   * @return true if this is an average file, false otherwise.
   */
  protected static boolean isAverageFile(String filename) {
    String fileOnly = (new File(filename)).getName();
    // Patterns match anywhere in the file name, but only in the name, not in the directory path.
    if (fileOnly.indexOf("hr_avg") > -1 || fileOnly.indexOf("_monthly") > -1
        || fileOnly.indexOf("_annual") > -1) {
      return true;
    }
    return false;
  }

  /**
   * One method to do all needed exporting. It calls:
   * <br> getDatesFromConcFile, gatherNeededCompartments,
   * <br> updateSoilNamesInDatabase, createFractionConcentrationFiles
   *
   * @param scenario the scenario whose results are to be exported
   *
   * @throws Exception if an error occurs
   */
  public void exportItems(Scenario scenario) throws Exception {

    // if we haven't already done it
    if (!haveExportedData) {
      this.scenario = scenario;
      System.out.println("Exporting common items");
      //////////////// prepare for queries ////////////////////////////////////
      if (connection == null) {
        try {
          Class.forName("com.mysql.jdbc.Driver");

          connection = DriverManager.getConnection("jdbc:mysql://localhost/",
              Main.TRIMPreferences.getProperty("MYSQL_USER"),
              Main.TRIMPreferences.getProperty("MYSQL_PASSWORD"));
          instances.add(this);

        } catch (ClassNotFoundException cnfe) {
          // if we can't find the driver, bail right away since we can't do anything
          throw new RuntimeException(cnfe.getMessage());
        } catch (SQLException se) {
          // if we can't get a connection, bail right away since we won't be able to do anything
          throw new RuntimeException(se.getMessage());
        }
      }

      outputDir = scenario.getOutputDirectory();
      // get the only required input, the Context (which is only used to extract property values)
      context = scenario.getContextFor(0);

      statement = connection.createStatement();
      // All unqualified table names used later, such as OBJECTS, VARIABLES and CHEMICALS, resolve
      // in this database.
      statement.execute(new StringBuffer("use ").append(
          getScenarioDatabaseName(scenario)).toString());

      exportIngestion = scenario.getBooleanProperty("exportIngestionInputs", "",
          null);

      exportEcoRisk = scenario.getBooleanProperty("exportRiskEcoInputs", "", null);

      // map of chemical file names to chemicals
      chemFileNameToChem = new Hashtable();
      DList chems = scenario.getOutdoorEnvironment().getChemicals();
      DListIterator i = chems.begin();
      while (!i.atEnd()) {
        Chemical c = (Chemical) i.get();
        chemFileNameToChem.put(c.getFileName(), c);
        i.advance();
      }

      // Both flags must be read before getDatesFromConcFile and createFractionConcentrationFiles,
      // which branch on them.
      exportAvgFiles = scenario.getBooleanProperty("exportAvgResultsToDB", "", null);

      exportInstFiles = scenario.getBooleanProperty("exportAllResultsToDB", "", null);

      // get all the dates from the concentration file (needed for creating
      // fraction concentration files)

      getDatesFromConcFile();

      // This must run before updateSoilNamesInDatabase, which needs soilComps, rootComps and
      // compToID.
      gatherNeededCompartments();

      // creates the "SurfSoil" and "root_soil" names
      updateSoilNamesInDatabase();

      //create the fraction concentration file(s)
      createFractionConcentrationFiles();

      // Set only after every step succeeds. After an exception, the next call repeats everything.
      haveExportedData = true;
    }
  }

  /**
   * Searches for the input filename in the array of chemical file names of the outdoor environment
   * and returns the chemical file name if found, otherwise it returns null.
   */
  public static String extractChemicalFileName(Scenario scenario,
                                               String filename) {
    String retval = null;
    DList chemicals = scenario.getOutdoorEnvironment().getChemicals();
    // A plain substring match in which the first chemical in list order wins. Returns null when
    // nothing matches.
    for (DListIterator i = chemicals.begin(); !i.atEnd(); i.advance()) {
      Chemical c = (Chemical) i.get();
      String chemFileName = c.getFileName();
      if (filename.indexOf(chemFileName) > -1) {
        retval = chemFileName;
        break;
      }
    }
    return retval;
  }

  /**
   * Searches for the input filename in the array of chemical file names of the outdoor environment
   * and returns the appropriate chemid if found, otherwise throws an exception.
   *
   * @param filename Trim results file name (e.g. axial_l6__d5__qual_props_n10_TOXAPHENE.txt, where
   *                 TOXAPHENE is the chemical)
   *
   * @return the chemid value if found (as taken from the Chemicals table in the database)
   */
  protected int extractChemid(String filename) throws SQLException,
      TRIMException {
    int chemid = 0;
    Integer I = null;
    // look up the ids the first time only
    if (chemToID == null) {
      PreparedStatement chemSt = connection.prepareStatement(
          "SELECT CHEMID FROM CHEMICALS WHERE NAME = ?");
      chemToID = new Hashtable();

      Chemical c = null;
      DList chemicals = scenario.getOutdoorEnvironment().getChemicals();
      chemFileNames = new String[chemicals.size()];
      int j = 0;
      for (DListIterator i = chemicals.begin(); !i.atEnd(); i.advance(), j++) {
        c = (Chemical) i.get();
        String chemFileName = c.getFileName();
        chemFileNames[j] = chemFileName;
        String chemName = c.getName();
        chemSt.setString(1, chemName);

        resultSet = chemSt.executeQuery();
        if (resultSet.next()) {
          chemid = resultSet.getInt(1);
          chemToID.put(chemFileName, new Integer(chemid));
        } else {
          throw new TRIMException(
              new StringBuffer("The Chemical '").append(chemName).append(
              "' was not found in the database.").toString());
        }
      }
    }

    // loop through the chemical file names and look for the chemical name
    // in the filename we were passed
    for (int i = chemFileNames.length - 1; i >= 0; i--) {
      if (filename.indexOf(chemFileNames[i]) > -1) {
        I = (Integer) chemToID.get(chemFileNames[i]);
        if (I == null) {
          throw new TRIMException(
              new StringBuffer("The Chemical '").append(
              chemFileNames[i]).append(
              "' was not found in the database.").toString());
        } else {
          chemid = I.intValue();
        }
        break;
      }
    }
    // An id of 0 counts as not found, so a CHEMID of 0 throws here as well.
    if (chemid == 0) {
      throw new TRIMException(
          new StringBuffer("In file '").append(filename).append(
          "', does not contain a recognized chemical name in the scenario.").
          toString());
    }
    return chemid;
  }

  /**
   * reads in the dates from the concentration files and stores them in the datesInConcFile and the
   * datesInAvgConcFile
   *
   * @throws Exception if an error occurs
   */
  public void getDatesFromConcFile() throws Exception {
    // output file names (3 = concentrations)
    String[] outputFiles = scenario.getFateSimulation().getResultsFileNames(Simulation.CONC);

    // get the dates and store them. We need to do this for the average files
    if (exportAvgFiles) {
      // file name to be used
      String fileToUse = null;

      // we're only concerned with the last avg file
      for (int i = outputFiles.length - 1; i >= 0; i--) {
        if (isAverageFile(outputFiles[i])) {
          fileToUse = outputFiles[i];
          break;
        }
      }

      if (fileToUse == null) {
        throw new TRIMException(
            "When attempting to export averaged files, none were found. Please verify that averageResultsFiles is set to true and that an the averagingInterval is also set.");
      }

      BufferedTRIMResultsFileReader reader = new BufferedTRIMResultsFileReader(
          fileToUse, DELIMITER);
      datesInAvgConcFile = new Vector();
      // read in the headers
      reader.getHeaderColumnNames();
      // read in the rows and extract the header
      while (reader.getNextRow() != null) {
        // Each entry is one row's header, date, time and zone, and the constant providers emit one
        // row per entry.
        String[] header = reader.getRowHeader();
        datesInAvgConcFile.add(header);
      } // while
      // close the file
      reader.close();
    }

    // we need to do this for instantaneous files
    if (exportInstFiles) {
      // file name to be used
      String fileToUse = null;

      // we're only concerned with the last instantaneous file
      for (int i = outputFiles.length - 1; i >= 0; i--) {
        if (!isAverageFile(outputFiles[i])) {
          fileToUse = outputFiles[i];
          break;
        }
      }
      datesInConcFile = new Vector();
      if (fileToUse == null) {
        for (int i = 0; i < outputFiles.length; i++) {
          System.err.println(
              new StringBuffer("Output file ").append(i).append(" = ").append(outputFiles[i]).toString());
        }
        throw new TRIMException(
            "When attempting to export instantaneous files, none were found.");
      } else {
        BufferedTRIMResultsFileReader reader = new BufferedTRIMResultsFileReader(
            fileToUse, DELIMITER);
        // read in the headers
        reader.getHeaderColumnNames();
        // read in the rows and extract the header
        while (reader.getNextRow() != null) {
          String[] header = reader.getRowHeader();
          datesInConcFile.add(header);
        } // while
        // close the file
        reader.close();
      }
    }
  }

  /**
   * returns the (last) file name in fns whose name includes the specified chemFileName; if avg is
   * true, look for names ending with hr_avg, _annual, _monthly (for average files), if false, don't
   * look for those names
   */
  public static String getFileForChemical(String[] fns, String chemFileName,
                                          boolean avg) {
    // Null arguments yield null, as does finding no file of the requested kind.
    if (fns == null || chemFileName == null) {
      return null;
    }

    String fn = null, retval = null;
    // Scans from the end, returning the last matching name of the requested kind.
    for (int i = fns.length - 1; i >= 0; i--) {
      fn = fns[i];
      if (fn.indexOf(chemFileName) > -1) {
        if (isAverageFile(fn)) {
          if (avg) {
            retval = fns[i];
            break;
          }
        } else {
          if (!avg) {
            retval = fns[i];
            break;
          }
        }
      }
    }
    return retval;
  }

  /**
   * Gets the database to be used with this scenario. The default is the scenario name + "DB", but
   * this can be overridden by using the "outputDatabaseName" property.
   */
  public static String getScenarioDatabaseName(Scenario scenario) {
    if (scenario == null) {
      return null;
    } else {
      File outDir = scenario.getOutputDirectory();

      Property p = null;
      String outputDBName = null;

      p = scenario.getPropertyNoException("outputDatabaseName", "");

      // For example, scenario file "test" gives "testDB". A null file name gives "nullDB".
      outputDBName = new StringBuffer(String.valueOf(scenario.getFileName())).append("DB").toString();

      if (p != null && p.isSet()) {
        outputDBName = p.getString(null);
      }
      return outputDBName ;
    }
  }

  /**
   * gets the string "as <other_chemical>" if the chemical has a chemical to report results as other
   * chemical
   */
  public static String getUnitsSuffix(Chemical chem) {
    String unitsSuffix = "";
    Property otherChemProp = chem.getPropertyNoException(
        Chemical.REPORT_AS_OTHER_CHEMICAL, "");
    if (otherChemProp != null && otherChemProp.isSet()) {
      // For example, a reporting chemical X gives " as X". Otherwise the result is the empty
      // suffix.
      unitsSuffix = new StringBuffer(" as ").append(otherChemProp.getString(null)).toString();
    }
    return unitsSuffix;
  }

  /**
   * Places all the compartments from the array into the appropriate hashtables
   *
   * @param comps the compartments to place into the hashtables
   */
  public void putCompartmentsInHashtable(Compartment[] comps) throws
      SQLException, TRIMException {
    // Requires veToID and compToID to exist, and adds to them or overwrites their entries. Each
    // item uses its own class name as OBJTYPE.
    PreparedStatement veSt = connection.prepareStatement(
        "SELECT OBJID FROM OBJECTS WHERE OBJTYPE = ? AND OBJNAME = ?");

    PreparedStatement compSt = connection.prepareStatement(
        "SELECT OBJID FROM OBJECTS WHERE OBJTYPE = ? AND OBJNAME = ? AND PARENTID = ?");

    int veid = 0, compid = 0;
    Compartment comp = null;
    VolumeElement ve = null;
    String veName = null, compName = null;
    int len = comps.length - 1;
    for (int i = len; i >= 0; i--) {
      comp = comps[i];
      ve = comp.getContainingVE();
      veName = ve.getName();
      compName = comp.getName();

      veSt.setString(1, ve.getReadableClassName(false));
      veSt.setString(2, veName);
      resultSet = veSt.executeQuery();
      if (resultSet.next()) {
        veid = resultSet.getInt(1);
        veToID.put(veName, new Integer(veid));

        // Now look in the DB for the compartment.
        compSt.setString(1, comp.getReadableClassName(false));
        compSt.setString(2, comp.getName());
        compSt.setInt(3, veid);
        resultSet = compSt.executeQuery();

        if (resultSet.next()) {
          compid = resultSet.getInt(1);
          compToID.put(comp.toString(), new Integer(compid));
        } else {
          throw new TRIMException(
              new StringBuffer("Compartment '").append(compName).
              append("' was not found in the database.").toString());
        }
      } else {
        throw new TRIMException(
            new StringBuffer("VolumeElement '").append(veName).append(
            "' was not found in the database.").toString());
      }
    }
  }

  /**
   * release the resources used by the helper: resets the export flag and closes the connection.
   */
  public static void release() {
    CommonExportHelper[] helpers = null;
    synchronized (instances) {
      helpers = new CommonExportHelper[instances.size()];
      instances.copyInto(helpers);
      instances.clear();
    }
    for (int i = 0; i < helpers.length; i++) {
      CommonExportHelper ceh = helpers[i];
      ceh.haveExportedData = false;
      try {
        if (ceh.connection != null) {
          ceh.connection.close();
        }
      } catch (SQLException se) {
        System.err.println(new StringBuffer("Could not close connection.\n").append(
            se.getMessage()).toString());
      }
      ceh.connection = null;
    }
  }

  /**
   * Adds variable rows for the surface soil compartments. The lookupName is the one to be used
   * for this set of variables.
   *
   * @param filename the fractional file to be exported. The filename given to the method should be
   *                 the actual one to read.
   * @param lookupName the lookup name to use
   *
   * @return the variable ids, one per surface soil compartment
   */
  public int[] setUpVariablesTableForSoil(String filename, String lookupName) throws IOException, ParseException, SQLException,
      TRIMException{
    Compartment currComp = null;
    int chemid = extractChemid(filename);
    FileAttributes attr = FileScanner.scanFile(filename, DELIMITER, true);
    int duration = MySQLExporter.extractTimeStep(filename, attr);
    String avg_inst = "inst";
    int nextVarID = 0;
    int[] retval = new int[soilComps.length];

    if (isAverageFile(filename)) {
      avg_inst = "avg";
    }
    // also if steady state, make sure avg_inst is set to this
    if (scenario.isSteadyState()) {
      avg_inst = "ss";
      duration = 0;
    }
    // On an empty table MAX returns SQL NULL, getInt reads it as 0, and numbering starts at 1.
    resultSet = statement.executeQuery("SELECT MAX(VARID) FROM VARIABLES");
    if (resultSet.next()) {
      nextVarID = resultSet.getInt(1) + 1;
    }
    // get the units for this system
    Property concProp = airComps[0].getPropertyNoException("concentrationOutputUnits", "");
    String units = null;
    if(concProp != null  && concProp.isSet()){
      units = concProp.getString(null);
    }
    String chemFileName = extractChemicalFileName(scenario, filename);

    Chemical currChem = (Chemical) chemFileNameToChem.get(chemFileName);
    String unitsSuffix = getUnitsSuffix(currChem);

    // String.valueOf turns unset units into "null", so the stored value becomes, for example,
    // "null as X".
    units = new StringBuffer(String.valueOf(units)).append(unitsSuffix).toString();

    PreparedStatement pStatement = connection.prepareStatement(
          new StringBuffer("INSERT INTO VARIABLES")
          .append(" (VARID, CHEMID, VEID, COMPID, UNITS, LOOKUPNAME, TYPE, DURATION, AVG_OR_INST)")
          .append(" VALUES(?,?,?,?,?,?,'conc',?,?)")
          .toString());
      pStatement.setString(5, units);
      pStatement.setString(6, lookupName);
      pStatement.setInt(7, duration);
      pStatement.setString(8, avg_inst);
      for (int i = 0; i < soilComps.length; i++) {
        // get the crossrefs
        int veid = 0, compid = 0;
        currComp = soilComps[i];
        VolumeElement ve = currComp.getContainingVE();
        veid = ( (Integer) veToID.get(ve.getName())).intValue();

        compid = ( (Integer) compToID.get(currComp.toString())).intValue();
        // add the variable;
        pStatement.setInt(1, nextVarID);
        pStatement.setInt(2, chemid);
        pStatement.setInt(3, veid);
        pStatement.setInt(4, compid);
        pStatement.addBatch();
        // Ids are consecutive, and retval[i] belongs to soilComps[i].
        retval[i]=nextVarID;
        nextVarID++;
      }
      pStatement.executeBatch();
   return retval;
  }

  /**
   * Sets the LOOKUPNAME of soil variables after the variables have been set up.
   */
  public void updateSoilNamesInDatabase() throws SQLException {

    // Only rows whose LOOKUPNAME is still NULL are touched, so names already stored are kept.
    pStatement = connection.prepareStatement(
        "UPDATE VARIABLES SET LOOKUPNAME = ? " +
        "WHERE COMPID = ? AND TYPE = 'conc' AND LOOKUPNAME IS NULL");

    int compid = 0, veid = 0;
    VolumeElement ve = null;
    Compartment comp = null;
    int size = soilComps.length;
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        comp = soilComps[i];
        // Requires compToID to hold every surface soil and root zone compartment, which
        // buildHashTables provides.
        compid = ( (Integer) compToID.get(comp.toString())).intValue();
        pStatement.setString(1, SURF_SOIL);
        pStatement.setInt(2, compid);
        pStatement.addBatch();
      }
    }
    size = rootComps.length;
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        comp = rootComps[i];
        compid = ( (Integer) compToID.get(comp.toString())).intValue();
        pStatement.setString(1, ROOT_ZONE);
        pStatement.setInt(2, compid);
        pStatement.addBatch();
      }
    }
    pStatement.executeBatch();
  }

  /**
   * Creates the air_to_soil_agg.txt file.
   */
  public void writeAirToSoilMapping() throws Exception {
    // Requires airToSoilMatrix from createAirToSoilMatrix and fractionalFiles from
    // createFractionConcentrationFiles. exportItems does not build the matrix, so the caller must
    // call createAirToSoilMatrix before this method.
    Vector fracNames = new Vector();
    // a vector of the fraction values
    Vector fractions = new Vector();
    // a vector of the output names
    Vector outputNames = new Vector();

    // all the output names
    Vector allOutputNames = new Vector();

    System.out.println("Exporting AirToSoilMapping");
    BufferedWriter aggWriter = new BufferedWriter(new FileWriter(new File(outputDir,
        AIR_SOIL_AGG_FILE)));

    int nextColumn = 1;
    int numSoil = soilComps.length, numAir = airComps.length;
    String colName = null;

    aggWriter.write("version;1");
    aggWriter.newLine();

    Vector sumVec = new Vector();
    for (int s = 0; s < numSoil; s++) {
      Compartment currSoil = soilComps[s];
      VolumeElement parent = currSoil.getContainingVE();
      String veName = parent.getName();
      sumVec.clear();
      for (int a = 0; a < numAir; a++) {
        // Pairs whose rounded fraction is zero are skipped entirely. For each soil compartment,
        // every B column is an air concentration times a constant fraction. For example, fractions
        // 0.6 and 0.4 give B1 = air1 x 0.6, B2 = air2 x 0.4, and "Air over <VE>" = B1 + B2.
        if (airToSoilMatrix[s][a] > 0.0) {
          aggWriter.write("output;B");
          aggWriter.write(String.valueOf(nextColumn));
          sumVec.add(new StringBuffer("B").append(String.valueOf(nextColumn)).toString());
          allOutputNames.add(new StringBuffer("B").append(String.valueOf(nextColumn)).toString());
          aggWriter.newLine();
          aggWriter.write("operation;mult");
          aggWriter.newLine();
          aggWriter.write("input;in1;");
          aggWriter.write(airComps[a].toString());
          aggWriter.newLine();
          colName = new StringBuffer(airComps[a].toString())
              .append(" over ").append(soilComps[s].toString()).toString();
          aggWriter.write("input;in2;");
          aggWriter.write(colName);
          fracNames.add(colName);
          fractions.add(new Double(airToSoilMatrix[s][a]));
          nextColumn++;
          aggWriter.newLine();
        }
      }
      aggWriter.write("output;");
      outputNames.add(new StringBuffer("Air over ").append(veName).toString());
      allOutputNames.add(new StringBuffer("Air over ").append(veName).toString());
      aggWriter.write("Air over ");
      aggWriter.write(veName);
      aggWriter.newLine();
      aggWriter.write("operation;sum");
      aggWriter.newLine();

      // add the sum of the B columns as input
      for (int i = 0; i < sumVec.size(); i++) {
        aggWriter.write("input;out;");
        aggWriter.write( (String) sumVec.get(i));
        aggWriter.newLine();
      }
    }
    aggWriter.close();

    // create the constant provider
    String[] fracColNames = new String[fracNames.size()];
    fracNames.copyInto(fracColNames);
    double[] values = new double[fractions.size()];
    // values[i] belongs to fracColNames[i], because both were filled together in the loop above.
    for (int i = fractions.size() - 1; i >= 0; i--) {
      values[i] = ( (Double) fractions.get(i)).doubleValue();
    }
    ConstantDataRowProvider constDRP = null, avgConstDRP = null;
    String[] headerColNames = {
        "Date", "Time", "TimeZone"};
    // Each constant provider repeats the fraction values once for every date read by
    // getDatesFromConcFile. It is built only for the kind of file that will be exported.
    if(exportInstFiles){
      constDRP = new ConstantDataRowProvider(fracColNames, values,
          headerColNames, datesInConcFile);
    }
    if(exportAvgFiles){
    avgConstDRP = new ConstantDataRowProvider(fracColNames, values,
        headerColNames, datesInAvgConcFile);
    }
    // aggregate the values
    DataRowProvider[] providers = new DataRowProvider[2];
    String[] headers = {
        "Date", "Time", "TimeZone"};
    // Only the "Air over" sums go to the database through the filter. The text file receives every
    // output, B columns included, in the order they were written to the agg file.
    String[] desiredColumns = new String[outputNames.size()];
    outputNames.copyInto(desiredColumns);

    String[] allColumnNames = new String[allOutputNames.size()];
    allOutputNames.copyInto(allColumnNames);

    // loop through the fractional files and generate the average and instantaneous
    // output if needed.
    for (int i = 0; i < fractionalFiles.length; i++) {
        if (exportAvgFiles && isAverageFile(fractionalFiles[i])) {
          providers[0] = new BufferedTRIMResultsFileReader(fractionalFiles[i],
              DELIMITER);
          providers[1] = avgConstDRP;
          TRIMResultsFileAggregator agg = new
              TRIMResultsFileAggregator(providers,
                                        new StringBuffer().append(outputDir).
                                        append(Main.FILESEP).append(
              AIR_SOIL_AGG_FILE).toString());

          String chemFileName = extractChemicalFileName(scenario,
              fractionalFiles[i]);

          TRIMDBRowAcceptor tdbra = new TRIMDBRowAcceptor();
          tdbra.setDB(getScenarioDatabaseName(scenario));
          tdbra.setTable("Results");
          Object[] aggInfo = new Object[3];
          // RUNID is written into the SQL text from the Run_ID property. Only TIME, VARID and
          // VALUE are bound per row.
          aggInfo[0] = connection.prepareStatement(new StringBuffer("INSERT INTO RESULTS")
              .append(" (RUNID, TIME, VARID, VALUE) VALUES(")
              .append(scenario.getLongProperty("Run_ID", "", null)).append(",")
              .append("?, ?, ?)")
              .toString());
          aggInfo[1] = new int[] {
              1, 2, 3};
          // The returned ids are in soilComps order, one per surface soil compartment. The filter
          // passes on the "Air over" columns in that same order, so the ids and columns must stay
          // aligned. Each fractional file adds a new set of VARIABLES rows.
          aggInfo[2] = setUpVariablesTableForSoil(fractionalFiles[i], MAPPED_AIR);
          tdbra.startAcceptingData(aggInfo);
          FilterRowAcceptor fra = new FilterRowAcceptor(headers,
              allColumnNames, desiredColumns, tdbra);
          agg.addDataRowAcceptor(fra);

          String airOverSoilFileName = new StringBuffer().append(outputDir).
              append(Main.FILESEP).append("air_over_soil_").append(chemFileName).
              append("_avg_conc.txt").toString();

          agg.addDataRowAcceptor(new TextDataRowWriter(airOverSoilFileName,
              DELIMITER));

          // The length must equal the number of outputs in air_to_soil_agg.txt: one B column per
          // nonzero matrix entry plus one "Air over" sum per surface soil compartment. For
          // example, 3 soil compartments with 5 nonzero air/soil pairs need 8 slots.
          double[] d = new double[soilComps.length + fracNames.size()];

          while (agg.aggregateNextRow(d));
        }
        if(exportInstFiles && !isAverageFile(fractionalFiles[i])){
          providers[0] = new BufferedTRIMResultsFileReader(fractionalFiles[i],
              DELIMITER);
          providers[1] = constDRP;
          TRIMResultsFileAggregator agg = new
              TRIMResultsFileAggregator(providers,
                                        new StringBuffer().append(outputDir).
                                        append(Main.FILESEP).append(
              AIR_SOIL_AGG_FILE).toString());

          String chemFileName = extractChemicalFileName(scenario,
              fractionalFiles[i]);

          TRIMDBRowAcceptor tdbra = new TRIMDBRowAcceptor();
          tdbra.setDB(getScenarioDatabaseName(scenario));
          tdbra.setTable("Results");
          Object[] aggInfo = new Object[3];
          aggInfo[0] = connection.prepareStatement(new StringBuffer("INSERT INTO RESULTS")
              .append(" (RUNID, TIME, VARID, VALUE) VALUES(")
              .append(scenario.getLongProperty("Run_ID", "", null)).append(",")
              .append("?, ?, ?)")
              .toString());
          aggInfo[1] = new int[] {
              1, 2, 3};
          aggInfo[2] = setUpVariablesTableForSoil(fractionalFiles[i], MAPPED_AIR);
          tdbra.startAcceptingData(aggInfo);
          FilterRowAcceptor fra = new FilterRowAcceptor(headers,
              allColumnNames, desiredColumns, tdbra);

          agg.addDataRowAcceptor(fra);

          String airOverSoilInstFileName = new StringBuffer().append(outputDir).append(
              Main.FILESEP).append("air_over_soil_").append(
              chemFileName).append("_conc.txt").toString();

          agg.addDataRowAcceptor(new TextDataRowWriter(airOverSoilInstFileName, DELIMITER));

          double[] d = new double[soilComps.length + fracNames.size()];

          while (agg.aggregateNextRow(d));
        }
      }
  }

}
