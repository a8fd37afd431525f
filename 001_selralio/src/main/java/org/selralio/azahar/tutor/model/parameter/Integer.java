package org.selralio.azahar.tutor.model.parameter;

/**
 * The value of an <code>Integer</code> parameter is an integer
 * number string, such as "-3" or "42".
 */
class Integer extends Requisite {

    /**
     * Creates a new instance of an <code>Integer</code> parameter requisite.
     */
    Integer() {
        super();
    }

    /**
     * Returns whether the given string is an int value.
     *
     * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
     */
    public boolean check(String string) {
        // java.lang.Integer is written in full because this class shares its simple name. Null and
        // out-of-range values fail like any other unparsable string.
        try {
            java.lang.Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @see org.selralio.azahar.tutor.model.parameter.Condition#getName()
     */
    public String getName() {
        return "INTEGER";
    }
}
