/*
 * Treats an algorithm as a propertied object whose fixed set of properties is built once and
 * shared, and decides which links and chemical pairs it serves. getAlgorithmsFor first narrows the
 * candidates through the outdoor environment's map keyed by category pairs. matchesCriteria then
 * filters them by the full compartment categories and the link relationship. appliesTo filters by
 * the chemicals at each end, and the ingestion helper scans the transferFactor formula for an
 * assimilation efficiency name.
 */
package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.TRIMException;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A rule for moving or transforming a chemical along a Link. Its transferFactor
 * (1/day) gives the fraction of the sending compartment's chemical that goes to
 * the receiving compartment per day.
 * <p>
 * Which links get it: the sending and receiving compartments' categories must be
 * included in sendingCompartmentCategory and receivingCompartmentCategory. A
 * transforming algorithm (doesTransformChemical) changes a chemical into another
 * inside one compartment, so it goes on the link from a compartment to itself
 * (relationship SAME); a transporting one (doesTransportChemical) goes on links
 * between two related compartments.
 * <p>
 * Which chemicals: the same chemical on both ends when it transports, different
 * ones when it transforms; both must be in chemicalCategory (if set) and match
 * sendingChemicalName and receivingChemicalName (if set).
 */
public class Algorithm extends PropertiedObject implements Serializable, Cloneable
{
	static final long serialVersionUID = 1L;

	public Algorithm(String name) {
		super(name);
	}

	public String getReadableClassName(boolean plural) {
		return plural ? "Algorithms" : "Algorithm";
	}

	public void export(Exporter exporter, boolean exportChildren) throws Exception {
		exporter.export(this);
	}

	/**
	 * Shared by every Algorithm and filled on the first call to getMandatoryProperties; later
	 * calls return this same list.
	 */
	private static DList mandatoryProps = null;

	protected DList getMandatoryProperties() {
		if (mandatoryProps != null)
			return mandatoryProps;
		mandatoryProps = new DList();
		// Each row gives, in order, the property name, description, type name, default text and
		// unit that are passed to PropertyType below; an empty string means none.
		String[][] types = {
			{"category", "The type of the algorithm. e.g. Transport | Advection, Ingestion, Deposition | Dry | Particle", "Category", "", ""},
			{"sendingCompartmentCategory", "The category of the compartments this algorithm sends from. e.g. Abiotic | Air", "Category", "", ""},
			{"receivingCompartmentCategory", "The category of the compartments this algorithm sends to. e.g. Abiotic | Soil", "Category", "", ""},
			{"chemicalCategory", "The category of the chemicals this algorithm applies to (unset for all chemicals). e.g. metal | Mercury", "Category", "", ""},
			{"sendingChemicalName", "The one chemical this algorithm applies to in the sending compartment (unset for any)", "String", "", ""},
			{"receivingChemicalName", "The one chemical this algorithm produces in the receiving compartment (unset for any)", "String", "", ""},
			{"doesTransportChemical", "Whether the algorithm moves a chemical unchanged between two compartments", "Boolean", "true", ""},
			{"doesTransformChemical", "Whether the algorithm changes a chemical into another within a compartment", "Boolean", "false", ""},
			{"enabled", "Whether this algorithm is enabled in the current scenario", "Boolean", "true", ""},
			{"isDefaultForCategory", "Whether this algorithm is the default one of its category", "Boolean", "false", ""},
			{"transferFactor", "The fraction of the sending chemical that is transferred per day", "Double", "", "1/day"}};
		for (int i = 0; i < types.length; i++) {
			PropertyType ptype = new PropertyType(types[i][0], types[i][1], types[i][2],
					types[i][3], types[i][4], "", "", false);
			ptype.setChanged(false);
			mandatoryProps.add(Property.createNewProperty("", ptype, true));
		}
		return mandatoryProps;
	}

	/**
	 * Returns the algorithms of the project's libraries (as held for this outdoor
	 * environment: those that apply to at least one of its chemicals) that match
	 * the given compartment categories and relationship.
	 *
	 * @param anyRelationship if true the relationship is not checked
	 * @param relationship one of the Compartment relationship constants
	 */
	public static Array getAlgorithmsFor(OutdoorEnvironment oe, Category sendingCategory,
			Category receivingCategory, boolean anyRelationship, int relationship)
			throws UnsetPropertyException, PropertyNotFoundException,
			InvalidPropertyValueException, TRIMException {
		// The map's keys are Pairs of the lowercase first terms of the sending and receiving
		// categories, so only first terms pick a bucket; matchesCriteria later checks the full
		// categories.
		HashMap catPairMap = oe.getAlgorithmCategoryPairMap();
		// The root category's term acts as a wildcard key, so algorithms filed under it on either
		// side are candidates for any category.
		String all = Category.rootCategory.getFirstTerm().toLowerCase();
		String[] sends = {sendingCategory.getFirstTerm().toLowerCase(), all};
		String[] recvs = {receivingCategory.getFirstTerm().toLowerCase(), all};
		Array result = new Array();
		// For first terms x and y this looks up (x, y), (x, all), (all, y) and (all, all), in that
		// order.
		for (int s = 0; s < 2; s++) {
			for (int r = 0; r < 2; r++) {
				// When a category's own first term already is the root term, its wildcard lookup
				// would repeat a key already tried, so it is skipped.
				if ((s == 1 && sends[0].equals(all)) || (r == 1 && recvs[0].equals(all)))
					continue;
				DList algs = (DList) catPairMap.get(new Pair(sends[s], recvs[r]));
				if (algs == null)
					continue;
				for (DListIterator i = algs.begin(); !i.atEnd(); i.advance()) {
					Algorithm alg = (Algorithm) i.get();
					// An algorithm filed under several of the keys is added only once, in the
					// order it is first met.
					if (result.indexOf(alg) < 0
							&& matchesCriteria(alg, sendingCategory, receivingCategory, anyRelationship, relationship))
						result.add(alg);
				}
			}
		}
		return result;
	}

	/**
	 * Whether the algorithm fits a link from a compartment of sendingCategory to
	 * one of receivingCategory whose relationship is given (see the class comment).
	 */
	public static boolean matchesCriteria(Algorithm alg, Category sendingCategory,
			Category receivingCategory, boolean anyRelationship, int relationship)
			throws UnsetPropertyException, PropertyNotFoundException, InvalidPropertyValueException {
		// Both compartment categories must be included before the relationship is even looked at.
		if (!alg.getCategoryProperty("sendingCompartmentCategory", null).includes(sendingCategory)
				|| !alg.getCategoryProperty("receivingCompartmentCategory", null).includes(receivingCategory))
			return false;
		if (anyRelationship)
			return true;
		// A link from a compartment to itself takes only transforming algorithms, a NONE link
		// takes none, and every other relationship takes transporting ones.
		if (relationship == Compartment.SAME)
			return alg.getBooleanProperty("doesTransformChemical", null);
		if (relationship == Compartment.NONE)
			return false;
		return alg.getBooleanProperty("doesTransportChemical", null);
	}

	/**
	 * Whether the algorithm moves the sending chemical to the receiving one; the
	 * algorithm's criteria are read from its properties.
	 */
	public boolean appliesTo(Chemical sendingChemical, Category sendingCategory,
			Chemical receivingChemical, Category receivingCategory) {
		try {
			// chemicalCategory is read without throwing and passed only when set, so an unset
			// category means any chemical. The other reads can throw, and any exception makes the
			// algorithm not apply.
			Property chemCat = getPropertyNoException("chemicalCategory", "");
			// The overload below takes the chemicals first and then the categories, unlike this
			// method's own parameter order.
			return appliesTo(sendingChemical, receivingChemical, sendingCategory, receivingCategory,
					(chemCat != null && chemCat.isSet()) ? chemCat.getCategory(null) : null,
					getStringProperty("sendingChemicalName", null),
					getStringProperty("receivingChemicalName", null),
					getBooleanProperty("doesTransformChemical", null),
					getBooleanProperty("doesTransportChemical", null));
		} catch (Exception exc) {
			return false;
		}
	}

	/**
	 * Whether an algorithm with the given criteria moves the sending chemical to
	 * the receiving one. A null category or an unset or empty name means any.
	 */
	public boolean appliesTo(Chemical sendingChemical, Chemical receivingChemical,
			Category sendingCategory, Category receivingCategory, Category chemicalCategory,
			String sendingChemicalName, String receivingChemicalName,
			boolean doesTransform, boolean doesTransport) {
		// Sameness is decided by name alone, ignoring case. Mercury to mercury is the same
		// chemical and needs doesTransport; Mercury to any other name needs doesTransform.
		boolean sameChemical = sendingChemical.getName().equalsIgnoreCase(receivingChemical.getName());
		if (sameChemical ? !doesTransport : !doesTransform)
			return false;
		// When a chemical category is given, both passed categories must be non-null and included
		// in it, so a null category rejects rather than matching any.
		if (chemicalCategory != null
				&& (sendingCategory == null || receivingCategory == null
				|| !chemicalCategory.includes(sendingCategory) || !chemicalCategory.includes(receivingCategory)))
			return false;
		return namesMatch(sendingChemicalName, sendingChemical)
				&& namesMatch(receivingChemicalName, receivingChemical);
	}

	private static boolean namesMatch(String name, Chemical chemical) {
		// A null name, a blank name or the unset marker puts no limit on the chemical; otherwise
		// the trimmed name must equal the chemical's name, ignoring case.
		if (name == null || name.trim().length() == 0 || name.equals(Property.UNSET_VALUE))
			return true;
		return name.trim().equalsIgnoreCase(chemical.getName());
	}

	/**
	 * Matches identifier-like words, a letter or underscore followed by word characters, so
	 * numbers and operators in a formula are passed over.
	 */
	private static final Pattern assimilationName =
		Pattern.compile("[A-Za-z_]\\w*");

	/**
	 * For an ingestion algorithm, the name of the receiving compartment's
	 * assimilation efficiency property that its transferFactor formula uses, or
	 * null if the formula uses none.
	 */
	public String getAssimilationEfficiencyPropertyName() {
		Property tf = getPropertyNoException("transferFactor", "");
		// A transferFactor that is not a formula has no text to scan, so there is no such name.
		if (!(tf instanceof FormulaProperty))
			return null;
		Matcher m = assimilationName.matcher(((FormulaProperty) tf).getFormulaText());
		// Returns the first identifier, in its original case, whose lowercase form contains
		// assimilationefficiency. For example, for the formula rate * AssimilationEfficiency_Fish
		// it returns AssimilationEfficiency_Fish.
		while (m.find()) {
			if (m.group().toLowerCase().indexOf("assimilationefficiency") >= 0)
				return m.group();
		}
		return null;
	}
}
