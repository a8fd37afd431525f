package org.selralio.azahar.jna.win;

/**
 * This interface defines the predefined registry root keys.
 *
 */
public interface WinReg extends Windef {

    /**
     * These are fixed predefined handles, not opened keys. 0x80000000 and above are negative as
     * Java ints.
     */
    public static final HKEY HKEY_CLASSES_ROOT = new HKEY(0x80000000);
    public static final HKEY HKEY_CURRENT_USER = new HKEY(0x80000001);
    public static final HKEY HKEY_LOCAL_MACHINE = new HKEY(0x80000002);
    public static final HKEY HKEY_USERS = new HKEY(0x80000003);

}
