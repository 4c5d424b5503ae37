package com.garvotro.lib.location.interfaces;

import com.garvotro.lib.bean.Coordinate;

/**
 * The interface is used to notify location changed information.
 * This information is called back in main thread.
 */

public interface OnLocationChangedListener {
    /**
     * Called once per published coordinate; an exception thrown here is caught and dropped.
     */
    public void onLocationChanged(Coordinate position);
}
