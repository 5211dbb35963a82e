package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.HashSetIterator;

import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.property.formula.ASTFormula;
import gov.zenleza.trim.property.formula.ASTObjectAndProperty;
import gov.zenleza.trim.property.formula.ParseException;
import gov.zenleza.trim.property.formula.Parser;
import gov.zenleza.trim.property.formula.State;
import gov.zenleza.trim.property.formula.TokenMgrError;
import gov.zenleza.trim.util.CaseInsensitiveString;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringReader;

import javax.swing.JPanel;

/**
 * This class represents a property whose value is expressed as a formula.
 * The formula can refer to properties in the same object or in other objects.
 * A formula has internally 3 parts:
 *   1.  The text of the formula
 *   2.  An expression tree representing the AST corresponding to the formula text.
 *   3.  A set of state objects.  A state object is needed for every combination
 *       of { initiator, owner } and contains the following:
 *        - references to the other property objects identified from the
 *          formula AST, and the objects used for them
 *        - a flag indicating if the referenced properties were resolved
 * These components are used to determine a double value from value contexts (instances 
 * of ValueContext).
 */
public class FormulaProperty extends TimeVaryingProperty {

    static final long serialVersionUID = 1L;

    //-------------------------------------------------------------
    // Private data for this class (see class comment)
    //-------------------------------------------------------------
    private String formulaText;
    /**
     * Rebuilt by parseFormula wherever it is found null: after deserialization, or when the
     * property was created with empty formula text.
     */
    private transient ASTFormula AST;    // non-serialized
    
    // All formulas should be parsed by the same Parser
    private static Parser parser = new Parser(new StringReader(""));
    
    // Control of bad value checking
    private static boolean checkMinMax = true;

    // Current simulation (used to add bad value warning)
    private static Simulation currentSimulation = null;

    // Flag to trigger clearing evaluationStates
    private static boolean shouldClearAllStates = false;

    // Set of states (see class comment)
    private transient HashSet evaluationStates = null;
    /**
     * Spare State used as the lookup key in getState. When no match exists it is stored as the new
     * state, and a fresh key is made on the next call.
     */
    private transient State searchKey = null;

    // Holds the value calculated by getDouble().
    // Caution: the variables in vat should not be used by any methods that might be called
    // during formula evaluation (such as the methods to deal with TimeVaryingProperties).
    private transient ValueAndTime vat = new ValueAndTime();

    // Used to signal that a bad value was already reported for this formula.
    // This is needed since this FormulaProperty may be evaluated repeatedly.
    private transient boolean reportedBadValue = false;

    /**
     * Constructor for a formula property which does not yet have a value.
     * 
     * @param qualifier the qualifier of this property.
     * @param propertyType the property type of this property
     * @param description describes the data in this property.
     */
    public  FormulaProperty(String qualifier, PropertyType propertyType, String description) 
            throws InvalidPropertyValueException {
        super(qualifier, propertyType, description);
        // A formula property can have a default formula
        formulaText = propertyType.getDefaultAsString();
        // The default can be null or empty. Then AST stays null until a later lazy parse.
        if (formulaText != null && formulaText.length() > 0) {
            parseFormula(); // Cause formula object to be set immediately
            }
        }

    /**
     * Constructor for a formula property with the given formula.
     * 
     * @param qualifier the qualifier of this property.
     * @param propertyType the property type of this property
     * @param description describes the data in this property.
     * @param formulaText the formula of this property
     */
    public  FormulaProperty(String qualifier, PropertyType propertyType, String description, String formulaText) 
            throws InvalidPropertyValueException {
        super(qualifier, propertyType, description);
        this.formulaText = formulaText.intern();
        // Empty text is accepted unparsed, and AST stays null until needed.
        if (formulaText.length() > 0)
            parseFormula(); // Cause formula object to be set immediately
        }

    /** 
     * Creates a formula property which may be mandatory.  
     * 
     * @param qualifier  The qualifier of the property.
     * @param propertyType  The propertyType object for this property.
     * @param description   A description of the property data.
     * @param formulaText The formula of this property.
     * @param isMandatory   Whether this property is mandatory.
     */
    public  FormulaProperty(String qualifier, PropertyType propertyType, String description, String formulaText,
            boolean isMandatory) throws InvalidPropertyValueException {
        super(qualifier, propertyType, description);
        // Bit 1 of the flags records whether the property is mandatory.
        setFlagsBit(IS_MANDATORY, isMandatory);
        this.formulaText = formulaText;
        if (formulaText.length() > 0)
            parseFormula(); // Cause formula object to be set immediately
        }

    /**
     * Tells FormulaProperty what simulation is now running in order to pass along any BAD VALUE
     * warnings. 
     */
    public static void setCurrentSimulation(Simulation sim) {
        // Static, so one simulation at a time receives the warnings of all formula properties.
        // With null they go to standard error.
        currentSimulation = sim;
    }
    
    // Package-private constructor used to provide a shallow copy.
    FormulaProperty(NumericProperty original) {
        super(original);
    }
    
    public FormulaProperty(PropertiedObject owner, NumericProperty original, String formulaText) 
            throws InvalidPropertyValueException {
        this(original); // Do a shallow cloning of original
        this.formulaText = formulaText;
        parseFormula(); // Must be done before checking validity
    }

    /**
     * Reparses the formula.
     * The given qualifier name is used for this formula.
     * If the parse fails, an InvalidPropertyValueException is thrown with
     * details of the error.
     */
    private void parseFormula() 
            throws InvalidPropertyValueException {
        // Sleezy trick to avoid having to create a new Parser.  The formula is actually
        // parsed below.
        parser.ReInit(new StringReader(formulaText));
        // Set hasCompletedCorrectly flag to false to assure it does not get left as true
        // if the formula fails to parse.
        setFlags((byte)(getFlags() & (~4)));
        try {
            AST = parser.Formula(qualifier, propertyType.getName());
            // Bit 4 is set only when Formula returns normally.
            setFlags((byte)(getFlags() | 4));
            }
        catch (Exception pe){
            throw new InvalidPropertyValueException(pe.getMessage());
            }
        catch (TokenMgrError tme){
            throw new InvalidPropertyValueException(tme.getMessage());
            }
        }

    // Confirms that the given formula text can be parsed.
    public static void confirmValidFormula(String formulaText, String propName)
            throws ParseException {
        parser.ReInit(new StringReader(formulaText));
        // Parsed with an empty qualifier, and the tree is discarded; only success or failure
        // matters. A TokenMgrError is not converted and propagates as an Error.
        parser.Formula("", propName); // Confirm that the formula can be parsed
    }

    /**
     * Return true indicating this class has a custom editor.
     * 
     * @return true
     */
    public boolean hasCustomEditor() {
        return true;
        }
    
    /**
     * Creates a panel which can edit this property in isolation.
     */
    public JPanel createEditor(UndoCommandProcessor processor, PropertiedObject propertiedObject,
            RootObject rootObject) {
        return new FormulaPropertyGUI(processor, this, propertiedObject, rootObject);
        }

    /**
     * This method returns the string of this property.
     * 
     * @return the string representing this formula
     */
    public String getFormulaText() {
        return formulaText;
        }

    /**
     * This method checks the validity of this formula for the given object.
     * 
     * @param object The object to do the validity check on.
     */
    public void checkValidity(PropertiedObject object)
            throws InvalidPropertyValueException {
        try {
            if (isSet())
                {
                // AST is transient, so it may need reparsing here.
                if (AST == null)
                    parseFormula();
                AST.checkValidity(object);
                }
            }
        catch (InvalidPropertyValueException exc) {
            // Prefixes the message with the property name and qualifier, e.g. "For property foo
            // (air): ..."; the parenthesized part is omitted when the qualifier is empty.
            throw new InvalidPropertyValueException("For property "+ getName()        
                + (qualifier.length() == 0 ? "" : " ("+qualifier+")")
                + ": " + exc.getMessage());
            }
        }

    /**
     * This method returns the readable class name.
     *
     * @return "Formulas" if plural, otherwise "Formula".
     */
    public String getReadableClassName(boolean plural) {
        return (plural ? "Formulas" : "Formula");
        }

    /**
     * This returns a new FormulaProperty with the given formula.
     */
    public Property cloneAndSetValue(String newValue)
            throws InvalidPropertyValueException {
        FormulaProperty newObject = null;

        try {
            newObject = (FormulaProperty) super.clone();
            // A parse error propagates to the caller, and the copy is discarded.
            newObject.setFormula(newValue);
            newObject.evaluationStates = null; // Needed due to shallow copying
            }
        catch (CloneNotSupportedException exc) {
            DebugHelper.printThrowable(exc);
            DebugHelper.debugAssert(false);
            }
        return newObject;
        }

    private void setFormula(String newValue)
            throws InvalidPropertyValueException {
        formulaText = newValue;
        parseFormula();
        }
    
    /**
     * Throws an exception indicating this property cannot be converted to an int value.
     * 
     * @param context the value context
     * @throws InvalidPropertyValueException always
     */
    public int getInt(ValueContext context)
            throws InvalidPropertyValueException, UnsetPropertyException {
        InvalidPropertyValueException ipve =
            new InvalidPropertyValueException(
                "Cannot retrieve a formula as an integer value.");
        throw ipve;
        }

    /**
     * Throws an exception indicating this property cannot be converted to a long value.
     * 
     * @param context the value context
     * @throws InvalidPropertyValueException always
     */
    public long getLong(ValueContext context)
            throws InvalidPropertyValueException, UnsetPropertyException {
        throw new InvalidPropertyValueException ("Cannot retrieve a formula as a long value.");
        }

    /**
     * Throws an exception indicating this property cannot be converted to a boolean value.
     * 
     * @param context the value context
     * @throws UnsetPropertyException if the property is unset
     * @throws InvalidPropertyValueException otherwise
     */
    public boolean getBoolean(ValueContext context)
            throws InvalidPropertyValueException, UnsetPropertyException {
        // Unlike getInt and getLong, an unset property reports UnsetPropertyException before the
        // type error.
        if (!isSet())
            throwUSPE();
        InvalidPropertyValueException ipve =
            new InvalidPropertyValueException(
                "Cannot retrieve a formula as a boolean value.");
        throw ipve;
        }

    /**
     * This returns the value of the formula as a double given the variables associated with the 
     * supplied value context.
     * 
     * @param owner the property owner
     * @param context the value context
     * @return the value of the formula as a double
     */
    public double getDouble(PropertiedObject owner, ValueContext context)
            throws InvalidPropertyValueException, UnsetPropertyException {
        getDoubleAndTime(owner, context, vat);
        return vat.value; // Assumes no nested calls of getDoubleAndTime() ever occur
        }

    /**
     * This method gets the double value of this formula at a specific time.
     * 
     * @param owner the property owner
     * @param context the value context to be used
     * @param returnValue receives the value determined from the given context
     */
    public void getDoubleAndTime(PropertiedObject owner, ValueContext context,
            ValueAndTime returnValue) throws InvalidPropertyValueException,
            UnsetPropertyException {
        if (!isSet())
            throwUSPE();
        // Find all information associated with this object evaluation.
        State state = getState(owner, context.getInitiator(), true); 
        // True means this state is already mid-calculation, so the formula reached itself through
        // its references. The throw comes before the try, so the finally below runs only for the
        // call that set the mark; the outer call clears it.
        if (state.noteCalculationStart()) {
            throw new InvalidPropertyValueException("Formula for property " 
                + getName() + " of " + owner.getReadableClassName(false) + " " + owner.getName()
                + " was referenced recursively.  A formula cannot directly or indirectly reference itself.");
            }
        try {
            // References are resolved once per state and cached through propertiesSet. A null
            // newPropSet puts processRequiredPropertiesAux in evaluation mode, where a missing or
            // unset referenced property throws UnsetPropertyException instead of being created or
            // collected.
            if (!state.propertiesSet)
                processRequiredPropertiesAux(state, context.getScenario(),
                        null, null, null, null, null, null);
            if (AST == null) {
                parseFormula();
                }
            AST.evaluate(state, context, returnValue); // call to get the formula value
            }
        finally {
            // Needed to undo value set above
            state.noteCalculationFinish();
            }

		// Check for a bad formula value
		if (checkMinMax && !reportedBadValue && !propertyType.isValueBetweenMinAndMax(returnValue.value)){
		    // Set before reporting and never reset here, so only the first out-of-range value of
		    // this instance is reported, whichever owner or time produced it.
		    reportedBadValue = true;
		    String minMaxWarning = getQualifiedName() 
                + " for " + owner.getName() 
                + " is out of range at time " 
                + context.getSimulationTime()
                + " (value = " + new Double(returnValue.value).toString() + ")";
            // Without a running simulation the warning goes to standard error.
            if (currentSimulation != null){
				currentSimulation.addWarningMessageToOutcome("BAD VALUE", minMaxWarning);
            } else {
				System.err.println("BAD VALUE: " + minMaxWarning);
            }
		}
	}

    /**
     * This method checks the property for errors inherent in the property,
     * such as missing required properties (missing from 
     * the owner or not yet set).
     *
     * @param owner the object that this property belongs to.
     * @param initiator the initiator of the evaluation.
     * @param newPropSet the property set to add new properties to, or null if
     *                   exceptions should be thrown when unset properties are
     *                   encountered in evaluating the formula.
     * @param unsetObjects contains objects with unset properties.
     * @param unsetProperties contains unset properties.  Elements of
     *      unsetObjects and unsetProperties are paired by index so that each
     *      element from unsetObjects and the corresponding element of
     *      unsetProperties are properties that each other requires.  For
     *      example, suppose that the object o1 has 
     *      a "required properties" property "foo" and that another property
     *      "bar" and a property "blech" are required by "foo".  Further,
     *      assume that "bar" and "blech" are unset.  Then unsetObjects would
     *      contain {o1, o1} and unsetProperties would contain {bar, blech}.
     * @param errors list of all error messages created.
     * @param warnings list of all warning messages created.
     */
    public void processRequiredProperties(PropertiedObject owner, Scenario scenario, Object initiator,
            HashSet newPropSet, HashSet propertyTypes, 
            Array unsetObjects, Array unsetProperties, 
            MessageAccumulator errors, MessageAccumulator warnings) {
        // errors is used unconditionally. When newPropSet is non-null, propertyTypes, unsetObjects
        // and unsetProperties must be non-null as well. Failures are recorded in errors rather
        // than thrown.
        State state = null;
        try {
            //....Getting state needed for processRequiredPropertiesAux()
            state = getState(owner, initiator, true);
            if (state.noteCalculationStart()) {
                errors.add("Recursive property reference",
                    "Formula for property " + getName() + " of " + owner.getReadableClassName(false) 
                    + " " + owner.getName()
                    + " was referenced recursively.  A formula cannot directly or indirectly reference itself.");
                return;
                }
            // Forces resolution again even when the state was cached, because this pass may create
            // missing properties and must walk every reference to collect unset ones.
            state.propertiesSet = false;
            processRequiredPropertiesAux(state, scenario, newPropSet, 
            	  propertyTypes, unsetObjects, unsetProperties, errors, warnings);
            }
        catch (Exception exc) {
            // Covers exceptions from resolution, such as UnsetPropertyException when newPropSet is
            // null.
            errors.add("Could not resolve property", exc.getMessage());
            }
        finally {
            // state stays null when getState threw, leaving no mark to undo.
            if (state != null)
                state.noteCalculationFinish();
            }
        }

	 // A shared property key used to look up properties in a property set.
	 private static PropertyKey key = new PropertyKey();

    // Last action taken in trying to get a state.
    private transient short lastGetStateAction;

    /**
     * This version of processRequiredProperties() 
     * assumes the state is known (so that it does not need to be looked up).
     *
     * @see FormulaProperty#processRequiredProperties
     */
    public void processRequiredPropertiesAux(State state, Scenario scenario,
            HashSet newPropSet, HashSet propertyTypes,
            Array unsetObjects, Array unsetProperties, 
            MessageAccumulator errors, MessageAccumulator warnings)
            throws UnsetPropertyException, InvalidPropertyValueException {
        // Callers must only pass a set property.
        DebugHelper.debugAssert(isSet());
        if (AST == null)
            parseFormula();
        // With no property references there is nothing to resolve. This path leaves propertiesSet
        // unchanged, so such a formula takes it on every evaluation.
        if (AST.propertyTerms == null) {
            state.propertySets = null;
            state.objectsForProperties = null;
            return; // No property references
            }
        boolean propertyMissing = false;
        Array propertySpecs = new Array();
        for (int i = 0; i < AST.propertyTerms.length; i++) {
            ASTObjectAndProperty apt = AST.propertyTerms[i];
            apt.setSpecifications(state, propertySpecs); // Side-effects propertySpecs
            int refCt = propertySpecs.size();
            // Run through all references (more than 1 when a wildcard
            // is used) for a given property term.
            Property[] propArray = new Property[refCt];
            // For term i, propertySets[i][j] and objectsForProperties[i][j] describe its j-th
            // reference. Both inner arrays have one slot per reference, and getState sized the
            // outer arrays.
            state.propertySets[i] = propArray;
            PropertiedObject[] objectsForPropertiesArray = new PropertiedObject[refCt];
            state.objectsForProperties[i] = objectsForPropertiesArray;
            for (int j = 0; j < refCt; j++){
                // For each required property, find the property in its object.
                PropertiedObject obj = null;
                Property prop = null;
                PropertySpecification ps = ( PropertySpecification ) propertySpecs.at(j);
                obj = ps.object;
                prop = obj.getPropertyNoException(ps.name, ps.qualifier);
                if (prop == null) {
                    // Evaluation mode: a property absent from its object is an error.
                    if (newPropSet == null)
                        throw new UnsetPropertyException("Property " + ps.name
                            + (ps.qualifier.length() > 0 ? "(" + ps.qualifier + ") " : "")
                            + "\n was not found in " + obj.getReadableClassName(false)
                            + " " + obj.toString());
                    HashSetIterator propI;
                    // Look for a property already created in the new property set
                    synchronized(key) { // The key is shared by all instances
                        key.setName(ps.name);
                        key.setQualifier(ps.qualifier);
                        propI = newPropSet.find(key);
                        }
                    // First miss for this name and qualifier in this pass. A property is created
                    // only when exactly one property type matches the name case-insensitively.
                    // Zero or several matches record an error and leave prop null.
                    if (propI.atEnd()) {
                        // The missing property has not yet been created.
                        CaseInsensitiveString ptypeName = 
                            new CaseInsensitiveString(ps.name);
                        int matchingPTypes = propertyTypes.count(ptypeName);
                        if (matchingPTypes == 0) {
                            errors.add("Property type not found", "Property type "
                                + ps.name + " was not found but is referenced by property \n"
                                + name + " of "
                                + state.getBaseObject().getReadableClassName(false)
                                + " " + state.getBaseObject().getName()); 
                            }
                        else if (matchingPTypes > 1) {
                            errors.add("Duplicate property types", "There are multiple versions"
                                + " of property type '"+ps.name+"'.  This ambiguity"
                                + " prevents properties from being automatically created.");
                            }
                        else { // Only one propertyType exists
                            try {
                                prop = Property.createNewProperty(ps.qualifier,
                                        (PropertyType)propertyTypes.get(ptypeName), 
                                        false);
                                }
                            catch (Exception e) {
                                errors.add("Internal error in FormulaProperty.processRequiredPropertiesAux",
                                        e.toString()); 
                                }
                            // Stored in newPropSet so later misses for the same name and qualifier
                            // reuse this instance.
                            newPropSet.add(prop);// Remember new property
                            }
                        }
                    else 
                        prop = ((Property)propI.get()); // Set property from set copy
                    if (prop != null) {
                        obj.setProperty(prop);
                        }
                    }
                // prop can only be null here when newPropSet was given. propertyMissing keeps
                // propertiesSet false, so resolution runs again next time.
                if (prop == null) // Special case indicating an irreconcilable error
                    propertyMissing = true;
                else {
                    propArray[j] = prop;
                    // Set objectToReference to the owner of the property if it is
                    // not a formula or set it to the object that is the base
                    // object for the formula.
                    PropertiedObject objectToReference = ((prop instanceof FormulaProperty) 
                            ? ps.objectForFormula : obj);
                    objectsForPropertiesArray[j] = objectToReference;
                    // If prop is unset, report it (or throw when no new property
                    // set is given); otherwise check the properties it requires.
                    if (!prop.isSet()) {
                        PropertiedObject owningObject = state.getBaseObject();
                        String message = "Property " + ps.name
                            + (ps.qualifier.length() > 0 ? "(" + ps.qualifier + ")" : "") 
                            + " in " + obj.getReadableClassName(false) + " " + obj.toString()
                            + "\nis not set but is required by property \n"
                            + name + " in "
                            + owningObject.getReadableClassName(false)
                            + " " + owningObject.toString()
                            + (qualifier.length() > 0 ? "(" + qualifier + ") " : "");
                        if (newPropSet == null)
                            throw new UnsetPropertyException(message);
                        else {
                            errors.add("Required property not set", message);
                            unsetObjects.add(obj);
                            unsetProperties.add(prop);
                            }
                        }
                    else {
                        // In evaluation mode the referenced property's own references are not
                        // walked here.
                        if (newPropSet != null)
                            prop.processRequiredProperties(objectToReference, scenario, 
                                state.getInitiator(), newPropSet, 
                                propertyTypes, unsetObjects, unsetProperties, 
                                  errors, warnings);
                        }
                    }
                }
            }
        // Present but unset properties do not block this. Only references that could not be found
        // or created do.
        if (!propertyMissing)
            state.propertiesSet = true;
    }

    public int getLastGetStateAction() {
        return lastGetStateAction;
        }

    /**
     * Search for the unique State instance for the evaluation of this formula as
     * determined by owner and initiator.  If no such instance
     * exists and shouldCreate is true, create the needed State.
     * null is returned when no search key exists and all states are to be cleared,
     * or when shouldCreate is false and the desired State is not found.
     * 
     * lastGetStateAction is set to 1 when a new State is created, 2 when
     * no State was found or created, and 3 when an existing State was found.
     */    
    private State getState(PropertiedObject owner, Object initiator, boolean shouldCreate)
            throws InvalidPropertyValueException {

		 // searchKey is null on first use, after deserialization, after a new state was stored,
		 // and after releaseState. While shouldClearAllStates is true, a null key makes this
		 // method return null.
		 if (searchKey == null){
			if (shouldClearAllStates){
				return null;
            }else{
				searchKey = new State();
            }
        }

        synchronized(searchKey) { // Prevents searchKey from being changed by another thread
            searchKey.setObjects(initiator, owner);
            HashSetIterator stateI;
            // First use: the set is allocated, and since there is nothing to find, stateI is the
            // end position.
            if (evaluationStates == null) {
                if (evaluationStates == null)
                    evaluationStates = new HashSet();
                else
                    evaluationStates.clear();
                stateI = evaluationStates.end();
                }
            else
                stateI = evaluationStates.find(searchKey);
            if (stateI.atEnd()) {
                if (!shouldCreate) {
                    lastGetStateAction = 2;  
                    return null;
                    }
                else {
                    // The lookup key itself becomes the stored state, so no extra State is
                    // allocated. searchKey is cleared because the next setObjects call would
                    // otherwise change the objects of a state already inside the hash set and
                    // break later finds.
                    State state = searchKey;
                    searchKey = null; // Needed to insure new key used 
                    // if getState() is nested
                    if (AST == null)
                        parseFormula();
                    // One slot per property term; processRequiredPropertiesAux fills the inner
                    // arrays. Formulas without references leave both arrays null.
                    if (AST.propertyTerms != null) {
                        state.propertySets = 
                            new Property[AST.propertyTerms.length][];
                        state.objectsForProperties = 
                            new PropertiedObject[AST.propertyTerms.length][];
                        }
                    evaluationStates.add(state);
                    lastGetStateAction = 1;  
                    return state;
                    }
                }
            else {
                lastGetStateAction = 3;  
                return ((State) stateI.get());
                }
            }
        }

    /**
     * Releases the state used to evaluate this formula for the given owner
     * and context, along with the states of the referenced properties.
     * 
     * @param owner the property owner
     * @param context the value context
     */
    public void releaseState(PropertiedObject owner, ValueContext context) {
        State state;
		  try {
			  // Passing false ensures releasing never creates a state. A lookup failure means
			  // there is nothing to release.
			  state = getState(owner, context.getInitiator(), false); // No state will be created
		  }
		  catch (InvalidPropertyValueException ivpe){
			state = null;
		  }
		  if (state == null)
			  return;
    
		  // True when this state is already in progress, either in an evaluation or in a release
		  // further up this call chain. This stops a cycle of formulas from recursing forever. The
		  // mark is not cleared because the state is removed from the set below.
		  if (state.noteCalculationStart())
			  return;
		  if (state.propertySets != null) {
			  for (int i = 0; i < state.propertySets.length; i++) {
				  Property[] propertySet = state.propertySets[i];
				  if (propertySet != null)
					  for (int j = 0; j < propertySet.length; j++) {
						  Property prop = propertySet[j];
						  if (prop != null) {
							  // Releases the states of referenced properties under the same owner
							  // and context.
							  prop.releaseState(owner,context);
						  }
					  }
			  }
			  state.propertySets = null;
			  state.objectsForProperties = null;
		  }
        evaluationStates.remove(state);
		  // Dropping the spare key means the next getState allocates a new one, or returns null
		  // while shouldClearAllStates is true.
		  searchKey = null;
		  // With shouldClearAllStates set, every state of this formula is discarded, not only the
		  // one for this owner and initiator.
		  if (shouldClearAllStates){
			  evaluationStates.clear();
			  evaluationStates = null;
			  searchKey = null;
		     }
    }

    /**
     * Returns "<Unset>" if unset, "<Formula>" if no context is given, otherwise null.
     * 
     * @param context the value context
     * @return String
     */
    public String getString(ValueContext context) {
        if (!isSet())
            return "<Unset>";
        if (context == null)
            return "<Formula>";
        // A set formula has no single string value, so callers get null when a context is given.
        return null;
    }
    
    public double getTimeWeightedAverage()
            throws PropertyException {
        DebugHelper.debugAssert(false, "A time weighted average cannot be computed for a FormulaProperty");
        return 0.0;
    }

    /**
     * Throws an exception indicating this property cannot be converted to a category value.
     * 
     * @param context the value context
     * @throws InvalidPropertyValueException always
     */
    public Category getCategory(ValueContext context)
            throws InvalidPropertyValueException, UnsetPropertyException {
        InvalidPropertyValueException ipve =
            new InvalidPropertyValueException(
                "Cannot retrieve a formula as a category value.");
        throw ipve;
        }
        
    /**
     * Returns true if the given Property is a FormulaProperty with the same formula
     * as the current Property, false if not.
     * 
     * @param otherProperty the Property to check
     * @return true if the given Property has the same formula as the current Property,
     * false if not.
     */
    public boolean valueEquals(Property otherProperty, ValueContext context) {
		if (!(otherProperty instanceof FormulaProperty))
			return false;
    	FormulaProperty otherFormula = (FormulaProperty)otherProperty;
    	// Two null texts are equal; one null text is not.
    	if (formulaText == null || otherFormula.formulaText == null) {
    	    if (formulaText == otherFormula.formulaText)
				return true;
    	    else
    	        return false;
			}
    	
    	// Either AST may be null after deserialization and is parsed before comparing.
    	try {
            if (AST == null)
                parseFormula();
        
        	if (otherFormula.AST == null)
        	    otherFormula.parseFormula();
        	}
        catch (InvalidPropertyValueException ex) {
        	DebugHelper.debugAssert(false, "Unexpected exception: " + ex);
        	}
		// Compares parsed trees, not text; the context is not used.
		return AST.equals(otherFormula.AST);
	}

    /**
     * For test code only.
     *
     * @param args
     */
    public static void main(String[] args) {
        DebugHelper.setDebugLevel(1);
        try {
            PropertyType pType = new PropertyType("formula", "An example formula",
                "Formula", null, null, null, null, false);
            FormulaProperty formula = new FormulaProperty("", pType, "");
            System.out.println(formula);
            Chemical chem = new Chemical("Hg");
            chem.setProperty(formula);
            formula.checkValidity(chem);
            chem.setProperty(formula.cloneAndSetValue("3 + 5.2"));
            System.out.println(chem.getDoubleProperty("formula", new ValueContext(new java.util.Date())));
            }
        catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
            }
        }

    // Recreates the transient vat after deserialization.
    private void readObject(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	in.defaultReadObject();
        // AST, evaluationStates and searchKey stay null and are rebuilt on demand, and
        // reportedBadValue is false again. vat is recreated because getDouble writes into it
        // without a null check.
        vat = new ValueAndTime();
    }
    
    /**
     * Controls whether all evaluation states are cleared when a state is released.
     * @param shouldClear
     */
    public static void setShouldClearAllStates(boolean shouldClear) {
        // Static, so it affects every formula property, through getState and releaseState.
        shouldClearAllStates = shouldClear;
    }

}
