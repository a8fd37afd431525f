package org.selralio.azahar.tutor.model.parameter;

/**
 * The value of a <code>Bolean</code> parameter is a boolean
 * string (false, true).
 */
class Boolean extends Requisite {

	/**
	 * Creates a new instance of a <code>Boolean</code> parameter requisite.
	 */
	Boolean() {
		super();
	}

	/**
	 * Returns whether the given string equals <code>true</code>
	 * or <code>false</code>, ignoring case.
	 * 
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
	 */
	public boolean check(String string) {
		// TRUE and FALSE are "true" and "false". Case is ignored, so "TRUE" passes, while null,
		// "yes" or "1" fail.
		if (TRUE.equalsIgnoreCase(string) || FALSE.equalsIgnoreCase(string)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#getName()
	 */
	public String getName() {
		return "BOOLEAN";
	}
}
