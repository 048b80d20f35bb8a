/*
 * Fetches the channel list as one raw string on a new thread and reports it through a
 * LoadListener. loadChannels builds the address from server() and starts a LoadTask. The task
 * calls NetUtils.getRequest and hands the body to onSuccess, or the exception to onError, both on
 * the worker thread. setListener must come before loadChannels, because the task reads the field
 * only when it runs.
 */
package taltanor.ru.lite.net;

public class ChannelLoader {

    LoadListener listener;
    static boolean httpEnabled = true;


    /**
     * The server's address; the system property "channels.server" points the app at another one.
     */
    static String server() {
        return System.getProperty("channels.server", "http:" + "//" + "203.0.113.10:8080");
    }

    public void loadChannels(String appUid, String subscriptionCount, boolean hasUiMessage) {
        String url;
        // Both branches currently build the same plain-http address
        if (httpEnabled) {
            url = server() + "/live/tv.json";
        } else {
            url = server() + "/live/tv.json";
        }
        Thread t = new Thread(new LoadTask(hasUiMessage, appUid, subscriptionCount, url));
        t.start();

    }

    private class LoadTask implements Runnable {
        boolean hasUiMessage;
        String appUid, subscriptionCount, url;

        public LoadTask(boolean hasUiMessage, String appUid, String subscriptionCount, String url) {
            this.hasUiMessage = hasUiMessage;
            this.url = url;
            this.appUid = appUid;
            this.subscriptionCount = subscriptionCount;

        }

        @Override
        public void run() {
            try {
                String channels = NetUtils.getRequest(url);
                listener.onSuccess(channels);
            } catch (Exception e) {
                // Exception is caught broadly, so an exception thrown inside the listener's
                // onSuccess is also reported through onError.
                listener.onError(e);
            }
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public interface LoadListener {
        void onSuccess(String channels);

        void onError(Exception e);

        void onFinished();
    }
}
