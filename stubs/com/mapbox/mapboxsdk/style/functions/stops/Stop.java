/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.style.functions.stops;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;

public class Stop<I, O> {
    public final I in;
    public final O out;

    private Stop(I in, O out) {
        this.in = in;
        this.out = out;
    }

    public static <I, O> Stop<I, O> stop(I in, PropertyValue<O> output) {
        return new Stop<>(in, output.value);
    }
}
