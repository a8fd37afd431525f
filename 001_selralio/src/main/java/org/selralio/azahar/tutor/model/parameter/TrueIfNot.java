package org.selralio.azahar.tutor.model.parameter;

/**
 * Si el parámetro {@link Dependency#param} no cumple la condición {@link
 * Dependency#cond}, el valor debe ser TRUE; en caso contrario se acepta
 * cualquier valor.
 */
class TrueIfNot extends Dependency {

    TrueIfNot(Parameter parameter, Condition condition) {
        super(parameter, condition);
    }

    @Override
    public boolean check(String value) {
        // The inverse of TrueIf. When the other parameter fails cond, this value must equal TRUE
        // ignoring case, and otherwise anything passes.
        if (!cond.check(param.getValue())) {
            return TRUE.equalsIgnoreCase(value);
        } else {
            return true;
        }
    }

    @Override
    public String getName() {
        return "TRUEIFNOT";
    }
}
