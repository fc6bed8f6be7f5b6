package com.iflytek.business.speech;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An {@link AIUIEvent} as it crosses the binder, in the order eventType, arg1, arg2, data.
 */
public class AIUIEventParcel extends AIUIEvent implements Parcelable {

    public AIUIEventParcel(int eventType, int arg1, int arg2, Bundle data) {
        super(eventType, arg1, arg2, data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
        dest.writeInt(arg1);
        dest.writeInt(arg2);
        dest.writeBundle(data);
    }

    public static final Creator<AIUIEventParcel> CREATOR = new Creator<AIUIEventParcel>() {
        @Override
        public AIUIEventParcel createFromParcel(Parcel in) {
            return new AIUIEventParcel(in.readInt(), in.readInt(), in.readInt(),
                    in.readBundle(AIUIEventParcel.class.getClassLoader()));
        }

        @Override
        public AIUIEventParcel[] newArray(int size) {
            return new AIUIEventParcel[size];
        }
    };
}
