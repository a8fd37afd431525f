package org.selralio.azahar.tutor.model.parameter;

/**
 * Si el parámetro {@link Dependency#param} cumple la condición {@link
 * Dependency#cond}, el valor debe ser TRUE; en caso contrario se acepta
 * cualquier valor.
 */
class TrueIf extends Dependency {

    TrueIf(Parameter parameter, Condition condition) {
        super(parameter, condition);
    }

    @Override
    public boolean check(String value) {
        // The other parameter's value is read at check time, so the result follows its changes.
        // TRUE is matched ignoring case.
        if (cond.check(param.getValue())) {
            return TRUE.equalsIgnoreCase(value);
        } else {
            return true;
        }
    }

    @Override
    public String getName() {
        return "TRUEIF";
    }
}
