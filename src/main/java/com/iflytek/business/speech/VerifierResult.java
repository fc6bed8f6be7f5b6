package com.iflytek.business.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A result of voiceprint registration or verification: its code and description.
 */
public class VerifierResult implements Parcelable {
    public int ret;
    public String description;

    public VerifierResult(int ret, String description) {
        this.ret = ret;
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ret);
        dest.writeString(description);
    }

    public static final Creator<VerifierResult> CREATOR = new Creator<VerifierResult>() {
        @Override
        public VerifierResult createFromParcel(Parcel in) {
            return new VerifierResult(in.readInt(), in.readString());
        }

        @Override
        public VerifierResult[] newArray(int size) {
            return new VerifierResult[size];
        }
    };
}
