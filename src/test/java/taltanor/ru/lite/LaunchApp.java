/*
 * Launches the app once, prints the list page's rows to standard output, and checks them against
 * the five channels of the server's tv.json.
 */
package taltanor.ru.lite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the app against the stubs/ server and prints what the channels screen shows:
 * mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends TestApp {

    @Test
    public void showsTheChannelsTheServerSent() throws Exception {
        MainActivity activity = launch();
        List<String> rows = rows(activity, 0);
        System.out.println("Channels screen, list page:");
        for (String row : rows) {
            System.out.println("  " + row);
        }
        // Same names and order as SERVER_CHANNELS in ChannelLoadingTest.
        assertEquals(Arrays.asList("Первый", "World News", "Sport 24", "Kids", "Music Box"), rows);
    }
}
