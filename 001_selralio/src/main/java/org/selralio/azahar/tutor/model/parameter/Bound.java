package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.lang.LanguageBundle;

/**
 * Subclasses of the <code>Bound</code> class are requisites
 * that have associated data that can be defined.
 */
public abstract class Bound extends Condition {

	/**
	 * Creates a new instance of <code>Bound</code>.
	 * 
	 * @param referent Referent object of the requisite.
	 */
	Bound(String referent) {
		super();
	}

	/**
	 * Returns a string representation of the information of this condition
	 * corresponding to its referent.
	 *  
	 * @return A string representation of the information of this condition
     * corresponding to its referent.
	 */
	public abstract String getReferent();
	
	/**
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#toString(org.selralio.azahar.lang.LanguageBundle)
	 */
	public String toString(LanguageBundle lang) {
	    // The referent follows the name with no separator. With a null bundle, name LESS and
	    // referent 5 give "LESS5". Only the name is localized.
	    return getLocalizedName(lang) + getReferent();
	}
}
