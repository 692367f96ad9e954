/*
 * Mutable settings: display mode, line color, text visibility, an origin point, and the cache root
 * that MapLoader builds file paths from.
 */
package com.tallano.map.indoormap.util;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.tallano.map.indoormap.WzIndoorMapMode;

public class Option {
    public WzIndoorMapMode currentMode = WzIndoorMapMode.GEO3d;
    public String lineColor = "#50667f";
    public boolean isIndoorMapTextShow = true;
    public LatLng originLatlng;
    public String cacheDir;
    public boolean saveMapToSDCard = true;
}
