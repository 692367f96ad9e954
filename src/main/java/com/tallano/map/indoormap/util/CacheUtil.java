/*
 * A map counts as cached when a file or directory named mapId exists directly under rootPath; its
 * contents are not checked.
 */
package com.tallano.map.indoormap.util;

import java.io.File;

public class CacheUtil{
    public static boolean checkCacheUsable(String rootPath, String mapId){
        File file = new File(rootPath+ File.separator+mapId);
        return file.exists();
    }
}
