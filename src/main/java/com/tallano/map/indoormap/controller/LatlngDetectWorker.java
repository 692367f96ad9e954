/*
 * Finds which building a map position falls in. Positions go into a bounded queue, and one pooled
 * background task takes them one at a time. For each, it reports the first building whose corner
 * box, widened by a buffer, contains the position, or null if none does. The listener is held
 * weakly. startDetect supplies the buildings and starts the loop, process feeds positions only
 * while running, and stop clears the flag and shuts the pool down.
 */
package com.tallano.map.indoormap.controller;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.tallano.map.indoormap.model.Building;
import com.tallano.map.indoormap.util.Constants;
import com.tallano.map.indoormap.util.WorkerPool;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LatlngDetectWorker {

    /**
     * One thread and a one-slot task queue; any task the pool cannot take is dropped by the
     * discard policy instead of throwing.
     */
    private WorkerPool wp = new WorkerPool(1, 1, 1000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
    private List<Building> buildings = new CopyOnWriteArrayList<>();

    /**
     * Buffers up to 1024 positions; when full, process drops new ones.
     */
    private BlockingQueue<LatLng> bq = new ArrayBlockingQueue<LatLng>(1024);
    private volatile boolean isRunning = false;
    /**
     * Held weakly so the worker does not keep the listener alive; once it is collected, the loop
     * ends at its next check.
     */
    private WeakReference<onBuildingDetectListener> listener;

    public interface onBuildingDetectListener {
        public void onBuildingDetected(Building building);
    }

    public LatlngDetectWorker(onBuildingDetectListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    private boolean checkNull() {

        return listener == null || listener.get() == null;
    }
    private Runnable detect = new Runnable() {

        @Override
        public void run() {
            // The condition is checked only between positions, because take() blocks; stop ends a
            // waiting loop by interrupting it.
            while (isRunning && !checkNull()) {

                try {
                    LatLng latLng = bq.take();
                    // Null when no building matches, and the listener is still called with that
                    // null.
                    Building building = checkIndoorBuildingList(latLng);
                    if (listener != null) listener.get().onBuildingDetected(building);
                } catch (InterruptedException e) {
                    // An interrupt lands here and the loop re-checks the flag, which stop has
                    // already cleared.
                    e.printStackTrace();
                }

            }
        }
    };


    public void process(LatLng latLng) {

        if (isRunning) {
            // Positions are silently dropped while stopped or when the queue is full.
            bq.offer(latLng);
        }

    }

    private Building checkIndoorBuildingList(LatLng cameraLatLng) {

        if (cameraLatLng == null) return null;

        for (Building building : buildings) {

            // A building missing either corner is skipped, and the buildings after it are checked.
            if (building.ne == null) continue;
            if (building.sw == null) continue;

            // The bounds are strict; for example, with ne latitude 30.010 and a buffer of 0.001,
            // only latitudes below 30.011 pass.
            if (building.ne.getLatitude() + Constants.RANGE_BUFFER > cameraLatLng.getLatitude() &&

                    building.ne.getLongitude() + Constants.RANGE_BUFFER > cameraLatLng.getLongitude() &&

                    building.sw.getLongitude() - Constants.RANGE_BUFFER < cameraLatLng.getLongitude() &&

                    building.sw.getLatitude() - Constants.RANGE_BUFFER < cameraLatLng.getLatitude()) {
                // When boxes overlap, the first building in list order wins.
                return building;
            }
        }

        return null;
    }


    /**
     * While running, the new buildings are appended to the current list. When stopped, a null or
     * empty list leaves the worker stopped. Otherwise a copy of the caller's list becomes the
     * working list, so the detect loop can walk it while later buildings are appended.
     */
    public void startDetect(List<Building> buildings) {

        if (isRunning) {

            this.buildings.addAll(buildings);
        } else {
            if (buildings == null) return;

            if (buildings.size() == 0) return;

            this.buildings = new CopyOnWriteArrayList<>(buildings);

            isRunning = true;
            // Only this branch submits the loop; later calls while running just append buildings.
            wp.execute(detect);
        }
    }

    public void stop() {

        // The flag is cleared before the interrupt so the interrupted loop exits instead of
        // waiting again.
        isRunning = false;
        if (wp != null) {
            wp.shutdownNow();
            // purge drops cancelled tasks still held in the pool's queue.
            wp.purge();
        }
    }
}
