// Stand-in for Play Services Maps' GoogleMap (obfuscated maps.c): no map is drawn; it keeps the camera
// target, the markers and the click listener (a test taps the map by calling clickListener).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d;

import java.util.ArrayList;
import java.util.List;

public final class c {

    /** OnMapClickListener: a(LatLng) is onMapClick. */
    public interface a {
        void a(LatLng point);
    }

    public LatLng target;
    public final List<d> markers = new ArrayList<>();
    public a clickListener;

    /** moveCamera */
    public void a(CameraUpdate update) {
        target = update.target;
    }

    /** clear */
    public void a() {
        markers.clear();
    }

    /** addMarker */
    public d a(d marker) {
        markers.add(marker);
        return marker;
    }

    /** setOnMapClickListener */
    public void a(a listener) {
        clickListener = listener;
    }
}
