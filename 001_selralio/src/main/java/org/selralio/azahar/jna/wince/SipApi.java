package org.selralio.azahar.jna.wince;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import org.selralio.azahar.jna.win.Windef;

/**
 * Software input panel definitions (sipapi.h).
 *
 */
public interface SipApi extends Windef {

	/**
	 * Read by SipGetInfo and written by SipSetInfo. cbSize must hold SIZEOF before either call.
	 */
	@Structure.FieldOrder({ "cbSize", "fdwFlags", "rcVisibleDesktop", "rcSipRect", "dwImDataSize", "pvImData" })
	class SIPINFO extends Structure {
		/**
		 * Two DWORDs, two RECTs of 16 bytes, a DWORD and a pointer: 4 + 4 + 32 + 4 + 4 = 48 with
		 * 4-byte pointers.
		 */
		public static final int SIZEOF = 3 * 4 + 2 * 16 + Native.POINTER_SIZE;

		public int cbSize;
		public int fdwFlags;
		public RECT rcVisibleDesktop;
		public RECT rcSipRect;
		public int dwImDataSize;
		public Pointer pvImData;
	}
}
