package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.core.ui.ColorFormatException;

/**
 * The <code>COLOR</code> condition checks if the given string
 * represents a valid color.
 */
class Color extends Requisite {

	/**
	 * Creates a new instance of <code>Color</code> parameter requisite.
	 */
	Color() {
		super();
	}

	/**
	 * Checks if the given string can be parsed as a color.
	 * 
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
	 */
	public boolean check(String string) {
	    boolean res;
	    
	    try {
            // Called only for its exception, and the parsed value is discarded. Only
            // ColorFormatException maps to false; any other exception propagates.
            org.selralio.azahar.core.ui.Color.parseColor(string);
            res = true;
        } catch (ColorFormatException e) {
            res = false;
        }
	    
		return res;
	}

	/**
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#getName()
	 */
	public String getName() {
		return "COLOR";
	}
}
