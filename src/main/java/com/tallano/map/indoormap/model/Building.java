/*
 * A building's id, two LatLng points sw and ne, and its floor ids.
 */
package com.tallano.map.indoormap.model;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Building {
    public String id;
    public LatLng sw,ne;
    public String[] floorIds;
}
