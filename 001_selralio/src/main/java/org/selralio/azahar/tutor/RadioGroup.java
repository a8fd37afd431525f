package org.selralio.azahar.tutor;

/**
 * Grupo de radio buttons.
 */
public interface RadioGroup extends Param {
	
	/**
	 * Returns the value bound to the selected option.
	 */
	String getSelectedValue();
	
}
