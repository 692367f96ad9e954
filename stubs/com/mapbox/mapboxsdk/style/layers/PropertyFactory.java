/* Stand-in for the Mapbox Android SDK, a renderer with native code that is not rebuilt here: it only holds what the library hands it. */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.functions.Function;

/** Only the factories that the library calls. */
public class PropertyFactory {

    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }

    /**
     * Keeps the colour int as given, as fillOutlineColor and textColor also do. The real factory
     * turns a colour int into an rgba string.
     */
    public static PropertyValue<Integer> lineColor(int value) {
        return new PropertyValue<>("line-color", value);
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<Float> lineOpacity(Float value) {
        return new PropertyValue<>("line-opacity", value);
    }

    public static <Z> PropertyValue<Function<Z, Float>> lineOpacity(Function<Z, Float> function) {
        return new PropertyValue<>("line-opacity", function);
    }

    public static <T> PropertyValue<Function<T, String>> fillColor(Function<T, String> function) {
        return new PropertyValue<>("fill-color", function);
    }

    public static PropertyValue<Integer> fillOutlineColor(int value) {
        return new PropertyValue<>("fill-outline-color", value);
    }

    public static PropertyValue<Boolean> fillAntialias(Boolean value) {
        return new PropertyValue<>("fill-antialias", value);
    }

    public static PropertyValue<String> textField(String value) {
        return new PropertyValue<>("text-field", value);
    }

    public static PropertyValue<Float> textSize(Float value) {
        return new PropertyValue<>("text-size", value);
    }

    public static <Z> PropertyValue<Function<Z, Float>> textSize(Function<Z, Float> function) {
        return new PropertyValue<>("text-size", function);
    }

    public static PropertyValue<Float[]> textOffset(Float[] value) {
        return new PropertyValue<>("text-offset", value);
    }

    public static PropertyValue<Integer> textColor(int value) {
        return new PropertyValue<>("text-color", value);
    }

    public static PropertyValue<Boolean> textIgnorePlacement(Boolean value) {
        return new PropertyValue<>("text-ignore-placement", value);
    }

    public static <Z> PropertyValue<Function<Z, Float>> textOpacity(Function<Z, Float> function) {
        return new PropertyValue<>("text-opacity", function);
    }

    public static PropertyValue<String[]> textFont(String[] value) {
        return new PropertyValue<>("text-font", value);
    }
}
