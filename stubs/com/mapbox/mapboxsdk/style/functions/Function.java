/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.Stops;

/** An input (the zoom or a feature property) mapped to an output through stops. */
public class Function<I, O> {
    public final String property;
    public final Stops<I, O> stops;

    Function(String property, Stops<I, O> stops) {
        this.property = property;
        this.stops = stops;
    }

    public static <Z, O> CameraFunction<Z, O> zoom(Stops<Z, O> stops) {
        return new CameraFunction<>(stops);
    }

    public static <I, O> Function<I, O> property(String property, Stops<I, O> stops) {
        return new Function<>(property, stops);
    }
}
