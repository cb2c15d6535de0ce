/*
 * Mutable holder for place data, with a getter and setter for each field, declared Parcelable. Its
 * Parcel support carries no fields: writeToParcel writes nothing and the creator returns a fresh
 * default instance, so every field of a parcelled copy comes back null or 0.0.
 */
package mobi.qualeren.hellolockscreen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a place's id, name, country, coordinates, address and city.
 */
public class PlaceInfo implements Parcelable {

    private String name;
    /**
     * Latitude and longitude are plain doubles with no range check, so the setters accept any
     * value, including NaN.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String city;
    private String placeId;
    /**
     * placeName is stored separately from name; the class never derives one from the other.
     */
    private String placeName;
    private String country;

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(final String address) {
        this.address = address;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(final String city) {
        this.city = city;
    }

    public final String getPlaceId() {
        return placeId;
    }

    public final void setPlaceId(final String placeId) {
        this.placeId = placeId;
    }

    public final String getPlaceName() {
        return placeName;
    }

    public final void setPlaceName(final String placeName) {
        this.placeName = placeName;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(final String country) {
        this.country = country;
    }

    public PlaceInfo() {
    }

    /**
     * Leaves every field at its default, like the no-argument constructor; the byte argument is
     * never read.
     */
    public PlaceInfo(byte marker) {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<PlaceInfo> CREATOR = new Creator<PlaceInfo>() {
        public PlaceInfo createFromParcel(Parcel in) {
            // Reads nothing from the Parcel, which matches the empty writeToParcel and leaves the
            // parcel position unchanged.
            return new PlaceInfo();
        }

        public PlaceInfo[] newArray(int size) {
            return new PlaceInfo[size];
        }
    };
}
