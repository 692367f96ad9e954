/*
 * Fetches the buildings near a position from a server, parses the JSON reply into Building objects
 * with corner bounds and floor ids, and stores them through the SQLite helper before passing them
 * to a listener. The request is sent with OkHttp's enqueue, so the response handling and the
 * listener run on OkHttp's callback thread, not the caller's. Failed requests, non-200 replies and
 * empty lists give no callback. The stored list can be read back whole or searched by id.
 */
package com.tallano.map.indoormap.loader;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.tallano.map.indoormap.model.Building;
import com.tallano.map.indoormap.model.BuildingInfoBean;
import com.tallano.map.indoormap.util.Constants;
import com.tallano.map.indoormap.util.LogUtil;
import com.tallano.map.indoormap.util.SQLiteHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BuildingInfoLoader {

    private SQLiteHelper helper;
    private OkHttpClient httpClient;
    /**
     * May be null; then fetched buildings are only written to the database.
     */
    private onBuildingListLoadSuccessListener onBuildingListLoadSuccessListener;

    public interface onBuildingListLoadSuccessListener {
        void onBuildingListLoadSuccess(List<Building> list);
    }

    public BuildingInfoLoader(SQLiteHelper helper, onBuildingListLoadSuccessListener onBuildingLoaderListener) {
        this.onBuildingListLoadSuccessListener = onBuildingLoaderListener;
        httpClient = new OkHttpClient();
        this.helper = helper;
    }

    /**
     * Returns at once; the result arrives later through the listener, or not at all.
     */
    public void loadBuildingListFromServer(LatLng userlatlng) {

        String url = getBuildingInfoUrl(userlatlng);
        LogUtil.e(Constants.TAG_HTTP, "Building onRequest: url:" + url);

        Request request = new Request.Builder().get().url(url).build();
        // The callbacks below run on OkHttp's threads.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged; there is no retry and no callback.
                LogUtil.e(Constants.TAG_HTTP, "Building onFailure: " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Any status other than 200 is closed and otherwise ignored without a log.
                if (response.code() == 200) {
                    // Exceptions from parsing, the database write or the listener are logged and
                    // go no further.
                    try {
                        // string() reads the whole body into memory and closes it.
                        String resp = response.body().string();
                        LogUtil.e(Constants.TAG_HTTP, "Building onResponse: 200:" + resp);

                        List<Building> buildingList = parseResponse(resp);

                        // An empty reply leaves the stored buildings untouched and notifies no
                        // one.
                        if (buildingList == null || buildingList.size() <= 0) return;

                        //update the local
                        helper.writeBuildingListToDb(buildingList);

                        //callback
                        if (onBuildingListLoadSuccessListener != null) {
                            // Called on the network thread, so a listener that touches the UI must
                            // switch threads itself.
                            onBuildingListLoadSuccessListener.onBuildingListLoadSuccess(buildingList);
                        }

                    } catch (Throwable te) {
                        LogUtil.e(Constants.TAG_HTTP, "Building onResponse: " + te.toString());
                    }


                } else {
                    // Closing releases the connection, which the 200 path does through string().
                    response.close();
                }


            }
        });


    }

    private String getBuildingInfoUrl(LatLng location) {

        // Longitude comes first; for example, latitude 30.2 and longitude 120.1 append
        // "longitude=120.1&latitude=30.2".
        return Constants.PROTOCOL + Constants.HOST + Constants.BUILDING_URL + "longitude="
                + location.getLongitude() + "&latitude=" + location.getLatitude();
    }

    public List<Building> getBuildingInfoFromLocal() {

        return helper.readAllBuildingFromDb();

    }

    public Building getBuildingInfoFromLocalById(String id) {

        // Each lookup reads the whole table and scans it in order.
        List<Building> buildings = helper.readAllBuildingFromDb();

        if (buildings != null && buildings.size() > 0) {
            for (Building building : buildings) {

                // The first building with that id is returned; null comes back when none match or
                // the store is empty.
                if (building.id.equals(id)) {
                    return building;
                }
            }
        }

        return null;

    }

    private List<Building> parseResponse(String string) {

        Gson gson = new Gson();
        List<Building> buildingList = new ArrayList<>();
        // Bounds are read as [sw lat, sw lng, ne lat, ne lng]; for example, [30.0, 120.0, 30.01,
        // 120.02] gives sw (30.0, 120.0) and ne (30.01, 120.02).
        BuildingInfoBean buildingInfoBean = gson.fromJson(string, BuildingInfoBean.class);
        for (BuildingInfoBean.MallsBean bean : buildingInfoBean.malls) {
            Building building = new Building();
            building.id = bean.id;
            building.ne = new LatLng();
            building.ne.setLatitude(bean.bounds.get(2));
            building.ne.setLongitude(bean.bounds.get(3));
            building.sw = new LatLng();
            building.sw.setLatitude(bean.bounds.get(0));
            building.sw.setLongitude(bean.bounds.get(1));
            // With no floors, floorIds stays at the Building default.
            if (bean.floors != null && bean.floors.size() > 0) {
                building.floorIds = new String[bean.floors.size()];
                for (int i = 0; i < bean.floors.size(); i++) {
                    building.floorIds[i] = bean.floors.get(i);
                }
            }

            buildingList.add(building);
        }

        return buildingList;

    }
}
