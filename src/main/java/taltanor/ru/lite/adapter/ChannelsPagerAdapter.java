/*
 * Holds two ChannelFragment pages built once over the same channel list and keeps them in step.
 * Filtering, adding, removing and reordering all edit the full list or the filter and then call
 * show, which rebuilds the shown list and hands it to both pages, both as an argument and
 * directly. Drag and drop works on the current page: the host reports pointer positions, which are
 * turned into list positions after subtracting the pager's top. The playing channel is tracked by
 * name so both pages can stop the old one before playing the new one.
 */
package taltanor.ru.lite.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.List;

import data.model.channel.Channel;
import data.model.channel.ChannelList;
import taltanor.ru.lite.channels.ChannelFragment;

/**
 * Two pages over the same channels: page 0 a one-column list, page 1 the grid. Search, moves,
 * favourites and the playing channel reach both pages.
 */
public class ChannelsPagerAdapter extends FragmentPagerAdapter implements ChannelFragment.ChannelActionListener {

    /**
     * Both pages are created in the constructor and reused; getItem never creates a fragment.
     */
    private final ChannelFragment[] pages = new ChannelFragment[2];
    private ChannelList channels;
    /**
     * Either channels itself or a filtered copy; positions from the pages index into this list,
     * not into channels.
     */
    private ChannelList shown;
    /**
     * Null means no filter, so shown is the full list.
     */
    private List<String> filter;
    private ChannelAdapterListener listener;
    private int current = 0;
    /**
     * Set when a channel is chosen for dragging and used by the drop methods, so a drop must
     * follow onChannelChosen.
     */
    private Channel dragged;
    private int draggedPosition;
    /**
     * The position highlighted while dragging over the list, or NO_POSITION.
     */
    private int marked = RecyclerView.NO_POSITION;
    /**
     * The name of the playing channel, or null before the first selection.
     */
    private String playing;

    public ChannelsPagerAdapter(Context context, FragmentManager fragmentManager, ChannelList channels) {
        super(fragmentManager);
        this.channels = channels;
        shown = channels;
        for (int i = 0; i < pages.length; i++) {
            Bundle args = new Bundle();
            args.putSerializable("channels", channels);
            pages[i] = ChannelFragment.newInstance();
            pages[i].setArguments(args);
            pages[i].setItemListener(this);
        }
        // Page 0 becomes the one-column list by resetting its span count each time its view is
        // created, since a recreated view would otherwise lose the change.
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f == pages[0]) {
                    pages[0].layoutManager.setSpanCount(1);
                }
            }
        }, false);
    }

    public void setListener(ChannelAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembers the visible page, so drag and scroll act on the list the user sees.
        current = position;
    }

    public void setChannels(ChannelList channels) {
        this.channels = channels;
        // A new list drops any filter, since its keys belonged to the old channels.
        filter = null;
        show();
    }

    public void addChannel(Channel channel) {
        // Adding an id already present replaces that channel in its old position.
        channels.getChannels().put(channel.getId(), channel);
        show();
    }

    public void removeChannel(Channel channel) {
        channels.getChannels().remove(channel.getId());
        show();
    }

    /**
     * Keeps the channels whose keys are given; a query of length 0 shows all.
     */
    public void applyFilter(int queryLength, List<String> keys) {
        // Example: an empty query with keys [a] still shows everything, since the length decides
        // and not the keys.
        filter = queryLength == 0 ? null : keys;
        show();
    }

    public void reload(int page) {
        // Resends the current shown list to one page, without rebuilding it.
        pages[page].setChannels(shown);
    }

    private void show() {
        shown = channels;
        if (filter != null) {
            // retainAll keeps the channels' own order, not the filter's: channels [a, b, c] with
            // filter [c, a] give [a, c].
            List<String> kept = channels.getChannelKeys();
            kept.retainAll(filter);
            shown = new ChannelList(inOrder(kept));
        }
        for (ChannelFragment page : pages) {
            // Arguments too, as a page not created yet reads its channels from them.
            page.getArguments().putSerializable("channels", shown);
            page.setChannels(shown);
        }
    }

    /**
     * The channels of the given keys, in their order.
     */
    private LinkedHashMap<String, Channel> inOrder(List<String> keys) {
        LinkedHashMap<String, Channel> ordered = new LinkedHashMap<>();
        for (String key : keys) {
            ordered.put(key, channels.getChannels().get(key));
        }
        return ordered;
    }

    private RecyclerView list() {
        // The page's root view is its RecyclerView, so this works only after that page's view
        // exists.
        return (RecyclerView) pages[current].getView();
    }

    /**
     * The top of the pager, in the coordinates of the drag events.
     */
    private int top() {
        return ((View) list().getParent()).getTop();
    }

    private int positionAt(float x, float y) {
        // Drag coordinates are measured from above the pager, so top is taken off y: with the
        // pager at 200 and a drag at y 350, the list is probed at 150.
        View item = list().findChildViewUnder(x, y - top());
        return item == null ? RecyclerView.NO_POSITION : list().getChildLayoutPosition(item);
    }

    @Override
    public void onChannelChosen(Channel chosen, boolean listReady, int position) {
        dragged = chosen;
        draggedPosition = position;
        View item = list().getLayoutManager().findViewByPosition(position);
        // The drag may go down to the bottom of the list in the host's coordinates, hence top plus
        // the list's bottom.
        listener.onStartDrag(item, top() + list().getBottom());
    }

    @Override
    public void onItemSelected(int position) {
        // The position indexes shown, so under a filter it maps to the filtered channel.
        String name = shown.getChannels().get(shown.getChannelKeys().get(position)).getName();
        for (ChannelFragment page : pages) {
            // Each page stops the previous channel before playing the new one, so at most one name
            // is playing at a time.
            if (playing != null) {
                page.stopChannel(playing);
            }
            page.playChannel(name);
            page.adapter.setItemSelected(position, true);
        }
        playing = name;
    }

    public void dragOver(float x, float y) {
        // NO_POSITION leaves the current highlight as it is.
        marked = positionAt(x, y);
        if (marked != RecyclerView.NO_POSITION) {
            pages[current].adapter.setItemSelected(marked, true);
        }
    }

    public void dragOverHeader() {
        pages[current].adapter.setItemSelected(marked, false);
        marked = RecyclerView.NO_POSITION;
    }

    /**
     * The dragged channel takes the place of the one under the point, or goes last when there is
     * none.
     */
    public void dropAt(float x, float y) {
        int position = positionAt(x, y);
        // The move is done on the full list, while the target key is looked up in the shown,
        // possibly filtered, list.
        List<String> keys = channels.getChannelKeys();
        String from = dragged.getId();
        String to = position == RecyclerView.NO_POSITION ? null : shown.getChannelKeys().get(position);
        // With no target the index is the last slot, and as the dragged key is removed first it
        // ends up last.
        int index = to == null ? keys.size() - 1 : keys.indexOf(to);
        // The index is taken before removal: keys [a, b, c, d] with d dropped on b give index 1,
        // then [a, b, c], then [a, d, b, c].
        keys.add(index, keys.remove(keys.indexOf(from)));
        LinkedHashMap<String, Channel> moved = inOrder(keys);
        // The map is cleared and refilled because a LinkedHashMap cannot reorder entries in place.
        channels.getChannels().clear();
        channels.getChannels().putAll(moved);
        show();
    }

    public void dropOnHeader() {
        dragged.setFavourite(!dragged.isFavourite());
        show();
        // The listener is told after show, so the pages already draw the new favourite state.
        listener.onChannelFavouriteChanged(dragged, dragged.isFavourite(), draggedPosition);
    }

    public void scrollUp() {
        // Each call scrolls a tenth of the list's height.
        list().scrollBy(0, -list().getHeight() / 10);
    }

    public void scrollDown() {
        list().scrollBy(0, list().getHeight() / 10);
    }

    public interface ChannelAdapterListener {
        void onChannelFavouriteChanged(Channel channel, boolean selected, int position);

        void onStartDrag(View view, int max);
    }
}
