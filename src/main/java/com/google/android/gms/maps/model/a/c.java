package com.google.android.gms.maps.model.a;

import android.os.IBinder;

import com.google.android.gms.c.go;

public final class c
  extends go
  implements a
{
  c(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }
}
