package org.selralio.azahar.jna.wince;

import com.sun.jna.Structure;

/**
 * Point-to-point message queue definitions (msgqueue.h).
 *
 */
public interface MsgQueue {

	/**
	 * Options of CreateMsgQueue and OpenMsgQueue; dwSize is 20.
	 */
	@Structure.FieldOrder({ "dwSize", "dwFlags", "dwMaxMessages", "cbMaxMessage", "bReadAccess" })
	class MSGQUEUEOPTIONS extends Structure {
		public int dwSize;
		public int dwFlags;
		public int dwMaxMessages;
		public int cbMaxMessage;
		public boolean bReadAccess;
	}
}
