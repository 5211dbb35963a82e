/*
 * Exercises the parameter package with JUnit 3 test methods. Each method builds its own objects
 * and checks them with assertions, so the tests share no instance state. The reference tests chain
 * a dependent reference to a provider's reference. They then check value lookup, the dependents
 * lists, commands run through a CommandProcessor with undo and redo, and the static search and
 * compatibility helpers. Other methods cover the concrete value types, in-memory and file-backed
 * series, clipboard transfer, two random distributions and a quoted-text round trip. suite() adds
 * the tests only when the inherited areDBVariablesSet check returns null.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.distribution.Normal;
import gov.zenleza.mims.cse.parameter.distribution.Uniform;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.mobject.BasicExtensibleMObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.ParameterSource;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.test.DBUtil;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.util.FileMethods;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.CharArrayReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *  Test class for the parameter package
 */
public class ParameterTest extends DBUtil {

  /**
   * The name goes to the DBUtil constructor. suite() creates one instance per test, passing names
   * that match the public test methods below.
   */
  public ParameterTest(String name) {
    super(name);
  }

  /**
   *  Test the ParameterReference class.  Specific module and MObject reference classes are tested
   *  in separate test methods.
   */
  public void testParameterReference() throws Exception {
    // A reference built from a type and a null annotation is the baseline: it has no value, it
    // returns its own prototype as its type, and it needs no action.
    IntegerType prototype = new IntegerType("# of Time Steps");
    ParameterReference reference = new ParameterReference(prototype, null);
    Assert.assertNull("no parameter", reference.getParameterValue());
    Assert.assertSame("same prototype", prototype, reference.getParameterType());
    // no "required" parameter that isn't set
    Assert.assertTrue("no action", !reference.isActionRequired());

    // Set parameter value
    IntegerType.Value v = new IntegerType.Value(5);
    // A newly constructed value is not yet tied to any reference; its parameterReference
    // back-pointer starts out null.
    Assert.assertEquals("parameterReferenceSet", v.parameterReference, null);
    // Passing false stores the given object itself, so getLocalParameterValue returns v and the
    // value's back-pointer now names this reference.
    reference.setLocalParameterValue(v, false);
    Assert.assertSame("same", v, reference.getLocalParameterValue());
    Assert.assertTrue("local", reference.isParameterLocal());
    Assert.assertEquals("parameterReferenceSet",
            ((AbstractParameterValue)reference.getParameterValue()).parameterReference, reference);

    // Copy parameter value - under a separate reference this time
    reference.setLocalParameterValue(v, true);
    // Passing true stores a copy instead. The stored value is non-null and a different object from
    // v, yet its back-pointer still names the reference that holds it.
    Assert.assertNotNull("not null", reference.getLocalParameterValue());
    Assert.assertTrue("not same", v != reference.getLocalParameterValue());
    Assert.assertEquals("parameterReferenceSet",
            ((AbstractParameterValue)reference.getParameterValue()).parameterReference, reference);

    // Check that clone makes duplicate copy of value
    ParameterReference clone = (ParameterReference)reference.clone();
    // clone must give the clone its own copy of the local value, and that copy's back-pointer must
    // name the clone rather than the source reference.
    Assert.assertTrue("duplicate local parameter", clone.getLocalParameterValue() != reference.getLocalParameterValue());
    Assert.assertEquals("parameterReferenceSet",
            ((AbstractParameterValue)clone.getParameterValue()).parameterReference, clone);

    // Clear parameter value
    reference.clearParameter();
    // clearParameter drops the local value, so value lookup returns null again.
    Assert.assertNull("local cleared", reference.getParameterValue());


    // Test reference set methods
    BasicExtensibleMObject mObject = new BasicExtensibleMObject("test");
    // Both objects join one scenario before any link between them is made.
    BasicExtensibleMObject mObject2 = new BasicExtensibleMObject("home");
    Scenario sce = new Scenario("scenario");
    sce.addMObject(mObject);
    sce.addMObject(mObject2);

    ParameterReference provider = new ParameterReference(prototype, null);
    // The arguments are the dependent's own specifier (mObject2), the provider object (mObject),
    // the provider's reference, and an int. With 1 the link counts as user-made, so
    // didUserCreateOrConfirm is true. The provider holds no value, so it now reports that action
    // is required, while the dependent does not.
    reference.setReference(mObject2, mObject, provider, 1);
    Assert.assertTrue("still no action", !reference.isActionRequired());
    Assert.assertTrue("action req", provider.isActionRequired());
    Assert.assertTrue("referenced parameter", reference.isParameterAReference());
    Assert.assertNull("null reference", reference.getParameterValue());
    Assert.assertSame("provider", mObject, reference.getParameterProvider());
    Assert.assertSame("provider's reference", provider, reference.getProvidersReference());
    Assert.assertTrue("user's responsibility", reference.didUserCreateOrConfirm());
    // The provider records each dependent as a ParameterSpecifierAndReference that pairs the
    // dependent reference with the specifier passed first to setReference, here mObject2.
    ArrayList deps = provider.getDependents();
    Assert.assertEquals("deps size", 1, deps.size());
    ParameterSpecifierAndReference elt = (ParameterSpecifierAndReference)deps.get(0);
    Assert.assertSame("dep's ref", reference, elt.getParameterReference());
    Assert.assertSame("dep's hps", mObject2, elt.getHierarchicalParameterSpecifier());

    // Replace indirect reference with a set value
    BasicExtensibleMObject mObject3 = new BasicExtensibleMObject("test2");
    ParameterReference provider2 = new ParameterReference(prototype, null);
    // This gives a two-hop path: reference to provider to provider2. getUltimateProvider follows
    // it to mObject3. getParameterValue returns v2 itself, because v2 was stored with copy set to
    // false.
    provider.setReference(mObject2, mObject3, provider2, 2);
    Assert.assertSame("indirect reference", mObject3, reference.getUltimateProvider());
    IntegerType.Value v2 = new IntegerType.Value(5);
    provider2.setLocalParameterValue(v2, false);
    Assert.assertSame("indirect param", v2, reference.getParameterValue());
    // Linking provider with last argument 2 makes didUserCreateOrConfirm false. Because provider
    // now draws from provider2, it no longer needs action even though it holds no local value.
    Assert.assertTrue("system's responsibility", !provider.didUserCreateOrConfirm());
    // action should no longer be required
    Assert.assertTrue("action no longer req", !provider.isActionRequired());

    // Test deep-copy functionality
    ArrayList original = new ArrayList();
    // deepCopy fills copy from original in the same order. The copy of provider reports no
    // parameter provider, so the link is not carried over, and provider2's local value is
    // duplicated rather than shared.
    original.add(provider);
    original.add(provider2);
    ArrayList copy = new ArrayList();
    ParameterReference.deepCopy(copy, original);
    Assert.assertNull("null reference", ((ParameterReference)copy.get(0)).getParameterProvider());
    ParameterReference copy2 = (ParameterReference)copy.get(1);
    Assert.assertTrue("different local param", provider2.getLocalParameterValue() != copy2.getLocalParameterValue());

    // Check that clearing a reference properly breaks its connections
    reference.clearParameter();
    // Clearing reference cuts its link, so the lookup that reached v2 through two hops now returns
    // null.
    Assert.assertNull("reference cleared", reference.getParameterValue());

    // Test SetLocalParameterCmd
    CommandProcessor processor = new CommandProcessor();
    ParameterReference local = new ParameterReference(prototype, null);
    // Commands run through the processor so it can replay them. Undo returns local to empty and
    // redo puts v2 back as its value.
    processor.execute(new ParameterReference.SetLocalParameterCmd(local, v2, false));
    Assert.assertEquals("SetLocalParameterCmd", v2, local.getParameterValue());
    processor.undo();
    Assert.assertNull("Undo SetLocalParameterCmd", local.getParameterValue());
    processor.redo();
    Assert.assertEquals("redo SetLocalParameterCmd", v2, local.getParameterValue());

    // Test ClearCmd
    processor.execute(new ParameterReference.ClearParameterCmd(local));
    // Undoing the clear brings the value back, and redoing it empties the reference again.
    Assert.assertNull("ClearCmd", local.getParameterValue());
    processor.undo();
    Assert.assertNotNull("undo ClearCmd", local.getParameterValue());
    processor.redo();
    Assert.assertNull("redo ClearCmd", local.getParameterValue());

    // Test SetReferenceCmd
    ParameterReference provider4 = new ParameterReference(prototype, null);
    provider4.setLocalParameterValue(v2, false);
    // SetReferenceCmd takes the dependent's specifier, the dependent reference, the provider
    // object, the provider's reference and the same int as setReference. With 2 the link is
    // reported as not user-confirmed, and local's value now comes from provider4.
    processor.execute(new ParameterReference.SetReferenceCmd(mObject2, local, mObject3, provider4, 2));
    Assert.assertSame("correct ref", provider4, local.getProvidersReference());
    Assert.assertSame("SetReferenceCmd", mObject3, local.getUltimateProvider());
    Assert.assertNotNull("SetRefCmd value", local.getParameterValue());
    Assert.assertTrue("SetReferenceCmd responsibility", !local.didUserCreateOrConfirm());
    // Undo removes the link, so the value is null. Redo re-creates it, and the ultimate provider
    // is again mObject3.
    processor.undo();
    Assert.assertNull("undo SetReferenceCmd", local.getParameterValue());
    processor.redo();
    Assert.assertSame("redo SetReferenceCmd", mObject3, local.getUltimateProvider());

    // Check dependents when two references share a provider
    ParameterReference local2 = new ParameterReference(prototype, null);
    // This overload takes the provider object and its reference bundled in one
    // ParameterSpecifierAndReference. provider4 then lists both local and local2, and clearing
    // local removes only its own entry, leaving local2 at index 0.
    processor.execute(new ParameterReference.SetReferenceCmd(mObject2, local2,
            new ParameterSpecifierAndReference(mObject3, provider4), 2));
    Assert.assertSame("correct ref 2", provider4, local2.getProvidersReference());
    Assert.assertEquals("two deps", 2, provider4.getDependents().size());
    local.clearParameter();
    Assert.assertEquals("one dep", 1, provider4.getDependents().size());
    Assert.assertSame("correct one dep", local2, ((ParameterSpecifierAndReference)
            provider4.getDependents().get(0)).getParameterReference());

      // Check Circular reference detection
    try {
      // local2 already draws from provider4, so pointing provider4 at local2 would close a loop.
      // setReference must throw IllegalArgumentException; reaching fail means it did not.
      provider4.setReference(mObject3, mObject3, local2, 2);
      Assert.fail("did not detect circular reference");
    }
    catch (IllegalArgumentException iae) {}

    // Test static methods
    ParameterReference r1 = new ParameterReference(prototype, null);
    // canReferTo accepts a reference whose type equals the referrer's IntegerType and rejects one
    // with a DoubleType.
    Assert.assertTrue("valid", r1.canReferTo(new ParameterReference(prototype, null)));
    Assert.assertTrue("invalid", !r1.canReferTo(new ParameterReference(new DoubleType("double"), null)));

    // Test Break Connections command
    BasicExtensibleMObject mObject11 = new BasicExtensibleMObject("mObject11");
    ParameterReference ref11 = new ParameterReference(prototype, null);
    ParameterReference ref12 = new ParameterReference(prototype, null);
    ParameterReference ref13 = new ParameterReference(prototype, null);
    // This builds the chain ref11 to ref12 to ref13 on one object. BreakConnectionsCmd is given
    // only the middle reference and must cut both its incoming link from ref11 and its outgoing
    // link to ref13.
    ref11.setReference(mObject11, mObject11, ref12, 1);
    ref12.setReference(mObject11, mObject11, ref13, 1);

    Assert.assertTrue("ref11 before", ref11.isParameterAReference());
    Assert.assertEquals("ref12 deps before", 1, ref12.getDependents().size());
    Assert.assertEquals("ref12 before", ref13, ref12.getProvidersReference());
    ArrayList list = new ArrayList();
    list.add(ref12);
    ParameterReference.BreakConnectionsCmd bcc = new ParameterReference.BreakConnectionsCmd(list);
    // execute is called directly here, with no CommandProcessor involved.
    bcc.execute();
    Assert.assertTrue("ref11 after", !ref11.isParameterAReference());
    Assert.assertEquals("ref12 deps after", 0, ref12.getDependents().size());
    Assert.assertTrue("ref12 after", !ref12.isParameterAReference());
    Assert.assertEquals("ref13 deps after", 0, ref13.getDependents().size());

    // Test remaining static methods
    Assert.assertTrue("annot null", ParameterReference.annotationsEqual(null, null));
    Assert.assertTrue("annot string", ParameterReference.annotationsEqual("test", "test"));
    Assert.assertTrue("annot diff 1", !ParameterReference.annotationsEqual(null, "test"));
    Assert.assertTrue("annot diff 2", !ParameterReference.annotationsEqual("test", null));

    ArrayList refs = new ArrayList();
    ParameterReference r2 = new ParameterReference(prototype, null);
    refs.add(r2);
    ParameterType prototype2 = new DoubleType("double");
    ParameterReference r3 = new ParameterReference(prototype2, new Integer(5)); // non-string annotations
    ParameterReference r4 = new ParameterReference(prototype2, null);
    refs.add(r3);
    refs.add(r4);
    // indexOf matches by type name and annotation. For the double type's name with a null
    // annotation it skips r3, whose annotation is 5, and returns index 2 for r4. An unknown name
    // gives -1.
    Assert.assertEquals("indexOf", 2, ParameterReference.indexOf(prototype2.getName(), null, refs));
    Assert.assertEquals("indexOf -1", -1, ParameterReference.indexOf("xxyy", null, refs));
    // find compares a non-string Integer annotation. 5 finds r3; 6 matches nothing and returns
    // null.
    Assert.assertSame("find", r3, ParameterReference.find(prototype2.getName(), new Integer(5), refs));
    Assert.assertNull("find null", ParameterReference.find(prototype2.getName(), new Integer(6), refs));
    // toString puts the annotation in parentheses after the type name, giving the double type's
    // name followed by (5).
    Assert.assertEquals("toString", prototype2.getName() + "(5)", r3.toString());
    ArrayList list2 = new ArrayList();
    ParameterReference r5 = new ParameterReference(prototype2, null);
    // checkIfCompatibleAddition returns 1 for an empty list. It returns 3 once an entry with the
    // same name, type and null annotation is present. It returns 2 when the name matches but the
    // type differs, as with r6, an IntegerType given the double type's name.
    Assert.assertEquals("compatible: add", 1, ParameterReference.checkIfCompatibleAddition(r5, list2));
    list2.add(r5);
    Assert.assertEquals("compatible: found", 3, ParameterReference.checkIfCompatibleAddition(r4, list2));
    ParameterReference r6 = new ParameterReference(new IntegerType(prototype2.getName()), null);
    Assert.assertEquals("compatible: not", 2, ParameterReference.checkIfCompatibleAddition(r6, list2));
  }


  /**
   *  Test the compatibility-checking methods in the ParameterReference class
   */
  public void testCompatibility() throws Exception {
    IntegerType prototype1 = new IntegerType("integer");
    DoubleType prototype2 = new DoubleType("double");
    Integer a1 = new Integer(1);
    Integer a2 = new Integer(2);
    ArrayList local = new ArrayList();

    // Construct a variety of references and add them to the local list
    ParameterReference ref1 = new ModuleParameterReferenceToMObject(prototype1, null, true, "", true, false, false, "air", null);
    ref1.setLocalParameterValue(new IntegerType.Value(5), true);
    local.add(ref1);
    // This list now holds an input with annotation a1 and three outputs with annotation a2: an
    // integer for air, a double for air, and an integer for water.
    local.add(new ModuleParameterReferenceToMObject(prototype1, a1, true, "", true, false, false, "air", null));
    local.add(new ModuleParameterReferenceToMObject(prototype1, a2, true, "", false, true, false, "air", null));
    local.add(new ModuleParameterReferenceToMObject(prototype2, a2, true, "", false, true, false, "air", null));
    local.add(new ModuleParameterReferenceToMObject(prototype1, a2, true, "", false, true, false, "water", null));
    // The module exposes its five references through an Execution. Giving the execution an object
    // makes that object its parent.
    LegacyModule mod = new LegacyModule("data processor", "", local, "air", "advect", "test.bat");
    Execution ex = mod.getExecution();
    Assert.assertEquals("exec # of refs", 5, ex.getParameterReferences().size());
    BasicExtensibleMObject execMObject = new BasicExtensibleMObject("execution's mObject");
    ex.setMObject(execMObject);
    Assert.assertEquals("execution parent", execMObject, ex.getParent());

    // check the compatibility and pairing methods
    BasicExtensibleMObject mObject = new BasicExtensibleMObject("mObject");
    // The air-typed object gets three integer references: one unannotated, one with a1 and one
    // with a2.
    mObject.setType("air");
    ArrayList mRefs = new ArrayList();
    mRefs.add(new MObjectParameter(prototype1, null));
    mRefs.add(new MObjectParameter(prototype1, a1));
    mRefs.add(new MObjectParameter(prototype1, a2));
    mObject.addParameterReferences(mRefs);
    Assert.assertEquals("mObject # of refs", 3, mObject.getParameterReferences().size());
    Scenario sce = new Scenario("scenario");
    sce.addMObject(mObject);
    sce.addMObject(execMObject);

    // unidirectional compatibility methods
    List pairs = ParameterReference.generateValidCombinations(mObject, ex, false, true);
    Assert.assertEquals("uni combo ct", 1, pairs.size());
    ParameterSpecifierAndReference.Pair pair = (ParameterSpecifierAndReference.Pair)pairs.get(0);
    Assert.assertEquals("uni annot", a2, pair.getProvider().getParameterReference().getAnnotation());
    Assert.assertEquals("uni prov", ex, pair.getProvider().getHierarchicalParameterSpecifier());

    // multidirectional compatibility methods
    List combos = ParameterReference.generateValidCombinations(mObject, ex, true, true);
    Assert.assertEquals("combo ct", 2, combos.size());
    ParameterSpecifierAndReference.Pair hps1pair = null; // mObject provides first annotation
    ParameterSpecifierAndReference.Pair hps2pair = null; // exec provides second annotation
    // The loop matches pairs by annotation, so the test does not rely on the order of the returned
    // list.
    for (Iterator it = combos.iterator(); it.hasNext();) {
      ParameterSpecifierAndReference.Pair p = (ParameterSpecifierAndReference.Pair)it.next();
      ParameterReference r = p.getProvider().getParameterReference();
      if (r.getAnnotation().equals(a1)) hps1pair = p;
      if (r.getAnnotation().equals(a2)) hps2pair = p;
    }
    Assert.assertTrue("found both", hps1pair != null && hps2pair != null);
    Assert.assertEquals("hps1 prov", mObject, hps1pair.getProvider().getHierarchicalParameterSpecifier());
    Assert.assertEquals("hps1 dep", ex, hps1pair.getDependent().getHierarchicalParameterSpecifier());
    Assert.assertEquals("hps2 prov", ex, hps2pair.getProvider().getHierarchicalParameterSpecifier());
    Assert.assertEquals("hps2 dep", mObject, hps2pair.getDependent().getHierarchicalParameterSpecifier());

    // isolate references
    ParameterReference localRef = null; // no annotation
    // This picks out the one reference in ex that holds a local value, which is ref1, valued at
    // construction and unannotated.
    for (Iterator it = ex.getParameterReferences().iterator(); it.hasNext();) {
      ParameterReference r = (ParameterReference)it.next();
      if (r.isParameterLocal()) {
        localRef = r;
        break;
      }
    }
    Assert.assertNotNull("found set", localRef);
    Assert.assertNull("null annot", localRef.getAnnotation());
    ArrayList set = new ArrayList();
    set.add(localRef);
    // Passing the list set with three flags, the test expects a single pairing for the unannotated
    // local reference.
    List setPairs = ParameterReference.generateValidCombinations(mObject, ex, set, true, true, true);
    Assert.assertEquals("set size", 1, setPairs.size());

    // set two-way data flow
    Command cmd = ParameterSpecifierAndReference.Pair.createCommand(combos, 1);
    cmd.execute();

    // retrieve the mObject's parameter references
    ParameterReference mObjectRef1 = null;
    ParameterReference mObjectRef2 = null;
    // Only integer-typed references with a non-null annotation are kept, picked through the type
    // field, so the unannotated reference is skipped.
    for (Iterator it = mObject.getParameterReferences().iterator(); it.hasNext();) {
      ParameterReference r = (ParameterReference)it.next();
      Object annot = r.getAnnotation();
      if (annot != null && r.type instanceof IntegerType) {
        if (annot.equals(a1)) mObjectRef1 = r;
        if (annot.equals(a2)) mObjectRef2 = r;
      }
    }
    Assert.assertTrue("found both refs", mObjectRef1 != null && mObjectRef2 != null);

    // check the resulting connections
    Assert.assertEquals("data to mObject", 1, mObjectRef1.getDependents().size());
    Assert.assertEquals("data to mObject 2", 0, mObjectRef2.getDependents().size());
    Assert.assertTrue("data from mObject", !mObjectRef1.isParameterAReference());
    Assert.assertTrue("data from mObject 2", mObjectRef2.isParameterAReference());
    Assert.assertEquals("execMObject src", mObject,
            ((ParameterSource)execMObject.getParameterSources().get(0)).getSource());
    Assert.assertEquals("mObject src", execMObject,
            ((ParameterSource)mObject.getParameterSources().get(0)).getSource());

    // check undo
    cmd.undo();
    Assert.assertEquals("undo data to mObject", 0, mObjectRef1.getDependents().size());
    Assert.assertTrue("undo data from mObject 2", !mObjectRef2.isParameterAReference());
    Assert.assertEquals("undo execMObject src", 0, execMObject.getParameterSources().size());
    Assert.assertEquals("undo mObject src", 0, mObject.getParameterSources().size());

    // check redo
    cmd.redo();
    Assert.assertEquals("redo data to mObject", 1, mObjectRef1.getDependents().size());
    Assert.assertEquals("redo data to mObject 2", 0, mObjectRef2.getDependents().size());
    Assert.assertTrue("redo data from mObject", !mObjectRef1.isParameterAReference());
    Assert.assertTrue("redo data from mObject 2", mObjectRef2.isParameterAReference());
    Assert.assertEquals("redo execMObject src", mObject,
            ((ParameterSource)execMObject.getParameterSources().get(0)).getSource());
    Assert.assertEquals("redo mObject src", execMObject,
            ((ParameterSource)mObject.getParameterSources().get(0)).getSource());
  }


  /**
   *  Test the ModuleParameterReference class
   */
  public void testModuleParameterReference() throws Exception {
    ParameterType prototype = new IntegerType("# of Time Steps");
    String internalName = "internal";
    boolean required = true;

    // Test constructor
    ModuleParameterReference reference =
            new ModuleParameterReference(prototype, null, required, internalName, true, false, false);
    Assert.assertEquals("internal name", internalName, reference.getInternalName());
    Assert.assertTrue("isRequired", required);

    // no user action req for an output-only reference
    ModuleParameterReference tempReference = new ModuleParameterReference(prototype, null, required, internalName, false, true, false);
    // With input false and output true, the reference only supplies data, so no user action is
    // needed even though it is required and empty.
    Assert.assertTrue("action not req", !tempReference.isActionRequired());

    // action req when required, no value and no reference
    ModuleParameterReference reference2 = new ModuleParameterReference(prototype, null, required, internalName, true, true, false);
    // With both flags true, required, no value and no link, the reference needs user action.
    Assert.assertTrue("action req", reference2.isActionRequired());

    // no action required when set value
    reference2.setLocalParameterValue(new IntegerType.Value(3), false);
    // Giving it a local value is enough to satisfy it.
    Assert.assertTrue("action no longer req", !reference2.isActionRequired());

    // no action req when indirect reference is set
    BasicExtensibleMObject mObject = new BasicExtensibleMObject("mObject");
    // Linking it to the output-only reference also leaves it satisfied.
    reference2.setReference(mObject, mObject, tempReference, 1);
    Assert.assertTrue("still no action req", !reference2.isActionRequired());

    // Test canReferTo methods
    Assert.assertTrue("valid", reference.canReferTo(tempReference));
    Assert.assertTrue("invalid 1", !tempReference.canReferTo(reference2));
    Assert.assertTrue("invalid 2", !reference2.canReferTo(reference));
  }


  /**
   *  Test the ModuleParameterReferenceToMObject class
   */
  public void testModuleParameterReferenceToMObject() throws Exception {
    ParameterType prototype = new IntegerType("# of Time Steps");
    String internalName = "internal";
    String mObjectType = "Air";
    String mObjectName = "Boundary Layer";
    String annotation = "Grid 1";

    // Test constructor
    ModuleParameterReferenceToMObject reference =
            new ModuleParameterReferenceToMObject(prototype, annotation, true, internalName, true, false, false, mObjectType, mObjectName);
    // The type, name and annotation come back as given, and the flags read as input true and
    // output false.
    Assert.assertEquals("mObject type", mObjectType, reference.getMObjectType());
    Assert.assertEquals("mObject name", mObjectName, reference.getMObjectName());
    Assert.assertTrue("is input", reference.isInput());
    Assert.assertTrue("is output", !reference.isOutput());
    Assert.assertEquals("annotation", annotation, reference.getAnnotation());
  }


  /**
   *  Test simple base classes
   */
  public void testBaseClasses() throws Exception {

    // Test the IntegerType class
    String baseName = "integer type";
    IntegerType spec1 = new IntegerType(baseName);
    Assert.assertEquals("name", baseName, spec1.getName());
    String newName = "new name";
    // setNameFromLibrary replaces the name given at construction.
    spec1.setNameFromLibrary(newName);
    Assert.assertEquals("name 2", newName, spec1.getName());
    String desc = "description";
    spec1.setDescription(desc);
    Assert.assertEquals("type description", desc, spec1.getDescription());
    IntegerType spec2 = new IntegerType("spec2");
    // equals ignores the name, so two IntegerTypes with different names compare equal.
    Assert.assertTrue("equals", spec1.equals(spec2));
    // isAssignableFrom returns null when assignment is allowed and non-null when it is not, as the
    // DoubleType check below shows.
    Assert.assertNull("assignable", spec2.isAssignableFrom(spec1));

    // IntegerType Value tests
    IntegerType.Value value = new IntegerType.Value(5);
    Assert.assertEquals("value", 5, value.getValue());
    value.setDescription(desc);
    Assert.assertEquals("value descrip", desc, value.getDescription());

    ArrayList refs = new ArrayList();
    ParameterReference ref = new ParameterReference(spec2, null);
    ref.setLocalParameterValue(value, false);
    refs.add(ref);
    // getValue looks up the reference by type name and annotation and returns its int value, 5.
    Assert.assertEquals("found value", 5, IntegerType.getValue(spec2.getName(), null, refs));
    refs.add(new ParameterReference(new IntegerType("xxx"), null));
    // A reference named xxx exists but holds no value, so getValueOrDefault returns the supplied
    // default 7.
    Assert.assertEquals("int default value", 7, IntegerType.getValueOrDefault("xxx", null, refs, 7));


    // Test DoubleType
    baseName = "double type";
    // The second constructor argument sets the units, which read back as N/A.
    DoubleType spec3 = new DoubleType(baseName, "N/A");
    Assert.assertEquals("name", baseName, spec3.getName());
    Assert.assertEquals("units", "N/A", spec3.getUnits().toString());
    newName = "new name";
    spec3.setNameFromLibrary(newName);
    Assert.assertEquals("name 2", newName, spec3.getName());
    desc = "description";
    spec3.setDescription(desc);
    Assert.assertEquals("type description", desc, spec3.getDescription());
    DoubleType spec4 = new DoubleType("spec2", "N/A");
    Assert.assertTrue("equals", spec3.equals(spec4));
    Assert.assertNull("assignable double", spec4.isAssignableFrom(spec3));
    // An IntegerType rejects a DoubleType source, so the result is non-null.
    Assert.assertNotNull("not assignable", spec2.isAssignableFrom(spec3)); // DoubleType is not assignable to IntegerType

    // DoubleType Value tests
    DoubleType.Value value2 = new DoubleType.Value(5.5);
    Assert.assertEquals("value", 5.5, value2.getValue(), 0.0);
    value2.setDescription(desc);
    Assert.assertEquals("value descrip", desc, value2.getDescription());
    ArrayList refs2 = new ArrayList();
    ParameterReference ref2 = new ParameterReference(spec4, null);
    ref2.setLocalParameterValue(value2, false);
    refs2.add(ref2);
    // As with integers, lookup by name returns the stored 5.5. The unvalued xxx reference yields
    // the default 7.0.
    Assert.assertEquals("found value", 5.5, DoubleType.getValue(spec4.getName(), null, refs2), 0.0);
    refs2.add(new ParameterReference(new DoubleType("xxx"), null));
    Assert.assertEquals("double default value", 7.0, DoubleType.getValueOrDefault("xxx", null, refs2, 7.0), 0.0);
  }


  /**
   *  Test the ParameterSetType and ParameterSetType.Value classes
   */
  public void testParameterSets() throws Exception {
    ParameterSetType baseType = new ParameterSetType("parameter set");
    ParameterReference ref = new ParameterReference(baseType, null);
    // A parameter-set type works in a reference just like the simple types: no value at first, and
    // the same type object is returned.
    Assert.assertNull("no parameter", ref.getParameterValue());
    Assert.assertSame("same Spec", baseType, ref.getParameterType());

    // Test ParameterSetType Value
    ParameterSetType.Value value = new ParameterSetType.Value("group one");
    ref.setLocalParameterValue(value, false);
    Assert.assertSame("same parameter", value, ref.getLocalParameterValue());
    Assert.assertTrue("local", ref.isParameterLocal());
    // Copy parameter value - under a separate ref this time
    ref.setLocalParameterValue(value, true);
    Assert.assertNotNull("not null", ref.getLocalParameterValue());
    // The copy stored with true is a distinct object from value.
    Assert.assertTrue("not same", value != ref.getLocalParameterValue());

    // Add some parameterReferences to the parameter set
    ArrayList parameterReferenceList = new ArrayList();
    parameterReferenceList.add(new ParameterReference(new IntegerType("int member"), null));
    parameterReferenceList.add(new ParameterReference(new DoubleType("double member"), null));
    parameterReferenceList.add(new ParameterReference(new BooleanType("boolean member"), null));
    parameterReferenceList.add(new ParameterReference(new StringType("string member"), null));
    ((ParameterSetType.Value)ref.getParameterValue()).getValue().addParameterReferences(parameterReferenceList);
    // The four members were added to the set inside the stored copy, which is the value the
    // reference holds. get() and getAllMembers() both report four.
    ParameterSetType.Value parameterSetValue =
            (ParameterSetType.Value)ref.getParameterValue();
    Assert.assertTrue("wrong number of members in set",
            parameterSetValue.get().size() == 4);
    // getAllMembers should report the same number of members
    Assert.assertTrue("wrong number of members in set",
            parameterSetValue.getAllMembers().size() == 4);

    // now set one of the member parameter reference values
    ParameterReference member_ref = (ParameterReference)parameterSetValue.get().get(3);
    Assert.assertTrue("invalid member parameter",
            member_ref.getParameterType() instanceof StringType);
    StringType.Value member_value = new StringType.Value("Member 3");
    member_ref.setLocalParameterValue(member_value, false);
    StringType.Value retrieved_value = (StringType.Value)((ParameterReference)parameterSetValue.get().get(3)).getParameterValue();
    Assert.assertTrue("Member parameter not the same",
            retrieved_value.getValue().equals("Member 3"));
  }


  /**
   *  Test DoubleTimeSeriesInMemoryType and DoubleTimeSeriesInMemoryType.Value
   */
  public void testDoubleTimeSeriesInMemory() throws Exception {

    DoubleTimeSeriesInMemoryType.Value v = new DoubleTimeSeriesInMemoryType.Value();
    // A new in-memory time series is empty.
    Assert.assertEquals("initial size", v.size(), 0);
    // Add a bunch of values to the time series
    for (int i = 0; i < 102; i++) {
      // Each entry uses 2*i as both the date's millisecond time and the value. For example, i=25
      // stores time 50 with value 50.0, and the 102 entries cover times 0 to 202.
      v.append(new Date(2*i), 2*i);
      Assert.assertEquals("date for " + i, v.getDate(i).getTime(), 2*i);
      Assert.assertEquals("value for " + i, v.getValue(i), 2*i, 0.0);
    }

    try { // try to advance past end of time series
      // Index 200 lies past the last index, 101, so NoSuchElementException is expected.
      v.getDate(200);
      Assert.fail("try to advance");
    } catch (NoSuchElementException e) {}

    try { // try to add date out of chronological order
      // Time 0 comes before the last stored time, 202. Appending out of chronological order must
      // throw IllegalArgumentException.
      v.append(new Date(0), 0);
      Assert.fail("out-of-order time");
    } catch (IllegalArgumentException iae) {}


    try { // Test getValueAtOrBefore method
      // Time 50 is stored exactly. Time 51 falls between 50 and 52, so the value at or before it
      // is the one at 50, namely 50.0.
      Assert.assertEquals("value at or before date", v.getValueAtOrBefore(new Date(50)), 50.0, 0.0);
      Assert.assertEquals("value at or before date", v.getValueAtOrBefore(new Date(51)), 50.0, 0.0);
    } catch (IllegalArgumentException iae) {}


    try { // Test isValueAvailableExactlyAtTime method
      // A value exists exactly at time 50 but not at 51, which lies between stored times.
      Assert.assertTrue("available at date", v.isValueAvailableExactlyAtTime(new Date(50)));
      Assert.assertTrue("not available at date", !v.isValueAvailableExactlyAtTime(new Date(51)));
    } catch (IllegalArgumentException iae) {}


    try { // Test getNextTime
      for (int i = 1; i < v.size(); i++) {
        // For each stored date, getNextTime returns the date stored right after it.
        Assert.assertEquals("get next date", v.getNextTime(v.getDate(i-1)).getTime(), v.getDate(i).getTime());
      }
    }
    catch (IllegalArgumentException iae) {
    }
    // Test DoubleTimeSeriesGenericType matching methods
    DoubleTimeSeriesGenericType type = new DoubleTimeSeriesGenericType("generic", StringUnits.create("*"));
    // A generic time-series type with the wildcard units * accepts the in-memory series. The
    // precise in-memory type does not accept the generic one, so that check is non-null.
    Assert.assertTrue("isSatisfiedBy", null == type.isSatisfiedBy(v));
    DoubleTimeSeriesInMemoryType preciseType = new DoubleTimeSeriesInMemoryType("in memory");
    Assert.assertTrue("isAssignableTo 1", null == type.isAssignableFrom(preciseType));
    Assert.assertTrue("isAssignableTo 2", null != preciseType.isAssignableFrom(type));

    // Test DoubleSeriesGenericType matching methods
    DoubleSeriesGenericType type2 = new DoubleSeriesGenericType("generic", StringUnits.create("*"));
    // The generic series type, which does not require dates, also accepts the time series.
    Assert.assertTrue("isSatisfiedBy", null == type2.isSatisfiedBy(v));
    Assert.assertTrue("isAssignableTo 3", null == type2.isAssignableFrom(preciseType));
    Assert.assertTrue("isAssignableTo 4", null != preciseType.isAssignableFrom(type2));
  }


  /**
   *  Test DoubleSeriesInMemoryType class and DoubleSeriesInMemoryType.Value class
   */
  public void testDoubleSeriesInMemory() throws Exception {

    DoubleSeriesInMemoryValue v = new DoubleSeriesInMemoryValue("new DoubleSeriesInMemoryValue");
    // The series is given feet as units before any values are added.
    v.setUnits(StringUnits.create("feet"));
    Assert.assertEquals("initial size", v.size(), 0);
    // Add a bunch of values to the series
    for (int i = 0; i < 102; i++) {
      v.append(2*i);
      // Values are 0, 2, 4 and so on up to 202, read back by index.
      Assert.assertEquals("value for " + i, v.getValue(i), 2*i, 0.0);
    }

    try { // try to advance past end of series
      // Index 200 is past the last index, 101, so NoSuchElementException is expected.
      v.getValue(200);
      Assert.fail("try to advance");
    } catch (NoSuchElementException e) {}

    // Test DoubleSeriesGenericType matching methods
    DoubleSeriesGenericType type2 = new DoubleSeriesGenericType("generic", StringUnits.create("feet"));
    // The units match exactly. Setting the type's units field to * still matches.
    Assert.assertTrue("isSatisfiedBy", null == type2.isSatisfiedBy(v));
    type2.units = StringUnits.create("*");
    Assert.assertTrue("isSatisfiedBy with * units", null == type2.isSatisfiedBy(v));
  }


  /**
   *  Test DoubleTimeSeriesFromDelimitedTextFileType and
   *  DoubleTimeSeriesFromDelimitedTextFileType.Value classes
   */
  public void testDoubleTimeSeriesInFile() throws Exception {


    // This value reads a time series from a delimited text file and is configured by setters.
    DoubleTimeSeriesFromDelimitedTextFileType.Value v = new DoubleTimeSeriesFromDelimitedTextFileType.Value();

    // Get the file name from mims root location
    String dummyFile = null;
    // The input path comes from the framework path system property. If it is unset or the file is
    // absent, the test throws instead of skipping.
    final String MIMS_ROOT = System.getProperty("MIMSUT_MIMSFW_PATH");
    if (MIMS_ROOT == null) {
      throw new IllegalArgumentException("Set MIMSUT_MIMSFW_PATH to location of mimsfw " +
              "location on the Java command line to enable tests.");
    }

    dummyFile = MIMS_ROOT + File.separator + "test" + File.separator + "example1" + File.separator + "delimitedTS.txt";
    if (!new File(dummyFile).exists()) {
      throw new IllegalArgumentException("File [" + dummyFile + "] for " +
              "DoubleTimeSeriesFromDelimitedTextFile test not found.");
    }

    // Delimiter, column labels and date pattern are all set before open(). After opening, the size
    // check expects at least one row.
    v.setFileName(dummyFile);
    v.setDelimiter("\t");
    v.setTreatMultipleDelimiterAsOne(false);
    v.setDateLabel("date+hour");
    v.setDateFormat("MM/dd/yy HHmm");
    v.setValueLabel("temp1");
    v.open();


    assertTrue("size() == 0", v.size() > 0);


    try { // Test getValueAtOrBefore method and isValueAvailableExactlyAtTime
      for (int i = 0; i < v.size(); i++) {
        // Missing values read as NaN, and NaN never equals itself, so those rows are checked with
        // isNaN instead of assertEquals.
        if (Double.isNaN(v.getValue(i))) {
          assertTrue("missing value returns NaN",
                  Double.isNaN(v.getValueAtOrBefore(v.getDate(i))));
          assertTrue("missing value returns NaN",
                  Double.isNaN(v.getValue(i)));
        }
        else {
          Assert.assertEquals("value at or before date", v.getValueAtOrBefore(v.getDate(i)), v.getValue(i), 0.0);
        }
        // Every date read from the file reports a value exactly at that time.
        Assert.assertTrue("available at date", v.isValueAvailableExactlyAtTime(v.getDate(i)));
      }
    } catch (IllegalArgumentException iae) {}


    try { // Test getNextTime
      for (int i = 1; i < v.size(); i++) {
        // For each stored date, getNextTime returns the date stored right after it.
        Assert.assertEquals("get next date", v.getNextTime(v.getDate(i-1)).getTime(), v.getDate(i).getTime());
      }
    }
    catch (IllegalArgumentException iae) {
    }

    // Test DoubleTimeSeriesGenericType matching methods
    DoubleTimeSeriesGenericType type = new DoubleTimeSeriesGenericType("generic");
    // The generic types without a units argument accept the file-backed series. The in-memory type
    // still rejects the generic ones.
    Assert.assertTrue("isSatisfiedBy", null == type.isSatisfiedBy(v));
    DoubleTimeSeriesInMemoryType preciseType = new DoubleTimeSeriesInMemoryType("in memory");
    Assert.assertTrue("isAssignableTo 1", null == type.isAssignableFrom(preciseType));
    Assert.assertTrue("isAssignableTo 2", null != preciseType.isAssignableFrom(type));

    // Test DoubleSeriesGenericType matching methods
    DoubleSeriesGenericType type2 = new DoubleSeriesGenericType("generic");
    Assert.assertTrue("isSatisfiedBy", null == type2.isSatisfiedBy(v));
    Assert.assertTrue("isAssignableTo 1", null == type2.isAssignableFrom(preciseType));
    Assert.assertTrue("isAssignableTo 2", null != preciseType.isAssignableFrom(type2));

    // close is called once all reads are done.
    v.close();
  }

  /**
   *  Test the cut and paste of parameterReferences
   */
  public void testCutPasteParameterReferences() throws Exception {
    // A new scenario supplies its own references, and each must report the scenario as its
    // specifier.
    Scenario scenario = new Scenario("test");

    // get the scenario's parameters
    List parameterReferences = scenario.getParameterReferences();

    // Test that the paramter specifier is defined
    Iterator parameterItr = scenario.getParameterReferences().iterator();
    while (parameterItr.hasNext()) {
      ParameterReference ref = (ParameterReference)parameterItr.next();
      Assert.assertEquals("ParameterSpecifier defined",
              ref.getParameterSpecifier(), scenario);
    }

    // copy parameters to the clipboard
    Clipboard clipboard =
            Toolkit.getDefaultToolkit().getSystemClipboard();
    // ParameterPacket wraps the list as a Transferable on the system clipboard. AWT's
    // getSystemClipboard needs a non-headless environment. Any exception fails the test through
    // assertTrue(false).
    try {
      clipboard.setContents(new ParameterPacket(parameterReferences), null);
    }
    catch (Exception e) {
      Assert.assertTrue("Clipboard Copy Exception", false);
    }

    Transferable contents = clipboard.getContents(this);
    try {
      // now paste the parameters
      DataFlavor parameters_flavor = new DataFlavor(ParameterReferenceArray.class,
              "List of parameterReferences");
      // The flavor names ParameterReferenceArray as its representation class. The pasted list must
      // be the same size as the copied one, and each pasted reference must have a null specifier.
      List parametersPasted = (List)contents.getTransferData(parameters_flavor);
      assertEquals("size of pasted parameters", parameterReferences.size(), parametersPasted.size());

      // Test that the paramter specifier is null
      parameterItr = parametersPasted.iterator();
      while (parameterItr.hasNext()) {
        ParameterReference ref = (ParameterReference)parameterItr.next();
        Assert.assertEquals("ParameterSpecifier not null",
                ref.getParameterSpecifier(), null);
      }
    }
    catch (Exception e) {
      Assert.assertTrue("Clipboard Paste Exception", false);
    }
  }


  /**
   *  Test the Uniform uncertainty distribution
   */
  public void testUniform() throws Exception {
    Uniform dist = new Uniform("test");
    double min = 3.0;
    double max = 5.0;
    // The parameters are the inclusive minimum and the exclusive maximum, so getNext must fall in
    // the range from 3.0 up to but not including 5.0.
    dist.setParameters(new double[]{min, max});
    double[] p2 = dist.getParameters();
    Assert.assertEquals("min", min, p2[0], 0.0);
    Assert.assertEquals("max", max, p2[1], 0.0);
    double next = dist.getNext();
    Assert.assertTrue("in range", next >= min && next < max);
    // Check parameter names
    String[] names = dist.getParameterNames();
    Assert.assertEquals("name 0", "Inclusive Minimum", names[0]);
    Assert.assertEquals("name 1", "Exclusive Maximum", names[1]);
    // check illegal argument exception
    try {
      // Equal minimum and maximum leave an empty range, and setParameters must reject them.
      dist.setParameters(new double[]{max, max});
      Assert.fail("invalid parameter");
    }
    catch (IllegalArgumentException iae) {}
  }


  /**
   *  Test the Normal uncertainty distribution
   */
  public void testNormal() throws Exception {
    Normal dist = new Normal("test");
    double mean = 3.0;
    double sd = 5.0;
    // The parameters are the mean and the standard deviation. The getNext result below is drawn
    // but not checked.
    dist.setParameters(new double[]{mean, sd});
    double[] p2 = dist.getParameters();
    Assert.assertEquals("mean", mean, p2[0], 0.0);
    Assert.assertEquals("sd", sd, p2[1], 0.0);
    dist.getNext();
    // Check parameter names
    String[] names = dist.getParameterNames();
    Assert.assertEquals("name 0", "Mean", names[0]);
    Assert.assertEquals("name 1", "Standard Deviation", names[1]);
    // check illegal argument exception
    try {
      // A negative standard deviation must be rejected with IllegalArgumentException.
      dist.setParameters(new double[]{mean, -1.0});
      Assert.fail("invalid parameter");
    }
    catch (IllegalArgumentException iae) {}
  }


  /**
   *  Test writing parameter values as quoted text fields and reading them back
   */
  public void testParameterTextParser() throws Exception {
    ArrayList parameterReferences = new ArrayList(); // holds the parameterReferences simulated
                                            // in the test

    // Add a StringType parameterReferences
    StringType stringType = new StringType("String");
    ParameterReference stringParameterReference =
            new ParameterReference(stringType, null);
    StringType.Value string_name_value =
            new StringType.Value("String Value");
    // setParameterValue is used here instead of setLocalParameterValue, with false, for each of
    // the five types.
    stringParameterReference.setParameterValue(string_name_value, false);
    parameterReferences.add(stringParameterReference);

    // Add an IntegerType parameterReferences
    IntegerType integerType = new IntegerType("Integer");
    ParameterReference integerParameterReference = new ParameterReference(integerType, null);
    // Integer and double values are built from strings here, and the date value from a string plus
    // a pattern.
    IntegerType.Value integer_name_value = new IntegerType.Value("-12345");
    integerParameterReference.setParameterValue(integer_name_value, false);
    parameterReferences.add(integerParameterReference);

    // Add an DoubleType parameterReferences
    DoubleType doubleType = new DoubleType("Double");
    ParameterReference doubleParameterReference = new ParameterReference(doubleType, null);
    DoubleType.Value double_name_value = new DoubleType.Value("-12345.678");
    doubleParameterReference.setParameterValue(double_name_value, false);
    parameterReferences.add(doubleParameterReference);

    // add a DateType parameterReferences
    DateType dateType = new DateType("Date");
    ParameterReference dateReference = new ParameterReference(dateType, null);
    DateType.Value date_name_value = new DateType.Value("07/20/2003", "MM/dd/yyyy");
    dateReference.setParameterValue(date_name_value, false);
    parameterReferences.add(dateReference);

    // Add an BooleanType parameterReferences
    BooleanType booleanType = new BooleanType("Boolean");
    ParameterReference booleanParameterReference = new ParameterReference(booleanType, null);
    BooleanType.Value boolean_name_value = new BooleanType.Value(true);
    booleanParameterReference.setParameterValue(boolean_name_value, false);
    parameterReferences.add(booleanParameterReference);

    // Write the text and then read it back field by field
    String text = ""; // starting text line
    // This builds one line of comma-separated fields. Each field is the type's value2String text
    // after replaceSpecialChars, wrapped in double quotes, and first_flag keeps the comma off the
    // first field.
    boolean first_flag = true;
    Iterator iter = parameterReferences.iterator();
    while (iter.hasNext()) {
      ParameterReference pr = null;
      pr = (ParameterReference)iter.next();

      // get the parameter text
      ParameterType pt = pr.getParameterType();
      ParameterValue pv = pr.getParameterValue();
      // Every type used here is cast to TextRepresentable, so each must implement it or a
      // ClassCastException ends the test.
      String s = ((TextRepresentable)pt).value2String(pv);
      String s2 = FileMethods.replaceSpecialChars(s);
      if (first_flag) text += "\"" + s2 + "\"";
      else text += ",\"" + s2 + "\"";
      first_flag = false;
    }

    // Now read the fields back from the text
    CharArrayReader inCharArrayReader = new CharArrayReader(text.toCharArray());

    // The reader is shared and advances, so fields are read in list order. readNextField takes the
    // next field, removeQuotationMarks strips the quotes and restoreSpecialChars undoes
    // replaceSpecialChars. The result must equal value2String again.
    for (int i = 0; i < parameterReferences.size(); i++) {
      ParameterReference pr = (ParameterReference)parameterReferences.get(i);
      ParameterType pt = pr.getParameterType();
      ParameterValue pv = pr.getParameterValue();
      String s = ((TextRepresentable)pt).value2String(pv);
      String s2 = FileMethods.readNextField(inCharArrayReader);
      String s3 = FileMethods.removeQuotationMarks(s2);
      String s4 = FileMethods.restoreSpecialChars(s3);
      Assert.assertEquals("value " + i, s4, s);
    }
  }


  /**
   * The local tests and the DurationTypeTest and DateTypeTest suites are added only when
   * areDBVariablesSet returns null. Otherwise its message goes to standard error and an empty
   * suite is returned.
   */
  public static Test suite() {
    TestSuite suite = new TestSuite();
    String message = areDBVariablesSet();
    if(message == null){
      suite.addTest(new ParameterTest("testParameterReference"));
      suite.addTest(new ParameterTest("testModuleParameterReference"));
      suite.addTest(new ParameterTest("testModuleParameterReferenceToMObject"));
      suite.addTest(new ParameterTest("testBaseClasses"));
      suite.addTest(new ParameterTest("testCompatibility"));
      suite.addTest(new ParameterTest("testParameterSets"));
      suite.addTest(new ParameterTest("testDoubleTimeSeriesInMemory"));
      suite.addTest(new ParameterTest("testDoubleSeriesInMemory"));
      suite.addTest(new ParameterTest("testDoubleTimeSeriesInFile"));
      suite.addTest(new ParameterTest("testCutPasteParameterReferences"));
      suite.addTest(new ParameterTest("testUniform"));
      suite.addTest(new ParameterTest("testNormal"));
      suite.addTest(new ParameterTest("testParameterTextParser"));
      suite.addTest(DurationTypeTest.suite());
      suite.addTest(DateTypeTest.suite());
    } else {
      System.err.println("*** ParameterTest skipped.  " + message);
    }
    return suite;
  }


  /**
   * Sets three system properties before the suite is built: a database kind and location ahead of
   * the areDBVariablesSet check, and the framework path read by the file test. System.exit ends
   * the JVM once TestRunner returns.
   */
  public static void main(String args[]) {
    System.setProperty("MIMSUT_DBASE", "Serial");
    System.setProperty("MIMSUT_DBSTRING", "c:\\temp\\dbtest");
    System.setProperty("MIMSUT_MIMSFW_PATH", "d:\\mims\\mimsfw");
    TestRunner.run(suite());
    System.exit(0);
  }

}
