/*
 * Runs a GET of the info endpoint on a new thread and posts the outcome to the main looper, so the
 * listener's methods run on the main thread. Each execute starts its own thread, and the listener
 * is read only when the result is posted.
 */
package taltanor.ru.lite.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Asks the server's /info off the main thread and reports the answer on the main thread.
 */
public class InfoRequest {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void execute() {
        // Bound to the main looper, so the callbacks reach the main thread whichever thread called
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = NetUtils.getRequest(ChannelLoader.server() + "/info");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public interface Listener {
        void onSuccess(String response);

        void onError(Exception e);

        void onFinished();
    }
}
