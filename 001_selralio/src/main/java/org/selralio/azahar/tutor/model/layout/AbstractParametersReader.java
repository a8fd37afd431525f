package org.selralio.azahar.tutor.model.layout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Clase encargada de leer los parámetros de configuración de un layout.
 */
public abstract class AbstractParametersReader {

    /**
     * Crea un nuevo AbstractParametersReader.
     *
     * @param is stream por donde se leen los parámetros.
     * @throws IOException si ocurre un error leyendo desde is.
     */
    public AbstractParametersReader(InputStream is) throws IOException {
        // Only null is checked here; the subclass must keep the stream for read().
        if (is == null) throw new IllegalArgumentException();
    }

    /**
     * Lee el layout desde el stream provisto al momento de su construcción.
     * Este método puede implemenetarse para utilizar un archivo simple, un xml
     * u otros medios.
     *
     * @return el layout de los parámetros.
     * @throws LayoutException si ocurre un error irrecuperable durante
     *                         la lectura.
     */
    public abstract ParametersLayout read() throws LayoutException;

    /**
     * Exposes the package-private adders to subclasses outside this package. Null arguments end in
     * IllegalArgumentException from the target.
     */
    protected static final void addParameter(ParametersLayout layout, ParameterLayout param) {
        layout.addParameter(param);
    }

    protected static final void addCondition(ParameterLayout param, ConditionLayout condition) {
        param.addCondition(condition);
    }

    protected static final void addSubcondition(ConditionLayout condition, ConditionLayout subcondition) {
        condition.addSubcondition(subcondition);
    }

    protected static final void addArgument(ConditionLayout condition, String name, String value) {
        condition.addArgument(name, value);
    }
}
