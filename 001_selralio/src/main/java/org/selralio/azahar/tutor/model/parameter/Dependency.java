package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.lang.LanguageBundle;

/**
 * Dependency condition.
 * Implementations of this condition need a parameter and a condition
 * as constructor arguments.
 *
 */
public abstract class Dependency extends Condition
{
    /**
     * Both fields are non-null from construction onwards.
     */
    protected final Parameter param;
    protected final Condition cond;

    /**
     * Creates the dependency condition with the given
     * given parameter and condition.
     *
     * @param parameter A parameter.
     * @param condition A condition.
     * @throws IllegalArgumentException If parameter or condition are <code>null</code>.
     */
    Dependency(final Parameter parameter, final Condition condition) {
        // Rejecting null here lets check() and toString() in subclasses use param and cond without
        // null checks.
        if (parameter == null || condition == null) {
            throw new IllegalArgumentException();
        }
        this.param = parameter;
        this.cond = condition;
    }

    /**
     * Returns a string representation of this condition in the 
     * given language. 
     * 
     * @param lang The language in which the string representation of this 
     *        condition has to be translated. If <code>lang</code> is null,
     *        then the representation is given in a default language 
     *        (in this case english).
     * @return A String representation of this condition in the
     *         given language.
     */
    public final String toString(final LanguageBundle lang) {
        final StringBuffer res = new StringBuffer(getLocalizedName(lang));  
        res.append(' ').append(param.getLocalizedName(lang)).append(' ');
        if (lang != null) {
            res.append(lang.getString("condition_dependency_is")).append(' ');
        }
        res.append(cond.getLocalizedName(lang));    
        return res.toString();
    }

    /**
     * @return The parameter of this dependency.
     */
    public final Parameter getParameter() {
        return param;
    }

    /**
     * @return the condition of this dependency.
     */
    public final Condition getCondition() {
        return cond;
    }    
}
