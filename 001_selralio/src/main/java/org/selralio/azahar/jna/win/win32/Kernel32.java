package org.selralio.azahar.jna.win.win32;

import com.sun.jna.Function;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;

import java.util.Map;

import org.selralio.azahar.jna.win.CommonAPI;

/**
 * Windows API std funcs.
 *
 */
public interface Kernel32 extends CommonAPI {
	/**
	 * Its methods come from CommonAPI, which the Windows CE coredll binding shares. JNA 5 knows
	 * the stdcall convention only on Windows, so a kernel32 loaded elsewhere is called with the C
	 * convention.
	 */
	Kernel32 INSTANCE = Native.loadLibrary("kernel32", Kernel32.class,
			Platform.isWindows() ? W32APIOptions.UNICODE_OPTIONS : Map.<String, Object>of(
					Library.OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE,
					Library.OPTION_FUNCTION_MAPPER, W32APIFunctionMapper.UNICODE,
					Library.OPTION_CALLING_CONVENTION, Function.C_CONVENTION));
}
