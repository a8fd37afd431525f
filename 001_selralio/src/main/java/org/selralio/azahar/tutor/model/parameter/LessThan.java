package org.selralio.azahar.tutor.model.parameter;

/**
 * Un parámetro cumple esta condición si su valor numérico es menor a la
 * referencia (toString()). Los valores no numéricos son inválidos.
 */
class LessThan extends Bound {

    private final int ref;

    LessThan(String referent) {
        super(referent);
        // The referent must be a decimal integer, or parseInt throws NumberFormatException, so a
        // bad bound fails when it is built.
        ref = java.lang.Integer.parseInt(referent);
    }

    @Override
    public boolean check(String value) {
        try {
            return (java.lang.Integer.parseInt(value) < ref);
        } catch (NumberFormatException nfe) {
            // Null or non-numeric values, including digits outside int range, fail the condition
            // instead of throwing.
            return false;
        }
    }

    @Override
    public String getName() {
        return "LESSTHAN";
    }

    @Override
    public String getReferent() {
        return String.valueOf(ref);
    }
}
