/*
 * Binds a ChannelList to RecyclerView rows built in code as single TextViews, reading channels by
 * position through a list of keys. Selection, playing names and theme mode are held here and
 * turned into the row's text, colour and background on each bind. Clicks and long clicks go out to
 * a ChannelAdapterListener, which must be set before rows are touched and also receives the redraw
 * request when the playing set changes.
 */
package taltanor.ru.lite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import data.model.channel.Channel;
import data.model.channel.ChannelList;
import taltanor.ru.lite.R;
import taltanor.ru.mathlibrary.ThemeHelper;

/**
 * One text row a channel: a playing channel starts with "▶ ", a favourite ends with " ★", the
 * selected one is highlighted and an unavailable one greyed.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    private final Context context;
    private ChannelList channels;
    private List<String> keys;
    private ChannelAdapterListener listener;
    private ThemeHelper.ThemeMode themeMode;
    /**
     * A single selected position; NO_POSITION means no row is highlighted.
     */
    private int selected = RecyclerView.NO_POSITION;
    /**
     * Holds channel names, not ids, because onBindViewHolder tests channel.getName() against it.
     */
    private final Set<String> playing = new HashSet<>();

    public ChannelAdapter(Context context, ChannelList channels) {
        this.context = context;
        setChannels(channels);
    }

    public void setListener(ChannelAdapterListener listener) {
        this.listener = listener;
    }

    public void setThemeMode(ThemeHelper.ThemeMode themeMode) {
        this.themeMode = themeMode;
    }

    /**
     * Selection is cleared because an old position may point to a different channel, or past the
     * end, in the new list.
     */
    public void setChannels(ChannelList channels) {
        this.channels = channels;
        keys = channels.getChannelKeys();
        selected = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    /**
     * Shows only the given channel keys, those of the group groupIndex.
     */
    public void setGroup(int groupIndex, List<String> channelKeys) {
        // Every key must be an id present in the current ChannelList, since getChannel looks each
        // one up in its map.
        keys = channelKeys;
    }

    /**
     * Adding a name twice or removing one that is absent changes nothing; the redraw itself is
     * left to the listener.
     */
    public void setChannelPlaying(String name, boolean isPlaying) {
        if (isPlaying) {
            playing.add(name);
        } else {
            playing.remove(name);
        }
        listener.notifyDataChanged();
    }

    /**
     * Selecting moves the single highlight; deselecting clears it only when that position is the
     * one selected, so deselecting another row keeps the current highlight.
     */
    public void setItemSelected(int position, boolean isSelected) {
        if (isSelected) {
            selected = position;
        } else if (selected == position) {
            selected = RecyclerView.NO_POSITION;
        }
        // Redraws every row, so the row that lost the highlight is rebound with a transparent
        // background.
        notifyDataSetChanged();
    }

    public boolean isUnavailable(int position) {
        return !getChannel(position).isAvailable();
    }

    /**
     * Position goes through keys, which may be a group's subset, and then to the full map by id.
     */
    private Channel getChannel(int position) {
        return channels.getChannels().get(keys.get(position));
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is in pixels, not dp.
        view.setPadding(32, 24, 32, 24);
        view.setTextSize(16);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Channel channel = getChannel(position);
        TextView view = (TextView) holder.itemView;
        // For example a favourite channel "News" that is playing reads "▶ News ★".
        view.setText((playing.contains(channel.getName()) ? "▶ " : "") + channel.getName()
                + (channel.isFavourite() ? " ★" : ""));
        // A theme mode that is unset or not dark gives the dark text colour; an unavailable
        // channel is drawn in the hint colour whatever the theme.
        int text = context.getResources().getColor(themeMode == ThemeHelper.ThemeMode.dark ? R.color.colorOnDark : R.color.colorDark);
        view.setTextColor(channel.isAvailable() ? text : context.getResources().getColor(R.color.colorHint));
        view.setBackgroundColor(position == selected ? context.getResources().getColor(R.color.clrGreen) : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it stays right if
                // rows have moved since.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so it does not also fire the ordinary
                // click.
                listener.onChannelClick(channel, holder.getAdapterPosition());
                return true;
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ChannelAdapterListener {
        void onChannelClick(Channel channel, int position);

        void notifyDataChanged();

        void onItemClick(View view, int position);
    }
}
