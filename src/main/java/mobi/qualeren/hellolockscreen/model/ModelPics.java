/*
 * Describes one picture: the dates it was added and modified, its file path, name, thumbnail path,
 * size and timestamp, and three flags for selected, locked and favorite. It is Parcelable, so it
 * can be placed in a Bundle or Intent. writeToParcel and the Parcel constructor share one fixed
 * order, with each boolean encoded as a single byte.
 */
package mobi.qualeren.hellolockscreen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelPics implements Parcelable {

    private long dateAdded;
    private long dateModified;
    private String path;
    private String name;
    private String thumbnailPath;
    private int size;
    private long timestamp;
    private boolean selected;
    private boolean locked;
    private boolean favorite;

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * Only clears the flag; setSelected sets either value.
     */
    public final void deselect() {
        selected = false;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(final int size) {
        this.size = size;
    }


    public final String getPath() {
        return path;
    }

    public final void setPath(final String path) {
        this.path = path;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final void setFavorite(final boolean favorite) {
        this.favorite = favorite;
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getDateModified() {
        return dateModified;
    }

    public final void setDateModified(final long dateModified) {
        this.dateModified = dateModified;
    }

    public final void setDateAdded(final long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public ModelPics() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is two longs, three strings, the int size, the timestamp long, then selected,
        // locked and favorite as bytes 1 or 0. The Parcel constructor must read exactly this
        // sequence.
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(thumbnailPath);
        dest.writeInt(size);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    /**
     * Rebuilds an instance from a Parcel in the order writeToParcel uses. A single read out of
     * place would, for example, hand the dateModified long to dateAdded and shift every later
     * field.
     */
    public ModelPics(Parcel parcel) {
        dateAdded = parcel.readLong();
        dateModified = parcel.readLong();
        path = parcel.readString();
        name = parcel.readString();
        thumbnailPath = parcel.readString();
        size = parcel.readInt();
        timestamp = parcel.readLong();
        // Any nonzero byte reads as true, so the 1 or 0 written by writeToParcel round-trips. For
        // example, selected=true writes 1 and reads back as true.
        selected = parcel.readByte() != 0;
        locked = parcel.readByte() != 0;
        favorite = parcel.readByte() != 0;
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays of them. Parcelable
     * lookup requires the field to be named CREATOR.
     */
    public static final Creator<ModelPics> CREATOR = new Creator<ModelPics>() {
        public ModelPics createFromParcel(Parcel parcel) {
            return new ModelPics(parcel);
        }

        public ModelPics[] newArray(int size) {
            return new ModelPics[size];
        }
    };
}
