package org.selralio.azahar.util;

/**
 * Represents an instant in a 24 hour day.
 */
public final class Time implements Comparable
{
  public static final int SECONDS = 1;
  public static final int MINUTES = 2;
  public static final int HOURS = 3;
  
  private static final String DELIMITER = ":";
  
  private final int hour;
  private final int minute;
  private final int second;

  public Time( int hour, int min)
  {
    this( hour, min, 0);
  }
  
  public Time( final int hour, final int minute, final int second)
  {
    // The constructor and fromMillis allow hours of 24 or more, but add always wraps its result to
    // 0..23.
    checkArgument( "hour", hour, 0, Integer.MAX_VALUE);  // Hour may be 24 or more
    checkArgument( "minute", minute, 0, 59);
    checkArgument( "second", second, 0, 59);
    
    this.hour = hour;
    this.minute = minute;
    this.second = second;
  }

  public Time add( final int field, int amount)
  {
    int second = this.second;
    int minute = this.minute;
    int hour = this.hour;

    switch (field)
    {
      // With no breaks, the carry from seconds flows into minutes and then into hours.
      case Time.SECONDS :
      {
        second = second + amount;
        amount = second / 60;
        second = second % 60;
        // Java's % keeps the sign of the dividend, so a negative result borrows: second 10 plus
        // -30 is -20, which becomes 40 with one minute borrowed.
        if (second < 0)
        {
          second += 60;
          amount--;
        }
      }
      case Time.MINUTES :
      {
        minute = minute + amount;
        amount = minute / 60;
        minute = minute % 60;
        if (minute < 0)
        {
          minute += 60;
          amount--;
        }
      }
      case Time.HOURS :
      {
        break;
      }
      default :
      {
        throw new IllegalArgumentException( "wrong 'field': " + field);
      }
    }
    hour = hour + amount;
    // Wraps to 0..23, so 23:30 plus 45 minutes gives 00:15.
    hour = hour % 24;
    if (hour < 0)
    {
      hour += 24;
    }

    return new Time( hour, minute, second);
  }

  /**
   * Returns the hour.
   * 
   * @return The hour.
   */
  public int getHour()
  {
    return hour;
  }

  /**
   * @return The minute.
   */
  public int getMinute()
  {
    return minute;
  }

  /**
   * @return The second.
   */
  public int getSecond()
  {
    return second;
  }

  /**
   * Returns the millisecond difference between this instance and midnight.
   *
   * @return Milliseconds from midnight.
   */
  public long toMillis()
  {
    long seconds = getSecond();
    seconds += getMinute() * 60;
    seconds += getHour() * 60 * 60;
    
    return seconds * 1000;
  }

  public int compareTo( Object another)
  {
    Time timeB = (Time) another;
    
    int cmp = hour - timeB.hour;
    if (cmp == 0)
    {
      cmp = minute - timeB.minute;
      if (cmp == 0)
      {
        cmp = second - timeB.second;
      }
    }
    return cmp;
  }

  public boolean equals( Object obj)
  {
    if (obj instanceof Time)
    {
      Time timeB = (Time) obj;
      // Agrees with hashCode, since both use all three fields.
      if (compareTo( timeB) == 0)
      {
        return true;
      }
      return false;
    }
    return false;
  }

  public static Time fromMillis( final String millisTime)
  {
    long value = Long.parseLong( millisTime);
    return fromMillis( value);
  }

  public static Time fromMillis( long millisTime)
  {
    // Milliseconds below a second are dropped and hours are not wrapped, so 90,000,000 ms gives
    // 25:00:00.
    long value = millisTime / 1000;
    
    int second = (int) (value % 60);
    
    value /= 60;
    int minute = (int) (value % 60);
    
    int hour = (int) (value / 60);
    
    return new Time( hour, minute, second);
  }
  
  /**
   * @return A hash code for this time.
   */
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + hour;
    result = prime * result + minute;
    result = prime * result + second;
    return result;
  }

  /**
   * Parse a time represented as an String using the delimiter :, when seconds
   * are present.
   * @param strTime the time represented as an String.
   * @return Time object or null if the parse is wrong
   */
  public static Time parseTime(String strTime)
  {
    Time res = null;
    String[] splitTime = Strings.split(strTime, DELIMITER);
    if (splitTime != null)
    {
      // Only two or three parts are accepted; any other count returns null. A non-numeric part
      // throws NumberFormatException instead of returning null.
      if (splitTime.length == 2)
      {
        res = new Time(Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]));
      }
      else if (splitTime.length == 3)
      {
        res = new Time(Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]),
                Integer.parseInt(splitTime[2]));
      }  
    }
    return res;
  }

  /**
   * Formats this time using ISO format: HH:MM:SS.
   * 
   * @return A string representing this instance.
   */
  public String toString()
  {
    return Strings.formatTime( hour, minute, second);
  }
  
  private static void checkArgument( String argName, int value, int min, int max)
  {
    if (value < min || value > max)
    {
      throw new IllegalArgumentException( argName + " (value=" + value + ") must be between " + min +
          " and " + max);
    }
  }
}
