/*
 * Converts a Binder into IMarkerDelegate, answered locally when the object lives in this process
 * and otherwise through IMarkerDelegateProxy; the descriptor queried here is the one the proxy
 * sends.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.aidl.BaseStub;

public abstract class IMarkerDelegateStub
  extends BaseStub
  implements IMarkerDelegate
{
  public static IMarkerDelegate asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null) {
      return null;
    }
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    if ((localIInterface instanceof IMarkerDelegate)) {
      return (IMarkerDelegate)localIInterface;
    }
    return new IMarkerDelegateProxy(paramIBinder);
  }
  
  /**
   * Incoming transactions are not dispatched: each one throws NoSuchMethodError.
   */
  @Override
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
  {
    throw new NoSuchMethodError();
  }
}
