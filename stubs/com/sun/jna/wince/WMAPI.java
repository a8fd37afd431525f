/*
 * Stand-in for com.sun.jna.wince.WMAPI of the Windows CE port of JNA, which is not published.
 * It holds only UNICODE_OPTIONS, the library options that Coredll, Aygshell and Ole32 pass to
 * Native.loadLibrary on Windows CE: wide strings and the W-suffixed entry points.
 */
package com.sun.jna.wince;

import com.sun.jna.Library;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APITypeMapper;

import java.util.Map;

public interface WMAPI {

	Map<String, Object> UNICODE_OPTIONS = Map.<String, Object>of(
			Library.OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE,
			Library.OPTION_FUNCTION_MAPPER, W32APIFunctionMapper.UNICODE);
}
