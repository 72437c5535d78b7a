// Stand-in for Play services' GooglePlayServicesRepairableException (play-services-base cannot run here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    /**
     * The status code is dropped, unlike Play services, which keeps it and returns it from
     * getConnectionStatusCode.
     */
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
    }
}
