// Stand-in for Play Services Maps' IBitmapDescriptorFactoryDelegate.
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;

public interface IBitmapDescriptorFactoryDelegate extends IInterface {
}
