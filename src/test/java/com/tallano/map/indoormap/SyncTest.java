/*
 * Checks that building lists come from the local indoor-map server city by city. A start origin,
 * syncMapByLocation or the camera centre each load the malls of the city whose bounds hold the
 * point. A point in no city, or a stopped server, leaves the loaded list as it was.
 */
package com.tallano.map.indoormap;

import static com.tallano.map.indoormap.MapHarness.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.tallano.map.indoormap.model.Building;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * As a JUnit rule it wraps every test, and the last test stops it partway through.
     */
    @Rule
    public final MapHarness.Server server = new MapHarness.Server();

    @Test
    public void initWithAnOriginSyncsThatCitysMalls() {
        MapHarness harness = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());

        assertEquals(Arrays.asList("np-harbour", "np-market"), harness.buildingIds());
        Building harbour = harness.indoorMap.getAllBuildingInfo().stream().filter(b -> b.id.equals("np-harbour")).findFirst().get();
        // The corners are compared within 1e-9, so the parsed coordinates must match the server
        // data almost exactly.
        assertEquals(40.050, harbour.sw.getLatitude(), 1e-9);
        assertEquals(116.050, harbour.sw.getLongitude(), 1e-9);
        assertEquals(40.052, harbour.ne.getLatitude(), 1e-9);
        assertEquals(116.053, harbour.ne.getLongitude(), 1e-9);
        assertArrayEquals(new String[]{"B1", "F1", "F2"}, harbour.floorIds);
        harness.indoorMap.destroy();
    }

    @Test
    public void syncMapByLocationAndTheCameraCentreSyncTheirCity() {
        MapHarness harness = new MapHarness().start(null);
        // Started without an origin, no city has been synced yet, so the list starts empty.
        assertEquals(Collections.emptyList(), harness.buildingIds());

        harness.indoorMap.syncMapByLocation(new LatLng(22.15, 113.15));
        // Loading happens off the test thread, so the list is polled until it changes instead of
        // asserted at once.
        await("Southbay's mall", () -> harness.buildingIds().equals(Collections.singletonList("sb-plaza")));

        harness.moveTo(new LatLng(30.15, 120.15));
        // The list is awaited only after both the camera move and this call, so this test cannot
        // tell which of the two starts the sync.
        harness.indoorMap.getCurrentLocationBuildingInfo();
        await("Eastvale's mall", () -> harness.buildingIds().equals(Collections.singletonList("ev-tower")));
        harness.indoorMap.destroy();
    }

    @Test
    public void aPointInNoCityOrAServerThatDoesNotAnswerLeavesTheList() {
        MapHarness harness = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());

        harness.indoorMap.syncMapByLocation(new LatLng(1, 1));
        // The server answers a point outside every city with an empty malls array. Waiting for
        // that answer in the log shows the reply was handled before the unchanged list is checked.
        await("the empty answer", () -> MapHarness.logged("\"malls\":[]"));
        assertEquals(Arrays.asList("np-harbour", "np-market"), harness.buildingIds());

        // After this, the request for the Southbay point fails, and the Northport malls must still
        // be listed rather than cleared.
        server.stop();
        harness.indoorMap.syncMapByLocation(new LatLng(22.15, 113.15));
        await("the failed request", () -> MapHarness.logged("Building onFailure"));
        assertEquals(Arrays.asList("np-harbour", "np-market"), harness.buildingIds());
        harness.indoorMap.destroy();
    }
}
