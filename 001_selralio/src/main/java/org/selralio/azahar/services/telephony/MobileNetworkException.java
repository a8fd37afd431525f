/*
 * Telephony exception for mobile network conditions, carrying reason codes 60 to 62 on top of the
 * base reason codes of TelephonyException.
 */
package org.selralio.azahar.services.telephony;

public class MobileNetworkException extends TelephonyException {

    private static final long serialVersionUID = -5564812445853995595L;

    public static final int   REASON_EMERGENCY_ONLY                = 60;

    public static final int   REASON_NO_NETWORK_SERVICE       = 61;

    public static final int   REASON_NETWORK_CONGESTION          = 62;

    public MobileNetworkException(int reason) {
        super(reason);
    }

}
