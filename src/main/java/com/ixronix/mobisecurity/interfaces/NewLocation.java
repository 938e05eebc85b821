/*
 * Callback through which a new GpsData fix is handed to a listener.
 */
package com.ixronix.mobisecurity.interfaces;

import com.ixronix.mobisecurity.gps.GpsData;

public interface NewLocation {

	public void updateLocation(GpsData result);
}
