// Stand-in for Play Services Maps' MarkerOptions (obfuscated maps.model.d; a(LatLng) is position()).
package com.google.android.gms.maps.model;

public final class d {

    public d a(LatLng position) {
        return this;
    }
}
