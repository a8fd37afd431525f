/*
 * Binds shell32 through JNA with Unicode options, for file information, icon extraction and
 * launching. SHGetFileInfo fills an SHFILEINFO according to the SHGFI flags. An icon handle it
 * returns, like one from ExtractIcon, can be released with User32.DestroyIcon.
 */
package org.selralio.azahar.jna.win.win32;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.win32.W32APIOptions;

import org.selralio.azahar.jna.win.WinUser;
import org.selralio.azahar.jna.win.Windef;

/**
 * Windows shell32 dll.
 *
 *
 */
public interface Shell32 extends Windef {
	Shell32 INSTANCE = Native.loadLibrary("shell32", Shell32.class,
			W32APIOptions.UNICODE_OPTIONS);

	int SHGFI_DISPLAYNAME = 0x00000200;
	int SHGFI_ICON = 0x00000100;
	int SHGFI_TYPENAME = 0x00000400;
	int SHGFI_USEFILEATTRIBUTES = 0x00000010;
	int FILE_ATTRIBUTE_NORMAL = 0x00000080;
	int SHGFI_SMALLICON = 0x00000001;
	int SHGFI_LARGEICON = 0x00000000;

	@Structure.FieldOrder({ "hIcon", "iIcon", "dwAttributes", "szDisplayName", "szTypeName" })
	class SHFILEINFO extends Structure {
		// Adds a pointer-sized hIcon, two 4-byte ints and the two name buffers, so a 64-bit JVM
		// gets 8 + 8 + 520 + 160 = 696.
		public static final int SIZEOF = Native.POINTER_SIZE + 8 + 520 + 160;

		public HICON hIcon;
		public int iIcon;
		public int dwAttributes;
		public byte[] szDisplayName;
		public byte[] szTypeName;

		public SHFILEINFO() {
			super();
			// JNA sizes an array field from its length, so both buffers must be set here. 520 and
			// 160 bytes hold 260 and 80 UTF-16 characters.
			szDisplayName = new byte[520];
			szTypeName = new byte[160];
		}

		public SHFILEINFO(Pointer p) {
			super(p);
			szDisplayName = new byte[520];
			szTypeName = new byte[160];
		}

	}

	int SHGetFileInfo(String pszPath, int dwFileAttributes, SHFILEINFO psfi, int cbFileInfo, int uFlags);

	HICON ExtractIcon(HINSTANCE hInst, String lpszExeFileName, int nIconIndex);

	int ShellExecute(WinUser.HWND hwnd, String lpOperation, String lpFile,
					 String lpParams, String lpDir, int nShowCmd);
}
