/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.Stops;

public class CameraFunction<Z, O> extends Function<Z, O> {
    CameraFunction(Stops<Z, O> stops) {
        super("zoom", stops);
    }
}
