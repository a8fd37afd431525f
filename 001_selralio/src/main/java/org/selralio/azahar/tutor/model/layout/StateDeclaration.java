package org.selralio.azahar.tutor.model.layout;

/**
 * Esta clase representa un estado con su nombre
 * y multiplicidad dentro del layout de una aplicacion.
 */
public class StateDeclaration {
    private static final int BUFFER_SIZE = 30;
    private final String name;
    private final Multiplicity multiplicity;

    /**
     * Crea un StateDeclaration con el nombre y multiplicidad especificados.
     * 
     * @param name nombre del estadao.
     * @param multiplicity multiplicidad el estado.
     */
    public StateDeclaration(String name, Multiplicity multiplicity) {
        // Name and multiplicity are required. Unlike parameter and app names, a '.' in the name is
        // not rejected.
        if((name == null) || (multiplicity == null))
            throw new IllegalArgumentException();
        
        this.name = name;
        this.multiplicity = multiplicity;
    }

    /**
     * Crea un StateDeclaration con el nombre especificado y la multiplicidad n &ge; 0.
     * @param name nombre del estado.
     */
    public StateDeclaration(String name) {
        // Defaults to Multiplicity.ANY, which is 0..*.
        this(name, Multiplicity.ANY);
    }

    /**
     * Obtiene el nombre de este estado.
     * @return nombre de este estado.
     */
    public String getName(){
        return name;
    }

    /**
     * Obtiene la multiplicidad de este estado.
     * @return multiplicidad de este estado.
     */
    public Multiplicity getMultiplicity(){
        return multiplicity;
    }
    
    /**
     * e.g. "review [1..*]", with an unbounded maximum printed as '*'.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(BUFFER_SIZE);
        sb.append(name).append(' ').append('[');
        sb.append(multiplicity).append(']');
        return sb.toString();
    }
}
