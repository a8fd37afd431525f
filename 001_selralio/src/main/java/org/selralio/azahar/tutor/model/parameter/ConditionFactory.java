package org.selralio.azahar.tutor.model.parameter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.tutor.model.layout.ConditionLayout;

/**
 * A <code>ConditionFactory</code> produces {@link Condition} instances.
 * Conditions are produced from the name of the parameter class stored in the layout
 * of a exercise, and arguments are automatically found in the condition layout,
 * depending on the type of parameter that is being built.
 */
public class ConditionFactory {

    /** Name of the referent argument for conditions of the <code>Bound</code> kind. */
    private static final String ARG_REF = "referent"; //$NON-NLS-1$

    /** Condition type finder to support given condition names. */
    private final ConditionFinder conditionFinder;

    /**
     * Creates a new instance of condition factory.
     */
    public ConditionFactory() {
        super();
        conditionFinder = new ConditionFinder();
    }

    /**
     * Creates a new condition by associating its name to the proper class,
     * and calls the condition constructor with the given arguments.
     *
     * @param name Name of the condition.
     * @param params Arguments for the condition constructor.
     * @return A new condition, with the specified characteristics
     * (arguments are embedded into the condition instance).
     * <code>null</code> if there is no condition registered
     * with the specified name.
     */
    public Condition createCondition(String name, Object[] params) {
        // A null class means the name is unknown. This method then returns null rather than
        // throwing.
        Class clazz = conditionFinder.findConditionType(name);

        if (clazz != null) {
            // Assumes that there is only 1 constructor for parameter subclass
            Constructor constructor = clazz.getDeclaredConstructors()[0];

            // Constructor is invoked and reflection errors are trapped
            Condition newParam = null;
            try {
                // A null params array is accepted for a no-argument constructor, which is how
                // plain requisites such as Boolean are built.
                newParam = (Condition) constructor.newInstance(params);
            } catch (InvocationTargetException e) {
                // Exceptions thrown by the constructor itself are rethrown unchecked, keeping the
                // original cause. One example is Combo's IllegalArgumentException for a null
                // subcondition.
                throw new RuntimeException(e.getCause());
            } catch (Exception e) {
                // Other reflection failures, such as an argument count that does not fit the
                // constructor, are only logged, and null is returned.
                Log.logThrowable(e);
            }

            return newParam;
        }

        return null;
    }

    /**
     * Creates a new condition, using the parameters stored in the condition layout.
     * <p>Conditions that are builded with this method can receive
     * an arbitrary number of arguments, depending on the condition
     * parameterization (arguments are all optional).
     * 
     * @param condition Condition layout with the name of the
     * condition, and the arguments that the <i>constructor</i> method
     * will receive.
     * @return A new condition, with the specified characteristics
     * (arguments are embedded into the condition instance).
     */
    public Condition createCondition(ConditionLayout condition) {
        if (condition != null) {
            // Arguments are built first, so nested subconditions are created before the outer
            // condition.
            return createCondition(condition.getType(), createArguments(condition));
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Creates array of arguments from layout condition.
     * Depending on the type of condition it is, the argument array can
     * have a different size.
     * 
     * @param condition Layout condition.
     * @return Array of arguments. Arguments in the array have
     * an important relationship with the sequence in which
     * the constructor is registered. Not following this sequence
     * will lead to errors, as the constructor will not
     * accept to receive incorrect arguments.
     */
    private Object[] createArguments(ConditionLayout condition) {
        Object[] args;

        // A referent takes precedence: a layout with both a referent and subconditions gets only
        // the referent argument.
        String ref = condition.getArgument(ARG_REF);
        if (ref != null) {
            // Bound condition, create new Object[] with only the referent argument
            args = new Object[] { ref };
        } else if (condition.getSubcondition1() != null
                && condition.getSubcondition2() != null) {
            // Compound condition, create new Object[] with the two subconditions
            args = new Object[] {
                    createCondition(condition.getSubcondition1()),
                    createCondition(condition.getSubcondition2()) };
        } else {
            // Otherwise (no subconditions, no associated information)
            args = null;
        }

        // A layout with only one subcondition falls through to null arguments.
        return args;
    }
}
