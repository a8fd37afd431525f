package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.util.Time;

/**
 * DayTime condition. Tells the View that the value of a
 * parameter must select specific hours or particular day times.
 *
 * <p>
 * This condition has a string referent indicating whether this
 * parameter must select specific hours in the day or particular
 * day times.</p>
 *
 */
public class DayTime extends Bound {

    /**
     * String constant for referent 'seconds'. See the description of
     * this class for more information about referent.
     * The value is "seconds".
     */
    public static final String SECONDS = "seconds";

    /**
     * String constant for referent 'minutes'. See the description of
     * this class for more information about referent.
     * The value is "minutes".
     */
    public static final String MINUTES = "minutes";

    /**
     * String constant for referent 'hours'. See the description of
     * this class for more information about referent.
     * The value is "hours".
     */
    public static final String HOURS = "hours";

    /**
     * Stores the referent as it was given, in its original case; every comparison on it ignores
     * case.
     */
    private final String resolution;

    /**
     * Constructs a DayTime object with the specified <code>referent<code>.
     *
     * @param referent A String with the referent value of this condition.
     * @throws IllegalArgumentException If referent is a string different
     *         from <code>"hours"</code> or <code>"minutes"</code>
     *         or <code>"seconds"<code>.
     */
    DayTime(final String referent) {
        // The superclass receives the referent before it is validated. An invalid referent still
        // throws IllegalArgumentException from checkResolution, so no object is created.
        super(referent);
        checkResolution(referent);
        resolution = referent;
    }

    /**
     * Returns the referent of this condition.
     *
     * @return A String with the referent of this condition.
     */
    public String getReferent() {
        return resolution;
    }

    /**
     * Determines if the given value is a valid hour in the day.
     *
     * @param value The value to check
     * @return <code>true</code> if the given value correspond to a valid
     *         hour in the day; <code>false<code> otherwise.
     */
    public boolean check(final String value) {
        try {
            final Time time = Time.parseTime(value);
            // The hour must be at most 23; Time.parseTime decides the other limits. With "hours"
            // the minute must also be 0, and with anything but "seconds" the second must be 0.
            // Example: a time of 8:30:00 passes with "minutes" but fails with "hours". A time of
            // 8:30:15 passes only with "seconds".
            return time.getHour() <= 23
                    && (!HOURS.equalsIgnoreCase(resolution) || time.getMinute() == 0)
                    && (SECONDS.equalsIgnoreCase(resolution) || time.getSecond() == 0);
        } catch (IllegalArgumentException ex) {
            // An unparsable value counts as invalid rather than as an error. Only
            // IllegalArgumentException is caught, which covers its subclass NumberFormatException.
            return false;
        }
    }

    public String getName() {
        return "DAYTIME";
    }

    /**
     * Checks if the given string is a correct referent. According to the
     * description of the class a correct referent can be
     * <code>"hours"<code> or <code>"minutes"<code> or <code>"seconds"<code>.
     *
     * @param resolution A String with the referent value of this condition.
     * @throws IllegalArgumentException If the referent value is not one of
     *         the allowed values.
     */
    private static void checkResolution(final String resolution) {
        // The comparison ignores case, so "Hours" is accepted. A null referent matches none of the
        // values here and falls through to the exception.
        if (SECONDS.equalsIgnoreCase(resolution)
                || MINUTES.equalsIgnoreCase(resolution)
                || HOURS.equalsIgnoreCase(resolution)
                ) {
            return;
        } else {
            final String msg = new StringBuffer().append("Wrong referent value: ")
                    .append(resolution)
                    .append(". Mustt be either '")
                    .append(HOURS)
                    .append("' or '")
                    .append(MINUTES)
                    .append("' or '")
                    .append(SECONDS)
                    .append("'.")
                    .toString();
            throw new IllegalArgumentException(msg);
        }
    }
}
