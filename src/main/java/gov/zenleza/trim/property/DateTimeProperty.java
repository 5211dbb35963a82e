package gov.zenleza.trim.property;

import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * This class represents a date-time property.  The date format is defined by
 * the static format string DateTimeProperty.dateFormatString, MM/dd/yyyy HH:mm:ss z.
 */
public class DateTimeProperty extends Property {
    /**
     * Generated Version ID for serialization; must be changed if
     * a significant change occurs to any subclass
     */
    static final long serialVersionUID = 1L;

    Date value = null;
    /**
     * This is public, static and non-final. The formatters below copy the pattern when they are
     * created, so reassigning it affects only formatters made later.
     */
    public static String dateFormatString = "MM/dd/yyyy HH:mm:ss z";
    /**
     * This formatter is not serialized; readObject rebuilds it.
     */
    transient SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(dateFormatString);

    String timeZone = null;

    /**
     * This fallback keeps the JVM default zone and default leniency. It is used when the
     * zone-aware parse fails.
     */
    private transient SimpleDateFormat noTimeZoneSetFormatter = new SimpleDateFormat(dateFormatString);

    /**
     * Formatter which is used to display dates to the user.
     */
    public static SimpleDateFormat publicDateTimeFormatter =
        new SimpleDateFormat(dateFormatString);
    static {
        TimeZone tz = TimeZone.getTimeZone("EST");
        // Only the raw offset is kept. A SimpleTimeZone built this way has no daylight rules, so
        // displayed times never shift for summer time.
        SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
        publicDateTimeFormatter.setTimeZone(stz);
    }

    /**
     * Create an DateTimeProperty with the given qualifier
     * and property type.
     * @param qualifier qualifier for this property
     * @param propertyType the PropertyType of this Property
     */

    public DateTimeProperty(String qualifier, PropertyType propertyType) {
        super(qualifier, propertyType);
        // The stored zone name is always "EST". Zones parsed from values change the formatter but
        // never this field.
        timeZone = "EST";
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
        dateTimeFormatter.setTimeZone(stz);
        dateTimeFormatter.setLenient(false);
        String defaultValue = propertyType.getDefaultAsString();
        if(defaultValue.length() > 0) {
            try {
                // The first parse rejects malformed text before the formatter's zone is changed.
                // The second parse then reads the text again under the zone named in it.
                Date newVal = dateTimeFormatter.parse(defaultValue);
                setTimeZone(dateTimeFormatter, defaultValue);
                newVal = dateTimeFormatter.parse(defaultValue);
                setValue(newVal);

            }
            catch(Exception exc) {
                DebugHelper.printThrowable(exc);

                // Any failure, including a bad default or an unknown zone, surfaces as
                // IllegalArgumentException carrying only the original message.
                throw new IllegalArgumentException(exc.getMessage());
            }
        }
    }

    /**
     * @return the String value for this property.
     */
    public String toString() {
        return name + ": " + qualifier + ": " + description + ": " + value;
    }

    /**
     *
     * @param plural whether the name should be in "plural" form
     * @return the class name of this Property
     */
    public String getReadableClassName(boolean plural) {
        return plural ? "Date-Time Properties": "Date-Time Property";
    }

    private void setValue(Date newValue) {
        setFlagsBit(IS_SET, true);
        value = newValue;
    }

    public Property cloneAndSetUnitsName(String unitsName) {
        return null;
    }

    /**
     * Clone the entire property and then set the value so that further change to
     * to the underlying property type does not affect this property.  Parses
     * the newValue as a Date and then calls clone and sets value
     * for a property using that Date.
     *
     * @param newValue a string containing the Date-Time to be parsed and used for
     * the value of the property
     *
     * @return new property  that has a clone of the current property's value, formula,
     * and definition except that the value is set according to newValue.
     *
     */

    public Property cloneAndSetValue(String newValue)
    throws InvalidPropertyValueException {
         DateTimeProperty newObject = null;
         Date newVal = null;

         try {
             // This mutates this property's own formatter zone before the clone is made, so
             // getTimeZone on this object reflects the last value parsed.
             newVal = dateTimeFormatter.parse(newValue);
             setTimeZone(dateTimeFormatter, newValue);
             newVal = dateTimeFormatter.parse(newValue);
         }
         catch(ParseException parseExc) {
             // Only ParseException reaches this fallback. An unknown zone makes setTimeZone throw
             // InvalidPropertyValueException, which propagates without a retry.
             try {
                 newVal = noTimeZoneSetFormatter.parse(newValue);
             }
             catch(ParseException parseExc2) {
                 throw new InvalidPropertyValueException(
                         "Cannot set Date Time Property " + name + " to " + newValue +
                         ".\n\nThe Date/Time must have the form " +
                         dateTimeFormatter.toPattern() + " " +
                         "where z is an valid time zone."
                 );
             }
         }

         try {
             newObject = (DateTimeProperty) super.clone();
             newObject.setValue(newVal);
         }
         catch(CloneNotSupportedException exc) {
             DebugHelper.printThrowable(exc);
             DebugHelper.debugAssert(false);

         }

         return newObject;
    }

    /**
     * Not defined for a DateTimeProperty.
     * @exception InvalidPropertyValueException always thrown
     */
    public double getDouble(PropertiedObject owner, ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException
    {
        throw new InvalidPropertyValueException(getIPVEMessage("Double"));
    }

    /**
     * Not defined for a DateTimeProperty.
     * @exception InvalidPropertyValueException always thrown
     */
    public int getInt(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException
    {
        throw new InvalidPropertyValueException(getIPVEMessage("Integer"));
    }

    /**
     * Not defined for a DateTimeProperty.
     * @exception InvalidPropertyValueException always thrown
     */
    public long getLong(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException
    {
        throw new InvalidPropertyValueException(getIPVEMessage("Long"));
    }

    /**
     * Not defined for a DateTimeProperty.
     * @exception InvalidPropertyValueException always thrown
     */
    public boolean getBoolean(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException
    {
        throw new InvalidPropertyValueException(getIPVEMessage("Boolean"));
    }

    /**
     * @return the string value for this property.
     */
    public String getString(ValueContext context) {
        if(!isSet()) {
            return "<Unset>";
        }
        // This always formats in the shared EST formatter, regardless of the zone the value was
        // entered in.
        return publicDateTimeFormatter.format(value);
    }

    /**
     * Not defined for a DateTimeProperty.
     * @exception InvalidPropertyValueException always thrown
     */
    public Category getCategory(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        throw new InvalidPropertyValueException(getIPVEMessage("Category"));
    }

    public Date getDate(ValueContext context)
    throws InvalidPropertyValueException, UnsetPropertyException {
        if(!isSet()) {
            throwUSPE();
        }
        return value;
    }

    /**
     * @return an empty string since Date-Time Properties do not have units
     */
    public String getUnitsName() {
        return "";
    }

    /**
     * @return a string constant for the data type
     */
    public String getDataType() {
        return "Date";
    }

    /**
     * The zone is taken as the text after the last space, or the whole string if there is none.
     * TimeZone.getTimeZone returns GMT for unknown IDs, so an ID mismatch means the zone was not
     * recognized.
     */
    public static boolean setTimeZone(SimpleDateFormat formatter,
            String dateString)
        throws InvalidPropertyValueException
    {
        String trimmedValue = dateString.trim();
        int lastSpace = trimmedValue.lastIndexOf(' ');
        String timeZoneString = trimmedValue.substring(lastSpace + 1);

        TimeZone tz = TimeZone.getTimeZone(timeZoneString);

        //if the time zone is not recognized then try it as a daylight time zone
        boolean isDaylightTZ = false;
        if(!tz.getID().equals(timeZoneString)) {
            // Every 'D' becomes 'S'. A text like "EDT" is retried as "EST", and the method returns
            // true if only that form is known.
            String newTimeZone = timeZoneString.replace('D', 'S');
            tz = TimeZone.getTimeZone(timeZoneString.replace('D', 'S'));
            if(!tz.getID().equals(newTimeZone)) {
                throw new InvalidPropertyValueException(
                        "The time zone specifed '" + timeZoneString + "' is not valid"
                );
            }
            //if day light time zone works then use it for the time Zone
            isDaylightTZ = true;
        }

        // Only the raw offset is kept, so a daylight zone gains no extra hour here.
        SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
        formatter.setTimeZone(stz);
        return isDaylightTZ;
    }

    public TimeZone getTimeZone()
    throws UnsetPropertyException
    {
        if(!isSet()) {
            throwUSPE();
        }
        // This reports the formatter's current zone: "EST", or the zone of the last value parsed
        // by this object.
        return dateTimeFormatter.getTimeZone();
    }

    /**
     * This changes only the formatter. The timeZone field is untouched, so the change is lost
     * after deserialization.
     */
    public void setTimeZone(TimeZone timeZone) {
        dateTimeFormatter.setTimeZone(timeZone);
    }

    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // The literal pattern is used here rather than dateFormatString. Leniency keeps its
        // default.
        dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        noTimeZoneSetFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        // The zone comes from the serialized timeZone field, which the constructor sets to "EST".
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        SimpleTimeZone stz = new SimpleTimeZone(tz.getRawOffset(), tz.getID());
        dateTimeFormatter.setTimeZone(stz);
    }


}
