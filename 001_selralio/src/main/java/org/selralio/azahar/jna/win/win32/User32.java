/*
 * Binds user32 through JNA with Unicode options, exposing only DestroyIcon to free icon handles
 * such as those Shell32 returns.
 */
package org.selralio.azahar.jna.win.win32;

import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

import org.selralio.azahar.jna.win.Windef;

/**
 * Windows user32.dll.
 *
 */
public interface User32 extends Windef {
	User32 INSTANCE = Native.loadLibrary("user32", User32.class,
			W32APIOptions.UNICODE_OPTIONS);

	boolean DestroyIcon(HICON hIcon);
}
