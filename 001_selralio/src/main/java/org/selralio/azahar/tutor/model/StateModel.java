package org.selralio.azahar.tutor.model;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.model.parameter.ParameterResult;
import org.selralio.azahar.tutor.observer.StateListObserver;
import org.selralio.azahar.tutor.observer.StateObserver;

/**
 * Clase que contiene el modelo de datos de un estado.
 */
public class StateModel extends ParametersModel {
    private final AppModel appModel;

    // package
    static class StateListObservable {
        private final List observers = new LinkedList();

        public synchronized void addObserver(StateListObserver observer) {
            if (observer == null)
                throw new IllegalArgumentException();
            // The same observer can be added twice and is then notified twice; removeObserver
            // drops one occurrence.
            observers.add(observer);
        }

        public synchronized void removeObserver(StateListObserver observer) {
            if (observer != null)
                observers.remove(observer);
        }

        public synchronized void removeObservers() {
            observers.clear();
        }

        protected synchronized void notifyStateCreated(String name) {
            if (name == null)
                throw new IllegalArgumentException();

            for (int i = 0; i < observers.size(); i++)
                ((StateListObserver)observers.get(i)).onStateCreated(name);
        }

        protected synchronized void notifyStateDeleted(String name) {
            if(name == null)
                throw new IllegalArgumentException();

            for (int i = 0; i < observers.size(); i++)
                ((StateListObserver)observers.get(i)).onStateDeleted(name);
        }
    }

    private static class StateObservable {
        private final List observers = new LinkedList();

        public synchronized void addObserver(StateObserver observer) {
            if (observer == null)
                throw new IllegalArgumentException();
            observers.add(observer);
        }

        public synchronized void removeObserver(StateObserver observer) {
            if (observer != null)
                observers.remove(observer);
        }

        public synchronized void removeObservers() {
            observers.clear();
        }

        protected synchronized void notifyNameChanged(String name) {
            if(name == null)
                throw new IllegalArgumentException();

            for (int i = 0; i < observers.size(); i++)
                ((StateObserver)observers.get(i)).onNameChanged(name);
        }
    }

    /**
     * Names of the created instances of this state. addState keeps them unique.
     */
    private final List created = new LinkedList();
    private final StateListObservable stListObservable = new StateListObservable();
    private final StateObservable stObservable = new StateObservable();
    /**
     * Never null: the constructor substitutes an empty array.
     */
    private final StateData[] nextStates;

    private final String type;
    private final String classname;
    private final boolean unique;
    private final boolean canBeDirectAccess;
    private String name;

    /**
     * Constructor.
     * @param appModel el modelo de aplicacion dueño de la instancia.
     * @param type el nombre logico del estado. Ejemplo: astronauta.
     * @param classname el nombre de la clase.
     * @param parameters los parametros del estado.
     * @param nextStates los estados siguientes.
     * @param unique indica si es un estado unico o no.
     * @param canBeDirectAccess indica si el estado puede tener acceso directo o no.
     */
    /* package */ StateModel(AppModel appModel, String type, String classname, Parameter[] parameters, StateData[] nextStates, boolean unique, boolean canBeDirectAccess) {
        super(parameters);

        this.appModel = appModel;
        this.type = type;
        this.classname = classname;
        this.nextStates = (nextStates != null) ? nextStates : new StateData[0];
        this.unique = unique;
        this.canBeDirectAccess = canBeDirectAccess;
    }

    /**
     * Constructor para un estado unico y con acceso directo. Ese tipo de estados
     * no necesitan un nombre de clase.
     * @param appModel el modelo de aplicacion al que pertenece esta instancia.
     * @param name el nombre logico del estado.
     * @param parameters un array con los parametros del estado.
     * @param nextStates los estados siguientes.
     */
    /* package */ StateModel(AppModel appModel, String name, Parameter[] parameters, StateData[] nextStates) {
        // The class name is null for this kind of state.
        this(appModel, name, null, parameters, nextStates, true, true);
    }

    /**
     * Constructor copia.
     * @param stateModel la instancia a copiar.
     */
    public StateModel(StateModel stateModel) {
        // Parameters and next-state slots are deep-copied; appModel is shared. The observable
        // fields are new, so the copy starts with no observers.
        this(stateModel.appModel, stateModel.type, stateModel.classname, cloneParameters(stateModel), cloneStateData(stateModel.nextStates), stateModel.unique, stateModel.canBeDirectAccess);

        this.name = stateModel.name;
        this.created.addAll(stateModel.created);
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public String getType() {
        return type;
    }

    /**
     * Devuelve el nombre de la clase.
     * @return el nombre de la clase.
     */
    public String getClassname() {
        return classname;
    }

    /**
     * Devuelve el nombre del estado.
     * @return el nombre del estado o null si aun no se ha establecido.
     */
    public String getName() {
        return name;
    }

    /**
     * Indica si el estado es unico o no.
     * @return true si es un estado unico. False en caso contrario.
     */
    public boolean isUnique() {
        return unique;
    }

    public boolean canBeDirectAccess() {
        return canBeDirectAccess;
    }

    /**
     * Indica si el estado no tiene un estado siguiente.
     * @return true si el estado no tiene un estado siguiente. En caso contrario false.
     */
    public boolean isFinal() {
        // Final means no next-state slots at all, whether or not anything is assigned.
        if(nextStates.length == 0)
            return true;
        return false;
    }

    /**
     * Indica si el estado tiene un estado siguiente.
     * @return true si el estado tiene un estado siguiente. En caso contrario false.
     */
    public boolean hasNextState() {
        // A unique state always reports false. A non-unique one reports true once any slot has an
        // assigned state.
        if(!isUnique()) {
            for(int i = 0; i < nextStates.length; i++) {
                if(nextStates[i].hasAssigned())
                    return true;
            }
            return false;
        }
        return false;
    }

    public void setName(String name) {
        // An empty name is accepted, which reset relies on. Observers are notified even when the
        // name does not change.
        if (name == null)
            throw new IllegalArgumentException();
        this.name = name;
        stObservable.notifyNameChanged(name);
    }

    public Iterator iterateNextStates() {
        return Arrays.asList(nextStates).iterator();
    }

    public StateData[] getNextStates() {
        // A new array, but its StateData elements are shared with this model.
        StateData[] res = new StateData[nextStates.length];
        System.arraycopy(nextStates, 0, res, 0, res.length);
        return res;
    }

    public void addStateListObserver(StateListObserver observer) {
        stListObservable.addObserver(observer);
    }

    public void removeStateListObserver(StateListObserver observer) {
        stListObservable.removeObserver(observer);
    }

    public void removeStateListObservers() {
        stListObservable.removeObservers();
    }

    public void addStateObserver(StateObserver observer) {
        stObservable.addObserver(observer);
    }

    public void removeStateObserver(StateObserver observer) {
        stObservable.removeObserver(observer);
    }

    public void removeStateObservers() {
        stObservable.removeObservers();
    }

    public void addState(String name) {
        // A name already in use is ignored and nobody is notified.
        if(!isNameUsed(name)) {
            created.add(name);
            stListObservable.notifyStateCreated(name);
        }
    }

    public void deleteState(String name) {
        if(isNameUsed(name)) {
            // Only one occurrence can exist, because addState refuses duplicates.
            created.remove(name);
            stListObservable.notifyStateDeleted(name);
        }
    }

    public void reset() {
        // Clears the name, parameters and slot assignments, notifying observers of each. The
        // created names are kept.
        setName("");
        resetParameters();
        resetStateData();
    }

    /**
     * Indica si un nombre determinado está en uso por otro estado.
     *
     * @param name el nombre a comprobar.
     * @return true si ya está en uso; false en caso contrario.
     */
    public boolean isNameUsed(String name) {
        return created.contains(name);
    }

    /**
     * Stops at the first parameter that fails; with no parameters the result is true.
     */
    public boolean check(ParameterResult result) {
        Iterator it = iterateParameters();
        while (it.hasNext()) {
            Parameter p = (Parameter)it.next();
            if (!p.check(result))
                return false;
        }
        return true;
    }

    public String[] getCreated() {
        String[] result = new String[created.size()];

        int i = 0;
        for(Iterator it = created.iterator(); it.hasNext(); i++)
            result[i] = (String)it.next();

        return result;
    }

    private void resetParameters() {
        Iterator iterator = iterateParameters();
        while(iterator.hasNext()) {
            Parameter p = (Parameter)iterator.next();
            p.reset();
        }
    }

    private void resetStateData() {
        for(Iterator it = iterateNextStates(); it.hasNext(); ) {
            StateData stateData = (StateData)it.next();
            stateData.reset();
        }
    }

    /**
     * Each slot is copied with its own lists, so assignments in the copy stay separate.
     */
    private static StateData[] cloneStateData(StateData[] stateData) {
        StateData[] clone = new StateData[stateData.length];
        for(int i = 0; i < clone.length; i++) {
            clone[i] = new StateData(stateData[i]);
        }
        return clone;
    }
}
