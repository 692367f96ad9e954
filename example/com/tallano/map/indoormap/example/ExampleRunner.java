/*
 * Drives the example end to end under Robolectric: it starts a local server over the stub data,
 * builds the activity through its lifecycle, grabs the MapboxMap, then moves the camera into a
 * building, switches floor and moves out. It polls after each step because the library answers on
 * its own threads. Visible indoor layers are picked out by id prefix and visibility, and results
 * are printed; only the waits can fail. The server is stopped in finally, so a timed-out wait does
 * not leave it running.
 */
package com.tallano.map.indoormap.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.tallano.map.indoormap.model.Building;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import indoorserver.IndoorMapServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the Android host and the user: starts the replacement server and the example's activity,
 * moves the camera into a building, switches floor, moves out, and prints what the map shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    /**
     * Set by the getMapAsync callback below; it stays null until the main looper has been idled.
     */
    private MapboxMap map;

    @Test
    public void run() throws Exception {
        IndoorMapServer server = new IndoorMapServer(System.getProperty("wzmap.host"), new File("stubs/indoorserver/data"));
        try {
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity activity = controller.get();
            activity.mapView.getMapAsync(mapboxMap -> map = mapboxMap);
            // Idling runs the queued main-thread work, including the getMapAsync callbacks, so map
            // is set before it is used.
            shadowOf(Looper.getMainLooper()).idle();
            // Both null and empty count as not yet synced.
            waitFor("the city's buildings", () -> activity.indoorMap.getAllBuildingInfo() != null && !activity.indoorMap.getAllBuildingInfo().isEmpty());
            for (Building building : activity.indoorMap.getAllBuildingInfo()) {
                System.out.println("synced building " + building.id + " with floors " + Arrays.toString(building.floorIds));
            }

            map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(40.051, 116.051)).zoom(17).build());
            // Two visible layers are one floor's map layer and its text layer, since both ids
            // carry the indoor prefix.
            waitFor("the default floor", () -> visibleIndoorLayers().size() == 2);
            System.out.println("inside np-harbour, visible: " + visibleIndoorLayers());

            activity.indoorMap.setIndoorMapFloor("F1");
            // Any visible id containing "@@F1" matches, whether it is floor F1's map layer or its
            // text layer.
            waitFor("floor F1", () -> visibleIndoorLayers().toString().contains("@@F1"));
            System.out.println("after setIndoorMapFloor(F1), visible: " + visibleIndoorLayers());

            // Back at the origin point, outside every building, where every indoor layer should
            // end up hidden.
            map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(40.15, 116.15)).zoom(17).build());
            waitFor("the floor hidden", () -> visibleIndoorLayers().isEmpty());
            System.out.println("outside, visible: " + visibleIndoorLayers());
            // Finishing the lifecycle reaches onDestroy, which destroys the indoor map.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private List<String> visibleIndoorLayers() {
        List<String> ids = new ArrayList<>();
        for (Layer layer : map.getLayers()) {
            // The prefix matches both floor layers and their text layers and leaves out base-map
            // layers such as "road".
            if (layer.getId().startsWith("wz@@indoormap@@") && "visible".equals(layer.getVisibility().value)) {
                ids.add(layer.getId());
            }
        }
        return ids;
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds; the condition is checked before the deadline,
        // so a condition that turns true just in time still passes.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }
}
