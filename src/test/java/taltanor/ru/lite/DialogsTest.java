/*
 * Checks the rating dialog opened by filter_button and the feedback dialog behind it. The stars
 * fill up to the one tapped. A rating of 4 is posted to the server's /feedback and then opens the
 * store page. A rating of 2 opens a feedback form that needs a valid email before it posts. Posted
 * forms are read back from ChannelServer.FEEDBACK, which TestApp clears before each test.
 */
package taltanor.ru.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ChannelServer;
import taltanor.ru.lite.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends TestApp {

    /**
     * STARS[i] is the star for a rating of i + 1.
     */
    private static final int[] STARS = {R.id.star_one, R.id.star_two, R.id.star_three, R.id.star_four, R.id.star_five};
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = launch();
    }

    /**
     * Taps star n and checks that stars 1..n show ic_star_full and the rest ic_star_empty, then
     * taps send. The dialog is returned so callers can tell it from any dialog the send opens.
     */
    private Dialog rate(int stars) {
        activity.findViewById(R.id.filter_button).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(STARS[stars - 1]).performClick();
        for (int i = 0; i < STARS.length; i++) {
            ImageView star = rating.findViewById(STARS[i]);
            assertEquals(i < stars ? R.drawable.ic_star_full : R.drawable.ic_star_empty, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        rating.findViewById(R.id.send_button).performClick();
        return rating;
    }

    private Map<String, String> awaitFeedback() throws Exception {
        // The POST runs off the main thread, so the test waits until the server has recorded it;
        // exactly one form must arrive.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ChannelServer.FEEDBACK.isEmpty();
            }
        });
        assertEquals(1, ChannelServer.FEEDBACK.size());
        return ChannelServer.FEEDBACK.get(0);
    }

    @Test
    public void highRatingIsSentThenStorePageOpens() throws Exception {
        rate(4);
        Map<String, String> feedback = awaitFeedback();
        // The star count travels in the channel_uid field.
        assertEquals("4", feedback.get("channel_uid"));
        // The comment begins with the /info answer, whose ip part is the loopback address the test
        // reaches the server from.
        assertTrue(feedback.get("comment").startsWith("{ip:127.0.0.1"));
        assertEquals(DeviceInfo.getAppUid(activity), feedback.get("app_uid"));
        // The store page opens within 1 s after the send, so the looper clock is advanced before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("market://details?id=taltanor.ru.lite", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void lowRatingOpensFeedbackWhichSendsOnlyAValidEmail() throws Exception {
        Dialog rating = rate(2);
        // With 2 stars the send opens a second dialog, the feedback form.
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertNotSame(rating, feedback);
        ((EditText) feedback.findViewById(R.id.email)).setText("user@");
        ((EditText) feedback.findViewById(R.id.text)).setText("Плохо");
        feedback.findViewById(R.id.send_button).performClick();
        // "user@" has no domain, so the form refuses it with a toast and stays open.
        assertEquals("Неверный формат EMAIL", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((EditText) feedback.findViewById(R.id.email)).setText("user@example.com");
        feedback.findViewById(R.id.send_button).performClick();
        Map<String, String> sent = awaitFeedback();
        assertEquals("2", sent.get("channel_uid"));
        assertEquals("user@example.com", sent.get("client_email"));
        // The comment is the /info text, then the space-padded date-time from DeviceInfo, then the
        // typed text.
        assertTrue(sent.get("comment").matches("\\{ip:127\\.0\\.0\\.1.* \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Плохо"));
    }
}
