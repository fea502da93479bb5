package com.soltenix.ameendistribution;

/**
 * Wrapper class for the AndroidManifest.xml resource names
 */
public final class Manifest {

   /**
    * These strings must match the permission names in AndroidManifest.xml.
    */
   public static final class permission {
      /**
       * Used for permissions that allow access to the maps server component
       */
      public static final String MAPS_RECEIVE="com.soltenix.ameendistribution.permission.MAPS_RECEIVE";
    }

}
