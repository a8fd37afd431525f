/*
 * Service contract that adds a single position query to IService.
 */
package org.selralio.azahar.services.gps;

import org.selralio.azahar.services.IService;

public interface GpsService extends IService {
	public GPSPosition getPosition();
}
