// Stand-in for Play Services Maps' IBitmapDescriptorFactoryDelegate (obfuscated maps.model.a.a).
package com.google.android.gms.maps.model.a;

import android.os.IInterface;

public interface a extends IInterface {
}
