package org.selralio.azahar.services.telephony;

public class TelephonyException extends Exception {

    private static final long   serialVersionUID              = 207278581169940085L;

    public static final int     REASON_UNKNOWN = -1;

    /**
     * El protocolo no soporta la funcionalidad.
     */
    public static final int     REASON_NOT_SUPPORTED_BY_PROTOCOL           = 0;

    /**
     * La implentación no soporta esta funcionalidad.
     */
    public static final int     REASON_NOT_SUPPORTED_BY_IMPLEMENTATION     = 1;

    public static final int     REASON_NOT_SUPPORTED_BY_NETWORK            = 2;

    private final int           reason;

    public TelephonyException(int reason) {
        super();
        this.reason = reason;
    }

    public TelephonyException(int reason, String message) {
        super(message);
        this.reason = reason;
    }


    public int getReason() {
        return reason;
    }

    /**
     * Example: reason 1 with message "busy" gives "class
     * org.selralio.azahar.services.telephony.TelephonyException: reason=1, busy". With a null
     * message, everything after the code is left out.
     */
    public String toString() {
        StringBuffer str = new StringBuffer(getClass() + ": reason=");
        str.append(getReason());
        if (getMessage() != null)
            str.append(", ").append(getMessage());
        return str.toString();
    }
}
