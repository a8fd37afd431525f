/*
 * Binds shlwapi through JNA with Unicode options, for reading a path value from the registry and
 * for querying file association strings. The ASSOCF constants are bit flags ORed into
 * AssocQueryString's flags argument. The ASSOCSTR constants are plain sequential values for its
 * str argument, choosing which string comes back.
 */
package org.selralio.azahar.jna.win.win32;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

import org.selralio.azahar.jna.win.Windef;

/**
 * Windows non-ms-shell32.dll.
 *
 *
 */
public interface Shlwapi extends Windef {
	Shlwapi INSTANCE = Native.loadLibrary("shlwapi", Shlwapi.class,
			W32APIOptions.UNICODE_OPTIONS);

	int ASSOCF_INIT_NOREMAPCLSID = 0x00000001;
	int ASSOCF_INIT_BYEXENAME = 0x00000002;
	/**
	 * Shares the value 0x2 with ASSOCF_INIT_BYEXENAME, so either name sets the same bit in a flags
	 * mask.
	 */
	int ASSOCF_OPEN_BYEXENAME = 0x00000002;
	int ASSOCF_INIT_DEFAULTTOSTAR = 0x00000004;
	int ASSOCF_INIT_DEFAULTTOFOLDER = 0x00000008;
	int ASSOCF_NOUSERSETTINGS = 0x00000010;
	int ASSOCF_NOTRUNCATE = 0x00000020;
	int ASSOCF_VERIFY = 0x00000040;
	int ASSOCF_REMAPRUNDLL = 0x00000080;
	int ASSOCF_NOFIXUPS = 0x00000100;
	int ASSOCF_IGNOREBASECLASS = 0x00000200;
	int ASSOCF_INIT_IGNOREUNKNOWN = 0x00000400;

	int ASSOCSTR_COMMAND = 0x00000001;
	int ASSOCSTR_EXECUTABLE = 0x00000002;
	int ASSOCSTR_FRIENDLYDOCNAME = 0x00000003;
	int ASSOCSTR_FRIENDLYAPPNAME = 0x00000004;
	int ASSOCSTR_NOOPEN = 0x00000005;
	int ASSOCSTR_SHELLNEWVALUE = 0x00000006;
	int ASSOCSTR_DDECOMMAND = 0x00000007;
	int ASSOCSTR_DDEIFEXEC = 0x00000008;
	int ASSOCSTR_DDEAPPLICATION = 0x00000009;
	int ASSOCSTR_DDETOPIC = 0x0000000A;
	int ASSOCSTR_INFOTIP = 0x0000000B;
	int ASSOCSTR_QUICKTIP = 0x0000000C;
	int ASSOCSTR_TILEINFO = 0x0000000D;
	int ASSOCSTR_CONTENTTYPE = 0x0000000E;
	int ASSOCSTR_DEFAULTICON = 0x0000000F;
	int ASSOCSTR_SHELLEXTENSION = 0x00000010;
	int ASSOCSTR_DROPTARGET = 0x00000011;
	int ASSOCSTR_DELEGATEEXECUTE = 0x00000012;
	int ASSOCSTR_MAX = 0x00000013;

	int SHRegGetPath(HKEY hKey, String pcszSubKey, String pcszValue, byte[] pszPath, int dwFlags);


	/**
	 * pcchOut is in/out: it passes the capacity of pszOut and receives the length written. The
	 * Unicode entry point counts both in characters, so a 520-byte array goes with 260.
	 */
	int AssocQueryString(
			int flags,
			int str,
			String pszAssoc,
			String pszExtra,
			byte[] pszOut,
			IntByReference pcchOut
	);
}
