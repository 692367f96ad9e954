/*
 * Keeps indoor floor maps available to LayerLoader from the SQLite rows, the files under
 * option.cacheDir and downloads run by the Downloader singleton, with this object as the download
 * listener. At construction every cached row is read. Past THRESHOLD, all their layers are added
 * at once; otherwise layers are added per building or per layer id. A finished download is written
 * to the database, appended to the in-memory list, drawn as a map layer and reported to the
 * current listener. downloadingBuiding stops a building being requested again while any of its
 * floors is pending.
 */
package com.tallano.map.indoormap.loader;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.tallano.map.indoormap.model.Building;
import com.tallano.map.indoormap.model.MapInfo;
import com.tallano.map.indoormap.util.CacheUtil;
import com.tallano.map.indoormap.util.Constants;
import com.tallano.map.indoormap.util.Downloader;
import com.tallano.map.indoormap.util.LogUtil;
import com.tallano.map.indoormap.util.Option;
import com.tallano.map.indoormap.util.SQLiteHelper;
import com.tallano.map.indoormap.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapLoader implements Downloader.DownLoadListener {
    private SQLiteHelper helper;
    /**
     * Rows read from the database at construction, plus one entry per successful download; stays
     * null when helper is null, which checkBuildingNeedDownloadMap treats as nothing cached.
     */
    private List<MapInfo> localMapInfo;
    private LayerLoader layerLoader;
    /**
     * Null until downloadGeoJsonMapFromServerWithCallback first runs; each call replaces it.
     */
    private onMapLoadSuccessListener loadListener;
    /**
     * Building id to the floor ids whose download has neither succeeded nor failed; a key stays
     * until its list empties.
     */
    private Map<String, List<String>> downloadingBuiding = new HashMap<String, List<String>>();
    private Option option;

    public interface onMapLoadSuccessListener {
        void onIndoorMapLoadListener(String mapId);
    }

    // 本地缓存的地图数目超过该值时，初始化时全部加载
    private static final int THRESHOLD = 15;

    public void tryLoadBuildingFromLocal(Building building) {
        if (building == null || building.floorIds == null) {
            return;
        }
        for (String floorId : building.floorIds) {
            String mapId = StringUtil.getMapId(building.id, floorId);
            // The MapInfo is derived from cacheDir and the map id without a database lookup.
            MapInfo mapInfo = StringUtil.getMapInfoFromMapId(option.cacheDir, mapId);
            layerLoader.addMapLayerFromLocal(mapInfo);
            layerLoader.addTextLayerFromLocal(mapInfo);
        }
    }

    public MapLoader(SQLiteHelper helper, Option option, LayerLoader layerLoader) {
        this.helper = helper;
        this.option = option;
        this.layerLoader = layerLoader;
        // Runs last so helper, option and layerLoader are already set when cached rows are turned
        // into layers.
        initBuildingMapFromLocal();
    }

    private void initBuildingMapFromLocal() {
        if (helper == null) {
            return;
        }
        localMapInfo = helper.readAllMapInfoFromDb();
        // Example: 16 cached rows add 32 layers, a map and a text layer each; with 15 or fewer
        // none are added here and layers come on demand.
        if (localMapInfo != null && localMapInfo.size() > THRESHOLD) {
            for (MapInfo mapInfo : localMapInfo) {
                layerLoader.addMapLayerFromLocal(mapInfo);
                layerLoader.addTextLayerFromLocal(mapInfo);
            }
        }
    }

    public Layer addLayerFromLocalByLayerId(String layerId) {
        // Ids accepted by StringUtil.isLayerAmap are used as map ids directly; any other id is
        // taken as a text layer id and converted back to its map id first.
        if (StringUtil.isLayerAmap(layerId)) {
            return layerLoader.addMapLayerFromLocal(StringUtil.getMapInfoFromMapId(option.cacheDir, layerId));
        }
        return layerLoader.addTextLayerFromLocal(StringUtil.getMapInfoFromMapId(option.cacheDir, StringUtil.getMapIdFromTextLayerId(layerId)));
    }

    @Override
    public void onProgress(String mapId, int progress) {
    }

    public boolean checkCache(String mapId) {
        return CacheUtil.checkCacheUsable(option.cacheDir, mapId);
    }

    @Override
    public void onSuccess(String mapId) {
        LogUtil.e(Constants.TAG_DOWNLOAD, "onSuccess " + mapId);
        // The record is rebuilt from the map id alone, with the path composed from cacheDir,
        // building and floor.
        MapInfo mapInfo = new MapInfo();
        mapInfo.buildingId = StringUtil.getBuildingFromMapId(mapId);
        mapInfo.floorId = StringUtil.getFloorIdFromMapId(mapId);
        mapInfo.path = StringUtil.getAbsolutePath(option.cacheDir, mapInfo.buildingId, mapInfo.floorId);
        // The database row is keyed by map id and replaced on a repeat download, while
        // localMapInfo, when it exists, gains another entry each time.
        helper.writeMapInfoToDB(mapInfo);
        if (localMapInfo != null) {
            localMapInfo.add(mapInfo);
        }
        // Only the map layer is added here, not the text layer.
        layerLoader.addMapLayerFromLocal(mapInfo);
        removeDownloadingFloor(mapId);
        // Only the listener from the most recent downloadGeoJsonMapFromServerWithCallback call is
        // notified. asyncBuildingMapFromServer hands on the one that is set.
        if (loadListener != null) {
            loadListener.onIndoorMapLoadListener(mapId);
        }
    }

    @Override
    public void onFail(String mapId, int code, String msg) {
        LogUtil.e(Constants.TAG_DOWNLOAD, "onFail " + code + " " + msg);
        // Failure still clears the pending floor, so the building can be requested again once all
        // its floors have finished; the listener is not called.
        removeDownloadingFloor(mapId);
    }

    /**
     * The floor leaves the pending list. An emptied building entry is removed so the building can
     * be requested again.
     */
    private void removeDownloadingFloor(String mapId) {
        // Example: pending b1 -> [F1, F2]; F1 succeeds leaving [F2], F2 fails leaving [] and b1 is
        // removed. A map id whose building has no entry changes nothing.
        List<String> floors = downloadingBuiding.get(StringUtil.getBuildingFromMapId(mapId));
        if (floors != null) {
            floors.remove(StringUtil.getFloorIdFromMapId(mapId));
            if (floors.size() == 0) {
                downloadingBuiding.remove(StringUtil.getBuildingFromMapId(mapId));
            }
        }
    }


    public void asyncBuildingMapFromServer(Building building) {
        if (downloadingBuiding.containsKey(building.id)) {
            return;
        }
        List<String> floors = new ArrayList<>();
        for (String floor : building.floorIds) {
            floors.add(floor);
            // Passes the current listener, which the callee stores again, so every floor reports
            // to whichever listener was last set.
            downloadGeoJsonMapFromServerWithCallback(building.id, floor, loadListener);
        }
        // building and its floorIds must be non-null; either being null throws.
        downloadingBuiding.put(building.id, floors);
    }

    public boolean checkBuildingNeedDownloadMap(Building building) {
        if (localMapInfo == null) {
            return true;
        }
        if (building != null) {
            for (MapInfo mapInfo : localMapInfo) {
                // One cached floor of the building is enough to answer false.
                if (building.id.equals(mapInfo.buildingId)) {
                    return false;
                }
            }
        }
        return true;
    }


    public void downloadGeoJsonMapFromServerWithCallback(String buildingId, String floor, onMapLoadSuccessListener loadListener) {
        // Stored before the download starts so this floor's onSuccess reports here, unless a later
        // call replaces it first.
        this.loadListener = loadListener;
        String mRootPath = option.cacheDir;
        String mapId = StringUtil.getMapId(buildingId, floor);
        String downloadUrl = getDownloadUrl(buildingId, floor);
        Downloader.getInstance().download(mRootPath, mapId, downloadUrl, this);
    }

    public List<MapInfo> getMapFromLocal(Building building) {
        // Reads database rows only; the result is empty when none match or the connection is
        // closed.
        return helper.readMapInfoFromDbByBuildingId(building.id);
    }

    private String getDownloadUrl(String buildingId, String floorId) {
        return Constants.PROTOCOL + Constants.HOST + Constants.DOWNLOADMAP_URL + buildingId + "/" + floorId + ".json";
    }

}
