/*
 * Reads one calendar field of the context's simulation time and works out how long that reading
 * holds, so callers can reuse the value until the field next changes. The calendar comes from the
 * scenario when there is one, otherwise it is the default calendar. It is cloned before being
 * reset and rolled forward.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

import java.util.Calendar;
import java.util.Date;

/**
 * A field of the simulation time: time.year, time.month (1 to 12),
 * time.day (of the month), time.hour (0 to 23), time.minute, time.second
 * or time.julianDate (day of the year, 1 to 366).  The fields are read in
 * the scenario's time zone when the context has a scenario.
 */
public class ASTTime extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTTime( int id ) { super(id); }
  public ASTTime( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /** Which field, as a token kind of ParserConstants; set by the parser. */
  int kind;

  public String toString() { return "time."+ParserConstants.tokenImage[kind]; }

  /** Calendar fields from the coarsest to the finest. */
  private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH,
      Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
      Calendar.SECOND, Calendar.MILLISECOND };

  /**
   * The value stays valid until the field next changes, that is until one
   * millisecond before the start of the next year, month, day, hour, minute
   * or second.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    Date time = source.getSimulationTime();
    // A context built only with an initiator has no time until setTime is called, so evaluating
    // then fails.
    if (time == null)
      throw new InvalidPropertyValueException( toString()+" needs a simulation time." );
    Scenario scenario = source.getScenario();
    // Cloned because the code below sets and adds fields; the scenario's own calendar stays
    // unchanged.
    Calendar calendar = (Calendar)(scenario == null ? Calendar.getInstance()
                                                    : scenario.getCalendar()).clone();
    calendar.setTime( time );
    int level;
    switch (kind) {
    case ParserConstants.YEAR:   level = 0; break;
    case ParserConstants.MONTH:  level = 1; break;
    // Day of year changes at the same midnight as day of month, so both use the day level.
    case ParserConstants.DAY:
    case ParserConstants.JDATE:  level = 2; break;
    case ParserConstants.HOUR:   level = 3; break;
    case ParserConstants.MINUTE: level = 4; break;
    // Any other kind is treated as seconds.
    default:                     level = 5; break;
    }
    if (kind == ParserConstants.JDATE)
      result.value = calendar.get( Calendar.DAY_OF_YEAR );
    else if (kind == ParserConstants.MONTH)
      result.value = calendar.get( Calendar.MONTH ) + 1;
    else
      result.value = calendar.get( FIELDS[level] );
    // Worked case for time.minute at 14:37:25.300: level 4, value 37. Seconds and milliseconds go
    // to 0, giving 14:37:00.000. One minute is added to reach 14:38:00.000, so the value is valid
    // until 14:37:59.999.
    for (int i = level + 1; i < FIELDS.length; i++)
      calendar.set( FIELDS[i], calendar.getActualMinimum( FIELDS[i] ) );
    calendar.add( FIELDS[level], 1 );
    result.lastValidTime = calendar.getTime().getTime() - 1;
  }

  public boolean equals( Object obj )
  {
    return super.equals(obj) && ((ASTTime)obj).kind == kind;
  }
} // class ASTTime
