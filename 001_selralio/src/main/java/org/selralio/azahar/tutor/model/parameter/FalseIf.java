package org.selralio.azahar.tutor.model.parameter;

/**
 * FalseIf condition. Determines if the value of a parameter
 * must be <code>false</code> when another specified
 * parameter validates a specified condition.
 *
 * <p>
 * This condition has two constructor arguments: a parameter and
 * a condition. The parameter must be optional and the value of the
 * parameter must be a boolean type.
 * The parameter must be optional and the value of
 * this parameter must be boolean. Ex.:</p>
 *
 * <br>
 * (true (falseIf panicButton (belogsTo 0 1 2)))
 * <br>
 *
 */
class FalseIf extends Dependency {

    FalseIf(final Parameter parameter, final Condition condition) {
        super(parameter, condition);
    }

    /**
     * Calls the check method of <code>cond</code> with the value of
     * <code>param</code> to determine if the given value is valid.
     *
     * @param value The value of this parameter.
     * @return A boolean value representing whether the given value is valid
     *         or not. If the value of <code>param</code> validates
     *         <code>cond</code>, this method will return
     *         <code>value == false</code>, otherwise it will return
     *         <code>true</code>.
     * @see Condition.check(String);
     */
    public boolean check(final String value) {
        // The other parameter's value is read on every call, so the result follows that
        // parameter's current value. When cond holds, only a value equal to FALSE (ignoring case)
        // passes. Otherwise any value passes, null included.
        if (cond.check(param.getValue())) {
            return FALSE.equalsIgnoreCase(value);
        } else {
            return true;
        }
    }

    public String getName() {
        return "FALSEIF";
    }
}
