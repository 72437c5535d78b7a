/*
 * Writes a multipart/form-data request body onto an HttpURLConnection. The constructor sets the
 * Content-Type header with a boundary and opens the output stream. Each writeField or writeFile
 * call then adds one part that starts with that boundary, and finish writes the closing boundary
 * and closes the stream. Calls must come in that order, and no part can be added after finish.
 */
package net.dalnebex.havana;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public class MultipartWriter {

    private final String boundary;
    private PrintWriter writer;
    private OutputStream outputStream;
    private String charset;

    public MultipartWriter(HttpURLConnection connection, String charset) throws IOException {
        this.charset = charset;

        // The boundary is built from the current time and must not appear inside any part's
        // content.
        boundary = "===" + System.currentTimeMillis() + "===";
        // The header is set before getOutputStream, because request headers can no longer be
        // changed once the connection has started sending.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = connection.getOutputStream();
        // PrintWriter's auto-flush only reacts to println, printf and format, so each group of
        // append calls below ends with an explicit flush.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds a form field to the request
     * @param name field name
     * @param value field value
     */
    public void writeField(String name, String value) {
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
        writer.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
        writer.append("\r\n");
        writer.append(value).append("\r\n");
        writer.flush();
    }

    /** Adds a upload file section to the request */
    public void writeFile(String fieldName, File file) throws IOException {
        String fileName = file.getName();
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
        // The type is guessed from the extension: photo.png gives image/png, and a name the table
        // does not know falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("Content-Type: " + (contentType == null ? "application/octet-stream" : contentType))
                .append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        // The header text must be flushed before raw bytes are written, since both go to the same
        // stream and the file content must follow its headers.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        writer.append("\r\n");
        writer.flush();
    }

    public void finish() {
        // The closing boundary ends with two dashes. Closing the writer also closes the
        // connection's output stream.
        writer.append("--" + boundary + "--").append("\r\n");
        writer.flush();
        writer.close();
    }
}
