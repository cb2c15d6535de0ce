/*
 * Holds a music track's id, title, artist, album, duration and selection flag, and can be passed
 * through a Parcel. writeToParcel and the Parcel constructor share one fixed order: trackId,
 * artist, title, album, then selected as a single byte.
 */
package mobi.qualeren.hellolockscreen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelMusic implements Parcelable {

	private String title;
	private String artist;
	private String album;
	private boolean selected;
	private int duration;
	private int trackId;

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ModelMusic() {
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final void setArtist(final String artist) {
		this.artist = artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final void setAlbum(final String album) {
		this.album = album;
	}

	public final void setDuration(final int duration) {
		this.duration = duration;
	}


	/**
	 * Duration is not part of the parcel, so an instance read here has duration 0. selected is
	 * true only for byte value 1, which is what writeToParcel writes for true.
	 */
	public ModelMusic(Parcel in) {
		trackId = in.readInt();
		artist = in.readString();
		title = in.readString();
		album = in.readString();
		selected = in.readByte() == 1;
	}

	public static final Creator<ModelMusic> CREATOR = new Creator<ModelMusic>() {
		@Override
		public ModelMusic createFromParcel(Parcel in) {
			return new ModelMusic(in);
		}

		@Override
		public ModelMusic[] newArray(int size) {
			return new ModelMusic[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(trackId);
		dest.writeString(artist);
		dest.writeString(title);
		dest.writeString(album);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
}
