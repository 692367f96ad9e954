/*
 * Turns indoor floor GeoJSON files on disk into Mapbox sources and layers, each added hidden so
 * ShowMapWorker can later make one visible. For a map id, it first adds a GeoJSON source from the
 * file if the map lacks one. It then builds either a floor layer, line or fill by the configured
 * mode, or a symbol text layer. Both layers read the same source keyed by the map id. The add
 * methods are synchronized on this loader and return null when the layer already exists or could
 * not be built. Most steps return early when checkNull() reports true.
 */
package com.tallano.map.indoormap.loader;

import android.graphics.Color;
import android.util.Log;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.functions.CameraFunction;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.IdentityStops;
import com.mapbox.mapboxsdk.style.functions.stops.Stop;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.tallano.map.indoormap.WzIndoorMapMode;
import com.tallano.map.indoormap.controller.ShowMapWorker;
import com.tallano.map.indoormap.model.MapInfo;
import com.tallano.map.indoormap.util.Constants;
import com.tallano.map.indoormap.util.LogUtil;
import com.tallano.map.indoormap.util.MapOwner;
import com.tallano.map.indoormap.util.Option;
import com.tallano.map.indoormap.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class LayerLoader extends MapOwner {


    /**
     * Mode, line colour and the text flag are read each time a layer is built, not copied at
     * construction.
     */
    private Option option;

    /**
     * Opacity function for indoor map line
     */


    private static final CameraFunction<Float, Float> zoomOpacity = Function.zoom(

            Stops.exponential(
                            Stop.stop(17f, PropertyFactory.lineOpacity(1.0f)),
                            Stop.stop(16.5f, PropertyFactory.lineOpacity(0.5f)),
                            Stop.stop(16.0f, PropertyFactory.lineOpacity(0.0f)))

    );


    public LayerLoader(Option option, MapboxMap mapboxMap) {
        super(mapboxMap);
        this.option = option;
    }


    /**
     * Returns the new layer after adding it to the map, or null if none was built or one with this
     * id already exists.
     */
    private Layer genMapLayer(final String layerId) {

        if(checkNull()) return null;

        Layer mapLayer = null;

        Log.e(Constants.TAG_GEOJSON, "addMapLayerFromLocal: " + layerId.trim());

        // Any other mode leaves mapLayer null, so nothing is added and null is returned.
        if (option.currentMode == WzIndoorMapMode.LINE) {


            // Color.parseColor throws on a malformed colour string, which is caught here and
            // leaves no layer.
            try {
                // The layer id and source id are the same map id.
                mapLayer = new LineLayer(layerId, layerId)
                        .withProperties(
                                PropertyFactory.lineColor(Color.parseColor(option.lineColor)),
                                PropertyFactory.lineWidth(0.5f),
                                PropertyFactory.lineOpacity(zoomOpacity)
                        );
            }catch (Exception e){
                LogUtil.print(e);
            }

        } else if (option.currentMode == WzIndoorMapMode.GEO3d) {
            try {
                mapLayer = new FillLayer(layerId, layerId);
                // The fill layer draws only between zoom 12 and 20.
                mapLayer.setMaxZoom(20f);
                mapLayer.setMinZoom(12f);
                // Each feature's own colour property is used unchanged through identity stops.
                mapLayer.setProperties(PropertyFactory.fillColor(Function.property(Constants.FIELD_GEOJSON_COLOR, new IdentityStops())),
                        PropertyFactory.fillOutlineColor(Color.BLUE),
                        PropertyFactory.fillAntialias(true));
            }catch (Exception e){
                LogUtil.print(e);
            }

        }


        // addLayerImp returns true when nothing was added, so true here means return null.
        if (addLayerImp(layerId, mapLayer)) return null;
        return mapLayer;


    }

    private boolean addLayerImp(String layerId, Layer layer) {
        if(checkNull()) return false;

        // A failed build counts as nothing added.
        if (layer == null) return true;

        // Guards against a second add of the same id, which Mapbox would reject.
        if (checkAddLayerBefore(layerId, mapboxMap.get())) return true;

        // Added hidden; showing a floor means setting it visible later.
        layer.setProperties(ShowMapWorker.NONE);
        mapboxMap.get().addLayer(layer);
        LogUtil.e(Constants.TAG_GEOJSON, "addMapLayerFromLocal: id:" + layer.getId());
        return false;
    }


    public synchronized Layer addTextLayerFromLocal(MapInfo mapInfo) {

        if(checkNull()) return null;

        // The text layer id is derived from the map id and reads the same source as the floor
        // layer.
        final String mapId = StringUtil.getMapId(mapInfo.buildingId, mapInfo.floorId);
        final String textLayerId = StringUtil.getTextlayerId(mapId);

        LogUtil.e(Constants.TAG_GEOJSON, "addTextLayerFromLocal: " + textLayerId.trim());

        //source
        if (checkAddSourceBefore(mapId, mapboxMap.get())) {
            //layer
            if (checkAddLayerBefore(textLayerId, mapboxMap.get())) return null;
            //layer
            return genTextLayer(textLayerId, mapId);
        } else {
            //source
            loadSourceImp(mapboxMap.get(), mapInfo);
            //layer
            return genTextLayer(textLayerId, mapId);
        }
    }


    /**
     * True when a source with this id is already on the map.
     */
    boolean checkAddSourceBefore(String sourceId, MapboxMap mapboxMap) {
        if(checkNull()) return false;

        return mapboxMap.getSource(sourceId) != null;
    }

    boolean checkAddLayerBefore(String layerId, MapboxMap mapboxMap) {
        if(checkNull()) return false;

        return mapboxMap.getLayer(layerId) != null;
    }

    /**
     * Returns null when the layer already exists. Callers look the layer up on the map first.
     * Detection, downloads and ShowMapWorker add layers on their own threads, so adding is
     * serialized here and a layer is never added twice.
     */
    synchronized Layer addMapLayerFromLocal(MapInfo mapInfo) {
        // The whole check-then-add runs under the lock, so two threads cannot both see the layer
        // as absent and add it.
        if(checkNull()) return null;

        // Built from building and floor id, so the same pair always maps to the same source and
        // layer id.
        final String mapId = StringUtil.getMapId(mapInfo.buildingId, mapInfo.floorId);


        LogUtil.e(Constants.TAG_GEOJSON, "addMapLayerFromLocal: " + mapId.trim());

        //source
        if (checkAddSourceBefore(mapId, mapboxMap.get())) {
            //layer
            if (checkAddLayerBefore(mapId, mapboxMap.get())) return null;
            //layer
            return genMapLayer(mapId);
        } else {
            //source
            loadSourceImp(mapboxMap.get(), mapInfo);
            //layer
            return genMapLayer(mapId);
        }


    }


    /**
     * The source takes the map id, matching what the layer builders pass as source id.
     */
    private void loadSourceImp(MapboxMap mapboxMap, MapInfo mapInfo) {

        if(checkNull()) return;

        // Any failure is swallowed, and the caller still goes on to build the layer.
        try {
            final String geoJson = readDataFromPath(mapInfo.path);
            final GeoJsonSource geoJsonSource = new GeoJsonSource(StringUtil.getMapId(mapInfo.buildingId, mapInfo.floorId), geoJson);
            mapboxMap.addSource(geoJsonSource);
        } catch (Throwable e) {
        }
    }

    /**
     * Reads the whole file in 50 KB chunks and returns an empty string if opening or reading
     * fails.
     */
    public static String readDataFromPath(String geojsonPath) {
        String strResult = "";
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            File f = new File(geojsonPath);
            inputStream = new FileInputStream(f);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 50];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // Decodes with the platform default charset.
            strResult = outputStream.toString();
        } catch (Exception e) {
            LogUtil.print(e);
        } finally {
            try {
                // Either stream may still be null if opening failed; the resulting exception is
                // caught here.
                outputStream.close();
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {

            }
        }
        return strResult;
    }

    private Layer genTextLayer(String textLayerId, String sourceid) {

        if(checkNull()) return null;

        // Labels show each feature's name property, grow with zoom from size 2 at zoom 14 to 10 at
        // zoom 18, and fade out below zoom 17.
        Layer textLayer = new SymbolLayer(textLayerId, sourceid);
        //字段，显示内容
        textLayer.setProperties(
                //label内容
                PropertyFactory.textField("{name}"),
                //label大小
                PropertyFactory.textSize(

                        Function.zoom(
                                Stops.exponential(
                                        Stop.stop(18f, PropertyFactory.textSize(10f)),

                                        Stop.stop(17f, PropertyFactory.textSize(7f)),

                                        Stop.stop(16f, PropertyFactory.textSize(4f)),

                                        Stop.stop(14f, PropertyFactory.textSize(2f))

                                )
                        )
                ),
                //label位置
                PropertyFactory.textOffset(new Float[]{0f, 0f}),
                //label颜色
                PropertyFactory.textColor(Color.BLACK),
                //label碰到彼此是否显示
                PropertyFactory.textIgnorePlacement(false),
                //label透明度
                PropertyFactory.textOpacity(zoomOpacity),
                PropertyFactory.textFont(new String[]{"MicrosoftYahei Regular"})


        );
        // Same inverted result as for the floor layer: true means the label layer was not added.
        if (addLayerImp(textLayerId, textLayer)) return null;
        return textLayer;
    }


}
