// Stand-in for Play Services' obfuscated Parcel codecs used by the first-commit maps/model/a proxies.
package com.google.android.gms.c;

import android.os.IInterface;
import android.os.Parcel;

public class gq {

    public static void a(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
