/*
 * Carries one notification's content for display: a type code, count, title, package, label,
 * timestamp, text fields, icon resource and the PendingIntent to fire, each with accessors. It is
 * passed as a Parcel, and writeToParcel and the Parcel constructor must follow one fixed field
 * order. The static isKnownType filters instances by their type code.
 */
package mobi.qualeren.hellolockscreen.model;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class ModelNotification implements Parcelable {


	/**
	 * Compared by isKnownType against a fixed set of codes; any other value is rejected by that
	 * check.
	 */
	private int type;
	private int count;
	private String title;
	private String packageName;
	private String label;
	private long timestamp;
	private String text;

	private String subText;
	private String bigText;

	private PendingIntent contentIntent;
	private int iconRes;
	/**
	 * Not written to the parcel, so a copy rebuilt from a Parcel always has iconUrl null.
	 */
	private String iconUrl;

	public final PendingIntent getContentIntent() {
		return contentIntent;
	}

	public final void setContentIntent(final PendingIntent contentIntent) {
		this.contentIntent = contentIntent;
	}

	public final int getType() {
		return type;
	}

	public final void setType(final int type) {
		this.type = type;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(final String packageName) {
		this.packageName = packageName;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	public final String getText() {
		return text;
	}

	public final void setText(final String text) {
		this.text = text;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public final int getIconRes() {
		return iconRes;
	}

	public final void setIconRes(final int iconRes) {
		this.iconRes = iconRes;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public ModelNotification() {
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format. Changing, adding or dropping a write without the same
		// change in the Parcel constructor shifts every later read onto the wrong field.
		dest.writeInt(this.type);
		dest.writeInt(this.count);
		dest.writeString(this.title);
		dest.writeString(this.packageName);
		dest.writeString(this.label);
		dest.writeLong(this.timestamp);
		dest.writeString(this.text);
		dest.writeString(this.subText);
		dest.writeString(this.bigText);

		dest.writeInt(this.iconRes);
		// Written last through the null-aware helper, which records null as a marker. The reader's
		// readPendingIntentOrNullFromParcel then returns null instead of failing.
		PendingIntent.writePendingIntentOrNullToParcel(contentIntent, dest);

	}

	/**
	 * Mirrors writeToParcel field by field: ints, strings and the long in the written order, then
	 * iconRes, then the PendingIntent last.
	 */
	public ModelNotification(Parcel parcel) {
		this.type = parcel.readInt();
		this.count = parcel.readInt();
		this.title = parcel.readString();
		this.packageName = parcel.readString();
		this.label = parcel.readString();
		this.timestamp = parcel.readLong();
		this.text = parcel.readString();
		this.subText = parcel.readString();
		this.bigText = parcel.readString();
		this.iconRes = parcel.readInt();
		this.contentIntent = PendingIntent.readPendingIntentOrNullFromParcel(parcel);
	}

	public static final Creator<ModelNotification> CREATOR = new Creator<ModelNotification>() {
		public ModelNotification createFromParcel(Parcel parcel) {
			return new ModelNotification(parcel);
		}

		public ModelNotification[] newArray(int size) {
			return new ModelNotification[size];
		}
	};

	public final String getSubText() {
		return subText;
	}

	public final void setSubText(final String subText) {
		this.subText = subText;
	}

	public final String getBigText() {
		return bigText;
	}

	public final void setBigText(final String bigText) {
		this.bigText = bigText;
	}

	public final void setCount(final int count) {
		this.count = count;
	}

	/**
	 * Returns true only when the type equals one of the seven listed codes; the order of the
	 * checks does not change the result. It dereferences n directly, so a null argument throws
	 * NullPointerException.
	 */
	public static boolean isKnownType(final ModelNotification n) {

		return n.type == 100000 ||
				n.type == 100002 ||
				n.type == 100003 ||
				n.type == 100001 ||
				n.type == 100005 ||
				n.type == 100006 ||
				n.type == 100008;
	}
}
