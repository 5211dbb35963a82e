/*
 * Applies edits read from an input file to a Scenario and later undoes them: property values on
 * named objects, plus new links between compartments. Callers fill `objects` and `newLinks`
 * through addObject and addLink. verifyObjects checks that every name resolves.
 * overrideAndSwapProperties then creates the links and swaps properties in, recording the old and
 * new property of each edit in its ObjectWrapper. connectReciprocalLinks wires reciprocal links
 * once those links exist, and restoreProperties reverses all of it. Every method resolves names
 * through getObject, which needs `scenario` set and caches case-insensitive lookup maps in the
 * fields.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.HashSetIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Sink;
import gov.zenleza.trim.outdoorenvt.Source;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.pluggable.LinkWrapper;
import gov.zenleza.trim.pluggable.ObjectWrapper;
import gov.zenleza.trim.pluggable.PropertyWrapper;
import gov.zenleza.trim.property.BooleanProperty;
import gov.zenleza.trim.property.CategoryProperty;
import gov.zenleza.trim.property.ConstDoubleProperty;
import gov.zenleza.trim.property.DateTimeProperty;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.IntegerProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.NumericProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.StringProperty;
import gov.zenleza.trim.property.UnevenlySteppedFromFileProperty;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.util.CaseInsensitivePredicate;
import gov.zenleza.trim.util.CaseInsensitiveString;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Abstract class for input files that can edit properties of objects.
 *
 */
public abstract class PropertySwapper extends PropertiedObject
                                    implements Serializable {

    /**
     * Class ID
     */
    static final long serialVersionUID = 1L;

    /**
     * Store all of the objects and their properties that will be edited by this input file
     */
    protected DList objects = new DList();

    /**
     * A list of new links to be created that will temporarily be placed into the Scenario.
     */
    protected DList newLinks = new DList();

    /**
     * A list of old links that are relinked by this input file, but should be restored when
     * this input file is done.
     */
    protected DList oldLinks = new DList();

    /**
     * The Scenario whose objects are edited.
     */
    protected Scenario scenario = null;

    /**
     * Reciprocal links created while connecting the new links, removed again on restore.
     */
    private transient DList createdReciprocalLinks = null;

    /**
     * To search through Algorithms in the project's libraries more easily, store
     * the Algorithms here in a hash map with the name as the key.
     */
    protected HashMap algorithms = null;

    /**
     * A set of Algorithms used in the run file. Used for keeping references to the
     * cloned Algorithm objects.
     */
    protected HashMap usedAlgorithms = null;

    /**
     * To speed up searching the Chemicals in the Scenario, use a hashmap with the
     * key set to the Chemical name.
     */
    protected HashMap chemicals = null;

    /**
     * To speed up searching the Compartments in the Scenario, use a hashmap with the
     * key set to the Compartment name.
     */
    protected HashMap compartments = null;

    /**
     * To speed up searching the Links in the Scenario, use a hashmap with the key set
     * to the Link name.
     */
    protected HashMap links = null;

    /**
     * To speed up searching the Sources in the Scenario, use a hashmap with the key set
     * to the Source name.
     */
    protected HashMap sources = null;

    /**
     * To speed up searching the Volume Elements in the Scenario, use a hashmap with the key set
     * to the Volume Element name.
     */
    protected HashMap volumeElements = null;

    /**
     * Constructor
     */
    public PropertySwapper(final String name) {
        super(name);
    }

    /**
     * Method to add a new object and optional properties to this PropertySwapper
     */
    public void addObject(final ObjectWrapper newObject) {
        // Wrappers are kept in insertion order, and overrideAndSwapProperties, restoreProperties,
        // verifyObjects and both text renderers walk them in that order.
        this.objects.add(newObject);
    }

    /**
     * Method to add a new Link to be placed into the Scenario.
     */
    public void addLink(final LinkWrapper newLink) {
        // Each wrapper names its link by sending and receiving compartment; the link itself is
        // only built later in overrideAndSwapProperties.
        this.newLinks.add(newLink);
    }

    /**
     * Method to add a new property.
     */
    public void addProperty(final PropertyWrapper newProp) {
        // not yet implemented.
    }

    /**
     * After the new links have been created and placed into the Scenario, we can
     * connect the reciprocal links together.
     */
    public void connectReciprocalLinks() throws TRIMException, PropertyException {
        // Only wrappers that name a reciprocal link do any work, and the link named "sending to
        // receiving" must already be reachable through getObject, so this runs after
        // overrideAndSwapProperties has connected the new links.
        for (final DListIterator i = this.newLinks.begin(); !i.atEnd(); i.advance()) {
            final LinkWrapper lw = (LinkWrapper) i.get();
            if (lw.reciprocalLink != null) {
                // lw is the current link, now set lw.reciprocalLink.
                final Link l = (Link) this.getObject(ObjectWrapper.LINK,
                                                     lw.sendingComp
                                                     + " to "
                                                     + lw.receivingComp);
                // debug to make sure the link was found
                DebugHelper.debugAssert(l != null,
                                        "Link "
                                        + lw.sendingComp
                                        + " to "
                                        + lw.receivingComp
                                        + "\nwas not found when "
                                        + "setting reciprocal link.");
                // The reciprocal is looked up by the name stored in the wrapper; a null result
                // means no such link exists yet, so one is built in the reverse direction below.
                Link recip = (Link) this.getObject(ObjectWrapper.LINK, lw.reciprocalLink);
                if (recip == null) {
                    // need to create this Link
                    final Compartment send = (Compartment) l.getReceiver();
                    // The reciprocal runs opposite to `l`: its sender is `l`'s receiver and its
                    // receiver is `l`'s sender, so for "Air to Soil" the created link is named
                    // "Soil to Air".
                    final Compartment recv = l.getSender();
                    recip = new Link(send.getName() + " to " + recv.getName());
                    // The two index arguments are the current sizes of each compartment's output
                    // link list at the moment of the call.
                    recip.connect(send, send.getOutputLinks().size(), recv, recv.getOutputLinks().size());
                    // Relationship is -1 for two different compartments and 1 when both print the
                    // same name; the comparison is by toString, not by object identity.
                    int relationship = -1;
                    if (send.toString().equals(recv.toString())) {
                        relationship = 1;
                    }
                    // assign default algorithms
                    final Category sendCat = send.getCategoryProperty("category",
                                                                      "",
                                                                      null);
                    // Both compartments' "category" values are passed to getAlgorithmsFor together
                    // with the relationship, and its result becomes the algorithm set of the
                    // created link.
                    final Category recvCat = recv.getCategoryProperty("category",
                                                                      "",
                                                                      null);
                    final Array algArray = Algorithm.getAlgorithmsFor(this.scenario.getOutdoorEnvironment(),
                                                                sendCat,
                                                                recvCat,
                                                                false,
                                                                relationship);
                    recip.addAlgorithmsCmd(algArray);
                    // The list is transient and created lazily, so it is null both before any
                    // reciprocal is created and after deserialization; restoreProperties checks
                    // for null before using it.
                    if (this.createdReciprocalLinks == null) {
                        this.createdReciprocalLinks = new DList();
                    }
                    // Only links created here are recorded, and restoreProperties removes exactly
                    // these; reciprocals found by name are left in place.
                    this.createdReciprocalLinks.add(recip);
                }
                // Runs whether the reciprocal was found or newly built, so every new link that
                // names one ends up pointing to it.
                l.setReciprocalLink(recip);
            }
        }
    }

    /**
     * Export the ObjectWrappers back into a file.
     *
     * @param writer The BufferedWriter to write to.
     * @exception IOException If an I/O error occurs.
     * @exception TRIMException If an unknown object type exists.
     */
    public void exportObjects(final BufferedWriter writer) throws IOException, TRIMException {
        // Only objects that carry at least one new property are written, so wrappers with an empty
        // `newProps` produce no output at all.
        for (final DListIterator i = this.objects.begin(); !i.atEnd(); i.advance()) {
            final ObjectWrapper ow = (ObjectWrapper) i.get();
            if (ow.newProps.size() > 0) {
                // The header keyword follows the object type; note that a SOURCE is written as
                // "PointSource:".
                switch(ow.objectType) {
                    case ObjectWrapper.ALGORITHM :
                        writer.write("Algorithm: ");
                        break;
                    case ObjectWrapper.CHEMICAL :
                        writer.write("Chemical: ");
                        break;
                    case ObjectWrapper.COMPARTMENT :
                        writer.write("Compartment: ");
                        break;
                    case ObjectWrapper.LINK :
                        writer.write("Link: ");
                        break;
                    case ObjectWrapper.SCENARIO :
                        writer.write("Scenario: ");
                        break;
                    case ObjectWrapper.SOURCE :
                        writer.write("PointSource: ");
                        break;
                    case ObjectWrapper.VOLUMEELEMENT :
                        writer.write("VolumeElement: ");
                        break;
                    default :
                        // An unknown type aborts mid-export, and anything written for earlier
                        // objects stays in the writer.
                        throw new TRIMException("Unknown object type in "
                                                + "PropertySwapper.exportObject() : "
                                                + ow.objectType);
                }
                // The object name ends the header line, and each property then adds three lines:
                // Property, Form and Value.
                writer.write(ow.objectName);
                writer.newLine();
                for (final DListIterator j = ow.newProps.begin(); !j.atEnd(); j.advance()) {
                    final PropertyWrapper pw = (PropertyWrapper) j.get();
                    writer.write("Property: ");
                    writer.write(pw.name);
                    writer.newLine();
                    writer.write("Form: ");
                    writer.write(pw.form);
                    writer.newLine();
                    // A null or blank chemical gives a plain value line; otherwise the chemical is
                    // wrapped in braces before the value, e.g. chem "X" and value "0.5" give
                    // "Value: {X} 0.5".
                    if (pw.chem == null
                        || pw.chem.trim().length() <= 0) {
                        // no chem
                        writer.write("Value: ");
                        writer.write(pw.value);
                        writer.newLine();
                    } else {
                        writer.write("Value: {");
                        writer.write(pw.chem);
                        writer.write("} ");
                        writer.write(pw.value);
                        writer.newLine();
                    }
                }
            }
        }
    }

    /**
     * Retrieve a PropertiedObject
     *
     * @param type The type of object.
     * @param name The name of the object.
     * @exception TRIMException If the Scenario or its OutdoorEnvironment is null.
     */
    public PropertiedObject getObject(final int type, final String name) throws TRIMException {
        // Every lookup depends on the Scenario, so a missing Scenario or OutdoorEnvironment is
        // reported as a TRIMException before any map is built.
        if (this.scenario == null) {
            throw new TRIMException("The Scenario cannot be null in PropertySwapper.getObject().");
        }
        OutdoorEnvironment oe = scenario.getOutdoorEnvironment();
        if (oe == null) {
            throw new TRIMException(
                                    "The OutdoorEnvironment cannot be null in PropertySwapper.getObject().");
        }

        // Stays null when the name is not found, and callers decide whether that is an error.
        PropertiedObject returnObject = null;

        switch(type) {
            case ObjectWrapper.SCENARIO : // Scenario
                returnObject = this.scenario;
                break;
            case ObjectWrapper.COMPARTMENT : // Compartment
                // The compartment map is built once, on first use, and is not refreshed
                // afterwards, so compartments added to the environment later are not found here.
                if (this.compartments == null) {
                    this.compartments = new HashMap(new CaseInsensitivePredicate());
                    // It covers every compartment of every volume element plus each sink's primary
                    // abiotic compartment, keyed case-insensitively by toString; a repeated name
                    // overwrites the earlier entry.
                    final DList ves = oe.getCopyOfVolumeElements();
                    for (DListIterator i = ves.begin(); !i.atEnd(); i.advance()) {
                        final VolumeElement ve = (VolumeElement) i.get();
                        DList comps = ve.getAllCompartments();
                        for (DListIterator j = comps.begin(); !j.atEnd(); j.advance()) {
                            Compartment c = (Compartment) j.get();
                            this.compartments.put(new CaseInsensitiveString(c.toString()), c);
                        }
                        final DList sinks = ve.getCopyOfSinks();
                        for (DListIterator sinkIter = sinks.begin(); !sinkIter.atEnd(); sinkIter.advance()) {
                            final Sink s = (Sink) sinkIter.get();
                            final Compartment c = s.getPrimaryAbioticCompartment();
                            this.compartments.put(new CaseInsensitiveString(c.toString()), c);
                        }
                    }
                }
                returnObject = (PropertiedObject) this.compartments.get(new CaseInsensitiveString(name));
                break;
            case ObjectWrapper.LINK : // Link
            {
                // Unlike the other maps, the link map is rebuilt on every call, so links connected
                // or removed by overrideAndSwapProperties and restoreProperties are seen by the
                // next lookup.
                this.links = new HashMap(new CaseInsensitivePredicate());
                final DList ves = oe.getCopyOfVolumeElements();
                for (DListIterator i = ves.begin(); !i.atEnd(); i.advance()) {
                    final VolumeElement ve = (VolumeElement) i.get();
                    DList comps = ve.getAllCompartments();
                    for (DListIterator j = comps.begin(); !j.atEnd(); j.advance()) {
                        final Compartment c = (Compartment) j.get();
                        // Links are gathered only from compartments' output lists, so a link is
                        // found through its sender and keyed by its toString, e.g. "Air to Soil".
                        DList lnks = c.getOutputLinks();
                        for (DListIterator k = lnks.begin(); !k.atEnd(); k.advance()) {
                            final Link l = (Link) k.get();
                            this.links.put(new CaseInsensitiveString(l.toString()), l);
                        }
                    }
                }
                returnObject = (PropertiedObject) this.links.get(new CaseInsensitiveString(name));
                break;
            }
            case ObjectWrapper.CHEMICAL : // Chemical
                // Chemicals come from the environment's chemical list and, like compartments, are
                // cached on first use.
                if (this.chemicals == null) {
                    this.chemicals = new HashMap(new CaseInsensitivePredicate());
                    DList chms = oe.getChemicals();
                    for (DListIterator i = chms.begin(); !i.atEnd(); i.advance()) {
                        final Chemical chm = (Chemical) i.get();
                        this.chemicals.put(new CaseInsensitiveString(chm.toString()), chm);
                    }
                }
                returnObject = (PropertiedObject) this.chemicals.get(new CaseInsensitiveString(name));
                break;
            case ObjectWrapper.ALGORITHM : // Algorithm
                // The library map and the map of clones handed out are created together, so
                // `usedAlgorithms` is non-null whenever `algorithms` is.
                if (this.algorithms == null) {
                    this.algorithms = new HashMap(new CaseInsensitivePredicate());
                    this.usedAlgorithms = new HashMap(new CaseInsensitivePredicate());
                    final HashSet alreadySeen = new HashSet();
                    // Algorithms are gathered from every library of the parent project; when two
                    // libraries hold the same name, the library iterated later wins.
                    final Array libs = this.scenario.getParentProject().getLibraries();
                    for (final ArrayIterator i = libs.begin(); !i.atEnd(); i.advance()) {
                        final Library lib = (Library) i.get();
                        final Array algs = lib.getObjectsInArray(Algorithm.class.getName());
                        for (final Enumeration e = algs.elements(); e.hasMoreElements();) {
                            final Algorithm alg = (Algorithm) e.nextElement();
                            this.algorithms.put(new CaseInsensitiveString(alg.toString()), alg);
                        }
                    }
                }
                final CaseInsensitiveString algName = new CaseInsensitiveString(name);
                // A name already handed out returns the same clone, so repeated lookups (e.g. from
                // verifyObjects and then overrideAndSwapProperties) share one copy, and edits
                // never reach the library's original.
                Algorithm currentAlg = (Algorithm) this.usedAlgorithms.get(algName);
                if (currentAlg == null) {
                    // Algorithm is not in hash map
                    final Algorithm libAlg = (Algorithm) this.algorithms.get(algName);
                    // An unknown name leaves currentAlg null, and the null is returned for the
                    // caller to report.
                    if (libAlg == null) {
                        // do nothing, libAlg and currentAlg are already null
                    } else {
                        try {
                            currentAlg = (Algorithm) libAlg.clone();
                            // The clone is keyed by its own getName, which is the key later
                            // lookups for the same name hit.
                            this.usedAlgorithms.put(new CaseInsensitiveString(currentAlg.getName()), currentAlg);
                        } catch (CloneNotSupportedException e) {
                            // A failed clone is printed and rethrown as a TRIMException carrying
                            // only the message.
                            e.printStackTrace();
                            throw new TRIMException(e.getMessage());
                        }
                    }
                }
                returnObject = currentAlg;
                break;
            case ObjectWrapper.SOURCE : // PointSource
                if (this.sources == null) {
                    // Sources are keyed by getName rather than toString, and are cached on first
                    // use.
                    DList srcs = oe.getCopyOfSources();
                    this.sources = new HashMap(new CaseInsensitivePredicate());
                    for (DListIterator i = srcs.begin(); !i.atEnd(); i.advance()) {
                        final Source s = (Source) i.get();
                        this.sources.put(new CaseInsensitiveString(s.getName()), s);
                    }
                }
                returnObject = (PropertiedObject) this.sources.get(new CaseInsensitiveString(name));
                break;
            case ObjectWrapper.VOLUMEELEMENT : // VolumeElement
                // Volume elements are also keyed by getName and cached on first use.
                if (this.volumeElements == null) {
                    this.volumeElements = new HashMap(new CaseInsensitivePredicate());
                    final DList ves = oe.getCopyOfVolumeElements();
                    for (DListIterator i = ves.begin(); !i.atEnd(); i.advance()) {
                        final VolumeElement ve = (VolumeElement) i.get();
                        this.volumeElements.put(new CaseInsensitiveString(ve.getName()), ve);
                    }
                }
                returnObject = (PropertiedObject) this.volumeElements.get(new CaseInsensitiveString(name));
                break;
            default :
                // An unknown type is an unchecked IllegalArgumentException rather than a
                // TRIMException, so callers that catch only TRIMException will not see it.
                throw new IllegalArgumentException("Invalid object type in "
                                                   + "RunFile.getObject() : "
                                                   + type);
        }
        return returnObject;
    }

    /**
     * Method to get a list of object names and properties the input is going to vary.
     *
     * @exception TRIMException If an unknown object type exists.
     */
    public String getListOfObjectsAndPropertiesBeingVaried() throws TRIMException {
        // Builds the same text layout as exportObjects, line for line, but into a string with
        // Main.ENDLINE as the line separator.
        final StringBuffer sb = new StringBuffer();

        for (final DListIterator i = this.objects.begin(); !i.atEnd(); i.advance()) {
            final ObjectWrapper ow = (ObjectWrapper) i.get();
            // Objects with no new properties are left out, matching exportObjects.
            if (ow.newProps.size() > 0) {
                switch(ow.objectType) {
                    case ObjectWrapper.ALGORITHM :
                        sb.append("Algorithm: ");
                        break;
                    case ObjectWrapper.CHEMICAL :
                        sb.append("Chemical: ");
                        break;
                    case ObjectWrapper.COMPARTMENT :
                        sb.append("Compartment: ");
                        break;
                    case ObjectWrapper.LINK :
                        sb.append("Link: ");
                        break;
                    case ObjectWrapper.SCENARIO :
                        sb.append("Scenario: ");
                        break;
                    case ObjectWrapper.SOURCE :
                        sb.append("PointSource: ");
                        break;
                    case ObjectWrapper.VOLUMEELEMENT :
                        sb.append("VolumeElement: ");
                        break;
                    default :
                        // An unknown type throws, and the partly built text is discarded.
                        throw new TRIMException("Unknown object type in "
                                                + "PropertySwapper."
                                                + "getListOfObjectsAndPropertiesBeingVaried() : "
                                                + ow.objectType);
                }
                sb.append(ow.objectName);
                sb.append(Main.ENDLINE);
                for (final DListIterator j = ow.newProps.begin(); !j.atEnd(); j.advance()) {
                    final PropertyWrapper pw = (PropertyWrapper) j.get();
                    sb.append("Property: ");
                    sb.append(pw.name);
                    sb.append(Main.ENDLINE);
                    sb.append("Form: ");
                    sb.append(pw.form);
                    sb.append(Main.ENDLINE);
                    // A null or blank chemical gives a plain value; otherwise "{chem} value", e.g.
                    // "Value: {X} 0.5".
                    if (pw.chem == null
                        || pw.chem.trim().length() <= 0) {
                        // no chem
                        sb.append("Value: ");
                        sb.append(pw.value);
                        sb.append(Main.ENDLINE);
                    } else {
                        sb.append("Value: {");
                        sb.append(pw.chem);
                        sb.append("} ");
                        sb.append(pw.value);
                        sb.append(Main.ENDLINE);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Method to override and swap the properties in the Scenario using the new objects in this
     * PropertySwapper.
     *
     * @exception TRIMException If there is an error creating the new links
     * @exception InvalidPropertyValueException If there is an error with an improper value when
     *                                          swapping in a new property.
     * @exception PropertyNotFoundException If a property is not found when creating a new
     *                                      property.
     * @exception UnsetPropertyException If an unset property is encountered when creating a new
     *                                   property.
     */
    public void overrideAndSwapProperties() throws TRIMException,
                                                   InvalidPropertyValueException,
                                                   PropertyNotFoundException,
                                                   UnsetPropertyException {
        // map the PropertyTypes by name, then add new links
        final Project project = this.scenario.getParentProject();
        // Property type names are trimmed and keyed case-insensitively; the lookup below uses the
        // property name from the wrapper without trimming it.
        final HashSet pts = project.getPropertyTypes();
        final HashMap ptMap = new HashMap(new CaseInsensitivePredicate());
        for (final HashSetIterator ptIter = pts.begin(); !ptIter.atEnd(); ptIter.advance()) {
            PropertyType pt = (PropertyType) ptIter.get();
            ptMap.put(new CaseInsensitiveString(pt.getName().trim()), pt);
        }
        // Each new link is built before any property edit, so a property edit aimed at a new link
        // name can find it through getObject.
        for (final DListIterator i = this.newLinks.begin(); !i.atEnd(); i.advance()) {
            final LinkWrapper currentLink = (LinkWrapper) i.get();
            // An existing link with the same "sending to receiving" name is recorded in `oldLinks`
            // so restoreProperties can reconnect it; when none exists, nothing is recorded.
            final Link oldLink = (Link) this.getObject(ObjectWrapper.LINK,
                                                 currentLink.sendingComp + " to "
                                                 + currentLink.receivingComp);
            if (oldLink != null) {
                this.oldLinks.add(oldLink);
            }
            final Compartment send = (Compartment) this.getObject(ObjectWrapper.COMPARTMENT,
                                                                  currentLink.sendingComp);
            final Compartment recv = (Compartment) this.getObject(ObjectWrapper.COMPARTMENT,
                                                                  currentLink.receivingComp);
            // The sender is checked first; a missing compartment throws, and links connected for
            // earlier wrappers in this loop stay connected.
            if (send == null) {
                throw new TRIMException("The sending compartment '"
                                        + currentLink.sendingComp
                                        + "' for a new link was not found in "
                                        + "this scenario.");
            } else if (recv == null) {
                throw new TRIMException("The receiving compartment '"
                                        + currentLink.receivingComp
                                        + "' for a new link was not found in "
                                        + "this scenario.");
            }
            // The name format "sending to receiving" is what getObject, connectReciprocalLinks and
            // restoreProperties use to find this link again.
            final Link newLink = new Link(currentLink.sendingComp
                                          + " to "
                                          + currentLink.receivingComp);
            // The index arguments are the current output link counts of sender and receiver, as
            // for reciprocal links.
            newLink.connect(send, send.getOutputLinks().size(), recv, recv.getOutputLinks().size());
            // now apply the algorithms
            if (currentLink.algorithms.size() > 0) {
                final Array linkAlgorithms = new Array();
                for (final ArrayIterator j = currentLink.algorithms.begin(); !j.atEnd(); j.advance()) {
                    final String s = (String) j.get();
                    final CaseInsensitiveString cis = new CaseInsensitiveString(s);
                    if (cis.equals("default")) {
                        int relationship = -1;
                        // Relationship is 1 only when both compartments print the same name,
                        // otherwise -1, matching connectReciprocalLinks.
                        if (send.toString().equals(recv.toString())) {
                            relationship = 1;
                        }
                        final Category sendCat = send.getCategoryProperty("category",
                                                                          "",
                                                                          null);
                        final Category recvCat = recv.getCategoryProperty("category",
                                                                          "",
                                                                          null);
                        final Array algArray = Algorithm.getAlgorithmsFor(this.scenario.getOutdoorEnvironment(),
                                                                    sendCat,
                                                                    recvCat,
                                                                    false,
                                                                    relationship);
                        for (final ArrayIterator algIter = algArray.begin(); !algIter.atEnd(); algIter.advance()) {
                            linkAlgorithms.add(algIter.get());
                        }
                    } else {
                        // specified Algorithm
                        final Algorithm a = (Algorithm) this.getObject(ObjectWrapper.ALGORITHM, s);
                        // A name not found in any library stops the whole run with a
                        // TRIMException; earlier links keep their algorithms.
                        if (a == null) {
                            throw new TRIMException("The Algorithm '"
                                                    + (String) j.get()
                                                    + "' in new Link '"
                                                    + newLink.getName()
                                                    + "' was not found in this "
                                                    + "scenario");
                        } else {
                            // algorithm was found
                            linkAlgorithms.add(a);
                        }
                    }
                }
                // All algorithms are added in one call once the list is complete.
                newLink.addAlgorithmsCmd(linkAlgorithms);
            } else {
                // no algorithms specified --- add defaults
                final Array linkAlgorithms = new Array();
                // An empty algorithm list behaves exactly like a single "default" entry.
                int relationship = -1;
                if (send.toString().equals(recv.toString())) {
                    relationship = 1;
                }
                final Category sendCat = send.getCategoryProperty("category",
                                                                  "",
                                                                  null);
                final Category recvCat = recv.getCategoryProperty("category",
                                                                  "",
                                                                  null);
                final Array algArray = Algorithm.getAlgorithmsFor(this.scenario.getOutdoorEnvironment(),
                                                            sendCat,
                                                            recvCat,
                                                            false,
                                                            relationship);
                for (final ArrayIterator algIter = algArray.begin(); !algIter.atEnd(); algIter.advance()) {
                    linkAlgorithms.add(algIter.get());
                }
                newLink.addAlgorithmsCmd(linkAlgorithms);

            } // end no algorithms defined.
        }
        // now add the new properties
        for (final DListIterator objectIter = this.objects.begin(); !objectIter.atEnd(); objectIter.advance()) {
            // Each edited object must resolve by type and name, or the run stops with a
            // TRIMException; properties of earlier objects have already been swapped by then.
            final ObjectWrapper objWrap = (ObjectWrapper) objectIter.get();
            PropertiedObject propObj = null;
            propObj = this.getObject(objWrap.objectType, objWrap.objectName);
            if (propObj == null) {
                throw new TRIMException("The "
                                        + ObjectWrapper.getObjectName(objWrap.objectType)
                                        + " '"
                                        + objWrap.objectName
                                        + "' was not found in the Scenario '"
                                        + this.scenario
                                        + "'.");
            }
            for (final DListIterator j = objWrap.newProps.begin(); !j.atEnd(); j.advance()) {
                final PropertyWrapper propWrap = (PropertyWrapper) j.get();
                // add a new property, and store the old property
                final Property oldProp = propObj.getPropertyNoException(propWrap.name, propWrap.chem);
                objWrap.oldProps.add(oldProp);
                // now create a new property
                Property newProp = null;
                // first get the PropertyType
                PropertyType pt = (PropertyType) ptMap.get(new CaseInsensitiveString(propWrap.name));
                if (pt == null) {
                    // need to check the object's own properties
                    Property prop = propObj.getPropertyNoException(propWrap.name, propWrap.chem);
                    if (prop == null) {
                        throw new TRIMException("The Property Type '"
                                                + propWrap.name
                                                + "' does not exist in this project.");
                    } else {
                        pt = prop.getPropertyType();
                    }
                }
                // The readable data type, together with the wrapper's form, selects which Property
                // class is built.
                String dataType = pt.getReadableDataType();
                // With no existing property, a new one is added. Only "Real Number" uses the form
                // (Constant, Formula, UnevenlyStepped or InputFromFile); the other data types
                // build an empty property and set the text value through cloneAndSetValue.
                if (oldProp == null) {
                    // no old property to replace, must add a new one.
                    if (dataType.equals("Real Number")) {
                        if (propWrap.form.equals("Constant")) {
                            // Double.parseDouble throws an unchecked NumberFormatException on a
                            // non-numeric value.
                            newProp = new ConstDoubleProperty(propWrap.chem,
                                                              pt,
                                                              "",
                                                              Double.parseDouble(propWrap.value));
                        } else if (propWrap.form.equals("Formula")) {
                            newProp = new FormulaProperty(propWrap.chem,
                                                          pt,
                                                          "",
                                                          propWrap.value);
                        } else if (propWrap.form.equals("UnevenlyStepped")) {
                            // The value text is parsed into date-time steps by
                            // UnevenlySteppedProperty.
                            final Array vals = UnevenlySteppedProperty.parseDateTimeValues(propWrap.value);
                            newProp = new UnevenlySteppedProperty(propWrap.chem,
                                                                  pt,
                                                                  vals);
                        } else if (propWrap.form.equals("InputFromFile")) {
                            // The value is split into three strings by parseFileColumnDelimiter,
                            // passed in order to the constructor, so the parsed array must have at
                            // least three entries.
                            final String[] vals =
                                    UnevenlySteppedFromFileProperty.parseFileColumnDelimiter(propWrap.value);
                            newProp = new UnevenlySteppedFromFileProperty(propWrap.chem,
                                                                          pt,
                                                                          vals[0],
                                                                          vals[1],
                                                                          vals[2]);
                        }
                    } else if (dataType.equals("True or False")) {
                        newProp = new BooleanProperty(propWrap.chem, pt);
                        // cloneAndSetValue returns a new property, which is why the result is
                        // assigned back to newProp.
                        newProp = newProp.cloneAndSetValue(propWrap.value);
                    } else if (dataType.equals("Integer")) {
                        newProp = new IntegerProperty(propWrap.chem, pt);
                        newProp = newProp.cloneAndSetValue(propWrap.value);
                    } else if (dataType.equals("Text")) {
                        newProp = new StringProperty(propWrap.chem, pt);
                        newProp = newProp.cloneAndSetValue(propWrap.value);
                    } else if (dataType.equals("Category")) {
                        newProp = new CategoryProperty(propWrap.chem, pt);
                        newProp = newProp.cloneAndSetValue(propWrap.value);
                    } else if (dataType.equals("Date and Time")) {
                        newProp = new DateTimeProperty(propWrap.chem, pt);
                        newProp = newProp.cloneAndSetValue(propWrap.value);
                    }
                    // The new property is added through the object's command method, as a
                    // one-element array.
                    propObj.addPropertiesCmd(new Property[]{newProp});
                } else {
                    // replace the old property
                    if (propWrap.form.equals("Constant")) {
                        if (oldProp instanceof ConstDoubleProperty) {
                            newProp = oldProp.cloneAndSetValue(propWrap.value);
                        } else {
                            // not previously a ConstDoubleProperty --- create a new one.
                            if (dataType.equals("Real Number")) {
                                newProp = new ConstDoubleProperty(propWrap.chem,
                                                                  pt,
                                                                  "",
                                                                  Double.parseDouble(propWrap.value));
                            } else if (dataType.equals("True or False")) {
                                newProp = new BooleanProperty(propWrap.chem, pt);
                                newProp = newProp.cloneAndSetValue(propWrap.value);
                            } else if (dataType.equals("Integer")) {
                                newProp = new IntegerProperty(propWrap.chem, pt);
                                // value may be something like "50.0"
                                final int dotPos = propWrap.value.indexOf('.');
                                if (dotPos > 0) {
                                    // make value == integer before decimal point
                                    propWrap.value = propWrap.value.substring(0, dotPos);
                                }
                                newProp = newProp.cloneAndSetValue(propWrap.value);
                            } else if (dataType.equals("Text")) {
                                newProp = new StringProperty(propWrap.chem, pt);
                                newProp = newProp.cloneAndSetValue(propWrap.value);
                            } else if (dataType.equals("Category")) {
                                newProp = new CategoryProperty(propWrap.chem, pt);
                                newProp = newProp.cloneAndSetValue(propWrap.value);
                            } else if (dataType.equals("Date and Time")) {
                                newProp = new DateTimeProperty(propWrap.chem, pt);
                                newProp = newProp.cloneAndSetValue(propWrap.value);
                            }
                        }
                    } else if (propWrap.form.equals("Formula")) {
                        // Formula, UnevenlyStepped and InputFromFile build on the old property,
                        // cast to NumericProperty, so the old property must be numeric or the cast
                        // throws ClassCastException.
                        newProp = new FormulaProperty(propObj,
                                                      (NumericProperty) oldProp,
                                                      propWrap.value);
                    } else if (propWrap.form.equals("UnevenlyStepped")) {
                        final Array vals = UnevenlySteppedProperty.parseDateTimeValues(propWrap.value);
                        newProp = new UnevenlySteppedProperty((NumericProperty) oldProp, vals);
                    } else if (propWrap.form.equals("InputFromFile")) {
                        final String[] vals =
                                UnevenlySteppedFromFileProperty.parseFileColumnDelimiter(propWrap.value);
                        newProp = new UnevenlySteppedFromFileProperty((NumericProperty) oldProp,
                                                                      vals[0],
                                                                      vals[1],
                                                                      vals[2]);
                    }
                    // The swap goes through the object's replace command, and restoreProperties
                    // reverses it with the same command and the arguments swapped.
                    propObj.replacePropertyCmd(oldProp, newProp);
                } // end replacing of old property
                // `storedProps` and `oldProps` each grow by one entry per edited property, so
                // position n in both lists belongs to the same edit.
                objWrap.storedProps.add(newProp);
            } // end loop through properties for one object
        } // end loop through objects
    }

    /**
     * Method to restore the properties and remove new links back into the original state.
     *
     * @exception TRIMException If an object is not found in the Scenario.
     */
    public void restoreProperties() throws TRIMException {
        for (final DListIterator i = this.objects.begin(); !i.atEnd(); i.advance()) {
            final ObjectWrapper objWrap = (ObjectWrapper) i.get();
            PropertiedObject propObj = null;

            // Objects are resolved again by name instead of being kept from the override step; an
            // object that can no longer be found throws.
            propObj = this.getObject(objWrap.objectType, objWrap.objectName);
            if (propObj == null) {
                throw new TRIMException("The "
                                        + ObjectWrapper.getObjectName(objWrap.objectType)
                                        + " '"
                                        + objWrap.objectName
                                        + "' was not found in the Scenario '"
                                        + this.scenario
                                        + "'.");
            }
            // Each new property must pair with one old entry, because the loop below walks both
            // lists in step.
            DebugHelper.debugAssert(objWrap.storedProps.size() == objWrap.oldProps.size());
            // restore the properties
            for (DListIterator k = objWrap.storedProps.begin(), j = objWrap.oldProps.begin(); !j.atEnd(); j
                    .advance(), k.advance()) {
                // The walk stops at the end of `oldProps`. A null old entry means the property was
                // added, so the added one is removed; otherwise the added one is swapped back for
                // the old.
                final Property propToRestore = (Property) j.get();
                final Property propToRemove = (Property) k.get();
                if (propToRestore == null) {
                    // no old property to restore, must remove the property.
                    propObj.removePropertiesCmd(new Property[]{propToRemove});
                } else {
                    // replace the old property
                    propObj.replacePropertyCmd(propToRemove, propToRestore);
                }
            }
            // remove properties from ObjectWrapper
            objWrap.oldProps.clear();
            // Both lists are emptied, so a later override starts with no leftover pairs.
            objWrap.storedProps.clear();
        }
        // remove new links
        for (final DListIterator i = this.newLinks.begin(); !i.atEnd(); i.advance()) {
            final LinkWrapper lw = (LinkWrapper) i.get();
            // Each new link is found again by its "sending to receiving" name, and the result is
            // used without a null check.
            final Link l = (Link) this.getObject(ObjectWrapper.LINK,
                                           lw.sendingComp + " to " + lw.receivingComp);
            l.removeCmd();
        }
        // remove reciprocal links created for the new links
        if (this.createdReciprocalLinks != null) {
            // Only reciprocals created by connectReciprocalLinks are removed, and the list is
            // emptied so a second restore does not remove them again.
            for (final DListIterator i = this.createdReciprocalLinks.begin(); !i.atEnd(); i.advance()) {
                ((Link) i.get()).removeCmd();
            }
            this.createdReciprocalLinks.clear();
        }
        // restore disconnected links
        for (final DListIterator oldLinkIter = this.oldLinks.begin(); !oldLinkIter.atEnd(); oldLinkIter
                .advance()) {
            // Old links recorded during the override are reconnected at index 0 on both their
            // sender and receiver, after the new links have been removed.
            final Link l = (Link) oldLinkIter.get();
            if (l != null) {
                Compartment send = l.getSender();
                Compartment recv = (Compartment) l.getReceiver();
                l.connect(send, 0, recv, 0);
            }
        }
        // Emptied so the next override records a fresh set of old links.
        this.oldLinks.clear();

    }

    /**
     * Method to verify that all the objects specified in the PropertySwapper actually exists in
     * the Scenario. The PropertySwapper must have it's link and property/objects segments read
     * in before calling this.
     *
     * @exception TRIMException If an object is not found, or a Property Type does not exist
     *                          in the project.
     */
    public void verifyObjects() throws TRIMException {
        // create a map of PropertyTypes for quick retrieval
        final Project project = this.scenario.getParentProject();
        // The same case-insensitive map of trimmed type names as in overrideAndSwapProperties, so
        // both apply the same lookup rules.
        final HashSet pts = project.getPropertyTypes();
        final HashMap ptMap = new HashMap(new CaseInsensitivePredicate());
        for (final HashSetIterator ptIter = pts.begin(); !ptIter.atEnd(); ptIter.advance()) {
            final PropertyType pt = (PropertyType) ptIter.get();
            ptMap.put(new CaseInsensitiveString(pt.getName().trim()), pt);
        }
        // iterate through the ObjectWrappers
        for (final DListIterator i = this.objects.begin(); !i.atEnd(); i.advance()) {
            final ObjectWrapper objWrap = (ObjectWrapper) i.get();
            PropertiedObject propObj = null;

            // Resolving each object here also caches the lookup maps, and for algorithms creates
            // the clones the later override will reuse.
            propObj = this.getObject(objWrap.objectType, objWrap.objectName);
            if (propObj == null) {
                throw new TRIMException("The "
                                        + ObjectWrapper.getObjectName(objWrap.objectType)
                                        + " '"
                                        + objWrap.objectName
                                        + "' was not found in the Scenario '"
                                        + this.scenario
                                        + "'.");
            }
            // Only names are checked: each property must be a project type or already exist on the
            // object. Forms and values are not parsed until overrideAndSwapProperties.
            for (final DListIterator j = objWrap.newProps.begin(); !j.atEnd(); j.advance()) {
                final PropertyWrapper propWrap = (PropertyWrapper) j.get();
                // first get the PropertyType
                PropertyType pt = (PropertyType) ptMap.get(new CaseInsensitiveString(propWrap.name));
                if (pt == null) {
                    // need to check the object's own properties
                    final Property prop = propObj.getPropertyNoException(propWrap.name, propWrap.chem);
                    if (prop == null) {
                        throw new TRIMException("The Property Type '"
                                                + propWrap.name
                                                + "' does not exist in this project.");
                    }
                }
            }
        }
    }


}
