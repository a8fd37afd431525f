package org.selralio.azahar.jna.wince;

import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.wince.WMAPI;

/**
 * GPS Intermediate Driver (gpsapi.h).
 *
 */
public interface Gpsapi extends WinBase {
	Gpsapi INSTANCE = Native.loadLibrary("gpsapi", Gpsapi.class,
			WMAPI.UNICODE_OPTIONS);

	/**
	 * The events are signaled on new position data and on device state changes. Returns null on
	 * failure; the handle is released with GPSCloseDevice.
	 */
	HANDLE GPSOpenDevice(HANDLE hNewLocationData, HANDLE hDeviceStateChange, String szDeviceName, int dwFlags);

	int GPSCloseDevice(HANDLE hGPSDevice);

	/**
	 * dwVersion and dwSize of the position must be set before the call. Returns 0 on success.
	 */
	int GPSGetPosition(HANDLE hGPSDevice, GPS_POSITION pGPSPosition, int dwMaximumAge, int dwFlags);

	int GPSGetDeviceState(GPS_DEVICE pGPSDevice);

	/**
	 * 344 bytes. dwValidFields tells which of the other fields hold data.
	 */
	@Structure.FieldOrder({ "dwVersion", "dwSize", "dwValidFields", "dwFlags", "stUTCTime", "dblLatitude",
			"dblLongitude", "flSpeed", "flHeading", "dblMagneticVariation", "flAltitudeWRTSeaLevel",
			"flAltitudeWRTEllipsoid", "FixQuality", "FixType", "SelectionType", "flPositionDilutionOfPrecision",
			"flHorizontalDilutionOfPrecision", "flVerticalDilutionOfPrecision", "dwSatelliteCount",
			"rgdwSatellitesUsedPRNs", "dwSatellitesInView", "rgdwSatellitesInViewPRNs",
			"rgdwSatellitesInViewElevation", "rgdwSatellitesInViewAzimuth",
			"rgdwSatellitesInViewSignalToNoiseRatio" })
	class GPS_POSITION extends Structure {
		public int dwVersion;
		public int dwSize;
		public int dwValidFields;
		public int dwFlags;
		public SYSTEMTIME stUTCTime;
		public double dblLatitude;
		public double dblLongitude;
		public float flSpeed;
		public float flHeading;
		public double dblMagneticVariation;
		public float flAltitudeWRTSeaLevel;
		public float flAltitudeWRTEllipsoid;
		public int FixQuality;
		public int FixType;
		public int SelectionType;
		public float flPositionDilutionOfPrecision;
		public float flHorizontalDilutionOfPrecision;
		public float flVerticalDilutionOfPrecision;
		public int dwSatelliteCount;
		public int[] rgdwSatellitesUsedPRNs = new int[12];
		public int dwSatellitesInView;
		public int[] rgdwSatellitesInViewPRNs = new int[12];
		public int[] rgdwSatellitesInViewElevation = new int[12];
		public int[] rgdwSatellitesInViewAzimuth = new int[12];
		public int[] rgdwSatellitesInViewSignalToNoiseRatio = new int[12];
	}

	/**
	 * dwDeviceState: 0 off, 1 on. The three names are wide strings of 16, 16 and 64 characters.
	 */
	@Structure.FieldOrder({ "dwVersion", "dwSize", "dwServiceState", "dwDeviceState", "ftLastDataReceived",
			"szGPSDriverPrefix", "szGPSMultiplexPrefix", "szGPSFriendlyName" })
	class GPS_DEVICE extends Structure {
		/**
		 * Four DWORDs, a FILETIME and 96 wide characters: 16 + 8 + 192 = 216.
		 */
		public static final int sizeof = 216;

		public int dwVersion;
		public int dwSize;
		public int dwServiceState;
		public int dwDeviceState;
		public FILETIME ftLastDataReceived;
		public byte[] szGPSDriverPrefix = new byte[32];
		public byte[] szGPSMultiplexPrefix = new byte[32];
		public byte[] szGPSFriendlyName = new byte[128];
	}
}
