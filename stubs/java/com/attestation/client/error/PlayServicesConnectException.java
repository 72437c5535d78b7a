// Stand-in for the attestation helper's error: the attestation through Google Play services failed.
package com.attestation.client.error;

public class PlayServicesConnectException extends Exception {

    public PlayServicesConnectException(String message) {
        super(message);
    }
}
