/*
 * Unit tests of the parts under WzIndoorMap: StringUtil's map id and layer id helpers,
 * LatlngDetectWorker's point-in-building detection, including a building list replaced mid-run,
 * and Downloader's rule that a file appears under the root only when its download completes.
 * Detection results arrive on the worker's thread and are passed back through a blocking queue,
 * which is polled with a ten-second timeout. The download test talks to the per-test server at the
 * address taken from Constants.
 */
package com.tallano.map.indoormap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.tallano.map.indoormap.controller.LatlngDetectWorker;
import com.tallano.map.indoormap.model.Building;
import com.tallano.map.indoormap.util.Constants;
import com.tallano.map.indoormap.util.Downloader;
import com.tallano.map.indoormap.util.StringUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.Reference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules that detection and the floor cache rest on: map ids, detection bounds and whole downloads. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public final MapHarness.Server server = new MapHarness.Server();

    @Test
    public void mapIdsAndLayerIdsSplitBackIntoTheirParts() {
        // A map id built from a building and a floor splits back into both parts; its text-layer
        // id is not a map layer but maps back to the same map id.
        String mapId = StringUtil.getMapId("np-harbour", "F1");
        assertEquals("np-harbour", StringUtil.getBuildingFromMapId(mapId));
        assertEquals("F1", StringUtil.getFloorIdFromMapId(mapId));
        String textId = StringUtil.getTextlayerId(mapId);
        assertFalse(StringUtil.isLayerAmap(textId));
        assertTrue(StringUtil.isLayerAmap(mapId));
        assertEquals(mapId, StringUtil.getMapIdFromTextLayerId(textId));
        // A map id with no floor part gives an empty floor id, not an exception.
        assertEquals("", StringUtil.getFloorIdFromMapId("wz@@indoormap@@np-harbour"));
        // Converting the array to a string and back returns ["B1", "F1"] unchanged.
        assertArrayEquals(new String[]{"B1", "F1"}, StringUtil.FromStringToStringArray(StringUtil.FromStringArrayToString(new String[]{"B1", "F1"})));
    }

    @Test
    public void detectionFindsThePointStrictlyInsideABuildingElseNull() throws InterruptedException {
        Building harbour = new Building();
        harbour.id = "np-harbour";
        harbour.sw = new LatLng(40.050, 116.050);
        // The harbour box spans latitude 40.050 to 40.052 and longitude 116.050 to 116.053.
        harbour.ne = new LatLng(40.052, 116.053);
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        // A null building is turned into "none" because LinkedBlockingQueue.add rejects null.
        LatlngDetectWorker.onBuildingDetectListener listener = building -> found.add(building == null ? "none" : building);
        LatlngDetectWorker worker = new LatlngDetectWorker(listener);
        worker.startDetect(new CopyOnWriteArrayList<>(Collections.singletonList(harbour)));

        worker.process(new LatLng(40.051, 116.051));
        assertSame(harbour, found.poll(10, TimeUnit.SECONDS));
        // Latitude 40.050 is exactly on the south edge and gives "none", so a point on the edge is
        // not inside.
        worker.process(new LatLng(40.050, 116.051));
        assertEquals("none", found.poll(10, TimeUnit.SECONDS));
        worker.stop();
        // The worker holds its listener weakly; the app keeps it, as IndoorMapImp is kept.
        Reference.reachabilityFence(listener);
    }

    @Test
    public void buildingsSyncedWhileDetectingAreAddedAndDetectionGoesOn() throws InterruptedException {
        Building far = new Building();
        far.sw = new LatLng(10.0, 10.0);
        far.ne = new LatLng(10.1, 10.1);
        Building harbour = new Building();
        harbour.sw = new LatLng(40.050, 116.050);
        harbour.ne = new LatLng(40.052, 116.053);
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        LatlngDetectWorker.onBuildingDetectListener listener = building -> found.add(building == null ? "none" : building);
        LatlngDetectWorker worker = new LatlngDetectWorker(listener);
        // 5000 copies of a distant building make the first list slow to walk, so the second
        // startDetect arrives while that walk is still running.
        List<Building> city = new ArrayList<>(Collections.nCopies(5000, far));
        worker.startDetect(city);
        // Queues 1000 positions, none of which falls inside the distant building.
        for (int i = 0; i < 1000; i++) {
            worker.process(new LatLng(40.051, 116.051));
        }

        // A later sync hands its list on while the detect loop walks the first one; the last
        // position comes after it, even when the loop has already used up the others.
        worker.startDetect(Collections.singletonList(harbour));
        worker.process(new LatLng(40.051, 116.051));
        // The caller's list keeps its 5000 entries, so the later buildings are not put into it.
        assertEquals(5000, city.size());
        Object result;
        // Earlier positions may report "none" any number of times; a timeout yields null, which
        // then fails assertSame.
        do {
            result = found.poll(10, TimeUnit.SECONDS);
        } while ("none".equals(result));
        assertSame(harbour, result);
        worker.stop();
        Reference.reachabilityFence(listener);
    }

    @Test
    public void aDownloadIsSavedWholeOrNotAtAll() throws Exception {
        // The root lives under the app's files directory; its parent is where part files are
        // written.
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wzmap");
        root.mkdirs();
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        Downloader.DownLoadListener listener = new Downloader.DownLoadListener() {
            @Override
            public void onProgress(String mapId, int percent) {
                progress.add(percent);
            }

            @Override
            public void onSuccess(String mapId) {
                results.add("saved " + mapId);
            }

            @Override
            public void onFail(String mapId, int code, String msg) {
                results.add("failed " + mapId + " " + code);
            }
        };
        String url = Constants.PROTOCOL + Constants.HOST + Constants.DOWNLOADMAP_URL + "sb-plaza/";

        // sb-plaza's F1 is answered with 404, as FloorTest also relies on.
        Downloader.getInstance().download(root.getPath(), "missing", url + "F1.json", listener);
        assertEquals("failed missing 404", results.poll(10, TimeUnit.SECONDS));
        // A failed download leaves no file under the map id.
        assertFalse(new File(root, "missing").exists());

        Downloader.getInstance().download(root.getPath(), "floor", url + "F2.json", listener);
        assertEquals("saved floor", results.poll(10, TimeUnit.SECONDS));
        // The saved file matches the server's stub file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/indoorserver/data/floors/sb-plaza/F2.json").toPath()),
                Files.readAllBytes(new File(root, "floor").toPath()));
        // The last progress is 100, reached once the bytes read equal the content length.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // The root holds only the finished file, moved in under its map id.
        assertEquals(Arrays.asList("floor"), Arrays.asList(root.list()));
        // No part file is left beside the root after a success or a failure.
        assertEquals(0, root.getParentFile().listFiles((dir, name) -> name.endsWith(".part")).length);
    }
}
