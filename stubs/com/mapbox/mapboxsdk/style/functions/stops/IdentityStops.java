/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.style.functions.stops;

import java.util.Collections;

/** The input is the output, such as a feature's own colour. */
public class IdentityStops<T> extends Stops<T, T> {
    public IdentityStops() {
        super("identity", Collections.<Stop<T, T>>emptyList());
    }
}
