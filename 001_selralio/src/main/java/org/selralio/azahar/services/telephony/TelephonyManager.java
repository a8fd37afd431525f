/*
 * Entry point for telephony: it creates normal and emergency calls, tells registered listeners
 * about incoming and outgoing calls, and gives access to network status and audio control.
 */
package org.selralio.azahar.services.telephony;

/**
 * Esta clase proporciona mecanismos de llamada.
 */
public interface TelephonyManager {

    interface TelephonyListener {
        void onIncomingCall(Call newCall);

        void onOutgoingCall(Call newCall);
    }

    public Call newCall(String address) ;

    public Call newEmergencyCall(int priority)  ;


    public void addTelephonyListener(TelephonyListener listener);

    public void removeTelephonyListener(TelephonyListener listener);

    public NetworkStatus getNetworkStatus();

    public AudioManager getAudioManager();


}
