package org.selralio.azahar.tutor.model.parameter;

/**
 * Combinación binaria lógica OR.
 */
class Or extends Combo {

    /**
     * Crea una instancia del OR lógico con las condiciones especificadas.
     *
     * @param condition1 Primera condición.
     * @param condition2 Segunda condición.
     */
    Or(Condition condition1, Condition condition2) {
        super(condition1, condition2);
    }

    /** {inheritDoc} */
    @Override
    public boolean check(String value) {
        // Either condition accepting the value is enough. cond2 is not evaluated when cond1
        // already passes.
        if (this.cond1.check(value) || this.cond2.check(value)) {
            return true;
        } else {
            return false;
        }
    }

    /** {inheritDoc} */
    @Override
    public String getName() {
        // This is the fixed display name for OR combinations.
        return "OR";
    }
}
