/*
 * Each test gets a fresh ChannelServer on a free local port, and the app is pointed at it through
 * the channels.server system property. launch builds MainActivity, then waitFor runs the main
 * looper in real-time steps so the background load can finish. rows, list, pager and channels read
 * what the launched activity shows. The counters and the recorded feedback are static in
 * ChannelServer, so they are reset here before each test.
 */
package taltanor.ru.lite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ChannelServer;
import taltanor.ru.lite.adapter.ChannelsPagerAdapter;
import taltanor.ru.lite.channels.ChannelsFragment;

/**
 * Base of the app's tests: starts the stubs/ server around each test, starts the app and reads what
 * the channels screen shows.
 */
public abstract class TestApp {

    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, so tests don't depend on a fixed one.
        server = ChannelServer.start(0);
        // The app reads this property for its server base URL.
        System.setProperty("channels.server", "http://127.0.0.1:" + server.getAddress().getPort());
        ChannelServer.FEEDBACK.clear();
        ChannelServer.CHANNEL_REQUESTS.set(0);
    }

    @After
    public void stopServer() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    public static MainActivity launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once rows appear, or at once if no list request was counted, as
                // when the server is stopped.
                return !rows(activity, 0).isEmpty() || ChannelServer.CHANNEL_REQUESTS.get() == 0;
            }
        });
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 steps of 20 ms make the 5 s. The real sleep lets network threads progress while the
        // looper clock moves by the same step. A timeout throws nothing, so callers assert
        // afterwards.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Runs whatever became due in the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static ChannelsFragment channels(MainActivity activity) {
        // The channels fragment sits directly in android.R.id.content.
        return (ChannelsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    public static RecyclerView list(MainActivity activity, int page) {
        // The page fragment's root view is the RecyclerView; before it is created getView gives
        // null, which rows treats as no rows.
        return (RecyclerView) ((ChannelsPagerAdapter) pager(activity).getAdapter()).getItem(page).getView();
    }

    /** The texts of the rows a page shows, top to bottom. */
    public static List<String> rows(MainActivity activity, int page) {
        RecyclerView list = list(activity, page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Only attached children are read, so a long list gives just the rows laid out, not
            // every item.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }
}
