/*
 * Builds StateModel instances from layout definitions. Each parameter layout becomes a Parameter
 * through ParameterFactory, and each declared next state becomes a StateData. A single factory is
 * created lazily by getInstance and reused after that.
 */
package org.selralio.azahar.tutor.model;

import org.selralio.azahar.tutor.model.layout.AppLayout;
import org.selralio.azahar.tutor.model.layout.ParameterLayout;
import org.selralio.azahar.tutor.model.layout.StateDeclaration;
import org.selralio.azahar.tutor.model.layout.StateDefinition;
import org.selralio.azahar.tutor.model.parameter.Parameter;

public class StateModelFactory {
    private static StateModelFactory instance;
    private ParameterFactory parameterFactory = ParameterFactory.getInstance();

    private StateModelFactory(){ }

    public static StateModelFactory getInstance() {
        if(instance == null)
            instance = new StateModelFactory();
        return instance;
    }

    /**
     * Rejects a null def or appLayout but passes appModel on unchecked. def.getName() becomes the
     * model's type, and the model's own name stays null until setName is called.
     */
    public StateModel createStateModel(AppModel appModel, StateDefinition def, AppLayout appLayout) {
        if(def == null || appLayout == null)
            throw new IllegalArgumentException();

        return new StateModel(
                appModel,
                def.getName(),
                def.getClassName(),
                createParameters(def.getParameters()),
                createStateData(def.getStates(), appLayout),
                def.isUnique(),
                def.isAccess());
    }

    /**
     * Keeps the layout order, so the Parameter at index i is built from parameters[i].
     */
    Parameter[] createParameters(ParameterLayout[] parameters) {
       Parameter[] result = new Parameter[parameters.length];
       for(int i = 0; i < result.length; i++)
           result[i] = parameterFactory.createParameter(parameters[i]);
       return result;
    }

    /**
     * Name, class name and uniqueness come from the full definition that app holds for each
     * declared name, while multiplicity comes from the declaration itself. A null class name or
     * multiplicity makes the StateData constructor throw IllegalArgumentException, and the result
     * keeps the order of states.
     */
    StateData[] createStateData(StateDeclaration[] states, AppLayout app) {
        StateData[] result = new StateData[states.length];
        for(int i = 0; i < result.length; i++) {
            StateDefinition def = app.getStateDefinition(states[i].getName());
            result[i] = new StateData(def.getName(), def.getClassName(), def.isUnique(), states[i].getMultiplicity());
        }
        return result;
    }
}
