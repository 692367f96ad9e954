/*
 * Holds a MapboxMap through a WeakReference so the owner does not keep the map alive; checkNull is
 * true once the reference is null or the map has been collected.
 */
package com.tallano.map.indoormap.util;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.lang.ref.WeakReference;

public abstract class MapOwner {
    protected WeakReference<MapboxMap> mapboxMap;
    public MapOwner(MapboxMap map){
        mapboxMap = new WeakReference<MapboxMap>(map);
    }
    protected boolean checkNull(){
        if(mapboxMap == null || mapboxMap.get() == null){
            return true;
        }
        return false;
    }
}
