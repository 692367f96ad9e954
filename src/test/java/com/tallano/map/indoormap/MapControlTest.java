/*
 * Tests WzIndoorMap's map-control calls: hiding and showing base-map layers, locking the camera to
 * a box and a zoom range, clearing the cache, debug logging, removing the logo, and that a
 * destroyed instance neither detects nor shows floors. The base-map layers are the ones MapHarness
 * adds by name. The @After turns debug back on through a fresh instance, which assumes the setting
 * is not tied to one instance.
 */
package com.tallano.map.indoormap;

import static com.tallano.map.indoormap.MapHarness.HARBOUR;
import static com.tallano.map.indoormap.MapHarness.mapId;
import static com.tallano.map.indoormap.MapHarness.textId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MapControlTest {
    @Rule
    public final MapHarness.Server server = new MapHarness.Server();

    @After
    public void debugOn() {
        new WzIndoorMap().setDebug(true);
    }

    @Test
    public void theBaseMapHidesAndShowsAroundTheIndoorLayers() {
        MapHarness harness = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());
        harness.enter(MapHarness.IN_HARBOUR, HARBOUR, "B1", "F1", "F2");

        // Hides the base map ("background" and "road") but leaves the current indoor floor
        // visible.
        harness.indoorMap.removeBackground();
        assertFalse(harness.visible("background"));
        assertFalse(harness.visible("road"));
        assertTrue(harness.visible(mapId(HARBOUR, "F2")));

        // Showing the base map again must not re-show floors or labels that were hidden before,
        // such as F1 and B1.
        harness.indoorMap.showBackground();
        assertTrue(harness.visible("background"));
        assertTrue(harness.visible("road"));
        assertTrue(harness.visible(mapId(HARBOUR, "F2")));
        assertFalse(harness.visible(mapId(HARBOUR, "F1")));
        assertFalse(harness.visible(textId(HARBOUR, "B1")));
        harness.indoorMap.destroy();
    }

    @Test
    public void theBaseMapBuildingsHideAndShow() {
        MapHarness harness = new MapHarness().start(null);

        // start already waits until "building-outline" is hidden, so this checks that
        // showBackgroundBuilding brings it back.
        harness.indoorMap.showBackgroundBuilding();
        assertTrue(harness.visible("building-outline"));
        harness.indoorMap.removeBackgroundBuilding();
        assertFalse(harness.visible("building-outline"));
        // Only the base-map building layer is hidden; roads stay.
        assertTrue(harness.visible("road"));
        harness.indoorMap.destroy();
    }

    @Test
    public void lockMapHoldsTheCameraAndUnlockFreesIt() {
        MapHarness harness = new MapHarness().start(null);
        harness.moveTo(new LatLng(40.0, 116.0));

        // lockMap(0.01, 16f) keeps the target within 0.01 degrees of the camera at the moment of
        // locking and fixes the zoom: a move to 41, 117 at zoom 10 lands at 40.01, 116.01, zoom
        // 16.
        harness.indoorMap.lockMap(0.01, 16f);
        harness.moveTo(new LatLng(41, 117), 10);
        assertCamera(harness, 40.01, 116.01, 16);

        // The three-argument form takes the maximum zoom, then the minimum. The box is now centred
        // on 40.01, 116.01, so 39, 115 clamps to 40.00, 116.00; zoom 12 rises to 15 and zoom 19
        // drops to 18.
        harness.indoorMap.lockMap(0.01, 18f, 15f);
        harness.moveTo(new LatLng(39, 115), 12);
        assertCamera(harness, 40.0, 116.0, 15);
        harness.moveTo(new LatLng(39, 115), 19);
        assertCamera(harness, 40.0, 116.0, 18);
        // Negative zooms, and a maximum below the minimum, are rejected.
        assertThrows(IllegalArgumentException.class, () -> harness.indoorMap.lockMap(0.01, -1f, -2f));
        assertThrows(IllegalArgumentException.class, () -> harness.indoorMap.lockMap(0.01, 15f, 18f));

        // After unlocking, the target moves freely, but zoom 25 still ends at 20, a cap that holds
        // without a lock.
        harness.indoorMap.unLockMap();
        harness.moveTo(new LatLng(-30, 150), 25);
        assertCamera(harness, -30, 150, 20);
        harness.indoorMap.destroy();
    }

    private static void assertCamera(MapHarness harness, double latitude, double longitude, double zoom) {
        CameraPosition camera = harness.map.getCameraPosition();
        assertEquals(latitude, camera.target.getLatitude(), 1e-9);
        assertEquals(longitude, camera.target.getLongitude(), 1e-9);
        assertEquals(zoom, camera.zoom, 1e-9);
    }

    @Test
    public void removeAllMapCacheLeavesALaterStartWithNothing() {
        MapHarness first = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());
        first.enter(MapHarness.IN_HARBOUR, HARBOUR, "B1", "F1", "F2");

        first.indoorMap.removeAllMapCache();
        // The cache directory itself remains, with nothing in it.
        assertEquals(0, new File(first.indoorMap.getIndoorMapDir()).list().length);
        first.indoorMap.destroy();
        server.stop();

        MapHarness later = new MapHarness().start(null);
        // With the cache cleared and the server down, a later start restores no buildings.
        assertTrue(later.buildingIds().isEmpty());
        later.indoorMap.destroy();
    }

    @Test
    public void debugVersionLogoAndDestroy() throws InterruptedException {
        MapHarness harness = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());
        // The log checks run right after each call with no wait, so the "Building onRequest" line
        // is expected during syncMapByLocation itself.
        harness.indoorMap.setDebug(false);
        ShadowLog.clear();
        harness.indoorMap.syncMapByLocation(MapHarness.IN_NORTHPORT);
        assertFalse(MapHarness.logged("Building onRequest"));
        harness.indoorMap.setDebug(true);
        harness.indoorMap.syncMapByLocation(MapHarness.IN_NORTHPORT);
        assertTrue(MapHarness.logged("Building onRequest"));

        assertEquals("1.0.0-ALPHA.5", harness.indoorMap.getVersion());
        MapView other = new MapView(harness.context);
        // removeLogo works on any MapView passed in and hides its first two children.
        harness.indoorMap.removeLogo(other);
        assertEquals(View.GONE, other.getChildAt(0).getVisibility());
        assertEquals(View.GONE, other.getChildAt(1).getVisibility());

        harness.indoorMap.destroy();

        // A map whose building sync has been answered, so no answer comes after destroy.
        MapHarness destroyed = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());
        destroyed.indoorMap.destroy();
        // The listener is set after destroy, so any detection would come from work still running
        // after it.
        destroyed.indoorMap.setIndoorMapListener((floorIds, buildingId) -> destroyed.detections.add(buildingId));
        destroyed.moveTo(MapHarness.IN_HARBOUR);
        // Rechecks for half a second, since a single check could pass before late work lands.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            assertTrue(destroyed.detections.isEmpty());
            assertFalse(destroyed.visible(mapId(HARBOUR, "F2")));
        }
    }
}
