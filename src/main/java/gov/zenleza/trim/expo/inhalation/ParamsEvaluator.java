/*
 * Answers questions about a run database through one shared JDBC Statement, using MySQL-style SQL.
 * It checks whether a set of run parameters already has a matching row in the RunParams table and
 * which columns differ from a stored run. It also checks whether that table covers every person,
 * chemical and date combination, and which race or sector IDs belong to a description. Every query
 * names its tables as dbStr plus a table name, so the database given to the constructor scopes all
 * lookups except those that take a popdb argument. Several methods call first(), so the Statement
 * should produce scrollable result sets; prepare copies its type and concurrency onto each
 * PreparedStatement. The CHEMICALS, DATES and PERSONS codes choose which group of columns
 * checkValues lets vary.
 */
package gov.zenleza.trim.expo.inhalation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ParamsEvaluator {

  /**
   * Every query in the instance methods runs on this Statement or on its connection; setStatement
   * can replace it between calls.
   */
  private Statement statement = null;
  /**
   * Only getDBStatus writes this flag, so it stays false until that method has run.
   */
  private boolean isDBComplete = false;
  /**
   * Database name put before every table as dbStr.Table; it is concatenated into the SQL text
   * rather than bound as a parameter.
   */
  private String dbStr = null;
  /**
   * Cache filled by getRaceID, indexed by race ID and holding the short description; only IDs 0 to
   * 24 fit.
   */
  private String[] races = new String[25];

  /**
   * Base for the diffVar selector codes; the three public codes come out as 161182, 161183 and
   * 161184 and are used only as distinct switch labels.
   */
  static final int UPDATE_CODE_BASE = 161181;
  final public static int CHEMICALS = UPDATE_CODE_BASE+1;
  final public static int DATES = UPDATE_CODE_BASE+2;
  final public static int PERSONS = UPDATE_CODE_BASE+3;

  public ParamsEvaluator(Statement statement, String dbName) {
    this.statement = statement;
    dbStr = dbName;
  }

  public void setStatement(Statement statement) {
    this.statement = statement;
  }

  public boolean isDBComplete() {
    return isDBComplete;
  }

  /**
   * Builds the PreparedStatement on the shared Statement's connection with the same result set
   * type and concurrency, so first() on its results behaves as it would on the shared Statement's
   * own results.
   */
  private PreparedStatement prepare(String sql) throws SQLException {
    return statement.getConnection().prepareStatement(sql,
        statement.getResultSetType(), statement.getResultSetConcurrency());
  }

  /**
   * Looks for a match for dates in columns colNames and values values.
   * An important assumption is made that the date named columns are
   * end_date and start_date.  Returns RunID if match is found,
   * otherwise this routine returns -1.
   *
   * @param colNames String[]   column names
   * @param values String[]     values of columns, must corresponding to columns
   * @return int
   */
  public int checkDates(String[] colNames, String[] values) {
    // Records the positions of start_date and end_date, with -1 meaning not found; once both are
    // found, setting i to the length ends the loop early. If either column is absent, indexing
    // with -1 below throws and the catch returns -1.
    int start_date = -1, end_date = -1;
    for (int i = 0; i < colNames.length; i++) {
      if (colNames[i].equals("start_date"))
        start_date = i;
      else if (colNames[i].equals("end_date"))
        end_date = i;
      if (start_date != -1 && end_date != -1)
        i = colNames.length;
    }

    // Column names go into the SQL text and the values are bound as strings; colNames {start_date,
    // end_date} with values {a, b} gives WHERE start_date = ? AND end_date = ? bound to a and b.
    try {
      // Check dates
      PreparedStatement ps = prepare(
          new StringBuffer("SELECT RunID FROM ").append(dbStr).append
          (".RunParams").append(" WHERE ").append(colNames[start_date]).
          append(" = ? AND ").
          append(colNames[end_date]).append(" = ?").toString());
      ps.setString(1, values[start_date]);
      ps.setString(2, values[end_date]);
      ResultSet rs = ps.executeQuery();
      // Only the first matching row is read, so its RunID is returned even when several runs share
      // these dates.
      if (rs.first()) {
        return rs.getInt(1);
      }
    } catch (Exception e) {
      // Any failure, whether a missing column or an SQL error, is reported the same way as no
      // match.
      return -1;
    }
    return -1;
  }

  /**
   * Looks for a match in persons columns colNames and values values.
   * An important assumption is made that the person columns are
   * _profiles and RandomSeed.  Returns RunID if match is found,
   * otherwise this routine returns -1.
   *
   * @param colNames String[]   column names
   * @param values String[]     values of columns, must corresponding to columns
   * @return int
   */
  public int checkPersons(String[] colNames, String[] values) {
    // Same scan as checkDates, here for _profiles and RandomSeed.
    int _profiles = -1, randomseed = -1;
    for (int i = 0; i < colNames.length; i++) {
      if (colNames[i].equals("_profiles"))
        _profiles = i;
      else if (colNames[i].equals("RandomSeed"))
        randomseed = i;
      if (randomseed != -1 && _profiles != -1)
        i = colNames.length;
    }
    try {
      // Check persons
      PreparedStatement ps = prepare(
          new StringBuffer("SELECT RunID FROM ").append(dbStr).append(
          ".RunParams").append(" WHERE ").append(colNames[randomseed]).append(
          " = ? AND ").append(colNames[_profiles]).append(" = ?").toString());
      // Bindings follow the order of the WHERE clause: RandomSeed first, then _profiles.
      ps.setString(1, values[randomseed]);
      ps.setString(2, values[_profiles]);
      ResultSet rs = ps.executeQuery();
      if (rs.first()) {
        return rs.getInt(1);
      }
    } catch (Exception e) {
      return -1;
    }
    return -1;
  }

  /**
   * Looks for a match in columns colNames and values values.
   * An important assumption is made that the person columns are
   * StudyAreaID, _profiles and RandomSeed.  Returns RunID if match is found,
   * otherwise this routine returns -1.
   *
   * @param colNames String[]   column names
   * @param values String[]     values of columns, must corresponding to columns
   * @return int
   */
  public int checkPersonsSummary(String[] colNames, String[] values) {
    // Extends the person match with StudyAreaID; all three columns must be present, or the lookup
    // falls through to -1.
    int _profiles = -1, randomseed = -1, studyAreaID = -1;
    for (int i = 0; i < colNames.length; i++) {
      if (colNames[i].equals("_profiles"))
        _profiles = i;
      else if (colNames[i].equals("RandomSeed"))
        randomseed = i;
      else if (colNames[i].equals("StudyAreaID"))
        studyAreaID = i;
      if (randomseed != -1 && _profiles != -1 && studyAreaID != -1)
        i = colNames.length;
    }
    try {
      // Check persons
      PreparedStatement ps = prepare(
          new StringBuffer("SELECT RunID FROM ").append(dbStr).append(
          ".RunParams WHERE ").append(colNames[randomseed]).
          append(" = ? AND ").append(
          colNames[_profiles]).append(" = ? AND ").
          append(colNames[studyAreaID]).append(" = ?").toString());
      // Bound in WHERE clause order: RandomSeed, _profiles, StudyAreaID.
      ps.setString(1, values[randomseed]);
      ps.setString(2, values[_profiles]);
      ps.setString(3, values[studyAreaID]);
      ResultSet rs = ps.executeQuery();
      if (rs.first()) {
        return rs.getInt(1);
      }
    } catch (Exception e) {
      return -1;
    }
    return -1;
  }

  /**
   * Looks for a match in columns colNames and values values.
   * An important assumption is made that the chemicals columns is
   * chemical_num.  Returns RunID if match is found, otherwise this
   * routine returns -1.
   *
   * @param colNames String[]   column names
   * @param values String[]     values of columns, must corresponding to columns
   * @return int
   */
  public int checkChemicals(String[] colNames, String[] values) {
    // The loop stops at the first chemical_num it finds.
    int chemical_num_rec = -1;
    for (int i = 0; i < colNames.length; i++) {
      if (colNames[i].equals("chemical_num"))
        chemical_num_rec = i;
      if (chemical_num_rec != -1)
        i = colNames.length;
    }

    try {
      // Check chemicals
      PreparedStatement ps = prepare(new StringBuffer("SELECT RunID FROM ").
                                            append(dbStr).append(".RunParams").
                                            append(" WHERE ").
                                            append(colNames[chemical_num_rec]).
                                            append(" = ?").toString());
      ps.setString(1, values[chemical_num_rec]);
      ResultSet rs = ps.executeQuery();
      if (rs.first()) {
        return rs.getInt(1);
      }
    } catch (Exception e) {
      return -1;
    }
    return -1;
  }

  /**
   * Evaluates values between two sets of parameters.  The values given in
   * colNames and values are compared with those stored for runId.  Returns
   * true if the differing columns are exactly the ones expected for diffVar,
   * otherwise the return value is false.
   *
   * @param colNames String[]
   * @param values String[]
   * @param diffVar int
   * @param runId int
   * @return boolean
   */
  public boolean checkValues(String[] colNames, String[] values, int diffVar,
                             int runId) {
    // Names of columns whose supplied value differs from the value stored for runId.
    // Vector.remove(Object) drops a name only if present, so the removals below do nothing for
    // columns that did not differ.
    Vector diffCols = new Vector();
    try {
      // runId is written straight into the SQL. An unknown runId leaves rs with no current row, so
      // getString throws and the method returns false.
      ResultSet rs = statement.executeQuery(
          new StringBuffer("SELECT * FROM ").append(dbStr).
          append(".RunParams WHERE RunID = ").
          append(runId).toString());
      rs.first();
      for (int i = 0; i < colNames.length; i++) {
        // Compares as strings; a NULL column gives null from getString, which never equals a
        // supplied value, so that column counts as different. values[i] must not be null and must
        // line up with colNames[i].
        if (!values[i].equals(rs.getString(colNames[i]))) {
          diffCols.add(colNames[i]);
        }
      }
      // Each case first discards columns that may differ along with the chosen dimension, then
      // requires that exactly the dimension's own columns remain. With DATES, differences in
      // start_date, end_date and air_quality_file leave {start_date, end_date}, size 2, giving
      // true; an extra difference such as RandomSeed gives false.
      switch (diffVar) {
        case CHEMICALS:
          // These columns may differ in a chemical comparison; once they are removed, chemical_num
          // must be the only difference left.
          diffCols.remove("air_quality_file");
          diffCols.remove("microenv_file");
          diffCols.remove("_sources");
          diffCols.remove("DoDose");
          diffCols.remove("rollback");
          diffCols.remove("RBtarget");
          diffCols.remove("RBbackgnd");
          diffCols.remove("RBmax");
          if (diffCols.size() == 1 && diffCols.contains("chemical_num"))
            return true;
          else
            return false;
        case DATES:
          diffCols.remove("air_quality_file");
          if (diffCols.size() == 2 && diffCols.contains("start_date") && diffCols.
              contains("end_date"))
            return true;
          else
            return false;
        // No columns are excused here; RandomSeed and _profiles must be the only two differences.
        case PERSONS:
          if (diffCols.size() == 2 && diffCols.contains("RandomSeed") &&
              diffCols.contains("_profiles"))
            return true;
          else
            return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached after any exception and for diffVar values other than the three codes.
    return false;
  }

  /**
   * Evaluates values between two sets of parameters.  The values returned in
   * colNames and values should match that of a runID for a matching set of
   * parameters.  If no match exists this routine returns false, otherwise
   * this method the return value is true.
   *
   * @param colNames String[]
   * @param values String[]
   * @param diffVar int
   * @return boolean
   */
  public boolean checkValues(String[] colNames, String[] values, int diffVar) {
    try {
      // For each dimension code, asks whether runs exist that match the other two dimensions, each
      // checked on its own. CHEMICALS is true when some run has these dates and some run, possibly
      // a different one, has these person settings.
      switch (diffVar) {
        case CHEMICALS:
          if (checkDates(colNames, values) != -1 &&
              checkPersons(colNames, values) != -1)
            return true;
          else
            return false;
        case DATES:
          if (checkPersons(colNames, values) != -1 &&
              checkChemicals(colNames, values) != -1)
            return true;
          else
            return false;
        case PERSONS:
          if (checkDates(colNames, values) != -1 &&
              checkChemicals(colNames, values) != -1)
            return true;
          else
            return false;
        // Any other code looks for one run whose stored values equal every supplied column except
        // the first and any column named scenario (case-insensitive).
        default:
          String query = "";
          Vector params = new Vector();
          // Starting at 1 means colNames[0] never becomes part of the query.
          for (int i = 1; i < colNames.length; i++) {
            if (!colNames[i].equalsIgnoreCase("scenario")) {
              query += new StringBuffer(colNames[i]).append(" = ? AND ").
                  toString();
              // String.valueOf turns a null value into the text null; backslashes become forward
              // slashes before binding.
              params.add(String.valueOf(values[i]).replace('\\', '/'));
            }
          }
          // Drops the last four characters, the trailing AND of the final clause, so "a = ? AND b
          // = ? AND " becomes "a = ? AND b = ? ".
          query = query.substring(0, query.length() - 4);
          query = query.replace('\\', '/');
          query = new StringBuffer("SELECT RunID FROM ").append(dbStr).
              append(".RunParams").
              append(" WHERE ").append(query).toString();
          PreparedStatement ps = prepare(query);
          for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, (String) params.get(i));
          }
          ResultSet rs = ps.executeQuery();
          if (rs.first()) {
            return true;
          }
          return false;
      }
    }
    catch (SQLException se) {
      // Only SQLException is caught here, so other exceptions reach the caller.
      return false;
    }
  }

  /**
   * Determines whether the table params table is populated
   *
   * @param statement Statement
   * @param dbStr String
   * @param table String
   * @return boolean
   */
  public static boolean isTablePopulated(Statement statement, String dbStr,
                                         String table) {
    try {
      // Switches the connection's default database with use, so the unqualified table name is
      // resolved in dbStr; the switch stays in effect for later queries on that connection.
      statement.execute(new StringBuffer("use ").append(dbStr).toString());
      ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + table);
      // COUNT(*) returns a single row, so true means the table has at least one row.
      if (rs.next() && rs.getInt(1) > 0)
        return true;
      return false;
    }
    catch (SQLException se) {
      // An SQL error, such as a missing table or database, is read as not populated.
      return false;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Determines a set of one person's attributes from the database
   * which have been simulated for a given runID that can be used
   * as a control.  Returns -1 if one can not be found, the PersonID
   * otherwise.
   *
   * @param runId int
   * @return int
   * @throws Exception
   */
  public int getPersonIDforRun(int runId) throws Exception {

    // Reads the person settings of runId, which is concatenated into the SQL; SQL errors
    // propagate, since the method declares Exception.
    ResultSet rs = statement.executeQuery(new StringBuffer("SELECT _profiles, RandomSeed, StudyAreaID FROM ").append(dbStr).append(".RunParams WHERE RunID =").append(runId).toString());
    if (rs.first()) {
      int _profiles = rs.getInt("_profiles");
      int randomseed = rs.getInt("RandomSeed");
      int studyAreaID = rs.getInt("StudyAreaID");

      // Finds the first run with the same three settings; this can be runId itself, since it
      // matches its own values.
      rs = statement.executeQuery(new StringBuffer("SELECT RunID FROM ").append(dbStr).append(".RunParams ").append("WHERE _profiles = ").append(_profiles).append(" AND RandomSeed = ").append(randomseed).append(" AND StudyAreaID = ").append(studyAreaID).toString());

      if(rs.first()) {
        int refRunId = rs.getInt("RunID");
        // Returns the first PersonID recorded in Results for that reference run; -1 when the run
        // or its results are missing.
        rs = statement.executeQuery(new StringBuffer("SELECT PersonID FROM ").append(dbStr).append(".Results WHERE RunID = ").append(refRunId).toString());
        if (rs.first()) {
          return rs.getInt("PersonID");
        }
      }
    }
    return -1;
  }

  /**
   * Test whether the database has results for all persons for all
   * of the chemicals simulated for that person.
   * Returns true if the database is complete otherwise, this routine
   * returns false.
   *
   * @return boolean
   * @throws Exception
   */
  public boolean getDBStatus() throws Exception {
    // Counts distinct person pairs, chemicals, date pairs and runs. The database is complete when
    // every combination has its own run: 4 person pairs, 3 chemicals and 2 date pairs need exactly
    // 24 RunIDs.
    int numRecPerson = getNumRecords("RandomSeed", "_profiles");
    int numRecChemical = getNumRecords("chemical_num", null);
    int numRecDate = getNumRecords("start_date", "end_date");
    int numRecs = getNumRecords("RunID", null);
    if (numRecs == (numRecPerson * numRecChemical * numRecDate))
      isDBComplete = true;
    else
      isDBComplete = false;
    return isDBComplete;
  }

  /**
   * Returns number of records unique to the columns of firstCol and secondCol
   * if second col is not null.
   *
   * @param firstCol String
   * @param secondCol String
   * @return int
   * @throws Exception
   */
  private int getNumRecords(String firstCol, String secondCol) throws Exception {
    // With secondCol null only firstCol is selected; otherwise DISTINCT applies to the pair, so
    // RandomSeed with _profiles counts unique combinations rather than each column alone.
    ResultSet rs = statement.executeQuery(
        new StringBuffer("SELECT DISTINCT ").append(firstCol).
        append(secondCol != null ?
               new StringBuffer(", ").append(secondCol).toString() : "").
        append(" FROM ").append(
        dbStr).append(".RunParams").toString());
    // Counts rows by calling first() and then next() until the end, which needs a scrollable
    // result set; an empty result gives 0.
    int counter = 0;
    if (rs.first())
      counter++;
    while (rs.next())
      counter++;
    return counter;
  }

  /**
   * Returns the Race ID for short Desc entry
   * @param shortDesc String   short description of the race
   * @param popdb String
   * @return int
   * @throws Exception
   */
  public int getRaceID(String shortDesc, String popdb) throws Exception {
    // Throws SQLException when popdb does not exist, before any lookup is tried.
    doesDBExist(popdb);
    // The cache comes first: the slot holding shortDesc (case-insensitive) is the race ID, and
    // empty slots are null and never match.
    for (int i = 0; i < races.length; i++) {
      if (shortDesc.equalsIgnoreCase(races[i]))
        return i;
    }
    String query = null;
    ResultSet raceSet = null;
    try {
      // Next, looks in this run database's own Races table; a failure here is printed and the
      // popdb lookup follows.
      query = new StringBuffer("SELECT * FROM ").append(dbStr).
          append(".Races WHERE ShortDesc = ?").toString();
      PreparedStatement ps = prepare(query);
      ps.setString(1, shortDesc);
      raceSet = ps.executeQuery();
      if (raceSet.first()) {
        int id = raceSet.getInt("RaceID");
        raceSet.close();
        return id;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Last, copies the row from the population database: reads its ID and long description, caches
    // the short description under that ID, and inserts the three values into dbStr.Races so later
    // calls find it there. If popdb has no such row, reading from the empty result throws and
    // nothing is inserted.
    query = new StringBuffer("SELECT * FROM ").append(popdb).append(".Races WHERE ShortDesc = ?").toString();
    PreparedStatement popPs = prepare(query);
    popPs.setString(1, shortDesc);
    raceSet = popPs.executeQuery();
    raceSet.first();
    int raceId = raceSet.getInt("RaceId");
    String raceDesc = raceSet.getString("RaceDesc");
    races[raceId] = shortDesc;
    if (raceSet.next()) {
      throw new Exception("Race table has more than one entry for same race");
    }
    raceSet.close();
    query = new StringBuffer("INSERT INTO ").append(dbStr).append(
        ".Races VALUES(?, ?, ?)").toString();
    PreparedStatement insertPs = prepare(query);
    // The ID is bound as its string form; the INSERT lists no columns, so dbStr.Races must have
    // exactly these three, in this order.
    insertPs.setString(1, String.valueOf(raceId));
    insertPs.setString(2, shortDesc);
    insertPs.setString(3, raceDesc);
    insertPs.execute();
    return raceId;
  }

  /**
   * Returns the Sector ID for a sectorName entry
   *
   * @param sectorName String   sector name description
   * @param popdb String
   * @return String
   * @throws Exception
   */
  public String getHSectID(String sectorName, String popdb) throws Exception {
    doesDBExist(popdb);
    // Reads only from popdb, never from dbStr; with no matching row getString throws SQLException,
    // and a second row for the same name is an error.
    PreparedStatement ps = prepare(new StringBuffer("SELECT hsectID FROM ").append(popdb).append(".hsectTable WHERE hsectString = ?").toString());
    ps.setString(1, sectorName);
    ResultSet sectorSet = ps.executeQuery();
    sectorSet.first();
    String hsectId = sectorSet.getString("hsectID");
    if (sectorSet.next()) {
      throw new Exception("Sectors table has more than one entry for same sector name");
    }
    return hsectId;
  }

  /**
   * Exports the given table into a file
   * @param table String   table to be exported
   * @param file String
   * @throws SQLException
   */
  public void exportTable(String table, String file) throws
      SQLException {
    // Backslashes become forward slashes because inside a quoted MySQL string a backslash acts as
    // an escape character.
    file = file.replace('\\', '/');
    // INTO OUTFILE is written by the database server on its own file system, one row per line; the
    // table name goes into the SQL text unchanged.
    String query = new StringBuffer(
        "SELECT * INTO OUTFILE ").append("\"").append(file).append("\"").
        append(" lines terminated by '\\n' ").append("FROM ").
        append(table).toString();
    System.out.println(query);
    statement.execute(query);
  }

  /**
   * Determines whether dbName exists, if not method throws an exception
   *
   * @param dbName String
   * @throws SQLException
   */
  public void doesDBExist(String dbName) throws SQLException {
    // Relies on SHOW TABLES FROM raising SQLException for an unknown database; the returned table
    // list is never read.
    statement.execute(new StringBuffer("SHOW TABLES FROM ").append(dbName).toString());
  }

  /**
   * Cleans the string to ensure that the string is fully functional
   * within the db environment
   *
   * @param dirtyStr String
   * @return String
   */
  public static String clean(String dirtyStr) {
    // Example: " A,B#C\D " is trimmed, comma and hash become spaces, the backslash becomes a
    // slash, and spaces become underscores, giving "A_B_C/D"; so commas and hashes end up as
    // underscores as well.
    String cleanStr = dirtyStr.trim();
    cleanStr = cleanStr.replace(',', ' ');
    cleanStr = cleanStr.replace('#', ' ');
    cleanStr = cleanStr.replace('\\', '/');
    return cleanStr.replace(' ', '_');
  }
}
