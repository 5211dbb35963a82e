/*
 * Lambert conformal projection that keeps its four settings twice: as radians in fields and as
 * strings in a LabeledPair list. It performs no coordinate conversion itself. Each setter
 * validates, stores the angle, then calls resetParam so the list matches. export writes the line
 * format that MapProjectionFactory.createNewIOAPIMapProjection parses for code 2.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.cse.parameter.grid.BoundingBox;
import gov.zenleza.mims.cse.parameter.grid.Exporter;
import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

public class SimpleLambertConformalProjection extends SimpleMapProjection
    implements LambertConformalProjection {
    static final long serialVersionUID = 1;
    /**
     * Labels in pair-list order. initPairs, resetParam and setProjectionParameters all match these
     * exact strings.
     */
    static final ArrayList paramNames;

    static {
        paramNames = new ArrayList();
        paramNames.add("Secant Latitude South");
        paramNames.add("Secant Latitude North");
        paramNames.add("Central Longitude");
        paramNames.add("Central Latitude");
    }


    BoundingBox bounds = null;
    /**
     * The latitude fields hold radians; their getters convert back to degrees.
     */
    double secantLatSouth;
    double secantLatNorth;
    double centralLongitude;
    double centralLatitude;
    /**
     * Assigned only by initPairs and clone, so resetParam always finds all four labels.
     */
    private ArrayList pairs;

    public Object clone() throws CloneNotSupportedException {
        SimpleLambertConformalProjection projClone =
                (SimpleLambertConformalProjection) super.clone();

            // A new box with new corner Points keeps later edits to the clone's bounds away from
            // the original.
            if( bounds!=null ) {
                projClone.bounds = new BoundingBox();
                projClone.bounds.setLowerLeft(new Point(
                    bounds.getLowerLeft().getX(), bounds.getLowerLeft().getY(),
                    bounds.getLowerLeft().getUnits()));
                projClone.bounds.setUpperRight(new Point(
                    bounds.getUpperRight().getX(), bounds.getUpperRight().getY(),
                    bounds.getUpperRight().getUnits()));
            }
            // Fresh pair objects with the same labels and values make resetParam on the clone
            // touch only the clone's list.
            projClone.pairs = new ArrayList(pairs.size());
            for (int i = 0; i < pairs.size(); i++) {
                LabeledPair lp = (LabeledPair) pairs.get(i);
                LabeledPair lpClone = new LabeledPair(lp.getLabel(), "0.0");
                lpClone.setValue(lp.getValue());
                projClone.pairs.add(lpClone);
            }
            return projClone;
        }

    public ArrayList getParamNames() {
        return paramNames;
    }

    /**
     * Exactly four pairs are required. The first loop validates every pair and either gets true or
     * throws, so a bad label, non-number or out-of-range value rejects the whole list with no
     * field changed. The second loop applies each value by label, and isComplete turns true only
     * after all four succeed.
     */
    public void setProjectionParameters(ArrayList namedValuePairs) {
        if (namedValuePairs == null || namedValuePairs.size() != 4) {
            throw new IllegalArgumentException("Four parameters are " +
                "required to create a LambertConformal projection");
        }
        LabeledPair lp;
        for (int i = 0; i < namedValuePairs.size(); i++) {
            lp = (LabeledPair) namedValuePairs.get(i);
            if (!checkParamValue(lp.getLabel(), (String) lp.getValue()))
                return;
        }
        for (int i = 0; i < namedValuePairs.size(); i++) {
            lp = (LabeledPair) namedValuePairs.get(i);
            double centralValue = -99;
            try {
                centralValue = Double.parseDouble( (String) lp.getValue());
            }
            catch (Exception e) {
                throw new IllegalArgumentException( (String) lp.getValue() +
                    " is not a real number");
            }
            if (lp.getLabel().equals("Central Longitude")) {
                setCentralLongitude(centralValue);
            }
            else if (lp.getLabel().equals("Central Latitude")) {
                setCentralLatitude(centralValue);
            }
            else if (lp.getLabel().equals("Secant Latitude North")) {
                setSecantIntersectionLatitudeNorth(centralValue);
            }
            else if (lp.getLabel().equals("Secant Latitude South")) {
                setSecantIntersectionLatitudeSouth(centralValue);
            }
            else {
                throw new IllegalArgumentException(lp.getLabel() +
                    " is not a valid parameter for a UTM projection");
            }
            // The setter already stored Double.toString of the value. This call then restores the
            // caller's own string, so "-90" stays "-90" rather than "-90.0".
            resetParam( lp.getLabel(), lp.getValue() );
        }
        isComplete=true;

    }

    /**
     * Resets the value of <code>label</code> to the value <code>value</code>
     * @param label the name of the parameter
     * @param value the value of the parameter
     */
    private void resetParam(String label, Object value) {
        // Updates only the first pair with a matching label; an unknown label changes nothing and
        // raises no error.
        boolean found = false;
        LabeledPair lp;
        for( int i=0; i<pairs.size() && !found; i++ ) {
            lp = (LabeledPair) pairs.get(i);
            if( lp.getLabel().equals(label) ) {
                lp.setValue(value);
                found=true;
            }

        }
    }
    /**
     * Returns the live list. Editing its values changes the reported parameters but not the angle
     * fields.
     */
    public ArrayList getProjectionParameters() {
        return pairs;
    }

    /**
     * The value is parsed first, so a non-number throws before the label is looked at. Longitudes
     * must lie in [-180, 180), latitudes in [-90, 90), and any other label throws.
     */
    public boolean checkParamValue(String paramName, String value) {
        double d = 0;
        try {
            d=Double.parseDouble(value);
        } catch(Exception e) {
            throw new IllegalArgumentException(value+" is not a real number");
        }
        if (paramName.equals("Central Longitude")) {
            if( d>=180 || d<-180 ) throw new IllegalArgumentException(
                "A central longitude must be between -180 and 180");
            return true;
        }
        else if (paramName.equals("Central Latitude") ||
                 paramName.equals("Secant Latitude North") ||
                 paramName.equals("Secant Latitude South")) {
            if( d>=90 || d<-90 ) throw new IllegalArgumentException(
                "A latitude must be between -90 and 90");
            return true;
        }
        else {
            throw new IllegalArgumentException(paramName +
                " is not a valid a valid parameter for a " +
                "LambertConformal projection");
        }
    }

    /**
     * Returns a string suitable for naming this projection.
     */
    public String getAbbreviationString() {
        // Builds "LAM_", the rounded absolute central longitude with E or W, then central latitude
        // and the north and south secant latitudes. For longitude -97.3, latitude 40, north 45 and
        // south 33, 97.3 + 0.5 truncates to 97, giving LAM_97W404533.
        double centLon = getCentralLongitude();
        String ew;
        if( centLon < 0 ) {
            centLon = -centLon;
            ew = "W";
        } else
            ew = "E";
        return "LAM_" + (int) (centLon + 0.5) + ew + ( (int) (getCentralLatitude()
            + 0.5)) + ( (int) (getSecantIntersectionLatitudeNorth() + 0.5)) +
            ( (int) (getSecantIntersectionLatitudeSouth() + 0.5));
    }

    public String getProjectionFamilyName() {
        return "Lambert Conformal";
    }


    /**
     * The ellipsoid is set before the pair list is created, and every pair starts at "0.0".
     */
    public SimpleLambertConformalProjection(Ellipsoid ellipsoid) {
        super("");
        isComplete = false;
        this.ellipsoid = ellipsoid;
        this.setEllipsoid( ellipsoid );
        initPairs();
    }

    /**
     * Range-checks both arguments and sets the point's units to meters. Every call then throws
     * IllegalArgumentException.
     */
    public void latLonToProjection(double latitude, double longitude,
                                   Point point) {
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("Invalid latitude - " + latitude);
        }
        if (longitude > 180 || longitude<-180) {
            throw new IllegalArgumentException("Invalid longitude - " +
                                               longitude);
        }
        point.setUnits( Point.METERS );
        throw new IllegalArgumentException("Lambert coordinate conversions not " +
                                           "supported without JLoox plugin");
    }

    public void projectionToLatLon(double x, double y, Point point) {
        throw new IllegalArgumentException("Lambert coordinate conversions not " +
                                           "supported without JLoox plugin");
    }

    /**
     * Any unit other than Point.METERS throws, leaving units unchanged.
     */
    public void setProjectionUnits(int units) {
        if( units != Point.METERS )
            throw new IllegalArgumentException("Units for LambertConformal " +
                "projections can only be meters");
        this.units = units;
    }

    public double getCentralLatitude() {
        return Math.toDegrees(centralLatitude);
    }

    /**
     * The bounds are inclusive. Setting 40 stores about 0.698 radians and records "40.0" in the
     * pair list.
     */
    public void setCentralLatitude(double value) {
        if( value<-90 || value>90 )
            throw new IllegalArgumentException(
                "A central latitude must be between -90 and +90");

        centralLatitude = Math.toRadians(value);
        resetParam("Central Latitude", Double.toString(value));
    }

    public double getSecantIntersectionLatitudeNorth() {
        return Math.toDegrees(secantLatNorth);
    }

    public void setSecantIntersectionLatitudeNorth(double value) {
        if( value<-90 || value>90 )
            throw new IllegalArgumentException(
                "A secant latitude must be between -90 and +90");
        secantLatNorth = Math.toRadians(value);
        resetParam("Secant Latitude North", Double.toString(value));
    }

    public double getSecantIntersectionLatitudeSouth() {
        return Math.toDegrees(secantLatSouth);
    }

    public void setSecantIntersectionLatitudeSouth(double value) {
        if( value<-90 || value>90 )
            throw new IllegalArgumentException(
                "A secant latitude must be between -90 and +90");
        this.secantLatSouth = Math.toRadians(value);
        resetParam("Secant Latitude South", Double.toString(value));
    }
    /**
     * One pair per name, in paramNames order, so getProjectionParameters lists all four labels
     * before any setter runs.
     */
    private void initPairs() {
        pairs = new ArrayList(paramNames.size());
        LabeledPair lp = null;
        for (int i = 0; i < paramNames.size(); i++) {
            lp = new LabeledPair( (String) paramNames.get(i), "0.0");
            pairs.add(lp);
        }
    }

    /**
     * The superclass stores the value; this override only mirrors it into the pair list.
     */
    public void setCentralLongitude(double value) {
        super.setCentralLongitude(value);
        resetParam("Central Longitude", Double.toString(value));
    }
    /**
     * Only the IO/API case is handled; any other export type throws.
     */
    public String export(int exportType) throws Exception {
        StringBuffer retStr = new StringBuffer();
        switch(exportType) {
        case 52417: // IO/API export
            retStr.append("'"+Exporter.check(getName())+"'"+Exporter.END_LINE);
            StringBuffer tempStr = new StringBuffer();
            // Same order the factory parses for code 2: south, north, central longitude twice,
            // then central latitude. The numbers go through the inherited numberFormatter.
            tempStr.append("2, "+
                    numberFormatter.format( getSecantIntersectionLatitudeSouth()
                            )+", "+
                    numberFormatter.format( getSecantIntersectionLatitudeNorth()
                            )+", "+
                    numberFormatter.format( getCentralLongitude() )+", "+
                    numberFormatter.format( getCentralLongitude() )+", "+
                    numberFormatter.format( getCentralLatitude() ) +
                    Exporter.END_LINE);

            // E exponents become D, and the factory parser turns them back into E when reading.
            String s=Exporter.replaceEwithD( tempStr.toString() );
            retStr.append(s);
            return retStr.toString();
        default:
            throw new Exception( "Export type not known" );
        }
    }
}
