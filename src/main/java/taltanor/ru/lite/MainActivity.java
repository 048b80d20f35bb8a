/*
 * Starts the app on a ChannelsFragment filled from the cached config, or from an empty list, and
 * then listens to it as its Listener. When the loader reports a config, the fragment gets the new
 * channels and the config is cached under the current profile; when loading fails it falls back to
 * the cache or shows a toast. Loader callbacks arrive off the main thread and are posted to it
 * with runOnUiThread, which also keeps every use of channelsFragment on one thread. The overflow
 * menu opens the settings screen, the privacy policy or Telegram.
 */
package taltanor.ru.lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

import data.model.channel.Channel;
import data.model.channel.ChannelList;
import taltanor.ru.lite.channels.ChannelsFragment;
import taltanor.ru.lite.util.TelegramOpener;
import taltanor.ru.mathlibrary.ConfigCache;
import taltanor.ru.mathlibrary.SettingsStore;
import taltanor.ru.mathlibrary.ThemeHelper;

/**
 * The launcher: shows the channels screen with the cached channels, then those the server sends.
 */
public class MainActivity extends AppCompatActivity implements ChannelsFragment.Listener {

    private ChannelsFragment channelsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when nothing is cached or the stored JSON no longer parses.
        ChannelList cached = ConfigCache.getChannels(this);
        Bundle args = new Bundle();
        // The fragment always gets a "channels" argument, an empty list when there is no cache, so
        // it never has to handle a missing one.
        args.putSerializable("channels", cached != null ? cached : new ChannelList(new LinkedHashMap<String, Channel>()));
        channelsFragment = ChannelsFragment.newInstance();
        channelsFragment.setArguments(args);
        channelsFragment.setListener(this);
        // getPreferences is this activity's own preferences file, separate from the files the
        // settings and cache classes use.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The flag is read before it is cleared, so the hint shows on the first launch and never
        // on later ones.
        channelsFragment.setShowHint(prefs.getBoolean("first_start", true));
        prefs.edit().putBoolean("first_start", false).apply();
        // The fragment fills the activity's root content view, so this activity needs no layout of
        // its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, channelsFragment).commit();
    }

    @Override
    public void onMenuClick() {
        // The dialog theme follows the app's theme mode, so the menu is dark in dark mode and
        // light otherwise.
        int theme = ThemeHelper.getThemeMode(this) == ThemeHelper.ThemeMode.dark
                ? android.R.style.Theme_Material_Dialog : android.R.style.Theme_Material_Light_Dialog;
        new AlertDialog.Builder(this, theme)
                .setItems(new String[]{"Настройки", "Политика конфиденциальности", "Связаться с нами"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array above; any index past 1 opens
                        // Telegram.
                        if (which == 0) {
                            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        } else if (which == 1) {
                            startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
                        } else {
                            TelegramOpener.openTelegram(MainActivity.this);
                        }
                    }
                }).show();
    }

    @Override
    public void onRefreshChanged(boolean refresh) {
    }

    @Override
    public void onFavouriteChanged(Channel channel, boolean is_favourite, int position) {
        Toast.makeText(this, channel.getName() + (is_favourite ? ": в избранном" : ": не в избранном"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on the loader's thread.
     */
    @Override
    public void onConfigLoaded(final JSONObject config) {
        // The config comes in on the loader's thread; the fragment may only be touched on the main
        // thread, so all work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs before saving, so a config that throws JSONException is never
                    // cached and the earlier cached config stays.
                    channelsFragment.setChannels(new ChannelList(config));
                    ConfigCache.save(MainActivity.this, SettingsStore.getProfile(MainActivity.this), config);
                } catch (JSONException e) {
                    // Passing false skips the cache and goes straight to the "Нет каналов" toast.
                    onDefaultLoaded(false);
                }
            }
        });
    }

    /**
     * Called on the loader's thread when the load fails.
     */
    @Override
    public void onDefaultLoaded(final boolean cached) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cache is read only when the loader says one may be used; a cache that is
                // absent or unparseable also leads to the toast.
                ChannelList channels = cached ? ConfigCache.getChannels(MainActivity.this) : null;
                if (channels != null) {
                    channelsFragment.setChannels(channels);
                } else {
                    Toast.makeText(MainActivity.this, "Нет каналов", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
