/*
 * Groups the compartments to add under the volume element each belongs to. objectFile reads
 * entries one at a time from an EntryReader that wraps the reader, and calls find for each
 * Compartment or CompositeCompartment entry. find searches every library and keeps the first
 * match. A compartment that cannot be found is added to errAcc and reading goes on, so every such
 * error is reported before the whole result is dropped. An entry out of place, or a last line with
 * no line break, stops reading with a ParseException.
 */
package gov.zenleza.trim.pluggable;

import com.metamata.parse.ParseException;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads the file OutdoorEnvironmentGUI's "Write Compartments" writes: volume elements by name,
 * each followed by the compartments (of the libraries, by name) to add to it.
 * <pre>
 * Version:1
 * VolumeElement:VE1
 * Compartment:Ducks
 * CompositeCompartment:Flock of Ducks
 * </pre>
 * Every line, the last one too, ends with a line break.
 */
public class ObjectSelector {

    /**
     * Shared with find, which uses its entryLine in warnings, so find must run while the
     * compartment's own entry is the current one.
     */
    private EntryReader in;

    public ObjectSelector(BufferedReader reader) {
        in = new EntryReader(reader);
    }

    /**
     * @param libraries the libraries (Library) in which the compartments are looked up
     * @return Pairs of a volume element name and the Array of its Compartments, or null if
     *         errors were found
     * @throws ParseException if the file does not follow the format
     */
    public Array objectFile(Array libraries, MessageAccumulator errAcc, MessageAccumulator warnAcc)
            throws IOException, ParseException {
        Array result = new Array();
        // Stays null until the first VolumeElement; while it is null, Compartment entries fall
        // through to the exception below.
        Array compartments = null;
        // Only the very first entry may be Version; a later Version entry reaches the exception.
        boolean first = true;
        while (in.next()) {
            // A false lineEnded means the entry just read had no closing line break, which the
            // format forbids even on the last line.
            if (!in.lineEnded) {
                throw new ParseException("Lexical error at line " + in.line + ", column " + (in.lineLength + 1)
                        + ".  Encountered: <EOF> after : \"\"");
            }
            if (in.is("Version") && first) {
                // nothing to check
            } else if (in.is("VolumeElement")) {
                compartments = new Array();
                // The Pair holds the same Array that the following Compartment entries fill, so
                // later adds show up in the result.
                result.add(new Pair(in.value, compartments));
            } else if (compartments != null && (in.is("Compartment") || in.is("CompositeCompartment"))) {
                // The keyword picks the kind that must match: a Compartment entry never finds a
                // CompositeCompartment of the same name, and the reverse holds too.
                Compartment c = find(libraries, in.value, in.is("CompositeCompartment"), warnAcc);
                if (c != null)
                    compartments.add(c);
                else
                    errAcc.add("Compartment Not Found", "Line " + in.entryLine + ": the " + in.keyword + " '"
                            + in.value + "' is in none of the libraries.");
            } else {
                throw in.unexpected(compartments == null ? "\"VolumeElement:\""
                        : "one of \"VolumeElement:\", \"Compartment:\", \"CompositeCompartment:\"");
            }
            first = false;
        }
        return errAcc.haveMessages() ? null : result;
    }

    private Compartment find(Array libraries, String name, boolean composite, MessageAccumulator warnAcc) {
        Compartment found = null;
        for (ArrayIterator i = libraries.begin(); !i.atEnd(); i.advance()) {
            Array candidates = ((Library) i.get()).getObjectsInArray(Compartment.class.getName());
            for (ArrayIterator j = candidates.begin(); !j.atEnd(); j.advance()) {
                Compartment c = (Compartment) j.get();
                // Names are compared ignoring case, so the name "ducks" matches a compartment
                // named "Ducks".
                if (c.getName().equalsIgnoreCase(name) && (c instanceof CompositeCompartment) == composite) {
                    // The first match in library order wins. Each further match that is a
                    // different object adds one warning. The same object found again is not
                    // reported.
                    if (found == null)
                        found = c;
                    else if (found != c)
                        warnAcc.add("Ambiguous Compartment", "Line " + in.entryLine + ": '" + name
                                + "' is in several libraries; the first one is used.");
                }
            }
        }
        return found;
    }
}
