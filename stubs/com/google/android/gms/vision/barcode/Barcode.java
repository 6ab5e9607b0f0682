// Stand-in for Google Mobile Vision (play-services), which no registry here serves: only the
// members that the app calls.
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A barcode found in a frame: its text and where it lies in the frame.
 */
public class Barcode implements Parcelable {

    public String displayValue;
    private final Rect m_boundingBox;

    public Barcode(String displayValue, Rect boundingBox) {
        this.displayValue = displayValue;
        m_boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return m_boundingBox;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayValue);
        m_boundingBox.writeToParcel(dest, flags);
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel source) {
            return new Barcode(source.readString(), Rect.CREATOR.createFromParcel(source));
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
