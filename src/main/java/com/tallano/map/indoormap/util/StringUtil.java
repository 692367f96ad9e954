/*
 * Builds and parses string ids for indoor map layers. A map id joins a prefix, a building id and a
 * floor id. A text layer id adds a suffix to a map id. The parsing methods split these ids apart
 * and return an empty string when the part count does not match, and getMapInfoFromMapId uses them
 * to fill a MapInfo with a file path under a root directory.
 */
package com.tallano.map.indoormap.util;

import com.tallano.map.indoormap.model.MapInfo;

import java.io.File;

public class StringUtil {

    /**
     * String.split drops trailing empty strings, so "a,b," yields two elements.
     */
    public static String[] FromStringToStringArray(String str) {
        return str.split(",");
    }

    /**
     * An empty array yields "".
     */
    public static String FromStringArrayToString(String[] strArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strArray.length; i++) {
            sb.append(strArray[i]);
            if(i<strArray.length-1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static String getMapId(String buildingId,String floorId){
        return Constants.PREFIX_LAYERID+buildingId+Constants.SPLIT+floorId;
    }

    public static String getBuildingFromMapId(String mapId){
        String[] s = mapId.split(Constants.SPLIT);
        // The id must split into exactly four parts, with the building third and the floor fourth.
        if(s.length !=4){
            return "";
        }
        return s[2];
    }

    public static String getFloorIdFromMapId(String mapId){
        String[] s = mapId.split(Constants.SPLIT);
        if(s.length !=4){
            return "";
        }
        return s[3];
    }

    public static MapInfo getMapInfoFromMapId(String rootPath,String mapId){
        MapInfo mapInfo = new MapInfo();
        mapInfo.floorId = getFloorIdFromMapId(mapId);
        mapInfo.buildingId = getBuildingFromMapId(mapId);
        // A malformed id gives empty building and floor ids, and these still go into the path.
        mapInfo.path = getAbsolutePath(rootPath,mapInfo.buildingId,mapInfo.floorId);
        return mapInfo;
    }

    public static String getAbsolutePath(String rootPath,String buildingId,String floorId){
        return rootPath + File.separator  + getMapId(buildingId,floorId);
    }

    public static String getTextlayerId(String mapId){
        return mapId+Constants.LAYER_TEXT_END_WITH;
    }

    public static boolean isLayerAmap(String layerId){
        // Any id lacking the text suffix counts as a map layer.
        return !layerId.endsWith(Constants.LAYER_TEXT_END_WITH);
    }

    public static String getTextlayerIdFromMapInfo(MapInfo mapInfo){
        return  StringUtil.getTextlayerId(StringUtil.getMapId(mapInfo.buildingId, mapInfo.floorId));
    }

    public static String getMapIdFromTextLayerId(String textlayerId){
        // Exactly two parts are expected, and the map id is the part before Constants.CONCAT.
        String[] s = textlayerId.split(Constants.CONCAT);
        if(s.length !=2){
            return "";
        }
        return s[0];
    }
}
