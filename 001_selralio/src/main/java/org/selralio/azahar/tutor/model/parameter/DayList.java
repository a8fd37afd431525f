package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.util.Strings;

/**
 * DayList condition. Tells the View that the value of a
 * parameter must select one or more days of the week.
 *
 */
class DayList extends Requisite {

    /**
     * Determines if every day index contained in the value string
     * is legal (from 0 to 6).
     *
     * @param value The value of a parameter (the list of day indexes
     *        separated by the <code>;</code> character).
     * @return <code>true</code> if every day index contained in the value string
     *         is legal; <code>false</code> otherwise.
     */
    public boolean check(final String value) {
        boolean result;
        // Example: "0;3;6" passes. "1;7" fails on the range, and "1;x" fails to parse. Every part
        // must pass.
        final String[] dayIndexes = Strings.split(value, ";");
        try {
            result = true;
            for (int i = 0; i < dayIndexes.length; i++) {
                final short index = Short.parseShort(dayIndexes[i]);
                if (index < 0 || index > 6) {
                    result = false;
                    break;
                }
            }
        } catch (NumberFormatException ex) {
            // A part that is not a short number, including one beyond the short range, makes the
            // whole value invalid.
            result = false;
        }
        return result;
    }

    public String getName() {
        return "DAYLIST";
    }
}
