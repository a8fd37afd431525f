/*
 * Builds option widgets inside a parent ParamGroup: nested groups with a column count, radio
 * groups and labels.
 */
package org.selralio.azahar.tutor;

public interface ParamFactory {
	ParamGroup createParamGroup(ParamGroup grupo, String title, int cols);
	
	RadioGroup createRadioGroup(ParamGroup grupo, String[] labels, String[] values);
	
	void createLabel(ParamGroup param, String text, int cols);
	
	void createLabel(ParamGroup param, String text);

}
