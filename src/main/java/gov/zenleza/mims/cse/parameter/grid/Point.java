/*
 * Serializable 2D coordinate with an integer unit code, METERS (0) or DEGREES (1); a
 * default-constructed point sits at 0,0 in meters because the fields start at zero.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.util.ObjectCloner;

import java.io.Serializable;

public class Point implements Serializable, Cloneable
{
    public static final int METERS = 0;
    public static final int DEGREES = 1;

    int units;

    double x;
    double y;

    static final long serialVersionUID = 1L;

    public Point()
    {
    }

    public Point(double startX, double startY, int start)
    {
        x = startX;
        y = startY;

        units = start;
    }

    public double getX()
    {
        return x;
    }

    public void setX(double x)
    {
        this.x = x;
    }

    public double getY()
    {
        return y;
    }

    public void setY(double y)
    {
        this.y = y;
    }

    public static String getUnitString(int units)
    {
        if (units == METERS)
        {
            return "meter";
        }
        else if (units == DEGREES)
        {
            return "degree";
        }
        else
        {
            // Any code other than the two constants yields this fallback text rather than an
            // exception.
            return "these are weird";
        }
    }

    public int getUnits()
    {
        return units;
    }

    public void setUnits(int newUnits)
    {
        units = newUnits;
    }

    /**
     * Every unit code except DEGREES counts as Cartesian, unknown codes included.
     */
    public boolean IsCartesian()
    {
        boolean returnBoolean = false;
        if (units != DEGREES)
        {
            returnBoolean = true;
        }
        return returnBoolean;
    }

    /**
     * Produces, for (10, 20) in meters, "10.0,20.0 Type0 " with a trailing space.
     */
    public String toString()
    {
        StringBuffer returnBuff = new StringBuffer();
        returnBuff.append(getX());
        returnBuff.append(",");
        returnBuff.append(getY());
        returnBuff.append(" Type");
        returnBuff.append(getUnits());
        returnBuff.append(" ");
        return returnBuff.toString();
    }


    /**
     * Copies through ObjectCloner.deepCopy and rethrows any failure as CloneNotSupportedException.
     */
    public synchronized Object clone() throws CloneNotSupportedException
    {
        try
        {
            return (Point) ObjectCloner.deepCopy(this);
        }
        catch(Exception e)
        {
            throw new CloneNotSupportedException(e.toString());
        }
    }
}
