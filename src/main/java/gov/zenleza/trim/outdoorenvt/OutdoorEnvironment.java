package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.algorithms.Reversing;
import com.objectspace.jgl.algorithms.Sorting;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.CaseInsensitivePredicate;
import gov.zenleza.trim.util.CaseInsensitiveString;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.ObjectChooser;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.complgeom.Box;
import gov.zenleza.trim.util.complgeom.Point;
import gov.zenleza.trim.util.mapprojection.MapProjection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * The class to hold the fundamental outdoor multimedia environment to be
 * used with it.
 */

public class OutdoorEnvironment extends SpatialStructure implements Serializable, Cloneable, ObjectChooser {


    // needed for serializable objects, increment the number below if
    // attributes are added, removed, or changed
    static final long serialVersionUID = 1L;

    /**
      * a list of the volume elements
    */
    private DList volumeElements;
    private DList sources;
    private MapProjection mapProjection = null;
    private TimeZone defaultTimeZone = null;
    private Scenario scenario;
    private DList chemicals;
    private DList parcels = new DList();
    private boolean needToUpdateRelationships = false;
    private int numSinks = 0;

    // not to be stored
    private transient HashMap catPairMap = null;
    private transient HashMap fromToMap = null;
    private transient HashMap toFromMap = null;
    private transient HashMap fromAndToMap = null;
    private transient HashMap compartmentSinkMap = null;
    private transient ValueContext startingContext = null;

/**
  * creates an empty Outdoor Environment
  *
  * @param String
  * @param Scenario
*/

public OutdoorEnvironment(String name, Scenario scenario) {
   // scenario must be non-null, since setScenario reads its name to build this environment's name.
   // The lists are created only afterwards, apart from parcels, which its field initializer
   // already set.
   super(name);
   this.setScenario(scenario);
  // Avoid nasty NullPointer probs
  //
   volumeElements = new DList();
   chemicals = new DList();
   parcels = new DList();
   sources = new DList();
}

/**
  * gets a readable name for the class, if plural is true we should pluralize the
  * name
  *
  * @return java.lang.String The readable class name
  * @param boolean
*/

public java.lang.String getReadableClassName(boolean plural) {
  return plural ? "OutdoorEnvironments" : "OutdoorEnvironment";
}

/**
  * Returns a clone of this outdoor environment without any links
  *
  * @return java.lang.Object
*/

public Object clone()
    throws CloneNotSupportedException {

  // Create the newObject
  //
  OutdoorEnvironment newObject = (OutdoorEnvironment) super.clone();
  // Every original-to-clone pair from all four lists is recorded here and handed to finishOEClone
  // below. So chemicals, parcels, volume elements and sources must all be cloned before that loop
  // runs.
  HashMap oldToNew = new HashMap();
  newObject.chemicals = deepCloneList(chemicals, newObject, oldToNew);
  if (defaultTimeZone != null) {
    newObject.defaultTimeZone = (TimeZone) (defaultTimeZone.clone());
  }
  newObject.parcels = deepCloneList(parcels, newObject, oldToNew, false);
  newObject.volumeElements = deepCloneList(volumeElements, newObject, oldToNew, true);
  newObject.sources = deepCloneList(sources, newObject, oldToNew, false);
  if (mapProjection != null) {
    newObject.mapProjection = (MapProjection) (mapProjection.clone());
  }
  newObject.needToUpdateRelationships = this.needToUpdateRelationships;
  // The sink counter restarts, so sinks named on the clone begin again at "Sink 1".
  newObject.numSinks = 0;
  // The scenario is shared with the original, not cloned.
  newObject.scenario = scenario;

  // Loop to determine if all ve clones ok
  // 
  boolean cleanUpOK = true;
  for (int i = 0; i < volumeElements.size(); i++) {
    Object oldve = volumeElements.at(i);
    VolumeElement newve = (VolumeElement) newObject.volumeElements.at(i);
    // Because of &&, once one volume element fails, finishOEClone is no longer called for the
    // volume elements after it.
    cleanUpOK =  cleanUpOK && newve.finishOEClone(oldToNew, oldve);
  }

  // set starting context and create boundaries
  //
  ValueContext vc = getStartingContext();
  for (int i = 0; i < volumeElements.size(); i++) {
    try {
      VolumeElement newve = (VolumeElement) newObject.volumeElements.at(i);
      newve.createBoundaries(vc);
      newve.setAllBoundaries();
    } catch (Exception exc) {
      DebugHelper.printThrowable(exc);
    }
  }

  // This failure is reported only after boundaries have been attempted for every volume element.
  if (! cleanUpOK ) {
    throw new IllegalArgumentException
      ("Outdoor Environment clone not successful for scenario "
      + scenario.getName());
  }

  // super.clone copies these references from the original. Clearing them makes the clone rebuild
  // its maps and starting context lazily, instead of sharing the original's.
  newObject.catPairMap = null;
  newObject.toFromMap = null;
  newObject.fromToMap = null;
  newObject.fromAndToMap = null;
  newObject.compartmentSinkMap = null;
  newObject.serializationList = new ArrayList();
  newObject.startingContext = null;

  // Return our handiwork
  //
  return newObject;
}

/**
  * validates clone(s)
  *
  * @return boolean
  * @param OutdoorEnvironment
  * @exception java.lang.Exception
*/

public boolean validateClone(OutdoorEnvironment newObject) throws Exception {

  // Check for correct children/parents
  //
  String errMsg = "Error in cloned ";
  if (! SpatialStructure.checkParentsForList(chemicals, newObject.chemicals, this, newObject))
    throw new Exception(errMsg + "chemicals");
  if (! SpatialStructure.checkParentsForList(parcels, newObject.parcels, this, newObject))
    throw new Exception(errMsg + "parcels");
  if (! SpatialStructure.checkParentsForList(sources, newObject.sources, this, newObject))
    throw new Exception(errMsg + "sources");
  if (! SpatialStructure.checkParentsForList(volumeElements, newObject.volumeElements, this, newObject))
    throw new Exception(errMsg + "volumeElements");

  return true;
}

private final static DList mandatoryProps = null;

private static final DList mandatoryTypes = null;

/**
  * gets list of mandatory properties
  *
  * @return com.objectspace.jgl.DList
*/

protected DList getMandatoryProperties() {
  // This returns null, because mandatoryProps is never assigned.
  return mandatoryProps;
}

/**
  * return map projection
  *
  * @return gov.zenleza.trim.util.mapprojection.MapProjection
*/

public MapProjection getMapProjection() {
  return mapProjection;
}

public void appendThisAndComponents(DList list, UnaryPredicate filter) {
}

/**
 * Disconnect the scenario from other objects
 */
public void disconnect() {
}

public CommandResult removeCmd() {
	// No reverse command is given, and the result flag is false.
	return new CommandResult(null, null, false);
}

/**
  * sets parent
  *
  * @param PropertiedObject
*/

void setParent(PropertiedObject parent) {
   // Any parent other than a Scenario fails this cast.
   this.scenario = (Scenario) parent;
}

/**
  * set map projection properties
  *
  * @param gov.zenleza.trim.util.mapprojection.MapProjection map projection
*/

public void setMapProjection(MapProjection mp) {
  this.mapProjection = mp;
}

/**
 * add prefix to name
 * 
 * @param String
 *            new name
 */
public CommandResult setNameCmd(String newName) {
	String actualNewName = newName;
	// The prefix is added only once: "A" becomes "for Scenario A", and a name already starting
	// with "for Scenario" is kept as it is.
	if (!newName.startsWith("for Scenario")) {
		actualNewName = "for Scenario " + newName;
	}
	CommandResult result = super.setNameCmd(actualNewName);

	// The reverse of the rename is kept, but the result value is dropped.
	return new CommandResult(result.getReverse(), null, true);
}

/**
  * sets scenario - the parent
  *
  * @param Scenario
*/

public void setScenario(Scenario scen) {
  // The parent is set before the name is derived from the scenario's name.
  setParent(scen);
  setNameCmd(scen.getName());
}

/**
 * Gets parent
 * 
 * @return gov.zenleza.trim.property.PropertiedObject parent
 */
public PropertiedObject getParent() {
  return scenario;
}

/**
  * make a deep clone of the list in this outdoor environment
  *
  * @return com.objectspace.jgl.DList
  * @param com.objectspace.jgl.DList
  * @param SpatialStructure
  * @param HashMap
  * @exception CloneNotSupportedException . Unexpected error
  *
  *
  * @see PropertiedObject#deepClone
*/

public static DList deepCloneList
(DList list, SpatialStructure newParent, HashMap oldToNew)
    throws CloneNotSupportedException {
  // Each element is cloned separately. A null oldToNew skips recording, and a null newParent skips
  // reparenting. Only Chemical and SpatialStructure clones get the new parent.
  DList newList = new DList();
  for (int i = 0; i < list.size(); i++) {
    PropertiedObject thisObject = (PropertiedObject) list.at(i);
    PropertiedObject newObject = (PropertiedObject) thisObject.clone();
    if (oldToNew != null) oldToNew.add(thisObject, newObject);
    if (newParent != null) {
      if (newObject instanceof Chemical) {
        ((Chemical) newObject).setParent(newParent);
      } else if (newObject instanceof SpatialStructure) {
        ((SpatialStructure) newObject).setParent(newParent);
      }
    }
    newList.add(newObject);
  }
  return newList;
}

/**
  * adds a chemical
  *
  * @return gov.zenleza.trim.command.CommandResult
  * @param Chemical
  * @param java.lang.Boolean
  * @param java.lang.Integer
*/

public CommandResult addChemicalCmd
(Chemical chemical, Boolean doClone, Integer index) {
  CommandResult result = addObjectToListCmd(chemicals, chemical, doClone, index, "removeChemicalCmd");

  // This also drops the cached algorithm maps, since the chemical list feeds buildCatPairMap.
  setNeedToUpdateRelationships();
  notifyObservers(CHEMICAL_ADDED, chemical);
  return result;
}

/**
  * removes the chemical from the environment
  *
  * @return gov.zenleza.trim.command.CommandResult
  * @param Chemical
*/

public CommandResult removeChemicalCmd(Chemical chemical) {
  // The inverse is built before removal and re-adds the same object uncloned at index -1.
  AtomicCommand inverse = new AtomicCommand(this, "addChemicalCmd", chemical, Boolean.FALSE, new Integer(- 1));

  chemicals.remove(chemical);
  setNeedToUpdateRelationships();
  notifyObservers(CHEMICAL_REMOVED, chemical);
  return new CommandResult(inverse, null, true);
}

/**
  * addAlgorithmsCmd
  *
  * @return gov.zenleza.trim.command.CommandResult
  * @param com.objectspace.jgl.Array
  * @param com.objectspace.jgl.Array
*/

public CommandResult addAlgorithmsCmd(Array links, Array algorithms) {
  Array inverseArray = new Array();

  // The returned inverse removes the same algorithms from the same links as a whole.
  for (ArrayIterator i = links.begin(); !i.atEnd(); i.advance()) {
    Link link = (Link) i.get();
    CommandResult result = link.addAlgorithmsCmd(algorithms);
    inverseArray.add(result.getReverse());
  }

  notifyObservers(ALGORITHMS_ADDED);

  // set the reverse to be a removeAlgorithmsCmd
  //
  AtomicCommand inverse = new AtomicCommand(this, "removeAlgorithmsCmd", links, algorithms);
  return new CommandResult(inverse, null, true);
}

/**
 * readObject
 * 
 * @param ObjectInputStream
 * @exception java.io.IOException
 *                Prob reading file
 * @exception java.lang.ClassNotFoundException
 *                For class
 * @exception java.lang.CloneNotSupportedException
 *                Unexpected clone error
 */

private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException,
		CloneNotSupportedException {

	// Read it in
	// 
	in.defaultReadObject(); // reads the serializable components

	// Do clones of property fields
	if (mapProjection != null)
		mapProjection = (MapProjection) mapProjection.clone();
}

/**
 * This list holds leaf and sink compartments in the order they were numbered. A compartment's
 * serialization index is its position here. The field is not transient, so it is written and read
 * with the environment.
 */
private ArrayList serializationList = new ArrayList();

/**
 * Reconnects link senders and receivers after file in
 */
public void reconnectLinksAfterSerialization() {

	// This walks volume elements, then leaf compartments, then sinks, in the same order as
	// createCompartmentAndSinkSerializationList. Each compartment's serialization index is its
	// position in serializationList, so the two orders must stay identical.
	DList ves = getVolumeElements();
	if (ves == null) return;
	for (DListIterator i = ves.begin(); ! i.atEnd(); i.advance()) {
		VolumeElement ve = (VolumeElement) i.get();
		DList comps = ve.getLeafCompartments();
		for (DListIterator j = comps.begin(); ! j.atEnd(); j.advance()) {
			Compartment c = (Compartment) j.get();
			DList oLinks = c.getOutputLinks();
			for (DListIterator k = oLinks.begin(); ! k.atEnd(); k.advance()) {
				Link lnk = (Link) k.get();
				lnk.reconnectSenderAndReceiver(serializationList);
			}
		}
		// For sinks
		DList sinks = ve.getSinks();
		// Sink links hang off each sink's primary abiotic compartment, not the sink itself,
		// matching how the serialization list stores sinks.
		for (DListIterator j = sinks.begin(); ! j.atEnd(); j.advance()) {
			Sink s = (Sink) j.get();
			Compartment c = s.getPrimaryAbioticCompartment();
			DList oLinks = c.getOutputLinks();
			for (DListIterator k = oLinks.begin(); ! k.atEnd(); k.advance()) {
				Link lnk = (Link) k.get();
				lnk.reconnectSenderAndReceiver(serializationList);
			}
		}
	}
}

/**
  * removeAlgorithmsCmd
  *
  * @return gov.zenleza.trim.command.CommandResult
  * @param com.objectspace.jgl.Array
  * @param com.objectspace.jgl.Array
*/

public CommandResult removeAlgorithmsCmd(Array links, Array algorithms) {
  Array inverseArray = new Array();

  for (ArrayIterator i = links.begin(); !i.atEnd(); i.advance()) {
    Link link = (Link) i.get();
    CommandResult result = link.removeAlgorithmsCmd(algorithms);
    inverseArray.add(result.getReverse());
  }

  notifyObservers(ALGORITHMS_REMOVED);

  // set the reverse to be an addAlgorithmsCmd
  //
  AtomicCommand inverse = new AtomicCommand(this, "addAlgorithmsCmd", links, algorithms);
  return new CommandResult(inverse, null, true);
}

/**
  * Adds source
  *
  * @return gov.zenleza.trim.command.CommandResult
  * @param Source
  * @param Boolean doClone
  * @param Integer index
*/

public CommandResult addSourceCmd(Source source, Boolean doClone, Integer index) {
  CommandResult result = addObjectToListCmd(sources, source, doClone, index, "removeSourceCmd");

  notifyObservers(SOURCE_ADDED, source);
  return result;
}

/**
  * removes the specified source
  *
  * @return gov.zenleza.trim.command.CommandResult
  * @param Source
*/

public CommandResult removeSourceCmd(Source source) {
  AtomicCommand inverse = new AtomicCommand(this, "addSourceCmd", source, Boolean.FALSE, new Integer(- 1));

  sources.remove(source);
  // The source is taken out of the list before it is disconnected.
  source.disconnect();
  notifyObservers(SOURCE_REMOVED, source);
  return new CommandResult(inverse, null, true);
}

protected boolean addParcel (Parcel parcel) {
    // A parcel already present (by indexOf) is not added again, and false is returned. A new one
    // is reparented to this environment.
    if (parcels.indexOf(parcel) < 0) {
      parcels.add (parcel);
      parcel.setParent(this);
      return true;
    } else return false;
  }

protected DList getParcels () {
    return parcels;
  }

/**
 * This returns the live list, unlike getCopyOfVolumeElements.
 */
protected DList getVolumeElements () {
    return volumeElements;
  }

public DList getCopyOfVolumeElements () {
    if (volumeElements == null) return null;
    return (DList)volumeElements.clone();
  }

public DList getCopyOfSources () {
    return (DList)sources.clone();
  }

public DList getCopyOfParcels () {
    return (DList)parcels.clone();
  }

/**
 * Adds volume element to table of volumeElements
 * 
 * @return gov.zenleza.trim.command.CommandResult
 * @param VolumeElement
 *            new volumeElement to add
 * @param boolean
 *            doClone
 * @param index
 *            Index in list for object
 */
public CommandResult addVolumeElementCmd(
	VolumeElement newVolumeElement, Boolean doClone, Integer index) {
	CommandResult result = addObjectToListCmd(volumeElements,
			newVolumeElement, doClone, index, "removeVolumeElementCmd");
	needToUpdateRelationships = true;

	return result;
}

/**
 * Removes a volume element
 * 
 * @return gov.zenleza.trim.command.CommandResult
 * @param volumeElement
 *            to remove
 */
public CommandResult removeVolumeElementCmd(VolumeElement volumeElement) {
	// A volume element not in the list gives success with no reverse. Otherwise the index is
	// returned as the result so removeObjectsCmd can store it.
	int index = volumeElements.indexOf(volumeElement);
	if (index < 0)
		return new CommandResult(null, null, true);
	AtomicCommand inverse = new AtomicCommand(this, "addVolumeElementCmd",
			volumeElement, Boolean.FALSE, new Integer(index));
	volumeElements.remove(volumeElement);
	needToUpdateRelationships = true;

	return new CommandResult(inverse, new Integer(index), true);
}

/**
 * removes a number of objects
 * 
 * @param Array
 *            of SpatialStructureInfos with objects to remove (and 
 *            reverse commands)
 * @return gov.zenleza.trim.command.CommandResult with inverse and null result.
 */

public CommandResult removeObjectsCmd(Array objectsToRemove) throws Exception {
	CommandResult result = null;
	Array reverseCommands = new Array();
	boolean createSinks = false;

	// Sort in decreasing order
	//
	Sorting.sort(objectsToRemove, new GreaterSSI());

	// The array has been sorted with GreaterSSI into decreasing order before this loop. Any entry
	// that is not a SpatialStructureInfo aborts the whole command, even if earlier entries were
	// already processed.
	for (ArrayIterator i = objectsToRemove.begin(); !i.atEnd(); i.advance()) {
		Object objectInfo = i.get();
		if (objectInfo instanceof SpatialStructureInfo) {
			SpatialStructureInfo thisInfo = (SpatialStructureInfo) objectInfo;
			Command reverseCommand = thisInfo.getReverse();
			Object thisObject = thisInfo.getChild();
			// Removing any volume element marks relationships stale and makes sinks get recreated
			// after the loop.
			if (thisObject instanceof VolumeElement) {
				setNeedToUpdateRelationships();
				createSinks = true;
			}

			if (reverseCommand != null) {

				// Undoing a deletion
				//
				if (reverseCommand instanceof CompositeCommand) {
					result = ((CompositeCommand) reverseCommand).executeInReverse();
				} else {
					result = reverseCommand.execute();
				}
				thisInfo.setReverse(result.getReverse());

			} else if (thisObject != null) {

				// This is a redo of a deletion
				//
				if (thisObject instanceof SpatialStructure) {
					result = ((SpatialStructure) thisObject).removeCmd();
					// removeCmd must return the removed position as an Integer. It is stored so
					// addObjectsCmd can put the child back at that index.
					Integer index = (Integer) result.getResult();
					thisInfo.setIndex(index);
					thisInfo.setReverse(result.getReverse());
				} else {
					throw new Exception("Class of object to be deleted is not valid");
				}
			}
		} else {
			throw new Exception("Objects to be removed must be SpatialStructureInfos");
		}
	}

	// Right now, we notify everyone there is a change.
	//
	notifyObservers(OBJECTS_REMOVED, objectsToRemove);

	// Set the reverse to be an addObjectsCmd
	//
	Reversing.reverse(objectsToRemove);
	// The array is reversed so the inverse addObjectsCmd processes entries in the opposite order
	// from this removal.
	AtomicCommand inverseCmd = new AtomicCommand(this, "addObjectsCmd", objectsToRemove);

	// and reset the relationships, if need be
	//
	if (this.needToUpdateRelationships) this.updateRelationships(null);

	// The starting context is refreshed at time 0 on every call, but sinks are rebuilt only when a
	// volume element was removed.
	startingContext = scenario.getContextFor(0);
	if (createSinks) createSinks (startingContext);
	return new CommandResult(inverseCmd, null, true);
}

/**
 * Adds objects
 * 
 * @param Array
 *            of SpatialStructureInfos with objects to be added (and
 *            reverse commands)
 * @return gov.zenleza.trim.command.CommandResult with inverse and null result.
 */
public CommandResult addObjectsCmd(Array objectsToAdd) throws Exception {
	boolean recreateSinks = false;

	for (ArrayIterator i = objectsToAdd.begin(); !i.atEnd(); i.advance()) {
		Object objectInfo = i.get();
		if (objectInfo instanceof SpatialStructureInfo) {
			SpatialStructureInfo thisInfo = (SpatialStructureInfo) objectInfo;
			if (thisInfo.getChild() instanceof VolumeElement) {
				this.needToUpdateRelationships = true;
				recreateSinks = true;
			}

			CommandResult result;
			Command reverseCommand = thisInfo.getReverse();
			if (reverseCommand != null) {

				// Undoing a removal or redoing an addition
				//
				if (reverseCommand instanceof CompositeCommand) {
					result = ((CompositeCommand) reverseCommand).executeInReverse();
				} else {
					result = reverseCommand.execute();
				}
				thisInfo.setReverse(result.getReverse());
			} else {

				// No reverse command, so add the child directly
				//
				SpatialStructure child = thisInfo.getChild();
				// An SSI with neither a reverse command nor a child is skipped without error.
				if (child != null) {

					// If we have something to add
					//
					if (child instanceof SpatialStructure) {
						SpatialStructure parent = thisInfo.getParent();
						if (child instanceof VolumeElement) {
							this.needToUpdateRelationships = true;
							recreateSinks = true;
							result = addVolumeElementCmd ((VolumeElement) child, Boolean.FALSE, new Integer(thisInfo.getIndex()));
						} else if ((child instanceof Compartment) && (parent instanceof VolumeElement)) {
							result = ((VolumeElement) parent).addCompartmentCmd ((Compartment) child, Boolean.FALSE, new Integer(thisInfo.getIndex()));
						} else {
							throw new Exception("Class of object to be added is not valid");

						}
						thisInfo.setReverse(result.getReverse());
						// Both add commands must return the inserted position as an Integer. It is
						// kept so a later removal knows where the child sat.
						thisInfo.setIndex((Integer) result.getResult());

					} else {
						throw new Exception("Class of object to be added is not valid");
					}
				}
			}
		} else {
			throw new Exception("Objects to be added must be SpatialStructureInfos");
		}
	}

	// Right now, we notify everyone there is a change.
	//
	notifyObservers(OBJECTS_ADDED, objectsToAdd);

	// Set the reverse to be a removeObjectsCmd and reverse the array
	//
	Reversing.reverse(objectsToAdd);
	AtomicCommand inverse = new AtomicCommand(this, "removeObjectsCmd", objectsToAdd);

	// and reset the relationships, if need be
	//
	if (this.needToUpdateRelationships) this.updateRelationships(null);
	// Sinks are rebuilt for every volume element, not just the added ones, using a fresh context
	// at time 0.
	if (recreateSinks) {
        startingContext = scenario.getContextFor(0);
        createSinks(startingContext);
    }
	return new CommandResult(inverse, null, true);
}

/**
 * Creates empty links between the given sending and receiving compartments.
 * 
 * @param Array
 *            of sending compartments
 * @param Array
 *            of receiving compartments (same size as sending
 *            compartments)
 * @param Array
 *            of Booleans indicating if both
 *            directions will be created
 * @return gov.zenleza.trim.command.CommandResult (with an inverse command
 *         attached)
 *  
 */
public CommandResult createEmptyLinksCmd(Array sendCompts, Array recvCompts,
		Array biDirectional) throws Exception {

    if (sendCompts.size() != recvCompts.size()) {
        throw new Exception("Arrays of sending and receiving compartments must be the same size");
    }
    SpatialStructureInfo sendInfo = null;
    SpatialStructureInfo recvInfo = null;
    // A single entry in biDirectional applies to every pair. With more than one entry, entry i
    // applies to pair i, so the array must then be at least as long as sendCompts.
    boolean bothDirs = ((Boolean) biDirectional.at(0)).booleanValue();
    Link forwardLink = null;
    Link backwardLink = null;
    Pair forwardPair = null;
    Pair backwardPair = null;
    Array linkSSIPairs = new Array();
    Compartment sender = null;
    Compartment receiver = null;

    for (int i = 0; i < sendCompts.size(); i++) {
        sendInfo = (SpatialStructureInfo) sendCompts.at(i);
        recvInfo = (SpatialStructureInfo) recvCompts.at(i);
        if (biDirectional.size() > 1)
            bothDirs = ((Boolean) biDirectional.at(i)).booleanValue();
        sender = (Compartment) sendInfo.getChild();
        receiver = (Compartment) recvInfo.getChild();

        Command sendReverseCommand = sendInfo.getReverse();
        Command recvReverseCommand = recvInfo.getReverse();

        Array resultValues;
        CommandResult result;

        // if either of these exists, then we are undoing a deletion
        //
        if (sendReverseCommand != null) {
            // The sender's reverse takes precedence, and the receiver's runs only when the sender
            // has none. For a composite sender reverse, the first pair in its result is put at the
            // front of linkSSIPairs.
            if (sendReverseCommand instanceof CompositeCommand) {
                result = ((CompositeCommand) sendReverseCommand)
                        .executeInReverse();
                resultValues = (Array) result.getResult();
                Pair ssiPair = (Pair) resultValues.at(0);
                linkSSIPairs.insert(0, ssiPair);
            } else {
                result = sendReverseCommand.execute();
            }
            sendInfo.setReverse(result.getReverse());
        } else if (recvReverseCommand != null) {
            if (recvReverseCommand instanceof CompositeCommand) {
                result = ((CompositeCommand) recvReverseCommand)
                        .executeInReverse();
            } else {
                result = recvReverseCommand.execute();
            }
            recvInfo.setReverse(result.getReverse());
        } else {

            // we must do a new creation
            //
            forwardPair = sender.addOutputLinkAndAlgorithms (receiver, false);
            // A null pair means no link was made, and nothing is recorded for it.
            if (forwardPair != null) {
                linkSSIPairs.add(forwardPair);
            }
            // A self-link is created only once, even when both directions are requested.
            if (bothDirs && sender != receiver) {
                backwardPair = receiver.addOutputLinkAndAlgorithms (sender, false);
                if (backwardPair != null) {
                    linkSSIPairs.add(backwardPair);
                    backwardLink = (Link) ((SpatialStructureInfo) backwardPair.first)
                            .getChild();
                    if (forwardPair != null) {
                        forwardLink = (Link) ((SpatialStructureInfo) forwardPair.first)
                                .getChild();
                        backwardLink.setReciprocalLink(forwardLink);
                        forwardLink.setReciprocalLink(backwardLink);
                    }
                }
            }

        }
    }
    // Observers get the pairs in creation order. The array is then reversed, so the inverse
    // removeLinksCmd handles them last-first.
    notifyObservers(LINKS_ADDED, linkSSIPairs);
    Reversing.reverse(linkSSIPairs);

    // add reverse command
    //
    AtomicCommand inverse = new AtomicCommand(this, "removeLinksCmd",
            linkSSIPairs);
    return new CommandResult(inverse, null, true);
}

/**
 * Removes links in links SSI pairs as SSI between sending and receiving
 * compartments.
 * 
 * @param Array
 *            of pairs of SSI
 * @return gov.zenleza.trim.command.CommandResult (with an inverse command)
 */
public CommandResult removeLinksCmd(Array linkSSIPairs) throws Exception {
    Pair linkPair;
    SpatialStructureInfo sendLinkInfo;
    SpatialStructureInfo recvLinkInfo;
    SpatialStructureInfo sendComptInfo;
    SpatialStructureInfo recvComptInfo;
    Command sendReverseCommand;
    Command recvReverseCommand;
    Compartment sendCompt;
    Compartment recvCompt;
    Link sendLink;
    Link recvLink;
    int sendPosition;
    int recvPosition;

    Array sendComptSSI = new Array();
    Array recvComptSSI = new Array();
    for (int i = 0; i < linkSSIPairs.size(); i++) {
        linkPair = (Pair) linkSSIPairs.at(i);

        sendLinkInfo = (SpatialStructureInfo) linkPair.first;
        recvLinkInfo = (SpatialStructureInfo) linkPair.second;
        sendReverseCommand = sendLinkInfo.getReverse();
        recvReverseCommand = recvLinkInfo.getReverse();

        CommandResult result;
        if (sendReverseCommand != null) {

            // undoing a link addition
            //
            if (sendReverseCommand instanceof CompositeCommand) {
                result = ((CompositeCommand) sendReverseCommand)
                        .executeInReverse();
            } else {
                result = sendReverseCommand.execute();
            }
            sendLinkInfo.setReverse(result.getReverse());
        } else if (recvReverseCommand != null) {
            if (recvReverseCommand instanceof CompositeCommand) {
                result = ((CompositeCommand) recvReverseCommand)
                        .executeInReverse();
            } else {
                result = recvReverseCommand.execute();
            }
            recvLinkInfo.setReverse(result.getReverse());
        } else {

            // this is a redo of a link deletion
            //

            // first get current position of link in sending compartment
            //
            sendLink = (Link) sendLinkInfo.getChild();
            sendCompt = (Compartment) sendLinkInfo.getParent();

            // Positions are read before the link is removed and stored as the index in each
            // compartment's SSI. The inverse can then re-create the link at those positions.
            sendPosition = sendCompt.getLinkPosition(sendLink);
            sendComptInfo = sendLinkInfo.getInfoForParent();
            sendComptInfo.setIndex(sendPosition);
            sendComptSSI.add(sendComptInfo);

            // this position is being recorded in the SSI as the index
            //

            // then get current position of link in receiving compartment
            //
            recvLink = (Link) recvLinkInfo.getChild();
            recvCompt = (Compartment) recvLinkInfo.getParent();

            recvPosition = recvCompt.getLinkPosition(recvLink);
            recvComptInfo = recvLinkInfo.getInfoForParent();
            recvComptInfo.setIndex(recvPosition);
            recvComptSSI.add(recvComptInfo);

            // now remove the link itself
            //

            DebugHelper.debugAssert(sendLink == recvLink,
                    "RemoveLinks: sending and receiving links are not the same");

            // Only the sending compartment's info gets the reverse command. This matches
            // createEmptyLinksCmd, which checks the sender's reverse first.
            result = sendLink.removeCmd();

            // record undo information in compartment ssi
            //
            sendComptInfo.setReverse(result.getReverse());
        }
    }
    notifyObservers(LINKS_REMOVED, linkSSIPairs);
    // After reversing, the inverse createEmptyLinksCmd receives a single FALSE, so it never builds
    // backward links. The recorded reverses send it down its undo branch instead.
    Reversing.reverse(linkSSIPairs);

    // add reverse command
    //
    AtomicCommand inverse = new AtomicCommand(this, "createEmptyLinksCmd",
            sendComptSSI, recvComptSSI, new Array(1, Boolean.FALSE));
    return new CommandResult(inverse, null, true);
}

/**
 * Runs smart link on selected volume element. Returns command whose inverse is
 * a removeLinksCmd.
 * 
 * @param Array of selected VEs
 * @param RootObject
 *            requesting operation
 * @return gov.zenleza.trim.command.CommandResult with inverse
 */
public CommandResult smartLinkCmd(Array selectedVolumeElements,
		RootObject rootObject) throws UnsetPropertyException,
		PropertyNotFoundException, InvalidPropertyValueException,
		CloneNotSupportedException, TRIMException {
	MessageAccumulator warnings = new MessageAccumulator(1);
	boolean mapsWereNull = (catPairMap == null);
	// Relationships are updated first, and the SSI pairs from that update go into the returned
	// inverse, so undo removes them along with the smart links.
	Array linkSSIPairs = updateRelationships(null);
	Array newPairs = null;
	CommandResult result = null;

	// if selected volume elements is all volume elements, then only do
	// one kind of smartLink (i.e., on only one pair of compartments
	// for a volume element pair). If smart link is only run on some
	// but not all volume elements, then run it both ways at once.
	//
	boolean bothWays = (selectedVolumeElements.size() != volumeElements
			.size());
	// Every selected volume element runs doSmartLink before any runs finishSmartLink.
	for (ArrayIterator v = selectedVolumeElements.begin(); !v.atEnd(); v
			.advance()) {
		newPairs = ((VolumeElement) v.get()).doSmartLink(bothWays, warnings);
		linkSSIPairs.insert(linkSSIPairs.size(), newPairs.begin(), newPairs
				.end());
	}
	for (ArrayIterator v = selectedVolumeElements.begin(); !v.atEnd(); v
			.advance()) {
		newPairs = ((VolumeElement) v.get()).finishSmartLink(warnings);
		linkSSIPairs.insert(linkSSIPairs.size(), newPairs.begin(), newPairs
				.end());
	}
	// Boundaries and sink cleanup cover all volume elements, not only the selected ones.
	for (DListIterator v = volumeElements.begin(); !v.atEnd(); v.advance()) {
		((VolumeElement) v.get()).setAllBoundaries();
        ((VolumeElement) v.get()).removeExcessSinks ();
	}

	// clear the algorithm maps so they will get rebuilt the next time
	// they are needed
	//
	catPairMap = null;
	toFromMap = null;
	fromToMap = null;
	fromAndToMap = null;

	warnings.showSummaries("Smart Link Warnings");
	notifyObservers(OutdoorEnvironment.LINKS_ADDED, linkSSIPairs);
	return new CommandResult(new AtomicCommand(this, "removeLinksCmd",
			linkSSIPairs), null, true);
}

/**
 * Returns an array of objects of given class
 * 
 * @return gov.zenleza.trim.util.GUIObservable[]
 * @param String
 *            (desired class name)
 */

public synchronized GUIObservable[] getObjects(String className) {
	GUIObservable[] returnValue = null;
	DList theList;

	// Names must be fully qualified but are matched case-insensitively. The PointSource name
	// returns the whole sources list, and any unknown name gives an empty array.
	if (className
			.equalsIgnoreCase("gov.zenleza.trim.component.Chemical")) {
		theList = chemicals;
	} else if (className
			.equalsIgnoreCase("gov.zenleza.trim.outdoorenvt.Parcel")) {
		theList = parcels;
	} else if (className
			.equalsIgnoreCase("gov.zenleza.trim.outdoorenvt.PointSource")) {
		theList = sources;
	} else if (className
			.equalsIgnoreCase("gov.zenleza.trim.outdoorenvt.VolumeElement")) {
		theList = volumeElements;
	} else if (className
			.equalsIgnoreCase("gov.zenleza.trim.outdoorenvt.Algorithm")) {
		HashSet allAlgorithms = new HashSet(false);
		getAllAlgorithmsUsed(allAlgorithms);
		returnValue = new GUIObservable[allAlgorithms.size()];
		int i = 0;
		for (Enumeration e = allAlgorithms.elements(); e.hasMoreElements();) {
			returnValue[i] = (GUIObservable) e.nextElement();
			i++;
		}
		// A null theList sends the algorithm array straight to the return.
		theList = null;
	} else {
		return new GUIObservable[0];
	}

	if (theList != null) {
		returnValue = new GUIObservable[theList.size()];
		int j = 0;
		for (DListIterator i = theList.begin(); !i.atEnd(); i.advance()) {
			returnValue[j] = (GUIObservable) i.get();
			j++;
		}
		return returnValue;
	} else {
		return returnValue;
	}

}

/**
  * returns the name of the primary GUI class
  *
  * @return java.lang.String
*/

public String primaryGUIClassName() {
  return "gov.zenleza.trim.outdoorenvt.OutdoorEnvironmentGUI";
}

/**
  * updates All the volume element Relationships
  *
  * @return com.objectspace.jgl.Array
  * @param gov.zenleza.trim.util.complgeom.Box
  * @exception gov.zenleza.trim.property.UnsetPropertyException
  * @exception gov.zenleza.trim.property.PropertyNotFoundException
  * @exception gov.zenleza.trim.property.InvalidPropertyValueException
  * @exception gov.zenleza.trim.util.TRIMException
*/

public Array updateRelationships(Box changedBoundingBox) 
  throws UnsetPropertyException,
  PropertyNotFoundException, InvalidPropertyValueException, TRIMException {
    // Maps are rebuilt with throwExceptionIfNoAlgorithms false. A missing scenario, project or
    // algorithm set therefore leaves the maps as they were, instead of failing the update.
    System.out.println(
      "Updating Volume Element Relationships");
  
  // rebuild the algorithm maps
  //

  buildAlgorithmMaps(false);
  
  
  // The starting context is reset to time 0 on every update and passed to each volume element.
  startingContext = scenario.getContextFor(0);
  Array allSSIPairs = new Array(); // this will have SSIs that link the appropriate
                                   // objects so the action can be reversed
  for (DListIterator i = volumeElements.begin(); !i.atEnd(); i.advance()) {
    VolumeElement ve = (VolumeElement) i.get();
    Array veSSIPairs = ve.updateRelationships(changedBoundingBox, startingContext);
    allSSIPairs.insert(allSSIPairs.size(), veSSIPairs.begin(), veSSIPairs.end());
  }
  
    // The flag is cleared only after every volume element has updated; an exception leaves it set.
    needToUpdateRelationships = false;
    System.out.println(
      "Update Volume Element Relationships Complete");
  return allSSIPairs;
}

/**
  * sets the value of the boolean
  *
*/

protected void setNeedToUpdateRelationships() {
  // Clearing the maps makes the getAlgorithm...Map methods rebuild them on their next call.
  needToUpdateRelationships = true;
  catPairMap = null;
  fromAndToMap = null;
  fromToMap = null;
  toFromMap = null;
}


/**
  * returns the boolean
  *
  * @return boolean
*/

public boolean getNeedToUpdateRelationships() {
  return needToUpdateRelationships;
}

public void export(Exporter exporter, boolean exportChildren) throws Exception {

	// The environment is exported before its children, which follow in this order: volume
	// elements, chemicals, sources, parcels.
	exporter.export(this);
	if (exportChildren) {
		if (volumeElements != null) {
			for (DListIterator i = volumeElements.begin(); !i.atEnd(); i.advance()) {
				VolumeElement ve = (VolumeElement) i.get();
				ve.export(exporter, exportChildren);
			}
		}

		if (chemicals != null) {
			for (DListIterator i = chemicals.begin(); !i.atEnd(); i.advance()) {
				Chemical c = (Chemical) i.get();
				c.export(exporter, exportChildren);
			}
		}

		if (sources != null) {
			for (DListIterator i = sources.begin(); !i.atEnd(); i.advance()) {
				Source s = (Source) i.get();
				s.export(exporter, exportChildren);
			}
		}

		if (parcels != null) {
			for (DListIterator i = parcels.begin(); !i.atEnd(); i.advance()) {
				Parcel p = (Parcel) i.get();
				p.export(exporter, exportChildren);
			}
		}
	}
}

/**
  * returns all VSVEs coincident to the one input
  *
  * @return com.objectspace.jgl.DList
  * @param VerticalSidedVolumeElement
*/

public DList getCoincidentVSVEs(VerticalSidedVolumeElement vsve) {
  DList result = new DList();
  // The result holds vsve itself plus every other vertical-sided element whose parcel equals
  // vsve's. vsve's parcel must be non-null if any such other element exists.
  Parcel target = vsve.getParcel();

  Enumeration i = volumeElements.elements();
  while (i.hasMoreElements()) {
    Object obj = i.nextElement();
    if (vsve.equals(obj)) {
      result.add(obj);
    } else if (obj instanceof VerticalSidedVolumeElement) {
      VerticalSidedVolumeElement candidate = (VerticalSidedVolumeElement)obj;
      if (target.equals(candidate.getParcel())) {
      	result.add(candidate);
      }
    }
  }
  return result;
}

/**
  * returns a clone of the chemical list
  *
  * @return com.objectspace.jgl.DList
*/

public DList getChemicals() {
  return (DList)chemicals.clone();
}

/**
  * returns a new, numbered sink name
  *
  * @return java.lang.String
*/

protected String getNewSinkName () {
    // The counter is incremented first, so the first name is "Sink 1". numSinks is serialized with
    // the environment and reset to 0 only by clone.
    numSinks++;
    return "Sink " + numSinks;
}

/**
  * create sinks for each volume element
  *
  * @param ValueContext
  * @exception java.lang.Exception
*/

public void createSinks (ValueContext vc) throws Exception {
  for (DListIterator i = volumeElements.begin(); !i.atEnd(); i.advance()) {
    VolumeElement ve = (VolumeElement) i.get();
    ve.createSinks (vc);
  }
 }

/**
 * Check all sinks to see if they are needed and remove sinks that are not
 * used
 */
 public void removeExcessSinks () {
     DListIterator v;
     for (v = volumeElements.begin(); !v.atEnd(); v.advance()) {
         ((VolumeElement) v.get()).removeExcessSinks();
     }
 }

 /**
   * initialize for a simulation run
   *
   * @param Simulation
   * @param Scenario
   * @param com.objectspace.jgl.HashSet
   * @param com.objectspace.jgl.HashSet
   * @param com.objectspace.jgl.Array
   * @param com.objectspace.jgl.Array
 */

 public void initializeForSimulation(Simulation simulation, Scenario scenario, HashSet newPropSet, HashSet propertyTypes, Array unsetObjects, Array unsetProperties) {
   // Every volume element is initialized, but chemicals and sources only when enabled.
   Enumeration e = volumeElements.elements();
   while (e.hasMoreElements()) {
       VolumeElement ve = (VolumeElement)e.nextElement();
       ve.initializeForSimulation (simulation, scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties);
   }

   e = chemicals.elements();
   while (e.hasMoreElements()) {
       Chemical chem = (Chemical)e.nextElement();
       if (chem.isEnabled(null)) {
         chem.initializeForSimulation (simulation, scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties);
       }
   }

   // Handle properties on sources
   //
   e = sources.elements();
   while (e.hasMoreElements()) {
       Source source = (Source)e.nextElement();
       if (source.isEnabled(null)) {
         source.initializeForSimulation (simulation, scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties);
       }
   }

 }


/**
  * determine which volume element a point is in; results[0] receives the
  * volume element (or null) and results[1] the time until which it is valid
  *
  * @param gov.zenleza.trim.property.ValueContext
  * @param gov.zenleza.trim.util.complgeom.Point
  * @param long
  * @param gov.zenleza.trim.property.ValueAndTime
  * @param java.lang.Object[]
  * @exception gov.zenleza.trim.property.UnsetPropertyException
  * @exception gov.zenleza.trim.property.PropertyNotFoundException
  * @exception gov.zenleza.trim.property.InvalidPropertyValueException
*/

private static ValueAndTime result = new gov.zenleza.trim.property.ValueAndTime();
/**
 * The three slots hold the point's validity, z's validity and the containment result, which are
 * compared to find the earliest expiry.
 */
private static ValueAndTime allTimes[] = new gov.zenleza.trim.property.ValueAndTime[3];
private static ValueAndTime pointVaT = new gov.zenleza.trim.property.ValueAndTime();

public void getContainingVE (ValueContext context, Point point, long pointLastValidTime, ValueAndTime z, Object[] results)
  throws UnsetPropertyException,
  PropertyNotFoundException, InvalidPropertyValueException  {

  // On a hit, results[1] is the earliest of the point's last valid time, z's, and the containment
  // test's.
  pointVaT.lastValidTime = pointLastValidTime;
  allTimes[0] = pointVaT;
  allTimes[1] = z;

  // The first volume element in list order whose doesContain gives a nonzero value wins, and later
  // ones are not checked.
  for (DListIterator v = volumeElements.begin(); !v.atEnd(); v.advance()) {
    VolumeElement ve = (VolumeElement) v.get();
    ve.doesContain (context, point, z.value, result);
    if (result.value != 0) {
      results[0] = ve;
      allTimes[2] = result;
      results[1] = new Long (ValueAndTime.getEarliestTime(allTimes));
      return;
    }
  }
  results[0] = null;
  // With no containing volume element, the result is null and Long.MAX_VALUE.
  results[1] = new Long(Long.MAX_VALUE);
}

/**
  * returns a list of all leaf compartments of the volume elements
  *
  * @return com.objectspace.jgl.DList
*/

public DList getLeafCompartments() {
  DList allCompartments = new DList ();
  for (DListIterator v = volumeElements.begin(); !v.atEnd(); v.advance()) {
    VolumeElement ve = (VolumeElement) v.get();
    DList veCompartments = ve.getLeafCompartments();
    allCompartments.insert(allCompartments.end(), veCompartments.begin(), veCompartments.end());
  }
  return allCompartments;
}

/**
  * Constructs the hashmap of algorithms.
  *
  * @param boolean
  * @exception gov.zenleza.trim.property.UnsetPropertyException
  * @exception gov.zenleza.trim.property.PropertyNotFoundException
  * @exception gov.zenleza.trim.property.InvalidPropertyValueException
  * @exception gov.zenleza.trim.util.TRIMException
*/

private void buildAlgorithmMaps (boolean throwExceptionIfNoAlgorithms) throws UnsetPropertyException,
    PropertyNotFoundException, InvalidPropertyValueException, TRIMException  {
  long startTime = System.currentTimeMillis();
  // A missing scenario, project or algorithm list throws only when asked to. Otherwise the maps
  // are left untouched.
  if (scenario != null) {
    Project proj = scenario.getParentProject();
    if (proj != null) {
      GUIObservable[] algorithms = proj.getObjects("gov.zenleza.trim.outdoorenvt.Algorithm");
      if (algorithms.length > 0) {
        buildCatPairMap(algorithms);
        buildFromToMap();
        long endTime = System.currentTimeMillis();
        // Elapsed time is logged in whole seconds by integer division; for example, 2500 ms logs
        // 2.
        DebugHelper.printDebugMsg
          (1, "algorithm map time = " + (new Long((endTime - startTime) / 1000)).toString(), "updateTiming");
      } else if (throwExceptionIfNoAlgorithms)
      	throw new TRIMException("Smart Link cannot proceed because there are no algorithms available to this project.\n"
      		+ "Be sure that libraries with algorithms are assigned to the project");
    } else if (throwExceptionIfNoAlgorithms)
      throw new TRIMException("Cound not get project in buildAlgorithmMaps");
  } else if (throwExceptionIfNoAlgorithms)
    throw new TRIMException("Cound not get scenario in buildAlgorithmMaps");
}

private void buildFromToMap ()
   throws UnsetPropertyException,
    PropertyNotFoundException, InvalidPropertyValueException, TRIMException {
  fromAndToMap = new HashMap();
  fromToMap = new HashMap();
  toFromMap = new HashMap();
  DList allCompartments = getLeafCompartments();
  String key = null;
  Array algArray = null;
  Category fromCategory = null;
  Category toCategory = null;
  Compartment fromCompt = null;
  Compartment toCompt = null;
  // This visits every ordered pair of leaf compartments, including each compartment with itself.
  // With n compartments that is n*n algorithm lookups; for example, 40 compartments give 1600.
  DListIterator from = allCompartments.begin();
  while (! from.atEnd()) {
      fromCompt = (Compartment)from.get();
      fromCategory = fromCompt.getCategoryProperty ("category", null);
      DListIterator to = allCompartments.begin();
      while (! to.atEnd()) {
        toCompt = (Compartment)to.get();
        toCategory = toCompt.getCategoryProperty ("category", null);
        Array matches = Algorithm.getAlgorithmsFor (this, fromCategory, toCategory, true, 0);
        if (matches.size() > 0) {
          int i = 0;
        }
        // fromToMap is keyed by the sending category and toFromMap by the receiving category.
        // fromAndToMap gets both keys. Each value is the union of all matches for that key.
        addToMap (fromToMap, fromCategory, matches);
        addToMap (toFromMap, toCategory, matches);
        addToMap (fromAndToMap, fromCategory, matches);
        addToMap (fromAndToMap, toCategory, matches);
        to.advance();
      }
      from.advance();
    }
  }

private void addToMap (HashMap map, Category key, Array algorithms) {
   // The first time a key is seen, a copy of the array is stored, so later merges never change the
   // caller's array. After that, only algorithms not already present (by indexOf) are appended, so
   // a list holds no repeats.
   Array algArray = (Array)map.get (key);
   if (algArray != null) {
      for (ArrayIterator i = algorithms.begin(); ! i.atEnd(); i.advance()) {
        if (algArray.indexOf (i.get()) < 0)
            algArray.add (i.get());
      }
      return;
    }
   map.add (key, algorithms.clone());
}

/**
  * buildCatPairMap
  *
  * @param gov.zenleza.trim.util.GUIObservable[]
  * @exception gov.zenleza.trim.property.UnsetPropertyException
  * @exception gov.zenleza.trim.property.PropertyNotFoundException
  * @exception gov.zenleza.trim.property.InvalidPropertyValueException
  * @exception gov.zenleza.trim.util.TRIMException
*/

private void buildCatPairMap(GUIObservable[] algorithms) throws UnsetPropertyException,
    PropertyNotFoundException, InvalidPropertyValueException, TRIMException {

  catPairMap = new HashMap();
  Category sendingCompCat = null;
  Category receivingCompCat = null;
  Pair key = null;
  DList algList = null;
  DList chemList = null;
  Pair algPair = null;
  Chemical outerChem = null;
  Chemical innerChem = null;
  Category chemCategory = null;
  String sendingChemName = null;
  String receivingChemName= null;
  boolean doesTransform = false;
  boolean doesTransport = false;
  // Chemical categories are read once here and reused for every algorithm below.
  Chemical[] chemArray = new Chemical[chemicals.size()];
  Category[] chemCatArray = new Category[chemicals.size()];
  Chemical thisChem = null;
  int count = 0;
  for (DListIterator c = chemicals.begin(); ! c.atEnd(); c.advance()) {
  	thisChem = ((Chemical)(c.get()));
    chemArray[count] = thisChem;
    chemCatArray[count] = thisChem.getCategoryProperty("category", null);
    count++;
  }
  for (int i = 0; i < algorithms.length; i++) {
    Algorithm a = (Algorithm)algorithms[i];

    doesTransform = a.getBooleanProperty ("doesTransformChemical", null);
    doesTransport = a.getBooleanProperty ("doesTransportChemical", null);
    sendingCompCat = a.getCategoryProperty ("sendingCompartmentCategory", null);
    receivingCompCat = a.getCategoryProperty ("receivingCompartmentCategory", null);
    // The key is the lowercase first terms of the sending and receiving categories, so lookups
    // must lowercase the same way. Every algorithm creates its key, even when no chemical matches,
    // which leaves an empty list.
    key = new Pair(sendingCompCat.getFirstTerm().toLowerCase(), receivingCompCat.getFirstTerm().toLowerCase());
    algList = (DList)catPairMap.get (key);
    boolean chemsOK = false;
    if (algList == null) {
      algList = new DList();
      catPairMap.add (key, algList);
    }

    //determine if the algorithm matches one or more of the chemicals
    chemCategory = null;
    // Chemical category and chemical names are optional, and unset values stay null. If the
    // sending name is unset, the receiving name is not read either.
    try {
      chemCategory = a.getCategoryProperty ("chemicalCategory", null);
    } catch (UnsetPropertyException exc) { }
    sendingChemName = null;
    receivingChemName= null;
    try {
      sendingChemName = a.getStringProperty ("sendingChemicalName", null);
      receivingChemName= a.getStringProperty ("receivingChemicalName", null);
    } catch (UnsetPropertyException exc) { }
    chemList = new DList();
    // Transforming algorithms test every ordered pair of chemicals, including a chemical with
    // itself. Other algorithms test each chemical only against itself.
    if (doesTransform) {
      for (int co  = 0; co < chemArray.length; co++) {
        outerChem = chemArray[co];
        for (int ci = 0; ci < chemArray.length; ci++) {
          innerChem = chemArray[ci];
          if (a.appliesTo (outerChem, innerChem, chemCatArray[co], chemCatArray[ci],
          chemCategory, sendingChemName, receivingChemName, doesTransform, doesTransport)) {
            chemsOK = true;
            chemList.add(new Pair(outerChem, innerChem));
          }
        }
      }
    } else {
      for (int co  = 0; co < chemArray.length; co++) {
        outerChem = chemArray[co];
        if (a.appliesTo (outerChem, outerChem, chemCatArray[co], chemCatArray[co],
            chemCategory, sendingChemName, receivingChemName, doesTransform, doesTransport)) {
          chemList.add(new Pair(outerChem, outerChem));
          chemsOK = true;
        }
      }
    }

    algPair = new Pair (a, chemList);
    try {

      // A clone of the algorithm is stored only if at least one chemical pair applies. With no
      // chemicals, none is stored.
      if (chemsOK) {
        algList.add(a.clone());
      }
    } catch (CloneNotSupportedException exc) {
      DebugHelper.debugAssert(false, "Clone not supported exception for algorithm");
    }
  }
}

/**
  * finds compartment by full name
  *
  * @return gov.zenleza.trim.outdoorenvt.Compartment
  * @param java.lang.String
*/

public Compartment findCompartmentByFullName (String compName) {
  // The map is built once, on first use, from the current volume elements, with case-insensitive
  // keys from each compartment's and sink's toString. A sink's name maps to its primary abiotic
  // compartment, and a repeated name keeps the last one put. After it is built, it is cleared only
  // by clone or by deserialization, since it is transient.
  if (compartmentSinkMap == null) {
    compartmentSinkMap = new HashMap(new CaseInsensitivePredicate());
    for (DListIterator i = volumeElements.begin(); !i.atEnd(); i.advance()) {
      VolumeElement ve = (VolumeElement) i.get();
      DList comps = ve.getLeafCompartments();
      for (DListIterator j = comps.begin(); ! j.atEnd(); j.advance()) {
        Compartment c = (Compartment) j.get();
        compartmentSinkMap.put(new CaseInsensitiveString(c.toString()), c);
      }
      DList sinks = ve.getSinks();
      for (DListIterator j = sinks.begin(); ! j.atEnd(); j.advance()) {
        Sink s = (Sink) j.get();
        compartmentSinkMap.put(new CaseInsensitiveString(s.toString()),
                               s.getPrimaryAbioticCompartment());
      }
    }
  }
  return (Compartment)compartmentSinkMap.get(new CaseInsensitiveString(compName));
}

/**
  * returns the algorithm category pair map
  *
  * @return com.objectspace.jgl.HashMap
  * @exception gov.zenleza.trim.property.UnsetPropertyException
  * @exception gov.zenleza.trim.property.PropertyNotFoundException
  * @exception gov.zenleza.trim.property.InvalidPropertyValueException
  * @exception gov.zenleza.trim.util.TRIMException
*/

protected HashMap getAlgorithmCategoryPairMap() throws UnsetPropertyException,
    PropertyNotFoundException, InvalidPropertyValueException, TRIMException {
  // Building with true means a missing scenario, project or algorithm set throws TRIMException
  // instead of leaving the map null.
  if (catPairMap == null) buildAlgorithmMaps(true);
  return catPairMap;
}

/**
  * getAlgorithmMap
  *
  * @return com.objectspace.jgl.HashMap
  * @exception gov.zenleza.trim.property.UnsetPropertyException
  * @exception gov.zenleza.trim.property.PropertyNotFoundException
  * @exception gov.zenleza.trim.property.InvalidPropertyValueException
  * @exception gov.zenleza.trim.util.TRIMException
*/

protected HashMap getAlgorithmFromToMap () throws UnsetPropertyException,
    PropertyNotFoundException, InvalidPropertyValueException, TRIMException {
  if (fromToMap == null) buildAlgorithmMaps(true);
  return fromToMap;
}

/**
  * getAlgorithmMap
  *
  * @return com.objectspace.jgl.HashMap
  * @exception gov.zenleza.trim.property.UnsetPropertyException
  * @exception gov.zenleza.trim.property.PropertyNotFoundException
  * @exception gov.zenleza.trim.property.InvalidPropertyValueException
  * @exception gov.zenleza.trim.util.TRIMException
*/

protected HashMap getAlgorithmToFromMap () throws UnsetPropertyException,
    PropertyNotFoundException, InvalidPropertyValueException, TRIMException {
  if (toFromMap == null) buildAlgorithmMaps(true);
  return toFromMap;
}

/**
  * returns true if the category pair map and the algorithm map for
  * chemicals have already been built
  *
  * @return boolean
*/

protected boolean mapsAreAvailable() {
  // Only two maps are tested; toFromMap and fromAndToMap are built in the same call as fromToMap.
  if ((catPairMap != null) && (fromToMap != null)) {
    return true;
  } else {
    return false;
  }
}

/**
  * get list of algorithms used in the outdoor environment
  *
  * @param com.objectspace.jgl.HashSet
*/

public void getAllAlgorithmsUsed (HashSet algorithms) {
  // Each compartment adds into the same set, so an algorithm used by several compartments appears
  // once.
  DList allCompartments = getLeafCompartments();
  for (DListIterator c = allCompartments.begin(); ! c.atEnd(); c.advance()) {
    Compartment thisCompt = (Compartment)c.get();
    thisCompt.getAllAlgorithmsUsed (algorithms);
  }
}

/**
  * returns a context that is set at the beginning of time
  *
  * @return gov.zenleza.trim.property.ValueContext
*/

protected ValueContext getStartingContext () {
  // This is cached until clone clears it. updateRelationships, removeObjectsCmd and addObjectsCmd
  // reset it, and it is null again after deserialization because it is transient.
  if (startingContext == null) {
    startingContext = ((Scenario)getParent()).getContextFor(0);
  }
  return startingContext;
}

/**
 * The list is appended to and never cleared, so a second call continues numbering from its current
 * size. On a fresh list, a volume element with 3 leaf compartments and 1 sink gives the
 * compartments indices 0 to 2 and the sink compartment 3.
 */
public void createCompartmentAndSinkSerializationList() {
  DList ves = getVolumeElements();
  for (DListIterator i = ves.begin(); ! i.atEnd(); i.advance()) {
    VolumeElement ve = (VolumeElement) i.get();
    DList comps = ve.getLeafCompartments();
    for (DListIterator j = comps.begin(); ! j.atEnd(); j.advance()) {
      Compartment c = (Compartment) j.get();
      c.setSerializationIndex(serializationList.size());
      serializationList.add(c);
    }
    // Add the sinks
    // 
    DList sinks = ve.getSinks();
    for (DListIterator j = sinks.begin(); ! j.atEnd(); j.advance()) {
      Sink s = (Sink) j.get();
      Compartment c = s.getPrimaryAbioticCompartment();
      c.setSerializationIndex(serializationList.size());
      serializationList.add(c);
    }
  }
}

  /**
   * These event codes are passed to notifyObservers together with the affected object or array.
   */
  public static final int CHEMICAL_REMOVED = 1001;
  public static final int CHEMICAL_ADDED   = 1002;
  public static final int VOLUME_ELEMENT_REMOVED    = 1003;
  public static final int VOLUME_ELEMENT_ADDED      = 1004;
  public static final int OBJECTS_REMOVED           = 1005;
  public static final int OBJECTS_ADDED             = 1006;
  public static final int SOURCE_REMOVED            = 1007;
  public static final int SOURCE_ADDED              = 1008;
  public static final int LINKS_REMOVED             = 1009;
  public static final int LINKS_ADDED               = 1010;
  public static final int ALGORITHMS_REMOVED        = 1011;
  public static final int ALGORITHMS_ADDED          = 1012;
  // old ones
  public final static int VOLUME_ELEMENTS    =  1;
  public final static int COMPARTMENTS    = 2;
  public final static int LINKS           = 3;
  public static final int ALGORITHMS      = 4;

}
