/*
 * Singleton that classifies the host operating system once from the os.name system property and
 * logs the result. The is* predicates compare that stored type. isPhone applies only on Windows
 * CE: it reads a registry value through the JNA bindings and reports a phone when that value is
 * positive. It returns false on any registry error or on other platforms.
 */
package org.selralio.azahar;

import com.sun.jna.ptr.IntByReference;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.jna.win.Utils;
import org.selralio.azahar.jna.win.WinReg;
import org.selralio.azahar.jna.win.Windef;
import org.selralio.azahar.jna.wince.Coredll;

public class Platform
{
    private static final Platform instance = new Platform();

    public static final int OS_UNKNOWN        = -1;
    public static final int OS_WINDOWS        = 1;
    public static final int OS_WINDOWSCE      = 2;
    public static final int OS_LINUX          = 3;

    private final int osType;

    private static final String g_szPhoneKey      = "System\\State\\Phone";
    private static final String g_szSIMValue      = "SIM Support Capabilities";


    public static Platform getInstance()
    {
        return instance;
    }

    private Platform()
    {
        String osName = getOSName();
        // Windows CE must be tested before the plain "Windows" prefix, otherwise CE devices would
        // be classified as OS_WINDOWS.
        if (osName.startsWith("Windows CE"))
            osType = OS_WINDOWSCE;
        else if (osName.startsWith("Windows"))
            osType = OS_WINDOWS;
        else if (osName.startsWith("Linux"))
            osType = OS_LINUX;
        else
            osType = OS_UNKNOWN;

        Log.logInfo("Platform:osType=" + osType);
    }

    public String getOSName()
    {
        return System.getProperty("os.name");
    }

    public String getOSArch()
    {
        return System.getProperty("os.arch");
    }

    public boolean isWindows()
    {
        // Windows CE also counts as Windows, so code meant only for desktop Windows must also
        // check isWindowsCE.
        return (osType == OS_WINDOWS || isWindowsCE());
    }

    public boolean isWindowsCE()
    {
        return osType == OS_WINDOWSCE;
    }

    public boolean isMobile()
    {
        return isWindowsCE();
    }

    public boolean isLinux()
    {
        return osType == OS_LINUX;
    }

    public boolean isPhone()
    {
        if (isWindowsCE())
        {
            Coredll os = Coredll.INSTANCE;                        // OS handler

            Windef.HKEYByReference hSip = new Windef.HKEYByReference();
            Windef.LONG hr = os.RegOpenKeyEx(WinReg.HKEY_LOCAL_MACHINE, g_szPhoneKey, 0, 0, hSip);
            Log.logDebug("RegOpenKeyEx hr=" + Long.toHexString(hr.longValue()));
            // A nonzero result means the key was not opened, so there is no handle to close here.
            if (hr.longValue() != 0)
                return false;

            // The value is read into a 4-byte buffer whose size is passed by reference to the
            // query.
            IntByReference dwSize = new IntByReference(4);
            byte[] lpdwSIMSupportCapabilities = new byte[dwSize.getValue()];
            hr = os.RegQueryValueEx(hSip.getValue(), g_szSIMValue, null,
                                   null, lpdwSIMSupportCapabilities, dwSize);
            Log.logDebug("RegQueryValueEx hr=" + Long.toHexString(hr.longValue()));
            // The key is closed on both the failure and success paths so the handle is released
            // before any return.
            if (hr.longValue() != 0)
            {
                os.RegCloseKey(hSip.getValue());
                return false;
            }
            os.RegCloseKey(hSip.getValue());

            // The buffer is decoded as an int from offset 0; any positive value means SIM support,
            // while zero or a negative value means not a phone.
            int dwSIMSupportCapabilities = Utils.getInt(lpdwSIMSupportCapabilities, 0);
            Log.logDebug("dwSIMSupportCapabilities=" + dwSIMSupportCapabilities);
            if (dwSIMSupportCapabilities > 0)
                return true;
        }

        return false;

    }

}
