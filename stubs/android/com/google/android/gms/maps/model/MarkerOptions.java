// Stand-in for Play Services Maps' MarkerOptions (position only).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }
}
