package com.iflytek.business.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An {@link AIUIMessage} as it crosses the binder, in the order msgType, bundle.
 */
public class AIUIMessageParcel extends AIUIMessage implements Parcelable {

    public AIUIMessageParcel(AIUIMessage msg) {
        msgType = msg.msgType;
        bundle = msg.bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgType);
        dest.writeBundle(bundle);
    }

    public static final Creator<AIUIMessageParcel> CREATOR = new Creator<AIUIMessageParcel>() {
        @Override
        public AIUIMessageParcel createFromParcel(Parcel in) {
            AIUIMessage msg = new AIUIMessage();
            msg.msgType = in.readInt();
            msg.bundle = in.readBundle(AIUIMessageParcel.class.getClassLoader());
            return new AIUIMessageParcel(msg);
        }

        @Override
        public AIUIMessageParcel[] newArray(int size) {
            return new AIUIMessageParcel[size];
        }
    };
}
