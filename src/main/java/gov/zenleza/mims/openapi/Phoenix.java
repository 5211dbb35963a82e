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
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/************************************************************************
 * API for MIMS Phoenix without a GUI
 ************************************************************************/
public class Phoenix{
  ////////////////////////////////////////////////
  //general names to retrieve scenario's and modules from projects

  /** use when accessing MIMS Scenario objects */
  public final static String SCENARIO = "Scenario";
  /** use when accessing MIMS Modules */
  public final static String MODULE = "Module";
  /** use when accessing MIMS Domain Objects */
  public final static String DOMAIN_OBJECT = "Domain Object";
  /** use when accessing MIMS Module Instances in a Scenario */
  public final static String MODULE_INSTANCE = "Module Instance";


  ///////////////////
  // PARAMETER SETS

  /** get local Parameters */
  public final static int LOCAL = 1;
  /** get Input Parameters */
  public final static int INPUT = 2;
  /** get Output Parameters */
  public final static int OUTPUT = 4;
  /** get all Parameters */
  public final static int ALL = LOCAL+INPUT+OUTPUT;

  /** use when exporting a project as a XML file */
  public final static int EXPORT_AS_XML = 503;
  /** use when exporting a project as a binary file */
  public final static int EXPORT_AS_BINARY = 504;

  //status codes, for internal use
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

  /** DBObject class, loaded by name on first use */
  static Class dbObjectClass;


  /////////////
  /// PROJECTS


  /**
   * get Project names
   * @return names
   * @exception Exception when can't access database
   */
  public static String[] getProjectNames()throws Exception{
    LabeledPair[] projects = MIMSProperties.getDatabase().getProjects();
    String[] names = new String[projects.length];
    for (int i=0; i<names.length; i++) names[i] = projects[i].getLabel();
    return names;
  }


  /**
   * import a MIMS Project object from a File
   * @param pathname name of File to import
   * @return Project name
   * @exception Exception on load from database error, rename object
   */
  public static String importProject(String pathname) throws Exception{

    MimsDatabase database = MIMSProperties.getDatabase();
    ObjectInputStream      ois       = null;
    KOMLDeserializer deserializer   = null;

    boolean bKOML = false;
    boolean bObjectStream = false;
    File file = new File(pathname);

    // order to check file format
    if (file.exists() && file.isFile()){

      List modules = new ArrayList();

      LabeledPair[] objects;
      Object obj;
      //first try a gzip compressed object stream, then a plain object stream, then KOML
      FileInputStream  fis  = null;
      InputStream      ins  = null;
      BufferedInputStream  bis  = null;

      try{
        fis = new FileInputStream(file);
        ins = new GZIPInputStream(fis);
        ois = new MemberInputStream(ins);
        ois.available();
        bObjectStream = true;
      }catch(Exception ex){
        fis.close();
      }
     if (bObjectStream == false){
	try{
        fis = new FileInputStream(file);
	bis = new BufferedInputStream(fis);
        ois = new MemberInputStream(bis);
	}catch(Exception ex){
	  bKOML = true;
	  bis.close();
	  fis.close();
	}
      }
      if(bKOML){
	try{
	  FileInputStream fins = new FileInputStream(file);
	  BufferedInputStream bfis = new BufferedInputStream(fins);
	  deserializer = new KOMLDeserializer(bfis, false);
	}catch(Exception ex){
	  throw new Exception ("Unable to import file [" + file.getName() + "] invalid format.");
	}
      }


       Object firstObject = null;
      try{
	if (bKOML)
    	   firstObject = deserializer.readObject();
	else
    	   firstObject = ois.readObject();
	if (firstObject == null){
          throw new Exception("Can't import object from file "+ file.getName());
    	}
      } catch(Exception ex){
          throw new Exception("Can't import object from file "+ file.getName());
      }

      if (firstObject instanceof Project) {
        Project project = (Project)firstObject;
        //make sure the Project name is unique
        String projectName = project.getName();
        String[] names = getProjectNames();
        for (int i=0;i<names.length;i++){
          if (projectName.equals(names[i])){
            projectName = "Copy of " + projectName;
            break;
          }
        }
        for (int i = 0; i < names.length; i++) {
          if (projectName.equals(names[i])) {
            throw new Exception("Project's Name: [" + projectName +
                                "] must be unique");
          }
        }
        project.setName(projectName);
        try{
          database.addObject(project);
          boolean eof = false;

          //read the remaining members and add them to the Project
          while (eof == false){
            try{
	      if (bKOML)
                obj = deserializer.readObject();
	      else
                obj = ois.readObject();
              if (obj instanceof LibraryMember){
                modules.clear();
                modules.add(obj);
                try{
                  Project.addMembers(project.getName(),
                                     project.getDBInfo().getBindName(),
                                     modules, false);
                }catch(Exception ex){
                  throw new Exception("Can't add Object [" + ((LibraryMember)obj).getName() + "] to Project");
                }
              }
            }catch(EOFException ex){
              eof = true;
            }
          }
	  if (bKOML)
          	deserializer.close();
	  else
          	ois.close();
          database.releaseObject(project);
          return projectName;
        }catch(Exception ex){
          if (project != null && project.getDBInfo() !=null &&
              project.getDBInfo().getBindName() != null){
            try{
              database.releaseObject(project);
              //delete all of the objects in the project too
              String project_bind_name = project.getDBInfo().getBindName();
              objects = database.directory(
                  dbObjectClass == null ? (dbObjectClass =
                                           loadClass(
                                               "gov.zenleza.mims.db.DBObject")) :
                  dbObjectClass, project_bind_name);
              for (int i=0; i<objects.length; i++) {
                String bind_name =(String)objects[i].getValue();
                database.deleteObject(bind_name);
              }
              //now remove the parent object
              database.deleteObject(project_bind_name);
            }catch(Exception ex2){
              //if can't delete, oh well...
            }
            throw ex;
          }else{
            throw new Exception("Can't add new Project to Database");
          }
        } // end of catch
      }else{
        throw new Exception("Imported Object is not a Project");
      }
    }else{
      throw new Exception("Cannot find file ["+pathname+"] to import");
    }
  }

  /**
   * export MIMS Project
   * @param projectName name of Project to export
   * @param format one of EXPORT_AS_BINARY or EXPORT_AS_XML
   * @param pathname name of File to export, has .xml extension for XML
   * @exception Exception on load from database error, bad directory, etc
   */
  public static void exportProject(String projectName, int format,
                                   String pathname) throws Exception{
    MimsDatabase database = MIMSProperties.getDatabase();
    KOMLSerializer serializer = null;
    ObjectOutputStream oos = null;
    File file = new File(pathname);

    Project project =  Project.loadProject(projectName);

    LibraryMember obj;
    List projectObjects = new ArrayList();
    List categories = project.getCategories();
    int count = categories.size();
    String category;
    String[] items;
    String bindName;
    for (int i = 0; i < count; i++) {
      category = (String)categories.get(i);
      items = project.getNamesInCategory(category);
      for (int j = 0; j < items.length; j++) {
        bindName = project.getMemberBindName(category, items[j]);
        //don't know what subclass this is so can't call constructor
        obj = (LibraryMember)database.getObject(bindName, 2);
        projectObjects.add(obj);
      }
    }
    Project empty =
        project.createEmptyClone();
    database.releaseObject(project);
    if (format == EXPORT_AS_XML){
      //export KOML
      FileOutputStream fos = new FileOutputStream(file);
      BufferedOutputStream bfos = new BufferedOutputStream(fos);
      serializer = new KOMLSerializer(bfos, false);
      if (empty != null)
        serializer.addObject(empty);
    }else{
      //export binary
      FileOutputStream fos = new FileOutputStream(file);
      OutputStream os = new GZIPOutputStream(fos);
      oos = new ObjectOutputStream(os);
      if (empty !=null)
        oos.writeObject(empty);
    }
    for (int i=0; i<projectObjects.size(); i++){
      obj = (LibraryMember)projectObjects.get(i);
      if (format == EXPORT_AS_XML)
        serializer.addObject(obj);
      else
        oos.writeObject(obj);
      database.releaseObject(obj);
    }
    if (format == EXPORT_AS_XML){
      serializer.close();
    }else{
      oos.flush();
      oos.close();
    }
  }

  /////////////
  /// SCENARIOS


  /**
   * get library contents
   * @param projectName name of Project
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @return names of library contents
   * @exception Exception
   */
  public static String[] getMembers(String projectName, String type)throws Exception{
    Project project = Project.loadProject(projectName);
    List members = Project.getMemberNames(projectName, project.getDBInfo().getBindName(), type, true);
    Project.unloadProject(project, false);
    String[] names = new String[members.size()];
    for (int i=0;i<members.size();i++) names[i] = ((LabeledPair)members.get(i)).getLabel();
    return names;
  }

  /**
   * get scenarios
   * @param projectName name of Project
   * @return names of scenarios
   * @exception Exception
   */
  public static String[] getScenarios(String projectName)throws Exception{
    return getMembers(projectName, SCENARIO);
  }


  /**
   * get Module names in Scenario
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @return Module names, keys are modname:proc and values are execution names
   * @exception Exception
   */
  public static HashMap getModules(String projectName,String scenarioName)
  throws Exception{
    HashMap map = new HashMap(0);
    Project project =  Project.loadProject(projectName);
    Scenario scenario = project.loadScenario(scenarioName);
    List objects = scenario.getMObjects();
    for (int i=0;i<objects.size();i++){
      gov.zenleza.mims.mobject.MObject obj = (gov.zenleza.mims.mobject.MObject)objects.get(i);
      List processes = obj.getProcesses();
      for (int j=0;j<processes.size();j++){
        gov.zenleza.mims.mobject.Process proc = (gov.zenleza.mims.mobject.Process)processes.get(j);
        Execution exec = proc.getExecution();
        String name = obj.getName() + ":" + proc.getName();
        map.put(name, exec != null ? exec.getName() : null);
      }
    }
    project.unloadScenario(scenario, false);
    Project.unloadProject(project, false);
    return map;
  }



  /**
   * query MIMS object
   * @param projectName name of Project
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param objectName name of object
   * @param paramSet type of Parameters to return, one of Phoenix.LOCAL, Phoenix.INPUT, Phoenix.OUTPUT, or Phoenix.ALL
   * @param resolve true to resolve variables
   * @return keys are Parameter names, values are stringified values
   *  Be sure to do a null check on values, the Parameter value could be null if it was never set.
   */
  public static HashMap getParameters(String projectName, String type,
                                      String objectName, int paramSet, boolean resolve)throws Exception{
    Project project = Project.loadProject(projectName);
    LibraryMember obj = Project.getMember(project.getDBInfo().getBindName(), type, objectName, 2);
    Project.unloadProject(project, false);
    if (obj instanceof ParameterSpecifier){
      return getParameters((ParameterSpecifier)obj, paramSet, resolve);
    }else{
        MimsDatabase db = MIMSProperties.getDatabase();
        db.releaseObject(obj);
      return new HashMap();
    }
  }


  /**
   * query Scenario Parameters
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @param paramSet type of Parameters to return, one of Phoenix.LOCAL, Phoenix.INPUT, Phoenix.OUTPUT, or Phoenix.ALL
   * @param resolve true to resolve variables
   * @return keys are Parameter names, values are stringified values.
   *  Be sure to do a null check on values, the Parameter value could be null
   *  if it was never set.
   */
  public static HashMap getScenarioParameters(String projectName, String scenarioName,
                                              int paramSet, boolean resolve) throws Exception{
    return getParameters(projectName, SCENARIO, scenarioName, paramSet, resolve);

  }

  /* query a ParameterSpecifier for its Parameters. */
  private static HashMap getParameters(ParameterSpecifier specifier,
                                       int paramSet, boolean resolve){
    HashMap map = new HashMap();
    List parameterRefs = ParameterSet.getAllParameterReferences(specifier);
    for (int i=0; i<parameterRefs.size(); i++){
      ParameterReference param = (ParameterReference) parameterRefs.get(i);
      boolean bInclude = false;
      //if all, accept everything
      if (paramSet/ALL >0) {
        bInclude = true;
      }
      else {     //else filter out the unwanted params
        //if Module parameter
        if (param instanceof ModuleParameterReference) {
          ModuleParameterReference mParam = (ModuleParameterReference) param;
          if (mParam.isInput() && paramSet/INPUT%2>0) bInclude = true;
          if (mParam.isOutput() && paramSet/OUTPUT%2>0) bInclude = true;
          if (!mParam.isInput() && !mParam.isOutput() && paramSet%2>0) bInclude = true;
        } else if (paramSet%2>0) bInclude = true;
      }
      if (bInclude){
        String name = param.getParameterType().getName();
        if (param.getParameterType() instanceof TextRepresentable){
          String s;
          try{
            s = ((TextRepresentable)param.getParameterType()).value2String(param.getParameterValue());
          }catch(Exception ex){
            s = null;
          }
          if (resolve && s != null){
            try{
              s = gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator.evaluateString(s, specifier);
            }catch(Exception ex){//ignore
            }
          }
          map.put(name,s);
        }
      }
    }
    return map;
  }

  /**
   * set Scenario Parameters using stringified values
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @param parameters keys are Parameter names, values are stringified values
   * @return true if any Parameter changed
   */
  public static boolean setScenarioParameters(String projectName, String scenarioName, HashMap parameters)throws Exception{
    return setParameters(projectName, SCENARIO, scenarioName, parameters);
  }

  /**
   * set Parameter value using stringified values
   * @param projectName name of Project
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param objectName name of object
   * @param parameterName name of Parameter, note that Parameter names are restrictive for Module Parameters
   * @param value stringified value
   * @return true if the Parameter changed
   */
  public static boolean setParameterValue(String projectName, String type, String objectName,
                                          String parameterName, String value)throws Exception{
    HashMap params = new HashMap(1);
    params.put(parameterName, value);
    return setParameters(projectName, type, objectName, params);
  }

  /**
   * set Parameters using stringified values
   * @param projectName name of Project
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param objectName name of object
   * @param parameters keys are Parameter names, values are stringified values
   * @return true if any Parameter changed
   */
  public static boolean setParameters(String projectName, String type, String objectName,
                                      HashMap parameters)throws Exception{
    boolean bChanged = false;
    Project project = Project.loadProject(projectName);
    LibraryMember obj = Project.getMember(project.getDBInfo().getBindName(), type, objectName, 1);
    if (obj instanceof ParameterSpecifier){
      List parameterRefs = ParameterSet.getAllParameterReferences((ParameterSpecifier)obj);
      Iterator iterator = parameters.keySet().iterator();
      while (iterator.hasNext()){

        String name = (String)iterator.next();
        String value= (String)parameters.get(name);

        ParameterReference param =
            gov.zenleza.mims.cse.parameter.ParameterReference.find(name,
            null, parameterRefs);
        boolean bOK = param != null;
        if (bOK && param instanceof ModuleParameterReference &&
            ((ModuleParameterReference) param).isOutput()) {
          bOK = false;
        }
        if (bOK && !(param.getParameterType() instanceof TextRepresentable)){
          bOK = false;
        }
        if (bOK){
          try{
            if (value == null || value.equals("null")){
              param.clearParameter();
            }else{
              param.setParameterValue(((TextRepresentable)param.getParameterType()).string2Value(value), false);
            }
            bChanged = true;
          }catch(Exception ex){//ignore
          }
        }
      }
      if (bChanged){
        MimsDatabase db = MIMSProperties.getDatabase();
        db.saveObject(obj);
        db.releaseObject(obj);
      }
    }
    Project.unloadProject(project, true);
    return bChanged;
  }

  /**
   * query info about Parameter
   * @param projectName name of Project
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param objectName name of Scenario, Module, or Domain Object
   * @param parameterName name of Parameter, note that Parameter names are restrictive for Module Parameters
   * @return ParameterInfo
   * @exception Exception if Parameter not found or can't access object
   */
  public static ParameterInfo getParameterInfo(String projectName, String type,
                                               String objectName, String parameterName)
      throws Exception {
    Project project = Project.loadProject(projectName);
    LibraryMember obj = Project.getMember(project.getDBInfo().getBindName(), type, objectName, 2);
    Project.unloadProject(project, false);
    if (obj instanceof ParameterSpecifier){
      List parameterRefs = ParameterSet.getAllParameterReferences((ParameterSpecifier) obj);

      ParameterReference param = gov.zenleza.mims.cse.parameter.ParameterReference.
          find(parameterName, null, parameterRefs);
      if (param == null) {
        throw new Exception("Parameter [" + parameterName + "] was not found in "
                            + objectName);
      }
      if (param.getParameterType() instanceof TextRepresentable) {
        String status = "Local";
        boolean bRequired = false;
        if (param instanceof ModuleParameterReference) {
          ModuleParameterReference mParam = (ModuleParameterReference) param;
          if (mParam.isOutput()) status = "Output";
          if (mParam.isInput()) status = "Input";
          bRequired = mParam.isRequired();
        }
        return new ParameterInfo(param.getParameterType().getLibraryCategory(),
                                 param.getParameterType().getName(),
                                 status, bRequired);
      }
      else {
        throw new Exception("Parameter [" + parameterName +
                            "] is not TextRepresentable");
      }

    }else{
      throw new Exception("Type ["+type+"] is not a ParameterSpecifier");
    }
  }

  /**
   * use ParameterInfo, if possible, for access to a stringified value
   * @param projectName name of Project
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param objectName name of Scenario, Module, or Domain Object
   * @param info returned from getParameterInfo
   * @param resolve true to resolve variables
   * @return value of Parameter, may be null if it was never set
   * @exception Exception if Parameter not found
   */
  public static String getParameterValue(String projectName, String type,
                                         String objectName, ParameterInfo info, boolean resolve)
      throws Exception {
    HashMap params = getParameters(projectName, type, objectName, ALL, resolve);
    if (params.containsKey(info.getName())){
      return (String)params.get(info.getName());
    }else{
      throw new Exception("Parameter ["+info.getName()+"] not found in "+
                          objectName);
    }
  }

  /**
   * return Status of Module Instances in Scenario
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @return keys are Module names, same format as getModules, and values are RunStatus
   * @exception Exception
   */
  public static HashMap getStatus(String projectName, String scenarioName) throws Exception{
    HashMap map = new HashMap();
    Project project = Project.loadProject(projectName);
    Scenario scenario = project.loadScenario(scenarioName);
    List objects = scenario.getMObjects();
    for (int i=0;i<objects.size();i++){
      gov.zenleza.mims.mobject.MObject obj = (gov.zenleza.mims.mobject.MObject)objects.get(i);
      List processes = obj.getProcesses();
      for (int j=0;j<processes.size();j++){
        gov.zenleza.mims.mobject.Process proc = (gov.zenleza.mims.mobject.Process)processes.get(j);
        Execution exec = proc.getExecution();
        if (exec != null){
          String name = obj.getName() + ":" + proc.getName();
          RunStatus status = new RunStatus(exec);
          map.put(name, status);
        }
      }
    }
    project.unloadScenario(scenario, false);
    Project.unloadProject(project, false);
    return map;
  }

  /**
   * query status of Scenario
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @return status of Scenario, or 0 if can't load Scenario
   */
  public static int getScenarioStatus(String projectName, String scenarioName){
    int status = 0;
    try{
      Project project = Project.loadProject(projectName);
      Scenario scenario = project.loadScenario(scenarioName);
      status  = scenario.getStatus();

      project.unloadScenario(scenario, false);
      Project.unloadProject(project, false);
    }
    catch(Exception ex){
      status = 0;
    }
    return status;
  }

  /**
   * get status as user friendly String
   */
  public static String statusAsString(int status){
    String s =  "Unknown";
    if (status >= 0 && status < Execution.STATUS_AS_TEXT.length){
      s = Execution.STATUS_AS_TEXT[status];
    }
    return s;
  }

  /**
   * start Scenario execution unless it is already executing
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @exception Exception
   */
  public static void execute(String projectName, String scenarioName) throws Exception{
    Scenario scenario = Project.loadProject(projectName).loadScenario(scenarioName);
    if (!scenario.isExecuting()){
      ParameterEvaluator.releaseAll();
      scenario.execute(scenario.getExecutions());
    }
  }

  /**
   * Reset status and output from all Modules
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @exception Exception
   */
  public static void reset(String projectName, String scenarioName) throws Exception{
    Project project = Project.loadProject(projectName);
    Scenario scenario = project.loadScenario(scenarioName);
    scenario.resetToNotRun();
    project.unloadScenario(scenario, true);
    Project.unloadProject(project, true);
  }

  /**
   * Reset status only of specific Module
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @param modName name of Module, as domain object:process
   * @exception Exception if the Module is not found or other problems
   */
  public static void reset(String projectName, String scenarioName, String modName) throws Exception{
    String[] tokens = modName.split(":");
    if (tokens.length == 0) throw new Exception("Invalid reset, No [domain object: process] StringParameter");
    Project project = Project.loadProject(projectName);
    Scenario scenario = project.loadScenario(scenarioName);
    List objects = scenario.getMObjects();
    boolean bReset = false;
    for (int i=0;i<objects.size();i++){
      gov.zenleza.mims.mobject.MObject obj = (gov.zenleza.mims.mobject.MObject)objects.get(i);
      if (obj.getName().equals(tokens[0])){
        if (tokens.length == 1){
          obj.resetStatus();
          bReset = true;
        }else{
          gov.zenleza.mims.mobject.Process proc = obj.getProcess(tokens[1]);
          if (proc != null){
            Execution exec = proc.getExecution();
            if (exec != null){
              exec.resetStatus();
              System.out.println(exec.getName() + " reset");
              bReset = true;
            }
          }
        }
        break;
      }
    }
    project.unloadScenario(scenario, true);
    Project.unloadProject(project, true);
    if (!bReset){
      throw new Exception("Invalid reset, Process ["+modName+"] not found.");
    }
  }

  /**
   * stop Scenario execution
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @exception Exception
   */
  public static void stopExecution(String projectName, String scenarioName) throws Exception{
    Project project = Project.loadProject(projectName);
    Scenario scenario = project.loadScenario(scenarioName);
    if (scenario.isExecuting()){
      scenario.stopExecution();
      ParameterEvaluator.releaseAll();
    }
    project.unloadScenario(scenario, false);
    Project.unloadProject(project, false);
  }

  /**
   * rename an member
   * @param projectName name of Project
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param oldName
   * @param newName
   * @exception Exception at name conflict
   */
  public static void rename(String projectName, String type, String oldName,
                            String newName) throws Exception {
    Project project = Project.loadProject(projectName);
    project.rename(type, oldName, newName);
    Project.unloadProject(project, true);
  }

  /**
   * rename a Project
   * @param oldProjectName old name of Project
   * @param newProjectName new Project name
   * @exception Exception
   */
  public static void renameProject(String oldProjectName, String newProjectName) throws Exception{
    String[] projectNames = getProjectNames();
    for (int i=0;i<projectNames.length;i++){
      if (newProjectName.equals(projectNames[i])){
        throw new Exception("Project ["+newProjectName+"] already exist");
      }
    }
    Project project = Project.loadProject(oldProjectName);
    project.setName(newProjectName);
    Project.unloadProject(project, true);
  }

  /**
   * delete Project
   * @param projectName name of Project
   * @exception Exception
   */
  public static void deleteProject(String projectName) throws Exception{
    Project project = Project.loadProject(projectName);
    String bindName = project.getDBInfo().getBindName();
    MimsDatabase database = MIMSProperties.getDatabase();
    List pairs = new ArrayList();
    List categories = project.getCategories();
    int count = categories.size();
    for (int i = 0; i < count; i++) {
      String category = (String)categories.get(i);
      String[] items = project.getNamesInCategory(category);
      for (int j = 0; j < items.length; j++) {
        pairs.add(new LabeledPair(items[j],category));
      }
    }
    //remove all members
    project.remove(pairs);
    database.releaseObject(project);
    database.deleteObject(bindName);
  }


  /**
   * copy Project member
   * @param oldProjectName name of Project storing old object
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param oldObjectName name of object to copy
   * @param newObjectName name of object to add
   * @exception Exception if newObjectName conflicts with existing object
   */
  public static void copy(String oldProjectName, String type, String oldObjectName,
                          String newObjectName) throws Exception {
    Project project = Project.loadProject(oldProjectName);
    LibraryMember obj = Project.getMember(project.getDBInfo().getBindName(), type, oldObjectName, 2);
    LibraryMember newObj = obj.cloneForLibrary();
    newObj.setNameFromLibrary(newObjectName);
    MimsDatabase db = MIMSProperties.getDatabase();
    db.releaseObject(obj);
    List objects = new ArrayList(1);
    objects.add(newObj);
    project.add(objects, false);
    Project.unloadProject(project, true);
  }

  /**
   * delete Project member
   * @param projectName name of Project storing object
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param name
   * @exception Exception
   */
  public static void delete(String projectName, String type, String name)throws Exception{
    Project project = Project.loadProject(projectName);
    List objects = new ArrayList(1);
    objects.add(new LabeledPair(name, type));
    project.remove(objects);
    Project.unloadProject(project, true);
  }


  /**
   * save a MIMS domain object or Scenario
   * @param projectName name of Project storing object
   * @param type one of Phoenix.SCENARIO, Phoenix.MODULE, or Phoenix.DOMAIN_OBJECT
   * @param objectName name of object
   * @exception Exception if there is trouble saving object
   */
  public static void save(String projectName, String type, String objectName) throws Exception{
    Project project = Project.loadProject(projectName);
    LibraryMember obj = Project.getMember(project.getDBInfo().getBindName(), type, objectName, 1);
    MimsDatabase db = MIMSProperties.getDatabase();
    db.saveObject(obj);
    db.releaseObject(obj);
    Project.unloadProject(project, false);
  }






  /////////
  /// MISC






  /**
   * initialize MIMS without GUI
   */
  public static void startup() throws Exception{
    System.setProperty("MIMS_GUI", "false");
    gov.zenleza.mims.session.Main.main(null);
  }

  /**
   * shutdown after closing database
   * @param bExit true to exit program
   */
  public static void shutdown(boolean bExit){
    try{
      MimsDatabase db = MIMSProperties.getDatabase();
      if (db != null) db.close();
    }catch(Throwable t){
    }finally{
      if (bExit){
        System.out.println("Exit " + MIMSProperties.getApplicationName());
        System.exit(0);
      }
    }
  }

  /**
   * add GUIObserver to Scenario
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @exception Exception
   */
  public static void addObserver(String projectName, String scenarioName, GUIObserver observer) throws Exception{
    Project project = Project.loadProject(projectName);
    Scenario scenario = project.loadScenario(scenarioName);
    scenario.addObserver(observer);
    Project.unloadProject(project, false);
  }

  /**
   * remove GUIObserver from Scenario
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @exception Exception
   */
  public static void removeObserver(String projectName, String scenarioName, GUIObserver observer) throws Exception{
    if (projectName == null || scenarioName == null) return;
    Project project = Project.loadProject(projectName);
    if (project == null) return;
    Scenario scenario = project.loadScenario(scenarioName);
    if (scenario == null) return;
    scenario.removeObserver(observer);
    project.unloadScenario(scenario, true);
    project.unloadScenario(scenario, true);
    Project.unloadProject(project, false);
  }

  /**
   * remove all GUIObservers from Scenario
   * @param projectName name of Project
   * @param scenarioName name of Scenario
   * @exception Exception
   */
  public static void removeAllObservers(String projectName, String scenarioName, GUIObserver observer) throws Exception{
    if (projectName == null || scenarioName == null) return;
    Project project = Project.loadProject(projectName);
    if (project == null) return;
    Scenario scenario = project.loadScenario(scenarioName);
    if (scenario == null) return;
    scenario.removeAllObservers();
    project.unloadScenario(scenario, false);
    Project.unloadProject(project, false);
  }



  //////////////////////////////
  // TESTING

  public static void main(String[] args){
    try{
      System.out.println("startup without GUI");
      startup();
      System.out.println();


      System.out.println("available projects");
      String[] projects = getProjectNames();
      for (int i=0;i<projects.length;i++){
        System.out.println("   "+projects[i]);
      }
      System.out.println();



      System.out.println("available scenarios");
      String[] scenarios = getScenarios(projects[0]);
      for (int i=0; i<scenarios.length; i++){
        System.out.println("   "+scenarios[i]);
      }
      System.out.println();


      String name = scenarios[0];
      String newName = "new " + name;
      System.out.println("rename scenario ["+name+"] to ["+newName+"]");
      rename(projects[0], SCENARIO, name, newName);
      System.out.println("set scenario ["+newName+"] back to ["+name+"]");
      rename(projects[0], SCENARIO, newName, name);
      System.out.println();



      String oldName = scenarios[0];
      newName = "copy of "+oldName;
      System.out.println("copy scenario ["+oldName+"] to ["+newName+"]");
      copy(projects[0], SCENARIO, oldName, newName);
      System.out.println();


      System.out.println("delete scenario ["+newName+"]");
      delete(projects[0], SCENARIO, newName);
      System.out.println();



      System.out.println("scenario parameters");
      HashMap parameters = getScenarioParameters(projects[0], scenarios[0], ALL, true);
      Iterator iterator = parameters.keySet().iterator();
      while (iterator.hasNext()){
        String pName = (String)iterator.next();
        Object pValue = parameters.get(pName);
        System.out.println("   "+pName+" --> "+pValue);
      }
      System.out.println();



      parameters = new HashMap();
      parameters.put("Saving Frequency", "30");
      parameters.put("Random Number Seed", "10");
      parameters.put("Delete Old Output Files", "true");
      parameters.put("Default Directory", "d:\\temp");
      setScenarioParameters(projects[0], scenarios[0], parameters);
      System.out.println("new scenario parameters");
      parameters = getScenarioParameters(projects[0], scenarios[0], ALL, false);
      iterator = parameters.keySet().iterator();
      while (iterator.hasNext()){
        String pName = (String)iterator.next();
        Object pValue = parameters.get(pName);
        System.out.println("   "+pName+" --> "+pValue);
      }
      System.out.println();



      System.out.println("ParameterInfo of scenario parameter [Default Directory]");
      ParameterInfo  parameterInfo = getParameterInfo(projects[0], SCENARIO, scenarios[0], "Default Directory");
      System.out.println("name = "+parameterInfo.getName());
      System.out.println("type = "+parameterInfo.getType());
      System.out.println("status = "+parameterInfo.getStatus());
      System.out.println("isRequired = "+parameterInfo.isRequired());
      System.out.println();



      System.out.println("use ParameterInfo to get value of [Default Directory]");
      Object value = getParameterValue(projects[0], SCENARIO, scenarios[0], parameterInfo, true);
      System.out.println("value = "+value);
      System.out.println();



      System.out.println("available domain objects");
      String[] objectNames = getMembers(projects[0], DOMAIN_OBJECT);
      for (int i=0;i<objectNames.length;i++){
        System.out.println("   "+objectNames[i]);
      }
      System.out.println();




      System.out.println("available modules");
      HashMap map = getModules(projects[0], scenarios[0]);
      iterator = map.keySet().iterator();
      while (iterator.hasNext()){
        Object key = iterator.next();
        Object function = map.get(key);
        System.out.println("   "+key+" --> "+function);
      }
      System.out.println();


      System.out.println("Module_Instance status");
      map = getStatus(projects[0], scenarios[0]);
      iterator = map.keySet().iterator();
      while (iterator.hasNext()){
        Object key = iterator.next();
        RunStatus runStatus = (RunStatus)map.get(key);
        System.out.println("   "+key+" --> "+runStatus.toString());
      }
      System.out.println();


      System.out.println("reset all modules");
      reset(projects[0], scenarios[0]);
      System.out.println();


      System.out.println("Module_Instance status");
      map = getStatus(projects[0], scenarios[0]);
      iterator = map.keySet().iterator();
      while (iterator.hasNext()){
        Object key = iterator.next();
        RunStatus runStatus = (RunStatus)map.get(key);
        System.out.println("   "+key+" --> "+runStatus.toString());
      }
      System.out.println();


      boolean b = setParameterValue(projects[0], SCENARIO, scenarios[0], "Start Date", "2004002");
      if (b){
        System.out.println("Start Date set using setParameterValue method");
        ParameterInfo info = getParameterInfo(projects[0], SCENARIO, scenarios[0], "Start Date");
        value = getParameterValue(projects[0], SCENARIO, scenarios[0], info, false);
        System.out.println("Start Date ="+value);
      }else{
        System.out.println("Start Date not set using setParameterValue method");
      }
      System.out.println();

      try{
        save(projects[0], DOMAIN_OBJECT, scenarios[0]);
      }catch(Exception ex){
        System.out.println("saving member with wrong type throws exception");
      }
      save(projects[0], SCENARIO, scenarios[0]);
      System.out.println("scenario ["+scenarios[0]+"] saved");
      System.out.println();

      try{
        exportProject("My QuickStart", EXPORT_AS_BINARY, "d:\\temp\\quickstart.bin");
        System.out.println("project My QuickStart exported to file: d:\\temp\\quickstart.bin");
      }catch(Exception ex){
        ex.printStackTrace();
      }

      try{
        String name1 = importProject("d:\\temp\\quickstart.bin");
        System.out.println("project "+name1+" imported from file: d:\\temp\\quickstart.bin");
      }catch(Exception ex){
        ex.printStackTrace();
      }

      projects = getProjectNames();
      newName = projects[0];
      System.out.println("rename project "+projects[0]);
      renameProject(projects[0], "project 1");
      projects = getProjectNames();
      System.out.println("first project is now "+projects[0]);
      System.out.println("rename project back to "+newName);
      renameProject("project 1", newName);
      System.out.println();

      System.out.println("try to delete [Copy of My QuickStart]");
      deleteProject("Copy of My QuickStart");
      System.out.println("Project [Copy of My QuickStart] deleted");
      System.out.println();

      System.out.println("shuting down, test completed");
      shutdown(true);
    }catch(Exception ex){
      ex.printStackTrace();
    }
    System.exit(0);
  }

  static Class loadClass(String className){
    try{
      return Class.forName(className);
    }catch(ClassNotFoundException ex){
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
