package org.selralio.azahar.tutor.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.layout.Multiplicity;
import org.selralio.azahar.tutor.observer.StateDataObservable;
import org.selralio.azahar.tutor.observer.StateListObserver;

/**
 * Clase que contiene los datos con el estado siguiente del modelo.
 */
public class StateData extends StateDataObservable implements StateListObserver {
    private final String stName;
    private final String stClass;
    private final boolean unique;
    private final Multiplicity multiplicity;
    /**
     * Names assigned to this slot. add checks neither duplicates nor the maximum;
     * canAssignMoreStates is the check callers have.
     */
    private final List assigned = new ArrayList();
    private final List available = new ArrayList();

    /**
     * Constructor.
     * @param stName el nombre del estado siguiente.
     * @param stClass el nombre de la clase del estado siguiente.
     * @param unique indica si es un estado unico o no.
     * @param multiplicity la multiplicidad del estado.
     * @throws IllegalArgumentException si <code>stName</code>, <code>stClass</code> o <code>multiplicity</code> son null.
     */
    /* package */ StateData(String stName, String stClass, boolean unique, Multiplicity multiplicity) {
        if(stName == null || stClass == null || multiplicity == null)
            throw new IllegalArgumentException();

        this.stName = stName;
        this.stClass = stClass;
        this.unique = unique;
        this.multiplicity = multiplicity;
    }

    /**
     * Constructor copia.
     * @param stateData la instancia a copiar.
     */
    public StateData(StateData stateData) {
        this(stateData.stName, stateData.stClass, stateData.unique, stateData.multiplicity);

        // Copies the list contents, so later changes to either instance do not affect the other.
        assigned.addAll(stateData.assigned);
        available.addAll(stateData.available);
    }

    /**
     * Devuelve el nombre del estado siguiente.
     * @return el nombre del estado siguiente.
     */
    public String getName() {
        return stName;
    }

    /**
     * Devuelve el nombre del estado siguiente localizado que se encuentra en el
     * fichero segun el idioma actual.
     * @param lang el lenguaje.
     * @return el nombre localizado.
     */
    public String getLocalizedName(LanguageBundle lang) {
        String name = getName();
        // The key is "state_" plus the lowercased name, e.g. "Menu" gives "state_menu". Without a
        // bundle the raw name is returned.
        if(lang != null && name != null)
            return lang.getString(new StringBuffer("state_").append(name.toLowerCase()).toString());
        else
            return name;
    }

    /**
     * Devuelve el nombre de la clase del estado siguiente.
     * @return el nombre de la clase del estado siguiente.
     */
    public String getClassname() {
        return stClass;
    }

    /**
     * Indica si puede haber varios estados o no para el mismo nombre.
     * @return true para un estado unico, false en caso contrario.
     */
    public boolean isUnique() {
        return unique;
    }

    /**
     * Devuelve el numero mínimo de estados a asociar.
     * @return el numero mínimo de estados a asociar.
     */
    public int getMinimumAllowed() {
        return multiplicity.getMin();
    }

    /**
     * Devuelve el numero máximo de estados a asociar.
     * @return el numero máximo de estados a asociar.
     */
    public int getMaximumAllowed() {
        return multiplicity.getMax();
    }

    /**
     * Indica si hay estados asociados a este.
     * @return true si hay estados asociados, false en caso contrario.
     */
    public boolean hasAssigned() {
        if(assigned.size() > 0)
            return true;
        return false;
    }

    /**
     * Devuelve el numero de estados asociados a este.
     * @return el numero de estados asociados a este.
     */
    public int numberOfStatesAssigned() {
        return assigned.size();
    }

    /**
     * Devuelve un array con los nombres de los estados asociados a este.
     * @return un array con los nombres de los estados asociados a este.
     */
    public String[] getAssigned() {
        String[] res = new String[assigned.size()];
        assigned.toArray(res);
        return res;
    }

    /**
     * Devuelve un array con los nombres de los estados disponibles.
     * @return un array con los nombres de los estados disponibles.
     */
    public String[] getAvailable() {
        String[] res = new String[available.size()];
        available.toArray(res);
        return res;
    }

    /**
     * Devuelve un array con los nombres de los estados que faltan por asociar.
     * @return un array con los nombres de los estados que faltan por asociar.
     */
    public String[] getUnassigned() {
        List unassigned = new ArrayList(available);
        // removeAll drops every occurrence; the result keeps the order of available.
        unassigned.removeAll(assigned);

        String[] res = new String[unassigned.size()];
        unassigned.toArray(res);

        return res;
    }

    /**
     * Indica si existen estados no asociados para el multiestado.
     * @return true si hay estados sin asociar, false en caso contrario.
     */
    public boolean thereAreStatesUnassigned() {
        // Compares counts only: with 3 available and 2 assigned this is true whichever names are
        // assigned.
        if(available.size() > assigned.size())
            return true;

        return false;
    }

    /**
     * Indica si se puede asociar mas estados.
     * @return true si se pueden asociar mas estados, false en caso contrario.
     */
    public boolean canAssignMoreStates() {
        // Both must hold, e.g. with a maximum of 2 and 2 assigned this is false even if more
        // states are available.
        if(thereAreStatesUnassigned() && numberOfStatesAssigned() < getMaximumAllowed())
            return true;
        return false;
    }

    /**
     * Asocia un estado a este.
     * @param name el nombre del estado.
     * @throws IllegalArgumentException si <code>name</code> es null.
     */
    public void add(String name) {
        if(name == null)
            throw new IllegalArgumentException();

        // Observers are notified on every call, including for a name already assigned.
        assigned.add(name);
        notifyStateAdded(name);
    }

    /**
     * Desasocia un estado de este.
     * @param name el nombre del estado.
     * @throws IllegalArgumentException si <code>name</code> es null.
     */
    public void remove(String name) {
        if(name == null)
            throw new IllegalArgumentException();

        // An unassigned name is ignored without notification; List.remove drops only the first
        // occurrence.
        if(assigned.contains(name)) {
            assigned.remove(name);
            notifyStateRemoved(name);
        }
    }

    /**
     * Called when a state is created in the owning model. Known names are skipped, so observers
     * hear only of real changes.
     */
    public void onStateCreated(String name) {
        if(!available.contains(name)) {
            available.add(name);
            notifyAvailableChanged();
        }
    }

    public void onStateDeleted(String name) {
        // The name is unassigned first, so observers see the removal before available changes.
        remove(name);
        if(available.remove(name))
            notifyAvailableChanged();
    }

    /**
     * Libera esta instancia de todos estados asignados.
     */
    public void reset() {
        // Removing through the iterator keeps the loop valid; each name is already gone from the
        // list when its observers are notified.
        for(Iterator it = assigned.iterator(); it.hasNext();) {
            String stateName = (String)it.next();
            it.remove();
            notifyStateRemoved(stateName);
        }
    }
}
