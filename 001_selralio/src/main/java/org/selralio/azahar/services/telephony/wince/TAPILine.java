/*
 * Wraps one TAPI line device: it opens the line as owner, places outgoing calls and routes line
 * messages to the TAPICall objects it tracks. callMap links call handles to calls. Outgoing calls
 * join it when their lineMakeCall reply reports success, and inbound calls join it on
 * LINE_APPNEWCALL; both leave it when their state turns IDLE. open must succeed before makeCall,
 * and makeCall, open, close and processLineMessage share the line monitor, so a reply cannot be
 * handled while a request is being recorded.
 */
package org.selralio.azahar.services.telephony.wince;

import com.sun.jna.ptr.IntByReference;

import java.util.HashMap;
import java.util.Map;

import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.Tapi;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.telephony.Call;
import org.selralio.azahar.services.telephony.NetworkStatus;

public class TAPILine {
    /**
     * Static: the first TAPILine whose getNetworkStatus runs builds this object around itself, and
     * every later instance gets that same object whatever its device id.
     */
    private static NetworkStatus networkStatus = null;
    private static Coredll os = Coredll.INSTANCE;

    private Log log;
    private final TAPICallCenter callCenter;

    private final int dwLineId;

    /**
     * Null while the line is closed; open only acts when it is null, and makeCall throws
     * CallException(20) when it is.
     */
    private Tapi.HLINE hLine;
    private final RequestManager requestManager;

    /**
     * Call handle to TAPICall. It is locked on its own as well as under the line monitor, and it
     * holds only calls whose handle TAPI has already confirmed.
     */
    private final Map callMap = new HashMap();

    /**
     * Outgoing calls whose lineMakeCall request has not been answered yet, keyed by request id,
     * each with the reference TAPI fills with its handle once the request succeeds.
     */
    private final Map pendingCalls = new HashMap();

    /**
     * The newest inbound call created on LINE_APPNEWCALL, the only receiver of LINE_DEVSTATE
     * messages; cleared when that call goes IDLE.
     */
    private TAPICall incomingCall;

    /**
     * The request manager shares the call center's log, so its replies are logged alongside line
     * events.
     */
    TAPILine(TAPICallCenter tapiCallCenter, int dwLineId) {
        callCenter = tapiCallCenter;
        this.dwLineId = dwLineId;
        log = tapiCallCenter.getLog();
        requestManager = new RequestManager(getLog());
    }

    /**
     * Returns true only when both lineOpen and lineSetStatusMessages return 0. Calling it on an
     * already open line logs a warning and returns false without touching the handle.
     */
    synchronized boolean open(int dwMediaMode) {
        Tapi.HLINEAPP hLineApp = callCenter.getLineAppHandle();
        int dwTAPIVersion = callCenter.getTAPILineVersion();

        boolean res = false;

        if (hLine == null) {
            IntByReference refHline = new IntByReference();

            // The device id doubles as the callback instance, so callbacks for this open carry the
            // line's own id.
            int ret = os.lineOpen(hLineApp, dwLineId, refHline, dwTAPIVersion, 0 // dwExtVersion
                            , dwLineId // dwCallBackInstance
                            , 4 // LINECALLPRIVILEGE_OWNER
                            , dwMediaMode, null); // lpCallParams

            if (ret == 0) {
                hLine = new Tapi.HLINE();
                hLine.setValue(refHline.getValue());
                // Asks for the line-state messages covered by this mask and for no address-state
                // messages, which is why LINE_DEVSTATE reaches processLineMessage.
                ret = os.lineSetStatusMessages(hLine, 0x01FFFFFF, 0);
                if (ret == 0) {

                    res = true;
                    log.logDebug(new StringBuffer("TapiLine::open():id=").append(dwLineId)
                            .append(", line device opened!").toString());
                } else {
                    log.logDebug(new StringBuffer("TapiLine::open():id=").append(dwLineId)
                            .append(", cannot set status messages (").append(
                                            Integer.toHexString(ret)).append(")").toString());
                    // Closed and cleared so isOpened reports false and a later open tries again.
                    os.lineClose(hLine);
                    hLine = null;
                }
            } else {
                log.logDebug(new StringBuffer("TapiLine::open():id=").append(dwLineId).append(
                                ", cannot open line (").append(ret).append(")").toString());
            }
        } else {
            log.logDebug(new StringBuffer("TapiLine::open():id=").append(dwLineId).append(
                            ", warning line already opened!").toString());
        }
        return res;
    }

    /**
     * A no-op on a closed line; afterwards isOpened is false and open can run again.
     */
    synchronized void close() {
        if (hLine != null) {
            os.lineClose(hLine);
            hLine = null;
        }
    }

    synchronized boolean isOpened() {
        if (hLine != null) {
            return true;
        }
        return false;
    }

    Log getLog() {
        return log;
    }

    RequestManager getRequestManager() {
        return requestManager;
    }

    int getDeviceId() {
        return dwLineId;
    }

    Tapi.HLINE getLineHandle() {
        return hLine;
    }

    /**
     * Returns the raw lineMakeCall result. Throws CallException(20) if the line is not open. The
     * call is registered under the handle written into lphCall when LINE_REPLY reports success.
     */
    int makeCall(TAPICall call, IntByReference lphCall) throws Call.CallException {
        if (hLine == null) {
            log.logDebug("makeCall: hLine == null");
            throw new Call.CallException(20);
        }

        if (call == null) {
            throw new IllegalArgumentException(new StringBuffer().append("call= ").append(call)
                            .toString());
        }

        String address = call.getRemoteAddress();
        if (address == null) {
            throw new IllegalArgumentException(new StringBuffer().append("address=").append(
                            address).toString());
        }

        log.logDebug(new StringBuffer().append("TapiLine::makeCall to ").append(address).toString());
        log.logDebug("TapiLine::makeCall, prepare lpCallParams");
        Tapi.LINECALLPARAMS lpCallParams = new Tapi.LINECALLPARAMS(1024);
        lpCallParams.dwTotalSize = 1200;
        lpCallParams.dwCallParamFlags = 2; // LINECALLPARAMFLAGS_IDLE
        lpCallParams.dwAddressMode = 2; // LINEADDRESSMODE_DIALABLEADDR
        lpCallParams.dwMediaMode = 0; // Any media type
        Tapi.LINETRANSLATEOUTPUT lpTranslateOutput = new Tapi.LINETRANSLATEOUTPUT(1024);
        lpTranslateOutput.dwTotalSize = 1064;

        int dwTranslateOptions = 0;
        int ret = os.lineTranslateAddress(callCenter.getLineAppHandle(), getDeviceId(), callCenter
                        .getTAPILineVersion(), address, 0 // dwCard
                        , dwTranslateOptions, lpTranslateOutput);

        // A negative result is a TAPI error, and it ends the attempt with CallException(100)
        // before any call is placed.
        if (ret < 0) {
            log.logError(new StringBuffer().append("cannot translate address, ret=").append(
                            Integer.toHexString(ret)).toString());
            throw new Call.CallException(100);
        }

        String dialableAddress = address;

        // The call and the pending entry happen under the line monitor. processLineMessage is
        // synchronized too, so its LINE_REPLY cannot be handled before the entry is there.
        synchronized (this) {
            log.logDebug("TapiLine::makeCall, lineMakeCall");
            // lineMakeCall is asynchronous: a positive result is a request id answered later by
            // LINE_REPLY, and a negative one is an error returned unchanged to the caller with
            // nothing recorded.
            ret = os.lineMakeCall(hLine, lphCall, dialableAddress, 0, lpCallParams);

            // Example: a return of 7 stores {call, lphCall} under 7; a later LINE_REPLY with
            // dwParam1 7 and dwParam2 0 maps the handle now in lphCall to this call.
            if (ret > 0) {
                pendingCalls.put(new Integer(ret), new Object[] {call, lphCall});
            }
        }
        return ret;
    }

    synchronized void processLineMessage(Tapi.LINEMESSAGE message) {
        switch (message.dwMessageID) {
        case 1: // LINE_CALLINFO
            int dwParam1 = message.dwParam1;
            break;

        case 2: // LINE_CALLSTATE
            log.logDebug(message.getCallStateString());
            // For LINE_CALLSTATE the message's device field is the call handle, not the line
            // handle.
            Tapi.HCALL hCall = new Tapi.HCALL(message.hDevice);

            TAPICall call;
            synchronized (callMap) {
                call = (TAPICall) callMap.get(hCall);
            }
            // State messages for handles not in callMap are only logged, for example one that
            // arrives after the call's IDLE removed it.
            if (call != null) {
                onCallStateMessage(message, call);
            } else {
                log.logDebug("    No hCall found");
            }
            break;

        case 8: // LINE_DEVSTATE
            log.logDebug(message.getDevStateString());
            // With no current inbound call the device-state message is dropped after logging.
            if (incomingCall != null) {
                incomingCall.processLineDevStateMessage(message);
            }
            break;

        case 12: // LINE_REPLY
            log.logDebug("notifyReply");
            // For LINE_REPLY, dwParam1 is the request id and dwParam2 the result. The handle of a
            // call placed by that request is valid only now, and only on success.
            Object[] pending = (Object[]) pendingCalls.remove(new Integer(message.dwParam1));
            // The entry is removed whatever the result, so a failed request leaves nothing behind.
            // Replies to requests that makeCall did not record still reach the request manager
            // below.
            if (pending != null && message.dwParam2 >= 0) {
                synchronized (callMap) {
                    callMap.put(new Tapi.HCALL(((IntByReference) pending[1]).getValue()), pending[0]);
                }
            }
            // Runs after the handle is registered, so anything woken by this reply already finds
            // the call in callMap.
            requestManager.notifyReply(message.dwParam1, message.dwParam2);
            break;

        case 23: // LINE_APPNEWCALL
            // For LINE_APPNEWCALL the new call's handle is in dwParam2.
            hCall = new Tapi.HCALL(message.dwParam2);

            synchronized (callMap) {
                call = (TAPICall) callMap.get(hCall);
            }
            if (call == null) {

                Tapi.LINECALLINFO lpCallInfo = getCallInfo(hCall);
                if (lpCallInfo != null) {
                    log.logDebug(lpCallInfo.toString());

                    // LINECALLORIGIN_INBOUND | LINECALLORIGIN_EXTERNAL
                    boolean isIncoming = (lpCallInfo.dwOrigin & 0x84) != 0;

                    log.logDebug(new StringBuffer("    dwOrigin=").append(
                                    Integer.toHexString(lpCallInfo.dwOrigin)).toString());

                    if (isIncoming) {
                        String remoteAddress = lpCallInfo.getExtraString(
                                        lpCallInfo.dwCallerIDOffset, lpCallInfo.dwCallerIDSize);
                        call = new TAPICall(this, hCall, remoteAddress);
                        log.logDebug(new StringBuffer().append("    new call created, ").append(call)
                                        .toString());
                        // Replaces any earlier inbound call, so device-state messages then go only
                        // to this one.
                        incomingCall = call;
                        synchronized (callMap) {
                            callMap.put(hCall, call);
                        }
                        // Listeners are told only after the call is registered, so state messages
                        // that follow can reach it.
                        callCenter.getTAPIManager().notifyNewCall(call);
                    }
                } else {
                    log.logDebug("    new call cannot retrieve origin");
                }
            } else {
                log.logDebug(new StringBuffer().append("    internal error, call != null, ")
                                .append(call).toString());
            }
            break;

        default:
            log.logDebug(new StringBuffer().append("TapiLine::processLineMessage: messageID=")
                            .append(Integer.toHexString(message.dwMessageID)).append(
                                            " not processed").toString());

        }
    }

    /**
     * IDLE unregisters the call and is then forwarded to it. DIALING announces the call and is then
     * forwarded like every other state.
     */
    private void onCallStateMessage(Tapi.LINEMESSAGE message, TAPICall call) {
        switch (message.dwParam1) {
        case 1: // LINECALLSTATE_IDLE
            synchronized (callMap) {
                // A call without a handle has nothing to remove from callMap, but it still
                // receives the IDLE message below.
                if (call.getHCall() != null) {
                    log.logDebug(new StringBuffer().append("Remove hCall=").append(
                                    Integer.toHexString(call.getHCall().intValue())).toString());
                    callMap.remove(call.getHCall());
                }
            }
            if (incomingCall == call) {
                incomingCall = null;
            }
            // The call still sees IDLE after being unregistered. Later messages for its handle
            // then find no call.
            call.processCallStateMessage(message);
            break;

        case 16: // LINECALLSTATE_DIALING
            // Every DIALING message triggers a notification, and the manager's listeners hear of
            // outgoing calls here.
            callCenter.getTAPIManager().notifyNewCall(call);
            // falls through
        default:
            call.processCallStateMessage(message);
        }
    }

    /**
     * Returns null when lineGetCallInfo reports a negative error; the LINE_APPNEWCALL branch then
     * logs that the origin is unknown and creates no call.
     */
    private Tapi.LINECALLINFO getCallInfo(Tapi.HCALL hCall) {
        Tapi.LINECALLINFO lpCallInfo = new Tapi.LINECALLINFO(512);
        lpCallInfo.dwTotalSize = 836;
        int res = os.lineGetCallInfo(hCall, lpCallInfo);
        if (res < 0) {
            lpCallInfo = null;
            log.logError(new StringBuffer("Cannot get call info, errno=").append(res).toString());
        }
        return lpCallInfo;
    }

    public NetworkStatus getNetworkStatus() {
        if (networkStatus == null) {
            networkStatus = new TAPINetworkStatus(this);
        }
        return networkStatus;
    }

    /**
     * The new call is not in callMap yet; this line registers calls only through a successful
     * makeCall reply or through LINE_APPNEWCALL.
     */
    Call newCall(String address) {
        return new TAPICall(this, address);
    }
    Call newEmergencyCall(int emergencyType) {
        return null;
    }

}
