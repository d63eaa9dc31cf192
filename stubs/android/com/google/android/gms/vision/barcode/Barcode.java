/*
 * Stand-in for Google mobile vision's Barcode (com.google.android.gms:play-services-vision), which
 * is not served here. Only what the app reads: the scanned text in displayValue, carried as the
 * Parcelable extra "Barcode" of the scanner's result.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels only displayValue, unlike the library's Barcode, which also parcels rawValue, format and
 * its other fields.
 */
public class Barcode implements Parcelable {
    public String displayValue;

    public Barcode() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayValue);
    }

    public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            Barcode barcode = new Barcode();
            barcode.displayValue = in.readString();
            return barcode;
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
