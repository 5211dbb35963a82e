package gov.zenleza.trim.expo.inhalation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/** Class: ApexSitesDataProvider
 * This class provides access to the csv files that hold information
 * on sectors, districts, and zones.  The three tables that hold information
 * on these groups also hold connecting relationships between districts and zones
 * and groups of districts.
 * This class knows that csv files will have a line that starts with "sector#"
 * to denote the start of sector table and will read rows until the end of the file.
 *
 * Each data row holds, in this order: the sector columns
 * (sector#, Latitude, Longitude, sectorname, airdistrict#, airdistance),
 * the district columns (airlatitude, airlongitude, airname),
 * the zone link (tempzone#, tempdistance) and the zone columns
 * (templatitude, templongitude, tempname).
 */
public class ApexSitesDataProvider {

   private BufferedReader reader = null;

   public String line = null;
   private String[] sectorsColNames = null;
   private String[] districtsColNames = null;
   private String[] zonesColNames = null;
   String filename = null;
   String delimiter = ",";
   private String studyAreaID = null;
   private String [] districtsValues = null;
   private String[] zonesValues = null;
   private String [] sectorsColTypes = null;
   private String[] zonesColTypes = null;
   private String[] districtsColTypes = null;


   /** The last sector number, airdistrict number and tempzone number already in use.
    * These numbers are added to all sector#, airdistrict # and tempzone#
    * entries read from the file.
    */

  private int lastSector = 0, lastAirDistrict = 0, lastTempZone = 0;

  //HashMap from the sector# in the file to the offset sector#
 private HashMap sectormap = new HashMap();

 /** <ApexSitesDataProvider
	 * Class constructor.  There is no query, just the raw table.
	 *
	 *@param filename is the path to the file this object accesses.
	 */
   public ApexSitesDataProvider( String filename, String delimiter, String studyAreaID) throws Exception {
      this.filename = filename;
      this.studyAreaID = studyAreaID;
      if (delimiter != null)
        this.delimiter = delimiter;
      // Precondition: the file holds a line starting with "sector#"; the skip loop below stops
      // only there. Afterwards line holds that header, so the first readLine in getNextStringRow
      // returns the first data row.
      reader = new BufferedReader(new FileReader(filename));
      line = reader.readLine();
      // Skip everything up to the header line of the Sectors Table
      while(!(line.trim()).startsWith("sector#"))
	      line = reader.readLine();
   }
  /**setLastIDs
  * This method sets the last ID numbers for sector#, airdistrict #, and tempzone#
  */
  public void setLastIDs(int _lastSector, int _lastAirDistrict, int _lastTempZone){
    // Call before reading rows; the offsets apply only to rows read afterwards, and the sectormap
    // values carry them too.
    this.lastSector = _lastSector;
    this.lastAirDistrict = _lastAirDistrict;
    this.lastTempZone = _lastTempZone;
  }

  /** Method: getSectorsColumnNames
   *
   * @return The names of the columns in the sectors table of this database.
   */
  public String[] getSectorsColumnNames() throws Exception {

	 if(sectorsColNames != null){
		 return sectorsColNames;
	 }

      sectorsColNames = new String[10];
      sectorsColNames[0] = "sector_num";
      sectorsColNames[1] = "Latitude";
      sectorsColNames[2] = "Longitude";
      sectorsColNames[3] = "sectorname";
      sectorsColNames[4] = "hsectID";
      sectorsColNames[5] = "airdistrict_num";
      sectorsColNames[6] = "airdistance";
      sectorsColNames[7] = "tempzone_num";
      sectorsColNames[8] = "tempdistance";
      sectorsColNames[9] = "StudyAreaID";


      return sectorsColNames;
  }



    /** Method: getDistrictsColumnNames
   *
   * @return The names of the columns in the districts table of this database.
   */
  public String[] getDistrictsColumnNames() throws Exception {

	 if(districtsColNames != null){
		 return districtsColNames;
	 }

      districtsColNames = new String[5];
      districtsColNames[0] = "airdistrict_num";
      districtsColNames[1] = "airlatitude";
      districtsColNames[2] = "airlongitude";
      districtsColNames[3] = "airname";
      districtsColNames[4] = "StudyAreaID";

      return districtsColNames;
  }


  /** Method: getZonesColumnName
   *
   * @return The names of the columns in the zones table of this database.
   */
  public String[] getZonesColumnNames() throws Exception {

	 if(zonesColNames != null){
		 return zonesColNames;
	 }

      zonesColNames = new String[5];
      zonesColNames[0] = "tempzone_num";
      zonesColNames[1] = "templatitude";
      zonesColNames[2] = "templongitude";
      zonesColNames[3] = "tempname";
      zonesColNames[4] = "StudyAreaID";

      return zonesColNames;
  }

  /** Method: getName
   * @return the name of this data provider
   */
  public String getName(){
	  return filename;
  }

  /** Method: getNextStringRow()
   * In this method, each line of the raw file is converted into the corresponding characteristics of the sector.
   * The method makes sure to keep sectors, districts and zones to the right fields on tables
   * @return The sector values of the next line in the file. Returns null when the
   * end of file is reached.
   */
  public String[] getNextStringRow() throws Exception {
      // getSectorsColumnNames, getDistrictsColumnNames and getZonesColumnNames must have been
      // called first, because the result arrays are sized from their cached names, which stay null
      // until then.
      Vector sectorVals = new Vector();
      Vector districtVals = new Vector();
      Vector zoneVals = new Vector();
      if ( line !=null) {
          if (reader == null ) {
              reader = new BufferedReader(new FileReader(filename));
              line = reader.readLine();
          }
          line = reader.readLine();
          while (line != null && line.trim().length() == 0)
              line = reader.readLine();
          if ( line == null) {
              reader.close();
              reader = null;
              return null;
          }

         // StringTokenizer merges consecutive delimiters, so an empty cell shifts every later
         // column one index left. Each character of delimiter counts as a separator.
         StringTokenizer st = new StringTokenizer(line,delimiter);

          // Token indexes: 0-5 are sector# to airdistance, 6-8 the district columns, 9-10
          // tempzone# and tempdistance, 11-13 the zone columns. Tokens past 13 are dropped.
          int i = 0;
          while(st.hasMoreTokens()){
              String token = st.nextToken().trim();
              if (i==0){
                //each sector number is offset by the last sector number already in use, to avoid duplicate keys
                int currentSectorNum = Integer.parseInt(token);
                // Example: lastSector 120 and a file sector# of 3 give 123, and sectormap gets "3"
                // -> "123". A later row with the same file number replaces the entry.
                int overallSectorNum = currentSectorNum + lastSector;
                token = String.valueOf(overallSectorNum);
                sectormap.put(String.valueOf(currentSectorNum),String.valueOf(overallSectorNum));
              }

              // Offset before it is copied into both the sector and the district values, so both
              // tables hold the same offset number.
              if (i==4) {
                //airdistrict#
                token = String.valueOf(Integer.parseInt(token)+ this.lastAirDistrict);
              }

              // Offset before it is copied into both the sector and the zone values, so both
              // tables hold the same offset number.
              if (i==9) {
                //tempzone#
                token = String.valueOf(Integer.parseInt(token)+ this.lastTempZone);
              }

              // Indexes 0-5, 9 and 10 give eight values. The hsectID slot and StudyAreaID bring
              // them to the ten of getSectorsColumnNames.
              if (i<6 || i==9 || i==10) {
                //sector columns
                sectorVals.add(token);
              }

              if (i == 4 ||  (i > 5 && i < 9)) { //districtsVal
                districtVals.add(token);
              }

              if ( i == 9 || (i > 10 && i < 14)){//zonesVal
                zoneVals.add(token);
              }

              i++;
            }
      }

         // add tokens to sectorValues
            String[] sectorsValues = new String[sectorsColNames.length];
            districtsValues = new String[districtsColNames.length];
            zonesValues = new String[zonesColNames.length];
            districtVals.add(this.studyAreaID);
            zoneVals.add(this.studyAreaID);
            // toArray fills the preallocated arrays, and a short row leaves the remaining slots
            // null.
            districtVals.toArray(districtsValues);
            zoneVals.toArray(zonesValues);
            // hsectID is left empty
            sectorVals.add(4,null);
            // Appended only after the null was inserted at index 4, so hsectID sits at index 4 and
            // StudyAreaID last. The insert needs at least four sector values or it throws.
            sectorVals.add(this.studyAreaID);
            sectorVals.toArray(sectorsValues);
            return sectorsValues;
  }

  //method to return the sectormap so when fips is added to the database, the correct sector# is established
  public HashMap getSectorMap() {
    // Holds every file sector# read so far, as strings, mapped to its offset number.
    return this.sectormap;
  }

  /**
   * Values of the row last returned by getNextStringRow. This is null before the first call.
   */
  public String[] getZonesValues(){
    return this.zonesValues;
  }

  public String[] getDistrictsValues(){
    return this.districtsValues;
  }
  public String[] getSectorsColumnTypes(){

      if(sectorsColTypes != null){
		 return sectorsColTypes;
	 }
    // Parallel to getSectorsColumnNames; index 4 (MEDIUMINT) is the hsectID slot that is always
    // left null.
    this.sectorsColTypes = new String[10];
    this.sectorsColTypes[0] = "INTEGER";
    this.sectorsColTypes[1] = "DOUBLE";
    this.sectorsColTypes[2] = "DOUBLE";
    this.sectorsColTypes[3] = "VARCHAR(50)";
    this.sectorsColTypes[4] = "MEDIUMINT";
    this.sectorsColTypes[5] = "INTEGER";
    this.sectorsColTypes[6] = "DOUBLE";
    this.sectorsColTypes[7] = "INTEGER";
    this.sectorsColTypes[8] = "DOUBLE";
    this.sectorsColTypes[9] = "INTEGER";
    return this.sectorsColTypes;
  }

  public  String[] getDistrictsColumnTypes(){
    if(districtsColTypes != null){
		 return districtsColTypes;
	 }
    this.districtsColTypes = new String[5];
    this.districtsColTypes[0] = "INTEGER";
    this.districtsColTypes[1] = "DOUBLE";
    this.districtsColTypes[2] = "DOUBLE";
    this.districtsColTypes[3] = "VARCHAR(50)";
    this.districtsColTypes[4] = "INTEGER";

    return this.districtsColTypes;
  }

  public String[] getZonesColumnTypes(){
    if(zonesColTypes != null){
		 return zonesColTypes;
	 }
    this.zonesColTypes = new String[5];
    this.zonesColTypes[0] = "INTEGER";
    this.zonesColTypes[1] = "DOUBLE";
    this.zonesColTypes[2] = "DOUBLE";
    this.zonesColTypes[3] = "VARCHAR(50)";
    this.zonesColTypes[4] = "INTEGER";
    return this.zonesColTypes;
  }



  /** Method: clean
 * @param dirtyStr is a string that might contain special characters.
 * @return cleanStr is dirtyStr with the special characters replaced.
 */
    public String clean(String dirtyStr){
    // Order matters: commas, dots and '#' turn into spaces first, then every space becomes '_'.
    // Example: "St. Louis, MO" becomes "St__Louis__MO".
    String cleanStr = dirtyStr.replace(',',' ');
    cleanStr = cleanStr.replace('.',' ');
    cleanStr = cleanStr.replace('#',' ');
    cleanStr = cleanStr.replace('\\','/');
    cleanStr = cleanStr.replace(' ','_');
    return cleanStr;
  }

  /** Method: close
   * Closes the BufferedReaders on the file. This should only be done
   * if the class has actually been used to read a table from the
   * file, but no harm in making it more robust (and simple).
   */
  public void close() throws Exception {
     // reader is already null once getNextStringRow has reached end of file, so nothing is closed
     // then.
     if (reader != null)
	reader.close();
  }

}// ApexSitesDataProvider
