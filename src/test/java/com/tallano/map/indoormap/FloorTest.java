/*
 * Tests floor handling end to end through MapHarness against a local server started for each test.
 * The cases are the floor shown on first entry, switching floors, leaving or changing building,
 * restoring buildings and cached floors after a restart without the server, line mode with labels
 * off, and a floor the server answers with 404. Waits go through MapHarness.await because layers
 * and detections change on the library's threads. Each test destroys its WzIndoorMap at the end.
 */
package com.tallano.map.indoormap;

import static com.tallano.map.indoormap.MapHarness.HARBOUR;
import static com.tallano.map.indoormap.MapHarness.await;
import static com.tallano.map.indoormap.MapHarness.mapId;
import static com.tallano.map.indoormap.MapHarness.textId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.LineLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FloorTest {
    @Rule
    public final MapHarness.Server server = new MapHarness.Server();

    @Test
    public void enteringABuildingShowsItsDefaultFloorOnTheFirstEntry() {
        // Starting at the city point loads the city's buildings without being inside any of them.
        MapHarness harness = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());

        // enter waits for the last floor listed to be visible, so F2, the last of B1, F1, F2, is
        // the floor expected on first entry.
        harness.enter(MapHarness.IN_HARBOUR, HARBOUR, "B1", "F1", "F2");

        await("F2 labels shown", () -> harness.visible(textId(HARBOUR, "F2")));
        assertFalse(harness.visible(mapId(HARBOUR, "F1")));
        // One entry means the listener fired once; the harness records it as the building id, a
        // space and the floor ids joined by commas.
        assertEquals(Collections.singletonList("np-harbour B1,F1,F2"), harness.detections);
        harness.indoorMap.destroy();
    }

    @Test
    public void floorsSwitchAndLeavingOrChangingBuildingFollowsTheCamera() {
        MapHarness harness = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());
        harness.enter(MapHarness.IN_HARBOUR, HARBOUR, "B1", "F1", "F2");

        harness.indoorMap.setIndoorMapFloor("F1");
        await("F1 shown", () -> harness.visible(mapId(HARBOUR, "F1")) && harness.visible(textId(HARBOUR, "F1")));
        assertFalse(harness.visible(mapId(HARBOUR, "F2")));
        assertFalse(harness.visible(textId(HARBOUR, "F2")));

        // Moving straight from one building into another must hide the first building's floor
        // without any step outside.
        harness.enter(MapHarness.IN_MARKET, "np-market", "F1", "F2");
        assertFalse(harness.visible(mapId(HARBOUR, "F1")));

        harness.moveTo(MapHarness.IN_NORTHPORT);
        // The third detection comes from leaving; the harness listener records a null building id
        // as "null".
        await("the building left", () -> harness.detections.size() == 3);
        assertEquals(Arrays.asList("np-harbour B1,F1,F2", "np-market F1,F2", "null"), harness.detections);
        await("the market floor hidden", () -> !harness.visible(mapId("np-market", "F2")));
        harness.indoorMap.destroy();
    }

    @Test
    public void aLaterInitRestoresBuildingsAndCachedFloorsWithoutTheServer() {
        MapHarness first = MapHarness.startIn(MapHarness.IN_NORTHPORT, new WzMapOption());
        first.enter(MapHarness.IN_HARBOUR, HARBOUR, "B1", "F1", "F2");
        first.indoorMap.destroy();
        // With the server stopped, the later start can only use what the first run left on disk.
        server.stop();

        // start(null) calls init without options, so there is no origin to sync from.
        MapHarness later = new MapHarness().start(null);
        assertEquals(Arrays.asList("np-harbour", "np-market"), later.buildingIds());
        later.moveTo(MapHarness.IN_HARBOUR);
        await("the cached floor shown", () -> later.visible(mapId(HARBOUR, "F2")) && later.visible(textId(HARBOUR, "F2")));
        assertEquals(Collections.singletonList("np-harbour B1,F1,F2"), later.detections);
        later.indoorMap.destroy();
    }

    @Test
    public void lineModeGivesLineLayersAndLabelsCanBeTurnedOff() {
        WzMapOption option = new WzMapOption();
        option.setMapMode(WzIndoorMapMode.LINE);
        option.setIndoorMapTextShow(false);
        MapHarness harness = MapHarness.startIn(MapHarness.IN_NORTHPORT, option);

        harness.enter(MapHarness.IN_HARBOUR, HARBOUR, "B1", "F1", "F2");

        // In LINE mode the floor is drawn as a LineLayer.
        assertTrue(harness.map.getLayer(mapId(HARBOUR, "F2")) instanceof LineLayer);
        // visible() is false for a missing layer as well, so this proves only that no F2 label is
        // shown.
        assertFalse(harness.visible(textId(HARBOUR, "F2")));
        harness.indoorMap.destroy();
    }

    @Test
    public void aFloorTheServerLacksLeavesNoFileNorLayerAndKeepsTheFloorShown() {
        // A point in another city; there the server serves sb-plaza's F2 but answers 404 for F1,
        // as the download test in RulesTest also shows.
        MapHarness harness = MapHarness.startIn(new LatLng(22.15, 113.15), new WzMapOption());
        harness.enter(new LatLng(22.101, 113.101), "sb-plaza", "F2");
        // The failure is seen only through the log, since the listener hears nothing about
        // downloads.
        await("the missing floor refused", () -> MapHarness.logged("onFail 404"));
        // Clearing the log means the next wait must see a new failure, not this one.
        ShadowLog.clear();

        harness.indoorMap.setIndoorMapFloor("F1");
        await("the missing floor refused again", () -> MapHarness.logged("onFail 404"));

        // The refused floor leaves neither a file in the map directory nor a layer, and F2 stays
        // visible.
        assertFalse(new File(harness.indoorMap.getIndoorMapDir(), mapId("sb-plaza", "F1")).exists());
        assertNull(harness.map.getLayer(mapId("sb-plaza", "F1")));
        assertTrue(harness.visible(mapId("sb-plaza", "F2")));
        harness.indoorMap.destroy();
    }
}
