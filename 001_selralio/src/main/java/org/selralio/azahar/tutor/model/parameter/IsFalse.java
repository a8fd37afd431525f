package org.selralio.azahar.tutor.model.parameter;

/**
 * IsFalse condition. Tells the View that the value of a
 * parameter must be <code>false<code>.
 *
 */
class IsFalse extends Requisite {

    /**
     * Determines if the given value is <code>false</code>.
     *
     * @param value The value of a parameter.
     * @return <code>true<code> if the value is <code>false</code>;
     *         <code>false</code> otherwise.
     */
    public boolean check(final String value) {
        // The comparison ignores case, so any casing of FALSE passes. Null gives false, because
        // equalsIgnoreCase(null) returns false.
        return FALSE.equalsIgnoreCase(value);
    }

    public String getName() {
        return "ISFALSE";
    }
}
