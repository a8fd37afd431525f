package org.selralio.azahar.tutor.model;

import java.util.Arrays;
import java.util.Iterator;

import org.selralio.azahar.tutor.model.parameter.Parameter;

/**
 * Clase que permite gestionar un conjunto de parametros. Contiene los metodos basicos para ello.
 */
public class ParametersModel {
    private final Parameter[] parameters;

    /**
     * Constructor.
     * @param parameters los parametros que tendra esta instancia.
     */
    public ParametersModel(Parameter[] parameters) {
        // A null array becomes an empty one, so iteration and lookup never need a null check and
        // every lookup then throws ParameterNotFoundException.
        this.parameters = (parameters != null) ? parameters : new Parameter[0];

        // The array is kept as given, not copied, and each element is told this model owns it. A
        // null element throws NullPointerException here.
        for(int i = 0; i < this.parameters.length; i++)
            this.parameters[i].setOwner(this);
    }

    /**
     * Devuelve un iterador de parametros.
     * @return el iterador de parametros
     */
    public Iterator iterateParameters() {
        // The iterator is backed by the array, so it reflects later changes to it, and its remove
        // throws UnsupportedOperationException.
        return Arrays.asList(parameters).iterator();
    }

    /**
     * Establece un valor a un parametro con un nombre especifico.
     * @param parameterName el nombre del parametro.
     * @param value el valor.
     * @throws ParameterNotFoundException si no se encuentra el parametro.
     */
    public void setValue(String parameterName, String value) {
        Parameter p = findParameter(parameterName);
        if(p != null) {
            p.setValue(value);
        }
        else {
            throw new ParameterNotFoundException(parameterName);
        }
    }

    /**
     * Obtiene el valor de un parametro con un nombre especifico.
     * @param parameterName el nombre del parametro
     * @return el valor.
     * @throws ParameterNotFoundException si no se encuentra el parametro.
     */
    public String getValue(String parameterName) {
        Parameter p = findParameter(parameterName);
        if(p != null) {
            return p.getValue();
        }
        else {
            throw new ParameterNotFoundException(parameterName);
        }
    }

    /**
     * Busca un parametro con un nombre especifico.
     * @param parameterName el nombre del parametro a buscar.
     * @return el parametro con el nombre dado, o null si no se encuentra.
     */
    public Parameter findParameter(String parameterName) {
        // Matching ignores case, so "Speed" and "speed" find the same parameter; with duplicate
        // names the first in array order wins.
        if(parameterName == null)
            throw new IllegalArgumentException();

        Iterator iterator = iterateParameters();
        while(iterator.hasNext()) {
            Parameter p = (Parameter)iterator.next();
            if(parameterName.equalsIgnoreCase(p.getName()))
                return p;
        }

        return null;
    }

    /**
     * Each entry is a new Parameter built from the original, so the two arrays share no element
     * objects and the clone can take a new owner.
     */
    protected static Parameter[] cloneParameters(ParametersModel parametersModel) {
        Parameter[] clone = new Parameter[parametersModel.parameters.length];
        for(int i = 0; i < clone.length; i++) {
            clone[i] = new Parameter(parametersModel.parameters[i]);
        }
        return clone;
    }
}
