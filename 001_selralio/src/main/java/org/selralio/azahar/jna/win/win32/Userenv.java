/*
 * Binds userenv through JNA to expand the environment variables in lpSrc for the user behind
 * hToken into lpDest.
 */
package org.selralio.azahar.jna.win.win32;

import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

import org.selralio.azahar.jna.win.Windef;

/**
 * Windows userenv.
 *
 *
 */
public interface Userenv extends Windef {
	Userenv INSTANCE = Native.loadLibrary("Userenv", Userenv.class,
			W32APIOptions.UNICODE_OPTIONS);

	boolean ExpandEnvironmentStringsForUser(
			HANDLE hToken,
			String lpSrc,
			byte[] lpDest,
			int dwSize
	);
}
