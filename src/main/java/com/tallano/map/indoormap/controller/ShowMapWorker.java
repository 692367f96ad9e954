package com.tallano.map.indoormap.controller;

import android.text.TextUtils;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.tallano.map.indoormap.loader.MapLoader;
import com.tallano.map.indoormap.util.Constants;
import com.tallano.map.indoormap.util.LogUtil;
import com.tallano.map.indoormap.util.MapOwner;
import com.tallano.map.indoormap.util.Option;
import com.tallano.map.indoormap.util.StringUtil;
import com.tallano.map.indoormap.util.WorkerPool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Switch map by floor Id
 * finish show map work + data prepare work
 */

public class ShowMapWorker extends MapOwner {


    //下面这个对大楼变化 重新计算
    private volatile String currentShowingBuildingId;
    //the map in setVisible show
    private volatile Layer currentShowingMap;
    //下面这个对大楼变化 和 楼层变化 都重新计算
    private volatile String currentFloorId;
    //the mapText in setVisible show
    private volatile Layer currentShowingMapText;

    /**
     * Holds up to 10 pending floor ids. offer drops further ids while it is full.
     */
    private final BlockingQueue<String> showQueue = new ArrayBlockingQueue<String>(10);

    /**
     * Shared visibility values, also used by LayerLoader to add every layer hidden.
     */
    public static final PropertyValue<String> NONE = PropertyFactory.visibility("none");
    public static final PropertyValue<String> VISIBLE = PropertyFactory.visibility("visible");

    private boolean isRunning = false;
    private MapLoader loader;

    /**
     * The startShowingMap loop holds one pool thread for its whole life, and ShowMap tasks use the
     * rest. When threads and the 5-slot queue are full, the oldest waiting task is dropped so the
     * newest request survives.
     */
    private WorkerPool wp = new WorkerPool(2, 5, 1000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(5), new ThreadPoolExecutor.DiscardOldestPolicy());
    private Option option;

    public ShowMapWorker(MapboxMap mapboxMap) {
        super(mapboxMap);
    }

    /**
     * Starts the dispatcher loop. Each call starts another loop on the pool.
     */
    public void init(MapLoader loader, Option option) {
        this.loader = loader;
        this.option = option;
        isRunning = true;
        wp.execute(startShowingMap);
    }


    /**
     * There is no de-duplication here. ShowMap skips an id equal to the floor already shown.
     */
    public void showMapIfNotShowing(String floorId) {
        showQueue.offer(floorId);
    }


    public String getCurrentShowingBuildingId() {
        return currentShowingBuildingId;
    }


    private class ShowMap implements Runnable {

        String floorId;

        ShowMap(String floorId) {
            this.floorId = floorId;
        }

        @Override
        public void run() {
            if (checkNull()) {
                return;
            }

            // changeCurrentBuilding sets currentFloorId to a placeholder, so the same floor id in
            // a newly chosen building is still shown.
            if (floorId.equals(currentFloorId)) {
                return;
            }
            // Nothing is shown until changeCurrentBuilding has chosen a building.
            if (currentShowingBuildingId == null) {
                return;
            }
            if (TextUtils.isEmpty(currentShowingBuildingId)) {
                return;
            }

            if (floorId == null || TextUtils.isEmpty(floorId)) {
                return;
            }

            String mapId = StringUtil.getMapId(currentShowingBuildingId, floorId);

            tryShowMapLayer(mapId);
            // The text layer is handled only when labels are enabled in the option.
            if (option.isIndoorMapTextShow) {
                tryShowTextLayer(mapId);
            }


        }
    }

    private Runnable startShowingMap = new Runnable() {
        @Override
        public void run() {
            // Exceptions are swallowed so the loop keeps running. stop() clears the flag before
            // shutdownNow() interrupts take(), so the loop ends instead of waiting again.
            while (isRunning && !checkNull()) {
                try {

                    String tobeShow = showQueue.take();
                    if (tobeShow != null && !TextUtils.isEmpty(tobeShow)) {
                        wp.execute(new ShowMap(tobeShow));
                    }
                } catch (Exception e) {

                }

            }

        }
    };

    /**
     * This has three paths: the layer is already on the map, the data is in the local cache, or it
     * must be downloaded. Only the last one switches later, when the callback asks again.
     */
    private void tryShowMapLayer(final String mapTryToShowId) {
        if(checkNull()){
            return;
        }

        final Layer layer = mapboxMap.get().getLayer(mapTryToShowId);
        final String floorIdFromMapId = StringUtil.getFloorIdFromMapId(mapTryToShowId);
        if (layer != null) {
            LogUtil.e(Constants.TAG_SHOWMAP, "getMap Mapbox: ");
            //map layer already in the map
            //switch

            switchMapImp(layer, floorIdFromMapId);

        } else {

            //not in map
            //not in cache
            if (!loader.checkCache(mapTryToShowId)) {
                LogUtil.e(Constants.TAG_SHOWMAP, "getMap Remote: ");
                // The listener has only a success callback, so a failed download keeps the floor
                // shown before. Once this floor's file is whole, the floor is asked for again and
                // ShowMap switches to it through its usual checks.
                loader.downloadGeoJsonMapFromServerWithCallback(currentShowingBuildingId,
                        StringUtil.getFloorIdFromMapId(mapTryToShowId), new MapLoader.onMapLoadSuccessListener() {
                            @Override
                            public void onIndoorMapLoadListener(String mapId) {

                                if (mapId.equals(mapTryToShowId)) {
                                    showMapIfNotShowing(floorIdFromMapId);
                                    LogUtil.e(Constants.TAG_SHOWMAP, "getMap Remote:success ");
                                }

                            }
                        });
            } else {
                //not in map
                //im cache
                LogUtil.e(Constants.TAG_SHOWMAP, "getMap Local:");
                loader.addLayerFromLocalByLayerId(mapTryToShowId);
                // Another thread (detection or a download) may have added it first, so the layer
                // is taken from the map.
                Layer layerFromCache = mapboxMap.get().getLayer(mapTryToShowId);

                // switchMapImp ignores null, so a failed local load keeps the current floor.
                switchMapImp(layerFromCache, floorIdFromMapId);

            }
        }
    }


    private void tryShowTextLayer(final String mapTryToShowId) {
        if(checkNull()){
            return;
        }
        final String textlayerId = StringUtil.getTextlayerId(mapTryToShowId);
        final Layer layer = mapboxMap.get().getLayer(textlayerId);
        final String floorIdFromMapId = StringUtil.getFloorIdFromMapId(mapTryToShowId);
        if (layer != null) {
            LogUtil.e(Constants.TAG_SHOWMAP, "getText mapbox: ");
            switchMapTextImp(layer, floorIdFromMapId);
        } else {

            //not in map
            //not in cache
            if (!loader.checkCache(mapTryToShowId)) {
                LogUtil.e(Constants.TAG_SHOWMAP, "getText Remote: ");
                loader.downloadGeoJsonMapFromServerWithCallback(currentShowingBuildingId,
                        StringUtil.getFloorIdFromMapId(mapTryToShowId), new MapLoader.onMapLoadSuccessListener() {
                            @Override
                            public void onIndoorMapLoadListener(String mapId) {

                                if (mapId.equals(mapTryToShowId)) {
                                    showMapIfNotShowing(floorIdFromMapId);
                                    LogUtil.e(Constants.TAG_SHOWMAP, "getText Remote:success ");
                                }

                            }
                        });
            } else {
                //not in map
                //im cache
                LogUtil.e(Constants.TAG_SHOWMAP, "getText Local:");
                loader.addLayerFromLocalByLayerId(textlayerId);
                Layer layerFromCache = mapboxMap.get().getLayer(textlayerId);

                switchMapTextImp(layerFromCache, floorIdFromMapId);

            }
        }
    }

    private void trySwitch(boolean isLayerAMap, Layer layer, String floorIdFromMapId) {

        if (isLayerAMap) {

            switchMapImp(layer, floorIdFromMapId);
        } else {
            switchMapTextImp(layer, floorIdFromMapId);
        }
    }

    /**
     * Hides the previous floor first, so at most one map layer set here is visible. currentFloorId
     * changes only when a layer is switched in.
     */
    private synchronized void switchMapImp(Layer layer, String floorId) {
        if(checkNull()){
            return;
        }

        if (layer != null) {
            try {
                removeCurrentMap();
                layer.setProperties(VISIBLE);
                currentShowingMap = layer;
                this.currentFloorId = floorId;
            } catch (Throwable e) {
                LogUtil.e(Constants.TAG_SHOWMAP, "switch map failed: " + e.toString());
            }
        }
    }


    /**
     * Does not touch currentFloorId; only map layer switches move it.
     */
    private synchronized void switchMapTextImp(Layer layer, String floorId) {
        if(checkNull()){
            return;
        }
        if (layer != null) {
            try {
                removeCurrentMapText();
                layer.setProperties(VISIBLE);
                currentShowingMapText = layer;
            } catch (Throwable e) {
                LogUtil.e(Constants.TAG_SHOWMAP, "switch map text failed: " + e.toString());
            }

        }

    }


    /**
     * This only hides the layer. It stays in the style and can later be found by getLayer and
     * shown again.
     */
    public void removeCurrentMap() {
        if(checkNull()){
            return;
        }

        if (currentShowingMap!=null) {
            currentShowingMap.setProperties(NONE);
        }


    }

    public void removeCurrentMapText() {
        if(checkNull()){
            return;
        }

        if (currentShowingMapText!=null) {
            currentShowingMapText.setProperties(NONE);
        }


    }

    /**
     * The placeholder matches no real floor id, so the next floor request is shown. The layers
     * currently visible are not hidden here.
     */
    public void changeCurrentBuilding(String building) {
        currentShowingBuildingId = building;
        currentFloorId = "nullFloor";
    }

    /**
     * shutdownNow interrupts the dispatcher loop's take() and drops tasks still queued.
     */
    public void stop() {
        isRunning = false;
        if (wp != null) {
            wp.shutdownNow();
        }
    }


}
