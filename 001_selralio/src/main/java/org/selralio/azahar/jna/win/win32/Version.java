/*
 * Reads version resources from files through the version DLL. A caller asks GetFileVersionInfoSize
 * for the block size, then fills a byte[] of that length with GetFileVersionInfo. It then looks up
 * sub-blocks in that array with VerQueryValue, whose three overloads differ only in the type that
 * receives the result.
 */
package org.selralio.azahar.jna.win.win32;

import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.W32APIOptions;

import org.selralio.azahar.jna.win.Windef;

/**
 * Version iface.
 *
 */
public interface Version extends Windef {
	Version INSTANCE = Native.loadLibrary("version", Version.class,
			W32APIOptions.UNICODE_OPTIONS);

	int GetFileVersionInfoSize(String filename, IntByReference lpdwHandle);

	boolean GetFileVersionInfo(String filename, int dwHandle, int dwLen, byte[] lpData);

	boolean VerQueryValue(
			byte[] pBlock,
			String lpSubBlock,
			PointerByReference lplpBuffer,
			IntByReference puLen
	);

	boolean VerQueryValue(
			byte[] pBlock,
			String lpSubBlock,
			ByteByReference lplpBuffer,
			IntByReference puLen
	);

	boolean VerQueryValue(
			byte[] pBlock,
			String lpSubBlock,
			VersionString lplpBuffer,
			IntByReference puLen
	);

	@Structure.FieldOrder({ "wLength", "wValueLength", "wType", "szKey", "Padding", "Value", "padding" })
	class VersionString extends Structure {
		public short wLength;
		public short wValueLength;
		public short wType;
		public char szKey;
		public short Padding;
		public short Value;

		public byte[] padding;

		// padding must be set before allocateMemory so that the allocation includes it. getSize
		// counts 12 bytes for the fields before padding, so additionalSize 20 gives 32 bytes.
		public VersionString(int additionalSize) {
			super();
			padding = new byte[additionalSize];
			allocateMemory();
		}

		public int getSize() {
			return 12 + padding.length;
		}
	}
}
