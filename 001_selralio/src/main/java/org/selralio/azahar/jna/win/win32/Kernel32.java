package org.selralio.azahar.jna.win.win32;

import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

import org.selralio.azahar.jna.win.CommonAPI;

/**
 * Windows API std funcs.
 *
 */
public interface Kernel32 extends CommonAPI {
	/**
	 * Its methods come from CommonAPI, which the Windows CE coredll binding shares.
	 */
	Kernel32 INSTANCE = (Kernel32) Native.loadLibrary("kernel32", Kernel32.class,
			W32APIOptions.UNICODE_OPTIONS);
}
