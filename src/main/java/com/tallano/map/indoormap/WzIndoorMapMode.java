package com.tallano.map.indoormap;

/**
 * 预留可选择的室内地图模式
 */
public enum WzIndoorMapMode {

    /**
     * 巨幕室内地图
     */
    LINE,

    /**
     * （灰色、立体）室内地图，样式默认样式
     */
    GEO3d
}
