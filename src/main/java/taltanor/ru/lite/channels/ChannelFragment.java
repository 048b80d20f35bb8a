/*
 * Shows a ChannelList as a grid in a RecyclerView and passes taps on it to an outside
 * ChannelActionListener. The list arrives as the "channels" serializable argument in onCreate and
 * is handed to a new ChannelAdapter in onCreateView. Later calls to setChannels, updateGroup,
 * playChannel and stopChannel change what that adapter shows. The fragment is the adapter's own
 * listener: a tap either shows an unavailable toast, or records history and tracking on a
 * background thread, then marks the item selected and notifies the item listener. Columns are
 * recomputed on every configuration change, and colors follow the stored theme mode each time the
 * fragment resumes.
 */
package taltanor.ru.lite.channels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import taltanor.ru.lite.R;
import taltanor.ru.lite.adapter.ChannelAdapter;
import taltanor.ru.lite.util.ScreenTracker;
import taltanor.ru.mathlibrary.ChannelHistory;
import taltanor.ru.mathlibrary.GridUtils;
import taltanor.ru.mathlibrary.ThemeHelper;
import taltanor.ru.mathlibrary.ThemeHelper.ThemeMode;
import data.model.channel.Channel;
import data.model.channel.ChannelList;

public class ChannelFragment extends Fragment implements
        taltanor.ru.lite.adapter.ChannelAdapter.ChannelAdapterListener {

    private RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public ChannelAdapter adapter;
    /**
     * Set only in onCreateView, so setupLayoutManager, onResume, notifyDataChanged and onItemClick
     * all depend on the view having been created first.
     */
    private Context context;
    /**
     * Can be replaced by setChannels after the adapter exists, and onItemClick's worker thread
     * reads whatever value is current when it runs.
     */
    private ChannelList channels;
    private ChannelActionListener itemListener;

    public static ChannelFragment newInstance() {
        return new ChannelFragment();
    }

    private void applyStandardBackground() {
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void setupLayoutManager() {

        // GridUtils turns the context, the constant 7 and the current orientation into the column
        // count for the grid.
        int columns = GridUtils.getSpanCount(context, 7, getResources()
                .getConfiguration().orientation);

        // A fresh manager replaces the old one on each call, which is how a rotation picks up the
        // new column count.
        layoutManager = new GridLayoutManager(context, columns);

        recyclerView.setLayoutManager(layoutManager);

    }


    /**
     * The adapter gets the mode and a full refresh so rows redraw in it; only dark and standard
     * change the background, and any other mode leaves it as it was.
     */
    private void applyTheme(ThemeMode themeMode) {
        if (adapter != null) {
            adapter.setThemeMode(themeMode);
            adapter.notifyDataSetChanged();
        }
        if (themeMode == ThemeMode.dark) {
            applyDarkBackground();
        } else if(themeMode == ThemeMode.standard){
            applyStandardBackground();
        }

    }

    private void applyDarkBackground() {
        recyclerView.setBackgroundColor(getResources().getColor(
                R.color.light_dark));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a theme changed elsewhere shows up when the user comes
        // back.
        applyTheme(ThemeHelper.getThemeMode(context));
    }


    public void playChannel(String name) {
        // The adapter is used without a null check, so this and stopChannel must only be called
        // after onCreateView.
        adapter.setChannelPlaying(name, true);
    }

    public void stopChannel(String name) {
        adapter.setChannelPlaying(name, false);
    }


    public void requestListFocus() {
        if (recyclerView != null) {
            recyclerView.requestFocus();
        }
    }

    /**
     * Does nothing before the view exists, and the group is not kept by the fragment, so an early
     * call is not replayed later.
     */
    public void updateGroup(int groupIndex, List<String> channels) {
        if (adapter != null) {
            adapter.setGroup(groupIndex, channels);
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemListener(ChannelActionListener listener) {
        itemListener = listener;
    }

    /**
     * The list is always stored, so an adapter built later in onCreateView starts from it; when an
     * adapter already exists the list is forwarded, but no refresh is requested here.
     */
    public void setChannels(ChannelList channels) {
        this.channels = channels;
        if (adapter != null) {
            adapter.setChannels(channels);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channels = (ChannelList) getArguments().getSerializable(
                "channels");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupLayoutManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_of_channels, container,
                false);

        context = getContext();

        recyclerView = view.findViewById(R.id.lstLinks);
        adapter = new ChannelAdapter(getContext(), channels);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        requestListFocus();
        setupLayoutManager();
        return view;
    }

    @Override
    public void onChannelClick(Channel channel,
                               int position) {
        if (itemListener != null) {
            itemListener.onChannelChosen(channel, false, position);
        }
    }


    /**
     * The adapter may call this off the main thread, so the refresh is posted through the Activity
     * that the context is cast to; the host must be an Activity.
     */
    @Override
    public void notifyDataChanged() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onItemClick(View view, final int position) {

        // An unavailable item only gets a toast: no history entry, no selection and no listener
        // call.
        if (adapter.isUnavailable(position)) {
            Toast.makeText(context,
                    getString(R.string.channel_is_not_available),
                    Toast.LENGTH_LONG).show();
        } else {
            // History and tracking run off the UI thread; the position is mapped through
            // getChannelKeys order, so position 2 takes the third key and looks that channel up in
            // getChannels().
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    List<String> keys = channels.getChannelKeys();
                    ChannelHistory.add(context, channels.getChannels().get(
                            keys.get(position)));
                    ScreenTracker.trackChannel(channels.getChannels()
                            .get(keys.get(position)));
                }
            });
            t.start();
            // Selection and the callback do not wait for the thread, so the listener can run
            // before the history entry is written.
            adapter.setItemSelected(position, true);
            itemListener.onItemSelected(position);
        }
    }

    public interface ChannelActionListener {
        void onChannelChosen(Channel chosen,
                             boolean listReady, int position);

        void onItemSelected(int position);
    }

}
