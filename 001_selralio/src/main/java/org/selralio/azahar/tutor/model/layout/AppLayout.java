/*
 * Holds an application's layout: the inherited parameters plus a name, its initial state
 * declarations, named state definitions and required services. Readers fill it through the
 * package-private add methods that AbstractLayoutReader forwards to, and callers read it back
 * through getters that return fresh arrays, so changing a returned array leaves the internal lists
 * untouched.
 */
package org.selralio.azahar.tutor.model.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppLayout extends ParametersLayout {
    private static final int BUFFER_SIZE = 200;
    private final String name; //el identificador de la app
    /**
     * Initial states, definitions and services each start with capacity 5 and grow as needed.
     */
    private final List<StateDeclaration> states = new ArrayList<>(5);
    private final List<StateDefinition> definitions = new ArrayList<>(5);
    private final List<ServiceDependency> requiredServices = new ArrayList<>(5);

    public AppLayout(final String name) {
        checkName(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public StateDeclaration[] getInitialStates() {
        final StateDeclaration[] result = new StateDeclaration[states.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = states.get(i);
        }

        return result;
    }

    public int getInitialStatesSize() {
        return states.size();
    }

    /**
     * Linear scan that returns the first definition whose name matches, or null when none does.
     * Duplicate names are not rejected, so later duplicates are unreachable through this lookup.
     */
    public StateDefinition getStateDefinition(final String name) {
        final Iterator it = definitions.iterator();
        StateDefinition def;

        while (it.hasNext()) {
            def = (StateDefinition) it.next();
            if (def.getName().equals(name)) return def;
        }

        return null;
    }

    public StateDefinition[] getStateDefinitions() {
        final StateDefinition[] result = new StateDefinition[definitions.size()];
        definitions.toArray(result);
        return result;
    }

    public int getStateDefinitionsSize() {
        return definitions.size();
    }

    public ServiceDependency[] getRequiredServices() {
        final ServiceDependency[] res = new ServiceDependency[requiredServices.size()];
        requiredServices.toArray(res);
        return res;
    }

    /**
     * Prints the name, the parameters, the initial states and the definitions; required services
     * are left out.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(BUFFER_SIZE);

        sb.append(name).append('\n').append(super.toString()).append('\n');

        printInitialStates(sb);
        printDefinitions(sb);

        return sb.toString();
    }

    /**
     * Declarations are kept in insertion order, and duplicates are accepted.
     */
    void addInitialState(StateDeclaration state) {
        if (state == null) {
            throw new IllegalArgumentException();
        }
        states.add(state);
    }

    void addStateDefinition(StateDefinition def) {
        if (def == null) {
            throw new IllegalArgumentException();
        }
        definitions.add(def);
    }

    void addRequiredService(ServiceDependency service) {
        if (service == null) {
            throw new IllegalArgumentException("service is null");
        }
        requiredServices.add(service);
    }

    /**
     * Puts each state on its own tab-indented line using StateDeclaration.toString, for example
     * "\tmenu [0..*]" for a declaration with the default multiplicity.
     */
    private void printInitialStates(StringBuffer sb) {
        sb.append("initial states: \n");
        for (int i = 0; i < getInitialStatesSize(); i++) {
            sb.append('\t').append(states.get(i)).append('\n');
        }
        sb.append('\n');
    }

    private void printDefinitions(StringBuffer sb) {
        for (int i = 0; i < getStateDefinitionsSize(); i++) {
            sb.append("def ").append(definitions.get(i));
            sb.append('\n').append('\n');
        }
    }

    /**
     * Rejects null and any name containing '.', so "calc" passes and "my.app" throws
     * IllegalArgumentException.
     */
    private static void checkName(final String name) {
        if ((name == null) || (name.indexOf('.') >= 0)) {
            throw new IllegalArgumentException();
        }
    }
}
