/*
 * Tracks and changes handset audio settings for a TAPI phone, splitting the work between native
 * telephony calls and an OssVcs mixer wrapper. The constructor and onPhoneState both feed
 * syncPhoneState, which refreshes the cached handsetState from the device and then tells the
 * phone's listeners which settings moved. The getters read only that cache, which changes only
 * when syncPhoneState runs. Volume and mute setters go to the phone object. useHookswitch switches
 * the speaker mode through OssVcs and notifies at once. Public methods are synchronized on this
 * object; onPhoneState and syncPhoneState are not.
 */
package org.selralio.azahar.services.telephony.wince;

import com.sun.jna.ptr.IntByReference;

import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.Tapi;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.telephony.AudioManager;

/**
 * Different policy for volume management. Uses OSS libraries to change
 * VCS mixer settings.
 *
 */
public class TAPIAudioManager2 implements AudioManager {

	/**
	 * libcoredll binding.
	 */
	private static final Coredll os = Coredll.INSTANCE;

	/**
	 * Handset gain, volume and hookswitch state changes.
	 */
	private static final int PHONESTATE_FILTER_FLAGS = 0x800 | 0x400 | 0x200;

	private final TAPIPhone phone;
	private final Log log;
	/**
	 * Starts at 0 and changes only when useHookswitch succeeds; syncPhoneState does not update it.
	 */
	private int currentHookswitch;
	private final OssVcs ossVcs;
	/**
	 * Cached handset gain, volume and mute flags. Every getter reads from here whatever hook
	 * switch is passed, and only syncPhoneState writes gain, volume and mute.
	 */
	private TAPIPhone.HookSwitchState handsetState;

	public TAPIAudioManager2(TAPIPhone phone, Log log) {
		this.phone = phone;
		this.log = log;
		this.ossVcs = new OssVcs(log);
		handsetState = new TAPIPhone.HookSwitchState();
		handsetState.enabled = true;
		// Passing all three flags sends the first sync down the phoneGetStatus branch, because bit
		// 0x200 is set, so gain, volume, both mute flags and the enabled flag are all loaded.
		syncPhoneState(PHONESTATE_FILTER_FLAGS);
	}

	/**
	 * It sets the audio source to HANDSET.
	 */
	protected void finalize() throws Throwable {
		// A nonzero return from setSpeakerMode is ignored here.
		ossVcs.setSpeakerMode(0);
		super.finalize();
	}

	void onPhoneState(Tapi.PHONEMESSAGE msg) {
		final int phoneState = msg.dwParam1;
		log.logDebug("onPhoneState: state=" + Integer.toHexString(phoneState));
		// dwParam1 is used as the change mask, so a message carrying only gain or volume bits
		// takes the per-value query path in syncPhoneState.
		if ((phoneState & PHONESTATE_FILTER_FLAGS) != 0) {
			syncPhoneState(phoneState);
		}
	}

	public synchronized void addPhoneAudioListener(PhoneAudioListener listener) {
		phone.addPhoneAudioListener(listener);
	}

	public synchronized void removePhoneAudioListener(PhoneAudioListener listener) {
		phone.removePhoneAudioListener(listener);
	}

	public synchronized int getActiveHookswitch() {
		return currentHookswitch;
	}

	public synchronized void useHookswitch(int hookSwitch) {
		TAPIPhone.checkHookSwitch(hookSwitch);
		boolean res = false;

		// Only 0 and 1 are acted on; any other value that passes checkHookSwitch leaves the mode
		// and currentHookswitch unchanged and sends no notification.
		if (hookSwitch == 0) {
			if (ossVcs.setSpeakerMode(0) == 0) {
				log.logDebug("Changed to handset");
				currentHookswitch = hookSwitch;
				res = true;
			}
			else {
				log.logError("Cannot set speaker mode to handset");
			}
		}
		else if (hookSwitch == 1) {
			if (ossVcs.setSpeakerMode(1) == 0) {
				log.logDebug("Changed to external speaker");
				currentHookswitch = hookSwitch;
				res = true;
			} else {
				log.logError("Cannot set external speaker mode");
			}
		}
		
		// notify phone listeners
		if (res) {
			// Both hook switch indices are told with flag 1 whenever the switch succeeds, even if
			// that mode was already set.
			phone.notifyHookSwitchChanged(0, 1);
			phone.notifyHookSwitchChanged(1, 1);
		}
	}

	public synchronized int getMicVolume(int hookSwitch) {
		TAPIPhone.checkHookSwitch(hookSwitch);
		// The hookSwitch argument is only validated; the value always comes from the cached
		// handset gain, converted from the TAPI scale by TAPIToVolume.
		return TAPIPhone.TAPIToVolume(handsetState.micGain);
	}

	public synchronized int getSpeakerVolume(int hookSwitch) {
		TAPIPhone.checkHookSwitch(hookSwitch);
		return TAPIPhone.TAPIToVolume(handsetState.speakerVolume);
	}

	public synchronized boolean isMicMuted(int hookSwitch) {
		TAPIPhone.checkHookSwitch(hookSwitch);
		return handsetState.micMute;
	}

	public synchronized boolean isSpeakerMuted(int hookSwitch) {
		TAPIPhone.checkHookSwitch(hookSwitch);
		return handsetState.speakerMute;
	}

	public synchronized void muteMic(int hookSwitch, boolean value) {
		// Whatever hookSwitch is given, the change goes to device 1 with the cached speaker mute
		// kept, so only the mic flag changes; the cache itself is not updated here.
		TAPIPhone.checkHookSwitch(hookSwitch);
		// handset device
		phone.setHookSwitchMode(1, true, value, handsetState.speakerMute);
	}

	public synchronized void muteSpeaker(int hookSwitch, boolean value) {
		TAPIPhone.checkHookSwitch(hookSwitch);
		// handset device
		phone.setHookSwitchMode(1, true, handsetState.micMute, value);
	}

	public synchronized void setMicVolume(int hookSwitch, int volume) {
		TAPIPhone.checkHookSwitch(hookSwitch);
		TAPIPhone.checkValidVolume(volume);
		log.logDebug("setMicVolume hookSwitch=" + hookSwitch + ", volume=" + volume);
		// Unlike the mute setters, the volume setters translate hookSwitch into a TAPI switch
		// device.
		final int dwHookSwitchDev = TAPIPhone.toTAPISwitchDev(hookSwitch);
		final int dwVolume = TAPIPhone.volumeToTAPI(volume);
		phone.setMicrophoneVolume(dwHookSwitchDev, dwVolume);
	}

	public synchronized void setSpeakerVolume(int hookSwitch, int volume) {
		TAPIPhone.checkHookSwitch(hookSwitch);
		TAPIPhone.checkValidVolume(volume);
		log.logDebug("setSpeakerVolume hookSwitch=" + hookSwitch + ", volume=" + volume);
		final int dwHookSwitchDev = TAPIPhone.toTAPISwitchDev(hookSwitch);
		final int dwVolume = TAPIPhone.volumeToTAPI(volume);
		phone.setSpeakerVolume(dwHookSwitchDev, dwVolume);
	}

	private void syncPhoneState(int phoneChanges) {

		log.logDebug("syncPhoneState");
		final Tapi.HPHONE hPhone = phone.getHPhone();

		// With no phone handle, nothing is refreshed or notified.
		if (hPhone != null) {
			
			int modeFlags = 0;
			
			// When the hook switch bit is absent, gain and volume are queried one by one. Each is
			// applied only if its change bit is set and the native call returns 0.
			if ((phoneChanges & 0x200) == 0) {
				IntByReference lpdwVolume = new IntByReference();

				// Gain
				if ((phoneChanges & 0x800) != 0
		 				&& os.phoneGetGain(hPhone, 1, lpdwVolume) == 0) {
					handsetState.micGain = lpdwVolume.getValue();
		 			log.logDebug("gain updated: " + handsetState.micGain);
		 			modeFlags |= 8;
		 		}

				// Volume
				if ((phoneChanges & 0x400) != 0
						&& os.phoneGetVolume(hPhone, 1, lpdwVolume) == 0) {
					 handsetState.speakerVolume = lpdwVolume.getValue();
					 log.logDebug("volume updated: " + handsetState.speakerVolume);
					 modeFlags |= 2;
				}				
			}
			else {
				
				log.logDebug("getSpeakerMode");
				// Speaker mode 0 from the mixer counts as the handset being enabled.
				handsetState.enabled = (ossVcs.getSpeakerMode() == 0);
				log.logDebug("handsetState.enabled=" + handsetState.enabled);
				
				final Tapi.PHONESTATUS lpPhoneStatus = new Tapi.PHONESTATUS(128);
				// Auto-synch is off, so only dwTotalSize is written to native memory before the
				// call and only the three handset fields are read after it. The size declares the
				// structure plus 128 spare bytes.
				lpPhoneStatus.setAutoSynch(false);
				lpPhoneStatus.dwTotalSize = Tapi.PHONESTATUS.SIZEOF + 128;
				lpPhoneStatus.writeField("dwTotalSize");
				
				log.logDebug("syncPhoneState, phoneChanges=" + Integer.toHexString(phoneChanges));
				int ret = os.phoneGetStatus(hPhone, lpPhoneStatus);
				
				if (ret == 0) {
					// read only the fields that are needed
					lpPhoneStatus.readField("dwHandsetGain");
					lpPhoneStatus.readField("dwHandsetVolume");
					lpPhoneStatus.readField("dwHandsetHookSwitchMode");
					// retrieve new status
					if ((phoneChanges & 0x800) != 0) {
						handsetState.micGain = lpPhoneStatus.dwHandsetGain;
						modeFlags |= 8;
					}
					
					if ((phoneChanges & 0x400) != 0) {
						handsetState.speakerVolume = lpPhoneStatus.dwHandsetVolume;
						modeFlags |= 2;
					}
					
					if ((phoneChanges & 0x200) != 0) {
						final int dwHookSwitchMode = lpPhoneStatus.dwHandsetHookSwitchMode;
						
						// update mic state
						final boolean micMute = (dwHookSwitchMode != 2)
															   	&& (dwHookSwitchMode != 8);
						// Mute bits are set only on an actual change. Gain and volume flag a
						// notification whenever they are read.
						if (micMute != handsetState.micMute) {
						 	handsetState.micMute = micMute;
						 	modeFlags |= 0x10;						 	
						}
						
						// update speaker state
						final boolean speakerMute = (dwHookSwitchMode != 4)
					   												&& (dwHookSwitchMode != 8);
						if (speakerMute != handsetState.speakerMute) {
						 	handsetState.speakerMute = speakerMute;
						 	modeFlags |= 4;
						}
					}
				}
				else {
					log.logDebug("phoneGetStatus error=" + Integer.toHexString(ret));
				}
			}

			// Both hook switch indices receive the same combined mask. For example, gain and
			// volume both read successfully yield 8|2 = 0xA.
			if (modeFlags != 0) {
				log.logDebug("Notify phone mode flags=" + Integer.toHexString(modeFlags));
				phone.notifyHookSwitchChanged(0, modeFlags);
				phone.notifyHookSwitchChanged(1, modeFlags);
			}
		}
	}
}
