/*
 * Checks how a PropertiedObject keeps its properties. They are looked up, replaced and removed by
 * name regardless of case, restored by the reverse of add and remove commands, copied by clone,
 * and carried through Java serialization inside an aggregate. Each test builds its own Holder
 * through holder(n), whose properties differ only in name, so a case-insensitive name match shows
 * up as a replacement or a find. The last test sets the static GUIObservable.logFile, which stays
 * set for any test run after it.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.DList;

import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

/**
 * The container semantics the property code rests on, through its own callers: the property set
 * ordered and matched by name, the observer list, and a property map read back from a stream.
 */
public class JGLPropertySetTest extends TestCase {

    /** The plainest PropertiedObject: no mandatory properties, no GUI. */
    static class Holder extends PropertiedObject {
        Holder(String name) {
            super(name);
        }

        protected DList getMandatoryProperties() {
            return null;
        }

        public String getReadableClassName(boolean caps) {
            return "Holder";
        }

        public String primaryGUIClassName() {
            return "";
        }
    }

    /**
     * Every property made here is the same constant double apart from its name, so two calls with
     * names differing only in case give distinct objects that the set should treat as one entry.
     */
    private static Property prop(String name) {
        return new ConstDoubleProperty("", new PropertyType(name, "test", "Double", "", "kg", "", "",
                false, "gov.zenleza.trim.outdoorenvt.Compartment", ""));
    }

    /** Over 40 properties, so lookups go through the set's find; names match ignoring case. */
    private static Holder holder(int n) {
        Holder holder = new Holder("holder");
        // Each name takes a letter cycling through a to z plus the full index, so names stay
        // unique past 26: i = 7 gives Prop_h7, and i = 28 gives Prop_c28.
        for (int i = 0; i < n; i++) holder.setProperty(prop("Prop_" + (char) ('a' + i % 26) + i));
        return holder;
    }

    public void testPropertiesFoundReplacedAndRemovedByName() {
        Holder holder = holder(45);
        // The lookup name is upper case, yet the property found keeps the case it was stored with.
        Property p7 = holder.getPropertyNoException("PROP_H7", "");
        assertEquals("Prop_h7", p7.getName());
        // Rows count from 1 in insertion order, while getProperty takes a 0-based position, hence
        // the minus one below.
        assertEquals(1, holder.getPropertyRow(holder.getPropertyNoException("prop_a0", "")));
        assertSame(p7, holder.getProperty(holder.getPropertyRow(p7) - 1));

        Property replacement = prop("prop_h7");
        // Setting a property whose name matches an existing one ignoring case replaces it, so the
        // count stays at 45.
        holder.setProperty(replacement);
        assertEquals(45, holder.getMatchingProperties(0).length);
        assertSame(replacement, holder.getPropertyNoException("Prop_H7", ""));

        // Removal also matches by name: the first call removes Prop_c2 and reports a change, and
        // the second finds nothing and reports none.
        assertTrue(holder.removePropertiesCmd(new Property[] {prop("PROP_C2")}).isChanged());
        assertFalse(holder.removePropertiesCmd(new Property[] {prop("Prop_c2")}).isChanged());
        assertNull(holder.getPropertyNoException("prop_c2", ""));
        assertEquals(44, holder.getMatchingProperties(0).length);
    }

    /** Undoing an add that replaced a property of the same name puts the replaced one back. */
    public void testUndoOfAReplacingAddRestoresTheOldProperty() throws Exception {
        Holder holder = holder(3);
        Property old = holder.getPropertyNoException("prop_b1", "");
        // The reverse of this add must put back the very Prop_b1 object it replaced and also drop
        // the newly added extra.
        holder.addPropertiesCmd(new Property[] {prop("PROP_B1"), prop("extra")}).getReverse().execute();
        assertSame(old, holder.getPropertyNoException("prop_b1", ""));
        assertNull(holder.getPropertyNoException("extra", ""));
    }

    /** The clone's originals are its own set, still matched by name. */
    public void testClonedOldAndNewRemovesOriginalsByName() throws Exception {
        Holder holder = holder(3);
        OldAndNewPropertiedObject oan = new OldAndNewPropertiedObject(new PropertiedObject[] {holder},
                holder.getMatchingProperties(0));
        OldAndNewPropertiedObject copy = (OldAndNewPropertiedObject) oan.clone();

        // Removing from the clone leaves the original object and the holder with all three
        // properties, so the clone's originals are not shared with it.
        assertTrue(copy.removePropertiesCmd(new Property[] {prop("PROP_B1")}).isChanged());
        assertEquals(2, copy.getOrigProperties().size());
        assertEquals(3, oan.getOrigProperties().size());
        assertEquals(3, holder.getMatchingProperties(0).length);
    }

    /** Undoing a removal puts the property back among the originals as well as the new ones. */
    public void testUndoOfARemovalRestoresTheOriginal() throws Exception {
        Holder holder = holder(3);
        Property original = holder.getPropertyNoException("prop_b1", "");
        OldAndNewPropertiedObject oan = new OldAndNewPropertiedObject(new PropertiedObject[] {holder},
                holder.getMatchingProperties(0));
        // The property is taken as the OldAndNewPropertiedObject holds it, and the reverse of its
        // removal is then checked against both sets.
        Property edited = oan.getPropertyNoException("prop_b1", "");
        oan.removePropertiesCmd(new Property[] {edited}).getReverse().execute();
        assertEquals(3, oan.getOrigProperties().size());
        // Finding edited among the originals must return the holder's own property object.
        assertSame(original, oan.getOrigProperties().find(edited).get());
        assertSame(edited, oan.getPropertyNoException("prop_b1", ""));
    }

    /** A toolbar button is found by the name of its action. */
    public void testButtonEnabledByName() {
        PropertiedObjectEditor editor = new PropertiedObjectEditor(new UndoCommandProcessor(), holder(3), null);
        // Only the button whose action is named Form is disabled; the New button stays enabled.
        editor.setButtonEnabled("Form", false);
        assertFalse(editor.formButton.isEnabled());
        assertTrue(editor.newButton.isEnabled());
    }

    public void testRemoveAllObserversEmptiesTheList() {
        Holder holder = new Holder("observed");
        GUIObserver observer = new GUIObserver() {
            public void update(int code, Object arg) {
            }
        };
        holder.addObserver(observer);
        // Adding the same observer twice counts once, so two adds of one observer and one add of
        // another give a count of 2.
        holder.addObserver(observer);
        holder.addObserver(new GUIObserver() {
            public void update(int code, Object arg) {
            }
        });
        assertEquals(2, holder.getObserverCt());
        holder.removeAllObservers();
        assertEquals(0, holder.getObserverCt());
    }

    /** An aggregate read back from a stream still finds the owner of each property. */
    public void testAggregateReadBackFindsPropertyOwners() throws Exception {
        // The static log writer goes to an in-memory buffer for this test and stays set
        // afterwards.
        GUIObservable.logFile = new BufferedWriter(new StringWriter());
        Holder holder = holder(3);
        AggregatePropertiedObject aggregate = new AggregatePropertiedObject("aggregate");
        aggregate.addOldAndNewPropertiedObject(new OldAndNewPropertiedObject(
                new PropertiedObject[] {holder}, holder.getMatchingProperties(0)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(aggregate);
        out.close();
        AggregatePropertiedObject back = (AggregatePropertiedObject) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        OldAndNewPropertiedObject oan = (OldAndNewPropertiedObject) back.getOldAndNewPropertiedObjects().at(0);
        Property p = oan.getPropertyNoException("prop_b1", "");
        // After reading back, a property found in the read-back object still resolves to that
        // object as its owner.
        assertSame(oan, back.findPropertyOwner(p));
        // A new property with the same name has no owner, so the owner lookup does not go by name
        // alone.
        assertNull(back.findPropertyOwner(prop("Prop_b1")));
    }
}
