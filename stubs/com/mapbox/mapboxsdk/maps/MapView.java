/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {
    private final ImageView logoView;
    private final ImageView attrView;
    private final MapboxMap mapboxMap = new MapboxMap();

    public MapView(Context context) {
        super(context);
        logoView = new ImageView(context);
        attrView = new ImageView(context);
        addView(logoView);
        addView(attrView);
    }

    /** Like the real map, the callback comes later on the UI thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapboxMap);
            }
        });
    }
}
