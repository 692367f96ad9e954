/*
 * One cached floor map: building id, floor id and the path of its file.
 */
package com.tallano.map.indoormap.model;

public class MapInfo {
    public String buildingId;
    public String floorId;
    public String path;
}
