// Stand-in for Play Services Maps' LatLng (obfuscated fields: a latitude, b longitude).
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.a = latitude;
        this.b = longitude;
    }
}
