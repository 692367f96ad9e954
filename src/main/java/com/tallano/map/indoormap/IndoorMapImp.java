/*
 * Adds indoor maps to a Mapbox map and keeps the shown building in step with the camera. init
 * hides the logo and attribution, prepares the cache directory and waits for the map. Once the map
 * is ready, initAsync runs on the worker pool: it rebuilds the map database from cached files,
 * creates the loaders and workers, starts detection from locally stored buildings and, when an
 * origin was given, asks the server for more. Each camera move sends its target to
 * LatlngDetectWorker, which reports back through onBuildingDetected; that callback switches the
 * building in ShowMapWorker, notifies the IndoorMapListener and has MapLoader fetch or load the
 * map. Building lists from the server arrive in onBuildingListLoadSuccess and are handed to
 * detection. Several methods use the map or the controllers without a null check, so they need
 * initAsync to have run first.
 */
package com.tallano.map.indoormap;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.tallano.map.indoormap.controller.LatlngDetectWorker;
import com.tallano.map.indoormap.controller.ShowMapWorker;
import com.tallano.map.indoormap.loader.BuildingInfoLoader;
import com.tallano.map.indoormap.loader.LayerLoader;
import com.tallano.map.indoormap.loader.MapLoader;
import com.tallano.map.indoormap.model.Building;
import com.tallano.map.indoormap.model.MapInfo;
import com.tallano.map.indoormap.util.Constants;
import com.tallano.map.indoormap.util.LogUtil;
import com.tallano.map.indoormap.util.Option;
import com.tallano.map.indoormap.util.RefUtil;
import com.tallano.map.indoormap.util.SQLiteHelper;
import com.tallano.map.indoormap.util.StringUtil;
import com.tallano.map.indoormap.util.WorkerPool;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class IndoorMapImp implements LatlngDetectWorker.onBuildingDetectListener, BuildingInfoLoader.onBuildingListLoadSuccessListener {
    private static final String TAG = "WzIndoorMap";
    /**
     * Folder name appended to either the external storage root or the app's files directory to
     * form option.cacheDir.
     */
    private static final String INDOORMAP_DIR = "wzmap";
    /**
     * Created on the pool thread in initAsync and null until then, which is why resetSqlData
     * checks it before use.
     */
    private SQLiteHelper sqLiteHelper;
    private MapLoader maploader;
    private ShowMapWorker showMapController;
    private BuildingInfoLoader buildingInfoLoader;
    private LatlngDetectWorker latlngDetectWorker;
    private MapboxMap mapboxMap;
    private IndoorMapListener listener;
    // 当前显示的建筑列表
    private List<Building> currentBuildingList;

    /**
     * Zoom limits read from the map in onMapReady; unlock restores them after lockCenter has
     * narrowed the zoom range.
     */
    private double maxZoomLevel, minZoomLevel;

    private Context context;

    /**
     * Runs initAsync off the calling thread. The rejection policy passed in is
     * ThreadPoolExecutor.DiscardPolicy, which drops a rejected task without throwing.
     */
    private WorkerPool wp = new WorkerPool(1, 5, 10000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Defaults apply with the two-argument init; the three-argument init replaces this object and
     * computes its cacheDir again.
     */
    private Option option = new Option();

    /**
     * Set only by the three-argument init; when null, initAsync makes no server request for
     * buildings at startup.
     */
    private LatLng origin;

    private LayerLoader layerLoader;

    /**
     * Asks the server for buildings around the current camera center. mapboxMap must already be
     * set, and nothing is requested before buildingInfoLoader exists.
     */
    void getCurrentLocationBuildingInfo() {
        getBuildingInfoRemote(mapboxMap.getCameraPosition().target);
    }

    /**
     * Rebuilds the map-info table from the files in the cache directory. A missing, unlistable or
     * empty directory wipes both the tables and the cache instead; otherwise each non-empty file's
     * name is taken as a map ID and its MapInfo is written to the database. Writing needs
     * sqLiteHelper, so this runs in initAsync right after the helper is created.
     */
    private void checkResetSql() {
        File mapsDir = new File(option.cacheDir);
        if (!mapsDir.exists()) {
            removeAllMapCache();
            return;
        }
        File[] datas = mapsDir.listFiles();

        // listFiles returns null when the path is not a directory or an I/O error occurs.
        if (datas == null) {
            removeAllMapCache();
            return;
        }

        if (datas.length == 0) {
            removeAllMapCache();
            return;
        }

        if (datas != null && datas.length > 0) {
            for (File data : datas) {
                if (data.exists()) {
                    // A zero-length file is deleted and skipped; the files after it are still
                    // written to the database.
                    if (data.length() == 0) {
                        data.delete();
                        continue;
                    }
                    String mapId = data.getName();

                    MapInfo mapInfoFromMapId = StringUtil.getMapInfoFromMapId(option.cacheDir, mapId);

                    sqLiteHelper.writeMapInfoToDB(mapInfoFromMapId);
                }
            }
        }
    }

    /**
     * Hides the logo and attribution, keeps the application context, sets up the cache directory
     * for the current option, then registers callback. All map-dependent setup waits until that
     * callback fires.
     */
    void init(MapView mv, Context context) {
        removeLogo(mv);
        removeAttr(mv);
        this.context = context.getApplicationContext();
        initMapAndCreateCacheDir(this.context);
        mv.getMapAsync(callback);
    }

    void removeLogo(MapView mv) {
        RefUtil.setViewInvisible(mv, "logoView");
    }

    void removeAttr(MapView mv) {
        RefUtil.setViewInvisible(mv, "attrView");
    }

    /**
     * Calls the two-argument init first, so getMapAsync is already requested with the default
     * Option. The new option and origin are stored afterwards, and cacheDir is computed again
     * because only the default Option received one.
     */
    void init(MapView mv, Context context, Option option) {
        init(mv, context);
        this.origin = option.originLatlng;
        this.option = option;
        initMapAndCreateCacheDir(this.context);
    }

    /**
     * The directory is <external storage root>/wzmap when saveMapToSDCard is set and <app files
     * dir>/wzmap otherwise; if it is absent, it is created along with any missing parents.
     */
    private void initMapAndCreateCacheDir(Context context) {
        if (option.saveMapToSDCard) {
            option.cacheDir = Environment.getExternalStorageDirectory() + File.separator + INDOORMAP_DIR;
        } else {
            option.cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + INDOORMAP_DIR;
        }
        File mapDir = new File(option.cacheDir);
        if (!mapDir.exists()) {
            mapDir.mkdirs();
        }
    }

    /**
     * currentBuildingList may stay null here; detection starts only when the local list has at
     * least one building.
     */
    private void initBuildingInfoLocal() {
        currentBuildingList = buildingInfoLoader.getBuildingInfoFromLocal();
        if (currentBuildingList != null && currentBuildingList.size() > 0) {
            latlngDetectWorker.startDetect(currentBuildingList);
        }
    }

    /**
     * Hides every style layer whose ID lacks Constants.PREFIX_LAYERID, which leaves only the
     * indoor-map layers visible; showBackground is the inverse.
     */
    void removeBackground() {
        if (mapboxMap == null) return;
        List<Layer> layers = mapboxMap.getLayers();

        for (Layer layer : layers) {
            if (!checkIsMap(layer)) {
                // hide
                layer.setProperties(ShowMapWorker.NONE);
            }
        }
    }

    void showBackground() {
        if (mapboxMap == null) return;
        List<Layer> layers = mapboxMap.getLayers();

        for (Layer layer : layers) {
            if (!checkIsMap(layer)) {
                layer.setProperties(ShowMapWorker.VISIBLE);
            }
        }
    }

    /**
     * Matches layers by the ID prefix "building", so only those base-map layers change; null
     * entries are skipped.
     */
    void removeBackgroundBuilding() {
        if (mapboxMap == null) return;
        List<Layer> layers = mapboxMap.getLayers();

        for (Layer layer : layers) {
            if (layer == null) continue;
            if (layer.getId().startsWith("building")) {
                layer.setProperties(ShowMapWorker.NONE);
            }
        }
    }

    void showBackgroundBuilding() {
        if (mapboxMap == null) return;
        List<Layer> layers = mapboxMap.getLayers();
        for (Layer layer : layers) {
            if (layer == null) continue;
            if (layer.getId().startsWith("building")) {
                layer.setProperties(ShowMapWorker.VISIBLE);
            }
        }
    }

    private boolean checkIsMap(Layer layer) {
        if (layer.getId().startsWith(Constants.PREFIX_LAYERID)) {
            return true;
        }
        return false;
    }

    /**
     * Limits the camera target to a square of plus or minus rangeBuffer degrees around the current
     * center, and sets the zoom range. LatLngBounds.from takes north, east, south and west in that
     * order. For a center at (30.0, 120.0) and a buffer of 0.01, the target stays within latitudes
     * 29.99 to 30.01 and longitudes 119.99 to 120.01.
     */
    void lockCenter(double rangeBuffer, float maxZoomLevel, float minZoomLevel) {
        if (mapboxMap != null) {
            LatLng target = mapboxMap.getCameraPosition().target;
            LatLngBounds latLngBounds = LatLngBounds.from(target.getLatitude() + rangeBuffer, target.getLongitude() + rangeBuffer, target.getLatitude() - rangeBuffer, target.getLongitude() - rangeBuffer);
            mapboxMap.setLatLngBoundsForCameraTarget(latLngBounds);
            mapboxMap.setMaxZoomPreference(maxZoomLevel);
            mapboxMap.setMinZoomPreference(minZoomLevel);
        }
    }

    /**
     * Order matters: MapLoader needs the LayerLoader, and ShowMapWorker.init needs the MapLoader.
     * BuildingInfoLoader and LatlngDetectWorker both report back to this object.
     */
    private void initController(SQLiteHelper sqLiteHelper) {
        showMapController = new ShowMapWorker(mapboxMap);
        layerLoader = new LayerLoader(option, mapboxMap);
        maploader = new MapLoader(sqLiteHelper, option, layerLoader);
        showMapController.init(maploader, option);
        buildingInfoLoader = new BuildingInfoLoader(sqLiteHelper, this);
        latlngDetectWorker = new LatlngDetectWorker(this);
    }

    private void getBuildingInfoRemote(LatLng origin) {
        if (buildingInfoLoader != null && origin != null) {
            buildingInfoLoader.loadBuildingListFromServer(origin);
        }
    }

    /**
     * Compares the detected building with the one shown. Nothing to nothing only logs. Nothing to
     * a building, or one building to another, notifies the listener, switches the building and
     * shows its default floor. A building to nothing sends (null, null) to the listener and
     * removes the map and its text. The same building only logs.
     */
    @Override
    public void onBuildingDetected(Building building) {
        String currentShowingBuildingId = showMapController.getCurrentShowingBuildingId();
        // An empty ID counts as nothing shown, like null.
        if (currentShowingBuildingId == null || TextUtils.isEmpty(currentShowingBuildingId)) {
            // 一般启动app，走到这一步（正在显示的建筑为null）
            if (building == null) {
                //持续检测到建筑为null
                LogUtil.e(Constants.TAG_DETECT, "onBuildingDetected: 持续检测到建筑为null");
            } else {
                // 正在显示的建筑为null，当前检测到的建筑不为null
                LogUtil.e(Constants.TAG_DETECT, "onBuildingDetected: 正在显示的建筑为null，当前检测到的建筑不为null");
                if (listener != null) {
                    listener.onIndoorMapDetected(building.floorIds, building.id);
                    LogUtil.e(Constants.TAG_CALLBACK, " onBuildingDetected：" + " " + building.id + " " + StringUtil.FromStringArrayToString(building.floorIds));
                }
                showMapController.changeCurrentBuilding(building.id);
                showMapController.showMapIfNotShowing(getDefaultFloorId(building.floorIds));
            }
        } else {
            // 正在显示不为null
            if (building == null) {
                LogUtil.e(Constants.TAG_DETECT, "onBuildingDetected: 正在显示的建筑不为null，这一次检测到建筑为null");
                if (listener != null) {
                    listener.onIndoorMapDetected(null, null);
                    LogUtil.e(Constants.TAG_CALLBACK, " onBuildingDetected：" + " null");
                }
                showMapController.removeCurrentMap();
                showMapController.removeCurrentMapText();
                showMapController.changeCurrentBuilding(null);
            } else {
                if (building.id.equals(currentShowingBuildingId)) {
                    LogUtil.e(Constants.TAG_DETECT, "onBuildingDetected: 当前显示的建筑和检测到的建筑相同");
                } else {
                    LogUtil.e(Constants.TAG_DETECT, "onBuildingDetected: 当前显示的建筑和检测到的建筑不相同");
                    // 正在显示的建筑不为null，并且检测到的建筑不为null，并且这两个建筑不相同
                    if (listener != null) {
                        listener.onIndoorMapDetected(building.floorIds, building.id);
                        LogUtil.e(Constants.TAG_CALLBACK, " onBuildingDetected：" + " " + building.id + " " + StringUtil.FromStringArrayToString(building.floorIds));
                    }
                    showMapController.changeCurrentBuilding(building.id);
                    showMapController.showMapIfNotShowing(getDefaultFloorId(building.floorIds));
                }
            }
        }
        // Runs for every detection, including unchanged or null ones. A building whose map needs
        // downloading is fetched from the server; every other case, null included, goes to
        // tryLoadBuildingFromLocal.
        if (building != null && maploader.checkBuildingNeedDownloadMap(building)) {
            maploader.asyncBuildingMapFromServer(building);
        } else {
            maploader.tryLoadBuildingFromLocal(building);
        }
    }

    /**
     * Picks the last floor ID as the default: for {"B1", "F1", "F2"} it returns "F2". Null or
     * empty input yields null.
     */
    private String getDefaultFloorId(String[] floors) {
        if (floors != null && floors.length > 0) {
            return floors[floors.length - 1];
        }
        return null;
    }

    /**
     * buildingInfoLoader is used directly, so initAsync must have created it; mapCenter is passed
     * on as is.
     */
    void getMapLocationBuildingInfo(LatLng mapCenter) {
        buildingInfoLoader.loadBuildingListFromServer(mapCenter);
    }

    /**
     * Hands the fresh list to the detection worker and makes it the list that getAllBuildingInfo
     * returns, replacing any locally loaded one.
     */
    @Override
    public void onBuildingListLoadSuccess(List<Building> buildings) {
        LogUtil.e(TAG, "onBuildingListLoadSuccess: " + buildings.size());
        latlngDetectWorker.startDetect(buildings);
        currentBuildingList = buildings;
    }

    List<Building> getAllBuildingInfo() {
        return currentBuildingList;
    }

    String getIndoorMapDir() {
        return option.cacheDir;
    }

    void setIndoorMapListener(IndoorMapListener listener) {
        this.listener = listener;
    }

    /**
     * Needs showMapController, which exists only after initAsync.
     */
    void setIndoorMapFloor(String floorId) {
        showMapController.showMapIfNotShowing(floorId);
    }

    /**
     * Clears both database tables, then deletes the cached files.
     */
    void removeAllMapCache() {
        resetSqlData();
        resetCacheMap();
    }

    /**
     * Deletes only the direct children of the cache directory; a non-empty subdirectory stays,
     * because File.delete fails on it. Errors are swallowed, including the NullPointerException
     * raised by a null listFiles result.
     */
    private void resetCacheMap() {
        try {
            File indoorMapDir = new File(getIndoorMapDir());
            if (indoorMapDir.exists()) {
                for (File file : indoorMapDir.listFiles()) {
                    file.delete();
                }
            }
        } catch (Throwable e) {

        }
    }

    private void resetSqlData() {
        if (sqLiteHelper != null) {
            sqLiteHelper.deleteAllMapInfoFromDb();
            sqLiteHelper.deleteAllBuildingInfoFromDb();
        }
    }

    /**
     * Widens the target bounds to the whole world and restores the zoom limits captured in
     * onMapReady.
     */
    void unlock() {
        if (mapboxMap != null) {
            mapboxMap.setLatLngBoundsForCameraTarget(LatLngBounds.world());
            mapboxMap.setMaxZoomPreference(maxZoomLevel);
            mapboxMap.setMinZoomPreference(minZoomLevel);
        }
    }

    /**
     * Stops the detection and display workers and drops the listener, so this object makes no
     * further onIndoorMapDetected calls.
     */
    void onDestroy() {
        if (latlngDetectWorker != null) {
            latlngDetectWorker.stop();
        }
        if (showMapController != null) {
            showMapController.stop();
        }
        listener = null;
    }

    void setDebug(boolean isDebug) {
        LogUtil.setDebug(isDebug);
    }


    /**
     * Feeds each camera move's target to detection. The null check matters because initAsync
     * registers this listener before initController creates the worker.
     */
    private MapboxMap.OnCameraMoveListener cameraMoveListener = new MapboxMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            if (latlngDetectWorker != null) {
                latlngDetectWorker.process(mapboxMap.getCameraPosition().target);
            }
        }
    };

    private MapboxMap.OnCameraMoveStartedListener onCameraMoveStartedListener = new MapboxMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
        }
    };


    private MapboxMap.OnCameraIdleListener onCameraIdleListener = new MapboxMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
        }
    };

    /**
     * Stores the map, then hands the rest of setup to the pool so that database and file work run
     * on a pool thread. The zoom limits are read here for unlock.
     */
    private OnMapReadyCallback callback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(MapboxMap map) {
            mapboxMap = map;

            wp.execute(initAsync);

            maxZoomLevel = map.getMaxZoomLevel();
            minZoomLevel = map.getMinZoomLevel();

        }
    };

    /**
     * Each step depends on the ones before it: camera listeners first, then the database helper,
     * the cache-to-database rebuild, the controllers, local buildings with detection, the server
     * request for origin, and finally hiding the base map's building layers.
     */
    private Runnable initAsync = new Runnable() {
        @Override
        public void run() {
            mapboxMap.addOnCameraMoveListener(cameraMoveListener);
            mapboxMap.addOnCameraMoveStartedListener(onCameraMoveStartedListener);
            mapboxMap.addOnCameraIdleListener(onCameraIdleListener);
            sqLiteHelper = new SQLiteHelper(context);
            checkResetSql();
            initController(sqLiteHelper);
            initBuildingInfoLocal();
            getBuildingInfoRemote(origin);
            removeBackgroundBuilding();
        }
    };

}
