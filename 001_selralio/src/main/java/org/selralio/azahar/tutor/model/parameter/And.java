package org.selralio.azahar.tutor.model.parameter;

/**
 * Combinación binaria lógica AND.
 */
class And extends Combo {

    /**
     * Crea una instancia de AND con las condiciones especificadas.
     *
     * @param condition1 Primera condición.
     * @param condition2 Segunda condición.
     */
    And(Condition condition1, Condition condition2) {
        super(condition1, condition2);
    }

    /** {inheritDoc} */
    @Override
    public boolean check(String value) {
        // Both conditions must accept the value. cond2 is not evaluated when cond1 already fails.
        if (this.cond1.check(value) && this.cond2.check(value)) {
            return true;
        } else {
            return false;
        }
    }

    /** {inheritDoc} */
    @Override
    public String getName() {
        // This is the fixed display name for AND combinations.
        return "AND";
    }
}
