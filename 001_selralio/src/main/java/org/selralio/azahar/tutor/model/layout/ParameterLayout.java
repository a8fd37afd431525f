package org.selralio.azahar.tutor.model.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase representa un parámetro
 * dentro de la configuración de una aplicación.
 * Un parámetro tiene un nombre, un valor por defecto
 * e instancias de {@link ConditionLayout}.
 */
public class ParameterLayout {
    private static final int INITIAL_CAPACITY = 5;
    private static final int BUFFER_SIZE = 100;
    /**
     * The name is never null and never contains '.'; defaultValue may be null.
     */
    private final String name;
    private final String defaultValue;

    private final List<ConditionLayout> conditions = new ArrayList<ConditionLayout>(INITIAL_CAPACITY);

    /**
     * Crea un nuevo ParameterLayout para un parámetro con un nombre determinado
     * y un valor por defecto.
     * El nombre no puede ser null ni contener el carácter '.'.
     * 
     * @param name nombre del parametro.
     * @param defaultValue valor por defecto.
     */
    public ParameterLayout(final String name, String defaultValue) {
        checkName(name);

        this.name = name;
        this.defaultValue = defaultValue;
    }
    
    /**
     * Crea un nuevo ParameterLayout para un parámetro con un nombre determinado
     * y valor por defecto null.
     * El nombre no puede ser null ni contener el carácter '.'.
     * 
     * @param name nombre del parametro.
     */
    public ParameterLayout(String name) {
        this(name, null);
    }

    /**
     * Obtiene el nombre de este parámetro.
     * @return nombre de este parámetro.
     */
    public String getName() {
        return name;
    }

    /**
     * Obtiene el valor por defecto de este parámetro.
     * @return valor por defecto de este parámetro.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Obtiene las condiciones definidas de este parámetro.
     * @return <i>ConditionLayout</i>es definidas para este parámetro
     */
    public ConditionLayout[] getConditions() {
        // Fresh array each call, in insertion order, so changing it does not alter the parameter.
        final ConditionLayout[] result = new ConditionLayout[conditions.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = conditions.get(i);
        }

        return result;
    }

    public int getConditionsSize() {
        return conditions.size();
    }

    /**
     * e.g. "port (null)\n" when there is no default, followed by "\tcondition " and each
     * condition.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(BUFFER_SIZE);
        sb.append(name).append(' ').append('(');
        sb.append(defaultValue).append(')').append('\n');

        for (int i = 0; i < getConditionsSize(); i++) {
            sb.append('\t').append("condition ").append(conditions.get(i));
        }

        return sb.toString();
    }

    /**
     * Readers reach this through addCondition in AbstractLayoutReader or AbstractParametersReader.
     * Null is refused and duplicates are kept.
     */
    void addCondition(ConditionLayout condition) {
        if (condition == null) throw new IllegalArgumentException();
        conditions.add(condition);
    }

    /**
     * Same rule as AppLayout.checkName: null or any '.' throws.
     */
    private static void checkName(String name) {
        if ((name == null) || (name.indexOf('.') >= 0)) {
            throw new IllegalArgumentException();
        }
    }
}
