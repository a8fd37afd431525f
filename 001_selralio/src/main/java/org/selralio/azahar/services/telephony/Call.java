package org.selralio.azahar.services.telephony;

/**
 * A call moves between the STATE_* values, and each change is reported to
 * CallListener.onStateChange with the old and new state.
 */
public interface Call {

    /**
     * The STATE_* values 0 to 6 are distinct codes, not bit flags, so compare getState() with ==.
     */
    public static final int STATE_IDLE = 0;
    /**
     * La llamada está aceptada. Se está recibiendo actualmente el audio del
     * usuario remoto
     */
    public static final int STATE_ACTIVE = 1;

    /**
     * La llamada está en estado 'on hold' (en espera).
     */
    public static final int STATE_ON_HOLD = 2;

    /**
     * Indica que el usuario ha colgado y la llamada ha sido liberada.
     */
    public static final int STATE_RELEASED = 3;

    public static final int STATE_DIALING = 4;

    public static final int STATE_TONES = 5;


    /**
     * La llamada está sonando. El usuario remoto está esperando que el usuario
     * acepte la llamada.
     */
    public static final int STATE_RINGING = 6;

    /**
     * Cambia el estado de la llamada a 'aceptada' ({@link #STATE_ACTIVE}) y
     * empieza a recibir el audio del usuario remoto.
     */
    public void accept() throws CallException;

    public void connect() throws CallException;

    public void terminate() throws CallException;

    public String getRemoteAddress();

    public int getDuration();

    public int getNumberOfRings();

    public int getState();

    public boolean isOutgoingCall();

    public boolean isIncomingCall();

    public void addCallListener(CallListener listener);

    public void removeCallListener(CallListener listener);

    /**
     * Interface para la notificación de eventos sobre las llamadas
     * entrantes/salientes
     */
    public interface CallListener {
        /**
         * REASON_STATE_CHANGED marks an ordinary transition. Codes 1 to 10 give why a call was
         * released or rejected, and REASON_RELEASE_UNKNOWN (11) covers any other cause.
         */
        public static final int REASON_STATE_CHANGED = 0;

        public static final int REASON_RELEASE_BARRING = 1;
        public static final int REASON_RELEASE_BY_NETWORK = 2;
        public static final int REASON_RELEASE_CALL_FORWARD = 3;
        public static final int REASON_RELEASE_LINE_IDENTIFICATION_SERVICE_REJECTION = 4;
        public static final int REASON_RELEASE_LOCALLY_REJECTED = 5;
        public static final int REASON_RELEASE_NO_ANSWER = 6;
        public static final int REASON_RELEASE_NORMAL = 7;
        public static final int REASON_RELEASE_REMOTE_BARRING = 8;
        public static final int REASON_RELEASE_USER_BUSY = 9;
        public static final int REASON_REMOTE_REJECTED = 10;

        public static final int REASON_RELEASE_UNKNOWN = 11;


        /**
         * This event is notified to the {@link CallListener user listener} when
         * the call state changes.
         *
         * @param call
         *            the call where the event happened
         * @param event
         *            one of the REASON_* constants
         * @param oldState
         *            the previous call state
         * @param newState
         *            the new call state
         */
        void onStateChange(Call call, int event, int oldState, int newState);
    }

    /**
     * These reasons (20 to 27, and 100) do not overlap the TelephonyException codes -1 to 2 or the
     * MobileNetworkException codes 60 to 62, so getReason() alone identifies the cause.
     */
    public class CallException extends TelephonyException {
        private static final long   serialVersionUID        = 4702309753968374880L;

        public static final int     REASON_INVALID_ADDRESS  = 100;
        public static final int     REASON_INVALID_CALL_STATE  = 20;

        public static final int     REASON_SYSTEM_STATE                                  = 21;
        public static final int     REASON_MAX_CALLS_REACHED                              = 22;
        public static final int     REASON_CREDIT_LIMIT_REACHED                            = 23;
        public static final int     REASON_PROTOCOL_BUSY                              = 24;
        public static final int     REASON_NOT_ALLOWED                                  = 25;
        public static final int     REASON_LINE_IDENTIFICATION_SERVICE_REJECTION = 26;

        public static final int     REASON_PART_OF_CONFERENCE = 27;

        /**
         * Without a message, toString() shows only the reason code.
         */
        public CallException (int reason){
            super(reason);
        }

        public CallException (int reason, String msg){
            super(reason, msg);
        }

    }

}
