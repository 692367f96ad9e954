/*
 * Stores cached floor maps and buildings in two SQLite tables: indoormap, one row per map id with
 * building, floor and file path, and building, one row per building id with four REAL coordinates
 * and the floor ids packed into one text column. The constructor opens a writable connection at
 * once, so onCreate or onUpgrade run on the constructing thread. Write methods reopen a closed
 * connection and report errors as false. Read, count and delete methods use only an already open
 * connection and turn errors into empty results.
 */
package com.tallano.map.indoormap.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.tallano.map.indoormap.model.Building;
import com.tallano.map.indoormap.model.MapInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "indoormaps.db";
    private static final String MAP_INFO_TABLE_NAME = "indoormap";
    /**
     * Primary key: database.replace overwrites the row with the same mapid, so each map id has one
     * row.
     */
    private static final String MAP_MAPID = "mapid";
    private static final String MAP_BUILDING_ID = "buildingid";
    private static final String MAP_FLOOR_ID = "floorid";
    private static final String MAP_INDOOR_MAP_PATH = "path";

    private static final String BUILDING_INFO_TABLE_NAME = "building";
    /**
     * Same column name as MAP_BUILDING_ID, but in the building table, where it is the primary key.
     */
    private static final String BUILDING_BUILDING_ID = "buildingid";
    private static final String BUILDING_NE_LAT = "nelat";
    private static final String BUILDING_NE_LON = "nelon";
    private static final String BUILDING_SW_LAT = "swlat";
    private static final String BUILDING_SW_LON = "swlon";
    /**
     * Floor ids are packed by StringUtil.FromStringArrayToString and unpacked by
     * FromStringToStringArray, so the two formats must match.
     */
    private static final String BUILDING_FLOORS = "floors";



    /**
     * Raising this runs onUpgrade on existing databases, which empties both tables.
     */
    private static final int VERSION = 1;
    /**
     * 104,857,600 bytes (100 MiB), applied only from onCreate.
     */
    private static final long DB_MAX_SIZE = 100 * 1024 * 1024L;
    /**
     * Connection kept by open() and used by every CRUD method; close() closes it.
     */
    private SQLiteDatabase database;
    /**
     * Read only in getWritableDatabase to build the temp store path.
     */
    private Context context = null;

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
        // Opening here means table creation or upgrade happens during construction, and an open
        // error propagates out of the constructor.
        open();
    }

    private void createTable(SQLiteDatabase database) {
        // if not exists lets onUpgrade call createTable again over existing tables.
        String CREATE_MAPINFO_TABLE_SQL = "create table if not exists " + MAP_INFO_TABLE_NAME + " (" + MAP_MAPID + " text PRIMARY KEY," + MAP_BUILDING_ID + " text," + MAP_FLOOR_ID + " text," + MAP_INDOOR_MAP_PATH + " text)";
        String CREATE_BUILDING_TABLE_SQL = "create table if not exists " + BUILDING_INFO_TABLE_NAME + " (" + BUILDING_BUILDING_ID + " text PRIMARY KEY," + BUILDING_NE_LAT +" REAL," + BUILDING_NE_LON + " REAL," + BUILDING_SW_LAT + " REAL," + BUILDING_SW_LON + " REAL," + BUILDING_FLOORS + " text)";
        database.execSQL(CREATE_MAPINFO_TABLE_SQL);
        database.execSQL(CREATE_BUILDING_TABLE_SQL);
    }

    private void open() {
        // Reuses the current connection while it is open.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLException is swallowed, so a failed create leaves tables missing and later reads
        // return empty lists.
        try {
            if (db != null && db.isOpen()) {
                createTable(db);
                // The size limit is set only when the database is first created.
                db.setMaximumSize(DB_MAX_SIZE);
            }
        } catch (SQLException e) {
        }
    }

    @Override
    public void close() {
        // The base close runs first; database is then closed only if still open. Afterwards writes
        // reopen through open(), while reads, counts and deletes return empty or do nothing.
        super.close();
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (db != null && db.isOpen()) {
                // Rows are deleted but tables are not dropped, so the existing schema is kept.
                db.execSQL("DELETE FROM " + MAP_INFO_TABLE_NAME);
                db.execSQL("DELETE FROM " + BUILDING_INFO_TABLE_NAME);
                createTable(db);
            }
        } catch (SQLException e) {
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            // When a file exists at the files dir path followed by the package name and
            // /databases/main, SQLite's temp_store_directory is pointed there; any error here is
            // ignored.
            String packageName = context.getPackageName();
            String str = context.getFilesDir().getPath() + packageName + "/databases/main";
            File file = new File(str);
            if (file.exists()) {
                SQLiteDatabase db = super.getWritableDatabase();
                db.execSQL("PRAGMA temp_store_directory='" + str + "'");
            }
        } catch (Throwable e) {
        }
        // The helper returns its cached connection, so this is the same database configured above.
        return super.getWritableDatabase();
    }

    /*************************************** DB CRUD ********************************************************/

    /**
     * 写MapInfo进DB
     */
    public boolean writeMapInfoToDB(MapInfo mapInfo) {
        // Logs before writing, so the record appears in the log even if the write fails.
        LogUtil.pJson(Constants.TAG_DB_I, mapInfo);
        try {
            // A closed connection is reopened once; if it still is not open the call returns
            // false.
            if (database == null || !database.isOpen()) {
                open();
            }
            if (database == null || !database.isOpen()) {
                return false;
            }
            ContentValues cv = new ContentValues();
            // The key comes from StringUtil.getMapId, so a later write for the same building and
            // floor replaces this row.
            cv.put(MAP_MAPID, StringUtil.getMapId(mapInfo.buildingId, mapInfo.floorId));
            cv.put(MAP_INDOOR_MAP_PATH, mapInfo.path);
            cv.put(MAP_BUILDING_ID, mapInfo.buildingId);
            cv.put(MAP_FLOOR_ID, mapInfo.floorId);
            database.replace(MAP_INFO_TABLE_NAME, null, cv);
        } catch (Exception e) {
            // Any exception, such as a null mapInfo, yields false.
            return false;
        }
        return true;
    }
    public boolean writeBuildingToDB(Building building) {
        LogUtil.pJson(Constants.TAG_DB_I, building);
        try {
            if (database == null || !database.isOpen()) {
                open();
            }
            if (database == null || !database.isOpen()) {
                return false;
            }
            ContentValues cv = new ContentValues();
            cv.put(BUILDING_BUILDING_ID, building.id);
            // sw and ne must be set; a null point throws inside the try and the call returns
            // false.
            cv.put(BUILDING_SW_LAT, building.sw.getLatitude());
            cv.put(BUILDING_SW_LON, building.sw.getLongitude());
            cv.put(BUILDING_NE_LAT, building.ne.getLatitude());
            cv.put(BUILDING_NE_LON, building.ne.getLongitude());
            cv.put(BUILDING_FLOORS, StringUtil.FromStringArrayToString(building.floorIds));
            // Replaces any row with the same building id.
            database.replace(BUILDING_INFO_TABLE_NAME, null, cv);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    public void writeBuildingListToDb(List<Building> infoList){
        // Each building is written separately and each result is ignored; a null list throws.
        for(Building info:infoList){
            writeBuildingToDB(info);
        }
    }

    public void writeLocalMapInfo(File[] maps) {
    }

    /**
     * 根据buildingId查询DB
     *
     * @param buildingId 必须
     */
    public List<MapInfo> readMapInfoFromDbByBuildingId(String buildingId) {
        // Returns an empty list when the connection is closed or the query fails; rows read before
        // a cursor error are kept, and the cursor is always closed.
        List<MapInfo> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                // mapid is not selected, so each MapInfo gets only path, building and floor.
                cursor = database.query(MAP_INFO_TABLE_NAME, new String[]{MAP_BUILDING_ID, MAP_FLOOR_ID, MAP_INDOOR_MAP_PATH}, MAP_BUILDING_ID + "=?", new String[]{buildingId}, null, null, null, null);
            }
        } catch (Exception e) {
        }
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        MapInfo mapInfo = new MapInfo();
                        mapInfo.path = cursor.getString(cursor.getColumnIndex(MAP_INDOOR_MAP_PATH));
                        mapInfo.buildingId = cursor.getString(cursor.getColumnIndex(MAP_BUILDING_ID));
                        mapInfo.floorId = cursor.getString(cursor.getColumnIndex(MAP_FLOOR_ID));
                        dataList.add(mapInfo);
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        LogUtil.pListJson(Constants.TAG_DB_Q, dataList);
        return dataList;
    }

    public List<MapInfo> readMapInfoFromDbByMapId(String mapId) {
        List<MapInfo> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                // Matches the building and floor columns split out of mapId by StringUtil, not the
                // mapid column.
                cursor = database.query(MAP_INFO_TABLE_NAME, new String[]{MAP_BUILDING_ID, MAP_FLOOR_ID, MAP_INDOOR_MAP_PATH}, MAP_BUILDING_ID + "=? and "+MAP_FLOOR_ID+"=?", new String[]{StringUtil.getBuildingFromMapId(mapId),StringUtil.getFloorIdFromMapId(mapId)}, null, null, null, null);
            }
        } catch (Exception e) {
        }
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        MapInfo mapInfo = new MapInfo();
                        mapInfo.path = cursor.getString(cursor.getColumnIndex(MAP_INDOOR_MAP_PATH));
                        mapInfo.buildingId = cursor.getString(cursor.getColumnIndex(MAP_BUILDING_ID));
                        mapInfo.floorId = cursor.getString(cursor.getColumnIndex(MAP_FLOOR_ID));
                        dataList.add(mapInfo);
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        LogUtil.pListJson(Constants.TAG_DB_Q, dataList);
        return dataList;
    }

    public List<Building> readAllBuildingFromDb() {
        List<Building> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = database.query(BUILDING_INFO_TABLE_NAME, new String[]{BUILDING_BUILDING_ID, BUILDING_NE_LAT, BUILDING_NE_LON, BUILDING_SW_LAT,BUILDING_SW_LON,BUILDING_FLOORS}, null, null, null, null, null, null);
            }
        } catch (Exception e) {
        }
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Building building = new Building();
                        building.id = cursor.getString(cursor.getColumnIndex(BUILDING_BUILDING_ID));
                        // Each point is rebuilt from two REAL columns, and the floor text is
                        // unpacked into floorIds.
                        building.sw = new LatLng();
                        building.sw.setLatitude(cursor.getDouble(cursor.getColumnIndex(BUILDING_SW_LAT)));
                        building.sw.setLongitude(cursor.getDouble(cursor.getColumnIndex(BUILDING_SW_LON)));
                        building.ne = new LatLng();
                        building.ne.setLatitude(cursor.getDouble(cursor.getColumnIndex(BUILDING_NE_LAT)));
                        building.ne.setLongitude(cursor.getDouble(cursor.getColumnIndex(BUILDING_NE_LON)));
                        building.floorIds = StringUtil.FromStringToStringArray(cursor.getString(cursor.getColumnIndex(BUILDING_FLOORS)));
                        dataList.add(building);
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        LogUtil.pListJson(Constants.TAG_DB_Q, dataList);
        return dataList;
    }
    /**
     * 获取所有MapInfo的数目
     */
    public int readAllMapInfoCountFromDb() {
        // Counts by running the full-table query and reading getCount; 0 when the connection is
        // closed or the query fails.
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = database.query(MAP_INFO_TABLE_NAME,new String[]{MAP_BUILDING_ID, MAP_FLOOR_ID, MAP_INDOOR_MAP_PATH}, null, null, null, null, null,null);
            }
        } catch (Exception e) {
        }
        if(cursor != null){
            try {
                // Errors from getCount reach the caller, but finally still closes the cursor.
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return 0;
    }
    /**
     * MapLoader calls this at construction to fill its in-memory list and decide whether to add
     * every layer at once.
     */
    public List<MapInfo> readAllMapInfoFromDb() {
        List<MapInfo> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = database.query(MAP_INFO_TABLE_NAME,new String[]{MAP_BUILDING_ID, MAP_FLOOR_ID, MAP_INDOOR_MAP_PATH}, null, null, null, null, null,null);
            }
        } catch (Exception e) {
        }
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        MapInfo mapInfo = new MapInfo();
                        mapInfo.path = cursor.getString(cursor.getColumnIndex(MAP_INDOOR_MAP_PATH));
                        mapInfo.buildingId = cursor.getString(cursor.getColumnIndex(MAP_BUILDING_ID));
                        mapInfo.floorId = cursor.getString(cursor.getColumnIndex(MAP_FLOOR_ID));
                        dataList.add(mapInfo);
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        LogUtil.pListJson(Constants.TAG_DB_Q, dataList);
        return dataList;
    }

    /**
     * 清空表MAP_INFO_TABLE_NAME
     */
    public void deleteAllMapInfoFromDb() {
        try {
            if (database != null && database.isOpen()) {
                // Removes rows only; files on disk are untouched. A closed connection or an error
                // makes this a no-op.
                database.delete(MAP_INFO_TABLE_NAME, null, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 清空表BUILDING_INFO_TABLE_NAME
     */
    public void deleteAllBuildingInfoFromDb() {
        try {
            if (database != null && database.isOpen()) {
                // Building rows only; map rows stay.
                database.delete(BUILDING_INFO_TABLE_NAME, null, null);
            }
        } catch (Exception e) {
        }
    }

    /*************************************** DB CRUD ********************************************************/

}
