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

    public void loadChannels(String platform, String mtd, boolean lp) {
        String url;
        // Both branches currently build the same plain-http address
        if (httpEnabled) {
            url = server() + "/live/tv.json";
        } else {
            url = server() + "/live/tv.json";
        }
        Thread t = new Thread(new LoadTask(lp, platform, mtd, url));
        t.start();

    }

    private class LoadTask implements Runnable {
        boolean useLpFormat;
        String platform, mtd, url;

        public LoadTask(boolean useLpFormat, String platform, String mtd, String url) {
            this.useLpFormat = useLpFormat;
            this.url = url;
            this.platform = platform;
            this.mtd = mtd;

        }

        @Override
        public void run() {
            try {
                String channels = NetUtils.getRequest(url);
                listener.onSuccess(channels);
            } catch (Exception e) {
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
