/*
 * Stand-in for Google's maps library (com.google.android.gms:play-services-maps is not served here).
 * It keeps what it is given and draws nothing.
 */
package com.google.android.gms.maps;

/**
 * Receives the map once it can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
