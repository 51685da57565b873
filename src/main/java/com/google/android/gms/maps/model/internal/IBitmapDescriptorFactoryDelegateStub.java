/*
 * Turns a Binder into the bitmap-descriptor factory interface: a null binder gives null, an object
 * in the same process is returned as it is, and any other binder is wrapped in
 * IBitmapDescriptorFactoryDelegateProxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.aidl.BaseStub;

public abstract class IBitmapDescriptorFactoryDelegateStub
  extends BaseStub
  implements IBitmapDescriptorFactoryDelegate
{
  public static IBitmapDescriptorFactoryDelegate asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null) {
      return null;
    }
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    if ((localIInterface instanceof IBitmapDescriptorFactoryDelegate)) {
      return (IBitmapDescriptorFactoryDelegate)localIInterface;
    }
    return new IBitmapDescriptorFactoryDelegateProxy(paramIBinder);
  }
  
  /**
   * Each incoming transaction throws NoSuchMethodError, so no call is served through this stub.
   */
  @Override
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
  {
    throw new NoSuchMethodError();
  }
}
