/*
 * Builds a RunFile from the entries of an EntryReader, working as a small state machine. target is
 * the RunFile until the first Run entry and the latest Run after that. object, property and link
 * hold the entry being filled in. Errors of content are added to errAcc and mismatches to warnAcc,
 * and reading goes on; an entry that fits no state throws ParseException. checkLink runs each time
 * a link can be complete: at the next Run, NewLink or object entry, and at the end of input.
 */
package gov.zenleza.trim.pluggable;

import com.metamata.parse.ParseException;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.PropertySwapper;
import gov.zenleza.trim.fate.Run;
import gov.zenleza.trim.fate.RunFile;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads a run file: the layout RunFile.export (with PropertySwapper.exportObjects) and
 * LinkExporter write.
 * <pre>
 * Version: 1
 * Scenario: name                 (the scenario the file was written for)
 * Compartment: Ducks             (objects whose properties every run changes)
 * Property: isBiotic
 * Form: Constant
 * Value: true
 * NumberOfRuns: 1
 * Run: run1                      (each run, with its objects, properties and new links)
 * Chemical: Nitrate
 * Property: molecularWeight
 * Value: {Nitrate} 62.0
 * NewLink:
 * SendingCompartment: Air in VE1
 * ReceivingCompartment: Soil in VE1
 * ReciprocalLink: Soil in VE1 to Air in VE1
 * Algorithm: Diffusion           (the algorithms of the new link)
 * </pre>
 * Objects are Algorithm, Chemical, Compartment, Link, Scenario, PointSource and VolumeElement.
 * A Form applies to the values after it until the next Property, which starts as Constant.
 */
public class RunParser {

    /**
     * The order matters. The index in this array is added to ObjectWrapper.ALGORITHM to give the
     * object type, so "Compartment", at index 2, becomes ALGORITHM + 2. Reordering changes the
     * types.
     */
    private static final String[] KINDS = { "Algorithm", "Chemical", "Compartment", "Link", "Scenario",
            "PointSource", "VolumeElement" };

    /**
     * The stored form is always the spelling from this array, whatever spelling the entry used.
     */
    private static final String[] FORMS = { "Constant", "Formula", "UnevenlyStepped", "InputFromFile" };

    private EntryReader in;

    public RunParser(Reader reader) {
        in = new EntryReader(reader);
    }

    /**
     * Reads the file. Errors of content are added to errAcc; the run file read so far is
     * returned all the same.
     *
     * @throws ParseException if the file does not follow the layout
     */
    public RunFile runFile(Scenario scenario, MessageAccumulator errAcc, MessageAccumulator warnAcc)
            throws IOException, ParseException {
        RunFile runFile = new RunFile("Run File", scenario);
        // Both RunFile and Run are filled through PropertySwapper, so one set of branches serves
        // the file header and every run.
        PropertySwapper target = runFile;
        ObjectWrapper object = null;
        // An object is added to target only at its first Property entry, so an object that has no
        // properties is never added.
        boolean objectAdded = false;
        PropertyWrapper property = null;
        LinkWrapper link = null;
        String form = null;
        boolean hasValue = false;
        // A value of -1 means no NumberOfRuns entry was read, and the count check at the end is
        // then skipped.
        int numberOfRuns = -1;
        boolean first = true;
        while (in.next()) {
            // Gives -1 for keywords that are not object kinds.
            int kind = EntryReader.indexOf(KINDS, in.keyword);
            if (in.is("Version") && first) {
                // continue skips first = false, so a Scenario entry may still follow a leading
                // Version. A Scenario entry later on has kind >= 0 and is read as a Scenario
                // object.
                continue;
            } else if (in.is("Scenario") && first) {
                // Scenario names are compared ignoring case, and a mismatch only adds a warning.
                if (!in.value.equalsIgnoreCase(scenario.getName()))
                    warnAcc.add("Different Scenario", "Line " + in.entryLine + ": the file was written for scenario '"
                            + in.value + "', not '" + scenario.getName() + "'.");
            } else if (in.is("NumberOfRuns")) {
                try {
                    numberOfRuns = Integer.parseInt(in.value);
                } catch (NumberFormatException exc) {
                    // numberOfRuns keeps its earlier value, so a bad count only skips or keeps the
                    // check at the end.
                    errAcc.add("Invalid Number", "Line " + in.entryLine + ": '" + in.value + "' is not a number of runs.");
                }
            } else if (in.is("Run")) {
                // Checks the last link of the previous target before the target changes.
                checkLink(link, errAcc);
                Run run = new Run(in.value, scenario);
                runFile.addRun(run);
                target = run;
                object = null;
                property = null;
                link = null;
            } else if (in.is("NewLink")) {
                checkLink(link, errAcc);
                link = new LinkWrapper();
                // The link is added to target at once and filled in afterwards, so an incomplete
                // link still ends up in the run file when its error is reported.
                target.addLink(link);
                object = null;
                property = null;
            } else if (link != null && in.is("SendingCompartment")) {
                link.sendingComp = in.value;
            } else if (link != null && in.is("ReceivingCompartment")) {
                link.receivingComp = in.value;
            } else if (link != null && in.is("ReciprocalLink")) {
                link.reciprocalLink = in.value;
            } else if (link != null && in.is("Algorithm") && !"Property".equalsIgnoreCase(in.peekKeyword())) {
                link.algorithms.add(in.value);
            } else if (kind >= 0) {
                checkLink(link, errAcc);
                link = null;
                object = new ObjectWrapper(in.value, ObjectWrapper.ALGORITHM + kind);
                objectAdded = false;
                property = null;
            } else if (in.is("Property") && object != null) {
                // An object with several properties is added only once.
                if (!objectAdded)
                    target.addObject(object);
                objectAdded = true;
                property = new PropertyWrapper();
                property.name = in.value;
                object.newProps.add(property);
                // Each property starts with the form Constant, whatever form the previous property
                // had.
                form = "Constant";
                hasValue = false;
            } else if (in.is("Form") && property != null) {
                if (EntryReader.indexOf(FORMS, in.value) < 0)
                    errAcc.add("Invalid Form", "Line " + in.entryLine + ": '" + in.value
                            + "' is not one of Constant, Formula, UnevenlyStepped, InputFromFile.");
                else
                    form = FORMS[EntryReader.indexOf(FORMS, in.value)];
            } else if (in.is("Value") && property != null) {
                // For example, Property molecularWeight followed by "Value: {Nitrate} 62.0" and
                // "Value: {Sulfate} 96.0" gives two wrappers. Both have the same name and
                // description, and each has its own chemical.
                if (hasValue) {
                    // another value of the same property, for another chemical
                    PropertyWrapper next = new PropertyWrapper();
                    next.name = property.name;
                    next.desc = property.desc;
                    object.newProps.add(next);
                    property = next;
                }
                // q[0] goes into chem and q[1] into value.
                String[] q = EntryReader.splitQualifier(in.value);
                property.form = form;
                property.chem = q[0];
                property.value = q[1];
                hasValue = true;
                // A file value that starts with "(" is rewritten as its three parts joined by
                // commas, with the third part in double quotes.
                if (form.equals("InputFromFile") && q[1].startsWith("(")) {
                    String[] f = EntryReader.splitFileColumnDelimiter(q[1]);
                    property.value = f[0] + "," + f[1] + ",\"" + f[2] + "\"";
                }
            } else if (in.is("Description") && property != null) {
                property.desc = in.value;
            } else {
                // The message names what the current state could have taken.
                throw in.unexpected(object == null && link == null ? "an object, \"NewLink:\" or \"Run:\""
                        : "an entry of " + (link != null ? "the new link" : object.objectName));
            }
            first = false;
        }
        // Checks the last link of the file, which no later entry closed.
        checkLink(link, errAcc);
        // A mismatch is only a warning, and the run file is returned as read.
        if (numberOfRuns >= 0 && numberOfRuns != runFile.getNumRuns())
            warnAcc.add("Number Of Runs", "The file says it has " + numberOfRuns + " runs but holds "
                    + runFile.getNumRuns() + ".");
        return runFile;
    }

    private static void checkLink(LinkWrapper link, MessageAccumulator errAcc) {
        // When both ends are missing, only SendingCompartment is named.
        if (link != null && (link.sendingComp == null || link.receivingComp == null))
            errAcc.add("Incomplete Link", "A new link lacks its " + (link.sendingComp == null
                    ? "SendingCompartment" : "ReceivingCompartment") + ".");
    }
}
