package org.selralio.azahar.services.sms.wince;

import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.sms.SmsStored;

/**
 * Java peer of the phone's sms library (<code>/Windows/smsazaharrules.dll</code>), which
 * implements these native methods. SmsService loads the library before it creates this object.
 */
class SmsNative {

	/**
	 * The log the native side writes to.
	 */
	private final Log log;

	SmsNative(Log log) {
		this.log = log;
	}

	/**
	 * Registers the rule library that hands incoming sms to this program.
	 */
	native void dllRegister(String dll);

	native void dllUnregister();

	/**
	 * Starts sms reception; getMessage then returns the received messages.
	 */
	native void initSMS();

	native void finishSMS();

	native void send(String number, String text);

	/**
	 * Blocks until an sms is received.
	 */
	native SmsStored getMessage();
}
