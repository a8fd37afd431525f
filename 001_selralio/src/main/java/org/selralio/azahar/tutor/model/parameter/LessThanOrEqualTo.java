package org.selralio.azahar.tutor.model.parameter;

/**
 * Un parámetro cumple esta condición si su valor numérico es menor o igual a la
 * referencia (toString()). Los valores no numéricos son inválidos.
 */
class LessThanOrEqualTo extends Bound {

    private final int ref;

    LessThanOrEqualTo(String referent) {
        super(referent);
        // A non-integer referent throws NumberFormatException here, so the bound is rejected when
        // built and not when checked.
        ref = java.lang.Integer.parseInt(referent);
    }

    @Override
    public boolean check(String value) {
        try {
            return (java.lang.Integer.parseInt(value) <= ref);
        } catch (NumberFormatException nfe) {
            // Null or non-numeric values, including digits outside int range, fail the condition
            // instead of throwing.
            return false;
        }
    }

    @Override
    public String getName() {
        return "LESSTHANOREQUALTO";
    }

    @Override
    public String getReferent() {
        return String.valueOf(ref);
    }
}
