/*
 * An abstract spatial element of an outdoor environment. It owns a list of compartments, one of
 * which may be the primary abiotic compartment, and keeps neighbor volume elements, sinks and
 * per-neighbor boundaries that subclasses work out from geometry. updateRelationships drives a
 * refresh. It resets the smart-link caches, calls findNeighbors, links the sinks, then builds
 * boundaries and pushes them into the compartments. Smart linking then runs doSmartLink, which
 * fills comptCats and records used algorithms through addAlgorithmsToLink, followed by
 * finishSmartLink, which reads those records and then drops them. Removal and compartment edits
 * return CommandResults whose inverse command undoes the change.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.algorithms.Filtering;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.property.BelongsToCategory;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.complgeom.Box;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * The caches below are transient, so a deserialized element has them null until
 * updateRelationships and doSmartLink rebuild them.
 */
public abstract class VolumeElement extends SpatialStructure implements Serializable, Cloneable {

  /**
   * Supplies the display name in singular or plural form.
   */
  public String getReadableClassName(boolean plural) {
    return plural ? "VolumeElements" : "VolumeElement";
  }

  ///////////////////////////////////////////////////////////////////////////
  // Data
  ///////////////////////////////////////////////////////////////////////////
  static final long serialVersionUID = 1L;
  /**
   * Stored as a clone owned by this element and also kept in compartments. When it is null,
   * couldContain returns false, and updateSinkLinks fails inside its try block and only reports
   * it.
   */
  protected Compartment   primaryAbioticCompartment = null;
  /**
   * Top-level compartments only. A CompositeCompartment stays here as one entry, and
   * getLeafCompartments and getAllCompartments flatten it on demand.
   */
  protected DList         compartments;
  /**
   * Stays null until findNeighbors fills it. getNeighbors and hasNeighbor recompute it whenever it
   * is null or the environment is flagged for a relationship update.
   */
  protected DList         neighbors = null;
  /**
   * Reset to null on every clone, so getBoundaryFor needs createBoundaries to have run on that
   * instance first.
   */
  protected HashMap       boundaries = null;  // keys are VolumeElements,
                                              // values are Boundaries
  protected OutdoorEnvironment outdoorEnvironment;
  /**
   * Sinks this element sends to. updateSinkLinks disables and drops any sink for which no
   * algorithm exists from the primary abiotic compartment.
   */
  protected DList         sinks = new DList();
  /**
   * Category of each leaf compartment, in the same order as getLeafCompartments, so comptCats[i]
   * belongs to leafCompartments.at(i). It lives only between doSmartLink and finishSmartLink.
   */
  private transient Category[] comptCats;
  /**
   * Maps each sending compartment to the Array of algorithms already placed on links out of it
   * during the current linking pass.
   */
  private transient HashMap usedBySender;
  /**
   * Maps each receiving compartment to the Array of algorithms already placed on links into it
   * during the current linking pass.
   */
  private transient HashMap usedByReceiver;
  /**
   * Whether this element is interior rather than surface. Clones copy it.
   */
  private boolean isInterior = false;

  /**
   * Name under which the volume formula property is registered.
   */
  public final static String VOLUME_PROPERTY = "volume";

  /**
   * Describes the volume property as a Double in m3, evaluated through the formula set in the
   * name-only constructor.
   */
  private static final PropertyType volumeType =
    new PropertyType ( VOLUME_PROPERTY, "The volume of the volume element in m3.", "Double",
                    "", "m3", "", "", false );

  ///////////////////////////////////////////////////////////////////////////
  // Constructors and clone
  ///////////////////////////////////////////////////////////////////////////
  public VolumeElement ( String name, Compartment primaryAbioticCompartment, OutdoorEnvironment oe )
  {
    // Delegating first installs the volume formula property before any compartment is attached.
    this(name);

    // Only this constructor creates the list. An element built with the name-only constructor has
    // compartments null until something else sets it.
    compartments = new DList();
    if (primaryAbioticCompartment != null) {
      try {
        // The caller's compartment is cloned and re-parented so it is never shared between
        // elements. If cloning throws, the exception is printed and the field stays null.
        this.primaryAbioticCompartment =
          (Compartment) primaryAbioticCompartment.clone();
        this.primaryAbioticCompartment.setParent(this);
      } catch (Exception exc) {
        DebugHelper.printThrowable (exc);
      }
      compartments.add( this.primaryAbioticCompartment  );
    }

    // Assigned directly rather than through setParent, so building an element does not raise the
    // environment's need-to-update flag.
    this.outdoorEnvironment = oe;
  }

  public VolumeElement(String name)
  {
    super(name);
    try {
      // The volume is a formula evaluated on demand, not a stored number. A failure here is
      // treated as a programming error and only asserted.
      setProperty ( new FormulaProperty( "", volumeType, "", "volume()"));
    }
    catch ( InvalidPropertyValueException  e ) {
      DebugHelper.debugAssert(false, e.toString());
    }

  }
  // clone should copy compartments and outdoor environment
  public Object clone() throws CloneNotSupportedException
  {
    // super.clone copies field references, so each field that must not be shared with the original
    // is replaced below.
    VolumeElement newObject = (VolumeElement) super.clone();
    // The copy gets its own compartment list from deepCloneList, with the copy passed as the new
    // owner.
    newObject.compartments = deepCloneList (compartments, newObject, null, false);

    // find the new primaryAbioticCompartment among the cloned compartments
    boolean foundPAC = false;
    // Locates the clone that equals the original primary compartment. If none matches, the copy
    // keeps the original reference that super.clone copied.
    DListIterator i = newObject.compartments.begin();
    while (!i.atEnd() && !foundPAC)
    {
  	  Compartment thisCompt = (Compartment)i.get();
      if (thisCompt.equals(primaryAbioticCompartment)) {
        newObject.primaryAbioticCompartment = thisCompt;
        foundPAC = true;
      }
      i.advance();
    }

    // Shared tail of both clone paths. It resets per-instance caches and copies the interior flag
    // and environment reference.
    finishClone(newObject);
    return newObject;
  }

  /**
   * Clone used when a whole structure is copied. oldToNew relates originals to copies, and both
   * compartments and sinks are deep-cloned through it.
   */
  public Object cloneSS(HashMap oldToNew)
                 throws CloneNotSupportedException {
    VolumeElement newObject = (VolumeElement) super.clone();
    newObject.compartments = deepCloneList (compartments, newObject,
                                            oldToNew, true);
    newObject.sinks = deepCloneList (sinks, newObject, oldToNew, true);
    // The new primary compartment is looked up in oldToNew. If the original has no entry, the copy
    // ends up with null.
    Compartment newPAC = (Compartment) oldToNew.get(primaryAbioticCompartment);
    newObject.primaryAbioticCompartment = newPAC;
    finishClone(newObject);
    return newObject;
  }

  /**
   * Boundaries, categories and usage caches are left null on the copy so they are rebuilt for its
   * own position. The environment reference is shared, not copied.
   */
  private void finishClone(VolumeElement newObject) {

    try {
      // getCopyOfNeighbors may run findNeighbors first if the neighbor list is missing or stale.
      // Any exception from that is printed and the remaining steps still run.
      neighbors = getCopyOfNeighbors();
      sinks = getCopyOfSinks();
    }
    catch ( Exception exc ) {
      DebugHelper.printThrowable (exc);
    }

    // A copy starts without boundaries. createBoundaries must run on it before getBoundaryFor is
    // used.
    newObject.boundaries = null;
    newObject.comptCats = null;
    newObject.isInterior = isInterior;
    newObject.usedByReceiver = null;
    newObject.usedBySender = null;
    newObject.outdoorEnvironment = outdoorEnvironment;
  }

  ///////////////////////////////////////////////////////////////////////////
  // public abstract methods
  ///////////////////////////////////////////////////////////////////////////
  public abstract void getVolumeAndTime(ValueContext vc,
                                        ValueAndTime vat)
                                        throws UnsetPropertyException,
                                             PropertyNotFoundException,
                                             InvalidPropertyValueException;

  /**
   * Implementations must leave the neighbors field set. getNeighbors and hasNeighbor return or
   * search it right after calling this.
   */
  abstract void findNeighbors(ValueContext vc)
                              throws UnsetPropertyException,
                                       PropertyNotFoundException,
                                       InvalidPropertyValueException,
                                       TRIMException;

  /**
   * Tells whether this element's geometry is independent of time.
   */
  public abstract boolean isTimeInvariant();

  /**
   * Compares vertical placement against another element in the given context and returns an int
   * result.
   */
  public abstract int isDirectlyAboveOrBelow(VolumeElement other,
                                             ValueContext vc)
                                             throws UnsetPropertyException,
                                                    PropertyNotFoundException,
                                                    InvalidPropertyValueException;

  ///////////////////////////////////////////////////////////////////////////
  // main internal functions
  ///////////////////////////////////////////////////////////////////////////
  /* package */Array updateRelationships(Box changedBoundingBox, ValueContext vc)
                 throws UnsetPropertyException,
                        PropertyNotFoundException,
                        InvalidPropertyValueException,
                        TRIMException {
    // changedBoundingBox is currently just ignored.

    // re-initialize helpful caches for smart-linking:
    if ( usedBySender == null )
      usedBySender = new HashMap();
    else
      usedBySender.clear();

    // Both usage caches are created or emptied here, before updateSinkLinks, because
    // addAlgorithmsToLink writes into them and would fail on null maps.
    if ( usedByReceiver == null )
      usedByReceiver = new HashMap();
    else
      usedByReceiver.clear();


    // Neighbors are refreshed before boundaries are built for them.
    findNeighbors(vc);

    // Collects the (link, SSI) pairs of any links newly created while linking sinks.
    Array sinkLinkSSIPairs = new Array();
    updateSinkLinks(sinkLinkSSIPairs);

    // update the boundaries between VolumeElements and Compartments
    createBoundaries(vc);
    // Runs after createBoundaries so each compartment is handed this element with its rebuilt
    // boundaries.
    setAllBoundaries();  // set in Compartments

    // The caller receives the new link pairs. This method does not register them anywhere itself.
    return sinkLinkSSIPairs;
  }

  /**
   * Cuts this element loose from its environment without returning an undo command.
   */
  public void disconnect()
  {
    // The environment is flagged before its reference is cleared, since afterwards it can no
    // longer be reached.
    if ( outdoorEnvironment != null)
    {
      outdoorEnvironment.setNeedToUpdateRelationships();
    }
    compartments   = null;
    neighbors = null;
    outdoorEnvironment = null;
    primaryAbioticCompartment = null;
  }

  /**
   * Undoable removal. Every step that yields a reverse command adds it to one CompositeCommand,
   * and the position reported by the environment becomes the result.
   */
  public CommandResult removeCmd() {
    Array inverseArray = new Array();
    Object position = null;

    if ( outdoorEnvironment != null ) {
      CommandResult veResult = outdoorEnvironment.removeVolumeElementCmd( this );
      // The environment's reverse command puts this element back at its old place.
      inverseArray.add( veResult.getReverse() ); // restore link to outdoor environment
      position = veResult.getResult();
      // The remaining elements must recompute neighbors and boundaries without this one.
      outdoorEnvironment.setNeedToUpdateRelationships();
    }

    // remove compartments: (should this use removeCompartmentCmd instead?)
    DListIterator c = compartments.begin();
    // Each top-level compartment removes itself. Only non-null reverses are kept, so the composite
    // inverse contains only steps that can be undone.
    while ( !c.atEnd() ) {
      Compartment compt = (Compartment) c.get();
      CommandResult result = compt.removeCmd();
      if ( result.getReverse() != null )
        inverseArray.add ( result.getReverse() );
      c.advance();
    }

    CompositeCommand inverse =
      new CompositeCommand( inverseArray );
    // position stays null when there was no environment to remove from.
    return new CommandResult( inverse, position, true );
  }

  /* package */void setParent(PropertiedObject parent)
  {
    // Only an OutdoorEnvironment may own a volume element. Attaching flags the environment so
    // relationships are recomputed.
    DebugHelper.debugAssert(parent instanceof OutdoorEnvironment);
    outdoorEnvironment = (OutdoorEnvironment) parent;
    if ( outdoorEnvironment != null )
      outdoorEnvironment.setNeedToUpdateRelationships();
  }

  /**
   * The owning environment, or null after disconnect.
   */
  public PropertiedObject getParent()
  {
    return outdoorEnvironment;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Compartment methods
  ///////////////////////////////////////////////////////////////////////////
  protected DList getCompartments()
  {
    // Returns the live list, not a copy, so changes made by callers affect this element.
    return compartments;
  }

  /**
   * The compartment used as sender for all sink links.
   */
  public Compartment getPrimaryAbioticCompartment() {
    return primaryAbioticCompartment;
  }

  /**
   * Subclasses use this to reach environment-wide data.
   */
  protected OutdoorEnvironment getOutdoorEnvironment()
  {
    return outdoorEnvironment;
  }

  /**
   * Delegates to addObjectToListCmd with the name of the inverse method, so the returned command
   * undoes the add through removeCompartmentCmd.
   */
  public CommandResult addCompartmentCmd( Compartment newCompartment, Boolean doClone,
                                          Integer index ) {
    return
     addObjectToListCmd( compartments, newCompartment, doClone, index,
                         "removeCompartmentCmd" );
  }

  /**
   * Undoable removal of a top-level compartment. For example, removing the compartment at index 2
   * yields inverse addCompartmentCmd(c, FALSE, 2) and result 2.
   */
  public CommandResult removeCompartmentCmd( Compartment compartment ) {

    int index = compartments.indexOf(compartment);
    // Absent compartment: nothing is removed and both inverse and result are null.
    if ( index < 0 )
      return new CommandResult( null, null, true );

    // doClone is FALSE so undo reinserts the same object at its old index instead of a copy.
    AtomicCommand inverse =
      new AtomicCommand( this, "addCompartmentCmd",
                         compartment, Boolean.FALSE,
                         new Integer( index ));

    compartments.remove( compartment );

    return new CommandResult( inverse, new Integer( index ), true );
  }



  /**
   * A compartment fits only if its acceptableAbiotic category includes the primary abiotic
   * compartment's category.
   */
  protected boolean couldContain( Compartment compartment )
  {
    if (primaryAbioticCompartment == null)
      return false;

    // Any failure, such as a missing or unset category property, is reported as cannot contain.
    try {
      // get acceptable category of compartment
      Category pacCategory = primaryAbioticCompartment.getCategoryProperty("category", null);
      Category acceptableCategory = compartment.getCategoryProperty("acceptableAbiotic", null);
     // For example, if acceptableAbiotic covers a soil category and the primary compartment is in
     // it, the result is true; otherwise it is false.
     if (acceptableCategory.includes(pacCategory)) {
        return true;
      } else {
        return false;
      }
    } catch (Exception exc) {
      return false;
    }
  }



  /**
   * Compares by identity, so an equal but distinct clone does not count.
   */
  public boolean isPrimaryAbioticCompartment(Compartment c)
  {
    if( primaryAbioticCompartment == c)
      return true;

    return false;
  }



  ///////////////////////////////////////////////////////////////////////////
  // Link methods
  ///////////////////////////////////////////////////////////////////////////
  protected void updateSinkLinks(Array linkSSIPairs) {
    // Without the environment's algorithm maps, no links can be chosen, so sinks are left
    // unchanged.
    if ( ! outdoorEnvironment.mapsAreAvailable() ) {
      return;
    }

    Link link = null;
    // All sink links start from the primary abiotic compartment.
    Compartment sender = primaryAbioticCompartment;

    // Sinks to drop are gathered first and removed after the scan, so the list being walked is not
    // changed mid-iteration.
    DList removeSinks = new DList(); // sinks to be removed

    try {
      Category pacCategory = sender.getCategoryProperty("category", null);
      DListIterator s = sinks.begin();
      while ( !s.atEnd() ) {
        Sink sink = (Sink) s.get();

        // get link to sink, use sender and receiver to find algorithms to add:
        Compartment receiver = sink.getPrimaryAbioticCompartment();
        // Candidate algorithms depend on the sender and receiver categories and on the sink's
        // recorded relationship to this element.
        Array algorithms =
          Algorithm.getAlgorithmsFor(outdoorEnvironment,
                                     pacCategory,
                                     receiver.getCategoryProperty("category", null), /* receiver */
                                     false,/* not default */
                                     sink.getVERelationshipToSink() );
        if ( algorithms.size() > 0 ) {
          // Reuses or creates the sender-to-sink link, adds the algorithms, and records them in
          // the usage caches.
          link = addAlgorithmsToLink( sender, receiver, linkSSIPairs, algorithms );
        } else {
          DebugHelper.printDebugMsg(2, new StringBuffer("No algorithms available from ").
                         append(sender).append(" to ").append(receiver).append(" - disabling sink").toString());

          // A sink that no algorithm can reach is disabled rather than left with an empty link.
          removeSinks.add( sink );
        }

        s.advance();
      } // end while

      // disable and remove the sinks that have no algorithms:
      DListIterator s1 = removeSinks.begin();
      // Disabled sinks also leave the sinks list, so later passes and initializeForSimulation skip
      // them.
      while ( !s1.atEnd() ) {
        Sink rsink = (Sink) s1.get();
        rsink.setEnabled( false );
        sinks.remove( rsink );
        s1.advance();
      }

    } catch(Exception exc) {
      // Any failure aborts the rest of the pass, is printed and then asserted, and is not
      // rethrown.
      exc.printStackTrace();
      DebugHelper.debugAssert(false, new StringBuffer().append("updateSinkLinks: ").append(exc.toString()).toString());
    }
  }


  // returns link SSI pairs
  protected Array doSmartLink(boolean bothWays, MessageAccumulator warnings)
            throws UnsetPropertyException, PropertyNotFoundException,
                   InvalidPropertyValueException, TRIMException {
    // Must run after updateRelationships, because it reads neighbors and writes into the usage
    // caches created there.
    Link link = null;
    Pair linkSSIPair = null;
    Array linkSSIPairs = new Array();
    // Smart linking works on leaves, so the children of composite compartments are linked
    // individually.
    DList leafCompartments = getLeafCompartments();

    // Fills comptCats in the same order as leafCompartments, so index i gives each compartment's
    // category.
    setCompartmentCategoriesArray( leafCompartments );

    ///////////////////////////////////////
    // for each compartment get the sender
    ///////////////////////////////////////
    for (int i = 0; i < leafCompartments.size(); i++) {

      // Every leaf is treated in turn as the sender, and as the receiver when bothWays is set.
      Compartment sender = (Compartment)leafCompartments.at(i);
      // Existing user-made output links receive whatever algorithms fit their sender and receiver
      // categories.
      DListIterator l = sender.getOutputLinks().begin();

      //////////////////////////////////////////////////
      // for each OUTPUT link from the current sender
      //////////////////////////////////////////////////
      while ( !l.atEnd() ) {
        Link existingLink = (Link) l.get();

        // don't want to add algorithms to links created by smart linking
        if ( existingLink.wasAutomaticallyAdded() ) {
          // Links made by smart linking are skipped here. finishSmartLink deals with algorithms
          // still missing after this pass.
          l.advance();
          continue; // we'll handle added links later
        }

        Compartment receiver = (Compartment) existingLink.getReceiver();
        // comptCats[i] is the sender's category, taken from the cache instead of read again.
        findAndAddAlgorithms( sender, receiver,
                              // the sender's category and the receiver's category
                              comptCats[i],
                              receiver.getCategoryProperty("category", null),
                              linkSSIPairs, warnings );
        l.advance();
      }

      //////////////////////////////////////////////////
      // for each INPUT link to the current compartment
      //////////////////////////////////////////////////
      if (bothWays) {
        // With bothWays, manual links coming into this compartment are also filled, with this
        // compartment as receiver.
        DListIterator l1 = sender.getInputLinks().begin();
        while ( !l1.atEnd() ) {
          Link existingLink = (Link) l1.get();
          // don't want to add algorithms to links created by smart linking
          if ( ! existingLink.wasAutomaticallyAdded() ) {
            findAndAddAlgorithms( existingLink.getSender(), sender,
                                  // the link sender's category and the compartment's category
                                  existingLink.getSender().getCategoryProperty("category", null),
                                  comptCats[i],
                                  linkSSIPairs, warnings );
          }
          l1.advance();
        }
      }

      // determine if the sender compartment is biotic or nonbiotic
      boolean senderIsBiotic = sender.getBooleanProperty("isBiotic", null);

      //////////////////////////////////////////////////
      // loop over the other compartments
      /////////////////////////////////////////////////
      for ( int j=0; j < leafCompartments.size(); j++ )
      {
        // j covers every leaf including i itself. Whether a pair receives algorithms, or a link,
        // depends only on what getAlgorithmsFor returns for it.
        Compartment receiver = (Compartment)leafCompartments.at(j);
        findAndAddAlgorithms( sender, receiver,
                              comptCats[i],
                              comptCats[j],
                              linkSSIPairs, warnings );
      } // end for each compartment

      // loop over the neighbor compartments ONLY if the sender is nonbiotic
      if (!senderIsBiotic) {
        // Only a non-biotic sender is linked across to neighbor elements. The neighbors field is
        // read directly, so findNeighbors must already have run.
        for ( int n=0; n < neighbors.size(); n++ )
        {
          VolumeElement neighbor = (VolumeElement) neighbors.at(n);
          DListIterator j = neighbor.getLeafCompartments().begin();

          while ( !j.atEnd() ) {
            // Only non-biotic compartments of neighbors can receive a cross-element link.
            Compartment receiver = (Compartment) j.get();

            // only link to the receiver if it is nonbiotic
            if (!receiver.getBooleanProperty("isBiotic", null)) {
              // get receivers category
              Category receiverCat = receiver.getCategoryProperty("category", null);

              // from this sender to other
              findAndAddAlgorithms( sender, receiver,
                                    comptCats[i],
                                    receiverCat,
                                    linkSSIPairs, warnings );

              // Adds the reverse direction for the same pair, using the receiver's category as
              // sender.
              if (bothWays)
                // from the other back to this one
                findAndAddAlgorithms( receiver, sender,
                                      receiverCat,
                                      comptCats[i],
                                      linkSSIPairs, warnings );
            }
            j.advance();
          } // end for each compartment of neighbor
        } // end for each neighbor
      } // end if the sender is not biotic
    } // end for each compartment


    // The pairs of links newly created during this pass.
    return linkSSIPairs;
  }

  /**
   * Looks up algorithms for the two categories and the relationship between the compartments. A
   * link is created or extended only if at least one exists.
   */
  private void findAndAddAlgorithms( Compartment sender, Compartment receiver,
                                     Category senderCategory, Category receiverCategory,
                                     Array linkSSIPairs, MessageAccumulator warnings )
                               throws UnsetPropertyException,
                                      PropertyNotFoundException,
                                      InvalidPropertyValueException,
                                      TRIMException {

    Array algorithms =
      Algorithm.getAlgorithmsFor( outdoorEnvironment, senderCategory, receiverCategory,
                                  false, // not default
                                  Compartment.getRelationshipBetween(sender, receiver) );

    // An empty result leaves the pair unlinked and adds nothing to the usage caches.
    if ( algorithms.size() > 0 ) {
      addAlgorithmsToLink( sender, receiver, linkSSIPairs, algorithms );
    }
  }

  // For each compartment, fill comptCats array with the corresponding category
  private void setCompartmentCategoriesArray(DList compartments) throws UnsetPropertyException,
                                             PropertyNotFoundException, InvalidPropertyValueException {

    // Rebuilds the array sized to the given list. k tracks the list position so entries line up by
    // index.
    Compartment thisCompt = null;
    comptCats = new Category[compartments.size()];

    int k = 0;
    DListIterator i = compartments.begin();
    while (!i.atEnd()) {
      thisCompt = (Compartment)i.get();
      // Reading the category may throw, and the exception propagates out of doSmartLink.
      comptCats[k] = thisCompt.getCategoryProperty("category", null);
      k++;
      i.advance();
    } // end for each compartment
  }

  /**
   * finish smart linking - look for algorithms between interior compartments
   * these compartments must be adjacent to each other and at this level
   * of the hierarchy
   */
  protected Array finishSmartLink( MessageAccumulator warnings )
            throws UnsetPropertyException, PropertyNotFoundException,
                   InvalidPropertyValueException, TRIMException {
    // Second linking pass. It must follow doSmartLink in the same cycle, since it needs comptCats
    // and the usage caches.
    Array linkSSIPairs = new Array();

    DList leafCompartments = getLeafCompartments();

    // Both maps are keyed by category. fromToMap gives algorithms where that category sends, and
    // toFromMap where it receives.
    HashMap fromToMap = outdoorEnvironment.getAlgorithmFromToMap();
    HashMap toFromMap = outdoorEnvironment.getAlgorithmToFromMap();

    // for each compartment, get list of available algorithms.
    // check against usedBySender and usedByReceiver arrays
    // that store which algorithms are used in links out of and into the compartment
    DebugHelper.debugAssert(comptCats.length == leafCompartments.size(), "finishSmartLink: length of comptCats does not match leaf compartments");


    // The index i lines up with comptCats because both come from getLeafCompartments in the same
    // order.
    for ( int i=0; i < leafCompartments.size() ; i++ )
    {
      Compartment compt = (Compartment) leafCompartments.at( i );
      boolean comptIsBiotic = compt.getBooleanProperty("isBiotic", null);

      // Only biotic compartments get this second search for unused algorithms.
      if (comptIsBiotic)
      {
        // check algorithms with this compartment as sender
        checkUnusedAlgorithms( fromToMap, compt, comptCats[i], true,
                               linkSSIPairs, warnings );

        // check algorithms with this compartment as receiver
        checkUnusedAlgorithms( toFromMap, compt, comptCats[i], false,
                               linkSSIPairs, warnings );
      }
    }

    // done with the smart linking caches - clean up
    usedByReceiver = null;
    // After the caches are cleared, another finishSmartLink needs a new updateRelationships and
    // doSmartLink first.
    usedBySender = null;
    comptCats = null;

    return linkSSIPairs;
  }

  /**
   * check for algorithms that haven't been used in all smart link traversals
   * so far, with the compartment in the given role (sender or receiver).
   * for each unused algorithm, link it if exactly one compartment of the
   * neighbors matches; otherwise add a warning.
   */
  private void checkUnusedAlgorithms( HashMap availableMap, Compartment compt,
                                      Category comptCategory, boolean comptIsSender,
                                      Array linkSSIPairs, MessageAccumulator warnings )
                 throws UnsetPropertyException, PropertyNotFoundException,
                        InvalidPropertyValueException
  {
    // For each algorithm the category could use in the given role but that no link of this
    // compartment carries yet, the algorithm is linked when a single neighbor compartment fits,
    // and otherwise a warning is added.
    Array algorithmsUsed = null;

    if ( comptIsSender ) {
      // get list of algorithms used by compartment as sender
      algorithmsUsed = (Array) usedBySender.get( compt );
      // A compartment with no recorded links counts as having used no algorithms, so all of its
      // available algorithms are candidates.
      if (algorithmsUsed == null)
        algorithmsUsed = new Array();
    } else {
      // get list of algorithms used by compartment as receiver
      algorithmsUsed = (Array) usedByReceiver.get( compt );

      // if the compartment is not in the list, treat as if it has no algorithms yet:
      if (algorithmsUsed == null)
        algorithmsUsed = new Array();
    }

    // get the available algorithms for this compartment's category
    Array availableAlgorithms = (Array) availableMap.get( comptCategory );

    // check for any algorithms that haven't been used yet
    ArrayIterator a = availableAlgorithms.begin();
    // availableMap must hold an entry for comptCategory, because iteration starts on the fetched
    // Array without a null check.
    while ( !a.atEnd() ) {
      Algorithm alg = (Algorithm) a.get();

      // check if algorithm is in usedBy array
      if ( algorithmsUsed.indexOf( a.get() ) < 0 ) {
        // get list of other compartments that can be linked with this algorithm
        Array matchingCompartments = findMatchingCompartments( compt, comptCategory, neighbors, alg, comptIsSender );

        // Matches are searched only among neighbor elements. For example, two matching neighbor
        // compartments give an ambiguity warning, one gives a link, and none gives a no-match
        // warning.
        if ( matchingCompartments.size() > 1 ) {
          // too many to know which to use
          warnings.add( "Multiple Compartments Match",
                        new StringBuffer("For algorithm ").append(alg.getName()).
		        append(", \nmultiple compartments can be linked to ").
			append( (comptIsSender) ? "sending" : "receiving" ).append(" compartment ").
                        append(compt.toString()).append("\nso algorithm could not be smart linked").toString() );
        }
        else if ( matchingCompartments.size() == 1 ) {
          // make a link in the correct direction
          if ( comptIsSender )
            addAlgorithmsToLink( compt, (Compartment) matchingCompartments.at(0),
                                 linkSSIPairs, new Array( 1, alg ));
          else
            addAlgorithmsToLink( (Compartment) matchingCompartments.at(0), compt,
                                 linkSSIPairs, new Array( 1, alg ));
        }
        else {
          // if there's none, notify user
          warnings.add( "No Compartments Match",
                        new StringBuffer("For algorithm ").append(alg.getName()).
		        append(", \nno compartments can be linked to compartment ").
			append(compt.toString()).append("\nso algorithm could not be smart linked").toString() );
        }
      }
      // Moves to the next available algorithm whatever the outcome for this one.
      a.advance();
    } // end while
  }

  // when we add to link, update arrays that show which
  // compartments are being used by which algorithms
  private void updateAlgorithmsUsed( Compartment sender, Compartment receiver, Array newAlgorithms ) {
    // Each compartment's Array is created on first use and stored in the map.
    Array senderAlgs = (Array) usedBySender.get( sender );
    if ( senderAlgs == null ) {
      senderAlgs = new Array();
      usedBySender.add( sender, senderAlgs );
    }
    Array receiverAlgs = (Array) usedByReceiver.get( receiver );
    if ( receiverAlgs == null ) {
      receiverAlgs = new Array();
      usedByReceiver.add( receiver, receiverAlgs );
    }
    ArrayIterator i = newAlgorithms.begin();
    // Duplicates are skipped. For example, adding [A, B] after [A] leaves both lists as [A, B].
    while ( !i.atEnd() ) {
      Object alg = i.get();
      if ( receiverAlgs.indexOf( alg ) < 0 )
        receiverAlgs.add(alg);
      if ( senderAlgs.indexOf( alg ) < 0 )
        senderAlgs.add(alg);
      i.advance();
    }
  }

  /**
   * Returns every leaf compartment of the given elements that the algorithm's criteria accept as
   * the other end. The argument order depends on whether compt sends or receives.
   */
  private Array findMatchingCompartments( Compartment compt, Category comptCategory, DList volumeElements,
                                          Algorithm alg, boolean comptIsSender)
          throws UnsetPropertyException, PropertyNotFoundException,
                 InvalidPropertyValueException {
    Array matchingCompartments = new Array();

    for ( DListIterator i = volumeElements.begin(); !i.atEnd(); i.advance() ) {
      VolumeElement ve = (VolumeElement)i.get();
      for ( DListIterator j = ve.getLeafCompartments().begin(); !j.atEnd(); j.advance() ) {
        // check the algorithm criteria
        Compartment otherCompt = (Compartment) j.get();
        Category otherCat = otherCompt.getCategoryProperty("category", null);

        if (comptIsSender) {
          // compt is the sender here, so its category comes first and the relationship is measured
          // from compt to the other.
          if ( Algorithm.matchesCriteria( alg, comptCategory, otherCat, false, Compartment.getRelationshipBetween(compt, otherCompt) ))
            matchingCompartments.add( otherCompt );
        }
        else {
          // compt is the receiver here, so the other compartment's category and relationship come
          // first.
          if ( Algorithm.matchesCriteria( alg, otherCat, comptCategory, false, Compartment.getRelationshipBetween(otherCompt, compt) ))
          matchingCompartments.add( otherCompt );
        }
      }
    }
    return matchingCompartments;
  }

  /**
   * Reuses any existing output link from sender to receiver, manual or automatic, before making a
   * new one.
   */
  private Link addAlgorithmsToLink( Compartment sender, Compartment receiver, Array linkSSIPairs, Array algorithms ) {
    Link link = sender.getOutputLinkTo( receiver );

    if ( link == null ) {
      // then there is none, so add a named link:
      link = new Link(new StringBuffer().append("from ").append(
          sender.getName()).append(", to ").append(receiver.getName()).
                      toString());
      // When connect returns a pair, the pair is passed back to the caller and the link is marked
      // automatic so doSmartLink's existing-link loops skip it later.
      Pair linkSSIPair = link.connect( sender, -1, receiver, -1 );
      if (linkSSIPair != null)
      {
        linkSSIPairs.add( linkSSIPair );
        link.setWasAutomaticallyAdded( true );
      }
    }

    // Algorithms are added even to manual links, and the usage caches are updated for every link
    // touched.
    link.addAlgorithmsCmd( algorithms );
    // update arrays that show which compartments are being used by which algorithms
    updateAlgorithmsUsed( sender, receiver, algorithms );
    // The link that received the algorithms, whether it was found or created.
    return link;
  }

  /**
   * Returns a new list in which each composite is replaced by its leaves in place. Composites
   * themselves never appear in it.
   */
  public DList getLeafCompartments()
  {
    boolean hasComposite = false;
    DList allCompartments = new DList();
    DListIterator i = compartments.begin();
    while (!i.atEnd())
    {
      Object c = i.get();
      if ( c instanceof CompositeCompartment ) {
        hasComposite = true;
        DList leaves = ((CompositeCompartment) c).getLeafCompartments();
        allCompartments.insert( allCompartments.end(), leaves.begin(), leaves.end() );
      }
      else
        allCompartments.add(c);
      i.advance();
    }

    return allCompartments;
  }

  public void getOutputLinks( DList olinks )
  {
    // Appends the output links of each top-level compartment into the caller's list. This method
    // does not clear the list first.
    DListIterator c = compartments.begin();
    while (!c.atEnd())
    {
      Compartment compt = (Compartment) c.get();
      compt.getOutputLinks ( olinks );
      c.advance();
    }
  }

  public void getInputLinks( DList ilinks )
  {
    // Appends input links the same way into the caller's list.
    DListIterator c = compartments.begin();
    while (!c.atEnd())
    {
      Compartment compt = (Compartment) c.get();
      compt.getInputLinks ( ilinks );
      c.advance();
    }
  }

   /**
    * Unlike getLeafCompartments, composites are kept, each placed after its descendants. For
    * example, composite C with children a and b yields a, b, C.
    */
   public DList getAllCompartments() {
    DList allCompartments = new DList();
    DListIterator i = compartments.begin();
    DList leaves;
    while (!i.atEnd()) {
      Object c = i.get();
      if (c instanceof CompositeCompartment) {
        leaves = extractCompartments((CompositeCompartment) c);
        allCompartments.insert(allCompartments.end(), leaves.begin(),
                               leaves.end());
      }
      allCompartments.add(c);
      i.advance();
    }
    return allCompartments;
  }

  /**
   * Recursive flattening in which every child is added after its own nested descendants, so nested
   * composites also appear in the result.
   */
  protected DList extractCompartments(CompositeCompartment c) {
    DList results = new DList();
    DList children = c.getCompartments();
    DListIterator i = children.begin();
    DList next;
    while (!i.atEnd()) {
        Compartment cmp = (Compartment)i.get();
        if (cmp instanceof CompositeCompartment) {
            next = extractCompartments((CompositeCompartment) cmp);
            results.insert(results.end(), next.begin(),
                           next.end());
        }
        results.add(i.get());
        i.advance();
    }
    return results;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Sink methods
  ///////////////////////////////////////////////////////////////////////////
  abstract void createSinks(ValueContext vc)
                            throws TRIMException,
                                   UnsetPropertyException,
                                   PropertyNotFoundException,
                                   InvalidPropertyValueException;

  /**
   * Asks each sink to remove itself and discards the undo commands, so this cannot be reversed.
   */
  void cleanUpSinks() {
    // remove all sinks:
    DListIterator i = sinks.begin();
    while (!i.atEnd()) {
      Sink s = (Sink) i.get();
      s.removeCmd();
      i.advance();
    }
    // Empties the list after the loop instead of removing entries during the walk.
    sinks.clear();

  }


  // remove the sinks that have no input links
  void removeExcessSinks() {
    sinks.size();

    // Keeps only sinks that have at least one input link. Each removed sink is asked to remove
    // itself first.
    DListIterator sl = sinks.begin();
    while (!sl.atEnd()) {
        Sink s1 = (Sink)sl.get();
        if (!s1.hasInputLinks()) {
            s1.removeCmd();
            sinks.remove(s1);
        }
        sl.advance();
    }

  } // end removeExcessSinks

  ///////////////////////////////////////////////////////////////////////////
  // Neighbor methods and other utilities
  ///////////////////////////////////////////////////////////////////////////
  protected DList getNeighbors()
     throws UnsetPropertyException, PropertyNotFoundException,
         InvalidPropertyValueException, TRIMException {
    // Lazy refresh that uses the environment's starting context when the list is missing or the
    // environment is flagged.
    if (neighbors == null ||
        outdoorEnvironment.getNeedToUpdateRelationships() )
      findNeighbors(outdoorEnvironment.getStartingContext());
    return neighbors;
  }

  /**
   * Uses the same lazy refresh as getNeighbors before checking membership with contains.
   */
  public boolean hasNeighbor( VolumeElement ve )
            throws UnsetPropertyException, PropertyNotFoundException,
                   InvalidPropertyValueException, TRIMException {

    // find the neighbors if they have not been found yet or are out of date:
    if ( neighbors == null ||
        outdoorEnvironment.getNeedToUpdateRelationships() )
      findNeighbors( outdoorEnvironment.getStartingContext() );

    // check the list for the passed SS
    return neighbors.contains( ve );
  }



  public DList getCopyOfNeighbors()
     throws UnsetPropertyException, PropertyNotFoundException,
         InvalidPropertyValueException, TRIMException {
     // Returns a clone of the list after any needed refresh, so the element's own neighbor list is
     // not handed out.
     return (DList)getNeighbors().clone();
  }

  protected DList getSinks()
  {
    return sinks;
  }

  public DList getCopyOfSinks() {
    // Clone of the sink list. No refresh happens here.
    return (DList)sinks.clone();
  }

  // clones and casts results:
  public DList getCopyOfCompartments()
  {
    // Clone of the top-level list. Composites are not expanded.
    return (DList) compartments.clone();
  }

  /**
   * Leaf compartments are initialized first, then sinks, all with the same simulation, scenario
   * and collectors.
   */
  public void initializeForSimulation(Simulation simulation,
                                      Scenario scenario,
                                      HashSet newPropSet,
                                      HashSet propertyTypes,
                                      Array unsetObjects,
                                      Array unsetProperties)
  {
    // initialize configured leaf compartments:
    DList leafs = getLeafCompartments();
    // Times are taken in milliseconds with System.currentTimeMillis.
    long startCompts = System.currentTimeMillis();
    for ( Enumeration e = leafs.elements(); e.hasMoreElements(); )
    {
      Compartment comp = (Compartment) e.nextElement();
      comp.initializeForSimulation( simulation, scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties );
    }
    long startSinks = System.currentTimeMillis();
    // The compartment phase's elapsed milliseconds are added to a shared counter.
    compInitTime += (startSinks - startCompts);
    // initialize sinks:
    for (Enumeration e = sinks.elements(); e.hasMoreElements();)
    {
      Sink sink = (Sink) e.nextElement();
      sink.initializeForSimulation( simulation, scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties );
    }
    // Sink initialization time is added to its own shared counter.
    sinkInitTime += (System.currentTimeMillis() - startSinks);
  }
  /**
   * Static, so these sum over every volume element and every call. Nothing in this class resets
   * them.
   */
  public static long compInitTime = 0l;
  public static long sinkInitTime = 0l;

  /**
   * Points the copy's neighbors and sinks at their copies through oldToNew. It returns false on
   * the first original with no copy, leaving the lists partly built.
   */
  protected boolean finishOEClone(HashMap oldToNew, Object oldObject) {
    // this is where the neighbors and sinks get set
    VolumeElement oldVE = (VolumeElement) oldObject;

    // neighbor list becomes a list of clones
    neighbors = new DList();
    // Iterates the original's neighbor list, so the original must already have its neighbors set.
    DListIterator n = oldVE.neighbors.begin();
    while ( !n.atEnd() ) {
      Object oldNeighbor = n.get();
      Object newNeighbor = oldToNew.get( oldNeighbor );
      if (newNeighbor == null) {
        System.out.println(new StringBuffer("couldn't find new copy of neighbor ").append(oldVE.getName()).toString());
        return false;
      }
      neighbors.add( newNeighbor );
      n.advance();
    }

    // for each sink, add new copy to list
    sinks = new DList();
    DListIterator s = oldVE.sinks.begin();
    while ( !s.atEnd() ) {
      Sink oldSink = (Sink) s.get();
      // Sinks must already be cloned and registered in oldToNew before this runs.
      Sink newSink = (Sink) oldToNew.get( oldSink );
      if (newSink == null) {
        System.out.println(new StringBuffer("couldn't find new copy of sink ").append(oldSink.getName()).toString());
        return false;
      }
      sinks.add( newSink );

      // each sink also needs to call finishOEClone:
      newSink.finishOEClone( oldToNew, oldSink );
      s.advance();
    }
    return true;

  }


  ///////////////////////////////////////////////////////////////////////////
  // Geometry and boundaries
  ///////////////////////////////////////////////////////////////////////////
  public abstract void doesContain(ValueContext vc,
                                   Point point,
                                   double tolerance,
                                   ValueAndTime vat) throws UnsetPropertyException,
                                                            PropertyNotFoundException,
                                                            InvalidPropertyValueException;

  abstract void createBoundaries(ValueContext vc)
     throws UnsetPropertyException, PropertyNotFoundException,
         InvalidPropertyValueException, TRIMException ;

  /**
   * Each top-level compartment sets its boundaries from this element.
   */
  protected void setAllBoundaries() {
    DListIterator i = compartments.begin();
    while (!i.atEnd()) {
      Compartment c = (Compartment)i.get();
      c.setAllBoundaries( this );
      i.advance();
    }
  }

  /**
   * null when no boundary exists for that neighbor. boundaries itself must have been built by
   * createBoundaries.
   */
  public Boundary getBoundaryFor(VolumeElement neighbor) {
    return (Boundary) boundaries.get(neighbor);
  }

  public abstract ValueAndTime getHeight(ValueContext vc)
     throws UnsetPropertyException, PropertyNotFoundException,
         InvalidPropertyValueException;

  /**
   * Selects the leaf compartments that satisfy BelongsToCategory for the given category, returned
   * as a new list.
   */
  public DList getCompartmentsThatBelongTo( Category category ) {
    BelongsToCategory pred = new BelongsToCategory( category, false, null );
    return (DList) Filtering.select(getLeafCompartments(), pred);
  }

  /**
   * Name match ignores case. Top-level names, composites included, are checked first, and leaves
   * are checked only when flattening added entries.
   */
  public boolean hasCompartmentWithName(String testName)
  {
    // check leaf compartments because smart linking uses them
    // to determine which compartments receive/send:
    DList leafCompartments = getLeafCompartments();
    for (DListIterator s = compartments.begin(); !s.atEnd(); s.advance())
    {
      Compartment c = (Compartment) s.get();
      if (c.getName().equalsIgnoreCase(testName))
        return true;
    }
    // For example, two top-level entries, one of them a composite with three leaves, give 4 leaves
    // against 2, so the leaves are searched.
    if ( leafCompartments.size() > compartments.size() ) {
      // only bother looking at leaf compartments if there are more
      for (DListIterator s = leafCompartments.begin(); !s.atEnd(); s.advance()) {
        Compartment c = (Compartment) s.get();
        if (c.getName().equalsIgnoreCase(testName))
          return true;
      }
      return false;
    }
    return false;
  }


  /**
   * Set by subclasses through setInterior and carried over by both clone paths.
   */
  public boolean isInterior() {
    return isInterior;
  }

  // a marker that designates the VE as either interior versus surface
  protected void setInterior( boolean newValue ) {
    // Only the flag changes. Nothing else in this class reacts to it.
    isInterior = newValue;
  }


  // get the elevation of the top of the volume element
  public abstract void getTop(ValueContext vc,
                              ValueAndTime vat)
                              throws PropertyNotFoundException,
                                     InvalidPropertyValueException,
                                     UnsetPropertyException;

  // check to see if the abiotic compartments overlap
  public abstract void checkForOverlap(ValueContext vc)
                                       throws UnsetPropertyException,
                                              PropertyNotFoundException,
                                              InvalidPropertyValueException,
                                              TRIMException;
  // get the elevation of the bottom of the volume element
  public abstract void getBottom(ValueContext vc,
                                 ValueAndTime vat)
                                 throws PropertyNotFoundException,
                                        InvalidPropertyValueException,
                                        UnsetPropertyException;

}
