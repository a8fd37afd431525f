package org.selralio.azahar.tutor.model.parameter;

/**
 * ExternApp condition. Tells the View that the value of
 * this parameter must be of a requisite external application.
 *
 */
public class ExternApp extends Requisite {

    /**
     * Always returns true; the value is not verified here.
     *
     * @param value A value of a parameter.
     * @return <code>true</code> always.
     */
    public boolean check(final String value) {
        // Any value passes, null included, so this condition never rejects a parameter.
        return true;
    }

    public String getName() {
        return "EXTERNAPP";
    }
}
