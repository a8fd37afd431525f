package org.selralio.azahar.tutor.model.parameter;

/**
 * Un parámetro cumple esta condición si su valor numérico es distinto de la
 * referencia (toString()). Los valores no numéricos son inválidos.
 */
class NotEqualTo extends Bound {

    private final int referent;

    NotEqualTo(String referent) {
        super(referent);
        // The referent must be a decimal integer, or parseInt throws NumberFormatException, so a
        // bad bound fails when it is built.
        this.referent = java.lang.Integer.parseInt(referent);
    }

    @Override
    public boolean check(String value) {
        try {
            return (java.lang.Integer.parseInt(value) != referent);
        } catch (NumberFormatException nfe) {
            // Null or non-numeric values never count as different. They fail the condition.
            return false;
        }
    }

    @Override
    public String getName() {
        return "NOTEQUALTO";
    }

    @Override
    public String getReferent() {
        return String.valueOf(referent);
    }
}
