// Stand-in for Play Services Maps' GoogleMap: no map is drawn; it keeps the camera target, the
// markers and the click listener (a test taps the map by calling clickListener).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public LatLng target;
    public final List<MarkerOptions> markers = new ArrayList<>();
    public OnMapClickListener clickListener;

    public void moveCamera(CameraUpdate update) {
        target = update.target;
    }

    public void clear() {
        markers.clear();
    }

    /** The real one returns a Marker; the app ignores the result. */
    public MarkerOptions addMarker(MarkerOptions marker) {
        markers.add(marker);
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }
}
