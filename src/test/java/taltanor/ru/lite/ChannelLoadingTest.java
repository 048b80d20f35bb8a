/*
 * Checks how the main screen gets its channel list from the local ChannelServer. The app fetches
 * once per profile and shows its saved copy on later starts. It fetches again when the saved copy
 * belongs to another profile. When the server is down it shows the saved copy, or a "no channels"
 * toast if there is none, and NetUtils throws IOException on an error status. CHANNEL_REQUESTS,
 * reset before each test by TestApp, counts the fetches the app made.
 */
package taltanor.ru.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.ChannelServer;
import taltanor.ru.lite.net.NetUtils;
import taltanor.ru.mathlibrary.ConfigCache;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoadingTest extends TestApp {

    /**
     * The names in the server's tv.json, in the order both pages show them.
     */
    private static final List<String> SERVER_CHANNELS = Arrays.asList("Первый", "World News", "Sport 24", "Kids", "Music Box");

    @Test
    public void sameProfileOnNextStartShowsCachedChannelsWithoutRequest() throws Exception {
        MainActivity first = launch();
        assertEquals(1, ChannelServer.CHANNEL_REQUESTS.get());
        assertEquals(SERVER_CHANNELS, rows(first, 0));
        View hint = first.findViewById(R.id.hint_overlay);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Advances the main looper's clock by 6 s; the hint overlay must have hidden itself within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, hint.getVisibility());

        // Second start in the same test: the counter staying at 1 shows the list came from the
        // saved copy, and the hint is not shown again.
        MainActivity second = launch();
        assertEquals(1, ChannelServer.CHANNEL_REQUESTS.get());
        assertEquals(SERVER_CHANNELS, rows(second, 0));
        assertEquals(View.GONE, second.findViewById(R.id.hint_overlay).getVisibility());
    }

    @Test
    public void differentSavedProfileLoadsAgain() throws Exception {
        // Saves a one-channel list under 5:partner, which the app does not treat as its current
        // profile, so it still fetches and shows the server's five channels instead of Old.
        ConfigCache.save(RuntimeEnvironment.getApplication(), "5:partner", new JSONObject("{\"channels\":[{\"id\":\"9\",\"name\":\"Old\"}]}"));
        MainActivity activity = launch();
        assertEquals(1, ChannelServer.CHANNEL_REQUESTS.get());
        assertEquals(SERVER_CHANNELS, rows(activity, 0));
    }

    @Test
    public void failedLoadShowsCachedChannelsOrSaysThereAreNone() throws Exception {
        server.stop(0);
        // With the server stopped no request is counted, so launch returns at once and the toast
        // has to be awaited separately.
        MainActivity empty = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Нет каналов", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertEquals(0, rows(empty, 0).size());

        // With the server down the app falls back to this saved copy even though its profile key
        // differs.
        ConfigCache.save(RuntimeEnvironment.getApplication(), "5:partner", new JSONObject("{\"channels\":[{\"id\":\"9\",\"name\":\"Old\"}]}"));
        final MainActivity cached = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stops on whichever comes first, a second toast or rows from the saved copy; the
                // toast count below then shows no second toast was raised.
                return ShadowToast.shownToastCount() > 1 || !rows(cached, 0).isEmpty();
            }
        });
        assertEquals(Arrays.asList("Old"), rows(cached, 0));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void errorAnswerThrows() throws Exception {
        try {
            // The server has no context for /missing and answers 404, which getRequest must turn
            // into an IOException.
            NetUtils.getRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/missing");
            fail();
        } catch (IOException expected) {
        }
    }
}
