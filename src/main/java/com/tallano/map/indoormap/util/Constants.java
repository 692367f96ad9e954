/*
 * Shared constants: log tags, the default zoom, GeoJSON property names, id separators and server
 * URL parts. HOST is read from the system property once, when the class is initialized, so setting
 * the property later has no effect.
 */
package com.tallano.map.indoormap.util;

public class Constants {
    // #################################LOG_TAG###########################################
    public static final String TAG_CALLBACK = "CALLBACK";
    public static final String TAG_SHOWMAP = "SHOWMAP";
    public static final String TAG_DOWNLOAD = "DOWNLOAD";
    public static final String TAG_EXCEPTION = "EXCEPTION";
    public static final String TAG_DB_I = "SQLITE_INSERT";
    public static final String TAG_DB_Q = "SQLITE_READ";
    public static final String TAG_DETECT = "DETECT";
    public static final String TAG_GEOJSON = "GEOJSON";
    public static final String TAG_HTTP = "TAG_HTTP";
    // ##############################WzZoom#############################################
    public static final float DEFAULT_ZOOM = 17.0F;

    // ############################FIELD_GEOJSON########################################
    public static final String FIELD_GEOJSON_COLOR = "color";
    public static final String FIELD_GEOJSON_HEIGHT = "height";
    public static final String FIELD_GEOJSON_BASE_HEIGHT = "base_height";

    // ##############################SPLIT#############################################
    public static final String SPLIT = "@@";
    /**
     * Contains SPLIT as its separator, twice.
     */
    public static final String PREFIX_LAYERID = "wz@@indoormap@@";

    public static final double RANGE_BUFFER = 0.0;

    // ##############################URL#############################################
    public static final String PROTOCOL = "http://";
    /**
     * host:port of the indoor-map server; the system property wzmap.host points it elsewhere.
     */
    public static final String HOST = System.getProperty("wzmap.host", "203.0.113.10:9880");
    /**
     * Ends in ? so query parameters can follow it directly.
     */
    public static final String BUILDING_URL = "/map/indoormaps/v1/malls?";
    /**
     * MapLoader.getDownloadUrl appends buildingId/floorId.json to this.
     */
    public static final String DOWNLOADMAP_URL = "/map/indoormaps/v1/";

    // #############################ID@-@TYPE#################################################
    public static final String CONCAT = "@-@";
    /**
     * Equals CONCAT followed by textlayer.
     */
    public static final String LAYER_TEXT_END_WITH = "@-@textlayer";
}
