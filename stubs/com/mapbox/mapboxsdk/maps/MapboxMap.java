/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps layers, sources, listeners and the camera in memory and draws nothing. Unlike the real
 * map, whose camera events follow the renderer, setCameraPosition clamps the target and zoom. It
 * then calls every move-started, move and idle listener at once on the calling thread, in that
 * order.
 */
public class MapboxMap {
    private final List<Layer> layers = new CopyOnWriteArrayList<>();
    private final List<Source> sources = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveStartedListener> moveStartedListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraIdleListener> idleListeners = new CopyOnWriteArrayList<>();
    private volatile CameraPosition cameraPosition = new CameraPosition.Builder().build();
    private volatile LatLngBounds bounds = LatLngBounds.world();
    private volatile double minZoom = 0, maxZoom = 20;

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    MapboxMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** A user's gesture: the camera stays inside the target bounds and the zoom preferences. */
    public void setCameraPosition(CameraPosition position) {
        cameraPosition = new CameraPosition(bounds.clamp(position.target), Math.max(minZoom, Math.min(maxZoom, position.zoom)));
        for (OnCameraMoveStartedListener listener : moveStartedListeners) {
            listener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_GESTURE);
        }
        for (OnCameraMoveListener listener : moveListeners) {
            listener.onCameraMove();
        }
        for (OnCameraIdleListener listener : idleListeners) {
            listener.onCameraIdle();
        }
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListeners.add(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public Layer getLayer(String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId)) {
                return layer;
            }
        }
        return null;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public Source getSource(String sourceId) {
        for (Source source : sources) {
            if (source.getId().equals(sourceId)) {
                return source;
            }
        }
        return null;
    }

    public void addSource(Source source) {
        sources.add(source);
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) {
        bounds = latLngBounds;
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }
}
