/*
 * Reads a simulation params file of "name = value" lines, stopping at the OUTPUT TABLE LEVELS
 * marker, and turns it into fixed database rows. The constructor does all the parsing. It sorts
 * entries into county codes, the pollutant name, population files and general columns, and checks
 * that the persons and sites files exist. It then derives a run id from the persons file's
 * modification time and maps each of the 77 fixed column names from getFixedNames onto the parsed
 * entries through clean(). The getters hand out the fixed names with their SQL types, one values
 * row per study area, the chemical and study-area rows, and the parsed scenario parts.
 */
package gov.zenleza.trim.expo.inhalation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that extracts selected info from the params file
 */
public class ApexParamsDataRowProvider {
  /**
   * Opened in the constructor and still open after parsing stops; close() releases it.
   */
  private BufferedReader reader = null;
  String line = null;
  /**
   * Parallel to values: entry i of one names entry i of the other. After construction, index 0 is
   * RunID and the last two are chemical_num and risk_timestep.
   */
  Vector columnNames = new Vector();
  Vector values = new Vector();
  String fileName = null;
  String[] lastHeader = null;
  String delimiter = "=";
  /**
   * County values in file order; getCountyList parses them as integers.
   */
  Vector counties = new Vector();
  String runId;
  String[] fixedNames;
  String[] colTypes;
  /**
   * positions[i] is the index into columnNames and values for fixed column i, or -1 when the
   * params file has no matching entry.
   */
  int[] positions;
  String[] chemColNames = null;
  String[] chemColTypes = null;
  String[] studyAreasColTypes = null;
  String[] chemValues = null;
  String[] studyAreasColNames = null;
  String[] studyAreasValues = null;
  String cas = null;
  String chemical_num = null;
  String risk_timestep = null;
  String psumFile = null;
  String sitesFile = null;
  String source = null;
  String facility = null;
  String location = null;
  /**
   * Slot 0 holds RandomSeed, 1 the last entry whose name ends in "profiles", 2 start_date and 3
   * end_date; a slot stays null when its entry is absent.
   */
  protected String[] returnValues = null;
  protected Vector popFileNames = new Vector();
  protected Vector popFiles = new Vector();

  public ApexParamsDataRowProvider(String fileName, String cas, String chemical_num) throws Exception {
    this.fileName = fileName;
    this.cas = cas;
    this.chemical_num = chemical_num;
    reader = new BufferedReader(new FileReader(fileName));
    // Only the first line is trimmed here; later lines are trimmed at the top of the loop.
    line = reader.readLine().trim();
    chemValues = new String[3]; // chemical_num, cas, pollutant
    chemValues[0] = chemical_num;
    chemValues[1] = cas;
    returnValues = new String[4]; //0-seed, 1-profiles, 2-start, 3-end
    // Parsing ends at the OUTPUT TABLE LEVELS line or at end of file, whichever comes first;
    // nothing after the marker is read.
    while (line != null && !line.trim().startsWith("OUTPUT TABLE LEVELS")) {
      line = line.trim();
      // Text from the first '!' onward is a comment and is dropped before the delimiter is looked
      // for.
      if (line.length() > 0 && line.indexOf("!") != -1) {
        line = line.substring(0, line.indexOf("!"));
      }
      // read beyond the headers and comments
      if (line.length() > 0 && line.indexOf(delimiter) != -1) {
        // Expects one space on each side of '='. The name stops one character before it and the
        // value starts two after. For "RandomSeed = 1234", '=' is at 11, so the name is characters
        // 0-9, "RandomSeed", and the value starts at 13, "1234". The min() keeps a line ending in
        // "=" from indexing past its end, giving an empty value.
        String columnName = line.substring(0, line.indexOf(delimiter)-1).trim();
        String value = line.substring(Math.min(line.indexOf(delimiter)+2, line.length()), line.length()).trim();
        // County and pop file entries stay out of columnNames, so they never feed the fixed
        // columns.
        if (columnName.equalsIgnoreCase("County")) {
          counties.add(value);
        } else if (columnName.equalsIgnoreCase("pollutant")){
          chemValues[2] = value; // pollutant name
        } else if (columnName.startsWith("pop file")){
          popFileNames.add(columnName);
          popFiles.add(value);
        } else {
          // Every other entry becomes a general column, and the chain below copies a few aside.
          // The first four characters of start_date become risk_timestep, so 2005-01-01 gives
          // "2005". The scenario value is split into source and facility.
          columnNames.add(columnName);
          values.add(value);
          // retrieve values needed for the risk timestep and simulations table
          if (columnName.equals("start_date")) {returnValues[2] = value; risk_timestep = value.substring(0,4);}
          else if (columnName.equals("end_date")) returnValues[3] = value;
          else if (columnName.equals("RandomSeed")) returnValues[0] = value;
          else if (columnName.endsWith("profiles")) returnValues[1] = value;
          else if (columnName.equalsIgnoreCase("location")) location=value;
          else if (columnName.equalsIgnoreCase("scenario")) setSourceAndFacility(value);
        }
      }
      line = reader.readLine();
    }
    // Create the runid
    int index = columnNames.indexOf("persons file");
    // Only these two exact spellings match, since indexOf compares case-sensitively.
    if (index == -1) index = columnNames.indexOf("PERSONS FILE");
    // The run id is the persons file's last-modified time in milliseconds with its first four
    // digits dropped: 1234567890123 becomes 567890123.
    psumFile = values.get(index).toString();
    // runid based on last time stamp of the persons file
    if (psumFile != null && new File(psumFile).exists())
      runId = new StringBuffer(String.valueOf(new File(psumFile).lastModified())).toString();
    else throw new Exception("The persons file location "+psumFile+" was not provided or does not "+
      "exist.\nPlease check the location in the params file "+fileName+"\n\n");
    // drop the leading four digits
    runId = runId.substring(4);
    index = columnNames.indexOf("site file");
    if (index == -1) index = columnNames.indexOf("SITE FILE");
    // The sites file must also exist on disk, or construction fails with the message below.
    sitesFile = values.get(index).toString();
    if (sitesFile == null || !new File(sitesFile).exists())
      throw new Exception("The sites file location "+sitesFile+" was not provided or does not "+
        "exist.\nPlease check the location in the params file "+fileName+"\n\n");
    // RunID goes first, and chemical_num and risk_timestep go last, so the position search below
    // finds them under the fixed names of the same spelling.
    columnNames.add(0, "RunID");
    values.add(0,runId);
    columnNames.add("chemical_num");
    values.add(chemical_num);
    columnNames.add("risk_timestep");
    values.add(risk_timestep);
    // getFixedNames also fills colTypes, so getColumnTypes returns non-null only after this call.
    String[] fixedNames = getFixedNames();
    positions = new int[fixedNames.length];
    for (int i = 0; i < fixedNames.length; i++) {
      positions[i] = -1;
      for (int j = 0; j < columnNames.size(); j++) {
        // Each parsed name goes through clean() before the comparison, so "persons file" matches
        // the fixed name persons_file. The first match wins.
        if (fixedNames[i].equals(clean((String) columnNames.get(j)))) {
          positions[i] = j;
          // Setting j to the bound ends the inner loop at that first match.
          j = columnNames.size(); // get out
        }
      }
    }
  }

  /**
   * Returns the fixed column list, not the names read from the file; its order is the order of
   * getValuesRow and getColumnTypes.
   */
  public String[] getColumnNames() throws Exception {
    String[] fixedNames = getFixedNames();
    return fixedNames;
  }

  /**
   * Built once and cached, as are the type and study-area name arrays below; every call returns
   * the same array, so a caller's changes persist.
   */
  public String[] getChemNames() {
    if (chemColNames != null) return chemColNames;
    chemColNames = new String[3];
    chemColNames[0] = "chemical_num";
    chemColNames[1] = "cas";
    chemColNames[2] = "pollutant";
    return chemColNames;
  }

  /**
   * Ordered as getChemNames: chemical number, CAS, then the pollutant entry's value, which stays
   * null if the file has none.
   */
  public String[] getChemValues() {
    return chemValues;
  }

  public String[] getChemTypes() {
    if (chemColTypes != null) return chemColTypes;
    chemColTypes = new String[3];
    chemColTypes[0] = "INTEGER";
    chemColTypes[1] = "VARCHAR(50)";
    chemColTypes[2] = "VARCHAR(100)";
    return chemColTypes;
  }

  public String[] getStudyAreasNames() {
    if (studyAreasColNames != null) return studyAreasColNames;
    studyAreasColNames = new String[3];
    studyAreasColNames[0]="StudyAreaID";
    studyAreasColNames[1]="StudyAreaName";
    studyAreasColNames[2]="LocationDescription";
    return studyAreasColNames;
  }

  public String[] getStudyAreaTypes() {
    if (studyAreasColTypes != null) return studyAreasColTypes;
    studyAreasColTypes = new String[3];
    studyAreasColTypes[0]="INTEGER";
    studyAreasColTypes[1]="VARCHAR(80)";
    studyAreasColTypes[2]="VARCHAR(120)";
    return studyAreasColTypes;
  }

  /**
   * Builds a fresh array on each call: the given id, the location entry (null if absent) and an
   * empty description, in getStudyAreasNames order.
   */
  public String[] getStudyAreasValues(String studyAreaID) {
    studyAreasValues = new String[3];
    studyAreasValues[0]= studyAreaID;
    studyAreasValues[1]= location;
    studyAreasValues[2]= "";
    return studyAreasValues;
  }

  public String[] getValuesRow(String studyAreaID ) {
    // One value per fixed column, placed through positions whatever the order of the params file;
    // "null" where the file has no such entry. StudyAreaID, the last fixed column, is the argument.
    String[] row = new String[positions.length];
    for (int i = 0; i < positions.length; i++)
      row[i] = positions[i] == -1 ? "null" : (String) values.get(positions[i]);
    row[positions.length - 1] = studyAreaID;
    return row;
  }

  /**
   * Each County value must be an integer string, or Integer.parseInt throws NumberFormatException.
   */
  public int[] getCountyList() {
    int[] countyList = new int[counties.size()];
    for (int i = 0; i < counties.size(); i++) countyList[i] = Integer.parseInt((String) counties.get(i));
    return countyList;
  }
  /**
   * Returns null, as do getNextRow and getRowHeader below.
   */
  public String[] getHeaderColumnNames() {
    return null;
  }
  public double[] getNextRow() throws Exception {
    return null;
  }
  public String[] getRowHeader() throws Exception {
    return null;
  }
  public String getName() {
    return fileName;
  }

  /**
   * Parallel to getFixedNames and filled by its first call, which the constructor makes.
   */
  public String[] getColumnTypes() {
    return colTypes;
  }

  /**
   * The order of these assignments is the column order of every values row. StudyAreaID must stay
   * last, because getValuesRow writes its argument into the final slot. A fixed name only finds a
   * value when it equals clean() of a params-file name.
   */
  public String[] getFixedNames() {
    if (fixedNames != null) return fixedNames;
    // Both arrays are sized to the number of assignments below. Adding a column means raising both
    // sizes.
    fixedNames = new String[77];
    colTypes = new String[77];
    int i=0;
    fixedNames[i] = "RunID"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "scenario"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "air_quality_file"; colTypes[i++] ="VARCHAR(255)";
    fixedNames[i] = "districts_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "temperature_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "zones_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "distribution_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "microenv__file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "diarymap_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "diaryevent_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "diarysum_file"; colTypes[i++]= "VARCHAR(255)";
    fixedNames[i] = "metabolic_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "physiology_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "ventilation_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "sectors_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "employment_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "commuting_file"; colTypes[i++] ="VARCHAR(255)";
    fixedNames[i] = "log_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "exposure_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "dose_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "persons_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "microsum_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "tables_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "site_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "events_file"; colTypes[i++] = "VARCHAR(255)";
    fixedNames[i] = "InputUnits"; colTypes[i++] = "VARCHAR(50)";
    fixedNames[i] = "OutputUnits"; colTypes[i++] = "VARCHAR(50)";
    fixedNames[i] = "location"; colTypes[i++] = "VARCHAR(50)";
    fixedNames[i] = "_profiles"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "_micros"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "_sources"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "start_date"; colTypes[i++] = "DATE";
    fixedNames[i] = "end_date"; colTypes[i++] = "DATE";
    fixedNames[i] = "Latitude"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "Longitude"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "CityRadius"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "AirRadius"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "ZoneRadius"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "CountyList"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "Commuting"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "AgeMin"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "AgeMax"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "DSTadjust"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "HourlyOut"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "DoDose"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "rollback"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "RBtarget"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "RBbackgnd"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "RBmax"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "PPMFact"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "MissGender"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "MissEmpl"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "MissAge"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "AgeCutPct"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "Age2Probab"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "Altitude"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "COHbFact"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "AlertThresh"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "RandomSeed"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "DebugLevel"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "KeepLeavers"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "LeaverMult"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "LeaverAdd"; colTypes[i++] = "DOUBLE";
    fixedNames[i] = "EventsOut"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "EventSample"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "LogDistrict"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "LogPopulate"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "LogProfiles"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "LogSectors"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "LogTables"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "LogZones"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "VAOutput"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "MSumOut"; colTypes[i++] = "VARCHAR(5)";
    fixedNames[i] = "CustomSample"; colTypes[i++] = "VARCHAR(50)";
    fixedNames[i] = "chemical_num"; colTypes[i++] = "TINYINT";
    fixedNames[i] = "risk_timestep"; colTypes[i++] = "INTEGER";
    fixedNames[i] = "StudyAreaID"; colTypes[i++] = "TINYINT";
    return fixedNames;
  }

  public String getRiskTimeStep() {
    return risk_timestep;
  }

  /**
   * Maps a params-file name to fixed-name form. Commas, periods and '#' become spaces, backslashes
   * become slashes, and then each space becomes '_'. "persons file" gives "persons_file", and two
   * adjacent replaced characters give a double underscore.
   */
  public String clean(String dirtyStr) {
    String cleanStr = dirtyStr.replace(',', ' ');
    cleanStr = cleanStr.replace('.', ' ');
    cleanStr = cleanStr.replace('#', ' ');
    cleanStr = cleanStr.replace('\\', '/');
    return cleanStr.replace(' ', '_');
  }

  public String getRunID(){
    return runId;
  }

  public String getPersonsFile() {
    return psumFile;
  }

  public String getSitesFile() {
    return sitesFile;
  }

  public String getLocation(){
    return location;
  }

  public String getSource() {
    return source;
  }

  public String getFacility() {
    return facility;
  }

  /**
   * Entries keep the full "pop file..." name and line up by index with getPopFiles.
   */
  public String[] getPopFileNames() {
    return (String[]) popFileNames.toArray(new String[popFileNames.size()]);
  }

  public String[] getPopFiles() {
    return (String[]) popFiles.toArray(new String[popFiles.size()]);
  }

  /**
   * Splits the scenario on ';' into name:value pairs and skips tokens without ':'. Only Source and
   * Facility, matched case-sensitively, are kept, and a later pair overwrites an earlier one. For
   * "Source:A; Facility:B", source becomes "A" and facility "B"; the token is trimmed but the text
   * around ':' is not.
   */
  private void setSourceAndFacility(String scenario) {
    StringTokenizer tokens = new StringTokenizer(scenario, ";");
    String token = null, name = null, value = null;
    while (tokens.hasMoreTokens()) {
      token = tokens.nextToken().trim();
      if (token.indexOf(":") == -1) continue;
      name = token.substring(0, token.indexOf(":"));
      value = token.substring(token.indexOf(":")+1);
      if (name.equals("Source")) source = value;
      else if (name.equals("Facility")) facility = value;
    }
  }

  /**
   * The constructor leaves the reader open; this call releases it.
   */
  public void close() throws Exception {
    reader.close();
  }

  /**
   * Parses a sample params file with a fixed CAS and chemical number and prints the stack trace of
   * any exception.
   */
  public static void main(String args[]) {
    try {
      new ApexParamsDataRowProvider("D:/models/apex330/p-LACOnewpopfiles.txt",
        "71-43-2", "1");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
