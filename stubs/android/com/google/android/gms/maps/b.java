// Stand-in for Play Services Maps' CameraUpdateFactory (obfuscated maps.b; a(LatLng, float) is
// newLatLngZoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class b {

    public static CameraUpdate a(LatLng target, float zoom) {
        return new CameraUpdate(target);
    }
}
