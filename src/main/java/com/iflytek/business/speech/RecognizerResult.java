package com.iflytek.business.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A (partial) result of speech recognition: the recognised text.
 */
public class RecognizerResult implements Parcelable {
    public String text;

    public RecognizerResult(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Creator<RecognizerResult> CREATOR = new Creator<RecognizerResult>() {
        @Override
        public RecognizerResult createFromParcel(Parcel in) {
            return new RecognizerResult(in.readString());
        }

        @Override
        public RecognizerResult[] newArray(int size) {
            return new RecognizerResult[size];
        }
    };
}
