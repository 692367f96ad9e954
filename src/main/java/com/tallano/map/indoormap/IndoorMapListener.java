/*
 * Receives building changes: floor IDs and building ID, or both null on leaving.
 */
package com.tallano.map.indoormap;

public interface IndoorMapListener {

    /**
     * 在地图可显露的状态下，当异步获取到建筑物信息后，会通知到回调listener
     */
    void onIndoorMapDetected(String[] floorIds, String buildingId);
}
