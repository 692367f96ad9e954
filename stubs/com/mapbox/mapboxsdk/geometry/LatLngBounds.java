/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double latNorth, lonEast, latSouth, lonWest;

    private LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public static LatLngBounds world() {
        return from(90, 180, -90, -180);
    }

    /** The nearest point of these bounds to the given one. */
    public LatLng clamp(LatLng point) {
        return new LatLng(Math.max(latSouth, Math.min(latNorth, point.getLatitude())),
                Math.max(lonWest, Math.min(lonEast, point.getLongitude())));
    }
}
