/*
 * Declares adding a location callback and stopping location updates.
 */
package com.belrevex.moca.model.location;

import com.belrevex.moca.location.AmapLocationService;

public interface LocationService {
	void addLocationListener(AmapLocationService.LocationCallback locationCallback);

	void stopLocating();
	
}
