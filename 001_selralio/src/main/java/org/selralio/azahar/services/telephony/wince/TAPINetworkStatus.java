/*
 * Reports the signal level of a TAPI line and keeps listeners for service status changes. The
 * constructor resolves the listener interface by name, caches it in a static field shared by all
 * instances, and looks up its notifyServiceStatusChanged(int) method so that GenericNotifier can
 * call it reflectively. If that lookup fails, the failure is only logged. getSignalLevel queries
 * the device status through Coredll on every call.
 */
package org.selralio.azahar.services.telephony.wince;

import java.lang.reflect.Method;

import org.selralio.azahar.core.utilities.GenericNotifier;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.Tapi;
import org.selralio.azahar.services.telephony.NetworkStatus;

public class TAPINetworkStatus implements NetworkStatus {


	private final TAPILine line;
	private int signalLevel;
	private GenericNotifier notifier;
	private Method statusChangedMethod;
	/**
	 * Resolved once by the first constructor and reused by later instances, so Class.forName runs
	 * at most once once it has succeeded.
	 */
	static Class cachedListenerClass;

	public TAPINetworkStatus(TAPILine line) {
        this.line = line;
        try {
        	Class listenerType = cachedListenerClass;
        	if (listenerType == null){
				try {
					listenerType = Class.forName("org.selralio.azahar.services.telephony.NetworkStatus$NetworkStatusListener");
				} catch (ClassNotFoundException ex) {
					// Turns the checked lookup failure into an Error, which the
					// NoSuchMethodException handler below does not catch.
					throw new NoClassDefFoundError(ex.getMessage());  
				}
				cachedListenerClass = listenerType;
        	}
        	statusChangedMethod = listenerType.getMethod("notifyServiceStatusChanged", new Class[] {int.class});

			notifier = new GenericNotifier(listenerType, line.getLog());
		} catch (NoSuchMethodException e) {
			line.getLog().logThrowable(e);
		}
	}

	public void addNetworkStatusListener(NetworkStatusListener networkListener) {
		notifier.addListener(networkListener);
	}

	public void removeNetworkStatusListener(
			NetworkStatusListener networkListener) {
		notifier.removeListener(networkListener);
	}

	private synchronized void updateSignalLevel() {
		Tapi.LINEDEVSTATUS lpLineDevStatus = new Tapi.LINEDEVSTATUS(1024);
		// With auto-synch off, JNA moves only the named fields: dwTotalSize is written to native
		// memory before the call and dwSignalLevel is read back after it.
		lpLineDevStatus.setAutoSynch(false);
		lpLineDevStatus.dwTotalSize = 1100;
		lpLineDevStatus.writeField("dwTotalSize");

		line.getLog().logInfo("call lineGetLineDevStatus");
		int ret = Coredll.INSTANCE.lineGetLineDevStatus(line.getLineHandle(), lpLineDevStatus);
		// A negative return is a TAPI error; signalLevel then keeps its previous value, which
		// starts at 0.
		if (ret < 0){
			line.getLog().logError(new StringBuffer("lineGetLineDevStatus err=")
																		.append(Integer.toHexString(ret))
																		.toString());
		}
		else{
			lpLineDevStatus.readField("dwSignalLevel");
			line.getLog().logInfo(new StringBuffer("signalLevel=")
																		.append(lpLineDevStatus.dwSignalLevel)
																		.toString());

			signalLevel = lpLineDevStatus.dwSignalLevel; 
		}
	}

	public int getSignalLevel() {
		// Each call does a fresh device query, so a failed query returns the last successful
		// reading.
		updateSignalLevel();
		return signalLevel;
	}

	private void notifyServiceStatusChanged(int serviceStatus) {
		Object []params = new Object[]{new Integer(serviceStatus)};
        notifier.notify(statusChangedMethod, params);
	}
}
