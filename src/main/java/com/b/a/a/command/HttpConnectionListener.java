/*
 * Hooks into a POST: beforeConnect runs before the output stream opens, and writeBody supplies the
 * body.
 */
package com.b.a.a.command;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpConnectionListener {
    void writeBody(HttpURLConnection conn) throws IOException;

    void beforeConnect(HttpURLConnection conn) throws IOException;
}
