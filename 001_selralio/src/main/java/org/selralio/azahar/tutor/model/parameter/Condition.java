package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.lang.LanguageBundle;

/**
 * Base class for conditions.
 * A condition has a name, and optionally, associated information (referent)
 * that is a part of the data required to perform a check.
 * 
 * Condition class is defined as a composite, because it has some
 * abstract methods that are overriden by different condition types
 * (null, lesser, greater than, etc.).
 * 
 * @see org.selralio.azahar.tutor.model.parameter.Requisite
 * @see org.selralio.azahar.tutor.model.parameter.Combo
 * @see org.selralio.azahar.tutor.model.parameter.Bound
 */
public abstract class Condition {

	/** True string representation. */
	protected static final String TRUE = String.valueOf(true);

	/** False string representation. */
	protected static final String FALSE = String.valueOf(false);

	/**
     * Determines whether the given string complies with the requisite.
     * 
     * @param string String to be checked.
     * @return Whether the given string matches the parameter.
     */
    public abstract boolean check(String string);
    
    /**
     * Returns a string representation of the condition.
     * 
     * @param lang Language bundle to localize the condition name.
     * @return A string representation of the condition,
     *         using the specified language bundle.
     */
    public String toString(LanguageBundle lang) {
        // The default shows only the name; Bound and Combo override this to add referents or
        // subconditions.
        return getLocalizedName(lang);
    }

	/**
	 * Returns the related constant of meaning, defined as a single
	 * string constant (NULL, LESS, GREATER, etc.) that identifies
     * the behavior of this parameter.
     * 
	 * @return The related constant of meaning.
	 */
	public abstract String getName();
    
    /**
     * Returns the language key that is used to look for
     * a condition name in localization properties files.
     * <p>The key is formed by adding a prefix to the
     * condition name, which is normally returned by {@link #getName()}.
     * 
     * @return The language key that is used to look for
     * a condition name in localization properties files.
     */
    public String getLanguageNameKey() {
        String name = getName();
        if (name != null) {
            // For example, the name "AUDIO_SOS" gives the key "condition_audio_sos". A null name
            // gives a null key.
            return new StringBuffer("condition_").append(name.toLowerCase()).toString(); //$NON-NLS-1$
        } else {
            return null;
        }
    }
    
    /**
     * Gets localized condition name using the given language bundle.
     * If the bundle is <code>null</code>, the plain name is returned.
     * 
     * @param lang Language bundle to get the localized name.
     * @return The localized condition name, from the specified
     * language bundle.
     */
    public String getLocalizedName(LanguageBundle lang) {
        if (lang != null) {
            // The key is passed to the bundle as is, even when getName() returned null.
            return lang.getString(getLanguageNameKey());
        } else {
            // Without a bundle the raw name is used, which is also what the no-argument toString()
            // shows.
            return getName();
        }
    }

    /**
     * Returns a string representation of the condition.
     * This method works just like the <code>toString(LanguageBundle)</code>
     * method, but passing <code>null</code> value as argument.
     * 
     * @see #toString(LanguageBundle)
     * @return A string representation of the condition.
     */
    public final String toString() {
        // Final, so subclasses change their text only through toString(LanguageBundle).
        return toString(null);
    }
}
