/*
 * Accepts only strictly positive integers: "5" passes, while "0", "-2" and "abc" fail.
 */
package org.selralio.azahar.tutor.model.parameter;

/**
 * Requiere que el valor sea un entero positivo.
 */
class Timer extends Requisite {

    @Override
    public boolean check(String value) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a null value is
            // rejected through the catch.
            if (java.lang.Integer.parseInt(value) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    @Override
    public String getName() {
        return "TIMER";
    }
}
