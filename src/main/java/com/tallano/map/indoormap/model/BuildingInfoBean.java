/*
 * Gson model of a city and its list of malls, each with ids, a name, flags, center and bounds as
 * number lists, and floor ids.
 */
package com.tallano.map.indoormap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuildingInfoBean {

    @SerializedName("city_id")
    public String city_id;
    @SerializedName("city_name")
    public String city_name;
    @SerializedName("malls")
    public List<MallsBean> malls;

    public static class MallsBean {

        @SerializedName("id")
        public String id;
        public String name;
        public String parent_id;
        public String has_aoi;
        public String district_id;
        public List<Double> center;
        @SerializedName("bounds")
        public List<Double> bounds;
        @SerializedName("floors")
        public List<String> floors;
    }
}
