/*
 * Holds one video's metadata (ids, names, channel, stream, artwork, publish time, playlist name,
 * position and flags) as a mutable bean that can travel in a Parcel or through Java serialization.
 * CREATOR hands unparceling to the Parcel constructor, which reads fields in exactly the order
 * writeToParcel writes them. Equality and hashing use only trackId, stream, artwork and trackName,
 * so items that differ only in playlist, position, channel or type count as equal.
 */
package com.norrovel.mxtech.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TrackItem implements Parcelable, Serializable {
    private String artwork;
    private String channelTitle;
    private String channelId;
    private String trackName;
    private String trackId;
    /**
     * Starts true for new items; it is carried through a Parcel as the int 1 or 0.
     */
    private boolean enabled = true;
    private String stream;
    private String publishedAt;
    private String playlistName;
    private int position;
    /**
     * other and type start as empty strings only with the no-argument constructor; the Parcel
     * constructor replaces both with the values it reads.
     */
    private String other = "";
    private String type = "";

    public static final Parcelable.Creator<TrackItem> CREATOR = new Parcelable.Creator<TrackItem>() {
        public TrackItem createFromParcel(Parcel in) {
            return new TrackItem(in);
        }

        public TrackItem[] newArray(int size) {
            return new TrackItem[size];
        }
    };

    public TrackItem() {

    }

    /**
     * Must read in the same order as writeToParcel. Most fields are strings, so swapping two reads
     * would not fail but would put each value in the wrong field.
     */
    public TrackItem(Parcel in) {
        this.trackId = in.readString();
        this.trackName = in.readString();
        this.channelId = in.readString();
        this.channelTitle = in.readString();
        this.playlistName = in.readString();
        this.other = in.readString();
        this.artwork = in.readString();
        this.stream = in.readString();

        // Only the int 1 reads back as enabled; 0 or any other value gives false.
        this.enabled = in.readInt() == 1;
        this.position = in.readInt();
        this.publishedAt = in.readString();
        this.type = in.readString();
    }

    /**
     * Returns the same value as getTrackName.
     */
    public String getTrackLabel() {
        return trackName;

    }

    public String getOther() {
        return other;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    /**
     * Returns 0 because writeToParcel writes only strings and ints, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * Uses the 31-multiplier scheme over the same four fields equals compares, with null counted
     * as 0, so items that are equal always have equal hashes; int overflow just wraps.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((trackId == null) ? 0 : trackId.hashCode());
        result = prime * result + ((stream == null) ? 0 : stream.hashCode());
        result = prime * result + ((artwork == null) ? 0 : artwork.hashCode());
        return prime * result + ((trackName == null) ? 0 : trackName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TrackItem other = (TrackItem) obj;
        if (trackId == null) {
            if (other.trackId != null)
                return false;
        } else if (!trackId.equals(other.trackId))
            return false;
        if (stream == null) {
            if (other.stream != null)
                return false;
        } else if (!stream.equals(other.stream))
            return false;
        if (artwork == null) {
            if (other.artwork != null)
                return false;
        } else if (!artwork.equals(other.artwork))
            return false;
        if (trackName == null) {
            if (other.trackName != null)
                return false;
        } else if (!trackName.equals(other.trackName))
            return false;
        return true;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(trackId);
        dest.writeString(trackName);
        dest.writeString(channelId);
        dest.writeString(channelTitle);
        dest.writeString(playlistName);
        dest.writeString(other);
        dest.writeString(artwork);
        dest.writeString(stream);

        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(position);
        dest.writeString(publishedAt);
        // String concatenation turns a null type into the text "null", so a null type reads back
        // as "null" and not as null; non-null values are unchanged.
        dest.writeString("" + type);
    }
}
