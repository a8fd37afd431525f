package org.selralio.azahar.jna.win;

/**
 * This interface defines the errors that can happen in Windows API calls.
 *
 */
public interface WinError {

    /**
     * Values at or above 0x80000000 are negative as Java ints. Compare them with ==, never with <
     * or >.
     */
    public static final int E_INVALIDARG = 0x80070057;
    public static final int E_FAIL = 0x80004005;
    public static final int WAIT_TIMEOUT = 0x102;
    /**
     * Shares the value 0 with S_OK.
     */
    public static final int ERROR_SUCCESS = 0x0;
    public static final int ERROR_NO_MORE_ITEMS = 0x103;
    public static final int S_OK = 0x0;

}
