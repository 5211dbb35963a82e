package gov.zenleza.mims.cse.parameter.chemmech;

import gov.zenleza.mims.db.AbstractDBGUIObservable;
import gov.zenleza.mims.db.DBInfo;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.ObjectCloner;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.table.TableCellEditor;

/**
 * A family of mechanisms in which index 0 is the base. expand and collapse convert a mechanism to
 * and from a diff against that base, and both read mechanisms.get(0), so the list must not be
 * empty.
 */
public class ChemicalMechanismFamily
    extends AbstractDBGUIObservable
    implements LibraryMember {
  protected String name;

  protected int baseMechanism = 0;

  protected ChemicalMechanism activeMechanism = null;

  public static final String READABLE_CLASS_NAME = "Chemical Mechanism Family";
  public final static String READABLE_CLASS_NAME_PLURAL = "Chemical Mechanism Families";
  public static final String SHORT_READABLE_CLASS_NAME = "Mechanism";
  // set up as list as there isn't really a notion of one component each.
  protected ArrayList mechanisms = new ArrayList();
  protected DBInfo dbInfo;
  /**
   * Field <tt>serialVersionUID</tt> is used during serialization operations to indicate versioning
   * of this object.</p>
   */
  static final long serialVersionUID = 1L;

  // cached class of the editor GUI, loaded on first use
  static Class guiClass;

  /**
   * Default Constructor.</p>
   */
  public ChemicalMechanismFamily() {
    super("");
    this.name = "";
  }

  public ChemicalMechanismFamily(String name) {
    super(name);
    this.name = name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Set the active mechanism. must be in family. if not, does nothing.</p>
   * 
   * @param mech
   */
  public void setActiveMechanism(int mech) {
    if (mech >= 0 && mech < mechanisms.size())
      activeMechanism = (ChemicalMechanism) mechanisms.get(mech);
  }

  /**
   * Set the active mechanism. If not in family, does nothing.</p>
   * 
   * @param mech
   */
  public void setActiveMechanism(ChemicalMechanism mech) {
    if (mechanisms.contains(mech)) this.activeMechanism = mech;
  }

  /**
   * Get the active mechanism.</p>
   */
  public ChemicalMechanism getActiveMechanism() {
    // Falls back to the first mechanism when none is set, when the family has one mechanism, or
    // when the active one is no longer in the list. On an empty list, get(0) throws
    // IndexOutOfBoundsException.
    if (activeMechanism == null || mechanisms.size() == 1 || !mechanisms.contains(activeMechanism))
      activeMechanism = (ChemicalMechanism) mechanisms.get(0);
    return activeMechanism;
  }

  /**
   * Returns true if this mechanism is the active mechanism</p>
   * 
   * @param mech
   * @return boolean
   */
  public boolean isActiveMechanism(ChemicalMechanism mech) {
    // Identity comparison, not equals.
    return mech == getActiveMechanism();
  }

  /**
   * Expand the given compacted mechanism using the master base mechanism.</p>
   * 
   * @param mech
   */
  protected ChemicalMechanism expand(boolean identical, ChemicalMechanism mech) {

    // Get the base mechanism. All the others, if any, are ignored.
    ChemicalMechanism mb = (ChemicalMechanism) mechanisms.get(0);

    // Make a fresh copy of the base
    ChemicalMechanism nm;
    try {
      // The result starts as a copy of the base, so changing it leaves the base untouched. Only
      // name, description and the read-only flag come from mech.
      nm = (ChemicalMechanism) mb.clone();
      nm.setName(mech.getName());
      nm.setDescription(mech.getDescription());
      nm.setReadOnly(mech.isReadOnly());
    }
    catch (CloneNotSupportedException e) {
      // On copy failure the user is notified and null is returned, so callers must handle null.
      DefaultUserInteractor.get().notify(
          "CloneNotSupportedException", "Cannot Expand Mechanism, " + e.getMessage(),
          UserInteractor.ERROR);
      return null;
    }

    // now merge changes into nm to make full mechanism
    if (!identical) {
      // reactions -- go through new mech's reactions and merge each into nm,
      // after marking the base reactions as inherited

      // first, set inherited flags for base reactions
      for (int i = 0; i < nm.reactions.size(); i++) {
        nm.setReactionInherited(i, true);
      }

      for (int i = 0; i < mech.reactions.size(); i++) {
        Reaction r = (Reaction) mech.reactions.get(i);
        nm.modifyReaction(r, mech.reactionOrder);
      }
    }

    // species
    // first, make list of species nm needs
    ArrayList sp_rows = buildSpeciesList(nm);
    // The gas-phase species rows are rebuilt from the merged reactions. A species found in the
    // base keeps its base row; any other gets an initial value of 0.0.
    SpeciesTable baseSpecies = new SpeciesTable();
    baseSpecies.speciesRow.addAll(nm.gc_species.speciesRow);
    nm.gc_species.speciesRow.clear();

    // Now, build the species table with all the species listed, taking a copy of each row from
    // the base mechanism where present, otherwise with a zero initial value.
    for (int i = 0; i < sp_rows.size(); i++) {
      SpeciesTable.SpeciesRow srRow = baseSpecies.getTableRow((String) sp_rows.get(i));
      if (srRow != null)
        nm.gc_species.speciesRow
            .add(srRow);
      else
        nm.gc_species.addRow((String) sp_rows.get(i), 0.0F);
    }

    // mech's own species tables are applied over the expanded ones; this is skipped when
    // identical, like the reaction merge.
    if (!identical) nm.buildExpandedTables(mech);

    return nm;
  }

  /**
   * Return a collapsed version of the input field.</p>
   * 
   * @param mech
   * @return ChemicalMechanism
   */
  protected ChemicalMechanism collapse(boolean identical, ChemicalMechanism mech) {
    // Base case
    if (identical) return mech;

    // Get the base mechanism. All the others, if any, are ignored.
    ChemicalMechanism mb = (ChemicalMechanism) mechanisms.get(0);

    // Make a new mechanism with no reactions or species and copy over name, description and flag
    ChemicalMechanism nm = new ChemicalMechanism(mech.getName());
    nm.setDescription(mech.getDescription());
    nm.setReadOnly(mech.isReadOnly());

    // now merge changes into nm to make collapsed mechanism

    // reactions -- go through new mech's reactions and create a diff map
    // to nm. if same, ignore, else add it to nm.
    for (int i = 0; i < mech.reactions.size(); i++) {
      Reaction r = (Reaction) mech.reactions.get(i);
      // Every label of mech is recorded in order, unchanged ones included, so a later expand can
      // place added reactions in their original position.
      nm.reactionOrder.add(r.getLabel());
      Reaction dr = mb.reactionDiff(r);
      if (dr != null) nm.reactions.add(dr);
    }

    // now we need to go through the reactions in mb, and if they
    // don't exist in the new mech, add a dummy reaction with only
    // the label there, to indicate deletion.
    for (int i = 0; i < mb.reactions.size(); i++) {
      Reaction r = (Reaction) mb.reactions.get(i);
      int j = mech.indexOfReaction(r.getLabel());
      if (j < 0) {
        Reaction dr = new Reaction();
        dr.setLabel("~" + r.getLabel());
        nm.reactions.add(dr);
      }
    }

    // species
    nm.buildCollapseTables(mech, mb);

    return nm;
  }

  // Create a list of species included in this mechanism
  protected ArrayList buildSpeciesList(ChemicalMechanism m) {
    ArrayList s_rows = new ArrayList();
    // get names from reactions: NOTE: Doesn't build table like in spreadsheet, just the rows
    for (int i = 0; i < m.reactions.size(); i++) {
      Reaction r = (Reaction) m.reactions.get(i);
      String sp = r.getReactants() + " = " + r.getProducts();
      StringTokenizer st = new StringTokenizer(sp, " +=-*{}%");
      while (st.hasMoreTokens()) {
        String tk = st.nextToken().trim().toUpperCase();
        try {
          Float.parseFloat(tk);
          // if has parsed on previous step, it is number, so
          // skip token.
        }
        catch (NumberFormatException e) {
          if (!tk.equals("M") && !tk.equals("H2O") && !tk.equals("O2") && !tk.equals("N2") &&
              !tk.equals("H2") && !tk.equals("CH4") && !s_rows.contains(tk)) s_rows.add(tk);
        }
      }
    }
    return s_rows;
  }

  /**
   * Editing interface with generic parameter editor GUI.
   */
  public synchronized void editMember(EditingInfo editInfo) {
    // SEE IF THIS MEMBER IS ALREADY OPEN:
    ChemicalMechanismFamilyGUI gui = (ChemicalMechanismFamilyGUI) findFirstInstance(guiClass == null
        ? (guiClass = loadClass("gov.zenleza.mims.cse.parameter.chemmech.ChemicalMechanismFamilyGUI"))
        : guiClass);

    if (gui != null) {
      gui.setVisible(true);
    }
    else {
      new ChemicalMechanismFamilyGUI(this, editInfo.allowEditing());
    }
  }

  /**
   * Edit the value from a table cell.</p>
   * 
   * @param ce
   *          Cell editor
   */
  public synchronized void editFromTable(TableCellEditor ce, boolean allowEditing) {
    // SEE IF THIS MEMBER IS ALREADY OPEN:
    ChemicalMechanismFamilyGUI gui = (ChemicalMechanismFamilyGUI) findFirstInstance(guiClass == null
        ? (guiClass = loadClass("gov.zenleza.mims.cse.parameter.chemmech.ChemicalMechanismFamilyGUI"))
        : guiClass);

    if (gui != null) {
      gui.setVisible(true);
    }
    else {
      new ChemicalMechanismFamilyGUI(this, allowEditing, ce);
    }
  }

  /**
   * Creates and returns a deep copy of this family with fresh database info.</p>
   * 
   * @return a clone of this instance.
   * @exception CloneNotSupportedException
   *              if the deep copy fails.
   * @see java.lang.Cloneable
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    ChemicalMechanismFamily obj;
    try {
      obj = (ChemicalMechanismFamily) ObjectCloner.deepCopy(this);
    }
    catch (Exception e) {
      throw new CloneNotSupportedException(e.toString());
    }
    // The deep copy would otherwise carry the original's DBInfo; the clone gets a new one.
    obj.initDBInfo();
    return obj;
  }

  /**
   * Return a clone of this object for use in a library.</p>
   * 
   * @return LibraryMember
   */
  public LibraryMember cloneForLibrary() throws CloneNotSupportedException {
    return (LibraryMember) clone();
  }

  /**
   * Set the name of this object, say after if has been cloned and set into a library.</p>
   * 
   * @param name
   */
  public void setNameFromLibrary(String name) {
    setName(name);
  }

  /**
   * Return the library name of this class.</p>
   * 
   * @return String
   */
  public String getLibraryCategory() {
    return this.getReadableClassName(false);
  }

  /**
   * Return the type of object library items should be. It is the same as the object itself.
   * 
   * @return Class
   */
  public Class getExtentType() {
    return this.getClass();
  }

  // LIBRARY MEMBER METHODS ABOVE

  // ***************************** DBGUIOBSERVABLE METHODS BELOW

  /**
   * Return a description of this Object class of the given plurality.</p>
   * 
   * @param plural
   *          Whether or not to return the plurality of the description
   * @return String
   */
  public String getReadableClassName(boolean plural) {
    return plural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME;
  }

  // ***************************** Database Methods

  public DBInfo getDBInfo() {
    return dbInfo;
  }

  protected synchronized void initDBInfo() {
    dbInfo = new DBInfo();
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so it can be called inside
   * the conditional expressions above without a try block.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
