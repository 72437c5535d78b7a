/*
 * Checked exception that carries only a message, passed to Exception's constructor.
 */
package net.dalnebex.havanacore.error;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
