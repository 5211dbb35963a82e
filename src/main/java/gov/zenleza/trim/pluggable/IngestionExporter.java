package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.DepositionWriter;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.TimeVaryingProperty;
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
import java.util.StringTokenizer;
import java.util.Vector;

/**
  * <P>Exports data for doing intake analysis.
  */
public class IngestionExporter extends Exporter {
  private Scenario scenario = null;
  private File outputDir = null;

  // collect the air, soil, and
  // water compartments we need
  // for exporting properties.
  protected Compartment[] soilComps = null;
  protected Compartment[] waterComps = null;
  protected Compartment[] airComps = null;

  /** air to soil exchange matrix, indexed by soil/air index */
  protected double[][] airToSoilMatrix = null;

  /** names of the air-to-soil fractional concentration files */
  protected String[] fractionalFiles = null;

  /** for getting values from properties */
  private ValueContext context = null;

  /** for getting values from properties */
  private ValueAndTime vat = new ValueAndTime();

  public static final String SOIL_WATER_MATRIX_FILE="soil_water_matrix.csv";
  public static final String AIR_SOIL_AGG_FILE="air_to_soil_agg.txt";
  public static final String AIR_SOIL_FRAC_FILE="air_to_soil_frac.txt";
  public static final String FRAC_CONC_AGG_FILE="frac_conc_agg.txt";


  /** index of water Compartment is index of fish array */
  protected double[][][] fishFracs=null;

  /** index of water Compartment is index of fish array */
  protected Compartment[][][] fishComps=null;

  /** index of water Compartment is index of fish array */
  protected String[][] fishPropNames=null;

  /** aggregation file for fractions of fish and concentrations */
  public static final String FISH_FRAC_FILE="fish_frac.txt";

  /** aggregation file for fractions of fish and concentrations */
  public static final String FISH_AGG_FILE="fish_agg.txt";

  // these are for writing data to the database
  protected Connection connection = null;
  protected Statement statement = null;
  protected PreparedStatement pStatement = null;
  protected ResultSet resultSet = null;

  protected CommonExportHelper helper = null;

  public static final String SURF_SOIL = "SurfSoil";
  public static final String MAPPED_AIR = "mapped_air";
  public static final String T3FISH = "fishT3";
  public static final String T4FISH = "fishT4";
  public static final String FISH_RECIPE = "fish_recipe";

  public static final String[] DEP_ABBR = {"wet_part_dep","dry_part_dep","wet_vap_dep","dry_vap_dep"};
  public static final String FRACTION_MASS_VAPOR = "FractionMass_vapor";
  public static final String VOLUME_FRACTION_VAPOR = "VolumeFraction_vapor";

  /** converts the TRIM deposition algorithm names to their abbreviations */
  protected Hashtable depToAbbr = null;

  public static final String DELIMITER = ";";

  protected boolean exportAvgFiles = false;
  protected boolean exportInstFiles = false;

  public IngestionExporter(String name) {
    super(name);

    try {
      Class.forName("com.mysql.jdbc.Driver");
      // Connects to the MySQL server on localhost without a database; the database is chosen per
      // scenario in exportObjects. Both failure kinds are rethrown unchecked, carrying only the
      // message.
      connection = DriverManager.getConnection("jdbc:mysql://localhost/", Main.TRIMPreferences.getProperty("MYSQL_USER"), Main.TRIMPreferences.getProperty("MYSQL_PASSWORD"));
    }
    catch (ClassNotFoundException cnfe) {
      // why would MySQL not be there?
      throw new RuntimeException(cnfe.getMessage());
    }
    catch (SQLException se) {
      // don't have permission to be here?
      throw new RuntimeException(se.getMessage());
    }
  }

  public boolean exportObjects(String initialDir, Array objects) throws Exception {
    // The directory argument is not used for output; files go to the scenario's output directory.
    return exportObjects(objects, new File(initialDir));
  }

  public boolean exportObjects(Array objects, File file) throws Exception {
    // Nothing to export counts as success. Only the first object is used, and it must be a
    // Scenario.
    if (objects == null || objects.size() == 0) return true;

    Object obj = objects.at(0);

    if (!(obj instanceof Scenario)) throw new IllegalArgumentException("The Ingestion Exporter can only export Scenario objects.");

    this.scenario = (Scenario) obj;
    this.outputDir = scenario.getOutputDirectory();
    this.context = scenario.getContextFor(0);
    this.helper = CommonExportHelper.getInstance();
    // Both flags default to false. With neither set, no fish or deposition results are written.
    exportAvgFiles = scenario.getBooleanProperty("exportAvgResultsToDB","",null);
    exportInstFiles = scenario.getBooleanProperty("exportAllResultsToDB","",null);

    // use the current scenario's database
    statement = connection.createStatement();
    // Selects the scenario's database. The later unqualified table names (CHEMICALS, VARIABLES,
    // RESULTS) on this connection then resolve there.
    statement.execute("use " + CommonExportHelper.getScenarioDatabaseName(scenario));

    // write items to the database
    helper.exportItems(scenario);
    helper.createAirToSoilMatrix();
    helper.writeAirToSoilMapping();

    // create comma-delimited soil/water exchange matrix file, allow user to edit it
    exportSoilWaterMatrix();

    writeFishValues();

    writeDepositionToDB();

    // The connection is opened only in the constructor and closed here, so an instance can run one
    // export.
    connection.close();

    return true;
  }

  public void gatherFishData() throws ParseException, PropertyException {
    Compartment comp = null;
    VolumeElement ve = null;
    int size = waterComps.length;
    fishFracs = new double[size][][];
    fishPropNames = new String[size][];
    fishComps = new Compartment[size][][];
    for (int i = 0; i < size; i++) {
      comp = waterComps[i];
      ve = comp.getContainingVE();

      // get the fish recipes
      Property [] allProps=comp.getMatchingProperties(0);
      Vector fishProps=new Vector();

      // The matching recipes end up in reverse order of getMatchingProperties. The name is
      // lowercased, so any property ending in "fish_recipe" in any case counts, but only if it is
      // set.
      for(int j=allProps.length-1;j >=0 ; --j){
        String propName=allProps[j].getName().toLowerCase();
        if(propName.endsWith(FISH_RECIPE) && allProps[j].isSet()){
          fishProps.add(allProps[j]);
        }
      }

      // fishPropNames, fishFracs and fishComps are indexed first by water compartment and then by
      // recipe. A blank recipe leaves null fraction and compartment entries.
      int numFish=fishProps.size();
      fishPropNames[i]=new String[numFish];
      fishFracs[i]=new double[numFish][];
      fishComps[i]=new Compartment[numFish][];
      for(int j=0;j<numFish;++j){
        Property prop=(Property)(fishProps.get(j));
        if(prop!=null && prop.isSet()){
          String formula = prop.getString(null);
          fishPropNames[i][j]=prop.getName();
          Object[] fish = parseFishRecipe(formula,comp,prop.getName());
          if(fish!=null){
            fishFracs[i][j] = (double[])fish[0];
            fishComps[i][j] = (Compartment[])fish[1];
          }else{
            fishFracs[i][j]=null;
            fishComps[i][j]=null;
          }
         }else{ // property is not set
          fishFracs[i][j] = null;
          fishComps[i][j] = null;
        }
      }
    }
  }

  /**
    * Gathers the soil Compartments whose Category is SURFACE_SOIL, the water
    * Compartments, and the air Compartments that are linked to surface soil.
    */
  private void gatherNeededCompartments() throws PropertyException, SQLException, TRIMException {
    Vector soilVec = new Vector();
    Vector waterVec = new Vector();
    Vector airVec = new Vector();
    Category cat = null;

    DList ves = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
    for (DListIterator i = ves.begin(); !i.atEnd(); i.advance()) {
      VolumeElement ve = (VolumeElement) i.get();
      DList comps = ve.getLeafCompartments();
      for (DListIterator j = comps.begin(); !j.atEnd(); j.advance()) {
        Compartment c = (Compartment) j.get();
        cat = c.getCategoryProperty("category", null);
        // Categories are tested in this order, so a compartment lands in at most one list.
        if (Scenario.SURFACE_SOIL_CATEGORY.includes(cat)) {
          soilVec.add(c);
        }
        else if (Scenario.WATER_CATEGORY.includes(cat)) {
          waterVec.add(c);
        }
        else if (Scenario.AIR_CATEGORY.includes(cat)) {
          // see if this air Compartment is linked to any surface soil
          DList links = c.getOutputLinks();
          for (DListIterator k = links.begin(); !k.atEnd(); k.advance()) {
            Link link = (Link)k.get();
            Compartment receiver = (Compartment) link.getReceiver();
            cat = receiver.getCategoryProperty("category", "", context);
            if (Scenario.SURFACE_SOIL_CATEGORY.includes(cat)) {
              airVec.add(c);
              // One soil receiver is enough; the break keeps an air compartment from being added
              // twice.
              break;
            }
          }
        }
      }
    }

    soilComps = new Compartment[soilVec.size()];
    soilVec.copyInto(soilComps);

    waterComps = new Compartment[waterVec.size()];
    waterVec.copyInto(waterComps);

    airComps = new Compartment[airVec.size()];
    airVec.copyInto(airComps);

  }

  // returns the abbreviation of the given algorithm
  public String getDepAbbr(String algName){
    if(depToAbbr==null){
      depToAbbr= new Hashtable();

      // DEP_STRS and DEP_ABBR are paired by index, so the two arrays must list the deposition
      // kinds in the same order. The table is built on first use.
      for(int i=3;i >= 0 ; --i){
        depToAbbr.put(DepositionWriter.DEP_STRS[i],DEP_ABBR[i]);
      }
    }

    // Unknown algorithm names give null; the deposition setup turns that into a TRIMException.
    return (String)(depToAbbr.get(algName));
  }

  public String getFileTypeDescription() {
    return "Ingestion files";
  }

  public String getFileExtension() {
    return "*.txt";
  }

  /**
   * Parses the given fish recipe and returns an array of two items: the first
   * is a double array of the fractions, scaled by 1000 divided by each fish's
   * concentrationOutputFactor, and the second is an array of Compartments that
   * correspond to those fractions.  The recipe is assumed to be of the form
   * X*fish + Y*fish + etc.
   *
   * @param formula The formula for the recipe.
   * @param water The particular water Compartment, i.e. the Compartment of
   *              Category "water", that we're looking at for a formula.  Used
   *              for error reporting.
   * @param propName The name of the Property that the recipe was pulled from.
   *                 Used for error reporting.
   */
  public Object[] parseFishRecipe(String formula, Compartment water, String propName) throws ParseException, PropertyException {
    // A blank or missing recipe returns null instead of throwing.
    if (formula == null || formula.trim().length() == 0) {
      return null;
    }

    Compartment currComp = null;
    Vector fracVec = new Vector();
    Vector compVec = new Vector();

    // Both '+' and '*' act as plain delimiters, so the tokens must alternate number, name, number,
    // name. For example, "0.6*A + 0.4*B" yields 0.6, A, 0.4, B. The tokenizer does not tell the
    // two operators apart.
    StringTokenizer st = new StringTokenizer(formula, "+*");

    String token = null;
    while (st.hasMoreTokens()) {
      token = st.nextToken().trim();

      // get the fraction
      if (token == null) throw new ParseException("In Property '" + propName + "' in Compartment '" + water.toString() + "', expected fraction in fish recipe but found nothing.", 0);
      try {
        fracVec.add(new Double(token));
      }
      catch (NumberFormatException nfe) {
        throw new ParseException("In Property '" + propName + "' in Compartment '" + water.toString() + "', expected fraction in fish recipe but found '" + token + "'. Please verify that this is a number and that the recipe is of the form '0.x * fish + 0.x * fish ...'.", 0);
      }

      // get the fish name, i.e. the Compartment name
      token = st.nextToken().trim();
      if (token == null) throw new ParseException("In Property '" + propName + "' in Compartment '" + water.toString() + "', expected compartment name in fish recipe but found nothing.", 0);

      compVec.add(token);
    }
    double [] retFracs = new double[fracVec.size()];
    Compartment [] retComps = new Compartment[compVec.size()];

    // get the fractions into an array now
    for (int i = fracVec.size() -1 ; i >= 0 ; --i) {
      retFracs[i] = ((Double)fracVec.get(i)).doubleValue();
    }

    // get this fish recipe's sediment compartment
    DList sediment=water.getConnectedCompartments(Scenario.SEDIMENT_CATEGORY,false,true);
    Compartment sedimentComp=null;
    if(sediment!=null && sediment.size()>0){
      sedimentComp=(Compartment)sediment.at(0);
    }
    if(sedimentComp==null){
      throw new ParseException("In Property '" + propName + "' in Compartment '" + water.toString() + "', no sediment compartment is connected to this water compartment.", 0);
    }

    // get the fish into an array.  The fish list we have to
    // compare against is the water column and sediment below.
    DList waterList=water.getContainingVE().getLeafCompartments();
    DList sedList=sedimentComp.getContainingVE().getLeafCompartments();
    String [] potentialNames = new String[waterList.size()+sedList.size()];
    Compartment [] potentialComps = new Compartment[waterList.size()+sedList.size()];
    int j=0;
    Compartment c = null;

    for(DListIterator i=waterList.begin(); !i.atEnd() ;i.advance(), ++j){
      c=(Compartment)i.get();
      potentialComps[j]=c;
      potentialNames[j]=c.getName();
    }
    for(DListIterator i=sedList.begin(); !i.atEnd() ;i.advance(), ++j){
      c=(Compartment)i.get();
      potentialComps[j]=c;
      potentialNames[j]=c.getName();
    }

    // make sure we can find the recipe's fish
    int size = compVec.size();
    String currCompName = null;
    double cof=1.0;
    for(int i = 0 ; i < size ; i++){
      currCompName = (String)compVec.get(i);
      boolean found = false;
      // The search runs from the end of the candidate list and matches names ignoring case. If a
      // name appears in both the water column and the sediment, the sediment compartment wins,
      // because it was added last.
      for(j=potentialNames.length-1; j >= 0; --j){
        if(currCompName.equalsIgnoreCase(potentialNames[j])){
          found = true;
          retComps[i] = potentialComps[j];
          // attempt to find concentrationOutputFactor in this Compartment.
          Property cofProp = retComps[i].getPropertyNoException("concentrationOutputFactor", "");

          if(cofProp instanceof TimeVaryingProperty) {
            throw new ParseException("concentrationOutputFactor in Compartment '" + retComps[i].toString() + "' is not a constant.  Only constant factors are allowed for fish", 0);
          }

          // constant property
          cof = cofProp.getDouble(retComps[i], context);
          // Fractions are scaled by 1000 divided by the fish's concentrationOutputFactor. For
          // example, a fraction of 0.5 with a factor of 2 is stored as 0.5 * 500 = 250. The factor
          // must be a constant property; time-varying factors are rejected just above.
          retFracs[i] *= (1000/cof);

          break;
        }
      }
      if(!found){
        throw new ParseException("In Property '" + propName + "' in Compartment '" + water.toString() + "', Compartment '" + currCompName + "' was not found in this Volume Element or the Sediment below it. Please verify that the fish is spelled correctly in the formula and that is exists in the same Volume Element or the sediment below it.", 0);
      }
    }

    return new Object[] {retFracs, retComps};
  }

  /**
    * Creates a comma delimited file with column headers for water compartment
    * names and row headers for soil compartment names.  Only do this if the
    * file doesn't exist.  This can be edited by the user in Excel if the
    * default mapping isn't as desired.
    */
  private void exportSoilWaterMatrix() throws IOException {
    BufferedWriter writer = null;

    File matrixFile = new File(outputDir, IngestionExporter.SOIL_WATER_MATRIX_FILE);
    // An existing file is never overwritten, so edits made to the matrix survive later exports.
    if (matrixFile.exists()) return;

    writer = new BufferedWriter(new FileWriter(matrixFile));

    writer.write("Soil\\Water,");

    // write the column headers, i.e. the water compartment names
    int waterSize=waterComps.length;
    for (int i = 0; i < waterSize; i++) {
      writer.write(waterComps[i].toString());
      writer.write(',');
    }
    writer.write("other");
    writer.newLine();

    // write the row headers, i.e. the soil compartment names
    // on the same rows as a bunch of zeros, that way if you open
    // the file in Excel, the rows and columns are the same size
    // to assign the weights.
    int soilSize=soilComps.length;
    for(int i=0;i<soilSize;++i){
      writer.write(soilComps[i].toString());
      writer.write(",");
      for(int j=0;j<waterSize;++j){
        writer.write("0.0,");
      }
      writer.write("0.0");
      writer.newLine();
    }

    writer.close();
  }

  /**
   * Looks up the database chemid of the chemical whose file name is part of
   * the given filename.  The chemical must exist in the scenario.
   *
   * @param filename The name of the file, which contains the chemical's file name.
   */
  protected int extractChemid(String filename) throws SQLException, TRIMException {
    Chemical c = extractChemicalFromFilename(filename);

    PreparedStatement chemQuery = connection.prepareStatement("SELECT CHEMID FROM CHEMICALS WHERE NAME = ?");
    chemQuery.setString(1, c.getName());
    resultSet = chemQuery.executeQuery();

    // The first matching row supplies the chemid.
    if (resultSet.next()) {
      return resultSet.getInt(1);
    }

    throw new TRIMException("In file '" + filename + "', the chemical '" + c + "' was not found in the database.");
  }

  /**
    * Extracts the appropriate chemical from the filename and scenario.
    *
    * @param filename The filename that contains chemical.getFileName().
    *
    * @return The appropriate chemical.
    * @throws TRIMException if no chemical of the scenario matches the filename.
    */
  protected Chemical extractChemicalFromFilename(String filename) throws TRIMException {
    Chemical c = null;

    DList chemicals = scenario.getOutdoorEnvironment().getChemicals();
    for (DListIterator i = chemicals.begin(); !i.atEnd(); i.advance()) {
      c = (Chemical)i.get();
      String chemFileName = c.getFileName();
      // Matching is by substring, and the first chemical in list order wins. If one chemical's
      // file name is contained in another's, list order decides which one a file maps to.
      if (filename.indexOf(chemFileName) > -1) {
        break;
      }
      else {
        c = null;
      }
    }

    if (c == null) {
      throw new TRIMException("In file '" + filename + "', the chemical '" + c + "' was not found in the scenario.");
    }

    return c;
  }

  /**
    * Fills airToSoilMatrix with the soil/air compartment pairs and their
    * fractional interfacial areas with one another:
    * A[soil compartment index][air compartment index] specifies
    * the interfacial area of the air compartment as a fraction of
    * the area of the soil compartment's Volume Element.
    */
  private void createAirToSoilMatrix() throws PropertyException, TRIMException {
    airToSoilMatrix = new double[soilComps.length][airComps.length];

    int numSoil = soilComps.length;
    int numAir = airComps.length;
    double airArea = 0;
    double soilArea = 0;
    Hashtable airToIndex = new Hashtable();
    for(int airIdx=0;airIdx<numAir;++airIdx){
      airToIndex.put(airComps[airIdx].toString(),new Integer(airIdx));
    }

    for (int soilIdx = 0; soilIdx < numSoil; soilIdx++) {
      Compartment currSoil = soilComps[soilIdx];
      // get the interfacial area
      VerticalSidedVolumeElement parent = (VerticalSidedVolumeElement)currSoil.getContainingVE();
      soilArea = parent.getArea();

      // use links to find the AIR Compartment, then find the interfacial area.

      int index=0;
      double ratio = 0;
      Vector warnings = new Vector();
      DList iLinks = currSoil.getInputLinks();
      for (DListIterator i = iLinks.begin(); !i.atEnd(); i.advance()) {
        Link link = (Link)i.get();
        Compartment sender = link.getSender();
        Category cat = sender.getCategoryProperty("category", null);
        if (Scenario.AIR_CATEGORY.includes(cat)) {
          link.getInterfacialArea(context, vat);
          airArea = vat.value;
          // must be one of the airComps
          index = ((Integer)airToIndex.get(sender.toString())).intValue();


          // The ratio is the air compartment's interfacial area as a fraction of the soil Volume
          // Element's area. For example, 350 over 500 gives 0.7.
          ratio = airArea / soilArea;

          // rounds the result to four decimals and makes a
          // fraction of it to avoid the Java float representation
          // issues, i.e. 0.700011169 becomes 0.7
          // and 0.799799832 becomes 0.7998
          ratio *= 10000;
          ratio=Math.round(ratio);
          ratio *= 0.0001;

          airToSoilMatrix[soilIdx][index] = ratio;
        }
      }
    }
  }

  /**
    * Creates the fractional concentration files, one for each chemical, in
    * which the concentrations in the air Compartments are correlated with
    * the vapor mass fraction and vapor volume fraction that are part
    * of the Compartment's modeled properties.
    */
  public void createFractionConcentrationFiles() throws Exception {
    String[] concFiles = scenario.getFateSimulation().getResultsFileNames(Simulation.CONC);
    String[] propFiles = scenario.getFateSimulation().getResultsFileNames(Simulation.PROP);

    // make sure the filenames are sorted so they match up.
    Arrays.sort(concFiles);
    Arrays.sort(propFiles);

    // we know how many columns
    File aggFile = new File(outputDir, FRAC_CONC_AGG_FILE);
    BufferedWriter aggWriter = new BufferedWriter(new FileWriter(aggFile));
    aggWriter.write("Version;1"); aggWriter.newLine();

    int nextColNum = 1;
    int numOutputs = 0;
    String colName = null;

    for (int a = airComps.length - 1; a >= 0; a--) {
      colName = airComps[a].toString();

      // the mult part
      aggWriter.write("Output;"); aggWriter.write("A" + nextColNum); aggWriter.newLine(); // A1, A2, etc.
      aggWriter.write("Operation;mult"); aggWriter.newLine();
      aggWriter.write("input;in1;"); aggWriter.write(colName); aggWriter.newLine();
      aggWriter.write("input;in2;"); aggWriter.write(FRACTION_MASS_VAPOR); aggWriter.write(" in Compartment "); aggWriter.write(colName); aggWriter.newLine();
      numOutputs++;

      // the ratio part
      aggWriter.write("Output;"); aggWriter.write(colName); aggWriter.newLine();
      aggWriter.write("Operation;ratio"); aggWriter.newLine();
      aggWriter.write("input;out;"); aggWriter.write("A" + nextColNum); aggWriter.newLine(); // A1, A2, etc.
      aggWriter.write("input;in3;"); aggWriter.write(VOLUME_FRACTION_VAPOR); aggWriter.write(" in Compartment "); aggWriter.write(colName); aggWriter.newLine();
      nextColNum++;
      // Two outputs per air compartment: for example, 3 air compartments give 6 output columns,
      // each with units "n/a".
      numOutputs++;
    }
    aggWriter.close();
    // done writing unique file for aggregation

    DList chems = scenario.getOutdoorEnvironment().getChemicals();
    Vector files = new Vector();
    DataRowProvider [] providers = new DataRowProvider[3];
    for (DListIterator i = chems.begin(); !i.atEnd(); i.advance()) {
      if(exportAvgFiles){
        Chemical chem = (Chemical)i.get();
        String chemFileName = chem.getFileName();
        providers[0] = new BufferedTRIMResultsFileReader(CommonExportHelper.getFileForChemical(concFiles, chemFileName, true), DELIMITER);
        providers[1] = new BufferedTRIMResultsFileReader(CommonExportHelper.getFileForChemical(propFiles, chemFileName, true), DELIMITER);
        // VolumeFraction_vapor is registered without a chemical qualifier in
        // setScenarioToExportNeededProperties. That is why a third reader opens the
        // Unqualified_props results alongside the chemical's own files.
        providers[2] = new BufferedTRIMResultsFileReader(CommonExportHelper.getFileForChemical(propFiles, "Unqualified_props", true), DELIMITER);

        TRIMResultsFileAggregator agg = new TRIMResultsFileAggregator(providers, aggFile.getAbsolutePath());

        files.add(	outputDir
                  +	Main.FILESEP
                  +	"frac_"
                  +	chem.getFileName()
                  +	"_avg_conc.txt");

        String [] units = new String[numOutputs];
        Arrays.fill(units, "n/a");

        agg.setUnitsColumnNames(units);
        agg.addDataRowAcceptor(new TextDataRowWriter(	outputDir
                                                      + Main.FILESEP
                                                      + "frac_"
                                                      + chem.getFileName()
                                                      + "_avg_conc.txt", DELIMITER));

        double [] outputs = new double[numOutputs];
        while (agg.aggregateNextRow(outputs));
      }
      if(exportInstFiles){
        Chemical chem = (Chemical)i.get();
        String chemFileName = chem.getFileName();
        providers[0] = new BufferedTRIMResultsFileReader(CommonExportHelper.getFileForChemical(concFiles, chemFileName, false), DELIMITER);
        providers[1] = new BufferedTRIMResultsFileReader(CommonExportHelper.getFileForChemical(propFiles, chemFileName, false), DELIMITER);
        providers[2] = new BufferedTRIMResultsFileReader(CommonExportHelper.getFileForChemical(propFiles, "Unqualified_props", false), DELIMITER);

        TRIMResultsFileAggregator agg = new TRIMResultsFileAggregator(providers, aggFile.getAbsolutePath());

        files.add(	outputDir
                  +	Main.FILESEP
                  +	"frac_"
                  +	chem.getFileName()
                  +	"_conc.txt");

        String [] units = new String[numOutputs];
        Arrays.fill(units, "n/a");

        agg.setUnitsColumnNames(units);
        agg.addDataRowAcceptor(new TextDataRowWriter(	outputDir
                                                      + Main.FILESEP
                                                      + "frac_"
                                                      + chem.getFileName()
                                                      + "_conc.txt", DELIMITER));

        double [] outputs = new double[numOutputs];
        while (agg.aggregateNextRow(outputs));
      }
    }

    // The list holds average files first, then instantaneous files, per chemical in list order,
    // depending on which export flags are on.
    fractionalFiles = new String[files.size()];
    files.copyInto(fractionalFiles);
  }

  public void setScenarioToExportNeededProperties(Scenario scenario) throws Exception {
    this.scenario = scenario;
    this.outputDir = scenario.getOutputDirectory();
    this.context = scenario.getContextFor(0);
    this.helper = CommonExportHelper.getInstance();

    // set up the properties to export
    this.context = scenario.getContextFor(0);
    DList chems = scenario.getOutdoorEnvironment().getChemicals();
    DList volels = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
    for (DListIterator v = volels.begin(); !v.atEnd(); v.advance()) {
      VolumeElement ve = (VolumeElement) v.get();
      DList comps = ve.getLeafCompartments();
      for (DListIterator c = comps.begin(); !c.atEnd(); c.advance()) {
        Compartment comp = (Compartment) c.get();
        Category cat = comp.getCategoryProperty("category", "", context);
        if (Scenario.AIR_CATEGORY.includes(cat)) {
          PropertiedObject[] obj = new PropertiedObject[]{comp};
          Vector vec = new Vector();
          Property p = null;
          for (DListIterator ch = chems.begin(); !ch.atEnd(); ch.advance()) {
            // FractionMass_vapor is fetched once per chemical and VolumeFraction_vapor once
            // without a qualifier. These are the columns the fractional concentration aggregation
            // reads.
            p = comp.getPropertyNoException(FRACTION_MASS_VAPOR, ((Chemical)ch.get()).getName());
            if (p != null) {
              vec.add(p);
            }
          }
          p = comp.getPropertyNoException(VOLUME_FRACTION_VAPOR, "");
          if (p != null) {
            vec.add(p);
          }

          Property[] props = new Property[vec.size()];
          vec.copyInto(props);

          scenario.addPropertiesToExport(props, obj, null);
        }
      }
    }

    // These two calls fill the compartment arrays and fish data that exportObjects later relies
    // on. This method must therefore run before exportObjects.
    gatherNeededCompartments();
    gatherFishData();
  }

  public int[] setUpVariablesTableForDeposition(String filename) throws IOException, ParseException, SQLException, TRIMException {
    Compartment currComp = null;
    int chemid = extractChemid(filename);
    FileAttributes attr = FileScanner.scanFile(filename, DELIMITER, true);
    int duration = MySQLExporter.extractTimeStep(filename, attr);
    String avg_inst = "inst";
    int nextVarID = 0;

    if (helper.isAverageFile(filename)) {
      avg_inst = "avg";
    }
    // Steady state overrides the average/instantaneous label with "ss" and forces the duration to
    // 0.
    if (scenario.isSteadyState()) {
      avg_inst = "ss";
      duration = 0;
    }

    resultSet = statement.executeQuery("SELECT MAX(VARID) FROM VARIABLES");
    if (resultSet.next()) {
      // An empty VARIABLES table makes MAX return SQL NULL, which getInt reads as 0, so numbering
      // starts at 1. Otherwise the next id is one past the current maximum.
      nextVarID = resultSet.getInt(1) + 1;
    }

    // the units come from the file's header
    String[] units = attr.units;

    PreparedStatement pStatement = connection.prepareStatement("INSERT INTO VARIABLES (VARID, CHEMID, VEID, COMPID, UNITS, LOOKUPNAME, TYPE, DURATION, AVG_OR_INST) VALUES(?,?,?,?,?,?,'flux',?,?)");
    pStatement.setInt(7, duration);
    pStatement.setString(8, avg_inst);

    // the first three columns are header columns and the rest
    // are the media/algorithm pairs
    String[] tmp = attr.columnNames;
    // The first three columns are header columns. Data column c therefore takes its units from
    // attr.units[c + 3].
    String[] colNames = new String[tmp.length - 3]; // starts after the header columns
    System.arraycopy(tmp, 3, colNames, 0, (tmp.length - 3));

    String[] algNames = new String[colNames.length];
    int [] retval=new int[colNames.length];

    String curCol = null;
    String name = null;
    String algName = null;
    int compid = 0;
    int veid = 0;

    int toIndex = 0;
    int inIndex = 0;

    for (int c = 0; c < colNames.length; c++) {
      curCol = colNames[c];

      toIndex = curCol.indexOf(" to ");
      // Only columns containing " to " are registered. For any other column, retval keeps 0 at
      // that position, so retval stays aligned with the file's data columns.
      if (toIndex > -1) {
        algName = curCol.substring(0, toIndex);
        name = curCol.substring(toIndex + 4);
        inIndex = name.indexOf(" in ");
        if (inIndex <= -1) {
          throw new IOException("In file '" + filename + "', could not find the word 'in' in column '" + curCol + "'.");
        }
        name.substring(0, inIndex);
        String veName = name.substring(inIndex + 4);
        veid = ((Integer) helper.veToID.get(veName)).intValue();
        compid = ((Integer) helper.compToID.get(name)).intValue();

        // change the TRIM output algorithm name (i.e. total deposition)
        // to the abbreviation used in the database
        String algAbbr = getDepAbbr(algName);
        if(algAbbr==null){
          throw new TRIMException("in file '" +
                                    filename
                                  + "', algorithm '"
                                  + algName
                                  + "' was not found in the list of "
                                  + "deposition algorithms.");
        }

        pStatement.setInt(1, nextVarID);
        pStatement.setInt(2, chemid);
        pStatement.setInt(3, veid);
        pStatement.setInt(4, compid);
        pStatement.setString(5, units[c + 3]);
        pStatement.setString(6, algAbbr);

        pStatement.addBatch();

        retval[c]=nextVarID;
        nextVarID++;
      }
    }

    pStatement.executeBatch();

    return retval;
  }

  public int[] setUpVariablesTableForFish(String filename)
                    throws IOException, ParseException, SQLException, TRIMException {
    Vector indexVec=new Vector();
    int [] retval=null;
    int chemid = extractChemid(filename);
    Chemical chem=extractChemicalFromFilename(filename);

    FileAttributes attr = FileScanner.scanFile(filename, DELIMITER, true);
    int duration = MySQLExporter.extractTimeStep(filename, attr);
    String avg_inst = "inst";
    int nextVarID = 0;

    if (helper.isAverageFile(filename)) avg_inst = "avg";
    if (scenario.isSteadyState()) avg_inst = "ss";

    resultSet = statement.executeQuery("SELECT MAX(VARID) FROM VARIABLES");
    if (resultSet.next()) {
      nextVarID = resultSet.getInt(1) + 1;
    }

    // prepared statement for inserting the variables
    PreparedStatement pStatement = connection.prepareStatement("INSERT INTO VARIABLES (VARID, CHEMID, VEID, COMPID, UNITS, LOOKUPNAME, TYPE, DURATION, AVG_OR_INST) VALUES(?,?,?,?,?,?,'conc',?,?)");

    // map each column of the file to its units
    Hashtable colToUnits = new Hashtable();
    for (int i = 0; i < attr.columnNames.length; i++) {
      colToUnits.put(attr.columnNames[i], attr.units[i]);
    }

    String units="mg/kg wet weight" + CommonExportHelper.getUnitsSuffix(chem);

    pStatement.setInt(2,chemid);
    pStatement.setInt(7,duration);
    pStatement.setString(8,avg_inst);

    int	veid=0, compid=0;

    PreparedStatement veQuery = connection.prepareStatement("SELECT OBJID FROM OBJECTS WHERE OBJTYPE = ? AND OBJNAME = ?");
    PreparedStatement compQuery = connection.prepareStatement("SELECT OBJID FROM OBJECTS WHERE OBJTYPE = ? AND OBJNAME = ? AND PARENTID = ?");

    int numWaters=waterComps.length;
    for(int i=0; i < numWaters; ++i){
      VolumeElement ve=waterComps[i].getContainingVE();

      veQuery.setString(1, ve.getReadableClassName(false));
      veQuery.setString(2, ve.getName());
      resultSet = veQuery.executeQuery();
      if(resultSet.next()){
        veid=resultSet.getInt(1);
      }

      compQuery.setString(1, waterComps[i].getReadableClassName(false));
      compQuery.setString(2, waterComps[i].getName());
      compQuery.setString(3, String.valueOf(veid));
      resultSet = compQuery.executeQuery();
      if(resultSet.next()){
        compid=resultSet.getInt(1);
      }

      pStatement.setInt(3,veid);
      pStatement.setInt(4,compid);

      // VARIDs are issued in water-compartment order, then recipe order. This matches the order of
      // desiredColumns in writeFishValues, so the returned array lines up with the filtered sum
      // columns.
      for(int j=0;j<fishComps[i].length;++j){
        if(fishComps[i][j]==null) continue;
        pStatement.setInt(	1,	nextVarID);
        indexVec.add(new Integer(nextVarID));
        // The prefix test is case-sensitive. Names starting with "T3" or "T4" become the fishT3 or
        // fishT4 lookup names; any other recipe keeps its full property name.
        if(fishPropNames[i][j].startsWith("T3")){
          pStatement.setString(	6,	T3FISH);
        }
        else if(fishPropNames[i][j].startsWith("T4")){
          pStatement.setString(	6,	T4FISH);
        }
        else{
          pStatement.setString(	6,	fishPropNames[i][j]);
        }

        pStatement.setString(	5,	units);
        pStatement.addBatch();
        nextVarID++;
      }
    }

    pStatement.executeBatch();

    retval=new int[indexVec.size()];
    for(int i=indexVec.size()-1;i>=0;--i){
      retval[i]=((Integer)(indexVec.get(i))).intValue();
    }

    return retval;
  }

  /**
   * Figures out which database columns can be filled for the soil
   * for this duration of for this chemical, and adds those columns
   * as necessary.
   */
  public int[] setUpVariablesTableForSoil(String filename,String lookupName)
                      throws IOException, ParseException, SQLException, TRIMException {
    Compartment currComp = null;
    int chemid = extractChemid(filename);
    FileAttributes attr = FileScanner.scanFile(filename, DELIMITER, true);
    int duration = MySQLExporter.extractTimeStep(filename, attr);
    String avg_inst = "inst";
    int nextVarID = 0;
    int [] retval=new int[soilComps.length];

    if (helper.isAverageFile(filename))
      avg_inst = "avg";
    if(scenario.isSteadyState())
      avg_inst="ss";

    resultSet = statement.executeQuery("SELECT MAX(VARID) FROM VARIABLES");
    if (resultSet.next())
      nextVarID = resultSet.getInt(1) + 1;

    // there should be one concentrationOutputUnit per file.
    Property concProp=airComps[0].getPropertyNoException("concentrationOutputUnits", "");
    String units = null;
    if(concProp!=null && concProp.isSet()){
      units = concProp.getString(null);
    }

    PreparedStatement pStatement = connection.prepareStatement("INSERT INTO VARIABLES (VARID, CHEMID, VEID, COMPID, UNITS, LOOKUPNAME, TYPE, DURATION, AVG_OR_INST) VALUES(?,?,?,?,?,?,'conc',?,?)");
    pStatement.setString(5, units);
    pStatement.setString(6, lookupName);
    pStatement.setInt(7, duration);
    pStatement.setString(8, avg_inst);

    // The returned VARIDs are indexed like soilComps.
    for (int i = 0; i < soilComps.length; i++) {
      int veid = 0, compid = 0;

      currComp = soilComps[i];
      VolumeElement ve = currComp.getContainingVE();
      veid = ((Integer) helper.veToID.get(ve.getName())).intValue();
      compid = ((Integer) helper.compToID.get(currComp.toString())).intValue();

      pStatement.setInt(1, nextVarID);
      pStatement.setInt(2, chemid);
      pStatement.setInt(3, veid);
      pStatement.setInt(4, compid);
      pStatement.addBatch();

      retval[i]=nextVarID;
      nextVarID++;
    }

    pStatement.executeBatch();

    return retval;
  }

  public void writeDepositionToDB() throws Exception {
    // writes deposition values into mysql database
    String [] depFiles = scenario.getFateSimulation().getResultsFileNames(4);

    for (int i = 0; i < depFiles.length; i++) {
      // Average files are exported only when exportAvgFiles is set, and all other files only when
      // exportInstFiles is set.
      if((helper.isAverageFile(depFiles[i]))?exportAvgFiles:exportInstFiles) {
        TRIMDBRowAcceptor tdbra = new TRIMDBRowAcceptor();
        tdbra.setDB(CommonExportHelper.getScenarioDatabaseName(scenario));
        tdbra.setTable("Results");

        Object [] aggInfo = new Object[3];
        // RUNID is fixed from the Run_ID property. Only time, VARID and value are bound per row.
        aggInfo[0] = connection.prepareStatement("INSERT INTO RESULTS (RUNID, TIME, VARID, VALUE) VALUES(" + scenario.getLongProperty("Run_ID","",null) + "," +  "?, ?, ?)");
        aggInfo[1] = new int[] {1,2,3}; // result columns of the date, time, and value, i.e. skip the runid
        // The VARIDs follow the file's data columns in order, so each value is stored under its
        // column's variable.
        aggInfo[2] = setUpVariablesTableForDeposition(depFiles[i]);

        tdbra.startAcceptingData(aggInfo);

        BufferedTRIMResultsFileReader reader = new BufferedTRIMResultsFileReader(depFiles[i], DELIMITER);
        double [] data = reader.getNextRow();
        while (data != null) {
          tdbra.acceptDataRow(reader.getRowHeader(), data);
          data = reader.getNextRow();
        }
      }
    }
  }

  /**
    * Exports fish-related information.  Writes a fish_agg.txt file that
    * multiplies the concentrations of each fish by its recipe fraction and
    * sums those products for each fish recipe in each water Compartment.
    * The sums are written to the database and to text files.
    */
  public void writeFishValues() throws IOException, Exception {
    // if no files contain fish, don't do anything
    boolean haveFish=false;
    // The early return happens only when every water compartment has zero recipes.
    if(fishPropNames!=null){
      for(int i=0;i<fishPropNames.length;++i){
        if(fishPropNames[i].length>0){
          haveFish=true;
          break;
        }
      }
      if(!haveFish){
        return;
      }
    }

    Vector fracColVec=new Vector();
    Vector fracVec=new Vector();

    int size = waterComps.length;
    for(int i=0;i<size;++i){
      String veName=waterComps[i].getContainingVE().getName();
      double [][] fracArray=fishFracs[i];
      Compartment [][] compArray=fishComps[i];
      for(int j=0;j<fracArray.length;++j){
        String propName = fishPropNames[i][j];
        double [] currFrac=fracArray[j];
        Compartment [] currComp=compArray[j];
        if(currFrac==null || currComp==null) continue;
        for(int k=0;k<currFrac.length;++k){
          String columnName=currComp[k]+" for "+propName+" in "+veName;
          fracColVec.add(columnName);
          fracVec.add(new Double(currFrac[k]));
        }
      }
    }

    String [] fracColumnNames=new String[fracColVec.size()];
    fracColVec.copyInto(fracColumnNames);

    double [] fractions = new double[fracVec.size()];
    for(int i=fractions.length-1;i>=0;--i){
      fractions[i]=((Double)(fracVec.get(i))).doubleValue();
    }
    ConstantDataRowProvider constDRP=null;
    ConstantDataRowProvider avgConstDRP=null;
    String [] headerColNames=new String[] {"Date","Time","Zone"};

    // The fraction columns are repeated as constant values for each date of the matching
    // concentration file. The aggregator can then multiply them row by row against concentrations.
    if(exportAvgFiles){
      avgConstDRP = new ConstantDataRowProvider(fracColumnNames, fractions, headerColNames, helper.datesInAvgConcFile);
    }
    if(exportInstFiles){
      constDRP = new ConstantDataRowProvider(fracColumnNames, fractions, headerColNames, helper.datesInConcFile);
    }

    Vector tmpOutputs=new Vector();
    BufferedWriter aggWriter = new BufferedWriter(new FileWriter(new File(outputDir,FISH_AGG_FILE)));
    aggWriter.write("version;1");aggWriter.newLine();

    int nextColumnNum=1;
    Vector sumVec=new Vector();
    Vector outputNames=new Vector();
    Vector allOutputNames=new Vector();
    int index=0;
    String s=null;

    // write the multipliers
    for(int i=0;i<waterComps.length;++i){
      for(int j=0;j<fishComps[i].length;++j){
        if(fishComps[i][j]==null) continue;
        sumVec.clear();
        for(int k=0;k<fishComps[i][j].length;++k){
          aggWriter.write("output;");
          s="B"+nextColumnNum;
          sumVec.add(s); // for the final sum of the products
          allOutputNames.add(s); // for getting values from the concentration files
          aggWriter.write(s);
          aggWriter.newLine();
          aggWriter.write("operation;mult");aggWriter.newLine();
          aggWriter.write("input;in1;");
          aggWriter.write(fishComps[i][j][k].toString());
          aggWriter.newLine();
          aggWriter.write("input;in2;");
          aggWriter.write(fracColumnNames[index]);
          aggWriter.newLine();

          nextColumnNum++;
          index++;
        }

        // One sum output per recipe per water compartment, named "<recipe property> in <water
        // compartment>". Only these names go into desiredColumns, so the B products reach the text
        // file but not the database.
        String outputName = fishPropNames[i][j]+ " in "+waterComps[i].toString();
        aggWriter.write("output;");
        aggWriter.write(outputName); // like T1K for outdoor_1
        outputNames.add(outputName);
        allOutputNames.add(outputName);
        aggWriter.newLine();
        aggWriter.write("operation;sum");aggWriter.newLine();
        for(int m=0;m<sumVec.size();++m){
          aggWriter.write("input;out;");aggWriter.write((String)sumVec.get(m)); //B1,B2, etc.
          aggWriter.newLine();
        }
      }
    }
    aggWriter.close();

    String [] outputFiles = scenario.getFateSimulation().getResultsFileNames(Simulation.CONC);
    DataRowProvider [] providers = new DataRowProvider[2];
    String [] headers=new String[] {"Date","Time","TimeZone"};

    String [] desiredColumns=new String[outputNames.size()];
    outputNames.copyInto(desiredColumns);

    String [] allColumnNames=new String[allOutputNames.size()];
    allOutputNames.copyInto(allColumnNames);

    TRIMDBRowAcceptor tdbra = null;
    Object [] aggInfo = null;

    for (int i = 0; i < outputFiles.length; i++) {
        TRIMResultsFileAggregator agg = null;
        // Average files use the average-date constants and other files the instantaneous ones.
        // Each provider is only used when its flag built it.
        if(helper.isAverageFile(outputFiles[i])){
          if (exportAvgFiles) {
            providers[0] = new BufferedTRIMResultsFileReader(outputFiles[i], DELIMITER);
            providers[1] = avgConstDRP;

            agg=new TRIMResultsFileAggregator(providers,outputDir+Main.FILESEP+FISH_AGG_FILE);
            String chemFileName = CommonExportHelper.extractChemicalFileName(scenario,outputFiles[i]);
            tdbra = new TRIMDBRowAcceptor();
            tdbra.setDB(CommonExportHelper.getScenarioDatabaseName(scenario));
            tdbra.setTable("Results");

            aggInfo = new Object[3];
            aggInfo[0] = connection.prepareStatement("INSERT INTO RESULTS (RUNID, TIME, VARID, VALUE) VALUES("
                                                     + scenario.getLongProperty("Run_ID","",null) + "," +  "?, ?, ?)");
            aggInfo[1] = new int[] {1,2,3}; // result columns of the date, time, and value, i.e. skip the runid
            aggInfo[2] = setUpVariablesTableForFish(outputFiles[i]);

            tdbra.startAcceptingData(aggInfo); // open it for inserting stuff

            // Only the per-recipe sums reach the database; the text writer receives every output
            // column.
            FilterRowAcceptor fra = new FilterRowAcceptor(headers,allColumnNames,desiredColumns,tdbra);
            agg.addDataRowAcceptor(fra);
            agg.addDataRowAcceptor(new TextDataRowWriter(	outputDir+
                                                     Main.FILESEP+
                                                     "fish_"+
                                                     chemFileName+"_avg_conc.txt",DELIMITER));

            double [] d=new double[allColumnNames.length];
            while(agg.aggregateNextRow(d));
          }
        }
        else{// instantaneous file. same as above except with instantaneous dates
          if (exportInstFiles) {
            providers[0] = new BufferedTRIMResultsFileReader(outputFiles[i], DELIMITER);
            providers[1] = constDRP;

            agg=new TRIMResultsFileAggregator(providers,outputDir+Main.FILESEP+FISH_AGG_FILE);
            String chemFileName = CommonExportHelper.extractChemicalFileName(scenario,outputFiles[i]);
            tdbra = new TRIMDBRowAcceptor();
            tdbra.setDB(CommonExportHelper.getScenarioDatabaseName(scenario));
            tdbra.setTable("Results");

            aggInfo = new Object[3];
            aggInfo[0] = connection.prepareStatement("INSERT INTO RESULTS (RUNID, TIME, VARID, VALUE) VALUES("
                                                    + scenario.getLongProperty("Run_ID","",null) + "," +  "?, ?, ?)");
            aggInfo[1] = new int[] {1,2,3}; // result columns of the date, time, and value, i.e. skip the runid
            aggInfo[2] = setUpVariablesTableForFish(outputFiles[i]);
            tdbra.startAcceptingData(aggInfo); // open it for inserting stuff

            FilterRowAcceptor fra = new FilterRowAcceptor(headers,allColumnNames,desiredColumns,tdbra);
            agg.addDataRowAcceptor(fra);
            agg.addDataRowAcceptor(new TextDataRowWriter(	outputDir+
                                                     Main.FILESEP+
                                                     "fish_"+
                                                     chemFileName+"_conc.txt",DELIMITER));
            double [] d=new double[allColumnNames.length];
            while(agg.aggregateNextRow(d));
          }
        }
    }
  }
}
