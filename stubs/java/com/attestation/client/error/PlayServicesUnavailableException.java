// Stand-in for the attestation helper's error: Google Play services are missing or out of date.
package com.attestation.client.error;

public class PlayServicesUnavailableException extends Exception {

    public PlayServicesUnavailableException(String message) {
        super(message);
    }
}
