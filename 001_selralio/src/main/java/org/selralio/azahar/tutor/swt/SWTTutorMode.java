/*
 * TutorMode with empty bodies: it creates no options, apply and cancel do nothing, and its title
 * is null.
 */
package org.selralio.azahar.tutor.swt;

import org.selralio.azahar.tutor.ParamFactory;
import org.selralio.azahar.tutor.ParamGroup;
import org.selralio.azahar.tutor.TutorMode;

public class SWTTutorMode implements TutorMode {

	public void createOptions(ParamFactory paramFactory, ParamGroup group) {
		
	}

	public void applyChanges(boolean runtimeOnly) {
		
	}

	public void cancelChanges() {
		
	}

	public String getTitleTutorMode() {
		return null;
	}

}
