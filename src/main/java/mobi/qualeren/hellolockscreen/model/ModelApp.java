/*
 * Data holder for one app entry: its name, package, timestamp, selection flag and icon, plus its
 * ApplicationInfo and ResolveInfo. It can be sent through a Parcel, but only name and packageName
 * are written, so a copy rebuilt from a Parcel has every other field at its default (null, 0 or
 * false).
 */
package mobi.qualeren.hellolockscreen.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ModelApp implements Parcelable {

	public String name;
	public String packageName;
	public long timestamp;
	public boolean selected;
	public Drawable icon;

	private ApplicationInfo applicationInfo;

	private ResolveInfo resolveInfo;

	public final ResolveInfo getResolveInfo() {
		return resolveInfo;
	}

	public final void setResolveInfo(final ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	public final ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public ModelApp() {

	}


	/**
	 * Reads in the same order writeToParcel writes, name first and then packageName. Swapping
	 * either side alone would put the package string into name.
	 */
	private ModelApp(Parcel in) {
		name = in.readString();
		packageName = in.readString();
	}

	public static final Creator<ModelApp> CREATOR = new Creator<ModelApp>() {
		@Override
		public ModelApp createFromParcel(Parcel in) {
			return new ModelApp(in);
		}

		@Override
		public ModelApp[] newArray(int size) {
			return new ModelApp[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(packageName);
	}
}
