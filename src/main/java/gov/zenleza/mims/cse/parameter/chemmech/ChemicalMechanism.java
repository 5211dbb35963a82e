package gov.zenleza.mims.cse.parameter.chemmech;

import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.ObjectCloner;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one mechanism's reactions and four species tables. As the family uses it, it is either a
 * full mechanism or a collapsed one that lists only what differs from the base. A collapsed one
 * also keeps, in reactionOrder, the label order of the full mechanism it came from.
 */
public class ChemicalMechanism implements Serializable, Cloneable {

  protected String name;
  protected String description;
  protected ArrayList reactionOrder;
  protected ArrayList reactions;

  protected gov.zenleza.mims.cse.parameter.chemmech.SpeciesTable gc_species;
  protected gov.zenleza.mims.cse.parameter.chemmech.SpeciesTable ae_species;
  protected gov.zenleza.mims.cse.parameter.chemmech.SpeciesTable nr_species;
  protected gov.zenleza.mims.cse.parameter.chemmech.SpeciesTable tr_species;

  /**
   * Programmer flag <tt>readOnly</tt> indicates this mechanism is not editable.</p>
   */
  protected boolean readOnly;

  /**
   * Field <tt>directory</tt> holds the directory of this mechanism, the MIMS home by default.</p>
   */
  protected String directory;
  /**
   * Field <tt>serialVersionUID</tt> is used during serialization operations to indicate versioning
   * of this object.</p>
   */
  static final long serialVersionUID = 1L;

  /**
   * Default Constructor.</p>
   */
  public ChemicalMechanism() {
    name = "";
    description = "";
    reactionOrder = new ArrayList();
    reactions = new ArrayList();
    gc_species = new gov.zenleza.mims.cse.parameter.chemmech.SpeciesTable();
    ae_species = new gov.zenleza.mims.cse.parameter.chemmech.SpeciesTable();
    nr_species = new gov.zenleza.mims.cse.parameter.chemmech.SpeciesTable();
    tr_species = new gov.zenleza.mims.cse.parameter.chemmech.SpeciesTable();
    readOnly = false;
    directory = MIMSProperties.getMimsHome();
  }

  public ChemicalMechanism(String name) {
    this();
    this.name = name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Return true if this mechanism has aerosol species.</p>
   * 
   * @return boolean
   */
  public boolean hasAerosols() {
    return ae_species.speciesRow.size() > 0;
  }

  /**
   * Return true if this mechanism has aqueous species.</p>
   * 
   * @return boolean
   */
  public boolean hasAqueous() {
    // True only when the GC_G2AQ_SUR column exists and at least one gas-phase row has a non-blank
    // value in it.
    int col = gc_species.colName
        .indexOf("GC_G2AQ_SUR");
    if (col >= 0) {
      int n = gc_species.speciesRow.size();
      for (int row = 0; row < n; row++) {
        String s = (String) gc_species.getValue(row, col);
        if (s.trim().length() > 0) return true;
      }
      return false;
    }
    else { // no column even, so no aqueous species
      return false;
    }
  }

  /**
   * Mark this mechanism to NOT be changeable.</p>
   * 
   * @param readOnly
   *          The readOnly to set.
   */
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * Returns true iff this mechanism is not editable (read-only).</p>
   * 
   * @return Returns the readOnly.
   */
  public boolean isReadOnly() {
    return readOnly;
  }

  /**
   * Creates and returns a deep copy of this mechanism.</p>
   * 
   * @return a clone of this instance.
   * @exception CloneNotSupportedException
   *              if the deep copy fails.
   * @see java.lang.Cloneable
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    try {
      return (ChemicalMechanism) ObjectCloner.deepCopy(this);
    }
    catch (Exception e) {
      throw new CloneNotSupportedException(e.toString());
    }
  }

  /**
   * Applies the given reaction difference to this mechanism: deletes, modifies or inserts the
   * reaction.</p>
   * 
   * @param r
   * @param ro
   *          reaction label order, used to place new reactions
   */
  protected void modifyReaction(gov.zenleza.mims.cse.parameter.chemmech.Reaction r, ArrayList ro) {
    String rLabel = r.getLabel();

    // See if this is an to-be-deleted reaction
    if (rLabel.startsWith("~")) {
      int i = indexOfReaction(rLabel.substring(1)); // remove ~
      if (i >= 0) { // yes, it is
        reactions.remove(i);
      }
      return;
    }

    // Otherwise, see if it's a standard modify/addition
    int i = indexOfReaction(rLabel);
    if (i >= 0) { // yes, it's one of them
      gov.zenleza.mims.cse.parameter.chemmech.Reaction br = (gov.zenleza.mims.cse.parameter.chemmech.Reaction) reactions
          .get(i);
      // Null parts mean "keep the base value". Each supplied part overwrites the base reaction and
      // clears that column's inherited flag.
      if (r.getProducts() != null) {
        br.setProducts(r.getProducts());
        br.setInherited(Reaction.PRODUCTS, false);
      }
      if (r.getRateConstants() != null) {
        br.setRateConstants(r.getRateConstants());
        br.setInherited(Reaction.RATE_CONSTANTS, false);
      }
      if (r.getReactants() != null) {
        br.setReactants(r.getReactants());
        br.setInherited(Reaction.REACTANTS, false);
      }
    }
    else { // this must be a new reaction
      r.setInherited(false);
      // New reactions go right after the nearest earlier label in ro that already exists here.
      // Example: ro = [A, B, C], only A present, adding C: B is skipped and C lands just after A.
      // If no earlier label exists, it goes first; if ro lacks the label, it is appended.
      i = ro.indexOf(r.getLabel());
      int t = i - 1;
      if (i >= 0) {
        for (; t >= 0; t--) {
          String s = (String) ro.get(t);
          int j = indexOfReaction(s);
          if (j >= 0) { // this is the most likely spot -- insert after
            reactions.add(j + 1, r);
            return;
          }
        }
        reactions.add(0, r); // have to add to top
      }
      else { // not in the reaction order, so append
        reactions.add(r);
      }
    }
  }

  /**
   * Returns null when the labelled reaction exists with equal parts. When it exists but differs,
   * returns a reaction holding only the differing parts, with the others null so modifyReaction
   * keeps the base values. When the label is unknown, returns r itself.
   */
  protected gov.zenleza.mims.cse.parameter.chemmech.Reaction reactionDiff(
      gov.zenleza.mims.cse.parameter.chemmech.Reaction r) {
    String rLabel = r.getLabel();
    // See if this is an modify/addition
    int i = indexOfReaction(rLabel);
    if (i >= 0) { // yes, it's one of them, so see if there *is* a difference
      // between
      // the two reactions. make a dummy reaction that is initially blank
      gov.zenleza.mims.cse.parameter.chemmech.Reaction br = (gov.zenleza.mims.cse.parameter.chemmech.Reaction) reactions
          .get(i);
      gov.zenleza.mims.cse.parameter.chemmech.Reaction dr = new gov.zenleza.mims.cse.parameter.chemmech.Reaction();
      dr.setLabel(rLabel);
      dr.setProducts(null);
      dr.setReactants(null);
      dr.setRateConstants(null);
      boolean changed = false;

      if (!r.getProducts().equals(br.getProducts())) {
        dr.setProducts(r.getProducts());
        changed = true;
      }
      if (!r.getRateConstants().equals(br.getRateConstants())) {
        dr.setRateConstants(r.getRateConstants());
        changed = true;
      }
      if (!r.getReactants().equals(br.getReactants())) {
        dr.setReactants(r.getReactants());
        changed = true;
      }

      if (changed) return dr;
      else return null; // reaction exists, but no difference
    }
    else { // this must be a new reaction
      return r;
    }
  }

  /**
   * Linear search by exact label; the first match wins, and -1 means absent.
   */
  public int indexOfReaction(String label) {
    for (int i = 0; i < reactions.size(); i++) {
      gov.zenleza.mims.cse.parameter.chemmech.Reaction r = (gov.zenleza.mims.cse.parameter.chemmech.Reaction) reactions
          .get(i);
      if (label.equals(r.getLabel())) {
        return i;
      }
    }
    return -1;
  }

  /* Set the indicated cell to be either inherited or not */
  public void setReactionInherited(int row, int col, boolean inherit) {
    // Rows outside the reaction list are ignored here and in the overload; isReactionInherited
    // reports false for them.
    if (row >= 0 && row < reactions.size()) {
      gov.zenleza.mims.cse.parameter.chemmech.Reaction r = (gov.zenleza.mims.cse.parameter.chemmech.Reaction) reactions
          .get(row);
      r.setInherited(col, inherit);
    }
  }

  public void setReactionInherited(int row, boolean inherit) {
    if (row >= 0 && row < reactions.size()) {
      gov.zenleza.mims.cse.parameter.chemmech.Reaction r = (gov.zenleza.mims.cse.parameter.chemmech.Reaction) reactions
          .get(row);
      r.setInherited(inherit);
    }
  }

  /* Return whether the indicated cell is inherited */
  public boolean isReactionInherited(int row, int col) {
    if (row >= 0 && row < reactions.size()) {
      gov.zenleza.mims.cse.parameter.chemmech.Reaction r = (gov.zenleza.mims.cse.parameter.chemmech.Reaction) reactions
          .get(row);
      return r.isInherited(col);
    }
    else return false;
  }

  /**
   * rm is the mechanism being collapsed and bm the base it is compared with; each species table is
   * handled separately.
   */
  public void buildCollapseTables(ChemicalMechanism rm, ChemicalMechanism bm) {
    gc_species.collapse(rm.gc_species, bm.gc_species);
    ae_species.collapse(rm.ae_species, bm.ae_species);
    nr_species.collapse(rm.nr_species, bm.nr_species);
    tr_species.collapse(rm.tr_species, bm.tr_species);
  }

  public void buildExpandedTables(ChemicalMechanism rm) {
    gc_species.expand(rm.gc_species);
    ae_species.expand(rm.ae_species);
    nr_species.expand(rm.nr_species);
    tr_species.expand(rm.tr_species);
  }
}
