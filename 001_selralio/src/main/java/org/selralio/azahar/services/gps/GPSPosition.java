package org.selralio.azahar.services.gps;

/**
 * A position given by GpsService: latitude and longitude in degrees.
 */
public class GPSPosition {

	private final double latitude;
	private final double longitude;

	public GPSPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
