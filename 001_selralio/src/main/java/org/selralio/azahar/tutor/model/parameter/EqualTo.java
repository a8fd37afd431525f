package org.selralio.azahar.tutor.model.parameter;

/**
 * EqualTo condition. Tells the View that the value of a
 * parameter must be equal to the referent value.
 *
 * <p>
 * This condition has an integer referent.
 * It restricts this parameter to select a value equals to
 * the referent value.</p>
 *
 */
class EqualTo extends Bound {

    private final int referent;

    /**
     * Constructs a EqualTo object with the specified <code>referent<code>.
     *
     * @param referent A String with the referent value of this condition.
     * @throws NumberFormatException If <code>referent<code> does not represent
     *         a valid integer value.
     */
    EqualTo(final String referent) {
        super(referent);
        // java.lang.Integer is written in full because this package has its own Integer class,
        // which the short name would refer to. A referent that is not an int throws
        // NumberFormatException, so no object is created.
        this.referent = java.lang.Integer.parseInt(referent);
    }

    /**
     * Determines if the given value is an integer value
     * and if it is equals to the referent value.
     *
     * @param value The value to check
     * @return A boolean value indicating whether the value of the
     *         parameter is equal to the referent or not.
     */
    public boolean check(final String value) {
        try {
            // Non-integer and out-of-range values give false rather than an exception. Null gives
            // false too, because parseInt(null) throws NumberFormatException.
            return java.lang.Integer.parseInt(value) == referent;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public String getName() {
        return "EQUALTO";
    }

    public String getReferent() {
        return String.valueOf(referent);
    }
}
