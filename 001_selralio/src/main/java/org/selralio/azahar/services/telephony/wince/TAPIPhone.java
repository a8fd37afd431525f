/*
 * Wraps one TAPI phone device, identified by dwPhoneId, for a TAPICallCenter. open gets a handle
 * with phoneOpen and then sets the status message masks, closing the handle again if that second
 * step fails; close releases it. The speaker, gain and hook switch setters each send an
 * asynchronous TAPI request, pass the returned request ID to RequestManager.waitReply, and treat a
 * negative reply as failure. processPhoneMessage feeds PHONE_REPLY messages to that same manager
 * and forwards PHONE_STATE messages to the audio manager. Hook switch changes reach
 * PhoneAudioListeners through a threaded notifier, and static helpers validate hook switches and
 * convert between 0–100 volumes and the 0–0xffff TAPI range.
 */
package org.selralio.azahar.services.telephony.wince;

import com.sun.jna.ptr.IntByReference;

import java.lang.reflect.Method;

import org.selralio.azahar.core.utilities.GenericThreadedNotifier;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.Tapi;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.telephony.AudioManager;

public class TAPIPhone {
    private static Coredll os = Coredll.INSTANCE;

	private final TAPICallCenter callCenter;
	private final int dwPhoneId;
	private final RequestManager requestManager;
	/**
	 * Null while the phone is closed; open, close and isOpened read and write it under the
	 * instance lock.
	 */
	private Tapi.HPHONE hPhone;
	private TAPIAudioManager2 audioManager;
	private Log log;
    private GenericThreadedNotifier notifier;
    private Method hookSwitchModeChanged;
	/**
	 * Listener interface class resolved by the first constructor and reused by every later
	 * TAPIPhone.
	 */
	static Class cachedListenerClass;

    /**
     * Holder for one hook switch device's settings; toString lists every field for log output.
     */
    static final class HookSwitchState{
        public boolean enabled;
        public int micGain;
        public boolean micMute;
        public int speakerVolume;
        public boolean speakerMute;

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("enabled=").append(enabled);
			buf.append(", micGain=").append(micGain);
			buf.append(", micMute=").append(micMute);
			buf.append(", speakerVolume=").append(speakerVolume);
			buf.append(", speakerMute=").append(speakerMute);
			return buf.toString();
		}
    }

    public TAPIPhone(TAPICallCenter tapiCallCenter, int dwPhoneId){
        this.callCenter = tapiCallCenter;
        this.dwPhoneId = dwPhoneId;
        this.log = tapiCallCenter.getLog();
        this.requestManager = new RequestManager(getLog());
        try {
        	Class listenerType = cachedListenerClass;
        	if (listenerType == null){
				try {
					listenerType = Class.forName("org.selralio.azahar.services.telephony.AudioManager$PhoneAudioListener");
				} catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
				cachedListenerClass = listenerType;
        	}
            // Looked up once so that notifyHookSwitchChanged can pass it to asyncNotify for each
            // event.
            hookSwitchModeChanged = listenerType.getMethod("hookSwitchModeChanged",
                    new Class[]{Integer.TYPE,
                                Integer.TYPE,
                                });
            notifier = new GenericThreadedNotifier(listenerType, "TAPIPhoneNotifier", log);
        }
        catch (Throwable ex) {
        	log.logThrowable(ex);
        }
    }

    protected void finalize() throws Throwable {
        // The null check covers a constructor that failed before the notifier was created.
        if(notifier != null){
            notifier.shutdown();
        }
        super.finalize();
    }

    /**
     * Returns true only when phoneOpen and phoneSetStatusMessages both return 0; calling it while
     * already open logs a warning and returns false without opening again.
     */
    synchronized boolean open(){
        boolean res = false;

        if (hPhone == null){
            IntByReference refHphone = new IntByReference();
            log.logDebug(new StringBuffer("phoneOpen params:appHandle=")
                                    .append(Integer.toHexString(callCenter.getPhoneAppHandle().intValue()))
            		                .append(", dwPhoneId=")
                                    .append(dwPhoneId)
                                    .append(", tapiPhoneVer=")
                                    .append(Integer.toHexString(callCenter.getTAPIPhoneVersion()))
                                    .toString());
            // dwPhoneId is passed both as the device ID and as the callback instance value.
            int ret = os.phoneOpen(callCenter.getPhoneAppHandle(),
	                               dwPhoneId,
	                               refHphone,
	                               callCenter.getTAPIPhoneVersion(),
	                               0,
	                               dwPhoneId,
	                               2);
           if (ret == 0){
        	   hPhone = new Tapi.HPHONE(refHphone.getValue());
			   log.logDebug(new StringBuffer("Phone opened, dwPhoneId=")
										.append(dwPhoneId)
           								.append(", hPhone=")
           								.append(hPhone)
           								.toString());
			   // This must succeed for open to report true; a failure here undoes the phoneOpen
			   // below.
			   ret = os.phoneSetStatusMessages(hPhone,
                                               0x00ffffff,
                                               0,
                                               0);
               if (ret == 0){
			       res = true;
					log.logDebug(new StringBuffer("TapiPhone::open(),id=")
											.append(dwPhoneId)
											.append(", phone opened!")
											.toString());
               }
               else{
					log.logDebug(new StringBuffer("TapiPhone::open(),id=")
											.append(dwPhoneId)
											.append(", cannot set status messages (")
											.append(Integer.toHexString(ret))
											.append(")")
											.toString());
            	   // Releasing the handle returns the phone to the closed state, so a later open
            	   // starts from scratch.
            	   close();
               }
           }
           else {
				log.logDebug(new StringBuffer("TapiPhone::open(),id=")
				                        .append(dwPhoneId)
				                        .append(", cannot open phone errno=")
				                        .append(Integer.toHexString(ret))
				                        .toString());
           }
        }
        else{
			log.logDebug(new StringBuffer("TapiPhone::open(),id=")
			                                .append(dwPhoneId)
			                                .append(", warning phone already opened!")
			                                .toString());
        }
        return res;
    }

    synchronized void close(){
        // Does nothing when already closed; clearing hPhone lets open succeed again later.
        if (hPhone != null){
            os.phoneClose(hPhone);
            hPhone = null;
        }
    }

    synchronized boolean isOpened(){
        if (hPhone != null){
            return true;
        }
        else{
            return false;
        }
    }

    AudioManager getAudioManager(){
    	// Created on first use and kept; until then processPhoneMessage drops PHONE_STATE
    	// messages.
    	if (audioManager == null){
    		audioManager = new TAPIAudioManager2(this, log);
    	}
        return audioManager;
    }

    /**
     * dwVolume is in TAPI units (0–0xffff, see volumeToTAPI); the result is true only if the
     * request is accepted and its reply is not negative.
     */
    boolean setSpeakerVolume(int dwHookSwitchDev, int dwVolume){
        boolean res = false;

		log.logDebug(new StringBuffer("setSpeakerVolume hookSwitch=")
		                                            .append(dwHookSwitchDev)
		                                            .append(", volume=")
		                                            .append(Integer.toHexString(dwVolume))
		                                            .toString());

        int reqId = os.phoneSetVolume(hPhone, dwHookSwitchDev, dwVolume);
        // A positive return is the request ID of an asynchronous request; zero or a negative value
        // is logged as an immediate error.
        if (reqId > 0){
            int  reply = requestManager.waitReply(reqId);
            if (reply < 0){
				log.logError(new StringBuffer("phoneSetVolume reply error=")
												.append(Integer.toHexString(reply))
												.toString());
            }
            else{
				log.logDebug(new StringBuffer("phoneSetVolume volume=")
												.append(Integer.toHexString(dwVolume))
												.toString());
            	res = true;
            }
        }
        else{
			log.logError(new StringBuffer("phoneSetVolume errno=")
											.append(Integer.toHexString(reqId))
											.toString());
        }
        return res;

    }

    /**
     * Same request and reply pattern as setSpeakerVolume, using phoneSetGain; dwGain is also in
     * TAPI units.
     */
    boolean setMicrophoneVolume(int dwHookSwitchDev, int dwGain){
        boolean res = false;
        int reqId = os.phoneSetGain(hPhone, dwHookSwitchDev, dwGain);
        if (reqId > 0){
            int  reply = requestManager.waitReply(reqId);
            if (reply < 0){
				log.logError(new StringBuffer("phoneSetGain reply error=")
															.append(Integer.toHexString(reply))
															.toString());
            }
            else{
				log.logDebug(new StringBuffer("phoneSetGain volume=")
																	.append(dwGain)
                                                                    .toString());
            	res = true;
            }
        }
        else{
			log.logError(new StringBuffer("phoneSetGain errno=")
																.append(Integer.toHexString(reqId))
																.toString());
        }
        return res;
    }

    boolean setHookSwitchMode(int dwHookSwitchDev,
                                                boolean enabled,
                                                boolean micMute,
                                                boolean speakerMute)
    {
        boolean res = false;
        // A closed phone yields false without sending a request.
        if (hPhone == null){
            return false;
        }

        // TAPI hook switch modes: 1 = on hook, 2 = mic only, 4 = speaker only, 8 = mic and speaker
        int dwHookSwitchMode;
        // For example, enabled with micMute=false and speakerMute=true gives 2; when disabled the
        // mode is 1 whatever the mute flags are.
        if (enabled){
            if (micMute){
                if (speakerMute){
                    dwHookSwitchMode = 1;
                }
                else{
                    dwHookSwitchMode = 4;
                }
            }
            else{
                if (speakerMute){
                    dwHookSwitchMode = 2;
                }
                else{
                    dwHookSwitchMode = 8;
                }
            }
        }
        else{
            dwHookSwitchMode = 1;
        }

		log.logDebug(new StringBuffer("setMode: dwHookSwitchDev=")
		                        .append(dwHookSwitchDev)
		                        .append(", dwHookSwitchMode=")
		                        .append(Integer.toHexString(dwHookSwitchMode))
		                        .toString());

        int reqId = os.phoneSetHookSwitch(hPhone, dwHookSwitchDev, dwHookSwitchMode);
        if (reqId > 0){
            int  reply = requestManager.waitReply(reqId);
            if (reply < 0){
				log.logError(new StringBuffer("phoneSetHookSwitch reply error=")
									.append(Integer.toHexString(reply))
									.toString());
            }
            else{
            	res = true;
            }
        }
        else{
			log.logError(new StringBuffer("phoneSetHookSwitch errno=")
								.append(Integer.toHexString(reqId))
								.toString());
        }
        return res;
    }

    synchronized void processPhoneMessage(Tapi.PHONEMESSAGE msg){
        // TAPI puts the request ID in dwParam1 and the result in dwParam2 of PHONE_REPLY, which is
        // what the setters wait on; other message IDs are ignored.
        switch (msg.dwMessageID){
        case Tapi.PHONE_REPLY:
            requestManager.notifyReply(msg.dwParam1, msg.dwParam2);
            break;
        case Tapi.PHONE_STATE:
        	if (audioManager != null){
        		audioManager.onPhoneState(msg);
        	}
            break;
        }
    }

	Tapi.HPHONE getHPhone() {
		return hPhone;
	}

	Log getLog() {
		return log;
	}

    void addPhoneAudioListener(AudioManager.PhoneAudioListener listener) {
    	notifier.addListener(listener);
    }

    void removePhoneAudioListener(AudioManager.PhoneAudioListener listener) {
    	notifier.removeListener(listener);
    }

    void notifyHookSwitchChanged(int dwHookSwitchDev, int dwHookSwitchMode) {
		// Boxed in the same order as the (int, int) parameters of hookSwitchModeChanged.
		Object[] params = new Object[]{new Integer(dwHookSwitchDev),
										new Integer(dwHookSwitchMode)};
		notifier.asyncNotify(hookSwitchModeChanged, params);
	}

	/**
	 * Maps hook switch 0 to TAPI device 1 and 1 to 2; any other value gives -1, so validate it
	 * first with checkHookSwitch.
	 */
	static int toTAPISwitchDev(int hookSwitch) {
		switch(hookSwitch){
		case 0:
			return 1;
		case 1:
			return 2;
		}
    	return -1;
	}

    /**
     * Scales 0–0xffff down to 0–100 with rounding, e.g. 0x8000 (32768) gives round(50.0008) = 50.
     */
    static int TAPIToVolume(int value) {
        return Math.round((float)value * 100 / 0xffff);
    }

    /**
     * Inverse scaling: 50 gives round(32767.5) = 32768, which TAPIToVolume maps back to 50, and
     * 100 gives exactly 0xffff.
     */
    static int volumeToTAPI(int value) {
		return Math.round(((float)value) * 0xffff / 100);
	}

    /**
     * Accepts 0 and 1 inclusive.
     */
    static void checkHookSwitch(int hookSwitch) {
        // These are exactly the inputs that toTAPISwitchDev maps to a TAPI device.
        if (hookSwitch < 0 || hookSwitch > 1){
			throw new IllegalArgumentException(new StringBuffer("Invalid hookSwitch (")
														.append(hookSwitch)
														.append("), must be between 0 and ")
														.append(1)
														.toString());
        }
    }

    static void checkValidVolume(int volume) {
    	// Both ends are inclusive, matching the 0–100 scale of volumeToTAPI and TAPIToVolume.
    	if (volume < 0 || volume > 100){
			throw new IllegalArgumentException(new StringBuffer("Volume must be between 0 and 100, value=")
																									.append(volume)
																									.toString());
    	}
    }
}
