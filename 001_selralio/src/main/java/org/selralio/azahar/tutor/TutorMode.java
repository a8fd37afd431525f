/*
 * Titled options page built through a ParamFactory, with apply and cancel.
 */
package org.selralio.azahar.tutor;

public interface TutorMode {
	
	String getTitleTutorMode();
	
	void createOptions(ParamFactory paramFactory, ParamGroup group);
	
	public void applyChanges(boolean runtimeOnly);
	
	public void cancelChanges();

}
