/*
 * A serializable value for one channel, so lists of it can travel in a Bundle; id, name and
 * availability are fixed at construction and only the favourite flag can change.
 */
package data.model.channel;

import java.io.Serializable;

public class Channel implements Serializable {

    private final String id;
    private final String name;
    private final boolean available;
    /**
     * Not set by the constructor, so every channel starts as not a favourite until setFavourite is
     * called, as the pager does on a drop over the header.
     */
    private boolean favourite;

    public Channel(String id, String name, boolean available) {
        this.id = id;
        this.name = name;
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
