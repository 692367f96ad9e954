/*
 * Public entry point that checks arguments and forwards each call to a single IndoorMapImp. Both
 * init methods reject a null MapView or Context with IllegalArgumentException before anything
 * runs. The lockMap overloads clamp negative values to zero before locking. Apart from init, calls
 * rely on the state the implementation builds once the map is ready.
 */
package com.tallano.map.indoormap;

import android.content.Context;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.tallano.map.indoormap.model.Building;

import java.util.List;

public final class WzIndoorMap {

    /**
     * One implementation instance, so all calls on a WzIndoorMap share its map, loaders and
     * listener.
     */
    private final IndoorMapImp indoorMapImp = new IndoorMapImp();

    /**
     * Shared precondition for both init methods; the map is not touched when either argument is
     * null.
     */
    private void check(MapView mv, Context context) {
        if (mv == null) {
            throw new IllegalArgumentException("MapView could not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Context could not be null");
        }
    }

    /**
     * 初始化地图，只能调用1次
     * 调用后，会把室内地图信息存储到： /data/data/your_package_name/files/wzmap目录下，或者{@link android.os.Environment#getExternalStorageDirectory()}下。并发异步的方式进行加载
     *
     * @param mv      mapbox.MapView
     * @param context activity.getApplicationContext()
     */
    public void init(MapView mv, Context context) {
        check(mv, context);
        this.indoorMapImp.init(mv, context);
    }

    /**
     * @param mv          mapbox.MapView
     * @param context     activity.getApplicationContext()
     * @param wzMapOption 配置
     */
    public void init(MapView mv, Context context, WzMapOption wzMapOption) {
        check(mv, context);
        // A null option is rejected here. The wrapped Option is handed over as is, so the
        // implementation works on that same object.
        if (wzMapOption == null) {
            throw new IllegalArgumentException("WzMapOption could not be null");
        }
        this.indoorMapImp.init(mv, context, wzMapOption.option);
    }

    /**
     * 基于传入的坐标点，同步建筑信息，并加缓存到框架中，本地可检测到建筑。
     * 默认通过当前相机的中心点同步建筑信息，如果调用此方法，则以传入的坐标开始同步当前该坐标所在的城市的所有建筑信息。
     *
     * @param latLng latlng
     */
    public void syncMapByLocation(LatLng latLng) {
        indoorMapImp.getMapLocationBuildingInfo(latLng);
    }

    /**
     * 移除地图底图
     */
    public void removeBackground() {
        indoorMapImp.removeBackground();
    }

    /**
     * 显示地图底图
     */
    public void showBackground() {
        indoorMapImp.showBackground();
    }

    /**
     * 显示底图建筑物图层
     */
    public void showBackgroundBuilding() {
        indoorMapImp.showBackgroundBuilding();
    }

    /**
     * 移除底图建筑物图层
     */
    public void removeBackgroundBuilding() {
        indoorMapImp.removeBackgroundBuilding();
    }

    /**
     * 获取SDK存放室内地图缓存的目录。从{@link #init(MapView, Context, WzMapOption)}传入
     * @return 返回存放SDK使用的室内地图的文件夹目录
     */
    public String getIndoorMapDir() {
        return indoorMapImp.getIndoorMapDir();
    }

    /**
     * 通知 地图中的室内地图进入和离开的状态通知，最好在地图初始化成功后调用此方法
     *
     * @param listener
     */
    public void setIndoorMapListener(IndoorMapListener listener) {
        indoorMapImp.setIndoorMapListener(listener);
    }

    /**
     * 清除手机所有的缓存室内地图信息，包括位于data/ location/目录及sdcard目录中wzmap目录下的所有数据
     */
    public void removeAllMapCache() {
        indoorMapImp.removeAllMapCache();
    }

    /**
     * 通过室内地图楼层信息ID,设置SDK需要的显示的楼层，一般用于通过{@link IndoorMapListener#onIndoorMapDetected(String[], String)}
     * 获得楼层列表，从设置楼尾信息
     * @param floorId 指定显示的楼层ID
     */
    public void setIndoorMapFloor(String floorId) {
        indoorMapImp.setIndoorMapFloor(floorId);
    }

    /**
     * 获取楼层信息
     * @return 以列表形式返回已同步的建筑物楼层信息
     */
    public List<Building> getAllBuildingInfo() {
        return indoorMapImp.getAllBuildingInfo();
    }

    /**
     * 基于传入的rangeBuffer（单位为经纬度的度数差），锁定地图的中心点，地图不可滑动
     *
     * @param rangeBuffer rangeBuffer
     * @param zoom        zoom
     */
    public void lockMap(double rangeBuffer, float zoom) {
        // Negative inputs become zero, and passing zoom as both max and min pins the zoom. So
        // lockMap(-1, 16) locks the camera target to the current center at exactly zoom 16.
        if (rangeBuffer < 0) {
            rangeBuffer = 0;
        }
        if (zoom < 0) {
            zoom = 0;
        }
        indoorMapImp.lockCenter(rangeBuffer, zoom, zoom);
    }

    /**
     * 基于传入的rangeBuffer（单位为经纬度的度数差），锁定地图的中心点，并锁定一个地图可缩放的范围，地图仍可滑动
     *
     * @param rangeBuffer rangeBuffer
     * @param max         max
     * @param min         min
     */
    public void lockMap(double rangeBuffer, float max, float min) {
        // Clamping happens before the order check, so lockMap(0.01, -5, -3) turns both limits into
        // 0 and throws. Equal limits also throw; use the two-argument overload for a fixed zoom.
        if (rangeBuffer < 0) {
            rangeBuffer = 0;
        }
        if (max < 0) {
            max = 0;
        }
        if (min < 0) {
            min = 0;
        }
        if (max <= min) {
            throw new IllegalArgumentException("max must greater than min");
        }
        indoorMapImp.lockCenter(rangeBuffer, max, min);
    }

    /**
     * 解锁中心点位置
     */
    public void unLockMap() {
        indoorMapImp.unlock();
    }

    /**
     * 设置SDK调试，在调用此方法前，请先将控制台的TAG日志过滤置为：“WZ”，AS需要重启
     *
     * @param isDebug isDebug
     */
    public void setDebug(boolean isDebug) {
        indoorMapImp.setDebug(isDebug);
    }
    /**
     * 获取SDK 的版本
     *
     * @return version.versionCode.releaseCode
     */
    public String getVersion() {
        return "1.0.0-ALPHA.5";
    }

    /**
     * 当地图销毁时，调用此方法
     */
    public void destroy() {
        // Stops the workers and clears the listener; the MapView itself is left alone.
        indoorMapImp.onDestroy();
    }

    /**
     * 手动触发获取中心点当前建筑
     */
    public void getCurrentLocationBuildingInfo() {
        indoorMapImp.getCurrentLocationBuildingInfo();
    }

    /**
     * Hides both the logo and the attribution view of the given MapView; init already does the
     * same for its own MapView.
     */
    public void removeLogo(MapView mapView) {
        indoorMapImp.removeLogo(mapView);
        indoorMapImp.removeAttr(mapView);
    }
}
