/*
 * Stand-in for the Baidu Location SDK (not served): one position fix, with its accuracy radius
 * and, when asked for, its address. Parcelable, as the app hands it on in intents.
 */
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    /** Result types: a satellite fix, a network fix, a cached (offline) fix. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;

    int locType;
    double latitude;
    double longitude;
    float radius;
    String coorType;
    String addrStr;
    String country;
    String province;
    String city;
    String district;
    String locationDescribe;

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(locType);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(radius);
        out.writeString(coorType);
        out.writeString(addrStr);
        out.writeString(country);
        out.writeString(province);
        out.writeString(city);
        out.writeString(district);
        out.writeString(locationDescribe);
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            BDLocation l = new BDLocation();
            l.locType = in.readInt();
            l.latitude = in.readDouble();
            l.longitude = in.readDouble();
            l.radius = in.readFloat();
            l.coorType = in.readString();
            l.addrStr = in.readString();
            l.country = in.readString();
            l.province = in.readString();
            l.city = in.readString();
            l.district = in.readString();
            l.locationDescribe = in.readString();
            return l;
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + " r=" + radius + " " + coorType
                + (addrStr != null ? " " + addrStr : "") + "}";
    }
}
