/*
 * Holds one wallpaper entry's image links, title, tags and page link, and carries it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * twelve fields in one order, and CREATOR lets Android rebuild instances from that stream.
 */
package mobi.qualeren.hellolockscreen.wallz;

import android.os.Parcel;
import android.os.Parcelable;

public class Wall implements Parcelable {
    public int index;
    public String thumbUrl;
    public String title;
    private String description;
    private String license;
    private int rank;
    private double score;
    private String tags;

    private String url;
    private String largeUrl;
    private String pageUrl;

    /**
     * FlickrWallLoader sets this to the url_o or url_h link from the API response, not to a built
     * link.
     */
    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getLargeUrl() {
        return this.largeUrl;
    }

    public final void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public final void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public final void setTags(String tags) {
        this.tags = tags;
    }

    private String ownerName;

    /**
     * Returns 0 because no field is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Wall(Parcel) exactly, since a Parcel stores
     * values by position only. A new field needs the same place in both methods.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.index);
        out.writeString(this.title);
        out.writeString(this.ownerName);
        out.writeString(this.url);
        out.writeString(this.largeUrl);
        out.writeString(this.thumbUrl);
        out.writeString(this.description);
        out.writeInt(this.rank);
        out.writeString(this.pageUrl);
        out.writeDouble(this.score);
        out.writeString(this.license);
        out.writeString(this.tags);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Wall objects and arrays from a Parcel.
     */
    public static final Creator<Wall> CREATOR = new Creator<Wall>() {
        public Wall createFromParcel(Parcel in) {
            return new Wall(in);
        }

        public Wall[] newArray(int size) {
            return new Wall[size];
        }
    };

    public Wall() {
    }

    public Wall(Parcel parcel) {
        this.index = parcel.readInt();
        this.title = parcel.readString();
        this.ownerName = parcel.readString();
        this.url = parcel.readString();
        this.largeUrl = parcel.readString();
        this.thumbUrl = parcel.readString();
        this.description = parcel.readString();
        this.rank = parcel.readInt();
        this.pageUrl = parcel.readString();
        this.score = parcel.readDouble();
        this.license = parcel.readString();
        this.tags = parcel.readString();
    }
}
