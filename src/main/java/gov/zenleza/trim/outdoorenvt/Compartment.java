package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PrognosticDoubleInFileProperty;
import gov.zenleza.trim.property.PrognosticDoubleProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.CaseInsensitiveString;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Compartment extends ChemicalBookkeeper implements Cloneable, CompartmentInterface, Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Static table shared by all compartments and filled by getMolecularWeight.
	 */
	protected static Object[] molecularWeights = null;
	private static Chemical[] molecularWeightChems = null;

	VolumeElement containingVE = null;

	protected DList outputLinks = new DList();
	private CompositeCompartment compositeCompartment = null;

	boolean wasAutomaticallyAdded = false;

	/**
	 * Row index into the simulation's moles table; -1 means not assigned.
	 */
	private transient int compartmentNumber = -1;

	private transient String concUnits = null;

	// temporary variables
	private static ValueAndTime sinksWindFlux = new ValueAndTime();
	/**
	 * Static scratch values, shared by every instance and overwritten on each use.
	 */
	private static ValueAndTime volumeVaT = new ValueAndTime();

	/**
	 * Mass factors are relative to grams and volume factors relative to litres.
	 */
	public static final double UNITS_FACTOR_PG = 1.0e-12;
	public static final double UNITS_FACTOR_NG = 1.0e-9;
	public static final double UNITS_FACTOR_UG = 1.0e-6;
	public static final double UNITS_FACTOR_MG = 1.0e-3;
	public static final double UNITS_FACTOR_G = 1.0;
	public static final double UNITS_FACTOR_KG = 1000.0;
	public static final double UNITS_FACTOR_ML = 1.0e-3;
	public static final double UNITS_FACTOR_L = 1.0;
	public static final double UNITS_FACTOR_M3 = 1000.0;

	public static final int G_PER_M3 = 0;
	public static final int G_PER_L = 1;
	public static final int G_PER_KG = 2;

	public static final String UNITS_PG = "pg";
	public static final String UNITS_NG = "ng";
	public static final String UNITS_UG = "ug";
	public static final String UNITS_MG = "mg";
	public static final String UNITS_G = "g";
	public static final String UNITS_KG = "kg";
	public static final String UNITS_ML = "ml";
	public static final String UNITS_L = "L";
	public static final String UNITS_M3 = "m3";

	// relationships between a sender and a receiver Compartment
	public static final int UNKNOWN = -1;
	public static final int NONE = 0;
	public static final int SAME = 1;
	public static final int SENDER_ABOVE = 2;
	public static final int SENDER_BELOW = 3;
	public static final int NEXT_TO = 4;
	public static final int IN_SAME_VOLUME_ELEMENT = 5;
	public static final int IN_SAME_COMPOSITE = 6;

	public static String MASS = "mass";
	public static PropertyType massType = new PropertyType(MASS, "The modeled mass of the chemical in the compartment.", "Double", "",
			"g", "", "", false);

	public static String MOLES = "moles";
	public static PropertyType molesType = new PropertyType(MOLES,
			"The modeled number of moles of the chemical in the compartment.", "Double", "", "N/A", "", "", false);

	// temporary variables
	protected transient double unitsFactor = 1.0;
	/**
	 * Cache for computeConcentration, cleared by clone, by initializeForSimulation and by
	 * releaseVolumePropertyStates.
	 */
	protected transient boolean haveUnitsFactor = false;
	protected transient Property massOrVolumeProperty = null;

	// set if not by volume then by mass (ie, per kg)
	protected boolean denominatorByMass = false;

	protected CaseInsensitiveString outputUnitsString = null;

	// category strings
	public static final Category SEDIMENT_CATEGORY = new Category("Abiotic | Sediment");
	public static final Category SOIL_CATEGORY = new Category("Abiotic | Soil");
	public static final Category GROUNDWATER_CATEGORY = new Category("Abiotic | Soil | Groundwater");
	public static final Category SINK_CATEGORY = new Category("Sink");

	/**
	 * concUnits is still null here, so the default comes from isBiotic and category. A failure is
	 * printed and leaves the property as it was.
	 */
	public Compartment(String name, VolumeElement containingVE) {

		this(name);
		this.containingVE = containingVE;

		// set the proper default for the concentrationOutputUnits property
		try {
			Property unitsProp = getProperty("concentrationOutputUnits");
			Property newProp = unitsProp.cloneAndSetValue(getConcentrationUnits());
			replacePropertyCmd(unitsProp, newProp);
		} catch (Exception e) {
			// this should never happen
			e.printStackTrace();
		}
	}

	public Compartment(String name) {
		super(name);
	}

	/**
	 * Output links are deep-cloned with the copy as their owner, while the parents are shared. The
	 * cached units factor is reset so that the copy recomputes it.
	 */
	public Object clone() throws CloneNotSupportedException {

		Compartment newObject = (Compartment) super.clone();

		newObject.outputLinks = deepCloneList(outputLinks, newObject, null, false);

		// direct reference
		newObject.containingVE = this.containingVE;
		newObject.compositeCompartment = this.compositeCompartment;

		newObject.wasAutomaticallyAdded = wasAutomaticallyAdded;

		// the units factor is recomputed on first use
		newObject.haveUnitsFactor = false;

		if (outputUnitsString != null)
			newObject.outputUnitsString = new CaseInsensitiveString(outputUnitsString.toString());

		newObject.unitsFactor = 1.0;

		newObject.compartmentNumber = this.compartmentNumber;

		if (concUnits != null)
			newObject.concUnits = new String(concUnits);

		return newObject;
	}

	/**
	 * Clone used when copying a whole structure: links are cloned through oldToNew. finishOEClone
	 * completes them afterwards.
	 */
	public Object cloneSS(HashMap oldToNew) throws CloneNotSupportedException {
		Compartment newObject = (Compartment) super.clone();

		newObject.outputLinks = deepCloneList(outputLinks, newObject, oldToNew, true);
		DListIterator l = (DListIterator) newObject.outputLinks.begin();
		while (!l.atEnd()) {
			Link link = (Link) l.get();
			l.advance();
		}

		// just wipe out the inputlistis that were inherited - VolumeElement will
		// add them back in
		newObject.inputLinks = new DList();

		newObject.containingVE = this.containingVE;
		newObject.compositeCompartment = this.compositeCompartment;

		newObject.wasAutomaticallyAdded = wasAutomaticallyAdded;

		return newObject;
	}

	/**
	 * Second pass after cloneSS, letting each output link resolve its references through oldToNew.
	 */
	protected boolean finishOEClone(HashMap oldToNew) {
		DListIterator ol = (DListIterator) outputLinks.begin();
		while (!ol.atEnd()) {
			Link outLink = (Link) ol.get();

			outLink.finishOEClone(oldToNew);

			ol.advance();
		}

		return true;
	}

	public String getReadableClassName(boolean plural) {
		return plural ? "Compartments" : "Compartment";
	}

	/* Property-Related Methods */

	private static DList mandatoryProps = null;
	private static DList mandatoryTypes = null;

	/**
	 * Built once and shared by every Compartment. If a standard type can't be loaded, the error is
	 * printed and the list keeps only the entries added so far, and later calls return that same
	 * list. All types are marked unchanged.
	 */
	protected DList getMandatoryProperties() {

		if (mandatoryProps != null)
			return mandatoryProps;

		boolean error = false;

		mandatoryProps = new DList();
		mandatoryTypes = new DList();

		PropertyType ptype = new PropertyType("category", "The category of the Compartment. e.g. fish, mammal | rodent",
				"Category", "", "", "", "", false);

		mandatoryTypes.add(ptype);
		Property newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("acceptableAbiotic",
				"The primary category (i.e. type) of abiotic compartment this Compartment can be added to.", "Category", "", "", "",
				"", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		ptype = new PropertyType("isBiotic", "Wheter this Compartment is biotic", "Boolean", "false", "", "", "", false);
		mandatoryTypes.add(ptype);
		newProperty = Property.createNewProperty("", ptype, true);
		mandatoryProps.add(newProperty);

		try {
			ptype = Library.getStandardPropertyType("concentrationOutputFactor");
			mandatoryTypes.add(ptype);
			newProperty = Property.createNewProperty("", ptype, true);
			mandatoryProps.add(newProperty);

			ptype = Library.getStandardPropertyType("concentrationOutputUnits");
			mandatoryTypes.add(ptype);
			newProperty = Property.createNewProperty("", ptype, true);
			mandatoryProps.add(newProperty);

		} catch (Exception e) {
			e.printStackTrace();
		}

		DListIterator i = (DListIterator) mandatoryTypes.begin();
		while (!i.atEnd()) {
			ptype = (PropertyType) i.get();
			ptype.setChanged(false);
			i.advance();
		}

		return mandatoryProps;
	}

	public void setWasAutomaticallyAdded(boolean wasAutomaticallyAdded) {
		this.wasAutomaticallyAdded = wasAutomaticallyAdded;
	}

	public boolean wasAutomaticallyAdded() {
		return wasAutomaticallyAdded;
	}

	/**
	 * A composite parent sets only compositeCompartment; containingVE keeps its earlier value.
	 */
	void setParent(PropertiedObject parent) {
		DebugHelper.debugAssert(parent instanceof VolumeElement || parent instanceof CompositeCompartment);
		if (parent instanceof VolumeElement)
			this.containingVE = (VolumeElement) parent;
		else
			this.compositeCompartment = (CompositeCompartment) parent;
	}

	/**
	 * The composite takes precedence when both parents are set.
	 */
	public PropertiedObject getParent() {
		if (compositeCompartment != null)
			return compositeCompartment;
		return containingVE;
	}

	/**
	 * Walks up through nested structures until it reaches a VolumeElement, so the chain must lead
	 * to one.
	 */
	public VolumeElement getParentVolumeElement() {
		if (containingVE != null)
			return containingVE;

		Object parent = compositeCompartment;
		for (; !(parent instanceof VolumeElement);)
			parent = ((SpatialStructure) parent).getParent();

		return (VolumeElement) parent;
	}

	public String toString() {
		String retval = null;
		PropertiedObject parent = getParent();
		if (parent != null)
			retval = name + " in " + parent.toString();
		else
			retval = name;
		return retval;
	}

	/**
	 * After this, methods that walk the link lists throw; only export checks for a null
	 * outputLinks.
	 */
	public void disconnect() {
		inputLinks = null;
		containingVE = null;
		compositeCompartment = null;
		outputLinks = null;
	}

	/**
	 * Recomputes concUnits and denominatorByMass and releases the state of the totalMass or volume
	 * property. The local massOrVolumeProperty hides the field, so the property cached by
	 * computeConcentration is left unchanged.
	 */
	public void releaseVolumePropertyStates(ValueContext context) throws Exception {

		//First check for units and concentration output factor
		// to make sure we have what we need
		Property massOrVolumeProperty = null;

		concUnits = getConcentrationUnits();

		//units factor exists for all properties in their class
		unitsFactor = 1.0;
		haveUnitsFactor = false;

		if (concUnits.endsWith(UNITS_KG)) {
			denominatorByMass = true;
			massOrVolumeProperty = getPropertyNoException("totalMass", "");
		} else {
			denominatorByMass = false;
			// Get the volume Property - each COntained Compartment will get
			// the correct volume needed
			massOrVolumeProperty = getPropertyNoException("volume", "");
		}

		// IT DOESN'T HAVE A VOLUME PROPERTY
		// This is OK, just get the VolumeElement's volume

		if (massOrVolumeProperty != null)
			massOrVolumeProperty.releaseState(this, context);

	}

	/**
	 * Removes every input and output link, then removes this compartment from its VolumeElement
	 * or, failing that, from its composite. All reverses go into one CompositeCommand, so a single
	 * undo restores everything. One of the two parents must be set, since veResult is used
	 * unchecked.
	 */
	public CommandResult removeCmd() {
		Array inverseArray = new Array();

		DListIterator l = (DListIterator) inputLinks.begin();
		while (!l.atEnd()) {
			Link link = (Link) l.get();
			inverseArray.add(link.removeCmd().getReverse());
			l.advance();
		}

		DListIterator l2 = (DListIterator) outputLinks.begin();
		while (!l2.atEnd()) {
			Link link = (Link) l2.get();
			inverseArray.add(link.removeCmd().getReverse());
			l2.advance();
		}

		CommandResult veResult = null;
		if (containingVE != null)
			veResult = containingVE.removeCompartmentCmd(this);
		else if (compositeCompartment != null) {
			Compartment[] compts = new Compartment[1];
			compts[0] = this;
			veResult = compositeCompartment.removeCompartmentsCmd(compts);
		}

		Command veInverse = veResult.getReverse();
		inverseArray.add(veInverse);

		CompositeCommand inverse = new CompositeCommand(inverseArray);

		return new CommandResult(inverse, veResult.getResult(), true);
	}

	protected OutdoorEnvironment getOutdoorEnvironment() {
		if (containingVE != null)
			return containingVE.getOutdoorEnvironment();
		else
			return compositeCompartment.getOutdoorEnvironment();
	}

	public boolean isPrimaryAbioticCompartment() {
		if (containingVE != null)
			return containingVE.isPrimaryAbioticCompartment(this);
		else
			return false;
	}

	/**
	 * Add an output Link.
	 * 
	 * @param link Link The Link to be added
	 * @param position Integer If position is not inside the list, Link will be
	 *      added at the end.
	 */
	public CommandResult addOutputLinkCmd(Link link, Integer position) {

		// A link already in the list is not added again. The result reports failure but still
		// carries the removal as its inverse.
		if (outputLinks.indexOf(link) >= 0) {
			return new CommandResult(new AtomicCommand(this, "removeOutputLinkCmd", link), null, false);
		}

		Command inverse = new AtomicCommand(this, "removeOutputLinkCmd", link);
		int pos = position.intValue();
		int p = outputLinks.size();
		// Only positions 1 through size-1 are used as given; 0, negative or too-large positions
		// append. With 3 links, position 2 inserts before the third and position 0 appends.
		if (pos > 0 && pos < p)
			p = pos;
		outputLinks.insert(p, link);
		CommandResult result = new CommandResult(inverse, link.getSSIPair(), true);

		return result;
	}

	/**
	 * Creates a link to receiver carrying the algorithms that match both categories and their
	 * relationship, and returns the link's pair. Returns null if a link to receiver already
	 * exists. An unset category leaves the new link without algorithms.
	 */
	public Pair addOutputLinkAndAlgorithms(Compartment receiver, boolean wasAutomaticallyAdded)
			throws PropertyNotFoundException, UnsetPropertyException, InvalidPropertyValueException, TRIMException {

		Link link = getOutputLinkTo(receiver);

		Compartment sender = this;
		OutdoorEnvironment oe = (OutdoorEnvironment) sender.getOEPath().at(0);

		//Does the link already exist
		if (link == null) {

			link = new Link("from " + sender.getName() + ", to " + receiver.getName());
			Pair linkPair = link.connect(sender, -1, receiver, -1);

			Category sendingCategory = null;
			Category receivingCategory = null;

			// Okay, now make those arrays for all of the Algorithms
			// it will be ok that the category might not be there
			try {
				sendingCategory = sender.getCategoryProperty("category", "", null);
				receivingCategory = receiver.getCategoryProperty("category", "", null);
				Array algorithms = Algorithm.getAlgorithmsFor(oe, sendingCategory, receivingCategory, false, getRelationshipBetween(
						sender, receiver));

				if (algorithms.size() > 0)
					link.addAlgorithmsCmd(algorithms);

				//If either catagory is unset, just don't put anything in.
			} catch (UnsetPropertyException e) {
			}

			link.setWasAutomaticallyAdded(wasAutomaticallyAdded);
			return linkPair;
		}
		return null;
	}

	/**
	 * Remove an output Link.
	 * 
	 * @param link Link The Link to be removed
	 */
	public CommandResult removeOutputLinkCmd(Link link) {
		// The index is kept so that undo can reinsert the link at the same place. A link not in
		// the list gives -1, and undo then appends it.
		int index = outputLinks.indexOf(link);
		Command inverse = new AtomicCommand(this, "addOutputLinkCmd", link, new Integer(index));
		outputLinks.remove(link);

		CommandResult result = new CommandResult(inverse, new Integer(index), true);

		return result;
	}

	public void printInOutLinks() {
		System.out.println(toString() + " input link ct = " + inputLinks.size() + " output link ct = " + outputLinks.size());
	}

	public DList getOutputLinks() {
		return outputLinks;
	}

	public void getOutputLinks(DList olinks) {
		olinks.insert(olinks.end(), outputLinks.begin(), outputLinks.end());
	}

	public void getInputLinks(DList ilinks) {
		ilinks.insert(ilinks.end(), inputLinks.begin(), inputLinks.end());
	}

	public DList getConnectedCompartments(boolean includeUpstream, boolean includeDownstream) {

		DList result = new DList();

		if (includeUpstream) {

			Enumeration enumeration = this.getInputLinks().elements();
			while (enumeration.hasMoreElements())
				result.add(((Link) enumeration.nextElement()).getSender());
		}

		if (includeDownstream) {
			Enumeration enumeration = this.getOutputLinks().elements();
			while (enumeration.hasMoreElements()) {
				Link link = (Link) enumeration.nextElement();
				ChemicalBookkeeper cb = link.getReceiver();
				if (cb instanceof Compartment)
					result.add(link.getReceiver());
			}
		}

		return result;
	}

	/**
	 * Unlike the overload above, every receiver is cast to Compartment, so a link to any other
	 * receiver type throws ClassCastException.
	 */
	public DList getConnectedCompartments(Category category, boolean includeUpstream, boolean includeDownstream)
			throws PropertyException {

		DList result = new DList();
		Category senderCat;

		if (includeUpstream) {
			Enumeration enumeration = this.getInputLinks().elements();
			while (enumeration.hasMoreElements()) {
				Compartment sender = ((Link) enumeration.nextElement()).getSender();
				senderCat = sender.getCategoryProperty("category", "", null);
				if (category.includes(senderCat))
					result.add(sender);
			}
		}

		if (includeDownstream) {
			Enumeration<Link> enumeration = this.getOutputLinks().elements();
			while (enumeration.hasMoreElements()) {
				Compartment receiver = (Compartment) enumeration.nextElement().getReceiver();
				senderCat = receiver.getCategoryProperty("category", "", null);
				if (category.includes(senderCat))
					result.add(receiver);
			}
		}

		return result;
	}

	/**
	 * Returns the index in the input list if the link is there, otherwise the index in the output
	 * list. The caller cannot tell which list the index refers to.
	 */
	public int getLinkPosition(Link link) {
		int inputPos = inputLinks.indexOf(link);
		if (inputPos >= 0)
			return inputPos;
		int outputPos = outputLinks.indexOf(link);
		if (outputPos >= 0)
			return outputPos;
		return -1;
	}

	public Link[] getLinksMatchingCategory(boolean incoming, boolean outgoing, Category cat) throws PropertyException {
		Vector vec = new Vector();

		if (incoming) {
			DListIterator i = (DListIterator) inputLinks.begin();
			while (!i.atEnd()) {
				Link link = (Link) i.get();
				Compartment sender = link.getSender();
				if (cat.includes(sender.getCategoryProperty("category", "", null)))
					vec.add(link);
				i.advance();
			}
		}
		if (outgoing) {
			DListIterator o = (DListIterator) outputLinks.begin();
			while (!o.atEnd()) {
				Link link = (Link) o.get();
				ChemicalBookkeeper receiver = link.getReceiver();
				if (cat.includes(receiver.getCategoryProperty("category", "", null)))
					vec.add(link);
				o.advance();
			}
		}

		Link[] retval = new Link[vec.size()];
		vec.copyInto(retval);
		return retval;
	}

	/**
	 * Test whether this Compartment has any InputLinks.
	 * 
	 * @return boolean True if there are InputLinks, false otherwise.
	 */
	public boolean hasInputLinks() {

		// trivially return true if there are is at least 1 InputLink
		if (inputLinks.size() != 0)
			return true;
		else
			return false;

	}

	public boolean hasInputLinkFrom(Compartment that) {

		DListIterator i = (DListIterator) inputLinks.begin();
		while (!i.atEnd()) {
			Link l = (Link) i.get();

			// test if we found a link with 'that' sender
			if (l.getSender() == that)
				return true;
			i.advance();
		}
		return false;
	}

	// What if the receiver is a Sink?
	public boolean hasOutputLinkTo(Compartment that) {

		DListIterator i = (DListIterator) outputLinks.begin();
		while (!i.atEnd()) {
			Link l = (Link) i.get();

			// test if we found a link with 'that' receiver
			if (l.getReceiver() == that)
				return true;
			i.advance();
		}
		return false;
	}

	public Link getOutputLinkTo(Compartment that) {
		DListIterator i = (DListIterator) outputLinks.begin();
		while (!i.atEnd()) {
			Link l = (Link) i.get();

			// test if we found a link with 'that' receiver
			if (l.getReceiver() == that)
				return l;
			i.advance();
		}
		return null;
	}

	// *** Implement CompartmentInterface

	public void export(Exporter exporter, boolean exportChildren) throws Exception {

		exporter.export(this);

		if (exportChildren) {
			if (outputLinks == null)
				return;
			DListIterator i = (DListIterator) outputLinks.begin();
			while (!i.atEnd()) {
				Link link = (Link) i.get();
				link.export(exporter, exportChildren);
				i.advance();
			}
		}
	}

	public int getCompartmentNumber() {
		return compartmentNumber;
	}

	public void setCompartmentNumber(int number) {
		compartmentNumber = number;
	}

	// *** end of methods implementing CompartmentInterface

	/**
	 * Prepares this Compartment for a simulation: sets up the moles Property
	 * (PrognosticDoubleInFileProperty) for each chemical and initializes the
	 * output Links.
	 */
	void initializeForSimulation(Simulation simulation, Scenario scenario, HashSet newPropSet, HashSet propertyTypes,
			Array unsetObjects, Array unsetProperties) {

		// for getting values of Properties at simulation start
		ValueContext context = scenario.getContextFor(0);

		// there will be only one moles Property for each chemical
		String[] chemicalNames = simulation.getChemicalNames();
		int chemicalCt = chemicalNames.length;

		// Indexed like chemicalNames. Only haveUnitsFactor is reset below; concUnits keeps its
		// value, so the units string itself is not recomputed.
		PrognosticDoubleProperty[] ourMoles = new PrognosticDoubleProperty[chemicalCt];

		// just in case we need to recompute this - all property items could
		// change between simulations
		haveUnitsFactor = false;

		// remove moles properties of chemicals that are not simulated
		// and keep the existing moles Properties
		Property prop;
		// Moles properties are kept only for simulated chemicals and only if they are
		// PrognosticDoubleProperty. All others are removed. Kept ones are stored at the chemical's
		// index.
		Enumeration e = properties.elements();
		while (e.hasMoreElements()) {
			prop = (Property) e.nextElement();
			boolean removeProp = false;
			if (MOLES.equalsIgnoreCase(prop.getName())) {
				String chemName = prop.getQualifier();
				removeProp = true;
				for (int i = chemicalCt - 1; i >= 0; i--) {
					if (chemName.equals(chemicalNames[i])) {
						if (prop instanceof PrognosticDoubleProperty) {
							ourMoles[i] = (PrognosticDoubleProperty) prop;
							// we need to keep this one around
							removeProp = false;
						}
						break;
					}
				}
			}

			if (removeProp) {
				properties.remove(prop);
			}
		}

		// setup the temp values needed for creating the moles Properties
		long startTime = simulation.getStartDate().getTime();
		// Output step length is the number of steps per output step times the simulation step, for
		// example 4 * 900 = 3600.
		long outputTimeStep = simulation.getSimTimeStepsPerOutputStep() * simulation.getSimulationTimeStep();
		int outputTimeStepCt = simulation.getOutputTimeStepCount();

		PrognosticDoubleProperty prog = null;

		try {
			Chemical[] chemicals = simulation.getChemicals();

			try {
				// Called only to warn about an abbreviation property that exists but is unset. The
				// returned name is not used.
				getAbbreviatedName();
			} catch (UnsetPropertyException exc) {
				simulation.outcome.addMessage(2, "Unset Abbreviation Property", "Abbreviation property for Compartment "
						+ toString() + " exists but is not set");
			}

			// Test directory existence as it might not exist on some systems
			File outputDir = scenario.getOutputDirectory();
			// mkdir creates only the last directory level, so a missing parent leaves the
			// directory absent.
			if (!outputDir.isDirectory())
				outputDir.mkdir();

			// If the scenario property 'exportMass' is set to true,
			// the results file for 'n' will be written out.
			Property tmpProp = scenario.getPropertyNoException("exportMass", "");
			boolean exportMass = (tmpProp == null) ? false : tmpProp.getBoolean(null);

			tmpProp = scenario.getPropertyNoException("exportConcentration", "");
			boolean exportConc = (tmpProp == null) ? false : tmpProp.getBoolean(null);

			DList comps = (exportConc) ? scenario.getOutdoorEnvironment().getLeafCompartments() : null;

			double massFactor = 1.0;
			String unitsSuffix = "";
			for (int i = chemicalCt - 1; i >= 0; i--) {
				//setup units multilier
				massFactor = 1.0;
				unitsSuffix = "";
				Property p = getPropertyNoException("concentrationOutputUnits", chemicals[i].getName());
				if (p != null && !p.isSet())
					simulation.outcome.addMessage(2, "Unset property", "Property " + "concentrationOutputUnits"
							+ " for chemical " + chemicals[i] + " exists but is not set for compartment " + toString());

				Property otherChemProp = chemicals[i].getPropertyNoException(Chemical.REPORT_AS_OTHER_CHEMICAL, "");
				if (otherChemProp != null) {
					if (!otherChemProp.isSet()) {
						simulation.outcome.addMessage(2, "Unset property", Chemical.REPORT_AS_OTHER_CHEMICAL
								+ " is specified but not set for Compartment " + toString());
					}
					unitsSuffix = " as " + otherChemProp.getString(null);
					double surrMolWt = chemicals[i].getDoubleProperty(Chemical.REPORTING_CHEM_MW, context);
					double currMolWt = chemicals[i].getDoubleProperty(Chemical.MOLECULAR_WEIGHT, context);
					double molesPerMole = chemicals[i].getDoubleProperty(
							Chemical.MOLES_REPORTING_CHEM_PER_MOLES_THIS_CHEM, context);
					// Scales the reported mass to the reporting chemical. Molecular weight 200 for
					// the reporting chemical, 100 for this one and 1 mole per mole give 2.0.
					massFactor = (surrMolWt * molesPerMole) / currMolWt;
				}

				String outFile = scenario.getResultsFilenameForChemical(chemicals[i].getFileName());

				chemicals[i].getDoubleProperty(Chemical.MOLECULAR_WEIGHT, context);

				//Add the moles property in which the Link's flows use to flux
				//or in/out of the compartment

				if (ourMoles[i] == null) {
					// does not already have molesType, add it
					prog = new PrognosticDoubleInFileProperty(chemicals[i], molesType, startTime, outputTimeStep, outputTimeStepCt,
							outFile, scenario.quickFormat, exportMass, exportConc, unitsSuffix, massFactor, this);

					// Both branches build a new property for this run and register its result
					// files, whether or not a moles property was kept.
					ourMoles[i] = null;
					setProperty(prog);
					ourMoles[i] = prog;

					// add the filenames for the output files to the Simulation
					String[] outputFiles = ((PrognosticDoubleInFileProperty) prog).getAllFileNames();
					for (int o = 0; o < outputFiles.length; o++) {
						simulation.addResultsFileName(outputFiles[o]);
					}

				} else {
					// This PrognosticDoubleInFileProperty already exists, it just needs
					// regeneration since
					// the Chemical or leaf Scenario has changed
					prog = new PrognosticDoubleInFileProperty(chemicals[i], molesType, startTime, outputTimeStep, outputTimeStepCt,
							outFile, scenario.quickFormat, exportMass, exportConc, unitsSuffix, massFactor, this);

					ourMoles[i] = null;
					setProperty(prog);
					ourMoles[i] = prog;

					// add the filenames for the output files to the Simulation
					String[] outputFiles = ((PrognosticDoubleInFileProperty) prog).getAllFileNames();
					for (int o = 0; o < outputFiles.length; o++) {
						simulation.addResultsFileName(outputFiles[o]);
					}

				}

				// compartmentNumber indexes the simulation's moles table, so it must be set before
				// this call. It is -1 after construction or deserialization.
				simulation.setMolesProperties(compartmentNumber, i, ourMoles[i]);

			}
		} catch (Exception exc) {
			System.out.println("Error initializing " + toString());
			exc.printStackTrace();

			simulation.outcome.addMessage(2, "Error initializing compartment", toString() + "\n" + exc.toString());
			// Only the message is carried in the RuntimeException. The stack trace is printed
			// above, and the outcome gets a message.
			throw new RuntimeException(exc.getMessage());
		}

		// now let the output Links do their thing
		Object obj;
		e = outputLinks.elements();
		long linkStart = System.currentTimeMillis();
		while (e.hasMoreElements()) {
			obj = e.nextElement();
			((Link) obj).initializeForSimulation(simulation, scenario, newPropSet, propertyTypes, unsetObjects, unsetProperties);
		}
		// totLink adds up link setup time across all compartments and runs, and nothing here
		// resets it.
		totLink += System.currentTimeMillis() - linkStart;
	}

	public static long totOldProg = 0;
	public static long totNewProg = 0;
	public static long totUnits = 0;
	public static long totLink = 0;

	/**
	 * Caches the walked-up VolumeElement in containingVE. After that, removeCmd and
	 * isPrimaryAbioticCompartment treat this compartment as held directly by that VolumeElement.
	 */
	public VolumeElement getContainingVE() {
		if (containingVE == null)
			containingVE = getParentVolumeElement();
		return containingVE;
	}

	/**
	 * Throws when both are the same object or when the output counts differ. Input links are
	 * compared by index without a count check, so the other compartment needs at least as many.
	 */
	public boolean isDifferentButEqualTo(Compartment otherCompt) throws TRIMException {
		if (this == otherCompt)
			throw new TRIMException("Compartments are equal");

		if (outputLinks.size() != otherCompt.outputLinks.size())
			throw new TRIMException("OutputLinks lists are not equal");

		for (int l = 0; l < outputLinks.size(); l++) {
			Link l1 = (Link) outputLinks.at(l);
			Link l2 = (Link) otherCompt.outputLinks.at(l);
			if (!l1.isDifferentButEqualTo(l2))
				return false;
		}

		for (int l = 0; l < inputLinks.size(); l++) {
			Link l1 = (Link) inputLinks.at(l);
			Link l2 = (Link) otherCompt.inputLinks.at(l);
			if (!l1.isDifferentButEqualTo(l2))
				return false;
		}

		return true;
	}

	protected void setAllBoundaries(VolumeElement parentVE) {

		DListIterator ol = (DListIterator) outputLinks.begin();
		while (!ol.atEnd()) {
			Link outLink = (Link) ol.get();

			outLink.setBoundary(parentVE, null);

			ol.advance();
		}
	}

	/**
	 * Returns mass divided by totalMass (units ending in "kg") or by volume, scaled to the
	 * concentration units. The units, the denominator property and the factor are cached on the
	 * first call. They are reused until initializeForSimulation or releaseVolumePropertyStates
	 * clears haveUnitsFactor. With units
	 * "g/L", mass 5 and volume 2 the result is 5 / 2 * 0.001 = 0.0025.
	 */
	public double computeConcentration(double mass, ValueContext context) throws Exception {

		double retval = Double.NaN;

		// compute and cache the units factor on first use
		if (!haveUnitsFactor) {
			concUnits = getConcentrationUnits();

			//units factor exists for all properties in their
			unitsFactor = 1.0;

			// The "kg" test runs first, so "g/kg" is by mass. endsWith is case-sensitive, and
			// units ending in none of "kg", "L" or "m3" throw below.
			if (concUnits.endsWith(UNITS_KG)) {
				denominatorByMass = true;
				massOrVolumeProperty = getPropertyNoException("totalMass", "");

			} else {
				denominatorByMass = false;
				massOrVolumeProperty = getPropertyNoException("volume", "");
			}

			// now compute the cached values
			if (denominatorByMass) {
				unitsFactor = UNITS_FACTOR_G;

			} else {
				// Any units ending in upper-case "L" take the 0.001 factor.
				if (concUnits.endsWith(UNITS_L)) {
					// a m3 holds a thousand L
					unitsFactor = 0.001;
				} else if (concUnits.endsWith(UNITS_M3)) {
					unitsFactor = 1.0;
				} else {
					throw new TRIMException("Unknown concentration units - " + concUnits + "for Compartment '" + toString() + "'.");
				}
			}
			haveUnitsFactor = true;
		}

		// If the units are by mass and there is no totalMass property, the result stays NaN. A
		// zero denominator gives an infinite or NaN result, not an exception.
		if (denominatorByMass) {
			if (massOrVolumeProperty != null) {
				double totalMass = massOrVolumeProperty.getDouble(this, context);
				retval = (mass / totalMass) * unitsFactor;
			}
		} else {

			double volume = 0.0;

			// Without a volume property, the VolumeElement's volume is read into volumeVaT. That
			// static scratch value is shared by all compartments and is used right away.
			if (massOrVolumeProperty != null) {
				// if it had a volume property, use that as the volume
				volume = massOrVolumeProperty.getDouble(this, context);
			} else {
				// Otherwise, just grabe the volume from the VolumeElement for now
				getParentVolumeElement().getVolumeAndTime(context, volumeVaT);
				volume = volumeVaT.value;
			}

			retval = (mass / volume) * unitsFactor;
		}

		return retval;
	}

	/**
	 * Biotic compartments use g/kg, categories whose text contains "water" use g/L, and all others
	 * use g/m3. Once concUnits is set, that cached string is returned and the properties are not
	 * read again.
	 */
	public String getConcentrationUnits() throws Exception {

		if (concUnits != null)
			return concUnits;

		boolean isBiotic = getBooleanProperty("isBiotic", null);
		if (isBiotic)
			return UNITS_G + "/" + UNITS_KG;
		else {
			Category cat = getCategoryProperty("category", null);
			if (CaseInsensitiveString.isSubset(cat.toString(), "water"))
				return UNITS_G + "/" + UNITS_L;
			else
				return UNITS_G + "/" + "m3";
		}
	}

	/**
	 * The chemical-specific property wins over the general one with qualifier "", and 1.0 is used
	 * when neither exists. Time-varying values are rejected.
	 */
	public double getOutputConcentrationFactor(String chemName, ValueContext context) throws Exception {

		double retval = 1.0;

		Property outputFactorProp = getPropertyNoException("concentrationOutputFactor", chemName);
		if (outputFactorProp == null)
			outputFactorProp = getPropertyNoException("concentrationOutputFactor", "");

		if (outputFactorProp != null) {
			if (outputFactorProp instanceof UnevenlySteppedProperty)
				throw new TRIMException("The Property 'concentrationOutputFactor' in Comparment '" + toString() + "'"
						+ "and all of it's dependencies cannot vary in time." + "Please set it or any Properties that it uses"
						+ " to not vary in time.");

			retval = outputFactorProp.getDouble(this, context);
		}
		return retval;
	}

	/**
	 * Uses the same lookup order as the factor. Without either property, the compartment's own
	 * concentration units are returned.
	 */
	public String getOutputConcentrationUnits(String chemName) throws Exception {

		String retval = null;

		Property outputUnitsProp = getPropertyNoException("concentrationOutputUnits", chemName);
		if (outputUnitsProp == null)
			outputUnitsProp = getPropertyNoException("concentrationOutputUnits", "");

		if (outputUnitsProp == null)
			retval = getConcentrationUnits();
		else {
			if (outputUnitsProp instanceof UnevenlySteppedProperty)
				throw new TRIMException("The Property 'concentrationOutputUnits' in Comparment '" + toString() + "'\nand all of it's dependencies "
						+ "cannot vary in time.\nPlease set it or any Properties that it uses" + " to not vary in time.");

			retval = outputUnitsProp.getString(null);
		}

		return retval;
	}

	/**
	 * The order of the checks matters: same object, different OutdoorEnvironment, same composite,
	 * sink receiver, same VolumeElement, then the vertical and horizontal neighbours. Returns one
	 * of the relationship constants above.
	 */
	public static int getRelationshipBetween(Compartment sender, Compartment receiver) throws UnsetPropertyException,
			PropertyNotFoundException, InvalidPropertyValueException {
		if (sender == receiver)
			return SAME;

		Array senderOEPath = sender.getOEPath();
		Array receiverOEPath = receiver.getOEPath();

		// (OutdoorEnvironment)at(0), VolumeElement||Sink at(1)
		// Contained in a Composite?: (CompositeCompartment)at(2),
		// Compartment at(3) or at(2)
		// Not Contained?: Compartment at(2)

		if (senderOEPath.at(0) != receiverOEPath.at(0))
			return NONE;

		// see if the sender and receiver are in the same Composite
		if (senderOEPath.at(2) instanceof CompositeCompartment) {
			if (senderOEPath.at(2) == receiverOEPath.at(2))
				return IN_SAME_COMPOSITE;
		}

		// If I'm a path to a Sink, check the VEs
		if (receiver.getParent() instanceof Sink) {
			// A sink receiver's path holds the Sink at index 1, so this branch must run before the
			// VolumeElement casts below. The result is whatever the sink reports, or NONE if the
			// sink is not in the sender's VolumeElement.
			Sink sink = (Sink) receiver.getParent();
			// NOTE : no verification for composites
			if (sink.getParent() == senderOEPath.at(1))
				return sink.getVERelationshipToSink();
			else
				return NONE;
		}

		// check for sender and receiver in the same VolumeElement
		if (senderOEPath.at(1) == receiverOEPath.at(1))
			return IN_SAME_VOLUME_ELEMENT;

		// sender and receiver are either both in Composites in different VEs
		// or one is in a Composite and the other is a Compartmentt directly in
		// a VE

		VolumeElement senderVolumeElement = (VolumeElement) senderOEPath.at(1);
		VolumeElement receiverVolumeElement = (VolumeElement) receiverOEPath.at(1);

		// check for relative VolumeElement positions
		int relnshp = senderVolumeElement.isDirectlyAboveOrBelow(receiverVolumeElement, null);
		// -1 means the sender is below and 1 means it is above. Any other value falls through to
		// the neighbour test.
		if (relnshp == -1)
			return SENDER_BELOW;
		else if (relnshp == 1)
			return SENDER_ABOVE;

		try {
			if (senderVolumeElement.hasNeighbor(receiverVolumeElement))
				return NEXT_TO;
		} catch (TRIMException exc) {
			// A failed neighbour test only trips the debug assertion, and the result is NONE.
			DebugHelper.debugAssert(false, exc.toString());
		}

		return NONE;
	}

	/**
	 * Fill a HashSet with all of the algorithms used in this Compartment's
	 * Links
	 * 
	 * @param algorithms Place all of the algorithms used by this
	 *      Compartment into this HashSet
	 */
	public void getAllAlgorithmsUsed(HashSet algorithms) {
		DList linksAlgorithms;

		DListIterator l, a;
		l = (DListIterator) outputLinks.begin();
		while (!l.atEnd()) {
			Link thisLink = (Link) l.get();
			linksAlgorithms = thisLink.getAlgorithms();
			a = (DListIterator) linksAlgorithms.begin();
			while (!a.atEnd()) {
				algorithms.add(a.get());
				a.advance();
			}
			l.advance();
		}
		// Collect Algorithms used by the inputLinks for this
		// ChemicalBookkeeper. Pointers to all of these algorithms are placed
		// into the Set algorithms
		l = (DListIterator) inputLinks.begin();
		while (!l.atEnd()) {
			Link thisLink = (Link) l.get();
			linksAlgorithms = thisLink.getAlgorithms();
			a = (DListIterator) linksAlgorithms.begin();
			while (!a.atEnd()) {
				algorithms.add(a.get());
				a.advance();
			}
			l.advance();
		}
	}

	/**
	 * With an interior VolumeElement or a zero boundary concentration, the rate is 0 and valid
	 * indefinitely (Long.MAX_VALUE). Otherwise the horizontal fluxes of all sinks are summed and
	 * multiplied by the boundary concentration. For example, fluxes 2 and 3 with concentration 0.5
	 * give 2.5. The valid time is the earliest of the concentration's and every flux's.
	 */
	public void computeBoundarySource(ValueAndTime boundaryConc, ValueAndTime flow, ValueAndTime flowDirection, ValueContext context, ValueAndTime sourceRate)
			throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException, TRIMException {
		Array oePath = getOEPath();
		VolumeElement ve = (VolumeElement) oePath.at(1);

		// no source for interior VolumeElements or without a boundary
		// concentration; otherwise include the flows of all sinks
		if (ve.isInterior() || boundaryConc.value == 0.0) {
			sourceRate.lastValidTime = Long.MAX_VALUE;
			sourceRate.value = 0.0;
			return;
		}

		sourceRate.lastValidTime = boundaryConc.lastValidTime;

		sourceRate.value = 0.0; // set to zero because we will add the values
		// from each sink.

		DListIterator l = (DListIterator) ve.getSinks().begin();
		// Every sink's boundary is cast to VSVEBoundary. sinksWindFlux is static scratch, refilled
		// for each sink and read straight after.
		while (!l.atEnd()) {
			Sink thisSink = (Sink) l.get();
			((VSVEBoundary) thisSink.getBoundary()).getHorizontalFlux(flow, flowDirection, context, sinksWindFlux);

			sourceRate.value += sinksWindFlux.value;
			sourceRate.lastValidTime = Math.min(sourceRate.lastValidTime, sinksWindFlux.lastValidTime);

			l.advance();
		}
		sourceRate.value *= boundaryConc.value;
	}

	/**
	 * get the molecular weight Property of a chemical from the given chemicals
	 *  
	 */
	protected static Property getMolecularWeight(String chemicalName, Chemical[] chems) throws PropertyNotFoundException {
		Property molWt = null;

		Pair pair = null;
		if (molecularWeights == null || molecularWeightChems != chems) {
			// init
			molecularWeightChems = chems;
			molecularWeights = new Object[chems.length];
			for (int i = chems.length - 1; i >= 0; i--) {
				pair = new Pair();
				pair.first = chems[i].getName();
				pair.second = chems[i].getProperty(Chemical.MOLECULAR_WEIGHT);
				molecularWeights[i] = pair;
			}
		}

		// now search molecularWeights for the chemical name
		for (int j = 0; j < molecularWeights.length; j++) {
			pair = (Pair) molecularWeights[j];
			if (chemicalName.equals((String) pair.first)) {
				molWt = (Property) pair.second;
				break;
			}
		}

		return molWt;
	}

	/**
	 * get a compartment from an ObjectInputStream
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		// Other transient fields get Java defaults. A false haveUnitsFactor and a null concUnits
		// make them recomputed on use.
		in.defaultReadObject();

		// initialize transient to default (meaning not assigned)
		compartmentNumber = -1;
	}

	/**
	 * True only for biotic compartments in the bird or mammal category. Any error is printed and
	 * gives false.
	 */
	public boolean shouldExportBiotaIntakeRate() {

		try {
			if (!getBooleanProperty("isBiotic", "", null))
				return false;

			Category cat = getCategoryProperty("category", "", null);

			if (Scenario.BIRD_CATEGORY.includes(cat) || Scenario.MAMMAL_CATEGORY.includes(cat))
				return true;

		} catch (Exception exc) {
			DebugHelper.printThrowable(exc);
		}

		return false;
	}

	/**
	 * Falls back to toString when there is no abbreviation property. Throws when the property
	 * exists but is unset or holds the text "<Unset>".
	 */
	public String getAbbreviatedName() throws UnsetPropertyException {
		String abbrevName = this.toString();
		Property abbr = getPropertyNoException("abbreviation", "");
		if (abbr != null) {
			if (!abbr.isSet() || abbr.getString(null).equalsIgnoreCase("<Unset>"))
				throw new UnsetPropertyException("Abbreviation property exists, " + "but is not set for compartment " + toString());
			abbrevName = abbr.getString(null);
		}
		return abbrevName;
	}
	
	public boolean isSink() throws Exception {
		if(SINK_CATEGORY.includes(getCategoryProperty("category", null))) {
			return true;
		}
		return false;
	}
}
