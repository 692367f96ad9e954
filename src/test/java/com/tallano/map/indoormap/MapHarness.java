/*
 * Test helper that wraps one MapView and one WzIndoorMap, adds three named base-map layers when
 * the map is ready, and records each listener call as a string. Tests build it, call start or
 * startIn, then move the camera and poll with await, since the library changes layers and
 * detections off the test thread. The nested Server rule starts a local server on the host the
 * build passes in before each test and stops it afterwards.
 */
package com.tallano.map.indoormap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import indoorserver.IndoorMapServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** An app's map with a few base-map layers, the library started on it, and what its listener heard. */
final class MapHarness {
    static final String HARBOUR = "np-harbour";
    /**
     * Camera points: inside the harbour, inside the market, and the city origin, which lies
     * outside both.
     */
    static final LatLng IN_HARBOUR = new LatLng(40.051, 116.051);
    static final LatLng IN_MARKET = new LatLng(40.101, 116.101);
    static final LatLng IN_NORTHPORT = new LatLng(40.15, 116.15);

    final Context context = RuntimeEnvironment.getApplication();
    final MapView mapView = new MapView(context);
    final WzIndoorMap indoorMap = new WzIndoorMap();
    /**
     * A copy-on-write list, because the listener adds from the library's threads while the test
     * thread reads.
     */
    final List<String> detections = new CopyOnWriteArrayList<>();
    /**
     * Set in the constructor's map callback, which runs only once the main looper is idled in
     * start.
     */
    MapboxMap map;

    /** The replacement server, for each test, on the address that the build hands the library. */
    static final class Server extends ExternalResource {
        private IndoorMapServer server;

        @Override
        protected void before() throws IOException {
            server = new IndoorMapServer(System.getProperty("wzmap.host"), new File("stubs/indoorserver/data"));
        }

        @Override
        protected void after() {
            stop();
        }

        /**
         * Lets a test take the server down early to check what a later start restores from disk
         * alone.
         */
        void stop() {
            server.stop();
        }
    }

    MapHarness() {
        mapView.getMapAsync(mapboxMap -> {
            map = mapboxMap;
            map.addLayer(new FillLayer("background", "composite"));
            map.addLayer(new FillLayer("building-outline", "composite"));
            map.addLayer(new LineLayer("road", "composite"));
        });
        // A null floor list records the bare building id, and a null building id becomes "null",
        // as FloorTest expects on leaving a building.
        indoorMap.setIndoorMapListener((floorIds, buildingId) ->
                detections.add(buildingId + (floorIds == null ? "" : " " + String.join(",", floorIds))));
    }

    /** init (with the option when there is one), then waits until the map is ready. */
    MapHarness start(WzMapOption option) {
        if (option == null) {
            indoorMap.init(mapView, context);
        } else {
            indoorMap.init(mapView, context, option);
        }
        // Runs queued main-thread work, including the getMapAsync callback, so map is non-null
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
        // The base-map buildings being hidden is taken as the sign that init has finished setting
        // up the map.
        await("the base-map buildings hidden", () -> !visible("building-outline"));
        return this;
    }

    /** init with an origin, then waits for that city's malls. */
    static MapHarness startIn(LatLng origin, WzMapOption option) {
        option.setOriginLocation(origin);
        MapHarness harness = new MapHarness().start(option);
        // A non-empty building list means the sync around the origin has been answered.
        await("the city's malls", () -> !harness.buildingIds().isEmpty());
        return harness;
    }

    /** Moves into the building and waits for its default floor and every floor file. */
    void enter(LatLng point, String building, String... floors) {
        moveTo(point);
        // The last floor given is the one expected on entry; calling with no floors throws
        // ArrayIndexOutOfBoundsException.
        String last = floors[floors.length - 1];
        await(building + " " + last + " shown", () -> visible(mapId(building, last)));
        for (String floor : floors) {
            // Each floor file must appear in the library's map directory under its map id.
            await(floor + " cached", () -> new File(indoorMap.getIndoorMapDir(), mapId(building, floor)).isFile());
        }
    }

    void moveTo(LatLng target) {
        // Zoom 17 is the level every test enters buildings at.
        moveTo(target, 17);
    }

    void moveTo(LatLng target, double zoom) {
        map.setCameraPosition(new CameraPosition.Builder().target(target).zoom(zoom).build());
    }

    boolean visible(String layerId) {
        Layer layer = map.getLayer(layerId);
        // A missing layer counts as not visible.
        return layer != null && "visible".equals(layer.getVisibility().value);
    }

    List<String> buildingIds() {
        List<String> ids = new ArrayList<>();
        if (indoorMap.getAllBuildingInfo() != null) {
            indoorMap.getAllBuildingInfo().forEach(building -> ids.add(building.id));
        }
        // Sorted, so tests can compare against a fixed list whatever order the sync returned.
        Collections.sort(ids);
        return ids;
    }

    static boolean logged(String text) {
        // Searches Robolectric's captured log; tests clear it with ShadowLog.clear when they need
        // to see only new entries.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    static String mapId(String building, String floor) {
        // For example, mapId("np-harbour", "F1") is "wz@@indoormap@@np-harbour@@F1", and textId
        // appends "@-@textlayer" to it.
        return "wz@@indoormap@@" + building + "@@" + floor;
    }

    static String textId(String building, String floor) {
        return mapId(building, floor) + "@-@textlayer";
    }

    /** Polls for up to ten seconds for work done on the library's threads. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped so that callers, which are often lambdas, need no throws clause.
                throw new AssertionError(e);
            }
        }
    }
}
