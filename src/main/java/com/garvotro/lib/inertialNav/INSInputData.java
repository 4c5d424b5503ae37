/*
 * One sample of sensor readings plus a network position, passed to the native inertial update;
 * InertialNav fills the public fields in place.
 */
package com.garvotro.lib.inertialNav;

public class INSInputData {
	       public long timeStamp;
	        
	       public double accelerationX;
	       public double accelerationY;
	       public double accelerationZ;
	        
	       public double rotationX;
	       public double rotationY;
	       public double rotationZ;
	       
	       public double yaw;
	       public double roll;
	       public double pitch;

	       public double magneticHeading;
	       public double trueHeading;

	       public double WifiX;
	       public double WifiY;
	       
	       
	      
}
