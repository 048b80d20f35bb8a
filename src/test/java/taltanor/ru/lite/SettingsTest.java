/*
 * Covers the screens reached from menu_button's dialog: item 0 opens SettingsActivity, item 1
 * PrivacyPolicyActivity, and item 2 the contact link. Settings must be written as soon as a
 * control changes, which the test checks by opening a second SettingsActivity with the same intent
 * and by reading the "settings" preferences directly. SettingsStore's radio flag string is parsed.
 * The privacy page's link client is checked on which URLs it keeps. The contact link is resolved
 * through Robolectric's package manager.
 */
package taltanor.ru.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import taltanor.ru.lite.util.LinkWebViewClient;
import taltanor.ru.mathlibrary.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestApp {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = launch();
    }

    /** Chooses a menu item and returns the intent it started. */
    private Intent menu(int item) {
        main.findViewById(R.id.menu_button).performClick();
        // The menu is an AlertDialog list; clickOnItem picks by position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsSaveAtOnceAndComeBack() {
        Intent intent = menu(0);
        // setup takes the activity through create, start and resume with the menu's intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        settings.findViewById(R.id.llRowOne).performClick();
        ((RadioButton) settings.findViewById(R.id.rdbtSettingsKeepLastAlert)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.ckbxSettingsPlayModeTwo)).setChecked(true);
        SeekBar seekBar = settings.findViewById(R.id.skbarSettings);
        seekBar.setProgress(15);
        // setProgress does not call onStopTrackingTouch, so the test calls it; progress 15 gives
        // the label 25 minutes.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("25 минут.", ((TextView) settings.findViewById(R.id.txtvwLabelTimeSettings)).getText().toString());
        SwitchCompat mainSwitch = settings.findViewById(R.id.swthSettings);
        // The click toggles the switch; its text becomes Вкл. and both flags are written to the
        // settings preferences straight away.
        mainSwitch.performClick();
        assertEquals("Вкл.", mainSwitch.getText().toString());
        assertTrue(settings.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("main_switch_changed", false));
        assertTrue(settings.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("main_switch_change_pending", false));
        // The theme switch recolours the open screen's toolbar at once, without a restart.
        settings.findViewById(R.id.swthTheme).performClick();
        assertEquals(settings.getResources().getColor(R.color.clrDarkBackground),
                ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());

        // There is no save step: a second activity built from the same intent shows the values the
        // first one wrote.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertFalse(((CheckBox) reopened.findViewById(R.id.ckbxSettingsShowWaitText)).isChecked());
        assertTrue(((RadioButton) reopened.findViewById(R.id.rdbtSettingsKeepLastAlert)).isChecked());
        // Checking KeepLastAlert cleared rdbtSettingsOne, so these radios are exclusive.
        assertFalse(((RadioButton) reopened.findViewById(R.id.rdbtSettingsOne)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.ckbxSettingsPlayModeTwo)).isChecked());
        assertEquals(15, ((SeekBar) reopened.findViewById(R.id.skbarSettings)).getProgress());
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.swthSettings)).isChecked());
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.swthTheme)).isChecked());
        // Switched back to its opening state, the main switch counts as unchanged.
        ((SwitchCompat) reopened.findViewById(R.id.swthSettings)).performClick();
        ((SwitchCompat) reopened.findViewById(R.id.swthSettings)).performClick();
        // Both activities share the settings file; the default of true makes a missing key fail
        // the check.
        assertFalse(settings.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("main_switch_changed", true));

        // A channels screen started now reads the saved theme; with the switch as left above, its
        // app bar gets colorBarLight.
        MainActivity channels = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(channels.getResources().getColor(R.color.colorBarLight),
                ((ColorDrawable) channels.findViewById(R.id.app_bar).getBackground()).getColor());
    }

    @Test
    public void radioStatesParseTheStoredFlags() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cleared file is in place before the read; with no
        // flags stored getRadioStates gives null.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        assertNull(SettingsStore.getRadioStates(context));
        // Four colon-separated flags, 1 meaning true, in the order radio one, radio two, radio
        // three, category one.
        SettingsStore.setRadioStates(context, "0:1:0:1");
        HashMap<String, Boolean> states = SettingsStore.getRadioStates(context);
        assertFalse(states.get(SettingsStore.KEY_RADIO_ONE));
        assertTrue(states.get(SettingsStore.KEY_RADIO_TWO));
        assertFalse(states.get(SettingsStore.KEY_RADIO_THREE));
        assertTrue(states.get(SettingsStore.KEY_CATEGORY_ONE));
    }

    @Test
    public void privacyPolicyLoadsItsPageKeepsWebLinksAndCloses() {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, menu(1)).setup().get();
        WebView webView = privacy.findViewById(R.id.privacy_policy_web_view);
        // The page loads this URL into its WebView.
        assertEquals("https://t.me/example_contact", shadowOf(webView).getLastLoadedUrl());
        LinkWebViewClient client = (LinkWebViewClient) shadowOf(webView).getWebViewClient();
        // false lets the WebView load https pages itself; true means the client took the link,
        // here by starting an activity with the mailto URI.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:user@example.com"));
        assertEquals("mailto:user@example.com", shadowOf(privacy).getNextStartedActivity().getDataString());
        // The home (up) item finishes the activity.
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void contactOpensTheTelegramLink() {
        // Robolectric's package manager knows no handlers, so the test registers one for the plain
        // link intent and one for the same intent pinned to its package.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "org.telegram.messenger";
        handler.activityInfo.name = "Main";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/sample_contact"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(link, handler);
        // The opener pins the link to the one handler that is not a browser.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(link).setPackage("org.telegram.messenger"), handler);
        // Menu item 2 starts the view intent with the link unchanged.
        assertEquals("https://t.me/sample_contact", menu(2).getDataString());
    }
}
