/*
 * Serves map data for the parcels of a scenario's vertical-sided volume elements from results
 * files. The constructor keeps only elements that have a parcel, and setDataFiles opens the
 * readers. setVolumeElementType narrows the elements to one primary compartment name, and
 * setActiveVariables picks the compartment whose column is read. Every data query goes through
 * shownVolumeElements, which keeps the elements where that compartment has a column, and reads
 * values, units and ranges through the first reader at currentTime. Overlay files are queued and
 * read lazily into one overlay.
 */
package gov.zenleza.trim.gis;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.util.BufferedTRIMResultsFileReader;
import gov.zenleza.trim.util.complgeom.Point;
import gov.zenleza.trim.util.mapprojection.MapProjection;

import java.io.IOException;

/**
 * DataModel of a TRIM results file over the parcels of a scenario's volume
 * elements.  The volume element type is the name of a volume element's primary
 * abiotic compartment; the variables are the names of the compartments in the
 * volume elements of the current type, and the value of a variable in a volume
 * element is the results file column of that compartment (named by its
 * abbreviation, or "compartment in volume element").
 */
public class VolumeElementDataModel implements DataModel {
    protected Scenario scenario;
    /** BufferedTRIMResultsFileReaders of the data files */
    Array fileReaders = new Array();
    /** Volume elements with parcels, in scenario order */
    protected Array volumeElements = new Array();
    /** Volume elements of the current type */
    protected Array currentVolumeElements = new Array();
    protected String currentType = null;
    /**
     * Holds compartment names; only the first entry selects the column that is read.
     */
    protected Array activeVariables = new Array();
    /**
     * The time slice getData reads at. setDataFiles resets it to the first file's start time, and
     * setTimeSlice moves it.
     */
    protected long currentTime;
    protected Array overlayFiles = new Array();
    /**
     * Queues the names added since the overlay last read its files; getOverlay drains the queue.
     */
    protected Array unreadOverlayFiles = new Array();
    protected JLooxOverlay overlay = null;

    public VolumeElementDataModel(Scenario scenario) {
        this.scenario = scenario;
        // Works on the outdoor environment's copy of the element list. Elements that are not
        // vertical-sided or that lack a parcel are left out, and a null list leaves the model
        // empty.
        DList ves = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
        if (ves != null) {
            for (DListIterator i = ves.begin(); !i.atEnd(); i.advance()) {
                Object ve = i.get();
                if (ve instanceof VerticalSidedVolumeElement
                        && ((VerticalSidedVolumeElement) ve).getParcel() != null) {
                    volumeElements.add(ve);
                }
            }
        }
    }

    /**
     * Opens the results files (paths, delimited by ';')
     */
    public void setDataFiles(Array files) throws IOException {
        // Replaces any earlier readers and resets the time to the first file's start, so at least
        // one file must be given before any values are read.
        fileReaders = new Array();
        for (int i = 0; i < files.size(); i++) {
            fileReaders.add(new BufferedTRIMResultsFileReader((String) files.at(i), ";"));
        }
        currentTime = reader().getStartingTime();
    }

    private BufferedTRIMResultsFileReader reader() {
        return (BufferedTRIMResultsFileReader) fileReaders.at(0);
    }

    public MapProjection getMapProjection() {
        return scenario.getOutdoorEnvironment().getMapProjection();
    }

    private static String typeOf(Object ve) {
        Compartment c = ((VerticalSidedVolumeElement) ve).getPrimaryAbioticCompartment();
        // An element with no primary abiotic compartment is grouped under the empty name.
        return c == null ? "" : c.getName();
    }

    public String[] getVolumeElementTypes() {
        Array types = new Array();
        for (int i = 0; i < volumeElements.size(); i++) {
            String type = typeOf(volumeElements.at(i));
            // Each type is listed once, in the order its first element appears in the scenario
            // list.
            if (!types.contains(type)) {
                types.add(type);
            }
        }
        String[] result = new String[types.size()];
        types.copyTo(result);
        return result;
    }

    public void setVolumeElementType(String type) {
        currentType = type;
        // Rebuilds the current subset from scratch; a type that no element has gives an empty
        // subset and so no data.
        currentVolumeElements = new Array();
        for (int i = 0; i < volumeElements.size(); i++) {
            if (typeOf(volumeElements.at(i)).equals(type)) {
                currentVolumeElements.add(volumeElements.at(i));
            }
        }
    }

    public String getCurrentPrimaryAbioticCompartmentName() {
        return currentType;
    }

    /**
     * Names of the compartments in the volume elements of the current type
     */
    public DList getAvailableVariables() {
        DList names = new DList();
        for (int i = 0; i < currentVolumeElements.size(); i++) {
            DList comps = ((VerticalSidedVolumeElement) currentVolumeElements.at(i)).getLeafCompartments();
            for (DListIterator c = comps.begin(); !c.atEnd(); c.advance()) {
                String name = ((Compartment) c.get()).getName();
                // Each name is collected once across all elements, even when several elements
                // share a compartment name.
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public Array getAllVariables() throws IOException {
        return new Array(reader().getVariableNamesFromFile());
    }

    public void setActiveVariables(Array vars) throws Exception {
        // Keeps the caller's Array itself, so later edits to it change the column chosen.
        activeVariables = vars;
    }

    /**
     * Results file column of the first active variable in the volume element, or -1
     */
    protected int columnFor(Object ve) throws Exception {
        // With no active variable, no element is shown.
        if (activeVariables.size() == 0) {
            return -1;
        }
        DList comps = ((VerticalSidedVolumeElement) ve).getLeafCompartments();
        for (DListIterator c = comps.begin(); !c.atEnd(); c.advance()) {
            Compartment comp = (Compartment) c.get();
            // The first leaf compartment with the active name decides. The lookup in the file uses
            // that compartment's abbreviated name, not the name that was matched.
            if (comp.getName().equals(activeVariables.at(0))) {
                return reader().getIndex(comp.getAbbreviatedName());
            }
        }
        return -1;
    }

    /**
     * Volume elements of the current type that have a column for the active variable
     */
    protected Array shownVolumeElements() throws Exception {
        Array shown = new Array();
        for (int i = 0; i < currentVolumeElements.size(); i++) {
            // Elements without a column drop out here, so entry i of getDataLayout and entry i of
            // getData belong to the same element.
            if (columnFor(currentVolumeElements.at(i)) >= 0) {
                shown.add(currentVolumeElements.at(i));
            }
        }
        return shown;
    }

    public Array getDataLayout() throws Exception {
        Array layout = new Array();
        Array shown = shownVolumeElements();
        for (int i = 0; i < shown.size(); i++) {
            // Layout entry i is the vertex Array of the parcel whose value is data entry i.
            layout.add(((VerticalSidedVolumeElement) shown.at(i)).getParcel().getVertices());
        }
        return layout;
    }

    public Array getData() throws Exception {
        Array data = new Array();
        Array shown = shownVolumeElements();
        for (int i = 0; i < shown.size(); i++) {
            // Reads the value at currentTime in that element's column and boxes it as a Double.
            data.add(new Double(reader().getValue(currentTime, columnFor(shown.at(i)))));
        }
        return data;
    }

    public double[] getMinAndMaxForCurrentVariables() {
        // Starts from an inverted range so that the first element sets both ends.
        double[] minMax = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        try {
            double[][] fileMinMax = reader().getMinAndMaxValues();
            Array shown = shownVolumeElements();
            for (int i = 0; i < shown.size(); i++) {
                // The reader's min and max table is indexed at the element's column plus three.
                int col = columnFor(shown.at(i)) + 3;
                minMax[0] = Math.min(minMax[0], fileMinMax[col][0]);
                minMax[1] = Math.max(minMax[1], fileMinMax[col][1]);
            }
        } catch (Exception e) {
            // Rethrows any failure unchecked, keeping only its message, since this method declares
            // no exceptions.
            throw new IllegalStateException(e.getMessage());
        }
        // With no shown elements the range stays inverted and is reported as 0 to 0.
        if (minMax[0] > minMax[1]) {
            minMax[0] = 0.0;
            minMax[1] = 0.0;
        }
        return minMax;
    }

    public String[] getUnitsForCurrentVariables() throws Exception {
        String[] units = reader().getVariableUnitsFromFile();
        Array shown = shownVolumeElements();
        // The array has one slot per active variable, at least one. Slot 0 holds the unit of the
        // first shown element's column, or the empty string when no element is shown.
        String[] result = new String[Math.max(1, activeVariables.size())];
        result[0] = shown.size() > 0 ? units[columnFor(shown.at(0))] : "";
        return result;
    }

    public boolean isPointData() {
        return false;
    }

    public boolean isGriddedData() {
        return false;
    }

    /**
     * Values belong to parcel polygons, so the data is reported only as area data.
     */
    public boolean isAreaData() {
        return true;
    }

    public boolean isRegularData() {
        return false;
    }

    public void setTimeSlice(long t) {
        // Takes a time on the same scale that getSliceBounds reports for T.
        currentTime = t;
    }

    /** The data are areas: there is no x slice */
    public void setXSlice(double x) {
    }

    /** The data are areas: there is no y slice */
    public void setYSlice(double y) {
    }

    /** The data are areas: there is no z slice */
    public void setZSlice(double z) {
    }

    /**
     * X (250) or Y (251): double[]{min, max} over all parcels; T (253):
     * long[]{start, end} of the results file in ms
     */
    public Object getSliceBounds(int dim) throws Exception {
        // The time bounds come from the first reader.
        if (dim == T) {
            return new long[] {reader().getStartingTime(), reader().getEndingTime()};
        }
        if (dim != X && dim != Y) {
            throw new IllegalArgumentException("No slice bounds for dimension " + dim);
        }
        double[] bounds = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        // The X and Y bounds span every element with a parcel, not just the current type, so the
        // extent does not change when the type changes.
        Array parcels = getBaseLayer();
        for (int i = 0; i < parcels.size(); i++) {
            Array vertices = (Array) parcels.at(i);
            for (int j = 0; j < vertices.size(); j++) {
                Point p = (Point) vertices.at(j);
                double v = dim == X ? p.x() : p.y();
                bounds[0] = Math.min(bounds[0], v);
                bounds[1] = Math.max(bounds[1], v);
            }
        }
        return bounds;
    }

    /**
     * T (253): the time step of the results file in ms
     */
    public Object getSliceInterval(int dim) {
        // Boxed as a Long for T; every other dimension gets null.
        return dim == T ? new Long(reader().getTimeStepInterval()) : null;
    }

    /**
     * Parcels (vertex Arrays) of all the volume elements
     */
    public Array getBaseLayer() throws Exception {
        Array parcels = new Array();
        for (int i = 0; i < volumeElements.size(); i++) {
            parcels.add(((VerticalSidedVolumeElement) volumeElements.at(i)).getParcel().getVertices());
        }
        return parcels;
    }

    public boolean hasBaseLayer() {
        // True when at least one element with a parcel was found at construction.
        return volumeElements.size() > 0;
    }

    public void addOverlayFile(String fileName) {
        overlayFiles.add(fileName);
        // The file joins both lists: the full list, used for rebuilding, and the queue of files
        // the overlay has not yet read.
        unreadOverlayFiles.add(fileName);
    }

    public void removeOverlayFile(String fileName) {
        overlayFiles.remove(fileName);
        // Dropping the overlay and requeueing every remaining file makes the next getOverlay
        // rebuild it without the removed file.
        overlay = null;
        unreadOverlayFiles = new Array(overlayFiles);
    }

    /**
     * A JLooxOverlay holding the overlay files added
     */
    public Overlay getOverlay() throws Exception {
        // The overlay is created on first use, or again after a removal.
        if (overlay == null) {
            overlay = new JLooxOverlay();
        }
        if (unreadOverlayFiles.size() > 0) {
            String[] files = new String[unreadOverlayFiles.size()];
            unreadOverlayFiles.copyTo(files);
            // The queue is cleared before the read, so the files handed over here are not queued
            // again even if reading them throws.
            unreadOverlayFiles.clear();
            overlay.read(files);
        }
        return overlay;
    }
}
