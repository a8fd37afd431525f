/*
 * Keeps an ordered list of parameter layouts. AppLayout extends it, and readers add entries
 * through the package-private addParameter.
 */
package org.selralio.azahar.tutor.model.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Define la configuración de parámetros de una aplicación.
 */
public class ParametersLayout {
    /**
     * Initial list capacity and starting toString buffer size; both are only sizing hints.
     */
    protected static final int INITIAL_CAPACITY = 5;
    protected static final int BUFFER_SIZE = 100;
    private final List<ParameterLayout> parameters = new ArrayList<ParameterLayout>(INITIAL_CAPACITY);
    
    /**
     * Returns a new array on each call, so edits to it do not reach the list.
     */
    public ParameterLayout[] getParameters() {
        ParameterLayout[] result = new ParameterLayout[getParametersSize()];
        
        for(int i = 0; i < result.length; i++)
            result[i] = parameters.get(i);
        
        return result;
    }
    
    public int getParametersSize() {
        return parameters.size();
    }
        
    /**
     * Obtiene el string descriptor de estos par&aacute;metros.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(BUFFER_SIZE);
        
        // Writes one "parameter " line per entry, in insertion order.
        for(int i = 0; i < getParametersSize(); i++) {
            sb.append("parameter ").append(parameters.get(i)).append('\n');
        }
        
        return sb.toString();
    }
    
    /**
     * Null is rejected, while parameters with the same name are kept side by side.
     */
    void addParameter(ParameterLayout parameter) {
        if(parameter == null) throw new IllegalArgumentException();
        parameters.add(parameter);
    }
}
