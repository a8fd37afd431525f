package org.selralio.azahar.services.telephony.wince;

import com.sun.jna.ptr.IntByReference;

import java.util.HashMap;
import java.util.Map;

import org.selralio.azahar.jna.win.Windef;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.Tapi;
import org.selralio.azahar.services.log.Log;

/**
 * Initializes TAPI for lines and phones and opens their devices. Its thread reads the messages
 * that TAPI queues and hands each one to the line or phone opened with the message's callback
 * instance, which is the device id.
 */
class TAPICallCenter implements Runnable {
	private static Coredll os = Coredll.INSTANCE;

	private final TAPIManager tapiManager;
	private final Log log;

	private Tapi.HLINEAPP hLineApp;
	private Tapi.HPHONEAPP hPhoneApp;
	private int dwLineVersion;
	private int dwPhoneVersion;

	/**
	 * Signaled by TAPI when a message is queued, and by shutdown to stop the thread.
	 */
	private Windef.HANDLE hLineEvent;
	private Windef.HANDLE hPhoneEvent;
	private Windef.HANDLE hStopEvent;

	private Thread thread;

	/**
	 * Opened devices by id, each guarded by its own monitor.
	 */
	private final Map lines = new HashMap();
	private final Map phones = new HashMap();

	/**
	 * TAPI signals this center through events, so the window handle is not needed.
	 */
	TAPICallCenter(TAPIManager tapiManager, int hwnd) {
		this.tapiManager = tapiManager;
		this.log = tapiManager.getLog();
	}

	/**
	 * Initializes TAPI for lines and then for phones, and starts the message thread. Returns
	 * false, with nothing left initialized, if either initialization fails.
	 */
	boolean init(String app) {
		IntByReference lphApp = new IntByReference();
		IntByReference lpdwNumDevs = new IntByReference();
		IntByReference lpdwAPIVersion = new IntByReference(Tapi.TAPI_CURRENT_VERSION);

		Tapi.LINEINITIALIZEEXPARAMS lineParams = new Tapi.LINEINITIALIZEEXPARAMS();
		lineParams.dwTotalSize = Tapi.LINEINITIALIZEEXPARAMS.sizeof;
		lineParams.dwOptions = Tapi.LINEINITIALIZEEXOPTION_USEEVENT;
		int ret = os.lineInitializeEx(lphApp, null, null, app, lpdwNumDevs, lpdwAPIVersion, lineParams);
		if (ret != 0) {
			log.logError("lineInitializeEx errno=" + Integer.toHexString(ret));
			return false;
		}
		hLineApp = new Tapi.HLINEAPP(lphApp.getValue());
		dwLineVersion = lpdwAPIVersion.getValue();
		hLineEvent = lineParams.Handles.hEvent;
		log.logDebug("lineInitializeEx: lines=" + lpdwNumDevs.getValue() + ", version="
				+ Integer.toHexString(dwLineVersion));

		lpdwAPIVersion.setValue(Tapi.TAPI_CURRENT_VERSION);
		Tapi.PHONEINITIALIZEEXPARAMS phoneParams = new Tapi.PHONEINITIALIZEEXPARAMS();
		phoneParams.dwTotalSize = Tapi.PHONEINITIALIZEEXPARAMS.sizeof;
		phoneParams.dwOptions = Tapi.PHONEINITIALIZEEXOPTION_USEEVENT;
		ret = os.phoneInitializeEx(lphApp, null, null, app, lpdwNumDevs, lpdwAPIVersion, phoneParams);
		if (ret != 0) {
			log.logError("phoneInitializeEx errno=" + Integer.toHexString(ret));
			os.lineShutdown(hLineApp);
			hLineApp = null;
			return false;
		}
		hPhoneApp = new Tapi.HPHONEAPP(lphApp.getValue());
		dwPhoneVersion = lpdwAPIVersion.getValue();
		hPhoneEvent = phoneParams.Handles.hEvent;
		log.logDebug("phoneInitializeEx: phones=" + lpdwNumDevs.getValue() + ", version="
				+ Integer.toHexString(dwPhoneVersion));

		hStopEvent = os.CreateEvent(null, false, false, null);
		thread = new Thread(this, "TAPICallCenter");
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/**
	 * Stops the message thread and shuts TAPI down. The lines and phones must be closed before.
	 */
	void shutdown() {
		if (thread != null) {
			Coredll.Inlined.SetEvent(hStopEvent);
			try {
				thread.join();
			} catch (InterruptedException e) {
				log.logThrowable(e);
			}
			thread = null;
			os.CloseHandle(hStopEvent);
		}
		synchronized (lines) {
			lines.clear();
		}
		synchronized (phones) {
			phones.clear();
		}
		if (hLineApp != null) {
			os.lineShutdown(hLineApp);
			hLineApp = null;
		}
		if (hPhoneApp != null) {
			os.phoneShutdown(hPhoneApp);
			hPhoneApp = null;
		}
	}

	/**
	 * Waits for queued messages and dispatches them until shutdown sets the stop event.
	 */
	public void run() {
		Windef.HANDLE[] handles = { hLineEvent, hPhoneEvent, hStopEvent };
		while (true) {
			int ret = os.WaitForMultipleObjects(handles.length, handles, false, -1); // INFINITE
			if (ret == 0) {
				Tapi.LINEMESSAGE msg = new Tapi.LINEMESSAGE();
				while (os.lineGetMessage(hLineApp, msg, 0) == 0) {
					TAPILine line;
					synchronized (lines) {
						line = (TAPILine) lines.get(Integer.valueOf(msg.dwCallbackInstance));
					}
					if (line != null) {
						line.processLineMessage(msg);
					}
					msg = new Tapi.LINEMESSAGE();
				}
			} else if (ret == 1) {
				Tapi.PHONEMESSAGE msg = new Tapi.PHONEMESSAGE();
				while (os.phoneGetMessage(hPhoneApp, msg, 0) == 0) {
					TAPIPhone phone;
					synchronized (phones) {
						phone = (TAPIPhone) phones.get(Integer.valueOf(msg.dwCallbackInstance));
					}
					if (phone != null) {
						phone.processPhoneMessage(msg);
					}
					msg = new Tapi.PHONEMESSAGE();
				}
			} else {
				if (ret != 2) {
					log.logError("TAPICallCenter wait error=" + Integer.toHexString(os.GetLastError()));
				}
				break;
			}
		}
	}

	/**
	 * Returns the opened line, or null if it cannot be opened. It is registered before it opens,
	 * so its first messages are not lost.
	 */
	TAPILine openLine(int dwLineId, int dwMediaMode) {
		TAPILine line = new TAPILine(this, dwLineId);
		Integer key = Integer.valueOf(dwLineId);
		synchronized (lines) {
			lines.put(key, line);
		}
		if (!line.open(dwMediaMode)) {
			synchronized (lines) {
				lines.remove(key);
			}
			line = null;
		}
		return line;
	}

	TAPIPhone openPhone(int dwPhoneId) {
		TAPIPhone phone = new TAPIPhone(this, dwPhoneId);
		Integer key = Integer.valueOf(dwPhoneId);
		synchronized (phones) {
			phones.put(key, phone);
		}
		if (!phone.open()) {
			synchronized (phones) {
				phones.remove(key);
			}
			phone = null;
		}
		return phone;
	}

	/**
	 * Country code of the current location in the telephony settings, or 0 if it cannot be read.
	 */
	int getCountryCode() {
		int size = 1024;
		Tapi.LINETRANSLATECAPS caps;
		while (true) {
			caps = new Tapi.LINETRANSLATECAPS(size);
			caps.dwTotalSize = Tapi.LINETRANSLATECAPS.SIZEOF + size;
			int ret = os.lineGetTranslateCaps(hLineApp, dwLineVersion, caps);
			if (ret != 0) {
				log.logError("lineGetTranslateCaps errno=" + Integer.toHexString(ret));
				return 0;
			}
			if (caps.dwNeededSize <= caps.dwTotalSize) {
				break;
			}
			size = caps.dwNeededSize - Tapi.LINETRANSLATECAPS.SIZEOF;
		}
		for (int i = 0; i < caps.dwNumLocations; i++) {
			Tapi.LINELOCATIONENTRY entry = caps.getLocationEntry(i);
			if (entry.dwPermanentLocationID == caps.dwCurrentLocationID) {
				return entry.dwCountryCode;
			}
		}
		return 0;
	}

	Log getLog() {
		return log;
	}

	TAPIManager getTAPIManager() {
		return tapiManager;
	}

	Tapi.HLINEAPP getLineAppHandle() {
		return hLineApp;
	}

	Tapi.HPHONEAPP getPhoneAppHandle() {
		return hPhoneApp;
	}

	int getTAPILineVersion() {
		return dwLineVersion;
	}

	int getTAPIPhoneVersion() {
		return dwPhoneVersion;
	}
}
