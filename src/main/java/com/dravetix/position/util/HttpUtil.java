/*
 * Holds a blocking GET helper over HttpURLConnection. getHttp percent-encodes the url with
 * encodeNonAscii, reads the whole body into memory and disconnects once reading ends or fails.
 */
package com.dravetix.position.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

    /**
     * Blocking GET returning the body as UTF-8. Non-ASCII characters of the url are
     * percent-encoded (UTF-8) first; everything else is sent as given. An HTTP error status
     * throws an IOException.
     */
    public static String getHttp(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(encodeNonAscii(url)).openConnection();
        connection.setRequestMethod("GET");
        // Allows 10 s to connect and 10 s for each read wait; a timeout surfaces as an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after try-with-resources has closed the stream, on success and on failure
            // alike.
            connection.disconnect();
        }
    }

    private static String encodeNonAscii(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Masking the sign turns the bytes of multi-byte characters into 0x80–0xFF, and these
            // are the only bytes encoded.
            int c = b & 0xFF;
            if (c < 0x80) {
                sb.append((char) c);
            } else {
                // forDigit gives lowercase hex, so it is uppercased. For example, "é" is the bytes
                // C3 A9 and becomes "%C3%A9", while ASCII such as spaces or '%' passes through
                // unchanged.
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return sb.toString();
    }
}
