/*
 * Gives outside callers a name-based interface to the MIMS database. It can list, import, export,
 * rename and delete projects, read and write the parameters of project members, and run, reset and
 * observe scenarios. Most operations follow one pattern: load a Project by name, fetch a member or
 * scenario from it, act on it, then release the member and unload the project. Most changing calls
 * unload with true and most read-only calls unload with false. Parameters move as text through
 * TextRepresentable types and are filtered by the LOCAL, INPUT and OUTPUT bit flags. Export writes
 * an empty project clone followed by its members, which is the stream layout import expects.
 */
package gov.zenleza.mims.openapi;

import fr.dyade.koala.xml.koml.KOMLDeserializer;
import fr.dyade.koala.xml.koml.KOMLSerializer;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.TextRepresentable;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.library.MemberInputStream;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.Process;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.session.Main;
import gov.zenleza.mims.util.GUIObserver;
import gov.zenleza.mims.util.LabeledPair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Has no instance fields, so each call resolves its project and member again by name. The only
 * static state kept here is the dbObjectClass cache.
 */
public class PhoenixTRIM implements AbstractAPI {
  //////////////////  Static Constants /////////////////
  public static final String SCENARIO = "Scenario";
  public static final String MODULE = "Module";
  public static final String DOMAIN_OBJECT = "Domain Object";
  public static final String MODULE_INSTANCE = "Module Instance";

  // The following flags specify the type of variables. They can be combined.
  public static final int LOCAL = 1;
  public static final int INPUT = 2;
  public static final int OUTPUT = 4;
  public static final int ALL = 7;

  //-- Export Format Constants --------------
  public static final int EXPORT_AS_XML = 503;
  public static final int EXPORT_AS_BINARY = 504;

  ///////////////////  Static Variables ////////////////
  static final int PARAMETERS_NOT_SET = 0;
  static final int PARAMETERS_SET = 1;
  static final int EXECUTING = 2;
  static final int COMPLETED = 3;
  static final int FAILED = 4;
  static final int QUEUED = 6;
  static final int PAUSED = 7;
  static final int INITIALIZING = 8;

  static final int EXECUTION_STATE_CHANGED = 19030504;
  static final int SCENARIO_STATE_CHANGED = 19030507;
  /**
   * Cache for the DBObject class, filled through loadClass the first time importProject has to
   * roll back a failed import.
   */
  static Class dbObjectClass;

  /* Signature Section */
  //---------------------------------------------------------
  public String[] getProjectNames() throws Exception {
    // Labels come back in the order the database lists its projects. importProject and
    // renameProject check name uniqueness against this array with exact, case-sensitive equals.
    LabeledPair[] lps = MIMSProperties.getDatabase().getProjects();
    String[] result = new String[lps.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = lps[i].getLabel();
    }
    return result;
  }

  /*
   * - Importing Project as whole with all its members
   * - Project name must be unique.
   */

  /*
   * Imported Project must be unique, if it is not New project name will be
   * generated : "Copy of " + importedProjectName
   */
  public String importProject(String aFileName) throws Exception {
    // Reads a file in the layout exportProject writes. The first object must be the Project, which
    // is stored under a possibly changed name, and each later LibraryMember is then added to it.
    // Returns the name the project was stored under.
    MimsDatabase db = MIMSProperties.getDatabase();
    ObjectInputStream binaryIn = null;
    FileInputStream fis = null;
    KOMLDeserializer xmlIn = null;
    BufferedInputStream bis = null;
    boolean binary = false;
    boolean useXML = false;
    File aFile = new File(aFileName);
    if (!aFile.exists() || !aFile.isFile()) {
      throw new Exception("Cannot find file [" + aFileName + "] to import");
    }
    List members = new ArrayList();

    //find if this is binary or XML
    // Try binary input stream
    try {
      fis = new FileInputStream(aFile);
      GZIPInputStream gzipIn = new GZIPInputStream(fis);
      binaryIn = new MemberInputStream(gzipIn);
      binaryIn.available();
      binary = true;
    } catch (Exception e) {
      fis.close();
    }

    if (!binary) {
      // Second attempt treats the file as an uncompressed object stream; if building the
      // MemberInputStream fails, the file is read as XML instead.
      try {
        fis = new FileInputStream(aFile);
        bis = new BufferedInputStream(fis);
        binaryIn = new MemberInputStream(bis);
      } catch (Exception e) {
        // Not binary input Stream
        useXML = true;
        bis.close();
        fis.close();
      }
    }
    // XML is the last resort, and a failure to open the KOML reader is reported as an invalid
    // format.
    if (useXML) {
      try {
      fis = new FileInputStream(aFile);
      bis = new BufferedInputStream(fis);
      xmlIn = new KOMLDeserializer(bis, false);
      }catch (Exception e) {
        throw new Exception("Unable to import file [" + aFile.getName() + "] invalid format.");
      }
    }

    Object obj = null;
    // The first object decides everything: a null or unreadable one aborts with a generic message
    // before anything is written to the database.
    try {
      if (useXML) {
        obj = xmlIn.readObject();
      }
      else {
        obj = binaryIn.readObject();
      }
      if (obj == null) {
        throw new Exception("Can't import object from file " + aFile.getName());
      }
    }
    catch (Exception ie) {
      throw new Exception("Can't import object from file " + aFile.getName());
    }

    if (obj instanceof Project) {
      Project project = (Project) obj;
      String name = project.getName();
      // Check for Project name to be unique
      String[] projNames = getProjectNames();
      boolean exists = false;
      for (int i = 0; i < projNames.length; i++) {
        if (name.equals(projNames[i])) {
          exists = true;
          break;
        }
      }
      if (exists) name = "Copy of " + name;
      // the new name must not exist either
      exists = false;
      for (int i = 0; i < projNames.length; i++) {
        if (name.equals(projNames[i])) {
          exists = true;
          break;
        }
      }
      if (exists) {
        throw new Exception("Project's Name: [" + name + "] must be unique");
      }
      project.setName(name);

      try {
        // The project is stored first because addMembers is passed the bind name read from its
        // getDBInfo.
        db.addObject(project);
        // add members to this project
        boolean eof = false;
        // Reading stops only on EOFException, and objects that are not LibraryMember are skipped.
        // Members are added as single-element lists, so an error names the exact member that
        // failed.
        while (!eof) {
          try {
            if (useXML) {
              obj = xmlIn.readObject();
            }
            else {
              obj = binaryIn.readObject();
            }
            if (obj instanceof LibraryMember) {
              members.clear();
              members.add((LibraryMember) obj);
              try {
                Project.addMembers(project.getName(), project.getDBInfo().getBindName(), members,
                                   false);
              }
              catch (Exception ex) {
                throw new Exception("Can't add Object [" + ( (LibraryMember) obj).getName() +
                                    "] to Project");
              }
            }
          }
          catch (EOFException ieo) {
            eof = true;
          }
        }

        if (useXML) {
          xmlIn.close();
        }
        else {
          binaryIn.close();
        }
        db.releaseObject(project);
      }
      catch (Exception e) {
        // Rollback: any failure after addObject, including a member that could not be added,
        // deletes the project's listed objects and the project itself, then rethrows the original
        // exception. Errors during cleanup are ignored. Without a bind name there is nothing to
        // delete, so a generic error is thrown instead.
        if (project == null || project.getDBInfo() == null ||
            project.getDBInfo().getBindName() == null) {
          throw new Exception("Can't add new Project to Database");
        }
        try {
          db.releaseObject(project);
          String bindName = project.getDBInfo().getBindName();
          // Lists the DBObject entries under the project's bind name; each entry's value is the
          // bind name handed to deleteObject.
          LabeledPair[] result = db.directory(
              dbObjectClass == null ? (dbObjectClass =
                                       loadClass("gov.zenleza.mims.db.DBObject")) : dbObjectClass,
                                          bindName);
          for (int i = 0; i < result.length; i++) {
            db.deleteObject( (String) result[i].getValue());
          }
          db.deleteObject(bindName);
        }
        catch (Exception ee) {}
        throw e;
      }
      return name;
    }
    else {
      throw new Exception("Imported Object is not a Project");
    }
  }

  // On Export objects aren not compared, everything will be exported under the same name
  public void exportProject(String aProjectName, int format,
                            String aFileName) throws Exception {
    // XML output is written uncompressed, while the binary form is gzip-compressed Java
    // serialization. Both begin with the project clone, which importProject requires as the first
    // object.
    MimsDatabase db = MIMSProperties.getDatabase();
    ObjectOutputStream binaryOut = null;
    KOMLSerializer xmlOut = null;
    File aFile = new File(aFileName);

    Project proj = Project.loadProject(aProjectName);
    List members = new ArrayList();
    List cats = proj.getCategories();
    int n = cats.size();

    // Members are fetched category by category through their bind names while the project is still
    // loaded, because those names come from proj.
    for (int i = 0; i < n; i++) {
      String aCategoryName = (String) cats.get(i);
      String[] names = proj.getNamesInCategory(aCategoryName);
      for (int j = 0; j < names.length; j++) {
        members.add( (LibraryMember) db.getObject(proj.getMemberBindName(aCategoryName, names[j]),
            2));
      }
    }
    // The empty clone is taken before proj is released. If it is null, only members are written,
    // and importProject would then reject the file because its first object is not a Project.
    Project clone = proj.createEmptyClone();
    db.releaseObject(proj);
    if (format == EXPORT_AS_XML) {
      FileOutputStream fos = new FileOutputStream(aFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      xmlOut = new KOMLSerializer(bos, false);
      if (clone != null) {
        xmlOut.addObject(clone);
      }
    }
    else {
      //-- Save clone
      FileOutputStream fos = new FileOutputStream(aFile);
      GZIPOutputStream gzipOut = new GZIPOutputStream(fos);
      binaryOut = new ObjectOutputStream(gzipOut);
      if (clone != null) {
        binaryOut.writeObject(clone);
      }
    }

    //-- Save Members
    for (int i = 0; i < members.size(); i++) {
      LibraryMember member = (LibraryMember) members.get(i);
      if (format == EXPORT_AS_XML) {
        xmlOut.addObject(member);
      }
      else {
        binaryOut.writeObject(member);
      }
      // Each member is released right after it is written, pairing with the getObject call that
      // loaded it.
      db.releaseObject(member);
    }
    if (format == EXPORT_AS_XML) {
      xmlOut.close();
    }
    else {
      // Closing the ObjectOutputStream also closes the GZIPOutputStream beneath it, which
      // completes the gzip data.
      binaryOut.flush();
      binaryOut.close();
    }
  }

  public void renameProject(String aCurrentProject,
                            String aNewProject) throws Exception {
    // The new name is checked against every existing name, so renaming a project to its own
    // current name also throws. The change is stored by unloading with true.
    String[] projNames = getProjectNames();
    for (int i = 0; i < projNames.length; i++) {
      if (aNewProject.equals(projNames[i])) {
        throw new Exception("Project [" + aNewProject + "] already exist");
      }
    }

    Project proj = Project.loadProject(aCurrentProject);
    proj.setName(aNewProject);
    Project.unloadProject(proj, true);
  }

  public void deleteProject(String aProject) throws Exception {
    // The bind name is read up front because it is still needed after the project is released.
    // Every member is removed as a (name, category) pair before the project object itself is
    // deleted.
    Project proj = Project.loadProject(aProject);
    String projectReference = proj.getDBInfo().getBindName();
    MimsDatabase db = MIMSProperties.getDatabase();

    List members = new ArrayList();
    List cats = proj.getCategories();
    int n = cats.size();

    for (int i = 0; i < n; i++) {
      String aCategoryName = (String) cats.get(i);
      String[] names = proj.getNamesInCategory(aCategoryName);
      for (int j = 0; j < names.length; j++) {
        members.add(new LabeledPair(names[j], aCategoryName));
      }
    }
    proj.remove(members);
    db.releaseObject(proj);
    db.deleteObject(projectReference);
  }

  //-----------------------------------------------------------
  public String[] getMembers(String aProjectName, String aType) throws Exception {
    // Only the labels of members of the given type are returned; the project can be unloaded
    // before conversion because only the returned pairs are used.
    Project project = Project.loadProject(aProjectName);
    List members = Project.getMemberNames(aProjectName,
                                          project.getDBInfo().getBindName(),
                                          aType, true);
    Project.unloadProject(project, false);
    String[] result = new String[members.size()];
    for (int i = 0; i < members.size(); i++) {
      LabeledPair pair = (LabeledPair) members.get(i);
      result[i] = pair.getLabel();
    }
    return result;
  }

  public String[] getScenarios(String aProjectName) throws Exception {
    // Scenario names are just the project's members of the SCENARIO type.
    return getMembers(aProjectName, SCENARIO);
  }

  //---------------------------------------------------------------
  // Returns HashMap, key = "domain object name: module name", Value = module instance name
  // Modules without an execution have NULL as their value
  public HashMap getModules(String projectName,
                                         String scenarioName) throws Exception {
    // Walks every domain object and each of its processes. For example, process "Flow" on object
    // "Pump" gives the key "Pump:Flow", and a key that repeats keeps the last value written.
    HashMap result = new HashMap(0);
    Project project = Project.loadProject(projectName);
    Scenario scenario = project.loadScenario(scenarioName);
    List mObjects = scenario.getMObjects();
    MObject mObject = null;
    for (Iterator it = mObjects.iterator(); it.hasNext(); ) {
      mObject = (MObject)it.next();
      List processes = mObject.getProcesses();
      Process process = null;
      for (int i = 0; i < processes.size(); i++) {
        process = (Process)processes.get(i);
        Execution execution = process.getExecution();
        result.put(mObject.getName()+":"+process.getName(), (execution != null)?execution.getName():null);
      }
    }
    project.unloadScenario(scenario, false);
    Project.unloadProject(project, false);
    return result;
  }

  /*
   * Operations with Parameters
   */
  //----------------------------------------------------------------
  // Returns HashMap, key = parameter type name, Value = parameter value as String
  //  aFlags must form variables from local or input|output
  // Parameters whose value can't be converted to text will have NULL as their value

  public HashMap getParameters(String aProjectName, String aType, String aName, int aFlags, boolean aEvaluate) throws Exception {
    // The member is read after the project is unloaded. A member that is not a ParameterSpecifier
    // is released and yields an empty map rather than an error.
    Project project = Project.loadProject(aProjectName);
    LibraryMember member = Project.getMember(project.getDBInfo().getBindName(),
                                             aType, aName, 2);
    Project.unloadProject(project, false);

    if (member instanceof ParameterSpecifier) {
      ParameterSpecifier pSpecifier = (ParameterSpecifier) member;
      return getParameters(pSpecifier, aFlags, aEvaluate);
    }
    else {
      MimsDatabase db = MIMSProperties.getDatabase();
      db.releaseObject(member);
      return new HashMap();
    }
  }

  //----------------------------------------------------------------
  // Get Parameters for specific Scenario. Key and value as above.
  public HashMap getScenarioParameters(String projectName,
                                                    String scenarioName, int aFlags, boolean aEvaluate) throws Exception {
    return getParameters(projectName, SCENARIO, scenarioName, aFlags, aEvaluate);
  }

  // PRIVATE
  // Utility function. Used be getParameters and getScenarioParameters
  private HashMap getParameters(ParameterSpecifier aSpecifier,
                                             int aFlags, boolean aEvaluate) {
    // Keys are parameter type names, so two references of the same type collapse to the last one
    // read. Non-text types are left out entirely; a null value appears only when value2String
    // throws.
    HashMap result = new HashMap();
    ParameterSpecifier pSpecifier = aSpecifier;
    List all = ParameterSet.getAllParameterReferences(pSpecifier);
    Iterator it = all.iterator();

    boolean add = false;
    while (it.hasNext()) {
      ParameterReference ref = (ParameterReference) it.next();
      add = false;
      // Check flag
      if (aFlags / ALL > 0) {
        add = true; // ALL Allowed
      }
      else if (ref instanceof ModuleParameterReference) {
        ModuleParameterReference mref = (ModuleParameterReference) ref;
        if (mref.isInput() && (aFlags / INPUT)%2 > 0) add = true;
        if (mref.isOutput() && (aFlags / OUTPUT) %2 > 0) add = true;
        // A module reference that is neither input nor output counts as local.
        if (!mref.isInput() && !mref.isOutput() && (aFlags % 2) > 0) add = true;
      }
      else if ((aFlags % 2) > 0) {
        add = true; // Plain parameters are Local
      }
      if (add) {
        String type = ref.getParameterType().getName();
        String value = null;
        if (ref.getParameterType() instanceof TextRepresentable) {
          try {
            // If value2String throws, null is stored for this type; if evaluation throws, the
            // unevaluated text is kept instead.
            value = ( (TextRepresentable) ref.getParameterType()).value2String(ref.getParameterValue());
            if (aEvaluate && value != null) {
              try {
                value = ParameterEvaluator.evaluateString(value, pSpecifier);
              }catch (Exception e) {}// Leave actual value
            }
          }catch (Exception e) {
            value = null;
          }
          result.put(type, value);
        }
      }
    }
    return result;
  }

  //-----------------------------------------------------------------
  // aParameterSet must be valid String representation of parameters
  // in any order without duplication only existed parameters will be set
  // Operation will return FALSE if object aName is not found
  public boolean setScenarioParameters(String aProject,
                                                   String aName, HashMap aParameterSet) throws Exception {
    return setParameters(aProject, SCENARIO, aName, aParameterSet);
  }

  public boolean setParameterValue(String aProject, String aType,
                                                String aName, String aParameterType,
                                                String aParameterValue) throws Exception {
    // Wraps the single pair in a map so the lookup, output check and save rules of setParameters
    // apply unchanged.
    HashMap params = new HashMap(1);
    params.put(aParameterType, aParameterValue);
    return setParameters(aProject, aType, aName, params);
  }

  public boolean setParameters(String aProject, String aType,
                               String aName, HashMap aParameterSet) throws Exception {
    // Returns true when at least one parameter was set or cleared. Keys matching no reference,
    // naming an output or having a non-text type are skipped silently, as is a value that
    // string2Value rejects.
    boolean result = false;
    Project project = Project.loadProject(aProject);
    LibraryMember member = Project.getMember(project.getDBInfo().getBindName(),
                                             aType, aName, 1);

    if (member instanceof ParameterSpecifier) {
      ParameterSpecifier pSpecifier = (ParameterSpecifier) member;

      List all = ParameterSet.getAllParameterReferences(pSpecifier);
      boolean ok = false;
      ParameterReference pRef = null;
      Set keys = aParameterSet.keySet();

      for (Iterator it = keys.iterator(); it.hasNext(); ) {
        String type = (String) it.next();
        String value = (String) aParameterSet.get(type);
        ok = true;
        // Lookup is by type name, the same key getParameters produces, so its maps can be fed back
        // here.
        pRef = ParameterReference.find(type, null, all);
        ok = (pRef != null);
        if (ok && (pRef instanceof ModuleParameterReference)) {
          ModuleParameterReference mRef = (ModuleParameterReference) pRef;
          if (mRef.isOutput()) ok = false;
        }
        if (ok) {
          ok = (pRef.getParameterType() instanceof TextRepresentable);
        }
        if (ok) {
          try {
            // Both a null value and the literal text "null" clear the parameter, so a null read
            // from getParameters writes back as a cleared parameter.
            if (value != null && !value.equals("null")) {
              pRef.setParameterValue(( (TextRepresentable) pRef.getParameterType()).
                  string2Value(value), false);
            }
            else {
              pRef.clearParameter();
            }
            result = true;
          }
          catch (Exception e) {
            // Skip update for this parameter
            // Invalid parameter value
          }
        }
      }
      // The member is saved only when something changed, while the project is unloaded with true
      // in every case.
      if (result) {
        MimsDatabase db = MIMSProperties.getDatabase();
        db.saveObject(member);
        db.releaseObject(member);
      }
    }
    Project.unloadProject(project, true);
    return result;
  }

  public ParameterInfo getParameterInfo(String aProject, String aType,
                                        String aName,
                                        String aParameterType) throws Exception {
    // Unlike getParameters, this throws when the member is not a ParameterSpecifier, the parameter
    // is missing, or its type is not TextRepresentable.
    Project project = Project.loadProject(aProject);
    LibraryMember member = Project.getMember(project.getDBInfo().getBindName(),
                                             aType, aName, 2);
    Project.unloadProject(project, false);

    if (!(member instanceof ParameterSpecifier)) {
      throw new Exception("Type [" + aType + "] is not a ParameterSpecifier");
    }

    ParameterReference pRef = ParameterReference.find(aParameterType, null,
        ParameterSet.getAllParameterReferences( (ParameterSpecifier) member));
    if (pRef == null) {
      throw new Exception("Parameter [" + aParameterType +
                          "] was not found in " + aName);
    }
    if (!(pRef.getParameterType() instanceof TextRepresentable)) {
      throw new Exception("Parameter [" + aParameterType +
                          "] is not TextRepresentable");
    }
    // Location defaults to "Local". For a module reference that is both input and output, "Input"
    // wins because it is assigned last. Only module references can be marked required.
    String loc = "Local";
    boolean req = false;
    if (pRef instanceof ModuleParameterReference) {
      ModuleParameterReference mref = (ModuleParameterReference) pRef;
      if (mref.isOutput()) loc = "Output";
      if (mref.isInput()) loc = "Input";
      req = mref.isRequired();
    }
    return new ParameterInfo(pRef.getParameterType().getLibraryCategory(),
                             pRef.getParameterType().getName(), loc, req);
  }

  public String getParameterValue(String aProject, String aType,
                                  String aName,
                                  ParameterInfo aParameterInfo, boolean aEvaluate) throws Exception {
    // Reads every parameter with ALL and picks the one named in aParameterInfo. A present key
    // whose value is null returns null, while an absent key throws.
    HashMap params = getParameters(aProject, aType, aName, ALL, aEvaluate);

    if (params.containsKey(aParameterInfo.getName())) {
      return (String) params.get(aParameterInfo.getName());
    } else {
      throw new Exception("Parameter [" + aParameterInfo.getName() +
                          "] not found in " + aName);
    }
  }

  //---------------------------------------------------------
  public HashMap getStatus(String projectName,
                                        String scenarioName) throws Exception {
    // Uses the same key format as getModules, e.g. "Pump:Flow", but processes without an execution
    // are left out instead of mapped to null.
    HashMap result = new HashMap();
    Project project = Project.loadProject(projectName);
    Scenario scenario = project.loadScenario(scenarioName);
    List mObjects = scenario.getMObjects();
    MObject mObject = null;
    for (Iterator it = mObjects.iterator(); it.hasNext(); ) {
      mObject = (MObject)it.next();
      List processes = mObject.getProcesses();
      Process process = null;
      for (int i = 0; i < processes.size(); i++) {
        process = (Process)processes.get(i);
        Execution execution = process.getExecution();
        if (execution != null) {
        result.put(mObject.getName()+":"+process.getName(),
                   new RunStatus(execution));
        }
      }
    }
    project.unloadScenario(scenario, false);
    Project.unloadProject(project, false);
    return result;
  }

  //-----------------------------------------------------------
  public int getScenarioStatus(String aProject,
                                           String aScenario) {
    // Any failure, such as an unknown project or scenario name, is swallowed and reported as 0.
    int status = 0;
    try {
      Project prj = Project.loadProject(aProject);
      Scenario scn = prj.loadScenario(aScenario);
      status = scn.getStatus();
      prj.unloadScenario(scn, false);
      Project.unloadProject(prj, false);
    }
    catch (Exception e) {
      status = 0;
    }
    return status;
  }

  //--------------------------------------------------------
  public String statusAsString(int aStatus) {
    String result = "Unknown";
    // The bounds check guards the array lookup: a negative code, or one at or beyond the
    // STATUS_AS_TEXT length, gives "Unknown".
    if (aStatus >= 0 && aStatus < Execution.STATUS_AS_TEXT.length) {
      result = Execution.STATUS_AS_TEXT[aStatus];
    }
    return result;
  }

  public void execute(String projectName, String scenarioName) throws Exception {

    Project project = Project.loadProject(projectName);
    Scenario scn = project.loadScenario(scenarioName);
    // A scenario that is already running is left alone. Otherwise ParameterEvaluator.releaseAll is
    // called before all of the scenario's executions are started.
    if (scn.isExecuting()) return; // Already running
    ParameterEvaluator.releaseAll();
    scn.execute(scn.getExecutions());
  }

  public void reset(String projectName, String scenarioName) throws Exception {
    Project project = Project.loadProject(projectName);
    Scenario scn = project.loadScenario(scenarioName);
    // Resets the whole scenario, then unloads the scenario and project with true.
    scn.resetToNotRun();

    project.unloadScenario(scn, true);
    Project.unloadProject(project, true);
  }

  public void reset(String projectName, String scenarioName,
                    String aDomainName) throws Exception {
    // aDomainName is "object" or "object:process", and parts after the second are ignored. "Pump"
    // calls resetStatus on the object Pump, while "Pump:Flow" resets only the execution of its
    // process Flow. Names are not trimmed, so "Pump: Flow" looks for " Flow". The array is empty
    // only for text made wholly of colons, since split drops trailing empty strings.
    String[] labels = aDomainName.split(":");
    if (labels.length == 0) {
      throw new Exception(
          "Invalid reset, No [domain object: process] StringParameter");
    }
    Project project = Project.loadProject(projectName);
    Scenario scn = project.loadScenario(scenarioName);
    List mObjects = scn.getMObjects();
    MObject mObject = null;
    boolean ok = false;
    for (int i = 0; i < mObjects.size(); i++) {
      mObject = (MObject) mObjects.get(i);
      if (mObject.getName().equals(labels[0])) {
        if (labels.length == 1) {
          mObject.resetStatus();
          ok = true;
        }
        else {
          Process process = mObject.getProcess(labels[1]);
          // A missing process, or one without an execution, ends the search with ok still false,
          // so the exception below is thrown after the scenario and project are unloaded.
          if (process == null || process.getExecution() == null) break;
          process.getExecution().resetStatus();
          ok = true;
          System.out.println(process.getExecution().getName() + " reset");
        }
        break;
      }
    }
    project.unloadScenario(scn, true);
    Project.unloadProject(project, true);
    if (!ok) {
      throw new Exception("Invalid reset, Process [" + aDomainName +
                          "] not found.");
    }
  }

  public void stopExecution(String aProject, String aScenario) throws
      Exception {
    Project project = Project.loadProject(aProject);
    Scenario scn = project.loadScenario(aScenario);
    // releaseAll is called only after an actual stop; an idle scenario is just unloaded.
    if (scn.isExecuting()) {
      scn.stopExecution();
      ParameterEvaluator.releaseAll();
    }
    project.unloadScenario(scn, false);
    Project.unloadProject(project, false);
  }

  //-------------------------------------------------
  public void rename(String projectName, String memberType,
                     String memberName,
                     String newMemberName) throws Exception {
    // Delegates the rename to Project.rename and keeps it by unloading with true.
    Project project = Project.loadProject(projectName);
    project.rename(memberType, memberName, newMemberName);
    Project.unloadProject(project, true);
  }

  public void copy(String aProjectName, String memberType,
                   String memberName,
                   String newMemberName) throws Exception {
    Project project = Project.loadProject(aProjectName);
    LibraryMember member = Project.getMember(project.getDBInfo().getBindName(),
        memberType, memberName, 2);

    // The clone takes the new name before the original is released, and is then added as a new
    // member of the project.
    LibraryMember clone = member.cloneForLibrary();
    clone.setNameFromLibrary(newMemberName);
    MimsDatabase db = MIMSProperties.getDatabase();
    db.releaseObject(member);

    List members = new ArrayList(1);
    members.add(clone);
    project.add(members, false);
    Project.unloadProject(project, true);
  }

  public void delete(String projectName, String memberType, String memberName) throws
      Exception {
    // One item deletion
    Project project = Project.loadProject(projectName);
    List members = new ArrayList(1);
    // Pairs are (name, type), the same shape deleteProject builds with the category as the second
    // value.
    members.add(new LabeledPair(memberName, memberType));
    project.remove(members);
    Project.unloadProject(project, true);
  }

  /*
   *  Save any object. Could be placed within specific operation in the API
   */
  public void save(String projectName, String memberType,
                   String memberName) throws Exception {
    Project project = Project.loadProject(projectName);
    // Fetched with the same argument 1 that setParameters uses before saving, then saved and
    // released; the project itself is unloaded with false.
    LibraryMember member = Project.getMember(project.getDBInfo().getBindName(),
                                        memberType, memberName, 1);
    MimsDatabase db = MIMSProperties.getDatabase();
    db.saveObject(member);
    db.releaseObject(member);
    Project.unloadProject(project, false);
  }

  public void startup() throws Exception {
    // The property is set before Main.main runs, so it is already in place for anything that reads
    // it during startup.
    System.setProperty("MIMS_GUI", "false");
    Main.main(null);
  }

  public void shutdown(boolean aDoExit) {
    // Even when close throws, the return in the catch still runs the finally block, so aDoExit
    // ends the JVM in every case.
    try {
      MimsDatabase db = MIMSProperties.getDatabase();
      if (db != null) db.close();
    }catch (Throwable e) {
      return;
    }finally {
      if (aDoExit) {
        System.out.println("Exit " + MIMSProperties.getApplicationName());
        System.exit(0);
      }
    }
  }

  public void addObserver(String aProject, String aScenario,
                                       final GUIObserver aObserver) throws Exception {
    // The observer is attached to the scenario loaded here; only the project is unloaded
    // afterwards.
    Project project = Project.loadProject(aProject);
    Scenario scenario = project.loadScenario(aScenario);
    scenario.addObserver(aObserver);
    Project.unloadProject(project, false);
  }

  public void removeObserver(String aProject,
                                          String aScenario,
                                          GUIObserver aObserver) throws Exception {
    // Null names do nothing, and a project or scenario that loads as null ends the call without an
    // error.
    if (aProject != null && aScenario != null) {
      Project project = Project.loadProject(aProject);
      if (project == null) return;
      Scenario scenario = project.loadScenario(aScenario);
      if (scenario == null) return;
      scenario.removeObserver(aObserver);
      project.unloadScenario(scenario, true);
      project.unloadScenario(scenario, true);
      Project.unloadProject(project, false);
    }
  }

  /**
   * Allows to remove all observers.
   * @param aProject String
   * @param aScenario String
   * @param aObserver GUIObserver
   * @throws Exception
   */
  public void removeAllObservers(String aProject,
                                 String aScenario,
                                 GUIObserver aObserver) throws Exception {
    // Null names, or a project or scenario that loads as null, return without touching any
    // observer.
    if (aProject != null && aScenario != null) {
      Project project = Project.loadProject(aProject);
      if (project == null) return;
      Scenario scenario = project.loadScenario(aScenario);
      if (scenario == null) return;
      scenario.removeAllObservers();
      project.unloadScenario(scenario, false);
      Project.unloadProject(project, false);
    }
  }

  /**
   * Resolves a class by name and turns a checked ClassNotFoundException into an unchecked
   * NoClassDefFoundError with the same message; it fills the dbObjectClass cache.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

}
