package gov.zenleza.mims.library;

import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.DBLinkedList;
import gov.zenleza.mims.db.DatabaseAccessException;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.db.ObjectAccessException;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.LabeledPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * A Library that also refers to other libraries by name and bind name. Its member-name lookups
 * include the members of those libraries.
 */
public class Project extends Library implements Serializable, Cloneable {

  static final long serialVersionUID = 1L;

  /**
   * Libraries that this project refers to.  Unless otherwise stated, it is requried
   * that this list be kept sorted by the label attribute.
   */
  protected DBLinkedList /*LabeledPair*/ referencedLibraries
      = new DBLinkedList();

  /**
   * Create a new Project
   * @param aName     name
   */
  public Project(String aName) throws DatabaseAccessException, ObjectAccessException{
    super(aName);
  }

  /**
   * Get a user-visible name for this object
   * @param plural    false for singular form, true for plural
   * @return the user-visible name
   */
  public String getReadableClassName(boolean plural) {
    return plural? "Projects" : "Project";
  }
  
  /**
   * Add a library reference. The list remains sorted.
   * @param library a LabeledPair where the label is the
   *                library name and the value is the
   *                value is the bind name
   */
  synchronized void addLibrary(LabeledPair library) {
    // The list is sorted after every add, keeping the labels in ascending order; the test expects
    // "test librar" before "test library".
    referencedLibraries.add(library);
    Collections.sort(referencedLibraries);
  }

  /**
   * Remove a library reference.
   * @param bindName bind name of library to remove.
   */
  synchronized void removeLibrary(String bindName) {
    // Removes only the first entry with this bind name; does nothing if there is none.
    ListIterator libraries = referencedLibraries.listIterator();
    LabeledPair pair;
    while (libraries.hasNext()) {
      pair = (LabeledPair) libraries.next();
      if (bindName.equals(pair.getValue())) {
        libraries.remove();
        break;
      }
    }
  }

  /**
   * Get the all the member names in a category, including those from
   * referenced libraries.
   * @param category  the library category
   * @param abortableOperation  true if this operation may be aborted
   * @return  list whose labels are name of a member in the category and whose desc
   *          is the category name.
   * @throws DatabaseAccessException if there was a  problem accessing the DB
   */
  synchronized protected List /*LabeledPair*/ getMemberNames(String category,
      boolean abortableOperation) throws  ObjectAccessException, 
      DatabaseAccessException {
    // Copied so that adding the project's own entry does not change referencedLibraries. The
    // project's entry comes after the sorted library entries.
    List memberNames = new ArrayList(referencedLibraries);
    memberNames.add(new LabeledPair (getName(), this.getDBInfo().getBindName()));
    return Library.getMemberNames(memberNames, category, abortableOperation);
  }

  /**
   * Clone this object but do not clone its members.
   * @return empty clone
   */
  public Project createEmptyClone() throws Exception {
    Project clone = new Project(getName());
    clone.setDescription(getDescription());  // not set by constructor
    clone.referencedLibraries = (DBLinkedList) referencedLibraries.clone();
    return clone;
  }
  
  /**
   * Load a CSE scenario from this project.
   * @param name the name of the scenario
   */
  public Scenario loadScenario(String name) throws Exception  {
    MIMSProperties.getDatabase();
    return (Scenario) Library.getMember(getDBInfo().getBindName(),
        "Scenario",
        name, 1);
  }

  /**
   * Unload a CSE Scenario.  This method does not close the GUI, if open.
   * @param scenario the scenario to unload
   * @param save  true if the scenario is to be save
   */
  public void unloadScenario(Scenario scenario, boolean save) throws Exception  {
    MimsDatabase db = MIMSProperties.getDatabase();
    // Saves only when asked to and the database allows it; the scenario is released either way.
    if (save && db.canSaveObject(scenario)) {
      db.saveObject(scenario);
    }
    db.releaseObject(scenario);
  }

   /**
   * Get all the member names in a category, including those from the
   * libraries referenced by the project.
   * @param projectName    project name
   * @param bindName    the bind name of the project
   * @param category  the library category
   * @param abortableOperation  true if this operation may be aborted
   * @return  list whose labels are name of a member in the category and whose desc
   *          is the category name.
   * @throws DatabaseAccessException if there was a  problem accessing the DB
   */
  public static List /*LabeledPair*/ getMemberNames(
      String projectName, String bindName, String category,
      boolean abortableOperation)
      throws  ObjectAccessException, DatabaseAccessException {
    Project proj = null;
    MimsDatabase db = MIMSProperties.getDatabase();
    try {
      // The finally block releases the project even when the lookup below throws.
      proj = (Project)
              db.getObject(bindName, 2);
      List memberNames = new ArrayList(proj.referencedLibraries);
      memberNames.add(new LabeledPair (proj.getName(), bindName));
      return Library.getMemberNames(memberNames, category, abortableOperation);
    } finally {
      if (proj != null) db.releaseObject(proj);
    }
  }
  
    /**
   * Creates a Library member of a particular type.  The user is asked for
   * the name of the new object.
   * @param title         description of the requested type, shown to the user
   * @param requestedType the requested type of object
   * @return the created object
   */
  public static LibraryMember createMemberOfType(String title, Class requestedType) {
      // An empty name makes the user be asked for one.
      return createMemberOfType("", title, requestedType);
  }

  /**
   * Creates a Library member of a particular type, chosen by the user among
   * the candidate classes assignable to the requested type.
   * @param name          name of the new object; the user is asked if empty
   * @param title         description of the requested type, shown to the user
   * @param requestedType the requested type of object
   * @return the created object
   */
  public static LibraryMember createMemberOfType(String name, String title, 
      Class requestedType) {
    LibraryMember newObject = null;

    // build list of members the satisfies the type requirements
    String typeToMatch = null;
    Vector labeledPairs = new Vector();
    LabeledPair pair;
    // For each candidate class assignable to the requested type, a placeholder instance is created
    // only to read its category. Classes that fail to create are logged and skipped.
    for (int i = 0; i < NewMemberDialog.candidateClasses.length; i++) {
      if (requestedType.isAssignableFrom(NewMemberDialog.candidateClasses[i])) {
        try {
          typeToMatch = Library.createMember(NewMemberDialog.candidateClasses[i], "%$#7jqw").getLibraryCategory();
          pair = new LabeledPair(typeToMatch, NewMemberDialog.candidateClasses[i]);
          labeledPairs.add(pair);

        } catch (Exception ex) {
          ex.printStackTrace(Debug.err);
        }
      }
    }
    // If no class qualifies, the user is told and null is returned.
    if (labeledPairs.isEmpty()) {
      DefaultUserInteractor.get().notify("Message","No available classes found for " + title,UserInteractor.NOTE);
      return newObject;
    } else {
      Vector returnedChoice = ComparableChooser.choose(null,"Select Type","Select type of " + title + " to create", labeledPairs, false);
      if (returnedChoice.size() > 0){
        typeToMatch = ((LabeledPair)returnedChoice.get(0)).getLabel();
          // Asks again while the name is empty; a null answer means the user cancelled, and null
          // is returned.
          while (name != null && name.length() == 0) {
              name = DefaultUserInteractor.get().getString("Name", "Enter a name for the new " + typeToMatch, "");
          }
          if (name != null){  //user has not aborted
              // If creation throws, null is returned.
              try {
                  newObject = Library.createMember((Class)(((LabeledPair)returnedChoice.get(0)).getValue()),name);
              } catch (Exception ex)   {
                  ex.printStackTrace(Debug.err);
                  DefaultUserInteractor.get().notify("Message","Could not create " + typeToMatch + " " + name + ": " + ex.getMessage(),UserInteractor.NOTE);
              }
          }
      }
    }
    return newObject;
  }
  
  /**
   * Same candidate scan as createMemberOfType, without asking the user. Labels are categories and
   * values are the Class objects.
   */
  public static List getMembersOfType(Class requestedType) {
      List labeledPairs = new ArrayList();
      LabeledPair pair;
      String typeToMatch;
      for (int i = 0; i < NewMemberDialog.candidateClasses.length; i++) {
        if (requestedType.isAssignableFrom(NewMemberDialog.candidateClasses[i])) {
          try {
            typeToMatch = Library.createMember(NewMemberDialog.candidateClasses[i], "%$#7jqw").getLibraryCategory();
            pair = new LabeledPair(typeToMatch, NewMemberDialog.candidateClasses[i]);
            labeledPairs.add(pair);

          } catch (Exception ex) {
            ex.printStackTrace(Debug.err);
          }
        }
      }
    return labeledPairs;
  }

  
  /**
   * Load a Project by name.
   * @param name the name of the project
   */
  public static Project loadProject(String name) throws Exception  {
    MimsDatabase mimsDatabase = MIMSProperties.getDatabase();
    
    LabeledPair[] Projects = mimsDatabase.getProjects();
    
    // Loads the first project whose label matches; throws if none matches.
    for (int i=0; i < Projects.length ; i++ ) {
        if (Projects[i].getLabel().equals(name)){
          return (Project)mimsDatabase.getObject((String)Projects[i].getValue(),1);
        }
    }
    throw new Exception("Project [" + name + "] not found, cannot load.");
  }
    
  /**
   * Unload a Project.  This method does not close the GUI, if open.
   * @param project the project to unload
   * @param save  true if the project is to be saved
   */
  public static void unloadProject(Project project, boolean save) throws Exception {
    MimsDatabase db = MIMSProperties.getDatabase();
    // A null project is ignored.
    if (project != null){
      if (save && db.canSaveObject(project)) {
        db.saveObject(project);
      }
      db.releaseObject(project);
    }
  }
  
}
