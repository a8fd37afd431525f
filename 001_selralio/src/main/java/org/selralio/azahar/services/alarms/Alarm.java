package org.selralio.azahar.services.alarms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.util.Strings;

/**
 * Represents an "alarm". An alarm holds enabled/disabled week days, a time of day, a Picto
 * and a message composed by a sequence of Pictos. An alarm can also have an associated prealarm.
 *
 * Alarms can be converted to a string with toString and created back from it using parseAlarm.
 * All Alarm fields are accessed via getters and setters.
 */
public final class Alarm {

  private final String id;
  private String name;
  private final boolean[] days;
  private short hour;
  private short minute;
  private Picto picto;
  private final java.util.List message;

  private boolean usePrealarm;
  private int prealarmTime;

  public Alarm(String id) {
    days = new boolean[7];
    message = new ArrayList();
    if (id == null)
      throw new IllegalArgumentException("id cannot be null.");
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setName(String name) {
    if (name == null)
      throw new IllegalArgumentException("name cannot be null.");
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Enable (or disable) day of the week.
   * @param dayOfWeek The day of week in the range [1,7]; 1 is Sunday.
   * @param enabled <code>true</code> to enable.
   * @throws ArrayIndexOutOfBoundsException if dayOfWeek not in range [1,7].
   */
  public void setEnabled(int dayOfWeek, boolean enabled) {
    // Index 0 is Sunday, as in Calendar.DAY_OF_WEEK and the DAYS names used by AlarmFormat.
    days[dayOfWeek - 1] = enabled;
  }

  /**
   * Determine if day of the week is enabled.
   * @param dayOfWeek The day of week in the range [1,7]; 1 is Sunday.
   * @return <code>true</code> if enabled.
   * @throws ArrayIndexOutOfBoundsException if dayOfWeek not in range [1,7].
   */
  public boolean isEnabled(int dayOfWeek) {
    return days[dayOfWeek - 1];
  }

  public short getHour() {
    return hour;
  }

  public short getMinute() {
    return minute;
  }

  public void setTime (short hour, short minute) {
    // Both values are checked before either is stored, so a rejected call leaves the old time
    // intact.
    checkHourArgument(hour);
    checkMinuteArgument(minute);
    this.hour = hour;
    this.minute = minute;
  }

  public Picto getPicto() {
    return picto;
  }

  public void setPicto(Picto picto) {
    this.picto = picto;
  }

  public void setPicto(String pictoName) {
    picto = PictoBase.getInstance().getPicto(pictoName);
  }

  public Picto[] getMessage() {
    Picto[] result = new Picto[message.size()];
    message.toArray(result);
    return result;
  }

  public void setMessage(Picto[] message) {
    if (message == null)
      throw new IllegalArgumentException("message cannot be null.");
    this.message.clear();
    this.message.addAll(Arrays.asList(message));
  }

  public void addMessagePicto(Picto picto) {
    if (picto == null)
      throw new IllegalArgumentException("picto cannot be null");
    message.add(picto);
  }

  /**
   * Toggle the use of prealarm.
   * @param usePrealarm true to use prealarm.
   */
  public void setUsePrealarm(boolean usePrealarm) {
    this.usePrealarm = usePrealarm;
  }

  /**
   * Set the prealarm time.
   * @param milis the time in milliseconds before the alarm time at which the prealarm is triggered.
   */
  public void setPrealarmTime(int milis) {
    prealarmTime = milis;
  }

  /**
   * Get the time on which the alarm must be triggered.
   * @return the time (in milis since the epoch, see Calendar) when this configured alarm must be triggered.
   * @see Calendar
   */
  public long getNextTime() {
    return getNextTime(Calendar.getInstance());
  }

  /**
   * Get the time on which the alarm must be triggered, in the context of a day.
   * @return the time (in milis) when this configured alarm must be triggered, taking the given Calendar as base.
   * @see #getNextTime.
   */
  public long getNextTime(Calendar day) {
    if (day == null)
      throw new IllegalArgumentException();
    // Works on a copy so the caller's Calendar is left unchanged. The date comes from day and the
    // time of day from this alarm.
    Calendar result = (Calendar) day.clone();
    result.set(Calendar.HOUR_OF_DAY, hour);
    result.set(Calendar.MINUTE, minute);
    result.set(Calendar.SECOND, 0);
    result.set(Calendar.MILLISECOND, 0);
    // Calendar.add normalizes, so a prealarm longer than the time since midnight moves the result
    // into the previous day.
    if (usePrealarm)
      result.add(Calendar.MILLISECOND, -prealarmTime);
    // Day indexes run from 0 (Sunday) to 6, matching days[] and Calendar.DAY_OF_WEEK minus one.
    // When the base time of day is not earlier than the alarm time, including an exact tie, the
    // search starts tomorrow. Example: base Wednesday 10:00 (alarmBase 3), alarm 08:30 with Monday
    // and Friday enabled: 10:00 is later, so extraDays starts at 1; index 4 (Thursday) is off and
    // index 5 (Friday) is on, giving Friday 08:30. If only today's day is enabled and its time has
    // passed, extraDays reaches 7, one week ahead.
    int alarmBase = day.get(Calendar.DAY_OF_WEEK) - 1;
    // Days the prealarm moved the result back, modulo a week; the date is then taken from day again.
    int shift = (alarmBase + 1 - result.get(Calendar.DAY_OF_WEEK) + 7) % 7;
    result.set(Calendar.YEAR, day.get(Calendar.YEAR));
    result.set(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR));
    int extraDays = compareDayTimes(day, result) < 0 ? 0 : 1;
    while (!days[(alarmBase + extraDays + shift)%7])
      if (++extraDays > 7)
        throw new IllegalStateException("no day enabled");
    result.add(Calendar.DAY_OF_YEAR, extraDays);
    return result.getTimeInMillis();
  }

  /**
   * Compares only the time of day, ignoring date and milliseconds. The result is negative when
   * cal1 is earlier and zero when both match to the second.
   */
  private static int compareDayTimes(Calendar cal1, Calendar cal2) {
    int result;
    result = cal1.get(Calendar.HOUR_OF_DAY) - cal2.get(Calendar.HOUR_OF_DAY);
    if (result == 0) {
      result = cal1.get(Calendar.MINUTE) - cal2.get(Calendar.MINUTE);
    }
    if (result == 0) {
      result = cal1.get(Calendar.SECOND) - cal2.get(Calendar.SECOND);
    }
    return result;
  }

  /**
   * Generate a string representation of this Alarm.
   */
  public String toString() {
    return new AlarmFormat().format(this);
  }

  /**
   * Generates new Alarm from string representation.
   */
  public static Alarm parseAlarm(String string) {
    return new AlarmFormat().parse(string);
  }

  /**
   * Responsible for alarms formatting and parsing.
   */
  private static class AlarmFormat {

    private static final String HEAD = "ALARM";
    private static final String[] DAYS =
      { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    /**
     * Generate the string representation of an Alarm, with format ALARM[ID]{name;hour:minute;days;picto;message}
     * @param alarm the Alarm to format.
     */
    public String format(Alarm alarm) {
      StringBuffer sb = new StringBuffer();
      // Nothing is escaped, so the id must not contain '{' and the name must not contain ';', or
      // the text won't parse back. The time is written unpadded, e.g. 8:5. picto must be set,
      // since its name is read here.
      sb.append(HEAD).append(alarm.id).append('{');
      sb.append(alarm.getName()).append(';');
      sb.append(alarm.hour).append(':').append(alarm.minute).append(';');
      appendDays(sb, alarm).append(';');
      sb.append(alarm.picto.getName()).append(';');
      appendMessage(sb, alarm).append('}');
      return sb.toString();
    }

    /**
     * Parses a String and generates an Alarm.
     * @param string The string representation of an Alarm: ALARM[ID]{
     * name;hour:minute;[Sun,Mon...];PictoName;[picto0,pictoi...]}
     */
    public Alarm parse(String string) {
      checkStringArgument(string);
      checkHead(string);
      string = string.substring(HEAD.length());
      int openBracketIndex = string.indexOf('{');
      int closeBracketIndex = string.lastIndexOf('}');
      checkBrackets(openBracketIndex, closeBracketIndex, string);
      // The id is everything between the head and the first '{', possibly empty. The closing brace
      // must be the last character (see checkBrackets).
      String id = string.substring(0, openBracketIndex);
      Alarm alarm = new Alarm(id);
      string = string.substring(openBracketIndex + 1, closeBracketIndex);
      // Pad a trailing separator so the last (empty) field is kept by split.
      if (string.endsWith(";"))
        string = string + ' ';
      String[] atts = Strings.split(string,";");
      if (atts.length != 5)
        parseError(4, string);
      alarm.setName(atts[0]);
      parseTime(alarm, atts[1]);
      parseDays(alarm, atts[2]);
      alarm.setPicto(atts[3]);
      if (alarm.getPicto() == null)
        parseError(PARSE_ERROR_WRONG_PICTO, atts[3]);
      // trim drops the space added for a trailing ';'.
      parseMessage(alarm, atts[4].trim());
      return alarm;
    }

    private StringBuffer appendDays(StringBuffer sb, Alarm alarm) {
      for (int i = 0; i < DAYS.length; i++) {
        if (alarm.days[i])
          sb.append(DAYS[i]).append(',');
      }
      // Checks the last character rather than counting days. With no day enabled the last
      // character is the ';' before this field, which must stay, so the days field is written
      // empty.
      if (sb.charAt(sb.length()-1) == ',')
        sb.setLength(sb.length()-1);
      return sb;
    }

    private StringBuffer appendMessage(StringBuffer sb, Alarm alarm) {
      Picto[] message = alarm.getMessage();
      for (int i = 0; i < message.length; i++) {
        sb.append(message[i].getName()).append(',');
      }
      if (message.length > 0)
        sb.setLength(sb.length() - 1);
      return sb;
    }

    private void parseTime(Alarm alarm, String time) {
      int colonIndex = time.indexOf(':');
      // Any failure is reported as a time format error: a missing colon, a non-number, or an
      // out-of-range value rejected by setTime.
      try {
        alarm.setTime(
          Short.parseShort(time.substring(0, colonIndex)),
          Short.parseShort(time.substring(colonIndex + 1)));
      }
      catch (Exception e) {
        parseError(5, time);
      }
    }

    private void parseDays(Alarm alarm, String string) {
      String[] days = Strings.split(string,",");
      int index = 0;
      int i = 0;
      // Walks DAYS once, so listed names must be in week order Sun..Sat, spelled exactly and
      // without repeats. "Mon,Sun" enables Monday, never matches Sun afterwards, and fails because
      // one name is left over.
      for (; i < days.length && index < DAYS.length; index++) {
        if (DAYS[index].equals(days[i])) {
          alarm.setEnabled(index + 1, true);
          i++;
        }
      }
      if (index == DAYS.length && i < days.length)
        parseError(6, string);
    }

    private void parseMessage(Alarm alarm, String string) {
      String[] pictos = Strings.split(string,",");
      for (int i = 0; i < pictos.length; i++) {
        // One unknown name rejects the whole string, and the partly filled alarm is discarded.
        Picto picto = PictoBase.getInstance().getPicto(pictos[i]);
        if (picto != null)
          alarm.addMessagePicto(picto);
        else
          parseError(7, string);
      }
    }

    private static final int PARSE_ERROR_NULL_STRING = 1;
    private static final int PARSE_ERROR_WRONG_HEAD = 2;
    private static final int PARSE_ERROR_BRACKETS = 3;
    private static final int PARSE_ERROR_WRONG_FORMAT = 4;
    private static final int PARSE_ERROR_WRONG_TIME_FORMAT = 5;
    private static final int PARSE_ERROR_WRONG_DAYS_FORMAT = 6;
    private static final int PARSE_ERROR_WRONG_PICTO = 7;
    private static void parseError(int error) {
      parseError(error, null);
    }

    /**
     * Never returns: every path throws IllegalArgumentException, which is why callers carry on
     * without an else.
     */
    private static void parseError(int error, String string) {
      String msg;
      switch (error) {
        case PARSE_ERROR_NULL_STRING:
          msg = "string cannot be null";
          break;
        case PARSE_ERROR_WRONG_HEAD:
          msg = new StringBuffer("string must begin with ").append(HEAD).append(": ").append(string).toString();
          break;
        case PARSE_ERROR_BRACKETS:
          msg = new StringBuffer("brackets not found or brackets found in an inappropriate order: ").append(string).toString();
          break;
        case PARSE_ERROR_WRONG_TIME_FORMAT:
          msg = new StringBuffer("wrong time format: ").append(string).toString();
          break;
        case PARSE_ERROR_WRONG_DAYS_FORMAT:
          msg = new StringBuffer("wrong days format: ").append(string).toString();
          break;
        case PARSE_ERROR_WRONG_PICTO:
          msg = new StringBuffer("picto not found: ").append(string).toString();
          break;
        case PARSE_ERROR_WRONG_FORMAT:
        default:
          msg = new StringBuffer("wrong format: ").append(string).toString();
      }
      throw new IllegalArgumentException(msg);
    }

    private static void checkStringArgument(String string) {
      if (string == null)
        parseError(PARSE_ERROR_NULL_STRING);
    }

    private static void checkHead(String string) {
      if (!string.startsWith(HEAD)) {
        String msg = new StringBuffer("string must begin with ").append(HEAD).append(". string=").append(string).toString();
        throw new IllegalArgumentException(msg);
      }
    }

    private static void checkBrackets(int openBracketIndex, int closeBracketIndex, String string) {
      if (openBracketIndex < 0 || closeBracketIndex < 0
          || closeBracketIndex != string.length() - 1) {
        parseError(PARSE_ERROR_BRACKETS, string);
      }
    }
  }

  private static void checkHourArgument(short hour) {
    if (hour < 0 || hour > 23) {
      String msg = new StringBuffer("hour must hold 0<=hour<=23. hour=").append(hour).toString();
      throw new IllegalArgumentException(msg);
    }
  }
  private static void checkMinuteArgument(short minute) {
    if (minute < 0 || minute > 59) {
      String msg = new StringBuffer("minute must hold 0<=minute<=59. minute=").append(minute).toString();
      throw new IllegalArgumentException(msg);
    }
  }
}
