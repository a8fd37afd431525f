package org.selralio.azahar.tutor.model.layout;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Esta clase representa una condici&oacute;n
 * dentro del layout de un par&aacute;metro.
 */
public class ConditionLayout {
    private static final int BUFFER_SIZE = 30;
    private final String type;
    /**
     * Arguments by name; setProperty replaces an earlier value for the same name.
     */
    private final Properties args = new Properties();

    private ConditionLayout subcondition1;
    private ConditionLayout subcondition2;

    /**
     * Crea una nueva ConditionLayout para un tipo determinado.
     * 
     * @param type tipo de la ConditionLayout.
     */
    public ConditionLayout(String type) {
        if (type == null) throw new IllegalArgumentException();
        this.type = type;
    }

    /**
     * Crea una nueva ConditionLayout para un tipo determinado inicializando
     * sus argumentos.
     * 
     * @param type tipo de la ConditionLayout.
     * @param args argumentos para inicializar.
     */
    public ConditionLayout(String type, Properties args) {
        this(type);
        if (args == null) throw new IllegalArgumentException();
        // putAll copies the entries present in args, so later changes to the caller's Properties
        // do not reach this condition. Defaults of args are not copied.
        this.args.putAll(args);
    }

    /**
     * Obtiene el tipo de esta condicion.
     * @return tipo de esta condicion.
     */
    public String getType(){
        return type;
    }

    /**
     * Obtiene el valor de un argumento.
     * @param argname nombre del argumento a buscar.
     * @return valor del argumento buscado o null si no se econtr&oacute;.
     */
    public String getArgument(String argname){
        return args.getProperty(argname);
    }

    /**
     * Obtiene la subcondici&oacute;n 1.
     * @return ConditionLayout de la subcondici&oacute;n 1 o null si no tiene.
     */
    public ConditionLayout getSubcondition1() {
        return subcondition1;
    }

    /**
     * Obtiene la subcondici&oacute;n 2.
     * @return ConditionLayout de la subcondici&oacute;n 2 o null si no tiene.
     */
    public ConditionLayout getSubcondition2() {
        return subcondition2;
    }
    
    /**
     * The type, then " name=value" per argument in Properties order, then each subcondition on a
     * tab-led line, e.g. "eq a=1\tne b=2\n".
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(BUFFER_SIZE);
        sb.append(type);
        
        Enumeration names = args.propertyNames();
        
        while(names.hasMoreElements()) {
            printArgument(sb, (String) names.nextElement());
        }
        
        printSubconditions(sb);
        
        return sb.toString();
    }
    
    void addArgument(String name, String value) {
        if((name == null) || (value == null)) throw new IllegalArgumentException();
        args.setProperty(name, value);
    }
    
    /**
     * Holds at most two subconditions. The first fills slot 1, the second slot 2, and any further
     * one is silently ignored.
     */
    void addSubcondition(ConditionLayout subcondition) {
        if(subcondition == null) throw new IllegalArgumentException();
        
        if(subcondition1 == null)
            subcondition1 = subcondition;
        else if(subcondition2 == null)
            subcondition2 = subcondition;
    }
    
    private void printArgument(StringBuffer sb, String name) {
        sb.append(' ').append(name).append('=');
        sb.append(getArgument(name));
    }
    
    /**
     * Slot 2 is only filled after slot 1, so checking it inside the slot 1 branch loses nothing.
     */
    private void printSubconditions(StringBuffer sb) {
        if(subcondition1 != null) {
            sb.append('\t').append(subcondition1).append('\n');
            if(subcondition2 != null) {
                sb.append('\t').append(subcondition2).append('\n');
            }
        }
    }
}
