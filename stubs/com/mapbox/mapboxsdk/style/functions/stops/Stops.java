/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.style.functions.stops;

import java.util.Arrays;
import java.util.List;

public class Stops<I, O> {
    public final String type;
    public final List<Stop<I, O>> stops;

    Stops(String type, List<Stop<I, O>> stops) {
        this.type = type;
        this.stops = stops;
    }

    @SafeVarargs
    public static <I, O> Stops<I, O> exponential(Stop<I, O>... stops) {
        return new Stops<>("exponential", Arrays.asList(stops));
    }
}
