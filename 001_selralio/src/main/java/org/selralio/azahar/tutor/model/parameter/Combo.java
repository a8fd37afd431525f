package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.lang.LanguageBundle;

/**
 * The <code>Combo</code> class represents conditions that a formed
 * by two subconditions (that are evaluated through logical operator
 * specified in subclasses).
 */
public abstract class Combo extends Condition {

    /** Stores the first subcondition. */
    protected final Condition cond1;

    /** Stores the second subcondition. */
    protected final Condition cond2;

    /**
     * Creates a new instance of <code>Combo</code>.
     * 
     * @param c1 First subcondition.
     * @param c2 Second subcondition.
     */
    Combo(Condition c1, Condition c2) {

        // Both subconditions are required, and a null one throws IllegalArgumentException. As a
        // result getCondition1() and getCondition2() never return null.
        if (c1 != null && c2 != null) {
            cond1 = c1;
            cond2 = c2;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns a string representation of this condition.
     * <p>
     * As the condition is a combination of two subconditions,
     * they are also sent the <code>toString()</code> message and
     * the returned value is their concatenation, with the
     * corresponding logical operator supplied by subclasses.
     * Subclasses should implement <code>getName()</code> to
     * return a string with the logical operator.
     * <p>
     * See documentation of superclass (Condition) to know how
     * localization of condition names is performed.
     *  
     * @see org.selralio.azahar.tutor.model.parameter.Condition#toString(org.selralio.azahar.lang.LanguageBundle)
     */
    public final String toString(LanguageBundle lang) {
        // Final, so every combination renders the same way and subclasses only supply getName().
        // With a null bundle, if getName() returns AND, subconditions BOOLEAN and COLOR give
        // "BOOLEAN AND COLOR".
        return cond1.toString(lang) + " " + getLocalizedName(lang) + " " + cond2.toString(lang); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Returns the first condition.
     * 
     * @return The first condition.
     */
    public final Condition getCondition1() {
        return cond1;
    }

    /**
     * Returns the second condition.
     * 
     * @return The second condition.
     */
    public final Condition getCondition2() {
        return cond2;
    }
}
