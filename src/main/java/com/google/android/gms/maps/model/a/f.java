package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.c.go;
import com.google.android.gms.c.gq;

public final class f
  extends go
  implements d
{
  f(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
  }
  
  @Override
  public final int a()
    throws RemoteException
  {
    Parcel localParcel1 = d_();
    Parcel localParcel2 = a(17, localParcel1);
    int i = localParcel2.readInt();
    localParcel2.recycle();
    return i;
  }
  
  @Override
  public final boolean a(d paramIMarkerDelegate)
    throws RemoteException
  {
    Parcel localParcel1 = d_();
    gq.a(localParcel1, paramIMarkerDelegate);
    Parcel localParcel2 = a(16, localParcel1);
    boolean bool = gq.a(localParcel2);
    localParcel2.recycle();
    return bool;
  }
}
