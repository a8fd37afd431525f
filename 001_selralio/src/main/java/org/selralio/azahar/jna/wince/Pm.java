package org.selralio.azahar.jna.wince;

import com.sun.jna.Structure;

/**
 * Power manager definitions (pm.h).
 *
 */
public interface Pm {

	/**
	 * A power notification read from the queue given to RequestPowerNotifications. For a power
	 * information change (PBT_POWERINFOCHANGE) the info follows the three DWORDs.
	 */
	@Structure.FieldOrder({ "Message", "Flags", "Length", "info" })
	class POWER_BROADCAST extends Structure {
		public int Message;
		public int Flags;
		public int Length;
		public POWER_BROADCAST_POWER_INFO info;

		/**
		 * Size in bytes of the buffer that receives a message.
		 */
		public int getSizeOf() {
			return size();
		}
	}

	@Structure.FieldOrder({ "dwNumLevels", "dwBatteryLifeTime", "dwBatteryFullLifeTime", "dwBackupBatteryLifeTime",
			"dwBackupBatteryFullLifeTime", "bACLineStatus", "bBatteryFlag", "bBatteryLifePercent",
			"bBackupBatteryFlag", "bBackupBatteryLifePercent" })
	class POWER_BROADCAST_POWER_INFO extends Structure {
		public int dwNumLevels;
		public int dwBatteryLifeTime;
		public int dwBatteryFullLifeTime;
		public int dwBackupBatteryLifeTime;
		public int dwBackupBatteryFullLifeTime;
		public byte bACLineStatus;
		public byte bBatteryFlag;
		public byte bBatteryLifePercent;
		public byte bBackupBatteryFlag;
		public byte bBackupBatteryLifePercent;
	}
}
