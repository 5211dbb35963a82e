/*
 * A formula node that names a property on some object: either the formula's owner itself
 * (own-object codes 100–109) or an object reached from the owner (resolvable codes 0–25, such as a
 * sending compartment, the containing scenario or a named chemical). setObjectAndName records the
 * parser token, property name, index and qualifier. checkValidity tests that keyword against the
 * owner's exact class using the static tables. setSpecifications resolves the keyword against a
 * State into one or more PropertySpecification entries. evaluate then reads the matching
 * properties from st.propertySets at propertyIndex, so it assumes that slot has already been
 * filled for the same node.
 */
package gov.zenleza.trim.property.formula;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.SpatialStructure;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertySpecification;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;

import java.util.Enumeration;

public class ASTObjectAndProperty extends SimpleNode {
	
	/**
	 * Own-object codes occupy 100–109 and resolvable codes 0–25, so this range test is what
	 * separates them; the initial objectCode of -1 falls outside both ranges.
	 */
	private final boolean isOwnProperty() {
		if (objectCode >= OWN_OBJECT_START && objectCode <= OWN_OBJECT_END)
			return true;
		else
			return false;
	}
	
	/**
	 * Builds one error message for the first rule the keyword breaks and throws it with the
	 * owner's class name and name; only when no rule is broken are the children checked through
	 * SimpleNode. Example: the link keyword (102) in a Compartment's formula fails because
	 * ownObjectClasses[2] is the Link class.
	 */
	public void checkValidity(PropertiedObject owningObject) throws InvalidPropertyValueException {
		Class objectClass = owningObject.getClass();
		
		String errorMessage = null;
		
		if (isOwnProperty()) {
			// Turns an own code into a row index, e.g. ALGORITHM 103 gives 3, which picks both the
			// expected class and the keyword text.
			int i = objectCode - OWN_OBJECT_START;
			// Classes are compared exactly, so a subclass of the keyword's class is also rejected.
			if (ownObjectClasses[i] != objectClass) {
				errorMessage = "Keyword " + ownObjectStrings[i] + " cannot be used in a(n) " + owningObject.getReadableClassName(false);
			} else if (isChemicalRequested && qualifier.length() == 0) {
				errorMessage = "The '.chemical' modifier can only be used with properties that have a chemical qualifier.";
			}
		} else { /* Dealing with a non-own object that this property always resolves by using other info.
					E.g., "theChemical". */
			int classCode = getClassCode(owningObject);
			// Row is the owner's class code minus 100 and the column is the keyword code. Example:
			// a Compartment (row 0) using sendingCompartment (column 6) finds false and is
			// rejected, while a Link (row 2) finds true.
			if (!compatibilityMatrix[classCode - OWN_OBJECT_START][objectCode]) {
				errorMessage = "Keyword " + otherObjectStrings[objectCode] + " cannot be used in a(n) " + owningObject.getReadableClassName(false);
			} else {
				if (isChemicalRequested) {
					// Chemical-qualified sending/receiving keywords are allowed only on Algorithm
					// owners, because setSpecifications takes the chemical name from the state's
					// sending or receiving chemical; sendingChemical and receivingChemical are
					// also marked resolvable, so on an Algorithm they pass here and are caught by
					// the next test.
					if (resolvableSendingReceiving[objectCode] && classCode != ALGORITHM) {
						errorMessage = "A chemical qualifier for a sending/receiving keyword can only be used by formulas attached to algorithms.";
					} else if (objectCode == SENDING_CHEMICAL || objectCode == RECEIVING_CHEMICAL) {
						errorMessage = "A chemical qualifier cannot be used with sendingChemical or receivingChemical.";
					}
				} else {
					// theChemical names its chemical through the qualifier, so it needs one even
					// without the '.chemical' modifier.
					if (objectCode == CURRENT_CHEMICAL && qualifier.length() == 0) {
						errorMessage = "The 'theChemical' keyword can only be used with properties that have a chemical qualifier.";
					}
				}
			}
		}
		
		if (errorMessage != null) {
			throw new InvalidPropertyValueException("Formula not valid for " + owningObject.getReadableClassName(false) + " " +
												owningObject.getName() + "': " + errorMessage);
		} else {
			super.checkValidity(owningObject);
		}
	}

	/**
	 * Returns the own-object code for the owner's exact runtime class, looking among the spatial
	 * classes only for SpatialStructure instances and among the component classes otherwise, and
	 * returns -1 for any other class.
	 */
	private int getClassCode(PropertiedObject object) {
		Class objectClass = object.getClass();
		if (object instanceof SpatialStructure) {
			if (objectClass == compartmentClass)
				return COMPARTMENT;
			else if (objectClass == verticalSidedVolumeElementClass)
				return VOLUME_ELEMENT;
			else if (objectClass == linkClass)
				return LINK;
			else if (objectClass == pointSourceClass)
				return SOURCE;
			else if (objectClass == outdoorEnvironmentClass)
				return OUTDOOR_ENVIRONMENT;
			else if (objectClass == compositeCompartmentClass)
				return COMPOSITE_COMPARTMENT;
		} else {
			if (objectClass == algorithmClass)
				return ALGORITHM;
			else if (objectClass == chemicalClass)
				return CHEMICAL;
			else if (objectClass == scenarioClass)
				return SCENARIO;
			else if (objectClass == projectClass)
				return PROJECT;
		}

		return -1;
	}
	
	private static final long serialVersionUID = 1L;
	/**
	 * -1 until setObjectAndName maps a parser token; afterwards it is either a resolvable code or
	 * an own-object code.
	 */
	private int objectCode = -1;
	/**
	 * Set when the parser passed a negated token, meaning the '.chemical' modifier was written.
	 */
	private boolean isChemicalRequested = false;
	/**
	 * Never null after setObjectAndName: it holds the chemical name for theChemical or '.chemical'
	 * keywords, and "" for every other keyword.
	 */
	private String qualifier;
	private String propertyName;
	/**
	 * Slot in st.propertySets and st.objectsForProperties where evaluate finds the resolved
	 * properties.
	 */
	private short propertyIndex;
	
	/**
	 * Resolvable codes are contiguous from 0 to LAST_RESOLVABLE and index every per-keyword table
	 * below, so a new keyword needs an entry in each table and a larger LAST_RESOLVABLE.
	 */
	static final int CONTAINING_SCENARIO = 0;
	static final int CONTAINING_PROJECT = 1;
	static final int CONTAINING_VOLUME_ELEMENT = 2;
	static final int PRIMARY_ABIOTIC_COMPARTMENT = 3; /* the primary abiotic compartment belonging to the parent's
													  containing volume element. */
	static final int SENDING_CHEMICAL = 4;
	static final int RECEIVING_CHEMICAL = 5;
	static final int SENDING_COMPARTMENT = 6;
	static final int RECEIVING_COMPARTMENT = 7;
	static final int SENDING_VOLUME_ELEMENT = 8;
	static final int RECEIVING_VOLUME_ELEMENT = 9;
	static final int SENDING_PRIMARY_ABIOTIC_COMPARTMENT = 10;
	static final int RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT = 11;
	static final int SENDING_PARCEL = 12;
	static final int RECEIVING_PARCEL = 13;
	static final int SENDING_LINKED_COMPARTMENT = 14;
	static final int RECEIVING_LINKED_COMPARTMENT = 15;
	static final int WITHIN_COMPOSITE = 16;
	static final int THE_LINK = 17; /* The link associated with the state. */
	static final int CURRENT_CHEMICAL = 18;
	static final int LINKED_COMPARTMENT = 19;
	static final int WITHIN_CONTAINING_VE = 20;
	static final int CONTAINING_VOLUME_ELEMENT_SUM_OF = 21;
	static final int SENDING_VOLUME_ELEMENT_SUM_OF = 22;
	static final int RECEIVING_VOLUME_ELEMENT_SUM_OF = 23;
	static final int SENDING_WITHIN_COMPOSITE_COMPARTMENT = 24;
	static final int RECEIVING_WITHIN_COMPOSITE_COMPARTMENT = 25;
	static final int LAST_RESOLVABLE = 25;
	
	/**
	 * Own-object codes start at 100 so they cannot collide with resolvable codes; subtracting
	 * OWN_OBJECT_START gives rows 0–9.
	 */
	static final int OWN_OBJECT_START = 100;
	static final int COMPARTMENT = 100;
	static final int VOLUME_ELEMENT = 101;
	static final int LINK = 102;
	static final int ALGORITHM = 103;
	static final int SOURCE = 104;
	static final int CHEMICAL = 105;
	static final int SCENARIO = 106;
	static final int PROJECT = 107;
	static final int COMPOSITE_COMPARTMENT = 108;
	static final int OUTDOOR_ENVIRONMENT = 109;
	static final int OWN_OBJECT_END = 109;

	/**
	 * Loaded by name in the static block below and used only for exact class comparisons.
	 */
	static Class projectClass, scenarioClass, compositeCompartmentClass, compartmentClass, linkClass, algorithmClass, chemicalClass,
				verticalSidedVolumeElementClass, pointSourceClass, outdoorEnvironmentClass;
	
	static {
		// If a name cannot be loaded only a message is printed, and that field and those assigned
		// after it stay null.
		try {
			projectClass = Class.forName("gov.zenleza.trim.component.Project");
			scenarioClass = Class.forName("gov.zenleza.trim.component.Scenario");
			chemicalClass = Class.forName("gov.zenleza.trim.component.Chemical");
			outdoorEnvironmentClass = Class.forName("gov.zenleza.trim.outdoorenvt.OutdoorEnvironment");
			compositeCompartmentClass = Class.forName("gov.zenleza.trim.outdoorenvt.CompositeCompartment");
			compartmentClass = Class.forName("gov.zenleza.trim.outdoorenvt.Compartment");
			linkClass = Class.forName("gov.zenleza.trim.outdoorenvt.Link");
			algorithmClass = Class.forName("gov.zenleza.trim.outdoorenvt.Algorithm");
			verticalSidedVolumeElementClass = Class.forName("gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement");
			pointSourceClass = Class.forName("gov.zenleza.trim.outdoorenvt.PointSource");
		} catch (ClassNotFoundException e) {
			System.err.println("Error during initialization: " + e);
		}

	}
	
	/**
	 * Rows are owner classes (own code minus 100) and columns are resolvable keywords; any entry
	 * not set true below is false.
	 */
	static final boolean[][] compatibilityMatrix = new boolean[OWN_OBJECT_END - OWN_OBJECT_START + 1][LAST_RESOLVABLE + 1]; 
	
	static {
		for (int i = OUTDOOR_ENVIRONMENT - OWN_OBJECT_START - 1; i >= 0; i--) {
			for (int j = LAST_RESOLVABLE; j >= 0; j--) {
				compatibilityMatrix[i][j] = false;
			}
		}
		// Only the Link and Algorithm rows allow the sending/receiving keywords, only Algorithm
		// allows sendingChemical, receivingChemical and theLink, and a Project owner may use only
		// theChemical.
		compatibilityMatrix[PROJECT - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[CHEMICAL - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[CHEMICAL - OWN_OBJECT_START][CONTAINING_SCENARIO] = true;
		compatibilityMatrix[SCENARIO - OWN_OBJECT_START][CONTAINING_PROJECT] = true;
		compatibilityMatrix[SCENARIO - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[OUTDOOR_ENVIRONMENT - OWN_OBJECT_START][CONTAINING_PROJECT] = true;
		compatibilityMatrix[OUTDOOR_ENVIRONMENT - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[VOLUME_ELEMENT - OWN_OBJECT_START][CONTAINING_PROJECT] = true;
		compatibilityMatrix[VOLUME_ELEMENT - OWN_OBJECT_START][CONTAINING_SCENARIO] = true;
		compatibilityMatrix[VOLUME_ELEMENT - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[SOURCE - OWN_OBJECT_START][CONTAINING_PROJECT] = true;
		compatibilityMatrix[SOURCE - OWN_OBJECT_START][CONTAINING_SCENARIO] = true;
		compatibilityMatrix[SOURCE - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[COMPOSITE_COMPARTMENT - OWN_OBJECT_START][CONTAINING_PROJECT] = true;
		compatibilityMatrix[COMPOSITE_COMPARTMENT - OWN_OBJECT_START][CONTAINING_SCENARIO] = true;
		compatibilityMatrix[COMPOSITE_COMPARTMENT - OWN_OBJECT_START][CONTAINING_VOLUME_ELEMENT] = true;
		compatibilityMatrix[COMPOSITE_COMPARTMENT - OWN_OBJECT_START][PRIMARY_ABIOTIC_COMPARTMENT] = true;
		compatibilityMatrix[COMPOSITE_COMPARTMENT - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[COMPOSITE_COMPARTMENT - OWN_OBJECT_START][CONTAINING_VOLUME_ELEMENT_SUM_OF] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][CONTAINING_PROJECT] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][CONTAINING_SCENARIO] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][CONTAINING_VOLUME_ELEMENT] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][PRIMARY_ABIOTIC_COMPARTMENT] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][WITHIN_COMPOSITE] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][LINKED_COMPARTMENT] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][WITHIN_CONTAINING_VE] = true;
		compatibilityMatrix[COMPARTMENT - OWN_OBJECT_START][CONTAINING_VOLUME_ELEMENT_SUM_OF] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][CONTAINING_PROJECT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][CONTAINING_SCENARIO] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][SENDING_COMPARTMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][RECEIVING_COMPARTMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][SENDING_VOLUME_ELEMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][RECEIVING_VOLUME_ELEMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][SENDING_PRIMARY_ABIOTIC_COMPARTMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][SENDING_PARCEL] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][RECEIVING_PARCEL] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][SENDING_LINKED_COMPARTMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][RECEIVING_LINKED_COMPARTMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][SENDING_VOLUME_ELEMENT_SUM_OF] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][RECEIVING_VOLUME_ELEMENT_SUM_OF] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][SENDING_WITHIN_COMPOSITE_COMPARTMENT] = true;
		compatibilityMatrix[LINK - OWN_OBJECT_START][RECEIVING_WITHIN_COMPOSITE_COMPARTMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][CONTAINING_PROJECT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][CONTAINING_SCENARIO] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][SENDING_COMPARTMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][RECEIVING_COMPARTMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][SENDING_VOLUME_ELEMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][RECEIVING_VOLUME_ELEMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][SENDING_PRIMARY_ABIOTIC_COMPARTMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][SENDING_PARCEL] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][RECEIVING_PARCEL] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][SENDING_LINKED_COMPARTMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][RECEIVING_LINKED_COMPARTMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][SENDING_CHEMICAL] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][RECEIVING_CHEMICAL] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][THE_LINK] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][CURRENT_CHEMICAL] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][SENDING_VOLUME_ELEMENT_SUM_OF] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][RECEIVING_VOLUME_ELEMENT_SUM_OF] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][SENDING_WITHIN_COMPOSITE_COMPARTMENT] = true;
		compatibilityMatrix[ALGORITHM - OWN_OBJECT_START][RECEIVING_WITHIN_COMPOSITE_COMPARTMENT] = true;
	}

	/**
	 * Indexed by own code minus 100, so its order must match the own-object codes and
	 * ownObjectStrings.
	 */
	static final Class ownObjectClasses[] = new Class[OWN_OBJECT_END - OWN_OBJECT_START + 1];
	
	static {
		ownObjectClasses[COMPARTMENT - OWN_OBJECT_START] = compartmentClass;
		ownObjectClasses[VOLUME_ELEMENT - OWN_OBJECT_START] = verticalSidedVolumeElementClass;
		ownObjectClasses[LINK  - OWN_OBJECT_START] = linkClass;
		ownObjectClasses[ALGORITHM  - OWN_OBJECT_START] = algorithmClass;
		ownObjectClasses[SOURCE  - OWN_OBJECT_START] = pointSourceClass;
		ownObjectClasses[CHEMICAL  - OWN_OBJECT_START] = chemicalClass;
		ownObjectClasses[SCENARIO  - OWN_OBJECT_START] = scenarioClass;
		ownObjectClasses[PROJECT  - OWN_OBJECT_START] = projectClass;
		ownObjectClasses[COMPOSITE_COMPARTMENT  - OWN_OBJECT_START] = compositeCompartmentClass;
		ownObjectClasses[OUTDOOR_ENVIRONMENT  - OWN_OBJECT_START] = outdoorEnvironmentClass;
	}
	
	/* Keyword text for the resolvable codes, indexed by code; used in error messages. */
	
	static final String otherObjectStrings[] = {
		ParserConstants.tokenImage[ParserConstants.CONTAINING_SCENARIO],
		ParserConstants.tokenImage[ParserConstants.CONTAINING_PROJECT],
		ParserConstants.tokenImage[ParserConstants.CONTAINING_VOLUME_ELEMENT],
		ParserConstants.tokenImage[ParserConstants.THE_PRIMARY_ABIOTIC_COMPARTMENT], 
		ParserConstants.tokenImage[ParserConstants.SENDING_CHEMICAL],
		ParserConstants.tokenImage[ParserConstants.RECEIVING_CHEMICAL],
		ParserConstants.tokenImage[ParserConstants.SENDING_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.RECEIVING_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.SENDING_VOLUME_ELEMENT],
		ParserConstants.tokenImage[ParserConstants.RECEIVING_VOLUME_ELEMENT],
		ParserConstants.tokenImage[ParserConstants.SENDING_PRIMARY_ABIOTIC_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.SENDING_PARCEL],
		ParserConstants.tokenImage[ParserConstants.RECEIVING_PARCEL],
		ParserConstants.tokenImage[ParserConstants.SENDING_LINKED_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.RECEIVING_LINKED_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.WITHIN_COMPOSITE_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.THE_LINK],
		ParserConstants.tokenImage[ParserConstants.CURRENT_CHEMICAL],
		ParserConstants.tokenImage[ParserConstants.LINKED_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.WITHIN_CONTAINING_VE],
		ParserConstants.tokenImage[ParserConstants.CONTAINING_VOLUME_ELEMENT_SUM_OF],
		ParserConstants.tokenImage[ParserConstants.SENDING_VOLUME_ELEMENT_SUM_OF],
		ParserConstants.tokenImage[ParserConstants.RECEIVING_VOLUME_ELEMENT_SUM_OF],
		ParserConstants.tokenImage[ParserConstants.SENDING_WITHIN_COMPOSITE_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.RECEIVING_WITHIN_COMPOSITE_COMPARTMENT]
	};

	/**
	 * Keyword text for own-object codes, indexed by code minus 100 in checkValidity; the order
	 * must match COMPARTMENT through OUTDOOR_ENVIRONMENT.
	 */
	static final String ownObjectStrings[] = {
		ParserConstants.tokenImage[ParserConstants.COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.VOLUME_ELEMENT],
		ParserConstants.tokenImage[ParserConstants.LINK],
		ParserConstants.tokenImage[ParserConstants.ALGORITHM],
		ParserConstants.tokenImage[ParserConstants.SOURCE],
		ParserConstants.tokenImage[ParserConstants.CHEMICAL],
		ParserConstants.tokenImage[ParserConstants.SCENARIO],
		ParserConstants.tokenImage[ParserConstants.PROJECT],
		ParserConstants.tokenImage[ParserConstants.COMPOSITE_COMPARTMENT],
		ParserConstants.tokenImage[ParserConstants.OUTDOOR_ENVIRONMENT]
	};
	
	/**
	 * Marks the seven sending keywords; setSpecifications uses this to pick the link's sender or
	 * receiver and the sending or receiving chemical, and every other code counts as the receiving
	 * side.
	 */
	static final boolean isSendingSide[] = new boolean[LAST_RESOLVABLE + 1];
	
	static {
		for (int i = LAST_RESOLVABLE; i >= 0; i--) {
			isSendingSide[i] = false;
		}
		isSendingSide[SENDING_COMPARTMENT] = true;
		isSendingSide[SENDING_VOLUME_ELEMENT] = true;
		isSendingSide[SENDING_PRIMARY_ABIOTIC_COMPARTMENT] = true;
		isSendingSide[SENDING_PARCEL] = true;
		isSendingSide[SENDING_LINKED_COMPARTMENT] = true;
		isSendingSide[SENDING_VOLUME_ELEMENT_SUM_OF] = true;
		isSendingSide[SENDING_WITHIN_COMPOSITE_COMPARTMENT] = true;
	}

	/* The following array maps the tokens defined in ParserConstants
	to a code used internally by this class */
	static final short mapTokenToCode[] = new short[128];

	static {
		// Token kinds must be below 128 to fit; tokens not listed stay -1, which setObjectAndName
		// asserts against.
		for (int i = 0; i < mapTokenToCode.length; i++)
			mapTokenToCode[i] = -1;
		mapTokenToCode[ParserConstants.COMPARTMENT] = COMPARTMENT;
		mapTokenToCode[ParserConstants.VOLUME_ELEMENT] = VOLUME_ELEMENT;
		mapTokenToCode[ParserConstants.LINK] = LINK;
		mapTokenToCode[ParserConstants.ALGORITHM] = ALGORITHM;
		mapTokenToCode[ParserConstants.SOURCE] = SOURCE;
		mapTokenToCode[ParserConstants.CHEMICAL] = CHEMICAL;
		mapTokenToCode[ParserConstants.SCENARIO] = SCENARIO;
		mapTokenToCode[ParserConstants.PROJECT] = PROJECT;
		mapTokenToCode[ParserConstants.COMPOSITE_COMPARTMENT] = COMPOSITE_COMPARTMENT;
		mapTokenToCode[ParserConstants.OUTDOOR_ENVIRONMENT] = OUTDOOR_ENVIRONMENT;

		mapTokenToCode[ParserConstants.CONTAINING_SCENARIO] = CONTAINING_SCENARIO;
		mapTokenToCode[ParserConstants.CONTAINING_PROJECT] = CONTAINING_PROJECT;
		mapTokenToCode[ParserConstants.CONTAINING_VOLUME_ELEMENT] = CONTAINING_VOLUME_ELEMENT;
		mapTokenToCode[ParserConstants.THE_PRIMARY_ABIOTIC_COMPARTMENT] = PRIMARY_ABIOTIC_COMPARTMENT;
		mapTokenToCode[ParserConstants.WITHIN_COMPOSITE_COMPARTMENT] = WITHIN_COMPOSITE;
		mapTokenToCode[ParserConstants.SENDING_CHEMICAL] = SENDING_CHEMICAL;
		mapTokenToCode[ParserConstants.RECEIVING_CHEMICAL] = RECEIVING_CHEMICAL;
		mapTokenToCode[ParserConstants.SENDING_COMPARTMENT] = SENDING_COMPARTMENT;
		mapTokenToCode[ParserConstants.RECEIVING_COMPARTMENT] = RECEIVING_COMPARTMENT;
		mapTokenToCode[ParserConstants.SENDING_VOLUME_ELEMENT] = SENDING_VOLUME_ELEMENT;
		mapTokenToCode[ParserConstants.RECEIVING_VOLUME_ELEMENT] = RECEIVING_VOLUME_ELEMENT;
		mapTokenToCode[ParserConstants.SENDING_PRIMARY_ABIOTIC_COMPARTMENT] = SENDING_PRIMARY_ABIOTIC_COMPARTMENT;
		mapTokenToCode[ParserConstants.RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT] = RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT;
		mapTokenToCode[ParserConstants.SENDING_PARCEL] = SENDING_PARCEL;
		mapTokenToCode[ParserConstants.RECEIVING_PARCEL] = RECEIVING_PARCEL;
		mapTokenToCode[ParserConstants.SENDING_LINKED_COMPARTMENT] = SENDING_LINKED_COMPARTMENT;
		mapTokenToCode[ParserConstants.RECEIVING_LINKED_COMPARTMENT] = RECEIVING_LINKED_COMPARTMENT;
		mapTokenToCode[ParserConstants.THE_LINK] = THE_LINK;
		mapTokenToCode[ParserConstants.CURRENT_CHEMICAL] = CURRENT_CHEMICAL;
		mapTokenToCode[ParserConstants.LINKED_COMPARTMENT] = LINKED_COMPARTMENT;
		mapTokenToCode[ParserConstants.WITHIN_CONTAINING_VE] = WITHIN_CONTAINING_VE;
		mapTokenToCode[ParserConstants.CONTAINING_VOLUME_ELEMENT_SUM_OF] = CONTAINING_VOLUME_ELEMENT_SUM_OF;
		mapTokenToCode[ParserConstants.SENDING_VOLUME_ELEMENT_SUM_OF] = SENDING_VOLUME_ELEMENT_SUM_OF;
		mapTokenToCode[ParserConstants.RECEIVING_VOLUME_ELEMENT_SUM_OF] = RECEIVING_VOLUME_ELEMENT_SUM_OF;
		mapTokenToCode[ParserConstants.SENDING_WITHIN_COMPOSITE_COMPARTMENT] = SENDING_WITHIN_COMPOSITE_COMPARTMENT;
		mapTokenToCode[ParserConstants.RECEIVING_WITHIN_COMPOSITE_COMPARTMENT] = RECEIVING_WITHIN_COMPOSITE_COMPARTMENT;
	};

	/* The following array indicates which of the sendingXXX and receivingXXX keywords
	can be resolved with an optional chemical qualifier. Automatically false for our own
	keywords */
	static final boolean[] resolvableSendingReceiving = new boolean[LAST_RESOLVABLE + 1];

	static {
		// Starts every keyword as eligible, then turns off those not tied to a sending or
		// receiving end.
		for (int i = resolvableSendingReceiving.length - 1; i >= 0; i--) {
			resolvableSendingReceiving[i] = true;
		}
		resolvableSendingReceiving[CONTAINING_SCENARIO] = false;
		resolvableSendingReceiving[CONTAINING_PROJECT] = false;
		resolvableSendingReceiving[CONTAINING_VOLUME_ELEMENT] = false;
		resolvableSendingReceiving[PRIMARY_ABIOTIC_COMPARTMENT] = false;
		resolvableSendingReceiving[WITHIN_COMPOSITE] = false;
		resolvableSendingReceiving[THE_LINK] = false;
		resolvableSendingReceiving[CURRENT_CHEMICAL] = false;
		resolvableSendingReceiving[LINKED_COMPARTMENT] = false;
		resolvableSendingReceiving[WITHIN_CONTAINING_VE] = false;
		resolvableSendingReceiving[CONTAINING_VOLUME_ELEMENT_SUM_OF] = false;
	}

	/* true means the keyword produces a property set rather than a single property. */
	static final boolean[] producesPropertySet = new boolean[LAST_RESOLVABLE + 1];

	static {
		// Only the three sum-of keywords are marked; evaluate sums over their set and
		// setSpecifications lets findCompartmentsByCategory fill it.
		for (int i = producesPropertySet.length - 1; i >= 0; i--) {
			producesPropertySet[i] = false;
		}
		producesPropertySet[CONTAINING_VOLUME_ELEMENT_SUM_OF] = true;
		producesPropertySet[SENDING_VOLUME_ELEMENT_SUM_OF] = true;
		producesPropertySet[RECEIVING_VOLUME_ELEMENT_SUM_OF] = true;
	}

	public ASTObjectAndProperty(int id) {
		super(id);
	}

	public ASTObjectAndProperty(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. **/
	public Object jjtAccept(ParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	/**
	 * A negative parserCode carries the '.chemical' modifier: the sign is stripped before the
	 * table lookup and remembered in isChemicalRequested. The qualifier is kept only for
	 * '.chemical' or theChemical and is otherwise forced to "", so other keywords ignore any
	 * qualifier they were given.
	 */
	void setObjectAndName(int parserCode, String propertyName, short index, String qualifier) {
		this.propertyName = propertyName;
		propertyIndex = index;
		DebugHelper.debugAssert(propertyName != null && propertyName.length() > 0);

		if (parserCode < 0) {
			isChemicalRequested = true;
			parserCode = -parserCode;
		}

		objectCode = mapTokenToCode[parserCode];
		DebugHelper.debugAssert(objectCode >= 0, "parserCode = " + parserCode);

		// A null qualifier also becomes "", which keeps the length() and equalsIgnoreCase calls
		// elsewhere free of nulls.
		this.qualifier = (isChemicalRequested || objectCode == CURRENT_CHEMICAL)
				&& qualifier != null ? qualifier : "";
	}

	/**
	 * Writes into vat the value of the property resolved for this node. Sum-of keywords add every
	 * property in the set and keep the earliest lastValidTime: values 2.0 (valid to 50) and 3.5
	 * (valid to 30) give 5.5 valid to 30. An empty set gives 0.0 with lastValidTime
	 * Long.MAX_VALUE.
	 */
	public void evaluate(
		State st,
		ValueContext vc,
		ValueAndTime vat)
		throws InvalidPropertyValueException {
		
		try {
			switch (objectCode) {
				case SENDING_VOLUME_ELEMENT_SUM_OF:
				case RECEIVING_VOLUME_ELEMENT_SUM_OF:
				case CONTAINING_VOLUME_ELEMENT_SUM_OF:
					{
						double sum = 0.0;
						long lastValidTime = Long.MAX_VALUE;
						// propertySet and propertySetObjects are parallel arrays: element i is
						// read on object i.
						Property[] propertySet = st.propertySets[propertyIndex];
						PropertiedObject[] propertySetObjects = st.objectsForProperties[propertyIndex];

						for (int i = propertySet.length - 1; i >= 0; i--) {
							// vat is reused as scratch for every read, so its value and time are
							// taken out before the next read overwrites them.
							propertySet[i].getDoubleAndTime(
								propertySetObjects[i],
								vc,
								vat);
							sum += vat.value;
							// The sum is only valid while every term is valid, hence the minimum.
							if (vat.lastValidTime < lastValidTime) {
								lastValidTime = vat.lastValidTime;
							}
						}
						
						// Overwrites what the last read left in vat with the totals.
						vat.value = sum;
						vat.lastValidTime = lastValidTime;
					}
					break;
				// Every other keyword resolves to a single property, so only element 0 is read.
				default:
					// only one property in the set
					st.propertySets[propertyIndex][0].getDoubleAndTime(
						st.objectsForProperties[propertyIndex][0],
						vc,
						vat);
			}

		} catch (UnsetPropertyException e) {
			// evaluate declares only InvalidPropertyValueException, so an unset property is
			// reported under that type with the same message.
			DebugHelper.printStackTrace(e);
			throw new InvalidPropertyValueException(e.getMessage());
		}

	}
	
	/**
	 * Clears propertySetSpecs and fills it with the property name, qualifier and object to read.
	 * Most keywords give one spec; sum-of keywords give one spec per compartment of the child's
	 * category, possibly none. Throws UnsetPropertyException when a named chemical or a category
	 * match cannot be found.
	 */
	public void setSpecifications(State st, Array propertySetSpecs) throws UnsetPropertyException {
		propertySetSpecs.clear();

		PropertySpecification spec = new PropertySpecification();
		spec.name = propertyName;
		String infoString = "";

		/* Never pass chemical names as a property qualifier for a chemical (recall the Property object is in the
		 * chemical itself).
		 */
		spec.qualifier = objectCode == CURRENT_CHEMICAL ? "" : qualifier;

		// Own-object keywords read from the formula's owner, which is the state's base object.
		if (isOwnProperty()) {
			spec.object = st.getBaseObject();
		} else {
			switch (objectCode) {
				
				case THE_LINK:
					spec.object = st.getLink();
					break;
				case CURRENT_CHEMICAL:
					// 'qualifier' contains the chemical name for this one.
					OutdoorEnvironment oe = (OutdoorEnvironment) getAncestor(st, outdoorEnvironmentClass);
					// The chemical is looked up in the outdoor environment above the link or base
					// object; names match case-insensitively and the first match is used.
					DList chemicals = oe.getChemicals();
					spec.object = null;
					for (Enumeration en = chemicals.elements(); en.hasMoreElements();) {  // walk down list of chemicals for outdoor environment
						Chemical chem = (Chemical) en.nextElement();
						if (chem.getName().equalsIgnoreCase(qualifier)) {  // found the chemical with name requested
							spec.object = chem;
							break;
						}
					}
					// spec.object was cleared before the loop, so null here means no chemical had
					// the requested name.
					if (spec.object == null) {
						throw new UnsetPropertyException("Error in property " + Property.getQualifiedName(propertyName, qualifier) + 
																  ": The chemical '" + qualifier + "' was not part of the Outdoor Environment.");
					}
					break;
				case RECEIVING_CHEMICAL:
					spec.object = st.getReceivingChemical();
					break;
				case SENDING_CHEMICAL:
					spec.object = st.getSendingChemical();
					break;
				case PRIMARY_ABIOTIC_COMPARTMENT: {
					// The volume element is the nearest VerticalSidedVolumeElement above the link,
					// or above the base object when there is no link.
					VolumeElement ve = (VolumeElement) getAncestor(st, verticalSidedVolumeElementClass);
					spec.object = ve.getPrimaryAbioticCompartment();
					}
					break;
				case CONTAINING_VOLUME_ELEMENT:
				case CONTAINING_VOLUME_ELEMENT_SUM_OF:
					// spec.object must hold the volume element before findCompartmentsByCategory
					// runs, because that method reads it from there.
					spec.object = getAncestor(st, verticalSidedVolumeElementClass);
					if (objectCode == CONTAINING_VOLUME_ELEMENT_SUM_OF)
						findCompartmentsByCategory(st, spec, propertySetSpecs);
					break;
				case SENDING_PRIMARY_ABIOTIC_COMPARTMENT:
				case RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT:
				case SENDING_VOLUME_ELEMENT_SUM_OF:
				case SENDING_VOLUME_ELEMENT:
				case RECEIVING_VOLUME_ELEMENT_SUM_OF:
				case RECEIVING_VOLUME_ELEMENT:
				case SENDING_WITHIN_COMPOSITE_COMPARTMENT:
				case RECEIVING_WITHIN_COMPOSITE_COMPARTMENT:
				case SENDING_COMPARTMENT:
				case RECEIVING_COMPARTMENT:
				case SENDING_PARCEL:
				case RECEIVING_PARCEL:
				case SENDING_LINKED_COMPARTMENT:
				case RECEIVING_LINKED_COMPARTMENT: {
					
					boolean sendingSide = isSendingSide[objectCode];
					
					// With '.chemical' the stored qualifier is replaced by the name of the state's
					// sending or receiving chemical, on the same side as the keyword; e.g.
					// receivingCompartment.chemical uses the receiving chemical's name.
					if (isChemicalRequested) {
						spec.qualifier = sendingSide ? st.getSendingChemical().getName() : st.getReceivingChemical().getName();
					} 

					Link link = st.getLink();
					// Without a link in the state, the base object itself must be the Link; the
					// cast fails for any other owner.
					if (link == null) link = (Link) st.getBaseObject();
					// The receiver is cast to Compartment while the sender is used as returned.
					Compartment compartment = sendingSide ? link.getSender() : (Compartment) link.getReceiver();

					switch (objectCode) {
						case SENDING_WITHIN_COMPOSITE_COMPARTMENT:
						case RECEIVING_WITHIN_COMPOSITE_COMPARTMENT:
							spec.object = getCategoryWithinParentComposite(compartment, st);
							break;
						case SENDING_VOLUME_ELEMENT_SUM_OF:
						case RECEIVING_VOLUME_ELEMENT_SUM_OF:
						case SENDING_PRIMARY_ABIOTIC_COMPARTMENT:
						case RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT:
						case SENDING_VOLUME_ELEMENT:
						case RECEIVING_VOLUME_ELEMENT: 
							// first get the volume element by walking up the parents of the compartment.
							SpatialStructure spatial;
							// Climbs the compartment's parents until the first VolumeElement.
							for (spatial = compartment; !(spatial instanceof VolumeElement); 
									spatial = (SpatialStructure) spatial.getParent());
							
							// The primary abiotic keywords take that volume element's primary
							// abiotic compartment; the volume-element keywords take the element
							// itself, and the sum-of ones then expand it into compartments.
							if (objectCode != SENDING_VOLUME_ELEMENT &&
								objectCode != RECEIVING_VOLUME_ELEMENT &&
								objectCode != SENDING_VOLUME_ELEMENT_SUM_OF &&
								objectCode != RECEIVING_VOLUME_ELEMENT_SUM_OF) {
									spec.object = ((VolumeElement) spatial).getPrimaryAbioticCompartment();
							} else {
								spec.object = spatial;
								if (objectCode == SENDING_VOLUME_ELEMENT_SUM_OF || objectCode == RECEIVING_VOLUME_ELEMENT_SUM_OF)
									findCompartmentsByCategory(st, spec, propertySetSpecs);
							}
							break;

						case SENDING_PARCEL:
						case RECEIVING_PARCEL: 
							// first get the containing vertical sided volume element.
							{
								// The parcel is found among the leaf compartments of every volume
								// element coincident with the compartment's containing
								// VerticalSidedVolumeElement, whose parent is taken to be the
								// outdoor environment; exactly one of them must be in the child's
								// category.
								VerticalSidedVolumeElement targetVE = (VerticalSidedVolumeElement) 
													getAncestor(compartment, verticalSidedVolumeElementClass);

								infoString = " [evaluating parcel for volume element " + targetVE + "] ";
								
								OutdoorEnvironment outenv = (OutdoorEnvironment) targetVE.getParent();
								DList coincident = outenv.getCoincidentVSVEs(targetVE);

				    				/* For each coincident target vertical sided volume element, its leaf
				    				 * compartments are added to the list for the search.
				    				 */
				    				
			        				DList compartments = new DList();
			        				// Each element's leaf compartments are appended at the end, so
			        				// the search order follows the coincident list.
			        				for (Enumeration en = coincident.elements(); en.hasMoreElements(); ) {
			        					VolumeElement ve = (VolumeElement) en.nextElement();
									DList veCompartments = ve.getLeafCompartments();
									compartments.insert(compartments.end(), veCompartments.begin(), veCompartments.end());
								}
									
								// The first child is an ASTIndexedObject carrying the category;
								// searchForCategory throws if none or more than one object
								// matches.
								spec.object = searchForCategory(compartments, ((ASTIndexedObject) jjtGetChild(0)).category,
										getTextualContext(st, propertyName, "", infoString)); 
							}
							break;
						case SENDING_LINKED_COMPARTMENT: 
						case RECEIVING_LINKED_COMPARTMENT: 
							infoString = " [evaluating compartments linked to " + compartment + "]";
							// The candidates are the compartments connected to the sending or
							// receiving compartment.
							spec.object = searchForCategory(compartment.getConnectedCompartments(true, true), ((ASTIndexedObject) jjtGetChild(0)).category,
									getTextualContext(st, propertyName, "", infoString)); 
							break;
						case SENDING_COMPARTMENT:
						case RECEIVING_COMPARTMENT:
							spec.object = compartment;											
							break;
						default: DebugHelper.debugAssert(false, "objectCode = " + objectCode);
					}
				} 
				break;
				// Walks up from the link or base object to the first Scenario.
				case CONTAINING_SCENARIO:
					spec.object = getAncestor(st, scenarioClass); 
					break;
				case CONTAINING_PROJECT:
					spec.object = getAncestor(st, projectClass); 
					break;
				case LINKED_COMPARTMENT:
					{
						// The matrix allows linkedCompartment only for Compartment owners, so the
						// base object is cast to Compartment.
						Compartment comp = (Compartment) st.getBaseObject();
						infoString = " [evaluating compartments linked to " + comp + "] ";
						spec.object = searchForCategory(comp.getConnectedCompartments(true, true), ((ASTIndexedObject) jjtGetChild(0)).category,
								getTextualContext(st, propertyName, "", infoString)); 
					}
					break;
				case WITHIN_COMPOSITE:
					// Same cast as above; the search runs over the sibling compartments of the
					// nearest composite compartment.
					spec.object = getCategoryWithinParentComposite((Compartment) st.getBaseObject(), st);	
					break;
				case WITHIN_CONTAINING_VE: 
					// The search runs over a copy of the containing volume element's compartments.
					VolumeElement ve = (VolumeElement) getAncestor(st, verticalSidedVolumeElementClass);
					infoString = " [evaluating containing volume element for " + ve + "] ";
					// search a copy of the compartments list
					spec.object = searchForCategory(ve.getCopyOfCompartments(), ((ASTIndexedObject) jjtGetChild(0)).category,
							getTextualContext(st, propertyName, "", infoString)); 
					break;
				default : DebugHelper.debugAssert(false, "objectCode = " + objectCode);
			}
		} 
		// An Algorithm cannot serve as the formula object itself, so the provided base object,
		// asserted to be a LinkAlgorithmPair, is used instead; for all other objects it is the
		// object being read.
		if (spec.object.getClass() == algorithmClass) {
			spec.objectForFormula = st.getProvidedBaseObject();
			DebugHelper.debugAssert(spec.objectForFormula instanceof LinkAlgorithmPair);
		} else {
			spec.objectForFormula = spec.object;
		}	 
		
		// findCompartmentsByCategory has already filled the set for producesPropertySet keywords
		if (isOwnProperty() || producesPropertySet[objectCode] == false) {
			// For sum-of keywords this spec names the volume element and is not added; only the
			// per-compartment specs are.
			propertySetSpecs.add(spec);
		}

	}

	/* Replaces the specs with one spec per compartment of the volume element in spec.object
	 * that belongs to the category of the first child. */
	private void findCompartmentsByCategory(State st, PropertySpecification spec, Array propertySetSpecs) {
		// Precondition: spec.object is the volume element. Any specs already in the list are
		// discarded, and each new spec copies the name and qualifier and uses its compartment as
		// both object and formula object.
		VolumeElement ve = (VolumeElement) spec.object;
		Category category = ((ASTIndexedObject) jjtGetChild(0)).category;
		DList compartments = ve.getCompartmentsThatBelongTo(category);
		propertySetSpecs.clear();
		for (Enumeration en = compartments.elements(); en.hasMoreElements();) {
			PropertySpecification newSpec = new PropertySpecification();
			newSpec.object = (Compartment) en.nextElement();
			newSpec.objectForFormula = newSpec.object;
			newSpec.name = spec.name;
			newSpec.qualifier = spec.qualifier;
			propertySetSpecs.add(newSpec);
		}
	}
	
	/**
	 * The search starts from the state's link when there is one, otherwise from the base object.
	 */
	private PropertiedObject getAncestor(State st, Class desiredClass) {
		Link link = st.getLink();
		PropertiedObject candidate = link == null ? st.getBaseObject() : link;
		return getAncestor(candidate, desiredClass);
	}
	
	/**
	 * Returns the child itself on an exact class match. Otherwise a Chemical steps to its parent,
	 * spatial structures climb parent by parent, and the first non-spatial object is treated as a
	 * Scenario and stepped once to its project. It returns null when none of these matches.
	 */
	private PropertiedObject getAncestor(PropertiedObject child, Class desiredClass) {
		PropertiedObject candidate = child;
		Class itsClass = candidate.getClass();
		if (itsClass == desiredClass) return candidate;
		
		if (itsClass == chemicalClass) {
			candidate = ((Chemical) candidate).getParent();
			if (candidate.getClass() == desiredClass) return candidate;
		}
		for (;;) {
			if (candidate instanceof SpatialStructure) {
				candidate = ((SpatialStructure) candidate).getParent();
				if (candidate.getClass() == desiredClass) return candidate;
			} else {
				candidate = ((Scenario) candidate).getParentProject();
				if (candidate.getClass() == desiredClass) return candidate;
				break;
			}
		}
		return null;
	}

	/**
	 * Prefix for the not-found and multiple-match messages, naming the property, its owner and the
	 * search being done; the qualifier is printed in parentheses only when non-empty.
	 */
	private String getTextualContext(State st, String propertyName, String qualifier, String infoString) {
		PropertiedObject baseObject = st.getBaseObject();
		return "While resolving property " + propertyName + 
		(qualifier.length() == 0 ? "" : "(" + qualifier + ") ") + 
		" of " + baseObject.getReadableClassName(false) + " " + 
		baseObject.toString() + infoString; 
	}
	
	/**
	 * Returns the single object whose "category" property is included by the requested category.
	 * Objects with no category property, or whose category cannot be read, are skipped. The same
	 * object listed twice counts once, but two distinct matches or none throw
	 * UnsetPropertyException with the textual context.
	 */
	private PropertiedObject searchForCategory(DList objects, Category category, String textualContext)
		throws UnsetPropertyException {
			
		PropertiedObject chosenOne = null;
		// The category values are read in a context built on this node.
		ValueContext valueContext = new ValueContext(this);
		for (Enumeration enumeration = objects.elements(); enumeration.hasMoreElements();) {
			PropertiedObject candidate = (PropertiedObject) enumeration.nextElement();
			Property categoryProp = candidate.getPropertyNoException("category", "");
			if (categoryProp == null) continue;
				
			boolean matches = false;
			try {
				matches = category.includes(categoryProp.getCategory(valueContext));
			} catch (InvalidPropertyValueException | UnsetPropertyException e) {
				; // treated as not matching
			}
			
			if (matches) {
				if (chosenOne == null) {
					chosenOne = candidate;
				} else if (chosenOne != candidate) {
					throw new UnsetPropertyException(textualContext + " the requested category (" + category + ") was found in multiple objects.");
				}
			}
		}
		
		if (chosenOne != null) {
			return chosenOne;
		} else {
			throw new UnsetPropertyException(textualContext + " the requested category (" + category + ") was not found.");
		}
	}

	/**
	 * Finds the nearest CompositeCompartment above the compartment, throws when there is none, and
	 * searches its compartments for the one in the child's category.
	 */
	private Compartment getCategoryWithinParentComposite(Compartment compartment, State st) throws UnsetPropertyException  {
		CompositeCompartment cc = (CompositeCompartment) getAncestor(compartment, compositeCompartmentClass);
		
		if (cc == null) {
			throw new UnsetPropertyException(compartment.getReadableClassName(false) + " " + compartment.getName() +
					" does not belong to a composite compartment.");
		}
		String infoString = " [evaluating category within composite compartment " + cc; 
		return (Compartment) searchForCategory(cc.getCompartments(), ((ASTIndexedObject) jjtGetChild(0)).category,
						 getTextualContext(st, propertyName, "", infoString));
	}
	
	/**
	 * Beyond SimpleNode equality, two nodes must have the same keyword code and '.chemical' flag
	 * and equal property name and qualifier ignoring case; propertyIndex is not compared.
	 */
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;

		ASTObjectAndProperty other = (ASTObjectAndProperty) obj;

		if (isChemicalRequested != other.isChemicalRequested
			|| objectCode != other.objectCode
			|| !propertyName.equalsIgnoreCase(other.propertyName) 
			|| !qualifier.equalsIgnoreCase(other.qualifier) )
			return false;
		return true;
	}
	
}
