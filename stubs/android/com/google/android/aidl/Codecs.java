// Stand-in for Google's AIDL Parcel codecs (com.google.android.aidl.Codecs) used by the
// maps/model/internal delegate proxies.
package com.google.android.aidl;

import android.os.IInterface;
import android.os.Parcel;

public class Codecs {

    public static void writeStrongBinder(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static boolean createBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
