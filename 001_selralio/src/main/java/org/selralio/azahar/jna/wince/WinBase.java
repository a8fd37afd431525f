package org.selralio.azahar.jna.wince;

import com.sun.jna.Structure;

/**
 * Windows CE additions to the Windows base definitions (winbase.h).
 *
 */
public interface WinBase extends org.selralio.azahar.jna.win.WinBase {

	/**
	 * Filled by GetSystemPowerStatusEx.
	 */
	@Structure.FieldOrder({ "ACLineStatus", "BatteryFlag", "BatteryLifePercent", "Reserved1", "BatteryLifeTime",
			"BatteryFullLifeTime", "Reserved2", "BackupBatteryFlag", "BackupBatteryLifePercent", "Reserved3",
			"BackupBatteryLifeTime", "BackupBatteryFullLifeTime" })
	class SYSTEM_POWER_STATUS_EX extends Structure {
		public byte ACLineStatus;
		public byte BatteryFlag;
		public byte BatteryLifePercent;
		public byte Reserved1;
		public int BatteryLifeTime;
		public int BatteryFullLifeTime;
		public byte Reserved2;
		public byte BackupBatteryFlag;
		public byte BackupBatteryLifePercent;
		public byte Reserved3;
		public int BackupBatteryLifeTime;
		public int BackupBatteryFullLifeTime;
	}
}
