package org.selralio.azahar.tutor.model.layout;

import java.io.IOException;
import java.io.InputStream;

/**
 * The add methods of the layout classes are package-private. These protected helpers let
 * subclasses in other packages, such as the xml package, build a layout.
 */
public abstract class AbstractLayoutReader {
    /**
     * Only null is rejected here; keeping and reading the stream is left to the subclass.
     */
    public AbstractLayoutReader(InputStream is) throws IOException {
        if (is == null)
            throw new IllegalArgumentException();
    }

    /**
     * Lee el layout desde el strema provisto al momento de su construccion. Este
     * metodo puede implementarse para utilizar un archivo simple, un xml u otros medios.
     *
     * @return el layout de la aplicacion.
     * @throws LayoutException si ocurre un error irrecupuerable durante la lectura.
     */
    public abstract AppLayout read() throws LayoutException;

    protected static final void addParameter(ParametersLayout def, ParameterLayout param) {
        def.addParameter(param);
    }

    /**
     * Adds to the initial states of the app, unlike the overload below, which adds to a state
     * definition.
     */
    protected static final void addState(AppLayout app, StateDeclaration state) {
        app.addInitialState(state);
    }

    protected static final void addRequiredService(AppLayout app, ServiceDependency service) {
        app.addRequiredService(service);
    }

    protected static final void addState(StateDefinition def, StateDeclaration state) {
        def.addState(state);
    }

    protected static final void addStateDefinition(AppLayout app, StateDefinition def) {
        app.addStateDefinition(def);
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
