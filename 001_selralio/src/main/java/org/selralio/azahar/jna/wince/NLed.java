package org.selralio.azahar.jna.wince;

import com.sun.jna.Structure;

/**
 * Notification LED definitions (nled.h). NLedGetDeviceInfo takes NLED_COUNT_INFO with id 0 and
 * NLED_SUPPORTS_INFO with id 1; NLedSetDevice takes NLED_SETTINGS_INFO with id 2.
 *
 */
public interface NLed {

	@Structure.FieldOrder({ "cLeds" })
	class NLED_COUNT_INFO extends Structure {
		public int cLeds;
	}

	/**
	 * lCycleAdjust is the granularity of cycle time adjustments in microseconds; a vibrator
	 * reports -1.
	 */
	@Structure.FieldOrder({ "LedNum", "lCycleAdjust", "fAdjustTotalCycleTime", "fAdjustOnTime", "fAdjustOffTime",
			"fMetaCycleOn", "fMetaCycleOff" })
	class NLED_SUPPORTS_INFO extends Structure {
		public int LedNum;
		public int lCycleAdjust;
		public boolean fAdjustTotalCycleTime;
		public boolean fAdjustOnTime;
		public boolean fAdjustOffTime;
		public boolean fMetaCycleOn;
		public boolean fMetaCycleOff;
	}

	/**
	 * OffOnBlink: 0 off, 1 on, 2 blink.
	 */
	@Structure.FieldOrder({ "LedNum", "OffOnBlink", "TotalCycleTime", "OnTime", "OffTime", "MetaCycleOn",
			"MetaCycleOff" })
	class NLED_SETTINGS_INFO extends Structure {
		public int LedNum;
		public int OffOnBlink;
		public int TotalCycleTime;
		public int OnTime;
		public int OffTime;
		public int MetaCycleOn;
		public int MetaCycleOff;
	}
}
