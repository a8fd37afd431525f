package org.selralio.azahar.tutor.model.parameter;

/**
 * GreaterThan condition. Tells the View that the value of a
 * parameter must be a value greater than the referent value.
 *
 * <p>
 * This condition has an integer referent.
 * It restricts this parameter to select a value greater than
 * the referent value.</p>
 *
 */
class GreaterThan extends Bound {

    private final int ref;

    /**
     * Constructs a GreaterThan object with the specified <code>referent<code>.
     *
     * @param referent A String with the referent value of this condition.
     * @throws NumberFormatException If <code>referent<code> does not represent
     *         a valid integer value.
     */
    GreaterThan(final String referent) {
        super(referent);
        // java.lang.Integer is written in full because this package declares its own Integer. A
        // non-integer referent throws NumberFormatException, so no object is created.
        ref = java.lang.Integer.parseInt(referent);
    }

    /**
     * Determines if the given value is an integer value
     * and if this integer value is greater than the referent value.
     *
     * @param value The value to check
     * @return A boolean value indicating whether the value of the
     *         parameter is greater than to the referent or not.
     */
    public boolean check(final String value) {
        try {
            // The comparison is strict: with referent 5, "6" passes and "5" fails. Unparsable
            // values, null included, give false rather than throwing.
            return java.lang.Integer.parseInt(value) > ref;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public String getName() {
        return "GREATERTHAN";
    }

    public String getReferent() {
        // This is rebuilt from the parsed int, so a referent given as "007" comes back as "7".
        return String.valueOf(ref);
    }
}
