/*
 * Sms application that starts in StPresentationSms when the context gives no first state id, else
 * defers to the base class; constants name config keys states read.
 */
package org.selralio.azahar.apps.sms;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.Application;

public class AppSms extends Application {
	
	static final String ATT_SENDER="sender";
	static final String ATT_TEXT="text";
	static final String ATT_RECEIVER="receiver";

	protected Config getFirstStateConfiguration() {
		if (getContext().getFirstStateId() == null) {
			Config res = new Config("state");
			res.setValue("class", StPresentationSms.class.getName());
			return res;
		}
		return super.getFirstStateConfiguration();
	}

	protected void finish() {
	}
}
