package org.selralio.azahar.apps.alarmas;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;

/**
 * Application whose first state is chosen from the Config passed as context argument 0. Its states
 * read the Alarm from context argument 1.
 */
public class AppAlarmas extends Application {

	static final String ATT_PRESENTATION    = "presentation";
	static final String MANUAL        = "Manual";
	static final String AUTOMATIC     = "Automatic";
	
	static final String ATT_SOUND    = "sound";
	static final String ATT_MSGSOUND = "msgsound";
	
	static final String ATT_USECLOCK = "useclock";
	static final String ATT_USEPREALARM = "useprealarm";
	static final String ATT_USEMESSAGE = "usemessage";
	static final String ATT_PREALARM_PICTO = "prealarmpicto";
	static final String ATT_CLOCK_BARTYPE = "barType";
	static final String ATT_CLOCK_GROWTH = "barGrowth";
	static final String ATT_CLOCK_SENSE = "sense";
	static final String ATT_CLOCK_TIMELEFTCOLOR = "timeLeftColor";
	static final String ATT_PREALARM_TIME = "prealarmtime";
	
	
	static final String	ATT_CLOCK_MTU = "mtu";

	@Override
	protected void finish() {
	}

	
	/**
	 * <p>This method dynamically creates the class name of the first state of this
	 * Application object on base of the provided configuration.</p>
	 * <p>The name of the class will depend on the value of the 
	 * <code>ATT_USEPREALARM</code> attribute value. If it is true, the name of
	 * the prealarm state is returned (StPrealarm). Otherwise, the name of the
	 * state <code>StAlarmNotification</code> is returned.</p>
	 * 
	 * @return The configuration of the first state of this application.
	 */
	@Override
	protected Config getFirstStateConfiguration() {
		// The argument Config is changed in place. Its "class" value, set below, names the first
		// state, and the same object is returned.
		Config config = (Config) getContext().getArguments()[0];
		
		String className = (config.getBoolValue(ATT_USEPREALARM)) ?
			StPrealarm.class.getName() :
				StAlarmNotification.class.getName();

		config.setValue("class", className);
		
		return config;
	}
}
