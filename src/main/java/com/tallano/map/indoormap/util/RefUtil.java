/*
 * Hides a view held in a named field of a MapView by reflection, setting it to View.GONE.
 */
package com.tallano.map.indoormap.util;

import android.view.View;

import com.mapbox.mapboxsdk.maps.MapView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RefUtil {
    /**
     * The field must be declared on mv's own runtime class, and setVisibility must be declared by
     * the field type's direct superclass; otherwise, or on any reflection error, the exception is
     * swallowed and nothing changes.
     */
    public static void setViewInvisible(MapView mv,String viewName) {
        Class<? extends MapView> mvClass = mv.getClass();
        try {
            Field viewField = mvClass.getDeclaredField(viewName);
            viewField.setAccessible(true);
            Object object = viewField.get(mv);
            Class<?> imageClass = viewField.getType();
            Class<?> viewClass = imageClass.getSuperclass();
            Method method = viewClass.getDeclaredMethod("setVisibility", int.class);
            method.invoke(object, View.GONE);
        } catch (Exception e) {
        }
    }
}
