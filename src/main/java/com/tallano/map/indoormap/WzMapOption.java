/*
 * Public holder for the settings passed to WzIndoorMap's three-argument init; each accessor reads
 * or writes one field of a wrapped Option. The option field is package-visible so WzIndoorMap can
 * hand that Option straight to the implementation.
 */
package com.tallano.map.indoormap;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.tallano.map.indoormap.util.Option;

public final class WzMapOption {

    Option option = new Option();

    /**
     * 暂时不可用
     *
     * @param mode mode
     */
    public void setMapMode(WzIndoorMapMode mode) {
        option.currentMode = mode;
    }

    /**
     * 暂时不可用
     *
     * @param mode mode
     */
    public WzIndoorMapMode getMapMode(WzIndoorMapMode mode) {
        return option.currentMode;
    }

    /**
     * 判断是否在建筑周围展示建筑文字
     *
     * @return 是否展示
     */
    public boolean isIndoorMapTextShow() {
        return option.isIndoorMapTextShow;
    }

    /**
     * 设置在建筑周围是否展示建筑文字
     *
     * @param indoorMapTextShow 是否展示
     */
    public void setIndoorMapTextShow(boolean indoorMapTextShow) {
        option.isIndoorMapTextShow = indoorMapTextShow;
    }

    /**
     * 获取传入的地图同步的原始点坐标，
     *
     * @return OriginLatlng
     */
    public LatLng getOriginLocation() {
        return option.originLatlng;
    }

    /**
     * 设置地图同步的原始点坐标，
     * 调用后会将该点作为地图的origin，同步该点所在地市的所有建筑物本地化显示
     *
     * @param originLatlng originLatlng
     */
    public void setOriginLocation(LatLng originLatlng) {
        // The implementation copies this point once, in init. When it is non-null, the buildings
        // around it are requested from the server at startup; a null origin skips that request.
        option.originLatlng = originLatlng;
    }


}
