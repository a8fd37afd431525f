/*
 * Implements AudioManager over a TAPI phone for two hook switches, index 0 for the handset and 1
 * for the speaker. Volume, gain and mute state are cached per switch, and the getters read only
 * this cache. The cache is refreshed from phoneGetStatus at construction and whenever onPhoneState
 * gets a state change with one of the filtered bits. The setters send their changes through
 * TAPIPhone without touching the cache, so a new value shows in the getters only after the next
 * refresh.
 */
package org.selralio.azahar.services.telephony.wince;

import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.Tapi;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.telephony.AudioManager;

public class TAPIAudioManager implements AudioManager {

    private static Coredll os = Coredll.INSTANCE;

    // Volumen, ganancia y hookswitch del auricular y del altavoz
    private static final int PHONESTATE_FILTER_FLAGS = 0x3fe00;

    private final TAPIPhone phone;

    private final Log log;

    /**
     * One state object per hook switch, indexed by the AudioManager hook switch constants; the
     * array has two entries.
     */
    private final TAPIPhone.HookSwitchState[] hookSwitches;

    // Hook Switch en uso (0..n-1)
    private int hookSwitchInUse;

    TAPIAudioManager(TAPIPhone phone, Log log) {
        this.phone = phone;
        this.log = log;

        // The state objects must exist before syncPhoneState runs, because the update methods
        // write into them rather than replacing them.
        this.hookSwitches = new TAPIPhone.HookSwitchState[2];
        for (int i = 0; i < this.hookSwitches.length; i++) {
            this.hookSwitches[i] = new TAPIPhone.HookSwitchState();
        }
        setHookSwitchInUse(0);
        syncPhoneState();

    }

    public synchronized void addPhoneAudioListener(PhoneAudioListener listener) {
        phone.addPhoneAudioListener(listener);
    }

    public synchronized void removePhoneAudioListener(
            PhoneAudioListener listener) {
        phone.removePhoneAudioListener(listener);
    }

    public synchronized int getSpeakerVolume(int hookSwitch) {
        TAPIPhone.checkHookSwitch(hookSwitch);
        return hookSwitches[hookSwitch].speakerVolume;
    }

    public synchronized int getActiveHookswitch() {
        return hookSwitchInUse;
    }

    public synchronized int getMicVolume(int hookSwitch) {
        TAPIPhone.checkHookSwitch(hookSwitch);
        return hookSwitches[hookSwitch].micGain;
    }

    public synchronized boolean isMicMuted(int hookSwitch)  {
        TAPIPhone.checkHookSwitch(hookSwitch);
        return hookSwitches[hookSwitch].micMute;
    }

    public synchronized boolean isSpeakerMuted(int hookSwitch) {
        TAPIPhone.checkHookSwitch(hookSwitch);
        return hookSwitches[hookSwitch].speakerMute;
    }

    public synchronized void useHookswitch(int hookSwitch) {
        TAPIPhone.checkHookSwitch(hookSwitch);
        setHookSwitchInUse(hookSwitch);
    }

    /**
     * Sends the new microphone mute together with the cached enabled flag and speaker mute, so
     * those two flags are whatever the last refresh read.
     */
    public synchronized void muteMic(int hookSwitch, boolean value) {
        TAPIPhone.checkHookSwitch(hookSwitch);

        int dwHookSwitchDev = TAPIPhone.toTAPISwitchDev(hookSwitch);

        phone.setHookSwitchMode(dwHookSwitchDev, hookSwitches[hookSwitch].enabled, value,
                hookSwitches[hookSwitch].speakerMute);

    }

    /**
     * Mirror of muteMic: the cached enabled flag and microphone mute are sent unchanged along with
     * the new speaker mute.
     */
    public synchronized void muteSpeaker(int hookSwitch, boolean value) {
        TAPIPhone.checkHookSwitch(hookSwitch);

        int dwHookSwitchDev = TAPIPhone.toTAPISwitchDev(hookSwitch);;

        phone.setHookSwitchMode(dwHookSwitchDev, hookSwitches[hookSwitch].enabled,
                hookSwitches[hookSwitch].micMute, value);
    }

    /**
     * The caller's volume is converted with volumeToTAPI before it goes to the phone for the given
     * switch's device.
     */
    public synchronized void setMicVolume(int hookSwitch, int volume) {
        TAPIPhone.checkHookSwitch(hookSwitch);

        log.logDebug("setMicVolume hookSwitch=" + hookSwitch + ", volume="
                + volume);

        int dwHookSwitchDev = TAPIPhone.toTAPISwitchDev(hookSwitch);
        int dwVolume = TAPIPhone.volumeToTAPI(volume);

        phone.setMicrophoneVolume(dwHookSwitchDev, dwVolume);
    }

    public synchronized void setSpeakerVolume(int hookSwitch, int volume) {
        TAPIPhone.checkHookSwitch(hookSwitch);

        log.logDebug("setSpeakerVolume hookSwitch=" + hookSwitch + ", volume="
                + volume);

        int dwHookSwitchDev = TAPIPhone.toTAPISwitchDev(hookSwitch);
        int dwVolume = TAPIPhone.volumeToTAPI(volume);

        phone.setSpeakerVolume(dwHookSwitchDev, dwVolume);
    }

    /**
     * Los diferentes PhoneStates sobre el altavoz, micrófono y/o botón de
     * colgar llega por aqui
     *
     * @param msg
     */
    void onPhoneState(Tapi.PHONEMESSAGE msg) {
        int phoneState = msg.dwParam1;

        log.logDebug("onPhoneState: state=" + Integer.toHexString(phoneState));

        // Only state changes with one of the filtered bits trigger a full reread of both switches;
        // other changes are just logged.
        if ((phoneState & PHONESTATE_FILTER_FLAGS) != 0) {
            syncPhoneState();
        }

    }

    /**
     * Moving to another hook switch first sends the old one as disabled, keeping its mute flags,
     * and then sends the new one as enabled. The field is updated between the two calls so that
     * the second call targets the new switch. Example: with 0 in use, useHookswitch(1) disables
     * the handset device and enables the speaker device. Asking for the switch already in use
     * sends nothing.
     */
    private synchronized void setHookSwitchInUse(int newHookSwitch) {

        if (hookSwitchInUse != newHookSwitch) {

            phone.setHookSwitchMode(TAPIPhone.toTAPISwitchDev(this.hookSwitchInUse), false,
                    hookSwitches[this.hookSwitchInUse].micMute,
                    hookSwitches[this.hookSwitchInUse].speakerMute);

            this.hookSwitchInUse = newHookSwitch;

            phone.setHookSwitchMode(TAPIPhone.toTAPISwitchDev(this.hookSwitchInUse), true,
                    hookSwitches[this.hookSwitchInUse].micMute,
                    hookSwitches[this.hookSwitchInUse].speakerMute);
        }
    }

    private void syncPhoneState() {
        log.logDebug("syncPhoneState");
        org.selralio.azahar.jna.wince.Tapi.HPHONE hPhone = phone.getHPhone();
        // Without a phone handle nothing is read, and the cache keeps its previous values.
        if (hPhone != null) {
            // The status structure gets 1024 bytes of extra space, and dwTotalSize reports the
            // fixed size plus that space.
            Tapi.PHONESTATUS lpPhoneStatus = new Tapi.PHONESTATUS(1024);
            lpPhoneStatus.dwTotalSize = Tapi.PHONESTATUS.SIZEOF + 1024;

            log.logDebug("syncPhoneState, getStatus");
            int ret = os.phoneGetStatus(hPhone, lpPhoneStatus);
            // Only a zero return updates the cache, with the handset fields going to index 0 and
            // the speaker fields to index 1. Any other return is logged, and the cached values
            // stay as they were.
            if (ret == 0) {
                // Actualización de los diferentes mecanismos de audio...
                updateMode(0, lpPhoneStatus.dwHandsetHookSwitchMode);
                updateGain(0, lpPhoneStatus.dwHandsetGain);
                updateVolume(0, lpPhoneStatus.dwHandsetVolume);

                updateMode(1, lpPhoneStatus.dwSpeakerHookSwitchMode);
                updateGain(1, lpPhoneStatus.dwSpeakerGain);
                updateVolume(1, lpPhoneStatus.dwSpeakerVolume);

                log.logDebug("phoneGetStatus:");
                for (int i = 0; i < hookSwitches.length; i++) {
                    log.logDebug("  i=" + i + ", " + hookSwitches[i]);
                }

            } else {
                log
                        .logDebug("phoneGetStatus error="
                                + Integer.toHexString(ret));
            }
        }
    }

    /**
     * Comprobación de los dispositivos habilitados/deshabilitados
     *
     * @param dwHookSwitchMode
     */
    private void updateMode(int hookSwitch, int dwHookSwitchMode) {
        // Mode 0x10 leaves the cached flags untouched. Otherwise, mode 0x08 for example gives
        // enabled true and both mutes false, while mode 0x01 gives enabled false and both mutes
        // true.
        log.logDebug("updateMode: dev=" + hookSwitch + ", mode="
                + Integer.toHexString(dwHookSwitchMode));
        // Evita tratar el mensaje erroneo POST Tapi.PHONEMESSAGE{
        // dwMessageID=0x14, dwParam1=0xb45b069c, dwParam2=0x0, dwParam3=0x0 }
        if (dwHookSwitchMode != 0x10)
        {
            // Comprobación de los dispositivos habilitados/deshabilitados
            // (0x01 = colgado, 0x10 = desconocido)
            hookSwitches[hookSwitch].enabled = dwHookSwitchMode != 0x01
                    && dwHookSwitchMode != 0x10;
            // Los micrófonos silenciados (0x02 = micrófono, 0x08 = micrófono y altavoz)
            hookSwitches[hookSwitch].micMute = dwHookSwitchMode != 0x02
                    && dwHookSwitchMode != 0x08;
            // Los altavoces silenciados (0x04 = altavoz, 0x08 = micrófono y altavoz)
            hookSwitches[hookSwitch].speakerMute = dwHookSwitchMode != 0x04
                    && dwHookSwitchMode != 0x08;
        }

    }

    private void updateGain(int hookSwitch, int dwGain) {
        // Stores the gain as converted by TAPIToVolume, which is the form getMicVolume returns.
        hookSwitches[hookSwitch].micGain = TAPIPhone
                .TAPIToVolume(dwGain);
    }

    private void updateVolume(int hookSwitch, int dwVolume) {
        hookSwitches[hookSwitch].speakerVolume = TAPIPhone
                .TAPIToVolume(dwVolume);
    }

}
