/*
 * Turns each volume element of the file into a VerticalSidedVolumeElement. VEFile gathers the
 * fields of one element at a time. A new VolumeElement entry, or the end of input, hands the
 * previous element to build, which finds its primary compartment, makes a Parcel from the vertices
 * and sets top and bottom as properties. Content errors go to the errAcc field and reading
 * continues, so all of them are reported; any error makes the result null. Compartments from all
 * library files are loaded once, before reading starts.
 */
package gov.zenleza.trim.pluggable;

import com.metamata.parse.ParseException;
import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.Parcel;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.complgeom.Point;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads a volume-element file: for each volume element its name, its primary compartment (a
 * compartment of the libraries, by name), its top and bottom (m) and the vertices (x y, at least
 * three) of its parcel.
 * <pre>
 * Version: 1
 * VolumeElement: Air VE1
 * Compartment: Air
 * Top: 200
 * Bottom: 0
 * Vertex: 0 0
 * Vertex: 0 5000
 * Vertex: 5000 5000
 * Vertex: 5000 0
 * </pre>
 */
public class VEParser2 {

    private EntryReader in;
    /**
     * Set at each VEFile call so that build can add errors without taking the accumulator as a
     * parameter.
     */
    private MessageAccumulator errAcc;

    public VEParser2(BufferedReader reader) {
        in = new EntryReader(reader);
    }

    /**
     * Reads the file and builds its volume elements.
     *
     * @param libraryFiles the library files (File) in which the compartments are looked up
     * @param outdoorEnvt  the outdoor environment the volume elements are for, or null
     * @return the VerticalSidedVolumeElements, or null if errors were found
     * @throws ParseException if the file does not follow the format
     */
    public Array VEFile(MessageAccumulator errAcc, Array libraryFiles, OutdoorEnvironment outdoorEnvt)
            throws IOException, ParseException {
        this.errAcc = errAcc;
        // Loaded once per call, then searched by build for every element.
        GUIObservable[] compartments = Library.getObjects(Compartment.class.getName(), libraryFiles);
        if (outdoorEnvt == null)
            outdoorEnvt = new Scenario("Volume Elements", null).getOutdoorEnvironment();
        Array result = new Array();
        String name = null, compartment = null, top = null, bottom = null;
        Array vertices = new Array();
        // Line of the VolumeElement entry. build runs only after later entries have been read, so
        // messages about the whole element use this line.
        int line = 0;
        while (true) {
            // Reading before the checks lets the end of input complete the last element through
            // the same branch as a new VolumeElement.
            boolean more = in.next();
            if (!more || in.is("VolumeElement")) {
                if (name != null) {
                    VerticalSidedVolumeElement ve = build(name, compartment, top, bottom, vertices, line,
                            compartments, outdoorEnvt);
                    if (ve != null)
                        result.add(ve);
                }
                if (!more)
                    break;
                name = in.value;
                line = in.entryLine;
                // Reset so that no field carries over to the next element; a missing Top is
                // reported even if the previous element had one.
                compartment = top = bottom = null;
                vertices = new Array();
            } else if (in.is("Version") && name == null && result.isEmpty()) {
                continue;
            } else if (name == null) {
                throw in.unexpected("\"VolumeElement:\"");
            } else if (in.is("Compartment")) {
                compartment = in.value;
            } else if (in.is("Top")) {
                top = in.value;
            } else if (in.is("Bottom")) {
                bottom = in.value;
            } else if (in.is("Vertex")) {
                // Space, tab and comma all separate the numbers, so "0 5000" and "0,5000" both
                // parse. "0 5000 1" has three tokens and is rejected.
                StringTokenizer st = new StringTokenizer(in.value, " \t,");
                try {
                    if (st.countTokens() != 2)
                        throw new NumberFormatException();
                    vertices.add(new Point(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken())));
                } catch (NumberFormatException exc) {
                    errAcc.add("Invalid Vertex", "Line " + in.entryLine + ": '" + in.value
                            + "' is not a vertex (two numbers x y).");
                }
            } else {
                throw in.unexpected("one of \"Compartment:\", \"Top:\", \"Bottom:\", \"Vertex:\", \"VolumeElement:\"");
            }
        }
        return errAcc.haveMessages() ? null : result;
    }

    private VerticalSidedVolumeElement build(String name, String compartmentName, String top, String bottom,
                                             Array vertices, int line, GUIObservable[] compartments,
                                             OutdoorEnvironment outdoorEnvt) {
        String where = "Line " + line + ": volume element '" + name + "'";
        Compartment primary = null;
        // The first name match in the array wins, ignoring case. A null name skips the search,
        // which leads to the "no Compartment" error.
        for (int i = 0; i < compartments.length && compartmentName != null; i++) {
            if (compartments[i].getName().equalsIgnoreCase(compartmentName)) {
                primary = (Compartment) compartments[i];
                break;
            }
        }
        if (primary == null) {
            errAcc.add("Compartment Not Found", where + ": " + (compartmentName == null
                    ? "no \"Compartment:\" is given." : "the compartment '" + compartmentName
                    + "' is in none of the libraries."));
            return null;
        }
        // Only the presence of top and bottom is checked here; their text is parsed when the
        // properties are set, and a failure is caught below.
        if (top == null || bottom == null) {
            errAcc.add("Invalid Volume Element", where + ": its \"Top:\" and \"Bottom:\" are needed.");
            return null;
        }
        // Any exception from making the parcel or the element, or from setting top or bottom,
        // becomes one error carrying the exception's message.
        try {
            Parcel parcel = new Parcel(name, vertices);
            VerticalSidedVolumeElement ve = new VerticalSidedVolumeElement(name, primary, outdoorEnvt, parcel);
            setValue(ve, "top", top);
            setValue(ve, "bottom", bottom);
            return ve;
        } catch (Exception exc) {
            errAcc.add("Invalid Volume Element", where + ": " + exc.getMessage());
            return null;
        }
    }

    private static void setValue(VerticalSidedVolumeElement ve, String name, String value) throws Exception {
        // Replaces the property through replacePropertyCmd with a clone carrying the new value,
        // rather than changing the old property.
        Property old = ve.getProperty(name);
        ve.replacePropertyCmd(old, old.cloneAndSetValue(value));
    }
}
