/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the response body as a
 * string. A null body means GET and a non-null body means a form-encoded POST. Callers must run it
 * off the main thread, as FeedbackSender and InfoRequest do.
 */
package taltanor.ru.lite.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

    public static String getRequest(String url) throws IOException {
        return request(url, null);
    }

    /**
     * Returns the body of a GET, or of a POST when body is not null. A failed connection or an
     * answer outside 2xx throws.
     */
    static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read may take up to 10 seconds before throwing a timeout
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                // Enabling output turns the request into a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any code outside 200 to 299 throws before the body is read: 204 is accepted with an
            // empty body, while 404 or 500 throws.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies the stream in 4096-byte chunks until read returns -1 at the end.
            while ((read = in.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            in.close();
            // The bytes are always decoded as UTF-8, whatever charset the server declares.
            return result.toString("UTF-8");
        } finally {
            // Runs on every path, including thrown errors, so the connection is always released.
            connection.disconnect();
        }
    }
}
