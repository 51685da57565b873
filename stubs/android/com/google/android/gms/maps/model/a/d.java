// Stand-in for Play Services Maps' IMarkerDelegate (obfuscated maps.model.a.d): a() is hashCodeRemote,
// a(d) is equalsRemote.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {
    int a() throws RemoteException;

    boolean a(d other) throws RemoteException;
}
