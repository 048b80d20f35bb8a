/*
 * Sends feedback as a form-encoded POST on a new thread, so it can be called from the main thread.
 * Encoding is done on the calling thread before the thread starts; any failure, in encoding or in
 * the request, is only printed, and the caller gets no result or error back.
 */
package taltanor.ru.lite.net;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Posts a feedback to the server's /feedback off the main thread.
 */
public class FeedbackSender {

    public static void send(String channel_uid, String client_uid, String client_email, String comment, String app_uid) {
        try {
            // Each value is URL-encoded as UTF-8 to match the application/x-www-form-urlencoded
            // type that NetUtils sets for any body.
            final String body = "channel_uid=" + URLEncoder.encode(channel_uid, "UTF-8")
                    + "&client_uid=" + URLEncoder.encode(client_uid, "UTF-8")
                    + "&client_email=" + URLEncoder.encode(client_email, "UTF-8")
                    + "&comment=" + URLEncoder.encode(comment, "UTF-8")
                    + "&app_uid=" + URLEncoder.encode(app_uid, "UTF-8");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A non-null body makes NetUtils send a POST; the response body is
                        // ignored.
                        NetUtils.request(ChannelLoader.server() + "/feedback", body);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IOException e) {
            // URLEncoder.encode with a charset name throws UnsupportedEncodingException, an
            // IOException, which lands here.
            e.printStackTrace();
        }
    }
}
