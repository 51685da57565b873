// Stand-in for Play Services Maps' OnMapReadyCallback (obfuscated maps.e; a(c) is onMapReady).
package com.google.android.gms.maps;

public interface e {
    void a(c map);
}
