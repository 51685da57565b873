// Stand-in for Play Services Maps' IMarkerDelegate (the two members its proxy implements).
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMarkerDelegate extends IInterface {
    int hashCodeRemote() throws RemoteException;

    boolean equalsRemote(IMarkerDelegate other) throws RemoteException;
}
