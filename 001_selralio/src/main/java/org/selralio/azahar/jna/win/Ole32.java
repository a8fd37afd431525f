package org.selralio.azahar.jna.win;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.wince.WMAPI;

/**
 * This interface defines the API calls in the 'ole32' DLL.
 *
 */
public interface Ole32 extends Windef {

    /**
     * Windows CE needs the WMAPI options. Elsewhere the Win32 Unicode options map Strings to wide
     * characters.
     */
    Ole32 INSTANCE = Native.loadLibrary("ole32", Ole32.class,
            (Platform.isWindowsCE() ? WMAPI.UNICODE_OPTIONS : W32APIOptions.UNICODE_OPTIONS));

    public int CLSIDFromString(String lpsz, CLSID pclsid);

}
