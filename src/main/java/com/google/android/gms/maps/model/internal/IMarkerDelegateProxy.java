/*
 * Binder proxy for a marker object in another process. Each call writes the interface token and
 * its arguments into a request parcel, sends it with a fixed transaction code, reads the result
 * from the reply and recycles the reply parcel before returning.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.aidl.BaseProxy;
import com.google.android.aidl.Codecs;

public final class IMarkerDelegateProxy
  extends BaseProxy
  implements IMarkerDelegate
{
  IMarkerDelegateProxy(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
  }
  
  @Override
  public final int hashCodeRemote()
    throws RemoteException
  {
    Parcel localParcel1 = obtainAndWriteInterfaceToken();
    // Code 17 must match the remote side's numbering for the hash-code call, as 16 must for the
    // equality call below.
    Parcel localParcel2 = transactAndReadException(17, localParcel1);
    int i = localParcel2.readInt();
    localParcel2.recycle();
    return i;
  }
  
  @Override
  public final boolean equalsRemote(IMarkerDelegate paramIMarkerDelegate)
    throws RemoteException
  {
    Parcel localParcel1 = obtainAndWriteInterfaceToken();
    // The other marker goes over as its binder, so the remote side can compare the two objects.
    Codecs.writeStrongBinder(localParcel1, paramIMarkerDelegate);
    Parcel localParcel2 = transactAndReadException(16, localParcel1);
    boolean bool = Codecs.createBoolean(localParcel2);
    localParcel2.recycle();
    return bool;
  }
}
