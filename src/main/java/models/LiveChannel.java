/*
 * Holds a live stream's id, its name and a sortOrder that loadChannels reads from the stream's
 * "num" field.
 */
package models;

public final class LiveChannel {
    public String streamId;
    public String name;
    public int sortOrder;

    public LiveChannel(String streamId, String name, int sortOrder) {
        this.streamId = streamId;
        this.name = name;
        this.sortOrder = sortOrder;
    }
}
