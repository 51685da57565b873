/*
 * Binder proxy for the bitmap-descriptor factory interface; it ties the remote binder to the
 * interface's descriptor string and declares no calls.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;

import com.google.android.aidl.BaseProxy;

public final class IBitmapDescriptorFactoryDelegateProxy
  extends BaseProxy
  implements IBitmapDescriptorFactoryDelegate
{
  IBitmapDescriptorFactoryDelegateProxy(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }
}
