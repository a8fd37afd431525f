/*
 * Holds a named string value, its default, an optional owning ParametersModel and an ordered list
 * of conditions. setValue and reset both notify observers with the new value. check runs the
 * current value through every condition and records each failure in a ParameterResult. A copy made
 * with the copy constructor shares the original's Condition objects but not its owner or
 * observers.
 */
package org.selralio.azahar.tutor.model.parameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ParametersModel;

/**
 * Clase base para todos los parámetros. Esta clase se utiliza para el caso
 * base.
 */
public class Parameter extends Observable {

    private ParametersModel owner;
    private String value;
    private final String defaultValue;
    private final String name;
    /**
     * The order in which conditions are added is the order in which check evaluates them and
     * toString prints them.
     */
    private final List conditions = new ArrayList();

    public Parameter(String name) {
        // Value and default are both null, so check fails until a value is set.
        this(name, null, null);
    }

    public Parameter(String name, String def) {
        this(name, def, def);
    }

    public Parameter(String name, String value, String def) {

        if (name == null) {
            throw new IllegalArgumentException("name cannot be null.");
        }

        this.name = name;
        this.value = value;
        this.defaultValue = def;
    }

    public Parameter(Parameter parameter) {

        this(parameter.name, parameter.value, parameter.defaultValue);
        // The same Condition instances are added, so both parameters refer to identical condition
        // objects.
        conditions.addAll(parameter.conditions);
    }

    public final void setOwner(ParametersModel owner) {
        this.owner = owner;
    }

    public final ParametersModel getOwner() {
        return owner;
    }

    public final String getName() {
        return name;
    }

    public String getLocalizedName(LanguageBundle lang) {
        if (lang != null) {
            // The bundle key is "parameter_" plus the lowercased name: a parameter named "TIME" is
            // looked up as "parameter_time".
            return lang.getString(getLanguageNameKey());
        } else {
            return getName();
        }
    }

    public String getLanguageNameKey() {
        String name = getName();
        if (name != null) {
            return new StringBuffer("parameter_").append(name.toLowerCase())
                    .toString();
        } else {
            return null;
        }
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
        // Observable only delivers notifyObservers after setChanged, and the new value is passed
        // to each observer as the argument.
        setChanged();
        notifyObservers(value);
    }

    public final void addCondition(Condition condition) {
        if (condition == null) {
            throw new NullPointerException("condition cannot be null.");
        }

        conditions.add(condition);
    }

    public final Condition[] getConditions() {
        Condition[] res = new Condition[conditions.size()];

        for (int i = 0; i < res.length; i++) {
            res[i] = (Condition) conditions.get(i);
        }
        return res;
    }

    public final Condition getCondition(String type) {
        // The type string is resolved to a class and compared by exact class. A condition of a
        // subclass does not match its parent's type, and only the first match is returned.
        Class clazz = (new ConditionFinder()).findConditionType(type);

        if (clazz != null) {
            for (Iterator it = conditions.iterator(); it.hasNext();) {
                Condition c = (Condition) it.next();
                if (clazz == c.getClass()) {
                    return c;
                }
            }
        }
        return null;
    }

    public final boolean check() {
        return check(new ParameterResult());
    }

    public final boolean check(ParameterResult result) {

        // A missing value is recorded with a null condition and no condition is evaluated.
        if (value == null) {
            result.addError(this, null);
            return false;
        }

        boolean res = true;

        for (Iterator it = conditions.iterator(); it.hasNext();) {
            Condition c = (Condition) it.next();

            // Checking continues after a failure, so every failing condition produces its own
            // entry in result.
            if (!c.check(value)) {
                res = false;
                result.addError(this, c);
            }

        }

        return res;
    }

    @Override
    public String toString() {
        int size = conditions.size();
        StringBuffer sb = new StringBuffer(50);

        // For example, a parameter "speed" with value 3 and two conditions prints "speed=3 (c1,
        // c2)", using each condition's toString.
        sb.append(name).append('=').append(value);

        if (size > 0) {
            sb.append(' ').append('(');
            for (int i = 0; i < (size - 1); i++) {
                sb.append(conditions.get(i)).append(',').append(
                        ' ');
            }
            // The last condition is appended outside the loop so that it gets the closing
            // parenthesis instead of a trailing comma.
            sb.append(conditions.get(size - 1)).append(')');
        }

        return sb.toString();
    }

    public void reset() {
        // Restoring the default goes through setValue, so observers are notified even when the
        // value does not change.
        setValue(defaultValue);
    }
}
