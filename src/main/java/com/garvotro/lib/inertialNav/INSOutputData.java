/*
 * Result returned by Native.INSUpdate; InertialNav reads DeltaXE and DeltaYN to place each
 * published position.
 */
package com.garvotro.lib.inertialNav;

public class INSOutputData {
    
     public int StepNumber;
     public double DeltaXE;
     public double DeltaYN;
     public double DeltaH;
     public double HumanHeading;


}
