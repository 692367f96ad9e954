/*
 * Checks under Robolectric that starting the map through MapHarness creates the wzmap folder under
 * external storage, hides the map view's first two children and keeps the road and background
 * layers visible. It also checks that each init overload throws IllegalArgumentException for a
 * null view, context or third argument.
 */
package com.tallano.map.indoormap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initMakesTheCacheDirHidesTheLogoAndTheBaseMapBuildings() {
        MapHarness harness = new MapHarness().start(null);

        File dir = new File(Environment.getExternalStorageDirectory(), "wzmap");
        assertEquals(dir.getPath(), harness.indoorMap.getIndoorMapDir());
        assertTrue(dir.isDirectory());
        // The MapView constructor adds the logo image first and the attribution image second, so
        // children 0 and 1 are those two images.
        assertEquals(View.GONE, harness.mapView.getChildAt(0).getVisibility());
        assertEquals(View.GONE, harness.mapView.getChildAt(1).getVisibility());
        assertTrue(harness.visible("road"));
        assertTrue(harness.visible("background"));
        harness.indoorMap.destroy();
    }

    @Test
    public void initRefusesNullArguments() {
        // The harness is never started here, so only its view and context are used.
        MapHarness harness = new MapHarness();
        WzIndoorMap indoorMap = new WzIndoorMap();
        assertThrows(IllegalArgumentException.class, () -> indoorMap.init(null, harness.context));
        assertThrows(IllegalArgumentException.class, () -> indoorMap.init(harness.mapView, null));
        assertThrows(IllegalArgumentException.class, () -> indoorMap.init(harness.mapView, harness.context, null));
    }
}
