/*
 * Sets up a full-screen map view, adds three base-map layers once the map is ready, and starts the
 * indoor-map library on that view with an origin and a listener that prints each detected building
 * and its floors. The library object lives as long as the activity and is destroyed in onDestroy.
 */
package com.tallano.map.indoormap.example;

import android.app.Activity;
import android.os.Bundle;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.tallano.map.indoormap.IndoorMapListener;
import com.tallano.map.indoormap.WzIndoorMap;
import com.tallano.map.indoormap.WzMapOption;

import java.util.Arrays;

/** An app's screen: a map whose indoor maps come from the library. */
public class ExampleActivity extends Activity {
    /**
     * Package-visible and final so the runner can read its buildings and switch floors from
     * outside the activity.
     */
    final WzIndoorMap indoorMap = new WzIndoorMap();
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        setContentView(mapView);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                // The base map, as a style would add it.
                mapboxMap.addLayer(new FillLayer("background", "composite"));
                mapboxMap.addLayer(new FillLayer("building", "composite"));
                mapboxMap.addLayer(new LineLayer("road", "composite"));
            }
        });

        WzMapOption option = new WzMapOption();
        // The same point the runner moves back to at the end, where it expects no indoor floor to
        // be visible.
        option.setOriginLocation(new LatLng(40.15, 116.15));
        indoorMap.setIndoorMapListener(new IndoorMapListener() {
            @Override
            public void onIndoorMapDetected(String[] floorIds, String buildingId) {
                System.out.println("detected building " + buildingId + " with floors " + Arrays.toString(floorIds));
            }
        });
        // init comes after the listener is set, so the listener is already in place when the first
        // detection is reported.
        indoorMap.init(mapView, getApplicationContext(), option);
    }

    @Override
    protected void onDestroy() {
        // Stops the library's work before the activity itself is torn down.
        indoorMap.destroy();
        super.onDestroy();
    }
}
