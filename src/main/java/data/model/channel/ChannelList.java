/*
 * Holds channels in an insertion-ordered map keyed by id, built either from a ready map or from
 * the config JSON. Both the adapters and the pager read it, and the pager reorders and edits it
 * through getChannels, so the map's order is the order shown on screen.
 */
package data.model.channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Channels in display order, keyed by id.
 */
public class ChannelList implements Serializable {

    /**
     * A LinkedHashMap keeps the order of insertion; putting an id that is already present replaces
     * the channel but keeps its first position.
     */
    private final LinkedHashMap<String, Channel> channels = new LinkedHashMap<>();

    public ChannelList(Map<String, Channel> channels) {
        this.channels.putAll(channels);
    }

    /**
     * Reads {"channels": [{"id": ..., "name": ..., "available": ...}, ...]}; available defaults to
     * true.
     */
    public ChannelList(JSONObject config) throws JSONException {
        // A missing "channels" array, or an item without "id" or "name", throws JSONException, so
        // no partial list comes out of this constructor.
        JSONArray array = config.getJSONArray("channels");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Channel channel = new Channel(item.getString("id"), item.getString("name"),
                    item.optBoolean("available", true));
            // Keyed by id, so a duplicate id in the JSON keeps the later channel at the earlier
            // position: ids [a, b, a] give two entries, a then b.
            channels.put(channel.getId(), channel);
        }
    }

    /**
     * Returns the live map, not a copy; callers such as the pager add, remove, clear and refill it
     * to change the list in place.
     */
    public Map<String, Channel> getChannels() {
        return channels;
    }

    /**
     * A fresh copy of the keys in display order, so callers may retainAll, add or remove on it
     * without touching the map.
     */
    public List<String> getChannelKeys() {
        return new ArrayList<>(channels.keySet());
    }

    public int getCount() {
        return channels.size();
    }
}
