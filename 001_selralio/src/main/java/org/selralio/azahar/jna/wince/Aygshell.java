/*
 * Binds aygshell through JNA with WMAPI Unicode options, for registry change notifications,
 * reading a DWORD value and tying a hardware key to a window.
 */
package org.selralio.azahar.jna.wince;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.wince.WMAPI;

import org.selralio.azahar.jna.win.WinUser;
import org.selralio.azahar.jna.win.Windef;

/**
 * Aygshell.
 *
 *
 */
public interface Aygshell extends WinBase {
	Aygshell INSTANCE = (Aygshell) Native.loadLibrary("aygshell", Aygshell.class,
			WMAPI.UNICODE_OPTIONS);

	/**
	 * JNA holds callback only through Java references, so the caller must keep it reachable until
	 * the handle written to phReg is passed to RegistryCloseNotification.
	 */
	int RegistryNotifyCallback(
			Windef.HKEY hKey,
			String lpSubKey,
			String lpValueName,
			RegExt.REGISTRYNOTIFYCALLBACK callback,
			int pContext,
			RegExt.NOTIFICATIONCONDITION condition,
			RegExt.HREGNOTIFYByReference phReg
	);

	int RegistryCloseNotification(RegExt.HREGNOTIFY hReg);

	int RegistryGetDWORD(Windef.HKEY hKey, String lpSubKey, String lpValueName, IntByReference dwData);

	boolean SHSetAppKeyWndAssoc(byte bAppKey, WinUser.HWND hwndAssoc);
}
