/*
 * Binds the registry functions of advapi32 through JNA, with Unicode options so String arguments
 * go out as UTF-16 and each name maps to its W entry point. Keys opened or created here come back
 * through HKEYByReference and are released with RegCloseKey. Each call returns a LONG status code.
 */
package org.selralio.azahar.jna.win.win32;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

import org.selralio.azahar.jna.win.WinBase;
import org.selralio.azahar.jna.win.Windef;

/**
 * Windows register.
 *
 */
public interface Advapi32 extends Windef {
	Advapi32 INSTANCE = Native.loadLibrary("advapi32", Advapi32.class,
			W32APIOptions.UNICODE_OPTIONS);

	LONG RegCreateKeyEx(
			HKEY hKey,
			String lpSubKey,
			int Reserved,
			String lpClass,
			int dwOptions,
			int samDesired,
			WinBase.SECURITY_ATTRIBUTES lpSecurityAttributes,
			HKEYByReference phkResult,
			IntByReference lpdwDisposition
	);

	LONG RegSetValueEx(
			HKEY hKey,
			String lpValueName,
			int Reserved,
			int dwType,
			byte[] lpData,
			int cbData
	);

	LONG RegDeleteKey(HKEY hKey, String lpSubKey);

	LONG RegDeleteValue(HKEY hKey, String lpValueName);

	LONG RegOpenKeyEx(HKEY hKey, String lpSubKey, int ulOptions, int samDesired, HKEYByReference phkResult);

	LONG RegQueryValueEx(
			HKEY hKey,
			String lpValueName,
			IntByReference reserved,
			IntByReference lpType,
			byte[] lpData,
			IntByReference lpcbData
	);

	LONG RegCloseKey(HKEY hKey);

	/**
	 * lpcbName and lpcbClass are in/out counts that the Unicode entry point reads in characters,
	 * so a byte[] of 512 bytes goes with a count of 256.
	 */
	LONG RegEnumKeyEx(
			HKEY hKey,
			int dwIndex,
			byte[] lpName,
			IntByReference lpcbName,
			IntByReference lpReserved,
			byte[] lpClass,
			IntByReference lpcbClass,
			WinBase.FILETIME lpftLastWriteTime
	);


}
