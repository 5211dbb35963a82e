/*
 * Turns atmospheric deposition onto surface soils and surface waters into one text file per
 * chemical. The constructor fixes the date format's time zone, and initialize() must run next. It
 * collects every surface soil and water compartment with its air links, the senders' compartment
 * numbers and inverse areas, and, per deposition type and chemical, the matching Algorithm and its
 * transfer-factor property. sumDeposition() is called for each simulation step and adds moles into
 * molesInSoil and molesInWater. writeDeposition() opens the files on its first call, writes one
 * row of rates labelled g/day/m2 per output step and zeroes the totals, and close() flushes and
 * releases the writers.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Writes deposition of chemical from the atmosphere to the surface of soils and
 * water.
 */
public class DepositionWriter {

  /** Converts the deposition algorithm enumeration to strings */
  public static final String[] DEP_STRS = { "Wet Particle Deposition",
      "Dry Particle Deposition", "Wet Vapor Deposition", "Dry Vapor Deposition" };

  /**
   * These are indices for the first index of the algorithm and transfer-factor tables and the last
   * index of the mole totals; DEP_STRS uses the same order, and NUM_DEP_ALGS is the number of
   * types.
   */
  public static final int WET_PART_DEP = 0;
  public static final int DRY_PART_DEP = 1;
  public static final int WET_VAPOR_DEP = 2;
  public static final int DRY_VAPOR_DEP = 3;
  public static final int NUM_DEP_ALGS = 4;

  /**
   * Indexed [deposition type][chemical], an entry stays null when no algorithm on a first air link
   * matches that pair, and sumDeposition skips null entries. One table serves all surface soils,
   * and likewise for waters.
   */
  protected Algorithm[][] soilAlgorithmsByChemical = null;
  protected Algorithm[][] waterAlgorithmsByChemical = null;
  /**
   * These transfer-factor properties parallel the algorithm tables and are evaluated per link and
   * per step in sumDeposition.
   */
  protected Property[][] soilTFPropertiesByChemical = null;
  protected Property[][] waterTFPropertiesByChemical = null;
  protected Algorithm[] soilDepAlgs = null;
  protected Algorithm[] waterDepAlgs = null;
  /**
   * Index i of surfaceSoils lines up with index i of soilInputAirLinks, soilInverseAreas,
   * soilAirCompNumbers and the middle index of molesInSoil, because initialize adds to all of them
   * in the same iteration; the water arrays follow the same rule.
   */
  protected Compartment[] surfaceSoils = null;
  protected Compartment[] surfaceWaters = null;
  // keeps deposition for [chem][soilOrWater][depalg]
  protected double[][][] molesInSoil = null;
  protected double[][][] molesInWater = null;
  // inverse of area of soil and water
  protected double[] soilInverseAreas = null;
  protected double[] waterInverseAreas = null;
  /**
   * Every accumulated total is divided by this when a row is written; it is read from the
   * simulation at the end of initialize.
   */
  protected long outputTimeStep = 0;
  protected Link[][] soilInputAirLinks = null;
  protected Link[][] waterInputAirLinks = null;
  /**
   * These hold each link's sender compartment number, as [compartment][link], and are passed to
   * getCurrentResult to read that sender's current moles of a chemical.
   */
  protected int[][] soilAirCompNumbers = null;
  protected int[][] waterAirCompNumbers = null;
  /**
   * Only soil algorithms fill this table; water deposition does not use it.
   */
  protected Property[][] fractionSoils = null;
  protected Scenario scenario = null;
  protected Simulation simulation = null;
  /**
   * chems, chemNames and molWts share the chemical index c used throughout.
   */
  private Chemical[] chems = null;
  private int numChems = 0;
  private String[] chemNames = null;
  private double[] molWts = null;
  /**
   * These are static scratch objects shared by every instance: getDoubleAndTime writes its value
   * into vat, and lap carries the link, algorithm and chemicals for each evaluation.
   */
  private static ValueAndTime vat = new ValueAndTime();
  private static LinkAlgorithmPair lap = new LinkAlgorithmPair();
  /**
   * There is one writer per chemical, and the array is null until the first writeDeposition and
   * again after close.
   */
  protected BufferedWriter[] writers = null;
  /**
   * This static context is reassigned by initialize and retimed in writeDeposition to produce each
   * row's date.
   */
  protected static ValueContext context2 = new ValueContext(new Date());
  public static final String DELIMITER = ";";
  // MM = month, dd = day, yyyy = year, HH = hour, mm = min, ss = sec
  public SimpleDateFormat dateFormat = new SimpleDateFormat(
    "MM/dd/yyyy; HH:mm:ss; z; ");
  /**
   * These type codes choose between the soil and water tables.
   */
  public static final byte SOIL = 0;
  public static final byte WATER = 1;

  /**
   * Constructor. You must call initialize() before using anything else and
   * close() when done to flush and close the buffered writers.
   */
  public DepositionWriter(Scenario scenario) {
    if (scenario == null)
      throw new IllegalArgumentException(
        "Scenario canot be null in DepositionWriter()");
    this.scenario = scenario;
    // use the scenario's time zone, at a fixed offset (no daylight saving), for the date output
    TimeZone tz = Scenario.timeZoneFormat.getTimeZone();
    SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
    dateFormat.setTimeZone(stz);
  }

  /**
   * Flush and close the writers.
   */
  public void close() throws IOException {
    // After close, writers is null, so a later writeDeposition would reopen the files, and
    // FileWriter without append would truncate them.
    if (writers != null)
      for (int i = 0; i < writers.length; i++) {
        writers[i].flush();
        writers[i].close();
        writers[i] = null;
      }
    writers = null;
  }

  /**
   * Gather all the information necessary to create the deposition files later.
   */
  public void initialize() throws PropertyException, TRIMException {
    OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
    simulation = scenario.getFateSimulation();
    chems = simulation.getChemicals();
    numChems = chems.length;
    Vector surfSoilVec = new Vector(), waterVec = new Vector(), soilAreaVec = new Vector(), waterAreaVec = new Vector(), soilAirLinkVec =
      new Vector(), waterAirLinkVec = new Vector();
    // Areas are evaluated once, in the context returned for 0, and kept as fixed inverses.
    context2 = scenario.getContextFor(0);
    chemNames = simulation.getChemicalNames();
    molWts = simulation.getMolecularWeights();
    // Java fills these tables with null, and placeAlgInChemicalArray sets only the entries whose
    // algorithm matches.
    soilAlgorithmsByChemical = new Algorithm[NUM_DEP_ALGS][numChems];
    soilTFPropertiesByChemical = new Property[NUM_DEP_ALGS][numChems];
    waterAlgorithmsByChemical = new Algorithm[NUM_DEP_ALGS][numChems];
    waterTFPropertiesByChemical = new Property[NUM_DEP_ALGS][numChems];
    fractionSoils = new Property[NUM_DEP_ALGS][numChems];
    DList ves = oe.getCopyOfVolumeElements();
    Link[] links;
    DListIterator v = ves.begin(), c;
    Compartment comp;
    Category cat;
    VolumeElement ve;
    // Every leaf compartment of every volume element is visited; one in the surface-soil category
    // is treated as soil even if the water category also includes it, since soil is tested first.
    while (!v.atEnd()) {
      ve = (VolumeElement)v.get();
      DList comps = ve.getLeafCompartments();
      c = comps.begin();
      while (!c.atEnd()) {
        comp = (Compartment)c.get();
        cat = comp.getCategoryProperty(
          "category", "", null);
        if (Scenario.SURFACE_SOIL_CATEGORY.includes(cat)) {
          surfSoilVec.add(comp);
          // The senders of these air links supply the moles in sumDeposition, their count sets the
          // inner length of soilAirCompNumbers, and setupAlgorithmsAndTFs reads links[0], so the
          // array must not be empty.
          links = comp.getLinksMatchingCategory(true, false,
            Scenario.AIR_CATEGORY);
          soilAirLinkVec.add(links);
          soilAreaVec.add(new Double(ve.getDoubleProperty(
            "area", "", context2)));
          setupAlgorithmsAndTFs(links, SOIL);
        } else if (Scenario.WATER_CATEGORY.includes(cat)) {
          waterVec.add(comp);
          links = comp.getLinksMatchingCategory(true, false,
            Scenario.AIR_CATEGORY);
          waterAirLinkVec.add(links);
          waterAreaVec.add(new Double(ve.getDoubleProperty(
            "area", "", context2)));
          setupAlgorithmsAndTFs(links, WATER);
        }
        c.advance();
      }
      v.advance();
    }
    surfaceSoils = new Compartment[surfSoilVec.size()];
    surfSoilVec.copyInto(surfaceSoils);
    surfaceWaters = new Compartment[waterVec.size()];
    waterVec.copyInto(surfaceWaters);
    // this will hold the array of deposition results, one for each
    // algorithm. I will initialize all values to 0 when writing them out
    molesInSoil = new double[numChems][][];
    molesInWater = new double[numChems][][];
    // The shape is [chemical][compartment][NUM_DEP_ALGS], and new doubles start at 0.
    for (int i = molesInSoil.length - 1; i >= 0; i--) {
      molesInSoil[i] = new double[surfaceSoils.length][];
      molesInWater[i] = new double[surfaceWaters.length][];
      for (int j = 0; j < molesInSoil[i].length; j++)
        molesInSoil[i][j] = new double[NUM_DEP_ALGS];
      for (int j = 0; j < molesInWater[i].length; j++)
        molesInWater[i][j] = new double[NUM_DEP_ALGS];
    }
    // copy links
    soilInputAirLinks = new Link[soilAirLinkVec.size()][];
    soilAirLinkVec.copyInto(soilInputAirLinks);
    waterInputAirLinks = new Link[waterAirLinkVec.size()][];
    waterAirLinkVec.copyInto(waterInputAirLinks);
    // keep just the compartment numbers of the sending air compartments for
    // both surface soil and water
    soilAirCompNumbers = new int[surfaceSoils.length][];
    Link[] curLinks = null;
    for (int i = soilAirCompNumbers.length - 1; i >= 0; i--) {
        curLinks = soilInputAirLinks[i];
        soilAirCompNumbers[i] = new int[curLinks.length];
        // Each sender's compartment number is the index later passed to
        // getCurrentResult.
        for (int j = soilAirCompNumbers[i].length - 1; j >= 0; j--)
          soilAirCompNumbers[i][j] = curLinks[j].getSender().
            getCompartmentNumber();
      }
    waterAirCompNumbers = new int[surfaceWaters.length][];
    for (int i = waterAirCompNumbers.length - 1; i >= 0; i--) {
        curLinks = waterInputAirLinks[i];
        waterAirCompNumbers[i] = new int[curLinks.length];
        for (int j = waterAirCompNumbers[i].length - 1; j >= 0; j--)
          waterAirCompNumbers[i][j] = curLinks[j].getSender().
            getCompartmentNumber();
      }
    // copy areas as their inverses.
    soilInverseAreas = new double[soilAreaVec.size()];
    // For example, an area of 2,000,000 is stored as 5e-7, and writeDeposition multiplies by it
    // instead of dividing; a zero area gives Infinity.
    for (int i = soilAreaVec.size() - 1; i >= 0; i--)
      soilInverseAreas[i] = 1.0 / ((Double)soilAreaVec.get(i)).doubleValue();
    waterInverseAreas = new double[waterAreaVec.size()];
    for (int i = waterAreaVec.size() - 1; i >= 0; i--)
      waterInverseAreas[i] = 1.0 / ((Double)waterAreaVec.get(i)).doubleValue();
    outputTimeStep = simulation.getOutputTimeStep();
  }

  /** Handles setting up the arrays. */
  private void placeAlgInChemicalArray(Algorithm alg, int algIndex, byte type)
    throws PropertyException, TRIMException {
    String chemName;
    // A set chemicalCategory takes precedence: the algorithm is placed for every chemical in that
    // category, and no error is raised if none match.
    Property chemCatProp = alg.getProperty("chemicalCategory", "");
    if (chemCatProp.isSet()) {
        // have chemical categories. we'll use these
        int c;
        Category chemCat = chemCatProp.getCategory(null);
        for (c = numChems - 1; c >= 0; c--)
          if (chemCat.includes(chems[c].getCategoryProperty(
            "category", "", null))) {
            if (type == SOIL) {
              soilAlgorithmsByChemical[algIndex][c] = alg;
              soilTFPropertiesByChemical[algIndex][c] =
                alg.getProperty("transferFactor", "");
              fractionSoils[algIndex][c] =
                alg.getProperty("fractionDepositionToSoil", "");
            } else if (type == WATER) {
              waterAlgorithmsByChemical[algIndex][c] = alg;
              waterTFPropertiesByChemical[algIndex][c] =
                alg.getProperty("transferFactor", "");
            }
          }
        return;
      }
    // otherwise we'll match names
    Property chemNameProp = alg.getProperty("receivingChemicalName", "");
    if (!chemNameProp.isSet())
        chemNameProp = alg.getProperty("sendingChemicalName", "");
    if (!chemNameProp.isSet())
        throw new TRIMException("The Algorithm '" +
          alg.getName() + "' does not have a chemicalCategory or a " +
          "receivingChemicalName " + "and sendingChemicalName. Please set " +
          "at least one of these.");
    chemName = chemNameProp.getString(null);
    int c;
    // Names are compared ignoring case, and the search runs from the last chemical down and stops
    // at the first match, so only one chemical is assigned; c reaching -1 means nothing matched.
    for (c = numChems - 1; c >= 0; c--) {
        if (chems[c].getName().equalsIgnoreCase(chemName)) {
          if (type == SOIL) {
            soilAlgorithmsByChemical[algIndex][c] = alg;
            soilTFPropertiesByChemical[algIndex][c] =
              alg.getProperty("transferFactor", "");
            fractionSoils[algIndex][c] =
              alg.getProperty("fractionDepositionToSoil", "");
          } else if (type == WATER) {
            waterAlgorithmsByChemical[algIndex][c] = alg;
            waterTFPropertiesByChemical[algIndex][c] =
              alg.getProperty("transferFactor", "");
          }
          break;
        }
      }
    if (c == -1)
      throw new TRIMException("In Algorithm '" + alg.getName() +
        "', the Chemical '" + chemName +
        "' is listed as a sending " + "or receiving Chemical but this " +
        "Chemical is not found in the " + "Scenario. Please verify that " +
        "it is spelled correctly and has " + "been added to the Scenario.");
  }

  /** Handles setting up the arrays. */
  private void setupAlgorithmsAndTFs(Link[] links, byte compType)
    throws PropertyException, TRIMException {
    Algorithm alg;
    DList algs;
    Category cat;
    // Only the algorithms of links[0] are scanned, and each is sorted by its category into wet
    // particle, dry particle, wet vapor or dry vapor, tested in that order; algorithms in none of
    // these are ignored, and a later match overwrites an earlier table entry.
    if (compType == SOIL) {
        algs = links[0].getAlgorithms();
        soilDepAlgs = new Algorithm[NUM_DEP_ALGS];
        for (DListIterator i = algs.begin(); !i.atEnd(); i.advance()) {
            alg = (Algorithm)i.get();
            cat = alg.getCategoryProperty("category", "", null);
            if (Scenario.WET_PART_DEP_CAT.includes(cat))
              placeAlgInChemicalArray(alg, WET_PART_DEP, compType);
            else if (Scenario.DRY_PART_DEP_CAT.includes(cat))
              placeAlgInChemicalArray(alg, DRY_PART_DEP, compType);
            else if (Scenario.WET_VAPOR_DEP_CAT.includes(cat))
              placeAlgInChemicalArray(alg, WET_VAPOR_DEP, compType);
            else if (Scenario.DRY_VAPOR_DEP_CAT.includes(cat))
              placeAlgInChemicalArray(alg, DRY_VAPOR_DEP, compType);
          }
      } else if (compType == WATER) {
        // This is the same scan as the soil branch, filling the water tables.
        algs = links[0].getAlgorithms();
        waterDepAlgs = new Algorithm[NUM_DEP_ALGS];
        for (DListIterator i = algs.begin(); !i.atEnd(); i.advance()) {
            alg = (Algorithm)i.get();
            cat = alg.getCategoryProperty("category", "", null);
            if (Scenario.WET_PART_DEP_CAT.includes(cat))
              placeAlgInChemicalArray(alg, WET_PART_DEP, compType);
            else if (Scenario.DRY_PART_DEP_CAT.includes(cat))
              placeAlgInChemicalArray(alg, DRY_PART_DEP, compType);
            else if (Scenario.WET_VAPOR_DEP_CAT.includes(cat))
              placeAlgInChemicalArray(alg, WET_VAPOR_DEP, compType);
            else if (Scenario.DRY_VAPOR_DEP_CAT.includes(cat))
              placeAlgInChemicalArray(alg, DRY_VAPOR_DEP, compType);
          }
      }
  }

  /**
   * Adds the deposition since last call into molesInSoil and molesInWater.
   */
  public void sumDeposition(ValueContext context, long stepDuration)
    throws PropertyException {
    String chemName = null;
    double molWt = 0, accumulator = 0, tf, moles;
    for (int c = 0; c < numChems; c++) {
        // Both chemicals on lap are set to the current one, so transfer factors are evaluated for
        // a same-chemical transfer.
        lap.receivingChemical = chems[c];
        lap.sendingChemical = lap.receivingChemical;
        chemName = chemNames[c];
        molWt = molWts[c];
        // Each deposition type's amount is summed over all air links into the compartment, then
        // added to the running total kept since the last write.
        for (int s = 0; s < surfaceSoils.length; s++) {
            Link[] links = soilInputAirLinks[s];
            for (int a = 0; a < NUM_DEP_ALGS; a++) {
                accumulator = 0;
            if (soilAlgorithmsByChemical[a][c] != null) {
                lap.algorithm = soilAlgorithmsByChemical[a][c];
                for (int k = 0; k < links.length; k++) {
                    lap.link = links[k];
                    soilTFPropertiesByChemical[a][c].getDoubleAndTime(lap,
                      context, vat);
                    // tf is copied out before the next getDoubleAndTime call overwrites vat.
                    tf = vat.value;
                    moles = simulation.getCurrentResult(
                      soilAirCompNumbers[s][k], c);
                    // now the fraction to soil
                    fractionSoils[a][c].getDoubleAndTime(lap, context, vat);
                    // Soil deposition is divided by the fraction-to-soil value; for example, 2
                    // moles, tf 0.001, fraction 0.5 and stepDuration 3600 add 2*0.001/0.5*3600 =
                    // 14.4, and a zero fraction yields Infinity.
                    accumulator += moles * tf / vat.value * stepDuration;
                  }
                molesInSoil[c][s][a] += accumulator;
              }
          }
      }
        for (int w = 0; w < surfaceWaters.length; w++) {
            Link[] links = waterInputAirLinks[w];
            for (int a = 0; a < NUM_DEP_ALGS; a++) {
            accumulator = 0;
            if (waterAlgorithmsByChemical[a][c] != null) {
                lap.algorithm = waterAlgorithmsByChemical[a][c];
                for (int k = 0; k < links.length; k++) {
                    lap.link = links[k];
                    waterTFPropertiesByChemical[a][c].getDoubleAndTime(lap,
                      context, vat);
                    tf = vat.value;
                    moles = simulation.getCurrentResult(
                      waterAirCompNumbers[w][k], c);
                    // Water deposition uses no fraction: 2 moles, tf 0.001 and stepDuration 3600
                    // add 7.2.
                    accumulator += moles * tf * stepDuration;
                  }
                molesInWater[c][w][a] += accumulator;
              }
          }
      }
      }
  }

  /**
   * Writes the deposition data for the specified time step to a file for each
   * Chemical. The file name will be the scenario file name plus the Chemical
   * file name plus the string "_dep" plus the run number plus ".txt".
   */
  public void writeDeposition(ValueContext context, int outputStep)
    throws IOException, PropertyException {
    // Files are opened on the first call, one per chemical in the scenario's output directory, and
    // each path is registered with the simulation.
    if (writers == null) {
        StringBuffer sb = new StringBuffer();
        writers = new BufferedWriter[chems.length];
        String dateTimeZone = "Date" + DELIMITER + "Time" + DELIMITER +
          "Timezone" + DELIMITER;
        String dateTimeUnits = "n/a" + DELIMITER + "n/a" + DELIMITER + "n/a" +
          DELIMITER;
        for (int c = 0; c < chems.length; c++) {
            // For example, scenario file name S, chemical file name C and 2 simulation runs give
            // S_C_dep2.txt.
            String filename = scenario.getFileName() + "_" +
              chems[c].getFileName() + "_dep" + scenario.getNumSimulationRuns() +
              ".txt";
            writers[c] = new BufferedWriter(new FileWriter(new File(
              scenario.getOutputDirectory(), filename)));
            simulation.addResultsFileName(scenario.getOutputDirectory() + Main.
              FILESEP + filename);
            // do names line
            writers[c].write(dateTimeZone);
            sb.append(dateTimeUnits);
            for (int s = 0; s < surfaceSoils.length; s++)
              for (int a = 0; a < NUM_DEP_ALGS; a++) {
                  writers[c].write(DEP_STRS[a]);
                  writers[c].write(" to ");
                  writers[c].write(surfaceSoils[s].toString());
                  writers[c].write("; ");
                  sb.append("g/day/m2;");
                }
          // Every water except the last gets all four columns with trailing separators.
          for (int w = 0; w < surfaceWaters.length - 1; w++) {
            for (int a = 0; a < NUM_DEP_ALGS; a++) {
                writers[c].write(DEP_STRS[a]);
                writers[c].write(" to ");
                writers[c].write(surfaceWaters[w].toString());
                writers[c].write("; ");
                sb.append("g/day/m2;");
              }
          }
          // close up last surface water's header stuff (a scenario may have no surface water)
          if (surfaceWaters.length > 0) {
          // The last water's first three types are written here and its fourth without a trailing
          // separator, so both header lines end without one; with no waters they end after the
          // last soil column's separator.
          for (int a = 0; a < 3; a++) {
              writers[c].write(DEP_STRS[a]);
              writers[c].write(" to ");
              writers[c].write(surfaceWaters[surfaceWaters.length - 1].
                toString());
              writers[c].write("; ");
              sb.append("g/day/m2;");
            }
          writers[c].write(DEP_STRS[3]);
          writers[c].write(" to ");
          writers[c].write(surfaceWaters[surfaceWaters.length - 1].toString());
          sb.append("g/day/m2");
          }
          writers[c].newLine();
          writers[c].write(sb.toString());
          writers[c].newLine();
          // sb is cleared so the next chemical's units line starts empty.
          sb.delete(0, sb.length());
        }
      }
    // The row's timestamp is the scenario's time for this output step, and dateFormat emits date,
    // time and zone separated by the delimiter to fill the three leading columns.
    context2.setTime(scenario.getTimeForSimulationOutputTimeStep(outputStep),
      context.getSimulationTimeStep(), context.getOutputTimeStep());
    String dateStr = dateFormat.format(context2.getSimulationTime());
    double invArea = 0, mw = 0;
    // Each chemical's row lists every soil total and then every water total, each followed by the
    // delimiter, the last one included.
    for (int c = 0; c < chems.length; c++) {
        writers[c].write(dateStr);
        mw = molWts[c];
        for (int s = 0; s < surfaceSoils.length; s++) {
            invArea = soilInverseAreas[s];
            for (int a = 0; a < NUM_DEP_ALGS; a++) {
                // For example, 14.4 moles with molecular weight 100, an inverse area of 5e-7 and
                // outputTimeStep 2 give 14.4*100*5e-7/2 = 0.00036.
                writers[c].write(scenario.quickFormat.format(molesInSoil[c][s][a] *
                  mw * invArea / outputTimeStep));
                writers[c].write(DELIMITER);
                //                            initialize to 0 for next output step
                molesInSoil[c][s][a] = 0;
              }
          }
        for (int w = 0; w < surfaceWaters.length; w++) {
            invArea = waterInverseAreas[w];
            for (int a = 0; a < NUM_DEP_ALGS; a++) {
                writers[c].write(scenario.quickFormat.format(molesInWater[c][w][a] *
                  mw * invArea / outputTimeStep));
                writers[c].write(DELIMITER);
                // Water totals are cleared too, so the next row holds only deposition summed after
                // this write.
                molesInWater[c][w][a] = 0;
              }
          }
        // Rows can stay in the buffer until close flushes it.
        writers[c].newLine();
      }
  }

}
