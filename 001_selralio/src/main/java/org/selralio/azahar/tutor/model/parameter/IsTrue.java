package org.selralio.azahar.tutor.model.parameter;

/**
 * IsTrue condition. Tells the View that the value of a
 * parameter must be <code>true<code>.
 *
 */
class IsTrue extends Requisite {

    /**
     * Determines if the given value is <code>true</code>.
     *
     * @param value The value of a parameter.
     * @return <code>true<code> if the value is <code>true</code>;
     *         <code>false</code> otherwise.
     */
    public boolean check(final String value) {
        // The comparison ignores case, so any casing of TRUE passes. Null gives false, because
        // equalsIgnoreCase(null) returns false.
        return TRUE.equalsIgnoreCase(value);
    }

    public String getName() {
        return "ISTRUE";
    }
}
