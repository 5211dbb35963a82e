package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.DBLinkedList;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.ParameterSource;
import gov.zenleza.mims.module.Utilities;
import gov.zenleza.mims.util.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ParameterReference implements java.io.Serializable, Cloneable
{
  static final long serialVersionUID = 1L;

  public final static String READABLE_CLASS_NAME        = "Parameter Value";
  public final static String READABLE_CLASS_NAME_PLURAL = "Parameter Values";

  protected ParameterType type;

  /**
   * local parameter only exists if the parameter is locally set
   */
  protected ParameterValue   localParameter;

  /**
   * The reference is set once the provider has also been set
   */
  protected ParameterSpecifierAndReference specifierAndRef;

  /**
   * who is responsible for setting this connection or parameter USER_REFERENCE or SYSTEM_REFERENCE
   */
  protected int responsibleParty = 0;

  /**
   * dependents are references that are connected to this one
   */
  protected LinkedList dependents = new LinkedList();

  /**
   * the annotation distinguishes parameters that have the same nameS
   */
  protected Object annotation;

  /**
   * the parameterSpecifier that reference the parameterReference
   * This field is in a transient state, it is only set at critical moments outside of this class
   */
  protected transient ParameterSpecifier parameterSpecifier;

  public final static int USER_REFERENCE = 1;
  public final static int SYSTEM_REFERENCE = 2;

  /**
   * Creates a new ParameterReference.
   *
   * @param type the type of the parameter
   * @param annotation distinguishes parameters that have the same name
   */
  public ParameterReference(ParameterType type, Object annotation)
  {
    this.type = type;
    this.annotation = annotation;
  }


    public boolean isParameterLocal() {
        return (localParameter != null);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // ToDo this equals method doesn't seem to be a proper
        // implementation of equals

        if (this.getClass() != obj.getClass()) {
            return false;
        }

        ParameterReference otherRef = (ParameterReference) obj;
        ParameterType otherType = otherRef.getParameterType();
        if (this.type.equals(otherType)) {
            return false;
        }

        return otherType.getName().equals(this.type.getName());
    }

    public boolean isParameterAReference() {
        return (specifierAndRef != null);
    }

  /**
   * The boolean to say if the parameter value is set, i.e. if there is a local parameter or a reference
   *
   * @return boolean
   */
  public boolean isSet() {
    // True for a local value or a provider link, even if the provider itself holds no value.
    return (localParameter != null || specifierAndRef != null);
  }

  /**
   *
   * @param value ParameterValue
   * @param clone boolean
   * @throws CloneNotSupportedException
   * This method sets the local parameter to the value given. The clone boolean determines if the value is cloned
   */
  public synchronized void setLocalParameterValue(ParameterValue value, boolean clone) throws
      CloneNotSupportedException
  {
    if (clone) {
      this.localParameter = (ParameterValue) value.clone();
    }
    else {
      this.localParameter = value;
    }
    // This back-pointer lets the value find the reference that holds it. value must be non-null,
    // because this call is made on it.
    this.localParameter.setParameterReference(this);
    if (parameterSpecifier != null)
      parameterSpecifier.clearParameterEvaluator();
    // Giving a local value removes any provider connection. This keeps local value and reference
    // mutually exclusive.
    this.clearProvider();
  }

  /**
   *
   * @param value ParameterValue
   * @param clone boolean
   * @throws CloneNotSupportedException
   * This method sets the local parameter to the value given. The values of any references are changed
   * and only the ultimate parameters can be local i.e. the local parameters provided to the incoming connections
   * are only set. The clone boolean determines if the value is cloned
   */
  public synchronized void setParameterValue(ParameterValue value, boolean clone) throws
      CloneNotSupportedException
  {
    ParameterReference pRef = this;
    // The value is stored on the ultimate provider, so every reference in the chain, including
    // this one, sees the change through getParameterValue.
    while (pRef.isParameterAReference()) {
      pRef = pRef.getProvidersReference();
    }
    // The chain is walked before any change. setLocalParameterValue clears the evaluator of the
    // reference that actually receives the value.
    if (parameterSpecifier != null)
      parameterSpecifier.clearParameterEvaluator();
    pRef.setLocalParameterValue(value, clone);
  }

  /**
   *
   * @param pSpec ParameterSpecifier
   * This method sets the parameterSpecifier that is applicable to this reference
   */
  public void setParameterSpecifier(ParameterSpecifier pSpec) {
    parameterSpecifier = pSpec;
    // For a parameter set value, the specifier is passed on to the set's members.
    // getParameterValue may follow a provider, so a connected set is reached too.
    if (this.getParameterValue() != null &&
        this.getParameterType() instanceof ParameterSetType) {
      ParameterSet set =
          ((ParameterSetType.Value)this.getParameterValue()).getValue();
      // now recursively assign the parameter specifier to its members
      set.parameterReferences.setParameterSpecifier(set);
    }
  }

  /**
   *
   * @return ParameterSpecifier
   * Returns the parameterSpecifier that encapsulates the parameterReference
   */
  public ParameterSpecifier getParameterSpecifier() {
    return parameterSpecifier;
  }

  /**
   *
   * @param specifier HierarchicalParameterSpecifier
   * @param hps HierarchicalParameterSpecifier
   * @param ref ParameterReference
   * @param responsibleParty int
   * This method sets the provider parameterReference and specifier and also sets the provider of the
   * parameterSpecifiers dependents.
   * The parameters to get the dependents are passed in.
   */
  public synchronized void setReference(HierarchicalParameterSpecifier specifier,
                                        HierarchicalParameterSpecifier hps,
      ParameterReference ref, int responsibleParty)
  {
    setReference(specifier, new ParameterSpecifierAndReference(hps, ref),
                 responsibleParty);
  }

  /**
   *
   * @param specifier HierarchicalParameterSpecifier
   * @param pSpec ParameterSpecifierAndReference
   * @param responsibleParty int
   * This method sets the provider parameterReference and specifier and also sets the provider of the
   * parameterSpecifiers dependents.
   * The parameters to get the dependents are passed in
   *
   */
  public synchronized void setReference(HierarchicalParameterSpecifier specifier,
                                        ParameterSpecifierAndReference pSpec,
                                        int responsibleParty)
  {
    // loop to the ultimate provider of the parameter value being connected
    // checking along the way to make sure that a circular reference is not being created
    ParameterReference pRef = pSpec.getParameterReference();
    // The walk follows providers from the proposed provider up to the ultimate one. If it reaches
    // this reference, the new link would close a loop, so it is refused before anything changes.
    // Because every link passes this check, the recursive walks in getParameterValue,
    // getUltimateProvider and resetDependentExecutions always end.
    while (pRef.isParameterAReference() && pRef != this) {
      pRef = pRef.getProvidersReference();
    }
    if (pRef == this) {
      throw new IllegalArgumentException(
          "The connection specified for " + type.getName() +
          " would create a circular reference.");
    }

    // The old provider has to drop this reference from its dependents before specifierAndRef is
    // overwritten. Otherwise the old provider keeps a stale dependent and getStatus keeps
    // reporting "Used".
    clearProvider();

    // now set the reference
    specifierAndRef = pSpec;
    this.responsibleParty = responsibleParty;
    // The provider records this reference, paired with the caller's specifier. getOwner later
    // reads that pairing back, and the undo commands depend on it.
    pSpec.getParameterReference().addDependent(new ParameterSpecifierAndReference(specifier, this));

    // A reference and a local value never coexist. Connecting discards the local value, just as
    // setLocalParameterValue discards the connection.
    this.localParameter = null;
  }

  /**
   * clearParameter removes any reference and/or local parameter.
   */
  public synchronized void clearParameter() {
    this.localParameter = null;
    if (parameterSpecifier != null)
      parameterSpecifier.clearParameterEvaluator();
    clearProvider();
  }

  public ParameterType getParameterType()
  {
    return type;
  }

  /**
   * getLocalParameterValue returns the parameter local to this reference
   *
   * @return ParameterValue
   */
  public ParameterValue getLocalParameterValue()
  {
    return localParameter;
  }

  /**
   * getProvider returns the providing parameter reference specifier, if that exists (i.e., connected, but not necessarily evaluated)
   * returns null if there is none
   *
   * @return HierarchicalParameterSpecifier
   */
  public HierarchicalParameterSpecifier getParameterProvider()
  {
    return (specifierAndRef == null ? null : specifierAndRef.getHierarchicalParameterSpecifier());
  }

  /**
   * getProvidersReference returns the provider of the parameter, if that exists
   * the caller can still ask for the parameter value to determine if there is one
   * returns null if there is no provider
   *
   * @return ParameterReference
   */
  public ParameterReference getProvidersReference() {
    return (specifierAndRef == null ? null : specifierAndRef.getParameterReference());
  }


  /**
   * getParameterValue
   * if there's a local parameter, return it
   * if there's a provider specifier, return the provider parameter value
   * if neither, return null (i.e., not set)
   *
   * @return ParameterValue
   */
  public synchronized ParameterValue getParameterValue()
  {
    if (localParameter != null) {
      // The back-pointer is refreshed on each read, so a value shared into this reference reports
      // this one as its holder.
      localParameter.setParameterReference(this);
      return localParameter;
    }

    if (specifierAndRef != null) {
      // Follows the provider chain recursively until a local value or an unset reference is found.
      return specifierAndRef.getParameterReference().getParameterValue();
    }

    return null;
  }

  /**
   * gets the hierarchicalParameterSpecifier of the mObject that ultimately provides the parameter to this reference
   *
   *@return HierarchicalParameterSpecifier
   */
  public synchronized HierarchicalParameterSpecifier getUltimateProvider() {
    // Precondition: this reference must be connected, since specifierAndRef is dereferenced
    // directly. The recursion returns the specifier paired with the last reference that holds no
    // link itself.
    ParameterReference pRef = specifierAndRef.getParameterReference();
    return (pRef.isParameterAReference() ? pRef.getUltimateProvider() : specifierAndRef.getHierarchicalParameterSpecifier());
  }

  public String toString()
  {
    // Produces the type name, followed by the annotation in parentheses when there is one, for
    // example "Rate(north)".
    return type.getName() +
        (
        annotation == null ? "" : "(" + annotation + ")"
        );
  }

  public Object clone() throws CloneNotSupportedException
  {
    // parameterSpecifier is nulled around the copy so the clone starts without one. The field is
    // put back on the original afterwards.
    ParameterSpecifier temp = parameterSpecifier;
    parameterSpecifier = null;
    ParameterReference newRef = cloneWithConnections();
    parameterSpecifier = temp;

    // only the connections associated directly with this are set
    // any connections of its dependent specifiers are not cloned
    newRef.dependents = new DBLinkedList();
    newRef.specifierAndRef = null;
    return newRef;
  }

  /**
   *
   * @return ParameterReference
   * @throws CloneNotSupportedException
   * This method clones the connections associated with this reference and also the dependents
   * to any ParameterSetTypes are not cloned as ParameterSetTypes cannot contains references
   * This method does not clone the dependents i.e. they remain the same as in the original
   */
  public ParameterReference cloneWithConnections() throws CloneNotSupportedException
  {
    // super.clone shares specifierAndRef and annotation with the original. Only the type, the
    // dependents list container and the local value are new objects, and the dependents list still
    // holds the same entries.
    ParameterReference newRef = (ParameterReference) super.clone();
    newRef.type = (ParameterType) this.type.clone();
    newRef.dependents = new DBLinkedList(this.dependents);
    if (this.localParameter != null) {
      newRef.localParameter = (ParameterValue) this.localParameter.clone();
      // set the parameter reference so that it really does point to correct values
      newRef.localParameter.setParameterReference(newRef);
    }
    return newRef;
  }


  /**
   *
   * @param ref ParameterReference
   * @param owner HierarchicalParameterSpecifier
   * @throws CloneNotSupportedException
   * This method copies the state of the passed in reference including its dependents.
   */
  private void copyState(ParameterReference ref, HierarchicalParameterSpecifier owner) throws CloneNotSupportedException {
    if (ref.isParameterLocal()) {
      this.setLocalParameterValue(ref.localParameter, false);
    }
    else if (ref.isParameterAReference()) {
      this.setReference(owner, ref.specifierAndRef, ref.responsibleParty);
    }
    else {
      // clear the parameterReference
      this.clearParameter();
    }
    // The dependents are replaced last. The calls above change the provider's dependents, not this
    // list, so the snapshot's list ends up here unchanged.
    this.dependents.clear();
    this.dependents.addAll(ref.dependents);
  }

  public boolean didUserCreateOrConfirm() {
    return responsibleParty == USER_REFERENCE;
  }

  public void setResponsibleParty(int party) {
    this.responsibleParty = party;
  }

  public Object getAnnotation() {
    return annotation;
  }

  public String getStatus()
  {
    // Any dependent at all marks the reference "Used". An empty string means nothing depends on
    // it.
    return (dependents.isEmpty() ? "" : "Used");
  }

  public String getStatus(ParameterEvaluator pev) {
    return getStatus();
  }

  /**
   *
   * @param ref ParameterReference
   * @return boolean
   *
   * Tests if this reference can refer to the passed in reference i.e. if it can be provider to it.
   */
  public boolean canReferTo(ParameterReference ref)
  {
    boolean result = false;
    // a null result from isAssignableFrom means the types are compatible
    if (type.isAssignableFrom(ref.type) == null) {
      result = true;
      ParameterSpecifier pSpec = ref.getParameterSpecifier();

      // If the pSpec is a parameterset get the baseParameter specifier
      if (pSpec instanceof ParameterSet) {
        pSpec = ( (ParameterSet) pSpec).getBaseParameterSpecifier();
      }

      // Connections to a scenario-level parameter keep the direction: an output may only refer to
      // another output, and a module input may only be provided to another input.
      if (pSpec instanceof Scenario) {
        if (this instanceof ModuleParameterReference) {
          if ( ( (ModuleParameterReference) this).isOutput() &&
              !( (ModuleParameterReference) ref).isOutput()) {
            // can't reference a scenario output
            result = false;
          }
          if ( ( (ModuleParameterReference) ref).isInput() &&
              !( (ModuleParameterReference) this).isInput()) {
            // can't connect a module input to something that is not a module input
            result = false;
          }
        }
      }
      else {
        // must be connecting from some kind of module, so make sure that this is an input and ref is an output
        if (this instanceof ModuleParameterReference) {
          if (!( (ModuleParameterReference) this).isInput()) {
            result = false;
          }
        }
        if (ref instanceof ModuleParameterReference) {
          if (!( (ModuleParameterReference) ref).isOutput()) {
            result = false;
          }
        }
      }
    }
    return result;
  }

  public void addDependent(ParameterSpecifierAndReference pSpec)
  {
    dependents.add(pSpec);
  }

  /**
   * remove dependent does just that, removes the dependent
   *
   * @param dep ParameterReference
   */
  public void removeDependent(ParameterReference dep)
  {
    // Only the first entry for dep is removed, matched by identity.
    for (ListIterator iter = dependents.listIterator(); iter.hasNext(); ) {
      ParameterSpecifierAndReference pSpec = (ParameterSpecifierAndReference) iter.next();
      if (pSpec.getParameterReference() == dep) {
        iter.remove();
        return;
      }
    }
  }

  public ArrayList getDependents()
  {
    // A copy is returned, so callers may change connections while iterating.
    return new ArrayList(dependents);
  }

  protected HierarchicalParameterSpecifier getOwner() {
    HierarchicalParameterSpecifier owner = null;
  
    // The owner is the specifier that was registered with the provider when this reference was
    // connected. An unconnected reference has none.
    if(isParameterAReference()){
      owner =
        specifierAndRef.getParameterReference().getDependentsSpecifier(this);
    }
    return owner;
  }

  protected HierarchicalParameterSpecifier getDependentsSpecifier(
      ParameterReference ref) {
    HierarchicalParameterSpecifier pSpec = null;
    for (Iterator iter = dependents.iterator(); iter.hasNext(); ) {
      ParameterSpecifierAndReference dependent = (
          ParameterSpecifierAndReference) iter.next();
      if (dependent.getParameterReference() == ref) {
        pSpec = dependent.getHierarchicalParameterSpecifier();
        break;
      }
    }
    return pSpec;
  }

  /**
   * clearProvider breaks the provider connection to this, ensuring that this is removed from the providing references
   * dependents
   */
  public void clearProvider()
  {
    if (specifierAndRef != null) {
      specifierAndRef.getParameterReference().removeDependent(this);
      specifierAndRef = null;
    }
  }

  public boolean isActionRequired() {
    // action is required if there are dependents and
    // the parameter has neither a set provider, nor a local parameter
    return (!dependents.isEmpty() && !isSet());
  }

  public static void deepCopy(Collection to, Collection from) throws
      CloneNotSupportedException {
    // to is emptied first. Each copy comes from clone, so it carries no provider or dependents.
    to.clear();
    for (Iterator iter = from.iterator(); iter.hasNext(); ) {
      ParameterReference pRef = (ParameterReference)iter.next();
      to.add(pRef.clone());
    }
  }

  public void resetDependentExecutions() {
    List dependents = getDependents();
    for (int i = 0; i < dependents.size(); i++) {
      ParameterSpecifierAndReference dependent = (ParameterSpecifierAndReference) dependents.get(i);
      HierarchicalParameterSpecifier specifier = dependent.getHierarchicalParameterSpecifier();
      // The walk stops at the first Execution on each branch. A non-Execution dependent passes the
      // reset on to its own dependents.
      if (specifier instanceof Execution) {
        Utilities.resetCompletedStatus((Execution) specifier);
      }
      else {
        // keep looking for the dependent executions
        dependent.getParameterReference().resetDependentExecutions();
      }
    }
  }

  public static List generateValidCombinations(MObject mObject,
                                       Execution execution, boolean includeForward, boolean includeBackward) {
    return generateValidCombinations(mObject, execution, ParameterSet.getAllParameterReferences(execution), includeForward, includeBackward, false);
  }

  /**
   *
   * @param mObjectToConnectTo MObject
   * @param execution Execution
   * @param allExecutionReferences List
   * @param includeForward boolean
   * @param includeBackward boolean
   * @param allowOveride boolean
   * This method generates the valid combinations for execution and mobject
   * @return List // of ParameterSpecifierAndReferenceCombinations
   */
  public static List generateValidCombinations(MObject mObjectToConnectTo,
                                       Execution execution,
                                       List allExecutionReferences,
                                       boolean includeForward,
                                       boolean includeBackward,
                                       boolean allowOveride) {
    // I guess to say this method is complicated is a bit of an understatement.
    // Trying to break it down in seperate methods did not seem any better. Using certain "passing" or "get/set" parameters
    // was considered just too awful.  Part of the problem is that it isn't just collecting and sending back parameter references
    // a class Pair (of ParameterSpecifierAndReference) was also used. A ModuleParameterReferenceToMObject is used as sort of a
    // proxy for the actual module of an ms. It shouldn't matter as long as the type of the parameter and the annotation
    // i.e. the signature matches correctly.
    // basicly iterate throught the two different mObjects and there parameters and then use the canReferTo method to work out if they

    ArrayList result = new ArrayList();

    for (Iterator iter = allExecutionReferences.iterator(); iter.hasNext(); ) {
      // get the parameterReference from the mObjectToConnectTo to compare to
      // if it isn't a module Parameter ref then pref can't be used
      // or if it doesn't want to be connected to anything go to the next one
      ParameterReference pRef = (ParameterReference) iter.next();
      if (pRef.getParameterType() instanceof NotConnectable) {
        continue;
      }
      // Only module references that point at an MObject can take part. Any other reference, or one
      // whose type is NotConnectable, is skipped.
      if (!(pRef instanceof ModuleParameterReferenceToMObject)) {
        continue;
      }
      ModuleParameterReferenceToMObject mpRef1 = (ModuleParameterReferenceToMObject) pRef;
      if (!mpRef1.isCompatible(mObjectToConnectTo)) {
        continue;
      }

      // Since this reference is suitable from the execution continue and work out
      // if any of the references that can be got from the mObject to connect to are compatible
      // with it
      List targetMObjectRefs = ParameterSet.getAllParameterReferences(mObjectToConnectTo);

      for (Iterator iter2 = targetMObjectRefs.iterator(); iter2.hasNext(); ) {
        // compare pRef to the one from the mObjectToConnect to
        ParameterReference pRef2 = (ParameterReference) iter2.next();

        // it only make sense if the types and annotations match exactly
        if ( (!mpRef1.ignoreLinkNameCheck &&
              !mpRef1.type.getName().equals(pRef2.type.getName())) ||
            !annotationsEqual(pRef2.getAnnotation(), mpRef1.getAnnotation())) {
          continue;
        }

        // add the new references to the execution to the result
        if (includeForward &&
            (allowOveride || !mpRef1.isSet()) &&
            mpRef1.canReferTo(pRef2)) {
          // Note mpRef1 is an MParameterReferenceToMObject and can possibly reference a particular MObject
          // the result should however reference the mObjectToConnectTo, hence the following specifiers can't be the same.
          // these don't need to be cloned as the associated references won't be set, only that there specifiers will be added as a connection
          // to the clone links
          ParameterSpecifierAndReference resultS1 = new ParameterSpecifierAndReference(
              execution, mpRef1);
          ParameterSpecifierAndReference resultS2 = new ParameterSpecifierAndReference(
              mObjectToConnectTo, pRef2);

          // note here result S2 becomes the provider of result S1 after the connection
          ParameterSpecifierAndReference.Pair p = new ParameterSpecifierAndReference.Pair(resultS1, resultS2);
          result.add(p);
        }
        if (includeBackward &&
            (allowOveride || !pRef2.isSet()) && pRef2.canReferTo(mpRef1)) {
          // This is the reverse direction: the execution's reference becomes the provider of the
          // mObject's.
          ParameterSpecifierAndReference resultS1 = new ParameterSpecifierAndReference(
              mObjectToConnectTo, pRef2);
          ParameterSpecifierAndReference resultS2 = new ParameterSpecifierAndReference(
              execution, mpRef1);

          // note here result S2 becomes the provider of result S1 after the connection
          ParameterSpecifierAndReference.Pair p = new ParameterSpecifierAndReference.Pair(resultS1, resultS2);

          result.add(p);
        }
      }

    }
    return result;
  }

  /**
   *
   * @param pSpec1 HierarchicalParameterSpecifier
   * @param pSpec2 HierarchicalParameterSpecifier
   * @param allPref2 List
   * @param allowOveride boolean
   * @return List
   * This method generates the valid combinations for the two specifiers
   */
  public static List generateValidCombinations(HierarchicalParameterSpecifier pSpec1,
                                        HierarchicalParameterSpecifier pSpec2,
                                        List allPref2,
                                        boolean allowOveride) {
    // Basically get the Pref2 from the Mobject or Execution.
    // do an interator over these
    // then check it against the parameters in the mobject

    // This has been simplified. It is assumed that the parameter types and the
    // annotation must match so this doesn't bother allowing custom links to be made
    ArrayList result = new ArrayList();
    for (Iterator iterator = allPref2.iterator(); iterator.hasNext(); ) {
      ParameterReference pRef2 = (ParameterReference) iterator.next();
      List tempPrefs1 = ParameterSet.getAllParameterReferences(pSpec1);
      for (Iterator iterator1 = tempPrefs1.iterator(); iterator1.hasNext(); ) {
        ParameterReference pRef1 = (ParameterReference) iterator1.next();
        // check if the references are compatible
        if ( ( (pRef2 instanceof ModuleParameterReference &&((ModuleParameterReference)pRef2).ignoreLinkNameCheck)||
             pRef1.type.getName().equals(pRef2.type.getName())) &&
            annotationsEqual(pRef1.getAnnotation(), pRef2.getAnnotation())) {
          // is pRef1 an output (only applied to modules)
          boolean pRef1IsOutput = ( (pRef1 instanceof ModuleParameterReference) &&
                                   ( (ModuleParameterReference) pRef1).isOutput());
          boolean pRef2IsOutput = ( (pRef2 instanceof ModuleParameterReference) &&
                                   ( (ModuleParameterReference) pRef2).isOutput());
          // An output pRef2 can only be the provider. The Pair puts pRef1's location first, so
          // pRef1 becomes the dependent.
          if (pRef2IsOutput) {
            // pRef2 like origin of arrow
            if ( (allowOveride || !pRef1.isSet()) && pRef1.canReferTo(pRef2)) {
              ParameterSpecifierAndReference location1 = new
                  ParameterSpecifierAndReference(pSpec2, pRef2); // location1 is target like source of arrow
              ParameterSpecifierAndReference location2 = new
                  ParameterSpecifierAndReference(pSpec1, pRef1);

              ParameterSpecifierAndReference.Pair p = new ParameterSpecifierAndReference.Pair(location2, location1);
              result.add(p);

            }
          }
          else {
            // pRef2 can't be an mRef2 output
            if (pRef2.canReferTo(pRef1)) {
              ParameterSpecifierAndReference location1 = new
                  ParameterSpecifierAndReference(pSpec2, pRef2); // location1 is target like source of arrow
              ParameterSpecifierAndReference location2 = new
                  ParameterSpecifierAndReference(pSpec1, pRef1);

              ParameterSpecifierAndReference.Pair p = new ParameterSpecifierAndReference.Pair(location1, location2);
              result.add(p);

            }
            else {
              // can't connect to pRef1. Note the arrows direction is changed to its logical value for the linkGUIMSArrowModel
              if (pRef1.canReferTo(pRef2)) {
                ParameterSpecifierAndReference location1 = new
                    ParameterSpecifierAndReference(pSpec1, pRef1); // location1 is source like origin of arrow
                ParameterSpecifierAndReference location2 = new
                    ParameterSpecifierAndReference(pSpec2, pRef2);

                ParameterSpecifierAndReference.Pair p = new ParameterSpecifierAndReference.Pair(location1, location2);
                result.add(p);

              }
            }

          }
        }
      }

    }
    return result;
  }

  public static int indexOf(String name, Object annotation, List refs) {
    int index = 0;
    int returnIndex = -1;
    // Returns the index of the first reference whose type name and annotation match, or -1 when
    // none does or refs is empty.
    for (Iterator iter = refs.iterator(); iter.hasNext();) {
      ParameterReference pRef = (ParameterReference) iter.next();
      if (pRef.getParameterType().getName().equals(name) &&
          annotationsEqual(annotation, pRef.getAnnotation())) {
        returnIndex = index;
        break;
      }
      index++;
    }
    return returnIndex;

  }

  /**
   *
   * @param name String The name of the reference to find
   * @param annotation Object
   * @param refs List A list of ParameterReference's
   * @return ParameterReference A named Parameter reference found in the list or returns null if can't be found
   */
  public static ParameterReference find(String name, Object annotation, List refs) {
    int index = indexOf(name, annotation, refs);
    ParameterReference ref = null;
    if (index >= 0) {
      ref = (ParameterReference) refs.get(index);
    }

       return ParameterReference.find(name, annotation, refs, false);

  }

  /**
   *
   * @param name String The name of the reference to find
   * @param annotation Object
   * @param refs List A list of ParameterReference's
   * @return ParameterReference A named Parameter reference found in the list or returns null if can't be found
   */
  public static ParameterReference find(String name, Object annotation,
                                        List refs, boolean recurse) {
    if (recurse) {
      // Only one level deep. A set member is searched only in its set's direct members, and
      // matches inside sets are returned before the top-level list is checked, so a member shadows
      // a top-level reference with the same name and annotation.
      for (Iterator iter = refs.iterator(); iter.hasNext(); ) {
        ParameterReference reference = (ParameterReference) iter.next();
        if (reference.getParameterType() instanceof ParameterSetType &&
            reference.getParameterValue() != null) {
          // recursively search this collection
          List tempRefs =
            ( (ParameterSetType.Value) reference.getParameterValue()).
            getAllMembers();
          int index = indexOf(name, annotation, tempRefs);
          if (index >= 0) {
            return (ParameterReference) tempRefs.get(index);
          }
        }
      }
    }
    int index = indexOf(name, annotation, refs);
    return (index >= 0 ? ( (ParameterReference) refs.get(index)) : null);
  }

  /**
   *
   * @param name String The name of the reference to find
   * @param annotation Object
   * @param refs List A list of ParameterReference's
   * @throws ParameterNotFoundException If the parameter can't be found
   * @return ParameterReference A named Parameter reference found in the list or returns null if can't be found
   */
  public static ParameterReference findWithException(String name,
      Object annotation, List refs) throws ParameterNotFoundException {
    return findWithException(name, annotation, refs, false);
  }

  /**
   *
   * @param name String The name of the reference to find
   * @param annotation Object
   * @param refs List A list of ParameterReference's
   * @return ParameterReference A named Parameter reference found in the list or returns null if can't be found
   */
  public static ParameterReference findWithException(String name,
      Object annotation, List refs, boolean recurse) throws
      ParameterNotFoundException {
    ParameterReference pRef = find(name, annotation, refs, recurse);
    if (pRef == null) {
      throw new ParameterNotFoundException(name, annotation);
    }
    return pRef;
  }



  /**
   *
   * @param ref ParameterReference
   * @param refs List
   * @return int
   */
  public static int checkIfCompatibleAddition(ParameterReference ref,
                                              List refs) {
    ParameterReference conflictingRef = find(ref.getParameterType().getName(),
        ref.getAnnotation(), refs);
    // Result codes: 1 means no reference with this name and annotation exists, 2 means one exists
    // with a different type, and 3 means one exists with an equal type.
    if (conflictingRef == null) {
      return 1;
    }
    // only if these parameters are of the same type
    return (conflictingRef.getParameterType().equals(ref.getParameterType()) ?
            3 : 2);
  }


  /**
   *
   * @param o1 Object
   * @param o2 Object
   * @return boolean
   */
  public static boolean annotationsEqual(Object o1, Object o2)
  {
  	// ToDo I'm not sure that this is right. I think the null test
  	// and the "" test are both trying to accomplish the same thing.
  	// I'm not sure if wanting both a null test and "" test is correct
  	// but I am certain that either is not correct without both of the tests.
    if (o1 instanceof String) {
      // Blank strings count as no annotation. For example "  " matches null, and " a " matches
      // "a". Annotations that are not strings are compared with equals.
      o1 = ( (String) o1).trim();
      if (o1.equals("")) {
				o1 = null;
			}
    }
    if (o2 instanceof String) {
      o2 = ( (String) o2).trim();
      if (o2.equals("")) {
				o2 = null;
			}
    }
    return (o1 == null ? o2 == null
            : o1.equals(o2));
  }

  public static class ClearParameterCmd extends Command {
    private ParameterReference ref;
    private ParameterReference cloneOfOriginal;
    private HierarchicalParameterSpecifier originalsOwner;

    public ClearParameterCmd(ParameterReference ref) {
      super("Clear Parameter Value");
      this.ref = ref;
    }

    public void execute() throws Exception {
      // clone before removing anything
      cloneOfOriginal = this.ref.cloneWithConnections();
      // The owner has to be read before clearing. getOwner finds it by looking for this reference
      // among the provider's dependents, and clearParameter removes it from there.
      originalsOwner = ref.getOwner();
      ParameterValue value = ref.getParameterValue();

      // clear the value
      this.ref.clearParameter();

      // reset dependent executions
      if (ref.getParameterSpecifier() instanceof Execution){
        Utilities.resetCompletedStatus((Execution)ref.getParameterSpecifier());
      } else {
        ref.resetDependentExecutions();
      }

      VisualStateUpdater.noteUpdateRequired();
      this.noteExecuted();
    }


    public void undo() throws Exception {
      // The snapshot's local value, provider and dependents are put back. When the snapshot was
      // connected, the owner captured in execute is used to re-register this reference with the
      // provider.
      this.ref.copyState(cloneOfOriginal, originalsOwner);
      ParameterValue value = ref.getParameterValue();

      VisualStateUpdater.noteUpdateRequired();
      this.noteUndone();
    }

    public boolean canUndo() {
      return true;
    }

    public void redo() throws Exception {
      execute();
    }
  }

  public static class SetLocalParameterCmd extends Command {
    private ParameterReference ref;
    private ParameterReference cloneOfOriginal;
    private ParameterValue localParameter;
    private boolean shouldClone;
    private HierarchicalParameterSpecifier originalsOwner;

    public SetLocalParameterCmd(ParameterReference ref, ParameterValue value,
                                boolean clone) {
      super("Set Parameter Value");
      this.ref = ref;
      this.shouldClone = clone;
      // Parameter set values are copied once, tied to ref, when the command is built. Every redo
      // then applies that same copy.
      if (value instanceof ParameterSetType.Value) {
        this.localParameter = ParameterSetType.copyParameterSet(ref,
            (ParameterSetType.Value) value);
      }
      else {
        this.localParameter = value;
      }
    }

    public void execute() throws Exception {
      // clone before removing anything
      cloneOfOriginal = this.ref.cloneWithConnections();
      originalsOwner = ref.getOwner();

      // set the value
      this.ref.setLocalParameterValue(localParameter, shouldClone);

      // FIX: There is a problem here in the case being solved ... that is that if the parameter being changed is an input to a module but a parameter. Then depending
      // on the parameter trying to get its value will cause problems. I think in this case the output also needs to be reset. If the parameter is an output to an execution then
      // I think all the execution's inputs up the left need to be reset but none of the inputs to this execution.
      // So essentially if this is a member of an Execution, or no mobject member then reset all the inputs (to the side of this) and all to the left of them
      // if it is a member of an Mobject, then reset only the outputs. It may not matter though because when it executes the mobject again it's outputs are changed.
      // I need to think about it more, it is potentially quite complicated

      if (ref.getParameterSpecifier() instanceof Execution && ref instanceof ModuleParameterReference && ((ModuleParameterReference)ref).isInput()){
        Utilities.resetCompletedStatus((Execution)ref.getParameterSpecifier());
      }else{
        ref.resetDependentExecutions();
      }

      VisualStateUpdater.noteUpdateRequired();
      this.noteExecuted();
    }


    public void undo() throws Exception {
      this.ref.copyState(cloneOfOriginal, originalsOwner);

      VisualStateUpdater.noteUpdateRequired();
      this.noteUndone();
    }

    public boolean canUndo() {
      return true;
    }

    public void redo() throws Exception {
      execute();
    }
  }

  public static class SetParameterCmd extends Command {
    private ParameterReference ref;
    private ParameterReference cloneOfOriginal;
    private ParameterValue parameterValue;
    private boolean shouldClone;
    private HierarchicalParameterSpecifier originalsOwner;

    public SetParameterCmd(ParameterReference ref, ParameterValue value,
                           boolean clone) {
      super("Set Parameter Value");
      this.ref = ref;
      this.shouldClone = clone;
      if (value instanceof ParameterSetType.Value) {
        this.parameterValue = ParameterSetType.copyParameterSet(ref,
            (ParameterSetType.Value) value);
      }
      else {
        this.parameterValue = value;
      }
      // the value is set on the ultimate provider of the reference
      if (this.ref.isParameterAReference()) {
        ParameterReference r = this.ref.getProvidersReference();
        while (r.isParameterAReference())
          r = r.getProvidersReference();
        this.ref = r;
      }
    }

    public void execute() throws Exception {
      // clone before removing anything
      cloneOfOriginal = this.ref.cloneWithConnections();
      originalsOwner = ref.getOwner();

      // set the value
      this.ref.setLocalParameterValue(parameterValue, shouldClone);

       if (ref.getParameterSpecifier() instanceof Execution && ref instanceof ModuleParameterReference && ((ModuleParameterReference)ref).isInput()){
        Utilities.resetCompletedStatus((Execution)ref.getParameterSpecifier());
      }else{
        ref.resetDependentExecutions();
      }

      VisualStateUpdater.noteUpdateRequired();
      this.noteExecuted();
    }


    public void undo() throws Exception {
      this.ref.copyState(cloneOfOriginal, originalsOwner);

      VisualStateUpdater.noteUpdateRequired();
      this.noteUndone();
    }

    public boolean canUndo() {
      return true;
    }

    public void redo() throws Exception {
      execute();
    }
  }


  public static class SetReferenceCmd extends Command {
    private HierarchicalParameterSpecifier hps; // the hierarchical parameter specifier that will be getting a new reference set
    private ParameterReference ref;
    private ParameterReference cloneOfOriginal;
    private ParameterSpecifierAndReference specifierAndRef;
    private int responsibleParty;
    private HierarchicalParameterSpecifier originalsOwner;
    // the command to connect to mobjects if they are different and have been requested to be connected
    private Command connectEntitiesCmd = null;

    public SetReferenceCmd(HierarchicalParameterSpecifier hps, ParameterReference ref,
                           HierarchicalParameterSpecifier hps1,
                           ParameterReference ref1, int responsibleParty) {
      this(hps, ref, new ParameterSpecifierAndReference(hps1, ref1), responsibleParty);
    }

    public SetReferenceCmd(HierarchicalParameterSpecifier hps, ParameterReference ref,
                           ParameterSpecifierAndReference specifierAndRef,
                           int responsibleParty) {
      super("Set Parameter Value");
      this.hps = hps;
      this.specifierAndRef = specifierAndRef;
      this.ref = ref;
      this.responsibleParty = responsibleParty;
    }

    public void execute() throws Exception {
      // First add a connection between two mobjects, if it dones't already exist.
      HierarchicalParameterSpecifier hpsCurrent = specifierAndRef.getHierarchicalParameterSpecifier();
      MObject fromMObject = null;
      MObject toMObject = null;
      // For a Execution an mobject could be many parents back so keep collecting the parents until there are none left.
      if (hpsCurrent instanceof Execution) {
        while(hpsCurrent != null && !(hpsCurrent instanceof MObject ) ){
          hpsCurrent = hpsCurrent.getParent();
        }
      }
      if(hpsCurrent instanceof MObject){
        fromMObject = (MObject)hpsCurrent;
      }

      hpsCurrent = hps;
      // For a Execution an mobject could be many parents back so keep collecting the parents until there are none left.
      if (hpsCurrent instanceof Execution) {
        while(hpsCurrent != null && !(hpsCurrent instanceof MObject ) ){
          hpsCurrent = hpsCurrent.getParent();
        }
      }
      if(hpsCurrent instanceof MObject){
        toMObject = (MObject)hpsCurrent;
      }

      // A link between entities is added only when both sides belong to different MObjects that
      // are not yet linked in the from-to direction.
      if(fromMObject != null && toMObject != null && fromMObject != toMObject){
         // seach if the link already exists
        boolean alreadyConnected = false;
        for(Iterator iter = toMObject.getParameterSources().iterator(); iter.hasNext();){
          ParameterSource source = (ParameterSource)iter.next();
          if(source.getSource() == fromMObject){
            alreadyConnected = true;
            break;
          }
        }
        if(!alreadyConnected){
          connectEntitiesCmd = new MObject.AddParameterSourceCmd("Add Link", toMObject, new ParameterSource(fromMObject));
       }
      }
      // clone before removing anything
      cloneOfOriginal = this.ref.cloneWithConnections();
      originalsOwner = ref.getOwner();

      // set the value
      this.ref.setReference(hps, this.specifierAndRef, responsibleParty);

      // The entity link is made after the parameter connection. setReference can throw on a
      // circular reference, and in that case no link is added.
      if (connectEntitiesCmd != null){
        connectEntitiesCmd.execute();
      }

      VisualStateUpdater.noteUpdateRequired();
      this.noteExecuted();
    }


    public void undo() throws Exception {
      this.ref.copyState(cloneOfOriginal, originalsOwner);
      if (connectEntitiesCmd != null){
        // The link command exists only if execute created one, so undo removes only a link this
        // command added.
        connectEntitiesCmd.undo();
      }

      VisualStateUpdater.noteUpdateRequired();
      this.noteUndone();
    }

    public boolean canUndo() {
      return true;
    }

    public void redo() throws Exception {
      execute();
    }
  }


  public static class BreakConnectionsCmd extends Command {
    protected List parameterReferences;

    public BreakConnectionsCmd(List parameterReferences) {
      super("Break Connections");
      this.parameterReferences = parameterReferences;
    }
    
    public void execute() {
      for (Iterator iter = parameterReferences.iterator(); iter.hasNext(); ) {
        ParameterReference ref = (ParameterReference)iter.next();
        // clearParameter detaches this reference from its own provider, and the loop then detaches
        // everything it provides to. This leaves it with no connections in either direction.
        ref.clearParameter();
        // getDependents returns a copy. This matters because clearProvider on each dependent calls
        // removeDependent on this reference's own list, which would break an iterator over the
        // live list.
        ArrayList dependents = ref.getDependents();
        for (Iterator iter2 = dependents.iterator(); iter2.hasNext(); ) {
          ParameterSpecifierAndReference sAndR = (ParameterSpecifierAndReference)iter2.next();
          ParameterReference dependent = sAndR.getParameterReference();
          dependent.clearProvider();
        }
      }
      VisualStateUpdater.noteUpdateRequired();
      this.noteExecuted();
    }
    
    public void undo() {
      // These changes are not recorded, so there is nothing to restore, and canUndo reports false.
      Debug.assertTrue(false, "cannot undo");
      VisualStateUpdater.noteUpdateRequired();
      this.noteUndone();
    }
    
    public boolean canUndo() {
      return false;
    }
    
    public void redo() {
      this.execute();
      this.noteExecuted();
    }
  }
}
