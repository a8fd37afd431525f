/*
 * Describes the device's mobile network: registered listeners receive service state codes, four of
 * which the listener interface defines, and the signal level can be read on demand.
 */
package org.selralio.azahar.services.telephony;

/**
 * Esta interface representa el estado de red movil del dispositivo.
 */
public interface NetworkStatus {

    interface NetworkStatusListener {

        public static final int STATE_POWER_OFF         = 0;

        public static final int STATE_EMERGENCY_ONLY    = 1;

        public static final int STATE_OUT_OF_SERVICE    = 2;

        public static final int STATE_IN_SERVICE        = 3;

        void notifyServiceStatusChanged(int state);
    }

    public void addNetworkStatusListener(NetworkStatusListener listener) ;

    public void removeNetworkStatusListener(NetworkStatusListener listener) ;

    public int getSignalLevel() ;

}
