/*
 * Represents one TAPI call on a line and turns TAPI line messages into this class's own call
 * states, reasons, ring count and duration. Outgoing calls start with no handle and state 0.
 * connect obtains the handle through the line, while accept and terminate issue lineAnswer and
 * lineDrop on the existing handle. Each request that returns a positive id blocks in the request
 * manager until its reply arrives, and a negative reply becomes a CallException.
 * processCallStateMessage and processLineDevStateMessage move the state through setState, and each
 * change is handed to asyncNotify on the threaded notifier.
 */
package org.selralio.azahar.services.telephony.wince;

import com.sun.jna.ptr.IntByReference;

import java.lang.reflect.Method;

import org.selralio.azahar.core.utilities.GenericThreadedNotifier;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.Tapi;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.telephony.Call;

/**
 * TAPI Call implementation.
 *
 */
public class TAPICall implements Call {

	private final TAPILine line;
	private final boolean isIncoming;
	/**
	 * Null for an outgoing call until connect gets a successful reply; set at construction for an
	 * incoming call.
	 */
	private Tapi.HCALL hCall;
	private String remoteAddress;

	/**
	 * Log.
	 */
	private final Log log;

	/**
	 * TAPI request manager.
	 */
	private final RequestManager requestManager;

	/**
	 * Shadows call state to be able to synchronize updates.
	 */
	private int callState;

	/**
	 * Time the call got connected.
	 */
	private long callAcceptTime = -1L;

	/**
	 * Call's duration.
	 */
	private int duration = 0;

	/**
	 * Call's number of rings.
	 */
	private int numOfRings = 0;

	/**
	 * Threaded call state notifier. 
	 */
	private GenericThreadedNotifier notifier;

  /**
   * Reference to Call state change method.
   */
  private Method stateChangeMethod;
	
	/**
	 * Outgoing call.
	 *
	 * @param tapiLine
	 * @param remoteAddress
	 */
	TAPICall(TAPILine tapiLine, String remoteAddress) {
		this(tapiLine, null, remoteAddress, false);
	}

	/**
	 * Incoming call.
	 * @param tapiLine
	 * @param hCall
	 * @param remoteAddress
	 */
	TAPICall(TAPILine tapiLine, Tapi.HCALL hCall, String remoteAddress) {
		this(tapiLine, hCall, remoteAddress, true);
	}

	/**
	 *
	 * @param tapiLine
	 * @param hCall
	 * @param remoteAddress
	 * @param isIncoming
	 */
	private TAPICall(TAPILine tapiLine, Tapi.HCALL hCall, String remoteAddress, boolean isIncoming) {

		this.line = tapiLine;
		this.hCall = hCall;
		this.isIncoming = isIncoming;
		this.remoteAddress = remoteAddress;
		this.log = tapiLine.getLog();
		this.requestManager = line.getRequestManager();

		// 0 is the only state connect accepts. Incoming calls also start here until an offering or
		// ringing message moves them to 6.
		callState = 0;
		
		// If the reflection lookup or notifier creation fails, the error is only logged, leaving
		// notifier or stateChangeMethod null.
		try {
    	// The parameter types must match onStateChange(Call, int, int, int), the same order in
    	// which notifyStateChange packs its arguments.
    	Class[] paramTypes = new Class[] { Call.class, int.class, int.class, int.class };
    	this.stateChangeMethod = Call.CallListener.class.getMethod("onStateChange", paramTypes);
      notifier = new GenericThreadedNotifier(Call.CallListener.class, "callNotifierThread", log);
		}
		catch (Throwable t) {
			log.logThrowable(t);
		}
	}

	/**
	 * Shutdowns notifier's thread.
	 */
	protected void finalize() throws Throwable {
		if (notifier != null) {
			notifier.shutdown();
		}
		super.finalize();
	}	
	
	public void connect() throws CallException {

		// Only a fresh outgoing call in state 0 with no handle may dial; anything else is rejected
		// with code 20.
		if (isIncomingCall() || getHCall() != null || getState() != 0) {
			throw new CallException(20);
		}
		else {
			log.logDebug("connect(), makeCall");
			final IntByReference lphCall = new IntByReference();
			// makeCall fills lphCall. A positive id means an asynchronous request and a negative
			// one an immediate error, while 0 passes both branches, leaving hCall null and
			// throwing nothing.
			final int reqId = line.makeCall(this, lphCall);			
			
			if (reqId > 0) {
				
				log.logDebug("connect(), call made idRequest=" + Integer.toHexString(reqId) +
						", hCall=" + Integer.toHexString(lphCall.getValue()));
				// Blocks until the request manager has the reply for reqId; only a non-negative
				// reply leads to storing the handle.
				final int reply = requestManager.waitReply(reqId);
				
				if (reply < 0) {
					log.logDebug("connect(), idRequest=" + Integer.toHexString(reqId) +
							", reply=" + Integer.toHexString(reply));
					throw new CallException(20);
				}
				
				// -- Call request has been succesfully sent to TAPI, update HCALL.
		        setHCall(new Tapi.HCALL(lphCall.getValue()));
				log.logDebug("connect(), received reply: " + reply);
				
			}
			else if (reqId < 0) {
				final String codeerr = Integer.toHexString(reqId);
				log.logDebug("connect(), makeCall error code=" + codeerr);
				throw new CallException(-1,
						"codeerr=" + codeerr);
			}
		}
	}

	Tapi.HCALL getHCall() {
		return hCall;
	}

	void setHCall(Tapi.HCALL hCall) {
		this.hCall = hCall;
	}

	public void accept() throws CallException {

		// Answering needs an incoming call with a handle in state 6, which is set on an offering
		// or ringing message.
		if (isIncomingCall() == false 
				|| getHCall() == null 
				|| getState() != 6) {
			throw new CallException(20, "currentState=" + getState());
		}
		else {
			// The handle is passed straight to the native call with no user-user data.
			final int reqId = Coredll.INSTANCE.lineAnswer(hCall, null, 0);

			if (reqId > 0) {
				log.logDebug("accept(), reqId=" + Integer.toHexString(reqId));
				final int reply = requestManager.waitReply(reqId);

				if (reply < 0) {
					log.logDebug("accept(), idRequest=" + Integer.toHexString(reqId) +
							", reply=" + Integer.toHexString(reply));
					throw new CallException(20);
				}
			}
			else if (reqId < 0) {
				final String codeerr = Integer.toHexString(reqId);
				log.logDebug("accept(), reqId=" + codeerr);
				throw new CallException(
						-1, "codeerr=" + codeerr);
			}
		}
	}

	public void terminate() throws CallException {

		// Terminating an idle call is a no-op, so a second terminate after the call ends does not
		// throw.
		if (getState() == 3) {
			return;  // Already IDLE
		}
		else if (getHCall() == null) {
			throw new CallException(20);
		}
		else {
			final int reqId = Coredll.INSTANCE.lineDrop(
					getHCall(), null, 0);

			if (reqId > 0) {
				log.logDebug("terminate(), reqId=" + Integer.toHexString(reqId));
				final int reply = requestManager.waitReply(reqId);

				// check if method succesfully terminated
				if (reply < 0) {
					log.logDebug("terminate(), idRequest=" + Integer.toHexString(reqId) +
							", reply=" + Integer.toHexString(reply));
					throw new CallException(20);
				}
			}
			else if (reqId < 0) {
				final String codeerr = Integer.toHexString(reqId);
				log.logDebug("terminate(), reqId=" + codeerr);
				throw new CallException(-1, "coderr=" + codeerr);
			}
		}
	}

	public int getDuration() {
		// While connected, the duration is recomputed without clearing the start time; after idle
		// it stays frozen at the last value.
		if (callAcceptTime > 0) {
			updateDuration(false);
		}

		return duration;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public boolean isEmergencyCall() {
		return false;
	}

	public boolean isIncomingCall() {
		return isIncoming;
	}

	public boolean isOutgoingCall() {
		return isIncomingCall() == false;
	}

	public int getState() {
		return callState;
	}

	/**
	 * Set new call state and notify listener.
	 *
	 * @param newState
	 */
	void setState(int newState) {
		setState(newState, 0);
	}

	/**
	 * Set new call state and notify listener.
	 *
	 * @param newState
	 * @param reason
	 */
	void setState(int newState, int reason) {
		int oldState;
		
		// The state is swapped under this object's lock, but the notifier is called after the lock
		// is released.
		synchronized (this) {
			oldState = getState();
			log.logDebug("[CALL] state change: old=" + oldState + ", new=" + newState + ", reason=" + reason);
	    callState = newState;
		}
		
		notifyStateChange(oldState, newState, reason);
	}

	/**
	 * Handles a LINE_CALLSTATE message.
	 * @param message
	 */
	protected void processCallStateMessage(Tapi.LINEMESSAGE message) {
		switch (message.dwParam1) {
			case 1: // LINECALLSTATE_IDLE
				// Guarded so that an IDLE arriving after DISCONNECTED has already set 3 does not
				// notify a second state change.
				if (getState() != 3) {
					setState(3);
				}
				// Freezes the duration and clears the start time. A second call after that does
				// nothing, since callAcceptTime is then -1.
				updateDuration(true);
				break;
	
			case 2: // LINECALLSTATE_OFFERING
				setState(6);
				break;
	
			case 16: // LINECALLSTATE_DIALING
				setState(4);
				break;
	
			case 256: // LINECALLSTATE_CONNECTED
				setState(1);
				// The start time is taken after the state change was queued, and the duration
				// counts from here.
				callAcceptTime = System.currentTimeMillis();
				break;
	
			case 16384: { // LINECALLSTATE_DISCONNECTED
				int reason;
				// dwParam2 carries the disconnect mode, which is mapped to this class's reason
				// codes; unlisted modes become 11.
				switch (message.dwParam2) {
					case 1: {
						log.logDebug("    reason: normal release");
						reason = 7;					
						break;
					}
					case 32: {
						log.logDebug("    reason: busy");
						reason = 9;					
						break;
					}
					case 4: {
						// The same mode means a local rejection for an incoming call and a remote
						// one for an outgoing call.
						if (isIncomingCall()) {
							log.logDebug("    reason: locally rejected");
							reason = 5;
						}
						else {
							log.logDebug("    reason: remote rejected");
							reason = 10;
						}
						break;
					}
					case 524288: {
						log.logDebug("    reason: cancelled");
						reason = 2;
						break;
					}
					case 64: {
						log.logDebug("    reason: no answer");
						reason = 6;
						break;
					}
					default:  {
						log.logDebug("    reason: UNKNOWN, mode=" + Integer.toHexString(message.dwParam2));
						reason = 11;
						break;
					}
				}	
				
				// Unlike IDLE, this always sets 3, so listeners get the reason even if the state
				// was already 3.
				setState(3, reason);
				updateDuration(true);
				break;
			}
		}		
	}

	/**
	 * Handles a line device state message.
	 * @param message
	 */
	protected void processLineDevStateMessage(Tapi.LINEMESSAGE message) {

		switch (message.dwParam1) {
			case 2: // ringing
				// Each ring sets state 6 again, so listeners are notified on every ring, with old
				// and new state both 6 after the first.
				numOfRings++;
				setState(6);
				log.logDebug("    No rings: " + numOfRings);
				// dwParam3 is compared only for logging; a mismatch does not correct numOfRings.
				if (numOfRings != message.dwParam3) {
					log.logDebug("    Internal error: numOfRings != msg.dwParam3");
				}
				break;
		}
	}

	public void addCallListener(CallListener callListener) {
		notifier.addListener(callListener);
	}

	public void removeCallListener(CallListener callListener) {
		notifier.removeListener(callListener);
	}

	/**
	 * 
	 * @param oldState
	 * @param newState
	 * @param reason
	 */
	private void notifyStateChange(final int oldState, final int newState, final int reason) {
	  // Boxed in the order of onStateChange's parameters: the call, old state, new state, reason.
	  final Object[] args = new Object[] {this, new Integer(oldState), new Integer(newState), new Integer(reason) };
	  notifier.asyncNotify(stateChangeMethod, args);
	}
	
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		buf.append("hCall=").append(getHCall() != null ? Integer.toHexString(getHCall().intValue()) : "null");
		buf.append(", incoming=").append(isIncomingCall());
		buf.append(", address=").append(getRemoteAddress());
		// Calling getDuration refreshes the stored duration while the call is connected.
		buf.append(", duration=").append(getDuration());
		buf.append(", num rings=").append(numOfRings);
		return buf.toString();
	}

	public int getNumberOfRings() {
		return numOfRings;
	}

	/**
	 * Updates call duration. Reset callAcceptTime if required, for call IDLE state.
	 *
	 * @param clearTime
	 */
	private synchronized void updateDuration(boolean clearTime) {
		if (callAcceptTime > 0) {
			// Whole seconds, truncated: a call accepted at 10000 ms and checked at 75400 ms gives
			// 65.
			duration = (int)((System.currentTimeMillis() - callAcceptTime) / 1000);
			
			if (clearTime) {
				// -1 also stops getDuration from recomputing.
				callAcceptTime = -1;
			}
		}
	}
		
}
